/*
 * Horizontal toolbar with a semi-transparent title-bar background whose items line up at the
 * right, centered vertically. Each added action item is wrapped in a BarItemView of fixed width
 * and height before it is inserted.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class EditBarViewGrpItem extends LinearLayout{

	private int mEditBarHeight = 60;
	private int mEditBarWidth = 100;
	
	public EditBarViewGrpItem(Context context) {
		super(context);
		setBackgroundDrawable(LoadResource.getResources(context).getDrawable(R.drawable.widgetres_title_bar));
		// An alpha of 100 out of 255 makes the background about 39% opaque.
		getBackground().setAlpha(100);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	}

	public void addItemView(EditToolbar.ActionItem child,int index) {
		// The cast requires each ActionItem to be a View.
		View ep = getItemView((View) child);
		addView(ep, index);
	}
	
	public int getEditBarHeight() {
			return mEditBarHeight;
	}
	
	public void setEditBarHeight(int hight) {
			mEditBarHeight = hight;
	}
	
	public int getEditBarWidth() {
			return mEditBarWidth;
	}
		
	public void setEditBarWidth(int width) {
			mEditBarWidth = width;
	}
	
	private LinearLayout getItemView(View child) {
		
		BarItemView item = new BarItemView(getContext());
		// The size is read when an item is wrapped, so setEditBarWidth and setEditBarHeight only
		// affect items added later.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mEditBarWidth,mEditBarHeight);
		item.setLayoutParams(param);
		item.setGravity(Gravity.CENTER);
		item.addView(child);
		return item;
	}
}
