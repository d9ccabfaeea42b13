/*
 * A horizontally scrolling strip of tags that wraps one XYZPHeaderLinearLayout. It passes adds,
 * clears, counts and text color to that layout, and relays the layout's tag clicks to its own
 * OnTagClickListener. The inner layout is built with the context-only constructor, so each
 * constructor here calls loadAttributes on it. The two-argument constructor passes on the scroll
 * view's own XML attributes.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 可以添加TAG标签的容器
 */
public class XYZPHeaderScrollView extends HorizontalScrollView {
    private OnTagClickListener tagClickListener;
    private XYZPHeaderLinearLayout tagLayout;

    public XYZPHeaderScrollView(Context context) {
        super(context);
        initTagLayout();
        // Without XML the defaults of the attribute set apply.
        tagLayout.loadAttributes(context, null);
    }

    public XYZPHeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTagLayout();
        if(tagLayout != null) {
            tagLayout.loadAttributes(context, attrs);
        }
    }

    private void initTagLayout() {
        // Creates the inner layout only once, since HorizontalScrollView accepts only one direct
        // child.
        if(tagLayout == null) {
            tagLayout = new XYZPHeaderLinearLayout(getContext());
            tagLayout.setOrientation(LinearLayout.HORIZONTAL);
            tagLayout.setOnTagClickListener(new XYZPHeaderLinearLayout.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    // tagClickListener is read per click, so setDoClickActionListener works
                    // whether called before or after tags are added.
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(tag);
                    }
                }
            });
            // Full width and content height, so tags line up in one row that scrolls sideways.
            addView(tagLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 移除已添加的item
     */
    public void clearTags() {
        // Removes only the tag views; both click listeners stay in place.
        tagLayout.removeAllViews();
    }

    public void addTag(String tag) {
        tagLayout.addTag(tag);
        //note：如果添加child后，需要重新布局
        requestLayout();
    }

    public void addTagWithState(final String tag, boolean isChecked) {
        tagLayout.addTagWithState(tag, isChecked);
        //note：如果添加child后，需要重新布局
        requestLayout();
    }

    /**
     *
     * @return 返回TAG标签的个数
     */
    public int getItemCounts() {
        return tagLayout.getChildCount();
    }

    /**
     * 添加点击处理监听
     * @param listener
     */
    public void setDoClickActionListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    /**
     *  添加点击TAG之后的回调
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    public void setTextColor(int aTextColor) {
        // Only tags added after this call use the new color.
        tagLayout.setTextColor(aTextColor);
    }
}
