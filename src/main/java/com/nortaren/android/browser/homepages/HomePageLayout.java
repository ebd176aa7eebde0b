/*
 * Builds the browser home page as two horizontally scrolled pages: a quick-access grid first and
 * an expandable category list second, with indicator dots tracking the visible page. Grid taps
 * open the item's URL, or launch the add-item screen when the last cell is tapped. A long press
 * puts the grid and its adapter into edit mode and shows a bottom bar. The Cancel button, the OK
 * button or the back key end edit mode. Views are looked up in onFinishInflate, so
 * setDragController and the listeners only work after inflation has finished.
 */
package com.nortaren.android.browser.homepages;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortaren.android.browser.HomePageAddItem;
import com.nortaren.android.browser.PhoneUi;
import com.nortaren.android.browser.R;

public class HomePageLayout extends LinearLayout implements View.OnClickListener {
    private final int mPageCount = 2;
    private int mCurrIndex = 0;
    private LinearLayout     mPageMarkLayout;
    private LayoutInflater   mInflater;
    private ScrollPageLayout mScrollLayout;
    private HomePageGrid mGridPage;
    /**
     * Limit on quick-access grid entries; adding is refused once the grid's count goes above this
     * value.
     */
    public final static int MAX_QUICK_ACCESS_COUNT = 60;
    private Context mContext;

    ExpandableListView mExpandList;
    ExpandListViewAdapter mExpandListAdapter;

    private DragController mDragController;
    private final int NUM_OF_CLUMN = 4;
    
    private LinearLayout mBottomBar;
    private Button mEditCancel;
    private Button mEditSave;
    private boolean mCanceled = false;
    /**
     * Shared by the click, long-click, key and scroll handlers; while true, taps are ignored and
     * long presses go to the grid.
     */
    private boolean mInEditMode = false;

    public View titleBar = null;
    
    public HomePageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * The layout XML must contain pageMarkLayout, scroll_layout and bottomBar with cancel and OK
     * buttons, or the casts and listener setup fail here.
     */
    @Override
    protected void onFinishInflate () {
        mPageMarkLayout = (LinearLayout) findViewById(R.id.pageMarkLayout);
        mScrollLayout = (ScrollPageLayout) findViewById(R.id.scroll_layout);
        mBottomBar = (LinearLayout)findViewById(R.id.bottomBar);
        // Starts hidden because the bar only belongs to edit mode.
        mBottomBar.setVisibility(View.GONE);
        
        mEditCancel = (Button) mBottomBar.findViewById(R.id.cancel);
        mEditCancel.setOnClickListener(this);
        
        mEditSave = (Button) mBottomBar.findViewById(R.id.OK);
        mEditSave.setOnClickListener(this);
        
        initHomePageLayout();
    }
    
