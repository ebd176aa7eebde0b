/*
 * Coordinator built by BrowserActivity that owns the TabControl and the PhoneUi and opens the
 * first tab from its constructor. Opening, closing and switching tabs go through here, and the
 * current tab is changed through setActiveTab so TabControl and the UI move together. It holds at
 * most one OptionsMenuHandler, which receives the Activity's menu callbacks. It also shows the
 * exit, about and bookmark/history dialogs and starts sharing and page saving. mUi must exist
 * before openTabToHomePage runs, because setActiveTab calls into it.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.browser.homepages.ExpandListViewAdapter;

import java.io.File;

/**
 * Joins the parts of the browser: the tabs, the UI and the Activity.
 */
public class Controller implements UiController {
	/**
	 * Request code that onActivityResult treats as a return from the settings page.
	 */
	static final int PREFERENCES_PAGE = 3;

	private final Activity mActivity;
	private final TabControl mTabControl;
	private final PhoneUi mUi;
	private OptionsMenuHandler mOptionsMenuHandler;

	Controller(Activity activity) {
		mActivity = activity;
		mTabControl = new TabControl(activity);
		mUi = new PhoneUi(activity, this);
		openTabToHomePage();
	}

	@Override
	public Ui getUi() {
		return mUi;
	}

	@Override
	public TabControl getTabControl() {
		return mTabControl;
	}

	@Override
	public WebView getCurrentTopWebView() {
		return mTabControl.getCurrentTopWebView();
	}

	@Override
	public void stopLoading() {
		getCurrentTopWebView().stopLoading();
	}

	@Override
	public Tab openTabToHomePage() {
		return openTab(false);
	}

	/**
	 * Creates a tab, then shows the quick-access page if the home setting is empty or loads the
	 * home url otherwise. For example, a home of "" only sets the showHomepage flag and loads
	 * nothing. If TabControl returns no tab, the method returns null without changing the UI, so
	 * callers can receive null.
	 */
	private Tab openTab(boolean privateBrowsing) {
		Tab tab = mTabControl.createNewTab(privateBrowsing);
		if (tab == null) {
			return null;
		}
		String home = BrowserSettings.getInstance().getHomePage();
		if (home.length() == 0) {
			tab.setShowHomepage(true);
		} else {
			tab.loadUrl(home);
		}
		setActiveTab(tab);
		return tab;
	}

	private void setActiveTab(Tab tab) {
		Tab current = mTabControl.getCurrentTab();
		// The outgoing tab is captured before the switch so the tab overview has an up-to-date
		// snapshot; activating the tab that is already current skips the capture.
		if (current != null && current != tab) {
			mUi.captureTab(current);
		}
		mTabControl.setCurrentTab(tab);
		mUi.setActiveTab(tab);
	}

	@Override
	public void closeCurrentTab() {
		// Closing the only tab goes through closeLastTab, which opens a fresh home tab in its
		// place.
		if (mTabControl.getTabCount() == 1) {
			closeLastTab();
			return;
		}
		mTabControl.removeTab(mTabControl.getCurrentTab());
		// The tab that TabControl reports as current after the removal is the one shown.
		setActiveTab(mTabControl.getCurrentTab());
	}

	@Override
	public void closeTab(Tab tab) {
		if (tab == mTabControl.getCurrentTab()) {
			closeCurrentTab();
		} else {
			// Closing a background tab leaves the visible tab unchanged, so only the count badge
			// and buttons are refreshed.
			mTabControl.removeTab(tab);
			mUi.updateTabCount();
		}
	}

	@Override
	public void closeAllTabs() {
		closeLastTab();
	}

	@Override
	public void closeLastTab() {
		// Tab 0 is removed repeatedly until none are left; then a home tab is opened and the tab
		// overview is closed if it is open.
		while (mTabControl.getTabCount() > 0) {
			mTabControl.removeTab(mTabControl.getTab(0));
		}
		openTabToHomePage();
		mUi.onCloseTabOverview(false);
	}

	@Override
	public void BottomaddnewTab() {
		openTabToHomePage();
	}

