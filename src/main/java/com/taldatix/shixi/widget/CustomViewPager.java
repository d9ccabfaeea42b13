/*
 * ViewPager whose swipe paging can be switched off: while pagingEnabled is false both touch
 * interception and touch handling return false, so the pager neither takes nor consumes touches.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally; a change takes effect from the next touch event.
     */
    private boolean pagingEnabled = true;
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(pagingEnabled){
        	return super.onInterceptTouchEvent(event);
        	
        }
		return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(pagingEnabled){
    		return super.onTouchEvent(event);
    	}else{
    		return false;
    	}
    }
    
    public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

    
}
