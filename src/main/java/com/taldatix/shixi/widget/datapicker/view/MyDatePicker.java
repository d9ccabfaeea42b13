/*
 * Shows a date as three scrolling number wheels for year, month and day, plus a text line holding
 * the formatted date. init inflates the layout, places each wheel in a middle copy of its repeated
 * list at today's date, and sizes the day wheel for the current month. Each wheel change
 * recomputes the text and the stored date through formatDate and calls the optional listener with
 * a zero-based month; year and month changes resize the day wheel first.
 */
package com.taldatix.shixi.widget.datapicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.datapicker.a.NumberWheelAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自定义的DatePicker
 */
public class MyDatePicker extends FrameLayout {

	
	private OnDateChangedListener dateChangedListener;
	/**
	 * Compared as strings against the 1-based month number; a month in neither list is treated as
	 * February.
	 */
	String[] longMonths={"1","3","5","7","8","10","12"};
	String[] shortMonths={"4","6","9","11"};
	private List<String> longMonthList;
	private List<String> shortMonthList;
	NumberWheelAdapter dayAdapter,yearAdapter;
	private Date date;
	/* 时间控件 */
	private WheelView yearWheel, monthWheel, dayWheel;
	private Calendar calendar;
	private TextView dateText;
	private int startYear=1990;
	private int endYear=2023;
	private String dateFormat="yyyy-MM-dd";
	
	public MyDatePicker(Context context) {
		super(context);
		init(context);
	}

	public MyDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MyDatePicker);
		// Styleable indices 0 and 1 give the year range; the defaults are 1990 and 2023.
		startYear=a.getInteger(0, 1990);
		endYear=a.getInteger(1, 2023);
		a.recycle();
		init(context);
	}
	
	/**
	 * month is zero-based like Calendar's; the result is also stored in date, so getDate follows
	 * the last formatted value.
	 */
	private String formatDate(int year,int month,int day){
		Calendar cal=Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		date=cal.getTime();
		return formatter.format(cal.getTime());
	}

	private void updateDayCount(int year,int month,int day,Context context,NumberWheelAdapter dayAdapter){
		int lastDayOfMonth=0;
		// month here is 1-based. By the leap-year rule, 2024 and 2000 give 29 days and 1900 gives
		// 28.
		if (longMonthList.contains(String.valueOf(month))) {
			lastDayOfMonth = 31;
		} else if (shortMonthList.contains(String.valueOf(month))) {
			lastDayOfMonth = 30;
		} else if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {// 闰年
			lastDayOfMonth = 29;
		} else {
			lastDayOfMonth = 28;
		}

		dayAdapter.setMaxValue(lastDayOfMonth);
		dayAdapter.notifyDataSetChanged();
		// Lands in the sixth copy of the day range: day 15 of a 30-day month gives 14+150=164, and
		// 164%30+1 = 15.
		dayWheel.setCurrentItem(day - 1 + lastDayOfMonth * 5);
		// A day above the new last day is wrapped by modulo, so 31 in a 30-day month becomes 1.
		if (dayWheel.getCurrentValue() > lastDayOfMonth) {
			dayWheel.setCurrentValue(dayWheel.getCurrentValue()
					% (lastDayOfMonth));
		}
	
	}

	private void init(final Context context){
		LayoutInflater.from(context).inflate(R.layout.my_datepicker_layout, this,true);
		
		calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// The wheel reaches at least this year, so it can show today's date.
		endYear = Math.max(endYear, year);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		date=calendar.getTime();
		longMonthList=Arrays.asList(longMonths);
		shortMonthList=Arrays.asList(shortMonths);
		dateText=(TextView)findViewById(R.id.txtDate);
		// 显示当前日期
        dateText.setText(formatDate(year, month, day));
		
		yearWheel = (WheelView) findViewById(R.id.wvYear);
		yearAdapter=new NumberWheelAdapter(startYear, endYear,context);
		yearWheel.setAdapter(yearAdapter);
		yearAdapter.notifyDataSetChanged();
		// With years 1990 to 2024 (35 years) and the year 2024: 34+175=209, and 209%35+1990 =
		// 2024.
		yearWheel.setCurrentItem(year-startYear+(endYear-startYear+1)*5);
        yearWheel.setCurrentValue(year);
		
		monthWheel = (WheelView) findViewById(R.id.wvMonth);
		NumberWheelAdapter monthAdapter=new NumberWheelAdapter(1, 12,context);
		monthWheel.setAdapter(monthAdapter);
		
		// month is zero-based and 60 is five copies of 12, so June (5) lands at 65, which shows
		// 65%12+1 = 6.
		monthWheel.setCurrentItem(month+60);
		monthAdapter.notifyDataSetChanged();
        monthWheel.setCurrentValue(month+1);
		
		dayWheel = (WheelView) findViewById(R.id.wvDay);
		dayAdapter=new NumberWheelAdapter(1, 31,context);
		dayWheel.setAdapter(dayAdapter);
        dayWheel.setCurrentValue(day);
		// Passes month+1 because updateDayCount expects 1-based months.
		updateDayCount(year, month + 1, day,context, dayAdapter);
		dayAdapter.notifyDataSetChanged();

		yearWheel.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
			
			@Override
			public void onItemChanged(int newValue) {
				updateDayCount(newValue,
						monthWheel.getCurrentValue(), dayWheel.getCurrentValue(), context,dayAdapter);
				dateText.setText(formatDate(newValue, monthWheel.getCurrentValue()-1, dayWheel.getCurrentValue() ));
				if(dateChangedListener!=null){
					dateChangedListener.onDateChanged(newValue, monthWheel.getCurrentValue()-1, dayWheel.getCurrentValue());
				}
			}
		});
		monthWheel.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
			
			@Override
			public void onItemChanged(int newValue) {
				updateDayCount(yearWheel.getCurrentValue(),
						newValue, dayWheel.getCurrentValue(),context, dayAdapter);
				dateText.setText(formatDate(yearWheel.getCurrentValue(), newValue-1, dayWheel.getCurrentValue()));
				if(dateChangedListener!=null){
					dateChangedListener.onDateChanged(yearWheel.getCurrentValue(), newValue-1, dayWheel.getCurrentValue());
				}
			}
		});
		dayWheel.setOnItemChangedListener(new WheelView.OnItemChangedListener() {
			
			@Override
			public void onItemChanged(int newValue) {
				// A day change leaves the day range as it is and only redraws the year and day
				// wheels.
				yearAdapter.notifyDataSetChanged();
				dayAdapter.notifyDataSetChanged();
				dateText.setText(formatDate( yearWheel.getCurrentValue(), monthWheel.getCurrentValue() - 1,
						newValue));
				if(dateChangedListener!=null){
					dateChangedListener.onDateChanged(yearWheel.getCurrentValue(), monthWheel.getCurrentValue()-1, newValue);
				}
			}
		});
	}
	
	public void refreshAdapters(){
		if(yearAdapter!=null)
			yearAdapter.notifyDataSetChanged();
		if(dayAdapter!=null)
			dayAdapter.notifyDataSetChanged();
	}

	public Date getDate() {
		return date;
	}

	
	/**
	 * Only replaces what getDate returns; the wheels and text are left unchanged.
	 */
	public void setCrruentDate(Date date) {
		this.date=date;
		
		
	}
	
	public void setOnTimeSetListener(OnDateChangedListener listener){
		this.dateChangedListener=listener;
	}

	public interface OnDateChangedListener{
		/**
		 * month is zero-based, one less than the month wheel shows.
		 */
		void onDateChanged(int year,int month,int day);
	}
}
