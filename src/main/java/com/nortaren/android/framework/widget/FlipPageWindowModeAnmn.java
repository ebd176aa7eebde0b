package com.nortaren.android.framework.widget;

import com.nortaren.android.framework.widget.Animation.RotateChangeStepAnimationLeftIn;
import com.nortaren.android.framework.widget.Animation.RotateChangeStepAnimationLeftOut;
import com.nortaren.android.framework.widget.Animation.RotateChangeStepAnimationRightIn;
import com.nortaren.android.framework.widget.Animation.RotateChangeStepAnimationRightOut;
import com.nortaren.android.framework.widget.Animation.RotateStepAnimationEndOver;
import com.nortaren.android.framework.widget.Animation.RotateStepAnimationStartOver;
import com.nortaren.android.framework.widget.Animation.StepAnimation;

/**
 * Window mode rotates pages in every transition. Left animations serve the previous direction and
 * Right animations the next direction.
 */
public class FlipPageWindowModeAnmn implements FlipPageAnimation {

	StepAnimation mPreToCurrent = null; // used The animation of the middle page
										// end or beginning of the page to slide
										// the middle.

	StepAnimation mCurrentToNext = null; // used Awake the next menu item when
											// the animation of the divider to
											// slide to the next section.

	StepAnimation mNextToCurrent = null; // next menu item to display animation
											// into the middle.

	StepAnimation mCurrentToPre = null; // awake the previous menu item the
										// animation of the divider to slide to
										// the previous section.

	StepAnimation mStartOver = null; // lines reached the final animation page

	StepAnimation mEndOver = null; // lines arrive at the beginning of the page
									// animation

	@Override
	public StepAnimation getPreToCurrent() {
		if (mPreToCurrent == null) {
			// Pairs with LeftOut from getCurrentToPre.
			mPreToCurrent = new RotateChangeStepAnimationLeftIn();
		}

		return mPreToCurrent;
	}

	@Override
	public StepAnimation getCurrentToNext() {
		if (mCurrentToNext == null) {
			// Pairs with RightIn from getNextToCurrent.
			mCurrentToNext = new RotateChangeStepAnimationRightOut();
		}

		return mCurrentToNext;
	}

	@Override
	public StepAnimation getNextToCurrent() {
		if (mNextToCurrent == null) {
			mNextToCurrent = new RotateChangeStepAnimationRightIn();
		}

		return mNextToCurrent;
	}

	@Override
	public StepAnimation getCurrentToPre() {
		if (mCurrentToPre == null) {
			mCurrentToPre = new RotateChangeStepAnimationLeftOut();
		}

		return mCurrentToPre;
	}

	@Override
	public StepAnimation getStartOver() {
		if (mStartOver == null) {
			// Start-over and end-over use their own rotate classes, not the page-change ones. Each
			// is built once and then reused.
			mStartOver = new RotateStepAnimationStartOver();
		}

		return mStartOver;
	}

	@Override
	public StepAnimation getEndOver() {
		if (mEndOver == null) {
			mEndOver = new RotateStepAnimationEndOver();
		}

		return mEndOver;
	}

}
