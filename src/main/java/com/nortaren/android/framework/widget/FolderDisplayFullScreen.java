/*
 * Shows a folder's items as full-screen pages using a ring of PageView children that overlap in
 * this frame, with only the current one visible, while FlipPageManager drives flips between the
 * current page and its neighbours. Every touch is routed through dispatchTouchEvent into
 * onTouchEvent, which passes it either to MultiSelect or to a GestureDetector. The detector's
 * callbacks convert taps, double taps and long presses to page-local coordinates and hand the hit
 * child to the FolderDisplayerCmmnDo, while horizontal scrolls start a user flip. PageTrack
 * records the adapter start position of each visited page so earlier pages can be reloaded when
 * flipping back. setRootFolderContent has to run before the paging methods, since they index
 * mTotalPageView.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏方式展示文件夹内容，支持翻页和多选
 */
public  class  FolderDisplayFullScreen extends  FrameLayout implements  FolderContentDisplay, FlipPageUnit, MultiSelect.OnSelectListener
{

	/**
	 * Ring size used by setRootFolderContent whenever mCachPageCount is still negative.
	 */
	final  static int DEFAULT_TOTAL_PAGEVIEW_NUM = 5;
	final  static int ERR_INDEX = -1;
	final  static  int  INVALID =  -1; 
	/**
	 * Ring of reusable pages; currentPageIndex picks the shown slot, and next or previous slots
	 * wrap around modulo mCachPageCount.
	 */
	PageView []mTotalPageView = null;
	/**
	 * Child size and spacing shared by every PageView in the ring, so one change here affects all
	 * pages.
	 */
	PageViewUnitCommon mPageViewUnitCommon = null;
	/**
	 * Stays INVALID until setCachPageCount is called or setRootFolderContent applies the default.
	 */
	int mCachPageCount = INVALID;
	FolderContent  mContent =  null;
	Context  mContext = null;

	/**
	 * Slot in mTotalPageView of the shown page, not its page number in the content;
	 * getCurrentPageNum reads that from mPageTrack.
	 */
	int currentPageIndex  = 0;
	PageTrack  mPageTrack = new PageTrack();
	
	/**
	 * Set from outside; both delete commands fill mCheckedViewList from it and the delete clears
	 * it at the end.
	 */
	SelectedItemRecord mSelectItemRecord = null;
	/**
	 * Scratch list refilled on each delete; isViewSelected searches it by reference.
	 */
	ArrayList<View>  mCheckedViewList  = new  ArrayList<View>();
	/**
	 * Scratch list of views detached from the head of the next page to fill the slots a delete
	 * frees.
	 */
	ArrayList<View>  mViewListTemp  = new  ArrayList<View>();
	
	
	
	FlipPageManager mFlipManager = new FlipPageManager();
	//用户操作状态
	int mUserOpState = OP_STATE_NORMAL;
	/**
	 * mUserOpState goes from NORMAL to FLIP in onScroll once a drag passes 20 pixels, and back to
	 * NORMAL only when mOnUserFlipLstn reports the end of the flip.
	 */
	final  static int  OP_STATE_NORMAL = 1;
	final  static int  OP_STATE_DRAG = 2;
	final  static int  OP_STATE_FLIP = 3;	//翻页状态
	final  static int  OP_STATE_PAGEVSCROLL = 4;
	
	public float scrollStartx = 0;	// started x location
	public float scrollCurrentx =0;	// current x location
	/**
	 * Last x, in whole pixels, passed to the flip manager; a new flip step is sent only when the
	 * integer x changes.
	 */
	int lastX = INVALID;
	
