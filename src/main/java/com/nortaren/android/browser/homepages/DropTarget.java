/*
 * Callbacks a drop view receives from DragController, plus DragObject, the shared record of finger
 * position, picture, source and payload.
 */
package com.nortaren.android.browser.homepages;

/**
 * A view that takes what the DragController drags over it.
 */
public interface DropTarget {

	class DragObject {
		public int x, y;
		public DragView dragView;
		public DragSource dragSource;
		public Object dragInfo;
	}

	boolean isDropEnabled();

	void onDrop(DragObject dragObject);

	void onDragEnter(DragObject dragObject);

	void onDragOver(DragObject dragObject);

	void onDragExit(DragObject dragObject);

	DropTarget getDropTargetDelegate(DragObject dragObject);

	boolean acceptDrop(DragObject dragObject);

	void getLocationInDragLayer(int[] loc);
}
