/*
 * Gives TwoFingerGestureDetector the angle of the two fingers and passes each change to the
 * listener, which reads it through getRotationDegreesDelta. The raw change lies between -360 and
 * 360, so adding 540 keeps the remainder positive. Going from -179 to 179 the raw change is 358,
 * and (358 + 540) % 360 - 180 is -2.
 */
package com.tortarel.hatsmustachephotoeditor.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the angle of the line between the first two fingers, counter-clockwise as on a
 * mathematical plot (the screen's y axis turned up), and reports each change of it.
 */
public class RotateGestureDetector extends TwoFingerGestureDetector {

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnRotateGestureListener mListener;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    @Override
    float measure(MotionEvent event) {
        // atan2 gives a value in (-180, 180]; with finger 0 at (0, 100) and finger 1 above it at
        // (0, 0), the angle is atan2(100, 0), which is 90 degrees.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(1) - event.getX(0)));
    }

    @Override
    void report() {
        mListener.onRotate(this);
    }

    /** The change of the angle, in degrees, since the last event, the shorter way round. */
    public float getRotationDegreesDelta() {
        // From 179 to -179 degrees is a turn of 2, not of -358.
        return (mDelta + 540f) % 360f - 180f;
    }
}
