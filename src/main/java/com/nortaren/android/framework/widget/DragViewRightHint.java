package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DragViewRightHint extends View{

private Paint mPaint=new Paint();
	
	public DragViewRightHint(Context context) {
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
        // The width is fixed at 100; the height is the raw value passed in.
        this.setMeasuredDimension(100, hms);
    }
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.drawLine(getWidth(), 50, getWidth()-70, 70, mPaint);
		canvas.drawLine(getWidth()-70, 70,getWidth()-70, getHeight()-70, mPaint);
		canvas.drawLine(getWidth()-70, getHeight()-70,getWidth(), getHeight()-50, mPaint);
	}
}
