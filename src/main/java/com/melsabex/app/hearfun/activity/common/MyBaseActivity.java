/*
 * Common base for the app's activities. Each instance is pushed on the shared ActivityStack, and
 * its layout is built from getLayoutId and initViews, or deferred to onActivityResult when
 * requiresLogin is true and the feature flag is off. Image loading is keyed by getPageName:
 * resumed in onResume, cancelled in onStop and in onPause when finishing. The show*Dialog helpers
 * share one dialog field and reuse it only when it belongs to this activity and carries the
 * matching theme number (1 progress, 2 message, 4 custom view); otherwise they create a new one.
 * The class also hides the soft keyboard on outside touches, shows a banner when application
 * checks allow, and supplies a scroll listener that pauses image loads during flings.
 */
package com.melsabex.app.hearfun.activity.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.melsabex.app.hearfun.activity.assist.MakeCoinActivity;
import com.melsabex.app.hearfun.activity.keyboard.KeyboardWatcher;
import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.config.Preferences;
import com.melsabex.app.hearfun.config.RemoteConfig;
import com.melsabex.app.hearfun.domain.feature.FeatureFlags;
import com.melsabex.app.hearfun.util.Logger;
import com.melsabex.app.hearfun.util.NetworkUtils;
import com.melsabex.app.hearfun.view.ClickImageView;
import com.melsabex.assistant.imageloader.ImageLoader;
import com.melsabex.assistant.mvcs.aidl.Task;
import com.melsabex.assistant.mvcs.common.ActivityStack;
import com.melsabex.assistant.mvcs.common.BaseFragmentActivity;
import com.mfday.but.persist.hearfun.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.dorlerio.android.dialog.DialogFactory;
import org.dorlerio.android.dialog.EasyDialog;
import org.ixrotor.util.ScreenUtils;

