/*
 * Turns two- or three-finger horizontal flings into swipe callbacks. The static onTouchEvent
 * collapses each such event into a single-pointer event at the fingers' average position and
 * passes it to a GestureDetector, which calls onFling here. The first finger's down and the last
 * finger's up arrive with one pointer, so they are skipped. The extra finger's down and up are
 * rewritten as DOWN and UP so they frame the gesture.
 */
package com.nortaren.android.browser.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class PageSwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private OnSwipeGestureListener	mListener;
	private static final String		TAG = "Page Swipe";

	private static final int		SWIPE_MAX_OFF_PATH = 250;
	private static final int		H_SWIPE_MIN_DISTANCE = 120;
	private static final int		SWIPE_THRESHOLD_VELOCITY = 200;

	public PageSwipeGestureDetector(OnSwipeGestureListener	listener){
		mListener = listener;
	} 

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean	result = false;
		
		try {
			// Vertical drift over 250 pixels rejects the fling; otherwise a leftward move of over
			// 120 pixels with horizontal speed over 200 calls onSwipeToRight, and a rightward one
			// calls onSwipeToLeft.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
				result = false;
			}else if(e1.getX() - e2.getX() > H_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(mListener != null){
					mListener.onSwipeToRight();
					result = true;
				}
			}else if(e2.getX() - e1.getX() > H_SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				if(mListener != null){
					mListener.onSwipeToLeft();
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
			// E.g. fingers at x 100 and 300 give x = 200.
			x = x/event.getPointerCount();
			y = y/event.getPointerCount();


			int	action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				action = MotionEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				action = MotionEvent.ACTION_UP;
				break;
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
