/*
 * Builds a personal-qualities panel from a PerQualItem. Language entries go to a nested
 * PQLanguageView. Computer skills are split into two labelled strings by ability level, and
 * certificates, characters and hobbies are each joined into one text. Any of the five sections
 * whose list is empty is hidden. setItem shows at most one panel and skips a null or isEmpty item,
 * while setItems builds a panel for every list entry without that check. A click on a panel passes
 * it and its tagged item to the registered listener.
 */
package com.taldatix.shixi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatix.shixi.Item.ItAbilityItem;
import com.taldatix.shixi.Item.PerQualItem;
import com.taldatix.shixi.R;

import java.util.List;

public class NewResumePerQualView extends LinearLayout {

    private List<PerQualItem> items;
    /**
     * These section and text fields are reassigned for each panel built, so they refer to the last
     * panel only.
     */
    private View languageLayout, computerLayout, cetifLayout, characterLayout, hobbyLayout;
    private TextView  languageText, listeningText, writingText, otherInfoText,
            perfectText, goodText, cetifText, characterText, hobbyText;
    private PQLanguageView pqLanguageView;
    private OnItemClickListener itemClickListener;
    /**
     * The cast depends on the panel being tagged by setItem or setItems before any click.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        public void onClick(View v) {
            if (itemClickListener!=null){
                itemClickListener.onItemClick(v, (PerQualItem) v.getTag());
            }
        }
    };
    public NewResumePerQualView(Context context) {
        this(context, null);

    }

    public NewResumePerQualView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NewResumePerQualView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    private View createItemView(PerQualItem item) {
        // Fixed params replace the root size lost by inflating with a null parent: full width,
        // wrapped height.
        LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.my_resume_content_perqual, null);
        pqLanguageView = (PQLanguageView) view.findViewById(R.id.view_language);
        languageLayout = view.findViewById(R.id.rl_language);
        computerLayout =  view.findViewById(R.id.rl_computer);
        cetifLayout =  view.findViewById(R.id.rl_cetif);
        characterLayout =  view.findViewById(R.id.rl_character);
        hobbyLayout =  view.findViewById(R.id.rl_hobby);
        view.setOnClickListener(clickListener);
        languageText = (TextView) view.findViewById(R.id.tv_language);
        listeningText = (TextView) view.findViewById(R.id.tv_listening);
        writingText = (TextView) view.findViewById(R.id.tv_writing);
        otherInfoText = (TextView) view.findViewById(R.id.tv_otherInfo);
        perfectText = (TextView) view.findViewById(R.id.tv_perfect);
        goodText = (TextView) view.findViewById(R.id.tv_good);
        cetifText = (TextView) view.findViewById(R.id.tv_cetif);
        characterText = (TextView) view.findViewById(R.id.tv_character);
        hobbyText = (TextView) view.findViewById(R.id.tv_hobby);
        // All five lists must be non-null, because size() is called on them directly. GONE also
        // removes the hidden section from layout spacing.
        if (item.languageAbilities.size() == 0) {
            languageLayout.setVisibility(View.GONE);
        }

        if (item.itAbilities.size() == 0) {
            computerLayout.setVisibility(View.GONE);
        }
        if (item.certificates.size() == 0) {
            cetifLayout.setVisibility(View.GONE);
        }
        if (item.characters.size() == 0) {
            characterLayout.setVisibility(View.GONE);
        }
        if (item.hobbies.size() == 0) {
            hobbyLayout.setVisibility(View.GONE);
        }
        // The nested view rebuilds its own rows. An empty list adds none there, matching the
        // hidden section.
        pqLanguageView.setItems(item.languageAbilities);
        // 计算机能力
        String perfect = "", good = "";
        int len = item.itAbilities.size();

        // Each skill is sorted by its ability level into the "perfect" or "good" string.
        for (int j = 0; j < len; j++) {
            try {
                ItAbilityItem it = item.itAbilities.get(j);
                // A level of 0 or a null skill ends the scan, so later skills are dropped. For
                // example, [(1,Java),(0,X),(2,C)] gives "Java," and "".
                if (it.getAbility() == 0) {
                    break;
                }
                if (it.getSkill() == null) {
                    break;
                }
                // Level 1 appends to perfect and level 2 to good, each skill followed by a comma
                // that stays at the end. For example, [(1,Java),(2,C),(1,SQL)] gives "Java,SQL,"
                // and "C,". Any other nonzero level adds nothing.
                perfect += (it.getAbility() == 1 ? it.getSkill() + "," : "");
                good += (it.getAbility() == 2 ? it.getSkill() + "," : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        len = item.certificates.size();
        String cetif = "";
        for (int j = 0; j < len; j++) {
            // Certificates are joined with no separator, so ["A","B"] becomes "AB". Characters and
            // hobbies below are joined the same way.
            cetif += item.certificates.get(j);
        }
        len = item.characters.size();
        String character = "";
        for (int i = 0; i < len; i++) {
            character += item.characters.get(i);
        }
        len = item.hobbies.size();
        String hobby = "";
        for (int i = 0; i < len; i++) {
            hobby += item.hobbies.get(i);
        }
        // The labels are always prefixed, so a label with nothing after it appears when the
        // computer section is visible but no skill reached that level.
        perfectText.setText("精通:" + perfect);
        goodText.setText("熟练:" + good);
        cetifText.setText(cetif);
        characterText.setText(character);
        hobbyText.setText(hobby);
        view.setOnClickListener(clickListener);
        view.setLayoutParams(linearlayoutparams);
        return view;
    }

    public void setItem(PerQualItem item) {
        // Any previous panel is removed even when the new item is null or empty, which leaves the
        // view blank.
        removeAllViews();
        if (item == null || item.isEmpty()) {
            return;
        }
        View view = createItemView(item);
        view.setTag(item);
        addView(view);
    }

    public void setItems(List<PerQualItem> items) {
        // Unlike setItem, entries here are not checked for null or isEmpty. Each one is passed
        // straight to createItemView.
        this.items = items;
        removeAllViews();
        if (items != null) {
            for (PerQualItem m : items) {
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
        void onItemClick(View view,PerQualItem item);
    }
}
