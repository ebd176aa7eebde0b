package com.nortaren.android.browser.provider;

import android.net.Uri;

/**
 * The browser's own bookmarks and history (BrowserProvider). Both tables have
 * the columns title, url, touch_icon and date.
 */
public class Browser {
	/**
	 * Must match the authority the provider is declared under, or these uris reach no provider.
	 */
	public static final String AUTHORITY = "com.nortaren.android.browser.bookmarks";
	public static final Uri BOOKMARKS_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");
	public static final Uri HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/history");
	/** Files of the app's cache, read only: a cropped picture to share. */
	public static final Uri CACHE_URI = Uri.parse("content://" + AUTHORITY + "/cache");

	private Browser() {
	}
}
