/*
 * Holds the grid settings shared by PageView instances. Rows, columns and cell sizes stay
 * AUTO_FIT_LAYOUT until a page's layout resolves them, and mNextGlobalStartPosition lets each page
 * continue where the last one ended.
 */
package com.nortaren.android.framework.widget;

public class PageViewUnitCommon {
	protected int mNumRow=PageView.AUTO_FIT_LAYOUT; 
	
	protected int mNumColumn=PageView.AUTO_FIT_LAYOUT;
	
	protected int mChildW=PageView.AUTO_FIT_LAYOUT;
	
	protected int mChildH=PageView.AUTO_FIT_LAYOUT;

	protected int mColumnSpacing=0; 
	protected int mRowSpacing=0;
		
	protected int mNextGlobalStartPosition=PageView.INVALID_POSITION ;
			
	
	/**
	 * Clears everything, including resolved sizes and spacing, so the next layout measures again
	 * from the start.
	 */
	public void reset(){
		mNumRow	  		=PageView.AUTO_FIT_LAYOUT; 
		mNumColumn		=PageView.AUTO_FIT_LAYOUT;
		mChildW   		=PageView.AUTO_FIT_LAYOUT;
		mChildH   		=PageView.AUTO_FIT_LAYOUT;
		mColumnSpacing	=0; 
		mRowSpacing		=0;		
		mNextGlobalStartPosition = PageView.INVALID_POSITION;
	}
	
	public void setSpacing(int columnSpacing,int rowSapcing){
		mColumnSpacing=columnSpacing; 
		mRowSpacing=rowSapcing;	
	}
	
	public void getSpacing(int[] columnSpacing,int[] rowSapcing) {
		columnSpacing[0] = mColumnSpacing;
		rowSapcing[0] = mRowSpacing;
	}
}
