/*
 * Gives TwoFingerGestureDetector the mean y of the two fingers and passes each change to the
 * listener, which reads it through getShovePixelsDelta.
 */
package com.tortarel.hatsmustachephotoeditor.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/** Follows the mean height of the first two fingers and reports each vertical move of it. */
public class ShoveGestureDetector extends TwoFingerGestureDetector {

    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnShoveGestureListener mListener;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        mListener = listener;
    }

    @Override
    float measure(MotionEvent event) {
        // Screen y grows downward, so fingers at y 200 and 220 give 210, and a move down gives a
        // positive change.
        return (event.getY(0) + event.getY(1)) / 2;
    }

    @Override
    void report() {
        mListener.onShove(this);
    }

    /** How far, in pixels, the two fingers moved down since the last event. */
    public float getShovePixelsDelta() {
        return mDelta;
    }
}
