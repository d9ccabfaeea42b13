/*
 * Shows a list of job-experience entries as stacked child rows of this LinearLayout. setItems
 * clears the layout and inflates one row per entry. Each row gets the company, position, detail
 * and a start–end range, and is tagged with its entry. One shared click handler reads that tag and
 * passes the row and entry to whichever OnItemClickListener is registered at click time, so the
 * listener may be set before or after setItems.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.MyResumeJobExpItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;

import java.util.List;

public class NewResumeJobView extends LinearLayout {

    private List<MyResumeJobExpItem> items;

    /**
     * These fields are reassigned for every row built, so after setItems they refer to the views
     * of the last row only.
     */
    private TextView companyView, positionView, detailView, durationView;
    private OnItemClickListener itemClickListener;
    private ImageView jobImage;
    /**
     * The cast relies on setItems having tagged each row with its entry. With no listener
     * registered, clicks do nothing.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View v) {
            if (itemClickListener!=null){
                itemClickListener.onItemClick(v, (MyResumeJobExpItem) v.getTag());
            }
        }
    };

    public NewResumeJobView(Context context) {
        this(context, null);

    }

    public NewResumeJobView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NewResumeJobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private View createItemView(MyResumeJobExpItem item) {
        // Explicit params are needed because inflating with a null parent drops the width and
        // height set on the layout's root. Each row fills the width and wraps its content.
        LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.my_resume_content_jobexp, null);
        durationView = (TextView) view.findViewById(R.id.tv_duringTime_job);
        companyView = (TextView) view.findViewById(R.id.tv_comapny_job);
        positionView = (TextView) view.findViewById(R.id.tv_position_job);
        detailView = (TextView) view.findViewById(R.id.tv_detail_job);
        jobImage=(ImageView) view.findViewById(R.id.iv_job);
        companyView.setText(item.getCompanyName());
        // Shows the two codes formatted by CommonUtils, start first, joined by a hyphen.
        durationView.setText(CommonUtils.formatCode(item.getStartTime()) + "-" + CommonUtils.formatCode(item.getEndTime()));
        detailView.setText(item.getDetail());
        positionView.setText(item.getPositionName());
        view.setOnClickListener(clickListener);
        view.setLayoutParams(linearlayoutparams);
        return view;
    }


    public void setItems(List<MyResumeJobExpItem> items) {
        this.items = items;
        // Clearing first makes each call replace the rows rather than append to them. A null or
        // empty list leaves the layout empty.
        removeAllViews();
        if (items != null) {
            for (MyResumeJobExpItem m : items) {
                View view = createItemView(m);
                // The tag is set right after the row is built and before it is attached, so every
                // click finds its entry.
                view.setTag(m);
                addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }

    public interface OnItemClickListener{
        public void onItemClick(View view,MyResumeJobExpItem item);
    }
}
