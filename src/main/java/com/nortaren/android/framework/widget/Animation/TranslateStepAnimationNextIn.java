/*
 * Brings a view in from one full width to the right: progress 0 places it a width beyond its left
 * position, and progress 1 places it exactly at its left position. Only a horizontal translation
 * is set, replacing the matrix on each frame.
 */
package com.nortaren.android.framework.widget.Animation;

import android.graphics.Matrix;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class TranslateStepAnimationNextIn extends StepAnimation {
	public Matrix mMatrix;
	public View mAnimationView;
	
	public TranslateStepAnimationNextIn(){
		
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
		// With width 400 and left 0, progress 0 gives 400, 0.5 gives 200 and 1 gives 0.
		float mDeltaX = (mAnimationView.getWidth() + mAnimationView.getLeft()) - (mAnimationView.getWidth() * (mProgress));
		Matrix matrix = t.getMatrix();
		matrix.setTranslate(mDeltaX, 0);
		mMatrix = t.getMatrix();
	}
}
