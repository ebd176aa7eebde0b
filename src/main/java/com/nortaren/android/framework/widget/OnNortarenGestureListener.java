/*
 * Extends GestureDetector's listener with callbacks for a confirmed single tap, a horizontal
 * remove gesture and a two-finger pinch reported as start, ratio and stop.
 */
package com.nortaren.android.framework.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

public interface OnNortarenGestureListener extends GestureDetector.OnGestureListener{
	public final static String TAG = "GestureListener";

    public boolean onSingleTapConfirmed(MotionEvent e);
	
    public boolean onRemoveStart(float absoluteX, float absoluteY);
    
    public boolean onRemove(float absoluteX);
    
    public boolean onRemoveEnd(float absoluteX);

    public void onPinchStart(float[] fingerPoint1, float[] fingerPoint2);
 
    public void onPinch(float pinchRatio);
    
    public void onPinchStop();

}
