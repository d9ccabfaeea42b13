/*
 * Shows practice entries as stacked rows inside this LinearLayout. Each row holds a start–end
 * range, the practice name and a detail text. setItems clears and rebuilds the rows and tags each
 * row with its entry. A shared click handler passes the clicked row and its tagged entry to
 * whichever listener is registered when the click happens.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.MyResumePracticeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import java.util.List;

public class NewResumePracticeView extends LinearLayout {

    /**
     * Reassigned for every row built, so after setItems these refer to the last row's views.
     */
    private TextView timeView, companyView, detailView;
    private List<MyResumePracticeItem> items;
    private OnItemClickListener itemClickListener;
    /**
     * The handler depends on each row carrying its entry as a tag. With no listener, clicks are
     * ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (MyResumePracticeItem) v.getTag());
            }
        }
    };

    public NewResumePracticeView(Context context) {
        this(context, null);
    }

    public NewResumePracticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewResumePracticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View createItemView(MyResumePracticeItem item) {
        // Inflating with a null parent drops the layout root's own size, so each row is given full
        // width and wrapped height here.
        LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.my_resume_content_practice, null);
        timeView = (TextView) view.findViewById(R.id.tv_duringTime_practice);
        companyView = (TextView) view.findViewById(R.id.tv_comapny_practice);
        detailView = (TextView) view.findViewById(R.id.tv_detail_prac);
        // The order relative to the text setup does not matter, because the handler only reads the
        // tag at click time.
        view.setOnClickListener(clickListener);
        // The range is the two codes formatted by CommonUtils, start first, joined by a hyphen.
        timeView.setText(CommonUtils.formatCode(item.getStartTime()) + "-" + CommonUtils.formatCode(item.getEndTime()));
        companyView.setText(item.getPracticeName());
        detailView.setText(item.getDetail());
        view.setLayoutParams(linearlayoutparams);
        return view;
    }


    public void setItems(List<MyResumePracticeItem> items) {
        this.items = items;
        // Clearing first makes each call replace the previous rows. A null or empty list leaves
        // the layout empty.
        removeAllViews();
        if (items != null) {
            for (MyResumePracticeItem m : items) {
                View view = createItemView(m);
                // The tag is attached before the row is added, so no click can see an untagged
                // row.
                view.setTag(m);
                addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, MyResumePracticeItem item);
    }
}
