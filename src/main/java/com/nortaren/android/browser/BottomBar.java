/*
 * Runs the browser's two-page bottom toolbar and its pop-up menu, using views that must already be
 * inflated in the activity's layout, because the constructor looks each one up by id. The
 * constructor sizes both pages to the screen width and registers this object as the scroll view's
 * touch listener and as every button's click listener. A swipe ends in onTouch, which posts a
 * message to handler; the handler snaps the scroll view to page 1 or page 2 and records which one
 * in hsvPosition. A click goes to onClick, which dispatches on the view id to the controller or
 * PhoneUi and then hides the title bar's engine view and popup.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Acts as its own touch, click and focus listener, so every callback below is shared by all the
 * views registered in the constructor.
 */
public class BottomBar extends LinearLayout implements View.OnTouchListener,
		View.OnClickListener, View.OnFocusChangeListener {
	private Activity mActivity;
	private UiController mUiController;
	private WebView web;
	private LinearLayout.LayoutParams params;
	private HorizontalScrollView horizontalScrollView;

	/**
	 * Screen width in pixels, read once in the constructor; it is both the width of each page and
	 * the scroll offset of page 2.
	 */
	private int width = 0;
	/**
	 * X coordinate where the current drag started, compared against the release point in onTouch.
	 */
	private int mOrgMotionX = 0;
	/**
	 * True while no start point has been recorded for the current gesture.
	 */
	private boolean isFirstMove = true;
	/**
	 * Page the bar was last snapped to, 1 or 2, matching the handler's message codes so it can be
	 * re-sent as is.
	 */
	private int hsvPosition = 1;
	private PhoneUi mPhoneUi = null;

	public BottomBar(Activity activity, UiController controller,
			PhoneUi Ui) {
		super(activity,null);
		mActivity = activity;
		mPhoneUi = Ui;
		mUiController = controller;
		// Width is measured from the default display, so the pages fill the whole screen even if
		// this view is laid out narrower.
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）

		linear1 = (LinearLayout) mActivity.findViewById(R.id.linear1);
		linear2 = (LinearLayout) mActivity.findViewById(R.id.linear2);
		menu_linear = (LinearLayout) mActivity.findViewById(R.id.menu_linear);
		// Both pages get exactly the screen width, so page 2 starts at x == width and the handler
		// can snap to it with one offset; the params field is simply reused for each page.
		params = (LinearLayout.LayoutParams) linear1.getLayoutParams();
		params.width = width;
		linear1.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) linear2.getLayoutParams();
		params.width = width;
		linear2.setLayoutParams(params);
		horizontalScrollView = (HorizontalScrollView) mActivity
				.findViewById(R.id.hsv);
		instructor_right = (ImageView) mActivity
				.findViewById(R.id.bottom_bar_instructor_right);
		instructor_left = (ImageView) mActivity
				.findViewById(R.id.bottom_bar_instructor_left);
		back = (ImageView) mActivity.findViewById(R.id.bottom_bar_back);
		forward = (ImageView) mActivity.findViewById(R.id.bottom_bar_forward);
		menu1 = (ImageView) mActivity.findViewById(R.id.bottom_bar_menu1);
		home = (ImageView) mActivity.findViewById(R.id.bottom_bar_home);
		overview = (TextView) mActivity
				.findViewById(R.id.bottom_bar_overview_count);
		add = (ImageView) mActivity.findViewById(R.id.bottom_bar_add);
		close = (ImageView) mActivity.findViewById(R.id.bottom_bar_close);
		menu2 = (ImageView) mActivity.findViewById(R.id.bottom_bar_menu2);
		bookmark = (ImageView) mActivity.findViewById(R.id.bottom_bar_bookmark);
		fullscreen = (ImageView) mActivity
				.findViewById(R.id.bottom_bar_fullscreen);

		menu_share = (ImageView) mActivity.findViewById(R.id.menu_share);
		menu_privacy = (ImageView) mActivity.findViewById(R.id.menu_privacy);
		menu_crop = (ImageView) mActivity.findViewById(R.id.menu_crop);
		menu_about = (ImageView) mActivity.findViewById(R.id.menu_about);

		menu_arrow = (ImageView) mActivity.findViewById(R.id.menu_arrow);
		menu_findinpage = (ImageView) mActivity
				.findViewById(R.id.menu_findinpage);

		menu_download = (ImageView) mActivity.findViewById(R.id.menu_download);
		menu_setting = (ImageView) mActivity.findViewById(R.id.menu_setting);
		menu_save = (ImageView) mActivity.findViewById(R.id.menu_save);
		menu_bookmark = (ImageView) mActivity.findViewById(R.id.menu_bookmark);
		menu_fullscreen = (ImageView) mActivity
				.findViewById(R.id.menu_fullscreen);
		menu_refresh = (ImageView) mActivity.findViewById(R.id.menu_refresh);
		menu_exit = (ImageView) mActivity.findViewById(R.id.menu_exit);

		menu_linearup = (LinearLayout) mActivity
				.findViewById(R.id.menu_linearup);

		mLinearArrow = (LinearLayout) mActivity.findViewById(R.id.linear_arrow);

		mBookmarkButton = (ImageButton) mActivity.findViewById(R.id.bookmark);

		horizontalScrollView.setOnTouchListener(this);
		instructor_left.setOnClickListener(this);
		instructor_right.setOnClickListener(this);
		back.setOnClickListener(this);
		forward.setOnClickListener(this);
		menu1.setOnClickListener(this);
		home.setOnClickListener(this);
		overview.setOnClickListener(this);
		add.setOnClickListener(this);
		close.setOnClickListener(this);
		menu2.setOnClickListener(this);
		bookmark.setOnClickListener(this);
		fullscreen.setOnClickListener(this);

		mLinearArrow.setOnClickListener(this);
		menu_share.setOnClickListener(this);
		menu_privacy.setOnClickListener(this);
		menu_crop.setOnClickListener(this);
		menu_about.setOnClickListener(this);

		menu_arrow.setOnClickListener(this);
		menu_findinpage.setOnClickListener(this);

		menu_download.setOnClickListener(this);
		menu_setting.setOnClickListener(this);
		menu_save.setOnClickListener(this);
		menu_bookmark.setOnClickListener(this);
		menu_fullscreen.setOnClickListener(this);
		menu_refresh.setOnClickListener(this);
		menu_exit.setOnClickListener(this);

		// The menu requests focus when opened, so losing focus closes it through onFocusChange.
		menu_linear.setOnClickListener(this);
		menu_linear.setOnFocusChangeListener(this);
	}

	// what == 1 scrolls the bar to its second page, what == 2 back to the first
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only the x offset matters for a horizontal scroll view; scrolling to width shows
				// page 2, and 0 shows page 1.
				horizontalScrollView.smoothScrollTo(width, -1);
				hsvPosition = 2;
				break;
			case 2:
				horizontalScrollView.smoothScrollTo(0, -1);
				hsvPosition = 1;
				break;
			}
		}
	};

	private LinearLayout linear1, linear2, menu_linear;
	private ImageView instructor_right, instructor_left, back, forward, menu1,
			home, add, close, menu2, bookmark, fullscreen;

	private ImageView menu_share, menu_privacy, menu_crop, menu_about,
			menu_arrow, menu_findinpage, menu_download, menu_setting, menu_save,
			menu_bookmark, menu_fullscreen, menu_refresh, menu_exit;

	private TextView overview;
	private LinearLayout menu_linearup;
	private LinearLayout mLinearArrow;
	private BrowserSettings mBrowserSettings;

	private ImageButton mBookmarkButton;

	/**
	 * Returns false so the scroll view still performs its own drag; this listener only snaps to a
	 * page after release.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording the start on DOWN and clearing the flag stops later MOVE events from
			// overwriting it; the MOVE branch records a start only if no DOWN reached this
			// listener.
			mOrgMotionX = (int) event.getX();
			isFirstMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isFirstMove == true) {
				mOrgMotionX = (int) event.getX(); // 取得起始拖动时点的x坐标
				isFirstMove = false;
			}
			break;

		case MotionEvent.ACTION_UP:

			int currentX = (int) event.getX();
			// A 10-pixel dead zone decides the page: down at 300 and up at 250 gives 50, so page 2
			// (finger moved left); up at 360 gives -60, so page 1; up at 295 gives 5, so
			// hsvPosition is re-sent and the bar snaps back to its current page.
			if ((mOrgMotionX - currentX) > 10) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} else if ((mOrgMotionX - currentX) < -10) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = hsvPosition;
				handler.sendMessage(msg);
			}
			// Resetting the flag lets the next gesture record a fresh start even if its DOWN is
			// not delivered.
			isFirstMove = true;
			break;

		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// The current top WebView is fetched on every click because tabs can change between
		// clicks; back, forward and refresh use it.
		web = mUiController.getTabControl().getCurrentTopWebView();

		// Any click closes the menu except the two menu buttons and the arrows, which manage the
		// menu's visibility themselves below.
		if (v.getId() != R.id.bottom_bar_menu2
				&& v.getId() != R.id.bottom_bar_menu1
				&& v.getId() != R.id.menu_arrow
				&& v.getId() != R.id.linear_arrow) {
			menu_linear.setVisibility(View.GONE);
		}
		switch (v.getId()) {
		case R.id.bottom_bar_instructor_right:
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			break;

		case R.id.bottom_bar_instructor_left:
			Message msg2 = new Message();
			msg2.what = 2;
			handler.sendMessage(msg2);
			break;

		case R.id.bottom_bar_back:
			// With no history left, back stops loading and shows the home page instead of leaving
			// the tab.
			if (web.canGoBack()) {
				web.goBack();
			} else {
				mUiController.stopLoading();
				mPhoneUi.onShowHomePage(mUiController.getTabControl()
						.getCurrentTab());
			}
			break;

		case R.id.bottom_bar_forward:
			// The back button's enabled state picks the action: when enabled, forward navigates
			// normally; when disabled, it hides the home page instead.
			if (back.isEnabled()) {
				if (web.canGoForward()) {
					web.goForward();
				}
			} else {
				mPhoneUi.onHideHomePage(mUiController.getTabControl()
						.getCurrentTab());
			}
			break;

		case R.id.bottom_bar_menu1:
		case R.id.bottom_bar_menu2:
			// Closing the menu also collapses the upper row and resets the arrow icon, so the menu
			// always reopens collapsed.
			if (menu_linear.getVisibility() == LinearLayout.VISIBLE) {
				menu_linear.setVisibility(LinearLayout.GONE);
				if (menu_linearup.getVisibility() == LinearLayout.VISIBLE) {
					menu_linearup.setVisibility(LinearLayout.GONE);
					menu_arrow.setImageResource(R.drawable.ic_menu_arrow_up);
				}
			} else {
				menu_linear.setVisibility(LinearLayout.VISIBLE);
				menu_linear.requestFocus();
			}
			break;

		case R.id.bottom_bar_home:

			// The soft keyboard is hidden only when a focused view exists, since its window token
			// is needed.
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && mActivity.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			mUiController.stopLoading();
			mPhoneUi.onShowHomePage(mUiController.getTabControl()
					.getCurrentTab());
			break;

		case R.id.bottom_bar_overview_count:
			if (menu_linear.getVisibility() == LinearLayout.VISIBLE) {
				menu_linear.setVisibility(LinearLayout.GONE);
			}
			// Hides the bottom bar and switches to quick controls before opening the tab overview
			// with an empty bundle.
			LinearLayout bottom_linear = (LinearLayout) mActivity
					.findViewById(R.id.bottom_bar_linear);
			bottom_linear.setVisibility(LinearLayout.GONE);
			mPhoneUi.setUseQuickControls(true);

			Bundle bundle_data = new Bundle();
			mUiController.overViewPicker(bundle_data);

			break;

		case R.id.bottom_bar_add:
			// The title bar is shown only if a new tab opened and the home page setting is not an
			// empty string; the tab count is refreshed either way.
			if (mUiController.openTabToHomePage() != null) {
				if (!BrowserSettings.getInstance().getHomePage().equals("")) {
					mPhoneUi.showTitleBar(); // 回到首页显示title
				}
			}
			int tabCount = mUiController.getTabControl().getTabCount();
			overview.setText(String.valueOf(tabCount));
			// For example, with max_tabs of 8, reaching 8 tabs disables the add button; closing a
			// tab re-enables it.
			if (tabCount >= mActivity.getResources().getInteger(
					R.integer.max_tabs)) {
				add.setEnabled(false);
			}
			break;

		case R.id.bottom_bar_close:

			mUiController.closeCurrentTab();
			// Closing always drops the count below the maximum, so add is re-enabled
			// unconditionally.
			if (!add.isEnabled()) {
				add.setEnabled(true);
			}

			// Close stays enabled only while more than one tab remains: 2 tabs closed to 1
			// disables it.
			if (mUiController.getTabControl().getTabCount() > 1) {
				close.setEnabled(true);
			} else {
				close.setEnabled(false);
			}

			// Back is only ever enabled here, when the new current tab shows a page rather than
			// the home page.
			if (mUiController.getTabControl().getCurrentTab().getShowHomepage() == false) {
				back.setEnabled(true);
			}

			if (mUiController.getTabControl().getCurrentTopWebView()
					.canGoForward()) {
				forward.setEnabled(true);
			} else {
				forward.setEnabled(false);
			}

			overview.setText(String.valueOf(mUiController.getTabControl()
					.getTabCount()));

			// Page actions are re-enabled when the now-current tab shows a page; on the home page
			// the title is shown with an animation instead.
			if (mUiController.getTabControl().getCurrentTab().getShowHomepage() == false) {
				fullscreen.setEnabled(true);
				if (mBookmarkButton != null) {
					mBookmarkButton.setEnabled(true);
				}
				home.setEnabled(true);
				menu_share.setEnabled(true);
				menu_findinpage.setEnabled(true);
				menu_fullscreen.setEnabled(true);
				menu_refresh.setEnabled(true);
				menu_save.setEnabled(true);
				menu_crop.setEnabled(true);
			} else {
				mUiController.setTitleShowOrHideAnim(true);
			}

			break;

		case R.id.menu_bookmark:
		case R.id.bottom_bar_bookmark:
			boolean show_percent = false;
			mUiController.bookmarksOrHistoryPicker(show_percent);

			break;

		case R.id.menu_fullscreen:
		case R.id.bottom_bar_fullscreen:

			if (menu_linear.getVisibility() == LinearLayout.VISIBLE) {
				menu_linear.setVisibility(LinearLayout.GONE);
			}

			// The quick-controls choice is stored in the settings as well as applied to PhoneUi,
			// so it persists.
			mBrowserSettings = BrowserSettings.getInstance();
			mBrowserSettings.setQuickControls(true, mActivity);
			mPhoneUi.setUseQuickControls(true);

			break;
		case R.id.menu_share:

			// Sharing is skipped when there is no current tab.
			if (mUiController.getTabControl().getCurrentTab() != null)
				mUiController.shareCurrentPage();

			break;
		case R.id.menu_privacy:
			// The tab count label is refreshed because a new incognito tab was added.
			mUiController.openIncognitoTab();
			overview.setText(String.valueOf(mUiController.getTabControl()
					.getTabCount()));
			break;

		case R.id.menu_crop:
			LinearLayout bottom_linear_crop = (LinearLayout) mActivity
					.findViewById(R.id.bottom_bar_linear);
			bottom_linear_crop.setVisibility(LinearLayout.GONE);
			// This local handler hides the class's handler field; posting defers starting the crop
			// view until after this click returns and the bottom bar is hidden.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					mUiController.startCropView();
				}
			});
			break;
		case R.id.menu_about:
			mUiController.about();
			break;

		case R.id.linear_arrow:
		case R.id.menu_arrow:
			// The arrow toggles the upper menu row and swaps its icon to point the other way.
			if (menu_linearup.getVisibility() == LinearLayout.GONE) {
				menu_linearup.setVisibility(LinearLayout.VISIBLE);
				menu_arrow.setImageResource(R.drawable.ic_menu_arrow);
			} else {
				menu_linearup.setVisibility(LinearLayout.GONE);
				menu_arrow.setImageResource(R.drawable.ic_menu_arrow_up);
			}
			break;

		case R.id.menu_findinpage:
			// The find dialog opens with empty search text, and PhoneUi is told find-in-page is
			// active.
			mUiController.getCurrentTopWebView().showFindDialog("", true);
			mPhoneUi.setFindinPageState(true);
			break;

		case R.id.menu_download:
			Intent intent_download = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			// Starting the downloads view fails with an exception when no app handles it; the user
			// then sees a short toast.
			try {
				mActivity.startActivity(intent_download);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mActivity, "Please make sure you have installed the Download App" , Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.menu_setting:
			Intent intent = new Intent(mActivity, BrowserPreferencesPage.class);
			// The current page URL is passed under "currentPage", and the result comes back to the
			// activity under Controller.PREFERENCES_PAGE.
			intent.putExtra("currentPage", mUiController
					.getCurrentTopWebView().getUrl());
			mActivity.startActivityForResult(intent, Controller.PREFERENCES_PAGE);
			break;

		case R.id.menu_save:
			PackageManager packageManager = mActivity.getPackageManager();
			Intent downloadsIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			// Saving proceeds only if at least one activity can open the downloads view; otherwise
			// an alert dialog is shown.
			List<ResolveInfo> appList = packageManager.queryIntentActivities(downloadsIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (appList.size() > 0) {
				mUiController.save_current_page();
			} else {
				new AlertDialog.Builder(mActivity).setTitle("Download error")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("no download apk")
						.setPositiveButton(R.string.ok, null).show();
			}
			break;

		case R.id.menu_refresh:
			// Refresh acts as stop while the current tab is loading and as reload otherwise.
			if (mUiController.getTabControl().getCurrentTab().inPageLoad()) {
				web.stopLoading();
			} else {
				web.reload();
			}
			break;

		case R.id.menu_exit:
			mUiController.exitApp();
			break;
		default:
			break;
		}
		// After every click, including the menu toggles, the title bar's engine view and popup are
		// closed if visible; this assumes getTitleBar returns a TitleBar.
		if (((TitleBar) mPhoneUi.getTitleBar()).getEngineView().getVisibility() == View.VISIBLE) {
			((TitleBar) mPhoneUi.getTitleBar()).getEngineView().setVisibility(
					View.GONE);
		}
		if (((TitleBar) mPhoneUi.getTitleBar()).getPopupShow().getVisibility() == View.VISIBLE) {
			((TitleBar) mPhoneUi.getTitleBar()).getPopupShow().setVisibility(
					View.GONE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.menu_linear:
			if (!hasFocus) {
				menu_linear.setVisibility(LinearLayout.GONE);
			}
			break;

		default:
			break;
		}

	}
}
