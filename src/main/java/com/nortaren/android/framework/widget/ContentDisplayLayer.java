/*
 * Stacks four folder display panels in one ViewGroup: slot 0 shows the root folder full screen,
 * and slots 1 to 3 are reused in a cycle for nested folders. Opening a folder pushes its ids and
 * the tapped view's screen rect onto OpenFolderTrack. ContentDisplaysManager then moves the
 * front/back pair forward, rewrites mPosition (read by getChildDrawingOrder) and hides the other
 * panels. Closing pops the stack and either steps back or returns to the root. setAdapter must run
 * before openFolder, since it creates the root content and display; an adapter observer forwards
 * data changes to the active and root content observers.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.nortaren.android.framework.widget.Animation.PanelAnimation;

import java.util.ArrayList;
import java.util.List;

public class ContentDisplayLayer extends ViewGroup {
	static final String TAG = "ContentDisplayLayer";
	Context mContext = null;
	
	FolderAdapter mFolderAdapter = null;
	/**
	 * Number of panel slots; the arrays below are sized from it, but init fills exactly four, so
	 * changing it also means changing init.
	 */
	int mDisplayLayerNum = 4;
	FolderContentDisplay[] mContentDisplays = new FolderContentDisplay[mDisplayLayerNum];
	
	/**
	 * Drawing order table: getChildDrawingOrder returns mPosition[i] as the child to draw at step
	 * i, so it must stay a permutation of 0..3.
	 */
	int[] mPosition = new int[mDisplayLayerNum];
	View[] mContentDisplayViews = new View[mDisplayLayerNum];
	
    ContentAdapterObserver mObserver = new ContentAdapterObserver();
    
    OpenFolderTrack mOpenFolderTrack = new OpenFolderTrack();
    ContentDisplaysManager mDisplayManager = new ContentDisplaysManager();
    FolderContent mRootFolderContent = null;
    /**
     * mActiveFolderContent is the content in the front panel; when it is the same object as
     * mRootFolderContent the root is showing, which the observer tests by reference.
     */
    FolderContent mActiveFolderContent = null;
    
    FolderContentDisplay mActiveFolderDisplay = null;
    FolderContentDisplay mRootFolderDisplay = null;
    FolderDisplayerCmmnDo mFolderCmmnDo = null;
    long mRootFolderId;
    Folder mNewFolder;
    
    TopChannelInterface mTopChannel = null;
    
    /**
     * Fraction of the layer width given to nested-folder panels, and their top and bottom inset in
     * pixels; slot 0 ignores both.
     */
    float childFolderViewRatio = 1.0f;
    int childFolderViewTopStart = 0;
    
    static final int TOP_FOLDER_INDEX = 0;
    /**
     * Passed as the column and row count by the short setAdapter so the root display picks its own
     * grid.
     */
    static final int LAYOUT_AUTO_FIT = -1;
    /**
     * Holds the latest panel animation; each open or close replaces it with a new one.
     */
    PanelAnimation pa = new PanelAnimation();
    
	public ContentDisplayLayer(Context context, AttributeSet attri) {
		super(context, attri);
		mContext = context;
		init(mContext);
	}

    public ContentDisplayLayer(Context con,TopChannelInterface channel) {
        super(con);
        mContext = con; 
        mTopChannel = channel;
        init(mContext);
    }
    
	/**
	 * Puts the full-screen root display in slot 0 and FolderGroup panels in slots 1-3, and adds
	 * each panel's view in slot order, so child index equals slot index; a panel with no view
	 * throws.
	 */
	protected void init(Context con) {
		mContentDisplays[TOP_FOLDER_INDEX] = new FolderDisplayFullScreen(con);
		mContentDisplays[1] = new FolderGroup(con);
		mContentDisplays[2] = new FolderGroup(con);
		mContentDisplays[3] = new FolderGroup(con);
		
		mPosition[0] = 0;
		mPosition[1] = 1;
		mPosition[2] = 2;
		mPosition[3] = 3;
		for (int i = 0; i < mDisplayLayerNum; i++) {
			View v = mContentDisplays[i].getDisplayFolderView();
			if (v == null)
				throw new NullPointerException();
			mContentDisplayViews[i] = v;
			addView(mContentDisplayViews[i]);
		}
		// Needed so getChildDrawingOrder, and therefore mPosition, decides the draw order.
		setChildrenDrawingOrderEnabled(true);
	}
	
	public void setChildDisplayerViewSize(float widthRatio, int topstart){
		childFolderViewRatio = widthRatio;
		childFolderViewTopStart = topstart;
		// Forces onLayout to recompute the nested panel bounds with the new values.
		requestLayout();
	}
	
	/**
	 * Returns the values through element 0 of each caller-supplied array.
	 */
	public void getChildDiplayerViewSize(float[] widthRatio, int[] topstart){
		widthRatio[0] = childFolderViewRatio;
		topstart[0] = childFolderViewTopStart;
	}
	/**
	 * Switches to a new adapter and resets to the root: the observer is taken off the old adapter
	 * first, the root content is built with the root id as both parent and folder id, the
	 * open-folder stack is cleared and only slot 0 stays visible. A null adapter throws at
	 * getRootFolderID. The root grid is auto-fit in both directions.
	 */
	public void setAdapter(FolderAdapter adapter){
        if (mFolderAdapter != null) {
            mFolderAdapter.unregisterFolderAdapterObserver(mObserver);
        }
        mFolderAdapter = adapter;
        mRootFolderId = mFolderAdapter.getRootFolderID();
        mActiveFolderContent = new FolderContentFromAdapter(mContext, mFolderAdapter, mRootFolderId, mRootFolderId);
        mRootFolderContent = mActiveFolderContent;
        mDisplayManager.setRootFolderDisplayActive();
        mActiveFolderDisplay = mDisplayManager.getFrontDisplay();
        mRootFolderDisplay = mActiveFolderDisplay ;
        if(mTopChannel !=null)mActiveFolderDisplay.setSelectItemRecord(mTopChannel.getSelectRecord());
        mRootFolderDisplay.setRootFolderContent(mActiveFolderContent, LAYOUT_AUTO_FIT ,LAYOUT_AUTO_FIT ,0, 0);
        mFolderAdapter.registerFolderAdapterObserver(mObserver);
        // Routes folder commands from the interactive agent to the root panel.
        if(mTopChannel !=null)mTopChannel.getInterActiveAgent().setFolderCmdExecutor(mActiveFolderDisplay);
        if(mTopChannel !=null)mTopChannel.getInterActiveAgent().setAdapter(adapter);
	}

	public FolderAdapter getAdapter(){
	    return mFolderAdapter;
	}
	
	/**
	 * Only slot 0 has a flip page manager; null is returned when that slot is not the full-screen
	 * display.
	 */
	public FlipPageManager getFlipPageManager(){
        if(mContentDisplays[TOP_FOLDER_INDEX] != null ){
        	if(mContentDisplays[TOP_FOLDER_INDEX] instanceof FolderDisplayFullScreen){
        		return ((FolderDisplayFullScreen)mContentDisplays[TOP_FOLDER_INDEX]).getFlipPageManager();
        	}
        }
        return null;
	}
	
	/**
	 * Same as setAdapter(adapter), but with an explicit column count, row count and spacing for
	 * the root grid instead of auto-fit.
	 */
	public void setAdapter(FolderAdapter adapter, int columnNum, int rowNum, int columonSpacing, int rowSpacing) {
        if (mFolderAdapter != null) {
            mFolderAdapter.unregisterFolderAdapterObserver(mObserver);
        }
		mFolderAdapter = adapter;
		mRootFolderId = mFolderAdapter.getRootFolderID();
		mActiveFolderContent = new FolderContentFromAdapter(mContext, mFolderAdapter, mRootFolderId, mRootFolderId);
		mRootFolderContent = mActiveFolderContent;
		mDisplayManager.setRootFolderDisplayActive();
		mActiveFolderDisplay = mDisplayManager.getFrontDisplay();
		mRootFolderDisplay = mActiveFolderDisplay ;
		if(mTopChannel !=null)mActiveFolderDisplay.setSelectItemRecord(mTopChannel.getSelectRecord());
		mRootFolderDisplay.setRootFolderContent(mActiveFolderContent, columnNum, rowNum, columonSpacing, rowSpacing);
        mFolderAdapter.registerFolderAdapterObserver(mObserver);
        if(mTopChannel !=null)mTopChannel.getInterActiveAgent().setFolderCmdExecutor(mActiveFolderDisplay);
        if(mTopChannel !=null)mTopChannel.getInterActiveAgent().setAdapter(adapter);
	}

	/**
	 * Gives all four panels the same handler; because panels are reused, it also covers folders
	 * opened later.
	 */
	public void setFolderDisplayerCmmnDo(FolderDisplayerCmmnDo folderCmmnDo){
		mFolderCmmnDo = folderCmmnDo;
		for (int i = 0; i < mContentDisplays.length; i++) {
			mContentDisplays[i].setFoldeCommonDo(mFolderCmmnDo);
		}
	}
	
	public void setOnFlipPageListener(FlipPageManager.OnFlipPageListener listener){//don't set to all of display only used for top display !!
	    ((FolderDisplayFullScreen) mContentDisplays[TOP_FOLDER_INDEX]).setOnFlipPageListener(listener);
	}
	
	/**
	 * Opens a folder in the next nested panel, animating from folderTagView's on-screen rect. A
	 * folder id already on the stack is not pushed again, yet the panels still advance. Front
	 * moves 0→1→2→3 and then wraps to 1 with slot 3 as back, so slot 0 keeps the root. Returns
	 * what the front panel's openContent returns.
	 */
	public boolean openFolder(long parentFolderId, long folderId, int folderPosition, FolderContentDisplay folderDisplay, View folderTagView){
	    final Rect srcRect = new Rect();
	    // The rect is kept on the stack so that closing back to this folder can reuse it.
	    folderTagView.getGlobalVisibleRect(srcRect);
	    mOpenFolderTrack.addOpenFolderId(parentFolderId, folderId, srcRect);
	    
	    if(mOpenFolderTrack.getOpenFolderCount() == 0){
	        // should not reach here
	        mDisplayManager.setDisplayActive(1, 0);
	        mActiveFolderContent = mRootFolderContent;
	    }else if(mOpenFolderTrack.getOpenFolderCount() > 0){
	        // Wraps from the last slot to slot 1, keeping the old last slot visible behind.
	        if(mDisplayManager.frontIndex == mDisplayLayerNum -1){
	            mDisplayManager.setDisplayActive(1, mDisplayManager.frontIndex);
	        }else{
	            mDisplayManager.setDisplayActive(mDisplayManager.frontIndex + 1, mDisplayManager.frontIndex);
	        }
	    }
        return openFolder(parentFolderId, folderId, srcRect, true, true);
	}
	
	/**
	 * Pops the top folder. With an empty stack the root panel becomes front again, reloads the
	 * closed folder's id and animates up. Otherwise the front/back pair steps back and the new top
	 * of the stack is reopened in the front panel without the open animation. Always returns true.
	 */
	public boolean closeDisplayer(FolderContentDisplay commander, FolderContentDisplay closeDisplayer){
	    mOpenFolderTrack.removeLastItem();
        if(mOpenFolderTrack.getOpenFolderCount() == 0){
            mDisplayManager.setRootFolderDisplayActive();
            mActiveFolderContent = mRootFolderContent;
            ((FolderDisplayFullScreen)mRootFolderDisplay).refreshFolder(closeDisplayer.getFolderContentId());
        	pa = new PanelAnimation();
        	// Grows and fades the root panel back in, the reverse of the open animation's 1.0 to
        	// 0.8 and 1.0 to 0.2 values.
        	pa.createAnimation(mDisplayManager.getFrontDisplay().getDisplayFolderView(), 
        			0.8f, 1.0f ,0.8f , 1.0f, 0.2f, 1.0f);
        }else if (mOpenFolderTrack.getOpenFolderCount() > 0){
            // Front 3: the next front is 1, with 3 behind.
            if(mDisplayManager.frontIndex == mDisplayLayerNum -1){
                mDisplayManager.setDisplayActive( 1 , mDisplayManager.frontIndex);
            }else if(mDisplayManager.frontIndex == 1){
                // the front slot had wrapped back to 1: the parent is in the last slots, never in the root's
                mDisplayManager.setDisplayActive( mDisplayLayerNum - 1, mDisplayLayerNum - 2);
            }else{
                // General step back; for example, front 2 gives front 1 with root slot 0 behind.
                mDisplayManager.setDisplayActive( mDisplayManager.frontIndex - 1, mDisplayManager.frontIndex - 2); 
            }
            long[] activeFolderId = new long[1];
            long[] activeParentFolderId = new long[1];
            Rect[] activeSrcRect = new Rect[1];
            // Reads the folder now on top of the stack, together with the rect saved when it was
            // opened.
            boolean result = mOpenFolderTrack.getActiveFolderId(activeParentFolderId, activeFolderId, activeSrcRect);
            if(result){
                // isOpen false makes the private openFolder animate the front panel in rather than
                // shrink the back one.
                openFolder(activeParentFolderId[0], activeFolderId[0], activeSrcRect[0], false, false);
            }else{
            	pa = new PanelAnimation();
            	pa.createAnimation(mDisplayManager.getFrontDisplay().getDisplayFolderView(), 
            			0.8f, 1.0f ,0.8f , 1.0f, 0.2f, 1.0f);
            }
        }
	    return true;
	}
	
	/**
	 * Loads parentFolderId/folderId into the current front panel, using the root display's item
	 * size and spacing so nested grids match the root. With isOpen it shrinks and fades the panel
	 * behind; otherwise it grows the front panel back in. needAnimal and srcRect are passed on to
	 * openContent.
	 */
	private boolean openFolder(long parentFolderId, long folderId, Rect srcRect, boolean needAnimal, boolean isOpen){
	    int[] itemWidth = new int[1];
        int[] itemHeight = new int[1];
        int[] columnSpacing = new int[1];
        int[] rowSpacing = new int[1];
        ((FolderDisplayFullScreen)mRootFolderDisplay).getItemLayoutPara(itemWidth, itemHeight, columnSpacing, rowSpacing);
        
        FolderContentDisplay curDisplay = mDisplayManager.getFrontDisplay();
        
        FolderContent tempContent = new FolderContentFromAdapter(mContext, mFolderAdapter, parentFolderId, folderId);
        // Set before openContent so that adapter change callbacks target this folder.
        mActiveFolderContent = tempContent;
        curDisplay.setFolderContent(tempContent,  itemWidth[0], itemHeight[0], columnSpacing[0], rowSpacing[0]);
        if(isOpen){
        	pa = new PanelAnimation();
        	pa.createAnimation(mDisplayManager.getBackDisplay().getDisplayFolderView(), 
        			1.0f, 0.8f ,1.0f , 0.8f, 1.0f, 0.2f);
        }else{
        	pa = new PanelAnimation();
        	pa.createAnimation(mDisplayManager.getFrontDisplay().getDisplayFolderView(), 
        			0.8f, 1.0f ,0.8f , 1.0f, 0.2f, 1.0f);
        }
        
        // Shares the current selection record with the panel before it opens the content.
        if(mTopChannel !=null)curDisplay.setSelectItemRecord(mTopChannel.getSelectRecord());
        return curDisplay.openContent(tempContent, srcRect, needAnimal, null);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures the layer from the specs, then every non-GONE panel with the same specs; final
		// panel bounds come from onLayout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
	
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    
	    // Centres a band ratio wide: l=0, r=1000 and ratio 0.8 give left 100 and right 900, so
	    // nested panels are 800 wide.
	    final int left = (int) (l + (r - l) * (1 - childFolderViewRatio) / 2);
	    final int right = (int) (r - (r - l) * (1 - childFolderViewRatio) / 2);
	    
	    List<Integer> selectList = new ArrayList<Integer>();
	    for (int i = 0; i < mContentDisplayViews.length; i++) {
            // GONE panels are skipped; INVISIBLE ones set by the display manager are still laid
            // out.
            if (mContentDisplayViews[i].getVisibility() == GONE)
                continue;
            if(i == TOP_FOLDER_INDEX){
                // Before relayout, the selected views of the root panel are turned into their item
                // positions and the record is emptied; after layout, the matching views on the
                // current page are checked and re-added.
                if(mTopChannel != null && mTopChannel.getSelectRecord().getSelectItemCount() != 0){
                    List<View> selectViews = mTopChannel.getSelectRecord().getSelectList();
                    for (int j=0; j<selectViews.size(); j++)
                    {
                        FolderLayoutParams layoutPara = (FolderLayoutParams) selectViews.get(j).getLayoutParams();
                        selectList.add(layoutPara.mPosition);
                    }
                    mTopChannel.getSelectRecord().clearSelectList();
                }
                mContentDisplayViews[i].layout(0, 0, r - l, b - t);
            }else{
                // Nested panels are placed at x 0 with width right-left, top at
                // childFolderViewTopStart and bottom inset by the same amount: height 1000 with
                // topstart 50 gives 50 to 950.
                mContentDisplayViews[i].layout(0, childFolderViewTopStart, right - left, b- t- childFolderViewTopStart);
            }
		}
		
   	    /*for multi select*/
        if(selectList ==null || selectList.size() == 0) return;
        
        // Casts the slot-0 view itself to the full-screen display, so that view must be the
        // display object.
        PageView currentPage = (PageView)((FolderDisplayFullScreen)mContentDisplayViews[TOP_FOLDER_INDEX]).getCurrentPage();
        int pageCnt = ((FolderDisplayFullScreen)mContentDisplayViews[TOP_FOLDER_INDEX]).getTotalPageCount();
        PageView pageView;
        // preCnt counts the items on pages before the current one, turning absolute positions into
        // child indexes: with 12 items per page and the third page current, preCnt is 24 and
        // position 27 maps to child 3.
        int preCnt = 0;
        for (int i=0; i<pageCnt; i++){
            pageView = (PageView)((FolderDisplayFullScreen)mContentDisplayViews[TOP_FOLDER_INDEX]).getPageAt(i);
            if( pageView == currentPage){
                break;
            }else{
                preCnt +=pageView.getChildCount();
            }
        }
        
        View v;
        for (int i = 0; i<selectList.size(); i++){ 
            // Positions outside the current page give a null child from getChildAt and are skipped
            // by the instanceof check.
            v = currentPage.getChildAt(selectList.get(i) - preCnt);
            if(v instanceof CheckedViewGroup){
                ((CheckedViewGroup)v).setCheckState(true);
                mTopChannel.getSelectRecord().addSelectItem(v);
            }
        }
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// i is the drawing step; mPosition maps it to a child index, which equals the panel slot.
		return mPosition[i];
	}


	/**
	 * Forwards the multi-select mode change to all four panels, including hidden ones; a missing
	 * panel throws.
	 */
	public void multiSelectStatusHasChanged(boolean status){
	    FolderContentDisplay v;
        for (int i=0; i<mDisplayLayerNum; i++){
            v = mContentDisplays[i];
            if(v == null){
                throw new NullPointerException();
            }else{
                v.multiSelectStatusHasChanged(status);
            }
        }
	}
	
	public Folder getNewfolder(){
	    // Created on the first call; the same instance is returned afterwards.
	    if(mNewFolder == null)mNewFolder = new Folder(mContext);return mNewFolder;
	}
	
	/**
	 * Copies the root display's item size and spacing into the out arrays; before setAdapter has
	 * run it returns false and leaves them untouched.
	 */
	public boolean getItemLayoutPara(int[] itemWidth, int[] itemHeight, int[] columnSpacing, int[] rowSpacing){
	    if(mRootFolderDisplay != null){
	        ((FolderDisplayFullScreen)mRootFolderDisplay).getItemLayoutPara(itemWidth, itemHeight, columnSpacing, rowSpacing);
	        return true;
	    }
	    return false;
	}
    
    /**
     * One stack entry: the opened folder, its parent and the screen rect the open animation
     * started from.
     */
    class OpenFolderItemInfo{
        protected long mParentFolderId;
        protected long mFolderId;
        protected Rect mSrcRect;
        protected boolean mUpdateView;
        
        OpenFolderItemInfo(long parentFolderId,long folderId, Rect srcRect){
            mUpdateView = false;
            mParentFolderId = parentFolderId;
            mFolderId = folderId;
            mSrcRect = srcRect;
            mUpdateView = false;
        }
        void setUpdateView(boolean update){mUpdateView = update;}
    }
    
    /**
     * Stack of opened folders, oldest first; the last entry is the folder in the front panel, and
     * the size is the nesting depth.
     */
    class OpenFolderTrack{
        List<OpenFolderItemInfo> mOpenFolderQueue;
        OpenFolderTrack(){
            mOpenFolderQueue = new ArrayList<OpenFolderItemInfo>();
        }
        /**
         * Rejects a folder id already present anywhere in the stack, returning false with nothing
         * added.
         */
        boolean addOpenFolderId(long parentFolderId,long folderId, Rect srcRect){
            for(int i=0; i< mOpenFolderQueue.size(); i++){
                if(mOpenFolderQueue.get(i).mFolderId == folderId){
                    return false;
                }
            }
            mOpenFolderQueue.add(new OpenFolderItemInfo(parentFolderId, folderId, srcRect));
            return true;
        }
        /**
         * Does nothing on an empty stack, so extra closes cannot underflow.
         */
        void removeLastItem(){
            if(mOpenFolderQueue.size() > 0){
                mOpenFolderQueue.remove(mOpenFolderQueue.size() -1);
            }
        }
        void clear(){
            if(mOpenFolderQueue.size() > 0){
                mOpenFolderQueue.clear();
            }
        }
        /**
         * Writes the top entry into element 0 of each out array and returns true; on an empty
         * stack it returns false and leaves them unchanged.
         */
        boolean getActiveFolderId(long[] outActiveParentFolderId, long[] outActiveFolderId, Rect[] outActiveSrcRect){
            if(mOpenFolderQueue.size() > 0){
                outActiveFolderId[0] = mOpenFolderQueue.get(mOpenFolderQueue.size() -1).mFolderId;
                outActiveParentFolderId[0] = mOpenFolderQueue.get(mOpenFolderQueue.size() -1).mParentFolderId;
                outActiveSrcRect[0] = mOpenFolderQueue.get(mOpenFolderQueue.size() -1).mSrcRect;
                return true;
            }else{
                return false;
            }
        }
        
        int getOpenFolderCount(){
            return mOpenFolderQueue.size();
        }
    }

    /**
     * Tracks which panel slot is front (receiving content) and which is back (kept visible behind
     * it); both are -1 until the root is first activated, so getFrontDisplay and getBackDisplay
     * return null before setAdapter.
     */
    class ContentDisplaysManager{
        int mActiveIndex ;
        int frontIndex;
        int backIndex ;
        ContentDisplaysManager(){
            mActiveIndex = 0;
            frontIndex = -1;
            backIndex = -1;
        }
        
        FolderContentDisplay getTopFolderDisplay(){
            return mContentDisplays[TOP_FOLDER_INDEX];
        }
        
        /**
         * Advances one slot without wrapping and shows it; when the active index is 3 it indexes
         * past the array and throws.
         */
        FolderContentDisplay createFolderDisplay(FolderContentDisplay parentDisplay){
            mContentDisplays[mActiveIndex + 1].getDisplayFolderView().setVisibility(View.VISIBLE);
            frontIndex = mActiveIndex + 1;
            backIndex = mActiveIndex;
            mActiveIndex = frontIndex;
            return mContentDisplays[frontIndex];
        }
        
        /**
         * Makes front and back the only visible panels and rewrites mPosition: index front holds
         * 3, index back holds 2, and the others get 0 and 1 in slot order, so front 2 and back 1
         * give [0, 2, 3, 1]. The interactive agent is then pointed at the new front panel.
         */
        void setDisplayActive(int front, int back){
            mActiveIndex = front;
            frontIndex = front;
            backIndex = back;
            int j =0;
            for(int i=0; i<mDisplayLayerNum; i++){
                if(i == front){
                    mPosition[i] = 3;
                }else if(i == back){
                    mPosition[i] =2;
                }else{
                    mPosition[i] =j++;
                }
            }
            for(int i=0; i<mDisplayLayerNum; i++){
                if(i == front || i == back){
                    mContentDisplayViews[i].setVisibility(View.VISIBLE);
                }else{
                    mContentDisplayViews[i].setVisibility(View.INVISIBLE);
                }
            }
            if(mTopChannel !=null)mTopChannel.getInterActiveAgent().setFolderCmdExecutor(getFrontDisplay());
        }
        
        /**
         * Resets to the root: clears the open-folder stack, uses slot 0 as both front and back,
         * restores the identity drawing order and hides slots 1-3.
         */
        void setRootFolderDisplayActive(){
            mOpenFolderTrack.clear();
            mActiveIndex = 0;
            frontIndex = 0;
            backIndex = mActiveIndex;
            for(int i=0; i<mDisplayLayerNum; i++){
                mPosition[i] = i;
            }
            for(int i=0; i<mDisplayLayerNum; i++){
                if(i == 0){
                    mContentDisplayViews[i].setVisibility(View.VISIBLE);
                }else{
                    mContentDisplayViews[i].setVisibility(View.INVISIBLE);
                }
            }
            if(mTopChannel !=null)mTopChannel.getInterActiveAgent().setFolderCmdExecutor(getFrontDisplay());
        }
        
        FolderContentDisplay getFrontDisplay(){
            return frontIndex < 0 ? null : mContentDisplays[frontIndex];
        }
        
        FolderContentDisplay getBackDisplay(){
            return backIndex < 0 ? null : mContentDisplays[backIndex];
        }
    }

    /**
     * Turns adapter notifications into content observer calls; every callback first clears the top
     * channel's selection.
     */
    class ContentAdapterObserver extends FolderAdapterObserver {

		@Override
		public void onChanged() {
			if(mTopChannel !=null)mTopChannel.getSelectRecord().clearSelectList();
			// A changed root id is only picked up while the root is showing; the old root
			// content's observer is registered on the new content, so whatever observed the old
			// root content observes the new one.
			if(mActiveFolderContent == mRootFolderContent){
			    if(mRootFolderId != mFolderAdapter.getRootFolderID()){
			        mRootFolderId = mFolderAdapter.getRootFolderID();
                    FolderContentFromAdapter tempFolderContent = 
                            new FolderContentFromAdapter(mContext, mFolderAdapter, mRootFolderId, mRootFolderId);
                    tempFolderContent.registerContentObserver(
                            ((FolderContentFromAdapter)mActiveFolderContent).getObserver());
                    mActiveFolderContent = tempFolderContent;
                    mRootFolderContent = mActiveFolderContent;
			    }
			}
			
			
			// The casts assume every content object is a FolderContentFromAdapter, the only kind
			// this class builds.
			FolderContentObserver observer = ((FolderContentFromAdapter)mActiveFolderContent).getObserver();
			if(observer != null){
			    observer.onChanged(mActiveFolderContent);
			}
			// When a nested folder is showing, the root content is told too, so the root panel
			// behind stays current.
			if(mActiveFolderContent!=  mRootFolderContent){
			    observer = ((FolderContentFromAdapter)mRootFolderContent).getObserver();
			    if(observer != null){
		            observer.onChanged(mRootFolderContent);
		        }
			}
		}

		@Override
		public void onInvalidated() {
            if(mTopChannel !=null)mTopChannel.getSelectRecord().clearSelectList();
			// No content observer is called; only a relayout is requested.
			requestLayout();//data set unknown
			
		}

		@Override
		public void onChanged(long folderId, boolean updateChildFolder) {
            if(mTopChannel !=null)mTopChannel.getSelectRecord().clearSelectList();
			if(updateChildFolder){
				requestLayout();//data set unknown
			}else{
			    // The active content is refreshed when its id matches or when it is the root, and
			    // the root is refreshed for any folder id.
			    if(mActiveFolderContent != null && (mActiveFolderContent.getContentId() == folderId ||
			       mActiveFolderContent == mRootFolderContent)){
                    FolderContentObserver observer = ((FolderContentFromAdapter)mActiveFolderContent).getObserver();
                    if(observer != null){
                        observer.onChanged(mActiveFolderContent);
                    }
			    }
			}
		}
    	
    }
    
    
}
