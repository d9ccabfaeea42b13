/*
 * Lets the user search by keyword for groups and contacts, lists the mixed results in a sectioned
 * list, and acts on a tapped row. Tapping a group opens its chat or joins it, tapping a load-more
 * row opens a detail fragment, and tapping a user opens a chat or a profile page. The activity
 * registers itself as the SearchManager singleton's listener in onCreate and clears it in
 * onDestroy; search() shows the progress dialog and onResults or onError hides it. Joining checks
 * IMGroupManager for an existing membership, asks for confirmation, then posts a membership change
 * and, on success, registers the group locally and starts its chat.
 */
package com.taldatix.shixi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.LoadMoreItem;
import com.taldatix.shixi.Item.SearchGroupSectionItem;
import com.taldatix.shixi.fragment.ConfirmDialogFragment;
import com.taldatix.shixi.fragment.LoginAlertDialogFragment;
import com.taldatix.shixi.fragment.SearchDetailFragment;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.SearchManager;
import com.taldatix.shixi.widget.PinnedSectionListView;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGroupActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SearchManager.SearchListener {
	/**
	 * Cast to PinnedSectionListView in initViews, so the layout must supply that widget under this
	 * id.
	 */
	private ListView listView;
	private Dialog progressDialog;
	/**
	 * Read from the "search" intent extra, default true, and passed unchanged as the mode argument
	 * of SearchManager.search.
	 */
	private boolean searchMode;
	private EditText searchEdit;
	/**
	 * Set on each group tap and read later by the confirm dialog callback, so the most recent tap
	 * decides which group is joined.
	 */
	private GroupEntity selectedGroup;
	
	private void initViews() {
		findViewById(R.id.group_search_submit).setOnClickListener(this);
		findViewById(R.id.back_btn_id).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.search_group_listview);
		searchEdit = (EditText) findViewById(R.id.group_search_edit);
		// Pinned section headers are switched off here, so the adapter's pinned check does not
		// cause a floating header.
		listView.setOnItemClickListener(this);
		((PinnedSectionListView) listView).setShowPinned(false);
	}

	/**
	 * Group and user rows share one layout; here the second text shows the member count with a "人"
	 * suffix, e.g. 42 becomes "42人", and the avatar falls back to group_default while loading, on
	 * failure or for an empty URI.
	 */
	public void fillGroupView(View convertView, GroupEntity group) {
		TextView title = (TextView) convertView.findViewById(R.id.title_text_id);
		title.setText(group.getName());
		TextView number = (TextView) convertView.findViewById(R.id.group_number_text_id);
		number.setText(group.getUserCount() + "人");
		ImageView logo = (ImageView) convertView.findViewById(R.id.group_logo_image_id);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.group_default) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.group_default) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageForEmptyUri(R.drawable.group_default)// 设置图片 Uri 为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		ImageLoader.getInstance().displayImage(group.getAvatar(), logo, options);
	}
	
	/**
	 * Same row layout as groups, but the count field shows the user's position.
	 */
	public void fillUserView(View convertView, UserEntity user) {
		TextView title = (TextView) convertView.findViewById(R.id.title_text_id);
		title.setText(user.getDisplayName());
		TextView number = (TextView) convertView.findViewById(R.id.group_number_text_id);
		number.setText(user.getPosition());
		ImageView logo = (ImageView) convertView.findViewById(R.id.group_logo_image_id);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.group_default) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.group_default) // 设置图片加载/解码过程中错误时候显示的图片
				.showImageForEmptyUri(R.drawable.group_default)// 设置图片 Uri 为空或是错误的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		ImageLoader.getInstance().displayImage(user.getAvatar(), logo, options);
	}
	
	@Override
	public void onError(String message) {
		hideProgress();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A new adapter is set on every result, so an empty list also clears earlier results before
	 * the toast appears.
	 */
	@Override
	public void onResults(ArrayList<Object> results) {
		hideProgress();
		SearchResultAdapter adapter = new SearchResultAdapter(results);
		listView.setAdapter(adapter);
		if (results.size() <= 0) {
			Toast.makeText(this, "未找到相关联系人和群", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn_id) {
			finish();
		} else if (v.getId() == R.id.group_search_submit) {
			search();
		}
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_group_search);
		searchMode = getIntent().getBooleanExtra("search", true);
		// Views are set up before the listener is registered, so a search callback always finds
		// listView ready.
		initViews();
		SearchManager.getInstance().setListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing the singleton's listener stops it calling back into this finished activity.
		SearchManager.getInstance().setListener(null);
		super.onDestroy();
	}
	
	/**
	 * Wraps the results list as given; rows may be GroupEntity, UserEntity, SearchGroupSectionItem
	 * or LoadMoreItem, and getView picks the layout by runtime type.
	 */
	private class SearchResultAdapter extends BaseAdapter implements PinnedSectionListView.PinnedItemChecker {
		private List<Object> items;
		
		public SearchResultAdapter(List<Object> items) {
			this.items = items;
		}
		
		@Override
		public boolean isItemViewTypePinned(int position) {
			// Only the first row is reported pinnable, whatever its type.
			if (position == 0) {
				return true;
			}
			return false;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows.
			return items != null ? items.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			// Every id is 0; the click handler works from the position instead.
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Section headers are view type 0 and every other row type 1, matching the count of 2
			// below.
			return getItem(position) instanceof SearchGroupSectionItem ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		/**
		 * A new row is inflated on every call; section and load-more items supply their own layout
		 * and bind themselves.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object groupObj = getItem(position);
			if (groupObj instanceof GroupEntity) {
				convertView = LayoutInflater.from(SearchGroupActivity.this).inflate(R.layout.search_group_item_layout, null);
				final GroupEntity group = (GroupEntity) groupObj;
				fillGroupView(convertView, group);
			} else if (groupObj instanceof SearchGroupSectionItem) {
				SearchGroupSectionItem sectionItem = (SearchGroupSectionItem) groupObj;
				convertView = LayoutInflater.from(SearchGroupActivity.this).inflate(sectionItem.getLayoutId(), null);
				sectionItem.bindView(convertView);
			} else if (groupObj instanceof LoadMoreItem) {
				LoadMoreItem moreItem = (LoadMoreItem) groupObj;
				convertView = LayoutInflater.from(SearchGroupActivity.this).inflate(moreItem.getLayoutId(), null);
				moreItem.bindView(convertView);
			} else if (groupObj instanceof UserEntity) {
				convertView = LayoutInflater.from(SearchGroupActivity.this).inflate(R.layout.search_group_item_layout, null);
				UserEntity user = (UserEntity) groupObj;
				fillUserView(convertView, user);
			}
			return convertView;
		}
	}

	/**
	 * Section header taps fall through all branches and do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		Object item = ((SearchResultAdapter)parent.getAdapter()).getItem(position);
		if (item instanceof GroupEntity) {
			selectedGroup = (GroupEntity) item;
			confirmJoinGroup();
		} else if (item instanceof LoadMoreItem) {
			showItemFragment((LoadMoreItem) item);
		} else if (item instanceof UserEntity) {
			openUserInfo((UserEntity)item);
		}
	}
	
	/**
	 * Passes the load-more item's kind under "tag" and adds the fragment over the container; the
	 * back stack entry lets Back remove it.
	 */
	private void showItemFragment(LoadMoreItem item) {
		SearchDetailFragment fragment = new SearchDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", item.getKind());
		fragment.setArguments(bundle);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.addToBackStack("fragment");
		transaction.add(R.id.container, fragment).commit();
	}
	
	/**
	 * Friends go straight to chat; anyone else gets a web profile page keyed by peer id, with the
	 * user's auth token appended only when logged in.
	 */
	private void openUserInfo(UserEntity user) {
		if (SearchManager.getInstance().isFriend(user.getPeerId())) {
			ChatLauncher.startChat(this, user.getSessionKey());
		} else {
			Intent intent = new Intent(this, WebPageActivity.class);
			String url = "https://m.campusjobs.example/chat/user-info?id=" + user.getPeerId();
			if (LoginManager.getInstance().isLoggedIn()) {
				url += "&auth=" + LoginManager.getInstance().getUser().getAuth();
			}
			intent.putExtra("targetUrl", url);
			startActivity(intent);
		}
	}

	/**
	 * An empty keyword only shows a toast; otherwise the progress dialog appears first so the
	 * listener callback can dismiss it.
	 */
	private void search() {
		String keyword = searchEdit.getText().toString();
		if (keyword.length() > 0) {
			showProgress();
			SearchManager.getInstance().search(keyword, searchMode);
		} else {
			Toast.makeText(SearchGroupActivity.this, "关键字不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Created once and reused for later searches.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = DialogUtils.createLoadingDialog(this);
		}
		progressDialog.show();
	}
	
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * A group already known locally means the user is a member, so the chat opens and this screen
	 * closes without asking.
	 */
	private void confirmJoinGroup() {
		GroupEntity existGroup = IMGroupManager.getInstance().findGroup(selectedGroup.getPeerId());
		if (existGroup != null) {
			ChatLauncher.startChat(SearchGroupActivity.this, existGroup.getSessionKey());
			finish();
		} else {
			ConfirmDialogFragment dialog = new ConfirmDialogFragment();
			dialog.setContent("确认加入该群", new ConfirmDialogFragment.ConfirmCallback() {
				@Override
				public void onResult(boolean yes) {
					// The callback runs after the dialog closes, so selectedGroup is checked again
					// at that point.
					if (yes && selectedGroup != null) {
						joinGroup(selectedGroup.getPeerId(), selectedGroup);
					}
				}
			});
			dialog.show(getSupportFragmentManager(), "alert");
		}
	}

	/**
	 * Rechecks local membership, then refuses groups at the size limit, e.g. a user count of
	 * 100000 is rejected while 99999 goes ahead; logged-out users get a login prompt and no
	 * request is sent.
	 */
	private void joinGroup(int groupId, final GroupEntity group) {
		GroupEntity existGroup = IMGroupManager.getInstance().findGroup(groupId);
		if (existGroup != null) {
			hideProgress();
			ChatLauncher.startChat(SearchGroupActivity.this, existGroup.getSessionKey());
			return;
		} else if (group != null && group.getUserCount() >= 100000) {
			hideProgress();
			Toast.makeText(SearchGroupActivity.this,  "亲,这个群满员了", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (LoginManager.getInstance().isLoggedIn()) {
			// The stored user id is a string and is parsed to an int; non-numeric text throws
			// NumberFormatException here.
			final int userId = Integer.parseInt(LoginManager.getInstance().getUser().getUserId());
			JSONObject obj = new JSONObject();
			try {
				obj.put("req_user_id", 0);
				obj.put("app_key", "YOUR_APP_KEY");
				obj.put("group_id", groupId);
				// The body asks for modify_type 1 on group_id with a member list holding only the
				// current user.
				obj.put("modify_type", 1);
				JSONArray members = new JSONArray();
				members.put(userId);
				obj.put("user_id_list", members);
			} catch (JSONException e) {
			}
			// A fresh loading dialog is assigned to the shared field, so hideProgress in the
			// callbacks dismisses this one.
			progressDialog = DialogUtils.createLoadingDialog(this);
			progressDialog.show();
			AppJsonRequest request = new AppJsonRequest("https://imapi.campusjobs.example/query/ChangeMembers", obj, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgress();
						try {
							// error_code 0 means success, 12 means no permission, any other code
							// gets a generic retry message.
							int errorCode = response.getInt("error_code");
							if (errorCode == 0) {
								// The user id is added as a string before the group is registered,
								// so the local copy already lists the user when the chat opens.
								group.addMember("" + userId);
								IMGroupManager.getInstance().addGroup(group);
								ChatLauncher.startChat(SearchGroupActivity.this, group.getSessionKey());
								finish();
							} else if (errorCode == 12) {
								Toast.makeText(SearchGroupActivity.this,  "你没有权限加入该群", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SearchGroupActivity.this,  "未知异常,稍后重试", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException excemption) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						Toast.makeText(SearchGroupActivity.this,  "网络异常", Toast.LENGTH_SHORT).show();
						hideProgress();
					}
				});
			// Sending is asynchronous; one of the two listeners above runs when the call
			// completes.
			RequestManager.getInstance().addRequest(request);
		} else {
			LoginAlertDialogFragment dialogFragment = new LoginAlertDialogFragment();
			dialogFragment.show(getSupportFragmentManager(), "login");
		}
	}
}
