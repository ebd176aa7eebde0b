package com.nortaren.android.framework.widget;

import android.content.Context;
import android.view.View;

/**
 * Gives back item wrappers for reuse. FolderContentFromAdapter.recycleView
 * hands none in, so every position gets a new wrapper.
 */
public class AdapterViewRecyleBin {
	private final Context mContext;

	public AdapterViewRecyleBin(Context context) {
		mContext = context;
	}

	/** Returns the recycled wrapper kept for the position, or null. */
	public View obtainView(int position) {
		return null;
	}

	public View obtainView(int position, boolean[] outIsScrap) {
		if (outIsScrap != null) {
			// No view comes back, so none counts as scrap.
			outIsScrap[0] = false;
		}
		return obtainView(position);
	}
}
