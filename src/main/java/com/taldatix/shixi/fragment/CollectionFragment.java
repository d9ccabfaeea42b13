/*
 * Shows the signed-in user's saved items as a list that can be filtered by kind, through tabs or a
 * side menu, and by keyword. createLoader asks for every saved item, and onDataLoaded turns the
 * JSON into SaveItems in allItems and adds one tab per kind present. applyFilter then copies the
 * matching subset into the inherited items list that the adapter shows. Tapping a favourite button
 * un-saves an item through AppPreferences and fades its row out, after which it is dropped from
 * both lists. Tapping a row opens a detail or web screen chosen by the item's kind.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.CompanyItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.MJInfoItem;
import com.taldatix.shixi.Item.NormalItem;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.Item.SaveItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.Item.XYZPItem;
import com.taldatix.shixi.Item.ZPHItem;
import com.taldatix.shixi.Item.ZPXXItem;
import com.taldatix.shixi.Item.ZWInfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.query.HomeSaveList;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.widget.RotateImageButton;
import com.taldatix.shixi.widget.c.ExpandableGridMenu;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragment extends ListDataFragment {

	/**
	 * Kind used by applyFilter; "all" disables the kind test.
	 */
	private String currentKind = "sx";
	/**
	 * Insertion order of this LinkedHashMap fixes both the tab order and the indices of tabStats
	 * in onDataLoaded, so "all" must stay first at index 0.
	 */
	private Map<String, String> kindTitles = new LinkedHashMap<String, String>();

	private String keyword;
	/**
	 * Every loaded saved item, unfiltered; items holds only the filtered subset shown in the list.
	 */
	private List<BaseItem> allItems;
	private SearchFragment sideMenu;
	
	private TabLayout tabLayout;

	private View emptyNoteView;


	/**
	 * Item whose row is fading out after an un-save; bindItemView compares rows against it by
	 * identity.
	 */
	private BaseItem removingItem;

	@Override
	public AuthRequest createLoader() {
		// Builds a request for all of the user's saved items, signed with the current user's auth
		// token.
		HomeSaveList.HomeSaveListBuilder builder = new HomeSaveList.HomeSaveListBuilder();
		builder.selectAll();
		builder.setAuth(LoginManager.getInstance().getUser().getAuth());
		return (AuthRequest) builder.asBase();
	}
	
	
	private void fillKindTitles() {
		kindTitles.clear();
		
		kindTitles.put("all", "全部");
		kindTitles.put("xjh", "宣讲会");
		kindTitles.put("xyzp", "校招网申");
		kindTitles.put("sx", "实习");
		kindTitles.put("zph", "招聘会");
		kindTitles.put("mjfx", "面经");
		kindTitles.put("bszt", "笔经");
	}
	
	private void setTabMargins() {
		// Treats the TabLayout's first child as the strip holding the tab views and gives each one
		// 36 px of left and right margin.
		LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
	    for(int i = 0; i < tabStrip.getChildCount(); i++) {
	    	View tabView = tabStrip.getChildAt(i);
	        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
	        marginLayoutParams.setMargins(36, 0, 36, 0);
	        tabView.requestLayout();
	    }
	}

	@Override
	public void initViews(View view) {
		super.initViews(view);

		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		
		emptyNoteView = view.findViewById(R.id.note_layout_id);
		// The header's click is handled in onClick, which finishes the host activity.
		view.findViewById(R.id.collection_xjh_header_view).setOnClickListener(this);
	}

	public void setEmptyMessage(String message) {
		((TextView) emptyNoteView.findViewById(R.id.collection_empty_text)).setText(message);
	}

	@Override
	public void bindItemView(BaseItem item, View convertView) {
		// Reached after toggleFavorite sets removingItem and notifies the adapter; the row fades
		// over 1000 ms and only then leaves both lists, so the list does not jump before the fade.
		if (item == removingItem) {
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(1000);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					items.remove(removingItem);
					allItems.remove(removingItem);
					removingItem = null;
					((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					;
				}

				@Override
				public void onAnimationStart(Animation animation) {
					;
				}

			});
			convertView.startAnimation(anim);
		}

		RotateImageButton favorite = (RotateImageButton) convertView.findViewById(R.id.favorite_btn_id);
		// The tag carries the item to onClick, which reads it back to know what to toggle.
		favorite.setTag(item);
		favorite.setOnClickListener(this);
	}


	@Override
	public void onItemSelected(Object item) {
		// Most kinds only pick an InfoItem subclass here; the detail screen is opened after the
		// switch with the saved item's iid as article id.
		SaveItem saveItem = (SaveItem) item;
		InfoItem viewItem = null;
		switch (saveItem.kind) {
		case "sx": {
			viewItem = new SXPositionItem("");
			break;
		}
		case "zpxx":
			viewItem = new ZPXXItem("");
			break;
		case "xjh":
			viewItem = new XJHItem("");
			break;
		case "zph":
			viewItem = new ZPHItem("");
			break;
		case "xyzp":
			viewItem = new XYZPItem("");
			break;
		case "mjfx":
			viewItem = new MJInfoItem("");
			break;
		case "zw":
			viewItem = new ZWInfoItem("");
			break;
		// The item id is taken from the URL path: for a path "/abc-123", substring(1) gives
		// "abc-123" and split("-")[1] gives "123"; a bad URL or a path with no dash throws, which
		// is caught so nothing opens.
		case "position":
			try {
				URL url = new URL(saveItem.getUrl());
				String mstr = url.getPath().substring(1);
				String[] split = mstr.split("-");
				XYZPItem xyzpItem = new XYZPItem("");
				xyzpItem.setItemId(split[1]);
				Intent intent = new Intent(getActivity(), ItemDetailActivity.class);
				ItemCache.getInstance().setItem(xyzpItem);
				getActivity().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case "gs":
			viewItem = new CompanyItem("");
			break;
		// Opens a web page built from the item id instead of a detail screen; the auth parameter
		// is appended only when logged in.
		case "bszt":
			Intent intent1 = new Intent(getActivity(), WebPageActivity.class);
			String url = "https://m.jobsite.example/bszt-" + saveItem.iid + "?client=android";
			if (LoginManager.getInstance().isLoggedIn()) {
				url += "&auth=" + LoginManager.getInstance().getUser().getAuth();
			}
			intent1.putExtra("targetUrl", url);
			startActivity(intent1);
			break;
		// Same path parsing as the "position" case.
		case "regulation":
			try {
				URL regulationUrl = new URL(saveItem.getUrl());
				String mstr = regulationUrl.getPath().substring(1);
				String[] split = mstr.split("-");
				XYZPItem xyzpItem = new XYZPItem("");
				xyzpItem.setItemId(split[1]);
				Intent detailIntent = new Intent(getActivity(), ItemDetailActivity.class);
				ItemCache.getInstance().setItem(xyzpItem);
				getActivity().startActivity(detailIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		if (viewItem != null) {
			viewItem.setArticleId(saveItem.iid);
			openItemDetail(viewItem);
		}
	}

	public void setKind(String kind) {
		currentKind = kind;
		applyFilter();
	}


	@Override
	public void onDataLoaded(JSONObject result) {
		try {
			JSONArray data = result.getJSONArray("data");
			int count = data.length();
			
			// One flag per entry of kindTitles, in the same order; a true flag means that kind's
			// tab is added.
			boolean[] tabStats = new boolean[] {false, false, false, false, false, false, false};
			
			List<String> idNames = new ArrayList<String>(kindTitles.keySet());
			
			for (int i = 0; i < count; i++) {
				SaveItem item = new SaveItem(data.getJSONObject(i));
				// Only items whose kind is "sx" are kept; the "all" tab and the tab of each kind
				// kept are shown.
				if ("sx".equals(item.getCategory())) {
					allItems.add(item);
					tabStats[0] = true;
					// indexOf is 0 for "all" and -1 for unknown kinds, so the test skips both; for
					// "sx", which sits at index 3, tabStats[3] is set and the tabs become "all"
					// then "sx".
					if (idNames.indexOf(item.getCategory()) > 0) {
						tabStats[idNames.indexOf(item.getCategory())] = true;
					}
				}
			}
			
			for (int i = 0; i < tabStats.length; i++) {
				if (tabStats[i]) {
					String type = idNames.get(i);
					String title = kindTitles.get(type);
					
					TabLayout.Tab tab = tabLayout.newTab();
                    tab.setText(title).setTag(type);
                    tabLayout.addTab(tab);
				}
			}
			// Runs after the tabs exist, since it styles the current tab views.
			setTabMargins();
			
			applyFilter();
		} catch (JSONException e) {
			// A malformed response leaves whatever was parsed so far in allItems and adds no tabs.
			;
		}
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		
		// Must run before onDataLoaded, which derives tab indices from kindTitles.
		fillKindTitles();

		
		setEmptyMessage("");
		
		setTitle("我的收藏");
		contentView.findViewById(R.id.more_action_btn_id).setVisibility(View.GONE);
		emptyNoteView.setVisibility(View.GONE);

		// applyFilter and stopRefreshing iterate allItems, so it has to exist before either is
		// called.
		allItems = new ArrayList<BaseItem>();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag is the kind key set on each tab in onDataLoaded.
                String tabId = tab.getTag().toString();
                setKind(tabId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
		applyFilter();
	}

	@Override
	public void onMoreClick() {
		Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);
		intent.putExtra("source", "saveObject");
		intent.putExtra("kind", currentKind);
		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		// A refresh drops the keyword filter here and in the side menu so both show the same
		// unfiltered state.
		keyword = null;
		if (sideMenu != null) {
			sideMenu.clearKeyword();
		}
		super.onRefresh();
	}

	@Override
	public SearchFragment createMenuFragment() {	
		// Created once and reused; owner lets the menu's kind and keyword choices call back into
		// this fragment.
		if (sideMenu == null) {
			sideMenu = new CollectionSideMenu();
			((CollectionSideMenu) sideMenu).owner = this;
		}
		
		return sideMenu;
	};

	
	@Override
	public boolean hasMoreButton() {
		return false;
	}

	@Override
	public void clearItems() {
		// Tabs and allItems are rebuilt from each load, so they are emptied together with the
		// list; the null checks cover calls before the views or list exist.
		super.clearItems();
		if (tabLayout != null) {
            tabLayout.removeAllTabs();
        }
		if (allItems != null) {
            allItems.clear();
        }
		
	}

	@Override
	public void stopRefreshing() {
		super.stopRefreshing();
		
		// Tests the unfiltered list, so a filter that matches nothing still hides the empty note
		// when anything is saved.
		if (allItems.size() > 0) {
			// 如果有当前状态的数据，则不显示
			emptyNoteView.setVisibility(View.GONE);
		} else {
			emptyNoteView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_my_collection_layout;
	}
	
	public void applyFilter() {
		// Rebuilds items from scratch each time; an item passes when its category equals
		// currentKind (or the kind is "all") and, if a keyword is set, its title or info contains
		// it as a substring.
		items.clear();
		
		for (BaseItem item : allItems) {
			SaveItem saveItem = (SaveItem) item;
			
			if (!currentKind.equals(saveItem.getCategory()) && !currentKind.equals("all")) {
				continue;
			}
			
			if (keyword != null) {
				if (saveItem.getTitle().indexOf(keyword) < 0 && saveItem.getInfo().indexOf(keyword) < 0) {
					continue;
				}
			}
			
			items.add(saveItem);
		}
		
		// The list view may not exist yet when the filter changes early, so the refresh is skipped
		// then.
		if (getListView() != null) {
			((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v instanceof RotateImageButton) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof SaveItem) {
				toggleFavorite((SaveItem) obj);
			}
		}
		if (v.getId() == R.id.collection_xjh_header_view){
			// Returns result code 1 to the caller before closing the host activity.
			getActivity().setResult(1);
			getActivity().finish();
		}
	}
	
	@Override
	public void onDestroy() {
		clearItems();
		super.onDestroy();
	}

	private void toggleFavorite(final SaveItem item) {
		// Does nothing without a logged-in user.
		if (!LoginManager.getInstance().isLoggedIn()) {
			return;
		}
		AppPreferences.getInstance().favorite(item, new AppPreferences.ActionCallback() {
			@Override
			public void onSuccess(String msg) {
				// The local saved flag flips only after the server call succeeds; an un-save then
				// marks the item and rebinds the rows so bindItemView starts the fade.
				item.toggleSaved();
				if (item.isSaved()) {
					Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "取消收藏成功", Toast.LENGTH_SHORT).show();
					removingItem = item;
					((BaseAdapter) getListView().getAdapter()).notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String msg) {
				CommonUtils.showToast(msg, getActivity());
			}
		});
	}








	/**
	 * Side menu offering a kind picker whose choices drive owner.setKind, and which passes back a
	 * keyword returned from a search screen.
	 */
	public static class CollectionSideMenu extends SearchFragment implements ExpandableGridMenu.OnSectionItemClickListener {
		
		private ExpandableGridMenu kindPicker;
		
		public CollectionFragment owner;
		
		@Override
		public void onItemSelected(BaseItem item, int position, ExpandableGridMenu picker) {
			if (owner != null) {
				// Each picker item's id is a kind key passed straight to setKind; "zw" has no tab
				// but still filters.
				owner.setKind(((NormalItem) item).getItemId());
			}
		}

		@Override
		public int getLayoutId() {
			return R.layout.fragment_collection_right_side_menu_layout;
		}

		@Override
		public boolean isSearchEnabled() {
			return false;
		}
		
		@Override
		public void onViewInitialized() {
			super.onViewInitialized();
			
			kindPicker = new ExpandableGridMenu(getActivity());
			kindPicker.setTitle("类型");
			List<NormalItem> itemList = new ArrayList<NormalItem>();
            itemList.add(new NormalItem("all", "全部收藏"));
			itemList.add(new NormalItem("xjh", "宣讲会"));
            itemList.add(new NormalItem("zph", "招聘会"));
			itemList.add(new NormalItem("zw", "职位"));
            itemList.add(new NormalItem("xyzp", "招聘信息"));
            itemList.add(new NormalItem("sx", "实习信息"));
			kindPicker.setItems(itemList);
			// Position 0 is the "all" entry.
			kindPicker.setSelectedPosition(0);
			
			addExpandableView(kindPicker);
			
			kindPicker.setSectionItemListener(this);
			kindPicker.expand();
			kindPicker.setColumns(3);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (data != null) {
				String keyword = data.getStringExtra("keyword");
				// An empty or missing keyword leaves the current filter unchanged.
				if (!TextUtils.isEmpty(keyword)) {
					setKeyword(keyword);
					if (owner != null) {
						owner.setKeyword(keyword);
					}
				}
			}
		}

	}






}
