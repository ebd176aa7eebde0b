/*
 * Base for animations driven by a stored progress value instead of elapsed time: callers set the
 * progress and the view, and every frame applies exactly that progress.
 */
package com.nortaren.android.framework.widget.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public abstract class StepAnimation extends Animation {
	public float mProgress = 0;
	
	public StepAnimation(){
		
	}
	
	/**
	 * Must run before drawing for subclasses that read the view's size.
	 */
	public void setProgressAndView(float progress, View v){
		this.mProgress = progress;
		setAnimationView(v);
	}
	
	public void setAnimationView(View v){
	}
	
	@Override
	public boolean getTransformation(long currentTime, Transformation outTransformation) {
        applyTransformation(mProgress, outTransformation);
        return false;
    }
}
