/*
 * Lists education entries as a vertical stack of inflated rows, one for each item, each showing
 * the date range, degree name, university, major and a combined summary line. setItems clears the
 * container and rebuilds it, tagging each row with its item so the shared click listener can pass
 * that item to the registered listener. The view fields are reassigned for every row, so after a
 * rebuild they refer to the last row only.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.MyResumeEduItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DataTransTools;

import java.util.List;

public class NewResumeEduView extends LinearLayout {
    private List<MyResumeEduItem> items;

    private ImageView backgroundIcon;

    private TextView durationView, diplomaView, universityView, majorView,infoView;

    private EduItemClickListener itemClickListener;

    public NewResumeEduView(Context context) {
        this(context, null);
    }

    public NewResumeEduView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewResumeEduView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The item comes from the row's tag. For a null list element the tag is null, so the listener
     * receives null.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (MyResumeEduItem) v.getTag());
            }
        }
    };

    /**
     * A null item still yields a row. It is inflated and given layout params but keeps the
     * layout's default texts.
     */
    private View createItemView(MyResumeEduItem item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.my_resume_content_education_undergraduate, null);
        view.setOnClickListener(clickListener);

        durationView = (TextView) view.findViewById(R.id.tv_during_time_undergraduate);
        diplomaView = (TextView) view.findViewById(R.id.tv_edu_background_undergraduate);
        universityView = (TextView) view.findViewById(R.id.tv_university_undergraduate);
        majorView = (TextView) view.findViewById(R.id.tv_major_undergraduate);
        backgroundIcon = (ImageView) view.findViewById(R.id.iv_edu_background_undergraduate);
        infoView = (TextView) view.findViewById(R.id.tv_uni_info);

        if(item!=null) {
            StringBuilder builder = new StringBuilder();
            durationView.setText(CommonUtils.formatCode(item.getStartTime())
                    + "-" + CommonUtils.formatCode(item.getEndTime()));
            // The degree is 1-based into Diploma, with 0 or a negative value meaning no degree.
            // For example, degree 2 shows the name of the second constant. A value above the
            // number of constants makes the array access throw. With no degree, diplomaView keeps
            // its layout text.
            int degree = item.getDegree();
            if(degree>0) {
                diplomaView.setText(DataTransTools.Diploma.values()[item.getDegree()-1].name());
            }
            universityView.setText(item.getCollegeName());
            majorView.setText(item.getMajorName());
            // Example: college "A", degree 1 and major "B" give "A / <first Diploma name> / B".
            // With degree 0 the middle segment and one separator are dropped, giving "A / B".
            builder.append(item.getCollegeName());
            builder.append(" / ");
            if(degree > 0) {
                builder.append(DataTransTools.Diploma.values()[item.getDegree()-1].name());
                builder.append(" / ");
            }
            builder.append(item.getMajorName());
            infoView.setText(builder.toString());
        }
        view.setLayoutParams(params);
        return view;
    }

    public void setItems(List<MyResumeEduItem> items) {
        this.items = items;
        removeAllViews();
        // A null list clears the container. Null elements are allowed and produce rows with
        // default texts.
        if (items != null) {
            for (MyResumeEduItem item : items) {
                View view = createItemView(item);
                view.setTag(item);
                addView(view);
            }
        }

    }

    public void setOnItemClickListener(EduItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the tapped row view and its MyResumeEduItem, which may be null for a row built from
     * a null element.
     */
    public interface EduItemClickListener {

        public void onItemClick(View view, MyResumeEduItem eduItem);

    }
}
