package com.tortarel.hatsmustachephotoeditor.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/** Follows the mean height of the first two fingers and reports each vertical move of it. */
public class ShoveGestureDetector {

    public static class SimpleOnShoveGestureListener {
        public boolean onShove(ShoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnShoveGestureListener mListener;
    private float mLastY = Float.NaN;
    private float mDelta;

    public ShoveGestureDetector(Context context, SimpleOnShoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_CANCEL) {
            mLastY = Float.NaN;
            return true;
        }
        float y = (event.getY(0) + event.getY(1)) / 2;
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(mLastY)) {
            mDelta = y - mLastY;
            mListener.onShove(this);
        }
        mLastY = y;
        return true;
    }

    /** How far, in pixels, the two fingers moved down since the last event. */
    public float getShovePixelsDelta() {
        return mDelta;
    }
}
