/*
 * Pages vertically over a TOThumbsArea of tab thumbnails and acts as the TOScrollerViewListener
 * for its own TOActionModeCallback. Touches go first to a fling detector that moves one page up or
 * down. Any other touch that ends snaps to the nearest page. Selecting, closing and adding tabs
 * are passed to the UiController. When the action mode ends, the overview closes and makes current
 * the chosen tab or the current one, or changes nothing if a new tab was requested. The thumbs
 * area does the measuring and supplies the page count and the starting scroll offset.
 */
package com.nortaren.android.browser.taboverview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.nortaren.android.browser.R;
import com.nortaren.android.browser.Tab;
import com.nortaren.android.browser.UiController;

public class TOScrollerView extends ScrollView implements TOScrollerViewListener {

	/**
	 * A vertical fling must exceed this speed, in pixels per second as GestureDetector reports it,
	 * to turn a page.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
	private UiController mUiController;
	private TOActionModeCallback mActionCallback;
	private Tab mSelectedTab;
	private boolean mNewTabAdded;
	private GestureDetector mGestureDetector;
	private boolean mFirst = true;
	private TOThumbsArea mThumbsArea;

	public TOScrollerView(Context c, UiController ui) {
		super(c);
		init(c, ui);
	}

	private void init(Context c, UiController ui) {
		setBackgroundResource(R.drawable.tab_overview_bg);
		mUiController = ui;
		mThumbsArea = new TOThumbsArea(c, mUiController, this);
		mThumbsArea.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		addView(mThumbsArea);
		// Touches reach the detector before the snap logic. A fling the detector handles returns
		// true, so its ACTION_UP does not also snap.
		mGestureDetector = new GestureDetector(new FlingGestureDetector());
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector != null) {
					if (mGestureDetector.onTouchEvent(event)) {
						return true;
					}
				}
				// Snap to the nearest page when the touch ends
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					int bottom = getHeight();
					int scrollY = getScrollY();
					// Rounds to the nearest page one view height tall. With height 800 and scrollY
					// 1300, (1300 + 400) / 800 = 2, so it scrolls to 1600. At scrollY 1100 the
					// page is 1 and the target is 800.
					int page = (scrollY + (bottom / 2)) / bottom;
					int dest = page * bottom;
					smoothScrollTo(0, dest);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Each call creates a fresh callback, and the mode starts only while this view has a parent.
	 * Until the framework calls onCreateActionMode, getActionMode returns null, and the methods
	 * here that finish the mode rely on it having started.
	 */
	public void startActionCallback() {
		mActionCallback = new TOActionModeCallback(getContext(), this);

		if (getParent() != null) {
			startActionMode(mActionCallback);
		}
	}

	/**
	 * Drops the child views, the callback and the detector. After this the touch listener skips
	 * fling detection, because it checks mGestureDetector for null.
	 */
	public void freeMemory() {
		mThumbsArea.invalidate();
		mThumbsArea.removeAllViews();
		removeAllViews();
		mThumbsArea = null;
		mActionCallback = null;
		mGestureDetector = null;
	}

	@Override
	public void onTabSelected(Tab t) {
		mSelectedTab = t;
		mActionCallback.getActionMode().finish();
	}

	@Override
	public void onCloseTab(Tab t) {
		// The current tab is closed with closeCurrentTab and any other tab with closeTab. The add
		// button is then refreshed, since the count after closing decides whether another tab can
		// be created.
		if (t == mUiController.getTabControl().getCurrentTab()) {
			mUiController.closeCurrentTab();
		} else {
			mUiController.closeTab(t);
		}
		mActionCallback.setCanCreateNewTab(mUiController.getTabControl()
				.canCreateNewTab());
	}

	@Override
	public void onCloseTabOverview() {
		// After an add request, the current tab is left unchanged and the UI is told a tab was
		// added. Otherwise the selected tab is made current first, or the current tab if none was
		// picked.
		if (!mNewTabAdded) {
			mSelectedTab = mSelectedTab != null ? mSelectedTab : mUiController
					.getTabControl().getCurrentTab();
			mUiController.getTabControl().setCurrentTab(mSelectedTab);
		}
		mUiController.getUi().onCloseTabOverview(mNewTabAdded);
	}

