/*
 * Reverses the left turn-in: as progress goes from 0 to 1, the view turns from flat towards 45
 * degrees about its left edge and fades from opaque to transparent. The camera result is kept for
 * getAnimationMatrix.
 */
package com.nortaren.android.framework.widget.Animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class RotateChangeStepAnimationLeftOut extends StepAnimation {
	public Matrix mMatrix;
	public View mAnimationView;
	private Camera camera = new Camera();
	private static float TRANSITION_MAX_ROTATION = 45f;
	
	public RotateChangeStepAnimationLeftOut(){
		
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
		// Linear: progress 0.25 gives 11.25 degrees and alpha 0.75.
		float mRotation = mProgress * TRANSITION_MAX_ROTATION;
		t.setAlpha(1-mProgress);
		Matrix matrix = t.getMatrix();
		
		// Restoring after the matrix is built stops rotations piling up across frames on the one
		// camera.
		camera.save();
		camera.rotateY(mRotation);
		camera.getMatrix(matrix);
		camera.restore();
		
		mMatrix = t.getMatrix();
	}
}
