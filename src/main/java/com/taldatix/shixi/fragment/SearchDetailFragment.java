/*
 * Shows one section of search results, chosen by the "tag" argument, and for the "not added"
 * sections pages in more results from the chat search endpoint. onCreate reads the tag. initViews
 * maps it to a title and a search type ("user", "group" or "hr") and seeds the adapter from
 * SearchManager's stored section. It adds a footer only for not-added sections. Reaching the
 * bottom of the list or tapping the footer calls loadSearchPage with the next page, and each
 * returned entry is appended unless it is already a contact or a joined group. Tapping a group
 * opens its chat or offers to join it; tapping a person opens a profile web page.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.LoadMoreItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.WebPageActivity;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.SearchManager;
import com.taldatix.shixi.widget.FooterView;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.manager.ContactManager;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索后的展示页面，展示当前的搜索分类下的搜索结果。
 * 
 */
public class  SearchDetailFragment extends TopBarFragment implements AdapterView.OnItemClickListener{

	private ListView listView;
	private SearchResultAdapter adapter;
	
	/**
	 * Created on first use by showLoading and reused afterwards.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Set from the "tag" argument in onCreate and stays null if the argument lacks that key.
	 */
	private String listTag;
	/**
	 * Sent as the "type" query parameter and also picks where loadSearchPage reads the results
	 * array from.
	 */
	private String searchType;
	
	/**
	 * Cleared once a page returns fewer than 30 entries or none at all, which stops further page
	 * requests.
	 */
	private boolean hasMore = true;
	
	private FooterView footerView;
	/**
	 * Starts at 1 because the section's first items come from SearchManager, so the first fetch is
	 * for page 2 after the pre-increment.
	 */
	private int page = 1;
	/**
	 * 标记是否正在加载
	 */
	private boolean loading = false;
	/**
	 * 标记是否有分页请求尚未返回
	 */
	private boolean requesting = false;
	
	/**
	 * 记录可见项第一项的index
	 */
	private int firstVisibleItem = 0;
	
