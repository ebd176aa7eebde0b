package com.nortaren.android.browser.homepages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * The picture of the dragged view that follows the finger in the drag layer.
 */
public class DragView extends ImageView {
	private final Rect mDragRegion;

	public DragView(Context context, Bitmap bitmap) {
		super(context);
		setImageBitmap(bitmap);
		mDragRegion = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public Rect getDragRegion() {
		return mDragRegion;
	}

	/** Puts the top left corner at (left, top) in the drag layer. */
	void move(float left, float top) {
		setTranslationX(left);
		setTranslationY(top);
	}
}
