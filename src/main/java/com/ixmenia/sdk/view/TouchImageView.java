/*
 * Pinch zoom for an ImageView. Every touch goes to a ScaleGestureDetector, and its listener
 * multiplies one kept matrix by each step's scale factor about the gesture's focus point, then
 * shows that matrix as the image matrix.
 */
package com.ixmenia.sdk.view;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView whose image zooms with two fingers, around the point between them.
 */
public class TouchImageView extends AppCompatImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Only the first scale step copies the matrix and switches the scale type. Later
                // steps skip this and keep compounding onto the same matrix.
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zooming starts from the image as it is shown now.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                float factor = detector.getScaleFactor();
                // Scaling about the focus keeps the point between the fingers still on screen.
                // Factors multiply, so two steps of 1.1 give 1.21.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true for every event, the down included, keeps the rest of the gesture coming
        // to this view.
        return true;
    }
}
