/*
 * Detects three fingers pulled together. When the third finger lands with some pair spread wide,
 * the three pairwise squared distances are stored and the pinch is armed. When a finger then
 * lifts, each pair is measured again, and a drop in any pair's squared distance beyond the
 * threshold fires onPinch once. onTouchEvent returns true while a pinch is armed, so the caller
 * can consume those events.
 */
package com.nortaren.android.browser.gestures;

import android.view.MotionEvent;

public class PinchGestureDetector {
	// compared against squared distances between fingers
	private static final int	FLING_MIN_DISTANCE = 600*100;
	private static final int	FLING_MAX_DISTANCE = 400*100;
	private float	mDistanc12;
	private float	mDistanc13;
	private float	mDistanc23;
	private	boolean	mPinchStarted = false;
	private	String	TAG = "3Fingers";
	private	OnPinchGestureListener mListener;

	public PinchGestureDetector(OnPinchGestureListener	listener){
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mPinchStarted = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPinchStarted = false;
			break;  
		case MotionEvent.ACTION_POINTER_DOWN:
			if(event.getPointerCount() == 3){
				float x1 = event.getX(0);
				float x2 = event.getX(1);
				float x3 = event.getX(2);
				float y1 = event.getY(0);
				float y2 = event.getY(1);
				float y3 = event.getY(2);
				// Arms only if some pair's squared distance is over 60000, about 245 pixels; e.g.
				// fingers 300 pixels apart give 90000.
				if(getDistance(x1, y1, x2, y2) > FLING_MIN_DISTANCE 
						|| getDistance(x1, y1, x3, y3) > FLING_MIN_DISTANCE 
						|| getDistance(x2, y2, x3, y3) > FLING_MIN_DISTANCE ){
					mDistanc12 = getDistance(x1, y1, x2, y2);
					mDistanc13 = getDistance(x1, y1, x3, y3);
					mDistanc23 = getDistance(x2, y2, x3, y3);
					mPinchStarted = true;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// If no pair shrank enough, the pinch stays armed until the last finger lifts or the
			// gesture is cancelled.
			if(mPinchStarted){
				// A POINTER_UP still counts the lifting finger, so with three fingers down this
				// reads 3.
				if(event.getPointerCount() == 3){
					float x1 = event.getX(0);
					float x2 = event.getX(1);
					float x3 = event.getX(2);
					float y1 = event.getY(0);
					float y2 = event.getY(1);
					float y3 = event.getY(2);
					// Continuing the example, if that pair is 100 pixels apart at lift, 90000 -
					// 10000 = 80000 exceeds 40000 and the pinch fires; for a pair that spread
					// apart the drop is negative.
					if (mDistanc12 - getDistance(x1, y1, x2, y2) > FLING_MAX_DISTANCE 
							|| mDistanc13 - getDistance(x1, y1, x3, y3) > FLING_MAX_DISTANCE 
							|| mDistanc23 - getDistance(x2, y2, x3, y3) > FLING_MAX_DISTANCE){
						if(mListener != null)
							mListener.onPinch();
						mPinchStarted = false;
					}
				}
			}
			break;
		case MotionEvent.ACTION_OUTSIDE:
		default:	
		}
		return	mPinchStarted;
	}

	private float getDistance(float x1, float y1, float x2, float y2){
		return ((x1-x2)*(x1-x2)) + (y1-y2)*(y1-y2);
	}

	public static interface OnPinchGestureListener {
		public boolean onPinch();
	}

}
