/*
 * Thin ArrayAdapter subclass whose type parameter is named NortarenObject, a type variable
 * separate from the class of that name; every constructor forwards to ArrayAdapter.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class NortarenArrayAdapter<NortarenObject> extends ArrayAdapter<NortarenObject> {

	public NortarenArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	public NortarenArrayAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public NortarenArrayAdapter(Context context, int textViewResourceId,
			NortarenObject[] objects) {
		// The parameter named textViewResourceId is passed as the layout resource, with 0 as the
		// field id, so ArrayAdapter treats each whole inflated row as the TextView.
		super(context, textViewResourceId, 0, objects);
	}

	public NortarenArrayAdapter(Context context, int resource,
			int textViewResourceId, NortarenObject[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public NortarenArrayAdapter(Context context, int textViewResourceId,
			List<NortarenObject> objects) {
		super(context, textViewResourceId, 0, objects);
	}

	public NortarenArrayAdapter(Context context, int resource,
			int textViewResourceId, List<NortarenObject> objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
