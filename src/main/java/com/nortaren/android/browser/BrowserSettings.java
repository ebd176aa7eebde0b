/*
 * Process-wide holder of the home page and the quick-controls flag, both read from the app's
 * default SharedPreferences. initialize must run before getInstance, which returns null until
 * then; BrowserActivity calls it in onCreate. Changing quick controls stores the flag and also
 * sets or clears the window's fullscreen flag.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/**
 * The browser's settings, kept in the default SharedPreferences.
 */
public class BrowserSettings {
	public static final String PREF_HOMEPAGE = "homepage";
	public static final String PREF_QUICK_CONTROLS = "enable_quick_controls";

	private static BrowserSettings sInstance;
	private final SharedPreferences mPrefs;

	private BrowserSettings(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	static void initialize(Context context) {
		// The application context is stored, so the singleton does not keep the calling Activity
		// alive.
		sInstance = new BrowserSettings(context.getApplicationContext());
	}

	public static BrowserSettings getInstance() {
		return sInstance;
	}

	/** The home page url; "" means the quick-access page. */
	public String getHomePage() {
		return mPrefs.getString(PREF_HOMEPAGE, "");
	}

	public boolean useQuickControls() {
		return mPrefs.getBoolean(PREF_QUICK_CONTROLS, false);
	}

	public void setQuickControls(boolean enable, Activity activity) {
		// apply writes to disk later, but the in-memory value changes at once, so a following
		// useQuickControls call already returns the new value.
		mPrefs.edit().putBoolean(PREF_QUICK_CONTROLS, enable).apply();
		if (enable) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
