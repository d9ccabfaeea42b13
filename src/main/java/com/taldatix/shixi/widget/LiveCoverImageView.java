/*
 * Draws the image as ImageView does, then paints an optional mask drawable over the whole view on
 * top of it; setting or clearing the mask redraws at once.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Cover image of a live talk with a mask drawable (rounded corners, fade) drawn over the image.
 */
public class LiveCoverImageView extends ImageView {

    private Drawable maskDrawable;

    public LiveCoverImageView(Context context) {
        super(context);
    }

    public LiveCoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCoverImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaskDrawable(Drawable drawable) {
        maskDrawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskDrawable != null) {
            // Bounds are set again on every draw so the mask follows size changes; they span the
            // full view, padding included, not just the image area.
            maskDrawable.setBounds(0, 0, getWidth(), getHeight());
            maskDrawable.draw(canvas);
        }
    }
}
