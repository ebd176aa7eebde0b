/*
 * Adapter that reads one list's title and url rows from a content provider once, in its
 * constructor, and then serves them from memory. Later changes in the provider appear only when a
 * new adapter is built. Type 0 reads the recommended quick-access entries, type 1 the bookmarks,
 * and any other value the history.
 */
package com.nortaren.android.browser;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortaren.android.browser.homepages.HomePageProvider;
import com.nortaren.android.browser.provider.Browser;

import java.util.ArrayList;

/**
 * The rows of one list of the picker: 0 the recommended sites (home page
 * category 0), 1 the bookmarks, 2 the history, newest first.
 */
public class HomepageBookmarksAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<BookmarkItem> mItems = new ArrayList<BookmarkItem>();

	public HomepageBookmarksAdapter(Context context, int type) {
		mContext = context;
		// The order matters: each row reads column 0 as the title and column 1 as the url.
		String[] projection = { "title", "url" };
		Cursor c;
		if (type == 0) {
			c = context.getContentResolver().query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI,
					projection, "quick_access = 1 AND category = 0", null, null);
		} else {
			// Bookmarks and history are sorted by date, newest first. The recommended query passes
			// no sort order, so it uses the provider's default order.
			c = context.getContentResolver().query(type == 1 ? Browser.BOOKMARKS_URI
					: Browser.HISTORY_URI, projection, null, null, "date DESC");
		}
		// A null cursor gives an empty list; otherwise the cursor is closed after every row has
		// been copied.
		if (c != null) {
			while (c.moveToNext()) {
				mItems.add(new BookmarkItem(c.getString(0), c.getString(1)));
			}
			c.close();
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an id identifies a row only within this adapter's
		// fixed list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is supplied; add_list_item is inflated only when there
		// is none.
		View row = convertView != null ? convertView : LayoutInflater.from(mContext)
				.inflate(R.layout.add_list_item, parent, false);
		BookmarkItem item = mItems.get(position);
		((TextView) row.findViewById(R.id.urltitle)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.urltext)).setText(item.getUrl());
		return row;
	}
}
