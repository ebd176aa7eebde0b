/*
 * Drives the action mode shown over the tab overview. It inflates a custom bar with an add-tab
 * button and a selection-count text, inflates the overview menu, and forwards each button and menu
 * item to a TOScrollerViewListener. The framework hands over the mode in onCreateActionMode, which
 * keeps it for getActionMode. Destroying the mode tells the listener to close the overview. The
 * close-selected item stays disabled until multi-choice is switched on, and the multi-choice
 * item's title doubles as its on/off state.
 */
package com.nortaren.android.browser.taboverview;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nortaren.android.browser.R;

public class TOActionModeCallback implements ActionMode.Callback, View.OnClickListener {

    private ActionMode mActionMode;
    private TOScrollerViewListener mTOScrollerViewListener;
    private View mCustomView;
    private Button mAddTabButton;

    private MenuItem selectItem;

    private TextView mSelectNumText;

    /**
     * Holds the title the multi-choice item shows while multi-choice is on. It is compared against
     * the item's title to decide which way the toggle goes.
     */
    private String noChoice;

    /**
     * Inflate the custom bar shown in the action mode
     * @param context The context used to inflate the bar
     * @param scrollerListener The receiver of the scroller control buttons events
     */
    public TOActionModeCallback(Context context,
            TOScrollerViewListener scrollerListener) {
        mTOScrollerViewListener = scrollerListener;
        mCustomView = LayoutInflater.from(context).inflate(
                R.layout.tab_overview_bar, null);
        mAddTabButton = (Button) mCustomView.findViewById(R.id.add_tab_button);
        mAddTabButton.setOnClickListener(this);
        mSelectNumText = (TextView) mCustomView.findViewById(R.id.selectNum);

        noChoice = context.getString(R.string.close_multi_choice);
    }

    /**
     * Obtain the action mode that holds all the tool buttons
     * @return the action mode
     */
    public ActionMode getActionMode() {
        return mActionMode;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.close_selected_tab:
            mTOScrollerViewListener.onDeleteSelecteView();
            return true;
        case R.id.multi_choice:
            // A title other than noChoice means multi-choice is off, so the tap turns it on: the
            // title changes to the close text, the listener is told, and close-selected is
            // enabled. The next tap reverses all three. selectItem is null until
            // onPrepareActionMode has run.
            if (!noChoice.equals(item.getTitle().toString())) {
                item.setTitle(R.string.close_multi_choice);
                mTOScrollerViewListener.onStartMultiChoice(true);

                if (selectItem != null)
                    selectItem.setEnabled(true);
            } else {
                item.setTitle(R.string.start_multi_choice);
                mTOScrollerViewListener.onStartMultiChoice(false);

                if (selectItem != null)
                    selectItem.setEnabled(false);

            }
            return true;
        case R.id.close_all_tabs:
            mTOScrollerViewListener.onCloseAllTabs();
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The mode and menu are stored for getActionMode and configChange. configChange reads
        // mymenu, so it should only be called after this has run.
        mActionMode = mode;
        mymenu = menu;

        mode.setCustomView(mCustomView);
        mode.getMenuInflater().inflate(R.menu.taboverview_menu, menu);

        // Only a ToGridView listener is asked whether a tab can be added. With any other listener
        // the button is set to enabled.
        boolean canCreateNewTab = true;
        if (mTOScrollerViewListener instanceof ToGridView) {
            canCreateNewTab = ((ToGridView) mTOScrollerViewListener)
                    .canCreateNewTab();
        }

        // The enabled state is written only when it differs from the wanted value, here and in
        // setCanCreateNewTab alike.
        if (mAddTabButton.isEnabled() != canCreateNewTab) {
            mAddTabButton.setEnabled(canCreateNewTab);
        }

        return true;
    }

    private Menu mymenu;

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mTOScrollerViewListener.onCloseTabOverview();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Runs each time the mode is prepared, so close-selected is disabled again at each
        // preparation whatever the multi-choice title says.
        selectItem = menu.findItem(R.id.close_selected_tab);
        selectItem.setEnabled(false);

        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the add-tab button has this listener attached, so any other view is ignored.
        if (mAddTabButton.equals(view)) {
            mTOScrollerViewListener.onAddNewTab();
        }
    }

    public void setCanCreateNewTab(boolean canCreateNewTab) {
        if (mAddTabButton.isEnabled() != canCreateNewTab) {
            mAddTabButton.setEnabled(canCreateNewTab);
        }
    }

    /**
     * Returns the menu to its multi-choice-off state: close-selected disabled and the toggle
     * titled start_multi_choice, so the next toggle tap turns multi-choice on. The listener is not
     * told about this reset.
     */
    public void configChange() {
        if (selectItem != null)
            selectItem.setEnabled(false);

        MenuItem item = mymenu.findItem(R.id.multi_choice);
        item.setTitle(R.string.start_multi_choice);
    }
}
