/*
 * FrameLayout that stacks a caller-supplied content view under two overlays it creates itself: a
 * translucent selection background and a check image, both invisible at first. Content is always
 * inserted at index 0, which keeps the overlays above it and the check image as the last child,
 * and onLayout relies on that. Checked state is just the check image's visibility.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CheckedViewGroup extends FrameLayout {

	private View mContentView = null;
	private ImageView mSelectBg;
	private ImageView im;

	private int imgPosition = 0;
	/**
	 * Divisor for the check image's size: the image takes 1/imgSize of the width and of the
	 * height, and setImgSize keeps the divisor above zero.
	 */
	private int imgSize = 3;
	private int resourceId;
	private Context mContext;
	static final int LEFTANDTOP = 0;
	static final int LEFTANDBELOW = 1;
	static final int RIGHTANDTOP = 2;
	static final int RIGHTANDBELOW = 3;

	public CheckedViewGroup(Context context) {
		this(context, null);
	}

	public CheckedViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mSelectBg = new ImageView(mContext);
		mSelectBg.setBackgroundDrawable(LoadResource.getResources(mContext)
				.getDrawable(R.drawable.widgetres_select_bg9));
		mSelectBg.setAlpha(0.3f);
		mSelectBg.setVisibility(View.INVISIBLE);
		addView(mSelectBg);

		im = new ImageView(mContext);
		im.setImageDrawable(LoadResource.getResources(mContext).getDrawable(
				R.drawable.widgetres_nike));

		addView(im);
		im.setVisibility(View.INVISIBLE);
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final int count = getChildCount();

		View v = null;
		for (int i = 0; i < count; i++) {
			v = getChildAt(i);

			// Every other child triggers a full FrameLayout pass that also lays out the check
			// image; because that image is the last child, its corner placement below runs after
			// those passes and overrides them.
			if (im.equals(v)) {
				switch (imgPosition) {
				case LEFTANDTOP:
					v.layout(0, 0, (right - left) / imgSize,
							(bottom - top) / imgSize);
					break;
				case LEFTANDBELOW:
					v.layout(0, (bottom - top) * (imgSize - 1) / imgSize,
							(right - left) / imgSize, bottom - top);
					break;
				case RIGHTANDTOP:
					v.layout((right - left) * (imgSize - 1) / imgSize, 0,
							right - left, (bottom - top) / imgSize);
					break;
				// Example with a 300x300 group and imgSize 3: left and top are 300*2/3 = 200, so
				// the image fills the 100x100 square at the bottom-right.
				case RIGHTANDBELOW:
					v.layout((right - left) * (imgSize - 1) / imgSize,
							(bottom - top) * (imgSize - 1) / imgSize, right
									- left, bottom - top);
					break;
				// Unknown positions fall back to the top-left corner, with the height taken from
				// the width.
				default:
					v.layout(0, 0, (right - left) / imgSize,
							(right - left) / imgSize);
					break;
				}
			} else {
				super.onLayout(changed, left, top, right, bottom);
			}
		}
	}

	/**
	 * Takes one of the four position constants; the new value is used at the next layout pass.
	 */
	public void setImgPosition(int pos) {
		imgPosition = pos;
	}

	public void setImgResource(int r) {
		resourceId = r;
		im.setImageResource(resourceId);
	}

	public void setImgSize(int size) {
		if (size > 0) {
			imgSize = size;
		}
	}

	public void addViewToShow(View contentView) {
		removeView(mContentView);
		mContentView = contentView;
		addView(mContentView, 0);
	}

	public View getContentView() {
		return mContentView;
	}

	public void setContentView(View view) {
		removeView(mContentView);
		mContentView = view;
		addView(mContentView, 0);

	}

	public void setCheckState(boolean isChecked) {
		if (isChecked) {
			im.setVisibility(View.VISIBLE);
		}

		else {

			im.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * This also returns false when the check image was made GONE through setCheckVisibility.
	 */
	public boolean getCheckState() {
		if (im.getVisibility() == View.VISIBLE)
			return true;
		else
			return false;
	}

	public void setCheckVisibility(int visibility) {
		im.setVisibility(visibility);
	}

	public void setSelectVisibility(int visibility) {
		mSelectBg.setVisibility(visibility);
	}

	public int getCheckVisibility() {
		return im.getVisibility();

	}

	public void attachView(View child, int index, ViewGroup.LayoutParams params) {
		super.attachViewToParent(child, index, params);
	}

	public void detachView(View view) {
		super.detachViewFromParent(view);
	}

	public void detachViews(int start, int count) {

		super.detachViewsFromParent(start, count);
	}

	public void detachView(int index) {

		super.detachViewFromParent(index);
	}

	public boolean isEnabled() {
		if (mContentView != null)
			return mContentView.isEnabled();
		else
			return super.isEnabled();
	};

}
