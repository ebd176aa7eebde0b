/*
 * Layers touch effects over ListView scrolling: a press that shrinks the touched row and tilts its
 * neighbours, a damped overscroll that springs back on release, an overshoot when a fling reaches
 * either end, a two-finger pinch that squeezes a range of rows into thin strips, and a sideways
 * swipe that fades and collapses a row. Touch events reach the gesture detector first, and it
 * calls back into the listener methods here; events it does not claim fall through to ListView.
 * Squeezed ranges live in mPinchPoint and are read on every draw and layout, so setAdapter, which
 * creates that list, must run before any drawing or touch.
 */
package com.nortaren.android.framework.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the gesture listener itself, so the detector built in the field below reports press,
 * scroll, fling, pinch and swipe-remove events straight back into this view.
 */
public class WDGNortarenListView extends ListView implements OnNortarenGestureListener{
    
	
	static final String TAG = "NortarenListView";
	/**
	 * Values stored in mAnimationEndReason to record what ended the press effect: a release, a
	 * scroll that lost a neighbour, or a pinch.
	 */
	static final int ACTION_UP = 0;
	static final int ACTION_SCROLL = 1;
	static final int ACTION_PINCH = 2;
	/**
	 * Values for mAnimationStartReason: start the press effect in onDown, or in onScroll using the
	 * scroll's first event.
	 */
	static final int START_ANIMATION_WHEN_DOWN = 0;
	static final int START_ANIMATION_WHEN_SCROLL = 1;
	
	
	private int mWindowHeight = 0;
	
	private Context mContext = null;
	
	/** Position of the touched item */
	private int mMotionPosition = AdapterView.INVALID_POSITION;
	/** Duration of the 3D effect animations */
	private int mDuration = 300;
	/** Duration of the bounce back animation */
	private int	mBounceDuration = 300;
	/** Animation for the item above the touched one */
	private UpAnimation mUpAnimation = null;
	/** Animation for the item below the touched one */
	private DownAnimation mDownAnimation = null;
	
    /**
     * True from a successful startAnimation until stopAnimation clears it; every caller checks it
     * before stopping, so the release animations run once per press.
     */
    private boolean isAnimation = false;
    /**
     * Each flag is false while its neighbour's tilt is applied and turns true when the resume
     * animation ends, when the clear runnable fires, or when onScroll drops that neighbour; a new
     * press effect starts only when both are true.
     */
    private boolean isUpAnimationEnd = true; 
    private boolean isDownAnimationEnd = true;
	/** true: 3D effect on, false: 3D effect off */
	private boolean is3DEffectEnable = true;
	/** true: bounce effect allowed, false: bounce effect not allowed */
	private boolean isBounceEffectEnable = true;
	/** 3D effect scale rate */
	private float mScaleRate = 0.95f;
	/** 3D effect skew rate */
	private float m3DEffectRate = 0.98f;
	/** Maximum over scroll length of the bounce effect */
	private int mMaxBounceLength = 80;
	
	/**
	 * Saved at press time so stopAnimation compares against the same row numbering that
	 * startAnimation used, even if the list has scrolled since.
	 */
	private int mFirstVisiblePosition = 0;
    private View mTouchview = null;
    private View mUpView = null;
    private View mDownView = null;
    private int mAnimationStartReason = START_ANIMATION_WHEN_DOWN;
    /**
     * -1 means no end reason yet; onScroll will not restart the effect while this holds
     * ACTION_SCROLL.
     */
    private int mAnimationEndReason = -1;
    
	/**
	 * Wraps the caller's adapter; setAdapter gives this wrapper to ListView, so rows can be the
	 * wrapper's item views, which carry a shadow.
	 */
	private NortarenAdapter mAdapter = null;
	private Handler mHandler = null;
	/**
	 * Posted by stopAnimation as a fallback that resets both neighbours; the resume listeners
	 * remove it once both end flags are true.
	 */
	private Runnable mClearRunnable = null;
	/**
	 * mPreY is the last touch Y and mDelY is the change between the last two move events, positive
	 * when the finger moves up.
	 */
	private int mPreY = 0;
	private int mDelY = 0;
	/**
	 * isActionUp marks a release and isBackAnimationStart is true while the spring-back animator
	 * runs; together they stop onOverScrolled from starting a second spring-back.
	 */
	private boolean isActionUp = false;
	private boolean isBackAnimationStart = false;
	/**
	 * Set once the overscroll in that direction reaches mMaxBounceLength, so further drag in the
	 * same direction is not applied.
	 */
	private boolean isUpOverEnd = false;
	private boolean isDownOverEnd = false;
	/**
	 * Latest scroll offset seen by onOverScrolled; the spring-back animator multiplies it by a
	 * value falling from 1 to 0.
	 */
	private int mScrollY = 0;
	
	/**
	 * True between onPinchStart and onPinchStop; layout resizing and the skew in
	 * getChildStaticTransformation apply only while it is set.
	 */
	private boolean	mPinchStart = false;
	/**
	 * Adapter positions bounding the pinched rows, ordered first <= second by onPinchStart; both
	 * stay -1 until the first pinch.
	 */
	private int mFirstPinchPoint = -1;
	private int mSecondPinchPoint = -1;
	private boolean mPinchEnable = true;
    /** Transition width*/
	private float mTransitionWidth = 0;
	/**
	 * Running total of finger closing distance during a pinch, kept at or above 0; moveTouch
	 * divides it by the view height to get mRate.
	 */
	private int mUnboundedScrollY = 0;
	/** Pinch compression rate, 0 when not compressed */
	private float mRate = 0;
	/**
	 * Share of child width used for the largest sideways shift: with a 1000 px row and mRate 0.5,
	 * deltaX = 0.5 * 60 * 2 = 60 px.
	 */
	private float mWidthCompressRate = 0.06f; 	
	private NortarenGestureDetector mNortarenGestureDetector = new NortarenGestureDetector(this);
	
	
	//Remove
	private boolean	mRemoveEnable = true;
	/**
	 * True while the collapse animator runs; onRemoveStart refuses a new swipe until it clears.
	 */
	private boolean	mRemoveMoving = false;
	/**
	 * Release threshold for removal, and the span over which the swiped row fades linearly: at 150
	 * px the alpha is 0.5, at 300 px or more it is 0.
	 */
	private float mRemoveDistance = 300;
	/**
	 * The row being swiped, set by onRemoveStart and cleared when a slide-back finishes.
	 */
	private ViewGroup mRemoveItem;
	/**
	 * Horizontal offset of the swiped row, stepped toward 0 by the slide-back runnable and scaled
	 * down by the collapse animator.
	 */
	private float mRemoveItemScrollX = 0;
	private int mLastRemoveAnimaHight = 0;
	
	//FlingOver
	private float mFlingRate = 0.2f;
	/**
	 * Upper limit in pixels for the fling overshoot in either direction.
	 */
	private int mMaxFilingOver = 400;
	private boolean mFlingOverEnable = true;
	/**
	 * Signed overshoot: positive scrolls past the bottom, negative past the top; both mAnim steps
	 * read it on every frame.
	 */
	private int mFlingOverY;
	/**
	 * Position of the leading-edge row whose remaining height is already counted in
	 * mFlingDistance.
	 */
	private int mLastFling;
	/**
	 * True for velocityY <= 0, a finger moving up, so the list travels toward its last row.
	 */
	private boolean mDownFling;
	/**
	 * True from onFling until the end row is reached; onScrollChanged tracks distance only while
	 * it is set, and a new ACTION_DOWN clears it.
	 */
	private boolean mFling;
	/**
	 * Pixels the list must travel from the fling start until the end row is fully shown, grown as
	 * rows come into view.
	 */
	private int mFlingDistance;
	private long mFlingStartTime;
	/**
	 * Travel and duration predicted from the fling velocity, compared with what actually happened
	 * once the end is reached.
	 */
	private int mSplineFlingDistance;
	private int mSplineFlingDuration;
	/**
	 * Two steps played in sequence: scroll out to mFlingOverY, then back to 0.
	 */
	AnimatorSet mAnim = new AnimatorSet();
	/**
	 * Mirrors whether mAnim is running, so onOverScrolled leaves the scroll position to it.
	 */
	boolean isFlingAnimationStart = false;
	
