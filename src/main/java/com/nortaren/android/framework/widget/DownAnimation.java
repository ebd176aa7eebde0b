/*
 * Warps a view by mapping four source corners onto moving target corners with Matrix.setPolyToPoly
 * on each frame. setValues loads the source and target corners, and setMode picks which warp
 * applyTransformation builds. Change mode pulls the top corners inward and saves the resulting
 * matrix in the static mMatrix and the corners in mArray. Resume mode starts from that saved
 * matrix and adds a warp that carries the saved top corners back to the source x, so it relies on
 * an earlier change-mode frame.
 */
package com.nortaren.android.framework.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Warps a view from one quadrilateral towards another; the resume mode
 * brings the last changed shape back to the source shape.
 */
class DownAnimation extends Animation {

	static final String TAG = "DownAnimation";
	/**
	 * Static, so it is shared by every instance; it holds the matrix from the latest change-mode
	 * frame, which resume mode builds on.
	 */
	static Matrix mMatrix = null;

	public static final int MODE_NORMAL = 0;
	public static final int MODE_CHANGE_ANIM = 1;
	public static final int MODE_RESUME_ANIM = 2;
	public int mMode = MODE_NORMAL;

	/**
	 * Eight floats are four (x, y) corner pairs, in the order setPolyToPoly reads them.
	 */
	private float[] mSrcArray = new float[8];
	private float[] mDstArray = new float[8];
	/**
	 * Corners produced by the latest change-mode frame; resume mode maps from these.
	 */
	private float[] mArray = new float[8];

	int mCenterX;
	int mCenterY;

	Camera camera = new Camera();

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		Log.i(TAG, "initialize");
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2;
		mCenterY = height / 2;
		// Fill-after keeps the final warp applied once the animation ends.
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		Matrix matrix = transformation.getMatrix();
		float changeTick = 0.0f;
		float resumeTick = 0.0f;
		switch (mMode) {
		case MODE_CHANGE_ANIM:
			// Example: src[0]=0, dst[0]=40, interpolatedTime 0.5 gives changeTick 20, so top-left
			// becomes (20, 0) and top-right x becomes src[2]-20; the bottom corners stay put.
			changeTick = (mDstArray[0] - mSrcArray[0]) * interpolatedTime;
			float[] dst = new float[] { changeTick, 0.0f, mSrcArray[2]
					- changeTick, mSrcArray[3], mSrcArray[4], mSrcArray[5],
					mSrcArray[6], mSrcArray[7], };
			matrix.setPolyToPoly(mSrcArray, 0, dst, 0, 4);
			mMatrix = new Matrix(matrix);
			mArray = dst;
			break;
		case MODE_RESUME_ANIM:
			// Example: mArray[0]=40, src[0]=0, t=0.5 gives resumeTick 20, so top-left x is 20 and
			// top-right x is mArray[2]+20; at t=1 top-left reaches src[0].
			resumeTick = (mArray[0] - mSrcArray[0]) * interpolatedTime;
			float[] dst2 = new float[] { mArray[0] - resumeTick, 0.0f,
					mArray[2] + resumeTick, 0.0f, mSrcArray[4], mSrcArray[5],
					mSrcArray[6], mSrcArray[7], };
			Matrix matrixTmp = new Matrix();
			matrixTmp.setPolyToPoly(mArray, 0, dst2, 0, 4);
			Matrix tmp = new Matrix(mMatrix);
			// postConcat applies the resume warp after the saved change matrix.
			tmp.postConcat(matrixTmp);
			matrix.set(tmp);
			break;
		case MODE_NORMAL:
		default:
			break;
		}
	}

	public void setValues(float[] src, float[] dst) {
		// Each array must hold at most eight values; a shorter array leaves the remaining slots
		// with their earlier values.
		for (int i = 0; i < src.length; i++)
			mSrcArray[i] = src[i];

		for (int i = 0; i < dst.length; i++) {
			mDstArray[i] = dst[i];
		}
	}

	public void setMode(int t) {
		mMode = t;
	}
}
