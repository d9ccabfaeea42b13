/*
 * Builds a horizontal row of single-line TextView tags, one per string, in the order given, each
 * with a 20px right margin. Text size, color, paddings and background come from attributes read
 * once at construction. Strings that CommonUtils.containsBoldTag accepts are passed through
 * stripBoldTags, and when highlighting is on they get a fixed color and a selected background.
 * Color and background are fixed when each tag is created, so setNeedHighlight and setTextColor
 * affect only tags added afterwards.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import java.util.List;

/**
 * 招聘职位、工作要求等展示时的带灰色背景的线性布局
 * 
 * 依次从左往右排序
 * 
 */
public class ItemsGroupLinearLayout extends LinearLayout {

	private int textSize;// 字体大小
	private int textColor;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;

	private int tagBackgroundRes;// Background Resource
	private boolean needHighlight;// 是否需要高亮[@]

	public ItemsGroupLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
		readAttributes(context, attrs);
	}

	/**
	 * Attributes are not read here, so text size, color, paddings and background resource stay
	 * zero.
	 */
	public ItemsGroupLinearLayout(Context context) {
		super(context);
		initLayout();
	}

	private void initLayout() {
		setOrientation(LinearLayout.HORIZONTAL);
		needHighlight = false;
	}

	public void clearItems() {
		removeAllViews();
	}

	private LayoutParams createItemParams() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = 20;
		return layoutParams;
	}

	protected View createItemView(String text) {
		TextView textView = new TextView(getContext());
		textView.setSingleLine();

		int txtColor = textColor;
		int resId = tagBackgroundRes;

		// 含加粗标记的文字去掉标记，需要时高亮显示
		if (CommonUtils.containsBoldTag(text)) {

			// 高亮处理
			if (needHighlight) {
				txtColor = Color.parseColor("#74777C");
				resId = R.drawable.xz_item_tag_selected;
			}

			text = CommonUtils.stripBoldTags(text);

		}

		textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		textView.setBackgroundResource(resId);
		// textSize was read as a pixel dimension, so it is applied in pixels rather than sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setTextColor(txtColor);
		textView.setText(text);

		return textView;
	}

	/**
	 * 将属性的值读取到成员变量中, 方便后续使用
	 */
	public void readAttributes(Context context, AttributeSet attrs) {
		// Values are read by index from the TaldatixHorizontalScrollView styleable. The 12dp
		// text-size default is converted to pixels, while the padding defaults 24, 24, 12 and 12
		// are used as raw pixels.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TaldatixHorizontalScrollView);

		textSize = a.getDimensionPixelSize(1, CommonUtils.dpToPx(context, 12.0F));

		paddingLeft = a.getDimensionPixelSize(3, 24);
		paddingRight = a.getDimensionPixelSize(4, 24);
		paddingTop = a.getDimensionPixelSize(5, 12);
		paddingBottom = a.getDimensionPixelSize(6, 12);

		textColor = a.getColor(0, Color.parseColor("#666666"));
		tagBackgroundRes = a.getResourceId(2, R.color.xz_tag_bg_color);

		a.recycle();
	}

	public void addItems(List<String> allItems) {
		// A null list adds nothing.
		if (allItems != null) {
			for (int i = 0; i < allItems.size(); i++) {
				addItem(allItems.get(i));
			}
		}
	}

	public void addItem(String text) {
		addView(createItemView(text), createItemParams());
	}

	public int getItemCounts() {
		return getChildCount();
	}

	public void setNeedHighlight(boolean needHighlight) {
		this.needHighlight = needHighlight;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