	@Override
	public void onCloseAllTabs() {
		mUiController.closeAllTabs();
	}

	@Override
	public void onCloseLastTab() {
		mActionCallback.getActionMode().finish();
		mUiController.closeLastTab();
	}

	@Override
	public void onAddNewTab() {
		// Finishing the mode with mNewTabAdded set makes onCloseTabOverview report the add instead
		// of switching tabs. No tab is created in this method.
		if (mUiController.getTabControl().canCreateNewTab()) {
			mNewTabAdded = true;
			mActionCallback.getActionMode().finish();
		} else {
			mUiController.getUi().showMaxTabsWarning();
		}
	}

	@Override
	public void onStartMultiChoice(boolean isStartMC) {

	}

	@Override
	public void onDeleteSelecteView() {

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring is handed to the thumbs area with the same specs. This view then takes exactly
		// the spec sizes, whatever the spec mode.
		mThumbsArea.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only the first layout jumps to the thumbs area's initial offset; later layouts keep the
		// current scroll position.
		if (mFirst) {
			this.scrollTo(0, mThumbsArea.getInitialScroll());
			mFirst = false;
		}
	}

	public int getScreenshotWidth() {
		return mThumbsArea.getScreenshotWidth();
	}

	public int getScreenshotHeight() {
		return mThumbsArea.getScreenshotHeight();
	}

	public int getThumbXOffset(int pos, int thumbWidth) {
		return mThumbsArea.getThumbXOffset(pos, thumbWidth);
	}

	public int getThumbYOffset(int pos, int thumbHeight) {
		return mThumbsArea.getThumbYOffset(pos, thumbHeight);
	}

	public interface ScrollerEventsListener {
		void onGoToHomeFinished();
	}

	private ScrollerEventsListener scrollListener = null;
	private int mHomeOffset;

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// When a scroll started by goToHome lands exactly on the home offset, the listener is
		// called once and then cleared, so later scrolls through that point do not call it again.
		if (scrollListener != null && t == mHomeOffset) {
			scrollListener.onGoToHomeFinished();
			scrollListener = null;
		}
	}

	/**
	 * Calls the listener at once if already at the home offset. Otherwise it scrolls there and
	 * leaves onScrollChanged to call the listener on arrival.
	 */
	public void goToHome(ScrollerEventsListener listener) {
		mHomeOffset = mThumbsArea.getInitialScroll();
		if (getScrollY() == mHomeOffset) {
			listener.onGoToHomeFinished();
		} else {
			scrollListener = listener;
			smoothScrollTo(0, mHomeOffset);
		}
	}

	public void updateText(Tab tab) {
		mThumbsArea.updateInfo(tab);
	}

	public void updateThumb(Tab tab) {
		mThumbsArea.updateThumb(tab);
	}

	private class FlingGestureDetector extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			boolean retVal = true;
			int bottom = getHeight();
			int scrollY = getScrollY();
			int page = (scrollY + (bottom / 2)) / bottom;
			// A negative vy is an upward fling and moves to the next page, capped at getNrPages().
			// A positive vy moves to the previous page, floored at 0. For example, with height
			// 800, scrollY 800 and vy -500, page 1 becomes 2 and the target is 1600. Slower flings
			// return false, so the touch listener snaps instead.
			if (vy < -SWIPE_THRESHOLD_VELOCITY) {
				int lastPage = mThumbsArea.getNrPages();
				page = Math.min(page + 1, lastPage);
				int dest = page * bottom;
				smoothScrollTo(0, dest);
			} else if (vy > SWIPE_THRESHOLD_VELOCITY) {
				page = Math.max(page - 1, 0);
				int dest = page * bottom;
				smoothScrollTo(0, dest);
			} else {
				retVal = false;
			}
			return retVal;
		}
	}

	public boolean canCreateNewTab() {
		return mUiController.getTabControl().canCreateNewTab();
	}

}
