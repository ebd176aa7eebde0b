/*
 * Runs a drag across the drag layer: startDrag snapshots the view into a DragView placed at the
 * view's spot and tells the listeners. The layer then routes touches here; moves shift the picture
 * and send enter, over and exit calls to the DropTarget under the finger, an up drops on it, and a
 * cancel reports failure to the source. A non-null mDragObject marks a drag in progress until
 * endDrag clears it. The down position must come through onInterceptTouchEvent before startDrag,
 * since the finger offset is measured from it.
 */
package com.nortaren.android.browser.homepages;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Drags a picture of a view over the drag layer and drops it on the
 * DropTarget under the finger (after Launcher's DragController).
 */
public class DragController {
	public static final int DRAG_ACTION_COPY = 1;

	public interface DragListener {
		void onDragStart(DragSource source, Object info, int dragAction);

		void onDragEnd();
	}

	private final ViewGroup mDragLayer;
	private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
	private DropTarget.DragObject mDragObject;
	private DropTarget mLastDropTarget;
	/**
	 * The offset is the down point minus the view's corner, so the picture keeps the same spot
	 * under the finger.
	 */
	private float mMotionDownX, mMotionDownY, mOffsetX, mOffsetY;
	private final int[] mLocation = new int[2];
	private final Rect mRect = new Rect();

	public DragController(ViewGroup dragLayer) {
		mDragLayer = dragLayer;
	}

	public void addDropTarget(DropTarget target) {
		mDropTargets.add(target);
	}

	public void addDragListener(DragListener listener) {
		mListeners.add(listener);
	}

	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction) {
		// At least 1x1, so createBitmap never gets a zero size from a view not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1),
				Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		offsetInLayer(v);
		mOffsetX = mMotionDownX - mLocation[0];
		mOffsetY = mMotionDownY - mLocation[1];
		mDragObject = new DropTarget.DragObject();
		mDragObject.dragSource = source;
		mDragObject.dragInfo = dragInfo;
		mDragObject.dragView = new DragView(mDragLayer.getContext(), bitmap);
		mDragLayer.addView(mDragObject.dragView, new ViewGroup.LayoutParams(
				bitmap.getWidth(), bitmap.getHeight()));
		mDragObject.dragView.move(mLocation[0], mLocation[1]);
		// Walks a copy, so a listener may add listeners during the callback without breaking the
		// loop.
		for (DragListener l : new ArrayList<DragListener>(mListeners)) {
			l.onDragStart(source, dragInfo, dragAction);
		}
	}

	/** Sets mLocation to the view's top left corner in the drag layer. */
	private void offsetInLayer(View v) {
		int[] layer = new int[2];
		mDragLayer.getLocationOnScreen(layer);
		v.getLocationOnScreen(mLocation);
		mLocation[0] -= layer[0];
		mLocation[1] -= layer[1];
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mMotionDownX = ev.getX();
			mMotionDownY = ev.getY();
		}
		return mDragObject != null;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragObject == null) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		mDragObject.x = x;
		mDragObject.y = y;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// E.g. down at (130, 240) on a view cornered at (100, 200) gives offset (30, 40); a
			// move to (150, 300) puts the picture at (120, 260).
			mDragObject.dragView.move(x - mOffsetX, y - mOffsetY);
			DropTarget target = findDropTarget(x, y);
			// Enter and exit fire only when the target under the finger changes; over fires on
			// every move while one is there.
			if (target != mLastDropTarget) {
				if (mLastDropTarget != null) {
					mLastDropTarget.onDragExit(mDragObject);
				}
				if (target != null) {
					target.onDragEnter(mDragObject);
				}
				mLastDropTarget = target;
			}
			if (target != null) {
				target.onDragOver(mDragObject);
			}
			break;
		case MotionEvent.ACTION_UP:
			drop(x, y);
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mLastDropTarget != null) {
				mLastDropTarget.onDragExit(mDragObject);
			}
			mDragObject.dragSource.onDropCompleted(null, mDragObject, false);
			endDrag();
			break;
		}
		return true;
	}

	private void drop(int x, int y) {
		DropTarget target = findDropTarget(x, y);
		boolean accepted = false;
		if (target != null) {
			// The target gets an exit before the drop test; the source hears the result even with
			// no target, then with null as the view.
			target.onDragExit(mDragObject);
			accepted = target.acceptDrop(mDragObject);
			if (accepted) {
				target.onDrop(mDragObject);
			}
		}
		mDragObject.dragSource.onDropCompleted((View) target, mDragObject, accepted);
	}

	private DropTarget findDropTarget(int x, int y) {
		for (DropTarget target : mDropTargets) {
			View view = (View) target;
			// Targets are checked in the order added; the first enabled, shown one whose rect in
			// layer coordinates holds the point wins.
			if (target.isDropEnabled() && view.isShown()) {
				offsetInLayer(view);
				mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
						mLocation[1] + view.getHeight());
				if (mRect.contains(x, y)) {
					return target;
				}
			}
		}
		return null;
	}

	private void endDrag() {
		mDragLayer.removeView(mDragObject.dragView);
		mDragObject = null;
		mLastDropTarget = null;
		for (DragListener l : new ArrayList<DragListener>(mListeners)) {
			l.onDragEnd();
		}
	}
}
