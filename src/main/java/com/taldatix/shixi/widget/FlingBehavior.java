/*
 * Turns the end of a fast nested scroll into an app bar fling. onNestedPreScroll records any step
 * with dy above 20 as a pending fling whose velocity is that dy. onStopNestedScroll replays it
 * through onNestedFling, which adjusts consumed and enforces the minimum speed before delegating.
 * The two fields carry this state between calls, so the last pre-scroll before the stop decides
 * whether a fling happens.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Turns a fast nested scroll into a fling of the AppBarLayout, with a minimum
 * fling velocity of 3500.
 */
public class FlingBehavior extends AppBarLayout.Behavior {

    private static final String CLASS_NAME = FlingBehavior.class.getName();
    boolean flingPending = false;
    float flingVelocity = 0;

    public FlingBehavior() {
        super();
    }


    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);

        // A pending step of dy 40 arrives as velocityY 40 and is raised to 3500 below.
        if (flingPending) {
            onNestedFling(coordinatorLayout, child, target, 0, flingVelocity, true);
        }
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // A step of 20 or less, upward scrolls included, cancels any pending fling.
        if (dy > 20) {
            flingPending = true;
            flingVelocity = dy;
        } else {
            flingPending = false;
        }
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {

        // For an upward fling on a RecyclerView, consumed is true only when the first attached
        // child's adapter position is above 1; a downward fling on a NestedScrollView always
        // counts as consumed.
        if (target instanceof RecyclerView && velocityY < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            consumed = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 1;
        } else if (target instanceof NestedScrollView && velocityY > 0) {
            consumed = true;
        }
        // Keeps the sign and raises small magnitudes: -500 becomes -3500, and 0 becomes +3500
        // because zero takes the positive branch.
        velocityY = Math.abs(velocityY) >= 3500 ? velocityY : 3500 * (velocityY < 0 ? -1 : 1);
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }



}
