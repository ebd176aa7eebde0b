/*
 * Shows the tab overview as a grid of tab thumbnails, fed by a TabLayoutAdapter built from the
 * UiController, with a custom action bar holding delete-all, add and done buttons. The constructor
 * registers the view as the options-menu handler, then builds the action bar, then the adapter.
 * The context passed in must be an Activity, because the bar inflation and every bottom-bar lookup
 * cast it. Clearing all tabs empties the adapter's list and closes the last tab through the
 * controller. The done button closes the overview and updates the bottom bar's tab count and add
 * button.
 */
package com.nortaren.android.browser.taboverview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.android.browser.OptionsMenuHandler;
import com.nortaren.android.browser.R;
import com.nortaren.android.browser.Tab;
import com.nortaren.android.browser.UiController;

public class ListTabOverView extends GridView implements OptionsMenuHandler {
	private UiController mUiController;
	TabLayoutAdapter mAdapter;
	Context mContext;

	private View mNormalBar;

	ActionBar mActionBar;

	private Tab mSelectedTab;

	private Menu mMenu;

	private AlertDialog.Builder mExitAlertDialogBuilder;

	private View mClearTabAlertDialogLayout;

	private AlertDialog mAlertDialog;
	private ImageView addNewTab;
	private ImageView deleteChoice;
	private ImageView doneImage;

	/**
	 * makeActionBar runs before init, so mAdapter and mUiController are still unset while the bar
	 * is built. The bar's listeners read them only when clicked, which is after init has assigned
	 * them.
	 */
	public ListTabOverView(Context context, UiController uiController) {
		super(context);
		mContext = context;
		uiController.registerOptionsMenuHandler(this);
		makeActionBar();
		init(context, uiController);
	}

	private void init(Context context, UiController uiController) {
		mUiController = uiController;
		mAdapter = new TabLayoutAdapter(context, mUiController);
		setAdapter(mAdapter);
	}

	public TabLayoutAdapter getTabLayoutAdapter() {
		return mAdapter;
	}

	/**
	 * Inflates the bar layout without a parent and installs it as the activity's custom action bar
	 * view. It also switches to standard navigation and removes any action bar tabs, so only this
	 * custom view is shown in the bar.
	 */
	private void makeActionBar() {
			LayoutInflater mInflater = LayoutInflater
					.from((Activity) mContext);
			mNormalBar = mInflater.inflate(R.layout.tab_overview_edit_menutop,
					null);
			deleteChoice = (ImageView) mNormalBar.findViewById(R.id.delete_choice_item);

			deleteChoice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog layout and its button listeners are built anew on each tap.
					// mAlertDialog is assigned only once show returns, and the buttons read it
					// only when clicked, so they always dismiss the dialog created by the same
					// tap.
					LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
					mClearTabAlertDialogLayout = mLayoutInflater
							.inflate(R.layout.clear_all_overviewtab, null,
									false);

					Button cancel_btn = (Button) mClearTabAlertDialogLayout
							.findViewById(R.id.exit_cancel);
					cancel_btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mAlertDialog.dismiss();
						}
					});

					Button exit_OK = (Button) mClearTabAlertDialogLayout
							.findViewById(R.id.exit_OK);

					exit_OK.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The adapter's list is emptied and redrawn before the controller
							// closes the last tab. The bottom-bar counter is then set to 1
							// directly rather than read from the tab control, and the add button
							// is enabled if it was disabled.
							mAdapter.getTabViewList().clear();
							mAdapter.notifyDataSetChanged();
							mUiController.closeLastTab();

							TextView tc = (TextView) ((Activity) mContext).findViewById(R.id.bottom_bar_overview_count);
							tc.setText("1");
							
							ImageView add_bottom = (ImageView) ((Activity) mContext).findViewById(R.id.bottom_bar_add);
							if (add_bottom.isEnabled() == false) {
								add_bottom.setEnabled(true);
							}
							
							mAlertDialog.dismiss();
						}
					});

					mExitAlertDialogBuilder = new AlertDialog.Builder(mContext);
					mExitAlertDialogBuilder
							.setView(mClearTabAlertDialogLayout);

					mAlertDialog = mExitAlertDialogBuilder.show();
				}
			});
			addNewTab = (ImageView) mNormalBar.findViewById(R.id.add_new_item);
			addNewTab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ListTabOverView.this.onAddNewTab();
				}
			});
			
			doneImage = (ImageView) mNormalBar.findViewById(R.id.doneImage);
			doneImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ListTabOverView.this.onBackPressed();
				}
			});

			mActionBar = ((Activity) mContext).getActionBar();
			mActionBar.setDisplayOptions(mActionBar.DISPLAY_SHOW_CUSTOM);
			mActionBar.setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
			mActionBar.setCustomView(mNormalBar);
			mActionBar.removeAllTabs();
			mActionBar.show();

	}

	private void onDeleteSelecteView() {

	}

	/**
	 * A tab is created through the controller's bottom-bar path only when the tab control allows
	 * another one. Otherwise the UI shows its max-tabs warning and nothing is added.
	 */
	public void onAddNewTab() {
		if (mUiController.getTabControl().canCreateNewTab()) {
			mUiController.BottomaddnewTab();
		} else {
			mUiController.getUi().showMaxTabsWarning();
		}
	}

	/**
	 * Closes the overview first and then reads the tab count, so the bottom-bar counter shows the
	 * count after closing. The add button is enabled only below 16 tabs: 15 tabs enables it, while
	 * 16 leaves it as it was. It is never disabled here. The method always returns true, so the
	 * back press counts as handled.
	 */
	public boolean onBackPressed() {
		mUiController.getUi().onCloseTabOverview(true);
		TextView tc = (TextView) ((Activity) mContext).findViewById(R.id.bottom_bar_overview_count);
		ImageView add_bottom = (ImageView) ((Activity) mContext).findViewById(R.id.bottom_bar_add);
		int tab_count = mUiController.getTabControl().getTabCount();
		tc.setText(String.valueOf(tab_count));
		if (tab_count < 16) {
			if (add_bottom.isEnabled() == false) {
				add_bottom.setEnabled(true);
			}
			
		}
		
		return true;
	}
	
	/**
	 * Invalidates the grid, empties the adapter's tabView collection and drops the adapter
	 * reference. After this call, getTabLayoutAdapter returns null.
	 */
	public void freeMemory() {
        invalidate();
        mAdapter.tabView.clear();
        mAdapter = null;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * remove_select_tab and add_new_tab are both consumed by returning true. Any other id returns
	 * false, which leaves the item for other handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.remove_select_tab:
			onDeleteSelecteView();
			break;
		case R.id.add_new_tab:
			break;
		default:
			return false;
		}
		return true;
	}

}
