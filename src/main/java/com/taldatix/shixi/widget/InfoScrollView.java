/*
 * A ScrollView that passes each change of its scroll position, with both new and old offsets, to
 * one optional listener set through setScrollViewListener.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.VelocityTracker;
import android.widget.ScrollView;

/**
 * 滚动时通过监听器回调滚动位置的ScrollView
 */
public class InfoScrollView extends ScrollView {

	public InfoScrollView(Context context) {
		super(context);
		initView();
	}

	public InfoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public InfoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

	}

	private VelocityTracker velocityTracker = null;

	public interface ScrollViewListener {
		void onScrolled(ScrollView scrollView, int x, int y, int oldX, int oldY);

	}

	/**
	 * The listener runs after super.onScrollChanged, so ScrollView's own handling has already
	 * finished. With no listener set, only ScrollView handles the change.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	private ScrollViewListener scrollViewListener;

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

}
