package com.nortaren.android.browser;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Takes over the Activity's options menu while it is registered with the
 * UiController.
 */
public interface OptionsMenuHandler {

	/**
	 * Only one handler is registered at a time, and a newer one replaces it.
	 */
	boolean onCreateOptionsMenu(Menu menu);

	boolean onPrepareOptionsMenu(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);
}
