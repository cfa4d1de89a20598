/*
 * Turns raw touch events into moves of the fingers' mean position. onTouchEvent computes the focus
 * of every event and compares it with the one kept from the previous event. On a move it stores
 * the difference in mFocusDelta before calling the listener, which reads it through getFocusDelta
 * during that call.
 */
package com.tortarel.hatsmustachephotoeditor.multitouch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus of the touching fingers, the mean of their positions, and reports each move
 * of it. A finger that goes down or up starts the measure again, so the focus does not jump.
 */
public class MoveGestureDetector {

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }

    private final SimpleOnMoveGestureListener mListener;
    /**
     * One object, overwritten on each reported move; a caller that keeps it sees later values.
     */
    private final PointF mFocusDelta = new PointF();
    private PointF mLastFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        PointF focus = new PointF();
        for (int i = 0; i < event.getPointerCount(); i++) {
            // Each coordinate is divided before it is added, so fingers at (100, 100) and (200,
            // 100) give a focus of (150, 100).
            focus.offset(event.getX(i) / event.getPointerCount(), event.getY(i) / event.getPointerCount());
        }
        if (action == MotionEvent.ACTION_MOVE && mLastFocus != null) {
            mFocusDelta.set(focus.x - mLastFocus.x, focus.y - mLastFocus.y);
            mListener.onMove(this);
        }
        boolean lifted = action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL;
        // After a lift mLastFocus is null, so the next move only sets a new baseline. A finger
        // going down is not a lift: its event stores the new focus without a report.
        mLastFocus = lifted ? null : focus;
        return true;
    }

    /** How far the focus moved since the last event. */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }
}