    /**
     * In edit mode, back leaves edit mode through the cancel path and consumes the key, so the
     * back press does not also navigate away; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        boolean handled = false;
        
        switch(keyCode) {
        case KeyEvent.KEYCODE_MENU:
            handled = super.onKeyDown(keyCode, event);
            break;
        case KeyEvent.KEYCODE_BACK: {
            if (inEditMode()) {
                exitEditMode(false);
                return true;
            }
            handled = super.onKeyDown(keyCode, event);
            break;
        }
        default:
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
    
    private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            if (!mInEditMode) {
                // The last grid position is treated as the add tile rather than a saved entry.
                if (mGridPage.getCount() - 1 == position) {
                    // For example, 61 cells exceeds 60 and shows the hint instead of opening the
                    // add screen.
                    if (MAX_QUICK_ACCESS_COUNT < mGridPage.getCount()) {
                        Toast.makeText(mContext, R.string.quick_access_max_hint, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        addNewHomePageItem();
                    }
                } else {
                    // The cast assumes the grid's adapter is the QuickAccessPageAdapter set in
                    // initHomePageLayout.
                    String url = ((QuickAccessPageAdapter) parent.getAdapter()).getUrl(position);
                    PhoneUi.openHomeItem(url);
                }
            }
        }
    };

    private void addNewHomePageItem() {
        Intent i = new Intent(mContext, HomePageAddItem.class);
        mContext.startActivity(i);
    }

    /**
     * The first long press only enters edit mode and consumes the event; later long presses are
     * handed to the grid's own handler.
     */
    private AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            boolean rtn = false;
            if (!mInEditMode) {
                toEditMode();
                rtn = true;
            } else {
                rtn = mGridPage.onItemLongClick(parent, view, position, id);
            }
            return rtn;
        }
        
    };
    
    public boolean inEditMode() {
        return mInEditMode;
    }
    
    /**
     * The adapter is switched first, then the grid and flag, and the bar is shown last.
     */
    public void toEditMode() {
        QuickAccessPageAdapter adapter = (QuickAccessPageAdapter) mGridPage.getAdapter();
        
        if (adapter != null) {
            adapter.toEditMode();
        }

        mGridPage.setEditMode(true);
        mInEditMode = true;
        mBottomBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Leaves edit mode before the adapter runs editSave for OK or editCancel otherwise.
     */
    public void exitEditMode(boolean ok) {
        mInEditMode = false;
        mBottomBar.setVisibility(View.GONE);
        mGridPage.setEditMode(false);
        
        QuickAccessPageAdapter adapter = (QuickAccessPageAdapter) mGridPage.getAdapter(); 
        
        if (ok) {
            adapter.editSave();
        } else {
            adapter.editCancel();
        }
    }
    
    public void initHomePageLayout() {
        mPageMarkLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((ImageView)mPageMarkLayout.getChildAt(mCurrIndex)).setImageResource(R.drawable.ic_homepage_radio_on);
       
        // Category View
        mExpandList = new ExpandableListView(mContext);
        float showHeight = mContext.getResources().getDimension(R.dimen.homepage_delete_icon_margin);
        // The negative top padding pulls the list up by the dimension value.
        mExpandList.setPadding(0, -(int)showHeight, 0, 0);
        // A zero cache color hint is transparent.
        mExpandList.setCacheColorHint(0);
        mExpandList.setDivider(null); // Remove divider line
        mExpandList.setGroupIndicator(null); // Remove origin indicator in ExpandableListView group view
        
        mExpandListAdapter = new ExpandListViewAdapter(mContext);
        mExpandList.setAdapter(mExpandListAdapter);
        
        // Clearing first leaves exactly two pages, the grid at index 0 and the list at index 1,
        // which the scroll listener's page numbers rely on.
        mScrollLayout.removeAllViews();
        mScrollLayout.setScrollListener(new ScrollPageLayout.PageScrollListener() {
            @Override
            public void onPageScrolled(int pageIndex) {
                // Only the old and new indicator images change, so each page needs a matching
                // ImageView child in pageMarkLayout.
                if (pageIndex != mCurrIndex) {
                    ((ImageView)mPageMarkLayout.getChildAt(mCurrIndex)).setImageResource(R.drawable.ic_homepage_radio_off);
                    ((ImageView)mPageMarkLayout.getChildAt(pageIndex)).setImageResource(R.drawable.ic_homepage_radio_on);
                    mCurrIndex = pageIndex;
                }
                
                // During edit mode the bar is hidden on the category page and shown again on the
                // grid page, while edit mode itself stays on.
                if (HomePageLayout.this.mInEditMode) {
                    if (pageIndex == 1) {
                        HomePageLayout.this.mBottomBar.setVisibility(View.GONE);
                    } else if (pageIndex == 0) {
                        HomePageLayout.this.mBottomBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        /* quick access grid view */
        mGridPage = new HomePageGrid(this.mContext);
        mGridPage.setOnItemClickListener(mListener);
        mGridPage.setOnItemLongClickListener(mLongClickListener);
        QuickAccessPageAdapter qpAdapter = new QuickAccessPageAdapter(mContext, true);
        mGridPage.setAdapter(qpAdapter);
        // The adapter receives a reference back to the grid after the two are wired together.
        qpAdapter.setGridView(mGridPage);
        mGridPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mScrollLayout.addView(mGridPage);
        mScrollLayout.addView(mExpandList);
    }
    
    /**
     * Inserts at index 0 so the title bar sits above the pages; only one is kept, so a new one
     * needs removeTitlebar first.
     */
    public void addTitlebar(View titlebar) {
        if (titleBar == null) {
            addView(titlebar, 0);
            titleBar = titlebar;
        }
    }
    
    public void removeTitlebar() {
        if (titleBar != null) {
            removeView(titleBar);
            titleBar = null;
        }
    }
    
    /**
     * mGridPage is created in initHomePageLayout, so this must be called after inflation.
     */
    public void setDragController(DragController dragController) {
        mDragController = dragController;
        mGridPage.setDragController(mDragController);
    }

    /**
     * Handles the bottom bar buttons: cancel and OK map to exitEditMode(false) and
     * exitEditMode(true).
     */
    public void onClick(View v) {
        int id = v.getId();
        
        if (id == R.id.cancel) {
            exitEditMode(false);
        }else if (id == R.id.OK) {
            exitEditMode(true);
        } 
    }
}
