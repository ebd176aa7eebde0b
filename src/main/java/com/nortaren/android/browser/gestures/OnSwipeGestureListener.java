/*
 * Callbacks for four swipe directions; the detectors here ignore the returned booleans.
 */
package com.nortaren.android.browser.gestures;

public interface OnSwipeGestureListener {
	
	
	public boolean onSwipeToLeft();
	
	public boolean onSwipeToRight();
	
	public boolean onSwipeToUp();
	
	public boolean onSwipeToDown();

}
