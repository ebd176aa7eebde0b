/*
 * Launcher Activity that initializes the settings singleton, builds the Controller, and then
 * passes its options menu, activity results and BACK key to that Controller. BrowserSettings must
 * be initialized first because the Controller constructor opens a home-page tab, and that reads
 * the home page from the settings.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: builds the Controller, which builds the rest.
 */
public class BrowserActivity extends Activity {
	private Controller mController;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		BrowserSettings.initialize(this);
		mController = new Controller(this);
	}

	Controller getController() {
		return mController;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return mController.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return mController.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Controller decides first; the framework's default handling runs only when the
		// Controller returns false.
		return mController.onOptionsItemSelected(item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		mController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// BACK leaves the Activity only when neither an open UI state nor the page history used
		// it.
		if (!mController.onBackKey()) {
			super.onBackPressed();
		}
	}
}
