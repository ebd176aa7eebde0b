/*
 * Keeps the overview's cell views in a list built from TabControl: one inflated TOLayoutView per
 * tab, given its tab and index, then the add tile. getView hands back these prebuilt views and
 * ignores convertView; onCloseTab rebuilds the whole list after the tabs change.
 */
package com.nortaren.android.browser.taboverview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nortaren.android.browser.R;
import com.nortaren.android.browser.TabControl;
import com.nortaren.android.browser.UiController;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a tab overview: one TOLayoutView per tab, in TabControl
 * order, then the "add tab" tile.
 */
public class TabLayoutAdapter extends BaseAdapter {
	List<View> tabView = new ArrayList<View>();
	private final Context mContext;
	private final UiController mUiController;
	private View mAddButton;

	public TabLayoutAdapter(Context context, UiController controller) {
		mContext = context;
		mUiController = controller;
		build();
	}

	private void build() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		TabControl tabs = mUiController.getTabControl();
		// Clearing first lets build run again without duplicating cells.
		tabView.clear();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TOLayoutView cell = (TOLayoutView) inflater.inflate(
					R.layout.tab_overview_thumbnail, null);
			cell.setTab(tabs.getTab(i));
			cell.setPosition(i);
			tabView.add(cell);
		}
		mAddButton = inflater.inflate(R.layout.tab_overview_add_tab, null);
		tabView.add(mAddButton);
	}

	public List<View> getTabViewList() {
		return tabView;
	}

	public View getAddButon() {
		return mAddButton;
	}

	public void removeAddButton() {
		tabView.remove(mAddButton);
		// From here until the next build, setAddButtonEnabled does nothing and getAddButon returns
		// null.
		mAddButton = null;
	}

	public void setAddButtonEnabled(boolean enabled) {
		if (mAddButton != null) {
			mAddButton.setEnabled(enabled);
		}
	}

	/** Re-reads the tabs and puts the add tile back. */
	public void onCloseTab() {
		build();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabView.size();
	}

	@Override
	public Object getItem(int position) {
		return tabView.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return tabView.get(position);
	}
}
