/*
 * Base for screens with a common title bar. It sets the outer layout, inflates the subclass's
 * content layout into its root, and wires the title text and the three title buttons. Only then
 * does it call initData, so subclasses can use the title setters and find content views there.
 * Clicks on the left, right and middle buttons are dispatched to onLeftClick, onRightClick and
 * onMidClick.
 */
package com.melsabex.app.hearfun.activity.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mfday.but.persist.hearfun.R;

public abstract class CommonTitleActivity extends MyBaseActivity
{
    private LinearLayout rootLayout;

    private View titleView;

    public abstract int getContentLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public void setTitleText(String text)
    {
        titleText.setText(text);
    }

    /**
     * Text mode: the image is cleared so only the label shows; setLeftIcon does the reverse.
     */
    public void setLeftButton(String text, int visibility)
    {
        this.leftButton.setText(text);
        this.leftButton.setImageDrawable(null);
        this.leftButton.setVisibility(visibility);
    }

    public abstract void onLeftClick();

    public void setLeftIcon(int resId, int visibility)
    {
        this.leftButton.setImageResource(resId);
        this.leftButton.setText(null);
        this.leftButton.setVisibility(visibility);
    }

    @Override
    public void initViews(Bundle savedInstanceState)
    {
        this.rootLayout = findView(rootLayout, R.id.rootLayout);
        this.titleView = findView(titleView, R.id.title_view);

        // Inflated with rootLayout as parent, so subclass views exist before initData looks them
        // up.
        LayoutInflater.from(this).inflate(getContentLayoutId(), rootLayout);

        this.titleText = findView(titleText, R.id.TitleTv);

        this.leftButton = findView(leftButton, R.id.TitleLeftBtn);
        this.leftButton.setOnClickListener(this);

        this.rightButton = findView(rightButton, R.id.TitleRightBtn);
        this.rightButton.setOnClickListener(this);

        this.midButton = findView(midButton, R.id.TitleMidBtn);
        this.midButton.setOnClickListener(this);

        // Called last, after every title view field is assigned.
        this.initData(savedInstanceState);
    }

    public void setRightButton(String rightText, int visibility)
    {
        this.rightButton.setText(rightText);
        this.rightButton.setImageDrawable(null);
        this.rightButton.setVisibility(visibility);
    }

    public abstract void onRightClick();

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_common_title_layout;
    }

    @Override
    public void onClick(View view)
    {
        if (leftButton == view)
        {
            onLeftClick();
        }
        else if (rightButton == view)
        {
            onRightClick();
        }
        else if (midButton == view)
        {
            onMidClick();
        }
    }

    /**
     * Optional; the middle button does nothing unless overridden.
     */
    public void onMidClick()
    {
    }

    /**
     * Sends resource titles to the custom title bar text.
     */
    @Override
    public void setTitle(int resId)
    {
        this.titleText.setText(resId);
    }
}
