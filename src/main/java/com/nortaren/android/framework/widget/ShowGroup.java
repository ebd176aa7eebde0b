/*
 * A ViewGroup that draws its children in an order supplied by the caller and does no layout of its
 * own, so children keep whatever bounds are set on them directly. At step i, getChildDrawingOrder
 * draws the child whose index is entry i of the list given to setOrderPosition, and falls back to
 * i past the end of the list.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ShowGroup extends ViewGroup {
	private List<Integer> mPosition = new ArrayList<Integer>();
	public ShowGroup(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public ShowGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);

	}


	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if(mPosition.size()!=0 && i < mPosition.size()){
		    return mPosition.get(i);
		}else{
		    return i;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}
	public void setOrderPosition(List<Integer> position){
		// The list is kept by reference, and this setter does not invalidate the view.
		mPosition = position;
	}

}
