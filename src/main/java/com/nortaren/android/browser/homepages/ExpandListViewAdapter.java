/*
 * Feeds an expandable list in which every group has exactly one child, and that child is an entire
 * scrolling view. With flag 0 the constructor builds three ExpandList views, for recommended,
 * bookmarks and history, each backed by a HomepageBookmarksAdapter and tagged with its group
 * index. With the one-argument constructor (flag 1), group titles come from a string-array
 * resource. In that mode each getChildView call queries HomePageProvider for that category's
 * quick-access rows and returns a new HomePageGrid. Clicks in any child view come back to
 * onItemClick. Grid clicks open a URL through PhoneUi, while list clicks post the chosen
 * BookmarkItem to the handler given to setItemClickHandler.
 */
package com.nortaren.android.browser.homepages;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaren.android.browser.BookmarkItem;
import com.nortaren.android.browser.HomepageBookmarksAdapter;
import com.nortaren.android.browser.PhoneUi;
import com.nortaren.android.browser.R;

public class ExpandListViewAdapter extends BaseExpandableListAdapter implements
        AdapterView.OnItemClickListener {
	
	/**
	 * Message codes that mHandler switches on; each such message's obj is taken as the adapter for
	 * the matching list.
	 */
	private static final int RECOMMANDED_ADAPTER_CREATED = 1000;
	private static final int BOOKMARK_ADAPTER_CREATED = 1001;
	private static final int HISTORY_ADAPTER_CREATED = 1002;
	/**
	 * In flag-0 mode these serve both as group positions and as list view tags, so group 0 is
	 * recommended, 1 bookmarks and 2 history, and onItemClick can tell the source list from its
	 * tag.
	 */
	private static final int TAG_RECOMMANDED = 0;
	private static final int TAG_BOOKMARK = 1;
	private static final int TAG_HISTORY = 2;
    private Context mContext;
    /**
     * 0 selects the three bookmark-style lists; any other value selects per-category quick-access
     * grids.
     */
    private int mFlag;
    /**
     * Group titles; their length is the group count and each index is a group position.
     */
    private String mCategories[];
    private ContentResolver mContentResolver;
    private QuickAccessPageAdapter mHomePageAdapter;
    /**
     * Holds the cursor from the most recent grid-mode getChildView query; each call replaces it.
     */
    private Cursor mCursor;
    private HomepageBookmarksAdapter mRecommandedAdapter;
    private HomepageBookmarksAdapter mBookmarksAdapter;
    private HomepageBookmarksAdapter mHistoryAdapter;
    private ListView mRecommandedList;
    private ListView mBookmarkList;
    private ListView mHistoryList;
    /**
     * Target for message 200 carrying a BookmarkItem; stays null until setItemClickHandler is
     * called.
     */
    private Handler mItemClickHandler;
    
    /**
     * Grid mode: titles come from the category array, and the content resolver is kept for the
     * per-group queries in getChildView.
     */
    public ExpandListViewAdapter(Context context){
        mContext = context;
        mCategories = mContext.getResources().getStringArray(R.array.frequently_access_page_categories);
        mContentResolver = mContext.getContentResolver();
        mFlag = 1;
    }

    /**
     * Only flag 0 sets anything up here; with any other flag mCategories stays null, so
     * getGroupCount reports no groups.
     */
    public ExpandListViewAdapter(Context context,int flag){
        mContext = context;
        mFlag = flag;
        if(mFlag == 0){
        	// Title order matches the TAG values, so mCategories[tag] is that list's title.
        	mCategories = new String[]{mContext.getString(R.string.category_recommended),mContext.getString(R.string.bookmarks1),mContext.getString(R.string.history1)};
        	if(mBookmarkList == null){
        		ListView bookmarkList = new ExpandList(mContext);
        		// Stored as an Integer so onItemClick can unbox it back to the tag.
        		bookmarkList.setTag(TAG_BOOKMARK);
        		if(mBookmarksAdapter != null){
        			bookmarkList.setAdapter(mBookmarksAdapter);
        		}
        		bookmarkList.setDrawSelectorOnTop(false);
        		bookmarkList.setVerticalScrollBarEnabled(true);
        		mBookmarkList = bookmarkList;
        	}
        	if(mBookmarkList != null){
        		// This adapter handles item clicks for all three lists.
        		mBookmarkList.setOnItemClickListener(this);
        	}
        	if(mHistoryList == null){
        		ListView historyList = new ExpandList(mContext);
        		historyList.setTag(TAG_HISTORY);
        		if(mHistoryAdapter != null){
        			historyList.setAdapter(mHistoryAdapter);
        		}
        		historyList.setDrawSelectorOnTop(false);
        		historyList.setVerticalScrollBarEnabled(true);
        		mHistoryList = historyList;
        	}
        	if(mHistoryList != null){
        		mHistoryList.setOnItemClickListener(this);
        	}
        	// then we want to create recommanded list;
        	if(mRecommandedList == null){
        		ListView list = new ExpandList(mContext);
        		list.setTag(TAG_RECOMMANDED);
        		if(mRecommandedAdapter != null){
        			list.setAdapter(mRecommandedAdapter);
        		}
        		list.setDrawSelectorOnTop(false);
        		list.setVerticalScrollBarEnabled(true);
        		mRecommandedList = list;
        	}
        	if(mRecommandedList != null){
        		mRecommandedList.setOnItemClickListener(this);
        	}
        	// Gives all three lists their adapters now that the views exist.
        	expandListObtainMessage();
        }
    }
    
	/**
	 * Builds a fresh HomepageBookmarksAdapter for each list, passing the tag as its kind, and sets
	 * it on that list if the list exists; calling it again replaces every adapter.
	 */
	void expandListObtainMessage() {
		mBookmarksAdapter = new HomepageBookmarksAdapter(mContext,TAG_BOOKMARK);
		if(mBookmarkList!=null){
			mBookmarkList.setAdapter(mBookmarksAdapter);
		}
		mHistoryAdapter = new HomepageBookmarksAdapter(mContext,TAG_HISTORY);
		if(mHistoryList!=null){
			mHistoryList.setAdapter(mHistoryAdapter);
		}
		mRecommandedAdapter = new HomepageBookmarksAdapter(mContext,TAG_RECOMMANDED);
		if(mRecommandedList!=null){
			mRecommandedList.setAdapter(mRecommandedAdapter);
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs this adapter; it swaps the adapter named
	 * by msg.what onto its list.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case BOOKMARK_ADAPTER_CREATED:
				mBookmarksAdapter = (HomepageBookmarksAdapter) msg.obj;
				if(mBookmarkList!=null){
					mBookmarkList.setAdapter(mBookmarksAdapter);
				}
				break;
			case RECOMMANDED_ADAPTER_CREATED:
				mRecommandedAdapter = (HomepageBookmarksAdapter) msg.obj;
				if(mRecommandedList!=null){
					mRecommandedList.setAdapter(mRecommandedAdapter);
				}
				break;
			case HISTORY_ADAPTER_CREATED:
				mHistoryAdapter = (HomepageBookmarksAdapter) msg.obj;
				if(mHistoryList!=null){
					mHistoryList.setAdapter(mHistoryAdapter);
				}
				break;
			}
		}
	};
	
    /**
     * Must be set before a flag-0 list item is clicked, because onItemClick sends to it without a
     * null check.
     */
    public void setItemClickHandler(Handler handler){
		mItemClickHandler = handler;
	}
    
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children carry no data of their own; the single child is represented only by its view.
        return new Object();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has one child, so the group position alone is a unique child id.
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	// In flag-0 mode convertView is ignored and the same prebuilt list instance is returned
    	// for its group on every call.
    	AbsListView list = null;
    	if(mFlag == 0){
    		switch(groupPosition){
    		case TAG_RECOMMANDED:
    			list = mRecommandedList;
    			break;
    		case TAG_BOOKMARK:
    			list = mBookmarkList;
    			break;
    		case TAG_HISTORY:
    			list = mHistoryList;
    			break;
    		}
    		((ListView) list).setDivider(null);
    	}else{
    	   // Selects quick-access rows whose category equals the group position; for example,
    	   // group 2 queries with the argument "2".
    	   String whereClause = "quick_access = 1 AND category =? ";
            mCursor = mContentResolver.query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI,
                    HomePageProvider.HOMEPAGEITEM_PROJECTION, whereClause, new String[] { Integer.toString(groupPosition) }, null);
            mCursor.getCount();
            
            // A new grid is built on every call; its clicks reach the GridView branch of
            // onItemClick.
            GridView gridPage = new HomePageGrid(mContext);
            gridPage.setBackgroundResource(R.drawable.bg_homepage_stripe_port);
            gridPage.setOnItemClickListener(this);
            QuickAccessPageAdapter adapter = new QuickAccessPageAdapter(mContext, false);
            // Narrows the cursor's rows to this group's category before the grid binds to it.
            adapter.filterByCategory(mCursor, groupPosition);
            gridPage.setAdapter(adapter);
            return gridPage;
    	}
       return list;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always exactly one child: the list or grid holding the whole group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategories[groupPosition];
    }

    @Override
    public int getGroupCount() {
        // Returns 0 when no titles were set, as with the two-argument constructor and a nonzero
        // flag.
        return mCategories != null ? mCategories.length : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled group bar, otherwise inflates one with no parent.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.homepage_groupbar, null);
        }
        TextView textview = (TextView) convertView.findViewById(R.id.groupName);
        // Padding is read first because setting a background drawable can replace the view's
        // padding with the drawable's. Re-applying it keeps left and right but sets top and bottom
        // to 0.
        int storePaddingLeft = textview.getPaddingLeft();
        int storePaddingRight = textview.getPaddingRight();
        ImageView icon = (ImageView) convertView.findViewById(R.id.extendIcon);
        ImageView rightBg = (ImageView) convertView.findViewById(R.id.bg_groupbar_right);
        if (isExpanded) {
            icon.setImageResource(R.drawable.ic_extended_on);
            textview.setBackgroundResource(R.drawable.bg_homepagebar_on_left);
            textview.setPadding(storePaddingLeft, 0, storePaddingRight, 0);
            rightBg.setBackgroundResource(R.drawable.bg_homepagebar_on_right);
        } else {
            icon.setImageResource(R.drawable.ic_extended_off);
            textview.setBackgroundResource(R.drawable.bg_homepagebar_off_left);
            textview.setPadding(storePaddingLeft, 0, storePaddingRight, 0);
            rightBg.setBackgroundResource(R.drawable.bg_homepagebar_off_right);
        }
        // Stays 0 when the position matches no case, and 0 means no left drawable is shown.
        int iconId = 0;
        if(mFlag == 0){
        	switch (groupPosition) {
            case TAG_RECOMMANDED:
                iconId = R.drawable.ic_homepage_recomended;
                break;
            case TAG_BOOKMARK:
                iconId = R.drawable.ic_homepage_bookmark;
                break;
            case TAG_HISTORY:
                iconId = R.drawable.ic_homepage_history;
                break;
            }
        }else{
        // In grid mode the group position is compared against QuickAccessPageAdapter's category
        // constants.
        switch (groupPosition) {
            case QuickAccessPageAdapter.CAT_RECOMENDED:
                iconId = R.drawable.ic_homepage_recomended;
                break;
            case QuickAccessPageAdapter.CAT_NEWS:
                iconId = R.drawable.ic_homepage_news;
                break;
            case QuickAccessPageAdapter.CAT_ANDROID:
                iconId = R.drawable.ic_homepage_android;
                break;
            case QuickAccessPageAdapter.CAT_MOBILEZONE:
                iconId = R.drawable.ic_homepage_mobile;
                break;
            case QuickAccessPageAdapter.CAT_LIVESHOPPING:
                iconId = R.drawable.ic_homepage_shopping;
                break;
            case QuickAccessPageAdapter.CAT_ENTERTAINMENT:
                iconId = R.drawable.ic_homepage_entertainment;
                break;
            }
        }
        textview.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        textview.setText(mCategories[groupPosition]);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are bare positions, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only grid mode creates GridViews; every other parent is one of the three tagged lists.
        if (parent instanceof GridView) {
            QuickAccessPageAdapter adapter = (QuickAccessPageAdapter)parent.getAdapter();
            // The grid's own adapter maps the clicked position to a URL, which the static
            // PhoneUi.openHomeItem opens.
            String url = adapter.getUrl(position);
            PhoneUi.openHomeItem(url);
        }else {
        	BookmarkItem item = null;
        	// Unboxes the tag set in the constructor to choose which adapter to read the item
        	// from.
        	int tag = (Integer)parent.getTag();
        	switch(tag){
        	case TAG_RECOMMANDED:
        		item = (BookmarkItem) mRecommandedAdapter.getItem(position);
        		break;
        	case TAG_BOOKMARK:
        		item = (BookmarkItem) mBookmarksAdapter.getItem(position);
        		break;
        	case TAG_HISTORY:
        		item = (BookmarkItem) mHistoryAdapter.getItem(position);
        		break;
        	}
        	// The item stays null when the tag matches no case, and then nothing is sent.
        	// Otherwise message 200 carries the item as its obj.
        	if(item != null){
        		mItemClickHandler.obtainMessage(200, item).sendToTarget();
        	}
        }
    }
}
