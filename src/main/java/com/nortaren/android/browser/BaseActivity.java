package com.nortaren.android.browser;

import android.app.Activity;

/**
 * The base of the browser's own screens.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Every concrete screen must return an Activity from this.
	 */
	abstract Activity getContext();
}
