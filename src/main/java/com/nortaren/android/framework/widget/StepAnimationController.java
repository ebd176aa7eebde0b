/*
 * Binds a StepAnimation to a progress value and a view, then starts it on that view. The instance
 * method also keeps the three values in public fields, while the static method does the same
 * without storing anything.
 */
package com.nortaren.android.framework.widget;

import android.view.View;

import com.nortaren.android.framework.widget.Animation.StepAnimation;

public class StepAnimationController {
	public float mProgress = 0;
	public View mAnimationView;
	public StepAnimation mStepAnimation;

	public StepAnimationController() {

	}

	public void setProgressAndView(float progress, View v, StepAnimation a) {
		mProgress = progress;
		mAnimationView = v;
		mStepAnimation = a;

		// The progress and view are handed to the animation before it starts.
		mStepAnimation.setProgressAndView(mProgress, mAnimationView);
		mAnimationView.startAnimation(mStepAnimation);
	}

	public static void stepAnimation(float progress, View v, StepAnimation a) {
		a.setProgressAndView(progress, v);
		v.startAnimation(a);
	}
}
