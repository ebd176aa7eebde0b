package com.nortaren.android.framework.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 
 * ViewTypeCount:    设置View的种类数目
 * ItemViewType:     不同类型View的值代表各自的数意义,但是ITEM_VIEW_TYP_FOLDER（文件夹）类型是例外,
 *    				文件夹类型的View在创建是必须赋值为ITEM_VIEW_TYP_FOLDER
 * 
 */

public interface FolderAdapter{
	/**
	 * Sentinel for no selected position. Integer.MIN_VALUE cannot be a real index.
	 */
	public static final int NO_SELECTION = Integer.MIN_VALUE;
	/**
	 * Folder views must be given this type when they are created. Other view types keep their own
	 * meaning, so no adapter type should use -100 for anything else.
	 */
	public static final int ITEM_VIEW_TYP_FOLDER = -100;

	/**
	 * Number of item view types.
	 *
	 * @return The number of different kinds of views that Adapter will return
	 * from getView().  This will be used to know how many Views to expect
	 * from getView() and for caching those Views. Never less than 1.
	 */
	public int getViewTypeCount(long folderID);
	
	/**
	 * Get the type of view that will be returned by getView() for this positon.
	 *
	 * @param position Index of the item whose view we want.
	 *
	 * @return An integer indicating the type of view. Two views should share the
	 * same type if one can be converted to the other in getView().
	 */
	public int getItemViewType(long folderID,int position);
	/**
	 * Same as the two-argument form but also takes a boolean array. Implementers must accept it
	 * alongside the plain overload.
	 */
	public int getItemViewType(long folderID,int position, boolean[] viewTypeFolder);

	/**
	 * Get a View that displays the data at the specified position in the data set.
	 * You can either create a View manually or inflate it from an XML layout file.
	 *
	 * @param position    The position of the item within the adapter's data set of
	 *                    the item whose view we want.
	 * @param convertView The old view to reuse, if possible. Note: You should
	 *                    check that this view == null.
	 * @param parent      The parent that this view will eventually be attached to
	 *
	 * @return A View corresponding to the data at the specifiedposition.
	 */

	public View getView(long   folderID,int position, 
                        View convertView, ViewGroup parent,  boolean[] viewTypeFolder);

	/**
	 * Check if the data points to a folder.
	 * @param position The index of the item interested in.
	 * @return True if the data is a folder,else False.
	 */
	public boolean isFolder(long folderID,int position);


	/**
	 * Every method takes the folder id first and works on that folder's own data set.
	 * getRootFolderID names the top-level one.
	 */
	public void setFolderName(long folderID,String name);

	public String getFolderName(long folderID);

	/**
	 * According position to get the item of specified data set.
	 *
	 * @param position The index of the item interested in.
	 *
	 * @return The data at the specified position.
	 */
	public Object getItem(long folderID,int position);
	/**
	 * According position to get the ID of specified data set.
	 *
	 * @param position The index of the item interested in.
	 *
	 * @return The ID at the specified position.
	 */
	public long getItemId(long folderID,int position);

	/**
	 *
	 * @return True if the same id always refers to the same object.
	 */
	public boolean hasStableIds(long folderID);

	/**
	 * Insert  an item at the specified index
	 *
	 * @param position Insert item's position in data Set.
	 * @param item the item to be inserted
	 */
	public void insert(long folderID,Object item, int position);

	/**
	 * Insert a list of item to the data Set at the specified index.
	 * @param items list of item to insert.
	 */
	public void insert(long folderID,List<Object> items, int position);
	/**
	 * Remove the  object at the specified index in the data Set.
	 *
	 * @param position The index of the object to remove.
	 */
	public void remove(long folderID,int position, boolean removeContent);
	/**
	 *	Remove an object from the data Set.
	 */
	public void remove(long folderID,Object item, boolean removeContent);

	/**
	 * removeContent is passed through as in the single-item removes. The list holds objects, not
	 * positions.
	 */
	public void removeObjectList(long folderID,List<Object> objectList, boolean removeContent);

	/**
	 * Positions refer to the data set before any of them are removed.
	 */
	public void removePositionList(long folderID,List<Integer> positionList, boolean removeContent);

	/**
	 * Update the item at the specified position.
	 */
	public void update(long folderID,int position, Object item);

	/**
	 * @return The number of items in the FolderAdapter.
	 */
	public int getCount(long folderID);

	/**
	 * Kept separate from getCount so implementers can answer without counting.
	 */
	public boolean isEmpty(long folderID);
	/**
	 * Exchange two item data position.
	 */
	public boolean exchangePositionData(long folderID,int itemPosition1, int itemPosition2, boolean remove);

	/**
	 * One overload takes an explicit destination position and the other does not. Both move the
	 * listed source positions into destFolderId, and insert is passed through unchanged.
	 */
	public boolean moveItemsBetweenFolder(long folderID,List<Integer> srcItemPositions, long destFolderId, int destPosition, boolean insert);
	public boolean moveItemsBetweenFolder(long folderID,List<Integer> srcItemPositions, long destFolderId, boolean insert);

	/**
	 * Observers are told of changes per folder through FolderAdapterObserver.onChanged(folderID,
	 * removed).
	 */
	public void registerFolderAdapterObserver(FolderAdapterObserver observer);

	public void unregisterFolderAdapterObserver(FolderAdapterObserver observer);

	/**
	 * Id of the folder at the top of the hierarchy, used as the starting folderID.
	 */
	public long getRootFolderID();

	/**
	 * Builds a folder from items identified by both id and position. copy is passed through to the
	 * implementer.
	 */
	public View createNewFolder(long folderID,long[] srcItemIds, int[] srcItemPositions,
                                boolean[] viewTypeFolder,  boolean copy);

}
