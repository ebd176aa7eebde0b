/*
 * Hosts a grid of items in a ViewGroup built from three stacked layers: a content layer that shows
 * the adapter's items, an edit toolbar pinned to the top, and a drag layer above both that carries
 * the floating image of dragged items. The view's mode lives in one int, mState, whose low byte
 * holds the normal/edit/freeze state and whose second byte holds the drag operation. The inner
 * TopChannel is the handle through which the content layer, folder helper and agent read and
 * change that state. A drag runs in order: TopChannel.startDragView sets the drag bit and starts a
 * gather animation, the animation-end listener shows the drag layer, onTouchEvent sends DragEvents
 * for each move and a drop on release, and restorePreState clears the drag bit. Plain Adapters are
 * wrapped in NoFolderAdapter so the content layer always works with a FolderAdapter.
 */
package com.nortaren.android.framework.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GridViewEx extends ViewGroup implements InteractiveInfoAgent.OnMoveItemsListener{
	
	/**
	 * Minimum downward fling speed, in pixels per second as GestureDetector reports it, above
	 * which onFling scrolls the content down to make room for the edit bar.
	 */
	static final int SCROLLVELOCITYY = 3000;
	
	// the show display mode
	public static final int STATE_UNKOWN = 0x00;
	/**
	 * Top states occupy the low byte (SYS_STATE_MASK) and the drag flag the second byte
	 * (OP_STATE_MASK), so both fit in mState at once: edit plus drag is 0x02 | 0x100 = 0x102.
	 */
	public static final int STATE_NORAML = 0x01;
	public static final int STATE_EDIT = 0x02;
	public static final int STATE_FREEZE = 0x03;
	// operation state mask
	static final int OP_STATE_MASK = 0xff00;
	// drag state
	public static final int OP_STATE_DRAG = 0x100;
	// system state mask
	static final int SYS_STATE_MASK = 0xff;// the states that system defined
	
	Context mContext = null;
	
	/**
	 * The layers are added in init in the order content, edit bar, drag layer; later children draw
	 * over earlier ones, so the drag layer stays on top.
	 */
	ContentDisplayLayer mContentlayer = null;	
	EditToolbar mEditBar = null;
	DragViewLayer mDragViewLayer = null;
	
	/**
	 * Default only; init replaces it with the toolbar's own height, which then sets both the bar's
	 * layout height and the content scroll offset.
	 */
	int mEditBarHeight = 60;
	
	InteractiveInfoAgent mInteractiveAgent = null;
	SelectedItemRecord mSelectRecord = null;
	/**
	 * Created at field initialization so it exists before init hands it to the agent, the content
	 * layer and the folder helper.
	 */
	TopChannelInterface mTopChannel = new TopChannel();
	/**
	 * Replaced by setFolderCmmnDoType; the content layer is told of each replacement through
	 * setFolderDisplayerCmmnDo.
	 */
	FolderDisplayerCmmnDo mFolderCmmnDo = null;
	int mFolderCmmnDoType = FolderDisplayerCmmnDo.FOLDER_CMMNDO_TYPE_A;
	
	OnItemClickListener mItemClickListener = null;
	OnItemLongPressListener mItemLongPressListener = null;
	GestureDetector mGestureDetector = null;
	
	/**
	 * Shared by the gather animation started in startDragView and the disperse animation started
	 * on an unhandled drop; its single end listener below decides what follows from
	 * getAnimation().
	 */
	SetAnimation mSetAnimation = new SetAnimation();
	
	
	//This is a operation for select
	protected SetAnimation.AniEndListener mSetAnimEndLstn = new SetAnimation.AniEndListener() {			
		
		// Runs when mSetAnimation finishes and branches on getAnimation(). When the value is not 1
		// and no drag is active, the drag layer is hidden, the checked views disperse from the
		// last touch point, and marks and selection are cleared. A value of 1 restores the checked
		// views as visible, clears selection and re-enables drag. A value of 0 hides the originals
		// and hands their bitmaps to the drag layer so the floating image starts following the
		// finger. The first block and the 0 branch can both run on one call.
		@Override
		public void onAnimationEnd() {
			
			// lastMotionEvent must already hold an event stored by onInterceptTouchEvent; the
			// disperse animation starts from its coordinates.
			if((mSetAnimation.getAnimation() != 1) &&
				(((TopChannel)mTopChannel).getOpState() != OP_STATE_DRAG)) {
				mDragViewLayer.setVisibility(View.INVISIBLE);
				mSetAnimation.startDisperseAnimation(mCheckedViewList,(int)lastMotionEvent.getX(),(int)lastMotionEvent.getY());					
				((TopChannel)mTopChannel).clearCheckedMark(true);
				mSelectRecord.clearSelectList();
				invalidate();
				mFolderCmmnDo.setDragEnable(false);
			}
			
			// Each view's animation is cleared before it is made visible, so no transform from the
			// finished animation keeps applying to it.
			if(mSetAnimation.getAnimation() == 1) {				
				for(int i=0; i<mCheckedViewList.size(); i++) {
					View v = mCheckedViewList.get(i);
					v.clearAnimation();
					v.setVisibility(View.VISIBLE);
				}
				((TopChannel)mTopChannel).clearCheckedMark(true);
				mSelectRecord.clearSelectList();
				if(mContentlayer != null && mContentlayer.mActiveFolderDisplay != null) {
					mContentlayer.mActiveFolderDisplay.setChildrenDrawingOrderEnabled(false);
				}
				invalidate();
				mFolderCmmnDo.setDragEnable(true);
			}
			else if(mSetAnimation.getAnimation() == 0) {				
				for(int i=0; i<mCheckedViewList.size(); i++) {
					View v = mCheckedViewList.get(i);
					v.clearAnimation();
					v.setVisibility(View.INVISIBLE);					
				}
				// The drag layer is shown only after the originals are hidden, so each item
				// appears once on screen; startMove places the image at the last touch point.
				mDragViewLayer.getDragView().clearAnimation();
				mDragViewLayer.setVisibility(View.VISIBLE);
				GridViewEx.this.setChildrenDrawingOrderEnabled(false);
				mDragViewLayer.setDragImageViewResources(mSetAnimation.getViewsBitmap(),lastMotionEvent);
				mDragViewLayer.startMove(lastMotionEvent);				
			}
		}
	};
	
	/**
	 * Holds both the top state and the drag flag; mPreState is the value restorePreState returns
	 * to, saved by setOpState and by setTopState when the edit bar is enabled.
	 */
	int mState = STATE_NORAML;
	int mPreState = mState;
	
	/**
	 * True once ACTION_DRAG_STARTED has been sent for the current drag; later moves send
	 * ACTION_DRAG_LOCATION instead, and release resets it.
	 */
	boolean initDrag = false;
	
	boolean mEnableEditBar = true;
	
	/**
	 * Snapshot of the selected views for the current drag, filled in startDragView and read by the
	 * animation listener, the drop handler and the hide/show helpers; it stays filled after the
	 * selection record is cleared.
	 */
	ArrayList<View> mCheckedViewList = new ArrayList<View>();
	
	/**
	 * A copy made with MotionEvent.obtain on each intercepted event, so it stays valid after the
	 * framework recycles the original; the animation listener reads its coordinates.
	 */
	MotionEvent lastMotionEvent = null;
	
	/**
	 * True when the current adapter is a NoFolderAdapter wrapping a plain Adapter, which makes
	 * getFolderAdapter return null.
	 */
	boolean isSysAdapter = false;
	
	/**
	 * Set by setEditBarVisible; it decides whether setTopState animates the bar and whether flings
	 * are tracked.
	 */
	boolean mIsVisibleBar = false;
	
	public GridViewEx(Context context) {
		super(context);
		mContext = context;
		init(mContext);
	}

	public GridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(mContext);
	}
	
	/**
	 * Builds the shared objects before the views that need them: the agent and selection record
	 * first, then the content layer and folder helper that take mTopChannel, then the toolbar with
	 * its close button, and last the drag layer. super.addView is used because this class's own
	 * addView(View) throws. The toolbar and drag layer both start invisible.
	 */
	protected void init(Context con) {
		
		mInteractiveAgent = new InteractiveInfoAgent();
		mSelectRecord = new SelectedItemRecord();
		mInteractiveAgent.setSelectItemRecord(mSelectRecord);
		mInteractiveAgent.setTopChannel(mTopChannel);
		
		mContentlayer = new ContentDisplayLayer(con, mTopChannel);
		mFolderCmmnDo = new FolderCmmnDoA(mContentlayer, mTopChannel);
		mContentlayer.setFolderDisplayerCmmnDo(mFolderCmmnDo);
		super.addView(mContentlayer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		
		mEditBar = new EditToolbar(con);
		// Read before the toolbar is added so its layout params use the toolbar's real height.
		mEditBarHeight = mEditBar.getEditBarHeight();
		super.addView(mEditBar, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, mEditBarHeight));
		mEditBar.setVisibility(View.INVISIBLE);
		
		BarCloseImageView closeImageView = new BarCloseImageView(con);
		closeImageView.setImageDrawable(LoadResource.
				getResources(mContext).getDrawable(R.drawable.widgetres_delete_button_n));
		
		mEditBar.addLeftItemView(closeImageView, mEditBar.getLeftChildCount());
		closeImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving edit mode goes through setTopState(STATE_NORAML), which slides the bar
				// away when it is shown.
				exitEditMode();
			}
		});
		// enable the drag stuff
		mDragViewLayer = new DragViewLayer(con);
		super.addView(mDragViewLayer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mDragViewLayer.setVisibility(View.INVISIBLE);
		
		// Fed events only from onInterceptTouchEvent, and only in edit mode with the bar enabled
		// and visible.
		mGestureDetector = new GestureDetector(con, mGestureListener);
		
		mSetAnimation.setAniEndListener(mSetAnimEndLstn);
		// for notify
		mInteractiveAgent.setOnMoveItemsListener(this);
	}
	/**
	 * set the folder multi or single select mode
	 * @param enable
	 */
	public void setMultiSelectEnable(boolean enable){
		if(mFolderCmmnDo != null){
			mFolderCmmnDo.setMultiSelectEnable(enable);
		}
	}
	
	/**
	 * Sets isSysAdapter false; the Adapter overload sets it back to true after delegating here, so
	 * the order of those two lines matters.
	 */
	public void setAdapter(FolderAdapter adapter) {
		mContentlayer.setAdapter(adapter);
		isSysAdapter = false;
	}
	
	/**
	 * Wraps the plain Adapter so the content layer only ever sees a FolderAdapter; getAdapter
	 * unwraps it again.
	 */
	public void setAdapter(Adapter adapter){
		NoFolderAdapter tempFolderAdapter = new NoFolderAdapter(adapter);
		setAdapter(tempFolderAdapter);
		isSysAdapter = true;
	}
	
	public FolderAdapter getFolderAdapter(){
		// Returns null for a wrapped plain Adapter, so callers never receive the wrapper.
		return isSysAdapter ? null : mContentlayer.getAdapter();
	}
	
	public Adapter getAdapter(){
		FolderAdapter folderAdpt = mContentlayer.getAdapter();
		// Unwraps a NoFolderAdapter to the Adapter given to setAdapter; any other FolderAdapter,
		// or null, is returned as it stands.
		return (folderAdpt == null || !(folderAdpt instanceof  NoFolderAdapter)) ? 
			(Adapter)folderAdpt : ((NoFolderAdapter)folderAdpt).getAdapter();
	}
	
	/**
	 * Besides the grid geometry, resets drag and selection left from the previous data: hides the
	 * drag layer, clears check marks on the dragged views and empties the selection record.
	 */
	public void setAdapter(FolderAdapter adapter, int columnNum, int rowNum, int columonSpacing, int rowSpacing) {
		mContentlayer.setAdapter(adapter,columnNum, rowNum, columonSpacing, rowSpacing);
		isSysAdapter = false;
		mDragViewLayer.setVisibility(View.INVISIBLE);
		((TopChannel)mTopChannel).clearCheckedMark(true);
		mSelectRecord.clearSelectList();
		invalidate();
	}
	
	public void setAdapter(Adapter adapter, int columnNum, int rowNum, int columonSpacing, int rowSpacing){
		NoFolderAdapter tempFolderAdapter = new NoFolderAdapter(adapter);
		setAdapter(tempFolderAdapter, columnNum, rowNum, columonSpacing, rowSpacing);
		isSysAdapter = true;
	}
	
	public void setOnFlipPageListener(FlipPageManager.OnFlipPageListener listener) {
		mContentlayer.setOnFlipPageListener(listener);
	}
	
	public void setOnItemClickListener(OnItemClickListener clickListener) {
		mItemClickListener = clickListener;
	}
	
	public void setOnItemLongPressListener(OnItemLongPressListener pressListener) {
		mItemLongPressListener = pressListener;
	}
		
	public FlipPageManager getFlipPageManager() {
		return mContentlayer.getFlipPageManager();
	}
	
	/**
	 * setEditBarVisible
	 * @param visible
	 */
	public void setEditBarVisible(boolean visible) {
		// Only stores the flag; it takes effect at the next setTopState call and on later touch
		// events.
		mIsVisibleBar = visible;
	}
	
	/**
	 * centralized management all of observers
	 */
	public boolean registerSelObserver(SelectedItemRecord.SelectItemRecordObserver observer) {
		// Returns false only when no selection record exists; init creates the record, so after
		// construction registration goes through.
		boolean result = false;
		if(mSelectRecord != null) {
			mSelectRecord.registerObserver(observer);
			result = true;
		}
		return result;
	}
	/**
	 * centralized management all of observers
	 */
	public boolean unRegisterSelObserver(SelectedItemRecord.SelectItemRecordObserver observer) {
		return mSelectRecord.unRegisterObserver(observer);
	}
	
	public InteractiveInfoAgent getInteractiveAgent() {
		return mInteractiveAgent;
	}
	
	/**
	 * enter into editing mode
	 */
	public boolean enterEditMode() {
		// Clears the selection first so edit mode starts with nothing checked, then sets
		// STATE_EDIT through TopChannel.setTopState, which may animate the bar in or, with the bar
		// disabled, force the normal state instead.
		boolean result = false;
		if(mTopChannel == null) {
			return result;
		}
		else {
			mTopChannel.getSelectRecord().clearSelectList();
			mTopChannel.setTopState(STATE_EDIT);
			result = true;
		}
		return result;
	}
	/**
	 * exit from editing mode
	 */
	public boolean exitEditMode() {
		boolean result = false;
		if(mTopChannel == null) {
			return result;
		}
		else {				
			if(mDragViewLayer.getVisibility() != View.INVISIBLE) {
				mDragViewLayer.setVisibility(View.INVISIBLE);
			}
			
			// Each selected view is cast to CheckedViewGroup, so the cast throws for any other
			// view; animations are cleared before the views are made visible and unchecked.
			List<View> selectList = mTopChannel.getSelectRecord().getSelectList();
			for(int i=0; i<selectList.size(); i++) {
				CheckedViewGroup v = (CheckedViewGroup)selectList.get(i);
				v.clearAnimation();
				v.setVisibility(View.VISIBLE);
				v.setCheckState(false);
			}
			
			mTopChannel.getSelectRecord().clearSelectList();
			mTopChannel.setTopState(STATE_NORAML);
			// Brings back the children hidden by hideDragViewID on the views of the last drag.
			showDragViewID();
			if(mContentlayer != null && mContentlayer.mActiveFolderDisplay != null) {
				mContentlayer.mActiveFolderDisplay.setChildrenDrawingOrderEnabled(false);
			}
			invalidate();
			result = true;
		}
		
		return result;
	}
	/**
	 * get current editing mode
	 */
	public int getCurrentState() {
		// Returns only the low byte, so a drag in progress does not change the reported top state.
		return mTopChannel == null ? STATE_UNKOWN : mTopChannel.getTopState();
	}
	/**
	 * get the current operation 
	 */
	public int getCurrentOpState() {
		// Returns 0 or OP_STATE_DRAG (0x100), never the top-state bits.
		return mTopChannel == null ? 
				0 : ((TopChannel)mTopChannel).getOpState();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures this view from the specs, then each child with the same specs; the toolbar's
		// fixed layout height bounds its own measure.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		super.measureChildren(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	/**
	 * Places the toolbar at the top edge across the full width, ignoring padding, and fills the
	 * padded area with every other child. With t=0, b=800 and a 60px bar, the bar covers 0..60
	 * while the content spans the full padded height behind it, offset only by its scroll.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View childView = null;
		for(int i=0; i<getChildCount(); i++) {
			
			childView = getChildAt(i);
			if(childView instanceof EditToolbar) {
				childView.layout(0, 0, r-l, mEditBarHeight);
			}
			else {
				childView.layout(getPaddingLeft(), getPaddingTop(), 
				r-l-getPaddingRight(), b-t-getPaddingBottom());
			}
		}		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The copy is stored before any branch, so lastMotionEvent follows every event seen here,
		// including those during a drag.
		super.onInterceptTouchEvent(ev);
		lastMotionEvent = MotionEvent.obtain(ev);
		boolean  result = false;
		// During a drag every event is intercepted so children stop receiving it. When a ViewGroup
		// starts intercepting, the event that triggered it goes to the children as a cancel rather
		// than to onTouchEvent, so an UP or CANCEL arriving here is passed on explicitly to end
		// the drag.
		if(((TopChannel)mTopChannel).getOpState() == OP_STATE_DRAG) {
			if(ev.getAction() == MotionEvent.ACTION_CANCEL || 
			ev.getAction() == MotionEvent.ACTION_UP) {
				onTouchEvent(ev);
			}
			result = true;
			return result;
		}
		else {
			// track flings so the edit bar can be shown or hidden
			if(mEnableEditBar && mIsVisibleBar && mTopChannel.getTopState() == STATE_EDIT){
				mGestureDetector.onTouchEvent(ev);
			}
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always returns true so the rest of the gesture keeps coming here. On release during a
		// drag the hidden child views are shown and a DROP is dispatched at the release point; if
		// none accepts it and the floating image is visible, the items disperse back from there,
		// and if none accepts it and the image is hidden, drag is re-enabled at once.
		// restorePreState then clears the drag bit.
		if(ev.getAction() == MotionEvent.ACTION_CANCEL || 
		ev.getAction() == MotionEvent.ACTION_UP) {
			if(((TopChannel)mTopChannel).getOpState() == OP_STATE_DRAG) {
				showDragViewID();
				// False when createDragEvent gave null, which sends the release down the
				// unhandled-drop path.
				boolean		handleDrop = dispatchDragEvent(createDragEvent(DragEvent.ACTION_DROP, ev.getX(), ev.getY(), mInteractiveAgent, null, null, false));
				initDrag = false;
				if(!handleDrop) {
					if(getDragView().getVisibility() == View.VISIBLE) {
						mFolderCmmnDo.setDragEnable(false);
						mDragViewLayer.setVisibility(View.INVISIBLE);
						mSetAnimation.startDisperseAnimation(mCheckedViewList,(int)ev.getX(),(int)ev.getY());
					}
					else {
						mFolderCmmnDo.setDragEnable(true);
					}
				}
				// restore the preState
				((TopChannel)mTopChannel).restorePreState();
				
				// update mActiveDisplay edit state
				if(mContentlayer != null) {
					// Tells the content layer the real multi-select mode again, since
					// startDragView had told it false.
					mContentlayer.multiSelectStatusHasChanged(mFolderCmmnDo.getMultiSelectEnable());
				}
			}
			
		}
		else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The first move of a drag sends ACTION_DRAG_STARTED and later moves
			// ACTION_DRAG_LOCATION, each at the touch point; the drag layer follows every move.
			if(((TopChannel)mTopChannel).getOpState() == OP_STATE_DRAG) {
				if(initDrag == true) {			
					dispatchDragEvent(createDragEvent(DragEvent.ACTION_DRAG_LOCATION, ev.getX(), ev.getY(), mInteractiveAgent, null, null, false));
				}
				else {
					dispatchDragEvent(createDragEvent(DragEvent.ACTION_DRAG_STARTED, ev.getX(), ev.getY(), mInteractiveAgent, null, null, false));
					initDrag = true;
				}
				mDragViewLayer.startMove(ev);
			}									
		}		
		return true;
	}
	
	/**
	 * Builds a DragEvent by calling the platform's DragEvent.obtain through reflection, passing
	 * action, x and y, zeros for the two float and one int arguments after them, the given state,
	 * description, data and result, and null for the surface and permissions arguments. A missing
	 * or inaccessible obtain method is printed and yields null, which dispatchDragEvent reports as
	 * not handled. Callers here pass mInteractiveAgent as local state, so receivers can reach the
	 * agent from the event.
	 */
	protected DragEvent createDragEvent(int action, float x, float y,
    Object localState, ClipDescription description, ClipData data,
    boolean result) {
		
		Class classDragEvent = null;
		
		try	{
			classDragEvent = Class.forName(DragEvent.class.getName());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		DragEvent dragEventInstance = null;
		
		try	{
			Method methodObtain = classDragEvent.getMethod("obtain", int.class, float.class, float.class, float.class, float.class, int.class, Object.class, ClipDescription.class, ClipData.class, android.view.SurfaceControl.class, com.android.internal.view.IDragAndDropPermissions.class, boolean.class);
			try	{
				dragEventInstance = (DragEvent) methodObtain.invoke(classDragEvent,action,x,y,0f,0f,0,localState,description,data,null,null,result);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}		
		return dragEventInstance;		
	}

	
	@Override
	public boolean dispatchDragEvent(DragEvent event) {
		// createDragEvent gives null where the platform's obtain cannot be called
		return event != null && super.dispatchDragEvent(event);
	}

	@Override
	public void addView(View child) {
		// Only this one-argument overload is refused; init adds its three layers through
		// super.addView.
		throw new UnsupportedOperationException("addView(View) is not supported in GridViewEx");
	}
	
	public View getDragView() {
		return mDragViewLayer != null ? mDragViewLayer.getDragView() : null;
	}
	/**
	 * Fills the item size and spacing arrays from the content layer.
	 * @return false when there is no content layer, otherwise the content layer's result
	 */
	public boolean getItemLayoutPara(int[] itemWidth, int[] itemHeight, int[] columnSpacing, int[] rowSpacing) {
		return mContentlayer != null ? mContentlayer.getItemLayoutPara(itemWidth, itemHeight, columnSpacing, rowSpacing) : false;
	}
	
	public void setEditBarEnable(boolean enable) {
		mEnableEditBar = enable;
	}
	
	/**
	 * please see FolderDisplayerCmmnDo.java for this parameter
	 * @param type
	 */
	public void setFolderCmmnDoType(int type) {
		// Rebuilds the helper only when the type changes; unknown types get the A helper while
		// mFolderCmmnDoType keeps the unknown value. The new helper starts fresh, and multi-select
		// set earlier through setMultiSelectEnable is not copied to it.
		if(type != mFolderCmmnDoType) {
			mFolderCmmnDoType = type;
			switch(mFolderCmmnDoType) {
			case FolderDisplayerCmmnDo.FOLDER_CMMNDO_TYPE_A:
				mFolderCmmnDo = new FolderCmmnDoA(mContentlayer, mTopChannel);
				break;
			case FolderDisplayerCmmnDo.FOLDER_CMMNDO_TYPE_B:
				mFolderCmmnDo = new FolderCmmnDoB(mContentlayer, mTopChannel);
				break;
				default:
					mFolderCmmnDo = new FolderCmmnDoA(mContentlayer, mTopChannel);
					break;
			};
			
			mContentlayer.setFolderDisplayerCmmnDo(mFolderCmmnDo);
		}
	}
	
	/**
	 * Handle to this view's state given to the content layer, folder helper and agent; its methods
	 * read and write the outer fields directly.
	 */
	protected class TopChannel implements TopChannelInterface {

		@Override
		public InteractiveInfoAgent getInterActiveAgent() {
			return mInteractiveAgent;
		}

		@Override
		public SelectedItemRecord getSelectRecord() {
			return mSelectRecord;
		}
		
		/**
		 * Replaces the op byte, keeps the top byte and saves the old value: from 0x02 (edit),
		 * setOpState(0x100) gives 0x102, and restorePreState returns to 0x02.
		 */
		public void setOpState(int state) {
			mPreState = mState;
			mState = ((state & OP_STATE_MASK) | (mState & SYS_STATE_MASK));			
		}
		
		public void restorePreState(){
			mState = mPreState;
		}
		
		public int getOpState() {
			return (mState & OP_STATE_MASK);
		}

		@Override
		public boolean getEnableEditBar() {
			return mEnableEditBar;
		}
		@Override
		public void setTopState(int state) {
			// With the bar disabled every call ends in the normal state with no drag bit (mState =
			// 0x01) and the bar gone, whatever state was asked for. Otherwise the top byte is
			// replaced and the op byte kept.
			if(!mEnableEditBar) {
				mState = STATE_NORAML;
				mEditBar.setVisibility(View.GONE);
				if(mContentlayer != null) {
					mContentlayer.multiSelectStatusHasChanged(mFolderCmmnDo.getMultiSelectEnable());
				}
			}
			else{
				mPreState = mState;
				// show the editbar or hidden the mEditBar
				mState = (state & SYS_STATE_MASK) | (mState & OP_STATE_MASK);
				if(mIsVisibleBar){
					if(state == STATE_EDIT) {
						// Slides the bar down from one bar height above over 300 ms and scrolls
						// the content by -mEditBarHeight so it draws below the bar.
						Animation am = new TranslateAnimation(0,0,-mEditBarHeight,0);
						am.setDuration(300);
						am.setFillAfter(true);
						mEditBar.setAnimation(am);
						mEditBar.startAnimation(am);
						mEditBar.setVisibility(View.VISIBLE);
						
						mContentlayer.scrollTo(0, -mEditBarHeight);
						
					}
					else if(state == STATE_NORAML) {
						// The exit slide ends one bar height above the view; fillAfter keeps the
						// bar there although it stays VISIBLE, and the content scroll returns to
						// 0.
						Animation am = new TranslateAnimation(0,0,0,-mEditBarHeight);
						am.setDuration(300);
						am.setFillAfter(true);
						mEditBar.setAnimation(am);
						mEditBar.setVisibility(View.VISIBLE);
						mEditBar.startAnimation(am);
						mContentlayer.scrollTo(0, 0);
					}
				}
				else{
					// Without a visible bar no animation runs, and a shown bar is removed from
					// layout.
					if(mEditBar.getVisibility() == View.VISIBLE) {
						mEditBar.setVisibility(View.GONE);
					}
				}
				if(mContentlayer != null) {
					mContentlayer.multiSelectStatusHasChanged(mFolderCmmnDo.getMultiSelectEnable());
				}
			}
		}

		@Override
		public int getTopState() {
			return mState & SYS_STATE_MASK;
		}

		@Override
		public OnItemClickListener getItemClickListener() {
			return mItemClickListener;
		}

		/**
		 * Starts a drag from selectView: sets the drag bit, copies the selection into
		 * mCheckedViewList, hides configured child views, and removes check marks while keeping
		 * the list for the animation. It then collects each checked view's position so the active
		 * folder display draws selectView's item last, and gathers the checked views toward
		 * selectView's top-left; the animation end listener takes over from there.
		 */
		@Override
		public void startDragView(boolean dispatchDragEvent,String eventTag, MotionEvent ev, View selectView, FolderContentDisplay displayer) {
			setOpState(OP_STATE_DRAG);
			
			mCheckedViewList.clear();			
			mSelectRecord.getSelectList(mCheckedViewList);
			
			hideDragViewID();
			
			// clear the checked mark
			clearCheckedMark(false);
			
			
			// modify the z order 	
			
			ArrayList<Integer> positionList = new ArrayList<Integer>();
			for(int i = 0; i < mCheckedViewList.size(); i++) {
				FolderLayoutParams tempLayoutParams = (FolderLayoutParams) mCheckedViewList.get(i).getLayoutParams();
				positionList.add(tempLayoutParams.getPosition());
			}
			
			FolderLayoutParams selectViewLayoutParams = (FolderLayoutParams) selectView.getLayoutParams();
			int selectIndex = selectViewLayoutParams.getPosition();
			if(mContentlayer != null && mContentlayer.mActiveFolderDisplay != null) {
				// for z order in drawing child
				mContentlayer.mActiveFolderDisplay.setChildrenDrawingOrderEnabled(true);
				// called to let in-drawing know which view will be drawn lastly!
				mContentlayer.mActiveFolderDisplay.setDrawingOrderChangedChildren(selectIndex, positionList);
				
			}
			
			mSetAnimation.startGatherAnimation(selectView, mCheckedViewList, 
					selectView.getLeft(), selectView.getTop());
			
			if(mContentlayer != null) {
				mContentlayer.multiSelectStatusHasChanged(false);
			}
		}
		
		/**
		 * Unchecks every view in mCheckedViewList; clearList also empties it, which startDragView
		 * skips because the gather animation still needs the views.
		 */
		public void clearCheckedMark(boolean clearList) {
			for(int i=0; i<mCheckedViewList.size(); i++) {
				((CheckedViewGroup)mCheckedViewList.get(i)).setCheckState(false);
			}
			if(clearList) {
				mCheckedViewList.clear();
			}
			
		}

		@Override
		public View getDragView() {			
			return mDragViewLayer != null ? mDragViewLayer.getDragView() : null;
		}

		@Override
		public DragViewLayer getDragViewLayer() {
			return mDragViewLayer;
		}

		@Override
		public OnItemLongPressListener getItemLongPressListener() {
			return mItemLongPressListener;
		}
	}
	
	/**
	 * Callback invoked when a grid item is clicked.
	 */
	public interface OnItemClickListener {
		
		boolean onItemClick(View mView, int mPosition, long mId, boolean isSelected, MotionEvent lastEvent,InteractiveInfoAgent agent);
	}
	
	/**
	 * Callback invoked when a grid item is long pressed.
	 */
	public interface OnItemLongPressListener {
		
		boolean onItemLongPress(View mView, int mPosition, long mId, boolean isSelected, MotionEvent lastEvent,InteractiveInfoAgent agent);
	}
	
	/**
	 * Hides the check marks of all selected items and clears the selection.
	 * */
	public void clearSelect(){
		// Hides the check mark icons rather than changing check state, then empties the record;
		// each selected view must be a CheckedViewGroup.
		ArrayList<View> outSelectList	=	new	ArrayList<View>();
		mTopChannel.getSelectRecord().getSelectList(outSelectList);
		for(int i=0;i<outSelectList.size();i++){
			CheckedViewGroup	checkedView=(CheckedViewGroup) outSelectList.get(i);
			checkedView.setCheckVisibility(View.INVISIBLE);
		}
		mTopChannel.getSelectRecord().clearSelectList();		
	}
	
	GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A downward fling faster than SCROLLVELOCITYY shifts the content down to reveal the
			// bar; any slower or upward fling puts it back at 0. Returning false leaves the event
			// unconsumed.
			if(velocityY > SCROLLVELOCITYY){
				mContentlayer.scrollTo(0, -mEditBarHeight);
			}
			else{
				mContentlayer.scrollTo(0, 0);
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	@Override
	public void OnMoveItemsStart() {
		// The agent calls this while it moves items; drag stays off until OnMoveItemsEnd.
		mFolderCmmnDo.setDragEnable(false);
	}

	@Override
	public void OnMoveItemsEnd() {
		mFolderCmmnDo.setDragEnable(true);
	}
	
	/**
	 * View IDs to hide inside each dragged item during a drag; null turns both hiding and showing
	 * off.
	 */
	ArrayList<Integer> mHideViewIDList = null;
	
	public void setDragViewHideIDList(ArrayList<Integer> list){
		mHideViewIDList = list;
	}
	
	/**
	 * For each dragged CheckedViewGroup, a Folder content view only hides its name; any other
	 * content hides every descendant whose ID is in mHideViewIDList. showDragViewID undoes this
	 * same walk, so both must follow the same rules.
	 */
	private void hideDragViewID(){
		if(mHideViewIDList != null){
			Iterator<View> iterator = mCheckedViewList.iterator();
			while(iterator.hasNext()){
				View view = iterator.next();
				
				if(CheckedViewGroup.class.isInstance(view)){
					View contentChild = ((CheckedViewGroup)view).getContentView();
					if(Folder.class.isInstance(contentChild)){
						((Folder)contentChild).setFolderNameVisible(View.INVISIBLE);
						continue;
					}
					for(Integer id : mHideViewIDList){
						View child = view.findViewById(id);
						if(child != null){
							child.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of hideDragViewID, run on drop and on exit from edit mode over the same
	 * mCheckedViewList.
	 */
	private void showDragViewID(){
		if(mHideViewIDList != null){
			Iterator<View> iterator = mCheckedViewList.iterator();
			while(iterator.hasNext()){
				View view = iterator.next();
				
				if(CheckedViewGroup.class.isInstance(view)){
					View contentChild = ((CheckedViewGroup)view).getContentView();
					if(Folder.class.isInstance(contentChild)){
						((Folder)contentChild).setFolderNameVisible(View.VISIBLE);
						continue;
					}
					for(Integer id : mHideViewIDList){
						View child = view.findViewById(id);
						if(child != null){
							child.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}
}
