package com.nortaren.android.framework.widget;

import com.nortaren.android.framework.widget.Animation.StepAnimation;

/**
 * One StepAnimation per page-flip transition. The implementations here build each one on first
 * request and return that same instance afterwards. A null FlipPageAnimation stands for "no
 * animation".
 */
public interface FlipPageAnimation {

	public StepAnimation getPreToCurrent(); // used The animation of the

	// middle page end or beginning of
	// the page to slide the middle.

	public StepAnimation getCurrentToNext(); // used Awake the next menu item
												// when

	// the animation of the divider to
	// slide to the next section.

	public StepAnimation getNextToCurrent(); // next menu item to display

	// animation into the middle.

	public StepAnimation getCurrentToPre(); // awake the previous menu item

	// the animation of the divider to
	// slide to the previous section.

	public StepAnimation getStartOver(); // lines reached the final animation

											// page

	public StepAnimation getEndOver(); // lines arrive at the beginning of the
	// page animation

}
