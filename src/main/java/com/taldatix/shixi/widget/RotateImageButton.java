/*
 * An ImageButton that toggles between a favorite and a not-favorite icon with a FlipAnimation. It
 * swaps the drawable once the animation reports progress past one half. The shown icon is tracked
 * through the overridden setImageResource, so flip and onInterpolatedTime both read it from
 * currentResId. setIsFavorite sets the icon directly but does nothing while a flip is still
 * running.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.taldatix.shixi.R;
import com.taldatix.shixi.widget.b.FlipAnimation;

public class RotateImageButton extends ImageButton implements FlipAnimation.InterpolatedTimeListener {
    /**
     * Set once the icon has been swapped during the current flip. flip resets it, so each flip
     * swaps at most once.
     */
    private boolean flipped = false;

    /**
     * Starts at the same resource that initDefaultIcon shows, so the first flip reads the right
     * state.
     */
    private int currentResId = R.drawable.icon_item_xjh_not_favorite;
    public RotateImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaultIcon();
    }

    public RotateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaultIcon();
    }

    private void initDefaultIcon() {
        setImageResource(R.drawable.icon_item_xjh_not_favorite);
    }

    public RotateImageButton(Context context) {
        super(context);
        initDefaultIcon();
    }

    public void flip() {
        flipped = false;
        clearAnimation();
        // True when the icon is currently not-favorite. It is passed to FlipAnimation together
        // with the view's center point.
        boolean targetRes = currentResId == R.drawable.icon_item_xjh_not_favorite;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        FlipAnimation animation = new FlipAnimation(centerX, centerY, targetRes);
        animation.setListener(this);
        startAnimation(animation);
    }

    @Override
    public void onInterpolatedTime(float deg) {
        int notFavoriteRes = R.drawable.icon_item_xjh_not_favorite;

        // swap the icon once, when the flip passes its halfway point
        if(deg > .5 && !flipped) {
            setImageResource(currentResId == notFavoriteRes ?
                    R.drawable.icon_item_xjh_favorite :
                    notFavoriteRes);
            flipped = true;
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Recording the id here keeps currentResId in step with every icon change, including those
        // made by onInterpolatedTime and setIsFavorite.
        currentResId = resId;
        super.setImageResource(resId);
    }

    public void setIsFavorite(boolean isFavorite) {
        // Returns early while an animation is still running, so a direct update cannot clash with
        // the swap the flip is about to make.
        if(getAnimation() != null && !getAnimation().hasEnded()) {
            return;
        } else {
            setImageResource(isFavorite ?
                    R.drawable.icon_item_xjh_favorite :
                    R.drawable.icon_item_xjh_not_favorite);
        }
    }
}
