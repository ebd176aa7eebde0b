/*
 * A single-line, centred label that shows a folder's name and lets the user rename it. Once
 * setFolderAdapter is called, the shown text comes from the adapter by folder id. The rename
 * dialog writes the new name both to the label and back to the adapter. Until an adapter is set,
 * invalidName does nothing and a rename changes only the label.
 */
package com.nortaren.android.framework.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The name label of a Folder; a tap on it renames the folder.
 */
public class FolderName extends TextView {
	/**
	 * Both are set together by setFolderAdapter; a null adapter turns off every read and
	 * write-back.
	 */
	private FolderAdapter mFolderAdapter;
	private long mFolderId;

	public FolderName(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
	}

	public void setStyle(BitmapDrawable background, int textColor) {
		setBackgroundDrawable(background);
		setTextColor(textColor);
	}

	public void setFolderName(String name) {
		setText(name);
	}

	public String getFolderName() {
		return getText().toString();
	}

	/**
	 * Refreshes the label at once, so the text matches the new adapter without a separate
	 * invalidName call.
	 */
	public void setFolderAdapter(FolderAdapter adapter, long folderId) {
		mFolderAdapter = adapter;
		mFolderId = folderId;
		invalidName();
	}

	/** Shows the name the adapter has now. */
	public void invalidName() {
		if (mFolderAdapter != null) {
			String name = mFolderAdapter.getFolderName(mFolderId);
			// A null name from the adapter is shown as an empty label, so getFolderName never sees
			// the text "null".
			setFolderName(name == null ? "" : name);
		}
	}

	public void setNameAlpha(float alpha) {
		setAlpha(alpha);
	}

	/**
	 * The edit box starts with the current label and the cursor after its last character. OK
	 * applies the typed text as it is, even when it is empty; CANCEL has no listener, so it just
	 * closes the dialog.
	 */
	public void changeNameDialog(Context context) {
		final EditText edit = new EditText(context);
		edit.setText(getFolderName());
		edit.setSelection(edit.getText().length());
		new AlertDialog.Builder(context).setTitle("Change the folder name")
				.setView(edit)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = edit.getText().toString();
						setFolderName(name);
						// The label is updated even with no adapter; only the stored name depends
						// on one.
						if (mFolderAdapter != null) {
							mFolderAdapter.setFolderName(mFolderId, name);
						}
					}
				}).setNegativeButton("CANCEL", null).show();
	}
}
