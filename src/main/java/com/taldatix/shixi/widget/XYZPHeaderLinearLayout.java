/*
 * A horizontal row of single-line TextView tags, each built from a string by addTag or
 * addTagWithState. Tags are styled from fields that loadAttributes fills from the
 * TaldatixHorizontalScrollView attribute set; a checked tag uses a fixed orange text color and the
 * selected background instead. A click passes the tag's string to the listener set at that moment.
 * The context-only constructor loads no attributes, so until loadAttributes runs, the sizes and
 * paddings stay 0.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

/**
 * 内容的容器
 */
public class XYZPHeaderLinearLayout extends LinearLayout {
    private int tagBackgroundRes ;
    private int textColor ;
    /**
     * Pixels, applied with COMPLEX_UNIT_PX in createTagView.
     */
    private int textSize ;
    private int tagPaddingLeft ;
    private int tagPaddingRight ;
    private int tagPaddingTop ;
    private int tagPaddingBottom ;
    private OnTagClickListener onTagClickListener;

    public XYZPHeaderLinearLayout(Context context) {
        super(context);
        initOrientation();
    }

    public XYZPHeaderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
        loadAttributes(context, attrs);
    }

    private void initOrientation() {
        //横向排列
        setOrientation(HORIZONTAL);
    }

    private LinearLayout.LayoutParams createTagParams() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 20 px gap after every tag, the last one included.
        params.rightMargin = 20;
        return params;
    }

    protected View createTagView(final String tag, boolean isChecked) {
        TextView tvTag = new TextView(getContext());
        tvTag.setSingleLine();

        // Local copies, so a checked tag changes only this view and not the fields.
        int textColorTemp = textColor;
        int tagBgTemp = tagBackgroundRes;

        if (isChecked) {
            textColorTemp = Color.parseColor("#f76120");
            tagBgTemp = R.drawable.bg_trade_tag_round_selected;
        }

        tvTag.setPadding(tagPaddingLeft, tagPaddingTop, tagPaddingRight, tagPaddingBottom);
        tvTag.setBackgroundResource(tagBgTemp);
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvTag.setTextColor(textColorTemp);
        tvTag.setText(tag);
        return tvTag;
    }

    public void loadAttributes(Context context, AttributeSet attrs) {
        // Uses the TaldatixHorizontalScrollView attribute set. Indices 0 to 6 must follow that
        // array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TaldatixHorizontalScrollView);
        // Defaults: text size is what CommonUtils.dpToPx returns for 12, padding is 24 px left and
        // right and 12 px top and bottom, text color is #666666, and the background is a color
        // resource.
        textSize = a.getDimensionPixelSize(1, CommonUtils.dpToPx(context, 12));
        tagPaddingLeft = a.getDimensionPixelSize(3, 24);
        tagPaddingRight = a.getDimensionPixelSize(4, 24);
        tagPaddingTop = a.getDimensionPixelSize(5, 12);
        tagPaddingBottom = a.getDimensionPixelSize(6, 12);
        textColor = a.getColor(0, Color.parseColor("#666666"));
        tagBackgroundRes = a.getResourceId(2, R.color.xz_tag_bg_color);
        a.recycle();
    }


    public void addTag(final String tag) {
        addTagWithState(tag, false);
    }

    public void addTagWithState(final String tag, boolean isChecked) {
        View view = createTagView(tag, isChecked);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the tag was added still
                // receives the click.
                if(onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag);
                }
            }
        });
        addView(view, createTagParams());
    }

    public int getItemCounts() {
        return getChildCount();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    /**
     * Only tags created afterwards use the new color; existing tag views keep theirs.
     */
    public void setTextColor(int aTextColor) {
        textColor = aTextColor;
    }

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }
}
