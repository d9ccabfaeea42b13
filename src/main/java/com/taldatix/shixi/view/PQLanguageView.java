/*
 * Shows language-ability entries as rows inside this LinearLayout. Each row has a language line, a
 * listening/speaking level, a reading/writing level and a detail line. The levels are looked up by
 * position in DataTransTools.Ablity. setItems rebuilds the rows from the list and tags each with
 * its entry, but no click handling is attached here.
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
import com.taldatix.shixi.tools.DataTransTools;

import java.util.List;

public class PQLanguageView extends LinearLayout{

	private List<LanguageAbilityItem> items;
	
	/**
	 * These fields are reassigned per row, so they refer to the last row built.
	 */
	private TextView languageView,listeningView,writingView,otherInfoView;
	
	public PQLanguageView(Context context) {
		this(context,null);

	}
	
	public PQLanguageView(Context context,AttributeSet attrs){
		this(context,attrs,0);
	}

	public PQLanguageView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
	}

	private View createItemView(LanguageAbilityItem item){
		// Inflating with a null parent loses the root's size, so each row is set to full width and
		// wrapped height.
		LinearLayout.LayoutParams linearlayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.add_language_item, null);
        languageView=(TextView)view.findViewById(R.id.tv_language);
        listeningView=(TextView)view.findViewById(R.id.tv_listening);
        writingView=(TextView)view.findViewById(R.id.tv_writing);
        otherInfoView=(TextView)view.findViewById(R.id.tv_otherInfo);
        if(item.getLanguage()==null){
        	languageView.setText("");
        }
        if(item.getLanguage()==null){
        	listeningView.setText("");
        }
        if(item.getLanguage()==null){
        	writingView.setText("");
        }
        if(item.getLanguage()==null){
        	otherInfoView.setText("");
        }
        // A null language gives an empty line. Otherwise the language follows its label.
        languageView.setText(item.getLanguage()==null?"":"语言:"+item.getLanguage());
        // Levels are 1-based positions in Ablity: verbal 1 shows the first constant and 2 the
        // second. Both verbal and writing must lie between 1 and the number of constants, or the
        // array lookup throws.
        listeningView.setText("听说:"+DataTransTools.Ablity.values()[item.getVerbal()-1].toString());
        writingView.setText("读写:"+DataTransTools.Ablity.values()[item.getWriting()-1].toString());
        // The detail is concatenated as-is, so a null detail shows as the text "null" after the
        // label.
        otherInfoView.setText("其他说明:"+item.getDetail());
        view.setLayoutParams(linearlayoutparams);
		return view;
	}
	
	
	public void setItems(List<LanguageAbilityItem> items){
		this.items=items;
        // Clearing first makes each call replace the rows. A null or empty list leaves the layout
        // empty.
        removeAllViews();
        if (items != null) {
            for (LanguageAbilityItem l : items) {
                View view = createItemView(l);
                view.setTag(l);
                addView(view);
            }
        }
	}
	
}
