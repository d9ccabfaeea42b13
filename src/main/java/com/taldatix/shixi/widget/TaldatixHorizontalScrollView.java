package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.List;

/**
 * One scrolling row of grey tags (cities, keywords, chosen universities). The tags are held by an
 * ItemsGroupLinearLayout that takes this view's TaldatixHorizontalScrollView attributes.
 */
public class TaldatixHorizontalScrollView extends HorizontalScrollView {

    private ItemsGroupLinearLayout itemsLayout;

    public TaldatixHorizontalScrollView(Context context) {
        super(context);
        initItemsLayout(null);
    }

    public TaldatixHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItemsLayout(attrs);
    }

    private void initItemsLayout(AttributeSet attrs) {
        setHorizontalScrollBarEnabled(false);
        itemsLayout = new ItemsGroupLinearLayout(getContext());
        // Without XML the defaults of the styleable apply (12dp text, grey tag background).
        itemsLayout.readAttributes(getContext(), attrs);
        addView(itemsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void clearItems() {
        itemsLayout.clearItems();
    }

    public void addItem(String text) {
        itemsLayout.addItem(text);
        requestLayout();
    }

    /** Replaces the tags with the given ones. */
    public void setItems(List<String> items) {
        itemsLayout.clearItems();
        itemsLayout.addItems(items);
        requestLayout();
    }

    /** Replaces the tags with a single one. */
    public void setItems(String item) {
        itemsLayout.clearItems();
        itemsLayout.addItem(item);
        requestLayout();
    }

    public int getItemCounts() {
        return itemsLayout.getItemCounts();
    }

    public void setNeedHighlight(boolean needHighlight) {
        itemsLayout.setNeedHighlight(needHighlight);
    }
}
