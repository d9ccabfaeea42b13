/*
 * A GridLayout of TextView items built from strings. addItem creates each item with its string as
 * the view tag, getItems reads the tags back, and a click passes the view and its tag to the
 * OnItemClickListener. Item width comes from the screen width and the column count currently
 * applied to the grid.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;

import java.util.ArrayList;
import java.util.List;

public class SortGridLayout extends GridLayout {

	public interface OnItemClickListener {
		void onItemClick(View tv, String value);
	}

	/**
	 * 0 means unset, which applyColumnCount turns into 6 columns.
	 */
	private int columnCount;

	public SortGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// columnCount is still 0 during construction, so the grid always starts with 6 columns.
		// setColumncount updates the field and applies it afterwards.
		applyColumnCount();
	}


	public SortGridLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SortGridLayout(Context context) {
		this(context, null);
	}


	private void applyColumnCount() {
		if (getColumncount() != 0) {
			setColumnCount(getColumncount());
		} else {
			setColumnCount(6);
		}
	}

	private TextView createItemView(String value) {
		TextView tv = new TextView(getContext());
		tv.setBackgroundResource(R.drawable.sgl_tv_bg);
		tv.setTextSize(22);
		tv.setGravity(Gravity.CENTER);
		tv.setText(value);
		return tv;
	}

	public void addItem(final String value) {

		// margin, 5 dp, goes on all four sides of each item; spare, 6 dp, takes half its size off
		// each item's width.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics());

		int spare = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, getResources().getDisplayMetrics());

		final TextView tv = createItemView(value);
		tv.setTag(value);

		GridLayout.LayoutParams params = new GridLayout.LayoutParams();

		// Uses the screen width, not the view's own width. Example: 1080 px at density 3 with 6
		// columns gives margin 15 and spare 18, so width = 1080 / 6 - 30 - 9 = 141 px.
		params.width = (int) (getResources().getDisplayMetrics().widthPixels / getColumnCount() - margin * 2 - 0.5 * spare);

		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.setMargins(margin, margin, margin, margin);

		tv.setBackgroundResource(R.drawable.sgl_tv_bg);
		// This replaces the 22 set in createItemView, so items show 15 sp text.
		tv.setTextSize(15);
		
		tv.setLayoutParams(params);
		tv.setOnClickListener(tagClickListener);
		addView(tv);
	}

	public int getColumncount() {
		return columnCount;
	}
	
	/**
	 * Each child is cast to TextView, which holds while only addItem adds children. The result
	 * lists the items' tags in child order.
	 */
	public <T> List getItems() {
		List values = new ArrayList<T>();
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			values.add(tv.getTag());
		}
		return values;
	}
	
	public void setColumncount(int columncount) {
		this.columnCount = columncount;
		applyColumnCount();
	}

	public void setItems(List<String> values) {
		// Existing items go first; a null list leaves the grid empty.
		removeAllViews();

		if (values != null) {
			for (String value : values) {
				addItem(value);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		itemClickListener = onItemClickListener;
	}

	private OnItemClickListener itemClickListener;
	/**
	 * One instance serves all items. It reads itemClickListener on every click, so a listener set
	 * after the items exist still gets clicks.
	 */
	private OnClickListener tagClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, (String)v.getTag());
			}

		}
	};


}
