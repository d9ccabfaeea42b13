/*
 * Side-menu search panel that keeps its keyword in the shared data source from AppPreferences.
 * Touching the search field opens KeywordSearchActivity with the current source name, and the
 * keyword it returns is stored (null when empty) before the listener refreshes. The cancel button
 * clears both the field and the stored keyword, then refreshes. Subclasses hook in through
 * onViewInitialized, onKeywordChanged and isSearchEnabled, and through the expandable menus added
 * to the container.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.widget.c.ExpandableGridMenu;

public class SearchFragment extends BaseFragment 
	implements View.OnClickListener, View.OnTouchListener{

	private EditText searchEdit;
	private ViewGroup expandContainer;
	private View timeLayout;
	private Button searchButton;

	private boolean initialized = false;
	public ContentTableFragment.SearchListener listener;
	
	@Override
	public View inflateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Unlike BaseMenuFragment, this returns a cached view as is, without detaching it from an
		// earlier parent.
		View contentView = getContentView();
		if(contentView == null){
			contentView = super.inflateContent(inflater, container, savedInstanceState);
		}
		return contentView;
	}
	
	/**
	 * onKeywordChanged runs even when the field is absent; unlike cancelSearch, this leaves the
	 * stored keyword untouched.
	 */
	public void clearKeyword(){
		if(searchEdit != null){
			setKeyword("");
		}
		onKeywordChanged();
	}
	
	@Override
	public void initViews(View contentView) {
		searchEdit = (EditText)contentView.findViewById(R.id.search_edit_id);
		
		if (searchEdit != null) {
			searchEdit.setOnTouchListener(this);
			
		}
		expandContainer = (ViewGroup)contentView.findViewById(R.id.expandable_container_layout_id);
		timeLayout = contentView.findViewById(R.id.time_mode_layout_id);
		
		// search_btn_id must exist in the layout; unlike the other views, it is used without a
		// null check.
		searchButton = (Button)contentView.findViewById(R.id.search_btn_id);
		searchButton.setText("取消");
		searchButton.setOnClickListener(this);
		
		onViewInitialized();
		initialized = true;
	}
	
	public void setListener(ContentTableFragment.SearchListener listener){
		this.listener = listener;
	}
	
	public void addExpandableView(ExpandableGridMenu expandable){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if(expandContainer != null) {
			expandContainer.addView(expandable.getRootView(), params);
		}
	}
	
	public void setKeyword(String keyword){
		if(searchEdit != null){
			searchEdit.setText(keyword);
			
			// The button is shown only when there is a keyword to cancel; when isSearchEnabled
			// returns false, its visibility is left as it is.
			if(isSearchEnabled()){
				if(TextUtils.isEmpty(keyword)){
					searchButton.setVisibility(View.GONE);
				} else {
					searchButton.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	public void hideTimeLayout(){
		if(timeLayout != null){
			timeLayout.setVisibility(View.GONE);
		}
	}
	
	public void onKeywordChanged() {
		
	}
	
	public boolean isSearchEnabled(){
		return true;
	}
	
	public void onViewInitialized(){}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_base_right_side_menu_layout;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, as when the search activity closes without data, leaves the stored
		// keyword unchanged; requestCode is not checked.
		if (data != null) {
			String keyword = data.getStringExtra("keyword");
			
			if (!TextUtils.isEmpty(keyword)) {
				AppPreferences.getInstance().getDataSource().keyword = keyword;
			}
			else {
				AppPreferences.getInstance().getDataSource().keyword = null;
			}
			// onKeywordChanged is called only together with a refresh, so without a listener,
			// subclasses are not notified.
			if (listener != null) {
				listener.onRefresh();
				onKeywordChanged();
			}
		}
	}
	
	public void removeExpandableViews(){
		if(expandContainer != null){
			expandContainer.removeAllViews();
		}
	}
	
	public void cancelSearch(){
		if(searchEdit != null){
			setKeyword("");
		}
		AppPreferences.getInstance().getDataSource().keyword = null;
		if (listener != null) {
			listener.onRefresh();
		}
		onKeywordChanged();
	}

	@Override
	public void onClick(View v) {
		
		if (v == searchButton) {
			cancelSearch();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-syncs the field from the data source on each resume, so a keyword changed elsewhere
		// shows up; a null keyword empties the field and hides the button.
		if(searchEdit != null && isSearchEnabled() && AppPreferences.getInstance().getDataSource() != null){
			setKeyword(AppPreferences.getInstance().getDataSource().keyword);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event keeps the EditText from handling touches itself, so it
		// never focuses or opens the keyboard; only ACTION_DOWN launches the activity, with
		// request code 1000.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);
			// KeywordSearchFragment needs the source of the current list.
			intent.putExtra("source", AppPreferences.getInstance().getSourceName());
			startActivityForResult(intent, 1000);
		}
		return true;
	}
}
