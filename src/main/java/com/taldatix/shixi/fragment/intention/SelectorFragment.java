/*
 * Lets the user pick values for a registration field (college, major, trade, position or cityhot)
 * from two linked lists, where clicking a group on the left fills the child list on the right.
 * setSelectorType must run before the view is created so that the type and its raw data from
 * RegistrationManager are in place. onViewCreated then builds the adapters, loads data for that
 * type and, for multi-select types, restores a cached selection. Child clicks go to onItemClick,
 * which either submits at once (single-select) or toggles the item in the shared selected list,
 * capped at five. submit writes ids and names to RegistrationManager, refreshes another fragment
 * and navigates back, while typing in the search box swaps the lists for a pinned-section result
 * list.
 */
package com.taldatix.shixi.fragment.intention;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.CardInfoEditActivity;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.TopBarFragment;
import com.taldatix.shixi.tools.BackPressHandler;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.RegistrationManager;
import com.taldatix.shixi.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorFragment extends TopBarFragment implements
		OnItemClickListener, BackPressHandler {

	private ListView mainList, subList;
	/**
	 * Raw field data: a JSONObject for college, major and trade, and a JSONArray for position and
	 * cityhot, cast accordingly in each loader.
	 */
	private Object data;
	private EditText searchEdit;
	private String type;
	/**
	 * Chosen items in pick order. Membership tests use SelectableItem.equals, which compares ids,
	 * so cached copies match freshly parsed items.
	 */
	protected List<SelectableItem> selected = new ArrayList<SelectorFragment.SelectableItem>();
	/**
	 * Starts true and is cleared for college and major in onViewCreated before setupTagGroup and
	 * the sure-button check read it.
	 */
	boolean multiSelect = true;

	private View contentLayout;
	private PinnedSectionListView searchListView;
	private View tagLayout;
	private TagGroup tagGroup;
	private TextView tagCountText;

	/**
	 * Marks a freshly parsed item as checked when an item with the same id is in the restored
	 * selection, so it must run after loadSelected.
	 */
	private void markSelected(SelectableItem item) {
		if (selected.contains(item)) {
			item.selected = true;
		}
	}

	/**
	 * Removes every selected item whose title equals the deleted tag and clears the checked flag
	 * on the matching displayed item. Position items live only in subAdapter, while the other
	 * types search the children of every group.
	 */
	private void removeTag(String tag) {
		for (int i = 0; i < selected.size(); i++) {
			SelectableItem si = selected.get(i);
			if (si.getTitle().equals(tag)) {
				// i-- keeps the index on the element that slid into the removed slot, so it is not
				// skipped.
				selected.remove(i--);
				if ("position".equals(type)) {
					List<BaseItem> children = subAdapter.getItems();
					// indexOf matches by id, so the displayed object is found even when si is a
					// separate cached copy.
					int pos = children.indexOf(si);
					if (pos >= 0) {
						((SelectableItem) children.get(pos)).selected = false;
					}
				} else {
					List<BaseItem> items = mainAdapter.getItems();
					for (BaseItem item : items) {
						GroupItem g = (GroupItem) item;
						int pos = g.children.indexOf(si);
						if (pos >= 0) {
							((SelectableItem) g.children.get(pos)).selected = false;
						}
					}
				}
			}
		}
		// The counter shows the current count against the limit of 5; for example, deleting one of
		// three tags makes it read 2/5.
		String countHtml = "已选中(<font color='#999999'>" + selected.size()
				+ "</font>/5)";
		tagCountText.setText(Html.fromHtml(countHtml));
		subAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces selected with a copy of the cached list. A null or empty cache leaves the existing
	 * empty list in place.
	 */
	private void loadSelected(String type) {
		List<SelectableItem> ss = RegistrationManager.getInstance()
				.getListCache(type);
		if (ss != null && ss.size() > 0) {
			selected = new ArrayList<SelectableItem>(ss);
		}
	}

	private void setupTagGroup() {
		// Single-select types hide the tag strip entirely.
		if (multiSelect) {
			tagLayout.setVisibility(View.VISIBLE);
			tagCountText.setText(Html
					.fromHtml("已选中(<font color='#999999'>0</font>/5)"));
			tagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {

				// Only onDelete is handled; it passes the tag text on to removeTag.
				@Override
				public void onDelete(TagGroup tagGroup, String tag) {
					removeTag(tag);
				}

				@Override
				public void onAppend(TagGroup tagGroup, String tag) {
				}
			});
		} else {
			tagLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates both adapters. A click on the left list moves the highlight to the clicked group and
	 * hands subAdapter that group's own children list, while child clicks go to this fragment's
	 * onItemClick.
	 */
	private void setupLists() {
		mainAdapter = new ItemAdapter(getActivity());
		mainList.setAdapter(mainAdapter);
		mainList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GroupItem current = (GroupItem) parent.getAdapter().getItem(
						position);
				if (currentGroup != null)
					currentGroup.selected = false;
				current.selected = true;
				currentGroup = current;
				mainAdapter.notifyDataSetChanged();
				subAdapter.setItems(current.children);
				subAdapter.notifyDataSetChanged();
			}
		});
		subAdapter = new ItemAdapter(getActivity());
		subList.setAdapter(subAdapter);
		subList.setOnItemClickListener(this);
	}

	/**
	 * Rebuilds the tag chips from the selected titles in order, then refreshes the counter.
	 */
	private void updateTags() {
		ArrayList<String> ss = new ArrayList<String>();
		for (SelectableItem si : selected) {
			ss.add(si.getTitle());
		}
		tagGroup.setTags(ss);
		String countHtml = "已选中(<font color='#999999'>" + selected.size()
				+ "</font>/5)";
		tagCountText.setText(Html.fromHtml(countHtml));
	}

	/**
	 * Linear search for the group whose children contain an item equal by id. It returns null when
	 * there is none, as for position, where mainAdapter stays empty.
	 */
	public GroupItem findGroup(SelectableItem item) {
		List<BaseItem> gis = mainAdapter.getItems();
		for (BaseItem gi : gis) {
			GroupItem gg = (GroupItem) gi;
			if (gg.children.contains(item)) {
				return gg;
			}
		}
		return null;
	}

	/**
	 * Inner class, because bindView needs the fragment's getResources. The selected flag drives
	 * the check icon and the grey text.
	 */
	public class SelectableItem extends BaseItem {

		public String id;

		public boolean selected;

		public SelectableItem(String title) {
			super(title);
		}

		@Override
		public void bindView(View view) {
			TextView titleText = (TextView) view
					.findViewById(R.id.reg_info_text_title_id);
			titleText.setText(getTitle());
			Drawable checkBitmap = getResources().getDrawable(
					R.drawable.icon_item_checked);
			// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
			// intrinsic minimum size first.
			checkBitmap.setBounds(0, 0,
					checkBitmap.getMinimumWidth(),
					checkBitmap.getMinimumHeight());
			if (selected) {
				titleText.setTextColor(Color.parseColor("#999999"));
				titleText.setCompoundDrawables(null, null, checkBitmap, null);
			} else {
				titleText.setTextColor(Color.parseColor("#333333"));
				titleText.setCompoundDrawables(null, null, null, null);
			}
		}

		@Override
		public int getLayoutId() {
			return R.layout.item_reg_info;
		}

		@Override
		public int getType() {
			return ITEM;
		}

		/**
		 * Items are equal when their ids are equal, and TextUtils.equals also treats two null ids
		 * as equal.
		 */
		@Override
		public boolean equals(Object o) {
			if (o instanceof SelectableItem) {
				return TextUtils.equals(id, ((SelectableItem) o).id);
			}
			return super.equals(o);
		}
	}

	/**
	 * Section row for a group. When selected, it marks the group currently shown in the child list
	 * with blue text on a light background. It inherits equality by id from SelectableItem.
	 */
	public class GroupItem extends SelectableItem {

		List<BaseItem> children = new ArrayList<BaseItem>();

		public GroupItem(String title) {
			super(title);
		}

		@Override
		public void bindView(View view) {
			TextView titleText = (TextView) view
					.findViewById(R.id.reg_info_text_title_id);
			titleText.setText(getTitle());
			if (selected) {
				view.setBackgroundColor(Color.parseColor("#f9f9f9"));
				titleText.setTextColor(Color.parseColor("#3e85eb"));
			} else {
				view.setBackgroundColor(Color.parseColor("#ffffff"));
				titleText.setTextColor(Color.parseColor("#333333"));
			}
		}

		@Override
		public int getLayoutId() {
			return R.layout.section_reg_info;
		}

		@Override
		public int getType() {
			return SECTION;
		}
	}

	/**
	 * Adapter for search results. Group rows are pinned as section headers by
	 * PinnedSectionListView, and every row is stored in the ArrayAdapter while section rows are
	 * also recorded in items.
	 */
	public class SearchResultAdapter extends ArrayAdapter implements
			PinnedSectionListView.PinnedItemChecker {
		private List<BaseItem> items = new ArrayList<BaseItem>();
		private LayoutInflater inflater;

		public SearchResultAdapter(Context context) {
			this(context, 0, 0);
		}

		public SearchResultAdapter(Context context, int resource,
				int textViewResourceId) {
			super(context, resource, textViewResourceId);
			inflater = LayoutInflater.from(context);
			items.clear();
		}

		/**
		 * Calls super.add rather than add, because add is overridden to route back here and would
		 * otherwise recurse.
		 */
		public void addItem(BaseItem item) {
			super.add(item);
			if (isItemViewTypePinned(item.getType()))
				addEntry(item, 0);
		}

		protected void addEntry(BaseItem item, int section) {
			items.add(item);
		}

		@Override
		public void add(Object object) {
			addItem((BaseItem) object);
		}

		@Override
		public int getItemViewType(int position) {
			return ((BaseItem) getItem(position)).getType();
		}

		@Override
		public int getViewTypeCount() {
			// Two view types, one for section rows and one for plain items, matching the values
			// returned by getType.
			return 2;
		}

		/**
		 * Inflates a fresh view on each call: sections get the pinned header layout, and items
		 * bind through their own layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseItem item = (BaseItem) getItem(position);
			View view = null;
			if (isItemViewTypePinned(item.getType())) {
				view = inflater.inflate(R.layout.reg_info_section_layout, null);
				TextView tv = (TextView) view
						.findViewById(R.id.reg_info_text_title_id);
				tv.setText(item.getTitle());
			} else {
				view = inflater.inflate(item.getLayoutId(), null);
				item.bindView(view);
			}
			return view;
		}

		// Group headers (type 0) are shown as pinned sections
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == BaseItem.SECTION;
		}

	}

	/**
	 * Plain list adapter. getItems returns the live list, and setItems adopts the caller's list,
	 * so subAdapter displays a group's children list directly and shows changes to it after
	 * notifyDataSetChanged.
	 */
	public class ItemAdapter extends BaseAdapter {

		private List<BaseItem> items = new ArrayList<BaseItem>();
		private LayoutInflater inflater;

		public ItemAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		public List<BaseItem> getItems() {
			return items;
		}

		public void addItem(BaseItem item) {
			items.add(item);
		}

		public void setItems(List<BaseItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseItem item = (BaseItem) items.get(position);
			// A new view is inflated every time, so bindView always works on the layout that
			// matches the item's own layout id.
			View realConvertView = inflater.inflate(item.getLayoutId(), null);
			item.bindView(realConvertView);
			return realConvertView;
		}

	}

	private ItemAdapter mainAdapter, subAdapter;

	/**
	 * Starts as an empty placeholder so a group click can clear its flag without a null check.
	 * Each loader except loadPosition replaces it with the first group.
	 */
	private GroupItem currentGroup = new GroupItem("");

	/**
	 * Looks up the views. A click on the top-bar title reaches onClick, which navigates back.
	 */
	@Override
	public void initViews(View view) {
		super.initViews(view);
		searchEdit = (EditText) view.findViewById(R.id.search_edit_id);
		mainList = (ListView) view.findViewById(R.id.main_list_id);
		subList = (ListView) view.findViewById(R.id.sub_list_id);
		contentLayout = view.findViewById(R.id.content_layout);
		searchListView = (PinnedSectionListView) view
				.findViewById(R.id.search_list_view_id);
		tagLayout = view.findViewById(R.id.tag_layout_id);
		tagGroup = (TagGroup) view.findViewById(R.id.tag_group_id);

		tagCountText = (TextView) view.findViewById(R.id.tag_count_text_id);

		view.findViewById(R.id.top_bar_title_id).setOnClickListener(this);
	}

	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit reruns the search on the whole current text.
			search(s.toString());
		}
	};

	/**
	 * An empty key restores the two-pane layout. Otherwise a new adapter is filled: for each
	 * group, its header is added once before its first matching child, then each match in order.
	 * Matching uses case-sensitive indexOf, so the key "art" against children "Art" and "Smart" of
	 * group A yields the rows A and Smart.
	 */
	public void search(String key) {
		if (TextUtils.isEmpty(key)) {
			contentLayout.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
		} else {
			contentLayout.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
			SearchResultAdapter searchAdapter = new SearchResultAdapter(
					getActivity());
			List<BaseItem> sources = new ArrayList<BaseItem>(
					mainAdapter.getItems());
			List<BaseItem> trueSource = null;
			// Without groups (position list) search the flat sub list
			if (sources.size() == 0) {
				sources = subAdapter.getItems();
			}
			trueSource = sources;
			for (BaseItem bi : trueSource) {
				if (bi instanceof GroupItem) {
					GroupItem gi = (GroupItem) bi;
					boolean hasAdded = false;
					for (BaseItem sbi : gi.children) {
						if (sbi.getTitle().indexOf(key) != -1) {
							if (!hasAdded) {
								hasAdded = true;
								searchAdapter.addItem(gi);
							}
							searchAdapter.addItem(sbi);
						}
					}
				} else {
					if (bi.getTitle().indexOf(key) != -1) {
						searchAdapter.addItem(bi);
					}
				}

			}
			searchListView.setAdapter(searchAdapter);
			// Result clicks share onItemClick, which ignores group header rows.
			searchListView.setOnItemClickListener(this);
		}
	}

	/**
	 * Must be called before the view is created. It returns this so it can be chained after
	 * construction.
	 */
	public SelectorFragment setSelectorType(String selectorType) {
		this.type = selectorType;
		this.data = RegistrationManager.getInstance().getBaseField(selectorType);
		return this;
	}
	
	/**
	 * Invoked only by the college and major branches of submit, and only when it is non-null.
	 */
	private SelectionListener callback;

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		setupLists();
		// For province the lists are set up but nothing is loaded, and neither search nor tags are
		// wired.
		if ("province".equals(type)) {
		} else {
			// Without data, the method returns before the search watcher, tag strip and sure
			// button are set up.
			if (data == null) {
				return;
			}
			if ("college".equals(type)) {
				loadCollege();
				multiSelect = false;
			} else if ("major".equals(type)) {
				loadMajor();
				multiSelect = false;

			} else if ("trade".equals(type)) {
				// The cache is restored before loading so markSelected can check matching items
				// while they are parsed.
				loadSelected(type);
				loadTrade();
			} else if ("position".equals(type)) {
				loadSelected(type);
				loadPosition();
			} else if ("cityhot".equals(type)) {
				loadSelected(type);
				loadCityHot();
			}
			searchEdit.addTextChangedListener(searchWatcher);
			setupTagGroup();
			if (!multiSelect) {
				getContentView().findViewById(R.id.sure_text_id).setVisibility(
						View.GONE);
			} else {
				getContentView().findViewById(R.id.sure_text_id)
						.setOnClickListener(this);
				// A restored selection is shown as tags immediately.
				if (selected.size() > 0) {
					updateTags();
				}
			}
		}
	}

	/**
	 * Stores the selection for the current type, refreshes the fragment that opened this selector
	 * and navigates back.
	 */
	public void submit() {
		if(selected==null)
			return;
		if (selected.size() > 0) {
			if ("college".equals(type)) {
				// Single-select types use only the first selected item.
				String sid = selected.get(0).getTitle();

				if (callback != null) {
					callback.onSelected(selected);
				}
				RegistrationManager.getInstance().putParam("college", sid);
				RegistrationManager.getInstance().putDataString("college_name",
						sid);
			} else if ("major".equals(type)) {
				GroupItem gi = findGroup(selected.get(0));
				String sid = selected.get(0).getTitle();
				if (callback != null) {
					callback.onSelected(selected);
				}
				// Prefixes the group title when the major's group is found; for example, group "G"
				// and major "M" give "G-M", or just "M" when there is no group.
				String fullName = sid;
				if (gi != null) {
					fullName = gi.getTitle() + "-" + sid;
				}
				RegistrationManager.getInstance().putDataString("major",
						selected.get(0).id);
				RegistrationManager.getInstance().putDataString("major_name",
						sid);
				RegistrationManager.getInstance().putParam("major", fullName);
				if(getActivity()!=null && getActivity() instanceof CardInfoEditActivity){
					((CardInfoEditActivity)getActivity()).refreshMajor();
				}
			} else if ("trade".equals(type)) {
				// For trade, data gets the ids joined by semicolons and param gets the titles
				// joined by commas; ids 3 and 7 with titles A and B give "3;7" and "A,B".
				JSONArray ids = new JSONArray();
				String fullId = "";
				String fullName = "";
				String fullId2 = "";
				for (SelectableItem item : selected) {
					GroupItem gi = findGroup(item);
					ids.put(item.id);
					if(TextUtils.isEmpty(fullId2)){
						fullId2+=item.id;
					}else{
						fullId2+=";"+item.id;
					}
					fullId += ";" + gi.id + ":" + item.id;
					fullName += "," + item.getTitle();
				}
				// Drops the leading separator. The list is non-empty here, so at least one
				// separator was prepended.
				fullId = fullId.substring(1);
				fullName = fullName.substring(1);
				RegistrationManager.getInstance().putData("trade", fullId2);
				RegistrationManager.getInstance().putParam("trade", fullName);
			} else if ("position".equals(type)) {
				JSONArray ids = new JSONArray();
				String fullId = "";
				String fullId2 = "";
				String fullName = "";
				for (SelectableItem item : selected) {
					if(TextUtils.isEmpty(fullId2)){
						fullId2+=item.id;
					}else{
						fullId2+=";"+item.id;
					}
					fullId += ";" + item.id;
					ids.put(item.id);
					fullName += "," + item.getTitle();
				}
				fullId = fullId.substring(1);
				fullName = fullName.substring(1);
				RegistrationManager.getInstance().putData(type, fullId2);
				RegistrationManager.getInstance().putParam(type, fullName);
			} else if ("cityhot".equals(type)) {
				String fullId = "";
				String fullName = "";
				String fullId2 = "";
				for (SelectableItem item : selected) {
					if(TextUtils.isEmpty(fullId2)){
						fullId2+=item.getTitle();
					}else{
						fullId2+=";"+item.getTitle();
					}
					fullId += ";" + item.id;
					fullName += "," + item.getTitle();
				}
				fullId = fullId.substring(1);
				fullName = fullName.substring(1);
				RegistrationManager.getInstance().putData(type, fullId2);
				RegistrationManager.getInstance().putParam(type, fullName);
			}
		} else {
			// An empty selection clears both the stored data and the param for this type.
			RegistrationManager.getInstance().putData(type, "");
			RegistrationManager.getInstance().putParam(type, "");
		}
		// Multi-select types cache the selection so the next opening restores it through
		// loadSelected, then ask the fragment tagged "intention" to reload its fields.
		if (multiSelect) {
			RegistrationManager.getInstance().putListCache(type, selected);
			Fragment pif = getActivity().getSupportFragmentManager()
					.findFragmentByTag("intention");
			if (pif != null && pif instanceof WorkingIntentionFragment) {
				((WorkingIntentionFragment) pif).restoreFields();
			}
		} else {
			Fragment pif = getActivity().getSupportFragmentManager()
					.findFragmentByTag("personal");
			if (pif != null && pif instanceof PersonalInfoFragment) {
				((PersonalInfoFragment) pif).updateMajor();
			}
		}

		// Closes the selector via the activity's back handling.
		getActivity().onBackPressed();
	}

	/**
	 * Groups come from "list" as plain strings keyed by title. Children come from the array named
	 * by type and join a group through their "part" value, and the first group starts highlighted
	 * and shown.
	 */
	public void loadCollege() {
		JSONObject jo = (JSONObject) data;
		Map<String, GroupItem> gMap = new HashMap<String, GroupItem>();
		try {
			JSONArray ja = jo.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				GroupItem gi = new GroupItem(ja.getString(i));
				if (i == 0) {
					gi.selected = true;
					currentGroup = gi;
				}
				mainAdapter.addItem(gi);
				gMap.put(gi.getTitle(), gi);
			}

			ja = jo.getJSONArray(type);
			for (int i = 0; i < ja.length(); i++) {
				String part = ja.getJSONObject(i).getString("part");
				String name = ja.getJSONObject(i).getString("name");
				SelectableItem si = new SelectableItem(name);
				si.id = ja.getJSONObject(i).getString("id");
				gMap.get(part).children.add(si);
			}

			mainAdapter.notifyDataSetChanged();
			subAdapter.setItems(currentGroup.children);
			subAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_register_info_selector;
	}

	@Override
	public boolean handleBackPress() {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sure_text_id) {
			submit();
		} else if (v.getId() == R.id.top_bar_title_id) {
			getActivity().onBackPressed();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Shared by the child list and the search results, so the adapter is taken from the clicked
	 * parent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SelectableItem mi = (SelectableItem) parent.getAdapter().getItem(
				position);
		// Group rows, including search section headers, are not selectable.
		if (mi instanceof GroupItem) {
			return;
		}
		if (!multiSelect) {
			// Single-select adds the item and submits immediately.
			selected.add(mi);
			submit();
		} else {
			if (mi.selected) {
				selected.remove(mi);
				mi.selected = false;
			} else {
				// At the five-item cap a toast is shown and the click is ignored. Deselecting
				// stays possible.
				if(selected.size()==5){
					CommonUtils.showToast("最多只能选中5个", getActivity());
					return;
				}
				selected.add(mi);
				mi.selected = true;
			}
			updateTags();
			((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Groups are keyed by id, and children join them through their "degree" value. Previous
	 * selections are not marked because major is single-select.
	 */
	public void loadMajor() {
		JSONObject jo = (JSONObject) data;
		Map<String, GroupItem> gMap = new HashMap<String, GroupItem>();
		try {
			JSONArray ja = jo.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				String id = ja.getJSONObject(i).getString("id");
				String name = ja.getJSONObject(i).getString("name");
				GroupItem gi = new GroupItem(name);
				gi.id = id;
				mainAdapter.addItem(gi);
				gMap.put(id, gi);
				if (i == 0) {
					gi.selected = true;
					currentGroup = gi;
				}

			}
			mainAdapter.notifyDataSetChanged();
			ja = jo.getJSONArray(type);
			for (int i = 0; i < ja.length(); i++) {
				String part = ja.getJSONObject(i).getString("degree");
				String name = ja.getJSONObject(i).getString("name");
				SelectableItem si = new SelectableItem(name);
				si.id = ja.getJSONObject(i).getString("id");
				gMap.get(part).children.add(si);
			}
			subAdapter.setItems(currentGroup.children);
			subAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Groups are keyed by id, and children join them through "trade_type_id". markSelected
	 * restores the checks of the cached selection.
	 */
	public void loadTrade() {
		JSONObject jo = (JSONObject) data;
		Map<String, GroupItem> gMap = new HashMap<String, GroupItem>();
		try {
			JSONArray ja = jo.getJSONArray("list");
			for (int i = 0; i < ja.length(); i++) {
				String id = ja.getJSONObject(i).getString("id");
				String name = ja.getJSONObject(i).getString("name");
				GroupItem gi = new GroupItem(name);
				gi.id = id;
				mainAdapter.addItem(gi);
				gMap.put(id, gi);
				if (i == 0) {
					gi.selected = true;
					currentGroup = gi;
				}

			}
			mainAdapter.notifyDataSetChanged();
			ja = jo.getJSONArray(type);
			for (int i = 0; i < ja.length(); i++) {
				String part = ja.getJSONObject(i).getString("trade_type_id");
				String name = ja.getJSONObject(i).getString("name");
				SelectableItem si = new SelectableItem(name);
				si.id = ja.getJSONObject(i).getString("id");
				markSelected(si);
				gMap.get(part).children.add(si);
			}
			subAdapter.setItems(currentGroup.children);
			subAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A flat list with no groups: the left pane is hidden and mainAdapter stays empty, which
	 * search relies on to fall back to subAdapter.
	 */
	public void loadPosition() {
		mainList.setVisibility(View.GONE);
		try {
			JSONArray ja = (JSONArray) data;
			for (int i = 0; i < ja.length(); i++) {
				String name = ja.getJSONObject(i).getString("name");
				SelectableItem si = new SelectableItem(name);
				si.id = ja.getJSONObject(i).getString("id");
				markSelected(si);
				subAdapter.addItem(si);
			}
			subAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each array entry is a group object with a "title" and an "items" array. These groups get no
	 * id, and the first group's children are shown right after it is built.
	 */
	public void loadCityHot() {
		JSONArray ja = (JSONArray) data;
		try {
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = (JSONObject) ja.get(i);
				String name = jo.getString("title");
				GroupItem gi = new GroupItem(name);
				mainAdapter.addItem(gi);
				JSONArray ja2 = jo.getJSONArray("items");
				for (int j = 0; j < ja2.length(); j++) {
					String name2 = ja2.getJSONObject(j).getString("name");
					SelectableItem si = new SelectableItem(name2);
					si.id = ja2.getJSONObject(j).getString("id");
					markSelected(si);
					gi.children.add(si);
				}
				if (i == 0) {
					gi.selected = true;
					currentGroup = gi;
					subAdapter.setItems(gi.children);
				}
			}
			mainAdapter.notifyDataSetChanged();
			subAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}

	/**
	 * Receives the selected list itself, at the moment of submission.
	 */
	public interface SelectionListener {
		public void onSelected(List<SelectableItem> items);
	}
}
