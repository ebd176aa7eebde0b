/*
 * Declares callbacks for scrolling left or right and entering or leaving scroll areas.
 */
package com.nortaren.android.browser.homepages;

public interface DragScroller {
    public void scrollLeft();
    public void scrollRight();
    public boolean onEnterScrollArea(int x, int y, int direction);
    public boolean onExitScrollArea();
}
