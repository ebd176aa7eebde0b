/*
 * Adds the adapter's cells, one per tab and the add tile last, and sends their taps to the
 * listener. Measuring splits each page into rows by columns of equal cells and stacks pages
 * vertically, so a cell's place follows from its index alone; the thumb offset helpers reuse that
 * grid. Closing the only tab goes to onCloseLastTab instead of onCloseTab.
 */
package com.nortaren.android.browser.taboverview;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import com.nortaren.android.browser.R;
import com.nortaren.android.browser.Tab;
import com.nortaren.android.browser.UiController;

/**
 * The thumbnails that TOScrollerView scrolls: vertical pages of rows by
 * columns of tab cells, then the add tile. Taps go to the listener.
 */
public class TOThumbsArea extends FrameLayout {
	private final UiController mUiController;
	private final TabLayoutAdapter mAdapter;
	private final int mRows, mColumns;
	private final int mScreenshotWidth, mScreenshotHeight;
	/**
	 * Set in onMeasure and read by layout and the offset helpers, so they are zero until the first
	 * measure.
	 */
	private int mCellWidth, mCellHeight, mPageHeight;

	public TOThumbsArea(Context context, UiController controller,
			final TOScrollerViewListener listener) {
		super(context);
		mUiController = controller;
		Resources res = context.getResources();
		mRows = res.getInteger(R.integer.tab_overview_nr_rows);
		mColumns = res.getInteger(R.integer.tab_overview_nr_columns);
		mScreenshotWidth = res.getDimensionPixelSize(R.dimen.tab_overview_screenshot_width);
		mScreenshotHeight = res.getDimensionPixelSize(R.dimen.tab_overview_screenshot_height);
		mAdapter = new TabLayoutAdapter(context, controller);
		for (final View cell : mAdapter.getTabViewList()) {
			addView(cell);
			// The add tile has no Tab, so it skips the casts below.
			if (cell == mAdapter.getAddButon()) {
				cell.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						listener.onAddNewTab();
					}
				});
				continue;
			}
			final Tab tab = ((TOLayoutView) cell).getTab();
			cell.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					listener.onTabSelected(tab);
				}
			});
			((TOLayoutView) cell).setOnTabCloseListener(new TOLayoutView.OnCloseTabListener() {
				public void onCloseTab(View v) {
					// The count is read at tap time, not when the cell was made.
					if (mUiController.getTabControl().getTabCount() == 1) {
						listener.onCloseLastTab();
					} else {
						listener.onCloseTab(tab);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		mPageHeight = MeasureSpec.getSize(heightMeasureSpec);
		mCellWidth = width / mColumns;
		mCellHeight = mPageHeight / mRows;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
		}
		// getNrPages is the last page's index, so adding 1 gives the page count; e.g. 2 by 2 cells
		// with 5 tabs plus the add tile is 6 cells, pages 0 and 1.
		setMeasuredDimension(width, mPageHeight * (getNrPages() + 1));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int left = cellLeft(i);
			int top = cellTop(i);
			getChildAt(i).layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}

	private int cellLeft(int pos) {
		return pos % mColumns * mCellWidth;
	}

	private int cellTop(int pos) {
		int perPage = mRows * mColumns;
		// With 2 rows, 2 columns and page height 800, cell 5 is on page 1, row 0, column 1: top
		// 800.
		return pos / perPage * mPageHeight + pos % perPage / mColumns * mCellHeight;
	}

	/** scrollY of the page holding the current tab. */
	public int getInitialScroll() {
		// Index 5 with 4 cells per page gives page 1.
		return mUiController.getTabControl().getCurrentIndex() / (mRows * mColumns)
				* mPageHeight;
	}

	/** The index of the last page. */
	public int getNrPages() {
		// The add tile counts, since it is one of the children.
		return (getChildCount() - 1) / (mRows * mColumns);
	}

	public int getScreenshotWidth() {
		return mScreenshotWidth;
	}

	public int getScreenshotHeight() {
		return mScreenshotHeight;
	}

	public int getThumbXOffset(int pos, int thumbWidth) {
		return cellLeft(pos) + (mCellWidth - thumbWidth) / 2;
	}

	public int getThumbYOffset(int pos, int thumbHeight) {
		// The modulo turns the cell top into a position within its page; the max avoids dividing
		// by zero before measure.
		return cellTop(pos) % Math.max(mPageHeight, 1) + (mCellHeight - thumbHeight) / 2;
	}

	public void updateInfo(Tab tab) {
		TOLayoutView cell = find(tab);
		if (cell != null) {
			cell.updateInfo();
		}
	}

	public void updateThumb(Tab tab) {
		TOLayoutView cell = find(tab);
		if (cell != null) {
			// The UI captures a fresh screenshot before the cell redraws its thumbnail.
			mUiController.getUi().captureTab(tab);
			cell.updateThumb();
		}
	}

	private TOLayoutView find(Tab tab) {
		for (View v : mAdapter.getTabViewList()) {
			if (v instanceof TOLayoutView && ((TOLayoutView) v).getTab() == tab) {
				return (TOLayoutView) v;
			}
		}
		return null;
	}
}
