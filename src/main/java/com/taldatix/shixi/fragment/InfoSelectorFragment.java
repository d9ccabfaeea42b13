/*
 * Shows a pinned-section list for picking a province and city, college, major, trade, position or
 * hot city, then writes the picked values back. setSelectorType must come first: it sets the type
 * and fetches sourceData, which initTopBar parses into section rows. Each section's children stay
 * hidden in SectionItem2.children until the section is tapped or a search matches them. Taps
 * toggle items in selectedItems, which the main and filtered adapters share. submitSelection turns
 * the selection into RegistrationManager values or a listener callback, then pops the fragment.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.RegistrationManager;
import com.taldatix.shixi.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoSelectorFragment extends TopBarFragment implements AdapterView.OnItemClickListener{
	
	protected String selectorType; //province,college,major,trade,position,cityhot
	/**
	 * The selection survives filtering because the main and filtered adapters both read this one
	 * list, and getView checks it to set each radio button.
	 */
	protected List<SelectorItem> selectedItems=new ArrayList<SelectorItem>();
	/**
	 * Starts true; initTopBar turns it off for province, college and major, where one tap submits
	 * at once.
	 */
	boolean multiSelect=true;
	private OnSelectionListener selectionListener;
	private EditText searchEdit;
	private OnTextSelectedListener textSelectedListener;
	/**
	 * A selectable row whose id holds the server id for every type except province cities, which
	 * have only a title.
	 */
	public class SelectorItem extends BaseItem{
		
		public SelectorItem(String title) {
			super(title);
		}
		
		public String id;

		@Override
		public int getType() {
			return ITEM;
		}

		@Override
		public int getLayoutId() {
			return R.layout.reg_info_item_layout;
		}

		@Override
		public void bindView(View view) {
			TextView textView=(TextView) view.findViewById(R.id.reg_info_text_title_id);
			textView.setText(getTitle());
		}
	}
	
	
	/**
	 * A pinned section header whose children are not adapter rows until a tap inserts them or a
	 * search adds them; expanded records which of those states the main list shows.
	 */
	public class SectionItem2 extends SelectorItem {

		public SectionItem2(String title) {
			super(title);
		}
		
		@Override
		public int getType() {
			return SECTION;
		}

		@Override
		public int getLayoutId() {
			return R.layout.reg_info_section_layout;
		}
		
		//子项
		List<SelectorItem> children=new ArrayList<SelectorItem>();
		public boolean expanded=false;

	}
	
	@Override
	public int getLayoutId() {
		return R.layout.user_info_selector_layout;
	}
	
	private PinnedSectionListView listView;

	@Override
	public void initTopBar() {
		super.initTopBar();
		// The adapter must exist before loading, since every load method adds rows to it.
		adapter=new SelectorAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Province data comes from a bundled asset, so it loads even when sourceData is null; the
		// other types load nothing without sourceData and stay multi-select.
		if("province".equals(selectorType)){
			loadProvinces();
			multiSelect=false;
			adapter.notifyDataSetChanged();
		}else if(sourceData!=null){
			if("college".equals(selectorType)){
				loadColleges();
				multiSelect=false;
			}else if("major".equals(selectorType)){
				loadMajors();
				multiSelect=false;
			}else if("trade".equals(selectorType)){
				loadTrades();
			}else if("position".equals(selectorType)){
				loadPositions();
			}else if("cityhot".equals(selectorType)){
				loadCityHot();
			}
			adapter.notifyDataSetChanged();
		}
		searchEdit.addTextChangedListener(searchWatcher);
		// Single-select hides the confirm bar because a tap submits directly.
		if(!multiSelect){
			getContentView().findViewById(R.id.sure_layout_id).setVisibility(View.GONE);
		}else{
			getContentView().findViewById(R.id.sure_btn_id).setOnClickListener(this);
		}
	}

	@Override
	public void initViews(View layoutView) {
		// initTopBar dereferences listView and searchEdit, so both must be assigned before it
		// runs.
		listView=(PinnedSectionListView) layoutView.findViewById(R.id.info_selector_list_view_id);
		searchEdit=(EditText) layoutView.findViewById(R.id.search_edit_id);
		layoutView.findViewById(R.id.top_bar_title_id).setOnClickListener(this);
		super.initViews(layoutView);
	}
	
	/**
	 * Holds every visible row in the ArrayAdapter's own list, and also keeps the section headers
	 * alone in items. filter and findSection use items as the full tree even while children are
	 * inserted or sections are collapsed.
	 */
	public class SelectorAdapter extends ArrayAdapter implements PinnedSectionListView.PinnedItemChecker{
		
		private LayoutInflater inflater;
		private List<BaseItem> items=new ArrayList<BaseItem>();
		
		public SelectorAdapter(Context context) {
			this(context,0,0);
		}
		
		public List<BaseItem> getItems(){
			return items;
		}
		
		public SelectorAdapter(Context context,int resId,int fieldId){
			super(context,resId,fieldId);
			inflater=LayoutInflater.from(context);	
			items.clear();
		}
		public void addItem(BaseItem item){
			super.add(item);
			// Only sections go into items, and the position argument is ignored, so sections keep
			// the order they were added in.
			if(isItemViewTypePinned(item.getType())){
				addToItems(item, 0);
			}
		}
		
		protected void addToItems(BaseItem item, int position){
			items.add(item);
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType==BaseItem.SECTION;
		}
		@Override
		public void add(Object object) {
			addItem((BaseItem) object);
		}
		@Override
		public int getItemViewType(int position) {
			BaseItem item=(BaseItem) this.getItem(position);
			return item.getType();
		}
			
		@Override
		public int getViewTypeCount() {
			// One view type per row class: item rows and section headers.
			return 2;
		}	
		
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			BaseItem node=(BaseItem) getItem(position);
			int layoutId=node.getLayoutId();
			// A fresh row is inflated on every call and convertView is never reused, so no stale
			// radio state carries over.
			View rowView=inflater.inflate(layoutId, null);
			if(!isItemViewTypePinned(node.getType())){
				RadioButton radioButton=(RadioButton) rowView.findViewById(R.id.selected_radio_id);
				if(multiSelect){
					if(selectedItems.contains(node)){
						radioButton.setChecked(true);
					}else{
						radioButton.setChecked(false);
					}
				}else{
					// INVISIBLE rather than GONE keeps the button's space in the row layout.
					radioButton.setVisibility(View.INVISIBLE);
				}
			}
			node.bindView(rowView);
			return rowView;
		}
		
		
	}
	
	

	private SelectorAdapter adapter;
	private TextWatcher searchWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			filter(s.toString());
		}
	};

	public void setTextSelectedListener(OnTextSelectedListener listener){
		this.textSelectedListener=listener;
	}
	public void setSelectionListener(OnSelectionListener listener) {
		this.selectionListener=listener;
	}

	/**
	 * An empty query restores the main adapter with only collapsed section headers. A non-empty
	 * query builds a separate adapter with each section that has a matching child, followed by
	 * those children, plus any unsectioned rows that match. For example, "sha" against section
	 * "Hunan" with children "Changsha" and "Yueyang" yields the rows Hunan, Changsha. Matching is
	 * a case-sensitive substring test via indexOf.
	 */
	public void filter(String filter) {
		if (TextUtils.isEmpty(filter)) {
			List<BaseItem> allItems = adapter.getItems();
			// Flat lists such as positions have no sections, so items is empty and the main
			// adapter is left as it was.
			if (allItems.size() > 0) {
				for (BaseItem base : allItems) {
					((SectionItem2)base).expanded = false;
				}
				adapter.clear();
				adapter.addAll(allItems);
			}
			// Reattaching is needed because a search may have replaced the list's adapter.
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

		} else {
			SelectorAdapter newAdapter = new SelectorAdapter(getActivity());
			List<BaseItem> sourceList = new ArrayList<BaseItem>(adapter.getItems());
			// Without sections, the current rows themselves are the source, so flat lists are
			// filtered too.
			if (sourceList.size() == 0) {
				int count = adapter.getCount();
				for (int i = 0; i < count; i++) {
					sourceList.add((BaseItem) adapter.getItem(i));

				}
			}
			for (final BaseItem base : sourceList) {
				if (adapter.isItemViewTypePinned(base.getType())) {
					SectionItem2 node = (SectionItem2) base;
					// the section header is added once, before its first matching child
					boolean filtered = false;
					for (SelectorItem cbase : node.children) {

						if (cbase.getTitle().indexOf(filter) != -1) {
							if (!filtered) {
								node.expanded = true;
								newAdapter.addItem(node);
								filtered = true;
							}
							newAdapter.addItem(cbase);
						}
					}
				} else {
					if (base.getTitle().indexOf(filter) != -1) {
						newAdapter.addItem(base);
					}
				}

			}

			// Section taps in this adapter do nothing, because onItemClick only expands and
			// collapses when the list uses the main adapter.
			listView.setAdapter(newAdapter);
			listView.setOnItemClickListener(this);
		}
	}
	
	/**
	 * initTopBar reads both selectorType and sourceData, so this must run before the views are set
	 * up. It returns this so the call can be chained.
	 */
	public InfoSelectorFragment setSelectorType(String selectorType){
		this.selectorType=selectorType;
		this.sourceData=RegistrationManager.getInstance().getBaseField(selectorType);
		return this;
	}
	
	
	/**
	 * Reads province.json as an object mapping each province name to an array of city names. Each
	 * key becomes a section and its cities become id-less children. On a JSONException, the rows
	 * added so far stay.
	 */
	public void loadProvinces(){
		String provinceJson=CommonUtils.readAssetText("province.json", getContext());
		try {
			JSONObject provinceObj=new JSONObject(provinceJson);
			Iterator keyIt=provinceObj.keys();
			while(keyIt.hasNext()){
				String provinceName=(String) keyIt.next();
				SectionItem2 provinceItem=new SectionItem2(provinceName);
				adapter.addItem(provinceItem);
				JSONArray cityArray=provinceObj.getJSONArray(provinceName);
				for(int i=0;i<cityArray.length();i++){
					SelectorItem city=new SelectorItem(cityArray.getString(i));
					provinceItem.children.add(city);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Object sourceData;

	/**
	 * sourceData holds a "list" array of section names, plus objects with part, name and id under
	 * the "college" key. Each college is attached to the section whose title equals its part.
	 */
	public void loadColleges(){
		JSONObject jsonObject=(JSONObject) sourceData;
		Map<String,SectionItem2> sectionMap=new HashMap<String,SectionItem2>();
		try {
			JSONArray partArray=jsonObject.getJSONArray("list");
			for(int i=0;i<partArray.length();i++){
				SectionItem2 sectionItem=new SectionItem2(partArray.getString(i));
				adapter.addItem(sectionItem);
				sectionMap.put(sectionItem.getTitle(), sectionItem);
			}
			JSONArray collegeList=jsonObject.getJSONArray(selectorType);
			for(int i=0;i<collegeList.length();i++){
				String part=collegeList.getJSONObject(i).getString("part");
				SelectorItem selectorItem = new SelectorItem(collegeList.getJSONObject(i).getString("name"));
				selectorItem.id=collegeList.getJSONObject(i).getString("id");
				sectionMap.get(part).children.add(selectorItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects the "cityhot" array of parts, each {title, items:[{name, id}]}, as
	 * RegistrationManager.getBaseField returns it. Parse errors are ignored silently.
	 */
	public void loadCityHot(){
		// sourceData is an array here, not an object, unlike the college, major and trade data.
		JSONArray partArray=(JSONArray) sourceData;
		try {
			for(int i=0;i<partArray.length();i++){
				String part=partArray.getJSONObject(i).getString("title");
				SectionItem2 sectionItem=new SectionItem2(part);
				adapter.addItem(sectionItem);
				JSONArray cityList=partArray.getJSONObject(i).getJSONArray("items");
				for(int j=0;j<cityList.length();j++){
					SelectorItem cityItem=new SelectorItem(cityList.getJSONObject(j).getString("name"));
					cityItem.id=cityList.getJSONObject(j).getString("id");
					sectionItem.children.add(cityItem);
				}
			}
		} catch (JSONException e) {}
	}
	
	/**
	 * The confirm button submits, the top bar title goes back, and any other click goes to the
	 * superclass.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.sure_btn_id){
			submitSelection();
		}else if(v.getId()==R.id.top_bar_title_id){
			getActivity().onBackPressed();
		}else{
			super.onClick(v);
		}
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SelectorAdapter adapter=(SelectorAdapter) parent.getAdapter();
		BaseItem item=(BaseItem) adapter.getItem(position);
		
		// Sections toggle only in the main adapter; in a filtered list their taps are ignored.
		if(this.adapter.isItemViewTypePinned(item.getType())){
			if(parent.getAdapter()==this.adapter){
				SectionItem2 sectionItem=(SectionItem2) item;
				// Children are inserted directly under the header in their stored order; a header
				// at position 3 with two children puts them at 4 and 5.
				int insertPos=position+1;
				//展开
				if(!sectionItem.expanded){
					Iterator<SelectorItem> it=sectionItem.children.iterator();
					while(it.hasNext()){
						this.adapter.insert(it.next(), insertPos);
						insertPos++;
					}
					sectionItem.expanded=true;
				}else{ //合拢
					Iterator<SelectorItem> it=sectionItem.children.iterator();
					while(it.hasNext()){
						// remove drops each child row by equality, wherever it now sits in the
						// list.
						this.adapter.remove(it.next());
					}
					sectionItem.expanded=false;
				}
				this.adapter.notifyDataSetChanged();
			}
		}else{
			// Tapping a selected item deselects it; otherwise the item is added.
			if(selectedItems.contains(item)){
				selectedItems.remove(item);
			}else{
				selectedItems.add((SelectorItem) item);
			}
			// Single-select submits on the first tap; multi-select only redraws, so the radio
			// buttons reflect the change.
			if(!multiSelect){
				submitSelection();
			}else{
				((BaseAdapter)parent.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/**
	 * Degrees in "list" carry a name and an id. Majors under "major" point to their degree by id
	 * in "degree" and are attached through degreeMap, which is keyed by that id.
	 */
	public void loadMajors() {
		JSONObject majorJson=(JSONObject) sourceData;
		Map<String,SectionItem2> degreeMap=new HashMap<String,SectionItem2>();
		try {
			JSONArray degreeJsonArray=majorJson.getJSONArray("list");
			for(int i=0;i<degreeJsonArray.length();i++){
				String id=degreeJsonArray.getJSONObject(i).getString("id");
				SectionItem2 degreeItem=new SectionItem2(degreeJsonArray.getJSONObject(i).getString("name"));
				degreeItem.id=id;
				adapter.addItem(degreeItem);
				degreeMap.put(id, degreeItem);
			}
			
			JSONArray majorList=majorJson.getJSONArray(selectorType);
			for(int i=0;i<majorList.length();i++){
				String degreeId=majorList.getJSONObject(i).getString("degree");
				SelectorItem majorItem=new SelectorItem(majorList.getJSONObject(i).getString("name"));
				majorItem.id=majorList.getJSONObject(i).getString("id");
				degreeMap.get(degreeId).children.add(majorItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Positions are flat: each {name, id} becomes a directly visible row with no section.
	 */
	public void loadPositions() {
		JSONArray positionJsonArray=(JSONArray) sourceData;
		try {
			for(int i=0;i<positionJsonArray.length();i++){
				SelectorItem selectorItem=new SelectorItem(positionJsonArray.getJSONObject(i).getString("name"));
				selectorItem.id=positionJsonArray.getJSONObject(i).getString("id");
				adapter.addItem(selectorItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as loadMajors: trade types are keyed by id in "list", and trades under "trade"
	 * link to them through "type".
	 */
	public void loadTrades() {
		JSONObject tradeJson=(JSONObject) sourceData;
		Map<String,SectionItem2> typeMap=new HashMap<String, SectionItem2>();
		try {
			JSONArray typeArray=tradeJson.getJSONArray("list");
			for(int i=0;i<typeArray.length();i++){
				String id=typeArray.getJSONObject(i).getString("id");
				SectionItem2 sectionItem=new SectionItem2(typeArray.getJSONObject(i).getString("name"));
				sectionItem.id=id;
				adapter.addItem(sectionItem);
				typeMap.put(id, sectionItem);
			}
			JSONArray tradeArray=tradeJson.getJSONArray(selectorType);
			for(int i=0;i<tradeArray.length();i++){
				String typeId=tradeArray.getJSONObject(i).getString("type");
				SelectorItem selectorItem=new SelectorItem(tradeArray.getJSONObject(i).getString("name"));
				selectorItem.id=tradeArray.getJSONObject(i).getString("id");
				typeMap.get(typeId).children.add(selectorItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes results only when something is selected, but goes back either way. College stores the
	 * first title as a param and its id as data. Major stores "degree-major" text, so "Bachelor"
	 * and "Physics" become "Bachelor-Physics", plus both ids. Trade, position and cityhot store a
	 * JSON array of ids and a comma-joined list of titles. Province sends "province city" text to
	 * textSelectedListener.
	 */
	public void submitSelection() {
		if(selectedItems!=null){
			if(selectedItems.size()>0){
				if("college".equals(selectorType)){
					String text=selectedItems.get(0).getTitle();
					if(selectionListener!=null){
						selectionListener.onSelected(selectedItems);
					}
					RegistrationManager.getInstance().putParam("college", text);
					RegistrationManager.getInstance().putDataString("college", selectedItems.get(0).id);
				}else if("major".equals(selectorType)){
					SectionItem2 degree=findSection(selectedItems.get(0));
					String text=selectedItems.get(0).getTitle();
					if(selectionListener!=null){
						selectionListener.onSelected(selectedItems);
					}
					if(degree!=null){
						// The degree prefix and degree id are added only when the major's section
						// is found.
						text=degree.getTitle()+"-"+text;
						RegistrationManager.getInstance().putDataString("degree", degree.id);
					}
					RegistrationManager.getInstance().putDataString("major", selectedItems.get(0).id);
					RegistrationManager.getInstance().putParam("major", text);
				}else if("trade".equals(selectorType)){
					JSONArray idList=new JSONArray();
					String key="";
					String value="";
					for(SelectorItem child:selectedItems){
						SectionItem2 sectionItem2= findSection(child);
						idList.put(child.id);
						key+=";"+sectionItem2.id+":"+child.id;
						value+=","+child.getTitle();
					}
					// Each title was prefixed with a comma, so dropping the first character turns
					// ",A,B" into "A,B".
					key=key.substring(1);
					value=value.substring(1);
					RegistrationManager.getInstance().putData("trade", idList);
					RegistrationManager.getInstance().putParam("trade", value);	
				}else if("position".equals(selectorType) || "cityhot".equals(selectorType)){
					JSONArray idList=new JSONArray();
					String key="";
					String value="";
					for(SelectorItem child:selectedItems){
						key+=";"+child.id;
						idList.put(child.id);
						value+=","+child.getTitle();
					}
					key=key.substring(1);
					value=value.substring(1);
					RegistrationManager.getInstance().putData(selectorType, idList);
					RegistrationManager.getInstance().putParam(selectorType, value);	
				}else if("province".equals(selectorType)){
					if(textSelectedListener!=null){
						String text=findSection(selectedItems.get(0)).getTitle()+" "+selectedItems.get(0).getTitle();
						textSelectedListener.onTextSelected(text);
					}
				}
				//let the info fragment refill its fields
				Fragment frag=getActivity().getSupportFragmentManager().findFragmentByTag("info");
				if(frag!=null && frag instanceof CompleteInfoFragment){
					((CompleteInfoFragment)frag).fillCachedInfo();
				}
			}
			getActivity().onBackPressed();
		}
	}

	/**
	 * Searches the section headers in items one by one and returns the first whose children
	 * contain the item by equals. Returns null when none does, as with positions, which have no
	 * sections.
	 */
	public SectionItem2 findSection(SelectorItem item) {
		SectionItem2 result=null;
		Iterator<BaseItem> sectionIt=adapter.getItems().iterator();
		while(sectionIt.hasNext()){
			SectionItem2 node=(SectionItem2) sectionIt.next();
			if(node.children.contains(item)){
				result=node;
				break;
			}
		}
		return result;
	}

	/**
	 * Receives the full selection for college and major before their values are stored.
	 */
	public interface OnSelectionListener {
		public void onSelected(List<SelectorItem> selectedItems);
	}
	/**
	 * Receives the composed province-and-city text.
	 */
	public interface OnTextSelectedListener{
		public void onTextSelected(String text);
	}
	
	
}
