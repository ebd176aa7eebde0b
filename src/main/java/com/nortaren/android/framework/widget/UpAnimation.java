/*
 * A view Animation that warps its view by mapping four points with Matrix.setPolyToPoly, as chosen
 * by mMode. setValues supplies the source and target points. A MODE_CHANGE_ANIM run stores its
 * current frame in the static mMatrix and in mArray. A later MODE_RESUME_ANIM run starts from that
 * stored state, so the change run must come first, and MODE_NORMAL applies no transform.
 */
package com.nortaren.android.framework.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

class UpAnimation extends Animation  {
	static final String TAG = "UpAnimation";
	static Matrix mMatrix = null;
	int mCenterX, mCenterY;
	public static final int MODE_NORMAL = 0, MODE_CHANGE_ANIM = 1, MODE_RESUME_ANIM = 2;
	public int mMode = MODE_NORMAL;
	/**
	 * Each array holds four x,y points in setPolyToPoly order: x0,y0,x1,y1,x2,y2,x3,y3.
	 */
	private float[] mSrcArray = new float[8];
	private float[] mDstArray = new float[8];
	private float[] mArray = new float[8];
	Camera camera = new Camera();
	public UpAnimation(){
		
	}
	
    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
    	Log.i(TAG, "initialize");
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2;
        mCenterY = height / 2;
        setFillAfter(true);
        setInterpolator(new LinearInterpolator());
    }
    
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final Matrix matrix = t.getMatrix();

        switch (mMode) {
        case MODE_CHANGE_ANIM: {
        	// Points 0 and 1 stay pinned to the top edge, point 2's x follows time linearly, and
        	// point 3's x moves by the same amount the other way.
        	float keepTo4 = (mDstArray[4] - mSrcArray[4]) * interpolatedTime;
        	float[] dst = {0, 0, mSrcArray[2], 0,
            		keepTo4, mSrcArray[5], 
            		mSrcArray[6] - keepTo4, mSrcArray[7]};
        	matrix.setPolyToPoly(mSrcArray, 0, dst, 0, 4);
        	mMatrix = new Matrix(matrix);
        	mArray = dst;
        	
        	break;
        }
        case MODE_RESUME_ANIM: {
        	// Example: mArray[4] = 40 and mSrcArray[4] = 0 give resumeTo4 = 40t, so point 2's x
        	// runs from 40 at t=0 back to 0 at t=1.
        	float resumeTo4 = (mArray[4] - mSrcArray[4]) * interpolatedTime;
        	float[] dst = {0, 0, mSrcArray[2], 0,
        			mArray[4] - resumeTo4, mSrcArray[5], 
        			mArray[6] + resumeTo4, mSrcArray[7]};
        	Matrix resumeMatrix = new Matrix();
        	resumeMatrix.setPolyToPoly(mArray, 0, dst, 0, 4);
        	Matrix combined = new Matrix(mMatrix);
        	combined.postConcat(resumeMatrix);        	
        	matrix.set(combined);
        	if(interpolatedTime == 1.0){
        		Log.d("NortarenListView","applyTransformation up end ");
        	}
        	
        	break;
        }
        default:
        	break;
        }
    }
    
    /**
     * Copies element by element into fixed 8-slot arrays; an input longer than 8 throws
     * ArrayIndexOutOfBoundsException, and a shorter one leaves later slots unchanged.
     */
    public void setValues(float[] src, float[] dst){
    	for(int i = 0; i < src.length; i ++){
    		mSrcArray[i] = src[i];
    	}
    	for(int i = 0; i < dst.length; i ++){
    		mDstArray[i] = dst[i];
    	}
    }
    
    public void setMode(int mode){
    	mMode = mode;
    }
}
