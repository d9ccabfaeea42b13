/*
 * A ViewGroup that takes only the size the default onMeasure gives it, without measuring its
 * children. Its onLayout gives none of them a position.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class TagLayout extends ViewGroup {

	
	public TagLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public TagLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int childCout = this.getChildCount();
		
		for (int i = 0; i < childCout; i++) {
			
		}
		
		
	
	}
	
	
}
