/*
 * Inflates the layout from getLayoutId on the first onCreateView, then calls initViews and
 * onViewCreated in that order. The view is cached, so later onCreateView calls return the same
 * instance.
 */
package com.taldatix.shixi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * Base fragment which inflates its layout once and keeps the content view.
 */
public abstract class BaseFragment extends Fragment {
	protected View contentView;
	
	protected BaseFragment(){
	}
	
	public View inflateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		// The null check makes initViews and onViewCreated run only once per fragment instance,
		// even when the system asks for the view again.
		if(contentView == null){
			contentView = inflater.inflate(getLayoutId(), container, false);
			initViews(contentView);
			onViewCreated();
		}
		return contentView;
	}
	
	public abstract void initViews(View contentView);
	
	public void onViewCreated(){
		
	}
	
	/**
	 * The default returns false, meaning the back press was not consumed.
	 */
	public boolean onBackPressed(){
		return false;
	}
	
	public abstract int getLayoutId();
	
	public View getContentView(){
		return contentView;
	}
	
	public SlidingFragmentActivity getSlidingActivity(){
		if(getActivity() instanceof SlidingFragmentActivity){
			return (SlidingFragmentActivity)getActivity();
		}
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateContent(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(contentView != null){
			// Make the content view focusable.
			contentView.setFocusable(true);
		}
	}
}
