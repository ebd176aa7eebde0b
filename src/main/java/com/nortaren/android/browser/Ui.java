package com.nortaren.android.browser;

/**
 * UI interface definitions: what the tab overviews ask of the UI.
 */
public interface Ui {

	void showMaxTabsWarning();

	void onCloseTabOverview(boolean newTabAdded);

	/**
	 * TOThumbsArea calls it just before a cell redraws its thumbnail.
	 */
	void captureTab(Tab tab);
}
