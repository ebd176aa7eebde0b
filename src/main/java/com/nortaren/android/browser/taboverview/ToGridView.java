/*
 * A paged grid of tab thumbnails for the browser's tab overview, flipped page by page through the
 * inherited flip page manager. The constructor registers the view as the options menu handler,
 * inflates a custom action bar with a selection counter and a done area, and wires the flip,
 * long-press and selection listeners. A long press on a tab card enters an editing state in which
 * the menu's remove item closes the selected tabs instead of all tabs. The done area and the back
 * key leave that state when getCurrentState() is 2, and otherwise close the overview. Closing the
 * overview hands control back to the UI controller, together with whether a new tab was requested.
 */
package com.nortaren.android.browser.taboverview;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.browser.OptionsMenuHandler;
import com.nortaren.android.browser.R;
import com.nortaren.android.browser.Tab;
import com.nortaren.android.browser.UiController;
import com.nortaren.android.framework.widget.CheckedViewGroup;
import com.nortaren.android.framework.widget.FlipPageAnimationFactory;
import com.nortaren.android.framework.widget.FlipPageManager;
import com.nortaren.android.framework.widget.GridViewEx;
import com.nortaren.android.framework.widget.InteractiveInfoAgent;
import com.nortaren.android.framework.widget.SelectedItemRecord;

import java.util.ArrayList;
import java.util.List;

