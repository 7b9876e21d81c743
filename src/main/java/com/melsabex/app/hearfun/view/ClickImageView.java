/*
 * An ImageView that tints its drawable by state and can draw a centered text label over it. The
 * clicked, selected and normal colors come from XML or from setters. On each drawable state
 * change, refreshColor picks the label color from the text color state list. applyStateColor then
 * maps the last non-accelerated entry of getDrawableState to a SRC_ATOP color filter. setState
 * stores an override state that is used when the view reports only enabled, window-focused or no
 * state.
 */
package com.melsabex.app.hearfun.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsabex.app.hearfun.util.Logger;
import com.mfday.but.persist.hearfun.R;

public class ClickImageView extends ImageView {

    /**
     * Platform state attribute ids that applyStateColor compares against the entries of
     * getDrawableState.
     */
    public static int stateCheckedAttr = android.R.attr.state_checked;
    public static int stateSelectedAttr = android.R.attr.state_selected;
    public static int statePressedAttr = android.R.attr.state_pressed;
    public static int stateFocusedAttr = android.R.attr.state_focused;
    public static int stateEnabledAttr = android.R.attr.state_enabled;
    public static int stateWindowFocusedAttr = android.R.attr.state_window_focused;
    public static int stateAcceleratedAttr = android.R.attr.state_accelerated;
    /**
     * noState is the stateOverride value meaning no override; defaultColor, which is transparent,
     * marks a color as unset.
     */
    public static int noState = -1;
    public static int defaultColor = Color.TRANSPARENT;
    private int stateOverride = noState;

