/*
 * Form for adding a quick-access site. Picking a row in the expandable list fills the title and
 * url fields. Save passes both to QuickAccessPageAdapter.addQuickAccessAsync, unless the
 * quick-access page is already full. After saving, the screen closes only when both fields contain
 * text.
 */
package com.nortaren.android.browser;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.nortaren.android.browser.homepages.ExpandListViewAdapter;
import com.nortaren.android.browser.homepages.QuickAccessPageAdapter;

/**
 * Adds a site to the quick-access page: a title and a url, typed or picked
 * from the recommended sites, the bookmarks or the history.
 */
public class HomePageAddItem extends Activity {
	private EditText mTitle;
	private EditText mUrl;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.homepage_add_item);
		mTitle = (EditText) findViewById(R.id.add_item_title);
		mUrl = (EditText) findViewById(R.id.url);
		ExpandListViewAdapter adapter = new ExpandListViewAdapter(this, 0);
		// The Handler belongs to the main thread because it is created in onCreate. A message with
		// what 200 and a BookmarkItem as obj only fills the fields; nothing is saved until Save is
		// pressed.
		adapter.setItemClickHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 200) {
					BookmarkItem item = (BookmarkItem) msg.obj;
					mTitle.setText(item.getTitle());
					mUrl.setText(item.getUrl());
				}
			}
		});
		((ExpandableListView) findViewById(R.id.expandList)).setAdapter(adapter);
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void save() {
		// The capacity check runs before the input is read, so a full page shows a toast and the
		// form stays open.
		if (!QuickAccessPageAdapter.isCanAddQuickAccess()) {
			Toast.makeText(this, R.string.quick_access_max_hint, Toast.LENGTH_LONG).show();
			return;
		}
		String title = mTitle.getText().toString();
		String url = mUrl.getText().toString();
		// The values are passed exactly as typed. The screen closes only when the title is
		// non-empty and the url is not blank; for example, title "News" with url "  " is still
		// handed to the adapter, but the form stays open.
		QuickAccessPageAdapter.addQuickAccessAsync(this, title, url);
		if (title.length() > 0 && url.trim().length() > 0) {
			finish();
		}
	}
}
