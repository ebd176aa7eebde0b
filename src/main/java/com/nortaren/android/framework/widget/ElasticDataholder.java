/*
 * Forwards queries and events to an optional ElasticListViewListener, returning 0 or null and
 * doing nothing when none is set. The three update methods rebuild cached view lists from the
 * listener, one per kind: plain, up and down. A prime view is stored alongside and is never passed
 * to the listener.
 */
package com.nortaren.android.framework.widget;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class ElasticDataholder {

	public interface ElasticListViewListener {
		public int getElasticCount();

		public View getElasticView(int position);

		public View getUpElasticView(int position);

		public View getDownElasticView(int position);

		public float[] getElasticTransparency();

		public void elasticStart();

		public void elasticEnds();

		public void elasticClick();
	}

	private final String TAG = "WDGElasticView";
	/**
	 * Set directly, as there is no setter; null disables every forwarding method.
	 */
	public ElasticListViewListener mElasticListener;
	View primeView = null;
	ArrayList<View> elasticlistView = new ArrayList<View>();
	ArrayList<View> elasticlistUpView = new ArrayList<View>();
	ArrayList<View> elasticlistDownView = new ArrayList<View>();

	public ElasticDataholder() {

	}

	public void elasticStart() {
		if (mElasticListener != null)
			mElasticListener.elasticStart();

	}

	public void elasticEnds() {
		if (mElasticListener != null)
			mElasticListener.elasticEnds();
	}

	/**
	 * Asks the listener for each of getElasticCount() positions, reading the count again on every
	 * pass. It returns false with no listener, on the first null view (leaving the list partly
	 * filled), or with fewer than two views, so a count of 1 gives false with one cached view.
	 */
	public boolean updateElasticView() {
		Log.d(TAG, "enter updateElasticView");
		if (mElasticListener != null) {
			elasticlistView.clear();
			for (int i = 0; i < mElasticListener.getElasticCount(); i++) {
				View tempv = mElasticListener.getElasticView(i);
				if (tempv != null) {
					elasticlistView.add(tempv);
				} else {
					return false;
				}
			}
			if (elasticlistView.size() > 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same rules as updateElasticView, applied to the down views.
	 */
	public boolean updateDownElasticView() {
		Log.d(TAG, "enter updateDownElasticView");
		if (mElasticListener != null) {
			Log.d(TAG, "updateUpElasticView count: "
					+ mElasticListener.getElasticCount());
			elasticlistDownView.clear();
			for (int i = 0; i < mElasticListener.getElasticCount(); i++) {
				View tempv = mElasticListener.getDownElasticView(i);
				if (tempv != null) {
					elasticlistDownView.add(tempv);
				} else {
					return false;
				}
			}
			if (elasticlistDownView.size() > 1) {
				return true;
			}

		}
		return false;

	}

	/**
	 * Same rules as updateElasticView, applied to the up views.
	 */
	public boolean updateUpElasticView() {
		Log.d(TAG, "enter updateUpElasticView");
		if (mElasticListener != null) {
			elasticlistUpView.clear();
			Log.d(TAG, "updateUpElasticView count: "
					+ mElasticListener.getElasticCount());
			for (int i = 0; i < mElasticListener.getElasticCount(); i++) {
				View tempv = mElasticListener.getUpElasticView(i);
				if (tempv != null) {
					elasticlistUpView.add(tempv);
				} else {
					return false;
				}
			}
			if (elasticlistUpView.size() > 1) {
				return true;
			}
		}
		return false;

	}

	public int getCount() {
		if (mElasticListener != null)
			return mElasticListener.getElasticCount();
		return 0;
	}

	/**
	 * Null without a listener, so callers must check before indexing.
	 */
	public float[] getTransparency() {
		if (mElasticListener != null)
			return mElasticListener.getElasticTransparency();
		return null;
	}

	/**
	 * Read live from the listener, not from the cached lists.
	 */
	public View getView(int position) {
		if (mElasticListener != null)
			return mElasticListener.getElasticView(position);
		return null;
	}

	public View getDownView(int position) {
		if (mElasticListener != null) {
			return mElasticListener.getDownElasticView(position);
		}
		return null;
	}

	public View getUpView(int position) {
		if (mElasticListener != null) {
			return mElasticListener.getUpElasticView(position);
		}
		return null;
	}

	public View getPrimeView() {
		return primeView;
	}

	public void setPrimeView(View v) {
		primeView = v;
	}

	public void elasticClick() {
		if (mElasticListener != null)
			mElasticListener.elasticClick();
	}

}
