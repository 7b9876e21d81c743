package com.melsabex.app.hearfun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.domain.image.ImageHelper;
import com.melsabex.app.hearfun.inter.common.NotConfuseInterface;
import com.melsabex.assistant.imageloader.ImageUrlUtils;
import com.melsabex.assistant.imageloader.core.DisplayOptions;
import com.google.gson.annotations.Expose;
import com.mfday.but.persist.hearfun.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.ixrotor.util.ScreenUtils;

public class SlideShowView extends RelativeLayout implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Holds the view only weakly, so a queued message does not keep a detached view alive.
     */
    static class AutoScrollHandler extends Handler {

        WeakReference<SlideShowView> ref;

        public AutoScrollHandler(SlideShowView slideShowView) {
            this.ref = new WeakReference<>(slideShowView);
        }

        @Override
        public void handleMessage(Message msg) {
            SlideShowView slideShowView = ref.get();
            if (null == slideShowView) {
                return;
            }

            // The 3 s loop re-posts itself only while all three conditions hold. Once one fails,
            // no message is re-posted and the loop ends; resume() starts it again.
            if (slideShowView.autoPlay && slideShowView.started && !slideShowView.paused) {

                if (!slideShowView.userTouching) {
                    // While the user's finger is down, no page advances but the loop keeps
                    // running. After the finger lifts, pendingResume skips exactly one advance, so
                    // the page does not jump right after a drag.
                    if (!slideShowView.pendingResume) {
                        int nextPosition = slideShowView.viewPager.getCurrentItem() + 1;
                        slideShowView.viewPager.setCurrentItem(nextPosition);
                    } else {
                        slideShowView.pendingResume = false;
                    }
                }

                // 间隔3s
                sendEmptyMessageDelayed(1, 3000);
            }

        }
    }

    private AutoScrollHandler handler;
    private FixDragViewPager viewPager;
    private DotIndicator dotIndicator;
    private OnAdClickListener clickListener;
    private SlideViewPagerAdapter pagerAdapter;
    private int adsCount;
    private List<SlideAds> ads;
    private Queue<ImageView> cacheQueue;
    private List<ImageView> allViews;
    private boolean autoPlay;
    private boolean started;
    private boolean paused;
    private boolean pendingResume;
    /**
     * Very large page count, so the pager can keep moving forward. Real ads are found with
     * position % ads.size().
     */
    private int virtualCount = Integer.MAX_VALUE - 10;
    private boolean userTouching;
    private String stringTag;

    public static class SlideAds implements NotConfuseInterface {

        public static int OPENTYPT_WEB = 1, OPENTYPT_SEARCH = 2, OPENTYPT_BOOK = 3;
        public static int BOOK_OPEN_GENERAL = 1;

        @Expose
        public String title;

        @Expose
        public String des;

        @Expose
        public String imgUri;

        public Drawable imgDrawable;

        @Expose
        public int openType;

        @Expose
        public String params;

        SlideAds() {

        }

        SlideAds(Drawable imageDrawable, String des) {
            this.imgDrawable = imageDrawable;
            this.des = des;
        }

        SlideAds(String imgUri, String des) {
            this.imgUri = imgUri;
            this.des = des;
        }
    }

    public interface OnAdClickListener {
        void onAdClick(View v, SlideAds ad);
    }

    public SlideShowView(Context context) {
        super(context);
        init();
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideShowView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void recycleView(ImageView view) {
        cacheQueue.offer(view);
    }

    /**
     * Prefers a recycled view, then any detached view in allViews, and creates a new one only if
     * both fail. Every view created here is added to allViews.
     */
    private ImageView getViewFromCache() {
        ImageView imageView = null;
        imageView = cacheQueue.poll();
        // A queued view can be attached again already, so its parent is checked before it is
        // reused.
        if (null == imageView || null != imageView.getParent()) {
            imageView = getViewFromContainer();
            if (null == imageView || null != imageView.getParent()) {
                imageView = new ImageView(getContext());
                imageView.setBackgroundColor(getResources().getColor(
                        R.color.bookview_bg_color));
                imageView.setOnClickListener(this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                allViews.add(imageView);
            }
        }

        return imageView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        userTouching = false;
        autoPlay = true;
        handler = new AutoScrollHandler(this);

        ads = new ArrayList<>();
        cacheQueue = new LinkedList<>();
        allViews = new ArrayList<>();

        viewPager = new FixDragViewPager(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(viewPager, layoutParams);

        dotIndicator = new DotIndicator(getContext());
        LayoutParams indicatorParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorParams.bottomMargin = ScreenUtils.dpToPx(
                MyApplication.getInstance(), 10);

        addView(dotIndicator, indicatorParams);

        pagerAdapter = new SlideViewPagerAdapter(ads);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        userTouching = false;
                        pendingResume = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        userTouching = true;
                        break;
                }
                // Returns false so the ViewPager still gets every event; this listener only
                // records the touch state.
                return false;
            }
        });
    }

    /**
     * If no view is detached, the loop ends on the last view in the list, which may be attached.
     * This is why getViewFromCache checks getParent() again. An empty list gives null.
     */
    private ImageView getViewFromContainer() {

        ImageView imageView = null;
        for (int i = 0; i < allViews.size(); i++) {
            imageView = allViews.get(i);
            if (null != imageView && null == imageView.getParent()) {
                break;
            }
        }

        return imageView;
    }

    public void pause() {
        paused = true;
    }

    public void addAd(int drawableId, String des) {
        Drawable imageDrawable = getResources().getDrawable(drawableId);
        ads.add(new SlideAds(imageDrawable, des));
    }

    public void addAds(List<SlideAds> ads) {
        if (null != ads) {
            this.ads.addAll(ads);
        }
    }

    /**
     * 开始轮播
     *
     * @param autoPlay 是否自动轮播
     */
    public void start(boolean autoPlay) {
        if (!started) {
            pagerAdapter.notifyDataSetChanged();
            adsCount = ads.size();

            int startAtPosition;

            startAtPosition = 1000;
            // Starts on a position that is a multiple of adsCount, so the first ad shows and dot 0
            // matches it. Example: 3 ads gives 1000 - 1000 % 3 = 999, and 999 % 3 = 0. With no ads
            // it stays 1000.
            startAtPosition -= startAtPosition % Math.max(adsCount, 1);

            viewPager.setCurrentItem(startAtPosition);
            dotIndicator.setDot(adsCount);
            dotIndicator.setFocusedIndex(0);
            // Auto-play needs at least two ads. The first advance waits 5 s, and later ones wait 3
            // s.
            this.autoPlay = autoPlay && adsCount > 1;
            if (this.autoPlay) {
                handler.sendEmptyMessageDelayed(1, 5000);
            }
            started = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;

            // Clears any pending message first, so resuming never runs two loops at once.
            handler.removeMessages(1);
            if (autoPlay) {
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    }

    public void release() {
        paused = false;
        // started = false ends the auto-scroll loop at its next message.
        started = false;
        handler = null;
    }

    public String getStringTag() {
        return stringTag;
    }

    @Override
    public void onClick(View view) {

        Object tag = view.getTag();
        if (null == tag || !(tag instanceof SlideAds)) {
            return;
        }
        if (null != clickListener) {
            clickListener.onAdClick(view, (SlideAds) tag);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                userTouching = true;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                // Settling means the finger has left the pager. SCROLL_STATE_IDLE leaves
                // userTouching unchanged.
                userTouching = false;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int pos) {
        if (adsCount > 0) {
            dotIndicator.setFocusedIndex(pos % adsCount);
        }
    }

    public void setClickListener(OnAdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setHeight(int height) {
        if (null != viewPager) {
            // Changes the existing LayoutParams only; the new height applies at the next layout
            // pass.
            viewPager.getLayoutParams().height = height;
        }
    }

    public void setStringTag(String tag) {

        this.stringTag = tag;
    }

    public class SlideViewPagerAdapter extends PagerAdapter {
        private List<SlideAds> ads;

        public SlideViewPagerAdapter(List<SlideAds> ads) {
            this.ads = ads;
        }

        private int getTargetWidth() {
            // Before the view is laid out, its size is 0, so at least 500 by 300 px is asked of
            // the image loader.
            return Math.max(SlideShowView.this.getWidth(), 500);
        }

        private int getTargetHeight() {
            return Math.max(SlideShowView.this.getHeight(), 300);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ImageView slideImageView = (ImageView) object;
            ((ViewPager) container).removeView(slideImageView);
            recycleView(slideImageView);
        }

        @Override
        public int getCount() {
            return virtualCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged in start() rebuild every page that is
            // already instantiated.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = getViewFromCache();
            // With no ads yet the page stays an empty image.
            if (null != ads && !ads.isEmpty()) {
                SlideAds ad = ads.get(position % ads.size());
                if (null != ad.imgDrawable) {
                    imageView.setImageDrawable(ad.imgDrawable);
                } else {
                    ImageHelper.getInstance(MyApplication.getInstance())
                            .displayWithOptions(getStringTag(),
                                    ImageUrlUtils.withSizeSuffix(ad.imgUri,
                                            -1, -1), imageView, getTargetWidth(),
                                    getTargetHeight(), DisplayOptions.create(
                                            R.drawable.ic_def_bookview,
                                            R.drawable.ic_def_bookview,
                                            ScreenUtils.getInstance(MyApplication.getInstance()).densityDpi,
                                            ImageView.ScaleType.CENTER,
                                            ImageView.ScaleType.CENTER_CROP));
                }

                // onClick reads this tag to find the ad that was tapped.
                imageView.setTag(ad);
            }
            container.addView(imageView);
            return imageView;
        }
    }
}
