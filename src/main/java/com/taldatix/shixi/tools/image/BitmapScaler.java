package com.taldatix.shixi.tools.image;

import android.graphics.Bitmap;

/**
 * Scaled copies of bitmaps (the resume avatar is shown at an eighth of the photo's size).
 */
public class BitmapScaler {

    /**
     * Returns a copy of bitmap scaled to width x height (rounded, at least 1 pixel each).
     */
    public static Bitmap scale(Bitmap bitmap, float width, float height) {
        int w = Math.max(1, Math.round(width));
        int h = Math.max(1, Math.round(height));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
