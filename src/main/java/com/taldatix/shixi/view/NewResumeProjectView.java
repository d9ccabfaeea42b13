/*
 * Shows project-experience entries as stacked rows inside this LinearLayout. Each row holds a
 * start–end range, the project name, the position and a detail text. setItems removes the old
 * rows, inflates one per entry and tags each with its entry. A shared click handler passes the row
 * and that entry to the listener registered at click time, so the listener can be set in either
 * order.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.MyResumeProExpItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import java.util.List;

public class NewResumeProjectView extends LinearLayout {

    /**
     * Each row built overwrites these, so they end up pointing at the last row's views.
     */
    private TextView timeView, companyView, detailView, positionView;
    private List<MyResumeProExpItem> items;
    private OnItemClickListener itemClickListener;
    /**
     * The cast expects the tag set in setItems. With no listener registered, the click is dropped.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (MyResumeProExpItem) v.getTag());
            }
        }
    };

    public NewResumeProjectView(Context context) {
        this(context, null);
    }

    public NewResumeProjectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewResumeProjectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View createItemView(MyResumeProExpItem item) {
        // Explicit params are required because a null parent at inflation discards the root's
        // size: full width, wrapped height.
        LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.my_resume_content_project, null);
        timeView = (TextView) view.findViewById(R.id.tv_duringTime_project);
        companyView = (TextView) view.findViewById(R.id.tv_company_project);
        positionView = (TextView) view.findViewById(R.id.tv_position_project);
        detailView = (TextView) view.findViewById(R.id.tv_detail_pro);
        // The handler is attached before the text is filled, which is harmless because it only
        // acts on a click.
        view.setOnClickListener(clickListener);
        // The range is the formatted start code, a hyphen, then the formatted end code.
        timeView.setText(CommonUtils.formatCode(item.getStartTime()) + "-" + CommonUtils.formatCode(item.getEndTime()));
        companyView.setText(item.getProjectName());
        positionView.setText(item.getPositionName());

        detailView.setText(item.getDetail());
        view.setLayoutParams(linearlayoutparams);
        return view;
    }


    public void setItems(List<MyResumeProExpItem> items) {
        this.items = items;
        // Removing existing rows first keeps repeated calls from duplicating entries. A null list
        // shows nothing.
        removeAllViews();
        if (items != null) {
            for (MyResumeProExpItem m : items) {
                View view = createItemView(m);
                // Each row is tagged with its own entry so the shared handler can tell rows apart.
                view.setTag(m);
                addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, MyResumeProExpItem item);
    }
}
