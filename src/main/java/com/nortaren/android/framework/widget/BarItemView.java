/*
 * Layout that receives drag events for a toolbar slot and forwards each one, with its return
 * value, to its first child, which must exist and implement EditToolbar.ActionItem.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.LinearLayout;

public class BarItemView extends LinearLayout{

	public BarItemView(Context context) {
		super(context);
	}
	public BarItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	public boolean onDragEvent(DragEvent evt) {
		EditToolbar.ActionItem act=(EditToolbar.ActionItem) getChildAt(0);
		return act.onItemDragEvent(evt, getChildAt(0));
	}
	
}
