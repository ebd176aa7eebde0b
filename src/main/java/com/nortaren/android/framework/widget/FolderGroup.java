/*
 * Shows an opened folder as a full-screen panel: a folder icon, an editable title, a close button
 * and a sideways-scrolling grid of item views supplied by a FolderContent. openContent records
 * where the folder came from and calls show(), which animates the icon, title, grid and each item
 * out of the icon; when the last item lands, the views move into the grid and the panel counts as
 * open. Dragging sideways scrolls the grid and recycles views in batches through addRemoveA and
 * addRemoveB, so only the slice of mViewList from mMinIndex to mMaxIndex is attached to the grid.
 * close() plays the animation in reverse, shrinking items back into the icon, and finally hands
 * control to the FolderDisplayerCmmnDo. The flags mDuringAnimation, mShowEnd, mClosing and
 * mFolderGroupClosed gate show() and close() so the two animations cannot overlap.
 */
package com.nortaren.android.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * init adds mFolder, mShowGroup, mTextView and cancel in that order, so child 0 is the folder
 * icon; getChildDrawingOrder relies on that.
 */
public class FolderGroup extends ViewGroup implements FolderContentDisplay, MultiSelect.OnSelectListener {
	/**
	 * The grid container is inset LEFT_PADDING at left and right and starts at TOP_PADDING; grid
	 * columns begin ITEM_LEFT_PADDING inside the container.
	 */
	public static final int ITEM_LEFT_PADDING = 25;
	public static final int LEFT_PADDING = 50;
	public static final int TOP_PADDING = 100;
	
	public static final int MSG_UPDATE_1 = 0;
	public static final int MSG_UPDATE_2 = 1;
	
	private Folder mFolder;
	ShowGroup mShowGroup;
	/**
	 * Every item view of the content, in content order; only part of it is attached to mShowGroup
	 * at any time.
	 */
	private List<View> mViewList = new ArrayList<View>();
	/**
	 * Views being animated back into the icon, rebuilt by each close().
	 */
	private List<View> mCloseList = new ArrayList<View>();
	private List<View> mCheckList = new ArrayList<View>();
	private List<Integer> mPosition = new ArrayList<Integer>();
	
	GestureDetector mGestureDetector;
	MultiSelect mMultiSelect;
	
	private int mViewGroupLeft = 0;
	private int mViewGroupTop = 0;
	/**
	 * -1 until the first onLayout; openContent derives the icon's resting position from these.
	 */
	private int mViewGroupRight = -1;
	private int mViewGroupBottom = -1;
	
	private int mFolderStart_x = 100;
	private int mFolderStart_y = 100;
	/**
	 * Resting position of the icon while the panel is open, set in openContent.
	 */
	private int mFolderEnd_x;
	private int mFolderEnd_y;

	/**
	 * 75 is LEFT_PADDING plus ITEM_LEFT_PADDING and 125 is TOP_PADDING plus 25, the same grid
	 * origin (25,25) that reflreshShowGroup uses inside mShowGroup; show() advances these while
	 * computing targets and both show() and close() reset them.
	 */
	private int mViewStart_x = 75;
	private int mViewStart_y = 125;
	
	/**
	 * Starts true; show() only runs while this is true and the panel is neither animating nor
	 * closing.
	 */
	private boolean mFolderGroupClosed = true;
	private boolean mDuringAnimation = false;
	/**
	 * Set once the open animation has finished; dragging and close() both require it.
	 */
	private boolean mShowEnd = false;
	private boolean mClosing = false;
	
	private Rect mFolderRect;
	
	/**
	 * Base animation length in milliseconds; the icon moves out over twice this and back over six
	 * times this.
	 */
	private long mAnimationDuring = 150;
	
	private int mDownNumber = 0;
	private int mViewWidth = 100;
	private int mViewHeight = 100;
	private int mColumnSpace = 10;
	private int mRowSpace = 10;
	public int mColumnNumber;
	private int mRowNumber;
	private int mShowWidth;
	private int mShowHeight;
	private Context mContext;
	private EditText mEditText;
	
	/**
	 * Stays -1 until getShowCount runs, and while it is -1, Math.min in setFolderGroupViewList
	 * gives -1, so no item is attached.
	 */
	private int mShowCount = -1;

	/**
	 * Horizontal scroll position in pixels, kept within 0 and mMaxOffset by scroll().
	 */
	private int mOffset_x = 0;
	private int lastMoveX;
	/**
	 * Whole columns scrolled past from the left (Right) and still left before the end (Left); the
	 * Record values hold the counts from the previous move so scroll() can detect column
	 * crossings.
	 */
	private int mRecordOffsetNumberRight = 0;
	private int mRecordOffsetNumberLeft = 0;
	private int mOffsetNumberRight = 0;
	private int mOffsetNumberLeft = 0;
	/**
	 * Item count, half the columns times the rows, at which a pending batch of recycling is
	 * carried out.
	 */
	int mRemoveAndAddColumnNumber;
	
	/**
	 * Largest scroll offset: the strip width of all columns minus the visible grid width plus
	 * ITEM_LEFT_PADDING.
	 */
	private int mMaxOffset = 0;
	int mFolderItemWidth;
	int mFolderItemHeight;
	private ImageView cancel;
	private TextView mTextView;
	
	
	SelectedItemRecord mSelectedItemRecord;
	/**
	 * mViewList indices from mMinIndex (inclusive) to mMaxIndex (exclusive) are the views attached
	 * to mShowGroup.
	 */
	private int mMaxIndex = -1;
	private int mMinIndex = -1;
	private int mDeleteNumber = 0;
	private FolderContent mFolderContent;
	/**
	 * Grid child count right after opening; scroll() compares against it when deciding whether to
	 * recompute mMaxOffset.
	 */
	private int mOriginalCount = 0;
	/**
	 * Counts finished item animations in show() so the last one can switch the panel to open.
	 */
	int mAnimationIndex = 0;
	/**
	 * How many extra screenfuls of views show() attaches beyond the animated ones.
	 */
	int mOutsideNumber = 1;
	/**
	 * Items waiting to be recycled: addRemoveA adds to it, addRemoveB subtracts, and each resets
	 * it to 0 once a batch runs.
	 */
	int mRecordAddNumber = 0;
	FolderDisplayerCmmnDo mFolderDisplayerCmmnDo;
	/**
	 * Position of the icon's first preview slot in this group's coordinates; items start here on
	 * show and shrink towards preview slots on close.
	 */
	int mCloseItemPositionX ;
	int mCloseItemPositionY ;
	String mFolderName = "defaultfolder";
	public FolderGroup(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	public FolderGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(context);
	}
	

