package com.nortaren.android.framework.widget;

import android.content.Context;
import android.content.res.Resources;

/**
 * Where the library's R.drawable.widgetres_* resources are loaded from.
 */
public final class LoadResource {

	private LoadResource() {
	}

	public static Resources getResources(Context context) {
		return context.getResources();
	}
}
