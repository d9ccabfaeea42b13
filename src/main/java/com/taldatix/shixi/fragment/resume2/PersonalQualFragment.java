/*
 * Shows a five-row list summarising the personal-qualities section of the resume held by
 * ResumeManager: languages, computer skills, certificates, character traits and hobbies.
 * onViewCreated reads the PerQualItem, flattens each of its lists into a display string plus a few
 * helper strings, and stores them in fields. The adapter then pairs itemTitles[i] with
 * displayValues[i]. Tapping row i opens the matching editor activity with request code 20 + i. Any
 * returned result makes the fragment rebuild every string from ResumeManager and refresh the list.
 */
package com.taldatix.shixi.fragment.resume2;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldatix.shixi.CertifyAblityActivity;
import com.taldatix.shixi.CharacterAblityActivity;
import com.taldatix.shixi.HobbyActivity;
import com.taldatix.shixi.ITAblityActivity;
import com.taldatix.shixi.Item.ItAbilityItem;
import com.taldatix.shixi.Item.LanguageAbilityItem;
import com.taldatix.shixi.Item.PerQualItem;
import com.taldatix.shixi.LanguageAblityActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.DataTransTools;
import com.taldatix.shixi.tools.ResumeManager;

import java.util.ArrayList;
import java.util.List;

