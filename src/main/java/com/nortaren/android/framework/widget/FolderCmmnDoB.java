/*
 * Turns taps and long presses on folder grid cells into actions, reading the shared normal or edit
 * state from the TopChannelInterface on every event. In normal state, a tap on a folder's name
 * opens its rename dialog; otherwise the click listener runs, and a folder opens unless the
 * listener handles the tap. In edit state, a tap toggles the cell's check mark and its
 * selection-record entry. A long press in normal state enters edit state; in edit state it does
 * nothing, and setDragEnable has no effect.
 */
package com.nortaren.android.framework.widget;

import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class FolderCmmnDoB implements  FolderDisplayerCmmnDo {
	ContentDisplayLayer mContentDisplayer = null;
	TopChannelInterface  mTopChannel = null;
	GridViewEx.OnItemClickListener mClickListener = null;
	GridViewEx.OnItemLongPressListener mLongPressListener = null;
	boolean mMultiSelectEnable = true;
	// 1: normal state, 2: multi-select state
	int mState ;
	
	/**
	 * Takes the initial state from the top channel, though every event rereads it.
	 */
	public FolderCmmnDoB(ContentDisplayLayer displayer,TopChannelInterface topChannel){
		mContentDisplayer = displayer;
		mTopChannel  = topChannel;
		mState = topChannel.getTopState();
	}
	
	
	/**
	 * Returns true when a tap is handled in normal or edit state. Returns false for null or
	 * disabled views and for any other state. Views are cast to CheckedViewGroup and their params
	 * to FolderLayoutParams.
	 */
	@Override
	public boolean doClick(MotionEvent event, View view, FolderContentDisplay commander) {
		boolean  ret = false;
		if(null!=view && view.isEnabled()) {
		mState = mTopChannel.getTopState();	
		if (   mState ==   TopChannelInterface.TOP_STATE_NORMAL){
			ret = true;
			FolderLayoutParams param = (FolderLayoutParams)view.getLayoutParams();
			int viewPosition = param.mPosition;
			long  sourceFolderId = param.mFolderId;
			long  folderId = param.mId;
			boolean  isFolder = param.isFolder();
		
		    if (isFolder&&(((CheckedViewGroup)view).getContentView()	 instanceof Folder)){
	            Folder changeFolder= ((Folder) ((CheckedViewGroup) view)
						.getContentView());
	            boolean Changed = changeFolder.changeName(event,	commander.getFolderContent());
		
		        if (Changed) { return true; }
		    }
		    // If the listener returns false, or no listener is set, a tapped folder is opened
		    // through the content displayer.
		    mClickListener = mTopChannel.getItemClickListener();
			if  (null != mClickListener)  {
				if( !mClickListener.onItemClick(((CheckedViewGroup)view).getContentView(), viewPosition, param.mId , isFolder, event, mTopChannel.getInterActiveAgent())){
				  if(isFolder){
					mContentDisplayer.openFolder(sourceFolderId, folderId,viewPosition,commander,view);
				   }
				}
			} else {
				if(isFolder){
					mContentDisplayer.openFolder(sourceFolderId, folderId,viewPosition,commander,view);
				}
		    }
		} else if (  mState  == TopChannelInterface.TOP_STATE_EDIT) {
			ret = true;
			if(((CheckedViewGroup)view).getCheckState()){
				((CheckedViewGroup)view).setCheckState(false);
				mTopChannel.getSelectRecord().deleteSelectItem(view);
			}else{
				((CheckedViewGroup)view).setCheckState(true);
				mTopChannel.getSelectRecord().addSelectItem(view);
			}
		
		}
		}
		return  ret;
	}

	@Override
	public boolean doDoubleClick(MotionEvent event, View view,FolderContentDisplay commander) {
    	return  false;
	}


	@Override
	public boolean doLongPress(MotionEvent event, View view,FolderContentDisplay commander) {
		boolean ret  = false; 
		// Nothing happens unless the edit bar is enabled.
		if(!mTopChannel.getEnableEditBar()){
			return  false;
		}
		// A long press in edit state matches neither branch below, so it changes nothing and
		// returns false.
		if(null != view && view.isEnabled()){
		mState = mTopChannel.getTopState();
		if ( mState ==   TopChannelInterface.TOP_STATE_NORMAL ){
		   ret = true;
		   mLongPressListener = mTopChannel.getItemLongPressListener();
		   if (null != mLongPressListener){
			  FolderLayoutParams param = (FolderLayoutParams)view.getLayoutParams();
			  boolean  isFolder = param.isFolder();
			  // A listener returning true keeps normal state. Returning false, or having no
			  // listener, switches to edit state with an empty selection and toggles the pressed
			  // cell.
			  if (!mLongPressListener.onItemLongPress(((CheckedViewGroup)view).getContentView(), param.mPosition, param.mId, isFolder, event, mTopChannel.getInterActiveAgent())){
			      mTopChannel.setTopState(TopChannelInterface.TOP_STATE_EDIT);
			      mTopChannel.getSelectRecord().clearSelectList();
			      if(view!=null){
			    	  if(((CheckedViewGroup)view).getCheckState()){
			    		  ((CheckedViewGroup)view).setCheckState(false);
			    		  mTopChannel.getSelectRecord().deleteSelectItem(view);
			    	  }else{
			    		  ((CheckedViewGroup)view).setCheckState(true);
			    		  mTopChannel.getSelectRecord().addSelectItem(view);
			    	  }
			      }
		        }
		   }else {
			  mTopChannel.setTopState(TopChannelInterface.TOP_STATE_EDIT);
			  mTopChannel.getSelectRecord().clearSelectList();
		      if(view!=null){
		    	  if(((CheckedViewGroup)view).getCheckState()){
		    		  ((CheckedViewGroup)view).setCheckState(false);
		    		  mTopChannel.getSelectRecord().deleteSelectItem(view);
		    	  }else{
		    		  ((CheckedViewGroup)view).setCheckState(true);
		    		  mTopChannel.getSelectRecord().addSelectItem(view);
		    	  }
		      }
		   }

	   }
	
		
	   }
		return  ret;
	}



	@Override
	public boolean closeDisplayer(FolderContentDisplay commander,FolderContentDisplay closeDisplayer) {
		return  mContentDisplayer.closeDisplayer(commander,closeDisplayer);
	}


	@Override
	public int getFolderState() {
		return  mTopChannel.getTopState();
	}


	/**
	 * Skips null and disabled views, casts the rest to CheckedViewGroup, and always returns true.
	 */
	@Override
	public boolean setSelect(List<View> viewItems, boolean select) {
		int  size = viewItems.size();
		for (int i = 0 ; i < size; i++){
			View view = viewItems.get(i);
			if(null==view || !view.isEnabled()){
					continue;
			}
			if( select ) {
				((CheckedViewGroup)view).setCheckState(true);
				mTopChannel.getSelectRecord().addSelectItem(view);
			} else {
				((CheckedViewGroup)view).setCheckState(false);
				mTopChannel.getSelectRecord().deleteSelectItem(view);
			}
		}
		return true;
	}


	@Override
	public void setMultiSelectEnable(boolean enable) {
		// The displayer is told the effective value, which is false outside edit state whatever
		// the flag holds.
		mMultiSelectEnable = enable;
		if(mContentDisplayer!=null)
			mContentDisplayer.multiSelectStatusHasChanged(
					this.getMultiSelectEnable());
	}


	@Override
	public boolean getMultiSelectEnable() {
		if (mTopChannel.getTopState() != TopChannelInterface.TOP_STATE_EDIT	)
			return false;
		else
			return mMultiSelectEnable;
	}


	@Override
	public Folder getNewFolder() {
		if (mContentDisplayer == null)
			return null;
		else
			return mContentDisplayer.getNewfolder();
	}





	@Override
	public void setDragEnable(boolean enable) {
		
	}

	
}
