package com.nortaren.android.browser;

/**
 * Url helpers.
 */
public class UrlUtils {

	private UrlUtils() {
	}

	/**
	 * Lower-cases the scheme and mends "http:/x" and "http:x" (and https) to
	 * "http://x".
	 */
	public static String fixUrl(String inUrl) {
		int colon = inUrl.indexOf(':');
		if (colon > 0 && inUrl.substring(0, colon).matches("[A-Za-z]+")) {
			inUrl = inUrl.substring(0, colon).toLowerCase() + inUrl.substring(colon);
		}
		for (String scheme : new String[] { "http:", "https:" }) {
			if (inUrl.startsWith(scheme) && !inUrl.startsWith(scheme + "//")) {
				String rest = inUrl.substring(scheme.length());
				return scheme + "//" + (rest.startsWith("/") ? rest.substring(1) : rest);
			}
		}
		return inUrl;
	}
}
