/*
 * Overlay that hosts a floating DragView centered on the finger and two edge hint views. Callers
 * first give it a bitmap and a start point, then feed it move coordinates. moveBy repositions the
 * drag view and, when edge listening is on, records which boundary the bitmap box has crossed. It
 * posts mDetectRunnable on mHandler after mTimeSpec, and the runnable reports that edge to
 * OnDragToEdgeListener. After a report, mLastFlag blocks further reports until the finger slides
 * along the edge, and then a repeat is posted after 300 ms.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/*
 * DragViewLayer.java, this is the DragView Main Container Class.
 * 
 */
public class DragViewLayer extends ViewGroup {

	/**
	 * Values of mFlag; -1 means no edge is crossed.
	 */
	public static int FLAG_LEFT_BOUNDARY = 1;
	public static int FLAG_TOP_BOUNDARY = 2;
	public static int FLAG_RIGHT_BOUNDARY = 3;
	public static int FLAG_BOTTOM_BOUNDARY = 4;

	/**
	 * Half the bitmap size, so the drag view is centered on the touch point.
	 */
	private int mOffset_x, mOffset_y;

	private int mViewGroupLeft = 0, mViewGroupTop = 0, mViewGroupRight,
			mViewGroupBottom;
	private int mImageViewWidth, mImageViewHeight;
	/**
	 * mRecorder holds the latest touch point; mLastRecorder holds the point at the last report and
	 * is used to measure movement since then.
	 */
	private int mRecorder_x = -1, mRecorder_y = -1, mLastRecorder_x = -1,
			mLastRecorder_y = -1;
	private long mTimeSpec = 1000;
	final Handler mHandler = new Handler();
	private OnDragToEdgeListener mMoveToBoundaryListener;
	/**
	 * mLastFlag is true after a report and stays so until the finger slides far enough or leaves
	 * every edge.
	 */
	private boolean mLastFlag = false, mEdgeListenerEnable = false;
	/**
	 * -1 until a bitmap and start point are given.
	 */
	private int mInit_x = -1, mInit_y = -1;
	private int mFlag = -1;
	private int mMoveSpec = 20;// to detect finger move last 2 point interval
	public static final int LEFT_HINT_INVISIBILE = 1;
	public static final int RIGHT_HINT_INVISIBILE = 2;
	public static final int RIGHT_AND_LEFT_HINT_INVISIBILE = 3;

	DragViewLeftHint mLeftView;
	DragViewRightHint mRightView;
	DragView mMyDragView;
	private boolean mLeftListenerEnable = true, mRightListenerEnable = true;

	/*
	 * Reports the boundary the drag has stayed at to the edge listener.
	 */
	Runnable mDetectRunnable = new Runnable() {
		@Override
		public void run() {
			// Left and right reports obey their own enable flags, but top and bottom reports do
			// not; mFlag holds only one edge, so at most one callback fires per run.
			mLastFlag = true;
			mLastRecorder_x = mRecorder_x;
			mLastRecorder_y = mRecorder_y;
			if (mFlag == FLAG_LEFT_BOUNDARY && mLeftListenerEnable == true) {
				if (mMoveToBoundaryListener != null) {
					mMoveToBoundaryListener.onDragToLeft(mRecorder_x,
							mRecorder_y);
				}
			} else if (mFlag == FLAG_RIGHT_BOUNDARY
					&& mRightListenerEnable == true) {
				if (mMoveToBoundaryListener != null) {
					mMoveToBoundaryListener.onDragToRight(mRecorder_x,
							mRecorder_y);
				}
			}

			if (mFlag == FLAG_TOP_BOUNDARY) {
				if (mMoveToBoundaryListener != null) {
					mMoveToBoundaryListener.onDragToTop(mRecorder_x,
							mRecorder_y);
				}
			} else if (mFlag == FLAG_BOTTOM_BOUNDARY) {
				if (mMoveToBoundaryListener != null) {
					mMoveToBoundaryListener.onDragToBottom(mRecorder_x,
							mRecorder_y);
				}
			}

			// Drops any other queued copy of this runnable so one crossing yields one report.
			if (mDetectRunnable != null) {
				mHandler.removeCallbacks(mDetectRunnable);
			}
		}
	};

	public DragViewLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragViewLayer(Context context) {
		super(context);
		init(context);
	}

	public void setOnDragToEdgeListener(OnDragToEdgeListener lis) {
		mMoveToBoundaryListener = lis;
	}

	private void init(Context context) {
		mLeftView = new DragViewLeftHint(context);
		mRightView = new DragViewRightHint(context);
		mMyDragView = new DragView(context);

		mMyDragView.setVisibility(View.INVISIBLE);
		mLeftView.setVisibility(View.INVISIBLE);
		mRightView.setVisibility(View.INVISIBLE);

		addView(mLeftView);
		addView(mRightView);
		addView(mMyDragView);
	}

