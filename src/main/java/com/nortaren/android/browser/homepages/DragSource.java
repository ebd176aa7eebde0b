/*
 * Declares the callback a drag source receives when a drop completes, with success flag.
 */
package com.nortaren.android.browser.homepages;

import android.view.View;

public interface DragSource {
    void onDropCompleted(View target, DropTarget.DragObject d,
            boolean success);
}
