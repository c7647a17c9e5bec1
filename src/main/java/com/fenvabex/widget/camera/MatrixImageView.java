/*
 * An ImageView whose image matrix follows touch while enabled: one finger drags, and two fingers
 * pinch-zoom about their midpoint. mMode tracks the gesture. Each move updates mMatrix from the
 * last stored position or finger distance before applying it.
 */
package com.fenvabex.widget.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可单指拖动, 双指缩放的图片 (enabled 时)
 */
public class MatrixImageView extends ImageView {
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix mMatrix = new Matrix();
    private int mMode = NONE;
    private float mLastX;
    private float mLastY;
    private float mLastDistance;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the current image matrix keeps earlier drags and zooms.
                mMatrix.set(getImageMatrix());
                mLastX = event.getX();
                mLastY = event.getY();
                mMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mLastDistance = distance(event);
                // A second finger closer than 10 px to the first starts no zoom, which also keeps
                // the later division from using a tiny distance.
                mMode = mLastDistance > 10f ? ZOOM : NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == DRAG) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                } else if (mMode == ZOOM && event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    if (distance > 10f) {
                        // The scale is relative to the last move: fingers going from 100 to 120 px
                        // apart scale the image by 1.2.
                        float scale = distance / mLastDistance;
                        mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        mLastDistance = distance;
                    }
                }
                setImageMatrix(mMatrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting either finger of a pinch ends the gesture. The remaining finger does not
                // drag until a new touch starts.
                mMode = NONE;
                break;
        }
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
