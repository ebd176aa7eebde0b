/*
 * Draws a shadow as a row of thin bands whose alpha steps linearly between a minimum and a
 * maximum, across the whole view or inside the rectangle set by setDrawingRect. setState picks the
 * dark edge: DOWN and RIGHT grow from the minimum to the maximum toward the bottom or right edge,
 * and UP and LEFT start at the maximum on the top or left edge. Any other state draws nothing.
 * Only the paint's alpha is changed here.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws a stepped alpha-gradient shadow whose direction is chosen with
 * setState(int state).
 */
public class ShadowView extends View {
	public static final int UP = 2;
	public static final int DOWN = 1;
	public static final int LEFT = 4;
	public static final int RIGHT = 3;
	public static final int NORMAL = 0;

	/**
	 * Alpha values use Paint's 0-255 scale.
	 */
	public static final int MAX_ALPHA = 70;
	public int mState = NORMAL;
	/**
	 * Band thickness in pixels: the width applies to RIGHT and LEFT gradients, the height to DOWN
	 * and UP.
	 */
	private int mSpeckChangeWidth = 1;
	private int mSpeckChangeHeight = 2;
	private int mMinAlpha = 0;
	private int mMaxAlpha = MAX_ALPHA;
	private float mAlphaChange = 0;
	private Rect mOutRect; // if null, the whole view is used
	public Paint mPaint = new Paint();

	public ShadowView(Context c) {
		super(c);
	}

	public ShadowView(Context c, AttributeSet attr) {
		super(c, attr);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mOutRect != null)
			drawShadow(canvas, mOutRect.left, mOutRect.top, mOutRect.width(),
					mOutRect.height());
		else
			drawShadow(canvas, 0, 0, getWidth(), getHeight());
	}

	/**
	 * method used to set alpha value range.
	 * 
	 */
	public void setAlphaRange(int minAlpha, int maxAlpha) {
		// Takes effect on the next draw; this setter does not invalidate.
		mMinAlpha = minAlpha;
		mMaxAlpha = maxAlpha;
	}

	/**
	 * method used to set step length of alpha value change.
	 * 
	 */
	public void setAlphaChangeSpec(int spec_x, int spec_y) {
		mSpeckChangeWidth = spec_x;
		mSpeckChangeHeight = spec_y;
	}

	public void setState(int state) {
		mState = state;
		// The only setter here that triggers a redraw.
		invalidate();
	}

	public void setDrawingRect(Rect rect) {
		mOutRect = rect;
	}

	private void drawShadow(Canvas canvas, int start_x, int start_y, int width,
			int height) {
		float alpha;
		int change = mMaxAlpha - mMinAlpha;
		mAlphaChange = 0;
		Log.d("ShadowView", "width" + width + "   height    " + height);
		// the shadow is drawn inside the rectangle that starts at start_x, start_y
		canvas.save();
		// Translating makes band coordinates relative to the rectangle's corner; restore undoes
		// the translation afterward.
		canvas.translate(start_x, start_y);
		switch (mState) {
		case DOWN:
			alpha = mMinAlpha;
			// The step per band is the alpha range divided by the band count; with min 0, max 70,
			// height 20 and band 2 there are 10 bands and a step of 7, so the bands get 0, 7, ...,
			// 63.
			mAlphaChange = change / ((float) height / mSpeckChangeHeight);
			// When the height is not a multiple of the band, the last band overshoots; a height of
			// 21 with band 2 gives 11 bands ending at 22.
			for (int i = 0; i * (mSpeckChangeHeight) < height; i++) {
				mPaint.setAlpha(Math.round(alpha) );
				alpha += mAlphaChange;
				// The clamp keeps accumulated float steps from passing the maximum.
				if (alpha > mMaxAlpha) {
					alpha = mMaxAlpha;
				}
				canvas.drawRect(0, i * mSpeckChangeHeight, width, i
						* mSpeckChangeHeight + mSpeckChangeHeight, mPaint);
			}
			break;
		case UP:
			alpha = mMaxAlpha;
			mAlphaChange = change / ((float) height / mSpeckChangeHeight);
			for (int i = 0; i * (mSpeckChangeHeight) < height; i++) {
				mPaint.setAlpha(Math.round(alpha));
				alpha -= mAlphaChange;
				// Descending gradients are clamped at 0, not at the configured minimum.
				if (alpha < 0) {
					alpha = 0;
				}
				canvas.drawRect(0, i * mSpeckChangeHeight, width, i
						* mSpeckChangeHeight + mSpeckChangeHeight, mPaint);
			}
			break;
		case RIGHT:
			alpha = mMinAlpha;
			mAlphaChange = change / ((float) width / mSpeckChangeWidth);
			for (int i = 0; i * (mSpeckChangeWidth) < width; i++) {
				mPaint.setAlpha(Math.round(alpha));
				alpha += mAlphaChange;
				if (alpha > mMaxAlpha) {
					alpha = mMaxAlpha;
				}
				canvas.drawRect(i * mSpeckChangeWidth, 0, i
						* mSpeckChangeWidth + mSpeckChangeWidth, height, mPaint);
			}
			break;
		case LEFT:
			alpha = mMaxAlpha;
			mAlphaChange = change / ((float) width / mSpeckChangeWidth);
			for (int i = 0; i * (mSpeckChangeWidth) < width; i++) {
				mPaint.setAlpha(Math.round(alpha));
				alpha -= mAlphaChange;
				if (alpha < 0) {
					alpha = 0;
				}
				canvas.drawRect(i * mSpeckChangeWidth, 0, i
						* mSpeckChangeWidth + mSpeckChangeWidth, height, mPaint);
			}
			break;

		default:

			break;
		}
		canvas.restore();
	}
}