    public ClickImageView(Context context) {
        super(context);
        initAttrs(context,null);

    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);

    }

    /**
     * Starts transparent; the attribute read replaces it, again with transparent when the
     * attribute is absent.
     */
    private int normalColor = defaultColor;
    private int selectedColor;
    private int clickedColor;

    private CharSequence text;
    /**
     * Label size in pixels. It stays 0 when the view is built without attrs, and an absent
     * tipTextSize falls back to 50 px.
     */
    private int         textSize;
    private Rect textBounds;
    private ColorStateList textColorStateList;
    /**
     * Label color last picked from textColorStateList for the current drawable state; onDraw
     * paints with it.
     */
    private int currentColor;
    private Paint textPaint;

    private void initAttrs(Context context,AttributeSet attrs){
        if(attrs != null){
            // styleable indices: 0 clicked, 3 selected, 2 normal, 5 text color, 6 text size, 4 text
            TypedArray typedArray =context.obtainStyledAttributes(attrs, R.styleable.ClickImageView);
            clickedColor = typedArray.getColor(R.styleable.ClickImageView_clickedColor, defaultColor);
            selectedColor = typedArray.getColor(R.styleable.ClickImageView_selectedColor, defaultColor);
            normalColor = typedArray.getColor(R.styleable.ClickImageView_normalColor, defaultColor);

            ColorStateList tintColors = typedArray.getColorStateList(R.styleable.ClickImageView_tipTextColor);
            textSize = typedArray.getDimensionPixelSize(R.styleable.ClickImageView_tipTextSize, 50);
            text     = typedArray.getText(R.styleable.ClickImageView_tipText);
            // Red is used when no tipTextColor is given.
            if(null == tintColors){
                tintColors = ColorStateList.valueOf(Color.RED);
            }
            typedArray.recycle();
            // Runs after recycle, which works because the color list has already been read out.
            setTextColor(tintColors);

        }

        // Created on both constructor paths, so onDraw always has a paint; its black is replaced
        // by currentColor at draw time.
        this.textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
    }

    public ClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttrs(context,attrs);
    }

    /**
     * 判断是否已经设置了颜色状态(需要显示的分别是哪种颜色的状态)
     */
    private boolean isColorChanged() {
        // True when either the selected or the clicked color differs from transparent; normalColor
        // alone does not count. For example, with only normalColor set, applyStateColor changes no
        // filter.
        boolean allDefault = (defaultColor == selectedColor && defaultColor == clickedColor);
        return !allDefault;
    }

    private void refreshColor(){
        if(textColorStateList == null){
            return;
        }
        boolean needRefresh = false;
        // Unmatched states yield color 0.
        int newColor = textColorStateList.getColorForState(getDrawableState(), 0);
        // Invalidates only when the color really changed, which avoids extra redraws on state
        // changes that keep the same color.
        if(newColor != currentColor){
            currentColor = newColor;
            needRefresh = true;
        }
        if(needRefresh){
            invalidate();
        }
    }

    public void applyStateColor() {

        final int[] states = getDrawableState();

        // The loop keeps the last entry that is not state_accelerated. For states [pressed,
        // enabled], currState ends as enabled; an empty array leaves -1.
        int currState = -1;
        StringBuilder stateBuilder = new StringBuilder();
        for(int i=0;i<states.length;i++){
            stateBuilder.append("["+i+"]"+"="+states[i]);
            if(stateAcceleratedAttr != states[i]){
                currState = states[i];
            }
        }

        Logger.debug(">>states="+stateBuilder.toString());

        if (isColorChanged()) {

            // The override replaces only an enabled, window-focused or empty state, so a real
            // selected, focused or pressed state still decides the tint.
            if(-1 != stateOverride
                    &&(stateEnabledAttr == currState
                    ||stateWindowFocusedAttr == currState
                    ||-1 == currState)){
                currState = stateOverride;
            }

            // Tested in the order selected, focused, pressed, then other; the focused branch
            // leaves the current filter in place.
            if (stateSelectedAttr == currState) {
                resetColorFilter();
                Logger.info("isSelected");
                setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
            } else if (stateFocusedAttr == currState) {
                Logger.info("isFocused");
            } else if (statePressedAttr == currState) {

                Logger.info("pressed");
                resetColorFilter();
                setColorFilter(clickedColor, PorterDuff.Mode.SRC_ATOP);
            } else{
                Logger.info("other");
                resetColorFilter();
                // When normalColor is transparent the filter is only cleared, leaving the drawable
                // untinted.
                if(defaultColor != normalColor){
                    setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
                }

            }
        }
    }

    /**
     * Does nothing when no drawable is set.
     */
    public void resetColorFilter() {
        Drawable drawable = getDrawable();
        if (null != drawable) {
            drawable.clearColorFilter();
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged() {
        // super runs first so getDrawableState already holds the new state; the label color is
        // updated before the image tint.
        super.drawableStateChanged();
        refreshColor();
        applyStateColor();
    }

    public String getText() {
        // Returns an empty string instead of null when no label is set.
        return text == null ? "" : text.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Blank and whitespace-only labels are not drawn.
        if(text != null && text.toString().trim().length() > 0){
            canvas.save();
            textPaint.setColor(currentColor);
            textPaint.getTextBounds(text.toString(),0,text.length(),textBounds);
            // Centered from the measured bounds: x = width/2 − boundsWidth/2, with the baseline at
            // height/2 + boundsHeight/2. In a 100×60 view, a 40×10 label starts at x 30 with its
            // baseline at 35.
            canvas.drawText(text.toString(),getWidth()/2- textBounds.width()/2,getHeight()/2+textBounds.height()/2,textPaint);
            canvas.restore();
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();

    }

    public void setClickedColor(int clickedColor) {
        this.clickedColor = clickedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Only applies the selected tint; false does nothing, and the next drawable state change
     * recomputes the filter.
     */
    public void setSelectedState(boolean isSelected) {
        if (isSelected) {
            setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Takes a state attribute id such as statePressedAttr, or noState to drop the override; it
     * takes effect on the next drawable state change.
     */
    public void setState(int state){
        this.stateOverride = state;
    }

    public void setText(int id){
        text = getResources().getString(id);
        invalidate();
    }

    public void setText(String txt){
        text = txt;
        invalidate();
    }

    /**
     * A null list makes refreshColor return early, so currentColor keeps its previous value.
     */
    public void setTextColor(ColorStateList colors){
        textColorStateList = colors;
        refreshColor();
    }



}
