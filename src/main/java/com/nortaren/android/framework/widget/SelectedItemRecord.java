/*
 * Keeps an ordered list of selected views with no repeated instance and notifies one registered
 * observer after each change. addSelectItem and deleteSelectItem return whether the list actually
 * changed, and only then call onSelectChange with the view and true or false. clearSelectList
 * always notifies, passing a null view and true. Only one observer is held, so registering
 * replaces the previous one.
 */
package com.nortaren.android.framework.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SelectedItemRecord {
    List<View> mItemList = new ArrayList<View>();
    SelectItemRecordObserver mObserver = null;
    
    public SelectedItemRecord() {
        
    }

    public void clearSelectList() {
    	mItemList.clear();
    	if (mObserver != null) {
            // Clearing reports a null view with state true, so observers must handle a null view.
            mObserver.onSelectChange(this, null, true);
        }

    }

    public boolean addSelectItem(View selectView) {
    	// Null is rejected with NullPointerException before the duplicate scan.
    	if (selectView == null) {
    		throw new NullPointerException();
    	}
    	boolean rtnVal = true;
    	// Views are compared by identity, not equals; adding the same instance again returns false
    	// and sends no notification.
    	for (int i = 0; i < mItemList.size(); i++ ) {
    		if (selectView == mItemList.get(i)) {
    			rtnVal = false;
    			return rtnVal;
    		}
    	}

        mItemList.add(selectView);

        if (mObserver != null) {
            mObserver.onSelectChange(this, selectView, true);
        }
        
        return rtnVal;
    }

    public boolean deleteSelectItem(View deleteView) {
    	boolean rtnVal = false;
    	for (int i = 0; i < mItemList.size(); i++ ) {
    		// Only the first matching entry is removed. A view that is not in the list returns
    		// false without notifying.
    		if (deleteView == mItemList.get(i)) {
    			mItemList.remove(i);
    			if (mObserver != null) {
    	            mObserver.onSelectChange(this, deleteView, false);
    	        }
    			rtnVal = true;
    			return rtnVal;
    		}
    	}        
        

        return rtnVal;
    }

    public int getSelectItemCount() {
        return mItemList.size();
    }

    public View getSelectItemAt(int index) {
    	View rtnVal = null;
    	// An out-of-range index, including a negative one, yields null instead of throwing.
    	if (index>=0 && mItemList.size() > index) {
    		rtnVal = mItemList.get(index);
    	}
    	
    	return rtnVal;

    }

    public void getSelectList(List<View> oSelectList) {
    	// Clears the caller's list and then copies the references into it, so the caller keeps a
    	// snapshot of the current order.
    	oSelectList.clear();
    	for (int i=0; i<mItemList.size(); i++) {
    		View addView = mItemList.get(i);
    		oSelectList.add(addView);
    	}
    	
       
    }
    
    protected List<View> getSelectList() {
        // Returns the live internal list; changes made through it bypass the observer.
        return mItemList;
    }

    public void registerObserver(SelectItemRecordObserver observer) {
        mObserver = observer;
    }

    public boolean unRegisterObserver(SelectItemRecordObserver observer) {
    	boolean rtnVal = false;
        // Unregisters only if the given observer is the current one, compared by identity.
        if (mObserver == observer) {
        	mObserver = null;
        	rtnVal = true;
        }
        
        return rtnVal;
    }
    
    public interface SelectItemRecordObserver {
        void onSelectChange(SelectedItemRecord record, View view, boolean state);
    }

}
