package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * ImageHorizontalScrollView class
 */
public class ImageHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {

	/**
	 * Maps each shown child to its adapter position for click reporting; it is updated whenever a
	 * child is added or removed.
	 */
	private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
	private LinearLayout contentLayout;

	/**
	 * how many times the content has been shifted forward
	 */
	private int shiftedCount;

	/**
	 * adapter index of the last child in the content layout
	 */
	private int currentIndex;

	/**
	 * if the viewContainer arrived at the right determined by the width of the
	 * screen
	 */
	private int rightScrollThreshold;

	private int screenWidth;

	private ListAdapter adapter;

	/**
	 * how many images we show at a time
	 */
	private int visibleCount;

	private CurrentImageChangeListener currentImageListener;
	private ItemClickListener itemClickListener;

	/**
	 * The threshold, counts and content layout start at 0 or null and are not set here.
	 */
	public ImageHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// Takes the full display width, not this view's width.
		screenWidth = dm.widthPixels;
	}

	/**
	 * <p>
	 * ImagehorizontalScrollView:shiftForward
	 * </p>
	 * shift ImageView to next state
	 */
	protected void shiftForward() {

		// Does nothing without an adapter or once the last child already shows the last adapter item.
		if (adapter != null && currentIndex != adapter.getCount() - 1) {
			// Returns to the start because the dropped first child's slot is taken by the one
			// after it.
			this.scrollTo(0, 0);
			viewIndexMap.remove(contentLayout.getChildAt(0));
			contentLayout.removeViewAt(0);
			View view = adapter.getView(++currentIndex, null, contentLayout);
			view.setOnClickListener(this);
			contentLayout.addView(view);
			viewIndexMap.put(view, currentIndex);
			shiftedCount++;

			if (currentImageListener != null) {
				highlightCurrent();
			}
		}
	}

	/**
	 * <p>
	 * ImagehorizontalScrollView:shiftBackward
	 * </p>
	 * shift ImageView to previous state
	 */
	protected void shiftBackward() {
		if (shiftedCount != 0) {
			int index = currentIndex - visibleCount;

			// Stops when the item before the window would be below position 0.
			if (index >= 0) {
				int position = contentLayout.getChildCount() - 1;
				viewIndexMap.remove(contentLayout.getChildAt(position));
				contentLayout.removeViewAt(position);
				View view = adapter.getView(index, null, contentLayout);
				viewIndexMap.put(view, index);
				contentLayout.addView(view, 0);
				view.setOnClickListener(this);

				// Scrolls to the threshold so the new first child enters from the left.
				this.scrollTo(rightScrollThreshold, 0);
				currentIndex--;
				shiftedCount--;
				if (currentImageListener != null) {
					highlightCurrent();
				}
			}

		}
	}

	/**
	 * <p>
	 * ImageHOrizontalScrollView:highlightCurrent
	 * </p>
	 * clears the backgrounds and reports the current image to the listener.
	 */
	public void highlightCurrent() {
		for (int i = 0; i < contentLayout.getChildCount(); i++) {
			contentLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
		// Reports shiftedCount as the index, together with the first child.
		currentImageListener.onImageChanged(shiftedCount, contentLayout.getChildAt(0));
	}

	/**
	 * CurrentImageChangeListener interface. Notified when the current image
	 * changes.
	 */
	public interface CurrentImageChangeListener {
		public void onImageChanged(int index, View view);
	}

	/**
	 * ItemClickListener interface. Notified when an item is clicked.
	 */
	public interface ItemClickListener {
		public void onItemClick(View v, int index);
	}

	/**
	 * <p>
	 * ImageHorizontalScrollView:onClick
	 * </p>
	 * view providing onclick event
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				contentLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			// The clicked view must have an entry in viewIndexMap.
			itemClickListener.onItemClick(v, viewIndexMap.get(v).intValue());
		}
	}

	/**
	 * <p>
	 * ImageHorizontalScrollView:onMeasure
	 * </p>
	 * get context layout
	 * 
	 * @see android.widget.HorizontalScrollView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Re-read on every measure, so the first child must be a LinearLayout and contentLayout is
		// null until the first measure.
		contentLayout = (LinearLayout) this.getChildAt(0);

	}
	
	/**
	 * 滑动时到达两端则移动显示的图片
	 * 
	 * @see android.widget.HorizontalScrollView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollx = this.getScrollX();
				// Checked on every move: reaching the threshold shifts forward, and a scroll
				// offset of exactly 0 shifts back.
				if (scrollx >= rightScrollThreshold) {
					shiftForward();
				}
				if (scrollx == 0) {
					shiftBackward();
				}
			}
		
			// The event always goes on to super, so normal scrolling continues.
			return super.onTouchEvent(ev);
	}

	public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
		this.currentImageListener = listener;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}
}
