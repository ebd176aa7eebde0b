/*
 * Builds and runs the phone window. The constructor inflates custom_screen, hides the action bar,
 * wires the title bar's bookmark button, the drag layer and the bottom bar, and stores itself as
 * the static instance that openHomeItem uses. The content frame holds either one shared
 * HomePageLayout, with the title bar moved into it, or the current tab's WebView, with the title
 * bar back in its fixed container and page gestures attached. The crop view and the tab overview
 * are placed on top of android.R.id.content and kept in fields so onBackKey can close them.
 * Quick-controls mode hides both the title bar and the bottom bar.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.browser.gestures.CropGestureDetector;
import com.nortaren.android.browser.gestures.OnSwipeGestureListener;
import com.nortaren.android.browser.gestures.OnepointGesture;
import com.nortaren.android.browser.gestures.PageSwipeGestureDetector;
import com.nortaren.android.browser.gestures.PinchGestureDetector;
import com.nortaren.android.browser.gestures.QuickModeSwipeGestureDetector;
import com.nortaren.android.browser.homepages.DragController;
import com.nortaren.android.browser.homepages.DragLayer;
import com.nortaren.android.browser.homepages.HomePageLayout;
import com.nortaren.android.browser.provider.Browser;
import com.nortaren.android.browser.taboverview.TOLayoutView;
import com.nortaren.android.browser.taboverview.ToGridView;
import com.nortaren.android.framework.widget.FlipPageManager;
import com.nortaren.android.framework.widget.GridViewEx;
import com.nortaren.android.framework.widget.InteractiveInfoAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone UI: the window (R.layout.custom_screen) with the current tab's
 * page or home page, the title bar and the bottom bar.
 */
public class PhoneUi implements Ui {
	/**
	 * Buttons that need a loaded page. setPageButtonsEnabled disables them on the home page and
	 * skips any id that is not in the current layout.
	 */
	private static final int[] PAGE_BUTTONS = { R.id.bottom_bar_fullscreen,
			R.id.bookmark, R.id.bottom_bar_home, R.id.menu_share,
			R.id.menu_findinpage, R.id.menu_fullscreen, R.id.menu_refresh,
			R.id.menu_save, R.id.menu_crop };

	/**
	 * Set at the end of the constructor, so openHomeItem always uses the most recently built
	 * PhoneUi.
	 */
	private static PhoneUi sInstance;

	private final Activity mActivity;
	private final UiController mUiController;
	private final FrameLayout mContentView;
	private final FrameLayout mTitleContainer;
	private final TitleBar mTitleBar;
	/**
	 * Set by whoever starts find-in-page; onBackKey clears the matches and resets it.
	 */
	private boolean mFindInPage;
	private ToGridView mTabOverview;
	private View mCropView;
	private final PageGestures mPageGestures;
	/**
	 * Inflated the first time a home page is shown, then reused for every tab.
	 */
	private HomePageLayout mHomePage;
	private final DragController mDragController;
	private LinearLayout mTabOverviewLayout;

