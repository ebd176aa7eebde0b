package com.nortaren.android.framework.widget;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The edit bar's "close edit mode" button. Items dragged over it are tinted;
 * it takes no drop, so they go back to their places.
 */
public class BarCloseImageView extends ImageView implements EditToolbar.ActionItem {

	public BarCloseImageView(Context context) {
		super(context);
	}

	@Override
	public boolean onItemDragEvent(DragEvent evt, View itemView) {
		// The button takes part in every drag from the start; only the later events below are
		// filtered.
		if (evt.getAction() == DragEvent.ACTION_DRAG_STARTED) {
			return true;
		}
		// Drags not started by the agent are left alone.
		if (!(evt.getLocalState() instanceof InteractiveInfoAgent)) {
			return false;
		}
		View dragView = ((InteractiveInfoAgent) evt.getLocalState()).getDragView();
		if (dragView instanceof DragView) {
			if (evt.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
				((DragView) dragView).setColorFilter(0xffff0000);
			} else if (evt.getAction() == DragEvent.ACTION_DRAG_EXITED
					|| evt.getAction() == DragEvent.ACTION_DROP) {
				((DragView) dragView).clearColorFilter();
			}
		}
		// False for every event after the start, so no drop is ever taken here.
		return false;
	}
}
