/*
 * Shows a resume's basic information: native place, birth date and political status in one
 * inflated row. Each line is hidden when its value is absent. setItem rebuilds the row,
 * createItemView stores the three text views in fields, and bindItem fills them. bindItem
 * therefore only works after setItem has built a row. Taps on the row go to a listener together
 * with the tagged item.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.MyResumeBaseInfoItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.DataTransTools;

public class NewResumeBasicInfoView extends LinearLayout {

    private BasicInfoItemClickListener itemClickListener;

    /**
     * These refer to the row built most recently; they stay null until setItem has been called
     * with a non-null item.
     */
    private TextView originView,politicsView,birthDateView;

    public NewResumeBasicInfoView(Context context) {
        super(context);
    }

    public NewResumeBasicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (MyResumeBaseInfoItem) v.getTag());
            }
        }
    };

    /**
     * The row is inflated without a parent, so layout params are set explicitly. bindItem runs
     * before the caller sets the tag.
     */
    private View createItemView(MyResumeBaseInfoItem item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_basic_info_in_resume, null);
        view.setOnClickListener(clickListener);
        view.setLayoutParams(params);
        originView = (TextView) view.findViewById(R.id.text_origin);
        politicsView = (TextView) view.findViewById(R.id.text_politics);
        birthDateView = (TextView) view.findViewById(R.id.text_birth_date);
        bindItem(item);
        return view;
    }

    /**
     * Public, but it writes into the text views from the last createItemView, so calling it before
     * any setItem with a non-null item dereferences null fields. Each line is set VISIBLE or GONE
     * explicitly, so rebinding the same row stays correct.
     */
    public void bindItem(MyResumeBaseInfoItem item) {
        if(TextUtils.isEmpty(item.getOrigin())){
            originView.setVisibility(GONE);
        } else {
            originView.setVisibility(VISIBLE);
            originView.setText("籍贯：" + item.getOrigin());
        }
        if(TextUtils.isEmpty(item.getBirthDate())){
            birthDateView.setVisibility(GONE);
        } else {
            birthDateView.setVisibility(VISIBLE);
            birthDateView.setText("出生年月：" + item.getBirthDate());
        }
        // Status 0 means none. Otherwise the value is a 1-based index into PolStatus, so status 1
        // shows the first constant's name, and the value must not exceed the number of constants
        // or the array access throws.
        if(item.getPoliticsStatus()==0){
            politicsView.setVisibility(GONE);
        } else {
            politicsView.setVisibility(VISIBLE);
            politicsView.setText("政治面貌：" + DataTransTools.PolStatus.values()[item.politicsStatus-1].name());
        }
    }

    /**
     * A null item clears the container and builds no row, which leaves the text-view fields from
     * any earlier row in place.
     */
    public void setItem(MyResumeBaseInfoItem item) {
        removeAllViews();
        if (item != null) {
            View view = createItemView(item);
            view.setTag(item);
            addView(view);
        }
    }

    public void setOnItemClickListener(BasicInfoItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface BasicInfoItemClickListener {
        public void onItemClick(View view, MyResumeBaseInfoItem item);
    }

}