	public PhoneUi(Activity activity, UiController controller) {
		mActivity = activity;
		mUiController = controller;
		mPageGestures = new PageGestures();
		activity.setContentView(R.layout.custom_screen);
		activity.getActionBar().hide();
		mContentView = (FrameLayout) activity.findViewById(R.id.main_content);
		mTitleContainer = (FrameLayout) activity
				.findViewById(R.id.fixed_titlebar_container);
		mTitleBar = (TitleBar) activity.findViewById(R.id.titlebar_linear);
		mTitleBar.findViewById(R.id.bookmark).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bookmarkCurrentPage();
			}
		});
		DragLayer dragLayer = (DragLayer) activity.findViewById(R.id.drag_layer);
		mDragController = new DragController(dragLayer);
		dragLayer.setDragController(mDragController);
		// The BottomBar is built only for its wiring; no reference to it is kept.
		new BottomBar(activity, controller, this);
		sInstance = this;
	}

	/** Opens a quick-access url in the current tab. */
	public static void openHomeItem(String url) {
		// The url goes through UrlUtils.fixUrl and loads in the current tab, and the home page is
		// then replaced by that tab's WebView.
		Tab tab = sInstance.mUiController.getTabControl().getCurrentTab();
		tab.loadUrl(UrlUtils.fixUrl(url));
		sInstance.onHideHomePage(tab);
	}

	/** Shows the tab in the content area and brings the bars in step. */
	void setActiveTab(Tab tab) {
		// The tab's showHomepage flag decides which view fills the content area; the tab count and
		// buttons are refreshed in both cases.
		if (tab.getShowHomepage()) {
			onShowHomePage(tab);
		} else {
			onHideHomePage(tab);
		}
		updateTabCount();
	}

	void updateTabCount() {
		TabControl tabs = mUiController.getTabControl();
		((TextView) mActivity.findViewById(R.id.bottom_bar_overview_count))
				.setText(String.valueOf(tabs.getTabCount()));
		// Close is disabled when only one tab is open, and Add follows TabControl.canCreateNewTab.
		mActivity.findViewById(R.id.bottom_bar_close).setEnabled(
				tabs.getTabCount() > 1);
		mActivity.findViewById(R.id.bottom_bar_add).setEnabled(
				tabs.canCreateNewTab());
	}

	public void onShowHomePage(Tab tab) {
		tab.setShowHomepage(true);
		mContentView.removeAllViews();
		if (mHomePage == null) {
			mHomePage = (HomePageLayout) mActivity.getLayoutInflater().inflate(
					R.layout.homepage_main, null);
			mHomePage.setDragController(mDragController);
		}
		mContentView.addView(mHomePage);
		// A view can have only one parent, so the title bar leaves the fixed container before it
		// is added to the home page.
		mTitleContainer.removeView(mTitleBar);
		mHomePage.addTitlebar(mTitleBar);
		setPageButtonsEnabled(false);
		// Forward is enabled only when the tab's WebView already has a url.
		mActivity.findViewById(R.id.bottom_bar_forward).setEnabled(
				tab.getWebView().getUrl() != null);
	}

	public void onHideHomePage(Tab tab) {
		tab.setShowHomepage(false);
		mContentView.removeAllViews();
		if (mHomePage != null) {
			mHomePage.removeTitlebar();
		}
		// Adding a view that already has a parent throws, so the title bar is re-added only when
		// it is detached; the WebView is detached from any earlier parent for the same reason.
		if (mTitleBar.getParent() == null) {
			mTitleContainer.addView(mTitleBar);
		}
		View web = tab.getWebView();
		if (web.getParent() != null) {
			((ViewGroup) web.getParent()).removeView(web);
		}
		mContentView.addView(web);
		// The listener is attached on every switch. Its onTouch returns false, so the WebView
		// still receives the touch for scrolling and clicks.
		web.setOnTouchListener(mPageGestures);
		setPageButtonsEnabled(true);
		mActivity.findViewById(R.id.bottom_bar_forward).setEnabled(true);
	}

	private void setPageButtonsEnabled(boolean enabled) {
		mActivity.findViewById(R.id.bottom_bar_back).setEnabled(enabled);
		for (int id : PAGE_BUTTONS) {
			View v = mActivity.findViewById(id);
			if (v != null) {
				v.setEnabled(enabled);
			}
		}
	}

	public void setUseQuickControls(boolean useQuickControls) {
		// GONE hides both bars and removes the space they took, giving the page the whole height.
		int visibility = useQuickControls ? View.GONE : View.VISIBLE;
		mTitleContainer.setVisibility(visibility);
		mActivity.findViewById(R.id.bottom_bar_linear).setVisibility(visibility);
	}

	public void setTitleShowOrHideAnim(boolean show) {
		mTitleContainer.startAnimation(AnimationUtils.loadAnimation(mActivity,
				show ? R.anim.title_bar_enter : R.anim.title_bar_exit));
		mTitleContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showTitleBar() {
		mTitleContainer.setVisibility(View.VISIBLE);
	}

	public void setFindinPageState(boolean inFind) {
		mFindInPage = inFind;
	}

	public View getTitleBar() {
		return mTitleBar;
	}

	/** Handles BACK while a UI state is open; true when it was used. */
	boolean onBackKey() {
		// Priority order is crop view, tab overview, home-page edit mode, find-in-page, quick
		// controls. When the overview is open, its own onBackPressed gives the result and no later
		// check runs.
		if (mCropView != null) {
			closeCropView();
			return true;
		}
		if (mTabOverview != null) {
			return mTabOverview.onBackPressed();
		}
		if (mHomePage != null && mHomePage.isShown() && mHomePage.inEditMode()) {
			mHomePage.exitEditMode(false);
			return true;
		}
		if (mFindInPage) {
			mUiController.getCurrentTopWebView().clearMatches();
			setFindinPageState(false);
			return true;
		}
		// In quick-controls mode, BACK leaves fullscreen and stores the flag as off.
		if (BrowserSettings.getInstance().useQuickControls()) {
			setFullScreen(false);
			return true;
		}
		return false;
	}

	/** Shows a snapshot of the page, cut to the rectangle (page coordinates) when one is given. */
	void showCropView(Rect rect) {
		// Snapshots the content frame at its current size, with a minimum of 1×1 because
		// createBitmap rejects zero sizes. intersect clips the rectangle to the bitmap and returns
		// false when they do not overlap, in which case the whole snapshot is kept. Example: a
		// 720×1000 frame and rect (600,900,900,1200) are clipped to (600,900,720,1000), giving a
		// 120×100 crop.
		Bitmap page = Bitmap.createBitmap(Math.max(mContentView.getWidth(), 1),
				Math.max(mContentView.getHeight(), 1), Bitmap.Config.ARGB_8888);
		mContentView.draw(new Canvas(page));
		if (rect != null && rect.intersect(0, 0, page.getWidth(), page.getHeight())) {
			page = Bitmap.createBitmap(page, rect.left, rect.top, rect.width(), rect.height());
		}
		final Bitmap crop = page;
		mCropView = mActivity.getLayoutInflater().inflate(R.layout.crop_image_content, null);
		((ImageView) mCropView.findViewById(R.id.cropped_image)).setImageBitmap(crop);
		mCropView.findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				dir.mkdirs();
				// The millisecond timestamp in the file name keeps repeated saves from overwriting
				// each other.
				boolean saved = writePng(crop, new File(dir, "crop_" + System.currentTimeMillis() + ".png"));
				Toast.makeText(mActivity, saved ? R.string.crop_save_image_success
						: R.string.crop_save_image_failed, Toast.LENGTH_SHORT).show();
			}
		});
		mCropView.findViewById(R.id.crop_share).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each share overwrites the same cache file. Its Browser.CACHE_URI address is sent
				// with a temporary read grant for the app that is chosen.
				File file = new File(mActivity.getCacheDir(), "crop.png");
				if (!writePng(crop, file)) {
					Toast.makeText(mActivity, R.string.crop_save_image_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("image/png");
				send.putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(Browser.CACHE_URI, file.getName()));
				send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mActivity.startActivity(Intent.createChooser(send,
						mActivity.getString(R.string.crop_share_image_via)));
			}
		});
		mCropView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeCropView();
			}
		});
		// Both bars stay hidden while the crop view is shown; closeCropView restores them.
		setUseQuickControls(true);
		((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mCropView);
	}

	/**
	 * Returns the result of compress; an IOException from opening or closing the file gives false.
	 */
	private static boolean writePng(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return written;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void closeCropView() {
		((ViewGroup) mCropView.getParent()).removeView(mCropView);
		mCropView = null;
		// Bar visibility is restored from the stored setting, not from the state before the crop
		// view opened.
		setUseQuickControls(BrowserSettings.getInstance().useQuickControls());
	}

	private void goBackOrForward(boolean back) {
		WebView web = mUiController.getCurrentTopWebView();
		if (back ? web.canGoBack() : web.canGoForward()) {
			// Moves a single step back or forward, and only when the history allows it; otherwise
			// nothing happens.
			web.goBackOrForward(back ? -1 : 1);
		}
	}

	private void setFullScreen(boolean on) {
		// The flag is stored and applied to the window and the bars together.
		BrowserSettings.getInstance().setQuickControls(on, mActivity);
		setUseQuickControls(on);
	}

	/** The page's touches feed the gesture detectors. */
	private class PageGestures implements View.OnTouchListener {
		/**
		 * Left swipe goes back, right swipe goes forward, up enters fullscreen and down leaves it.
		 */
		private final OnSwipeGestureListener mSwipe = new OnSwipeGestureListener() {
			public boolean onSwipeToLeft() {
				goBackOrForward(true);
				return true;
			}

			public boolean onSwipeToRight() {
				goBackOrForward(false);
				return true;
			}

			public boolean onSwipeToUp() {
				setFullScreen(true);
				return true;
			}

			public boolean onSwipeToDown() {
				setFullScreen(false);
				return true;
			}
		};
		private final GestureDetector mPageSwipe = new GestureDetector(mActivity,
				new PageSwipeGestureDetector(mSwipe));
		private final GestureDetector mQuickSwipe = new GestureDetector(mActivity,
				new QuickModeSwipeGestureDetector(mSwipe));
		private final GestureDetector mEdgeSlip = new GestureDetector(mActivity,
				new OnepointGesture(new OnepointGesture.OnSlipGestureListener() {
					public boolean onSlipToLeft() {
						goBackOrForward(true);
						return true;
					}

					public boolean onSlipToRight() {
						goBackOrForward(false);
						return true;
					}
				}, mActivity));
		private final PinchGestureDetector mPinch = new PinchGestureDetector(
				new PinchGestureDetector.OnPinchGestureListener() {
					public boolean onPinch() {
						mUiController.overViewPicker(new Bundle());
						return true;
					}
				});
		private final CropGestureDetector mCrop = new CropGestureDetector(
				new CropGestureDetector.OnCropGestureListener() {
					public boolean onCrop(final float x1, final float y1, final float x2, final float y2) {
						// runOnUiThread runs the block at once on the UI thread or posts it there
						// otherwise; showCropView changes views. Taking min and max orders the
						// corners, so a drag from (300,400) to (100,50) gives rect
						// (100,50,300,400).
						mActivity.runOnUiThread(new Runnable() {
							public void run() {
								showCropView(new Rect((int) Math.min(x1, x2), (int) Math.min(y1, y2),
										(int) Math.max(x1, x2), (int) Math.max(y1, y2)));
							}
						});
						return true;
					}
				});

		public boolean onTouch(View v, MotionEvent event) {
			// Every detector sees each event. The edge-slip detector gets single-pointer events
			// only, so pinches never reach it.
			mCrop.onTouchEvent(event);
			mPinch.onTouchEvent(event);
			PageSwipeGestureDetector.onTouchEvent(event, mPageSwipe);
			QuickModeSwipeGestureDetector.onTouchEvent(event, mQuickSwipe);
			if (event.getPointerCount() == 1) {
				OnepointGesture.onTouchEvent(event, mEdgeSlip);
			}
			return false;
		}
	}

	/** The title bar's bookmark button: saves the current page. */
	private void bookmarkCurrentPage() {
		WebView web = mUiController.getCurrentTopWebView();
		Uri saved = null;
		// With no url, nothing is inserted and the not-saved toast appears. A favicon is stored as
		// PNG bytes when present, and a null insert result also gives the not-saved toast.
		if (web.getUrl() != null) {
			ContentValues values = new ContentValues();
			values.put("title", mUiController.getTabControl().getCurrentTab().getTitle());
			values.put("url", web.getUrl());
			values.put("date", System.currentTimeMillis());
			if (web.getFavicon() != null) {
				ByteArrayOutputStream icon = new ByteArrayOutputStream();
				web.getFavicon().compress(Bitmap.CompressFormat.PNG, 100, icon);
				values.put("touch_icon", icon.toByteArray());
			}
			saved = mActivity.getContentResolver().insert(Browser.BOOKMARKS_URI, values);
		}
		Toast.makeText(mActivity, saved != null ? R.string.bookmark_saved
				: R.string.bookmark_not_saved, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMaxTabsWarning() {
		Toast.makeText(mActivity, R.string.max_tabs_warning, Toast.LENGTH_SHORT)
				.show();
	}

	/** Opens the tab overview over the window. */
	void showTabOverview() {
		// The bars are hidden and the current tab is captured first, so its cell shows a fresh
		// snapshot. The grid is inserted at index 0 with weight 1 so it takes the height the
		// layout leaves free.
		setUseQuickControls(true);
		captureTab(mUiController.getTabControl().getCurrentTab());
		final ToGridView grid = new ToGridView(mActivity, mUiController);
		mTabOverviewLayout = (LinearLayout) mActivity.getLayoutInflater().inflate(
				R.layout.tab_overview, null);
		mTabOverviewLayout.addView(grid, 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		final LinearLayout dots = (LinearLayout) mTabOverviewLayout
				.findViewById(R.id.indirector);
		int perPage = grid.getRows() * grid.getColumns();
		// Dot count is tabCount / perPage + 1, capped at 2. For example, with 6 per page, 4 tabs
		// give 1 dot and 7 or 20 tabs give 2. The first dot starts lit.
		for (int i = 0; i < Math.min(mUiController.getTabControl().getTabCount() / perPage + 1, 2); i++) {
			ImageView dot = new ImageView(mActivity);
			dot.setImageResource(i == 0 ? R.drawable.indicate_on : R.drawable.indicate_off);
			dots.addView(dot, -2, -2);
		}
		grid.setIndirector(dots);
		grid.setAdapter(grid.getAdapter(), grid.getColumns(), grid.getRows(),
				grid.getColumnSpace(), grid.getRowSpace());
		grid.setOnFlipPageListener(new FlipPageManager.OnFlipPageListener() {
			public void onFlipPage(int fromUnit, int toUnit, int fromPage, int toPage) {
				// Lights the dot for toPage, clamped to the last dot, so any page past the second
				// lights the second dot.
				for (int i = 0; i < dots.getChildCount(); i++) {
					((ImageView) dots.getChildAt(i)).setImageResource(i == Math.min(toPage,
							dots.getChildCount() - 1) ? R.drawable.indicate_on : R.drawable.indicate_off);
				}
			}
		});
		grid.setOnItemClickListener(new GridViewEx.OnItemClickListener() {
			public boolean onItemClick(View view, int position, long id, boolean isFolder,
					MotionEvent event, InteractiveInfoAgent agent) {
				// A tap on the add button opens a new tab. On a tab cell, a touch inside the close
				// button's hit rectangle closes that tab, and any other touch selects it.
				if (view == grid.getAdapter().getAddButon()) {
					grid.onAddNewTab();
					return true;
				}
				TOLayoutView cell = (TOLayoutView) view;
				Rect close = new Rect();
				cell.getCloseButton().getHitRect(close);
				if (close.contains((int) event.getX(), (int) event.getY())) {
					grid.onCloseTab(cell.getTab());
					// The adapter is told about the close only while this grid is still the open
					// overview.
					if (mTabOverview == grid) {
						grid.getAdapter().onCloseTab();
					}
				} else {
					grid.onTabSelected(cell.getTab());
				}
				return true;
			}
		});
		mTabOverview = grid;
		((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mTabOverviewLayout);
		// Forces the menu to be rebuilt, so the Activity asks the Controller's currently
		// registered handler again.
		mActivity.invalidateOptionsMenu();
	}

	@Override
	public void onCloseTabOverview(boolean newTabAdded) {
		// Does nothing when no overview is open. Otherwise it unregisters the menu handler,
		// removes the layout, frees the grid and clears the field, then restores the bars from the
		// setting. Finally it either opens a new home tab or shows the current tab again.
		if (mTabOverview == null) {
			return;
		}
		mUiController.unregisterOptionsMenuHandler(mTabOverview);
		((ViewGroup) mTabOverviewLayout.getParent()).removeView(mTabOverviewLayout);
		mTabOverview.freeMemory();
		mTabOverview = null;
		mActivity.getActionBar().hide();
		mActivity.invalidateOptionsMenu();
		setUseQuickControls(BrowserSettings.getInstance().useQuickControls());
		if (newTabAdded) {
			mUiController.openTabToHomePage();
		} else {
			setActiveTab(mUiController.getTabControl().getCurrentTab());
		}
	}

	@Override
	public void captureTab(Tab tab) {
		Resources res = mActivity.getResources();
		// The snapshot size comes from the tab-overview screenshot dimensions in the resources.
		tab.capture(res.getDimensionPixelSize(R.dimen.tab_overview_screenshot_width),
				res.getDimensionPixelSize(R.dimen.tab_overview_screenshot_height));
	}
}
