/*
 * Arranges adapter-supplied views in a horizontally scrolling grid. The scroll view holds one
 * inner GridContainer. setAdapter registers an AdapterDataObserver whose callbacks run
 * refreshItems, which reuses existing children as convert views and appends new ones.
 * GridContainer fills each column top to bottom with lineCount cells before moving right, and
 * sizes every cell from its first child. When scrolling brings the viewport's right edge to the
 * container's right edge, the ScrollParentRightListener is notified.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.taldatix.shixi.R;

public class HorizontalGridView extends HorizontalScrollView {

	private ViewGroup container;
	private BaseAdapter adapter;
	AdapterDataObserver observer;

	/**
	 * 行数，即上下有几个view
	 */
	private int lineCount = 2;
	/**
	 * 标记有玩列，即第几个view
	 */
	private int markRowCount = 0;
	/**
	 * 两个列之间的间隙
	 */
	private int columnGap = 0;
	/**
	 * 两行之间的间隙
	 */
	private int rowGap = 0;
	/**
	 * 默认的最左侧间隔
	 */
	private float defaultStartPaddingDp = 8;
	/**
	 * 默认的最右侧间隔
	 */
	private float defaultEndPaddingDp = 16;

	private int startPadding;
	private int endPadding;

	/** Represent scroll view listener */
	private ScrollParentRightListener scrollParentRightListener;

	public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attribute indices 0 and 1 give the start and end padding in pixels. The defaults are dp
		// values converted by dpToPx, so 8dp and 16dp become 16px and 32px at density 2.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalGridView);
		startPadding = a.getDimensionPixelSize(0, dpToPx(defaultStartPaddingDp));
		endPadding = a.getDimensionPixelSize(1, dpToPx(defaultEndPaddingDp));
		a.recycle();

		setupView(context);
	}

	public HorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalGridView);
		startPadding = a.getDimensionPixelSize(0, dpToPx(defaultStartPaddingDp));
		endPadding = a.getDimensionPixelSize(1, dpToPx(defaultEndPaddingDp));
		a.recycle();

		setupView(context);
	}

	/**
	 * Reads no attributes, so startPadding and endPadding keep their field default of zero.
	 */
	public HorizontalGridView(Context context) {
		super(context);
		setupView(context);
	}

	private class GridContainer extends ViewGroup {

		public GridContainer(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int childCount = this.getChildCount();
			if (childCount > 0) {
				View child;
				ViewGroup.MarginLayoutParams lp;
				int cellWidth, cellHeight;

				// Only child 0 sets the cell size, so every child is laid out in a box of that
				// size whatever its own measured size.
				child = this.getChildAt(0);
				lp = (MarginLayoutParams) child.getLayoutParams();
				cellWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				cellHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				int rowGap = lineCount > 1 ? HorizontalGridView.this.rowGap : 0;

				for (int cur = 0; cur < childCount; cur++) {
					child = this.getChildAt(cur);

					int left, top;
					// Children fill columns first: with lineCount 2, child 5 gets row 1 and column
					// 2, so left is 2 * (columnGap + cellWidth) + startPadding.
					int row = cur % lineCount;
					left = (cur / lineCount) * (columnGap + cellWidth) + startPadding;
					top = row * (cellHeight + rowGap);
					child.layout(left, top, left + cellWidth, top + cellHeight);
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int childCount = this.getChildCount();
			if (childCount > 0) {
				// Ceiling division, e.g. 5 children in 2 rows need 3 columns.
				int columnCount = childCount / lineCount;
				if (childCount % lineCount != 0) {
					columnCount += 1; // a partly filled last column still counts
				}

				View child;
				for (int cur = 0; cur < childCount; cur++) {
					child = this.getChildAt(cur);
					child.measure(widthMeasureSpec, heightMeasureSpec);
				}

				child = this.getChildAt(0);
				ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
				int cellWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				int cellHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
				int columnGap = columnCount > 1 ? HorizontalGridView.this.columnGap : 0;
				int rowGap = lineCount > 1 ? HorizontalGridView.this.rowGap : 0;

				// h is the number of rows actually used, which is below lineCount only when there
				// are fewer children than rows.
				int h = lineCount;
				if (childCount < lineCount) {
					h = childCount;
				}
				// Example: cellWidth 100, 3 columns, columnGap 10 and paddings 16 and 32 give 300
				// + 20 + 48 = 368.
				int w = cellWidth * columnCount + columnGap * (columnCount - 1) + startPadding + endPadding;
				int g = rowGap * (lineCount - 1);
				int H = cellHeight * h + g;

				// The size comes from the grid alone and does not consult the incoming specs, so
				// the content can be wider than the scroll view.
				setMeasuredDimension(w, H);
			} else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * Trims surplus children from the end, then asks the adapter for every position, passing the
	 * existing child at that index as convertView. Only views for positions past the old child
	 * count are added; for earlier positions the child already in place stays.
	 */
	private void refreshItems() {
		if (adapter != null) {
			int count = adapter.getCount();
			while (container.getChildCount() > count) {
				container.removeViewAt(container.getChildCount() - 1);
			}
			View convertView;
			View newView;
			int childCount = container.getChildCount();
			for (int i = 0; i < count; i++) {
				if (i < childCount)
					convertView = container.getChildAt(i);
				else
					convertView = null;
				newView = adapter.getView(i, convertView, container);
				ViewGroup.MarginLayoutParams lp;
				// GridContainer casts each child's params to MarginLayoutParams, so params are
				// always wrapped in that type; a view with no params gets WRAP_CONTENT in both
				// directions.
				if (newView.getLayoutParams() != null) {
					lp = new ViewGroup.MarginLayoutParams(newView.getLayoutParams());
				} else {
					lp = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				if (i >= childCount) {
					container.addView(newView, lp);
				}

			}
		}
	}

	private void setupView(Context context) {
		container = new GridContainer(context);
		addView(container, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Rounds to the nearest pixel: 8dp at density 1.33 is 10.64, plus 0.5 gives 11.14, truncated
	 * to 11.
	 */
	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Both callbacks rebuild the children from the adapter; onInvalidated schedules its redraw
	 * with postInvalidate instead of invalidate.
	 */
	class AdapterDataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			super.onChanged();
			refreshItems();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			super.onInvalidated();
			refreshItems();
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// The right edge counts as reached when viewport width plus scroll offset equals the
		// container width, e.g. a 400px view over 1000px content at scrollX 600. The test is
		// strict equality.
		if (getMeasuredWidth() + l == this.container.getMeasuredWidth() && scrollParentRightListener != null) {
			scrollParentRightListener.onScrollParentRight();
		}
	}

	/**
	 * The observer is created once and reused. Any previous adapter is unregistered before the new
	 * one is registered, and notifyDataSetChanged then fills the grid through the observer.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (observer == null) {
			observer = new AdapterDataObserver();

		} else if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		adapter.registerDataSetObserver(observer);
		this.adapter = adapter;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the container is laid out again; its onMeasure and onLayout read lineCount directly.
	 */
	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
		container.requestLayout();
	}

	public void setMarkRowCount(int markRowCount) {
		this.markRowCount = markRowCount;
	}

	public void setOnScrollParentRightListener(ScrollParentRightListener listener) {
		this.scrollParentRightListener = listener;
	}

	public interface ScrollParentRightListener {
		void onScrollParentRight();
	}
}
