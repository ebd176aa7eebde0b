/*
 * Presents one folder of a FolderAdapter, picked by folder id, as a FolderContent. Counts,
 * removals and names go straight to the adapter under mFolderId. getViewAt returns each item
 * inside a CheckedViewGroup wrapper. It reuses a wrapper from the recycle bin when one is offered
 * for the position, and otherwise builds a new one. Folder items get a Folder view filled with
 * previews of their first children. A single observer slot holds whichever observer registered
 * last.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Implement for source-type folder
 *
 */
public class FolderContentFromAdapter implements FolderContent {
	protected FolderAdapter mFolderAdapter = null;
	/**
	 * Created in the constructor from the same context; setRecycleBin can swap in a shared bin
	 * before views are requested.
	 */
	protected AdapterViewRecyleBin mRecycleBin = null;
	protected Context mContext = null;
	protected FolderContentObserver mObserver = null;
	
	/**
	 * Read from the adapter once at construction; only setContentName changes it afterwards, and
	 * it does so for both this field and the adapter.
	 */
	protected String mName = null;
	/**
	 * Reported by getParentId and replaced by setContentId; no adapter call in this class uses it.
	 */
	protected long mParentId;
	protected long mFolderId;
	
	public FolderContentFromAdapter(Context con, FolderAdapter folderAdapter, long parentFolderId, long folderId) {
		mContext = con;
		mFolderAdapter = folderAdapter;
		mParentId = parentFolderId;
		mFolderId = folderId;
		
		mRecycleBin = new AdapterViewRecyleBin(con);
		// force update name use adapter
		mName = folderAdapter.getFolderName(mFolderId);
	}
	public void setRecycleBin(AdapterViewRecyleBin recycleBin) {
		mRecycleBin = recycleBin;
	}
	public FolderContentObserver getObserver() {
		return mObserver;
	}

    @Override
    public long getContentId() {
        return mFolderId;
    }
	@Override
	public int getItemCount() {
		// Reports zero items when no adapter is set, so callers can loop safely before one is
		// attached.
		return mFolderAdapter != null ? mFolderAdapter.getCount(mFolderId) : 0;
	}

	@Override
	public View getViewAt(int position, ViewGroup parent, boolean[] outIsReused) {
		// A non-null result means a wrapper built earlier by this method is reused, so its content
		// view and FolderLayoutParams are already in place.
		CheckedViewGroup recycleView = (CheckedViewGroup) mRecycleBin .obtainView(position);
		
		View retView;
		// Out-parameter filled by the adapter's getView to say whether the item at this position
		// is itself a folder.
		boolean[] isFolder = new boolean[1];
		CheckedViewGroup wrapView;
		if (recycleView == null) {
			wrapView = new CheckedViewGroup(mContext);

            retView = mFolderAdapter.getView(mFolderId, position, null, null, isFolder);
            // A view can only be added to one parent; detaching it from any previous parent keeps
            // setContentView from throwing IllegalStateException.
            if (retView != null && retView.getParent() != null) {
                ((ViewGroup) retView.getParent()).removeAllViews();
            }
            FolderLayoutParams layoutPara = null;
            if(isFolder[0]) {
                long tempFolderId = 0;
                layoutPara = new FolderLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        mFolderAdapter.getItemViewType(mFolderId, position), position, mFolderId,
                        mFolderAdapter.getItemId(mFolderId, position), isFolder[0]);

                // A folder item must be shown by a Folder, so any other view (or none) returned by
                // the adapter is replaced by a fresh Folder.
                if(retView == null || !(retView instanceof Folder)){
                    retView = new Folder(mContext);
                }
                tempFolderId = mFolderAdapter.getItemId(mFolderId,position);
                ((Folder) retView).setFolderAdapter(mFolderAdapter,tempFolderId);
                int itemCount = mFolderAdapter.getCount(tempFolderId);
                Log.i(" morgan", " folderId=" + tempFolderId + " itemCount=" + itemCount);
                if(mFolderAdapter.getCount(tempFolderId) > 0 ){
                    ArrayList<View> folderItemView = new ArrayList<View>();
                    int leftFolderItem = mFolderAdapter.getCount(tempFolderId);
                    // The preview holds at most four items; for example, a child folder with 7
                    // items gives 4 preview views and one with 2 items gives 2.
                    int item = Math.min(4, leftFolderItem);
                    for(int i =0;i < item;i++){
                        // The flag is cleared before each call, so a true value left over from the
                        // outer folder or an earlier preview item is not read as this item's flag.
                        isFolder[0] = false;
                        /*Get the preview items of this folder, four at most*/
                        View v = mFolderAdapter.getView(tempFolderId, i, null, null,isFolder);
                        // A nested folder with no view from the adapter still gets a Folder, so it
                        // can be given its adapter and item count below.
                        if(isFolder[0] && v == null){
                            v = new Folder(mContext);
                        }
                        if(isFolder[0]){
                            long itemFolderId = mFolderAdapter.getItemId(tempFolderId,i);
                            if(mFolderAdapter != null ) {
                                if(v instanceof Folder){
                                    ((Folder)v).setFolderAdapter(mFolderAdapter,itemFolderId);
                                    int childFolderItemCount = mFolderAdapter.getCount(itemFolderId);
                                    ((Folder)v).setTextViewStatus(childFolderItemCount);
                                }

                            }
                         }
                        folderItemView.add(v);
                    }
                    ((Folder) retView).setFolderItemView(folderItemView);
                }
            }else {
                layoutPara = new FolderLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        mFolderAdapter.getItemViewType(mFolderId, position), position, mFolderId,
                        mFolderAdapter.getItemId(mFolderId, position), isFolder[0]);
            }

