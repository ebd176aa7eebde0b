/*
 * Callbacks from the overview's action-mode bar and thumbnails to their owning view, covering tab
 * selection, closing, adding and multi-choice.
 */
package com.nortaren.android.browser.taboverview;

import com.nortaren.android.browser.Tab;

public interface TOScrollerViewListener {
    void onTabSelected(Tab t);
    void onCloseTab(Tab t);
    void onCloseTabOverview();
    void onCloseAllTabs();
    void onCloseLastTab();
    void onAddNewTab();
    void onStartMultiChoice(boolean isStartMC);
    void onDeleteSelecteView();
    
}
