/*
 * Detects a quick, mostly horizontal drag and reports it to a listener as a remove gesture in
 * three phases: start, progress and end. onInterceptTouchEvent must see the ACTION_DOWN first,
 * because it records the down point and time that onTouchEvent measures each move against. Once a
 * move passes the thresholds, start asks the listener whether to begin. While mStarting is true,
 * each move reports the x distance from the down point, and UP or CANCEL reports the final
 * distance and clears the flag.
 */
package com.nortaren.android.framework.widget;

import android.os.SystemClock;
import android.view.MotionEvent;

public class RemoveGestureDetector {
    
    private OnRemoveGestureListener mListener;
    private long mDownStartTime;
    private float mDownStartPointX;
    private float mDownStartPointY;
    private boolean mStarting;
    private int mYOffset;
    private int mXOffset;
    private int mDelayTime;

    public RemoveGestureDetector(OnRemoveGestureListener listener) {
        mListener = listener;
        mStarting = false;
        // With these defaults a move counts only if it is more than 2 px sideways, less than 10 px
        // vertically and within 40 ms of the down.
        mYOffset = 10;
        mXOffset = 2;
        mDelayTime = 40;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownStartPointX = ev.getX();
                mDownStartPointY = ev.getY();
                mDownStartTime = SystemClock.uptimeMillis();
                break;
            default:
                break;
        }

        // Never intercepts; it only records the down state so later moves can be measured against
        // it.
        return false;
    }
    
    public boolean getStatus() {
        return mStarting;
    }
    
    public void setYoffset(int val) {
        mYOffset =val;
    }

    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                end(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStarting) {
                    onRemove(event);
                } else {
                    // a quick, mostly horizontal move starts the remove gesture
                    if (Math.abs(mDownStartPointX - event.getX()) > mXOffset
                            && Math.abs(mDownStartPointY - event.getY()) < mYOffset
                            && (SystemClock.uptimeMillis() - mDownStartTime) < mDelayTime) {
                        start(event);
                    }
                }
                break;
            default:
                break;
        }

        // True tells the caller that a gesture is running and consumed the event.
        return mStarting;
    }

    private void start(MotionEvent event) {
        if (mListener != null) {
            // The listener's answer decides whether the gesture begins; if it returns false,
            // mStarting stays false and later moves keep testing the thresholds.
            mStarting = mListener.onRemoveStart(event.getX(0), event.getY(0));
        }
    }

    private void onRemove(MotionEvent event) {
        // The distance is measured from the down point on pointer 0, so a down at x=100 and a move
        // to 160 reports 60; a leftward move gives a negative value.
        final float x = event.getX(0) - mDownStartPointX;

        if (mListener != null) {
            mListener.onRemove(x);
        }
    }

    private void end(MotionEvent event) {
        // If no gesture was started, UP or CANCEL sends nothing to the listener.
        if (!mStarting) {
            return;
        }

        final float x = event.getX(0) - mDownStartPointX;

        if (mListener != null) {
            mListener.onRemoveEnd(x);
            mStarting = false;
        }
    }

    public interface OnRemoveGestureListener {
        public boolean onRemoveStart(float px, float py);

        public boolean onRemove(float x);

        public boolean onRemoveEnd(float x);
    }

}
