/*
 * Displays award entries as a vertical stack of inflated rows, one row for each AwardItem, and
 * reports taps on a row to a listener together with that row's item. setItem and setItems clear
 * the container and rebuild it. Each built row is tagged with its item, and the shared click
 * listener reads that tag back. The view fields are reassigned on every row built, so after a
 * rebuild they refer to the last row only.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.AwardItem;
import com.taldatix.shixi.R;

import java.util.List;

public class NewResumeAwardView extends LinearLayout {

    /**
     * Only setItems assigns this field; setItem leaves it holding the previous list.
     */
    private List<AwardItem> items;

    private View worldView,countryView,provinceView,schoolView,otherView;

    private TextView worldDescriptionView,
            countryDescriptionView,
            provinceDescriptionView,
            schoolDescriptionView,
            otherDescriptionView;

    private AwardItemClickListener itemClickListener;

    public NewResumeAwardView(Context context) {
        this(context, null);
    }

    public NewResumeAwardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewResumeAwardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One listener is shared by all rows. It relies on the setItem/setItems callers tagging each
     * row with its AwardItem, and a null listener turns clicks into no-ops.
     */
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (AwardItem) v.getTag());
            }
        }
    };

    /**
     * Inflated without a parent, so explicit MATCH_PARENT by WRAP_CONTENT layout params are set
     * before the row is returned.
     */
    private View createItemView(AwardItem item) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.my_resume_content_award, null);
        worldView = view.findViewById(R.id.ll_world);
        countryView = view.findViewById(R.id.ll_country);
        provinceView = view.findViewById(R.id.ll_province);
        schoolView = view.findViewById(R.id.ll_school);
        otherView = view.findViewById(R.id.ll_other);
        view.setOnClickListener(clickListener);
        worldDescriptionView = (TextView) view.findViewById(R.id.tv_award_world_description);
        countryDescriptionView = (TextView) view.findViewById(R.id.tv_award_country_description);
        provinceDescriptionView = (TextView) view.findViewById(R.id.tv_award_province_description);
        schoolDescriptionView = (TextView) view.findViewById(R.id.tv_award_school_description);
        otherDescriptionView = (TextView) view.findViewById(R.id.tv_award_other_description);

        // Each of the five prize levels has its own row, hidden when its text is null or empty.
        // Rows are never set VISIBLE here, so shown rows keep their visibility from the layout
        // file. For example, an item with only a national prize shows just the country row.
        if(TextUtils.isEmpty(item.getWorldPrize())) {
            worldView.setVisibility(GONE);
        }
        if(TextUtils.isEmpty(item.getNationalPrize())) {
            countryView.setVisibility(GONE);
        }
        if(TextUtils.isEmpty(item.getProvincePrize())) {
            provinceView.setVisibility(GONE);
        }
        if(TextUtils.isEmpty(item.getCollegePrize())) {
            schoolView.setVisibility(GONE);
        }
        if(TextUtils.isEmpty(item.getOtherPrize())) {
            otherView.setVisibility(GONE);
        }

        worldDescriptionView.setText(item.getWorldPrize());
        countryDescriptionView.setText(item.getNationalPrize());
        provinceDescriptionView.setText(item.getProvincePrize());
        schoolDescriptionView.setText(item.getCollegePrize());
        otherDescriptionView.setText(item.getOtherPrize());
        view.setOnClickListener(clickListener);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Shows at most one award. A null item leaves the container empty.
     */
    public void setItem(AwardItem item) {
        removeAllViews();
        if (item != null) {
            View view = createItemView(item);
            view.setTag(item);
            addView(view);
        }
    }

    public void setItems(List<AwardItem> items) {
        this.items = items;
        removeAllViews();
        // A null list clears the container. Each element gets its own freshly inflated row, and a
        // null element would fail inside createItemView.
        if (items != null) {
            for (AwardItem item : items) {
                View view = createItemView(item);
                view.setTag(item);
                addView(view);
            }
        }

    }

    public void setOnItemClickListener(AwardItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Receives the tapped row view and the AwardItem tagged on it.
     */
    public interface AwardItemClickListener {

        public void onItemClick(View view, AwardItem item);

    }

}
