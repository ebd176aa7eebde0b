/*
 * Draws a bitmap at the view's origin, either plain or tinted through a SRC_ATOP color filter.
 * setColorFilter switches the tint on and clearColorFilter switches it off. setBitmap swaps the
 * bitmap and recycles the previous one unless recycling has been turned off.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

public class DragView extends View {
	Paint mPaint = new Paint();
	private Bitmap mBitmap = null;
	private boolean mDragToExit = false;
	private boolean mBitmapRecycle = true;

	public DragView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context mContext) {
		mPaint.setColorFilter(new PorterDuffColorFilter(Color.BLUE,
				PorterDuff.Mode.SRC_ATOP));
	}

	public void setColorFilter(int color) {
		// SRC_ATOP paints the color only over the bitmap's opaque pixels, keeping its shape.
		mPaint.setColorFilter(new PorterDuffColorFilter(color,
				PorterDuff.Mode.SRC_ATOP));
		mDragToExit = true;
		invalidate();
	}
	
	public void setBitmapRecycleEnable(boolean enable) {
		mBitmapRecycle = enable;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A bitmap must be set before the first draw.
		if (mDragToExit == true) {
			canvas
					.drawBitmap(mBitmap, new Matrix(), mPaint);
		} else {
			canvas.drawBitmap(mBitmap, new Matrix(), new Paint());
		}
	}

	public void setBitmap(Bitmap bitmap) {
		// Pass false to setBitmapRecycleEnable when the previous bitmap is still used elsewhere,
		// since recycling frees its pixels.
		if (mBitmapRecycle) {
			if (mBitmap != null) {
				mBitmap.recycle();
			}
		}
		mBitmap = bitmap;
		invalidate();
	}

	public void clearColorFilter() {
		mDragToExit = false;
		invalidate();
	}

}
