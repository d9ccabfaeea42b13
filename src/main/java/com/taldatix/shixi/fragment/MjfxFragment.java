/*
 * Screen of a content table whose right side menu, MjfxSideMenu, filters it by industry,
 * sub-industry, job type, year and company tag, plus an all/saved switch. Each picker choice is
 * written into fields of the shared default LocationCache and then the listener is told to
 * refresh, with a title rebuilt from the active choices. Choosing an industry also stores it in
 * AppPreferences, resets the dependent pickers, and after 100 ms reloads sub-industries from local
 * data and years and company tags from the server. The saved-only view requires login; without it
 * the switch is reverted and a login dialog is shown.
 */
package com.taldatix.shixi.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.NormalItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.FilterDataManager;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.cache.LocationCache;
import com.taldatix.shixi.widget.c.ExpandableGridMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MjfxFragment  extends ContentTableFragment{
	private TextView titleText;
	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);
		// The top bar's left title acts as a back button here, handled in onClick.
		titleText = (TextView) contentView.findViewById(R.id.top_bar_left_text_title_id);

		titleText.setVisibility(View.VISIBLE);
		titleText.setOnClickListener(this);
	}

	@Override
	public void onMoreClick() {
		getSlidingActivity().showRightMenu();
	}
	@Override
	public boolean hasMoreButton() {
		return true;
	}
	
	@Override
	public boolean hasSegmentedGroup() {
		return false;
	};
	
	@Override
	public void onClick(View v) {
		if (v == titleText) {
			getActivity().onBackPressed();
		} else {
			super.onClick(v);
		}
	};
	
	@Override
	public SearchFragment createContentFragment() {
		// One side menu instance is created and reused.
		if (contentFragment == null) {
			contentFragment = new MjfxSideMenu();
		}
		return contentFragment;
	};


	public static class MjfxSideMenu extends SearchFragment implements RadioGroup.OnCheckedChangeListener, ExpandableGridMenu.OnSectionItemClickListener {
		private boolean firstLoad = true;
		
		public ExpandableGridMenu industryPicker, subIndustryPicker, yearPicker, companyTagPicker, jobTypePicker;
		
		private StringBuilder appendSelection (StringBuilder sb, ExpandableGridMenu picker) {
			// Position 0 of every picker is the unrestricted entry, so it adds nothing; other
			// choices are joined with " | ", for example industry "A" and company tag "B" give "A
			// | B".
			if (picker.getSelectedPosition() != 0) {
				if (sb.length() > 0) {
					sb.append(" | ");
				}
				
				sb.append(picker.getSelectedText());
			}
			
			return sb;
		}
		
		private void setCheckedSilently (RadioGroup group, int id, boolean checked) {
			// Detaches the listener while checking so the change does not re-enter
			// onCheckedChanged, then reattaches this.
			group.setOnCheckedChangeListener(null);
			RadioButton button = (RadioButton) group.findViewById(id);
			button.setChecked(checked);
			group.setOnCheckedChangeListener(this);
		}
		
		/** 读取子行业信息 */
		private void loadSubIndustries(final String industriesId){
			// 首先显示本地数据
			if (null != subIndustryPicker){
				// Local sub-industries for the industry are shown first, with selection reset to
				// the first entry.
				List<NormalItem> subTradesList = (List) FilterDataManager.getInstance().getSubTradesByType(industriesId);
				subIndustryPicker.setItems(subTradesList);
				
				subIndustryPicker.setSelectedPosition(0);
			}
			
			// 请求服务器，更新年份和公司标签
			ApiUrl url = new ApiUrl();
			url.setUrlPath("http://mobile.jobsite.example/mjfx/panel/", industriesId);
			AppJsonRequest request = new AppJsonRequest(url.buildSignedUrl(), null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// The unrestricted entry is always first; each server year is also given id
					// "0", so the year filter uses the entry's title, not its id.
					List<NormalItem> yearInfo = new ArrayList<NormalItem>();
					yearInfo.add(new NormalItem("0", "不限"));
					
					// 更新年份信息
					if (response.has("years")){
						try {
							JSONArray years = response.getJSONArray("years");
							// A JSON error stops this loop but keeps the years parsed before it.
							for (int i = 0; i < years.length(); i++) {
								yearInfo.add(new NormalItem("0",  years.getString(i)));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					yearPicker.setItems(yearInfo);
					yearPicker.setSelectedPosition(0);
					
					List<NormalItem> companyInfo = new ArrayList<NormalItem>();
					
					companyInfo.add(new NormalItem("0", "全部"));
					
					
					// 更新公司标签
					if (response.has("companys")){
						try {
							JSONArray companys = response.getJSONArray("companys");
							for (int i = 0; i < companys.length(); i++) {
								JSONObject obj = companys.getJSONObject(i);
								// Company tags carry the server id, which becomes the filter
								// value.
								companyInfo.add(new NormalItem(obj.getString("id"), obj.getString("name")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
					companyTagPicker.setItems(companyInfo);
					companyTagPicker.setSelectedPosition(0);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			RequestManager.getInstance().addRequest(request);
		}
		
		private void showLoginDialog () {
			LoginAlertDialogFragment fragment = new LoginAlertDialogFragment();
			fragment.show(getChildFragmentManager(), "alert");
		}
		
		@Override
		public void initViews (View contentView) {
			super.initViews(contentView);
			
			RadioGroup group = (RadioGroup) contentView.findViewById(R.id.kind_segmented_group);
			group.setOnCheckedChangeListener(this);
		}
		
		@Override
		public void onItemSelected(BaseItem item, int position, ExpandableGridMenu picker) {
			NormalItem normalItem = (NormalItem) item;
			
			if (picker == industryPicker) {
				// The industry id is stored in the city field and the fields of the dependent
				// pickers are cleared, since an old sub-industry, year or company tag may not
				// apply to the new industry.
				getFilterState().city = normalItem.getItemId();
				getFilterState().district = null;
				getFilterState().county = null;
				getFilterState().province = null;
				
				// 更新年份以及公司标签
				yearPicker.setSelectedPosition(0);
				companyTagPicker.setSelectedPosition(0);
				subIndustryPicker.setSelectedPosition(0);
				
				saveIndustry(normalItem.getItemId());

				final String industryId = ((NormalItem) item).getItemId();
				// The Handler uses the calling thread's looper; the reload starts 100 ms later,
				// after the refresh below has already been requested.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
				    @Override
				    public void run() {
						loadSubIndustries(industryId);
				    }
				};
				handler.postDelayed(runnable, 100);
			} else if (picker == subIndustryPicker) {
				getFilterState().district = normalItem.getItemId();
			} else if (picker == yearPicker) {
				// The first entry means no year limit, so the field is cleared rather than set to
				// its title.
				if (position == 0) {
					getFilterState().province = null;
				} else {
					getFilterState().province = normalItem.getShowTitle();
				}
			} else if (picker == companyTagPicker){
				getFilterState().county = normalItem.getItemId();
			} else if (picker == jobTypePicker){
				getFilterState().address = normalItem.getItemId();
			}
			// Without a listener the state is still updated but neither the title nor the list
			// changes.
			if (listener != null) {
				onKeywordChanged();
				listener.onRefresh();
			}
		}
		
		public String getSavedIndustry (){
			return AppPreferences.getInstance().getTradeId();
		}
		public void saveIndustry (String indId){
			AppPreferences.getInstance().setTradeId(indId);
		}

		@Override
		public void onKeywordChanged () {
			super.onKeywordChanged();
			
			StringBuilder sb = new StringBuilder("");
			
			// Title parts run keyword, industry, sub-industry, job type, year, company tag, then
			// the saved-only label; with none of them the all-info title is used.
			if (!TextUtils.isEmpty(AppPreferences.getInstance().getDataSource().keyword)) {
				sb.append(AppPreferences.getInstance().getDataSource().keyword);
			}
			
			appendSelection(sb, industryPicker);
			appendSelection(sb, subIndustryPicker);
			appendSelection(sb, jobTypePicker);
			appendSelection(sb, yearPicker);
			appendSelection(sb, companyTagPicker);

			if ("myzone".equals(AppPreferences.getInstance().getDataSource().kind)){
				if (sb.length() > 0){
					sb.append(" | ");
				}
				sb.append("收藏信息");
			}
			
			if (sb.length() == 0) {
				sb.append("全部信息");
			}
			if (listener != null) {
				listener.onTitleChanged(sb.toString());
			}
		}
		
		/**
		 * Every picker writes into this one shared instance, so its fields outlive the menu.
		 */
		public LocationCache getFilterState () {
			return LocationCache.getDefault();
		}
		
		@Override
		public void onViewInitialized () {
			// Clears earlier pickers so a repeated initialisation does not add a second set.
			removeExpandableViews();
			industryPicker = new ExpandableGridMenu(getActivity());
			industryPicker.setColumns(3);
			industryPicker.setTitle("公司行业");
			List<NormalItem> tradesList = (List) FilterDataManager.getInstance().getTrades();
			// A copy is made so inserting the extra entry leaves the manager's list untouched;
			// inserting at index 1 needs at least one trade in the list.
			List<NormalItem> tradesListWithTitle = new ArrayList<NormalItem>(tradesList);
			tradesListWithTitle.add(1, new NormalItem("tyzl", "通用资料"));
			industryPicker.setItems(tradesListWithTitle);
			String industry = getSavedIndustry();
			
			int ind = 0;
			
			// 在显示的列表中查找，保证位置与菜单项一致
			for (int i = 0; i < tradesListWithTitle.size(); i++){
				if (tradesListWithTitle.get(i).getItemId().equals(industry)){
					ind = i;
					break;
				}
			}
			
			industryPicker.setSelectedPosition(ind);
			
			subIndustryPicker = new ExpandableGridMenu(getActivity());
			subIndustryPicker.setColumns(3);
			subIndustryPicker.setTitle("子行业");
			// Loads sub-industries for whichever industry ended up selected, after
			// subIndustryPicker exists so the local list can fill it.
			loadSubIndustries(((NormalItem) industryPicker.getItems().get(industryPicker.getSelectedPosition())).getItemId());
			subIndustryPicker.setSelectedPosition(0);
			
			yearPicker = new ExpandableGridMenu(getActivity());
			yearPicker.setColumns(3);
			// Holds only the unrestricted entry until the server response fills in the years.
			List <NormalItem> yearInfoy = new ArrayList<NormalItem>();
			yearInfoy.add(new NormalItem("0", "不限"));

			yearPicker.setTitle("年份");
			yearPicker.setContentText("不限");
			yearPicker.setItems(yearInfoy);
			yearPicker.setSelectedPosition(0);
			
			companyTagPicker = new ExpandableGridMenu(getActivity());
			companyTagPicker.setColumns(3);
			companyTagPicker.setTitle("公司标签");
			companyTagPicker.setContentText("全部");
			List <NormalItem> companyTagItems = new ArrayList<NormalItem>();
			companyTagItems.add(new NormalItem("0", "全部"));
			companyTagPicker.setItems(companyTagItems);
			companyTagPicker.setSelectedPosition(0);
			
			jobTypePicker = new ExpandableGridMenu(getActivity());
			jobTypePicker.setColumns(3);
			jobTypePicker.setItems(FilterDataManager.getInstance().getCategories());
			jobTypePicker.setTitle("职位类别");
			jobTypePicker.setContentText("全部");
			
			industryPicker.expand();
			jobTypePicker.expand();
			// The order of these calls sets the order the sections appear in.
			addExpandableView(industryPicker);
			addExpandableView(subIndustryPicker);
			addExpandableView(jobTypePicker);
			addExpandableView(yearPicker);
			addExpandableView(companyTagPicker);
			
			industryPicker.setSectionItemListener(this);
			subIndustryPicker.setSectionItemListener(this);
			companyTagPicker.setSectionItemListener(this);
			yearPicker.setSectionItemListener(this);
			jobTypePicker.setSectionItemListener(this);
			
			hideTimeLayout();
			
			// Sets the initial title from the restored selections.
			onKeywordChanged();
		}

		@Override
		public int getLayoutId() {
			return R.layout.fragment_mjfx_right_side_menu_layout;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.radio_type_collect_button) {
				if (!LoginManager.getInstance().isLoggedIn()) {
					// The saved-only choice is refused without login; the all button is re-checked
					// silently and no refresh happens.
					setCheckedSilently(group, R.id.radio_type_all_button, true);
					showLoginDialog();
					return;
				} else {
					LocationCache.getDefault().kind = "myzone";
				}
			} else if (checkedId == R.id.radio_type_all_button) {
				LocationCache.getDefault().kind = "after";
			}
			
			if (listener != null) {
				onKeywordChanged();
				listener.onRefresh();
			}
		}
	}
	
	}
