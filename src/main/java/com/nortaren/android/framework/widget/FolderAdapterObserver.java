/*
 * Gives folder adapters a DataSetObserver whose plain callbacks do nothing, so subclasses handle
 * per-folder change notices.
 */
package com.nortaren.android.framework.widget;

import android.database.DataSetObserver;

public abstract class FolderAdapterObserver extends DataSetObserver {
	@Override
	public void onChanged() {
		// Empty
	}

	@Override
	public void onInvalidated() {
		// Empty
	}
	
	public abstract void onChanged(long folderID,boolean removed);
}
