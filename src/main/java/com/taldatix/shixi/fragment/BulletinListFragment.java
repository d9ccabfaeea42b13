/*
 * Shows a vertical RecyclerView of bulletins for the group whose id arrives in the arguments.
 * onCreate reads groupId, initViews builds the list and its adapter, and initTopBar sends a signed
 * request whose JSON reply fills the adapter when its state is ok. Tapping a card pushes a
 * GroupBulletinFragment onto the back stack over R.id.container, carrying the group id and the
 * bulletin's text.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.BulletineItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.RequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinListFragment extends TopBarFragment {

	/**
	 * Stays 0 when the arguments have no groupId entry.
	 */
	private int groupId;
	private RecyclerView recyclerView;
	private BulletinAdapter adapter;
	private Dialog loadingDialog;
	
	/**
	 * The loading dialog is shown before the request is queued and hidden in both listeners, so it
	 * closes on success, on a non-ok state and on network errors. A JSONException thrown after
	 * hideLoading leaves the list unchanged.
	 */
	private void loadBulletins(int groupId) {
		ApiUrl baseurl = new ApiUrl("");
		baseurl.setUrlPath("http://im.internship.example/api/", "get-bulletins");
		baseurl.addParam("id", "" + groupId);
		
		showLoading();
		AppJsonRequest request = new AppJsonRequest(baseurl.buildSignedUrl()
				, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							hideLoading();
							JSONObject stateJson = response.getJSONObject("state");
							// Lower-casing makes the match case-insensitive, so "OK", "Ok" and
							// "ok" all count as success; any other state keeps the current items.
							String stateString = stateJson.getString("state").toLowerCase();
							if("ok".equals(stateString)) {
								ArrayList<BulletineItem> items = new ArrayList<BulletineItem>();
								JSONArray jsonArray = response.getJSONArray("bulletins");
								// An empty array still reaches setItems, which clears the list.
								if(jsonArray.length() > 0) {
									for(int i = 0; i<jsonArray.length(); i++) {
										JSONObject jso = jsonArray.getJSONObject(i);
										BulletineItem item = new BulletineItem(jso);
										items.add(item);
									}
								}
								adapter.setItems(items);
							}
						} catch (JSONException e) {
							// Malformed responses are ignored.
						}
					}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();			
			}
		});
		RequestManager.getInstance().addRequest(request);
	}
	
	private void showLoading(){
		if (loadingDialog == null) {
			loadingDialog = DialogUtils.createLoadingDialog(getActivity());
		}
		loadingDialog.show();
	}
	
	private void hideLoading(){
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Loading starts after super sets up the bar and relies on groupId having already been read in
	 * onCreate.
	 */
	@Override
	public void initTopBar() {
		super.initTopBar();
		loadBulletins(groupId);
	}

	@Override
	public void initViews(View contentView) {
		super.initViews(contentView);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.list_id);
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		
		recyclerView.setLayoutManager(manager);
		// The adapter exists before any load, so the response callback can call setItems;
		// getItemCount returns 0 until then.
		adapter = new BulletinAdapter(getActivity());
		recyclerView.setAdapter(adapter);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_bulletin_list_layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; the key check only guards against a missing
		// groupId.
		if(getArguments().containsKey("groupId")) {
			groupId = getArguments().getInt("groupId");
		}
	}
	
	public class BulletinViewHolder extends RecyclerView.ViewHolder {

		View itemView;
		TextView titleText;
		TextView timeText;
		TextView contentText;
		
		public BulletinViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			this.titleText = (TextView) itemView.findViewById(R.id.title_text_id);
			this.timeText = (TextView) itemView.findViewById(R.id.time_text_id);
			this.contentText = (TextView) itemView.findViewById(R.id.content_text_id);
		}
		
	}
	
	/**
	 * Raw RecyclerView.Adapter: onCreateViewHolder and onBindViewHolder delegate to typed helpers,
	 * and the holder is cast back to BulletinViewHolder.
	 */
	private class BulletinAdapter extends RecyclerView.Adapter {
		
		private Context context;
		private LayoutInflater inflater;
		private List<BulletineItem> items;

		public BulletinAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		public BulletinViewHolder inflateHolder(ViewGroup parent, int viewType) {
			View cardView = inflater.inflate(R.layout.bulletin_card_view_layout, parent, false);
			return new BulletinViewHolder(cardView);
		}
		
		public void bindHolder(BulletinViewHolder holder, int position) {
			// item is final so the click listener below captures this row's bulletin itself rather
			// than its position.
			final BulletineItem item = items.get(position);
			holder.titleText.setText(item.getTitle());
			holder.timeText.setText(item.getPublishDate());
			holder.contentText.setText(item.getContent());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GroupBulletinFragment fragment = new GroupBulletinFragment();
					Bundle arguments = new Bundle();
					// The group's id is passed under "groupId" and the bulletin's heading under "title".
					arguments.putInt("groupId", groupId);
					arguments.putString("title", item.getHeading());
					arguments.putString("content", item.getContent());
					arguments.putString("bulletinTime", item.getPublishDate());
					fragment.setArguments(arguments);
					// add, rather than replace, keeps the list under the detail fragment, and
					// addToBackStack lets a back press return to it.
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.addToBackStack("list");
					ft.add(R.id.container, fragment);
					ft.commit();
				}
			});
		}
		
		/**
		 * Copies the list, so later changes to the caller's ArrayList do not reach the adapter.
		 */
		public void setItems(ArrayList<BulletineItem> items) {
			this.items = new ArrayList<BulletineItem>(items);
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((BulletinViewHolder)holder, position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return inflateHolder(parent, viewType);
		}
		
	}
}
