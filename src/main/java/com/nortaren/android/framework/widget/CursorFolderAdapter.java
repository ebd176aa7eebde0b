/*
 * Presents rows from several cursors as a tree of folders. Each folder's rows are mirrored in
 * mFolderData, keyed by folder id, as a list of single-entry maps from the row's _id to the value
 * getDataFromCursor built for it. The base folder reads the adapter's own cursor and the top
 * folder reads mTopFolderCursor; any other folder opens a cursor through getCursorByFolderId and
 * closes it after use. isSynEnable picks the source of truth: when true, counts and ids are read
 * from cursors, and when false, the cached lists, with their local inserts, removals and moves,
 * decide what is shown. Edits to the lists notify the registered observers when mNotifyOnChange
 * allows it; most edits notify only when isSynEnable is false.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CursorFolderAdapter extends CursorAdapter implements
		FolderAdapter {

	// handle all related cursor and folder data.

	public static final String TAG = "CursorFolderAdapter";
	/**
	 * Default only; init replaces both root and base ids with the subclass's getRootFolderId().
	 */
	public static final long ROOT_FOLDER_ID = 0; // default root folder id
	public static final String POSITION = "position";
	public static final String PARENT = "parent";
	public static final String ID = "id";
	public static final String ORIGINAL_PARENT = "original_parent";
	public static final String ORIGINAL_POSITION = "original_position";
	/**
	 * Marks that no top folder is set; mTopFolderId keeps it until swapTopCursor receives a
	 * non-null cursor.
	 */
	public static final long INVALIDE_ID = -1;

	private Context mContext;

	/**
	 * Folder whose rows come from the CursorAdapter's own cursor (getCursor()); getView(int, View,
	 * ViewGroup) always shows this folder.
	 */
	private long mBaseFolderId = ROOT_FOLDER_ID;
	private long mTopFolderId = INVALIDE_ID;

	// key : folder id , value : data list in the folder id
	private Map<Long, ArrayList<Map<Long, Object>>> mFolderData;
	/**
	 * Per-folder list as last loaded by updateFolderData. The list is copied, so reordering
	 * mFolderData leaves it unchanged, but the entry maps are shared, so update() changes values
	 * seen through both.
	 */
	private Map<Long, ArrayList<Map<Long, Object>>> mOriginalFolderData;
	/**
	 * Names set through setFolderName; getFolderName gives "" for ids not stored here.
	 */
	private Map<Long, String> mFolderName;
	/**
	 * Cursor for the top folder, held outside CursorAdapter; changeTopCursor closes the one it
	 * replaces.
	 */
	private Cursor mTopFolderCursor;

	/**
	 * Observers are notified from the last registered to the first.
	 */
	ArrayList<FolderAdapterObserver> mObservers = new ArrayList<FolderAdapterObserver>();
	/**
	 * Gates every notification sent from this class, whatever the sync mode.
	 */
	private boolean mNotifyOnChange = true;
	/**
	 * Value returned by getRootFolderID; swapBaseCursor and changeBaseCursor keep it equal to
	 * mBaseFolderId.
	 */
	long mRootFolderId = ROOT_FOLDER_ID;

	/**
	 * True: counts and ids come from cursors and folder reloads rebuild the cache. False: cached
	 * lists win, cached folders are never reloaded, and edit methods notify observers.
	 */
	private boolean isSynEnable = true;

	public CursorFolderAdapter(Context context) {
		super(context, null);
		init(context, null);
	}

	public CursorFolderAdapter(Context context, Cursor c) {
		super(context, c);
		init(context, c);
	}

	public CursorFolderAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context, c);
	}

	/**
	 * Runs inside the constructors, so getRootFolderId and getDataFromCursor are called before the
	 * subclass's own field initialisers have run. With the one-argument constructor the cursor is
	 * null, updateFolderData stores nothing, and the root folder is loaded lazily on first access.
	 */
	private void init(Context context, Cursor cursor) {
		mContext = context;
		mRootFolderId = getRootFolderId();
		mBaseFolderId = mRootFolderId;

		mFolderData = new HashMap<Long, ArrayList<Map<Long, Object>>>();
		mOriginalFolderData = new HashMap<Long, ArrayList<Map<Long, Object>>>();

		mFolderName = new HashMap<Long, String>();
		updateFolderData(mRootFolderId, cursor);
	}

	/**
	 * outFolderId[0] is read as input first: if that id already has a folder list, the method
	 * returns null without changes. A negative outPosition[0] means append; for a parent holding 5
	 * entries it becomes 5. After the subclass's createNewFolder succeeds, the placeholder entry
	 * {newId: null} goes into the parent and an empty list is registered under newId, which lets
	 * getItemViewType report the entry as a folder.
	 */
	@Override
	public View createNewFolder(long folderID, long[] outFolderId,
			int[] outPosition, boolean[] outIsOk, boolean isNotification) {
		View newFolderView = null;
		if (mFolderData.containsKey(outFolderId[0]))
			return newFolderView; // folder id already exists

		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			// updateFolderData copies every row into the cache before returning, so closing the
			// cursor right after is fine.
			updateFolderData(folderID, cursor);
			cursor.close();
		}

		if (outPosition[0] < 0) {
			outPosition[0] = mFolderData.get(folderID).size();
		}

		outIsOk[0] = createNewFolder(folderID, outFolderId);
		if (!outIsOk[0])
			return newFolderView;
		Map<Long, Object> valueElements = new HashMap<Long, Object>();
		valueElements.put(outFolderId[0], null);
		mFolderData.get(folderID).add(outPosition[0], valueElements);

		ArrayList<Map<Long, Object>> alFolderList = new ArrayList<Map<Long, Object>>();
		mFolderData.put(outFolderId[0], alFolderList);

		if (!isSynEnable && isNotification && mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged();
			}
		} // observer the data set event.

		newFolderView = new Folder(mContext);

		return newFolderView;
	}

	/**
	 * Swaps two entries of a folder's cached list; the cursor is not touched. The folder is loaded
	 * from its cursor first if it is not cached.
	 */
	@Override
	public boolean exchangePositionData(long folderID, int oldPosition,
			int newPosition, boolean isNotification) {
		boolean bRet = false;
		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			updateFolderData(folderID, cursor);
			cursor.close();
		}

		if (mFolderData.get(folderID).get(oldPosition) == null
				|| mFolderData.get(folderID).get(newPosition) == null)
			return bRet;

		Map<Long, Object> oldIDs = mFolderData.get(folderID).get(oldPosition);
		Map<Long, Object> newIDs = mFolderData.get(folderID).get(newPosition);

		ArrayList<Map<Long, Object>> alList = mFolderData.get(folderID);
		alList.set(oldPosition, newIDs);
		alList.set(newPosition, oldIDs);

		bRet = true;

		if (!isSynEnable && isNotification && mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged(folderID, false);
			}
			// observer the data set event.

		}

		return bRet;
	}

	/**
	 * In synced mode, or for a folder not yet cached, the count is read from the folder's cursor,
	 * and the first call also seeds the cache. Otherwise the cached list size is returned, so
	 * local inserts and removals are counted.
	 */
	@Override
	public int getCount(long folderID) {
		int count = 0;
		if (isSynEnable || !mFolderData.containsKey(folderID)) {

			if (folderID == mBaseFolderId) {
				if (!mFolderData.containsKey(folderID)) {
					updateFolderData(folderID, getCursor());
				}
				count = getCursor().getCount();
			} else if (folderID == mTopFolderId) {
				if (!mFolderData.containsKey(folderID)) {
					updateFolderData(folderID, mTopFolderCursor);
				}
				count = mTopFolderCursor.getCount();
			} else {
				Cursor cursor = getCursorByFolderId(folderID);
				if (!mFolderData.containsKey(folderID)) {
					updateFolderData(folderID, cursor);
				}

				count = cursor.getCount();
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			count = mFolderData.get(folderID).size();
		}
		return count;
	}

	@Override
	public Object getItem(long folderID, int position) {
		Object obj = null;
		if (!isSynEnable) {
			Object objCache = getItemData(folderID, position);
			if (objCache != null) {
				obj = getCursorFromData(objCache);
				((Cursor) obj).moveToFirst();
				return obj;
			}
		}
		if (folderID == mBaseFolderId) {
			obj = super.getItem(position);
		} else if (folderID == mTopFolderId) {
			if (null != mTopFolderCursor) {
				mTopFolderCursor.moveToPosition(position);
				obj = mTopFolderCursor;
			}
		} else {
			Cursor cursor = getCursorByFolderId(folderID);
			obj = cursor;
			if (!mFolderData.containsKey(folderID)) {
				updateFolderData(folderID, cursor);
			}
			cursor.moveToPosition(position);
		}
		return obj;
	}

	@Override
	public long getItemId(long folderID, int position) {
		long itemID = 0;
		if (isSynEnable || !mFolderData.containsKey(folderID)) {
			if (folderID == mBaseFolderId) {
				if (!mFolderData.containsKey(folderID)) {
					updateFolderData(folderID, getCursor());
				}
				itemID = super.getItemId(position);
			} else if (folderID == mTopFolderId) {
				if (!mFolderData.containsKey(folderID)) {
					updateFolderData(folderID, mTopFolderCursor);
				}
				mTopFolderCursor.moveToPosition(position);
				int colIndex = mTopFolderCursor.getColumnIndexOrThrow("_id");
				itemID = mTopFolderCursor.getLong(colIndex);
			} else {
				Cursor cursor = getCursorByFolderId(folderID);

				if (!mFolderData.containsKey(folderID)) {
					updateFolderData(folderID, cursor);
				}
				cursor.moveToPosition(position);
				int colIndex = cursor.getColumnIndexOrThrow("_id");
				itemID = cursor.getLong(colIndex);

				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			itemID = mFolderData.get(folderID).get(position).keySet()
					.iterator().next();
		}
		return itemID;
	}

	/**
	 * One view type for every item, matching getViewTypeCount.
	 */
	@Override
	public int getItemViewType(long folderID, int position) {
		return 0;
	}

	/**
	 * Unsynced entries with a cached value are classified by isFolder(Object). Otherwise an item
	 * whose id is itself a key of mFolderData, e.g. one made by createNewFolder, counts as a
	 * folder before the subclass is asked.
	 */
	@Override
	public int getItemViewType(long folderID, int position, boolean[] outIsFolder) {
		if (!isSynEnable) {
			Object objCache = getItemData(folderID, position);
			if (objCache != null) {
				outIsFolder[0] = isFolder(objCache);
				return 0;
			}
		}
		long objID = getItemId(folderID, position);
		if (mFolderData.containsKey(objID)) {
			outIsFolder[0] = true;
		} else {
			outIsFolder[0] = isFolder(folderID, position);
		}
		return 0;
	}

	@Override
	public long getRootFolderID() {
		return mRootFolderId;
	}

	/**
	 * Picks a data source, either the cached value (unsynced and present) or a positioned cursor,
	 * then creates a view or reuses convertView. Reuse happens only when the convertView's kind
	 * (Folder or not) matches the item's kind, so a folder view is never bound to a plain row.
	 */
	@Override
	public View getView(long folderID, int position, View convertView,
			ViewGroup parent, boolean[] outIsFolder) {
		View viewRet = null;

		getItemViewType(folderID, position, outIsFolder);
		Object objCache = null;
		Cursor cursor = null;
		if (!isSynEnable) {
			objCache = getItemData(folderID, position);
			if (objCache == null) {
				cursor = (Cursor) getItem(folderID, position);
			}

		}
		if (cursor == null)
			cursor = (Cursor) getItem(folderID, position);

		if (outIsFolder[0]) {
			if (convertView == null || !(convertView instanceof Folder)) {
				if (!isSynEnable) {
					if (objCache != null) {
						viewRet = newView(mContext, objCache, parent);
					} else {
						viewRet = newView(mContext, cursor, parent);
					}
				} else {
					viewRet = newView(mContext, cursor, parent);
				}
			} else {
				viewRet = convertView;
			}
		} else {
			if (convertView == null || convertView instanceof Folder) {
				if (!isSynEnable) {
					if (objCache != null) {
						viewRet = newView(mContext, objCache, parent);
					} else {
						viewRet = newView(mContext, cursor, parent);
					}
				} else {
					viewRet = newView(mContext, cursor, parent);
				}
			} else {
				viewRet = convertView;
			}
		}
		if (!isSynEnable) {
			if (objCache != null) {
				bindView(viewRet, mContext, objCache);
			} else {
				bindView(viewRet, mContext, cursor);
			}
		} else {
			bindView(viewRet, mContext, cursor);
		}
		if (cursor != null) {
			// Base and top cursors are long-lived and owned elsewhere; only the per-call cursor of
			// another folder is closed here.
			if (folderID != mBaseFolderId && folderID != mTopFolderId)
				cursor.close();
		}
		return viewRet;
	}

	/**
	 * ListView entry point; the folder flag is computed but discarded.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean[] blOutIsFolder = new boolean[1];
		return getView(mBaseFolderId, position, convertView, parent,
				blOutIsFolder);
	}

	@Override
	public int getViewTypeCount(long folderID) {
		return 1;
	}

	@Override
	public boolean hasStableIds(long folderID) {
		return false;
	}

	/**
	 * A Cursor is read at its current row: its _id becomes the key and getDataFromCursor the
	 * value. Position must lie in 0..size, as ArrayList.add requires. Observers are notified in
	 * either sync mode, subject only to mNotifyOnChange.
	 */
	@Override
	public void insert(long folderID, Object object, int position) {

		if (object == null)
			return;

		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			updateFolderData(folderID, cursor);
			cursor.close();
		}

		Map<Long, Object> valueElements = new HashMap<Long, Object>();

		if (object instanceof Cursor) {
			Cursor incommingCursor;
			incommingCursor = (Cursor) object;

			int colCurIndex = incommingCursor.getColumnIndexOrThrow("_id");
			long index = incommingCursor.getLong(colCurIndex);
			Object obj = getDataFromCursor(incommingCursor);
			valueElements.put(index, obj);
			incommingCursor.getPosition();
		}

		mFolderData.get(folderID).add(position, valueElements);

		if (mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged(folderID, false);
			}
			// observer the data set event.
		}
	}

	/**
	 * Objects land on consecutive positions in list order: position 2 with three objects fills 2,
	 * 3 and 4.
	 */
	@Override
	public void insert(long folderID, List<Object> objectList, int position) {

		if (objectList == null)
			return;

		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			updateFolderData(folderID, cursor);
			cursor.close();
		}

		for (int index = 0; index < objectList.size(); index++) {
			Map<Long, Object> valueElements = new HashMap<Long, Object>();

			if (objectList.get(index) instanceof Cursor) {
				Cursor incommingCursor;
				incommingCursor = (Cursor) objectList.get(index);

				int colCurIndex = incommingCursor.getColumnIndexOrThrow("_id");
				long indexCur = incommingCursor.getLong(colCurIndex);
				Object obj = getDataFromCursor(incommingCursor);
				valueElements.put(indexCur, obj);
				incommingCursor.getPosition();
			}

			mFolderData.get(folderID).add(position + index, valueElements);
		}

		if (mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged(folderID, false);
			}
			// observer the data set event.
		}
	}

	@Override
	public boolean isEmpty(long folderID) {
		return (getCount(folderID) == 0);
	}

	/**
	 * Start position 0 places the moved items at the front of the target folder.
	 */
	@Override
	public boolean moveItemsBetweenFolder(long oldFolderId,
			List<Integer> itemPosition, long targetFolderId,
			boolean isNotification) {
		return moveItemsBetweenFolder(oldFolderId, itemPosition,
				targetFolderId, 0, isNotification);
	}

	/**
	 * In synced mode the subclass performs the move first; the cached lists are then updated in
	 * both modes. Copying walks itemPosition backwards, inserting each entry at startPosition, so
	 * the target keeps the caller's order: [1,4] with start 0 inserts e4, then e1, giving [e1, e4,
	 * ...]. Removal walks the sorted positions from the end, so with ascending order [1,4] removes
	 * 4 before 1 and the smaller index keeps its meaning.
	 */
	@Override
	public boolean moveItemsBetweenFolder(long oldFolderId,
			List<Integer> itemPosition, long targetFolderId, int startPosition,
			boolean isNotification) {
		boolean bRet = false;
		if (itemPosition == null || itemPosition.isEmpty())
			return bRet;
		if (isSynEnable)
			bRet = moveItemsBetweenFolder(oldFolderId, itemPosition,
					targetFolderId, startPosition);
		if (!mFolderData.containsKey(oldFolderId)
				|| mFolderData.get(oldFolderId) == null) {
			Cursor cursorNotify = getCursorByFolderId(oldFolderId);
			updateFolderData(oldFolderId, cursorNotify);
			cursorNotify.close();
		}

		if (!mFolderData.containsKey(targetFolderId)
				|| mFolderData.get(targetFolderId) == null) {
			Cursor cursorNotify = getCursorByFolderId(targetFolderId);
			updateFolderData(targetFolderId, cursorNotify);
			cursorNotify.close();
		}
		// move data
		for (int indexP = itemPosition.size() - 1; indexP >= 0; --indexP) {
			int position = itemPosition.get(indexP);
			Map<Long, Object> obj = mFolderData.get(oldFolderId).get(position);
			mFolderData.get(targetFolderId).add(startPosition, obj);
		}

		QuickSort.sort(itemPosition);
		// remove data
		for (int indexP = itemPosition.size() - 1; indexP >= 0; --indexP) {
			int position = itemPosition.get(indexP);
			mFolderData.get(oldFolderId).remove(position);
		}

		bRet = true;

		if (!isSynEnable && isNotification && mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged();
			}
			// observer the data set event.
		}
		return bRet;
	}

	/**
	 * The object is either a cached value or a Cursor, depending on the source getView chose.
	 */
	abstract public View newView(Context context, Object object,
			ViewGroup parent);

	/**
	 * Removes the first entry whose key equals the cursor's _id. That id's own folder list is
	 * dropped too, so a removed folder's contents leave the cache.
	 */
	@Override
	public void remove(long folderID, Object object, boolean isNotification) {

		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			updateFolderData(folderID, cursor);
			cursor.close();
		}

		long removalID = 0;
		if (object instanceof Cursor) {
			Cursor incommingCursor;
			incommingCursor = (Cursor) object;

			int colCurIndex = incommingCursor.getColumnIndexOrThrow("_id");
			removalID = incommingCursor.getLong(colCurIndex);
		}

		ArrayList<Map<Long, Object>> alList = mFolderData.get(folderID);

		if (null != alList) {
			for (int index = 0; index < alList.size(); index++) {
				long id = alList.get(index).keySet().iterator().next();
				if (id == removalID) {
					// also drop the data of a removed folder
					if (mFolderData.containsKey(removalID))
						mFolderData.remove(removalID);
					alList.remove(index);
					break;
				}
			}
		}

		if (!isSynEnable && isNotification && mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged(folderID, false);
			}
			// observer the data set event.
		}
	}

	/**
	 * Each object is searched for across the whole folder list, and only its first match is
	 * removed.
	 */
	@Override
	public void removeObjectList(long folderID, List<Object> objects,
			boolean isNotification) {

		if (objects == null)
			return;
		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			updateFolderData(folderID, cursor);
			cursor.close();
		}

		long removalID = 0;
		for (int index = 0; index < objects.size(); index++) {
			if (objects.get(index) instanceof Cursor) {
				Cursor incommingCursor;
				incommingCursor = (Cursor) objects.get(index);

				int colCurIndex = incommingCursor.getColumnIndexOrThrow("_id");
				removalID = incommingCursor.getLong(colCurIndex);
			}

			ArrayList<Map<Long, Object>> alList = mFolderData.get(folderID);
			if (null != alList) {
				for (int indexList = 0; indexList < alList.size(); indexList++) {
					long id = alList.get(indexList).keySet().iterator().next();
					if (id == removalID) {
						// also drop the data of a removed folder
						if (mFolderData.containsKey(removalID))
							mFolderData.remove(removalID);
						alList.remove(indexList);
						break;
					}
				}
			}
		}

		if (!isSynEnable && isNotification && mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged(folderID, false);
			}
			// observer the data set event.
		}
	}

	/**
	 * The entry's key is read before removal so the entry's own folder list can be dropped with
	 * it.
	 */
	@Override
	public void remove(long folderID, int position, boolean isNotification) {

		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			updateFolderData(folderID, cursor);
			cursor.close();
		}

		ArrayList<Map<Long, Object>> alList = mFolderData.get(folderID);

		if (null != alList) {
			long removeId = alList.get(position).keySet().iterator().next();
			// also drop the data of a removed folder
			if (mFolderData.containsKey(removeId))
				mFolderData.remove(removeId);
			alList.remove(position);
		}

		if (!isSynEnable && isNotification && mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged(folderID, false);
			}
			// observer the data set event.
		}

	}

	/**
	 * Entries are collected before any removal, so index shifts cannot skip items: deleting [0,2]
	 * from [a,b,c] collects a and c and then removes them. remove(Object) matches by map equality,
	 * i.e. by key and value.
	 */
	@Override
	public void removePositionList(long folderID,
			List<Integer> deletionAbsolutePos, boolean isNotification) {
		if (deletionAbsolutePos == null
				|| deletionAbsolutePos.size() == 0)
			return;
		if (!mFolderData.containsKey(folderID)
				|| mFolderData.get(folderID) == null) {
			Cursor cursor = getCursorByFolderId(folderID);
			updateFolderData(folderID, cursor);
			cursor.close();
		}
		QuickSort.sort(deletionAbsolutePos);
		ArrayList<Map<Long, Object>> alList = mFolderData.get(folderID);
		ArrayList<Map<Long, Object>> deleteList = new ArrayList<Map<Long, Object>>();

		if (null != alList) {
			for (int index = 0; index < deletionAbsolutePos.size(); index++) {
				deleteList.add(alList.get(deletionAbsolutePos.get(index)));
			}
		}

		for (int index = 0; index < deleteList.size(); index++) {
			long id = deleteList.get(index).keySet().iterator().next();
			if (mFolderData.containsKey(id))
				mFolderData.remove(id);
			alList.remove(deleteList.get(index));
		}

		if (!isSynEnable && isNotification && mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged(folderID, false);
			}
			// observer the data set event.
		}

	}

	@Override
	public void registerFolderAdapterObserver(FolderAdapterObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void unregisterFolderAdapterObserver(FolderAdapterObserver observer) {
		mObservers.remove(observer);
	}

	/**
	 * Replaces the value of an existing entry and keeps its key; no observer is notified.
	 */
	@Override
	public void update(long folderID, int position, Object object) {
		if (mFolderData.containsKey(folderID)
				&& mFolderData.get(folderID).get(position) != null) {
			long valueID = mFolderData.get(folderID).get(position).keySet()
					.iterator().next();
			mFolderData.get(folderID).get(position).put(valueID, object);
		}
	}

	/**
	 * Makes folderID both base and root, rebuilds its cache from newCursor and notifies with the
	 * flag true. Returns the previous cursor from swapCursor without closing it. A null cursor
	 * leaves the ids and cache unchanged.
	 */
	public Cursor swapBaseCursor(long folderID, Cursor newCursor) {
		if (newCursor != null) {
			mBaseFolderId = folderID;
			mRootFolderId = folderID;

			updateFolderData(folderID, newCursor);

			if (mNotifyOnChange) {
				for (int index = mObservers.size() - 1; index >= 0; --index) {
					mObservers.get(index).onChanged(folderID, true);
				}
			}
		}
		return super.swapCursor(newCursor);
	}

	/**
	 * Returns the previous top cursor unclosed; the caller owns it. A null newCursor changes
	 * nothing and returns the current top cursor.
	 */
	public Cursor swapTopCursor(long folderID, Cursor newCursor) {
		Cursor oldCursor = mTopFolderCursor;

		if (newCursor != null) {
			mTopFolderId = folderID;
			mTopFolderCursor = newCursor;

			updateFolderData(folderID, newCursor);

			if (mNotifyOnChange) {
				for (int index = mObservers.size() - 1; index >= 0; --index) {
					mObservers.get(index).onChanged(folderID, true);
				}
			}
		}
		return oldCursor;
	}

	/**
	 * Runs for a null cursor too; CursorAdapter.changeCursor closes the previous base cursor.
	 */
	public void changeBaseCursor(long folderID, Cursor newCursor) {
		mBaseFolderId = folderID;
		mRootFolderId = folderID;

		updateFolderData(folderID, newCursor);

		super.changeCursor(newCursor);

		if (mNotifyOnChange) {
			for (int index = mObservers.size() - 1; index >= 0; --index) {
				mObservers.get(index).onChanged();
			}
		}
	}

	/**
	 * The identity check matters because a null newCursor makes swapTopCursor return the current
	 * cursor, which must stay open.
	 */
	public void changeTopCursor(long folderID, Cursor newCursor) {
		Cursor oldCursor = swapTopCursor(folderID, newCursor);
		if (oldCursor != null && oldCursor != mTopFolderCursor) {
			oldCursor.close();
		}
	}

	/**
	 * Unsynced, an already cached folder is kept so local edits survive; synced, it is rebuilt
	 * from the cursor. Any cached list keyed by a row's id is dropped, so a child folder reloads
	 * lazily later. A null cursor stores nothing and returns false; an empty cursor stores an
	 * empty list and returns true. The cursor is left past its last row.
	 */
	private boolean updateFolderData(long folderID, Cursor cursor) {

		boolean bRet = false;
		if (!isSynEnable) {
			if (mFolderData.containsKey(folderID))
				return bRet;
		}
		ArrayList<Map<Long, Object>> indexList = new ArrayList<Map<Long, Object>>();

		int pos = 0;
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				int colCurIndex = cursor.getColumnIndexOrThrow("_id");
				do {
					Map<Long, Object> objectList = new HashMap<Long, Object>();
					long index = cursor.getLong(colCurIndex);
					Object obj = getDataFromCursor(cursor);
					objectList.put(index, obj);

					// drop stale data kept under this item's id
					if (mFolderData.containsKey(index)) {
						mFolderData.remove(index);
					}
					indexList.add(objectList);
					pos++;
				} while (cursor.moveToNext());

			}

			mFolderData.put(folderID, indexList);
			mOriginalFolderData.put(folderID, new ArrayList<Map<Long, Object>>(indexList));

			bRet = true;

		}
		return bRet;
	}

	/**
	 * putAll copies the map entries only; the lists put into the caller's maps are the same list
	 * objects this adapter edits.
	 */
	public void getFolderData(
			Map<Long, ArrayList<Map<Long, Object>>> foldersInfo,
			Map<Long, ArrayList<Map<Long, Object>>> foldersOriginalInfo) {
		if (foldersInfo != null) {
			foldersInfo.putAll(mFolderData);
		}
		if (foldersOriginalInfo != null) {
			foldersOriginalInfo.putAll(mOriginalFolderData);
		}
	}

	@Override
	public String getFolderName(long folderID) {
		String str = mFolderName.get(folderID);
		if (str == null) {
			str = "";
		}
		return str;
	}

	/**
	 * An unchanged name returns early, so updateFolderName runs only on a real change.
	 */
	@Override
	public void setFolderName(long folderID, String strName) {
		if (strName.compareTo(getFolderName(folderID)) == 0)
			return;
		mFolderName.put(folderID, strName);
		updateFolderName(folderID, strName);
	}

	public void setNotifyOnChange(boolean notifyOnChange) {
		mNotifyOnChange = notifyOnChange;
	}

	public long getBaseFolderId() {
		return mBaseFolderId;
	}

	/**
	 * Returns INVALIDE_ID until swapTopCursor has received a non-null cursor.
	 */
	public long getTopFolderId() {
		return mTopFolderId;
	}

	/**
	 * Returns null when the folder is not cached or when the entry's value is null, as for a
	 * folder placeholder from createNewFolder. An index outside the list throws from
	 * ArrayList.get.
	 */
	private Object getItemData(long parentId, int index) {
		Object objRet = null;

		if ((mFolderData.get(parentId) != null)
				&& mFolderData.get(parentId).get(index) != null) {
			long id = mFolderData.get(parentId).get(index).keySet().iterator()
					.next();
			objRet = mFolderData.get(parentId).get(index).get(id);
		}
		return objRet;
	}

	/**
	 * Logs each cached folder id with the entry keys and their positions at debug level.
	 */
	private void printData() {
		Map<Long, ArrayList<Map<Long, Object>>> map = mFolderData;

		Set<Long> keys = map.keySet();
		Iterator<Long> i = keys.iterator();

		while (i.hasNext()) {
			Long key = i.next();
			Log.d(TAG, "key:" + key);

			ArrayList<Map<Long, Object>> indexList = map.get(key);

			for (int j = 0; j < indexList.size(); j++) {
				Log.d(TAG,
						"key:"
								+ key
								+ "value:"
								+ indexList.get(j).keySet().iterator().next()
								+ "position:" + j);

			}
		}

	}

	/**
	 * Switching modes changes where reads come from, whether cached folders are reloaded, and
	 * whether edits notify observers.
	 */
	public void setSynEnable(boolean isSynEnable) {
		this.isSynEnable = isSynEnable;
	}

	// /// abstract functions

	// Data related
	public abstract void updateData(long folderID);

	/**
	 * Returns a new cursor on each call; the callers here close it, except getItem, which hands it
	 * to its own caller.
	 */
	public abstract Cursor getCursorByFolderId(long folderID);

	public abstract long getRootFolderId();

	/**
	 * Reads the cursor's current row; the result becomes the cached value for that row's _id.
	 */
	abstract public Object getDataFromCursor(Cursor cursor);

	/**
	 * Inverse of getDataFromCursor; getItem moves the returned cursor to its first row.
	 */
	abstract public Cursor getCursorFromData(Object obj);

	abstract public boolean isFolder(Object objCache);

	@Override
	abstract public boolean isFolder(long folderID, int position);

	/**
	 * The caller then uses outFolderId[0] as the new folder's key; returning false stops before
	 * the cache is changed.
	 */
	abstract public boolean createNewFolder(long folderID, long[] outFolderId);

	/**
	 * Called only in synced mode, before the cached lists are rearranged.
	 */
	abstract public boolean moveItemsBetweenFolder(long oldFolderId,
			List<Integer> itemPosition, long targetFolderId, int startPosition);

	// View related
	abstract public void bindView(View view, Context context, Object object);

	// update the folder name
	abstract public void updateFolderName(long folderID, String folderName);

}
