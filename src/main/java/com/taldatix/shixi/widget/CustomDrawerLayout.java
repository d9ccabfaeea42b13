/*
 * DrawerLayout that turns every incoming measure spec into an exact one before measuring; the
 * hover-intercept override only forwards to the superclass.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    // Always measure with exact sizes so the drawer accepts any incoming spec mode
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode changes and the size is kept, e.g. AT_MOST 1080 becomes EXACTLY 1080; an
        // UNSPECIFIED spec's size is likewise treated as exact.
        int width=View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec),View.MeasureSpec
                .EXACTLY);
        int height=View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec),View.MeasureSpec
                .EXACTLY);
        super.onMeasure(width,height);
    }
}
