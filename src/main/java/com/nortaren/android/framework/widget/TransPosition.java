/*
 * Maps touch points to cells of a ViewGroup whose children sit in rows and columns, and animates
 * the other children to close the gap while one child is dragged. init measures the grid from the
 * children's current bounds and records the dragged index under the touch point. handleMove maps
 * each move to a target index and shifts the children between the dragged slot and the target slot
 * by one. newPositions remembers where each child was last animated to, so a new target animates
 * from the displaced slot instead of the layout slot.
 */
package com.nortaren.android.framework.widget;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

public class TransPosition {

	/**
	 * Index of the dragged child and of the last valid drop target; -1 means none.
	 */
	protected int dragged = -1;
	protected int lastTarget = -1;

	protected int colnum;
	protected int rowSpacing, colSpacing;

	protected int childWidth, childHeight, count;
	protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
	private boolean mInitSus = false;
	private ViewGroup mViewGroup;
	private long Duration = 100;

	public int init(ViewGroup v, int x, int y){
		mViewGroup = v;
		dragged = lastTarget = -1;
		initViewPosition();
		// Returns the dragged index, or -1 when the grid could not be measured or the point hits
		// no cell.
		return (mInitSus)?recorderStartPosition(x, y):(-1);
	}
	public void setChildSize(){
		count = mViewGroup.getChildCount();
		// Child size comes from the first child, and column spacing from the gap between the first
		// and second children.
		View childOne = mViewGroup.getChildAt(0);
		View childTwo = mViewGroup.getChildAt(1);
		childWidth = childOne.getWidth();
		childHeight = childOne.getHeight();
		if(childWidth!=0 && childHeight!=0){
		  mInitSus = true;
		  colSpacing = childTwo != null ? childTwo.getLeft() - childOne.getRight() : 0;
		  int i;
		  // Scans until a child's left edge steps back, which marks the second row; lefts 0, 110,
		  // 220, 0 stop at i=2 and give colnum 3. A single row never breaks, so colnum equals
		  // count.
		  for (i = 0; i < count - 1; i++){      	
				  if (mViewGroup.getChildAt(i + 1).getLeft() < mViewGroup.getChildAt(i)
						  .getLeft())
					break;
			}
		  
			if (i == count){
		  		colnum = i;
		  	}else{
		  		colnum = i + 1;
		  	}        
	        
	        // FIXME Row colnum is not foolproof
	        if (mViewGroup.getChildAt(colnum) != null){
	        	View sedRowChild = mViewGroup.getChildAt(colnum);
	        	// Row spacing is the gap from the first row's bottom to the second row's top,
	        	// taken only when the child at colnum starts a new row.
	        	if(sedRowChild.getLeft()<mViewGroup.getChildAt(colnum-1).getLeft()){
	        		rowSpacing = sedRowChild.getTop() - childOne.getBottom();
	        	}
	        }else{
	        	rowSpacing = 0;
	        }
		}else{
			mInitSus = false;
		}

	}

	public void initViewPosition() {
		newPositions.clear();
		for (int i = 0; i < mViewGroup.getChildCount(); i++) {			
			// -1 marks a child that has not been moved from its layout slot.
			newPositions.add(-1);
		}
		setChildSize();
	}
	

	protected int getTargetFromCoor(int x, int y) {
		int target = -1;
		if(getRowFromCoor(y)!=-1){
			for (int i = 0; i < mViewGroup.getChildCount(); i++) {
				View childView = mViewGroup.getChildAt(i);
				Rect rect = new Rect();
				childView.getHitRect(rect);
				if (rect.contains(x, y)) {
					// Samples the cells a quarter child width left and right of the touch,
					// preferring the right sample and then the left one.
					int col1 = getIndexFromCoor(x-childWidth/4, y);
					int col2 = getIndexFromCoor(x+childWidth/4, y);
					if(col1 == -1 && col2 == -1){
						target = -1;
						break;
					}
					else if(col1 == col2){
						target = col2;
					}
					if(col2 > -1){
						target = col2;
					}else if(col1 > -1){
						target = col1;
					}					
				}
			}		
		}
		return target;
	}

	protected int getColFromCoor(int coor) {
		// Steps across cells of width childWidth + colSpacing; with width 100 and spacing 10,
		// x=150 is column 1, while x=105 (in the gap) or x≤0 gives -1.
		for (int i = 0; coor > 0; i++) {
			if (coor < childWidth)
				return i;
			else{
				coor -= childWidth + colSpacing;
			}
		}
		return -1;
	}

