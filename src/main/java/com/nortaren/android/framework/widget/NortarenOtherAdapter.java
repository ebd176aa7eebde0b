/*
 * ListAdapter that also supports inserting, removing and locating items by object.
 */
package com.nortaren.android.framework.widget;

import android.widget.ListAdapter;

public interface NortarenOtherAdapter extends  ListAdapter {
	public void insert(Object object, int index);
	public void remove(Object object);
	public int getPosition(Object item);
}
