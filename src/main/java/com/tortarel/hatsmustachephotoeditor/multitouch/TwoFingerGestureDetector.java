/*
 * Shared engine of the rotate and shove detectors. onTouchEvent calls the subclass's measure and
 * keeps the previous value. On a move it stores the change in mDelta before report hands it to the
 * listener.
 */
package com.tortarel.hatsmustachephotoeditor.multitouch;

import android.view.MotionEvent;

/**
 * Follows one measure of the first two fingers and reports each change of it. With fewer than two
 * fingers, or when one goes up, the measure starts again, so it does not jump.
 */
abstract class TwoFingerGestureDetector {
    /**
     * NaN means there is no baseline; it is tested with isNaN because NaN equals nothing, itself
     * included.
     */
    private float mLast = Float.NaN;
    /** The change of the measure since the last event. */
    float mDelta;

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_POINTER_DOWN with two fingers gets past this test but only records the baseline
        // below, since it is not a move.
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            mLast = Float.NaN;
            return true;
        }
        float value = measure(event);
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(mLast)) {
            mDelta = value - mLast;
            report();
        }
        mLast = value;
        return true;
    }

    abstract float measure(MotionEvent event);

    abstract void report();
}
