/*
 * Runs a one-shot property animation that moves a view's scaleX, scaleY and alpha together between
 * given start and end values, then notifies an optional listener. The duration is read inside
 * createAnimation and the listener when the animation ends, so set them beforehand. Each call
 * replaces the stored animator.
 */
package com.nortaren.android.framework.widget.Animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class PanelAnimation
{
    /**
     * Milliseconds; only createAnimation calls made after setDuration pick up a new value.
     */
    long duration=1000;
    public void createAnimation(final View view,float scaleXbegin,float scaleXend,float scaleYbegin,float scaleYend,float alphaBegin,float alphaEnd){
    	PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", scaleXbegin, scaleXend);   
    	PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY",scaleYbegin,scaleYend);  
    	PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat("alpha", alphaBegin,alphaEnd); 
        // A single animator drives all three properties, so they share one duration and timing.
        animator = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY,pvhA);   
        animator.setDuration(duration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {   
            @Override  
            public void onAnimationEnd(Animator animation) { 
            	// A null listener just skips the callback; the view's animation is cleared either
            	// way.
            	if(mPanelAnimationListen!=null){
            		mPanelAnimationListen.PanelAnimationEnd(view);
            	}
            	view.clearAnimation();
            }
        });
    }
    public void setDuration(long duration){
    	this.duration=duration;
    }
    public PanelAnimationListen mPanelAnimationListen=null;
    public void setPanelAnimationListen(PanelAnimationListen p){
    	this.mPanelAnimationListen=p;
    }
    /**
     * Callback that receives the animated view once its animation ends.
     */
    public interface PanelAnimationListen{
    	public void PanelAnimationEnd(View view);
    }
    ObjectAnimator animator;
}
