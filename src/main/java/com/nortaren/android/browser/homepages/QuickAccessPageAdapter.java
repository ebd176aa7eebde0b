/*
 * Backs a grid of home page shortcuts in one of two modes chosen at construction. In quick access
 * mode it loads the provider rows with quick_access = 0 on a background thread, decodes each row's
 * touch icon or favicon into an in-memory item list, and reserves one extra cell at the end for an
 * add button; a content observer repeats that load when the provider changes. In category mode a
 * caller-supplied cursor is shown with fixed drawable icons per category instead. Edit mode
 * changes only the in-memory list until editSave writes moves or deletions back off the main
 * thread, while editCancel restores a snapshot. Static helpers validate a url and insert a new
 * quick access row.
 */
package com.nortaren.android.browser.homepages;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.net.Uri;
import android.net.WebAddress;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nortaren.android.browser.Bookmarks;
import com.nortaren.android.browser.R;
import com.nortaren.android.browser.UrlUtils;
import com.nortaren.android.browser.provider.Browser;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class QuickAccessPageAdapter extends BaseAdapter {

    private static final String TAG = "QuickAccessPageAdapter";

    /**
     * Category indexes accepted by filterByCategory; each selects one fixed icon array in its
     * switch, and any other value leaves the previous icons in place.
     */
    public static final int CAT_RECOMENDED = 0;
    public static final int CAT_NEWS = 1;
    public static final int CAT_ANDROID = 2;
    public static final int CAT_MOBILEZONE = 3;
    public static final int CAT_LIVESHOPPING = 4;
    public static final int CAT_ENTERTAINMENT = 5;

    private int mCategoryIndex;
    /**
     * Last cursor loaded; in quick access mode it is closed right after loading, so openCursor
     * queries again when position-based getters need rows.
     */
    private Cursor mCursor;
    private boolean mEditMode;
    /**
     * Value reported by getCount: list size plus mExtraOffset in quick access outside edit mode,
     * list size in edit mode, and the cursor's row count in category mode.
     */
    private int mCount;
    /**
     * True while editSave's background rewrite runs, so refreshList ignores the notifications its
     * own delete and insert raise; onPostExecute clears it and refreshes once.
     */
    private boolean mPositionChange;
    private Context mContext;
    private ArrayList<HomePageItem> mItemList = new ArrayList<HomePageItem>();
    /**
     * Items removed in edit mode, whose rows editSave deletes by id and editCancel discards.
     */
    private ArrayList<HomePageItem> mDeletedList = new ArrayList<HomePageItem>();
    /**
     * Shallow copy of mItemList taken by toEditMode.
     */
    private ArrayList<HomePageItem> mBackupList; // for canceling editing
    /**
     * Positions touched by updatePosition; when it is non-empty, editSave rewrites every quick
     * access row in list order instead of deleting by id.
     */
    private ArrayList<Integer> mMoveList = new ArrayList<Integer>();
    /**
     * One reusable bitmap per quick access slot, allocated in handleInitHomeDatabase;
     * createFramedPhoto redraws the slot for a position rather than allocating a new bitmap per
     * view.
     */
    private ArrayList<Bitmap> mBitmapFrame = new ArrayList<Bitmap>();

    /**
     * Static so the static isCanAddQuickAccess can query; each constructor call overwrites it with
     * its own context's resolver.
     */
    private static ContentResolver mContentResolver;
    private ContentObserver mObserver;
    private int[] mGroupIcons;
    private HomePageGrid mGrid;

    protected boolean mQuickAccess;

    /**
     * Bound to the constructing thread's looper, so background loads post their
     * notifyDataSetChanged calls back onto that thread.
     */
    private Handler handler = new Handler();

    private final Object mMutexLock = new Object();

    AsyncTask<Void, Void, Void> mRefreshTask;

    private boolean mNeedsOffset;
    /**
     * 1 in quick access mode for the trailing add button, else 0; getBitmap and getIsBookmark
     * subtract it from a position to reach a cursor row.
     */
    private int mExtraOffset;

    /**
     * Only quick access mode registers for provider changes and loads data here; category mode
     * waits for filterByCategory.
     */
    public QuickAccessPageAdapter(Context context, boolean quickAccess) {
        mNeedsOffset = quickAccess;
        mExtraOffset = mNeedsOffset ? 1 : 0;
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mObserver = new ChangeObserver();
        mQuickAccess = quickAccess;
        if (quickAccess) {
            // only the quick access page refreshes on changes
            mContentResolver.registerContentObserver(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, true, mObserver);
            new Thread() {
                @Override
                public void run() {
                    // Runs the load at the platform's audio priority, above the default for
                    // background threads.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                    handleInitHomeDatabase();
                    // The adapter may announce new data only on the UI thread, so the loader posts
                    // the notification instead of calling it directly.
                    handler.post(runnableInitUi);
                }
            }.start();
            // Announces the still empty state at once; runnableInitUi announces the loaded rows
            // after the thread finishes.
            notifyDataSetChanged();
        }
    }

    Runnable runnableInitUi = new Runnable() {
        public void run() {
        notifyDataSetChanged();
        } 
    };

    /**
     * Runs on the loader thread. It sets mCount to rows plus the add cell, allocates the frame
     * bitmaps, and builds a new list that replaces mItemList only when complete.
     */
    void handleInitHomeDatabase() {
        String whereClause = "quick_access = 0";
        Cursor tmpCursor = mContentResolver.query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, HomePageProvider.HOMEPAGEITEM_PROJECTION, whereClause, null, null);
        mCursor = tmpCursor;
        if (tmpCursor != null) {
            tmpCursor.registerContentObserver(mObserver);
            mCount = tmpCursor.getCount() + mExtraOffset;
            Resources res = mContext.getResources();
            float density = res.getDisplayMetrics().density;
            // Thumbnail side in pixels from 54 density-independent pixels, e.g. 108 at density
            // 2.0.
            float w = 54.0F * density;

            // One frame per slot up to MAX_QUICK_ACCESS_COUNT, so getView positions must stay
            // below that count.
            for (int i = 0; i < HomePageLayout.MAX_QUICK_ACCESS_COUNT; i++) {
                Bitmap tB = Bitmap.createBitmap((int) w, (int) w, Bitmap.Config.ARGB_8888);
                            mBitmapFrame.add(tB);                 
            }     
            
            
            
            ArrayList<HomePageItem> items = new ArrayList<HomePageItem>();
            if (tmpCursor.moveToFirst()) {
                do {
                    int id = tmpCursor.getInt(tmpCursor.getColumnIndex("_id"));
                    String title = tmpCursor.getString(tmpCursor.getColumnIndex("title"));
                    String url = tmpCursor.getString(tmpCursor.getColumnIndex("url"));
                    byte[] data = tmpCursor.getBlob(tmpCursor.getColumnIndex("touch_icon"));
                    // A missing or empty touch icon falls back to the favicon column; if both are
                    // empty the item keeps a null favicon and getView draws the default icon.
                    if (data == null || data.length == 0) {
                        data = tmpCursor.getBlob(tmpCursor.getColumnIndex("favicon"));
                    }
                    Bitmap favicon = null;
                    if (data != null && data.length > 0) {
                        favicon = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }

                    HomePageItem item = new HomePageItem();
                    item.id = id;
                    item.title = title;
                    item.url = url;
                    item.favicon = favicon;
                    items.add(item);
                } while (tmpCursor.moveToNext());
            }
            mItemList = items;
            // Closed here after copying; mCursor still refers to it, which is why openCursor
            // checks isClosed.
            tmpCursor.close();
        }

    }

    /**
     * Switches to category mode using the caller's cursor, which is kept open and watched. No add
     * cell is counted, and items carry no favicon because icons come from mGroupIcons by position.
     */
    public void filterByCategory(Cursor cursor, int index) {
        mCursor = cursor;
        mCount = cursor.getCount();
        cursor.registerContentObserver(mObserver);
        notifyDataSetChanged();
        mCategoryIndex = index;
        mItemList.clear();
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                HomePageItem item = new HomePageItem();
                item.id = id;
                item.title = title;
                item.url = url;
                mItemList.add(item);
            } while (cursor.moveToNext());
        }
        
        // getView indexes mGroupIcons by position, so a category with fewer icons than rows cannot
        // show the rows beyond its icon count.
        switch (index) {
        case CAT_RECOMENDED:
            mGroupIcons = new int[] { R.drawable.ic_facebook, R.drawable.ic_google, R.drawable.ic_yahoo, R.drawable.ic_baidu, R.drawable.ic_wiki };
            break;
        case CAT_NEWS:
            mGroupIcons = new int[] { R.drawable.ic_qq, R.drawable.ic_msn, R.drawable.ic_sina, R.drawable.ic_bbc, R.drawable.ic_fenhuang };
            break;
        case CAT_ANDROID:
            mGroupIcons = new int[] { R.drawable.ic_android, R.drawable.ic_googleplay };
            break;
        case CAT_MOBILEZONE:
            mGroupIcons = new int[] { R.drawable.ic_yidong, R.drawable.ic_verizon };
            break;
        case CAT_LIVESHOPPING:
            mGroupIcons = new int[] { R.drawable.ic_amazon, R.drawable.ic_taobao, R.drawable.ic_yandex, R.drawable.ic_tmail, R.drawable.ic_rokuten };
            break;
        case CAT_ENTERTAINMENT:
            mGroupIcons = new int[] { R.drawable.ic_youtube, R.drawable.ic_fc2, R.drawable.ic_imdb, R.drawable.ic_tudou, R.drawable.ic_youku };
            break;
        }        
        
    }

    /**
     * Calls back on the main looper and also for changes this adapter made itself, so the
     * mPositionChange check in refreshList is what suppresses editSave's own writes.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (mQuickAccess)
                refreshList();
        }
    }

    private void addNewItem(String title, String url, Bitmap favicon) {
        HomePageItem item = new HomePageItem();
    }

    /**
     * Removes the item from the visible list and queues it for editSave; mCount is decremented
     * because in edit mode it equals the list size.
     */
    private void deleteItem(int position) {
        if (position < 0 || position > mItemList.size())
            return;
        HomePageItem item = mItemList.get(position);
        mDeletedList.add(mItemList.get(position));
        mItemList.remove(position);
        mCount--;
        // for deleting animation
        if (mGrid != null) {
            mGrid.mDeletePositon.add(new Integer(position));
            mGrid.mDodeleteAnimation = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Snapshots the list for editCancel and drops the add cell from the count, since edit mode
     * shows only real items.
     */
    public void toEditMode() {
        if (mBackupList != null) {
            mBackupList.clear();
        }
        // The clone is shallow: items are shared, so only membership and order are restored on
        // cancel.
        mBackupList = (ArrayList<HomePageItem>) mItemList.clone();
        mEditMode = true;
        mCount = mItemList.size();
        notifyDataSetChanged();
    }

    /**
     * Adds the add cell back; it does not notify, so callers follow it with notifyDataSetChanged.
     */
    public void exitEditMode() {
        mEditMode = false;
        mCount = mItemList.size() + 1; // add one for quick add button
    }

    /**
     * Nothing reaches the provider on cancel: the snapshot replaces the list and pending deletions
     * are forgotten.
     */
    public void editCancel() {
        if (mBackupList != null) {
            mItemList = (ArrayList<HomePageItem>) mBackupList.clone();
            mBackupList.clear();
        }

        if (mDeletedList != null && mDeletedList.size() > 0) {
            mDeletedList.clear();
        }

        exitEditMode();
        notifyDataSetChanged();
    }

    /**
     * Chooses one of three saves: any move rewrites all rows in the new order, deletions alone are
     * removed by id, and otherwise only edit mode ends.
     */
    public void editSave() {
        if (mMoveList != null && mMoveList.size() > 0) {
            mMoveList.clear();
            if (!mPositionChange) {
                mPositionChange = true; // prevent from refresh callback

            }

            Toast.makeText(mContext, R.string.change_saved, Toast.LENGTH_LONG).show();
            exitEditMode();
            notifyDataSetChanged();
            // the rewrite below drops the deleted rows too
            mDeletedList.clear();
            // The background task works on this copy, so later edits to mItemList do not affect
            // what is written.
            final ArrayList<HomePageItem> itemList = new ArrayList<HomePageItem>(mItemList);

            // rewrite all quick access rows in the new order
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    // Deletes every quick access row before reinserting, so the inserted rows get
                    // new ids.
                    mContentResolver.delete(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, "quick_access = 0", null);

                    int count = itemList.size();

                    ContentValues[] values = new ContentValues[count];
                    for (int i = 0; i < itemList.size(); i++) {
                        values[i] = new ContentValues();

                        HomePageItem item = itemList.get(i);
                        values[i].put("title", item.title);
                        values[i].put("url", item.url);
                        values[i].put("quick_access", 0);

                        // The decoded icon, whether it came from touch_icon or favicon, is stored
                        // as a full-quality PNG in the favicon column only.
                        if (item.favicon != null) {
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            item.favicon.compress(Bitmap.CompressFormat.PNG, 100, os);
                            values[i].put("favicon", os.toByteArray());
                        }
                    }
                    mContentResolver.bulkInsert(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, values);

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Reopens refreshes and reloads explicitly, because the notifications from the
                    // delete and insert were ignored while the flag was set.
                    mPositionChange = false;
                    // the rows were written anew with new ids
                    refreshList();
                }
            }.execute();
        } else if (mDeletedList != null && mDeletedList.size() > 0) {
            // Copied before the field is cleared so the background task keeps the ids to delete.
            final ArrayList<HomePageItem> deletedList = new ArrayList<HomePageItem>(mDeletedList);
            mDeletedList.clear();
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... unused) {
                    // Builds an OR of id tests, e.g. ids 3 and 7 give "( _id = 3 ) OR ( _id = 7
                    // )"; an empty list leaves it null and nothing is deleted.
                    StringBuilder deleteIds = null;
                    synchronized (mDeletedList) {
                        for (HomePageItem item : deletedList) {
                            if (deleteIds == null) {
                                deleteIds = new StringBuilder();
                                deleteIds.append("( ");
                            } else {
                                deleteIds.append(" OR ( ");
                            }
                            deleteIds.append("_id");
                            deleteIds.append(" = ");
                            deleteIds.append(item.id);
                            deleteIds.append(" )");
                        }
                        if (deleteIds != null)
                            mContentResolver.delete(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, deleteIds.toString(), null);

                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                }
            }.execute();
            Toast.makeText(mContext, R.string.change_saved, Toast.LENGTH_LONG).show();
            exitEditMode();
            notifyDataSetChanged();
        } else {
            exitEditMode();
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts a quick access entry, copying the touch icon of a bookmark
     * with the same url when one exists.
     */
    public static boolean addQuickAccess(Context ctx, String title, String url) {
        if (ctx == null) {
            return false;
        }

        ContentValues map = new ContentValues();
        Cursor cursor = null;
        byte[] touchIcon = null;
        boolean result = true;
        ContentResolver cr = ctx.getContentResolver();

        if (cr == null) {
            return false;
        }

        // get touch icon
        cursor = cr.query(Browser.BOOKMARKS_URI, new String[] { "touch_icon" }, "url = ?", new String[] { url }, null);
        // Uses the first bookmark whose url matches exactly; without a match the row is inserted
        // with no touch icon.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                touchIcon = cursor.getBlob(0);
            }
        }

        try {
            map.put("title", title);
            map.put("url", url);
            map.put("quick_access", 0);
            if (touchIcon != null && touchIcon.length > 0) {
                map.put("touch_icon", touchIcon);
            }

            Uri uri = cr.insert(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, map);
            result = uri == null ? false : true;

        } catch (IllegalStateException e) {
            Log.e("Morgan", "add quick access", e);
            result = false;
        } finally {
            if (cursor != null)   
                cursor.close();
        }

        return result;
    }

    /**
     * Reports whether fewer quick access rows exist than MAX_QUICK_ACCESS_COUNT. It uses the
     * static resolver, so an adapter must have been constructed first.
     */
    public static boolean isCanAddQuickAccess() {
        boolean result = false;
        String whereClause = "quick_access = 0";
        Cursor tmpCursor = mContentResolver.query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, HomePageProvider.HOMEPAGEITEM_PROJECTION, whereClause, null, null);
        if (tmpCursor.getCount() >= HomePageLayout.MAX_QUICK_ACCESS_COUNT) {
            result = false;
            tmpCursor.close();
        } else {
            result = true;
            tmpCursor.close();
        }
        return result;

    }

    /**
     * Validates on the calling thread, which must be able to show toasts, then inserts in the
     * background and reports the result with a toast.
     */
    public static void addQuickAccessAsync(final Context context, String title, String url) {
        String unfilteredUrl = UrlUtils.fixUrl(url);
        // The title is not trimmed, so a title of only spaces counts as present; an empty title is
        // reported before an empty url.
        boolean emptyTitle = title.length() == 0;
        boolean emptyUrl = (unfilteredUrl.trim().length() == 0);
        Resources r = context.getResources();
        if (emptyTitle || emptyUrl) {
            if (emptyTitle) {
                Toast.makeText(context, R.string.quick_access_needs_title, Toast.LENGTH_LONG).show();
            } else if (emptyUrl) {
                Toast.makeText(context, R.string.quick_access_needs_url, Toast.LENGTH_LONG).show();
            }
            return;
        }

        // validate the url before saving it
        String urlStr = unfilteredUrl.trim();
        URI uri = null;
        try {
            // Urls starting with javascript: in any case skip scheme and host validation and are
            // saved as typed after trimming.
            if (!urlStr.toLowerCase().startsWith("javascript:")) {
                uri = new URI(urlStr);
                String scheme = uri.getScheme();
                if (!Bookmarks.urlHasAcceptableScheme(urlStr)) {
                    // A url with an explicit scheme that Bookmarks does not accept is refused; one
                    // with no scheme is parsed as a web address instead.
                    if (scheme != null) {
                        Toast.makeText(context, R.string.quick_access_cannot_save_url, Toast.LENGTH_LONG).show();
                        return;
                    }
                    WebAddress address;
                    try {
                        address = new WebAddress(unfilteredUrl);
                    } catch (ParseException e) {
                        // Parse failures and an empty host are turned into URISyntaxException so
                        // they share the invalid url toast below.
                        throw new URISyntaxException("", "");
                    }
                    if (address.getHost().length() == 0) {
                        throw new URISyntaxException("", "");
                    }
                    // The saved url is the web address's own rebuilt form rather than the typed
                    // text.
                    urlStr = address.toString();
                }
            }
        } catch (URISyntaxException e) {
            Toast.makeText(context, R.string.quick_access_url_not_valid, Toast.LENGTH_LONG).show();
            return;
        }

        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Title and url are passed as parameters so the background call uses the validated
                // url.
                return addQuickAccess(context, params[0], params[1]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    
                    Toast.makeText(context, R.string.quick_access_add_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.quick_access_add_fail, Toast.LENGTH_LONG).show();
                }
            }
        }.execute(title, urlStr);
    }

    /**
     * One grid entry: id is the provider row id used for deletion, and favicon is a decoded bitmap
     * or null when there is no icon or in category mode.
     */
    public static class HomePageItem {
        int id;
        String title;
        String url;
        Bitmap favicon;
    }

    /**
     * Each call starts its own loader thread unless an editSave rewrite is running; the loader
     * swaps mItemList as a whole rather than editing it in place.
     */
    public void refreshList() {
        if (!mPositionChange) {
            new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                    refreshHomePageDatabase();
                    handler.post(runnableRefreshUi);
                }
            }.start();
        }
    }

    Runnable runnableRefreshUi = new Runnable() {
        public void run() {
        // The simplest solution for updating display
        int count = mItemList.size();
        // Only quick access outside edit mode counts the add cell, e.g. 5 rows give 6 cells there
        // and 5 cells in edit mode.
        if (!mQuickAccess || mEditMode) {
            mCount = count;
        } else {
            mCount = mExtraOffset + count;
        }
        notifyDataSetChanged();
        } 
    };

    /**
     * Queries only in quick access mode; in category mode tmpCursor stays null and the list is
     * left unchanged.
     */
    void refreshHomePageDatabase() {
        Cursor tmpCursor = null;
        if (mQuickAccess) {
            String whereClause = "quick_access = 0";
            tmpCursor = mContentResolver.query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, HomePageProvider.HOMEPAGEITEM_PROJECTION, whereClause, null, null);
            mCursor = tmpCursor;
        }

        if (tmpCursor != null) {
            ArrayList<HomePageItem> items = new ArrayList<HomePageItem>();
            if (tmpCursor.moveToFirst()) {
                do {
                    String title = tmpCursor.getString(tmpCursor.getColumnIndex("title"));
                    String url = tmpCursor.getString(tmpCursor.getColumnIndex("url"));
                    byte[] data = tmpCursor.getBlob(tmpCursor.getColumnIndex("touch_icon"));
                    if (data == null || data.length == 0) {
                        data = tmpCursor.getBlob(tmpCursor.getColumnIndex("favicon"));
                    }
                    Bitmap favicon = null;
                    if (data != null && data.length > 0) {
                        favicon = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                    HomePageItem item = new HomePageItem();
                    item.title = title;
                    item.url = url;
                    item.favicon = favicon;
                    item.id = tmpCursor.getInt(tmpCursor.getColumnIndex("_id"));
                    items.add(item);
                } while (tmpCursor.moveToNext());
            }
            // Assigned only after the whole list is built, so the UI thread never sees a partial
            // list.
            mItemList = items;

            tmpCursor.close();
        }
    }

    /**
     * getView reads drag and delete state from this grid in quick access mode, so it must be set
     * before views are requested there.
     */
    public void setGridView(HomePageGrid grid) {
        mGrid = grid;
    }

    /**
     * Returns the text before the first '?', e.g. "a/b?x=1" becomes "a/b"; null and urls with no
     * query are returned unchanged.
     */
    private static String removeQuery(String url) {
        if (url != null) {
            int index = url.indexOf('?');
            if (index != -1)
                url = url.substring(0, index);
        }
        return url;
    }

    public int getCount() {
        return mCount;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }

    public boolean isEnabled(int position) {
        return true;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Positions double as ids because items have no stable id across edits and rewrites.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;

        if (position < 0 || position > mCount) {
            throw new AssertionError("BrowserBookmarksAdapter tried to get a view out of range");
        }

        if (mEditMode && mItemList.size() == 0) {

        } else {
            // Reuses a recycled row when given one, so every visual state below is reset
            // explicitly rather than assumed.
            View row = convertView;
            if (row == null)
                row = LayoutInflater.from(mContext).inflate(R.layout.homepage_thumbnail, null);
            ImageView thumb = (ImageView) row.findViewById(R.id.thumb);
            TextView tv = (TextView) row.findViewById(R.id.label);

            if (mQuickAccess) {

                // A recycled row may still carry a shake animation or be hidden from a drag, so
                // both are reset first.
                row.clearAnimation();
                row.setVisibility(View.VISIBLE);

                ImageView deleteIcon = (ImageView) row.findViewById(R.id.delete_icon);

                // Outside edit mode the last cell is the add button; reused rows may show a delete
                // icon, which is hidden here.
                if (!mEditMode && (mCount == 0 || position == mCount - 1)) { // add button
                    // add button does not get edit mode animation, however, reused view may have one
                    if (deleteIcon.getVisibility() == View.VISIBLE)
                        deleteIcon.setVisibility(View.INVISIBLE);
                    thumb.setImageResource(R.drawable.ic_homepage_add);

                    tv.setText("");

                } else {
                    // The tag carries the position so the click handler, created per bind, deletes
                    // the item this row currently shows.
                    deleteIcon.setTag(new Integer(position));
                    if (mEditMode) {
                        deleteIcon.setVisibility(View.VISIBLE);
                        deleteIcon.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Integer postion = (Integer) v.getTag();
                                // Grid children are indexed from the first visible position, so
                                // the adapter position is shifted to find the row whose animation
                                // is stopped.
                                View layout = mGrid.getChildAt(postion.intValue() - mGrid.getFirstVisiblePosition());
                                layout.clearAnimation();
                                deleteItem(postion.intValue());
                            }
                        });
                        // shake home page items
                    if (position != mGrid.mDragPostionDes) {
                    Animation shakeHomeItemAnimation = AnimationUtils.loadAnimation(mContext, R.anim.home_item_shake);
                    shakeHomeItemAnimation.setFillAfter(true);
                    row.startAnimation(shakeHomeItemAnimation);
                    }
                        
                    } else {
                        deleteIcon.setVisibility(View.INVISIBLE);
                    }

                    if (position < mItemList.size()) {
                        // The cell under a drag is hidden so that only the dragged image appears
                        // at that spot.
                        if (mGrid.mDragging && position == mGrid.mDragPostionDes) {
                            row.clearAnimation();
                            row.setVisibility(View.INVISIBLE);                            
                        }
                        HomePageItem currItem = mItemList.get(position);
                        tv.setText(currItem.title);

                        Resources res = mContext.getResources();
                        float density = res.getDisplayMetrics().density;
                        float w = 54.0F * density;
                        float roundCorner = res.getDimension(R.dimen.homepage_item_round_corner);

                        // Items without a decoded icon use the bundled default icon.
                        Bitmap webIcon = currItem.favicon != null ? currItem.favicon : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_homepage_default);
                        thumb.setImageBitmap(createFramedPhoto((int) w, (int) w, webIcon, (int) roundCorner, position));
                    }
                }                                                                    
                
            } else {
                if (position < mItemList.size()) {                    
                    HomePageItem currItem = mItemList.get(position);
                    tv.setText(currItem.title);
                    // Category mode shows the fixed icon for the position rather than a decoded
                    // one.
                    thumb.setImageResource(mGroupIcons[position]);
                }

            }

            result = row;
        }

        return result;
    }

    /**
     * Draws into the frame bitmap reserved for the position and returns that same bitmap, so x and
     * y must not exceed the frame size and the previous drawing for that position is painted over.
     */
    private Bitmap createFramedPhoto(int x, int y, Bitmap image, float outerRadiusRat, int position) {
        Drawable imageDrawable = new BitmapDrawable(image);
        imageDrawable.setFilterBitmap(true);

        // Reuse the pre-allocated frame bitmap for this position
        Bitmap output = mBitmapFrame.get(position);
        Canvas canvas = new Canvas(output);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Draw a rounded rectangle in the background
        RectF outerRect = new RectF(0, 0, x, y);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        // The opaque white rounded rectangle becomes the shape the image is clipped to.
        canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // Draw the photo
        imageDrawable.setBounds(0, 0, x, y);
        // The layer is composited with SRC_ATOP on restore, so the image appears only where the
        // rounded rectangle is, which cuts its corners to the same radius.
        canvas.saveLayer(outerRect, paint, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        imageDrawable.draw(canvas);
        canvas.restore();

        return output;
    }

    /**
     * Inserts synchronously inside run and then toasts, so the thread running it must allow both
     * provider calls and toasts.
     */
    private static class AddNewQuickAccessRunnable implements Runnable {
        private Context mContext;
        private String mTitle;
        private String mUrl;

        public AddNewQuickAccessRunnable(Context context, String title, String url) {
            mContext = context;
            mTitle = title;
            mUrl = url;
        }

        public void run() {
            boolean result = QuickAccessPageAdapter.addQuickAccess(mContext, mTitle, mUrl);
            if (result)
                Toast.makeText(mContext, R.string.bookmark_saved, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(mContext, R.string.bookmark_not_saved, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Reads from the provider cursor through openCursor, not from the in-memory list, and returns
     * an empty string when the position is out of range.
     */
    public String getTitle(int position) {
        return getString("title", position);
    }

    public String getUrl(int position) {
        return getString("url", position);
    }

    /**
     * Reads the favicon blob by projection index; the add-cell offset is applied in getBitmap.
     */
    public Bitmap getFavicon(int position) {
        return getBitmap(HomePageProvider.HOMEPAGEITEM_PROJECTION_FAVICON_INDEX, position);
    }

    /**
     * Maps the grid position to a cursor row by subtracting mExtraOffset, e.g. position 3 reads
     * row 2 in quick access mode; a null blob gives a null bitmap.
     */
    private Bitmap getBitmap(int cursorIndex, int position) {
        Bitmap bitmap = null;
        if (position >= mExtraOffset && position <= mCount) {
            Cursor cursor = openCursor();
            cursor.moveToPosition(position - mExtraOffset);
            byte[] data = cursor.getBlob(cursorIndex);
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            closeCursor(cursor);
        }
        return bitmap;
    }

    /**
     * Moves one item during a drag and records every index it touches in mMoveList, each once.
     * With dir true and origin 1, new 3, list A B C D E becomes A E B C D: the item at new + 1
     * moves to origin and the rest shift up. With dir false and origin 2, new 3, it becomes A C D
     * B E: the item at origin - 1 moves to new and the rest shift down.
     */
    public void updatePosition(int originPosition, int newPosition, boolean dir) {

        if (dir) {
            int i = newPosition + 1;
            HomePageItem originItem = mItemList.get(i);
            for (; i > originPosition; i--) {
                mItemList.set(i, mItemList.get(i - 1));
                if (!mMoveList.contains(i))
                    mMoveList.add(i);
            }
            mItemList.set(i, originItem);
            if (!mMoveList.contains(i))
                mMoveList.add(i);
        } else {
            int i = originPosition - 1;
            HomePageItem originItem = mItemList.get(i);
            for (; i < newPosition; i++) {
                mItemList.set(i, mItemList.get(i + 1));
                if (!mMoveList.contains(i))
                    mMoveList.add(i);
            }
            mItemList.set(i, originItem);
            if (!mMoveList.contains(i))
                mMoveList.add(i);
        }

        notifyDataSetChanged();
    }

    /**
     * Maps the position with mExtraOffset like getBitmap and reports true only when the integer at
     * the touch-icon projection index equals 1.
     */
    public boolean getIsBookmark(int position) {
        boolean bookmark = false;
        if (position >= mExtraOffset && position <= mCount) {
            Cursor cursor = openCursor();
            cursor.moveToPosition(position - mExtraOffset);
            bookmark = cursor.getInt(HomePageProvider.HOMEPAGEITEM_PROJECTION_TOUCHICON_INDEX) == 1;
            closeCursor(cursor);
        }
        return bookmark;
    }

    /** The loaded cursor, or the quick access rows queried anew once it was closed after loading. */
    private Cursor openCursor() {
        if (!mCursor.isClosed())
            return mCursor;
        return mContentResolver.query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, HomePageProvider.HOMEPAGEITEM_PROJECTION, "quick_access = 0", null, null);
    }

    /**
     * Closes only a cursor that openCursor queried for this call, leaving mCursor to its own
     * lifecycle.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != mCursor)
            cursor.close();
    }

    /**
     * Empty string is returned for positions outside 0 through mCount.
     */
    private String getString(String columnName, int position) {
        String columnVal = "";
        if (position >= 0 && position <= mCount) {
            Cursor cursor = openCursor();
            cursor.moveToPosition(position);
            columnVal = cursor.getString(cursor.getColumnIndex(columnName));
            closeCursor(cursor);
        }
        return columnVal;
    }
}
