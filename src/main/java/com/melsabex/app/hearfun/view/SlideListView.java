package com.melsabex.app.hearfun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.melsabex.app.hearfun.adapter.RemovableAdapter;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.viewitem.SlidableViewItem;

public class SlideListView extends ListView {

    /**
     * Set on each ACTION_DOWN and read later by slideOutCurrent, so a removal acts on the row last
     * touched down.
     */
    private int touchPosition = -1;  // 当前触摸点的position
    private SlidableViewItem currentItem, lastItem;
    private boolean slideDelEnabled = true; // 是否启用侧滑删除, 默认启用

    public SlideListView(Context context) {
        super(context);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 移除来自触摸事件的view, 带动画效果
     */
    private void animateRemove(final SlideView slideView, final int pos, final boolean removeData) {
        final ViewGroup.LayoutParams lp = slideView.getLayoutParams();
        // Captured before the height is changed, so it can be put back once the row has collapsed.
        final int originalHeight = slideView.getHeight();
        ValueAnimator heightAnimator = ValueAnimator.ofInt(slideView.getHeight(), 0).setDuration(250);
        heightAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            // Removes the item or refreshes the adapter first, then resets the row and gives back
            // its original height. ListView reuses row views, so a row left at height 0 would show
            // up empty for another item.
            @Override
            public void onAnimationEnd(Animator animator) {
                ListAdapter adapter = getAdapter();
                if (null != adapter && adapter instanceof RemovableAdapter) {
                    if (removeData) {
                        ((RemovableAdapter) adapter).removeItem(pos);
                    } else {
                        ((RemovableAdapter) adapter).notifyDataSetChanged();
                    }
                }
                slideView.close(false);
                ViewHelper.setAlpha(slideView, 1f);
                ViewHelper.setTranslationX(slideView, 0);
                lp.height = originalHeight;
                slideView.setLayoutParams(lp);
            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // lp is the row's own LayoutParams object; calling setLayoutParams again is what
                // makes each new height take effect.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                slideView.setLayoutParams(lp);
            }
        });
        heightAnimator.start();
    }

    /**
     * 关闭当前打开的SlideView
     */
    public void closeSlide() {
        if (null != currentItem && null != currentItem.slideView) {
            currentItem.slideView.close(true);
        }
    }

    // 滑出当前SlideView, 并移除或刷新Adapter中的数据
    public void slideOutCurrent(boolean animated, final boolean removeData) {

        if (!animated) {
            ListAdapter adapter = getAdapter();
            if (null != adapter && adapter instanceof RemovableAdapter) {
                if (removeData) {
                    ((RemovableAdapter) adapter).removeItem(touchPosition);
                } else {
                    ((RemovableAdapter) adapter).notifyDataSetChanged();
                }
            }
            return;
        }

        if (null == currentItem) {
            return;
        }
        final SlideView slideView = currentItem.slideView;
        if (null == slideView) {
            return;
        }
        // The row is fixed now, so a touch on another row during the slide does not change it.
        final int slidePosition = touchPosition;
        AnimatorSet animatorSet = new AnimatorSet();
        // Slides the row left by its full width over 250 ms, then hands it to animateRemove.
        Animator animatorOut = ObjectAnimator.ofFloat(slideView, "translationX", 0.0F, -slideView.getWidth()).setDuration(250);
        animatorSet.playTogether(animatorOut);
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateRemove(slideView, slidePosition, removeData);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean superRet = false;
        if (slideDelEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch on an empty area gives INVALID_POSITION, and currentItem is cleared
                    // so later events go straight to the list.
                    touchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (touchPosition != INVALID_POSITION) {
                        Object item = getItemAtPosition(touchPosition);
                        // Every adapter item must be a SlidableViewItem, or this cast throws.
                        currentItem = (item == null ? null : (SlidableViewItem) item);

                        // Closing the previous row when another row is touched keeps at most one
                        // row open.
                        if (null != lastItem && lastItem != currentItem) {
                            if (null != lastItem.slideView) {
                                lastItem.slideView.close(true);
                            }
                        }
                        lastItem = currentItem;
                    } else {
                        currentItem = null;
                    }
                    break;
                default:
                    break;
            }

            // Events after ACTION_DOWN go to the row chosen at ACTION_DOWN. Rows with canSlideDel
            // false get plain list handling.
            if (null != currentItem && null != currentItem.slideView && currentItem.canSlideDel) {
                boolean slideTriggered = currentItem.slideView.handleTouch(ev);
                if (slideTriggered) {
                    // 侧滑时向列表发送取消事件
                    final MotionEvent evCancel = MotionEvent.obtain(ev);
                    // Keeps the pointer index bits of the original action, so the list stops its
                    // own click or scroll for this gesture. The copy is recycled right after use.
                    evCancel.setAction(MotionEvent.ACTION_CANCEL | (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    superRet = super.onTouchEvent(evCancel);
                    evCancel.recycle();
                } else {
                    superRet = super.onTouchEvent(ev);
                }
                return superRet;
            }
        }

        superRet = super.onTouchEvent(ev);
        return superRet;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

        if (adapter instanceof RemovableAdapter) {
            super.setAdapter(adapter);
        } else {
            Logger.error("The SlideListView adapter must be instance of SlideListViewAdapter");
        }

    }

    /**
     * 是否启用侧滑删除
     */
    public void setSlideDelEnable(boolean enable) {
        slideDelEnabled = enable;
    }

}
