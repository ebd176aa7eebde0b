/*
 * Runs the fade-and-grow step in reverse: progress 0 shows the view whole and opaque, and progress
 * 1 leaves it transparent at mMinScale of its size, pivoting on its centre. The view passed
 * through setProgressAndView must be set before drawing.
 */
package com.nortaren.android.framework.widget.Animation;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class AlphaAndScaleStepAnimationOut extends StepAnimation {
	public Matrix mMatrix;
	public View mAnimationView;
	/**
	 * Public, so a caller can change the smallest scale before frames are applied.
	 */
	public float mMinScale = 0.65f;
	
	public AlphaAndScaleStepAnimationOut(){
		
	}
	
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight){
		 super.initialize(width, height, parentWidth, parentHeight);
		 setFillAfter(true);
		 setInterpolator(new LinearInterpolator());
	}
	
	@Override
	public void setAnimationView(View v){
		mAnimationView = v;
	}
	
	public Matrix getAnimationMatrix() {
    	return mMatrix;
    }
	
	@Override
	protected void applyTransformation(float mProgress, Transformation t){
		// Inverting progress reuses the fade-in formula backwards: progress 0.2 gives 0.8, so
		// alpha 0.8 and scale 1 - 0.35 * 0.2 = 0.93.
		float progress = 1-mProgress;
		float scale = 1 - (1 - mMinScale)*(1-progress);
		Matrix m = t.getMatrix();
		
		t.setAlpha(progress);
		m.setScale(scale, scale, mAnimationView.getWidth()/2, mAnimationView.getHeight()/2);
		mMatrix = t.getMatrix();
	}
}
