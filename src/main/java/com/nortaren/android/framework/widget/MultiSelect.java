/*
 * Selects items by sweeping a finger over the children of one ViewGroup. Down records the start
 * point. A move starts a sweep once the vertical distance reaches the Y offset and is at least the
 * horizontal distance; from then on each move reports the child under the finger. A child is
 * reported to the listener at most once per sweep. Up, cancel, disabling or a group change end the
 * sweep and forget what was reported.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Sweep selection over the items of one container: once a touch has moved
 * mostly vertically by the Y offset, every item it crosses is selected.
 */
public class MultiSelect {

	public interface OnSelectListener {
		void onSelect(List<View> views);

		void setFolderContent(FolderContent content);
	}

	private final Context mContext;
	private final OnSelectListener mListener;
	private ViewGroup mGroup;
	private int mYOffset;
	private boolean mEnable;
	private boolean mSweeping;
	private float mDownX, mDownY;
	/**
	 * Children already reported in the current sweep; it is cleared whenever a sweep ends or a new
	 * touch begins.
	 */
	private final List<View> mReported = new ArrayList<View>();
	/**
	 * A scratch rectangle that each getHitRect call overwrites.
	 */
	private final Rect mRect = new Rect();

	public MultiSelect(Context context, ViewGroup group, OnSelectListener listener) {
		mContext = context;
		mGroup = group;
		mListener = listener;
	}

	public void setYOffset(int offset) {
		mYOffset = offset;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
		if (!enable) {
			cancelMultiSelect();
		}
	}

	public boolean getEnable() {
		return mEnable;
	}

	public void setViewGroup(ViewGroup group) {
		mGroup = group;
		cancelMultiSelect();
	}

	/**
	 * Clearing mReported lets the same children be reported again in the next sweep.
	 */
	public void cancelMultiSelect() {
		mSweeping = false;
		mReported.clear();
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable || mGroup == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on down leaves the gesture to other handlers until a sweep actually
			// starts.
			cancelMultiSelect();
			mDownX = ev.getX();
			mDownY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSweeping) {
				float dy = Math.abs(ev.getY() - mDownY);
				// Example with offset 20: moving dx=10, dy=25 starts a sweep, while dx=30, dy=25
				// (mostly sideways) or dy=15 (too short) does not.
				if (dy < mYOffset || dy < Math.abs(ev.getX() - mDownX)) {
					return false;
				}
				mSweeping = true;
				// Also selecting the down point makes the item where the finger first landed part
				// of the sweep.
				select(mDownX, mDownY);
			}
			select(ev.getX(), ev.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Up reports itself consumed only if a sweep had started, so a plain tap stays
			// unconsumed.
			boolean consumed = mSweeping;
			cancelMultiSelect();
			return consumed;
		}
		return mSweeping;
	}

	/** Reports the item under the point (parent coordinates) once a sweep. */
	private void select(float x, float y) {
		// The point is converted into the group's own coordinates by adding the parent's scroll
		// and subtracting the group's offset. Example: x=50, parent scrollX=30, group left=10
		// gives gx=70, which is then tested against each child's hit rect.
		View parent = (View) mGroup.getParent();
		int gx = (int) x + (parent != null ? parent.getScrollX() : 0) - mGroup.getLeft();
		int gy = (int) y + (parent != null ? parent.getScrollY() : 0) - mGroup.getTop();
		for (int i = 0; i < mGroup.getChildCount(); i++) {
			View child = mGroup.getChildAt(i);
			child.getHitRect(mRect);
			// Only the first visible, not-yet-reported child holding the point is reported, and
			// each report is a new one-item list.
			if (child.getVisibility() == View.VISIBLE && mRect.contains(gx, gy)
					&& !mReported.contains(child)) {
				mReported.add(child);
				List<View> views = new ArrayList<View>();
				views.add(child);
				mListener.onSelect(views);
				return;
			}
		}
	}
}
