package com.nortaren.android.browser.homepages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The window's top layer (R.id.drag_layer): it holds the DragView and hands
 * the touches of a drag to the DragController.
 */
public class DragLayer extends FrameLayout {
	private DragController mDragController;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragController(DragController controller) {
		mDragController = controller;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a controller the layer passes touches to its children like a plain FrameLayout.
		return mDragController != null && mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Once intercepted, the drag's moves and its final up or cancel arrive here.
		return mDragController != null && mDragController.onTouchEvent(ev);
	}
}