	//Pinch
	private int DefaultUnablePoint = 0;
	private Boolean mUnablePoint = false;
	/**
	 * Row heights captured at the first layout after onPinchStart, indexed by position minus
	 * mFirstPinchPoint; 0 means not captured yet.
	 */
	int[] mHeightList;
	/**
	 * Squeezed ranges; each map holds its inclusive bounds as decimal strings under
	 * "firstPinchPoint" and "secondPinchPoint", and addPinchPoint merges overlapping ranges into
	 * one.
	 */
	ArrayList<HashMap<String, Object>> mPinchPoint;
	private static final float INFLEXION = 0.35f;
    /**
     * Equals ln 0.78 / ln 0.9, about 2.358; with INFLEXION and PHYSICAL_COEF it shapes the
     * predicted fling curve.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    private float mFlingFriction = ViewConfiguration.getScrollFriction();
    /**
     * Static and set by initFromContext, so the last context any instance passed in sets it for
     * all instances.
     */
    private static float PHYSICAL_COEF;
	
	
    /**
     * <p>Ctor for this class. </p>
     * @param context
     */
    public WDGNortarenListView(Context context) {
        super(context);
    	init(context);
    }
    
    /**
     * <p>Ctor for this class. </p>
     * @param context
     * @param attrs
     */
    public WDGNortarenListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * All three constructors end in init, so every instance gets the same listeners, adapter
     * wrapper and fling constant.
     */
    public WDGNortarenListView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Converts density to pixels per inch and builds the deceleration constant: density 2 gives
     * ppi 320 and about 9.807 * 39.37 * 320 * 0.84 ≈ 103,781.
     */
    static void initFromContext(Context context) {
        final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
        PHYSICAL_COEF = SensorManager.GRAVITY_EARTH   // g (m/s^2)
                         * 39.37f                     // inch/meter
                         * ppi
                         * 0.84f;                     // look and feel tuning
    }
    
    
    
