package com.nortaren.android.framework.widget;

import android.view.View;
import android.view.animation.Animation;

/**
 * This interface is the super interface of FolderContentDisplay interface.
 * When the command is delivered to Folder,Folder will do this
 * command.
 *
 */
public interface FolderCmdExecutor {
	/**
	 * This callback is used to do command.
	 * @param cmdAndType is command.
	 */
	public void doCustomCmd(int cmdAndType,int direct);
	
	
	/**
	 * Get the view that is in special position from ContentCopy.
	 * @param position  represents the index of the item interested in.
	 * @return  the view that is in special position.
	 */
	public View getContentViewCopyAt(int position);

	
	/**
	 * When the selected state of the folder has been changed,folder displayer must notify all
	 * parent folder display to do this.
	 * @param multiSelect
	 */
	public void multiSelectStatusHasChanged(boolean multiSelect);

	
	/**
	 * Do create folder command.
	 */
	public int doCreateFolderCmd( boolean animated, Animation.AnimationListener listener);

	
	/**
	 * Do delete selected command,and must do a animation to delete the item from folder.
	 */
	public void  doDeleteSelectedCmd( boolean animated, Animation.AnimationListener listener);
	
	/**
	 * Takes the same animated flag and animation listener as doDeleteSelectedCmd. It is a separate
	 * entry point for deletes started from the bar, so implementers can handle them apart from
	 * other deletes.
	 */
	public void doDeleteSelectedCmdInBar( boolean animated, Animation.AnimationListener listener);

	
	/**
	 * Return the id of the folder-content of the displayer.
	 * @return represents the id of the folder-content of the displayer.
	 */
	public long getFolderContentId();

	
	/**
	 * Freeze all user touch event.
	 */
	public void freezeUserInput();

	
	/**
	 * Unfreeze the user touch event.
	 */
	public void unfreezeUserInput();
	
}