			// The params record view type, position, containing folder id, item id and folder
			// flag, and the reuse path later reads them back from the wrapper.
			wrapView.setLayoutParams(layoutPara);
			wrapView.setContentView(retView);
			
			// A freshly built wrapper is never reported as reused.
			outIsReused[0]=false;
			
		} else {
			View convertView = recycleView.getContentView();
			// The old content is detached first, so the adapter can rebind it as convertView
			// without it still sitting inside the wrapper.
			recycleView.detachView(convertView);
			retView = mFolderAdapter.getView(mFolderId, position, convertView, recycleView, isFolder);
			if (retView.getParent() != null) {
				((ViewGroup) retView.getParent()).removeAllViews();
			}
			
			// Only when the adapter hands back the same instance does the caller learn that the
			// view was reused; a new instance replaces the wrapper's content.
			if (retView == convertView) {
				recycleView.attachView(retView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				outIsReused[0] = true;
			} else {
				recycleView.setContentView(retView);
				outIsReused[0] = false;
			}
			wrapView = recycleView;
			// The wrapper keeps its existing FolderLayoutParams, and only its stored position is
			// updated for the new slot.
			FolderLayoutParams layoutPara = (FolderLayoutParams) wrapView.getLayoutParams();
			if(isFolder[0]) {
				layoutPara.setPosition(mFolderAdapter.getItemViewType(mFolderId, position), position);
			}else {
				layoutPara.setPosition(position);
			}	
			wrapView.setLayoutParams(layoutPara);
		}
		
		return wrapView;
	}

	@Override
	public void recycleView(View reusedView) {
	}

	@Override
	public void registerContentObserver(FolderContentObserver folderObserver) {
		// Replaces any earlier observer; only one is held at a time.
		mObserver = folderObserver;
	}

	@Override
	public boolean unregisterContentObserver(FolderContentObserver folderObserver) {
		boolean result = false;
		// Matched by identity, so only the observer currently held is cleared; any other observer
		// leaves the slot alone and returns false.
		if (mObserver == folderObserver) {
			mObserver = null;
			result = true;
		}
		return result;
	}

	@Override
	public void remove(Object object, boolean invalid) {
		if (mFolderAdapter != null) {
			mFolderAdapter.remove(mFolderId, object, invalid);
		}
	}

	
	@Override
	public void remove(int position, boolean invalid) {
		if (mFolderAdapter != null) {
			mFolderAdapter.remove(mFolderId, position, invalid);
		}
	}

	
	public boolean setContentId(long parentId, long selfId) {
		this.mParentId = parentId;
		// Only the ids change here; mName keeps the name read for the old folder.
		this.mFolderId = selfId;
		return true;
	}
	
	@Override
	public long getParentId() {
		return mParentId;
	}

	@Override
	public void setContentName(String name) {
		mName = name;
		// The name is stored locally and also written back to the adapter under the current folder
		// id.
		mFolderAdapter.setFolderName(mFolderId, mName);
	}

	@Override
	public String getContentName() {
		return mName;
	}

	@Override
	public void getViewPosition(View view, int[] retFolderId,int[] retInd, boolean[] isFolder) {
		FolderLayoutParams layoutParams = (FolderLayoutParams)view.getLayoutParams();
	}


}
