/*
 * Draws a RadioButton whose left compound drawable and text are centred together as one block. It
 * does this by shifting the canvas right before the default drawing runs.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 自定义单选按钮, 图文居中.
 */
public class ImageRadioButton extends RadioButton {

	private Context context = null;

	public ImageRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ImageRadioButton(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 重写绘制方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		Drawable[] drawables = getCompoundDrawables(); // 获取该TextView的图片
		if (drawables != null) {
			Drawable drawableLeft = drawables[0]; // Left位置的图片
			if (drawableLeft != null) {
				// Example: view width 300, text 60, drawable 40 and padding 10 give a block of
				// 110, so the canvas moves right by 95. Only the x axis shifts.
				float textWidth = getPaint().measureText(getText().toString()); // 获取字符区域的宽度
				int drawablePadding = getCompoundDrawablePadding(); // 获取该TextView的图片的Padding
				int drawableWidth = drawableLeft.getIntrinsicWidth(); // 获取该TextView的图片的宽度
				float bodyWidth = textWidth + drawableWidth + drawablePadding; // 组件的宽度
				canvas.translate((getWidth() - bodyWidth) / 2, 0); // 往中间移
			}
		}
		super.onDraw(canvas);
	}

}
