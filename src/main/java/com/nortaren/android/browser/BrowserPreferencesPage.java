package com.nortaren.android.browser;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings page, started from the menu panel with the current url in
 * the extra "currentPage".
 */
public class BrowserPreferencesPage extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		addPreferencesFromResource(R.xml.general_preferences);
	}
}
