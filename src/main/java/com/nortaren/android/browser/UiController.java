package com.nortaren.android.browser;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * UI interface for controlling the browser: what the bottom bar and the tab
 * overviews ask of the controller.
 */
public interface UiController {

	/**
	 * TOThumbsArea reaches the Ui through here to capture a tab's screenshot.
	 */
	Ui getUi();

	/**
	 * The tab overview reads the tab count, order and current index from it.
	 */
	TabControl getTabControl();

	WebView getCurrentTopWebView();

	void stopLoading();

	void overViewPicker(Bundle data);

	Tab openTabToHomePage();

	Tab openIncognitoTab();

	void closeCurrentTab();

	void closeTab(Tab tab);

	void closeAllTabs();

	void closeLastTab();

	void BottomaddnewTab();

	void setTitleShowOrHideAnim(boolean show);

	void bookmarksOrHistoryPicker(boolean openHistory);

	void shareCurrentPage();

	void startCropView();

	void about();

	void save_current_page();

	void exitApp();

	void registerOptionsMenuHandler(OptionsMenuHandler handler);

	void unregisterOptionsMenuHandler(OptionsMenuHandler handler);
}
