package com.nortaren.android.framework.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

import java.util.List;

/**
 * Package-private. Every displayer is also a command executor, so commands sent to a folder reach
 * the displayer showing it.
 */
interface FolderContentDisplay extends
		FolderCmdExecutor {
	/**
	 * Value -1. Being negative, it cannot be mistaken for a real pixel size.
	 */
	public static final int AUTO_FIT_LAYOUT = -1;

	
	/**
	 * Get the common do.
	 * @return the common do.
	 */
	public FolderDisplayerCmmnDo getFolderCommonDo();

	
	/**
	 * Get the view that is current displayer.
	 * @return the view that is current displayer.
	 */
	public View getDisplayFolderView();

	
	/**
	 * Set folder-content to right data-source,and display it.
	 * @param content represents the folder-content interested in.
	 * @param x represents the x-axis position of folder view.
	 * @param y represents the y-axis position of folder view.
	 * @param width represents the width of folder view.
	 * @param height represents the height of folder view.
	 */
	public void setFolderContent(FolderContent content, int x, int y, int width, int height);

	
	/**
	 * Set root folder-content to right data-source,and display it.
	 * @param content represents the root folder-content interested in.
	 * @param x represents the x-axis position of folder view.
	 * @param y represents the y-axis position of folder view.
	 * @param width represents the width of folder view.
	 * @param height represents the height of folder view.
	 */
	public void setRootFolderContent(FolderContent content, int x, int y, int width, int height);

	
	/**
	 * Set a new folder-content to right data-source,and display
	 * the new content base on the opened content.
	 * @param content represents the new folder-content interested in.
	 * @param animated is boolean param.
	 * @param listener is the callback interface.
	 * @return boolean.
	 */
	public boolean openContent(FolderContent content, Rect containerRect,
			boolean animated, Animation.AnimationListener listener);

	
	/**
	 * Set current folder-content to its parent folder-content,
	 * and display the parent content.
	 * @param content represents current folder-content interested in.
	 * @param animated is boolean param.
	 * @param  listener is the callback interface.
	 * @return boolean.
	 */
	public boolean closeContent(FolderContent content, Rect containerRect,
			boolean animated, Animation.AnimationListener listener);

	
	/**
	 * Clear folder-content to null from folder-displayer.
	 */
	public void clearFolderContent();

	
	/**
	 * Get the folder-content that is showed in the folder-displayer.
	 * @return the folder-content that is showed in the folder-displayer.
	 */
	public FolderContent getFolderContent();

	
	/**
	 * Set the folder-common-do to  the folder-displayer.
	 * @param common represents the folder-common-do interested in.
	 */
	public void setFoldeCommonDo(FolderDisplayerCmmnDo common);

	
	/**
	 * Return the select-item-record.
	 * @return the select-item-record.
	 */
	public SelectedItemRecord getSelectItemRecord();

	
	/**
	 * Set the select-item-record for folder-content-displayer.
	 * @param record represents the select-item-record interested in.
	 */
	public void setSelectItemRecord(SelectedItemRecord record);
	
	/**
	 * ViewGroup declares a method with this signature as protected. A displayer built on ViewGroup
	 * must widen it to public to satisfy this interface.
	 */
	public void  setChildrenDrawingOrderEnabled(boolean enable);
	
	/**
	 * Supplies the child drawing order used once custom drawing order is enabled. indexBegin and
	 * the index list are interpreted by the implementer.
	 */
	public void  setDrawingOrderChangedChildren(int indexBegin,List<Integer> list);
	
}
