/*
 * Contract for an owner of a grid's selection record, drag view layer, interaction agent and item
 * listeners, which moves between the TOP_STATE values; startDragView receives the touch event and
 * the view to drag.
 */
package com.nortaren.android.framework.widget;

import android.view.MotionEvent;
import android.view.View;

interface TopChannelInterface {	
    String GRIDVIEW_DRAG_EVENT = "GridView_Drag_Event";
	
    /**
     * Values passed to setTopState and returned by getTopState.
     */
    int TOP_STATE_UNKOWN = 0;  
    int TOP_STATE_NORMAL = 1;
    int TOP_STATE_EDIT = 2;
    int TOP_STATE_FREEZE = 3;
    
    SelectedItemRecord getSelectRecord();    
    int getTopState();    
    View getDragView(); 
    InteractiveInfoAgent getInterActiveAgent();    
    DragViewLayer getDragViewLayer();
    GridViewEx.OnItemClickListener getItemClickListener();
    GridViewEx.OnItemLongPressListener getItemLongPressListener();
    boolean getEnableEditBar();
    void startDragView(boolean dragType, String targeTag, MotionEvent event, View dragView, FolderContentDisplay folderDisplay);
    void setTopState(int state);
}
