/*
 * Draws a one-line progress indicator. onMeasure asks for just the text height plus padding.
 * onDraw lays out, left to right across the padded width, the reached line, the percent text and
 * the unreached line. setProgress clamps the value and invalidates, so the next draw shows it. All
 * sizes are dp or sp converted through the display metrics.
 */
package com.brivatia.sunlogin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress line with the percentage written at the head of the done part.
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The gap, 3 dp in pixels, left on each side of the text.
     */
    private final float textOffset;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        reachedPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        reachedPaint.setStrokeWidth(dp(2));
        unreachedPaint.setColor(Color.rgb(0xCC, 0xCC, 0xCC));
        unreachedPaint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textOffset = dp(3);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Percent done, held within 0..100. */
    public void setProgress(int progress) {
        // Clamped to 0..100, so for example -5 becomes 0 and 140 becomes 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ascent is negative, so descent minus ascent is the full line height.
        int textHeight = (int) Math.ceil(textPaint.descent() - textPaint.ascent());
        // resolveSize follows an exact or at-most height from the parent and otherwise asks for
        // the text plus padding.
        int height = resolveSize(textHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The bar leaves room for the text and both gaps, so at 100% the text still fits at the
        // right. It is floored at 0 for views too narrow for the text.
        float barWidth = Math.max(0, right - left - textWidth - 2 * textOffset);
        // Example: a padded width of 300 px, a 30 px text and 6 px gaps give a barWidth of 258, so
        // at 50% the reached line ends at left + 129.
        float reachedEnd = left + barWidth * progress / MAX;
        if (progress > 0) {
            canvas.drawLine(left, centerY, reachedEnd, centerY, reachedPaint);
        }
        // At 0% no reached line is drawn, and the text starts at the left edge with no gap before
        // it.
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        // The baseline is centerY minus half of (descent + ascent), which puts the glyphs'
        // vertical middle on the line.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // When the text runs up to the right edge, no unreached line is drawn.
        if (unreachedStart < right) {
            canvas.drawLine(unreachedStart, centerY, right, centerY, unreachedPaint);
        }
    }
}
