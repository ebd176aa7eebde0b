/*
 * Settings screen built from the general and about preference XML. Its "use_current" entry copies
 * the url passed in the intent into the home-page text preference, under the key that
 * BrowserSettings.getHomePage reads.
 */
package com.nortaren.android.browser;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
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
		addPreferencesFromResource(R.xml.about_preferences);
		findPreference("use_current").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						String current = getIntent().getStringExtra("currentPage");
						((EditTextPreference) findPreference(BrowserSettings.PREF_HOMEPAGE))
								.setText(current == null ? "" : current);
						return true;
					}
				});
	}
}