	protected int getRowFromCoor(int coor) {
		// The first row is treated as starting at y = rowSpacing; with height 100 and spacing 10,
		// y=50 gives row 0 and y=125 gives temp 115, then 5, which is row 1.
		for (int i = 0, temp = coor - rowSpacing; temp > 0; i++) {
			
			if (temp < childHeight)
				return i;
			else{
				temp -= childHeight + rowSpacing;
			}
		}
		return -1;
	}

	public int getIndexFromCoor(int x, int y) {
		int row = -1;
		int col = -1;
		int index = -1;
		col = getColFromCoor(x);
		row = getRowFromCoor(y);
		if (col != -1 && row != -1){
			// The index is row-major; cells past the last child give -1.
			index = (row * colnum) + col;
			if(index>=count){
				index = -1;
			}
		}
		return index;
	}

	protected void animateGap(int target) {
		count = mViewGroup.getChildCount();
		for (int i = 0; i < mViewGroup.getChildCount(); i++) {
			final View v = mViewGroup.getChildAt(i);
			if (i == dragged)
				continue;
			int newPos = i;
			// When moving forward, children dragged+1 through target shift back one slot; when
			// moving backward, children target through dragged-1 shift forward one. With dragged 1
			// and target 3, children 2 and 3 move to slots 1 and 2.
			if (dragged<target && i >= dragged + 1 && i <= target)
				newPos--;
			else if (target<dragged && i >= target && i < dragged)
				newPos++;
			// test if need animation
			int oldPos = i;
			// Starts from the slot the child was last animated to, so only children whose slot
			// actually changes are animated.
			if (newPositions.get(i) != -1){
				oldPos = newPositions.get(i);
			}
			if (oldPos == newPos)
				continue;
			
			Point oldXY = getCoorFromIndex(oldPos);
			Point newXY = getCoorFromIndex(newPos);
			
			// Offsets are relative to the child's current left and top, because TranslateAnimation
			// moves the view from its own bounds.
			Point oldOffset = new Point(oldXY.x - v.getLeft(), oldXY.y
					- v.getTop());
			Point newOffset = new Point(newXY.x - v.getLeft(), newXY.y
					- v.getTop());			
			
			TranslateAnimation translate = new TranslateAnimation(
					Animation.ABSOLUTE, oldOffset.x, Animation.ABSOLUTE,
					newOffset.x, Animation.ABSOLUTE, oldOffset.y,
					Animation.ABSOLUTE, newOffset.y);

			translate.setDuration(Duration);
			translate.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					// Drops the fill-after offset and moves the real bounds to the new slot, so
					// the layout matches what the animation showed.
					v.clearAnimation();
					v.setTop(newXY.y);
					v.setLeft(newXY.x);
					v.setRight(newXY.x + childWidth);
					v.setBottom(newXY.y + childHeight);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			translate.setFillEnabled(true);
			translate.setFillAfter(true);
			// Clearing first lets a child that is still moving be redirected at once.
			v.clearAnimation();
			v.startAnimation(translate);

			newPositions.set(i, newPos);
		}
	}

	protected Point getCoorFromIndex(int index) {
		// Inverse of the row-major index: with 3 columns, 100 px cells and 10 px spacing, index 4
		// is column 1, row 1 at (110, 110).
		int col = index % colnum;
		int row = index / colnum;
		return new Point((childWidth + colSpacing) * col,
				(childHeight + rowSpacing) * row);
	}

	public int recorderStartPosition(int x, int y) {
		int index = getIndexFromCoor(x, y);
		if (index != -1){
			dragged = index;
		}
		return dragged;
	}

	public void setDuration(long l) {
		Duration = l;
	}

	public int handleMove(int x, int y) {
		int target = getTargetFromCoor(x, y);
		// A -1 target keeps the previous target, so moving off the grid leaves the gap where it
		// was.
		if (lastTarget != target) {
			if (target != -1) {
				animateGap(target);
				lastTarget = target;				
			}
		}
		return lastTarget;
	}
	

	public int getPausePosition(){
		return lastTarget;
	}
	public void setLastTargetPosition(View v){
		// Places the view directly in the last target's slot at the measured child size, without
		// animation.
		Point newXY = getCoorFromIndex(lastTarget);
		v.setTop(newXY.y);
		v.setLeft(newXY.x);
		v.setRight(newXY.x + childWidth);
		v.setBottom(newXY.y + childHeight);
	}
}
