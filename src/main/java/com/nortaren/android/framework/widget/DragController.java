/*
 * Holds the dragged view, a drag id and a reference to the caller's list of selected views. The
 * getters copy that list into reused internal lists and can also pair each view with a position
 * read from FolderLayoutParams. The animation hooks either request a relayout of the grid or do
 * nothing.
 */
package com.nortaren.android.framework.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DragController {

	public static final int INVALID_POSITION = PageView.INVALID_POSITION;
	View mDragView = null;
	List<View> mViewList = null;
	/**
	 * Reused by every getter call, so a list returned earlier is overwritten by the next call.
	 */
	List<View> mCopyViewList = new ArrayList<View>();
	/**
	 * Raw list of Integer positions, reused on every call.
	 */
	ArrayList mPositionList = new ArrayList();
	int dragId = 0;

	AdapterViewRecyleBin mViewRecyleBin = null;
	GridViewEx mGridView = null;

	public DragController(View v) {
		mDragView = v;
	}

	/*
	 * constructor
	 */
	protected DragController(AdapterViewRecyleBin viewRecyleBin,
			GridViewEx gridView) {
		mViewRecyleBin = viewRecyleBin;
		mGridView = gridView;
	}

	/*
	 * set DragView
	 */
	public void setDragView(View v) {
		mDragView = v;
	}

	/*
	 * @param List<View> : selected view list.
	 */
	protected void setViewList(List<View> list) {
		// Stores the reference, not a copy, so later changes to the caller's list show up in the
		// getters; it must be set before either getter runs.
		mViewList = list;
	}

	/*
	 * @return list : selected view list .
	 */
	public List<View> getSelectedViewList() {
		mCopyViewList.clear();
		for (int i = 0; i < mViewList.size(); i++) {
			mCopyViewList.add(mViewList.get(i));
		}

		return mCopyViewList;
	}

	/*
	 * @param list : selected view list
	 * 
	 * @param poslist : selected position list
	 */
	public void getSelectedViewList(List<View> list, List<Integer> poslist) {
		mPositionList.clear();
		mCopyViewList.clear();
		for (int i = 0; i < mViewList.size(); i++) {
			// Positions line up with views by index.
			mPositionList.add(getPositionForView(mViewList.get(i)));
			mCopyViewList.add(mViewList.get(i));
		}
		// Both caller lists are cleared first, so their earlier contents are replaced, not
		// appended to.
		list.clear();
		list.addAll(mCopyViewList);
		poslist.clear();
		poslist.addAll(mPositionList);
	}

	/*
	 * get the position of selected view
	 */
	protected int getPositionForView(View view) {
		int position = INVALID_POSITION;
		// A view whose layout params are not FolderLayoutParams gets INVALID_POSITION.
		if (view.getLayoutParams() instanceof FolderLayoutParams)
			position = ((FolderLayoutParams) view.getLayoutParams()).getPosition();
		return position;
	}

	/*
	 * doDeleteAnimation
	 */
	public void doDeleteAnimation() {
		// mGridView is set only by the grid constructor; a controller built from a single view has
		// no grid to relayout.
		mGridView.requestLayout();
	}

	public void doCloseBar() {
	}

	public void doAnimation(View dragView) {
	}

	public void doAddFolderAnimation(int left, int top) {
		mGridView.requestLayout();
	}

	/*
	 * getDragView return Drageview
	 */
	public View getDragView() {
		return mDragView;
	}

	/*
	 * set the Id of DragView
	 */
	public void setId(int id) {
		dragId = id;
	}

	/*
	 * get the id of DragView
	 */
	public int getId() {
		return dragId;
	}
}
