/*
 * Presents a plain Adapter as a FolderAdapter that holds one folder, the root with ID 0. Every
 * query is answered by the wrapped adapter, but only when the folder ID is the root and an adapter
 * is present. Any other ID gets an empty answer: a count of 0, null, false, or true for isEmpty.
 * Folder operations and data edits do nothing, and those that report success return false or null.
 */
package com.nortaren.android.framework.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.List;

public class NoFolderAdapter implements FolderAdapter{
	
	/**
	 * May be null, so each query checks it before delegating.
	 */
	Adapter mAdapter=null;
	/**
	 * The only folder ID this adapter answers for.
	 */
	static final long ROOT_FOLDERID=0 ;
	
	public NoFolderAdapter(Adapter wrapedAdapter){
		mAdapter=wrapedAdapter;
	}
	
	public Adapter getAdapter(){
		return mAdapter;
	}
	
	public long getRootFolderID(){
		return ROOT_FOLDERID;
	}
	
	/**
	 * The observer is registered on the wrapped adapter as a DataSetObserver, so it is notified of
	 * that adapter's data changes; with no adapter the call does nothing.
	 */
	public void registerFolderAdapterObserver(FolderAdapterObserver obs) {
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(obs);
		}
	}

	public void unregisterFolderAdapterObserver(FolderAdapterObserver obs) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(obs);
		}
	}
	
	public int getCount(long folderID){
		return (mAdapter!=null)&&(folderID==ROOT_FOLDERID) ? mAdapter.getCount() : 0;
	}

	public Object getItem(long folderID, int position) {
		if((mAdapter!=null)&&(ROOT_FOLDERID==folderID)) {
			return mAdapter.getItem(position);
		}
		return null;
	}

	public long getItemId(long folderID, int position) {
		return (mAdapter!=null)&&(ROOT_FOLDERID==folderID) ? mAdapter.getItemId(position) : 0;
	}

	/**
	 * outIsFolder needs at least one slot; it is written only when a view is returned, otherwise
	 * it is left as it was and null is returned.
	 */
	public View getView(long folderID, int position, View convertView,ViewGroup parent,boolean[] outIsFolder) {
		if ((mAdapter != null)&&(ROOT_FOLDERID==folderID)) {
			outIsFolder[0]=false;
			return mAdapter.getView(position, convertView, parent);
		}
		return null;
	}

	public boolean hasStableIds(long folderID) {
		return (mAdapter!=null)&&(ROOT_FOLDERID==folderID) ? mAdapter.hasStableIds() : false;
	}

	public int getItemViewType(long folderID, int position) {
		return (mAdapter!=null)&&(ROOT_FOLDERID==folderID) ? mAdapter.getItemViewType(position) : 0;
	}
	
	/**
	 * Writes false into isFolder before delegating, even when the folder ID is not the root.
	 */
	public int getItemViewType(long folderID, int position, boolean[] isFolder) {
		isFolder[0]=false;
		return getItemViewType(folderID, position);
	}

	public int getViewTypeCount(long folderID) {
		if((mAdapter!=null)&&(ROOT_FOLDERID==folderID)){
			return mAdapter.getViewTypeCount();
		}
		return 0;
	}

	/**
	 * Any folder other than the root counts as empty.
	 */
	public boolean isEmpty(long folderID) {
		return (mAdapter!=null)&&(ROOT_FOLDERID==folderID) ? mAdapter.isEmpty() : true;
	}

	/**
	 * No folders can be made: the out arrays are left untouched and null is returned.
	 */
	public View createNewFolder(long parentFolderID, long[] newFolderID,int[] mNewFolderPos, boolean[] isOK, boolean informFolder) {
		return null;
	}

	public boolean moveItemsBetweenFolder(long sourceFolderID,List<Integer> sourcePositions, long targetFolderID,boolean informFolder) {
		return false;
	}

	public boolean moveItemsBetweenFolder(long sourceFolderID,List<Integer> sourcePositions, long targetFolderID,int targetPosition, boolean informFolder) {
		return false;
	}

	public boolean exchangePositionData(long folderID,int prePosition, int nextPosition, boolean informFolder) {
		return false;
	}

	/**
	 * Inserts and removals do nothing here; the wrapped adapter is never changed through this
	 * class.
	 */
	public void insert(long folderID, Object insertObject,int targetPos) {
	}

	public void insert(long folderID, List<Object> insertObject, int targetPos) {
	}

	public void remove(long folderID, Object removedObject, boolean updateNow) {
	}

	public void removeObjectList(long folderID, List<Object> removeList,boolean updateNow) {
	}

	public void remove(long folderID, int removeEleIndex, boolean updateNow) {
	}
	
	public void removePositionList(long folderID, List<Integer> removeList,boolean updateNow) {
	}
	
	public void update(long folderID, int position, Object object) {
	}

	public boolean isFolder(long folderId, int index) {
		return false;
	}

	public String getFolderName(long folderId) {
		return null;
	}
	
	public void setFolderName(long folderId, String strName) {
		
	}
}