public class PersonalQualFragment extends ResumeEditBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Snapshot taken from ResumeManager; any of its lists may be null, and a null list leaves the
     * matching text as an empty string.
     */
    private PerQualItem resumeQual;
    /**
     * Set only when itAbilities is non-null, so it keeps its previous value if a later rebuild
     * finds the list null.
     */
    private int itAbilityCount;
    private String languageText;
    private String computerText;
    private String certifyText;
    private String characterText;
    private String hobbyText;
    private String perfectText;
    private String masterText;
    private List<String> certifyList;
    private List<String> perfectList;
    private List<String> languageList;
    private List<String> characterList;
    private List<String> hobbyList;
    private List<String> masterList;
    private String[] itemTitles = {"语言能力", "计算机能力", "专业证书", "性格特点", "兴趣爱好"};

    /**
     * Uses the same order as itemTitles and the click positions 0 to 4, and is replaced on every
     * onViewCreated call.
     */
    private String[] displayValues;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        setTitle("个人素质");
        headerContainer.setVisibility(View.VISIBLE);
        moreActionButton.setVisibility(View.GONE);
        descriptionContainer.setVisibility(View.GONE);
        secondContainer.setVisibility(View.GONE);
        logoutButton.setVisibility(View.GONE);
        // getView reads displayValues, so onViewCreated must have filled it before the list first
        // renders.
        getListView().setAdapter(adapter);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Read again on every call so that data written by the editor activities shows up after
        // they return.
        resumeQual = ResumeManager.getInstance().getPerQual();

        languageText = "";
        languageList = new ArrayList<>();
        if (resumeQual.languageAbilities != null) {
            int count = resumeQual.languageAbilities.size();

            for (int i = 0; i < count; i++) {
                LanguageAbilityItem item = resumeQual.languageAbilities.get(i);
                // Verbal and writing levels are 1-based and are shifted to the 0-based ordinals of
                // DataTransTools.Ablity, so a level of 1 maps to values()[0]. A level of 0, or one
                // above the enum size, throws ArrayIndexOutOfBoundsException. Entries are joined
                // with no separator in the next loop.
                languageList.add(item.getLanguage() + "听说" + DataTransTools.Ablity.values()[item.getVerbal() - 1]
                        + "读写" + DataTransTools.Ablity.values()[item.getWriting() - 1]);
            }

            for (int i = 0; i < count; i++) {
                languageText += languageList.get(i);
            }
        }

        List<String> computerList = new ArrayList<>();
        computerText = "";
        perfectList = new ArrayList<>();
        perfectText = "";
        masterText = "";
        masterList = new ArrayList<>();
        if (resumeQual.itAbilities != null) {
            itAbilityCount = resumeQual.itAbilities.size();

            for (int i = 0; i < itAbilityCount; i++) {
                ItAbilityItem item = resumeQual.itAbilities.get(i);
                // Each IT skill gives one fragment containing both labels. An ability of 1 puts
                // the skill after the first label and leaves the second empty, 2 does the reverse,
                // and any other value gives only the two labels. For example, ability 1 with skill
                // "Java" produces the first label, "Java", then the second label.
                computerList.add("精通"+(item.getAbility()==1?item.getSkill():"")+"熟悉"+(item.getAbility()==2?item.getSkill():""));

                // perfectText and masterText collect only the ability-1 and ability-2 skill names,
                // concatenated with no separator. The click on row 1 passes these two strings on,
                // not computerText.
                perfectList.add(item.getAbility()==1?item.getSkill():"");
                masterList.add(item.getAbility()==2?item.getSkill():"");
            }

            for (int i = 0; i < itAbilityCount; i++) {
                computerText += computerList.get(i);
            }

            for (int i=0; i<perfectList.size(); i++){
                perfectText +=perfectList.get(i);
            }

            for (int i=0; i<masterList.size(); i++){
                masterText +=masterList.get(i);
            }
        }

        hobbyText = "";
        hobbyList = new ArrayList<>();
        if (resumeQual.hobbies != null) {
            int count = resumeQual.hobbies.size();

            // hobbies separated by commas, no comma after the last one
            for (int i = 0; i < count; i++) {
                // For example, hobbies ["a","b","c"] become ["a", ",", "b", ",", "c"] and then
                // "a,b,c". The break on the last index prevents a trailing comma, and an empty
                // list gives "".
                if (i==count-1){
                    hobbyList.add(resumeQual.hobbies.get(i));
                    break;
                }
                hobbyList.add(resumeQual.hobbies.get(i));
                hobbyList.add(",");
            }

            for (int i = 0; i < hobbyList.size(); i++) {
                hobbyText += hobbyList.get(i);
            }
        }

        characterText = "";
        characterList = new ArrayList<>();
        if (resumeQual.characters != null) {
            int count = resumeQual.characters.size();

            for (int i = 0; i < count; i++) {
                characterList.add(resumeQual.characters.get(i));
            }

            // Traits, like certificates below, are concatenated with no separator, unlike hobbies.
            for (int i = 0; i < count; i++) {
                characterText += characterList.get(i);
            }
        }

        certifyText = "";
        certifyList = new ArrayList<>();
        if (resumeQual.certificates != null) {
            int count = resumeQual.certificates.size();

            for (int i = 0; i < count; i++) {
                certifyList.add(resumeQual.certificates.get(i));
            }

            for (int i = 0; i < count; i++) {
                certifyText += certifyList.get(i);
            }
        }

        displayValues = new String[]{languageList==null?"未填写":languageText, computerList == null ? "未填写" : computerText,
                certifyList == null?"未填写":certifyText, characterList==null?"未填写":characterText, hobbyList==null?"未填写":hobbyText};
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whatever the request or result code, so cancelled edits also trigger a full
        // rebuild. notifyDataSetChanged comes afterwards so that getView sees the new
        // displayValues.
        onViewCreated();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return itemTitles == null ? 0 : itemTitles.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Every row uses one item layout, and its two TextViews are looked up again on
                // each call.
                convertView = View.inflate(getActivity(), R.layout.fragment_base_info_item_birthplace, null);
            }

            TextView titleView = (TextView) convertView.findViewById(R.id.tv_origin_title);
            titleView.setText(itemTitles[position]);

            TextView valueView = (TextView) convertView.findViewById(R.id.tv_origin);
            valueView.setText(displayValues[position]);

            return convertView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent shuttle;
        // Positions follow itemTitles. The language editor receives the raw list, while the other
        // editors receive the flattened strings built in onViewCreated.
        switch (position) {
            case 0:
                shuttle = new Intent(getActivity(), LanguageAblityActivity.class);
                shuttle.putExtra("myResumePerQual",resumeQual.languageAbilities);
                startActivityForResult(shuttle, 20);
                break;

            case 1:
                shuttle = new Intent(getActivity(), ITAblityActivity.class);
                shuttle.putExtra("perfect",perfectText);
                shuttle.putExtra("master",masterText);
                startActivityForResult(shuttle, 21);
                break;
            case 2:
                shuttle = new Intent(getActivity(), CertifyAblityActivity.class);
                shuttle.putExtra("certify",certifyText);
                startActivityForResult(shuttle, 22);
                break;
            case 3:
                shuttle = new Intent(getActivity(), CharacterAblityActivity.class);
                shuttle.putExtra("character",characterText);
                startActivityForResult(shuttle, 23);
                break;
            case 4:
                shuttle = new Intent(getActivity(), HobbyActivity.class);
                shuttle.putExtra("hobby", hobbyText);
                startActivityForResult(shuttle, 24);
                break;
        }
    }
}
