/*
 * Lays its children out as full-size pages in a row and scrolls horizontally between them. Touches
 * are taken once a move passes the touch slop and is more horizontal than vertical; the finger
 * then scrolls the row, clamped to the first and last page. On release the nearest page is chosen,
 * a fling moves one further, and snapToPage animates there, telling the listener when it arrives.
 */
package com.nortaren.android.browser.homepages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children as full-width pages side by side; a horizontal swipe
 * moves to the next or previous page and it snaps to a page.
 */
public class ScrollPageLayout extends ViewGroup {

	public interface PageScrollListener {
		void onPageScrolled(int pageIndex);
	}

	/**
	 * Horizontal speed in pixels per second above which a release counts as a fling.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private PageScrollListener mListener;
	private VelocityTracker mVelocityTracker;
	private int mCurrentPage;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	public ScrollPageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollListener(PageScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i sits at x = i times the width, so page n is in view at scrollX n times the
			// width.
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		if (changed && !mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// Re-applies the current page's scroll after a size change, so a rotation keeps the same
		// page in view.
		scrollTo(mCurrentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// A down while a snap is still running is taken at once, so the user can catch the
			// moving page.
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int max = (getChildCount() - 1) * getWidth();
			// Moving the finger left by 20 pixels adds 20 to scrollX; the clamp keeps it between 0
			// and the last page's offset.
			int x = Math.max(0, Math.min(max, getScrollX() + (int) (mLastX - ev.getX())));
			scrollTo(x, 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getXVelocity();
			// Rounds to the nearest page, e.g. width 400 and scrollX 250 give (250 + 200) / 400 =
			// 1; the max avoids dividing by zero.
			int page = (getScrollX() + getWidth() / 2) / Math.max(getWidth(), 1);
			// A fling steps a page only when the drag has not already crossed into another; a
			// positive velocity, finger moving right, goes back.
			if (velocity > SNAP_VELOCITY && page == mCurrentPage) {
				page--;
			} else if (velocity < -SNAP_VELOCITY && page == mCurrentPage) {
				page++;
			}
			snapToPage(page);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragging = false;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = mCurrentPage * getWidth() - getScrollX();
		// Duration in milliseconds equals the distance in pixels.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		postOnAnimation(mSnap);
	}

	/** Moves a frame towards the page; when there, reports it. */
	private final Runnable mSnap = new Runnable() {
		// Runs each animation frame until the scroller finishes, then reports the page once.
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				postOnAnimation(this);
			} else if (mListener != null) {
				mListener.onPageScrolled(mCurrentPage);
			}
		}
	};
}
