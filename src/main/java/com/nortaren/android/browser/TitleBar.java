package com.nortaren.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The title bar (R.layout.title_bar): the search-engine picker, the popup
 * and the bookmark button.
 */
public class TitleBar extends LinearLayout {

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both return null until the title_bar layout with these ids is inflated into this view.
	 */
	public View getEngineView() {
		return findViewById(R.id.search_engine);
	}

	public View getPopupShow() {
		return findViewById(R.id.mpopup);
	}
}
