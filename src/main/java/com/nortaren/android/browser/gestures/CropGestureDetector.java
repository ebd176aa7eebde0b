/*
 * Detects a two-finger long press and reports the area between the fingers as a crop rectangle.
 * When the second finger lands far enough from the first, a task carrying that rectangle is posted
 * to run after a delay. The rectangle is first widened to a minimum size. MOVE events track the
 * fingers in the mX/mY fields, and a jump past the tolerance cancels the task. When the task runs,
 * it reads those same fields to check that the fingers stayed near their start points, then calls
 * the listener. If the listener accepts, later onTouchEvent calls return true.
 */
package com.nortaren.android.browser.gestures;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

public class CropGestureDetector {
	
	/**
	 * Milliseconds the fingers must stay in place after the second one lands, since postDelayed
	 * takes its delay in milliseconds.
	 */
	private static final long	CROP_LONG_PRESS_DELAY = 400;
	
	// compared against the squared distance between the two fingers
	private static final int	CROP_MIN_DISTANCE = 8000;
	
	/**
	 * Used twice: as the least width and height of the crop area, and as how many pixels a finger
	 * may drift before the long press is dropped.
	 */
	private static final int	CROP_DELTA_PATH = 40;
	
	private	OnCropGestureListener	mListener;

	/**
	 * Last tracked finger positions; -1 marks that no two-finger gesture is in progress, and the
	 * posted task reads these to tell whether the fingers moved.
	 */
	private float	mX1 = -1, mX2 = -1, mY1 = -1, mY2 = -1;

	// where the two fingers went down, before the crop area is widened
	private float	mStartX1, mStartX2, mStartY1, mStartY2;

	private	String	TAG = "Crop 2 Fingers";
	
	// runs the long press on the UI thread, where the touch events change the fields
	private	Handler	mHandler = new Handler(Looper.getMainLooper());

	private	CropTimerTask	mTask;
	
	/**
	 * Set by the task once the listener accepts a crop; onTouchEvent returns it so the caller can
	 * consume events, and a down, up, cancel or new finger clears it.
	 */
	private	boolean	mHandled = false;
	

	public CropGestureDetector(OnCropGestureListener	listener) {
		mListener = listener;
	}

	
	/**
	 * Updates the shared fields and returns mHandled; only a second finger landing can start a
	 * crop, while any finger lifting or an extra finger landing cancels the pending one.
	 */
	public boolean onTouchEvent(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mHandled = false;
			// falls through to reset the tracked points and the pending long press

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
			mX1 = -1;
			mY1 = -1;
			mX2 = -1;
			mY2 = -1;
			mHandler.removeCallbacks(mTask);
			mHandled = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mX1 = -1;
			mY1 = -1;
			mX2 = -1;
			mY2 = -1;
			mHandled = false;
			// With a third finger the points stay at -1 and nothing new is posted.
			if (event.getPointerCount() == 2) {
				mX1 = mStartX1 = event.getX(0);
				mX2 = mStartX2 = event.getX(1);
				mY1 = mStartY1 = event.getY(0);
				mY2 = mStartY2 = event.getY(1);
				// E.g. fingers at (100,200) and (150,260) give 2500 + 3600 = 6100, not over 8000,
				// so no crop starts.
				if(getDistance(mX1, mY1, mX2, mY2) > CROP_MIN_DISTANCE){
					int delta;
					
					// widen the crop area so each side is at least CROP_DELTA_PATH
					if(Math.abs(mX1-mX2) < CROP_DELTA_PATH){
						delta = (int) (CROP_DELTA_PATH - Math.abs(mX1-mX2));
						if(mX1 < mX2){
							
							if((mX1 - delta)>0 ){
								mX1 -= delta;
							}else{
								mX1 = 0;
								mX2 = CROP_DELTA_PATH;
							}
								
						}else{
							if((mX2 - delta) >0)
								mX2 -= delta;
							else{
								mX2 = 0;
								mX1 = CROP_DELTA_PATH;
							}
								
						}						
					}
						
					if(Math.abs(mY1-mY2) < CROP_DELTA_PATH){
						delta = (int) (CROP_DELTA_PATH - Math.abs(mY1-mY2)) ;
						if(mY1 < mY2){
							if(mY1-delta >0){
								mY1 -= delta;
							}else{
								mY1 = 0;
								mY2 = CROP_DELTA_PATH;
							}							
						}else{
							if(mY2 - delta >0){
								mY2 -= delta;
							}else{
								mY2 = 0;
								mY1 = CROP_DELTA_PATH;
							}
							
						}
					}
					
					// The task keeps its own copy of the widened rectangle, so restoring the
					// fields below does not change what gets reported.
					mTask = new CropTimerTask(mX1, mY1, mX2, mY2);
					mHandler.postDelayed(mTask, CROP_LONG_PRESS_DELAY);
					// the fingers are tracked from where they are, not from the widened area
					mX1 = mStartX1;
					mX2 = mStartX2;
					mY1 = mStartY1;
					mY2 = mStartY2;
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 2) {
				float x1 = event.getX(0);
				float x2 = event.getX(1);
				float y1 = event.getY(0);
				float y2 = event.getY(1);
							
				// Compares with the last MOVE, not the start, so only a jump of over 40 pixels
				// between two events cancels here; slow drift is caught by the task's own check.
				if (Math.abs(mX1 - x1) > CROP_DELTA_PATH
						|| Math.abs(mY1 - y1) > CROP_DELTA_PATH
						|| Math.abs(mX2 - x2) > CROP_DELTA_PATH
						|| Math.abs(mY2 - y2) > CROP_DELTA_PATH) {
					mHandler.removeCallbacks(mTask);
				}
				mX1 = x1;
				mX2 = x2;
				mY1 = y1;
				mY2 = y2;
			}
			break;
		}
		return mHandled;
	}
	
	
	private float getDistance(float x1, float y1, float x2, float y2){
		return ((x1-x2)*(x1-x2)) + (y1-y2)*(y1-y2);
	}
	
	
	private class CropTimerTask implements Runnable {
		private float x1, y1, x2 , y2;
		
		
		public CropTimerTask(float a1, float b1, float a2 , float b2) {
			x1 = a1;
			y1 = b1;
			x2 = a2;
			y2 = b2;
		}

		/**
		 * Runs on the main looper after the delay; drift is measured from the start points, and
		 * the widened rectangle is what gets reported.
		 */
		public void run() {
			if (Math.abs(mX1 - mStartX1) > CROP_DELTA_PATH
					|| Math.abs(mY1 - mStartY1) > CROP_DELTA_PATH
					|| Math.abs(mX2 - mStartX2) > CROP_DELTA_PATH
					|| Math.abs(mY2 - mStartY2) > CROP_DELTA_PATH) {
				return;
			}

			if(mListener != null && mListener.onCrop(x1, y1, x2, y2)){
				mHandled = true;
			}
		}
	}

	
	public static interface OnCropGestureListener {
		
		public boolean onCrop(float x1, float y1, float x2, float y2);
	}
	
	
}
