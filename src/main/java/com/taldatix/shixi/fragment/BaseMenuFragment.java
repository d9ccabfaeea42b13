/*
 * Menu-capable fragment that reuses one cached content view, keeps touches from falling through
 * it, and shows or hides the more button according to hasMoreButton. On resume, when hosted in a
 * SlidingFragmentActivity, it fills menu_frame with the result of createMenuFragment and enables
 * sliding. When there is no more button, or createMenuFragment returns null, it puts an empty
 * Fragment there and disables sliding instead.
 */
package com.taldatix.shixi.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taldatix.shixi.R;

/**
 * A base fragment which supports menu display.
 */
public abstract class BaseMenuFragment extends BaseFragment implements View.OnClickListener{

	private View moreButton;

	@Override
	public View inflateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = getContentView();
		if(contentView == null){
			// Inflated with a null parent so the view is not tied to the first container; on
			// reuse, the else branch detaches it from its previous parent, because a view can have
			// only one parent.
			contentView = super.inflateContent(inflater, null, savedInstanceState);
		} else {
			if(contentView.getParent() != null){
				((ViewGroup)contentView.getParent()).removeView(contentView);
			}
		}
		return contentView;
	}
	
	@Override
	public void initViews(View contentView) {
		// Consume all touches on the content view.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		moreButton = contentView.findViewById(R.id.more_action_btn_id);
		if (moreButton != null) {
			if(!hasMoreButton()){
				moreButton.setVisibility(View.GONE);
			} else {
				moreButton.setVisibility(View.VISIBLE);
			}
			moreButton.setOnClickListener(this);
		}
	}

	public void onMoreClick() {

	}

	public SearchFragment createMenuFragment() {
		return null;
	}

	public boolean hasMoreButton() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		if (R.id.more_action_btn_id == v.getId()) {
			onMoreClick();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getSlidingActivity() != null)
		{
			Fragment searchFragment = null;
			if(hasMoreButton()) {
				getSlidingActivity().getSlidingMenu().setSlidingEnabled(true);
				searchFragment = createMenuFragment();
			} else {
				getSlidingActivity().getSlidingMenu().setSlidingEnabled(false);
			}
			// Covers both the no-more-button case and a null from createMenuFragment, so
			// menu_frame is always replaced with some fragment.
			if(searchFragment == null) {
				getSlidingActivity().getSlidingMenu().setSlidingEnabled(false);
				searchFragment = new Fragment();
			}
			
			getFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, searchFragment).commitAllowingStateLoss();
		}
	}
}