	@Override
	public void exitApp() {
		View view = mActivity.getLayoutInflater().inflate(
				R.layout.exit_alert_dialog, null);
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(
				view).show();
		view.findViewById(R.id.exit_OK).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mActivity.finish();
					}
				});
		view.findViewById(R.id.exit_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void registerOptionsMenuHandler(OptionsMenuHandler handler) {
		mOptionsMenuHandler = handler;
	}

	@Override
	public void unregisterOptionsMenuHandler(OptionsMenuHandler handler) {
		// Only the handler that is currently registered can unregister itself; a call with any
		// other handler is ignored.
		if (mOptionsMenuHandler == handler) {
			mOptionsMenuHandler = null;
		}
	}

	boolean onCreateOptionsMenu(Menu menu) {
		// With no registered handler, each menu callback returns false and the Activity's default
		// behavior applies.
		return mOptionsMenuHandler != null
				&& mOptionsMenuHandler.onCreateOptionsMenu(menu);
	}

	boolean onPrepareOptionsMenu(Menu menu) {
		return mOptionsMenuHandler != null
				&& mOptionsMenuHandler.onPrepareOptionsMenu(menu);
	}

	boolean onOptionsItemSelected(MenuItem item) {
		return mOptionsMenuHandler != null
				&& mOptionsMenuHandler.onOptionsItemSelected(item);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the settings page returns, the stored quick-controls flag is read again and applied
		// to the window's fullscreen flag and to the bars; resultCode is not checked.
		if (requestCode == PREFERENCES_PAGE) {
			boolean quickControls = BrowserSettings.getInstance().useQuickControls();
			BrowserSettings.getInstance().setQuickControls(quickControls, mActivity);
			mUi.setUseQuickControls(quickControls);
		}
	}

	/** BACK: closes an open UI state, else goes back in the page. */
	boolean onBackKey() {
		// Open UI states have priority. After them comes the page history, but not while the
		// quick-access page is shown, because the WebView behind it can still have history.
		if (mUi.onBackKey()) {
			return true;
		}
		WebView web = getCurrentTopWebView();
		if (!mTabControl.getCurrentTab().getShowHomepage() && web.canGoBack()) {
			web.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void overViewPicker(Bundle data) {
		mUi.showTabOverview();
	}

	@Override
	public Tab openIncognitoTab() {
		return openTab(true);
	}

	@Override
	public void setTitleShowOrHideAnim(boolean show) {
		mUi.setTitleShowOrHideAnim(show);
	}

	/** The recommended sites, bookmarks and history; a picked row opens. */
	@Override
	public void bookmarksOrHistoryPicker(boolean openHistory) {
		ExpandableListView list = new ExpandableListView(mActivity);
		ExpandListViewAdapter adapter = new ExpandListViewAdapter(mActivity, 0);
		list.setAdapter(adapter);
		// Group 2 is expanded for history and group 1 otherwise.
		list.expandGroup(openHistory ? 2 : 1);
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(list).show();
		adapter.setItemClickHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 200 are handled; their obj must be a BookmarkItem, whose
				// url opens in the current tab after the dialog closes.
				if (msg.what == 200) {
					dialog.dismiss();
					PhoneUi.openHomeItem(((BookmarkItem) msg.obj).getUrl());
				}
			}
		});
	}

	@Override
	public void shareCurrentPage() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// The top WebView's url is sent as the text and the current tab's title as the subject.
		send.putExtra(Intent.EXTRA_TEXT, getCurrentTopWebView().getUrl());
		send.putExtra(Intent.EXTRA_SUBJECT, mTabControl.getCurrentTab().getTitle());
		mActivity.startActivity(Intent.createChooser(send,
				mActivity.getString(R.string.choosertitle_sharevia)));
	}

	@Override
	public void startCropView() {
		mUi.showCropView(null);
	}

	@Override
	public void about() {
		View view = mActivity.getLayoutInflater().inflate(R.layout.about_dialog, null);
		// If the package lookup fails, the version field keeps the text from its layout.
		try {
			((TextView) view.findViewById(R.id.textview_version)).setText(mActivity
					.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(mActivity).setView(view)
				.setPositiveButton(R.string.ok, null).show();
	}

	/** Saves the page as a web archive in the downloads folder. */
	@Override
	public void save_current_page() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		// With autoname true, the path is taken as a folder and WebView chooses the file name; the
		// callback receives null on failure, and that selects the failure toast.
		getCurrentTopWebView().saveWebArchive(dir.getPath() + File.separator, true,
				new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String path) {
						Toast.makeText(mActivity, path != null ? R.string.webarchive_saved
								: R.string.webarchive_failed, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
