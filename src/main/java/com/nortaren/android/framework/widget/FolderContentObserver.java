package com.nortaren.android.framework.widget;

/**
 * Callback interface that FolderContentFromAdapter keeps for a single listener.
 */
public interface FolderContentObserver {
	public void onInvalidated();
    public void onChanged(FolderContent folder);
    public void onRecycle();
    /**
     * show view when view in a position is already created
     * @param Id
     */
    public void showViewAtPosition(final int Id);
}
