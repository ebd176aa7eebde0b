/*
 * Plays translate animations that either gather a set of views toward a center point or spread
 * them back out from it, and calls AniEndListener once every started view's animation has ended.
 * Gathering takes a snapshot of each view as it starts, with the selected view moved last.
 * getViewsBitmap then stacks those snapshots with a 2 px diagonal step into one bitmap and
 * recycles them. count, endViewNum and the bitmap list are shared by both kinds of run and are
 * reset by each start call.
 */
package com.nortaren.android.framework.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.List;

public class SetAnimation {
	protected AniEndListener endListener;
	static final int GATHER_ANIMATION = 0x00;
	static final int DISPERSE_ANIMATION = 0x01;
	/**
	 * Stays -1 until a start call, then holds GATHER_ANIMATION or DISPERSE_ANIMATION for
	 * getAnimation.
	 */
	private int mAnimation = -1;
	private int endViewNum = 0;
	/**
	 * Size of the most recently gathered view; getViewsBitmap uses it to size the stacked bitmap.
	 */
	int view_width = 0, view_height = 0;
	protected List<Bitmap> bmlist = new ArrayList<Bitmap>();
	private View myView;
	private TranslateAnimation translate1, translate2;
	private int count;

	public void setAniEndListener(AniEndListener listener) {
		endListener = listener;
	}

	public SetAnimation() {

	}

	private View getView() {
		return myView;
	}

	public boolean startGatherAnimation(View selectView, List<View> aniView,
			int centerX, int centerY) {
		mAnimation = GATHER_ANIMATION;
		// count is the number of end callbacks the listener waits for.
		count = aniView.size();
		boolean isSelectView = false;

		// If selectView is not in the list, no view is animated and false is returned.
		if (count > 0) {
			endViewNum = 0;
			clear(bmlist);

			for (int i = 0; i < count; ++i) {
				View view = aniView.get(i);
				if (selectView == view) {
					myView = selectView;
					isSelectView = true;
					break;
				}
			}

			// the selected view is animated last so it ends on top of the stack
			if (isSelectView) {
				int pos;
				boolean isFindSelectView = false;

				for (int i = 0; i < count; ++i) {
					View child = aniView.get(i);
					if (isFindSelectView) {
						// After the selected view is skipped, later views move down one stack
						// position so positions stay contiguous; with four views and the selected
						// one at index 1, views 0, 2 and 3 get positions 0, 1 and 2, and the
						// selected view gets 3.
						pos = i - 1;
					} else {
						pos = i;
					}
					if (child != myView) {
						gatherAnimation(child, pos, centerX, centerY);
					} else {
						isFindSelectView = true;
					}
				}
				gatherAnimation(myView, count - 1, centerX, centerY);
			}
		}
		return isSelectView;
		}

	private void gatherAnimation(View child, int i, int centerX, int centerY) {
		int childleft = child.getLeft();
		int childtop = child.getTop();
		view_height = child.getHeight();
		view_width = child.getWidth();
		// The selected view moves so that its top-left lands exactly on the center point. The
		// others stop 2 px short per stack position; for example, position 2 ends 4 px up and left
		// of the center.
		if (child == getView())
			translate1 = new TranslateAnimation(0, centerX
					- childleft, 0, centerY - childtop);
		else
			translate1 = new TranslateAnimation(0, centerX
					- childleft - i * 2, 0, centerY - childtop - i
					* 2);
		translate1.setDuration(500);
		// Fill-after keeps each view at its gathered spot after the animation ends.
		translate1.setFillAfter(true);
		child.startAnimation(translate1);
		translate1.setAnimationListener(new PreAniListener());
		// Snapshots are added in stack order, with the selected view last, so it is drawn on top
		// in getViewsBitmap.
		bmlist.add(getBitmap(child));		
	}

	private Bitmap getBitmap(View child) {
		child.buildDrawingCache();
		// Copies the drawing cache so the cache can be destroyed straight away.
		Bitmap bmp = Bitmap.createBitmap(child.getDrawingCache());
		child.destroyDrawingCache();
		return bmp;
	}

	public Bitmap getViewsBitmap() {
	  	Bitmap newbmp = null;	
	  	if (bmlist == null) 
	  		return null;
		int viewIndex = bmlist.size()-1;
		// Each layer after the first adds 2 px; four snapshots of a 100x60 view give a 106x66
		// bitmap.
		int width = view_width + (viewIndex*2);
		int height = view_height + (viewIndex*2);
		newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);		
		Canvas cv = new Canvas(newbmp);
		for (int i = 0; i < bmlist.size(); i++) {
			cv.drawBitmap(bmlist.get(i),i*2, i*2, null);
			if (bmlist.get(i) != null) {
				// Each snapshot is recycled once drawn and the list is then emptied, so the
				// snapshots serve only one call.
				bmlist.get(i).recycle();
			}
		}
		clear(bmlist);
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();

		return newbmp;
	}

	private class PreAniListener implements Animation.AnimationListener {

		public void onAnimationEnd(Animation arg0) {
			// Counts end callbacks across all views of the current run; the listener fires when
			// the count reaches the number of views started.
			endViewNum++;

			if (count == endViewNum)
				if (endListener != null)
					endListener.onAnimationEnd();
		}

		public void onAnimationRepeat(Animation arg0) {

		}

		public void onAnimationStart(Animation arg0) {

		}

	}

	public void startDisperseAnimation(List<View> myListView, int centerX,
			int centerY) {
		mAnimation = DISPERSE_ANIMATION;
		endViewNum = 0;
		count = myListView.size();
		clear(bmlist);

		for (int i = 0; i < myListView.size(); i++) {
			View child = myListView.get(i);
			disperseAnimation(child, i, centerX, centerY);
		}
	}

	private void disperseAnimation(View child, int i, int centerX, int centerY) {

		int childleft = child.getLeft();
		int childtop = child.getTop();

		// Each view starts with its center on the center point and slides back to its own
		// position; a view at left 200 with width 100 and centerX 500 starts offset by
		// 500-50-200=250 px.
		translate2 = new TranslateAnimation(centerX - child.getWidth()
				/ 2 - childleft, 0, centerY - child.getHeight()
				/ 2 - childtop, 0);
		translate2.setDuration(500);
		translate2.setFillAfter(true);
		translate2.setAnimationListener(new PreAniListener());
		child.startAnimation(translate2);
	}
	
	private void clear(List<Bitmap> list){
		for (int i=0;i<list.size();i++){
			// Recycles every bitmap before emptying the list, so no earlier snapshot stays usable
			// after a new run starts.
			list.get(i).recycle();
		}
		list.clear();
	}

	interface AniEndListener {
		void onAnimationEnd();
	}

	public int getAnimation() {
		return mAnimation;
	}

}
