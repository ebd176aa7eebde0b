package com.nortaren.android.browser;

/**
 * Bookmark helpers.
 */
public class Bookmarks {
	private static final String[] ACCEPTABLE_SCHEMES = { "http:", "https:",
			"about:", "data:", "javascript:", "file:", "content:" };

	private Bookmarks() {
	}

	/** True when the url's scheme may be kept in a bookmark. */
	public static boolean urlHasAcceptableScheme(String url) {
		if (url == null) {
			return false;
		}
		// The prefix match is case-sensitive, so "HTTP:" fails; an empty url matches no scheme and
		// gives false.
		for (String scheme : ACCEPTABLE_SCHEMES) {
			if (url.startsWith(scheme)) {
				return true;
			}
		}
		return false;
	}
}
