/*
 * Lays out a folder tile: a FolderItem in the upper five sixths, a FolderName in the bottom sixth,
 * and a hidden count TextView over the item's middle. onLayout records the laid-out size, and
 * later onMeasure passes measure the item and name against that size. The other methods pass
 * styling, item lists, animation durations and naming on to these children.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Folder extends FrameLayout {
	FolderItem mFolderItem;
	FolderName  mFolderName;
	
	/**
	 * Size from the last onLayout; both stay zero before the first layout, so onMeasure then
	 * defers to FrameLayout.
	 */
	int mHeight;
	int mWidth;
	
	  TextView mTextView;
	  
	public  Folder(Context context,AttributeSet attrs){
		super(context,attrs);
		init(context);
	}
	
	public  Folder(Context context) {
		super(context);
		init(context);
	}
	
	
	public void init(Context context){
		mFolderItem = new FolderItem(context);
	    this.addView(mFolderItem);
	    mFolderName = new  FolderName(context);
	    this.addView(mFolderName);
	    
	    mTextView = new TextView(context);
		mTextView.setVisibility(View.INVISIBLE);
		mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTextView.setTextSize(20);
	    this.addView(mTextView);
	}
	
	
	
	 @Override  
	 protected void onLayout(boolean changed, int l, int t, int r, int b) {  
		 mHeight = b-t;
		 mWidth = r-l;
		 int start = 0;
		 int top = 0;
		 int width = 0;
		 int height = 0;
		  
		  // Relies on the child order set in init, because height and width carry over between
		  // passes. The name sits below the item's measured height, and the text view gets the
		  // item's height but the name's width.
		  for(int i= 0; i < this.getChildCount(); i++){
			View child = this.getChildAt(i);
			if(child.equals(mFolderItem)){
				// With a 120 pixel tall folder, the item is limited to at most 100 pixels and the
				// name below it to at most 20.
				child.measure(r-l, MeasureSpec.makeMeasureSpec((b-t)*5/6,MeasureSpec.AT_MOST));
				height = child.getMeasuredHeight();
				width =  child.getMeasuredWidth();
				top = 0;
				child.layout(start, top, start+width, top+height);
			}else if(child.equals(mTextView)){
				// Centres a band about one text line tall on the item's middle; if getTextSize
				// returns 20 and the item is 100 tall, the band runs from 38 to 62.
				int setTextHeight = (int)mTextView.getTextSize()/2 + 2;
				child.layout(0, height/2  -setTextHeight , width,  height /2 + setTextHeight);
			}else if(child.equals(mFolderName)){
				child.measure(r-l, MeasureSpec.makeMeasureSpec((b-t)*1/6,MeasureSpec.AT_MOST));
				int nameHeight = child.getMeasuredHeight();
				fixText(nameHeight);
				width = child.getMeasuredWidth();
				// the name is placed directly below the folder item
				top = height;
				child.layout(start, top, start+width, top+nameHeight);
			}
		  
		  }
	   
	   }
	
	 /**
	  * Starting from the name's measured height, lowers the name's text size by one per pass while
	  * that height is below the text size the name reports.
	  */
	 private void fixText(int TextHeight) {
			if (TextHeight < mFolderName.getTextSize()) { 
			int textsize = TextHeight; 
					while (TextHeight < mFolderName.getTextSize()) { 
					textsize--; 
					mFolderName.setTextSize(textsize); 
					} 
			} 
		} 
	 
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
	    // Once a layout has recorded a size, the two children are measured against it. This view
	    // keeps its previous measured size, reconciled with the incoming specs by getDefaultSize.
	    if(mHeight != 0 && mWidth != 0){
	    	mFolderItem.measure(mWidth, MeasureSpec.makeMeasureSpec(mHeight*5/6,MeasureSpec.AT_MOST));
	    	mFolderName.measure(mWidth, MeasureSpec.makeMeasureSpec(mHeight*1/6,MeasureSpec.AT_MOST));
	    }else{
	      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    }
	    this.setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthMeasureSpec),
	    		getDefaultSize(getMeasuredHeight(), heightMeasureSpec));
	}
	
	public void  setStyle(BitmapDrawable bitmap,int textColor) {
	    mFolderName.setStyle(bitmap, textColor);
	}
	
	
	public void setFolderName(String name) {
		mFolderName.setFolderName(name);
	}
	
	public String getFolderName() {
		return mFolderName.getFolderName();
	}

	public void setFolderItemView(List<View> viewList) {
		mFolderItem.setLocalViewList(viewList);
	}

	public void addFolderItemView(List<View> viewList) {
		mFolderItem.addLocalViewList(viewList);
	}

	public ArrayList <Point> getFolderItemPostion(){
		return mFolderItem.getViewPostion();
	}
	
	public int getFolderItemWidth(){
		return mFolderItem.getViewWidth();
	}
	
	public int getFolderItemHeight(){
		return mFolderItem.getViewHeight();
	}
	
	public void  setFolderItemBackGround(BitmapDrawable bitmap) {
		mFolderItem.setBackGround(bitmap);
	}
	
	public void setFolderItemTransAniDuration(long duration){
		mFolderItem.setTransPosnAniDuration(duration);
		
	}
	
	public void setFolderItemDragAniDuration(long duration){
		mFolderItem.setDragAniDuration(duration);
	}
	
	public void setFolderItemComAniDuration(long duration){
		mFolderItem.setComAniDuration( duration);
	}
	/**
	 * Compares the touch point with the name's hit rectangle, which is in this view's coordinates,
	 * so the event must be relative to this Folder. A hit opens the rename dialog and returns
	 * true.
	 */
	public boolean changeName(MotionEvent ev,FolderContent folderContent){
		int x = (int)ev.getX();
		int y = (int)ev.getY();
		Rect rect=new Rect();
		mFolderName.getHitRect(rect);
		
		if(rect.contains(x,y)){
			mFolderName.changeNameDialog(getContext());
			return true;
		}else {
			return false;
		}
		
	}

	public void setFolderAdapter(FolderAdapter folderAdapter, long ID){
		mFolderName.setFolderAdapter(folderAdapter, ID);
	}
	
	public void setFolderNameVisible(int visibility){
		mFolderName.setVisibility(visibility);
	}
	
	public void setFolderNameAlpha(float alpha){
		mFolderName.setNameAlpha(alpha);
	}
	
	public void invalidFolderName(){
		mFolderName.invalidName();
	}
	
	/**
	 * Shows the count only when it is positive; zero or a negative count hides the text view.
	 */
	public void setTextViewStatus(int Count){
		if(Count > 0){
			mTextView.setVisibility(TextView.VISIBLE);
			mTextView.setText(""+Count);
		}else{
			mTextView.setVisibility(TextView.INVISIBLE);
		}
	}
	
}
