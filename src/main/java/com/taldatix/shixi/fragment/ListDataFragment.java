/*
 * Base screen for lists loaded through one authenticated request. onViewCreated creates items and
 * an ItemAdapter over it, shows a loading dialog and calls onRefresh. onRefresh clears items, asks
 * the subclass for a request via createLoader and hands a successful result to onDataLoaded. The
 * dialog is dismissed when refreshing stops or when no request exists.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.ItemCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListDataFragment extends RefreshListFragment{
	
	public List<BaseItem> items;
	public Dialog loadingDialog;
	
	/**
	 * Returning null means no network load, so onRefresh only dismisses the loading dialog.
	 */
	public AuthRequest createLoader(){
		return null;
	}

	public void bindItemView(BaseItem base,View rowView) {}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		items=new ArrayList<BaseItem>();
		getListView().setAdapter(new ItemAdapter());
		loadingDialog = DialogUtils.createLoadingDialog(getActivity());
		loadingDialog.show();
		onRefresh();
		
	}
	
	@Override
	public void onRefresh() {
		clearItems();
		AuthRequest request=createLoader();
		if(request!=null){
			startRefreshing();
			request.setCallback(new AuthRequest.Callback() {

				@Override
				public void onSuccess(JSONObject result) {
					// onDataLoaded runs before stopRefreshing, so the dialog stays up while
					// results are parsed.
					onDataLoaded(result);
					stopRefreshing();
				}

				@Override
				public void onError(String error) {
					// An error only ends refreshing, and items stays empty after clearItems.
					stopRefreshing();
				}
			});
			request.send();
		}else{
			dismissLoading();
		}
		
	}
	
	/**
	 * Subclasses fill items here; the adapter reads items directly, so changes show after
	 * notifyAdapter.
	 */
	public void onDataLoaded(JSONObject result) {
		
	}
	
	public class ItemAdapter extends BaseAdapter{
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
			// Every row reports id 0.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseItem base=(BaseItem)getItem(position);
			int layoutId=base.getLayoutId();
			// Every returned row is tagged with its layout id, so a recycled row is reused only
			// when its layout matches the new item's.
			View rowView=convertView;
			if(rowView==null){
				rowView=LayoutInflater.from(getActivity()).inflate(layoutId, null);
			}else{
				int viewTag=(Integer) rowView.getTag();
				if(viewTag!=layoutId){
					rowView=LayoutInflater.from(getActivity()).inflate(layoutId, null);
				}
			}
			rowView.setTag(new Integer(layoutId));
			base.bindView(rowView);
			bindItemView(base,rowView);
			return rowView;
		}
		
	}

	public void notifyAdapter() {
		((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Also works before onViewCreated has created the list.
	 */
	public void clearItems() {
		if(items!=null){
			items.clear();
		}else{
			items=new ArrayList<BaseItem>();
		}
		notifyAdapter();
	}
	
	@Override
	public void stopRefreshing() {
		super.stopRefreshing();
		dismissLoading();
	}
	
	public void dismissLoading(){
		if(loadingDialog!=null) loadingDialog.dismiss();
	}
	
	/**
	 * The item reaches ItemDetailActivity through the ItemCache singleton rather than intent
	 * extras; a null item does nothing.
	 */
	public void openItemDetail(InfoItem base) {
		if(base!=null){
			Intent intent=new Intent(getActivity(),ItemDetailActivity.class);
			ItemCache.getInstance().setItem(base);
			getActivity().startActivity(intent);
		}
	}
	

	
}
