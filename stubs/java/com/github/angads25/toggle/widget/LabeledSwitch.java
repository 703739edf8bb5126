// A small stand-in for the toggle library's labeled switch, written for this app with only what it calls.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * A rounded switch labelled "ON" or "OFF", filled with colorOn or colorOff. A tap flips it and
 * tells the listener.
 */
public class LabeledSwitch extends ToggleableView {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int colorOn = Color.WHITE;
    private int colorOff = Color.DKGRAY;

    public LabeledSwitch(Context context) {
        super(context);
        init();
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(12);
        setClickable(true);
    }

    public void setColorOn(int colorOn) {
        this.colorOn = colorOn;
        invalidate();
    }

    public void setColorOff(int colorOff) {
        this.colorOff = colorOff;
        invalidate();
    }

    /**
     * Sets the label size in sp.
     */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float textWidth = Math.max(textPaint.measureText("ON"), textPaint.measureText("OFF"));
        int width = (int) Math.ceil(textWidth + 2 * textHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * textHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float radius = bounds.height() / 2;
        backgroundPaint.setColor(isOn() ? colorOn : colorOff);
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);

        textPaint.setColor(isOn() ? colorOff : Color.WHITE);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baseline = bounds.centerY() - (metrics.ascent + metrics.descent) / 2;
        // The labels are fixed here, while the library's switch lets them be changed with
        // setLabelOn and setLabelOff.
        canvas.drawText(isOn() ? "ON" : "OFF", bounds.centerX(), baseline, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    /**
     * Flips the state, redraws and tells the listener, then runs the usual click handling.
     */
    @Override
    public boolean performClick() {
        setOn(!isOn());
        notifyToggled();
        return super.performClick();
    }
}
