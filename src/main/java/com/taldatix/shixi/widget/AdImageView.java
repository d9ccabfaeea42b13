/*
 * Behaves as a plain ImageView: both constructors and setImageBitmap only forward to the
 * superclass and add no behaviour of their own.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdImageView extends ImageView {
	public AdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}
}
