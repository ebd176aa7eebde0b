/*
 * A view 100 pixels wide that draws a cyan bracket: a line slants from (0,50) to (70,70), runs
 * down at x=70 to 70 above the bottom, then slants back to (0, height-50).
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DragViewLeftHint extends View{

	private Paint mPaint=new Paint();
	
	public DragViewLeftHint(Context context) {
		super(context);
		init(context);
	}
	private void init( Context mContext ){
		mPaint.setColor(Color.CYAN);
		mPaint.setStrokeWidth(2);
				
	}
	
	 @Override
     protected void onMeasure(int wms, int hms) {
         super.onMeasure(wms, hms);
         // The height is the raw value passed in, which DragViewLayer sets to its own height.
         this.setMeasuredDimension(100, hms);
     }
	 
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawLine(0, 50, 70, 70, mPaint);
		canvas.drawLine(70, 70,70, getHeight()-70, mPaint);
		canvas.drawLine(70, getHeight()-70,0, getHeight()-50, mPaint);
	}
	
}
