/*
 * Folder target on an edit toolbar that works like the delete target, but tints the dragged view
 * opaque yellow and, on drop, starts the controller's add-folder animation while the view fades
 * out.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class BarFolderImageView extends ImageView implements EditToolbar.ActionItem {

	public BarFolderImageView(Context context) {
		super(context);
	}

	@Override
	public boolean onItemDragEvent(DragEvent evt, View itemview) {

		// The local state must be the DragController given when the drag began; any other object
		// makes this cast throw.
		DragController dragController = (DragController) evt.getLocalState();

		if (evt.getAction() == DragEvent.ACTION_DRAG_STARTED) {
			return true;
		} else if (evt.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
			DragView dragView = (DragView) dragController.getDragView();
			dragView.setColorFilter(0xffffff00);
			return false;
		} else if (evt.getAction() == DragEvent.ACTION_DRAG_EXITED) {
			DragView dragView = (DragView) dragController.getDragView();
			dragView.clearColorFilter();
			return false;
		} else if (evt.getAction() == DragEvent.ACTION_DROP) {
			View dragV = dragController.getDragView();
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(300);
			alphaAnimation.setFillAfter(true);
			dragV.startAnimation(alphaAnimation);
			
			// Left and top are in the dragged view's parent coordinates, which gives the
			// controller where the view sits.
			dragController.doAddFolderAnimation(dragV.getLeft(), dragV.getTop());
			return true;
		}

		return false;
	}

	public void onClick(MotionEvent evt, DragController dragController,
			View Dragview) {

	};
}