	@Override
	public void initTopBar() {
		super.initTopBar();
	}
	
	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		listView = (ListView)rootView.findViewById(R.id.list_view_id);
		adapter = new SearchResultAdapter(getActivity());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Auto-loading only applies to the "not added" sections. listTag is compared by
				// value with the LoadMoreItem constants.
				if(LoadMoreItem.notAddFriendKey.equals(listTag)
						|| LoadMoreItem.notAddGroupKey.equals(listTag)
						|| LoadMoreItem.notAddHrsKey.equals(listTag)) {  			
					// True when the last adapter row is on screen, e.g. first visible 8 plus 12
					// visible equals 20 in total.
					if(firstVisibleItem + visibleItemCount == totalItemCount) {
						View lastItemView = view.getChildAt(
								view.getChildCount() - 1);
						// Also requires the last child's bottom edge to meet the list's bottom, so
						// a half-shown last row does not trigger a load.
						if(lastItemView != null && view.getBottom() == lastItemView.getBottom()) {
							//已经滚动到底部了
							if(hasMore && !loading && !requesting) {
								// Set so the repeated onScroll callbacks while resting at the
								// bottom fire only one request; it is cleared when the user
								// scrolls away from the end.
								loading = true;
								// The page counter is advanced before the request; the error
								// listener steps it back.
								loadSearchPage(++ page);
							}
						}
					} else {
						loading = false;
					}
					SearchDetailFragment.this.firstVisibleItem = firstVisibleItem;
				}
				
			}
		});
		listView.setOnItemClickListener(this);
		// The "already added" sections get no footer, and the scroll listener does not load more
		// pages for them.
		if(LoadMoreItem.alreadyAddFriendKey.equals(listTag)) {
			setTitle("已加联系人");
			searchType = "user";
		} else if(LoadMoreItem.alreadyAddGroupKey.equals(listTag)) {
			setTitle("已加群");
			searchType = "group";
		} else if(LoadMoreItem.alreadyAddHrsKey.equals(listTag)) {
			setTitle("已加HR");
			searchType = "hr";
		} else {
			if(LoadMoreItem.notAddFriendKey.equals(listTag)) {
				setTitle("未加联系人");
				searchType = "user";
			} else if(LoadMoreItem.notAddGroupKey.equals(listTag)) {
				setTitle("未加群");
				searchType = "group";
			} else {
				setTitle("未加HR");
				searchType = "hr";
			}
			// footerView stays null in the already-added sections, which is why every footer call
			// elsewhere is null-checked.
			footerView = (FooterView)
					LayoutInflater.from(getActivity()).inflate(R.layout.footer_layout,
							null);
			footerView.initViews();
			footerView.showLoadMore();
			footerView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A footer tap is checked against requesting but not against loading, so it
					// can retry right after an error while the list still rests at the bottom.
					if(hasMore && !requesting) {
						loadSearchPage(++ page);
					}
				}
			});
			listView.addFooterView(footerView);
		}
		listView.setAdapter(adapter);
		// setItems copies the list, so later appends from addEntity do not change SearchManager's
		// section.
		adapter.setItems(SearchManager.getInstance().getSection(listTag));
	}
	
	
	/**
	 * Fills the shared search row with the group name, its member count followed by "人", and the
	 * avatar. The avatar falls back to group_default while loading, on failure and for an empty
	 * URL, and is cached in memory and on disk.
	 */
	public void bindGroupView(View groupView, GroupEntity group) {
		TextView nameText = (TextView)groupView.findViewById(R.id.title_text_id);
		nameText.setText(group.getName());
		TextView numberText = (TextView)groupView.findViewById(
				R.id.group_number_text_id);
		numberText.setText(group.getMemberCount() + "人");
		ImageView logoImageView = (ImageView) groupView.findViewById(
				R.id.group_logo_image_id);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.group_default) // resource or drawable
		.showImageOnFail(R.drawable.group_default) // resource or drawable
		.showImageForEmptyUri(R.drawable.group_default) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		ImageLoader.getInstance().displayImage(group.getAvatarUrl(),
				logoImageView, options);
	}
	
	/**
	 * Reuses the group row's view ids, so the member-count text shows the user's position instead.
	 */
	public void bindUserView(View rootView, UserEntity user) {
		TextView nameText = (TextView) rootView.findViewById(R.id.title_text_id);
		nameText.setText(user.getName());
		TextView positionText = (TextView) rootView.findViewById(R.id.group_number_text_id);
		positionText.setText(user.getPosition());
		ImageView logoImageView = (ImageView)rootView.findViewById(R.id.group_logo_image_id);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.group_default) // resource or drawable
		.showImageOnFail(R.drawable.group_default) // resource or drawable
		.showImageForEmptyUri(R.drawable.group_default) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		ImageLoader.getInstance().displayImage(user.getAvatarUrl(),
				logoImageView, options);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_search_detail;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// getArguments() is dereferenced without a check, so the fragment must be created with an
		// arguments bundle.
		if(arguments.containsKey("tag")) {
			listTag = arguments.getString("tag");
		}
	}

	/**
	 * Holds a mixed list of GroupEntity and UserEntity objects; getView picks the binding by
	 * runtime type.
	 */
	public class SearchResultAdapter extends BaseAdapter{

		private List<Object> items;
		
		private Context context;
		private LayoutInflater inflater;
		
		public SearchResultAdapter(Context context) {
			this.context = context;
			if(inflater == null) {
				inflater = LayoutInflater.from(context);
			}
		}

		public void setItems(List<Object> items) {
			this.items = new ArrayList<Object>(
					items);
			notifyDataSetChanged();
		}
		
		/**
		 * Builds an entity from one search result and appends it only if no contact or group with
		 * that id is known locally. It does not notify the list; the caller does that after the
		 * batch. Any type other than "user" or "group" is built as a UserEntity.
		 */
		public void addEntity(JSONObject json, String searchType) {
			if("user".equals(searchType)) {
				UserEntity entity =  new UserEntity(json);
				UserEntity contactEntity = ContactManager.getInstance().findContact(entity.getId());
				if (contactEntity == null) {
					items.add(entity);
				}
			} else if("group".equals(searchType)) {
				GroupEntity entity = new GroupEntity(json);
				GroupEntity groupEntity = IMGroupManager.getInstance().findGroup(entity.getId());
				if (groupEntity == null) {
					items.add(entity);
				}
				
			} else { //search hr
				UserEntity entity =  new UserEntity(json);
				UserEntity contactEntity = ContactManager.getInstance().findContact(entity.getId());
				if (contactEntity == null) {
					items.add(entity);
				}
			}
		}
		
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);
			if(item instanceof GroupEntity) {
				// A new row is inflated on every call, and convertView is not reused.
				convertView = LayoutInflater.from(context)
					.inflate(R.layout.search_group_item_layout, null);
				GroupEntity searchGroup = (GroupEntity) item;
				bindGroupView(convertView, searchGroup);
			} else if(item instanceof UserEntity){
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.search_group_item_layout, null);
				UserEntity searchUser = (UserEntity) item;
				bindUserView(convertView, searchUser);
			}
			return convertView;
		}
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads through parent.getAdapter(), which wraps this adapter when a footer exists. The
		// footer's position then yields its null data item, which matches neither branch.
		Object item = parent.getAdapter().getItem(position);
		if(item instanceof GroupEntity) {
			onGroupItemClick((GroupEntity) item);
		} else if(item instanceof UserEntity){
			onUserItemClick((UserEntity) item);
		}
	}

	private void onGroupItemClick(final GroupEntity group) {
		// If the group is already joined, opens its chat and closes the activity instead of asking
		// to join.
		final GroupEntity groupEntity = IMGroupManager.getInstance().findGroup(group.getId());
		if(groupEntity != null) {
			ChatLauncher
				.startChat(getActivity(), groupEntity.getSessionKey());
			getActivity().finish();
		} else {
			ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
			confirmDialog.setContent("确认加入该群",
					new ConfirmDialogFragment.ConfirmCallback() {
						
						@Override
						public void onResult(boolean confirm) {
							if(confirm && group != null) {
								joinGroup(group.getId(), group);
							}
							
						}
					});
			confirmDialog.show(
					getActivity().getSupportFragmentManager(), "alert");
		}
	}
	
	/***
	 * 加入群组
	 * @param groupId 群组ID
	 * @param group 群组实体
	 */
	private void joinGroup(int groupId, final GroupEntity group) {
		// Checks again because the group may have been joined since the dialog opened; in that
		// case it just opens the chat.
		GroupEntity groupEntity = IMGroupManager.getInstance().findGroup(groupId);
		if(groupEntity != null) {
			hideLoading();
			ChatLauncher.startChat(getActivity(), groupEntity.getSessionKey());
			return;
		}
		// A group whose member count reaches 100000 is treated as full and no request is sent.
		if(group != null && group.getMemberCount() >= 100000) {
			hideLoading();
			Toast.makeText(getActivity(), "亲,这个群满员了", Toast.LENGTH_SHORT).show();
			return;
		}
		if(LoginManager.getInstance().isLoggedIn()) {
			//调用群添加接口
			final int userId = Integer.parseInt(
					LoginManager.getInstance().getUser().getUserId());
			JSONObject params = new JSONObject();
			try {
				// The request body adds the single current user to group_id, with modify_type 1
				// and a one-element user_id_list.
				params.put("req_user_id", 0);
				params.put("app_key", "YOUR_APP_KEY");
				params.put("group_id", groupId);
				params.put("modify_type", 1);
				
				JSONArray members = new JSONArray();
				members.put(userId);
				params.put("user_id_list", members);
				
			} catch (JSONException e) {
			}
			showLoading();
			AppJsonRequest request = new AppJsonRequest(
					"https://imapi.internapp.example/query/ChangeMembers",
					params, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject arg0) {
							hideLoading();
							try {
								// error_code 0 means joined, 12 means no permission, and any other
								// code gets a generic retry message; a reply without error_code is
								// ignored.
								int errorCode = arg0.getInt("error_code");
								if(errorCode == 0) {
									
									// Records the membership locally so later findGroup lookups
									// treat this group as joined.
									group.addMember("" + userId);
									IMGroupManager.getInstance().addGroup(group);
									ChatLauncher.startChat(
											getActivity(), group.getSessionKey());
									getActivity().finish();
								} else if(errorCode == 12) {
									Toast.makeText(getActivity(),
											"你没有权限加入该群", Toast.LENGTH_SHORT)
									.show();
								} else {
									Toast.makeText(getActivity(),
											"未知异常,稍后重试", Toast.LENGTH_SHORT)
									.show();
									
								}
							} catch (JSONException e) {
								
							}
							
						}
				
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
							.show();
							hideLoading();
						}});
			RequestManager.getInstance().addRequest(
					request);
		} else {
			// Joining requires a login, so a logged-out user gets the login dialog instead.
			LoginAlertDialogFragment loginDialog = new LoginAlertDialogFragment();
			loginDialog.show(getActivity().getSupportFragmentManager(), "login");
		}
	}

	/**
	 * user item click listener
	 * 
	 * @param user
	 */
	private void onUserItemClick(UserEntity user) {
		Intent intent = new Intent(getActivity(), WebPageActivity.class);
		// The user id goes in the query, and the auth token is appended only for a logged-in user.
		String url = "https://m.internapp.example/chat/user-info?id=" + user.getId();
		if(LoginManager.getInstance().isLoggedIn()) {
			url += "&auth=" + LoginManager.getInstance().getUser().getAuth();
		}
		intent.putExtra("targetUrl", url);
		startActivity(intent);
	}
	
	/**
	 * 加载搜索页面
	 * @param page
	 */
	private void loadSearchPage(int page) {
		// Set before the request is queued and cleared in both listeners; while it is true,
		// neither scrolling nor the footer starts another page.
		requesting = true;
		if(footerView != null) {
			footerView.showLoading();
		}
		ApiUrl url = new ApiUrl("");
		url.setUrlPath("http://api.internapp.example/chat/",
				"search");
		// The keyword is URL-encoded with the platform default charset before being added as
		// "name".
		url.addParam("name", URLEncoder.encode(SearchManager.getInstance().getKeyword()));
		url.addParam("type", searchType);
		url.addParam("page", String.valueOf(page));
		String realUrl = url.buildSignedUrl();
		AppJsonRequest request = new AppJsonRequest(realUrl, null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject object) {
						// Cleared first, so the next page can be requested even if parsing below
						// fails.
						requesting = false;
						if(footerView != null) {
							footerView.showLoadMore();
						}
						JSONArray data = null;
						// A reply without "data" changes nothing, and hasMore stays as it was.
						boolean hasData = object.has("data");
						try {
							if(hasData) {
								// User and HR results sit in an array under data.user or data.hr;
								// group results are the "data" array itself.
								if("user".equals(searchType)) {
									data = object.getJSONObject("data")
											.getJSONArray("user");
								} else if("hr".equals(searchType)) {
									data = object.getJSONObject("data")
											.getJSONArray("hr");
								} else {
									data = object.getJSONArray("data");
								}
								int adapterCount = data.length();
								if(adapterCount > 0) {
									for(int i = 0 ; i < adapterCount ; i ++) {
										JSONObject objectItem = data.getJSONObject(i);
										adapter.addEntity(objectItem, searchType);
									}
									adapter.notifyDataSetChanged();
									// The count is taken before addEntity filters known entries,
									// so a full page of 30 keeps hasMore true even if every entry
									// was skipped, while e.g. 12 entries marks the last page.
									if(data.length() < 30) {
										hasMore = false;
										if(footerView != null) {
											footerView.showNoMore();
										}
									}
								} else {
									hasMore = false;
									if(footerView != null) {
										footerView.showNoMore();
									}
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Undoes the pre-increment so a retry asks for the same page, e.g. a
						// failed page 3 sets page back to 2 and the next ++page requests 3 again.
						-- SearchDetailFragment.this.page;
						requesting = false;
						if(footerView != null) {
							// hasMore is left unchanged, so the footer can retry the failed page.
							footerView.showLoadError();
						}
					}
					
		});
		RequestManager.getInstance().addRequest(request);
	}
	
	private void showLoading() {
		if(loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(getActivity());
		}
		loadingDialog.show();
	}
	
	private void hideLoading() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
