/*
 * A GradientDrawable that, for non-empty text, outlines a rectangle with a 5px stroke in a colour
 * OriginDebugUtils derives from the text, and writes that utility's tag string at (10, 20) in 16px
 * type.
 */
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class TextDrawable extends GradientDrawable {
    private String text;
    private int textColor;
    private Paint textPaint;

    public TextDrawable(String text) {
        setupText(text);
    }

    private void setupText(String text) {
        // Null or empty text leaves the text and paint unset, so drawText does nothing and only
        // the plain gradient draws.
        if (!TextUtils.isEmpty(text)) {
            this.text = OriginDebugUtils.getDebugVersionTag(text);
            this.textColor = OriginDebugUtils.getDebugColor(text);
            this.textPaint = new Paint();
            this.textPaint.setColor(this.textColor);
            this.textPaint.setTextSize(16.0f);
            setShape(0);
            setStroke(5, this.textColor);
        }
    }

    public void drawText(Canvas canvas) {
        if (!TextUtils.isEmpty(this.text) && this.textPaint != null) {
            canvas.drawText(this.text, 10.0f, 20.0f, this.textPaint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawText(canvas);
        super.draw(canvas);
    }
}
