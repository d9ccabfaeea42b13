/*
 * Right-hand arrow text view whose icon and text colour follow its activated and selected states.
 * When not activated, it shows the grey down arrow in grey text. When activated, it reapplies the
 * current selected state: selected shows selectedIcon in selectedColor, unselected shows the
 * selector icon in #333333. The icon setters only store new drawables, which take effect on the
 * next setActivated or setSelected call.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.taldatix.shixi.R;

public class CustomArrowTextView extends TextView {

    private Drawable selectedIcon, selectorIcon, unselectedIcon;
    private int selectedColor;

    /**
     * This constructor loads no icons and leaves selectedColor at 0, so the state methods use null
     * drawables and a transparent colour until the setters are called.
     */
    public CustomArrowTextView(Context context) {
        super(context);
    }

    public CustomArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        unselectedIcon = ContextCompat.getDrawable(context, R.drawable
                .icon_menu_down_grey);
        selectedIcon = ContextCompat.getDrawable(context, R.drawable
                .icon_menu_down_choose);
        selectorIcon = ContextCompat.getDrawable(context, R.drawable
                        .dropmenu_arrow_icon_selector
        );
        selectedColor = Color.parseColor("#333333");
        // Applies the starting look. With a right drawable from XML and nothing selected, this
        // traces to the selector icon and #333333; without one, only the text colour changes.
        setActivated(true);
    }

    public CustomArrowTextView(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);

        unselectedIcon = ContextCompat.getDrawable(context, R.drawable
                .icon_menu_down_grey);
        selectedIcon = ContextCompat.getDrawable(context, R.drawable
                .icon_menu_down_choose);
        selectorIcon = ContextCompat.getDrawable(context, R.drawable
                        .dropmenu_arrow_icon_selector
        );
        selectedColor = Color.parseColor("#333333");
        setActivated(true);
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if(activated){
            // Reapplies the existing selection so the arrow matches it after the view is activated
            // again.
            setSelected(isSelected());
            setTextColor(selectedColor);
        }else{
            setCompoundDrawablesWithIntrinsicBounds(null,null,unselectedIcon,null);
            setTextColor(Color.parseColor("#aaaaaa"));
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Index 2 is the right drawable; when there is none, selection changes neither icon nor
        // colour, so an arrow must already be present for this to act.
        if(getCompoundDrawables()[2] != null){
            if(selected){
                setCompoundDrawablesWithIntrinsicBounds(null,null,selectedIcon,
                        null);
                setTextColor(selectedColor);
            }else{
                setCompoundDrawablesWithIntrinsicBounds
                        (null,null,selectorIcon,null);
                setTextColor(Color.parseColor("#333333"));
            }

        }
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Only stores the drawable; the shown icon changes on the next state call.
     */
    public void setSelectedIcon(int selectedIconId) {
        this.selectedIcon = getContext().getResources().getDrawable(selectedIconId);
    }

    public void setSelectorIcon(int selectorIconId) {
        this.selectorIcon = getContext().getResources().getDrawable(selectorIconId);
    }

    public void setUnselectedIcon(int unselectedIconId) {
        this.unselectedIcon = getContext().getResources().getDrawable(unselectedIconId);
    }
}
