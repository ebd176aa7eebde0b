/*
 * Adapts a ListAdapter so that each list row is a NortarenItemView, a FrameLayout with a
 * ShadowView on top of the wrapped adapter's view. Counts, items, ids and view types are passed
 * straight through. A DataSetObserver relays the wrapped adapter's changes to this adapter's
 * observers, so the list refreshes when the data changes. getView reuses rows by giving the
 * wrapped adapter the row's inner view as its convertView.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Wraps the list's adapter so that every row is a NortarenItemView: the
 * adapter's view with a ShadowView drawn over it for the list's effects.
 */
public class NortarenAdapter extends BaseAdapter {
	private final Context mContext;
	private ListAdapter mAdapter;
	/**
	 * Registered only on the current wrapped adapter; it forwards change and invalidation notices
	 * to this adapter's own observers.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public NortarenAdapter(Context context) {
		mContext = context;
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops a replaced adapter from still triggering refreshes on this
		// list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return mAdapter == null ? null : mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// With no adapter, the position serves as the id.
		return mAdapter == null ? position : mAdapter.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return mAdapter != null && mAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		// With no adapter, this reports one view type instead of zero.
		return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mAdapter.getItemViewType(position);
	}

	@Override
	public boolean isEnabled(int position) {
		return mAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NortarenItemView row;
		View inner = null;
		// A reused row may still carry alpha, scroll or shadow state from earlier effects, so it
		// is reset before the wrapped adapter refills it.
		if (convertView instanceof NortarenItemView) {
			row = (NortarenItemView) convertView;
			inner = row.getChildAt(0);
			row.setAlpha(1);
			row.scrollTo(0, 0);
			row.getShadow().setState(ShadowView.NORMAL);
		} else {
			row = new NortarenItemView(mContext);
		}
		// The row's child 0 is the inner view from an earlier bind; a new row passes null here.
		View view = mAdapter.getView(position, inner, row);
		if (view != inner) {
			if (inner != null) {
				row.removeView(inner);
			}
			// The view is inserted at index 0 so the shadow stays the last child and draws on top.
			// In a new row this moves the shadow from index 0 to 1.
			row.addView(view, 0);
		}
		return row;
	}

	/** A list row: the adapter's view at child 0, the shadow over it. */
	public static class NortarenItemView extends FrameLayout {
		/**
		 * Added in the constructor, so every row has a shadow before the adapter's view is
		 * inserted beneath it.
		 */
		private final ShadowView mShadow;

		public NortarenItemView(Context context) {
			super(context);
			mShadow = new ShadowView(context);
			addView(mShadow, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		public ShadowView getShadow() {
			return mShadow;
		}
	}
}
