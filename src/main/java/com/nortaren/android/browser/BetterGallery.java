package com.nortaren.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.Gallery;

/**
 * The gallery of the help pages.
 */
public class BetterGallery extends Gallery {

	public BetterGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The pictures changed: shows them again, on the same page. */
	public void setDataSetChanged(boolean changed) {
		if (changed) {
			// The position is read before the refresh and set again after it, so the user stays on
			// the same page.
			int position = getSelectedItemPosition();
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
			setSelection(position);
		}
	}
}
