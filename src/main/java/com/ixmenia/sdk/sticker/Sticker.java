/*
 * Abstract base for drawable items: subclasses supply the drawing, the Drawable and its width and
 * height. Each instance owns one Matrix, and getMatrix returns that same object, so callers change
 * placement in place.
 */
package com.ixmenia.sdk.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * Base of the stickers: a drawable content of its own size, placed through a matrix.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract void draw(Canvas canvas);

    public abstract Drawable getDrawable();

    public abstract int getWidth();

    public abstract int getHeight();
}
