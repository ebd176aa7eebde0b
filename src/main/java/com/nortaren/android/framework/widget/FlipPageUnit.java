package com.nortaren.android.framework.widget;

import android.view.View;

/**
 * 
 * 页面单元
 * 
 * 
 */
public interface FlipPageUnit {

	/**
	 * Sentinel for a page count that is not known. It is negative, so check for it before using a
	 * count in arithmetic.
	 */
	public static final int UNKOWN_COUNT = -1; // unknown page size

	/**
	 * These indexes start at 1, so 0 matches none of them.
	 */
	public static final int PAGE_INDEX_PRE = 1; // index of the previous page
	public static final int PAGE_INDEX_CUR = 2; // index of the current page
	public static final int PAGE_INDEX_NEXT = 3; // index of the next page

	public View getCurrentPage(); // get the currently displayed on the page

	public View getPrePage(); // previous page

	public View getNextPage(); // the next page

	public boolean canBeFlip(); // This cell can be turned

	public int getCurrentPageNum();// working unit in the number of pages

	public int getTotalPageCount(); // the total number of units page

	public boolean isCurrentPageIsFirst();// is the current unit page number 1

	public boolean isCurrentPageIsEnd(); // the current unit page side

	public boolean shiftNextToCurrent(); // move to the next page

	public boolean shiftPreToCurrent(); // move to the previous page

	public long getPageUnitId(); // unit page the id

	public void inVisibleAll(); // all the page is not visible

	/**
	 * Meant to be called with the PAGE_INDEX_* values.
	 */
	public boolean inVisiblePageBesides(int keepIndex1, int keepIndex2); // hide all pages but these two

	public boolean inVisiblePageBesidesCur();

	public View getPageAt(int position);
}
