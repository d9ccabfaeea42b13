/*
 * Reports each scroll change of the ScrollView to one optional listener with the new vertical
 * offset in pixels; the horizontal offset and the old values are not passed on.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll offset (in pixels) to a listener.
 */
public class ListenerScrollView extends ScrollView {

    public interface ScrollListener {
        void onScroll(int scrollY);
    }

    private ScrollListener scrollListener;

    public ListenerScrollView(Context context) {
        super(context);
    }

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the superclass has handled the change; with no listener set, scrolling only
        // moves the content.
        if (scrollListener != null) {
            scrollListener.onScroll(t);
        }
    }
}