	/**
	 * 手势识别
	 */
	GestureDetector mGestureDetector =  null;
	//管理器
	FolderDisplayerCmmnDo mFolderCmmnDo = null;
	GestureDetector.OnGestureListener mGestureListener=new GestureDetector.OnGestureListener(){

		public boolean onDown(MotionEvent e)
		{
			return false;
		}

		public boolean onFling(MotionEvent e1
				, MotionEvent e2, float velocityX, float velocityY)
		{
			return false;
		}

		public void onLongPress(MotionEvent e)
		{
			if(null != mFolderCmmnDo )
			{

				// A copy is used because getViewAtPosition shifts the event's coordinates into
				// page space; the detector's own event is left untouched and the copy is recycled
				// afterwards.
				MotionEvent  childEvent =	MotionEvent.obtain(e);
				//通过坐标，获取当前相应处理的view
				View view =	getViewAtPosition(childEvent);
				if(null != view)
				{
					mFolderCmmnDo.doLongPress(childEvent, view , FolderDisplayFullScreen.this);
				}
				childEvent.recycle();
			}
		}

		/**
		 * 拖拽状态下不处理；
		 * 翻页状态下继续翻页；
		 * 正常状态下水平移动超过20时开始翻页，并进入翻页状态
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			// Result for the detector; it is false only while the folder reports drag state.
			boolean bOp = true;
			// 2: 拖拽状态
			if(mFolderCmmnDo.getFolderState() ==  2)
			{
				// 在拖拽时，onTouchEvent 接管整个事件处理
				bOp = false;
			}
			else if( OP_STATE_FLIP  == mUserOpState)
			{
				//do flip
				// make  drag distance
				scrollStartx = e1.getX();
				scrollCurrentx = e2.getX();
				if(INVALID == lastX)
				{
					lastX = (int)(scrollCurrentx);
				}
				if(Math.abs((lastX - (int)scrollCurrentx)) > 0)
				{
					lastX = (int)scrollCurrentx;
					mFlipManager.userFlipPage(scrollStartx, scrollCurrentx);
				}
				
			}
			else if(OP_STATE_NORMAL   == mUserOpState)
			{
				scrollStartx = e1.getX();
				scrollCurrentx = e2.getX();
				
				// A move from x=100 to x=125 gives 25 > 20 and can begin a flip; a move to x=115
				// gives 15, so the gesture stays a possible tap or long press.
				if(Math.abs(scrollCurrentx - (int)scrollStartx) > 20)
				{
					
					// When lastX is INVALID it is seeded with the current x, which makes the
					// difference below zero, so the flip and the FLIP state begin on the next move
					// that changes x.
					if(INVALID == lastX)
					{
						lastX = (int)(scrollCurrentx);
					}
					if(Math.abs(lastX - (int)scrollCurrentx) > 0)
					{
						lastX = (int)scrollCurrentx;
						mFlipManager.userFlipPage(scrollStartx, scrollCurrentx);
						mUserOpState =  OP_STATE_FLIP ;
					}
					
				}
				
			}


			return  bOp;
		}
		public void onShowPress(MotionEvent e)
		{
		}

		public boolean onSingleTapUp(MotionEvent e)
		{

			if(null != mFolderCmmnDo  )
			{
				MotionEvent  childEvent =	MotionEvent.obtain(e);
				//通过坐标，获取当前相应处理的view
				View view =	getViewAtPosition(childEvent);
				if(null != view )
				{
					mFolderCmmnDo.doClick(childEvent, view , FolderDisplayFullScreen.this);
				}
				childEvent.recycle();

			}

			return false;
		}

	};




	public   FolderDisplayFullScreen(Context context) {
		super(context);
		mContext = context;
		// init runs before any content exists, so mTotalPageView is still null and getCurrentPage
		// returns null during it.
		init(mContext);
	}
	

	public FlipPageManager.OnAutoFlipListener mOnAutoFlipLstn = new FlipPageManager.OnAutoFlipListener() {
		@Override
		public void onEndFlip() {
			
		}
	};
	
	public FlipPageManager.OnUserFlipListener mOnUserFlipLstn = new FlipPageManager.OnUserFlipListener() {
		@Override
		public void onEndFlip() {
			// Returning to NORMAL means the next scroll must again pass the 20-pixel threshold
			// before it flips.
			mUserOpState = OP_STATE_NORMAL;
		}
	};

	//数据变化时刷新显示
	FolderContentObserver mContentObserver = new FolderContentObserver() {
		@Override
		public void onChanged(FolderContent content) {
			// Reached only after setRootFolderContent registers this observer on the content.
			onDataChanged(content);
		}

		@Override
		public void onInvalidated() {
		}

		@Override
		public void onRecycle() {
		}

		@Override
		public void showViewAtPosition(int position) {
		}
	};
	
	/**
	 * 获取 pageview第一个item的布局相关参数信息，所有的pageview的情况一致。
	 */
	public void  getItemLayoutPara(int []childWidth,int []childHeight,int []outColumnSpacing,int []outRowSpacing)
	{
		// Each argument is a one-element array used as an out parameter; requires
		// setRootFolderContent to have created mPageViewUnitCommon.
		childWidth[0]  = mPageViewUnitCommon.mChildW;
		childHeight[0]  = mPageViewUnitCommon.mChildH;
		outColumnSpacing[0]  = mPageViewUnitCommon.mColumnSpacing;
		outRowSpacing[0]  = mPageViewUnitCommon.mRowSpacing;
		
	}

	/**
	 * 当前view，向四周pageview缓存数量，通过此函数来设定。 主要是针对翻页 是可以先切换到prev pageview然后再显示出来
	 */
	protected  void setCachPageCount(int count)
	{
		// Read only by the next setRootFolderContent, which sizes the ring from it.
		mCachPageCount  = count;

	}
	

	
	
	/*
	 * 坐标换算，把事件坐标转换为当前页内的坐标。
	 */
	protected  View getViewAtPosition(MotionEvent event)
	{

		// Adds this view's scroll and subtracts the page's left/top: with scrollX 0 and page left
		// 480, an event at x=500 becomes x=20 inside the page. The passed event is modified, which
		// is why callers pass a copy.
		float offsetX  = (this.getScrollX()-getCurrentPage().getLeft());
		float offsetY = (this.getScrollY()-getCurrentPage().getTop());
		event.offsetLocation(offsetX, offsetY);

		return ((PageView)getCurrentPage()).getChildAtPosition(event);

	}
	public void setOnFlipPageListener(FlipPageManager.OnFlipPageListener listener)
	{
		mFlipManager.registerFlipListener(listener );
	}


	/**
	 * 返回翻页处理的管理器。
	 */
	public FlipPageManager getFlipPageManager()
	{
		return mFlipManager;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{

		// If multi-select is on and MultiSelect consumes the event, any user flip in progress is
		// ended so selection and flipping don't run together; otherwise the event goes to flip and
		// gesture handling.
		if(mFolderCmmnDo.getMultiSelectEnable() &&null != mMultiSelect  && mMultiSelect.onTouchEvent(ev))
		{
			if(OP_STATE_FLIP  == mUserOpState)
			{
				mFlipManager.userFlipEnd();
			}
		}
		else
		{
			// Lifting or cancelling ends an active flip; the state goes back to NORMAL only once
			// mOnUserFlipLstn is called.
			if((ev.getAction()==MotionEvent.ACTION_CANCEL ||ev.getAction()==MotionEvent.ACTION_UP) 
					&& OP_STATE_FLIP  == mUserOpState)
			{
				mFlipManager.userFlipEnd();
			}


			//取消事件不交给 mGestureDetector 处理，拖拽事件也由 mGestureDetector 进行处理
			if( ev.getAction()!=MotionEvent.ACTION_CANCEL )
			{
				mGestureDetector.onTouchEvent(ev);
				
			}
		}


		// Always consumes, so the page children are reached only through getViewAtPosition, not
		// through normal dispatch.
		return true;
	}
	
    @Override
    public   boolean  onInterceptTouchEvent( MotionEvent ev) 
    {
    	// Interception plus the dispatch override below keeps all input inside onTouchEvent.
    	return true;
    }
    
	@Override
    public   boolean  dispatchTouchEvent( MotionEvent ev) 
    {
		// Calls onTouchEvent directly instead of super, so children and interception are bypassed;
		// returning true keeps the rest of the gesture coming here.
		onTouchEvent(ev);
    	return  true;
    }


	protected void init(Context con){

		// Registers this as the page unit the manager flips, with the listeners that report the
		// end of auto and user flips.
		mFlipManager.setCurrentPageUnit(this
				,mOnAutoFlipLstn
				, mOnUserFlipLstn);
		mFlipManager.setFlipMode(FlipPageAnimationFactory.FLIP_MODE_WINDOW);
		mFlipManager.setFullLength(600);	//处理方法，直接指定
		
		mGestureDetector=new GestureDetector(con, mGestureListener);
		// Created before any page exists; setCurrentIndex and setRootFolderContent later give it
		// the visible page as its view group.
		mMultiSelect = new MultiSelect(con , (ViewGroup)getCurrentPage() ,  this);
		mMultiSelect.setYOffset(50);
		
		mGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){

			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return false;
			}
			// Same coordinate conversion as a single tap, but forwarded to doDoubleClick.
			public boolean onDoubleTap(MotionEvent e)
			{

				if(null != mFolderCmmnDo  )
				{

					MotionEvent  childEvent =	MotionEvent.obtain(e);
					//通过坐标，获取当前相应处理的view
					View view =	getViewAtPosition(childEvent);
					if(null != view )
					{
						mFolderCmmnDo.doDoubleClick(childEvent, view , FolderDisplayFullScreen.this);
					}
					childEvent.recycle();

				}
				return  false;
			}

			public boolean onDoubleTapEvent(MotionEvent e)
			{
				return false;
			}});
	}
	

	@Override
	public void doDeleteSelectedCmd(boolean showAnimation ,  Animation.AnimationListener animListener) 
	{

		// Removes the selected views from the current page, animates the remaining views sliding
		// into the freed slots, and pulls views from the head of the next page to fill the tail.
		PageView pageView = (PageView)getCurrentPage();
		pageView.setDrawingCacheEnabled(false);
		int childCountBeforeDel = pageView.getChildCount();
		TranslateAnimation trans = null	;
		mViewListTemp.clear();
		
		
		//step 1
		mCheckedViewList.clear();
		mSelectItemRecord.getSelectList(mCheckedViewList);
		
		// Detaches up to one view per selected item from the next page into mViewListTemp.
		getShiftViewList(mViewListTemp  , mCheckedViewList.size());
		

		// 首先，先把 需要被挪到当前页面的动画实现
		int shuffNum = mViewListTemp.size();
		int shuffleNum = mCheckedViewList.size();
		// First tail slot to be freed: with 12 children and 3 selected, borrowed views take the
		// bounds of children 9, 10 and 11 and are attached at 12, 13 and 14 until the removal
		// below.
		int shuffleSelectStart = childCountBeforeDel - shuffleNum;
		for(int i = 0; i < shuffNum ;i++)
		{
			View view   = mViewListTemp.get(i);
			
			//获取要被删掉的view
			View  srcView  = pageView.getChildAt( shuffleSelectStart   + i); 
			
			
			pageView.attachView(view, childCountBeforeDel + i  ,  view.getLayoutParams() );
			
			view.setLeft(srcView.getLeft());
			view.setTop(srcView.getTop());
			view.setRight(srcView.getRight());
			view.setBottom(srcView.getBottom());
			view.setVisibility(View.VISIBLE);
			
			
			// Each borrowed view starts offset toward the page's bottom-right corner and slides to
			// its slot over 600 ms.
			trans = new TranslateAnimation(pageView.getRight() - view.getLeft() ,0
	 				, pageView.getBottom() - view.getHeight() - view.getTop(),0);
	   		
			trans.setDuration(600L);
	 		trans.setFillAfter(true);
			view.setAnimation(trans);
		}
		
		int selectIndex = 0 ;
		// Last slot that survives: 12 children with 3 selected gives 8.
		int remainStartIndex = childCountBeforeDel -1 - shuffleNum;
		int deltaIndex = 0;

		
   		
		//将要删掉的 view记录下来，其他view向前插入
		if(shuffleNum >  0 && childCountBeforeDel > 0 && remainStartIndex >= 0){
			
			// Walks back from the last child; each unselected child takes the bounds of the next
			// free slot counting down from remainStartIndex, and the walk stops after the last
			// selected child. With 12 children and 3, 5, 10 selected, child 11 takes slot 8, child
			// 9 slot 7, and children 0 to 2 stay put.
			for(int i = (childCountBeforeDel - 1) ; selectIndex < shuffleNum &&( i >= 0 ); i --  ){

				View srcview = pageView.getChildAt(i);
				if(false ==  isViewSelected(srcview))
				{
					View dest = pageView.getChildAt(remainStartIndex - deltaIndex);
			 		// The translation starts at the old position relative to the new bounds set
			 		// below, so the view glides from where it was.
			 		trans = new TranslateAnimation(srcview.getLeft() - dest.getLeft()
			 				,0
			 				, srcview.getTop() - dest.getTop(),0);
			   		
					trans.setDuration(600L);
			 		trans.setFillAfter(true);
					srcview.setAnimation(trans);
					srcview.setLeft(dest.getLeft());
					srcview.setTop(dest.getTop());
					srcview.setRight(dest.getRight());
					srcview.setBottom(dest.getBottom());   			
		   			
					deltaIndex ++;
				}
				else
				{
					selectIndex ++;
				}
			}
		
		}

		// Only the last animation created gets the listener; if none was created it is called at
		// once with null.
		if(null != trans)
		{
			trans.setAnimationListener(animListener);
		}
		else  if(null != animListener)
		{
			animListener.onAnimationEnd(null);
		}
		
		int deleteSelectedChildCount = mCheckedViewList.size();
		
		 for( int j = 0; j < deleteSelectedChildCount; j++){
				
			 // Removing the selected views shifts the others down to indices matching the bounds
			 // assigned above.
			 pageView.removeView(mCheckedViewList.get(j));
			 
		 }
		 pageView.setDrawingCacheEnabled(false);
		 pageView.invalidate();
		 
		 int modalDataRemainSize = mViewListTemp.size();
		 // When views were borrowed, the current page's next-page start is set to the next page's
		 // start position and the next page reloads from there.
		 if(modalDataRemainSize > 0)
		 {
			 
	     	 PageView nextPageView = (PageView)getNextPage();
	    	 pageView.setNextPageAdapterPosition(nextPageView.getStartPosition());
	     	 nextPageView.loadDataView(nextPageView.getStartPosition());
	     }
		 
		 
		mSelectItemRecord.clearSelectList();
	}
	
	/**
	 * 获取在删除此次，将要向当前页移动的数据item
	 * 考虑对下一页的影响
	 * @param outViewList 下一页的需要先向前移动的view list
	 * @param loadCount 向前移动的个数
	 */
	protected   void  getShiftViewList(List<View> outViewList,int loadCount )
	{
		// Borrows only when a next page exists and already holds the items that follow the current
		// page; otherwise outViewList stays empty.
		int count = loadCount;
		PageView pageView = (PageView) getCurrentPage();
		if(false == isCurrentPageIsEnd())
		{
			
			PageView nextPage = (PageView)getNextPage();
			int pageItemCount =  nextPage.getChildCount();
			// 需要考虑下一页的数据
			if(nextPage.getStartPosition() == pageView.getNextPageAdptStartPst())
			{

				int i = 0;
				View  pageItemView = null;
				// 先放到辅助队列中 只需要对  i < pageItemCount 进行判断
				//就能够兼并 下一页数据也能插满当前的页面情况
				for(i = 0; i < count && i < pageItemCount;i++)
				{
					//从下一个页面的开头开始，添加进辅助队列,添加到辅助队列的数量不能够大于当前 删除的个数
					pageItemView = nextPage.getChildAt( i);
					outViewList.add(pageItemView);
				}
				// 下一页视图中删除
				if(i != 0)
				{
					nextPage.detachViews(0 ,i );
				}
			}
		}
		return ;
	}


	@Override
	public void doCustomCmd(int commandId , int cmdID)
	{

	}


	@Override
	public int doCreateFolderCmd(boolean showAnimation ,  Animation.AnimationListener animListener)
	{
		return INVALID;
	}


	@Override
	public View getDisplayFolderView()
	{
		return this;
	}

		

	@Override
	public void setSelectItemRecord(SelectedItemRecord selectList)
	{
		mSelectItemRecord  = selectList;
	}

	@Override
	public SelectedItemRecord getSelectItemRecord()
	{
		return  mSelectItemRecord;
	}


	@Override
	public void setFolderContent(FolderContent content, int columnNum,
			int rowNum, int columnWidth, int rowHeight) 
	{


		
	}
	
	/**
	 * 这里这样约定，所设置的是所有的pageView的情况都是一致的。
	 * 所以，在切换时，会先执行这里，这样，就会把上下左右的四个pageView情况也
	 * 保持一致。 
	 * @param content
	 * @param columnNum
	 * @param rowNum
	 * @param columnSpacing
	 * @param rowSpacing
	 */
	@Override
	public void setRootFolderContent(FolderContent content, int columnNum,
			int rowNum, int columnSpacing, int rowSpacing) 
	{
		boolean needReInit = false;
		if(0 >  mCachPageCount)
		{
			mCachPageCount  = DEFAULT_TOTAL_PAGEVIEW_NUM;
		}
		/*旧内容要清除掉*/
		if(null != mTotalPageView)
		{
			for(int i = 0; i < mTotalPageView.length ; i++){

				mTotalPageView[i].clearContent();
			}
			mTotalPageView = null;
		}
		
		//判断是否需要重新构造
		if(null == mTotalPageView || mTotalPageView.length != mCachPageCount)
		{
			needReInit = true;
			
			mPageViewUnitCommon  = new PageViewUnitCommon();
			if(null != mTotalPageView  && mTotalPageView.length != mCachPageCount )
			{
				for(int i = 0; i < mTotalPageView.length ; i++)
				{
					mTotalPageView[i].clearContent();
				}
				
			}
			// Builds a new ring, resets to slot 0 and reports page index 0 to the flip manager
			// before clearing the history.
			mTotalPageView  = new PageView[mCachPageCount];
			for(int i = 0; i < mCachPageCount ; i++){

				mTotalPageView[i] = new PageView(mContext ,mPageViewUnitCommon );
			
			}
			setCurrentIndex(0);
			mFlipManager.onFlipPage(mPageTrack.getCurrentIndex(),0);
			mPageTrack.clear();
		}
		
		// Every page in the ring shares the same content object.
		for(int i = 0; i < mTotalPageView.length ; i++){
			mTotalPageView[i].setFolderContent(content  , false);
		}
		/*
		 * 重新构造时，需要重新addView一次。
		 */
		if(needReInit)
		{
			// Children are replaced, each filling the frame; they overlap and visibility decides
			// which one shows.
			this.removeAllViews();
			for(int i = 0; i < mTotalPageView.length ; i++)
			{
				this.addView(mTotalPageView[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
			}
		}
		// Only the current page gets the start position and grid; the others share spacing through
		// mPageViewUnitCommon.
		mTotalPageView[currentPageIndex].setStartPosition(0);
		mTotalPageView[currentPageIndex].setColumnRow(columnNum, rowNum);
		
		this.mPageViewUnitCommon.setSpacing(columnSpacing , rowSpacing);
		
		//先要让当前的加载出来,默认是在当前页。
		mTotalPageView[currentPageIndex].setLoadContent(true);
		if(needReInit)
		{
			for(int i = 0; i < mTotalPageView.length ; i++)
			{
				mTotalPageView[i].setLoadContent(true);
			}
		}

		mContent  = content;
		mContent.registerContentObserver(mContentObserver);
		
		// Leaves only the current slot visible.
		for(int i = 0; i < mTotalPageView.length ; i++){

			if(i != currentPageIndex  )
			{
				mTotalPageView[i].setVisibility(View.INVISIBLE);	
			}
			else
			{
				mTotalPageView[i].setVisibility(View.VISIBLE);	
			}
		
		}
		
		this.requestLayout();
		mMultiSelect.setViewGroup((ViewGroup)getCurrentPage());
		
	}
	/**
	 * If the same content object changed and the current page's start is still below the item
	 * count, every page reloads in place; otherwise the folder is rebuilt with the same grid and
	 * spacing, which returns to the first page. Example: a page starting at item 24 when the
	 * content shrinks to 20 items triggers a rebuild.
	 */
	void   onDataChanged(FolderContent content)
	{	
		if(null != mTotalPageView)
		{

			if(content == mTotalPageView[currentPageIndex].getFolderContent()
					&& mTotalPageView[currentPageIndex].getStartPosition() < mTotalPageView[currentPageIndex].getFolderContent().getItemCount() )
			{
				for(int i = 0; i < mTotalPageView.length ; i++)
				{
					mTotalPageView[i].setLoadContent(true);
				}
			}
			else
			{

				int []outColumnNum  = new int[1];
				int []outRowNum    = new int[1];
				int []columnSpacing = new int[1];
				int []rowSpacing = new int[1];
				mTotalPageView[currentPageIndex].getColumRow(outColumnNum, outRowNum);
				mPageViewUnitCommon.getSpacing(columnSpacing,rowSpacing);

				setRootFolderContent(content
						, outColumnNum[0], outRowNum[0]
						, columnSpacing[0], rowSpacing[0]);
			
			}
			//对数据的改变，一般会影响 数据源，那么长期的  选中状态显示也需要取消。
			if(null != mMultiSelect)
			{
				mMultiSelect.cancelMultiSelect();
			}
		}


	}


	@Override
	public void setFolderContent(FolderContent content)
	{
		// Forwards with INVALID column and row counts and zero sizes.
		setFolderContent(content, INVALID
				,INVALID , 0, 0);
	}

	@Override
	public FolderContent getFolderContent()
	{
		return mContent;
	}
	
	
	@Override
	public void clearFolderContent() 
	{

	}

	
	public void refreshFolder(long folderId) {
		
		PageView pageView = (PageView)this.getCurrentPage();
		pageView.refreshFolder(folderId);
		
	}
	@Override
	public void setFoldeCommonDo(FolderDisplayerCmmnDo folderCommonDo) 
	{
		
		// Multi-select is enabled from the new helper before it is stored, so a null helper fails
		// here before any field changes.
		mMultiSelect.setEnable(folderCommonDo.getMultiSelectEnable());
		
		mFolderCmmnDo = folderCommonDo; 
		
	}
	@Override
	public FolderDisplayerCmmnDo getFolderCommonDo() 
	{
		return null;
	}


	@Override
	public long  getPageUnitId()
	{
		// INVALID when no content is set.
		return  mContent != null? mContent.getContentId():INVALID;
	}


	@Override
	public int getTotalPageCount()
	{
		int pageCount = 0; 
		int []outColumnNum  = new int[1];
		int []outRowNum  = new int[1];
					
		if(null != mTotalPageView)
		{
		
			if(0 != mTotalPageView[currentPageIndex].getFolderContent().getItemCount())
			{
				mTotalPageView[currentPageIndex].getColumRow(outColumnNum, outRowNum);
				
				// Ceiling division by page capacity: 25 items in a 4 by 3 grid gives 24/12+1 = 3
				// pages, exactly 24 gives 23/12+1 = 2, and zero items keep pageCount at 0.
				pageCount = (mTotalPageView[currentPageIndex].getFolderContent().getItemCount() - 1) /(outRowNum[0] * outColumnNum[0]) + 1; 
			}
		}
		return pageCount;
	}

	@Override
	public View getPageAt(int position)
	{
		// position is a ring slot, not a page number.
		return (null == mTotalPageView?null:mTotalPageView[position]);
	}


	protected void  setCurrentIndex(int index)
	{
		currentPageIndex  = index;
		// Keeps MultiSelect working on the page that is now visible.
		mMultiSelect.setViewGroup((ViewGroup)this.getCurrentPage());
	}

	protected  int  getCurrentIndex(){
		return  currentPageIndex;
	}
	
	
	@Override
	public View getCurrentPage()
	{
		return null == mTotalPageView?null:mTotalPageView[currentPageIndex];
	}

	protected int getNextIndex()
	{
		// INVALID on the last page; otherwise the following slot, wrapping so that with 5 slots
		// slot 4 leads to slot 0.
		int nextIndex  = INVALID;
		boolean pageviewCanBeNext  = (!isCurrentPageIsEnd() );
		if(pageviewCanBeNext)
		{
			if(currentPageIndex  < (mCachPageCount - 1) )
			{
				nextIndex  = currentPageIndex + 1;
			}
			else if (currentPageIndex   == (mCachPageCount - 1) )
			{
				nextIndex  = 0;	
			}
			
		}

		return nextIndex;
		
	}

	@Override
	public View getNextPage()
	{
		int nextIndex  = getNextIndex();
		View nextPage = null;
		
		if(nextIndex >= 0)
		{

			//当前的 下一页项 和 将要 显示的页项不是同一个 数据项时，需要刷新
			boolean  needRefresh  = (mTotalPageView[currentPageIndex].getNextPageAdptStartPst() 
					== mTotalPageView[nextIndex].getStartPosition() )?false:true;
			
			if(needRefresh)
			{
				// 加载下一页的数据
				mTotalPageView[nextIndex].loadDataView(mTotalPageView[currentPageIndex].getNextPageAdptStartPst());
			}
			nextPage  = mTotalPageView[nextIndex];
		}

		return nextPage;
	}
	
	
	protected int getPrevIndex()
	{
		// INVALID on the first page; slot 0 wraps to mCachPageCount - 1.
		int prevIndex  = INVALID;
		boolean canBePre  = !(isCurrentPageIsFirst() );
		
		if(canBePre)
		{
			if(currentPageIndex  > 0)
			{
				prevIndex = currentPageIndex  -1;
			}
			else if(currentPageIndex  ==  0)
			{
				prevIndex  = mCachPageCount - 1;
			}
		}


		return prevIndex;
		
	}
	
	@Override
	public View getPrePage()
	{
		int prevIndex  = getPrevIndex();
		View prePage  = null;
		
		if(prevIndex >= 0)
		{
			boolean needRefresh  = false;
			
			if(!isCurrentPageIsFirst())
			{
				// The expected start comes from mPageTrack, since the current page records only
				// where the following page begins.
				needRefresh  = 
					(mTotalPageView[prevIndex].getStartPosition() != mPageTrack.getPrePageStrtPstn())?true:false;
			}
			//当前的 上一页项 和 将要 显示的页项不是同一个 数据项时，需要刷新
			if(needRefresh)
			{
				// 加载上一页的数据
				mTotalPageView[prevIndex].loadDataView(mPageTrack.getPrePageStrtPstn());
			}
			
			
			prePage  = mTotalPageView[prevIndex];
			
		}

		return prePage;
	}


	@Override
	public boolean shiftNextToCurrent()
	{
		/* 
		 * 把下一页设为当前页
		 */
		boolean  canBeShiftNextToCurrent = false;
		if(false == (isCurrentPageIsEnd() ))
		{

			// The current page's start is recorded before moving, so getPrePageStrtPstn can return
			// it once the next page is current.
			mPageTrack.moveNext(mTotalPageView[currentPageIndex].getStartPosition());
			canBeShiftNextToCurrent = true ;
			
			if(currentPageIndex == (mCachPageCount -1) )
			{
				setCurrentIndex(0);
			}
			else
			{
				setCurrentIndex(currentPageIndex  + 1);	
			}
			
		}
		return canBeShiftNextToCurrent;
	}

	@Override
	public boolean shiftPreToCurrent()
	{

		/* 
		 * 把上一页设为当前页
		 */
		boolean  canBeShiftPreToCurrent = false;
		if(false == isCurrentPageIsFirst())
		{
			// PageTrack is stepped back before the slot changes, keeping page number and slot in
			// step.
			mPageTrack.movePre();
			canBeShiftPreToCurrent = true ;
			if(currentPageIndex == 0)
			{
				setCurrentIndex(mCachPageCount-1);
			}
			else
			{
				setCurrentIndex(currentPageIndex  - 1);	
			}
		}
		return canBeShiftPreToCurrent;
	}

	@Override
	public boolean  isCurrentPageIsFirst()
	{
		//默认只要在起始位置的都 默认此PAge可以被视为第一页
		return  (0==   mTotalPageView[currentPageIndex].getStartPosition()    )?true:false; 
	}

	@Override
	public boolean  isCurrentPageIsEnd()
	{
		// 下一页的起始位置超出item总数时，当前页就是最后一页
		return  ((mTotalPageView[currentPageIndex].getNextPageAdptStartPst() 
			    >= mTotalPageView[currentPageIndex].getFolderContent().getItemCount()  ) )
				?true :false     ;
	}


	@Override
	public boolean  inVisiblePageBesidesCur()
	{
		// Clears animations on every slot and leaves only the current one visible, as after a
		// finished flip.
		for(int i = 0; i < mCachPageCount; i++)	
		{
			mTotalPageView[i].clearAnimation();

			if(i == currentPageIndex)
			{
				mTotalPageView[i].setVisibility(View.VISIBLE);
			}
			else
			{
				mTotalPageView[i].setVisibility(View.INVISIBLE);
			}	
		}
		return true;
	}

	//只保留这个pageIndex可见
	protected boolean  inVisiblePageViewBeside(int pageIndex)
	{
		// An index outside the ring returns false and changes no visibility.
		boolean retVal  = false;
		if(pageIndex < mCachPageCount  && pageIndex >= 0 )
		{
			for(int i = 0; i < mCachPageCount; i++)	
			{
				if(i == pageIndex )
				{
					getPageViewAt(i).setVisibility(View.VISIBLE);
				}
				else
				{
					getPageViewAt(i).clearAnimation();
					getPageViewAt(i).setVisibility(View.INVISIBLE);
				}	
			}
			retVal  = true;
		}
		return  retVal;
	}
	public PageView getPageViewAt(int index)
	{
		PageView view = null;
		// null for an index outside the ring.
		if(index >= 0 && index < mCachPageCount)
		{
			view = mTotalPageView[index];
		}
		return view;
	}
	
	@Override
	public boolean  inVisiblePageBesides(int sideTag1,int sideTag2)
	{
		// If either tag maps to INVALID, for example the next page when on the last page, nothing
		// is changed and false is returned.
		int pageIndex1 = getRealPageIndex(sideTag1);
		int pageIndex2 = getRealPageIndex(sideTag2);
		
		boolean retVal = false;
		if(pageIndex1 >= 0 && pageIndex2 >= 0 )
		{
			for(int i = 0; i < mCachPageCount; i++)	
			{
				if( i   ==  (pageIndex1) || i  ==  (pageIndex2) )
				{
					mTotalPageView[i].setVisibility(View.VISIBLE);
				}
				else
				{
					mTotalPageView[i].clearAnimation();
					mTotalPageView[i].setVisibility(View.INVISIBLE);
			
				}	
			}
			
			retVal  = true;
		}
		return  retVal;
	}

	// 1: 上一页，2: 当前页，3: 下一页
	protected int getRealPageIndex(int indexTag)
	{
		// An unknown tag returns INVALID.
		int pageIndex = INVALID;
		switch(indexTag)
		{
			case PAGE_INDEX_PRE:
				pageIndex = getPrevIndex();
				break;
			case PAGE_INDEX_CUR:
				pageIndex = currentPageIndex;
				break;
			case PAGE_INDEX_NEXT:
				pageIndex = getNextIndex();
				break;
		}
		return pageIndex;
	}	


	@Override
	public void  inVisibleAll()
	{
		for(int i = 0; i < mCachPageCount; i++)	
		{
			mTotalPageView[i].clearAnimation();
			mTotalPageView[i].setVisibility(View.INVISIBLE);		
		}
	}


	@Override
	public boolean canBeFlip()
	{
		return (mContent != null );
	}

	@Override
	public void freezeUserInput()
	{
	}

	@Override
	public void unfreezeUserInput()
	{

	}


	@Override
	public int getCurrentPageNum()
	{
		// Page number within the content from the history, not the ring slot.
		return  mPageTrack.getCurrentIndex();
	}



	@Override
	public boolean openContent(FolderContent fc, Rect destRect,
			boolean animate, Animation.AnimationListener animListener) {
		
		return false;
	}


	@Override
	public boolean closeContent(FolderContent fc, Rect soucrRect,
			boolean animate, Animation.AnimationListener animListener) {
		
		return false;
	}
	/**
	 * Entry k of mPageStrtPstnList is the start position of page k; it is appended only when a
	 * move passes the farthest page reached. Example: moveNext(0) gives [0] at index 1,
	 * moveNext(12) gives [0,12] at index 2, movePre goes to index 1, and getPrePageStrtPstn
	 * returns 0.
	 */
	class  PageTrack{
		
		
		protected  ArrayList   mPageStrtPstnList = new ArrayList();
		int  currentPageIndex  = 0;
		int mLastPageIndex = 0;
		public PageTrack(){}

		public void  init(int  currentIndex , int  strtPositio){

			currentPageIndex  =  currentIndex;
			// Inserts at the head, shifting any positions already recorded.
			mPageStrtPstnList.add(0,strtPositio);
		}
		public void moveNext(int startPosition)
		{
			currentPageIndex ++ ;
			// Moving forward again over pages already visited adds no duplicates.
			if(mLastPageIndex < currentPageIndex) //在最大界的移动才记录
			{
				mPageStrtPstnList.add(startPosition);
				mLastPageIndex = currentPageIndex;
			}
		}
		
		public void movePre(){
			
			// The index never goes below 0.
			if(currentPageIndex > 0)
			{
				currentPageIndex -- ;
			}
			
		}
		public int  getPrePageStrtPstn()
		{
			// 0 when nothing has been recorded yet.
			int  retVal = 0;
			if(mPageStrtPstnList.size() != 0){
				
				if(currentPageIndex > 0)
				{
					retVal  = ((Integer)mPageStrtPstnList.get(currentPageIndex - 1)).intValue();
				}
				//除开0，其实没有其他的情况。 因为在移动时，会保证连续插入数据
				else 
				{
					retVal  = ((Integer)mPageStrtPstnList.get(0)).intValue();
				}
			}
			return   retVal;
		}


		public int getPageCount() {

			// Equals the farthest page index reached, since each new farthest move appends one
			// entry.
			return mPageStrtPstnList.size();
		}
		
		public int  getCurrentIndex(){return currentPageIndex;}


		public void clear()
		{
			mPageStrtPstnList.clear();
			currentPageIndex  = 0;
			mLastPageIndex = 0;
		}
	}
	

	//多选
	MultiSelect  mMultiSelect;
	
	@Override
	public View getContentViewCopyAt(int position) 
	{
		// getViewAt requires an out flag for reuse; its value is ignored here.
		boolean[] nIsReused={false} ;   
    	return mContent.getViewAt(position, this , nIsReused);
	}


	@Override
	public long getFolderContentId()
	{
		// Returns INVALID - 1, that is -2, without content, unlike getPageUnitId, which returns
		// -1.
		return mContent != null? mContent.getContentId():INVALID - 1;
	}


	@Override
	public void doDeleteSelectedCmdInBar(boolean showAnimation,
			Animation.AnimationListener animListener) 
	{

		//将选中的view保存下来并隐藏
		mCheckedViewList.clear();
		mSelectItemRecord.getSelectList(mCheckedViewList);
		
		for(int j = 0 ;j < mCheckedViewList.size() ; j ++)
		{
			mCheckedViewList.get(j).clearAnimation();
			mCheckedViewList.get(j).setVisibility(View.INVISIBLE);	
		}
		
		doDeleteSelectedCmd( showAnimation ,animListener);
	
	}
	

	@Override
	public void onSelect(List<View> views )
	{
		boolean status = false;
		// An empty list reports deselection; any selected view reports selection.
		if(views.size() > 0)
		{
			status = true;
		}
		mFolderCmmnDo.setSelect(views ,status);
	}
	@Override
	public  void   multiSelectStatusHasChanged(boolean isEnable)
	{
		// Only the MultiSelect flag changes; onTouchEvent also checks
		// mFolderCmmnDo.getMultiSelectEnable().
		mMultiSelect.setEnable(isEnable);
	}
	
	private  boolean  isViewSelected(View itemView)
	{
		// Compares by reference, in a linear scan of mCheckedViewList.
		boolean isFind = false;
		for(int i = 0; i < mCheckedViewList.size(); i++)
		{
			View tmpView = mCheckedViewList.get(i);
			if(itemView == tmpView){
				isFind = true;
				break;
			}
		}
		return isFind;
	}
	
	
	@Override
	public void setChildrenDrawingOrderEnabled(boolean enabled) 
	{
	}	

	@Override
	public void setDrawingOrderChangedChildren(int select, List<Integer> children) 
	{
		if(mTotalPageView != null){
			// Only the visible page's drawing order is changed.
			mTotalPageView[currentPageIndex].setDrawingOrderChangedChildren(select, children);
		}
	}

	
}
