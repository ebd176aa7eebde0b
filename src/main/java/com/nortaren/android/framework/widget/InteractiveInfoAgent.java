package com.nortaren.android.framework.widget;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

/**
 * The bridge between the grid, the active folder displayer, the adapter and
 * the selection. It is also the local state of the grid's drag events.
 */
public class InteractiveInfoAgent extends DragController {

	public interface OnMoveItemsListener {
		void OnMoveItemsStart();

		void OnMoveItemsEnd();
	}

	private SelectedItemRecord mSelectRecord;
	private TopChannelInterface mTopChannel;
	private OnMoveItemsListener mMoveItemsListener;
	private FolderCmdExecutor mExecutor;
	private FolderAdapter mAdapter;

	public InteractiveInfoAgent() {
		// The agent has no view of its own; getDragView asks the top channel instead.
		super((View) null);
	}

	public void setSelectItemRecord(SelectedItemRecord record) {
		mSelectRecord = record;
	}

	void setTopChannel(TopChannelInterface channel) {
		mTopChannel = channel;
	}

	public void setOnMoveItemsListener(OnMoveItemsListener l) {
		mMoveItemsListener = l;
	}

	public void setFolderCmdExecutor(FolderCmdExecutor executor) {
		mExecutor = executor;
	}

	public void setAdapter(FolderAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public View getDragView() {
		return mTopChannel != null ? mTopChannel.getDragView() : null;
	}

	/** Fills out with parent-less copies of the selected items. */
	public void getSelectViewsCopy(List<View> out) {
		out.clear();
		if (mSelectRecord == null || mExecutor == null) {
			return;
		}
		for (int i = 0; i < mSelectRecord.getSelectItemCount(); i++) {
			// Copies come from the executor by position; a position with no copy is skipped, so
			// out can be shorter than the selection.
			View copy = mExecutor.getContentViewCopyAt(positionOf(mSelectRecord
					.getSelectItemAt(i)));
			if (copy != null) {
				out.add(copy);
			}
		}
	}

	/** Fills copies of the selected views and their positions. */
	public void getSelectedViewInfo(List<View> outViews, List<Integer> outPositions) {
		outViews.clear();
		outPositions.clear();
		if (mSelectRecord == null) {
			return;
		}
		mSelectRecord.getSelectList(outViews);
		for (View v : outViews) {
			outPositions.add(positionOf(v));
		}
	}

	private static int positionOf(View v) {
		// Every selected view must carry FolderLayoutParams, or this cast throws.
		return ((FolderLayoutParams) v.getLayoutParams()).getPosition();
	}

	public void AnimationStart() {
		if (mMoveItemsListener != null) {
			mMoveItemsListener.OnMoveItemsStart();
		}
	}

	public void AnimationEnd() {
		if (mMoveItemsListener != null) {
			mMoveItemsListener.OnMoveItemsEnd();
		}
	}

	/** Moves the selected items into the folder they were dropped on. */
	public boolean moveItemsBetweenFolder(boolean notify,
			Animation.AnimationListener listener, Folder dest) {
		if (mAdapter == null || mExecutor == null || mSelectRecord == null) {
			// The listener gets its end call even when nothing moves, so whoever waits on it is
			// always released.
			return endMove(listener, false);
		}
		List<View> views = new ArrayList<View>();
		List<Integer> positions = new ArrayList<Integer>();
		getSelectedViewInfo(views, positions);
		if (positions.isEmpty()) {
			return endMove(listener, false);
		}
		// The target's id sits on the layout params of the Folder's parent, not of the Folder.
		long destId = ((FolderLayoutParams) ((View) dest.getParent())
				.getLayoutParams()).getId();
		// Positions were copied above, so the selection can be cleared before the adapter moves
		// the items.
		mSelectRecord.clearSelectList();
		return endMove(listener, mAdapter.moveItemsBetweenFolder(mExecutor.getFolderContentId(),
				positions, destId, notify));
	}

	/** Tells the listener that the move has ended: nothing animates it. */
	private static boolean endMove(Animation.AnimationListener listener, boolean moved) {
		if (listener != null) {
			// There is no Animation object, so the end call gets null.
			listener.onAnimationEnd(null);
		}
		return moved;
	}

	public void doDeleteSelectedCmdInBar(boolean animated,
			Animation.AnimationListener listener) {
		if (mExecutor != null) {
			mExecutor.doDeleteSelectedCmdInBar(animated, listener);
		} else if (listener != null) {
			// Without an executor nothing is deleted, but the listener still hears the end.
			listener.onAnimationEnd(null);
		}
	}

	@Override
	public void doDeleteAnimation() {
		doDeleteSelectedCmdInBar(true, null);
	}

	@Override
	public void doAddFolderAnimation(int left, int top) {
		if (mExecutor != null) {
			mExecutor.doCreateFolderCmd(true, null);
		}
	}
}
