/*
 * Extends the platform gesture detector with two gestures reported to an
 * OnNortarenGestureListener: a two-finger vertical pinch and a quick horizontal slide-remove. The
 * owner must pass ACTION_DOWN through onInterceptTouchEvent, which records the start point and
 * time, before feeding events to onTouchEvent. While either gesture is active, events are consumed
 * here. Otherwise they go to the base detector, whose single-tap confirmations are forwarded to
 * the listener.
 */
package com.nortaren.android.framework.widget;

import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class NortarenGestureDetector extends GestureDetector {
	final static String TAG = "NortarenGestureDetector";

	private OnNortarenGestureListener mGestureListener = null;

	/**
	 * Threshold on the squared pointer distance: 60000 means the fingers must start about 245 px
	 * apart.
	 */
	private final static int FLING_MIN_DISTANCE = 60000;

	/**
	 * Vertical gap between the two fingers when the pinch began; onPinch reports changes relative
	 * to it.
	 */
	private float mFistPinchDistance = 0;

	private float mDownStartPointX, mDownStartPointY;
	private int mYOffset;
	private long mDownStartTime;

	private float[] mFirstPointer = new float[2];
	private float[] mSecondPointer = new float[2];
	private boolean mPinchStarted = false;
	private boolean mPinchEnable = true;
	private boolean mRemoveStarted, mRemoveEnable = true;

	public NortarenGestureDetector(OnNortarenGestureListener listener) {
		super(listener);
		mGestureListener = listener;
		mRemoveStarted = false;
		mYOffset = 10;

		setOnDoubleTapListener(new OnDoubleTapListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.d(TAG, "onSingleTapConfirmed");
				return mGestureListener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				Log.d(TAG, "onDoubleTapEvent");
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.d(TAG, "onDoubleTap");
				return false;
			}
		});
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownStartPointX = ev.getX();
			mDownStartPointY = ev.getY();

			mDownStartTime = SystemClock.uptimeMillis();

			break;
		default:
			break;
		}

		// Never intercepts; it only records where and when the gesture began.
		return false;
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.d(TAG, "ACTION_POINTER_DOWN");
			if (mPinchEnable && !mPinchStarted) {
				if (event.getPointerCount() == 2) {
					Log.d(TAG, "2 fingers pressed");
					startPinch(event);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.d(TAG, "ACTION_UP");
			if (mPinchEnable && mPinchStarted) {
				stopPinch(event);
			}
			if (mRemoveEnable && mRemoveStarted) {
				stopRemove(event);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mPinchEnable && mPinchStarted && event.getPointerCount() == 2) {
				onPinch(event);
			}

			if (mRemoveEnable && !mPinchStarted) {
				if (mRemoveStarted) {
					onRemove(event);
				} else {
					// a quick, mostly horizontal move starts a slide-remove
					if ((Math.abs(mDownStartPointX - event.getX()) > 2)
							&& (Math.abs(mDownStartPointY - event.getY()) < mYOffset)) {

						long currentTime = SystemClock
								.uptimeMillis();
						// Example: down at (100,50), then a move at 30 ms to (110,54) gives dx 10
						// > 2, dy 4 < 10 and 30 < 40, so removal starts; after 40 ms it can no
						// longer start for this gesture.
						if ((currentTime - mDownStartTime) < 40) {
							startRemove(event);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d(TAG, "ACTION_POINTER_UP");
			if (mPinchEnable && mPinchStarted) {
				// During POINTER_UP the count still includes the lifting finger, so 2 means one
				// finger remains.
				if (event.getPointerCount() == 2) {
					Log.d(TAG, "pointer UP - going to 2 fingers");
					stopPinch(event);
				}
			}
			break;
		}

		// Consuming events while a gesture runs means the base detector sees none of them during
		// that time.
		if (mPinchStarted || mRemoveStarted)
			return true;
		else
			return super.onTouchEvent(event);
	}

	private void startPinch(MotionEvent event) {
		if (mRemoveStarted) {
			stopRemove(event);
		}

		// The upper pointer (smaller y) becomes the first pointer, so later reads of the pinch
		// points are ordered top to bottom.
		if (event.getY(0) < event.getY(1)) {
			mFirstPointer[0] = event.getX(0);
			mFirstPointer[1] = event.getY(0);
			mSecondPointer[0] = event.getX(1);
			mSecondPointer[1] = event.getY(1);
		} else {
			mFirstPointer[0] = event.getX(1);
			mFirstPointer[1] = event.getY(1);
			mSecondPointer[0] = event.getX(0);
			mSecondPointer[1] = event.getY(0);
		}
		mFistPinchDistance = Math.abs(mFirstPointer[1] - mSecondPointer[1]);
		float distance = getDistance(mFirstPointer, mSecondPointer);
		// Example: pointers at (0,100) and (0,400) give 90000 > 60000, so the pinch starts with a
		// baseline of 300.
		if (distance > FLING_MIN_DISTANCE) {
			mPinchStarted = true;
			mGestureListener.onPinchStart(mFirstPointer, mSecondPointer);
		}
	}

	private void onPinch(MotionEvent event) {
		// Index order doesn't matter because the gap is absolute; in the example above, fingers
		// 350 apart report +50.
		float distance = Math.abs(event.getY(0) - event.getY(1));
		if (mGestureListener != null) {
			mGestureListener.onPinch(distance - mFistPinchDistance);
		}
	}

	private void stopPinch(MotionEvent event) {
		mGestureListener.onPinchStop();
		mPinchStarted = false;
	}

	// squared distance between the two pointers
	private float getDistance(float[] mFirstPointer, float[] mSecondPointer) {
		return (mFirstPointer[0] - mSecondPointer[0])
				* (mFirstPointer[0] - mSecondPointer[0])
				+ (mFirstPointer[1] - mSecondPointer[1])
				* (mFirstPointer[1] - mSecondPointer[1]);
	}

	public void getPinchPointer(float[] firstPointer, float[] secondPointer) {
		firstPointer[0] = mFirstPointer[0];
		firstPointer[1] = mFirstPointer[1];
		secondPointer[0] = mSecondPointer[0];
		secondPointer[1] = mSecondPointer[1];
	}

	private void startRemove(MotionEvent event) {
		if (mGestureListener != null) {
			// The listener's return decides whether removal actually starts, so the listener can
			// refuse it.
			mRemoveStarted = mGestureListener.onRemoveStart(event.getX(0), event.getY(0));
		}
	}

	private void onRemove(MotionEvent event) {
		// Signed horizontal travel from the down point; a positive value means rightward.
		float distance = event.getX(0) - mDownStartPointX;

		if (mGestureListener != null) {
			mGestureListener.onRemove(distance);
		}
	}

	private void stopRemove(MotionEvent event) {
		if (mRemoveStarted) {
			float distance = event.getX(0) - mDownStartPointX;

			if (mGestureListener != null) {
				mGestureListener.onRemoveEnd(distance);
				mRemoveStarted = false;
			}
		}
	}

	public boolean getRemoveStatus() {
		return mRemoveStarted;
	}

	public void setYoffset(int offset) {
		mYOffset = offset;
	}

	public void setPinchEnable(boolean enable) {
		mPinchEnable = enable;
	}

	public void setSlideRemoveEnable(boolean enable) {
		mRemoveEnable = enable;
	}
}