public abstract class MyBaseActivity extends BaseFragmentActivity implements
        DialogInterface.OnCancelListener, DialogInterface.OnDismissListener,
        EasyDialog.DialogCallback
{
    /**
     * Tracked by the keyboard watcher attached in onCreate.
     */
    private boolean keyboardVisible = false;
    /**
     * True from the deferred onCreate until a matching login result arrives.
     */
    private boolean waitingLogin;
    /**
     * Subclasses set this false to stop keyboard hiding on touch.
     */
    protected boolean hideSoftInputOnTouch = true;
    /**
     * Static, so one drawable is shared by every activity; it is applied only when set and
     * useWindowBackground returns true.
     */
    protected static Drawable backgroundDrawable;

    protected TextView titleText;
    /**
     * Assigned by CommonTitleActivity; other subclasses leave them null unless they set them.
     */
    protected ClickImageView leftButton, rightButton, midButton;

    /**
     * The single dialog that the show helpers reuse and that dismissDialog and onDestroy close.
     */
    protected EasyDialog dialog;
    protected BannerView bannerView;
    protected AbsListView.OnScrollListener scrollListener;

    InputMethodManager inputMethodManager;

    /**
     * Views whose area does not trigger keyboard hiding in dispatchTouchEvent.
     */
    List<View> hideSoftInputViews = new ArrayList<View>();

    public abstract int getLayoutId();

    /**
     * Return true to re-measure the usable screen height on every focus change instead of only the
     * first.
     */
    protected boolean forceMeasureHeight()
    {
        return false;
    }

    protected boolean requiresLogin()
    {
        return false;
    }

    /**
     * Does nothing when there is no dialog or it is not showing.
     */
    public void dismissDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The deferred layout is built only for request code loginRequest while waitingLogin is set.
        // Any other result code finishes the screen, and views get a null saved state.
        if (AppConstants.IntentKeys.loginRequest == requestCode && waitingLogin)
        {
            if (Activity.RESULT_OK == resultCode)
            {
                waitingLogin = false;
                this.setContentView(getLayoutId());
                applyBackground();
                initViews(null);
            }
            else
            {
                this.finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
    }

    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate and setContentView so the window is accelerated from the
        // start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);

        // Pushed before any layout work, so the instance is on the stack even when onCreate
        // returns early; onDestroy removes it.
        ActivityStack.getInstance().push(this);

        // No layout is built in this branch: the flag is switched on and onActivityResult builds
        // the layout once a loginRequest result returns.
        if (requiresLogin() && !FeatureFlags.getInstance().isEnabled())
        {
            waitingLogin = true;
            FeatureFlags.getInstance().setEnabled(true);
        }
        else
        {
            waitingLogin = false;
            try
            {
                this.setContentView(getLayoutId());
            }
            catch (Exception ex)
            {
                // An exception from setContentView ends onCreate here, skipping the background,
                // initViews and the keyboard watcher.
                return;
            }

            applyBackground();
            initViews(savedInstanceState);
        }

        // Attached in both branches, so keyboardVisible is tracked even while waiting for login.
        new KeyboardWatcher().attachToActivity(this).setListener(
                new KeyboardWatcher.KeyboardListener()
                {
                    @Override
                    public void onVisibilityChanged(boolean visible)
                    {
                        if (visible)
                        {
                            keyboardVisible = true;
                        }
                        else
                        {
                            keyboardVisible = false;
                        }
                    }
                });
    }

    public abstract void initViews(Bundle savedInstanceState);

    private void applyBackground()
    {
        // Both conditions are needed: a drawable must exist and the subclass must opt in.
        if (backgroundDrawable != null && this.useWindowBackground())
        {
            this.getWindow().setBackgroundDrawable(backgroundDrawable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
    }

    @Override
    protected void onDestroy()
    {
        // The dialog is closed before the activity is removed from the stack and destroyed.
        this.dismissDialog();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
        // Loads are cancelled here only when the activity is finishing; onStop cancels them in any
        // case.
        if (isFinishing())
        {
            ImageLoader.getInstance().cancel(getPageName());
        }
    }

    @Override
    public void onNegativeClick(EasyDialog dialog, Object tag, Object data,
            int resId)
    {
    }

    /**
     * Positive actions are told apart by string tag. For "make_coin", index 1 opens the coin
     * screen; for "show_audio_view", index 1 opens audio settings. showLimitedAlert passes its key
     * as the tag, which is how "show_audio_view" arrives with its two actions.
     */
    @Override
    public void onPositiveClick(EasyDialog dialog, Object tag, Object data,
            int index)
    {
        if ("make_coin".equals(tag))
        {
            if (1 == index)
            {
                MakeCoinActivity.launch(false);
            }
        }
        else if ("show_audio_view".equals(tag))
        {
            dialog.dismiss();
            if (1 == index)
            {
                NetworkUtils.openAudioSettings();
            }
        }
    }

    /**
     * Uniform value in [0, scale); for scale 10, nextFloat 0.42 gives 4.2.
     */
    protected float randomScale(int scale)
    {
        return scale * new Random().nextFloat();
    }

    /**
     * Key under which ImageLoader pauses and cancels this page's loads; subclasses may narrow it.
     */
    public String getPageName()
    {
        return getClass().getName();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
        ImageLoader.getInstance().resume(getPageName());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * On ACTION_DOWN while an EditText has focus, the soft keyboard is hidden if the touch lands
     * outside the focused field and outside every registered exception view. Both paths hand the
     * event on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (getCurrentFocus() != null && hideSoftInputOnTouch
                    && getCurrentFocus().getWindowToken() != null
                    && getCurrentFocus() instanceof EditText)
            {
                boolean contains = false;
                // One Rect is reused for every hit test below.
                Rect rect = new Rect();

                if (hideSoftInputViews != null)
                {
                    for (View view : hideSoftInputViews)
                    {
                        view.getGlobalVisibleRect(rect);
                        if (rect.contains((int) ev.getX(), (int) ev.getY()))
                        {
                            contains = true;
                            break;
                        }
                    }

                    // A touch on an exception view leaves the keyboard as it is.
                    if (contains)
                    {
                        return super.dispatchTouchEvent(ev);
                    }
                }

                getCurrentFocus().getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getX(), (int) ev.getY()))
                {
                    if (inputMethodManager == null)
                    {
                        // Fetched once and cached for later touches.
                        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    }

                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Default false, so the shared background reaches only subclasses that override this.
     */
    protected boolean useWindowBackground()
    {
        return false;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops pending image loads whenever the activity leaves the screen; onResume resumes
        // them.
        ImageLoader.getInstance().cancel(getPageName());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The usable height lives in the shared ScreenUtils, so it is measured from the content
        // view at the first focus change of any activity while it is still 0. After that it is
        // measured again only when forceMeasureHeight is true.
        if (ScreenUtils.getInstance(MyApplication.getInstance()).usableHeight == 0 || forceMeasureHeight())
        {
            ScreenUtils.getInstance(MyApplication.getInstance()).usableHeight = getWindow()
                    .findViewById(android.R.id.content)
                    .getHeight();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Wraps the arguments as a single list item; title is used both as the dialog title and as the
     * item title.
     */
    public void showItemDialog(String title, String[] actions, String itemId,
            String itemContent, int itemIcon, String itemExtra, Object tag)
    {
        List<EasyDialog.Item> items = new ArrayList<EasyDialog.Item>();
        items.add(new EasyDialog.Item(itemId, title, itemContent, itemExtra, itemIcon, false));
        showListDialog(title, actions, items, tag);
    }

    public void showListDialog(String title, String[] actions,
            List<EasyDialog.Item> items, Object tag)
    {
        // Nothing is shown while isActive reports false.
        if (this.isActive())
        {
            // A list dialog is always created anew and replaces the field; its width is screen
            // width minus 100 px, for example 1080 gives 980.
            dialog = DialogFactory.createListDialog(this, 0, 0, title, items,
                                                    actions, this, tag);
            dialog.setTheme(3);
            dialog.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnDismissListener(this);
            dialog.setOnCancelListener(this);
            dialog.setDismissOnClick(true);
            dialog.show();
        }
    }

    public void showViewDialog(String title, View view, String[] actions,
            int width, int height, boolean cancelable, Object tag)
    {
        if (this.isActive())
        {
            if (dialog != null)
            {
                // Reuse is allowed only when the existing dialog belongs to this activity and is a
                // custom-view dialog. Only the view, title, tag, size and cancelable are updated,
                // so its actions keep their earlier values.
                if (((ContextThemeWrapper) dialog.getContext()).getBaseContext() == this
                        && 4 == dialog.getTheme())
                {
                    dialog.setCustomView(view);
                    dialog.setTitle(title);
                    dialog.setTag(tag);
                    dialog.setDimensions(width, height);
                    dialog.setCancelable(cancelable);

                    if (!dialog.isShowing())
                    {
                        dialog.show();
                    }
                }
                else
                {
                    dialog = DialogFactory.createCustomViewDialog(this, 0, 0, title,
                            view, actions, this, tag);
                    dialog.setTheme(4);
                    dialog.setDimensions(width, height);
                    dialog.setOnDismissListener(this);
                    dialog.setOnCancelListener(this);
                    dialog.setDismissOnClick(true);
                    dialog.setCancelable(cancelable);
                    dialog.show();
                }
            }
            else
            {
                dialog = DialogFactory.createCustomViewDialog(this, 0, 0, title, view,
                                                              actions, this, tag);
                dialog.setTheme(4);
                dialog.setDimensions(width, height);
                dialog.setOnDismissListener(this);
                dialog.setOnCancelListener(this);
                dialog.setDismissOnClick(true);
                dialog.setCancelable(cancelable);
                dialog.show();
            }
        }
    }

    /**
     * Uses the standard width (screen width minus 100) with wrap-content height and a cancelable
     * dialog.
     */
    public void showViewDialog(String title, View view, String[] actions, Object tag)
    {
        showViewDialog(title, view, actions,
                ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                ViewGroup.LayoutParams.WRAP_CONTENT, true, tag);
    }

    public void showViewDialog(String title, View view, String[] actions,
            boolean cancelable, Object tag)
    {
        showViewDialog(title, view, actions,
                ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                ViewGroup.LayoutParams.WRAP_CONTENT, cancelable, tag);
    }


    /**
     * The message is updated in place only when the current dialog belongs to this activity, is
     * showing and has theme 1. A hidden progress dialog is replaced by a new one rather than shown
     * again.
     */
    public void showProgressDialog(String message, boolean cancelable, Object tag)
    {
        if (this.isActive())
        {
            if (dialog != null)
            {
                if (((ContextThemeWrapper) dialog.getContext()).getBaseContext() == this
                        && dialog.isShowing()
                        && 1 == dialog.getTheme())
                {
                    dialog.setMessage(message);
                }
                else
                {
                    dialog = DialogFactory.createProgressDialog(this, 0, 0, null,
                            message, cancelable, tag);
                    dialog.setTheme(1);
                    dialog.setOnDismissListener(this);
                    dialog.setOnCancelListener(this);
                    // Touches outside do not close the progress dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setDismissOnClick(true);
                    dialog.show();
                }
            }
            else
            {
                dialog = DialogFactory.createProgressDialog(this, 0, 0, null, message,
                        cancelable, tag);
                dialog.setTheme(1);
                dialog.setOnDismissListener(this);
                dialog.setOnCancelListener(this);
                dialog.setDismissOnClick(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Shows an alert at most count times per key, counting in Preferences. A negative count shows
     * it every time and stores nothing; 0 shows nothing while the stored count is 0 or more.
     * Example: count 3 with 2 stored shows it and stores 3, and the next call skips it.
     */
    public void showLimitedAlert(String key, String msg, int count)
    {
        int shown = Preferences.getInt(key, 0);
        if (shown < count || count < 0)
        {
            String[] actions = null;
            if ("show_audio_view".equals(key))
            {
                actions = new String[] { "我知道了", "马上设置" };
            }
            else
            {
                actions = new String[] { "我知道了" };
            }
            // The alert is attached to the top activity on the stack, which may not be this one.
            // Its callbacks still come here, and it is not kept in the dialog field, so
            // dismissDialog does not close it.
            Activity activity = ActivityStack.getInstance().top();

            if (activity != null)
            {
                EasyDialog dialog = DialogFactory.createMessageDialog(activity, 0, 0,
                        MyApplication.getInstance().getString(R.string.common_alert_dialog_title),
                        msg, actions, this, key);
                dialog.setTheme(2);
                dialog.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setDismissOnClick(true);
                dialog.show();

                // Only a positive limit is counted.
                if (count > 0)
                    Preferences.putInt(key, ++shown);
            }
        }
    }

    /**
     * Returns the current dialog field. When the activity is inactive the field is returned
     * unchanged and may be null. Reusing a theme 2 dialog changes its message, title and tag but
     * keeps its earlier actions.
     */
    public EasyDialog showDialog(String title, String message, String[] actions,
            Object tag)
    {
        if (!this.isActive())
            return dialog;

        if (dialog != null)
        {
            if (((ContextThemeWrapper) dialog.getContext()).getBaseContext() == this
                    && 2 == dialog.getTheme())
            {
                dialog.setMessage(message);
                dialog.setTitle(title);
                dialog.setTag(tag);

                if (!dialog.isShowing())
                    dialog.show();
            }
            else
            {
                dialog = DialogFactory.createMessageDialog(this, 0, 0, title, message,
                        actions, this, tag);
                dialog.setTheme(2);
                dialog.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setOnDismissListener(this);
                dialog.setOnCancelListener(this);
                dialog.setDismissOnClick(true);
                dialog.show();
            }
        }
        else
        {
            dialog = DialogFactory.createMessageDialog(this, 0, 0, title, message,
                    actions, this, tag);
            dialog.setTheme(2);
            dialog.setDimensions(ScreenUtils.getInstance(MyApplication.getInstance()).screenWidth - 100,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setOnDismissListener(this);
            dialog.setOnCancelListener(this);
            dialog.setDismissOnClick(true);
            dialog.show();
        }

        return dialog;
    }

    @Override
    public void onTask(Task task)
    {
        super.onTask(task);
    }

    /**
     * Touches inside a registered view leave the soft keyboard open.
     */
    public void registerHideSoftInputExceView(View view)
    {
        hideSoftInputViews.add(view);
    }

    protected void showBanner(ViewGroup bannerContainer)
    {
        // Continues only when isRuleOneBlocked is true and isBelowHighThreshold is false.
        if (!MyApplication.getInstance().isRuleOneBlocked() ||
                MyApplication.getInstance().isBelowHighThreshold()) {
            return;
        }

        // The banner is created and added to the container once per activity; later calls only
        // reload it.
        if (bannerView == null)
        {
            bannerView = new BannerView(this, ADSize.BANNER,
                    RemoteConfig.getAdPublisherId(), RemoteConfig.getAdFeedId());

            bannerView.setRefresh(30);
            bannerView.setShowClose(true);

            bannerView.setADListener(new AbstractBannerADListener()
            {
                @Override
                public void onNoAD(int errorCode)
                {
                    Logger.d("BannerNoAD，eCode=" + errorCode);
                }

                @Override
                public void onADReceiv()
                {
                    Logger.d("ONBannerReceive");
                }

                @Override
                public void onADClosed()
                {
                    // Clearing the field makes the next showBanner call create and add a fresh
                    // banner.
                    bannerView = null;
                }

                @Override
                public void onADClicked()
                {
                }
            });

            bannerContainer.addView(bannerView);
        }

        bannerView.loadAD();
    }

    /**
     * Created on the first call only; later calls return that same listener, so the pageName and
     * adapter from the first call stay bound. A fling cancels image loads for pageName. Idle or
     * touch scrolling resumes them and refreshes the adapter so that cancelled images are
     * requested again.
     */
    public AbsListView.OnScrollListener getScrollListener(final String pageName, final BaseAdapter adapter)
    {
        if (scrollListener == null)
        {
            scrollListener = new AbsListView.OnScrollListener()
            {
                float scrollY;
                long startTime = 0;
                long endTime = 0;
                float velocity;
                int count;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    switch (scrollState)
                    {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        startTime = System.currentTimeMillis();
                        endTime = 0;
                        count = 0;
                        scrollY = 0;

                        ImageLoader.getInstance().cancel(pageName);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        ImageLoader.getInstance().resume(pageName);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount)
                {
                }
            };
        }
        return scrollListener;
    }
}