public class ToGridView extends GridViewEx implements
        TOScrollerViewListener, OptionsMenuHandler {

    Context mContext;
    TabLayoutAdapter mAdapter;
    /**
     * Rows and columns come from resources, and their product is the number of tabs per page. Both
     * are used as divisors throughout, so a zero value would throw on the first position or page
     * calculation.
     */
    private int mNrColumns, mNrRows;
    /**
     * Set by onAddNewTab and cleared by onTabSelected. While it is true, onCloseTabOverview leaves
     * the current tab unchanged and reports true to the UI.
     */
    private boolean mNewTabAdded;
    private int mScreenshotWidth;
    private int mScreenshotHeight;
    private int mScreenshotXOffset;
    private int mScreenshotYOffset;
    private int mThumbWidth;
    private int mThumbHeight;
    private int mColumnSpace;
    private int mRowSpace;
    private int mRowHeight;
    /**
     * Cached as a side effect of getThumbXOffset and getThumbYOffset. getChildLeft reads
     * mColumnWidth, so it sees 0 until getThumbXOffset has run once.
     */
    private int mColumnWidth;
    private int mTop;
    private int mBottom;
    private int mLeft;
    private int mRight;
    private Tab mSelectedTab;
    private TOActionModeCallback mActionCallback;

    /**
     * Guards the one-time jump to the initial page in onLayout.
     */
    private boolean mFirst = true;
    LinearLayout mIndirector;
    private UiController mUiController;
    /**
     * Pending goToHome callback. It is cleared once notified, so it fires at most once per
     * request.
     */
    private TOScrollerView.ScrollerEventsListener scrollListener = null;

    ToGridView mGridView;

    public ToGridView(Context con,UiController uiController) {
        super(con);
        uiController.registerOptionsMenuHandler(this);
        mContext = con;
        // The context must be an Activity, because it is cast for the action bar, the inflater and
        // the menu inflater. mContext is assigned before init because init builds the adapter from
        // it.
        mActionBar = ((Activity)mContext).getActionBar();
        init(con,uiController);
        mHandler=new Handler();
        // The counter, done and divider views are looked up from this bar before setAreaVisibility
        // runs, since that method dereferences all three.
        mNormalBar=LayoutInflater.from(((Activity)mContext)).inflate(R.layout.tab_overview_edit_menutop, null);
        mSelectView=(TextView)mNormalBar.findViewById(R.id.selectNum);
        mDoneTextView=(TextView)mNormalBar.findViewById(R.id.doneText);
        mDoneAreaView=mNormalBar.findViewById(R.id.doneArea);
        mDividerView=mNormalBar.findViewById(R.id.divider);
        setAreaVisibility(View.GONE);
        mDoneAreaView.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // Same branching as onBackPressed: state 2 only leaves editing, and any other
                // state closes the whole overview.
                if(getCurrentState()==2){
                    stopEdit();
                }else{
                    onCloseTabOverview();
                }
            }
        });
        setupActionBar();
    }

    private void init(Context context,UiController uiController) {
        // The layout configuration is loaded first. The adapter is then built, and the flip
        // manager gets its auto-flip listeners, interval, step and ICS flip mode.
        resetConfig();
        mUiController=uiController;
        mAdapter = new TabLayoutAdapter(mContext,mUiController);

        getFlipPageManager().setAutoListener(mCurAutoFlipListener, mCurUserFlipListener);
        getFlipPageManager().setmAutoInterval(50);
        getFlipPageManager().setmAutoStep(0.5f);
        getFlipPageManager().setFlipMode(FlipPageAnimationFactory.FLIP_MODE_ICS);
        setOnItemLongPressListener(mPressListener);
        registerSelObserver(mSelectObserver);
    }
    // =======Action Bar===custom action bar======//
    private Menu mMenu;
    private View mDoneAreaView;
    private TextView mDoneTextView;
    private View mDividerView;
    private TextView mSelectView;
    private Handler mHandler;
    ActionBar mActionBar;
    private View mNormalBar;
    /**
     * Replaces the bar's display options with the custom view alone and drops any navigation tabs,
     * so only mNormalBar is shown.
     */
    void setupActionBar() {
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.removeAllTabs();
        View customView=mNormalBar;
        mActionBar.setCustomView(customView);
        mActionBar.show();
    }

    public void setIndirector(LinearLayout indicator) {
        mIndirector = indicator;
    }

    /**
     * Shows the counter and done area, removes the add card and retitles the menu. mMenu is null
     * until onCreateOptionsMenu has run, so the menu is then left to onPrepareOptionsMenu.
     */
    private void startEdit() {
        setAreaVisibility(View.VISIBLE);
        mAdapter.removeAddButton();
        if(mMenu!=null){
          mMenu.findItem(R.id.remove_select_tab).setTitle(R.string.close_selected_tab);
          mMenu.findItem(R.id.add_new_tab).setVisible(false);  
        }
    }

    /**
     * Reverses startEdit: it hides the bar widgets, leaves the grid's edit mode, lets the adapter
     * restore its state and shows the add-tab item again.
     */
    private void stopEdit() {
        setAreaVisibility(View.GONE);
        exitEditMode();
        mAdapter.onCloseTab();
        if(mMenu!=null){
            mMenu.findItem(R.id.remove_select_tab).setTitle(R.string.close_all_tab);
            mMenu.findItem(R.id.add_new_tab).setVisible(true);  
        }
    }
    private void setAreaVisibility(int visibility){
        mDoneAreaView.setVisibility(visibility);
        mDividerView.setVisibility(visibility);
        mSelectView.setVisibility(visibility);
    }
    
    /**
     * Always returns true, so the back key never reaches the activity while the overview is shown.
     */
    public boolean onBackPressed(){
        if(getCurrentState()==2){
            stopEdit();
        }else{
            onCloseTabOverview();
        }
        return true;
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
    }
    

   
    public void startActionCallback() {
    }

    public void onCloseTabOverview() {
        
        // Unregisters first, so menu callbacks stop reaching this view once the overview is
        // closing.
        mUiController.unregisterOptionsMenuHandler(this);
        if (!mNewTabAdded) {
            // With no tab chosen, the current tab is simply re-set as current.
            mSelectedTab = (mSelectedTab == null) ? mUiController.getTabControl()
                    .getCurrentTab() : mSelectedTab;
            mUiController.getTabControl().setCurrentTab(mSelectedTab);
        }

        mUiController.getUi().onCloseTabOverview(mNewTabAdded);

        // Null-checked because freeMemory clears mAdapter.
        if (mAdapter != null) mAdapter.setAddButtonEnabled(false);
    }

    /**
     * Does not create the tab itself. It only sets the flag and closes, leaving the creation to
     * the UI side. At the tab limit it shows a warning and stays open.
     */
    public void onAddNewTab() {
        if (mUiController.getTabControl().canCreateNewTab()) {
            mNewTabAdded = true;
            onCloseTabOverview();
        } else {
            mUiController.getUi().showMaxTabsWarning();
        }

    }

    public void onTabSelected(Tab tab) {
        mSelectedTab = tab;
        mNewTabAdded = false;
        onCloseTabOverview();
    }

    public void onCloseAllTabs() {
        mUiController.closeAllTabs();
    }

    /**
     * Three cases: the only remaining tab goes through closeLastTab, the current tab through
     * closeCurrentTab, and any other tab through closeTab.
     */
    public void onCloseTab(Tab tab) {

        if (mUiController.getTabControl().getTabCount() == 1) {
            onCloseLastTab();
        } else if (tab == mUiController.getTabControl().getCurrentTab()) {
            mUiController.closeCurrentTab();
        } else {
            mUiController.closeTab(tab);
        }
    }

    public void onCloseLastTab() {
        mUiController.closeLastTab();
    }

    public boolean canCreateNewTab() {
        return mUiController.getTabControl().canCreateNewTab();
    }

    /**
     * Clears the adapter's cached card list and this view's children, then drops the adapter and
     * action callback references.
     */
    public void freeMemory() {
        invalidate();
        mAdapter.tabView.clear();
        this.removeAllViews();

        mAdapter = null;
        mActionCallback = null;
    }

    public void updateInfo(Tab t) {
        TOLayoutView child = findChild(t);
        if (child != null) child.updateInfo();
    }

    /**
     * The child is resolved now, but the capture and thumbnail refresh run 500 ms later on the UI
     * thread. Nothing happens if no card matches the tab.
     */
    public void updateThumb(final Tab tab) {
        final TOLayoutView child = findChild(tab);
        if (child != null) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mUiController.getUi().captureTab(tab);
                    child.updateThumb();

                }
            }, 500);
        }
    }

    /**
     * Linear search over the first getTabCount() entries of the adapter's list, matching with
     * equals on the card's tab. It returns null when nothing matches, and t must not be null.
     */
    private TOLayoutView findChild(Tab t) {
        int nrChildren = mUiController.getTabControl().getTabCount();
        TOLayoutView child = null;
        List<View> list = mAdapter.getTabViewList();
        for (int i = 0; i < nrChildren; ++i) {
            child = (TOLayoutView) list.get(i);
            
            if (t.equals(child.getTab())) { return child;}
        }
        return null;
    }

    public void updateText(Tab tab) {
        updateInfo(tab);
    }

    public int getScreenshotWidth() {
        return mScreenshotWidth;
    }

    public int getScreenshotHeight() {
        return mScreenshotHeight;
    }

    public int getRowSpace() {
        return mRowSpace;
    }

    public int getColumnSpace() {
        return mColumnSpace;
    }

    public int getTopNew() {
        return mTop;
    }

    public int getBottomNew() {
        return mBottom;
    }

    public int getLeftNew() {
        return mLeft;
    }

    public int getRightNew() {
        return mRight;
    }

    /**
     * Centres the thumbnail in its column. With 2 columns, a column width of 300 and a thumb width
     * of 200, position 3 gives 300 * 1 + 50 = 350.
     */
    public int getChildLeft(int pos) {

        return mColumnWidth * (pos % mNrColumns)
                + (mColumnWidth - mThumbWidth) / 2;
    }

    public int getThumbXOffset(int width, int position) {
        // Stores the column width for getChildLeft. A width of 600 over 2 columns gives 300.
        mColumnWidth = width / mNrColumns;
        return getChildLeft(position) + mScreenshotXOffset;
    }

    public int getThumbYOffset(int height, int pos) {
        // With 3 rows, 2 columns, a height of 900 and a thumb height of 200, the row height is
        // 300. Position 9 gives 9 % 6 = 3, so row 1, and the result is 300 + 50 +
        // mScreenshotYOffset.
        mRowHeight = height / mNrRows;
        int childPos = pos % (mNrRows * mNrColumns);
        return childPos / mNrColumns * mRowHeight
                + (mRowHeight - mThumbHeight) / 2 + mScreenshotYOffset;
    }

    /**
     * A null listener makes this a no-op. If the initial page is already shown, the listener is
     * told at once.
     */
    public void goToHome(TOScrollerView.ScrollerEventsListener listener) {
        if (listener == null) return;
        if(getInitialPage() == getFlipPageManager().getCurrentPageUnit().getCurrentPageNum()){
            listener.onGoToHomeFinished();
            return;
        }
        // The sign picks the direction and the magnitude the page count. From page 2 back to page
        // 0, page is -2, so the view flips backward 2 pages.
        int page = getInitialPage()
                - getFlipPageManager().getCurrentPageUnit().getCurrentPageNum();
        int dir;
        if (page > 0)
            dir = FlipPageManager.FLIP_TO_NEXT;
        else
            dir = FlipPageManager.FLIP_TO_PRE;

        scrollListener = listener;
        getFlipPageManager().setAutoFlipStepRate(0.5f);

        // If the flip manager refuses to start, the listener is told immediately, since
        // mCurAutoFlipListener will never fire for this request.
        if (!getFlipPageManager().startAutoFlipPage(dir, Math.abs(page))) {
            listener.onGoToHomeFinished();
            scrollListener = null;
        }
        
        
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Ends a goToHome request when the automatic flip finishes.
     */
    FlipPageManager.OnAutoFlipListener mCurAutoFlipListener = new FlipPageManager.OnAutoFlipListener() {
        public void onEndFlip(){
            if (scrollListener != null) scrollListener.onGoToHomeFinished();
            scrollListener = null;
        }
    };
    FlipPageManager.OnUserFlipListener mCurUserFlipListener = new FlipPageManager.OnUserFlipListener() {
         public void onEndFlip(){
        }
    };
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // On the first layout only, the view flips forward at step rate 1 from the current page to
        // the page holding the current tab.
        if (mFirst) {
            mFirst = false;
            getFlipPageManager().setAutoFlipStepRate(1);
            getFlipPageManager().startAutoFlipPage(FlipPageManager.FLIP_TO_NEXT, 
                    getInitialPage() - getFlipPageManager().getCurrentPageUnit().getCurrentPageNum());
        }
    }

    /**
     * With 3 rows and 2 columns, a current tab index of 7 gives 7 / 6 = page 1.
     */
    public int getInitialPage() {
        return mUiController.getTabControl().getCurrentIndex()
                / (mNrRows * mNrColumns);
    }

    public TabLayoutAdapter getAdapter() {
        return mAdapter;
    }

    public int getColumns() {
        return mNrColumns;
    }

    public int getRows() {
        return mNrRows;
    }

    /**
     * Reloads the grid geometry from resources. The cached column width and row height are only
     * refreshed by the next offset calls.
     */
    public void resetConfig() {
        Resources res = getResources();
        mNrRows = res.getInteger(R.integer.tab_overview_nr_rows);
        mNrColumns = res.getInteger(R.integer.tab_overview_nr_columns);
        mScreenshotWidth = res
                .getDimensionPixelOffset(R.dimen.tab_overview_screenshot_width);
        mScreenshotHeight = res
                .getDimensionPixelOffset(R.dimen.tab_overview_screenshot_height);
        mColumnSpace = res
                .getDimensionPixelOffset(R.dimen.tab_overview_column_space);
        mRowSpace = res.getDimensionPixelOffset(R.dimen.tab_overview_row_space);
        mTop = res.getDimensionPixelOffset(R.dimen.tab_overview_top);
        mBottom = res.getDimensionPixelOffset(R.dimen.tab_overview_bottom);
        mLeft = res.getDimensionPixelOffset(R.dimen.tab_overview_left);
        mRight = res.getDimensionPixelOffset(R.dimen.tab_overview_right);
        mScreenshotXOffset = res
                .getDimensionPixelOffset(R.dimen.tab_overview_screenshot_xOffset);
        mScreenshotYOffset = res
                .getDimensionPixelOffset(R.dimen.tab_overview_screenshot_yOffset);
        mThumbWidth = res
                .getDimensionPixelOffset(R.dimen.tab_overview_thumb_width);
        mThumbHeight = res
                .getDimensionPixelOffset(R.dimen.tab_overview_thumb_height);
    }

    @Override
    public void onStartMultiChoice(boolean enable) {
        // The add card is disabled while multi-choice is on and re-enabled when it ends. Enabling
        // hides the card and shows a toast, and disabling shows it again and refreshes the
        // adapter.
        if (mAdapter != null) mAdapter.setAddButtonEnabled(!enable);
        if (enable) {
            enterEditMode();
            if (mAdapter.getAddButon() != null) {
                mAdapter.getAddButon().setVisibility(View.INVISIBLE);
                Toast.makeText(mContext, R.string.multi_choice_noflip, Toast.LENGTH_SHORT).show();
            }
        } else {
            exitEditMode();
            if (mAdapter.getAddButon() != null) {
                mAdapter.getAddButon().setVisibility(View.VISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Updates the counter only when the state is 2 or the op state is 256. The text is formatted
     * at event time and set through mHandler.
     */
    SelectedItemRecord.SelectItemRecordObserver mSelectObserver = new SelectedItemRecord.SelectItemRecordObserver() {
        @Override
        public void onSelectChange(SelectedItemRecord record, View v, boolean added) {
            if (getCurrentState() == 2|| getCurrentOpState()==256) {
                final String text= mContext.getString(R.string.select_bookmark, record
                        .getSelectItemCount());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSelectView.setText(text);
                    }
                });
            }
        }
    };
    /**
     * A long press on the add card returns true and does not start editing. Any other card starts
     * editing and returns false. With no adapter, the method returns false and does nothing.
     */
    GridViewEx.OnItemLongPressListener mPressListener = new GridViewEx.OnItemLongPressListener() {

        @Override
        public boolean onItemLongPress(View view, int position, long id,
                boolean isEmpty, MotionEvent e,
                InteractiveInfoAgent infoAgent) {

            boolean needNocareOtherTouchEvent = false;
            if (mAdapter != null) {
                if (view == mAdapter.getAddButon()) {
                    needNocareOtherTouchEvent = true;
                }else
                    startEdit();
            }
            return needNocareOtherTouchEvent;
        }
    };
    /** interface of tab overview local layout */
    @Override
    public void onDeleteSelecteView() {
        List<View> selViews =new ArrayList<View>();
        List<Integer> selPostions = new ArrayList<Integer>();
        getInteractiveAgent().getSelectedViewInfo(selViews, selPostions);
        int nSelectCount = selViews.size();
        if(nSelectCount==0){
            onCloseAllTabs();
        }else{
            getInteractiveAgent().doDeleteSelectedCmdInBar(true,new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Posted so that the add-card removal and refresh run after the animation
                    // callback returns.
                    mHandler.post(new Runnable() {
                        public void run() {
                            mAdapter.removeAddButton();
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
            // update the view info
            for (int i = 0; i < nSelectCount; i++) {
                int nPosition = selPostions.get(i);
                CheckedViewGroup checkViewGroup = (CheckedViewGroup) selViews.get(i);
                TOLayoutView tgv = (TOLayoutView) checkViewGroup.getContentView();
                if (tgv != null) {
                    // onCloseTab picks between the last-tab, current-tab and other-tab close
                    // paths. The card is removed from the list even when it has no content view.
                    onCloseTab(tgv.getTab());
                }
                mAdapter.getTabViewList().remove(tgv);
            }
            
            
            // The page count is the integer quotient plus one. With 6 tabs per page, 5 tabs give 1
            // page and 7 tabs give 2.
            final int totalPages = (mUiController.getTabControl().getTabCount() / (getRows() * getColumns()))+1;
            // The indicator shows at most two dots and is rebuilt only when that count changes.
            // The first dot is drawn as on.
            if (Math.min(totalPages, 2) != mIndirector.getChildCount()) {
                if (mIndirector.getChildCount() != 0) mIndirector.removeAllViews();
                for (int i = 0; i < Math.min(totalPages, 2); ++i) {
                    ImageView iv = new ImageView(mContext);
                    if (i == 0) iv.setImageResource(R.drawable.indicate_on);
                    else iv.setImageResource(R.drawable.indicate_off);
                    // -2 is WRAP_CONTENT for both width and height.
                    mIndirector.addView(iv, -2, -2);
                }
            }
        }
    }

    /**
     * Only leaves the editing state.
     */
    public void changActionMode() {
        stopEdit();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = ((Activity) mContext)
                .getMenuInflater();
        inflater.inflate(R.menu.taboverview_top_menu, menu);
        // The menu is kept so that startEdit and stopEdit can retitle and hide items later.
        mMenu=menu;
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Mirrors the startEdit and stopEdit menu changes according to the current state.
        if(getCurrentState()==2){
            menu.findItem(R.id.add_new_tab).setVisible(false);
            menu.findItem(R.id.remove_select_tab).setTitle(R.string.close_selected_tab);
        }else{
            menu.findItem(R.id.add_new_tab).setVisible(true);
            menu.findItem(R.id.remove_select_tab).setTitle(R.string.close_all_tab);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch(item.getItemId()){
        case R.id.add_new_tab:
            onAddNewTab();
            break;
        // In state 2 this deletes the selection. In op state 256 it first hides the drag view and
        // then deletes. In any other state it closes all tabs.
        case R.id.remove_select_tab:
            if(getCurrentState()==2){
               onDeleteSelecteView();
            }else if(getCurrentOpState()==256){
                getDragView().setVisibility(View.INVISIBLE);
                onDeleteSelecteView();
            }else{
                onCloseAllTabs();
            }
            break;
        default:
            // Unknown items return false, so other handlers can process them.
            result=false;
            break;
        }
        return result;
    }
    
}
