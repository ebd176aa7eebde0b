/*
 * Slides the attached view horizontally at a constant rate and keeps the last applied matrix for
 * callers.
 */
package com.nortaren.android.framework.widget.Animation;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class TranslateStepICSAnimationEndRight extends StepAnimation {

	public View mAnimationView;
	/**
	 * Null until the first frame is applied.
	 */
	public Matrix mMatrix;

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}
	
	@Override
	public void setAnimationView(View v) {
		// Must be set before the animation starts.
		mAnimationView = v;
	}

	public Matrix getAnimationMatrix() {
		return mMatrix;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation trans) {
		// Shift right from the view's left edge by up to an eighth of its width
		float left = mAnimationView.getLeft() + mAnimationView.getWidth() / 8 * interpolatedTime;
		// Width is divided by 8 as an integer first: left 20 and width 100 give 20 + 12 * 0.5 = 26
		// at half time.
		trans.getMatrix().setTranslate(left, 0); 
		mMatrix = trans.getMatrix();
	}
	
}
