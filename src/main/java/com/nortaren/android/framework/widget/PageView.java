/*
 * Lays out one page of a grid, taking views from a FolderContent starting at a start position and
 * filling rows left to right until the grid or the content runs out. Grid sizes and the next start
 * position live in a PageViewUnitCommon shared with other pages, so each fill advances the shared
 * position and the next page continues where this one stopped. mLayoutMode drives onLayout: INIT
 * or RESET fills the page once and then switches to DEPEND_CHILD, which only calls the
 * layoutDependChild hook. Nothing is placed until mCouldLoadContent is set. Whenever content or
 * data changes, children are removed and, where content exists, handed back to
 * FolderContent.recycleView.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PageView extends ViewGroup{
	/**
	 * Marks that no start position is set; a fill is skipped while the start holds it.
	 */
	public static int INVALID_POSITION = -1;
	
	/**
	 * Used for row, column and cell sizes to mean the value is measured from a sample view.
	 */
	public static final int AUTO_FIT_LAYOUT=-1;
	
  	protected Context mContext=null;
  	
  	/**
  	 * Starts as NOCONTENT; onSizeChanged or a content change moves it to INIT.
  	 */
  	public int mLayoutMode=LAYOUT_TYPE_NOCONTENT;
  	
	protected int mChildWidth=0;
				
	protected int mChildHeight=0;									

	protected boolean mDataChanged=false;
	
	protected boolean isFirst =true;
	public static final int LAYOUT_TYPE_INIT=1;
	
	public static final int LAYOUT_TYPE_RESET=2;
	
	public static final int LAYOUT_TYPE_DEPEND_CHILD=3;
	
	public static final int LAYOUT_TYPE_NOCONTENT=4;
	
	protected int mPageAdptStrtPosition=INVALID_POSITION;
	
	/**
	 * After a fill, this is the first position not placed, so it is where the next page begins.
	 */
	protected int mNextPageAdptStrtPosition=mPageAdptStrtPosition;
	
	/**
	 * Counts positions taken by fills, including those whose view was null; only
	 * folderContentChange and setDataChange reset it.
	 */
	protected int mPageEatPositionNum=0;
	
	/**
	 * When true, onLayout keeps mPageAdptStrtPosition instead of taking the shared next global
	 * position; no method here sets it back to false.
	 */
	protected boolean isUseSetStartPoint=false;
	
	protected FolderContent mFolderContent=null;	
	
	protected PageViewUnitCommon mPageViewCommon=null;
	
	/**
	 * onLayout returns at once while this is false.
	 */
	protected boolean mCouldLoadContent=false;
	
	public PageView(Context con,PageViewUnitCommon unitCommon) {
		super(con);
		mContext = con;
				
		mPageViewCommon=unitCommon;
		
 		// A new page starts where the previous page sharing the same settings ended.
 		mPageAdptStrtPosition=mPageViewCommon.mNextGlobalStartPosition;	
	}

	private boolean isChildrenDrawingOrderEnabled = false;

	public void setChildrenDrawingOrderEnabled(boolean enabled) {
		this.isChildrenDrawingOrderEnabled = enabled;
		super.setChildrenDrawingOrderEnabled(enabled);
	}

	private int mSelectedchild;
	private int mMaxSelectPosition;  
    @Override
    protected int getChildDrawingOrder(int totalChildCount, int curChildIndex) {  
    	if(isChildrenDrawingOrderEnabled == true) {
            if(curChildIndex == mSelectedchild)  
                curChildIndex = mMaxSelectPosition;  
            else if(curChildIndex == mMaxSelectPosition)  
                curChildIndex = mSelectedchild;  
    	}
        return curChildIndex;  
    } 
	
	public void setDrawingOrderChangedChildren(int findSelectItem,List<Integer> checkedFolderselect) {
		mSelectedchild = findSelectItem;
		mMaxSelectPosition = getMaxCheckedIndex(checkedFolderselect);
	}
	
	/**
	 * Returns the largest value in the list, or -1 for a null or empty list.
	 */
	private int getMaxCheckedIndex(List<Integer> checkedFolderselect) {
		int maxNum = -1;
		if(checkedFolderselect != null) {
			for(int i=0; i<checkedFolderselect.size(); i++) {		
				if (checkedFolderselect.get(i) > maxNum) {
					maxNum = checkedFolderselect.get(i);
				}
			}
		}
		return maxNum;
	}
	
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh) {	
		if(null == mFolderContent){
			mLayoutMode=LAYOUT_TYPE_NOCONTENT;	
		}
		else {
			while(getChildCount()>0){
				View recyclView = getChildAt(0);
				removeViewAt(0);
				mFolderContent.recycleView(recyclView);			
			}
			mLayoutMode=LAYOUT_TYPE_INIT;				
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children get the page's own spec here; onLayout measures each placed child again with
		// the cell size.
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if(!mCouldLoadContent){
			return;
		}
		
		// A pending data change becomes a single RESET fill; the flag is cleared so the fill does
		// not repeat.
		if(mDataChanged){
			mLayoutMode = LAYOUT_TYPE_RESET;
			mDataChanged = false;
		}
		
		switch(mLayoutMode)
		{
		case LAYOUT_TYPE_RESET:
		case LAYOUT_TYPE_INIT:
			{
				if(!isUseSetStartPoint){
					mPageAdptStrtPosition= mPageViewCommon.mNextGlobalStartPosition;
				}
				// Cell sizes, and with AUTO_FIT the row and column counts, must be known before
				// any view is placed.
				determinNumRowColum(getWidth(),getHeight());
				int top=0;
				int left=0;
				mNextPageAdptStrtPosition = mPageAdptStrtPosition;
				// With no start position the mode is left unchanged, so the fill is tried again on
				// the next layout.
				if(INVALID_POSITION!=mPageAdptStrtPosition)
				{
					int childindx=0;
					
					int newChildLeft= 0;
					boolean[] isFolder={false};
					// If determinNumRowColum could not resolve the grid, for example on empty
					// content, nothing is placed but the mode still becomes DEPEND_CHILD.
					if(AUTO_FIT_LAYOUT!=mPageViewCommon.mNumRow && AUTO_FIT_LAYOUT!=mPageViewCommon.mNumColumn){	
						for(int row=0;row<mPageViewCommon.mNumRow;row++){
							if(mNextPageAdptStrtPosition<mFolderContent.getItemCount()){
								for(int column=0;column<mPageViewCommon.mNumColumn;column++){
									if((mNextPageAdptStrtPosition>=mFolderContent.getItemCount())){
										break;
									}
									View item= mFolderContent.getViewAt(mNextPageAdptStrtPosition, this,isFolder);
									
									// The position and the shared global position advance even
									// when the view is null. The continue below then skips the
									// cell advance, so the next view takes that same cell.
									mNextPageAdptStrtPosition ++;
									mPageViewCommon.mNextGlobalStartPosition = mNextPageAdptStrtPosition;
									mPageEatPositionNum++;
									if(null==item){
										continue;
									}
									
									ViewGroup.LayoutParams p=item.getLayoutParams();	
									// MATCH_PARENT in both directions makes the cell-sized EXACTLY
									// spec below measure the view to exactly mChildW by mChildH.
									if(null==p){
										p=new FolderLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
										item.setLayoutParams(p);
									}
									
									final int childHeightSpec = getChildMeasureSpec(
											MeasureSpec.makeMeasureSpec(mPageViewCommon.mChildH, MeasureSpec.EXACTLY),
									0,	p.height);
									
									final int childWidthSpec = getChildMeasureSpec(
											MeasureSpec.makeMeasureSpec(mPageViewCommon.mChildW, MeasureSpec.EXACTLY), 
									0,	p.width);
									
									item.getHeight();
									item.getWidth();
									item.measure(childWidthSpec, childHeightSpec);
									newChildLeft = left;
									// Added without requesting another layout, since this runs
									// inside onLayout.
									addViewInLayout(item, childindx, item.getLayoutParams());	
									if (item != null) {
										// Placed at the cell origin whatever its measured size;
										// with mChildW 100 and spacing 10, columns start at 0, 110
										// and 220.
										item.layout(newChildLeft, top, newChildLeft+mPageViewCommon.mChildW, top+mPageViewCommon.mChildH);
										left+=mPageViewCommon.mChildW+mPageViewCommon.mColumnSpacing;
									}
									childindx ++;
								}
								// Only rows that started with items remaining move top down.
								top+=mPageViewCommon.mChildH+mPageViewCommon.mRowSpacing;
								left=0;
							}
						}		
					}		
					// Later layouts call layoutDependChild instead of filling again.
					mLayoutMode = LAYOUT_TYPE_DEPEND_CHILD;
				}
			}
			break;
		case LAYOUT_TYPE_DEPEND_CHILD:
			{
				layoutDependChild();
			}
			break;
		}
	}
	
	/**
	 * For a fixed grid the cell size is the extent minus the gaps, divided by the count; for
	 * example h 500, 4 rows and spacing 20 give (500-60)/4 = 110.
	 */
	public void determinNumRowColum(int w,int h) 
	{
		if(AUTO_FIT_LAYOUT!=mPageViewCommon.mNumRow && AUTO_FIT_LAYOUT!=mPageViewCommon.mNumColumn){
			mPageViewCommon.mChildH = (h-(mPageViewCommon.mNumRow-1)*mPageViewCommon.mRowSpacing)/mPageViewCommon.mNumRow;
			mPageViewCommon.mChildW = (w-(mPageViewCommon.mNumColumn-1)*mPageViewCommon.mColumnSpacing)/mPageViewCommon.mNumColumn;
			return;
		}
			
		// With no items, rows and columns stay AUTO_FIT, and onLayout then places nothing.
		if(mFolderContent.getItemCount()<=0){
			return;
		}
		
		{
			View sampleView=null;
			int itorator=0;
			boolean[] isFolder={true};
			// Stops at the first non-null view that reports itself as a folder. If there is none,
			// the sample is the last position's view. isFolder starts true, but the first pass
			// still runs because sampleView is null.
			while((!(isFolder[0])||(null==sampleView))&&(itorator<mFolderContent.getItemCount())){
				sampleView= mFolderContent.getViewAt(itorator++, this,isFolder);
			}
			// Falls back to a 1×1 grid and leaves the cell sizes as they were.
			if(null==sampleView){
				mPageViewCommon.mNumRow=1;
				mPageViewCommon.mNumColumn=1;
				return;
			}
					
			ViewGroup.LayoutParams p=sampleView.getLayoutParams();
			if(null==p){
				p=new FolderLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
				
				sampleView.setLayoutParams(p);
			}else{
				// A copy only supplies the sizes for the specs below; the view keeps its own
				// params.
				p= new FolderLayoutParams(p);
			}
			
			// AT_MOST with the page size lets the sample report its natural size within the page.
			final int childHeightSpec = getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(h,MeasureSpec.AT_MOST), 
			0,	p.height);
			
			final int childWidthSpec = getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(w,MeasureSpec.AT_MOST), 
			0,	p.width);
		
			sampleView.getHeight();
			sampleView.getWidth();
			sampleView.measure(childWidthSpec, childHeightSpec);
					
			final int childHeight=sampleView.getMeasuredHeight();
			final int childWidth =sampleView.getMeasuredWidth();
			
			if(AUTO_FIT_LAYOUT==mPageViewCommon.mNumColumn){
				if(0!=childWidth){
					// As many whole sample widths as fit, at least one, with spacing not counted;
					// for example w 480 and width 150 give 3 columns of 150.
					mPageViewCommon.mNumColumn= Math.max(1, w/childWidth);
					mPageViewCommon.mChildW=childWidth;
				}else{
					mPageViewCommon.mNumColumn=1;
					mPageViewCommon.mChildW= w/mPageViewCommon.mNumColumn;
				}	
			}else{
				if(AUTO_FIT_LAYOUT==mPageViewCommon.mChildW){
					mPageViewCommon.mChildW = (w-(mPageViewCommon.mNumColumn-1)*mPageViewCommon.mColumnSpacing)/mPageViewCommon.mNumColumn;
				}else{
					mPageViewCommon.mChildW = (w-(mPageViewCommon.mNumColumn-1)*mPageViewCommon.mColumnSpacing)/mPageViewCommon.mNumColumn;
				}		
			}
					
			if(AUTO_FIT_LAYOUT==mPageViewCommon.mNumRow){
				if(0!=childHeight){
					// Same rule as columns: h 400 and height 120 give 3 rows of 120.
					mPageViewCommon.mNumRow= Math.max(1, h/childHeight);
					mPageViewCommon.mChildH=childHeight;
				}else{
					mPageViewCommon.mNumRow=1;
					mPageViewCommon.mChildH= h/mPageViewCommon.mNumRow;
				}	
			}else{
				if(AUTO_FIT_LAYOUT==mPageViewCommon.mChildH){
					mPageViewCommon.mChildH = (h-(mPageViewCommon.mNumRow-1)*mPageViewCommon.mRowSpacing)/mPageViewCommon.mNumRow;
				}else{		
					mPageViewCommon.mChildH = (h-(mPageViewCommon.mNumRow-1)*mPageViewCommon.mRowSpacing)/mPageViewCommon.mNumRow;
				}		
			}
		}
	}
	
	public FolderContent getFolderContent(){
		return mFolderContent;
	}	
	
	public void setFolderContent(FolderContent container,boolean layoutNow){
		// folderContentChange runs before the field is replaced, so the current children are
		// recycled into the old container.
		if(mFolderContent != container){
			folderContentChange(layoutNow);
		}
		mFolderContent = container;
	}
	
	public void setFolderContent(FolderContent container, int startPostion,boolean layoutNow) {
		if(mFolderContent != container){
			folderContentChange(layoutNow);
		}
		mFolderContent = container;
		mPageAdptStrtPosition = startPostion;
		isUseSetStartPoint = true;
		// The start is pinned even when layoutNow is false; only the requestLayout call depends on
		// it.
		if(layoutNow){
			requestLayout();
		}
	}
	
	/**
	 * Sets the load gate from doLayout and forces INIT. Positions are cleared only when there was
	 * content, since only then are children recycled.
	 */
	protected void folderContentChange(boolean doLayout){
		mDataChanged = true;
		mCouldLoadContent = doLayout;
		mLayoutMode = LAYOUT_TYPE_INIT;
		if(null!=mFolderContent){
			int recycleCount =0;
			while(getChildCount()>0){
				View recyclView = getChildAt(0);
				removeViewAt(0);
				mFolderContent.recycleView(recyclView);			
				recycleCount ++;
			}
			mPageAdptStrtPosition = INVALID_POSITION;
			mNextPageAdptStrtPosition = mPageAdptStrtPosition;
			mPageEatPositionNum =0;
		}	
	}
	
	protected void setLoadContent(boolean isOk){
		mCouldLoadContent = isOk;
		// Opening the gate also clears the children and requests a layout through setDataChange.
		if(mCouldLoadContent){
			setDataChange(true);
		}
	}
	
	protected void clearContent(){
		folderContentChange(true);
		// The children go back to the old content first, since folderContentChange runs while the
		// field still holds it.
		mFolderContent = null;
	}
	
	/**
	 * setStartPosition already requests the layout, and the gate opened here lets that layout
	 * place views.
	 */
	public void loadDataView(int startPosition){
		setStartPosition(startPosition);
		mDataChanged = true;			
		mCouldLoadContent = true;
	}
	
	public void setStartPosition(int startPostion) {
		isUseSetStartPoint = true;
		mPageAdptStrtPosition = startPostion;
		setDataChange(true);
	}
	
	/**
	 * Children are removed even without content, but they are recycled only when content exists. A
	 * pinned start position survives.
	 */
	protected void setDataChange(boolean refresh){
		mDataChanged = refresh;
		
		if(mDataChanged){
			while(getChildCount()>0){
				View recyclView = getChildAt(0);
				removeViewAt(0);
				if(null!=mFolderContent){
					mFolderContent.recycleView(recyclView);
				}
			}
			
			if(!isUseSetStartPoint){
				mPageAdptStrtPosition = INVALID_POSITION;
			}
			mNextPageAdptStrtPosition = mPageAdptStrtPosition;
			mPageEatPositionNum =0;
			requestLayout();
		}
	}
	
	@SuppressWarnings("unused")
	protected void setDataChange(boolean refresh,boolean relayoutNow) {
		
		mDataChanged = refresh;
		mCouldLoadContent = relayoutNow;
		
		if(mDataChanged){

			int recycleCount =0;
			while(getChildCount()>0){
				View recyclView = getChildAt(0);
				removeViewAt(0);
				if(null!=mFolderContent){
					mFolderContent.recycleView(recyclView);
				}				
				recycleCount ++;
			}		
			
			mPageAdptStrtPosition = INVALID_POSITION;
			mNextPageAdptStrtPosition = mPageAdptStrtPosition;
			mPageEatPositionNum =0;
			requestLayout();
		}
		
	}
	
	public void setNextPageAdapterPosition(int nextStartPostion){
		mNextPageAdptStrtPosition = nextStartPostion;
	}
	
	/**
	 * Removes the children without passing them to FolderContent.recycleView.
	 */
	protected void recycleView(){
		removeAllViews();
	}
	
	public int getStartPosition(){
		return mPageAdptStrtPosition;
	}
	
	public int getNextPageAdptStartPst(){
		return mNextPageAdptStrtPosition;
	}
	
	public int getConsumePositionNum(){
		return mPageEatPositionNum;
	}
		
	public boolean layoutDependChild(){
		return true;
	}

	public void setColumnRow(int numColumn, int numRow) {		
		mPageViewCommon.mNumColumn = numColumn;
		mPageViewCommon.mNumRow = numRow;
	}
	
	/**
	 * Both arrays need at least one slot.
	 */
	public void getColumRow(int[] numColumn, int[] numRow) {		
		numColumn[0] = mPageViewCommon.mNumColumn;
		numRow[0] = mPageViewCommon.mNumRow;
	}
	
	/**
	 * Only true has an effect: the next onLayout becomes a RESET fill, and the children are
	 * dropped without recycling.
	 */
	public void setDataChanged(boolean changed) {
		if(changed) {
			this.mDataChanged = changed;
			recycleView();
		}
	}
	
	/**
	 * Returns the first child whose hit rect holds the event point. On a hit, ev is shifted by
	 * scroll minus the child's left and top, so the caller receives it moved. With no hit, ev is
	 * left unchanged and null is returned.
	 */
	protected View getChildAtPosition(MotionEvent ev){
		final Rect childRect= new Rect();
		final int count = this.getChildCount();	

		View child = null;
				
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			child.getHitRect(childRect);
			
			if (childRect.contains((int) ev.getX(), (int) ev.getY())) 
			{				
				float offsetx = this.getScrollX() - child.getLeft();
				float offsety = this.getScrollY() - child.getTop();
				
				ev.offsetLocation(offsetx, offsety);
				
				return child;
			}
		}
		return null;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
				
	}
	
	/**
	 * These expose ViewGroup's protected attach and detach methods to callers outside the class.
	 */
	public void attachView(View child, int index, LayoutParams params) {
		super.attachViewToParent(child, index, params);
	}
	
	public void detachView(View child) {
		super.detachViewFromParent(child);
	}
	
	public void detachViews(int startIndex, int count) {
		super.detachViewsFromParent(startIndex, count);
	}
	
	public void detachView(int index) {
		super.detachViewFromParent(index);
	}
	
	/**
	 * Assumes every child has FolderLayoutParams and that folder children are CheckedViewGroups
	 * holding a Folder. Only the first matching folder is told to refresh its name.
	 */
	public void refreshFolder(long folderId) {
		int count = getChildCount();
		for (int loop = 0; loop < count; loop++) {
			View viewTmp = getChildAt(loop);
			FolderLayoutParams pTmp=(FolderLayoutParams)viewTmp.getLayoutParams();
			
			if (pTmp.mId == folderId && pTmp.isFolder()) {
				Folder tmpFolderView = (Folder)(((CheckedViewGroup)viewTmp).getContentView());
				tmpFolderView.invalidFolderName();
				break;
			}
		}
	}
}
