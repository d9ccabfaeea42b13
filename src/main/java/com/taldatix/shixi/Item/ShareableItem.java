/*
 * What a shareable item supplies: a cached bitmap, a web title, an image URL and a web URL.
 */
package com.taldatix.shixi.Item;

import android.graphics.Bitmap;

public interface ShareableItem {
    public  Bitmap getCachedBitmap();
    public  String getWebTitle();
    public  String getImageUrl();
    public  String  getWebUrl();
}
