/*
 * Detects a one-finger horizontal fling that starts near a screen edge. On each first-finger down,
 * the static onTouchEvent records whether the touch began within 100 pixels of the left or right
 * display edge. It then hands the given GestureDetector a copy of the event built from the first
 * pointer's position. onFling reports a slip only when that record is set. The listener, display
 * and record are static, so every instance and call shares them and the latest constructor call
 * replaces them; onTouchEvent reads the display the constructor stores.
 */
package com.nortaren.android.browser.gestures;

import android.content.Context;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

public class OnepointGesture extends GestureDetector.SimpleOnGestureListener{
	private static final int		MINDISTANCE = 30;
	private	static final int		MAXDISTANCE = 60;
	private static final int		MINvelocityX = 180;
	private static OnSlipGestureListener	mListener;
	private static boolean		canslip = false;
	private static Display mDisplay;
	
	public OnepointGesture(OnSlipGestureListener listener, Context context) {
		mListener = listener;
		mDisplay = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
	
	
	static int x1 = 0, x2 = 0;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
            if(canslip){
				// A leftward move of over 30 pixels, with horizontal speed over 180 and vertical
				// drift under 100 pixels, calls onSlipToRight; the mirrored move calls
				// onSlipToLeft.
				if(e1.getX() - e2.getX() > MINDISTANCE && Math.abs(velocityX) > MINvelocityX && Math.abs(e1.getY() - e2.getY()) < 100){
					if(mListener!=null){
						mListener.onSlipToRight();
						return true;
					}
				}else if(e2.getX() - e1.getX() > MINDISTANCE && Math.abs(velocityX) > MINvelocityX && Math.abs(e1.getY() - e2.getY()) < 100){			
					if(mListener != null){
						mListener.onSlipToLeft();
						return true;
					}
				}
            }
		} catch (Exception e) {
		}
        return false;
	}
	
	public static boolean onTouchEvent(final MotionEvent evt, GestureDetector mOnepointGestureDetector){
		MotionEvent  e;
		if(evt.getPointerCount()>=1){
			float x = evt.getX();
			float y = evt.getY();
			switch (evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// slipping is only allowed when the touch starts near the left or right edge
				x1 = (int)evt.getX();
				// E.g. on a 1080-pixel-wide display a down at x=1000 lies in 980..1080 and allows
				// slipping, x=50 lies in 0..100 and also does, and x=500 does not.
				if(x1 <= mDisplay.getWidth() && x1 >= mDisplay.getWidth()-100){
					canslip = true;
				}else if(x1<= 100  && x1 >= 0){
					canslip = true;
				}else{
					canslip =false;
				}
			default:
				break;
			}
			// The copy carries only the first pointer's coordinates and is recycled once the
			// detector has seen it.
			e = MotionEvent.obtain(evt.getDownTime(), evt.getEventTime(), evt.getAction(), x, y, evt.getMetaState());
			if(mOnepointGestureDetector!=null){
				boolean state = false;
				try {
					state = mOnepointGestureDetector.onTouchEvent(e);
				} catch (IllegalArgumentException ex) {            
				   	ex.printStackTrace();						   
				}
				e.recycle();
				if(state == true)
					return true;
			}
		}
		return false;
	}
	
	/*
	 * Slip left slip right call back listener
	 */
	public static interface OnSlipGestureListener {
		/*
		 * Slip to left call back listener
		 */
		public boolean onSlipToLeft();
		
		/*
		 * Slip to right call back listener
		 */
		public boolean onSlipToRight();
	}
}
