package com.nortaren.android.browser.homepages;

import android.content.Context;
import android.widget.ListView;

/**
 * A list that measures to its whole content, to sit in an expandable list's
 * child row.
 */
public class ExpandList extends ListView {

	public ExpandList(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list measure every row, so its height covers all of
		// them.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
	}
}
