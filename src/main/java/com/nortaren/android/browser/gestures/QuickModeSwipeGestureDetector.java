/*
 * Turns two- or three-finger vertical flings into swipe callbacks. The static onTouchEvent
 * averages the fingers into one pointer and rewrites the extra finger's down and up as DOWN and
 * UP. It feeds that to a GestureDetector that calls onFling here. Single-pointer events, including
 * the first finger's down and the last finger's up, are not passed on.
 */
package com.nortaren.android.browser.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class QuickModeSwipeGestureDetector extends GestureDetector.SimpleOnGestureListener{
	private OnSwipeGestureListener	mListener;
	private static final String		TAG = "QuickModeSwipe";

	private static final int		SWIPE_MAX_OFF_PATH = 250;
	private static final int		V_SWIPE_MIN_DISTANCE = 140;
	private static final int		SWIPE_THRESHOLD_VELOCITY = 200;

	public QuickModeSwipeGestureDetector(OnSwipeGestureListener	listener){
		mListener = listener;
	} 

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean	result = false;
		try {
			// Horizontal drift over 250 pixels rejects the fling; screen y grows downward, so e1 y
			// minus e2 y over 140 means the fingers moved up and calls onSwipeToUp, and the
			// reverse calls onSwipeToDown, both needing vertical speed over 200.
			if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH){
				result = false;
			}else if(e1.getY() - e2.getY() > V_SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				if(mListener != null){
					mListener.onSwipeToUp();
					result = true;
				}
			}else if(e2.getY() - e1.getY() > V_SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				if(mListener != null){
					mListener.onSwipeToDown();
					result = true;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean onTouchEvent(MotionEvent event, GestureDetector gestureDetector) {		
		if(event.getPointerCount() == 3 || event.getPointerCount() == 2){
			MotionEvent	e;
			// feed the detector a single-pointer event at the centre of all fingers
			float x = 0, y = 0;
			for(int i=0; i < event.getPointerCount(); i++){
				x += event.getX(i);
				y += event.getY(i);
			}
			x = x/event.getPointerCount();
			y = y/event.getPointerCount();

			// A third finger landing is also sent as DOWN, so the detector sees a fresh down from
			// that event.
			int	action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				action = MotionEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				action = MotionEvent.ACTION_UP;
				break;
			case MotionEvent.ACTION_OUTSIDE:		    		
			default:	    		
			}
			e = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), action, x, y, event.getMetaState());
			if(gestureDetector != null){
				boolean handled = gestureDetector.onTouchEvent(e);
				e.recycle();
				if (handled){
					return true;
				}
			}
		}
		return false;
	}


}
