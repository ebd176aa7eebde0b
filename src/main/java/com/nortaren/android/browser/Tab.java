/*
 * Wraps one WebView with the title, loading flag, home-page switch and overview screenshot the
 * browser shows for it. The WebView callbacks set the title and loading flag as pages start, get
 * titled and finish, and each finished page outside private browsing becomes a history row through
 * the content resolver. capture redraws the view into a reused bitmap, and destroy wipes a private
 * tab's traces before tearing the view down.
 */
package com.nortaren.android.browser;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortaren.android.browser.provider.Browser;

/**
 * One browser tab: its WebView, its page state and whether it shows the
 * quick-access home page in place of the WebView.
 */
public class Tab {
	private final WebView mMainView;
	private final boolean mPrivateBrowsing;
	private boolean mShowHomepage;
	private boolean mInPageLoad;
	private String mTitle;
	/**
	 * Made on the first capture and reused afterwards, so its size stays what the first call asked
	 * for.
	 */
	private Bitmap mScreenshot;

	Tab(Context context, boolean privateBrowsing) {
		mPrivateBrowsing = privateBrowsing;
		mMainView = new WebView(context);
		if (privateBrowsing) {
			mMainView.getSettings().setSaveFormData(false);
			mMainView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		mMainView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mInPageLoad = true;
				// The url stands in as the title until onReceivedTitle replaces it.
				mTitle = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mInPageLoad = false;
				if (!mPrivateBrowsing) {
					ContentValues values = new ContentValues();
					// Read when the page finishes, so it holds the received title or, if none
					// came, the url set in onPageStarted.
					values.put("title", getTitle());
					values.put("url", url);
					values.put("date", System.currentTimeMillis());
					view.getContext().getContentResolver().insert(Browser.HISTORY_URI, values);
				}
			}
		});
		mMainView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitle = title;
			}
		});
	}

	public WebView getWebView() {
		return mMainView;
	}

	public boolean isPrivateBrowsingEnabled() {
		return mPrivateBrowsing;
	}

	public boolean getShowHomepage() {
		return mShowHomepage;
	}

	void setShowHomepage(boolean show) {
		mShowHomepage = show;
	}

	public boolean inPageLoad() {
		return mInPageLoad;
	}

	public String getTitle() {
		if (mTitle == null) {
			// Before any page has started, falls back to the WebView's url, and to an empty string
			// when that is null too.
			return mMainView.getUrl() != null ? mMainView.getUrl() : "";
		}
		return mTitle;
	}

	public Bitmap getScreenshot() {
		return mScreenshot;
	}

	/** Redraws the page, scaled to the width, into the overview screenshot. */
	void capture(int width, int height) {
		if (mScreenshot == null) {
			mScreenshot = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		Canvas canvas = new Canvas(mScreenshot);
		canvas.drawColor(Color.WHITE);
		// A view with no width yet is drawn unscaled; otherwise its width is mapped onto the
		// bitmap width, e.g. 1080 onto 270 gives a scale of 0.25.
		if (mMainView.getWidth() > 0) {
			float scale = (float) width / mMainView.getWidth();
			canvas.scale(scale, scale);
		}
		mMainView.draw(canvas);
	}

	void loadUrl(String url) {
		mShowHomepage = false;
		mMainView.loadUrl(url);
	}

	void destroy() {
		// Only private tabs lose their cache, form data and history before the view is destroyed.
		if (mPrivateBrowsing) {
			mMainView.clearCache(true);
			mMainView.clearFormData();
			mMainView.clearHistory();
		}
		mMainView.stopLoading();
		mMainView.destroy();
	}
}
