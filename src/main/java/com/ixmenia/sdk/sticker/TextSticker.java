/*
 * Draws a background drawable and a text StaticLayout under the sticker's matrix. shrinkToFit
 * picks the largest text size, from 32 sp downward in 2 px steps, whose text height fits the text
 * box. If even 6 sp is too tall, it cuts the text at the last line that fits and adds an ellipsis.
 * The sticker's size is the background's intrinsic size.
 */
package com.ixmenia.sdk.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.ixmenia.sdk.R;

/**
 * A sticker whose size is the intrinsic size of its background drawable, with text laid out inside
 * textBounds. draw() uses the layout that only shrinkToFit() builds, so call shrinkToFit() after
 * setting text and before the first draw. Without that layout only the background is drawn.
 */
public class TextSticker extends Sticker {

    private final Context context;
    private Drawable background;
    private String text;
    private final TextPaint paint;
    private StaticLayout layout;
    /**
     * Both rectangles start at, and are reset to, the full intrinsic size of the background; only
     * the constructor and setBackground set them.
     */
    private final Rect backgroundBounds;
    private final Rect textBounds;
    /**
     * Minimum and maximum text sizes in pixels, converted from 6 and 32 sp when the sticker is
     * constructed.
     */
    private float minTextSize;
    private float maxTextSize;

    private float spacingMultiplier = 1f;
    private float spacingExtra = 0f;

    private Layout.Alignment alignment;

    public TextSticker(Context context) {
        this(context, null);
    }

    public TextSticker(Context context, Drawable drawable) {
        this.context = context;
        this.background = drawable;

        // A null drawable becomes a transparent background, so getWidth and getHeight have a
        // drawable to read when the bounds are built below.
        if (drawable == null) {
            this.background = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        backgroundBounds = new Rect(0, 0, getWidth(), getHeight());
        textBounds = new Rect(0, 0, getWidth(), getHeight());

        minTextSize = spToPx(6);
        maxTextSize = spToPx(32);

        alignment = Layout.Alignment.ALIGN_CENTER;

        paint.setTextSize(maxTextSize);
    }

    /**
     * scaledDensity includes the user's font scale. For example, at 2.0 the 32 sp maximum becomes
     * 64 px.
     */
    private float spToPx(float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    protected int measureTextHeight(CharSequence source, int width, float textSize) {
        // Changes the shared paint's text size as a side effect; shrinkToFit sets the final size
        // again before building the layout.
        paint.setTextSize(textSize);
        StaticLayout l = new StaticLayout(source, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingExtra, true);
        return l.getHeight();
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setBackground(Drawable drawable) {
        this.background = drawable;

        // Both bounds follow the new drawable's size. The text layout is not rebuilt, so
        // shrinkToFit is needed again to match.
        backgroundBounds.set(0, 0, getWidth(), getHeight());
        textBounds.set(0, 0, getWidth(), getHeight());

        return this;
    }

    public TextSticker setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas) {
        Matrix matrix = getMatrix();

        // Draw background
        canvas.save();
        canvas.concat(matrix);

        if (background != null) {
            background.setBounds(backgroundBounds);
            background.draw(canvas);
        }

        canvas.restore();

        // Empty text or empty bounds left no layout to draw.
        if (layout == null)
            return;

        // Draw text
        canvas.save();
        canvas.concat(matrix);
        // A text box as wide as the sticker centers the text vertically in the whole sticker;
        // otherwise it is centered inside textBounds. For example, height 200 and layout height 80
        // shift it down by 60.
        if (textBounds.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - layout.getHeight() / 2);
        } else {
            canvas.translate(textBounds.left, textBounds.top + textBounds.height() / 2 - layout.getHeight() / 2);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    public TextSticker shrinkToFit() {

        int availableHeightPixel = textBounds.height();
        int availableWidthPixel = textBounds.width();

        CharSequence text = getText();

        if (text == null || text.length() <= 0 || availableHeightPixel <= 0 || availableWidthPixel <= 0 || maxTextSize <= 0) {
            return this;
        }
        float targetTextSize = maxTextSize;
        int textHeight = measureTextHeight(text, availableWidthPixel, targetTextSize);

        // Each pass lowers the size by 2 px, clamped at the minimum. For example, 64 px with a 12
        // px minimum tries 64, 62 and so on down to 12.
        while (textHeight > availableHeightPixel && targetTextSize > minTextSize) {
            targetTextSize = Math.max(targetTextSize - 2, minTextSize);
            textHeight = measureTextHeight(text, availableWidthPixel, targetTextSize);
        }

        // If we reach the minimum text size and the text still doesn't fit, append an ellipsis
        if (targetTextSize == minTextSize && textHeight > availableHeightPixel) {
            // Draw using a static layout
            TextPaint textPaint = new TextPaint(paint);
            textPaint.setTextSize(targetTextSize);
            StaticLayout staticLayout = new StaticLayout(text, textPaint, availableWidthPixel, Layout.Alignment.ALIGN_NORMAL, spacingMultiplier, spacingExtra, false);
            // Dynamically detect the lines which fit into the view
            int lines = staticLayout.getLineCount();
            if (lines > 0) {
                // getLineForVertical gives the line that holds the bottom edge; the line before it
                // is the last one that ends above that edge. A result of -1 means not even the
                // first line fits, and the text stays uncut.
                int line = staticLayout.getLineForVertical(availableHeightPixel) - 1;

                if (line >= 0) {
                    int start = staticLayout.getLineStart(line);
                    int end = staticLayout.getLineEnd(line);
                    float lineWidth = staticLayout.getLineWidth(line);
                    float ellipsisWidth = textPaint.measureText("\u2026");

                    // Trim characters off until we have enough room to draw the ellipsis
                    while (availableWidthPixel < lineWidth + ellipsisWidth) {
                        lineWidth = textPaint.measureText(text.subSequence(start, --end + 1).toString());
                    }
                    // The stored text is replaced by the cut version, so later calls work on the
                    // shortened string.
                    setText(text.subSequence(0, end) + "\u2026");
                }
            }
        }

        // Build the final layout at the chosen text size
        paint.setTextSize(targetTextSize);
        // Uses this.text, which may now be the cut text, not the local copy, and applies the
        // chosen alignment. Alignment does not change the height that was measured with
        // ALIGN_NORMAL.
        layout = new StaticLayout(this.text, paint, textBounds.width(), alignment, spacingMultiplier, spacingExtra, true);
        return this;
    }

    @Override
    public Drawable getDrawable() {
        return background;
    }

    /**
     * Drawables with no intrinsic size report -1, which makes the bounds empty, so shrinkToFit
     * then returns without building a layout.
     */
    @Override
    public int getWidth() {
        return background.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return background.getIntrinsicHeight();
    }
}
