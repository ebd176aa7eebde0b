/*
 * Maps the FLIP_MODE constants to a new FlipPageAnimation, returning null for none or an unknown
 * mode. The no-argument overload uses the static mode set by setFlipPageMode. Every call builds a
 * new instance, so the lazily created step animations inside one are never shared with the next.
 */
package com.nortaren.android.framework.widget;

public class FlipPageAnimationFactory {

	public final static int FLIP_MODE_NONE = 0;
	public final static int FLIP_MODE_WINDOW = 1;
	public final static int FLIP_MODE_Z_AXIS = 2;
	public final static int FLIP_MODE_FLAT = 3;
	public final static int FLIP_MODE_ICS = 4;

	/**
	 * Static and shared by every caller; until it is set, getAnimation() returns null.
	 */
	public static int mFlipMode = FLIP_MODE_NONE;

	/**
	 * Example: getAnimation(3) returns a new FlipPageFlatModeAnmn; getAnimation(7) returns null.
	 */
	public static FlipPageAnimation getAnimation(int FlipPageMode) {
		FlipPageAnimation mFlipPageModeObj = null;
		switch (FlipPageMode) {
		case FLIP_MODE_NONE:
			mFlipPageModeObj = null;
			break;
		case FLIP_MODE_WINDOW:
			mFlipPageModeObj = new FlipPageWindowModeAnmn();
			break;
		case FLIP_MODE_Z_AXIS:
			mFlipPageModeObj = new FlipPageZAXISModeAnmn();
			break;
		case FLIP_MODE_FLAT:
			mFlipPageModeObj = new FlipPageFlatModeAnmn();
			break;
		case FLIP_MODE_ICS:
			mFlipPageModeObj = new FlipPageICSModeAnmn();
			break;

		default:
			break;
		}
		return mFlipPageModeObj;
	}

	public static FlipPageAnimation getAnimation() {
		FlipPageAnimation mFlipPageModeObj = null;
		switch (mFlipMode) {
		case FLIP_MODE_NONE:
			mFlipPageModeObj = null;
			break;
		case FLIP_MODE_WINDOW:
			mFlipPageModeObj = new FlipPageWindowModeAnmn();
			break;
		case FLIP_MODE_Z_AXIS:
			mFlipPageModeObj = new FlipPageZAXISModeAnmn();
			break;
		case FLIP_MODE_FLAT:
			mFlipPageModeObj = new FlipPageFlatModeAnmn();
			break;
		case FLIP_MODE_ICS:
			mFlipPageModeObj = new FlipPageICSModeAnmn();
			break;

		default:
			break;
		}
		return mFlipPageModeObj;
	}

	/**
	 * Any int is stored, and an unmapped one makes getAnimation() return null.
	 */
	public static void setFlipPageMode(int mode) {
		mFlipMode = mode;
	}

}
