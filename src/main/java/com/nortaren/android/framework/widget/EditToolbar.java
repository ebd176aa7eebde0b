/*
 * Lays out a horizontal toolbar as three child groups, left, middle and right, each holding items
 * wrapped in fixed-size cells of mEditBarWidth by mEditBarHeight. Adding a left or right item
 * refreshes the cached side counts and re-runs refreshLayout, which sizes the left group from its
 * count and gives the middle group whatever width the side items leave. Size changes and a delayed
 * post re-run that sizing once the toolbar has a measured width.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class EditToolbar extends LinearLayout {

	private EditBarViewGrpItem mLeftBar;
	private EditBarViewGrpItem mMidBar;
	private EditBarViewGrpItem mRightBar;

	/**
	 * Pixel size of every item cell built in getItemView; the width also sets each side item's
	 * share in refreshLayout, and new values only reach items added later.
	 */
	private int mEditBarHeight = 60;
	private int mEditBarWidth = 100;
	/**
	 * Cached side counts, updated on each add and read by refreshLayout.
	 */
	private int mRightNum = 0;
	private int mLeftNum = 0;

	public EditToolbar(Context context) {
		super(context);
		Drawable backDra = LoadResource.getResources(context).getDrawable(
				R.drawable.widgetres_title_bar);
		 setBackgroundDrawable(backDra);
		 getBackground().setAlpha(100);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mLeftBar = new EditBarViewGrpItem(context);
		mMidBar = new EditBarViewGrpItem(context);
		mRightBar = new EditBarViewGrpItem(context);
		mMidBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mLeftBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		addView(mLeftBar);
		addView(mMidBar);
		addView(mRightBar);

		refreshLayout();
	}

	public void addLeftItemView(ActionItem item, int idx) {
		// The item must also be a View or the cast throws; idx follows ViewGroup.addView, where -1
		// appends.
		mLeftBar.addView(getItemView((View) item), idx);
		mLeftNum = mLeftBar.getChildCount();
		 refreshLayout();
	}

	public void addRightItemView(ActionItem item, int idx) {
		mRightBar.addView(getItemView((View) item), idx);
		mRightNum = mRightBar.getChildCount();
		 refreshLayout();
	}

	/**
	 * Middle items are not counted and cause no refresh, since the middle width depends only on
	 * the side counts.
	 */
	public void addMidItemView(ActionItem item, int idx) {
		mMidBar.addView(getItemView((View) item), idx);
	}

	public int getLeftChildCount() {
		return mLeftBar.getChildCount();
	}

	public int getRightChildCount() {
		return mRightBar.getChildCount();
	}

	public int getMidChildCount() {
		return mMidBar.getChildCount();
	}

	public int getEditBarHeight() {
		return mEditBarHeight;
	}

	public void setEditBarHeight(int hight) {
		this.mEditBarHeight = hight;
	}

	public int getEditBarWidth() {
		return mEditBarWidth;
	}

	public void setEditBarWidth(int width) {
		this.mEditBarWidth = width;
	}

	public int getRightBarNum() {

		return mRightNum;
	}

	public int getLeftBarNum() {

		return mLeftNum;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// the middle bar takes what the side items leave of the new width
		refreshLayout();
	}

	/**
	 * Example: width 100, 2 left, 1 right, measured 600 gives left 200 and middle 600 - 300 = 300;
	 * before the first measure getMeasuredWidth() is 0, so that first value is provisional.
	 */
	private void refreshLayout() {
		mLeftBar.setLayoutParams(new LayoutParams(
				getLeftBarNum() * mEditBarWidth, LayoutParams.FILL_PARENT));
		mMidBar.setLayoutParams(new LayoutParams(getMeasuredWidth()
				- mEditBarWidth * (mLeftNum + mRightNum),
				LayoutParams.FILL_PARENT));
		// re-apply once the toolbar has been measured
		postDelayed(new Runnable() {

			public void run() {

				// Runs 100 ms later on the UI thread, using the counts current at that time.
				mMidBar.setLayoutParams(new LayoutParams(getMeasuredWidth()
						- mEditBarWidth * (mLeftNum + mRightNum),
						LayoutParams.FILL_PARENT));
			}
		}, 100);

	}

	public interface ActionItem {

		public boolean onItemDragEvent(DragEvent event, View v);
	}

	/**
	 * Each item gets its own centered cell, so its size comes from the cell, not the item.
	 */
	private LinearLayout getItemView(View item) {
		BarItemView barItem = new BarItemView(getContext());
		LayoutParams ly = new LayoutParams(mEditBarWidth, mEditBarHeight);

		barItem.setLayoutParams(ly);
		barItem.setGravity(Gravity.CENTER);
		barItem.addView(item);
		return barItem;
	}

}
