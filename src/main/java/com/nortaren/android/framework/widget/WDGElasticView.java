/*
 * A FrameLayout that turns a drag on a prime view into an elastic trail: views from
 * ElasticDataholder are snapshotted into scaled images and spread along the line from the prime
 * view's center to the finger in a full-screen overlay window. The overlay is mFrameLayout, added
 * to the WindowManager on ACTION_DOWN and removed when the gesture ends, on cancel, or when this
 * view detaches. PrimeviewTouchListener drives the whole gesture, and the bitmap helpers build
 * each snapshot: view2Bitmap, then a 15-pixel transparent border from drawBitmap and toConformBit,
 * then zoomImage. A touch that stays still is reported as an elastic click instead.
 */
package com.nortaren.android.framework.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class WDGElasticView extends FrameLayout {
	private final String TAG = "WDGElasticView";
	private ElasticDataholder mElasticDataholder = new ElasticDataholder();
	private FrameLayout mFrameLayout;
	private WindowManager wm=null;
	/**
	 * Overlay window settings: full screen, anchored top-left, translucent and drawn at 80%
	 * opacity.
	 */
	private WindowManager.LayoutParams params=new WindowManager.LayoutParams();
	private PrimeviewTouchListener mPrimeviewTouchListener=new PrimeviewTouchListener();
	/**
	 * Screen coordinates of the prime view's center, recomputed at the start of each gesture; the
	 * trail starts here and returns here.
	 */
	private int[] center = new int[2];
	private boolean enable = true;
	private boolean alphaEnable = false;
	ScaleAnimation myAnimation_Scale;
    TranslateAnimation myAnimation_Translate;
    /**
     * When true, separate view lists are shown for downward and upward drags instead of one shared
     * list.
     */
    private boolean diffLayout = false;
    /**
     * Set once the overlay has been removed for the current gesture, so onDetachedFromWindow
     * removes it only when the gesture did not.
     */
    private boolean isRemove = false;
	public WDGElasticView(Context context)
    {
        super(context);
        diffLayout = false;
        initView();
    }
    public WDGElasticView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Read with no namespace; any value other than a case-insensitive "true" keeps single-list
        // mode.
        String diffLayoutAttr = attrs.getAttributeValue(null, "diffLayout");
        if(diffLayoutAttr != null && diffLayoutAttr.equalsIgnoreCase("true")){
        	diffLayout = true;
        }else
        	diffLayout = false;
        initView();
    }
    public WDGElasticView(Context context, boolean isDiff)
    {
        super(context);
        diffLayout = isDiff;
        initView();
    }
    public void initView()
    {
    	mFrameLayout =new FrameLayout(getContext());
    	wm= (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    	params.type=WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        params.width = WindowManager.LayoutParams.FILL_PARENT;
        params.height = WindowManager.LayoutParams.FILL_PARENT;
        params.alpha = 0.8f;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.format = PixelFormat.TRANSLUCENT;
    }
    public void setElasticListViewListener(ElasticDataholder.ElasticListViewListener mElasticListViewListener) {
        this.mElasticDataholder.mElasticListener = mElasticListViewListener;
    }
    public void setPrimeView(View v)
    {
    	mElasticDataholder.setPrimeView(v);
    	// Because onTouch consumes events it handles, the click listener fires only when onTouch
    	// declines them, as when disabled or with fewer than two elastic views; otherwise
    	// ACTION_UP reports the click itself.
    	v.setOnTouchListener(mPrimeviewTouchListener);
    	v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Log.d("widgetdev", "in onclicklistener");
				 mElasticDataholder.elasticClick();
			}
		});
    }
    public void setScaleAnimation(ArrayList<View> elv){
	    float a;
	    for(int i=0;i<elv.size();i++){
	    	float count=elv.size();
	    	// Scale runs linearly from 2/3 for the first view to 1 for the last; with four views:
	    	// 0.667, 0.778, 0.889, 1.0.
	    	a=2.0f/3.0f+(float)i/(3.0f*(count-1.0f));
	    	Log.d("kkk","a is: "+ a);
	        myAnimation_Scale = new ScaleAnimation(1.0f, a, 1.0f, a,
	               Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        myAnimation_Scale.setInterpolator(new AccelerateInterpolator());
			AnimationSet aa = new AnimationSet(true);
			aa.setFillAfter(true);
			aa.addAnimation(myAnimation_Scale);
			// Zero duration with fill-after applies the scale at once and keeps it.
			aa.setDuration(0);
			elv.get(i).startAnimation(aa);
	    }
    }
    public void setTranslateAnimation(ArrayList<View> elv){
    	
    }
    // refresh the elastic views held by the data holder
    public void updateElasticView() {
      mElasticDataholder.updateElasticView();
    }
    
    public void setEnable(boolean isenable){
    	enable = isenable;
    }
    
    public void setAlphaEnable(boolean isenable){
    	alphaEnable = isenable;
    }
    
    /**
     * Lays the view out at its current size, builds its drawing cache and returns a bitmap made
     * from it, or null when no cache was produced; a view not yet laid out has zero width and
     * height here.
     */
    public Bitmap view2Bitmap(View v){
    	v.setDrawingCacheEnabled(true);
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        int width = v.getWidth();
        int height = v.getHeight();
        Log.i(TAG, ".......width......." + width + "........hight....." + height);
        v.layout(0, 0, width, height);
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        Bitmap bitmap = cacheBitmap == null ? null : Bitmap.createBitmap(cacheBitmap);
        if(bitmap == null){
        	Log.i(TAG, "...........view to bitmap is null.............");
        	return null;
        }
        return bitmap;
        
    }
    
    /**
     * Scales both axes by the same factor with filtering; a null input yields null, so failures
     * earlier in the snapshot chain pass through.
     */
    public Bitmap zoomImage(Bitmap bmp, float scale){
        if(bmp == null)
        	return null;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }
    
    /**
     * Produces a transparent ARGB_8888 bitmap 30 pixels larger than bmp in each dimension, the
     * padded backing used by toConformBit.
     */
    public Bitmap drawBitmap(Bitmap bmp){
        if(bmp == null)
        	return null;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Bitmap bitmap1 = Bitmap.createBitmap(width + 30, height + 30, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap1);
        canvas.drawColor(0);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap1, 0, 0, paint);

        return bitmap1;
    }
    
    /**
     * Draws foreground at offset 15,15 on a new canvas the size of background; with drawBitmap's
     * padding, a 100x50 view lands centred in a 130x80 image with a 15-pixel clear border.
     */
    private Bitmap toConformBit(Bitmap background, Bitmap foreground) {
        if(background == null || foreground == null)
        	return null;
        int w = background.getWidth();
        int h = background.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(background, 0, 0, null);
        cv.drawBitmap(foreground, 0 + 15, 0 + 15, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return newb;

    }
    
    /**
     * Removal failures, such as when the overlay is not attached, are logged and reported as false
     * instead of thrown.
     */
    public boolean rmFrameLayout(){
    	boolean isRm = false;
    	try{
    		wm.removeView(mFrameLayout);
    		isRm = true;
    	}
    	catch(Exception e){
    		Log.i(TAG, "fail to remove framelayout" + e.toString());
    	}
    	return isRm;
    }
    
    public void recycleBitmap(Bitmap bmp){
    	Log.i(TAG, "....recycle bitmap.......");
    	if(bmp != null && !bmp.isRecycled())
    		bmp.recycle();
    }

    protected void onAttachedToWindow(){
    	super.onAttachedToWindow();
    	Log.i(TAG, "......onAttachedToWindow().......");
    }
    
    /**
     * Removes the overlay if the last gesture left it in the window, so it does not outlive this
     * view.
     */
    protected void onDetachedFromWindow(){
    	super.onDetachedFromWindow();
    	Log.i(TAG, "......isRemove......." + isRemove);
    	if(!isRemove){
    		rmFrameLayout();
    	}
    	Log.i(TAG, "......onDetachedFromWindow().......");
    }
    
	/**
	 * Per-gesture state machine for the prime view: the first event of a gesture initialises it,
	 * and ACTION_UP and ACTION_CANCEL clear isInitial so the next gesture re-reads the views.
	 */
	class PrimeviewTouchListener implements View.OnTouchListener{
		Bitmap bmp;
		private int mLastMotionX, mLastMotionY;
		private boolean performclick = false;
		/**
		 * Movement in pixels beyond which a touch stops counting as a click.
		 */
		private int SLOP = 8;
		/**
		 * isChange means the elastic views are not yet added for this gesture, needGetView that
		 * snapshots are not yet built, and unFinish that a view had zero width so the trail is
		 * incomplete.
		 */
		private boolean isChange = true;
		private boolean unFinish = false;
		/**
		 * 1 for a downward drag, 0 for upward, recomputed on each move.
		 */
		private int updown = -1;
		private int count = 0;
		private TranslateAnimation lastanim = null;
		private View lastview = null;
		private boolean isInitial = false;
		private boolean needGetView = true;
		ArrayList<View> myListView = new ArrayList<View>();
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			Log.d(TAG, "elastic on touch, isInitial:" + isInitial + " ,enable:" 
					+ enable + " ,diffLayout:" + diffLayout);
			// Returning false leaves the event to other handlers, including the click listener.
			if (mElasticDataholder.mElasticListener == null) {
                Log.d(TAG,"mElasticListener is null");
                return false;
            }
			if(!enable){
				return false;
			}
			// A trail needs at least two views, since positions divide by count - 1.
			if (mElasticDataholder.getCount()<2) {
                return false;
			}
			int eventaction=event.getAction();
			int vx = (int) event.getRawX();
			int vy = (int) event.getRawY();
			if(!isInitial){
				count = 0;
				ViewParent scroll = v.getParent();
				if(scroll != null)
					scroll.requestDisallowInterceptTouchEvent(true);
				mElasticDataholder.getPrimeView().getLocationOnScreen(center);
				center[0] += mElasticDataholder.getPrimeView().getWidth() / 2;
				center[1] += mElasticDataholder.getPrimeView().getHeight() / 2;
				if(!diffLayout){
					if(!mElasticDataholder.updateElasticView())
						return false;
					count = mElasticDataholder.elasticlistView.size();
				}
				else{
					if(!mElasticDataholder.updateDownElasticView()){
						Log.d(TAG, "elastic line 250");
						return false;
					}
					if(!mElasticDataholder.updateUpElasticView()){
						Log.d(TAG, "elastic line 250");
						return false;
					}
					
					// Down and up lists are added by the same index loop, so they must match in
					// size.
					if(mElasticDataholder.elasticlistDownView.size() != mElasticDataholder.elasticlistUpView.size()){
						Log.d(TAG, "elastic line 253");
						return false;
					}
					count = mElasticDataholder.elasticlistDownView.size();
					Log.d(TAG, "elastic line 257, count: " + count);
				}
				isInitial = true;
			}
			else{
				// A count below 2 after initialisation aborts and forces re-initialisation on the
				// next event.
				if(count < 2){
					isInitial = false;
					return false;
				}
			}
			switch(eventaction){
			case MotionEvent.ACTION_DOWN:
				isChange = true;
				performclick = true;
				needGetView = true;
				unFinish = false;
				isRemove = false;
				Log.d(TAG, "elastic motionevent action down");
				try{
					// Adding fails if the overlay is still attached from an earlier gesture; the
					// error is logged and the attached overlay is reused.
					wm.addView(mFrameLayout,params);
				}catch(Exception e){
					Log.i(TAG, "fail to add framelayout" + e.toString());
				}
				mFrameLayout.removeAllViews();
				mFrameLayout.setVisibility(INVISIBLE);
				mLastMotionX = vx;
				mLastMotionY = vy;
				ret = true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (performclick&&
					   (Math.abs(vx-mLastMotionX) > SLOP
						   || Math.abs(vy - mLastMotionY) > SLOP))
				{
					performclick = false;
				}
				if(!performclick){
					Log.d("PrimeviewTouchListener","ontouch evnet move occurs");
					// A positive vertical delta from the down point means the finger moved down.
					updown = (vy - mLastMotionY) > 0 ? 1 : 0;
					// On the first move past the slop the trail starts: the listener is told, and
					// the list matching the mode and direction is added to the overlay.
					if(isChange){
						Log.d(TAG, "ischange is ture");
						mElasticDataholder.elasticStart();
						isChange = false;
						for(int i = 0; i < count; i ++){
							if(!diffLayout)
								mFrameLayout.addView(mElasticDataholder.elasticlistView.get(i));
							else if(updown == 1)
								mFrameLayout.addView(mElasticDataholder.elasticlistDownView.get(i));
							else
								mFrameLayout.addView(mElasticDataholder.elasticlistUpView.get(i));
								
						}
					}
					if(needGetView){
						myListView.clear();
						// snapshot each child into a scaled image view, smaller ones first
						for (int i = 0; i < mFrameLayout.getChildCount(); i++) {
							
							// An unmeasured child cannot be snapshotted, so the move is dropped
							// with unFinish set; needGetView stays true, so the next move retries.
							if(mFrameLayout.getChildAt(i).getWidth() == 0){
								Log.i(TAG, "***************width = 0***************");
								unFinish = true;
								return false;
							}
							
							// Same ramp as setScaleAnimation: with three children the factors are
							// 0.667, 0.833 and 1.0.
							float a = 2.0f / 3.0f + (float) i / (3.0f * (mFrameLayout.getChildCount() - 1));
							ImageView iv = new ImageView(getContext());
							WindowManager.LayoutParams params = new WindowManager.LayoutParams();
							params.width = (int) (mFrameLayout.getChildAt(i).getWidth() * a);
							params.height = (int) (mFrameLayout.getChildAt(i).getHeight() * a);
							iv.setLayoutParams(params);
							
							Bitmap view = view2Bitmap(mFrameLayout.getChildAt(i));
							
							// Snapshot chain: pad with a 15-pixel transparent border, then scale
							// by a.
							bmp = zoomImage(toConformBit(drawBitmap(view), view), a);
							
							if(bmp == null){
								Log.i(TAG, "can't get the resized view");
								recycleBitmap(view);
								return false;
							}
							
					    	iv.setImageBitmap(bmp);
					    	myListView.add(iv);
					    	unFinish = false;
					    	recycleBitmap(view);
						}
						mFrameLayout.removeAllViews();
						// replace the original children with their snapshots
						for(int i = 0; i < myListView.size(); i ++){
							mFrameLayout.addView(myListView.get(i));
						}
						needGetView = false;
						mFrameLayout.setVisibility(VISIBLE);
						// The prime view is hidden while its trail is shown and made visible again
						// when the gesture ends.
						mElasticDataholder.getPrimeView().setVisibility(INVISIBLE);
					}
					if(count > 1){
						// spread the children evenly between the prime view center and the touch point
						int ax=(vx-center[0])/(count-1);
						int ay=(vy-center[1])/(count-1);
						float[] alphas = mElasticDataholder.getTransparency();
						for(int i = 0; i < count; i ++){
							View tempview = mFrameLayout.getChildAt(i);
							if(tempview.getWidth() == 0){
								Log.i(TAG, "**********tempview.getWidth()==0*********");
								// A zero-width child is made nearly invisible and skipped, and
								// unFinish marks the trail as incomplete.
								tempview.setAlpha(0.01f);
								unFinish = true;
								continue;
							}
							// Per-view alphas from the data holder apply only when alpha is
							// enabled; otherwise views are fully opaque.
							if(alphas != null && alphaEnable){
								Log.i(TAG, "**********a[i]*********" + alphas[i]);
								tempview.setAlpha(alphas[i]);
							}else
								tempview.setAlpha(1);
							int startX = ax*i- tempview.getWidth() / 2+center[0];
							int startY = ay*i- tempview.getHeight() / 2+center[1];
							unFinish = false;
							tempview.layout(startX, startY, startX + tempview.getWidth(), startY + tempview.getHeight());
							tempview.invalidate();
						}
					}
				}
				ret = true;
				break;
			case MotionEvent.ACTION_UP:
				isInitial = false;
				Log.d(TAG, "ontouch evnet up occurs");
				Log.i(TAG, "..performclick.." + performclick + "..unFinish.." + unFinish + "..needGetView.." + needGetView);
				// Three endings: a tap reports a click, an incomplete trail is simply dismissed,
				// and otherwise the trail animates back.
				if(performclick){
					Log.d("widgetdev", "actionup onclick");
					mElasticDataholder.elasticClick();
					performclick=true;
					if(rmFrameLayout()){
					}
					isRemove = true;
				}
				else if(unFinish || needGetView){
					if(rmFrameLayout()){
					}
					isRemove = true;
					mElasticDataholder.getPrimeView().setVisibility(VISIBLE);
				}
				else{
					int[] destloc = new int[2];
					// Child 0 is already centred on the prime view, so only later children
					// animate.
					for(int i = 1; i < count; i ++){
						AnimationSet anim = new AnimationSet(true);
						View destview =mFrameLayout.getChildAt(i);
						destview.getLocationOnScreen(destloc);
						// Each view is moved to the center at once, and its translation starts at
						// the old offset and runs to 0, so it appears to slide back over 1000 ms.
						destview.layout(center[0] - destview.getWidth() / 2, center[1] - destview.getHeight() / 2,
								center[0] + destview.getWidth() / 2, center[1] + destview.getHeight() / 2);
						destview.invalidate();
						TranslateAnimation desttrans = new TranslateAnimation(destloc[0] - center[0] + destview.getWidth() / 2, 0, destloc[1] - center[1] + destview.getHeight() / 2, 0);
						anim.addAnimation(desttrans);
						
						anim.setFillAfter(true);
						anim.setDuration(1000);
						destview.setAnimation(anim);
						
						// Reassigned on every pass; only the last pass's values, the last child
						// and its bounce, are used.
						lastview = mFrameLayout.getChildAt(count-1);
						// A 26-pixel offset bounced back into place after the last view has
						// returned.
						lastanim = new TranslateAnimation(26, 0, 26, 0);
						lastanim.setInterpolator(new BounceInterpolator());
						lastanim.setDuration(1000);
						lastanim.setAnimationListener(new Animation.AnimationListener(){
							@Override
							public void onAnimationEnd(Animation arg0) {
								// After a further 300 ms the prime view reappears and the overlay
								// is removed; if a drag started, elasticEnds is reported.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										mElasticDataholder.getPrimeView().setVisibility(View.VISIBLE);
										if(rmFrameLayout()){
										}
										isRemove = true;
										if(!isChange)
											mElasticDataholder.elasticEnds();
									}
								}, 300);
								
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}
							@Override
							public void onAnimationStart(Animation arg0) {
								
							}
						});
						if(i == count - 1){
							// bounce the last view once the final return animation ends
							desttrans.setAnimationListener(new Animation.AnimationListener(){
								@Override
								public void onAnimationEnd(Animation arg0) {
									lastview.setAnimation(lastanim);
									lastview.startAnimation(lastanim);
								}
								@Override
								public void onAnimationRepeat(Animation arg0) {
								}
								@Override
								public void onAnimationStart(Animation arg0) {
								}
								
							});
						}
						anim.startNow();
					}
				}
				ret = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				isInitial = false;
				// elasticEnds is reported only when elasticStart was, that is, when a drag began.
				if(!isChange){
					mElasticDataholder.elasticEnds();
				}
				Log.d("PrimeviewTouchListener","ontouch evnet cancel occurs");
				mElasticDataholder.getPrimeView().setVisibility(VISIBLE);
				if(rmFrameLayout()){
				}
				isRemove = true;
				ret = true;
				break;
			default:
				ret = true;
				break;
			}
			return ret;
		}
	}
	
	
}
