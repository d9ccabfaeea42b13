/*
 * Holds four drawables in fixed slots, each loaded from a resource id through the stored context.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

class DrawableSlots
{

    public Drawable firstDrawable = null;
    public Drawable secondDrawable = null;
    public Drawable thirdDrawable = null;
    public Drawable fourthDrawable = null;

    Context context;

    public DrawableSlots(Context context)
    {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public void setDrawable(int index, int resId)
    {
        // The drawable is loaded before the index is checked, so an index outside 0 to 3 still
        // loads it but leaves every slot unchanged.
        Drawable drawable = context.getResources().getDrawable(resId);
        switch (index)
        {
            case 0:
                firstDrawable = drawable;
                break;
            case 1:
                secondDrawable = drawable;
                break;
            case 2:
                thirdDrawable = drawable;
                break;
            case 3:
                fourthDrawable = drawable;
                break;
            default:
                break;
        }
    }
}
