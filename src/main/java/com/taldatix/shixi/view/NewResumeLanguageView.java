/*
 * Shows language entries as one text row each, inside this LinearLayout. setItems rebuilds the
 * rows from the list and tags each row with its entry. A shared click handler passes the clicked
 * row and its tagged entry to the registered listener, looked up at click time.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.LanguageAbilityItem;
import com.taldatix.shixi.R;

import java.util.List;

public class NewResumeLanguageView extends LinearLayout {

    private List<LanguageAbilityItem> items;

    private TextView languageView;
    private OnItemClickListener itemClickListener;
    /**
     * The tag read here is the entry set in setItems. If no listener is registered, the click is
     * ignored.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View v) {
            if (itemClickListener!=null){
                itemClickListener.onItemClick(v, (LanguageAbilityItem) v.getTag());
            }
        }
    };
    public NewResumeLanguageView(Context context) {
        this(context, null);

    }

    public NewResumeLanguageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NewResumeLanguageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private View createItemView(LanguageAbilityItem item) {
        // Inflating with a null parent loses the layout root's own size, so full width and wrapped
        // height are set here.
        LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.language_ablity_item, null);
        languageView = (TextView) view.findViewById(R.id.tv_language);
        // A null entry still produces a row with the layout's default text. That row is tagged
        // with null, so a click reports a null item.
        if (item!=null){
            languageView.setText(item.getLanguage());
        }
        view.setOnClickListener(clickListener);
        view.setLayoutParams(linearlayoutparams);
        return view;
    }

    public void setItems(List<LanguageAbilityItem> items) {
        this.items = items;
        // Removing old rows first means repeated calls replace the list instead of adding to it. A
        // null list leaves nothing shown.
        removeAllViews();
        if (items != null) {
            for (LanguageAbilityItem l : items) {
                View view = createItemView(l);
                // Tagging happens before addView, so the click handler always finds the entry.
                view.setTag(l);
                addView(view);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, LanguageAbilityItem item);
    }

}
