/*
 * Declares the contract a folder displayer fulfils: it reports one of three integer states,
 * toggles multi-select and dragging, and hands out new Folder views. It applies a selection status
 * to a list of views and closes a displayer against a drag page. Click, double-click and
 * long-press handlers each receive the motion event, the target view and the FolderContentDisplay
 * involved, and return a boolean.
 */
package com.nortaren.android.framework.widget;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public interface FolderDisplayerCmmnDo {
	public static final int FOLDER_STATE_NORMAL = 1;
	public static final int FOLDER_STATE_EDIT = 2;
	public static final int FOLDER_STATE_FREEZE = 3;
	
	public static final int FOLDER_CMMNDO_TYPE_A = 1;
	public static final int FOLDER_CMMNDO_TYPE_B = 2;
	
	public boolean getMultiSelectEnable();
	public void setMultiSelectEnable(boolean enable);
	
	public void setDragEnable(boolean enable);
	
	public int getFolderState();	
	public Folder getNewFolder();
	public boolean setSelect(List<View> views, boolean status);
	
	// define GUI interface
	public boolean doClick(MotionEvent ev, View target,FolderContentDisplay folder);
	public boolean doDoubleClick(MotionEvent ev, View target,FolderContentDisplay folder);
	public boolean doLongPress(MotionEvent ev, View target,FolderContentDisplay folder);

	public boolean closeDisplayer(FolderContentDisplay folder, FolderContentDisplay dragPage);
}
