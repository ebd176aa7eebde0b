/*
 * Folder adapter whose contents can be replaced per folder id with a Cursor.
 */
package com.nortaren.android.framework.widget;

import android.database.Cursor;

public interface CursorFolder extends FolderAdapter {
	 public void changeCursor(long folderId, Cursor cursor);
	 public Cursor swapCursor(long folderId, Cursor cursor);
}
