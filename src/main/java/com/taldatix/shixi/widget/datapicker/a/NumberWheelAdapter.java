/*
 * Supplies a wheel with the integers from minValue to maxValue, repeated ten times so positions
 * wrap, each shown as a text cell padded to two digits.
 */
package com.taldatix.shixi.widget.datapicker.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatix.shixi.R;

public class NumberWheelAdapter extends BaseAdapter {
	
	private int minValue, rangeSize;
	private int maxValue;
	private Context context;
	
	public NumberWheelAdapter(int minValue, int maxValue,Context context) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.context=context;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	@Override
	public int getCount() {
		rangeSize = maxValue- minValue + 1;
		// For example, 1..12 gives 120 rows, and getItem(61) is 61%12+1 = 2.
		return rangeSize * 10;
	}

	@Override
	public Object getItem(int position) {
		rangeSize = maxValue - minValue + 1;
		int value = position % rangeSize + minValue;
		return value;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rangeSize= maxValue - minValue + 1;
		// Reduced once here and again in getItem, which gives the same value; %02d turns 5 into
		// "05".
		int value = position % rangeSize ;
		View view=convertView;
		if(view==null){
			view=View.inflate(context, R.layout.wheelview_item, null);
		}
		TextView txtView=(TextView)view;
		txtView.setText(String.format("%02d", getItem(value)));
		return view;
	}

}
