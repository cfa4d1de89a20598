package com.tortarel.hatsmustachephotoeditor.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line between the first two fingers, counter-clockwise as on a
 * mathematical plot (the screen's y axis turned up), and reports each change of it.
 */
public class RotateGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener mListener;
    private float mLastAngle = Float.NaN;
    private float mDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            mLastAngle = Float.NaN;
            return true;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(mLastAngle)) {
            // The shorter way round: from 179 to -179 degrees is a turn of 2, not of -358.
            mDelta = (angle - mLastAngle + 540f) % 360f - 180f;
            mListener.onRotate(this);
        }
        mLastAngle = angle;
        return true;
    }

    /** The change of the angle, in degrees, since the last event. */
    public float getRotationDegreesDelta() {
        return mDelta;
    }
}
