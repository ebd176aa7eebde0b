package com.nortaren.android.browser;

import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * The browser's tabs, in order, and which one is current.
 */
public class TabControl {
	private final ArrayList<Tab> mTabs = new ArrayList<Tab>();
	private final Context mContext;
	private final int mMaxTabs;
	/**
	 * -1 while there is no current tab, and again once the last tab is removed.
	 */
	private int mCurrentTab = -1;

	TabControl(Context context) {
		mContext = context;
		mMaxTabs = context.getResources().getInteger(R.integer.max_tabs);
	}

	/** Returns the new tab, or null when the tab limit is reached. */
	Tab createNewTab(boolean privateBrowsing) {
		if (!canCreateNewTab()) {
			return null;
		}
		// The new tab goes last and does not become current.
		Tab t = new Tab(mContext, privateBrowsing);
		mTabs.add(t);
		return t;
	}

	/** Removes the tab; when it was current, a neighbour becomes current. */
	boolean removeTab(Tab t) {
		int index = mTabs.indexOf(t);
		if (index < 0) {
			return false;
		}
		Tab current = getCurrentTab();
		mTabs.remove(index);
		t.destroy();
		if (current == t) {
			// With A, B, C and C current, removing C gives min(2, 1) = 1, so B; removing a current
			// B makes C current.
			mCurrentTab = Math.min(index, mTabs.size() - 1);
		} else {
			// Later tabs shift down one place, so the current index is looked up again.
			mCurrentTab = mTabs.indexOf(current);
		}
		return true;
	}

	public boolean canCreateNewTab() {
		return mTabs.size() < mMaxTabs;
	}

	public int getTabCount() {
		return mTabs.size();
	}

	public Tab getTab(int position) {
		return position >= 0 && position < mTabs.size() ? mTabs.get(position) : null;
	}

	public Tab getCurrentTab() {
		return getTab(mCurrentTab);
	}

	public int getCurrentIndex() {
		return mCurrentTab;
	}

	public WebView getCurrentTopWebView() {
		Tab t = getCurrentTab();
		return t == null ? null : t.getWebView();
	}

	public boolean setCurrentTab(Tab newTab) {
		int index = mTabs.indexOf(newTab);
		if (index < 0) {
			return false;
		}
		mCurrentTab = index;
		return true;
	}
}
