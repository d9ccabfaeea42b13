/*
 * Lists the resume's language abilities from the "myResumePerQual" extra in a
 * NewResumeLanguageView. It opens LanguageEditActivity with request code 200, either for a tapped
 * item or for a new one. Before either launch the list is handed to ResumeManager and read back.
 * When the editor returns result code 201, the view is refreshed from languageItems and the list
 * is stored on ResumeManager's PerQual.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.Item.LanguageAbilityItem;
import com.taldatix.shixi.tools.ResumeManager;
import com.taldatix.shixi.view.NewResumeLanguageView;

import java.util.ArrayList;

public class LanguageAblityActivity extends Activity implements View.OnClickListener{
    
    private TextView titleView;
	private TextView addButton;
	private NewResumeLanguageView languageView;

	private ArrayList<LanguageAbilityItem> languageItems;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_ablity);
        // Unchecked cast: the extra must hold an ArrayList of LanguageAbilityItem for the view and
        // the later updates to work.
        languageItems = (ArrayList<LanguageAbilityItem>) getIntent().getSerializableExtra("myResumePerQual");
        titleView = (TextView) findViewById(R.id.top_bar_left_text_title_id);
        languageView = (NewResumeLanguageView) findViewById(R.id.view_language_container);
        titleView.setText("语言能力");
        addButton = (TextView) findViewById(R.id.add_new_info_edu);

        addButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        languageView.setItems(languageItems);
        languageView.setOnItemClickListener(new NewResumeLanguageView.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, LanguageAbilityItem item) {
				// The tapped item is sent as its position in the list read back from
				// ResumeManager, under "languageitem".
				ResumeManager.getInstance().setLanguageAbilities(languageItems);
				languageItems = ResumeManager.getInstance().getLanguageAbilities();
				Intent intent = new Intent(LanguageAblityActivity.this, LanguageEditActivity.class);
				intent.putExtra("languageitem", languageItems.indexOf(item));
				startActivityForResult(intent, 200);
			}
		});
    }

    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 201 refreshes the view; requestCode is not checked, and any other result
		// leaves the view and PerQual unchanged.
		if(resultCode==201) {
			languageView.setItems(languageItems);
			ResumeManager.getInstance().getPerQual().languageAbilities = languageItems;
		}
	}
    
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.top_bar_left_text_title_id:
			onBackPressed();
			break;
		// Opens the editor with no "languageitem" extra, after the same hand-off to ResumeManager
		// used for a tapped item.
		case R.id.add_new_info_edu:
			ResumeManager.getInstance().setLanguageAbilities(languageItems);
			languageItems = ResumeManager.getInstance().getLanguageAbilities();
			Intent intent3 = new Intent(LanguageAblityActivity.this, LanguageEditActivity.class);
    		startActivityForResult(intent3, 200);
			break;
		default:
			break;
		}
	}
}