	/**
	 * Builds the four fixed children, all hidden until show(), and the gesture detector that
	 * forwards taps and long presses on grid items.
	 */
	private void init(final Context context) {
		mFolder = new Folder(context);
		mFolder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the icon closes the panel only once it is fully open and idle.
				if(!mClosing)
				{
					if(mShowEnd && !mFolderGroupClosed && !mDuringAnimation)
					{
						close();
					}	
				}
			}
		});
		cancel = new ImageView(context);
		cancel.setBackgroundDrawable(LoadResource.getResources(context).getDrawable(
				R.drawable.widgetres_delete_button_n));
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mTextView = new TextView(context);
		mTextView.setTextSize(26);
		mTextView.setBackgroundColor(Color.GRAY);
		mTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignored while animating; otherwise opens a dialog preloaded with the current
				// title, cursor at its end.
				if(!mDuringAnimation)
				{
					mEditText = new EditText(context);
					mEditText.setText(mTextView.getText());
					mEditText.setSelection(mTextView.getText().length());
					new AlertDialog.Builder(mContext)
					.setTitle("Change the folder name")
					.setView(mEditText)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							// OK copies the new name to the title, the content and the icon label
							// together so all three stay the same.
							mTextView.setText(mEditText.getText());
							mFolderName = mTextView.getText().toString();
							mFolderContent.setContentName(mFolderName);
							mFolder.setFolderName(mFolderName);
						}
					}).setNegativeButton("CANCEL", null).show();
				}
				
			}
		});
		mTextView.setVisibility(View.INVISIBLE);
		mFolder.setVisibility(View.INVISIBLE);
		mShowGroup = new ShowGroup(context);
		mShowGroup.setBackgroundDrawable(LoadResource.getResources(context).getDrawable(
				R.drawable.widgetres_new_foldergg));
		mShowGroup.setVisibility(View.INVISIBLE);
		mMultiSelect = new MultiSelect(context, mShowGroup, this);
		mMultiSelect.setYOffset(50);
		mMultiSelect.setEnable(false);
		cancel.setVisibility(View.INVISIBLE);
		addView(mFolder);
		addView(mShowGroup);
		addView(mTextView);
		addView(cancel);
		
		// Only long press and single tap are used, and both resolve the grid child under the
		// finger first; every callback returns false, so the detector rarely claims the event and
		// onTouchEvent's own switch still runs.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent event) 
			{
				return false;
			}

			@Override
			public boolean onFling(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) 
			{	
				View v = getViewByEvent(e);
				if(v != null){
					mFolderDisplayerCmmnDo.doLongPress(e,v,FolderGroup.this);
				}
			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1,
					float arg2, float arg3) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {}

			@Override
			public boolean onSingleTapUp(MotionEvent e) 
			{
				View v = getViewByEvent(e);
				if(v != null){
					mFolderDisplayerCmmnDo.doClick(e,v,FolderGroup.this);
				}
				return false;
			}


			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return false;
			}
		});
	}
	
	/**
	 * ih, jw, ic and jc set item width, item height, column spacing and row spacing; requestLayout
	 * leads to onLayout, which recomputes the grid counts.
	 */
	public void setFolderGroupProperty(int ih, int jw, int ic , int jc)
	{
		mViewWidth = ih;
		mViewHeight = jw;
		mColumnSpace = ic;
		mRowSpace = jc;
		requestLayout();
	}

	/**
	 * Compares the event's x and y with each grid child's rectangle from getHitRect; the first
	 * match wins and null means no child was hit.
	 */
	public View getViewByEvent(MotionEvent ev)
	{
		int count = mShowGroup.getChildCount();
		for ( 
				int i = 0; i < count; i++) {
			View v = mShowGroup.getChildAt(i);
			Rect rect = new Rect();
			v.getHitRect(rect);
			if (rect.contains((int) ev.getX(), (int) ev.getY())) {
				return v;
			}
		}
		return null;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	   	
    	// Multi-select, when enabled, gets the event first, then the gesture detector; only events
    	// neither claims reach the drag handling. Returning true keeps this view receiving the
    	// rest of the gesture.
    	if(mMultiSelect != null && mMultiSelect.getEnable() 
    			&& mMultiSelect.onTouchEvent(event))
    	{
    	}
    	else if(mGestureDetector.onTouchEvent(event))
    	{
    	}
    
    	else
    	{
    		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMoveX = (int) event.getX();
                break;
       
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) event.getX() - lastMoveX;
                // Moves of one pixel or less are ignored, and no drag scrolls until the open
                // animation has finished.
                if (Math.abs(deltaX) > 1 && mShowEnd){
                	scroll(event);
                	lastMoveX = (int) event.getX();
                }
                break;
	
	        default:
	            break;
    		}
    	}
    	return true;
    }

	private void scroll(MotionEvent event) 
	{
		// If the offset is already outside its range it is only clamped back, and this move does
		// nothing more.
		if(mOffset_x > mMaxOffset){
			mOffset_x = mMaxOffset;
		}
		else if(mOffset_x < 0){
			mOffset_x = 0;
		}
		else{
			int deltaX = (int) event.getX() - lastMoveX;
			int deltaXY = mViewWidth + mColumnSpace ;
			// Dragging right (positive deltaX) lowers the offset, so the content follows the
			// finger.
			mOffset_x = mOffset_x - deltaX ;
			if(mOffset_x < 0){
				mOffset_x = 0;
			}
			if(mOffset_x >= mMaxOffset){
				mOffset_x = mMaxOffset;
			}
			// Example with mMaxOffset 525, pitch 110 and offset 300: Left is 225/110 = 2 columns
			// still to go and Right is 275/110 = 2 columns scrolled past.
			mOffsetNumberLeft = (mMaxOffset - mOffset_x)/(  deltaXY);
			mOffsetNumberRight = (mOffset_x - ITEM_LEFT_PADDING)/( deltaXY);
			int addNum;
			// addNum is the number of items in the columns crossed since the last move, in the
			// direction of the drag.
			if(deltaX > 0){
				addNum = Math.abs((mOffsetNumberLeft -  mRecordOffsetNumberLeft))* mRowNumber;

			}
			else{  
				addNum = Math.abs((mOffsetNumberRight - mRecordOffsetNumberRight))* mRowNumber;
			}
			// Dragging left that passes new columns on the left appends views at the end (A); a
			// drop in the count puts views back at the front (B).
			if(deltaX < 0 && mOffsetNumberRight >  mRecordOffsetNumberRight )
			{
				addRemoveA(addNum);
			}else if(deltaX < 0 &&  mOffsetNumberRight < mRecordOffsetNumberRight)
			{
				addRemoveB(addNum);
			}
			// Reaching exactly the batch size of columns from either end forces a batch in that
			// direction.
			if(mOffsetNumberLeft *  mRowNumber == mRemoveAndAddColumnNumber){
				addRemoveA(mRemoveAndAddColumnNumber);
			}
			if(mOffsetNumberRight *  mRowNumber == mRemoveAndAddColumnNumber){
				addRemoveB(mRemoveAndAddColumnNumber);
			}
			// Dragging right mirrors the cases above using the left count.
			if( deltaX > 0 && mOffsetNumberLeft <  mRecordOffsetNumberLeft)
			{
				addRemoveA(addNum);
			}else if(deltaX > 0 &&  mOffsetNumberLeft >  mRecordOffsetNumberLeft)
			{
				addRemoveB(addNum);
			}
			// mMaxOffset is recomputed only near the start, when the grid holds nearly the views
			// it had on opening or the first item is attached at or right of the padding.
			if(Math.abs(mOriginalCount - mShowGroup.getChildCount()) <  mRowNumber ||
					(this.hasView( mViewList.get(0)) && mViewList.get(0).getLeft() >= ITEM_LEFT_PADDING ))
			{
				mMaxOffset = ((mViewList.size() - 1) /  mRowNumber + 1) * (  deltaXY) - mShowGroup.getWidth() + ITEM_LEFT_PADDING;
			}
			// leftI is the strip x of the first attached column; for example, with mMinIndex 10, 5
			// rows and pitch 110 it is 220, so offset 300 gives moveX = 25 - 80 = -55 for the
			// first child column.
			int leftI = mMinIndex /  mRowNumber * deltaXY;
			int moveX = ITEM_LEFT_PADDING - (mOffset_x - leftI);
			reflreshShowGroup(moveX, ITEM_LEFT_PADDING);
			mRecordOffsetNumberLeft = mOffsetNumberLeft;
			mRecordOffsetNumberRight = mOffsetNumberRight;
		}
	} 
    
    /**
     * Adds addNum to the pending count; once the batch size is reached, or few columns remain on
     * the right, it appends the next views from mViewList and drops as many whole columns from the
     * front.
     */
    private void addRemoveA(int addNum){
    	mRecordAddNumber = mRecordAddNumber + addNum;
		if(mRecordAddNumber >=  mRemoveAndAddColumnNumber ||
					mOffsetNumberLeft *  mRowNumber <= mRemoveAndAddColumnNumber)
		{
			// Appending starts at mMaxIndex, the first view not yet attached, and stops at the
			// pending count or the end of the list.
			int min = Math.min(mViewList.size(), mMaxIndex);
			int max = Math.min(mRecordAddNumber + min, mViewList.size());
			int deleteNum = 0;
			for(int i = min;  i < max; i++)
			{
				Log.d("wwwwwwwwwwwwwwwwwwwwwwww","add A i = " + i);	
				mShowGroup.addView( mViewList.get(i));
				 mViewList.get(i).setVisibility(View.VISIBLE);
				mMaxIndex++;
				deleteNum++;
			}
			if(deleteNum != 0){
				// Removal is rounded up to whole columns so the grid stays column-aligned: with 5
				// rows, 7 appended views remove ((7-1)/5+1)*5 = 10 from the front.
				int deleteNumber = Math.min((( deleteNum-1) /  mRowNumber + 1) *  mRowNumber,
						mViewList.size());
				// Counting down from the highest index keeps lower child indices valid while views
				// are removed.
				for(int i = deleteNumber -1;  i >= 0; i--)
				{
					View v = mShowGroup.getChildAt(i);
					// A checked view leaving the grid is unchecked and dropped from the selection
					// record before recycling.
					if(((CheckedViewGroup)v).getCheckState()){
						((CheckedViewGroup)v).setCheckState(false);
						mSelectedItemRecord.deleteSelectItem(v); //Record the item
					}
					v.setVisibility(View.INVISIBLE);
					Log.d("wwwwwwwwwwwwwwwwwwwwwwww","remove A i = " + i);	
					mShowGroup.removeViewAt(i);
					if(mFolderContent!=null){
						mFolderContent.recycleView(v);
					}
					mMinIndex ++;
				}
			}
			mRecordAddNumber = 0;
		}
    }
    
    /**
     * Subtracts addNum from the pending count; once the batch is due, it removes whole columns
     * from the end and reinserts the preceding views of mViewList at the front.
     */
    private void addRemoveB(int addNum)
    {
    	mRecordAddNumber = mRecordAddNumber - addNum;
			if(Math.abs(mRecordAddNumber) >=  mRemoveAndAddColumnNumber ||
					mOffsetNumberRight *  mRowNumber <= mRemoveAndAddColumnNumber)
			{
				// min and max bound the views to restore, ending just before mMinIndex; min is
				// clamped at 0 so restoring never reaches before the first item.
				int min = Math.min( mViewList.size(), mMinIndex - Math.abs(mRecordAddNumber));
				int max = Math.min(mViewList.size(), mMinIndex);
				int oldCount =  mShowGroup.getChildCount();
				
				if(min < 0){
					min = 0;
				}
				// max of 0 means the first item is already attached and nothing is restored.
				if(max > 0){
					int deleteNumber = max - min;
					for(int i =(oldCount - 1); i >= (oldCount - deleteNumber); i--)
					{
						View v = mShowGroup.getChildAt(i);
						if(((CheckedViewGroup)v).getCheckState()){
							((CheckedViewGroup)v).setCheckState(false);
							mSelectedItemRecord.deleteSelectItem(v); //Record the item
						}
						
						v.setVisibility(View.INVISIBLE);
						Log.d("wwwwwwwwwwwwwwwwwwwwwwww","remove B i = " + i);
						mShowGroup.removeViewAt(i);
						if(mFolderContent!=null){
							mFolderContent.recycleView(v);
						}
						mMaxIndex --;
						// Stops at a column start within one column of the lower bound: with 30
						// children, 5 rows and deleteNumber 7, it removes indices 29 to 25 and
						// stops, so exactly one whole column goes.
						if(i %  mRowNumber == 0 &&i - (oldCount - deleteNumber) <  mRowNumber){
							break;
						}
					}
					for(int j = min; j < max; j++){
						 mViewList.get(j).setVisibility(View.VISIBLE);
						Log.d("wwwwwwwwwwwwwwwwwwwwwwww","add B i = " + j);
						 // Inserting at j - min places the restored views before the existing
						 // children in their list order.
						 mShowGroup.addView( mViewList.get(j), j - min);
			    		mMinIndex --;
					}
				}
				mRecordAddNumber = 0;
			}
    }
    
    /**
     * Reference comparison against every grid child.
     */
    private boolean hasView(View v){
    	boolean flag = false;
    	for(int i = 0; i < mShowGroup.getChildCount(); i++){
    		View view = mShowGroup.getChildAt(i);
    		if(view == v){
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }
    /**
     * @param  v  the view to look up
     * @return    the view's index in the showGroup, or -1
     */
    private int getIndexInShowGroupByView(View v)
    {
    	int index = -1;
    	for(int i = 0;  i <  mShowGroup.getChildCount(); i++){
    		if( mShowGroup.getChildAt(i).equals(v)){
    			index = i;
    			break;
    		}
    	}
    	return index;
    }

    public void setFolderName(String name){
    	mFolderName = name;
    }
	public String getFolderName() {
		return mFolderName;
	}


	/**
	 * Rebuilds mViewList from mFolderContent, measures each view at exactly the item size and
	 * attaches the first mShowCount to this group at the icon's first preview slot, so show() can
	 * animate them out from there; the rest stay hidden. Needs getShowCount to have set a non-zero
	 * mRowNumber, since mMaxOffset divides by it.
	 */
	public void setFolderGroupViewList()
	{
		if(mFolderContent != null){
			if(mViewList.size() != 0){
				 mViewList.clear();
			}
			int viewSize = mFolderContent.getItemCount();
			if( viewSize != 0){
				int count = 0;
				count = Math.min(viewSize , mShowCount);
				for(int i = 0;  i < viewSize; i++) 
				{
					boolean[] out = new boolean[1];
					View view = mFolderContent.getViewAt(i, null, out);
					view.measure(MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY));
					 mViewList.add(view);
					view.setVisibility(View.VISIBLE);	
					if(i < count){
						this.addView(view);
						view.layout(mCloseItemPositionX , 
								mCloseItemPositionY,
								mCloseItemPositionX +
								mViewWidth, mCloseItemPositionY
							+ mViewHeight);
					}
					else{
						view.setVisibility(View.INVISIBLE);	
					}
				}
			}
			// Example: 47 items in 5 rows make 10 columns of 110 px, so with a 600 px grid
			// mMaxOffset is 1100 - 600 + 25 = 525.
			mMaxOffset = ((mViewList.size() - 1) / mRowNumber + 1) * (mViewWidth + mColumnSpace) 
					- mShowGroup.getWidth() + ITEM_LEFT_PADDING;
		}
	}
	

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Width and height of this group; onLayout is also where mShowWidth and mShowHeight come
		// from, before getShowCount uses them.
		mViewGroupRight = r - l;
		mViewGroupBottom = b - t;
		mTextView.layout(LEFT_PADDING, LEFT_PADDING,
				mViewGroupRight - LEFT_PADDING, TOP_PADDING);
		// The close button occupies the right end of the title strip, 50 px wide.
		cancel.layout(mViewGroupRight - 100, LEFT_PADDING, mViewGroupRight - LEFT_PADDING,
				TOP_PADDING);
		mShowWidth = mViewGroupRight - 2 * LEFT_PADDING;
		mShowHeight = mViewGroupBottom - TOP_PADDING - 150;
		// The grid spans the width minus both paddings and ends 150 px above the bottom, leaving
		// room for the icon below.
		mShowGroup.layout(LEFT_PADDING, TOP_PADDING, mViewGroupRight - LEFT_PADDING,
				mViewGroupBottom - 150);
		// The icon is placed only after openContent has supplied the source rectangle.
		if(mFolderRect != null){
			mFolder.measure(r - l, b - t);
			mFolder.layout(mFolderEnd_x, mFolderEnd_y,mFolderEnd_x  + mFolderRect.width(), 
				mFolderEnd_y + mFolderRect.height());
			Log.d("wwwwwwwwwwwwwwwwwwwwwwwwwwwwww", "mFolderRect.width() = "
					+mFolderRect.width());
			Log.d("wwwwwwwwwwwwwwwwwwwwwwwwwwwwww", "mFolderRect.height( = "
					+mFolderRect.height());
			
			mFolderItemWidth = mFolder.getFolderItemWidth();
			mFolderItemHeight = mFolder.getFolderItemHeight();
			Log.d("wwwwwwwwwwwwwwwwwwwwwwwwwwwwww", "mFolderItemWidth = " 
					+ mFolderItemWidth);
			Log.d("wwwwwwwwwwwwwwwwwwwwwwwwwwwwww", "mFolderItemHeight = " 
					+ mFolderItemHeight);
		}
		
		// Recomputes rows, columns and batch size from the new sizes on every layout.
		getShowCount();
	}



	/**
	 * Fetches up to four fresh views for the first items straight from the content, for the icon's
	 * preview while opening.
	 */
	public List<View> getFolderListNew(){
		List<View> list = new ArrayList<View>() ;
		int viewSize = mFolderContent.getItemCount();
		int end = Math.min( 4 , viewSize);
		for(int i = 0 ; i < end ; i++){
			boolean[] out  =  new boolean[1];
			View v = mFolderContent.getViewAt(i, null, out);
			v.setVisibility(View.VISIBLE);
			list.add(v);
		}
		return list;
	}
	
	/**
	 * Same preview as getFolderListNew but reuses the first four views of mViewList, for the icon
	 * after closing.
	 */
	public List<View> getFolderList()
	{
		List<View> list = new ArrayList<View>() ;
		int viewSize =  mViewList.size();
		int end = Math.min( 4 , viewSize);
		for(int i = 0 ; i < end ; i++){
			View v =  mViewList.get(i);
			v.setVisibility(View.VISIBLE);
			list.add(v);
		}
		return list;
	}
	
	@Override  
    protected int getChildDrawingOrder(int childCount, int i) { 
		if(i == (childCount - 1)){
			return 0;
		}
		else{
			return i + 1;
		}
    }

	/**
	 * Returns true only when an open animation was started; the guard rejects calls while closing,
	 * animating or already open, and mFolderRect must have been set by openContent.
	 */
	public boolean show() {
		boolean flag = false;
		if(!mClosing && !mDuringAnimation && mFolderGroupClosed)
		{
			if(mFolderName == null || mFolderName.equals("")){
				mFolderName ="defaultfolder";
			}
			mFolder.setFolderName(mFolderName);
			mTextView.setText(mFolderName);
			mAnimationIndex = 0;
			mFolderStart_x = mFolderRect.left;
			mFolderStart_y = mFolderRect.top;
			setFolderGroupViewList();
			mFolder.setFolderItemView(getFolderListNew());
			this.setChildrenDrawingOrderEnabled(true);
			mTextView.setVisibility(View.VISIBLE);
			mShowGroup.setVisibility(View.VISIBLE);
			mFolder.setVisibility(View.VISIBLE);
			// Items start scaled down to the icon's preview-slot size and grow to full size.
			float scaleWidth =((float)mFolderItemWidth)/((float)mViewWidth) ;  
			float scaleHeight =((float)mFolderItemHeight)/((float)mViewHeight);
			// The icon starts at the source rectangle and slides to its laid-out resting position
			// over twice the base duration.
			TranslateAnimation transl = new TranslateAnimation(mFolderRect.left - mFolderEnd_x,
					0, mFolderRect.top - mFolderEnd_y, 0);
			transl.setDuration(mAnimationDuring * 2); 
			transl.setFillAfter(true);
			mFolder.startAnimation(transl);
			// Title and grid slide up from the bottom after the icon has arrived, then items
			// follow, each starting 100 ms after the previous one.
			long offset = mAnimationDuring * 2;
			final TranslateAnimation title = new TranslateAnimation
					(0, 0, mViewGroupBottom - LEFT_PADDING, 0);
			title.setDuration(mAnimationDuring);
			title.setFillAfter(true);
			mTextView.setAnimation(title);
			title.setStartOffset(offset);
			final TranslateAnimation group = new TranslateAnimation
					(0, 0, mViewGroupBottom - LEFT_PADDING, 0);
			group.setDuration(mAnimationDuring);
			group.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Once the grid has slid in, the icon drops its preview views.
					mFolder.setFolderItemView(null);
				}
			});
			group.setFillAfter(true);
			mShowGroup.setAnimation(group);
			group.setStartOffset(offset);
			offset +=  mAnimationDuring;
			for(int i = 0; i <  mViewList.size(); i++){
				View v =  mViewList.get(i);
				v.clearAnimation();
			}
			mDuringAnimation = true;
			final List<Point> pointList = new ArrayList<Point>();
			final int count = Math.min( mViewList.size(), mShowCount);
			for(int i = 0; i < count; i++)
			{
				final View v =  mViewList.get(i);
				TranslateAnimation ta;
				Point p = new Point();
				// Targets are column-major: when the next item would pass the grid's bottom, y
				// goes back to the first row and x moves one column right.
				if((mViewStart_y + v.getHeight()) > mShowGroup.getHeight()){
					mViewStart_y = TOP_PADDING + 25;
					mViewStart_x += v.getWidth() + mColumnSpace ;
					p.x = mViewStart_x;
					p.y = mViewStart_y;
					ta = new TranslateAnimation(0, mViewStart_x  - v.getLeft(), 
							0, mViewStart_y - v.getTop());
				}
				else{
					p.x = mViewStart_x;
					p.y = mViewStart_y;
					ta = new TranslateAnimation(0, mViewStart_x  - v.getLeft(), 0, 
							mViewStart_y - v.getTop());
				}
				ScaleAnimation sa =new  ScaleAnimation(scaleWidth, 1 , scaleHeight, 1);    
				AnimationSet as=new AnimationSet(true);
				as.addAnimation(sa);
				as.addAnimation(ta);
				mViewStart_y += v.getHeight() + mRowSpace;
				pointList.add(p);
				as.setDuration(mAnimationDuring);
				as.setFillAfter(true);
				v.setAnimation(as);
				as.setStartOffset(offset);
				offset += 100;
				ta.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation) 
					{	
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) 
					{
						// Only the view animation finishing last switches the panel to open.
						mAnimationIndex++;
						if(mAnimationIndex == count - 1){
							FolderGroup.this.setChildrenDrawingOrderEnabled(false);
						}
						if(mAnimationIndex == count)
						{
							mFolderGroupClosed = false;
							mDuringAnimation = false;
							// Moves each animated view from this group into the grid, then resets
							// scrolling to the start.
							for(int j = 0; j < count; j++){
									View v =  mViewList.get(j);	
									v.clearAnimation();
									FolderGroup.this.removeView(v);
									mShowGroup.addView(v);
							}
							mShowEnd = true;
							mClosing = false;
							mOffset_x = 0;
							mOffsetNumberLeft = 0;
							mRecordOffsetNumberLeft = 0;
							mOffsetNumberRight = 0;
							mRecordOffsetNumberRight = 0;
							for(int i = 0; i < mShowGroup.getChildCount(); i++)
							{
								final View v = mShowGroup.getChildAt(i);
								// Recorded points are in this group's coordinates; subtracting the
								// grid's left and top turns them into grid coordinates.
								v.setLeft(pointList.get(i).x - mShowGroup.getLeft());
								v.setTop(pointList.get(i).y  - mShowGroup.getTop());
								v.setRight(pointList.get(i).x + mViewWidth - mShowGroup.getLeft());
								v.setBottom(pointList.get(i).y + mViewHeight - mShowGroup.getTop());
							}
							int count1 = mShowGroup.getChildCount();
							// When the list holds more views than the attached ones plus
							// mOutsideNumber screenfuls, that much is attached now so a drag finds
							// views ready off-screen.
							int endCount = Math.min(count1 + mRowNumber * mColumnNumber * mOutsideNumber,
									mViewList.size());
							if(mViewList.size() >endCount){
								for(int i = count1; i < endCount; i++){
									mViewList.get(i).setVisibility(View.VISIBLE);
									mShowGroup.addView(mViewList.get(i));
								}
							}
							mOriginalCount = mShowGroup.getChildCount();
							// mMaxIndex equals the child count because the attached views are
							// mViewList's leading views in order.
							mMaxIndex =  mShowGroup.getChildCount() ;
			    	        mMinIndex = 0; 
			    	        reflreshShowGroup(ITEM_LEFT_PADDING, ITEM_LEFT_PADDING);
						}
					}
				});
			}
			if(count == 0){
				// no item animates in, so no item's end shows the group
				mFolderGroupClosed = false;
				mDuringAnimation = false;
				mShowEnd = true;
				mClosing = false;
			}
			// Reset so the next show() computes targets from the grid origin again.
			mViewStart_x = 75;
			mViewStart_y = 125;
			this.invalidate();
			flag = true;
		}
		return flag;
	}

	/**
	 * Does nothing unless the panel is fully open and idle. Grid and title slide down, the visible
	 * items move into this group and shrink into the icon, then the icon returns to the source
	 * rectangle and closeDisplayer is called.
	 */
	public void close() {
		if(mShowEnd && !mFolderGroupClosed && !mDuringAnimation)
		{
			mAnimationIndex = 0;	
			long  offset = mAnimationDuring;
			mShowEnd = false;
			mClosing = true;
			TranslateAnimation transl = new TranslateAnimation(0, 0, 0, mViewGroupBottom - LEFT_PADDING);
			transl.setDuration(mAnimationDuring); 
			transl.setFillAfter(true);
			mShowGroup.setAnimation(transl);
			transl.setStartOffset(0);
			
			final TranslateAnimation title = new TranslateAnimation(0, 0, 0, mViewGroupBottom - LEFT_PADDING);
			title.setDuration(mAnimationDuring); 
			title.setFillAfter(true);
			mTextView.setAnimation(title);
			title.setStartOffset(0);
			title.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
				
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// The title's animation ends at the same time as the grid's, so its listener
					// hides both and marks the panel closed.
					mShowGroup.setVisibility(View.INVISIBLE);
					mTextView.setVisibility(View.INVISIBLE);
					mFolderGroupClosed = true;
				}
				
			});
			if(mCloseList.size() != 0){ 
				mCloseList.clear();
			}
			// Grid index of the first view in the leftmost visible column; the children from there
			// through mShowCount further are the ones animated back.
			int showStart = mViewList.isEmpty() ? 0 : getIndexInShowGroupByView(
					 mViewList.get(mOffsetNumberRight * mRowNumber));
			// Walking the children from last to first leaves mCloseList with the lowest list index
			// at the end.
			for(int  i = mShowGroup.getChildCount() - 1; i >= 0 ; i--){
				View v = mShowGroup.getChildAt(i);
				int left = v.getLeft();
				int top = v.getTop();
				int right = v.getRight();
				int bottom = v.getBottom();
				v.clearAnimation();
				mShowGroup.removeViewAt(i);
				if( i >= (showStart) && 
						i <= showStart + mShowCount){
					this.addView(v);
					mCloseList.add(v);
					// Grid coordinates become this group's coordinates by adding the grid's left
					// and top, so views do not jump.
					v.layout(mShowGroup.getLeft() + left,
							mShowGroup.getTop() + top, mShowGroup.getLeft() + right,
							mShowGroup.getTop() + bottom
							);
				}
			}
			final List<View> tmp = getFolderList();
			Log.d("wwwwwwwwwwwwwwwwwwwwwwwww", "tmp.size() = " + tmp.size());
			Log.d("wwwwwwwwwwwwwwwwwwwwwwwww", "mCloseList.size() = " + mCloseList.size());
			// Any of the first four items not on screen is added just left of the grid so it can
			// still fly into its preview slot.
			List<View> addList = checkCloseList(tmp);
			Log.d("wwwwwwwwwwwwwwwwwwwwwwwww111", "addList.size() = " +addList.size());
			if(addList != null && addList.size() != 0){
				// Added in reverse so the first item ends up last in mCloseList.
				for(int k = (addList.size() - 1) ; k >= 0; k--){
					this.addView(addList.get(k));
					mCloseList.add(addList.get(k));
					addList.get(k).setVisibility(View.VISIBLE);
					addList.get(k).layout(-mViewWidth,mShowGroup.getTop() ,0,
					mShowGroup.getTop() +mViewHeight);
				}
			}
			mDuringAnimation = true;
			float scaleWidth =((float)mFolderItemWidth) / ((float)mViewWidth);  
			float scaleHeight =((float)mFolderItemHeight)/((float)mViewHeight);
			int count = mCloseList.size();
			for(int i = 0; i <  count; i++)
			{
				final View v = mCloseList.get(i);
				boolean  isLastFour = false;
				// The last four entries of mCloseList fly to preview slots count - i - 1, so the
				// final entry, the first item, lands in slot 0; all others shrink into slot 0.
				if( count >= 4 && i >= (count - 4)){
					isLastFour = true;
					mCloseItemPositionX = mFolder.getLeft() +
							mFolder.getFolderItemPostion().get(count - i - 1).x;
					mCloseItemPositionY  = mFolder.getTop() +
							mFolder.getFolderItemPostion().get(count - i - 1).y;
				}
				else{
					mCloseItemPositionX = mFolder.getLeft() +
							mFolder.getFolderItemPostion().get(0).x;
					mCloseItemPositionY  = mFolder.getTop() +
							mFolder.getFolderItemPostion().get(0).y;
				}
				TranslateAnimation ta = new TranslateAnimation(0, mCloseItemPositionX
						- v.getLeft(), 0, mCloseItemPositionY - v.getTop());
				ScaleAnimation sa =new  ScaleAnimation(1, scaleWidth, 1, scaleHeight);
				AnimationSet as = new AnimationSet(true);
				as.addAnimation(sa);
				as.addAnimation(ta);
				as.setDuration(mAnimationDuring);
				as.setFillAfter(true);
				v.setAnimation(as);
				as.setStartOffset(offset);
				offset +=  100;
				mAnimationIndex++;
				
				// Items not ending in a preview slot are hidden once they arrive.
				if(!isLastFour ){
					ta.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) 
						{
							v.clearAnimation();
							v.setVisibility(View.INVISIBLE);
						}
					});
				}
				// The last entry starts last; when it ends, the animation state clears, the close
				// views leave this group, the icon shows the four preview views and slides back to
				// the source rectangle over six times the base duration.
				if(i == mCloseList.size() - 1){
					ta.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation) {}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) 
						{
							mDuringAnimation = false;
							mClosing = false;
							mFolder.clearAnimation();
							for(int j = 0; j < mCloseList.size(); j++){
								mCloseList.get(j).clearAnimation();
								FolderGroup.this.removeView( mCloseList.get(j));
							}
							mFolder.setFolderItemView(tmp);
							TranslateAnimation transl = new TranslateAnimation(0, 
									mFolderRect.left - mFolder.getLeft(), 
									0, mFolderRect.top - mFolder.getTop());
							transl.setDuration(mAnimationDuring * 6); 
							transl.setFillAfter(true);
							mFolder.setAnimation(transl);
							transl.setStartOffset(0);
							transl.setAnimationListener(new Animation.AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation) {}
								
								@Override
								public void onAnimationRepeat(Animation animation) {}
								
								@Override
								public void onAnimationEnd(Animation animation) 
								{
									if(mFolderDisplayerCmmnDo != null){
										mFolderDisplayerCmmnDo.closeDisplayer(FolderGroup.this, FolderGroup.this);
									}
								}
							});
						}
					});
				}
			}
			mViewStart_x = 75;
			mViewStart_y = 125;
			this.invalidate();
		}
	}
	
	/**
	 * Returns the views of tmp not already in mCloseList, keeping tmp's order.
	 */
	private List<View> checkCloseList(List<View> tmp)
	{
		List<View> list = new ArrayList<View>();
		for(int i = 0; i < tmp.size(); i++){
			if(!mCloseList.contains(tmp.get(i))){
				list.add(tmp.get(i));
			}
		}
		return list;
	}
	
	/**
	 * Lays out the grid's children column-major from (w, h): for example, with a 600 px grid, 100
	 * px items and 10 px spacing, rows sit at y 25, 135, 245, 355 and 465 before wrapping to the
	 * next column.
	 */
	public void reflreshShowGroup(int w, int h)
	{
		int x_start = w;
		int y_start = h;
		View v = null;
		for(int i = 0; i < mShowGroup.getChildCount(); i++)
		{
			v =  mShowGroup.getChildAt(i);
			if((y_start  + mViewHeight ) > mShowGroup.getHeight())
			{
				y_start = h;
				x_start = x_start + mViewWidth + mColumnSpace;
			}
			v.layout(x_start, y_start, mViewWidth + x_start,
					y_start + mViewHeight);
			y_start += (v.getHeight() + mRowSpace);

		}
	}

	
	@Override
	public void doDeleteSelectedCmd(boolean showAnimation,
			Animation.AnimationListener animListener) {
		//do nothing
	}
	
	@Override
	public void doDeleteSelectedCmdInBar(boolean showAnimation,
			Animation.AnimationListener animListener) {
		//do nothing
	}

	@Override
	public int doCreateFolderCmd(boolean showAnimation,
			Animation.AnimationListener animListener) {
		//do nothing
		return -1;
	}

	@Override
	public void doCustomCmd(int senderId, int cmdID) {
		//do nothing
	}
	
	@Override
	public void freezeUserInput() {
		//do nothing
	}
	
	@Override
	public void unfreezeUserInput() {
		//do nothing
	}

	@Override
	public View getContentViewCopyAt(int position) {
		return null;
	}

	@Override
	public long getFolderContentId() {
		// Requires a content set through setFolderContent or openContent.
		return mFolderContent.getContentId();
	}
	

	@Override
	public View getDisplayFolderView() {
		return this;
	}

	@Override
	public void setSelectItemRecord(SelectedItemRecord selectRecord) {
		mSelectedItemRecord=selectRecord;
	}

	@Override
	public SelectedItemRecord getSelectItemRecord() {
		return mSelectedItemRecord;
	}

	@Override
	public void setFolderContent(FolderContent content) {
		mFolderContent=content;
		mFolderName = mFolderContent.getContentName();
	}

	@Override
	public void setFolderContent(FolderContent content, int itemWidth,
			int itemHeight, int columonSpacing, int rowSpacing) {
		mFolderContent=content;
		mFolderName = mFolderContent.getContentName();
		mViewWidth = itemWidth;
		mViewHeight = itemHeight;
		mColumnSpace = columonSpacing;
		mRowSpace = rowSpacing;
		getShowCount();
	}

	/**
	 * Example: a 600 px wide, 600 px tall grid with 100 px items and 10 px gaps gives
	 * (600-25-100)/110+2 = 6 columns, (600-25-100)/110+1 = 5 rows, mShowCount 30 and a batch size
	 * of 3*5 = 15 items. The extra column counts a partly visible one.
	 */
	public void getShowCount()
	{
		mColumnNumber = (mShowWidth - ITEM_LEFT_PADDING  - mViewWidth) / (mViewWidth + mColumnSpace) + 2;
		mRowNumber = (mShowHeight - ITEM_LEFT_PADDING  - mViewHeight) / (mViewHeight + mRowSpace) + 1;
		mShowCount = mColumnNumber * mRowNumber;
		mRemoveAndAddColumnNumber =  (mColumnNumber / 2) *  mRowNumber; 
	}
	
	@Override
	public void setRootFolderContent(FolderContent content, int columonNum,
			int rowNum, int columonSpacing, int rowSpacing) {
		//do nothing
	}

	@Override
	public FolderContent getFolderContent() {
		return mFolderContent;
	}

	@Override
	public void clearFolderContent() {
		//do nothing
	}

	@Override
	public void setFoldeCommonDo(FolderDisplayerCmmnDo folderCmmnDo) {
		mFolderDisplayerCmmnDo=folderCmmnDo;
	}

	@Override
	public FolderDisplayerCmmnDo getFolderCommonDo() {
		// Also brings multi-select in line with the shared setting before returning it.
		mMultiSelect.setEnable(mFolderDisplayerCmmnDo.getMultiSelectEnable());
		return mFolderDisplayerCmmnDo;
	}

	@Override
	public boolean openContent(FolderContent content, Rect soucrRect,
			boolean needAnimation, Animation.AnimationListener animListener) {
		mFolderContent = content;
		mFolderName = mFolderContent.getContentName();
		mFolderStart_x = soucrRect.left;
		mFolderStart_y = soucrRect.top;
		mFolderRect = soucrRect;
    	// The icon rests with its right edge at the horizontal centre and its bottom at the bottom
    	// of this group; these use sizes from the last onLayout.
    	mFolderEnd_x = mViewGroupRight/2 - mFolderRect.width();
    	mFolderEnd_y = mViewGroupBottom - mFolderRect.height();
		// Laid out immediately so getLeft and getTop below are valid before the requested layout
		// pass runs.
		mFolder.layout(mFolderEnd_x, mFolderEnd_y, mFolderEnd_x  + 
				mFolderRect.width(),  mFolderEnd_y + mFolderRect.height());
		requestLayout();
		mFolderItemWidth = mFolder.getFolderItemWidth();
		mFolderItemHeight = mFolder.getFolderItemHeight();
		int left = mFolder.getLeft();
		mCloseItemPositionX = mFolder.getFolderItemPostion().get(0).x + left;
		int top = mFolder.getTop();
		mCloseItemPositionY  = mFolder.getFolderItemPostion().get(0).y + top;
		return show();
	}

	@Override
	public boolean closeContent(FolderContent content, Rect destRect,
			boolean needAnimation, Animation.AnimationListener animListener) {
		return false;
	}

	@Override
	public void onSelect(List<View> views) {
		for(int i = 0; i < views.size(); i++){
			((CheckedViewGroup)views.get(i)).setCheckVisibility(View.VISIBLE);
			mSelectedItemRecord.addSelectItem(views.get(i)); //Record the item
		}
	}

	@Override
	public void multiSelectStatusHasChanged(boolean enable) {
		mMultiSelect.setEnable(enable);
	}

	@Override
	public void setChildrenDrawingOrderEnabled(boolean enabled) {
		//do nothing
	}

	@Override
	public void setDrawingOrderChangedChildren(int select, List<Integer> mPosition) {
		//do nothing
	}

}
