/*
 * Shows "other information" entries, each as a row with a title and a detail text, inside this
 * LinearLayout. setItems rebuilds all rows from the list, tagging each with its entry. A shared
 * click handler passes the row and that entry to the listener registered at click time. The view
 * fields point at the most recently built row.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.MyResumeOtherInfoItem;
import com.taldatix.shixi.R;

import java.util.List;

public class NewResumeOtherView extends LinearLayout {


    private List<MyResumeOtherInfoItem> items;
    private TextView titleView, descriptionView;
    private OnItemClickListener itemClickListener;
    /**
     * The handler reads the tag only when a click happens, so the tag can be set after the handler
     * is attached.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (itemClickListener!=null){
                itemClickListener.onItemClick(v, (MyResumeOtherInfoItem) v.getTag());
            }
        }
    };

    public NewResumeOtherView(Context context) {
        this(context, null);

    }

    public NewResumeOtherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NewResumeOtherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Entries must be non-null here, because getTitle and getDetail are called directly on them.
     */
    private View createItemView(MyResumeOtherInfoItem item) {
        LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.my_resume_content_otherinfo, null);
        titleView = (TextView) view.findViewById(R.id.tv_title_famousremark);
        descriptionView = (TextView) view.findViewById(R.id.tv_famousremark_description);
        // Attaching the handler before the text is set is harmless, since the handler does nothing
        // until a click.
        view.setOnClickListener(clickListener);
        titleView.setText(item.getTitle());
        descriptionView.setText(item.getDetail());
        view.setLayoutParams(linearlayoutparams);
        return view;
    }

    public void setItems(List<MyResumeOtherInfoItem> items) {
        this.items = items;
        // Clearing first keeps repeated calls from stacking rows. A null or empty list shows
        // nothing.
        removeAllViews();
        if (items != null) {
            for (MyResumeOtherInfoItem m : items) {
                View view = createItemView(m);
                view.setTag(m);
                addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, MyResumeOtherInfoItem item);
    }
}
