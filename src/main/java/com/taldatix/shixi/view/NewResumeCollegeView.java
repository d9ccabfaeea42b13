/*
 * Shows the campus-job entries of a resume as a vertical stack of inflated rows, one for each
 * item, each with a date range, department, position and performance text. setItems clears the
 * container and rebuilds it, tagging each row with its item so the shared click listener can hand
 * that item to the registered CollegeJobItemClickListener. The view fields are reassigned for
 * every row, so after a rebuild they refer to the last row only.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.MyResumeCollegeJobItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import java.util.List;

/**
 * Holds the list passed to setItems; nothing in this class reads it back.
 */
public class NewResumeCollegeView extends LinearLayout {

    private List<MyResumeCollegeJobItem> items;

    private TextView durationView, companyView, positionView, detailView;

    private CollegeJobItemClickListener itemClickListener;

    public NewResumeCollegeView(Context context) {
        this(context, null);
    }

    public NewResumeCollegeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewResumeCollegeView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shared by every row. The item comes from the row's tag, which setItems sets right after
     * building the row, and a null listener ignores clicks.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (MyResumeCollegeJobItem) v.getTag());
            }
        }
    };

    /**
     * Inflated without a parent, hence the explicit full-width, wrap-height layout params.
     */
    private View createItemView(MyResumeCollegeJobItem item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.my_resume_content_collegejob, null);
        durationView = (TextView) view.findViewById(R.id.tv_duringTime_practice);
        companyView = (TextView) view.findViewById(R.id.tv_comapny_practice);
        positionView = (TextView) view.findViewById(R.id.tv_position_practice);
        detailView = (TextView) view.findViewById(R.id.tv_detail_collegejob);

        // The range is the start and end values, each passed through CommonUtils.formatCode and
        // joined by a single hyphen with no spaces.
        durationView.setText(CommonUtils.formatCode(item.getStartTime())
                + "-" + CommonUtils.formatCode(item.getEndTime()));
        // The department is shown in the company slot and the performance text in the detail slot.
        companyView.setText(item.getDepartment());
        positionView.setText(item.getPosition());
        detailView.setText(item.getPerformance());
        view.setOnClickListener(clickListener);
        view.setLayoutParams(params);
        return view;
    }

    public void setItems(List<MyResumeCollegeJobItem> items) {
        this.items = items;
        removeAllViews();
        // A null list just clears the container. A null element would fail inside createItemView,
        // which has no null check.
        if (items != null) {
            for (MyResumeCollegeJobItem item : items) {
                View view = createItemView(item);
                view.setTag(item);
                addView(view);
            }
        }
    }

    public void setOnItemClickListener(CollegeJobItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the tapped row view and its MyResumeCollegeJobItem.
     */
    public interface CollegeJobItemClickListener {

        public void onItemClick(View view, MyResumeCollegeJobItem item);
    }
}
