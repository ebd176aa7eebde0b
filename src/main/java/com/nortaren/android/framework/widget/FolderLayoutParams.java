package com.nortaren.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * This class just use record key data for current implement
 */

public class FolderLayoutParams extends ViewGroup.LayoutParams {
    /**
     * Item position in adapter this View represents.
     */
    int mPosition;

    /**
     * Id of the folder holding the item
     */
    long mFolderId;

    /**
     * Type of this view as reported by the adapter
     */
    int viewType;

    /**
     * Not set by any constructor here, so it stays false unless assigned elsewhere in the package.
     */
    boolean recycledHeaderFooter;

    /**
     * The stable ID of the item this view displays
     */
    long mId;

    int scrappedFromPosition;

    boolean forceAdd;

    /**
     * Set true by setFolderId and setPosition(long, int). setPosition(int) leaves it unchanged.
     */
    boolean isFolder = false;

    public boolean isFolder() {
        return isFolder;
    }

    public void setFolder(boolean folder) {
        isFolder = folder;
    }

    public FolderLayoutParams(int w, int h) {
        super(w, h);
    }

    public FolderLayoutParams(int w, int h, int viewType) {
        super(w, h);
        this.viewType = viewType;
    }

    public FolderLayoutParams(int w, int h, int viewType, int position, long id) {
        super(w, h);
        this.viewType = viewType;
        this.mPosition = position;
        this.mId = id;
    }

    /**
     * This form, used by FolderContentFromAdapter, records the parent folder id, the item's stable
     * id and whether the item is itself a folder.
     */
    public FolderLayoutParams(int w, int h, int viewType, int position,long folderId, long id, boolean isFolder) {
        super(w, h);
        this.viewType = viewType;
        this.mPosition = position;
        this.mFolderId = folderId;
        this.mId = id;
        this.isFolder = isFolder;
    }

    public FolderLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * @param source layout params whose width and height are copied
     */
    public FolderLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * The id is passed as an int and widened to long. Setting it also marks the item as a folder.
     */
    public void setFolderId(int id) {
        this.mFolderId = id;
        isFolder = true;
    }

    public long getFolder() {
        return mFolderId;
    }

    /**
     * Sets the folder and the position together and marks the item as a folder.
     */
    public void setPosition(long folderId, int position) {
        this.mFolderId = folderId;
        this.mPosition = position;
        isFolder = true;
    }

    public int getPosition() {
        return mPosition;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public long getId() {
        return mId;
    }

}