	public void setTimeSpec(long spec) {
		mTimeSpec = spec;
	}

	public void setEdgeListenerEnable(boolean enable) {
		mEdgeListenerEnable = enable;
	}
	
	public void setLeftListenerEnable(boolean enable) {
		mLeftListenerEnable = enable;
	}
	
	public void setRightListenerEnable(boolean enable) {
		mRightListenerEnable = enable;
	}

	public void setEdgeHintVisible(boolean visible) {
		if (visible == true) {
			mLeftView.setVisibility(View.VISIBLE);
			mRightView.setVisibility(View.VISIBLE);
		} else {
			// false hides both hints.
			setEdgeHintVisible(DragViewLayer.RIGHT_AND_LEFT_HINT_INVISIBILE);
		}
	}

	public void setEdgeHintVisible(int flag) {
		switch (flag) {
		case DragViewLayer.RIGHT_AND_LEFT_HINT_INVISIBILE: {
			mLeftView.setVisibility(View.INVISIBLE);
			mRightView.setVisibility(View.INVISIBLE);
		}

			break;
		case DragViewLayer.LEFT_HINT_INVISIBILE:
			mLeftView.setVisibility(View.INVISIBLE);
			break;
		case DragViewLayer.RIGHT_HINT_INVISIBILE:
			mRightView.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int k, int w, int h) {
		// Layer width and height in its own coordinates, used as the right and bottom bounds.
		mViewGroupRight = w - l;
		mViewGroupBottom = h - k;
		// Places the drag view as a box the size of the bitmap, centered on the start point.
		mMyDragView.layout(mInit_x - mOffset_x, mInit_y - mOffset_y, mInit_x
				+ mOffset_x, mInit_y + mOffset_y);
		// Both hint views report a width of 100 and take the passed value as their height, so they
		// span the layer's full height.
		mLeftView.measure(mViewGroupRight, mViewGroupBottom);
		mRightView.measure(mViewGroupRight, mViewGroupBottom);
		mLeftView.layout(0, 0, mLeftView.getMeasuredWidth(), mLeftView
				.getMeasuredHeight());
		// Uses the left hint's size, which matches the right hint's, to sit flush with the right
		// side.
		mRightView.layout(mViewGroupRight - mLeftView.getMeasuredWidth(), 0,
				mViewGroupRight, mLeftView.getMeasuredHeight());
	}

	/*
	 * set the BitMap of the source View and apply the location of source View.
	 */
	public void setDragImageViewResources(Bitmap bitmap, float dragX,
			float dragY) {
		mMyDragView.setBitmap(bitmap);

		// The bitmap must not be null; odd sizes truncate, e.g. width 101 gives offset 50 and a
		// 100-pixel box.
		mImageViewWidth = bitmap.getWidth();
		mImageViewHeight = bitmap.getHeight();
		mOffset_x = mImageViewWidth / 2;
		mOffset_y = mImageViewHeight / 2;
		setLayout((int) dragX, (int) dragY);
	}

	private void setLayout(int x, int y) {
		mInit_x = x;
		mInit_y = y;
		// Requests a layout so onLayout places the drag view at the new start point.
		requestLayout();
		mMyDragView.setVisibility(View.VISIBLE);
	}

	/*
	 * if you touch event is enabled, set the bitmap resource.
	 */
	public void setDragImageViewResources(Bitmap bitmap, MotionEvent eventIn) {
		mMyDragView.setBitmap(bitmap);

		mImageViewWidth = bitmap.getWidth();
		mImageViewHeight = bitmap.getHeight();
		mOffset_x = mImageViewWidth / 2;
		mOffset_y = mImageViewHeight / 2;
		setLayout((int) eventIn.getX(), (int) eventIn.getY());
	}

	/*
	 * get the MotionEvent, and execute drag behavior.
	 */
	public void startMove(float x, float y) {
		int new_x = (int) x, new_y = (int) y;
		moveBy(new_x, new_y);
	}

	public void startMove(MotionEvent eventIn) {
		int new_x = (int) eventIn.getX(), new_y = (int) eventIn.getY();
		moveBy(new_x, new_y);
	}

	private void moveBy(int x, int y) {
		// Top-left corner of the bitmap box centered on (x, y).
		int left = x - mOffset_x, top = y - mOffset_y;
		mRecorder_x = x;
		mRecorder_y = y;

		/*
		 * Inside all edges: no boundary is reached.
		 */
		if ((left > mViewGroupLeft)
				&& ((x + mOffset_x < mViewGroupRight))
				&& (top > mViewGroupTop) && ((y + mOffset_y) < mViewGroupBottom)) {
			// Reset only when the whole box is strictly inside; a box exactly touching an edge
			// keeps its previous flag.
			mFlag = -1;
		}
		if (mEdgeListenerEnable == true) {
			// A report has fired: rearm only after the finger slides more than mMoveSpec (20 px)
			// along that edge, e.g. at the left edge from y=300 to y=325.
			if (mLastFlag) {
				if (mFlag == FLAG_RIGHT_BOUNDARY
						|| mFlag == FLAG_LEFT_BOUNDARY) {// finger moved far
															// enough along the
															// y axis
					if (Math.abs(y - mLastRecorder_y) > mMoveSpec) {
						mLastFlag = false;
					}
				} else if (mFlag == FLAG_TOP_BOUNDARY
						|| mFlag == FLAG_BOTTOM_BOUNDARY) {// finger moved far
															// enough along the
															// x axis
					if (Math.abs(x - mLastRecorder_x) > mMoveSpec) {
						mLastFlag = false;
					}
				}
				if (mLastFlag == false) {// still past an edge: report again
					if ((left < mViewGroupLeft)
							|| ((x + mOffset_x) > mViewGroupRight)
							|| (top < mViewGroupTop)
							|| ((y + mOffset_y) > mViewGroupBottom)) {
						// mLastFlag is now false, so later moves take the branch below, where
						// mFlag is not -1 and nothing more is posted.
						mHandler.postDelayed(mDetectRunnable, 300);
					}
				}
			} else {
				if (left < mViewGroupLeft) {// edge just crossed: start the
											// detect delay
					if (mFlag == -1) {
						// Posts only on the first crossing, when mFlag is -1; later moves at the
						// same edge only update mFlag.
						mHandler.postDelayed(mDetectRunnable, mTimeSpec);
					}
					mFlag = FLAG_LEFT_BOUNDARY;
				} else if ((x + mOffset_x) > mViewGroupRight) {
					if (mFlag == -1) {
						mHandler.postDelayed(mDetectRunnable, mTimeSpec);
					}
					mFlag = FLAG_RIGHT_BOUNDARY;
				}

				// Runs after the horizontal check, so at a corner a single post is made and the
				// top or bottom flag overwrites left or right.
				if (top < mViewGroupTop) {
					if (mFlag == -1) {
						mHandler.postDelayed(mDetectRunnable, mTimeSpec);
					}
					mFlag = FLAG_TOP_BOUNDARY;
				} else if ((y + mOffset_y) > mViewGroupBottom) {
					if (mFlag == -1) {
						mHandler.postDelayed(mDetectRunnable, mTimeSpec);
					}
					mFlag = FLAG_BOTTOM_BOUNDARY;
				}
			}
		} else {
			// With edge listening off, any pending report is cancelled.
			if (mDetectRunnable != null) {
				mHandler.removeCallbacks(mDetectRunnable);
			}
		}

		if (mFlag == -1) {
			// Leaving every edge clears the post-report lock and cancels any pending report.
			mLastFlag = false;
			if (mDetectRunnable != null) {
				mHandler.removeCallbacks(mDetectRunnable);
			}
		}
		// A hint appears only for an enabled left or right edge; the other branches hide both.
		if(mFlag==FLAG_LEFT_BOUNDARY && mLeftListenerEnable == true ){
			mLeftView.setVisibility(View.VISIBLE);
		}
		else if (mFlag==FLAG_RIGHT_BOUNDARY && mRightListenerEnable == true) {
			mRightView.setVisibility(View.VISIBLE);
		}else{
			mLeftView.setVisibility(View.INVISIBLE);
			mRightView.setVisibility(View.INVISIBLE);
		}
		// Moves the view by setting its bounds directly, without a layout pass; the box keeps the
		// bitmap's size.
		mMyDragView.setLeft(x - mOffset_x);
		mMyDragView.setTop(y - mOffset_y);
		mMyDragView.setRight(x + mOffset_x);
		mMyDragView.setBottom(y + mOffset_y);
	}

	private void clearRunable() {
		if (mDetectRunnable != null) {
			mHandler.removeCallbacks(mDetectRunnable);
		}
	}

	public View getDragView() {
		return mMyDragView;
	}

	/**
	 * Coordinates are the touch point in this layer's coordinates.
	 */
	public interface OnDragToEdgeListener {
		// when drag to left,do something.
		void onDragToLeft(int X, int Y);

		// when drag to top,do something.
		void onDragToTop(int X, int Y);

		// when drag to right,do something.
		void onDragToRight(int X, int Y);

		// when drag to bottom,do something.
		void onDragToBottom(int X, int Y);
	}
}
