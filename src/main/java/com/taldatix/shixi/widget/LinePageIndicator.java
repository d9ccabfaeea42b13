/*
 * Draws one short horizontal line per adapter page of a bound ViewPager, centred in the view, with
 * the current page's line in the selected paint. setViewPager makes this view the pager's page
 * listener, so onPageSelected updates currentPage and redraws, and all three page callbacks go on
 * to the optional listener. Measuring and drawing both read the page count through getPageCount,
 * which is zero until a pager with an adapter is set; until then the view measures to its padding
 * plus stroke height and draws nothing.
 */
package com.taldatix.shixi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of short lines under a ViewPager, one per page; the current page's line is highlighted.
 * setViewPager makes this view the pager's page listener; page events are passed on to the
 * listener given to setOnPageChangeListener.
 */
public class LinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float lineWidth;
    private float gapWidth;

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in pixels: at density 2 a line is 24 px and a gap 8 px.
        lineWidth = 12 * density;
        gapWidth = 4 * density;
        unselectedPaint.setColor(Color.parseColor("#BBBBBB"));
        selectedPaint.setColor(Color.WHITE);
        // One dp in pixels, set on both paints; this stroke width is also the height onMeasure
        // asks for besides the padding.
        setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // This replaces whatever listener the pager had, so other code that needs page events has
        // to register through setOnPageChangeListener on this view.
        viewPager.setOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageListener) {
        listener = pageListener;
    }

    public void setStrokeWidth(float strokeWidth) {
        unselectedPaint.setStrokeWidth(strokeWidth);
        selectedPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // The page is recorded even without a pager, so a line can be chosen before setViewPager,
        // which then overwrites it with the pager's current item.
        currentPage = item;
        invalidate();
    }

    /**
     * Zero when no pager or no adapter is set, so onMeasure sizes only padding and stroke and
     * onDraw returns early.
     */
    private int getPageCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Lines plus one gap fewer than lines: 3 pages with 24 px lines and 8 px gaps need 72 + 16
        // = 88 px besides padding; max keeps zero pages from subtracting a gap.
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * lineWidth + Math.max(0, count - 1) * gapWidth);
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + selectedPaint.getStrokeWidth());
        // resolveSize lets an EXACTLY spec, or an AT_MOST spec smaller than the wanted size, win
        // over it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float total = count * lineWidth + (count - 1) * gapWidth;
        // Centres the row between the paddings; when the space is narrower than the row, the
        // difference is negative and the row starts left of the padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float start = left + i * (lineWidth + gapWidth);
            // Only the line whose index equals currentPage gets the selected paint; a currentPage
            // outside 0..count-1 highlights none.
            canvas.drawLine(start, y, start + lineWidth, y, i == currentPage ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scroll offsets are only forwarded, so the highlight jumps on onPageSelected rather than
        // following the drag.
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