	private void init(Context context) {
		// Without this, getChildStaticTransformation is not consulted while drawing and the pinch
		// skew never shows.
		this.setStaticTransformationsEnabled(true);		
		// Keeps onOverScrolled running even when the content fits the view, so the bounce works on
		// short lists.
		this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		mContext = context;
		DisplayMetrics dm = getResources().getDisplayMetrics();
    	mWindowHeight = dm.heightPixels;
    	Log.d(TAG,"mWindowHeight:"+mWindowHeight);
		// Built before any setAdapter call, which only hands it the caller's adapter.
		mAdapter = new NortarenAdapter(mContext);
		
		mHandler = new Handler();
		mClearRunnable = new Runnable()
		{
			@Override
			public void run() {
				clearState();
			}
		};
		// mode 1: change animation, mode 2: resume animation
		mUpAnimation = new UpAnimation();
		// Change mode only clears the end flag; resume mode clears the row's animation, returns
		// its shadow to normal and, once both sides are done, cancels the fallback runnable.
		mUpAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d(TAG,"mUpAnimation onAnimationRepeat");
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (mUpAnimation.mMode == UpAnimation.MODE_CHANGE_ANIM)
				{                          
	                isUpAnimationEnd = false;
				}
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d(TAG,"mUpAnimation  end" + mUpAnimation.mMode);
				if (mUpAnimation.mMode == UpAnimation.MODE_RESUME_ANIM)
				{
					Log.d(TAG,"mUpAnimation MODE_RESUME_ANIM end");
					if (mUpView != null)
					{
						mUpView.clearAnimation();
						if (mUpView instanceof NortarenAdapter.NortarenItemView)
						{
							((NortarenAdapter.NortarenItemView)mUpView).getShadow().setState(ShadowView.NORMAL);
						}
					}

                    isUpAnimationEnd = true;
                    if ((isUpAnimationEnd == true) && (isDownAnimationEnd == true))
                    {
                        mHandler.removeCallbacks(mClearRunnable);
                    }
				}
			}
		}
		);
		
		mDownAnimation = new DownAnimation();
		// Same life cycle as the upper neighbour's listener, using the down flags and the lower
		// view.
		mDownAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.d(TAG,"mDownAnimation onAnimationRepeat");
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				if (mDownAnimation.mMode == DownAnimation.MODE_CHANGE_ANIM)
				{                             
				    isDownAnimationEnd = false;
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d(TAG,"mDownAnimation  end" + mDownAnimation.mMode);
                if (mDownAnimation.mMode == DownAnimation.MODE_RESUME_ANIM)
				{
					Log.d(TAG,"mDownAnimation MODE_RESUME_ANIM end");
					if (mDownView != null)
					{	
						mDownView.clearAnimation();
						if (mDownView instanceof NortarenAdapter.NortarenItemView)
						{
							((NortarenAdapter.NortarenItemView)mDownView).getShadow().setState(ShadowView.NORMAL);
						}
					}

                    isDownAnimationEnd = true;
                    if ((isUpAnimationEnd == true) && (isDownAnimationEnd == true))
                    {
                        mHandler.removeCallbacks(mClearRunnable);
                    }
				}
			}
		}
		);
		
		
		// Fling over animation: scroll out, then bounce back
		mAnim = new AnimatorSet();
		// Cancel and end both clear the flag, so onOverScrolled resumes control however the set
		// stops.
		mAnim.addListener(new AnimatorListenerAdapter( ) {
			@Override
			public void onAnimationStart(Animator animation) {
				isFlingAnimationStart = true;
	    	}
			@Override
			public void onAnimationCancel(Animator animation) {
				isFlingAnimationStart = false;
	    	}
			@Override
			public void onAnimationEnd(Animator animation) {
				isFlingAnimationStart = false;
	    	 }
			});
	    // Outward step lasting 100 ms; each frame scrolls to value * mFlingOverY, so with value
	    // 0.5 and mFlingOverY 120 it scrolls to 60.
	    ValueAnimator animUp = ValueAnimator.ofFloat(0, 1);
	    animUp.setDuration(100);
	    mAnim.setInterpolator(new DecelerateInterpolator(2.5f));
	    animUp.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
	    	@Override
	    	public void onAnimationUpdate(ValueAnimator animation) {
	    		Float value = (Float) animation.getAnimatedValue();
	    		int y = (int)((value) * mFlingOverY);
	    		WDGNortarenListView.this.scrollTo(0, y);
	    	}
	    });
	    
	    // Return step lasting 2000 ms, carrying the scroll from mFlingOverY back to 0.
	    ValueAnimator animDown = ValueAnimator.ofFloat(1, 0);
	    animDown.setDuration(2000);
	    animDown.setInterpolator(new BounceInterpolator());
	    animDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    @Override
	    public void onAnimationUpdate(ValueAnimator animation) {
	    	Float value = (Float) animation.getAnimatedValue();
	    	int y = (int)((value) * mFlingOverY);
	    	WDGNortarenListView.this.scrollTo(0, y);
	    	}
	    });
	    
	    // Plays out and back in order; because mFlingOverY is read per frame, it must be set
	    // before mAnim.start.
	    mAnim.play(animUp).before(animDown);
        
        initFromContext(context);
		
	}
   
	/**
	 * Every call also replaces the squeezed ranges with an empty list, so previous ranges are
	 * dropped along with the old data.
	 */
	public void setAdapter(ListAdapter adapter) {
		mAdapter.setAdapter(adapter);
		super.setAdapter(mAdapter);
		
		mPinchPoint = new ArrayList<HashMap<String, Object>>();
	}
    
    
    /**
     * <p> Called whenever a touch event is dispatched to this view, </p>
     * @param ev
     * @return  true if this view is interested in this touch event. false
     *          if this event should be passed as normal.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result;
		// When removal is on and the detector claims the event, the list intercepts it so the rows
		// stop receiving the swipe.
		if (mRemoveEnable && mNortarenGestureDetector.onInterceptTouchEvent(ev))
		{
			result = true;
		}
		else
		{
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// A new touch ends fling distance tracking left over from an earlier fling.
					mFling = false;
					break;
				default:
					break;
			}
			result = super.onInterceptTouchEvent(ev);
		}
		return  result;
    }

    /**
     * <p>Called whenever a touch event is dispatched to this view, </p>
     * @param ev
     * @return  true if this view is interested in this touch event. false
     *          if this event should be passed as normal.
     */
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Events the detector consumes skip ListView entirely, so no normal scroll or click
		// handling runs for them.
		if ((mPinchEnable || mRemoveEnable) && mNortarenGestureDetector.onTouchEvent(ev))
		{
			return result;
		}
		else
		{
			switch(ev.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				    if (isBounceEffectEnable)
    				{
    				    mPreY = (int)ev.getY();
    				    isActionUp = false;
    				}	
					break;
				// ACTION_UP has no break and falls into the cancel branch, so both share the
				// release handling.
				case MotionEvent.ACTION_UP:
					Log.i(TAG,"MotionEvent.ACTION_UP");
				case MotionEvent.ACTION_CANCEL:
					Log.i(TAG,"MotionEvent.ACTION_CANCEL");
				    // Releasing ends the press effect and records ACTION_UP as the reason.
				    if (is3DEffectEnable)
					{
						if (isAnimation)
						{
							stopAnimation();
						}
						mAnimationEndReason = ACTION_UP;
					}
					
					
				    if (isBounceEffectEnable)
					{
					    // Arms the spring-back for the next onOverScrolled call and zeroes the
					    // deltas so no drag step is applied after release.
					    isActionUp = true;
					    mDelY = 0;
					    mPreY = 0;
					}
				    
				    
					break;
				case MotionEvent.ACTION_MOVE:
				    if (isBounceEffectEnable)
				    {    				    
					    int Y = (int)ev.getY();	
					    Log.d(TAG,"mPreY:" + mPreY + "Y:" + Y);
					    // Previous Y minus current: a finger moving from 300 to 280 gives mDelY =
					    // 20, which the overscroll code halves before applying.
					    mDelY = mPreY - Y;
					    mPreY = Y;
				    }
					break;
				default: 
				    break;

			}
			result = super.onTouchEvent(ev);
			return result;
		}
    }
	
	private boolean startAnimation(MotionEvent ev)
	{
		boolean result = false;
    	// A transparent selector keeps the press highlight from drawing over the scaled row.
    	setSelector(new ColorDrawable(0));

        int x = (int)ev.getX(); 
        int y = (int)ev.getY();
        mFirstVisiblePosition = this.getFirstVisiblePosition();
        // Refuses touches outside any row and on squeezed rows, which are too thin to animate.
        mMotionPosition = this.pointToPosition(x,y);
        Log.i(TAG,"the pos is:"+mMotionPosition);
        if ((mMotionPosition == AdapterView.INVALID_POSITION) || isCompressed(mMotionPosition)) 
        {                  
            return false;
        }
        else
        {
        	// Child index is adapter position minus first visible: with first visible 10 and touch
        	// on 12, the touched child is 2, above is 1, below is 3.
        	mTouchview = this.getChildAt(mMotionPosition - mFirstVisiblePosition); 
        	if (mTouchview==null || !mTouchview.isShown())
        	{
        		return false;
        	}
            startscaleAnimation(mTouchview); 

            // No upper neighbour when the touched row is the first visible one; no lower neighbour
            // when it is the adapter's last row.
            if (mMotionPosition != mFirstVisiblePosition)
            {             
                mUpView = this.getChildAt(mMotionPosition - mFirstVisiblePosition - 1);
                if (mUpView != null && mUpView.isShown())
                {
                    startUpAnimation(mUpView);
                }
            }

            if (mMotionPosition != (getCount()-1))
            {                
                mDownView = this.getChildAt(mMotionPosition - mFirstVisiblePosition + 1);
                if (mDownView != null && mDownView.isShown())
                {
                	startDownAnimation(mDownView);
                }
            }
     
            // Marked as animating even if neither neighbour started, so stopAnimation still
            // reverses the scale.
            isAnimation = true;
            result = true;
        } 
		
        return result;
	}
	
	private boolean stopAnimation()
	{
		boolean result = false;
        isAnimation = false;
        if (mTouchview != null)
        {
        	stopscaleAnimation(mTouchview);

            // Uses the same position tests as startAnimation so only neighbours that could have
            // been tilted are resumed.
            if (mMotionPosition != mFirstVisiblePosition)
            {
            	stopUpAnimation(mUpView);
            }
            
            if (mMotionPosition != (getCount()-1))
            {
            	stopDownAnimation(mDownView);
            }
            
        	// A missing or hidden neighbour never gets a resume end callback, so its flag is set
        	// here or the next press would be blocked.
        	if (mUpView == null || !mUpView.isShown())
        	{
        		isUpAnimationEnd = true;
        	}
        	
        	if (mDownView == null || !mDownView.isShown())
        	{
        		isDownAnimationEnd = true;
        	}
            // Fallback reset a little after the resume animations should finish: 500 ms at the
            // default duration.
            mHandler.postDelayed(mClearRunnable,mDuration + 200);    
            result = true;
        }
        return result;
	}
	
	private boolean startscaleAnimation(final View v)
	{
		boolean result = true;

        if (v == null)
        {
            result = false;
        }
        else
        {
        	// Shrinks around the row's centre: 0.95 turns a 400 x 100 row into 380 x 95;
        	// fill-after holds that size until the reverse scale starts.
        	Animation scaleAnimation = new ScaleAnimation(1,mScaleRate,1,mScaleRate,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
    		if (scaleAnimation == null)
    		{
    			result = false;
    		}
    		else
    		{
    			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
    				public void onAnimationStart(Animation animation)
    				{
    				}
    				
    				public void onAnimationRepeat(Animation animation)
    				{
    				}
    				
    				public void onAnimationEnd(Animation animation)
    				{ 
    				}
    			});

        		if (scaleAnimation == null)
        		{
        			result = false;
        		}
        		else
        		{
        			scaleAnimation.setFillAfter(true);
        			scaleAnimation.setDuration(mDuration);
        			v.startAnimation(scaleAnimation); 
        		}
    		}
        }
		return result;
	}
	
	private boolean stopscaleAnimation(final View v)
	{
		boolean result = true;
        
        if (v == null)
        {
            result = false;
        }
        else
        {
    		// Grows back from mScaleRate to full size; clearing the animation at the end removes
    		// the held transform from the row.
    		Animation scaleAnimation = new ScaleAnimation(mScaleRate,1,mScaleRate,1,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
			scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation)
				{         
				}
				
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
                    v.clearAnimation();
				}
			});

    		if (scaleAnimation == null)
    		{
    			result = false;
    		}
    		else
    		{    			
    			scaleAnimation.setFillAfter(true);
    			scaleAnimation.setDuration(mDuration);
    			v.startAnimation(scaleAnimation); 
    		}
        }
        return result;
	}
	
	private boolean startUpAnimation(View v)
	{
		boolean result = false;
		if (v != null && v.isShown())
		{                  
			Log.i(TAG, "startUpAnimation");
			Rect outRect = new Rect();
		    // The shadow gets the row's drawing bounds and fades in from 0 to 1 over the same
		    // duration as the tilt.
		    v.getDrawingRect(outRect);
		    if (v instanceof NortarenAdapter.NortarenItemView)
			{   
				((NortarenAdapter.NortarenItemView)v).getShadow().setDrawingRect(outRect);
				((NortarenAdapter.NortarenItemView)v).getShadow().setState(ShadowView.UP);
				((NortarenAdapter.NortarenItemView)v).getShadow().setAlphaRange(0, ShadowView.MAX_ALPHA);
			}
			
			Animation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(mDuration);
			if (v instanceof NortarenAdapter.NortarenItemView)
			{   
				((NortarenAdapter.NortarenItemView)v).getShadow().startAnimation(alphaAnimation);
			}
			                    
            // The tilt animation object is shared, so any earlier run on this row is cleared
            // before it is reused.
            v.clearAnimation();

	        if (mUpAnimation == null)
	        {
	            result = false;
	        }
	        else
	        {                        	    
	    		// Corners as x,y pairs: top-left, top-right, bottom-left, bottom-right. The top
	    		// edge stays put and the bottom edge is pulled in: width 500 at rate 0.98 puts the
	    		// bottom corners at x 10 and 490, narrowing the edge next to the pressed row.
	    		float[] srcArray = {0, 0, v.getWidth(), 0, 0, v.getHeight(), v.getWidth(), v.getHeight()};
	    		float[] dstArray = {  0, 	   	0, 
	    							  v.getWidth(), 0,  								 
	    		                      (1 - m3DEffectRate)*v.getWidth(), v.getHeight(),
	    		                      m3DEffectRate*v.getWidth(), v.getHeight()};

	    		mUpAnimation.setValues(srcArray,dstArray);
	        	mUpAnimation.setDuration(mDuration);            
	    		// Change mode makes the listener clear isUpAnimationEnd when the animation starts.
	    		mUpAnimation.setMode(UpAnimation.MODE_CHANGE_ANIM);
	    		v.startAnimation(mUpAnimation); 
	    		result = true;
	        }
		}
		return result;
	}
	
	private boolean stopUpAnimation(View v)
	{
		boolean result = false;
        if (v == null)
        {
        	Log.i(TAG, "mUpView is null");
        }
        else if (mUpAnimation == null)
        {
        	Log.i(TAG, "mUpAnimation is null");
        }
        else
        {
    		Log.i(TAG, "stopUpAnimation");                     	    
    		// Resume mode makes the listener reset the shadow and set the end flag when this run
    		// finishes; the shadow fades out meanwhile.
    		mUpAnimation.setMode(UpAnimation.MODE_RESUME_ANIM);
    		mUpAnimation.setDuration(mDuration); 
    		v.startAnimation(mUpAnimation);
    		Rect outRect = new Rect();
    		v.getDrawingRect(outRect);
    		
    		Animation alphaAnimation = new AlphaAnimation(1, 0);
    		alphaAnimation.setDuration(mDuration);
    		if (v instanceof NortarenAdapter.NortarenItemView)
    		{
    			((NortarenAdapter.NortarenItemView)v).getShadow().setDrawingRect(outRect);
    			((NortarenAdapter.NortarenItemView)v).getShadow().startAnimation(alphaAnimation);
    		}

    		result = true;
        }
        return result;
	}
	
	private boolean startDownAnimation(View v)
	{
		boolean result = false;
		
		if (v != null && v.isShown())
		{
			Log.i(TAG, "startDownAnimation");
            // A null or hidden view, or no animation, leaves the result false and starts nothing.
            if (mDownAnimation == null)
    		{
            	result = false;	
    		}
    		else
    		{
	    		Rect outRect = new Rect();
	    		v.getDrawingRect(outRect);
	    		if (v instanceof NortarenAdapter.NortarenItemView)
	    		{   
	    			((NortarenAdapter.NortarenItemView)v).getShadow().setState(ShadowView.DOWN);
	    			((NortarenAdapter.NortarenItemView)v).getShadow().setAlphaRange(0, ShadowView.MAX_ALPHA);
	    		}
	    		Animation alphaAnimation = new AlphaAnimation(0, 1);
	    		alphaAnimation.setDuration(mDuration);
	    		if (v instanceof NortarenAdapter.NortarenItemView)
	    		{   
	    			((NortarenAdapter.NortarenItemView)v).getShadow().startAnimation(alphaAnimation);
	    		}

	    		// Mirror of the upper neighbour: the bottom edge stays put and the top edge is
	    		// pulled in by (1 - m3DEffectRate) of the width on each side, again narrowing the
	    		// edge next to the pressed row.
	    		float[] srcArray = {0, 0, v.getWidth(), 0, 0, v.getHeight(), v.getWidth(), v.getHeight()};
	    		float[] dstArray = {  (1 - m3DEffectRate)*v.getWidth(), 0,	      
	    		                      m3DEffectRate*v.getWidth(), 0, 
	    							  0, v.getHeight(), 
	    							  v.getWidth(), v.getHeight()};
	    		mDownAnimation.setValues(srcArray, dstArray);
	    		
				mDownAnimation.setDuration(mDuration); 	   
	    		mDownAnimation.setMode(DownAnimation.MODE_CHANGE_ANIM);
	    		v.startAnimation(mDownAnimation); 
	    		result = true;
    		}
		}
		return result;
	}
	
	private boolean stopDownAnimation(View v)
	{
		boolean result = false;
        if (v == null)
        {
        	Log.i(TAG, "mDownView is null");
        }
        else if (mDownAnimation == null)
        {
        	Log.i(TAG, "mDownAnimation is null");
        }
        else
        {
    		Log.i(TAG, "stopDownAnimation");    
            // Clears the held tilt first, then reruns the shared animation in resume mode so its
            // listener finishes the reset.
            v.clearAnimation();
    		mDownAnimation.setMode(DownAnimation.MODE_RESUME_ANIM);
    		mDownAnimation.setDuration(mDuration);
    		v.startAnimation(mDownAnimation);

    		Animation alphaAnimation = new AlphaAnimation(1, 0);
    		alphaAnimation.setDuration(mDuration);
    		if (v instanceof NortarenAdapter.NortarenItemView)
    		{
    			((NortarenAdapter.NortarenItemView)v).getShadow().startAnimation(alphaAnimation);
    		}   	    		
    		result = true;
        }
        return result;
	}
	
    @Override
    protected void dispatchDraw(Canvas canvas) {  
    	// Anti-aliasing and bitmap filtering smooth the edges of rows that are scaled, tilted or
    	// skewed.
    	canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
        super.dispatchDraw(canvas);
    }
    
    
	private void clearState()
    {
    	// Only a side whose shared animation is in resume mode is reset, so a new press that
    	// switched a side back to change mode is left alone.
    	if (mUpAnimation.mMode == UpAnimation.MODE_RESUME_ANIM)
		{
			Log.d(TAG,"mUpAnimation MODE_RESUME_ANIM clearState");
			if (mUpView!=null)
			{
			    mUpView.clearAnimation();
				if (mUpView instanceof NortarenAdapter.NortarenItemView)
				{
					((NortarenAdapter.NortarenItemView)mUpView).getShadow().setState(ShadowView.NORMAL);
				}	
			}

			isUpAnimationEnd = true;
		}
		
		if (mDownAnimation.mMode == DownAnimation.MODE_RESUME_ANIM)
		{
			Log.d(TAG,"mDownAnimation MODE_RESUME_ANIM clearState");
			if (mDownView!=null)
			{
			    mDownView.clearAnimation();
				if (mDownView instanceof NortarenAdapter.NortarenItemView)
				{
					((NortarenAdapter.NortarenItemView)mDownView).getShadow().setState(ShadowView.NORMAL);
				}
			}
			isDownAnimationEnd = true;
		}
    }

    /**
     * <p>Applies the bounce effect while over scrolling and animates the
     * list back once the touch is released.</p>
     */
    @Override
    protected void onOverScrolled(int scrollX,int scrollY,boolean clampedX, boolean clampedY)
    {
    	if (isBounceEffectEnable)
    	{
    		// Reads the view's real scroll offset rather than the clamped values passed in.
    		int Y = getScrollY();
        	mScrollY = Y;          
            // Returns while the spring-back or the fling overshoot is running, so those animators
            // alone move the scroll.
            if ((isActionUp == true && isBackAnimationStart == true) || isFlingAnimationStart)
            {            	
            	return;
            }
 
    		// First call after release: animates from the current offset to 0 over
    		// mBounceDuration; with mScrollY -60, a value of 0.5 scrolls to -30.
    		if (isActionUp && !isBackAnimationStart)
    		{
    			ValueAnimator animation = ValueAnimator.ofFloat(1, 0);      				
    			animation.setDuration(mBounceDuration);  
        	    animation.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
        	    @Override
        	    public void onAnimationUpdate(ValueAnimator animation) {
        	    	Float value = (Float) animation.getAnimatedValue();
        	    	int y = (int)(value * mScrollY);
        	    	WDGNortarenListView.this.scrollTo(0, y);
        	    }
        	    });
        	    animation.addListener(new AnimatorListenerAdapter( ) {
        			@Override
        			public void onAnimationStart(Animator animation) {
        				isBackAnimationStart = true;
        	    	}
        			@Override
        			public void onAnimationCancel(Animator animation) {
        				isBackAnimationStart = false;
        	    	}
        			@Override
        			public void onAnimationEnd(Animator animation) {
        				isBackAnimationStart = false;
        	    	}
        			});
        	    animation.start();
        		
    		}		
            else if (Y <= 0)
    		{
            	Log.d(TAG,"onOverScrolled isUp:" + Y + "mDelY:" + mDelY);
            	// Past the top limit and still pulling down, or just arrived there, it stops
            	// moving; otherwise it adds half the drag, so Y -30 with mDelY -10 becomes -35.
            	if (Math.abs(Y) >= mMaxBounceLength && (isUpOverEnd == false || mDelY <= 0))
    			{
            		isUpOverEnd = true; 
    			}
            	else
                {  
            		scrollTo(0, Y + (mDelY / 2));
            		isUpOverEnd = false; 
                }
    		}
    		else 
    		{    			
    			Log.d(TAG,"onOverScrolled isDown:" + Y);
    			// Mirror at the bottom: a finger moving up (mDelY >= 0) past the limit stops,
    			// otherwise half the drag is added with scrollBy.
    			if (Math.abs(Y) >= mMaxBounceLength && (isDownOverEnd == false || mDelY >= 0))
    			{
            		isDownOverEnd = true; 
    			}
            	else
                {        
            		scrollBy(0, mDelY / 2);
            		isDownOverEnd = false; 
                }
    		}  	
    	}
	}
    

	@Override
	public boolean onDown(MotionEvent e) {
		Log.d(TAG,"onDown");
		// In scroll-start mode nothing happens here, and a press is ignored until both neighbours
		// have finished resetting.
		if (mAnimationStartReason == START_ANIMATION_WHEN_DOWN)
		{
			if (isUpAnimationEnd == true && isDownAnimationEnd == true)
				startAnimation(e);
		}
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(TAG, "onFlinge1.y=" + e1.getY() + "e2.y=" + e2.getY() + "velocityX:" + velocityX + "velocityY:" + velocityY);
	
		if (mFlingOverEnable)
		{
			// Predicted travel and time for this velocity, later compared with how far the list
			// actually went to reach its end.
			mSplineFlingDistance = (int) getSplineFlingDistance((int)velocityY);
			mSplineFlingDuration = getSplineFlingDuration((int)velocityY);
			mFlingStartTime = SystemClock.uptimeMillis();
			
			mDownFling = velocityY > 0 ? false : true;
			mFling = true;
			
			if (mDownFling)
			{
				//On bottom
				mLastFling = getLastVisiblePosition();
				View v = getChildAt(mLastFling - getFirstVisiblePosition());
				if (v != null)
				{
					// How much of the last visible row is still below the view: a 120 px row whose
					// top sits 50 px above the bottom edge leaves 70 px.
					mFlingDistance = v.getMeasuredHeight() - (getHeight() - v.getTop());
				}
			}
			else
			{
				mLastFling = getFirstVisiblePosition();
				View v = getChildAt(mLastFling - getFirstVisiblePosition());
				if (v != null)
				{
					// For an upward fling, the part of the first row above the view: a 120 px row
					// with bottom at 40 leaves 80 px.
					mFlingDistance = v.getMeasuredHeight() - v.getBottom();
				}
			}
	
			// Checked at once in case the end row is already the leading row.
			doFlingOverAnimation();
		}
		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l,t,oldl,oldt);
        if (mFling)
        {
        	if (mDownFling)
        	{
        		// Rows between the old leading row and the new last visible one have scrolled
        		// fully into view, so each full height counts as travel.
        		for (int i = mLastFling + 1; i <= getLastVisiblePosition(); i ++)
        		{
        			View v = getChildAt(i - getFirstVisiblePosition());
    				
        			if (v != null)
    				{
    					mFlingDistance += v.getHeight();
    				}
        		}
        		
        		mLastFling = getLastVisiblePosition();
        	}
        	else
        	{
        		for (int i = mLastFling - 1; i >= getFirstVisiblePosition(); i --)
        		{
        			View v = getChildAt(i - getFirstVisiblePosition());
        			if (v != null)
    				{
    					mFlingDistance += v.getHeight();
    				}
        		}
        		mLastFling = getFirstVisiblePosition();
        	}
        	
        	doFlingOverAnimation();
        }
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		Log.d(TAG,"onLongPress");

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Log.d(TAG,"onScroll e2.getY:" + e2.getY());
		if (is3DEffectEnable)
    	{
    		Rect outRect = new Rect();
    		this.getDrawingRect(outRect);
    		int y = (int) e2.getY();
    		if(isAnimation)
    		{ 
    			// The effect stops when the finger is above the view moving up, below it moving
    			// down, or when either neighbour is missing or hidden.
    			if(   (y <= 0 && mDelY > 0) 
    					|| (y > outRect.height() && mDelY < 0) 
    					|| mUpView==null || !mUpView.isShown() 
    					|| mDownView==null || !mDownView.isShown())
    			{           
					Log.d(TAG,"onScroll stopAnimation");
    				stopAnimation();
    				mAnimationEndReason = ACTION_SCROLL;
    				
    				// A neighbour that is gone, hidden or needing a redraw is reset now instead of
    				// waiting for its resume animation.
    				if (mUpView==null || !mUpView.isShown() || mUpView.isDirty())
    				{
    					if (mUpView!=null)
    					{
	    					mUpView.clearAnimation();
	    					if (mUpView instanceof NortarenAdapter.NortarenItemView)
	    					{
	    						((NortarenAdapter.NortarenItemView)mUpView).getShadow().setState(ShadowView.NORMAL);
	    					}
    					}

    					isUpAnimationEnd = true;
    				}
    				
    				if (mDownView==null || !mDownView.isShown() || mDownView.isDirty())
    				{
    					if (mDownView!=null)
    					{
	    					mDownView.clearAnimation();
	    					if (mDownView instanceof NortarenAdapter.NortarenItemView)
	    					{
	    						((NortarenAdapter.NortarenItemView)mDownView).getShadow().setState(ShadowView.NORMAL);
	    					}
    					}

    					isDownAnimationEnd = true;
    				}
    			}
    		}
    		else
    		{
    			// Scroll-start mode uses the down event so the effect lands on the row first
    			// touched; after a scroll has ended one effect, no new one starts until a release
    			// or pinch sets another reason.
    			if (mAnimationStartReason == START_ANIMATION_WHEN_SCROLL && mAnimationEndReason != ACTION_SCROLL)
    			{
    				if (isUpAnimationEnd == true && isDownAnimationEnd == true)
	    				startAnimation(e1);
    			}
    		}
    	}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.d(TAG,"onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Log.d(TAG,"onSingleTapUp");
		return false;
	}
	
	/**
	 * <p>Returns the first view inside the child at the specified position in the group.</p>
	 */
	public View getRealChildAt(int index)
	{
		// index is a child index, not an adapter position, and the child must be a ViewGroup or
		// the cast throws.
		return ((ViewGroup)getChildAt(index)).getChildAt(0);
	}
    
	
	public void set3DEffectEnable(boolean enable)
	{
		is3DEffectEnable = enable;
	}
	
	public boolean get3DEffectEnable()
	{
		return is3DEffectEnable;
	}
	
	public void set3DEffectDuration(int duration)
	{
		mDuration = duration;
	}
	
	
	public int get3DEffectDuration()
	{
		return mDuration;
	}
	
	public void setBounceDuration(int duration)
	{
		mBounceDuration = duration;
	}
	
	public int getBounceDuration()
	{
		return mBounceDuration;
	}

	
	/**
	 * scaleRate is the pressed row's size factor; effectRate sets how far the neighbours' narrow
	 * edge is pulled in.
	 */
	public void set3DChangeRate(float scaleRate, float effectRate)
	{
		mScaleRate = scaleRate;
		m3DEffectRate = effectRate;
	}
	
	/**
	 * Writes both values into the first slot of each caller-supplied array.
	 */
	public void get3DChangeRate(final float[] outScaleRate, final float[] outEffectRate)
	{
		outScaleRate[0] = mScaleRate;
		outEffectRate[0] = m3DEffectRate;
	}
	
	/**
	 * Sets both the scale and the tilt rate to the same value; the getter below returns only the
	 * scale rate.
	 */
	public void set3DChangeRate(float rate)
	{
		mScaleRate = rate;
		m3DEffectRate = rate;
	}
	
	public float get3DChangeRate()
	{
		return mScaleRate;
	}

	
	public void setBounceEffectEnable(boolean enable)
	{
		isBounceEffectEnable = enable;
	}

	public boolean getBounceEffectEnable()
	{
		return isBounceEffectEnable;
	}
	
	/**
	 * Pixels of overscroll after which further drag in the same direction is not applied.
	 */
	public void setMaxBounceLength(int length)
	{
		mMaxBounceLength = length;
	}
	
	public int getMaxBounceLength()
	{
		return mMaxBounceLength;
	}
	
	/**
	 * <p>Sets when the 3D effect animation starts.</p>
	 * 
	 * <p>0: on touch down</p>
	 * 
	 * <p>1: on scroll</p>
	 */		
	public void setStartAnimationCondition(int condition)
	{
		mAnimationStartReason = condition;
	}
	
	public int getStartAnimationCondition()
	{
		return mAnimationStartReason;
	}
	
	/***********************************
	 * Remove
	 ***********************************/
	public void setSlideRemoveEnable(boolean removeEnable) {
		// The flag and the detector are both updated, since interception checks one and the
		// detector filters on the other.
		mRemoveEnable = removeEnable;
		mNortarenGestureDetector.setSlideRemoveEnable(removeEnable);
	}
	
	public boolean getSlideRemoveEnable() {
		return mRemoveEnable;
	}
	
	/**
	 * When true, position 0 is kept out of any squeezed range.
	 */
	public void setDefaultUnable(boolean UnablePoint) {
		mUnablePoint = UnablePoint;
	}
    
	/***********************************
	 * Pinch
	 **********************************/
    public void setPinchEnable(boolean pinchEnable)
    {
    	mPinchEnable = pinchEnable;
		// Stored here and passed on to the detector, which decides whether pinch events are
		// reported.
		mNortarenGestureDetector.setPinchEnable(pinchEnable);
    }
    
    public boolean getPinchEnable()
    {
    	return mPinchEnable;
    }
    
    private void moveTouch(int x, int y)
	{
    	Log.d(TAG,"moveTouch mRate:" + mRate);
		// Only y is used; with a 1000 px tall view, 250 px of total closing gives mRate 0.25, and
		// requestLayout makes layoutChildren apply it.
		mUnboundedScrollY += y;
		if (mUnboundedScrollY < 0)
		{
			mUnboundedScrollY = 0;
		}
		mRate = (float)mUnboundedScrollY / (float)this.getHeight();
		requestLayout();
	}
    
    // Changes the heights of the pinched items
    @Override
	protected void layoutChildren()
	{
    	Log.i(TAG,"layoutChildren");
    	// Walks the pinched rows; the first layout after onPinchStart records heights, later ones
    	// resize. It stops at the first row that is not on screen.
    	for (int i = mFirstPinchPoint; i <= mSecondPinchPoint; i ++)
    	{
	    	View v = getChildAt(i - getFirstVisiblePosition());
	    	if(null == v)
	    	{
	    		break;
	    	}
	    	
	    	if (v.getVisibility() != GONE)
	        {
	    		if (v instanceof NortarenAdapter.NortarenItemView)
	        	{
		        	ViewGroup.LayoutParams params = v.getLayoutParams();
		        	int height = v.getHeight();
		        	int nowHeight = mHeightList[i - mFirstPinchPoint];
		        	if (nowHeight != 0)
		        	{
			        	// Outside a pinch, rows in a squeezed range are set to 10 px.
			        	if ( !mPinchStart)
			        	{
			        		if(isCompressed(i))
			        		{
			        			int hgh = 10;
			        			params.height = hgh;
			        			v.setLayoutParams(params);
			        		}
			        	}
			        	else
			        	{
			                // During a pinch, unsqueezed rows shrink by mRate: a 200 px row at
			                // mRate 0.25 becomes 150 px.
			                int hgh = (int) (nowHeight - nowHeight * mRate);
			                if (!isCompressed(i))
			                {
                    		    Log.i(TAG,"height:"+hgh);
			                    params.height = hgh;
			                    v.setLayoutParams(params);
			                }
			        	}
		        	}
		        	else
		        	{
		        		mHeightList[i - mFirstPinchPoint] = height;
		        	}
	        	}
	        }
    	}
    	super.layoutChildren();
	}
    
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// deltaX is the sideways shift of the middle row; rows between the range ends and the
		// middle shear step by step, so the range folds like a zigzag.
		float mCompressWidht = mWidthCompressRate * child.getWidth();
		float deltaX = mRate * mCompressWidht * 2f;
		Matrix matrix = t.getMatrix();
		int index = this.indexOfChild(child);
		index += getFirstVisiblePosition();
		int mid = (mSecondPinchPoint - mFirstPinchPoint) / 2 + mFirstPinchPoint;
		
		float[] srcArray = {0, 0, child.getWidth(), 0, 0, child.getHeight(), child.getWidth(), child.getHeight()};
		if (mPinchStart)
		{
			int alpha = (int)(mRate * 70f);
			if (index == mid)
			{
				float[] dstArray = {deltaX, 0, child.getWidth() + deltaX, 0, deltaX, child.getHeight(), child.getWidth()+ deltaX, child.getHeight()};
				matrix.setPolyToPoly(srcArray, 0, dstArray, 0, 4);
			}
			// Range 10 to 14 with deltaX 60: mid 12, step 30, so row 10 runs from 0 at top to 30
			// at bottom, row 11 from 30 to 60, and row 12 moves 60 whole.
			for (int i = mFirstPinchPoint; i < mid; i++)
			{
				float delay = deltaX / (mid - mFirstPinchPoint);
				float[] dstArray = {(i - mFirstPinchPoint) * delay, 0, child.getWidth() + (i - mFirstPinchPoint) * delay, 0, (i - mFirstPinchPoint + 1) * delay, child.getHeight(), child.getWidth() + (i - mFirstPinchPoint + 1) * delay, child.getHeight()};
				if(index == i)
				{
					// Shadow alpha is split per row: mRate 0.5 gives 35, halved over two rows to
					// 17, so row 10 fades from 51 to 34.
					alpha = alpha / (mid - mFirstPinchPoint);
					if (child instanceof NortarenAdapter.NortarenItemView)
					{
						((NortarenAdapter.NortarenItemView)child).getShadow().setState(ShadowView.UP);
						((NortarenAdapter.NortarenItemView)child).getShadow().setAlphaRange((mid - index + 1) * alpha, (mid - index)*alpha);						
					}
					matrix.setPolyToPoly(srcArray, 0, dstArray, 0, 4);
				}
			}
			// Mirror below the middle: with the same range, row 13 runs from 60 at top to 30 at
			// bottom and row 14 from 30 to 0, closing the fold.
			for (int i = mSecondPinchPoint; i > mid; i--)
			{
				float delay = deltaX / (mSecondPinchPoint - mid);
				float[] dstArray = {(mSecondPinchPoint - i + 1) * delay, 0, child.getWidth() + (mSecondPinchPoint - i + 1) * delay, 0, (mSecondPinchPoint - i) * delay, child.getHeight(), child.getWidth() + (mSecondPinchPoint - i) * delay, child.getHeight()};
				if(index == i)
				{
					alpha = alpha / (mSecondPinchPoint - mid);
					if (child instanceof NortarenAdapter.NortarenItemView)
					{
						((NortarenAdapter.NortarenItemView)child).getShadow().setState(ShadowView.DOWN);
						((NortarenAdapter.NortarenItemView)child).getShadow().setAlphaRange((index - mid)*alpha, (index - mid + 1)*alpha);						
					}
					matrix.setPolyToPoly(srcArray, 0, dstArray, 0, 4);
				}
			}
		}
		else
		{
			// Identity matrix outside a pinch; returning true below means the matrix is applied to
			// every child.
			matrix.setValues(new float[]{ 1, 0, 0, 0, 1, 0, 0, 0, 1 });
		}
        
		return true;
	}
    
	@Override
	public void onPinch(float distance)
	{
		mAnimationEndReason = ACTION_PINCH;
		// Positive when the fingers close; the first call after start compares with 0, goes
		// negative and is clamped to 0 in moveTouch, then 400 px to 350 px adds 50.
		float deltaY = mTransitionWidth - distance;
		// Changes under one pixel are ignored, so the stored distance moves only in whole steps.
		if (Math.abs(deltaY) >= 1)
		{
			mTransitionWidth = distance;
			moveTouch(0, (int)deltaY);
		}
	}

	@Override
	public void onPinchStart(float[] firstPointer, float[] secondPointer) {
		Log.d(TAG,"onPinchStart");
	    if (is3DEffectEnable)
		{
	    	if (isAnimation)
			{
				stopAnimation();
			}
		}
		
		// A finger that maps to no row falls back to the first or last visible position, and the
		// pair is swapped so first <= second.
		mFirstPinchPoint = getPositionByPoint((int)firstPointer[0], (int)firstPointer[1]);
		mSecondPinchPoint = getPositionByPoint((int)secondPointer[0], (int)secondPointer[1]);
		if(mFirstPinchPoint == -1)
		{
			mFirstPinchPoint = this.getFirstVisiblePosition();
		}
		if(mSecondPinchPoint == -1)
		{
			mSecondPinchPoint = this.getLastVisiblePosition();
		}
		if(mFirstPinchPoint > mSecondPinchPoint)
		{
			int temp = mSecondPinchPoint;
			mSecondPinchPoint = mFirstPinchPoint;
			mFirstPinchPoint = temp;
		}
		Log.i(TAG,"first pointer:" + mFirstPinchPoint + "second pointer:" + mSecondPinchPoint);
		mPinchStart = true;
		// each pinch starts from its own fingers, not from the last one's offset
		mTransitionWidth = 0;
		mUnboundedScrollY = 0;
		// Initial array
		mHeightList = new int[mSecondPinchPoint - mFirstPinchPoint + 1];
		int mid = (mSecondPinchPoint - mFirstPinchPoint) / 2 + mFirstPinchPoint;
		// Rows above the middle take the UP shadow and rows below take DOWN; the middle row keeps
		// its state.
		for (int i = mFirstPinchPoint; i < mid; i++)
		{
        	View child = this.getChildAt(i - this.getFirstVisiblePosition());
			if (child instanceof NortarenAdapter.NortarenItemView)
			{
				Rect outRect = new Rect();
				child.getDrawingRect(outRect);
				((NortarenAdapter.NortarenItemView)child).getShadow().setDrawingRect(outRect);
				((NortarenAdapter.NortarenItemView)child).getShadow().setState(ShadowView.UP);
			}
		}
		for (int i = mid + 1; i <= mSecondPinchPoint; i++)
		{
        	View child = this.getChildAt(i - this.getFirstVisiblePosition());
			if (child instanceof NortarenAdapter.NortarenItemView)
			{
				Rect outRect = new Rect();
				child.getDrawingRect(outRect);
				((NortarenAdapter.NortarenItemView)child).getShadow().setDrawingRect(outRect);
				((NortarenAdapter.NortarenItemView)child).getShadow().setState(ShadowView.DOWN);
			}
		}
	}

	@Override
	public void onPinchStop() {
    	Log.i(TAG,"onPinchStop");
		mPinchStart = false;
        // Squeezed past half the view height, the range is stored as squeezed; otherwise mRate
        // eases back to 0 over 300 ms.
        if (mRate > 0.5f)
		{
        	addPinchPoint(mFirstPinchPoint, mSecondPinchPoint);	        
		}
		else
		{
			ValueAnimator animation = ValueAnimator.ofFloat(mRate, 0);		
			animation.setDuration(300);
    	    animation.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
    	    	@Override
    	    	public void onAnimationUpdate(ValueAnimator animation) {
    	    	Float value = (Float) animation.getAnimatedValue();
    	    	mRate = value;
    	    	requestLayout();
    	    	}
    	   
    	    });
    	    animation.start();
		}
        
		// Shadows in the range return to normal whichever way the pinch ended.
		for (int i = mFirstPinchPoint; i <= mSecondPinchPoint; i++)
		{
        	View child = this.getChildAt(i - this.getFirstVisiblePosition());
			if (child instanceof NortarenAdapter.NortarenItemView)
			{
				((NortarenAdapter.NortarenItemView)child).getShadow().setState(ShadowView.NORMAL);
			}
		}	
		requestLayout();
	}
	
	
	private int getPositionByPoint(int x, int y)
	{
		int count = this.getChildCount();
		Rect frame = new Rect();
		// Scans from the bottom child up and returns the first row containing the point or ending
		// at or above it, so a point below the last row maps to that row; -1 only when the point
		// lies above every row's bottom without being inside one.
		for (int i = count-1; i>=0; i--)
		{
			final View child = this.getChildAt(i);
			if (child.getVisibility() == VISIBLE)
			{
				child.getHitRect(frame);
				if (frame.contains(x, y))
				{
					return this.getFirstVisiblePosition()+i;
				}
				else
				{
					if (frame.bottom <= y )
					{
						return this.getFirstVisiblePosition()+i;
					}
				}
			}
		}
		return -1;
	}
	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) child.getLayoutParams();

		// Heights are enforced on every draw: squeezed rows are forced to 10 px, and any other row
		// with a fixed height is set back to wrap its content.
		if (isCompressed(getPositionForView(child)))
		{
			if (child.getHeight() != 10)
			{
				params.height = 10;
				child.setLayoutParams(params);
			}
		}
		else
		{
			// Fixed heights are >= 0; MATCH_PARENT and WRAP_CONTENT are negative, so rows already
			// sized by content are left alone.
			if (params.height >= 0)
			{
				params.height = LayoutParams.WRAP_CONTENT;
				child.setLayoutParams(params);
			}
		}	
        return super.drawChild(canvas, child, drawingTime);
	}

	private boolean isCompressed(int position)
	{
		int i;
		// Linear scan with inclusive bounds, parsing the stored strings on each call; a list entry
		// without both keys or with non-numeric text makes it throw.
		for (i = 0; i < mPinchPoint.size(); i ++)
		{
			int first =  Integer.parseInt((String)mPinchPoint.get(i).get("firstPinchPoint"));
			int second =  Integer.parseInt((String)mPinchPoint.get(i).get("secondPinchPoint"));

			if(position >= first && position <= second)
			{
				return true;
			}
		}
		return false;
	}
    
    private int getHeightOnPosition(int position) {
    	Log.d(TAG, "mHeightList:" + mHeightList.toString() + "position" + position);
    	// position indexes the heights captured for the current pinch, so it runs from 0 to range
    	// length minus 1.
    	return mHeightList[position];
    }
    
	private void addPinchPoint(int FirstPinchPoint, int SecondPinchPoint) {
		int first = FirstPinchPoint, second = SecondPinchPoint;
		HashMap<String, Object> map = new HashMap<String, Object>();
		int temp = mPinchPoint.size();
		for ( int i = 0; i < mPinchPoint.size(); i ++) {
			int mfirst = Integer.parseInt((String)mPinchPoint.get(i).get("firstPinchPoint"));
			int msecond = Integer.parseInt((String)mPinchPoint.get(i).get("secondPinchPoint"));
			
			// first and second hold the range merged so far
			if((first <mfirst && second < mfirst)|| first > msecond) {
				continue;
			} else if (first < mfirst && 
					second >= mfirst && 
					second <= msecond) {
				second = msecond;
				mPinchPoint.remove(i);
				i--;
			} else if (first < mfirst && second > msecond) {
				mPinchPoint.remove(i);
				i--;
			} else if (first >= mfirst && mfirst <= msecond && second <= msecond) {
				first = mfirst;
				second = msecond;
				mPinchPoint.remove(i);
				i--;
			} else if (first >= mfirst && mfirst <= msecond && second > msecond) {
				first = mfirst;
				mPinchPoint.remove(i);
				i--;
			}
		}
		// With the guard on, [0,3] is stored as [1,3] and [0,0] becomes empty and is not stored.
		if( mUnablePoint ) {
			if(first == DefaultUnablePoint) {
				first++;
			}
		}
		if(first <= second)
		{
			map.put("firstPinchPoint", String.valueOf(first));
			map.put("secondPinchPoint", String.valueOf(second));
			mPinchPoint.add(map);
		}
		Log.d(TAG , "size = " + mPinchPoint.size());
	}
	
	private void doExpandAnimation(final int position) {
		int[] heights = {};
		for ( int i = 0; i < mPinchPoint.size(); i ++) {

			int firstPinchPoint = Integer.parseInt((String)mPinchPoint.get(i).get("firstPinchPoint"));
			int secondPinchPoint =  Integer.parseInt((String)mPinchPoint.get(i).get("secondPinchPoint"));
			
			if(position >= firstPinchPoint && position <= secondPinchPoint) 
			{
				heights = (int[]) mPinchPoint.get(i).get(mHeightList);
				break;
			}
		}
		ValueAnimator animation = ValueAnimator.ofFloat(1, 0);		
		animation.setDuration(300);
	    animation.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
	    	@Override
	    	public void onAnimationUpdate(ValueAnimator animation) {
	    	}
	    });
	    animation.start();
		requestLayout();
	}
	
	private void deletePinchPoint(int position) {
		// Ranges do not overlap after merging, so removing the first match expands the whole
		// squeezed block; the relayout lets drawChild restore heights.
		for ( int i = 0; i < mPinchPoint.size(); i ++) {
			int firstPinchPoint = Integer.parseInt((String)mPinchPoint.get(i).get("firstPinchPoint"));
			int secondPinchPoint =  Integer.parseInt((String)mPinchPoint.get(i).get("secondPinchPoint"));
			
			if(position >= firstPinchPoint && position <= secondPinchPoint) {
				mPinchPoint.remove(i);
				break;
			}
		}
		requestLayout();
	}

	
    /******************************************************************************************
	 * 	Fling over
	 *****************************************************************************************/
	@Override
	public void setFriction(float friction) {
	    super.setFriction(friction);
	    // Kept here as well, because the fling prediction reads it.
	    mFlingFriction = friction;
	}
	
	public void setFlingOverEnable(boolean flingoverenable)
	{
		mFlingOverEnable = flingoverenable;
	}

	/**
	 * Fraction of the unused predicted travel turned into overshoot.
	 */
	public void setFlingRate(float flingrate)
	{
		mFlingRate = flingrate;
	}
	
	public void setMaxFilingOver(int maxfilingover)
	{
		mMaxFilingOver = maxfilingover;
	}
	
    /**
     * With friction 0.015 and PHYSICAL_COEF 103,781, velocity 4000 gives l ≈ ln(1400 / 1557) ≈
     * -0.106 and a duration of about 925 ms; velocity 0 gives l = -infinity and a duration of 0.
     */
    private int getSplineFlingDuration(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return (int)(1000.0 * Math.exp(l / decelMinusOne));
    }
    
    private double getSplineDeceleration(int velocity) {
        return Math.log(INFLEXION * Math.abs(velocity) / (mFlingFriction * PHYSICAL_COEF));
    }
    
    /**
     * Same inputs give about 1557 * e^(1.736 * -0.106) ≈ 1294 px of predicted travel.
     */
    private double getSplineFlingDistance(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return mFlingFriction * PHYSICAL_COEF * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }
    
    private void doFlingOverAnimation() {
    	Log.d(TAG, "doFlingOverAnimation");
    	if (mDownFling)
    	{
    		// Acts only when the leading row is the adapter's last row and fully visible; tracking
    		// then stops.
    		if (mLastFling == getCount() - 1)
    		{
    			View v = getChildAt(mLastFling - getFirstVisiblePosition());
    			if (v != null && (getHeight() - v.getTop()) >= v.getMeasuredHeight())
    			{
    				mFling = false;
    				
    				// Reached the end early: unused travel times the rate, so 1294 predicted and
    				// 900 travelled gives 78 px, capped at mMaxFilingOver.
    				if (mFlingDistance <= mSplineFlingDistance)
            		{
            			mFlingOverY = (int)((mSplineFlingDistance - mFlingDistance) * mFlingRate);
            			if (mFlingOverY > mMaxFilingOver)
            			{
            				mFlingOverY = mMaxFilingOver;
            			}
            			mAnim.start();
            		}
            		else
            		{
                    	// Travelled further than predicted: the remaining time is squared and
                    	// scaled, so 925 ms predicted with 600 ms gone gives 325² * 1294 / 925² *
                    	// 0.2 ≈ 31 px; after the predicted time no overshoot runs.
                    	long delta = SystemClock.uptimeMillis() - mFlingStartTime;
        				if (mSplineFlingDuration > delta)
        				{
        					double scale  = (double)mSplineFlingDistance / Math.pow(mSplineFlingDuration, 2);
                			mFlingOverY = (int)((Math.pow(mSplineFlingDuration - delta, 2) * scale) * mFlingRate);
                			if (mFlingOverY > mMaxFilingOver)
                			{
                				mFlingOverY = mMaxFilingOver;
                			}
                			mAnim.start();
        				}
            		}
    			}
    		}
    	}
    	else
    	{
    		// Upward mirror: the first adapter row must be fully shown, and the overshoot is
    		// negated to scroll above the top.
    		if (mLastFling == 0)
    		{
    			View v = getChildAt(mLastFling - getFirstVisiblePosition());
    			if (v != null && v.getBottom() >= v.getMeasuredHeight())
    			{
    				mFling = false;
    				
    				if (mFlingDistance < mSplineFlingDistance)
            		{
            			mFlingOverY = (int)((mSplineFlingDistance - mFlingDistance) * mFlingRate);
            			if (mFlingOverY > mMaxFilingOver)
            			{
            				mFlingOverY = mMaxFilingOver;
            			}
            			mFlingOverY = -mFlingOverY;
            			mAnim.start();
            		}
    				else
    				{
                    	long delta = SystemClock.uptimeMillis() - mFlingStartTime;
        				if (mSplineFlingDuration > delta)
        				{
        					double scale  = (double)mSplineFlingDistance / Math.pow(mSplineFlingDuration, 2);
                			mFlingOverY = (int)((Math.pow(mSplineFlingDuration - delta, 2) * scale) * mFlingRate);
                			if (mFlingOverY > mMaxFilingOver)
                			{
                				mFlingOverY = mMaxFilingOver;
                			}
                			mFlingOverY = -mFlingOverY;
                			mAnim.start();
        				}
    				}
    			}
    		}
    	}
    }
	
	/******************************************************************************************
	 * Remove
	 *****************************************************************************************/
	@Override
	public boolean onRemove(float distance) {
		Log.i(TAG,"onRemove");
		if (mRemoveItem != null){
			// The row's content follows the finger sideways, and its alpha falls linearly to 0 at
			// mRemoveDistance.
			mRemoveItem.scrollTo(-(int)distance,0);
			float alpha = mRemoveDistance - Math.abs(distance);
			if (alpha < 0)
			{
				alpha = 0;
			}
			alpha = alpha / mRemoveDistance;
			mRemoveItem.setAlpha(alpha);
            Log.i(TAG,"mRemoveDistance:" + mRemoveDistance + "alpha:" + alpha);
		}
		return true;
	}

	@Override
	public boolean onRemoveEnd(float distance) {
		Log.i(TAG,"onRemoveEnd");
		if (mRemoveItem !=null)
		{
			// Past the threshold, the row collapses from its height to 1 px; otherwise it slides
			// back in steps.
			if (mRemoveDistance < Math.abs(distance))
			{		
				mRemoveItemScrollX = distance;
				doRemoveAnimatior(mRemoveItem.getHeight(), 1);

			}
			else
			{
				mRemoveItemScrollX = distance;
				final boolean left = mRemoveItemScrollX >= 0 ? true : false;
				// Slide the item back step by step
				this.post(new Runnable() {
					@Override
					public void run() {
						if (left)
						{
							mRemoveItemScrollX -= 40; 
							if (mRemoveItemScrollX < 0)
							{
								mRemoveItemScrollX = 0;
							}
						}
						else
						{
							mRemoveItemScrollX += 40; 
							if (mRemoveItemScrollX > 0)
							{
								mRemoveItemScrollX = 0;
							}
						}
						float alpha = mRemoveDistance - Math.abs(mRemoveItemScrollX);
						if (alpha < 0)
						{
							alpha = 0;
						}
						alpha = alpha / mRemoveDistance;
						if (mRemoveItem != null)
						{
							mRemoveItem.setAlpha(alpha);
							mRemoveItem.scrollTo(-(int)mRemoveItemScrollX,0);
							if(mRemoveItemScrollX!=0)
							{
								postDelayed(this,2);
							}
							else
							{
								mRemoveItem.setAlpha(1f);
								mRemoveItem = null;
							}
						}
					}
				});
			}
		}
		return true;
	}
    
	public ArrayList<HashMap<String, Object>> getPinchPoint()
	{
		// Returns the list held by this view, so changes made by callers affect what is squeezed.
		return mPinchPoint;
	}
	
	public void setPinchPoint(ArrayList<HashMap<String, Object>> outPinchPoint)
	{
		// The given list is used directly and must follow the key and string format described on
		// mPinchPoint, or isCompressed throws.
		mPinchPoint = outPinchPoint;
	}
	
	@Override
	public boolean onRemoveStart(float x, float y) {
		Log.i(TAG,"onRemoveStart");
		if (is3DEffectEnable && isAnimation)
		{
			stopAnimation();
		}
		
		// Refuses when the last pressed row is squeezed, removal is off, a collapse is running, or
		// the detector reports a remove in progress.
		if (isCompressed(mMotionPosition) || !mRemoveEnable || mRemoveMoving || mNortarenGestureDetector.getRemoveStatus())
		{
			return false;
		}
		else
		{
			int itemnum = pointToPosition((int)x,(int)y);
			Log.d(TAG,"Removeitemnum:" + itemnum);
			// The row under the point must be a real adapter position; its child is cast to
			// ViewGroup, so rows must be view groups.
			if(itemnum == INVALID_POSITION || itemnum >= mAdapter.getCount())
			{
				return false;
			}
			else
			{
				if (isAnimation)
				{
					stopAnimation();
				}
				mRemoveItem=(ViewGroup)getChildAt(itemnum-getFirstVisiblePosition());
				return true;
			}
		}

	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		int motionPosition = getPositionByPoint(x, y);
		Log.d(TAG, "motionPosition:" + motionPosition);
		// Tapping any squeezed row expands the whole range that contains it.
		if (motionPosition != AdapterView.INVALID_POSITION && isCompressed(motionPosition)) {
			deletePinchPoint(motionPosition);
		}
		return true;
	}
	
	
	private void doRemoveAnimatior(int startHight,int endHight)
	{
		// Each frame sets the row height to y, and as the row shrinks its alpha rises toward 1 and
		// its sideways offset falls toward 0: from 121 px, y 61 gives alpha about 0.5 and half the
		// offset.
		mLastRemoveAnimaHight = startHight;
		ValueAnimator  oa = ValueAnimator.ofInt(startHight,endHight);
		oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int y  = (Integer)animation.getAnimatedValue();
				Log.i(TAG,"doRemoveAnimatior:y=" + y);
				AbsListView.LayoutParams lpSrc = (AbsListView.LayoutParams) mRemoveItem.getLayoutParams();
				mLastRemoveAnimaHight = y;
				lpSrc.height = mLastRemoveAnimaHight;
				mRemoveItem.setLayoutParams(lpSrc);
				mRemoveItem.setAlpha(1.0f - (float)(y - 1) / startHight);
				mRemoveItem.scrollTo(-(int)(((float)(y - 1) / startHight) * mRemoveItemScrollX),0);
			}
		});

		oa.addListener(new AnimatorListenerAdapter(){
			// Per-animator flag; the cancel path records the range itself, so the end callback
			// that follows a cancel does not record it twice.
			boolean cancelled=false;
			@Override
			public void onAnimationStart(Animator animation) {
				mRemoveMoving = true;
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(!cancelled)
		   {
					// The collapsed row is stored as a one-row squeezed range, which drawChild
					// then holds at 10 px.
					int first = indexOfChild(mRemoveItem)+getFirstVisiblePosition();
					addPinchPoint(first,first);
					mRemoveMoving = false;
		   }				
			}    		
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
				int first = indexOfChild(mRemoveItem)+getFirstVisiblePosition();
				addPinchPoint(first,first);
				mRemoveMoving = false;
			}
		});
		oa.setDuration(300);
		oa.start();
	}
}
