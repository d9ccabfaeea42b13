/*
 * Turns a ListView of numeric TextView rows into a five-row wheel whose middle row is the
 * selection. Measuring fixes the height at five rows and, the first time rows exist, reads the
 * centre row's number. While scrolling, the row nearest the middle is coloured black and rows
 * further out fade. When scrolling stops, the nearest row is picked, a short scroll moves it into
 * the centre slot, and the listener gets its number. Every row's text must parse as an int.
 */
package com.taldatix.shixi.widget.datapicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.utils.Log;

public class WheelView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Number in the centre row; set at the first measure that has rows and at every snap.
     */
    private int currentValue;

    public static interface OnItemChangedListener {
        void onItemChanged(int currentValue);
    }

    private OnItemChangedListener itemChangedListener;

    /**
     * Height of one row from onMeasure; snapping and colouring compare against half of it.
     */
    private int itemHeight;
    private boolean initialized = true;
    /**
     * Lets the delayed snap scroll run only if no new scroll has started since.
     */
    private boolean scrollIdle = false;
    private int defaultHeight;

    public WheelView(Context paramContext) {
        super(paramContext);
        Log.i("tag", "init attrs null");
        init(paramContext);
    }

    public WheelView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        Log.i("tag", "init attrs");
        init(paramContext);
    }

    public WheelView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        Log.i("tag", "init attrs 2");
        init(paramContext);
    }

    private void init(Context context) {
        this.setDividerHeight(0);
        this.setOnScrollListener(this);
        this.setVerticalScrollBarEnabled(false);

    }

    public void snapToCenter() {
        if (getChildCount() == 0)
            return;

        int i;
        // The first row's bottom edge shows how much of it is still visible: with itemHeight 100,
        // a bottom of 30 means 70 px are scrolled off.
        int top = getChildAt(0).getBottom();

        // pick the row that ends up in the middle and the distance to scroll it there
        if (top < itemHeight / 2) {
            // Less than half of the first row shows, so index 3 is nearest the middle, and
            // scrolling by top moves the first row fully off; top 30 gives an offset of +30.
            currentValue = Integer.parseInt(
                    ((TextView) getChildAt(3)).getText().toString());
            i = top;
        } else {
            // Most of the first row shows, so index 2 stays centred and the negative offset pulls
            // the list back; top 70 gives -30.
            i = top - itemHeight;
            currentValue = Integer.parseInt(
                    ((TextView) getChildAt(2)).getText().toString());
        }
        final int offset = i;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollIdle && offset != 0) {
                    // Takes 400 ms per full row, so 30 px of a 100 px row takes 120 ms.
                    smoothScrollBy(offset,
                            Math.abs(offset) * 400 / itemHeight);
                }
            }
        }, 100);

        // The listener is told at once, before the delayed scroll runs.
        if (itemChangedListener != null)
            itemChangedListener.onItemChanged(currentValue);
    }

    public int getCurrentValue() {
        return currentValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() > 0) {
            itemHeight = getChildAt(0).getMeasuredHeight();
            // At five rows tall, children 0 to 4 are the visible rows and index 2 is the middle.
            setMeasuredDimension(widthMeasureSpec,
                    (itemHeight + this.getDividerHeight()) * 5);
            this.setDividerHeight(0);
            if (initialized) {
                currentValue = Integer.parseInt(
                        ((TextView) getChildAt(2)).getText().toString());
                initialized = false;
            }
        } else {
            // With no rows, a fixed 103 px per row is used, giving 515 px at the zero divider
            // height set in init.
            defaultHeight = 103;
            setMeasuredDimension(widthMeasureSpec,
                    (defaultHeight + this.getDividerHeight()) * 5);
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        if (visibleItemCount > 0) {
            // Uses the same half-row test as snapToCenter to choose index 2 or 3 as the centre:
            // black for the centre, mid grey for its neighbours, light grey further out. It reads
            // up to index 4.
            if (getChildAt(0).getBottom() + getDividerHeight() > itemHeight / 2) {
                ((TextView) getChildAt(2))
                        .setTextColor(0xFF000000);

                ((TextView) getChildAt(1))
                        .setTextColor(0xFF989898);
                ((TextView) getChildAt(3))
                        .setTextColor(0xFF989898);
                ((TextView) getChildAt(0))
                        .setTextColor(0xFFCBCBCB);
                ((TextView) getChildAt(4))
                        .setTextColor(0xFFCBCBCB);

                if (getChildCount() > 5) {
                    ((TextView) getChildAt(5))
                            .setTextColor(0xFFCBCBCB);
                }
            } else {
                ((TextView) getChildAt(3))
                        .setTextColor(0xFF000000);
                ((TextView) getChildAt(2))
                        .setTextColor(0xFF989898);
                ((TextView) getChildAt(4))
                        .setTextColor(0xFF989898);
                ((TextView) getChildAt(1))
                        .setTextColor(0xFFCBCBCB);
                ((TextView) getChildAt(0))
                        .setTextColor(0xFFCBCBCB);
                if (getChildCount() > 5) {
                    ((TextView) getChildAt(5))
                            .setTextColor(0xFFCBCBCB);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            scrollIdle = true;
            snapToCenter();
        } else {
            // Leaving idle makes any pending delayed scroll skip.
            scrollIdle = false;
        }

    }

    public void setCurrentItem(int position) {
        // setSelection puts a position in the top row, so subtracting 2 puts it in the centre
        // slot; currentValue is not changed here.
        setSelection(position - 2);
    }

    public void setCurrentValue(int currentValue) {
        // Only stores the number; the list does not scroll and the listener is not called.
        this.currentValue = currentValue;
    }

    public void setOnItemChangedListener(OnItemChangedListener itemChangedListener) {
        this.itemChangedListener = itemChangedListener;
    }
}
