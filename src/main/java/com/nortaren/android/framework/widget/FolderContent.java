package com.nortaren.android.framework.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Data side of one folder as seen by a displayer: name, id, parent id, items and observers.
 */
public interface  FolderContent {
	/*
	 * get content name.
	 */
	String getContentName();
	
	/*
	 * get content id.
	 */
	long getContentId();
	
	/*
	 * get parent folder content id.
	 */
	long getParentId();
	
	/*
	 * set content name. 
	 */
	void setContentName(String name);
	
	
	/*
	 * register for content observer.
	 */
	void registerContentObserver(FolderContentObserver observer);
	
	/*
	 * unregister content observer.
	 */

	boolean unregisterContentObserver(FolderContentObserver observer);		
	
	/*
	 * get count of elements
	 */
	int getItemCount();
	
	/*
	 * get view with special position.
	 */
	View getViewAt(int position,ViewGroup parent,boolean[] viewType);
	
	/**
	 * Takes back a view handed out by getViewAt.
	 */
	void recycleView(View view);
	
	
	/*
	 * return the position of  the view  with special location
	 */
	void  getViewPosition(View view,int[] position,int[] size,boolean[] isFolder);
	
	/**
	 * notify is passed by the caller for each removal rather than fixed by the content.
	 */
	void remove(int position,boolean notify);

	/**
	 * Removes by object instead of by position. notify works as in the positional form.
	 */
	void remove(Object obj,boolean notify);
	
}
