/*
 * Standalone search screen with the same bar layout as the shared search base but not derived from
 * it. initViews switches the data source, wires the bar, adds a BsztFragment as child and sets up
 * a touch overlay shown while that fragment's menu is open. On resume the keyword bar is shown
 * only when CurrentLocationCache holds a keyword. Resetting the bar clears CurrentLocationCache's
 * keyword; clearing and back presses also set the AppPreferences data-source keyword to null.
 */
package com.taldatix.shixi.fragment.search;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.BsztFragment;
import com.taldatix.shixi.fragment.DropDownFragment;
import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.tools.BackPressHandler;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.cache.CurrentLocationCache;

public class KeywordSearchFragment extends BaseFragment implements View.OnClickListener,
	DropDownFragment.OnMenuToggleListener, BackPressHandler {
    private TextView quitSearchView;
    private TextView keywordView;
    private View clearView;
    protected View transparentView;

    private boolean hasKeyword = false;
    BsztFragment resultFragment;

    private void initViews2(View rootView) {
	quitSearchView = (TextView) rootView.findViewById(R.id.text_quit_search);
	keywordView = (TextView) rootView.findViewById(R.id.text_search_keyword);
	clearView = rootView.findViewById(R.id.clear_view_id);
	// The clear button stays hidden until showKeywordBar runs.
	clearView.setVisibility(View.GONE);

	quitSearchView.setOnClickListener(this);
	rootView.findViewById(R.id.search_bar).setOnClickListener(this);
	clearView.setOnClickListener(this);
	rootView.findViewById(R.id.image_back).setOnClickListener(this);
    }

    /**
     * Drops the keyword and resets bar and list, then opens the keyword screen for a new entry.
     */
    public void clearKeyword() {
	AppPreferences.getInstance().getDataSource().keyword = null;
	resetSearchBar();
	openSearchActivity();
    }

    @Override
    public void initViews(View rootView) {
	// switch the shared data source to the BSZT mode
	AppPreferences.getInstance().setMode(32);
	AppPreferences.getInstance().switchSource();
	initViews2(rootView);
	resultFragment = new BsztFragment();
	resultFragment.setMenuListener(this);
	getChildFragmentManager().beginTransaction().add(R.id.container_bszt, resultFragment).commit();
	transparentView = rootView.findViewById(R.id.view_transparent);
	transparentView.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		// Consumes the touch and closes the open menu, so taps outside the menu never reach the
		// list.
		resultFragment.closeMenu();
		return true;
	    }
	});
	transparentView.setVisibility(View.GONE);
	hasKeyword = false;
    }

    @Override
    public int getLayoutId() {
	return R.layout.fragment_bszt_container;
    }

    @Override
    public boolean handleBackPress() {
	// Back is consumed only while a keyword is set: the first press clears it and resets the bar,
	// a second press passes through.
	boolean consumed = false;
	if (AppPreferences.getInstance().getDataSource().keyword != null) {
	    consumed = true;
	    AppPreferences.getInstance().getDataSource().keyword = null;
	    resetSearchBar();
	}
	return consumed;
    }

    /**
     * Shows the data source's keyword; onResume calls this only when CurrentLocationCache holds a
     * keyword.
     */
    public void showKeywordBar() {
	hasKeyword = true;
	quitSearchView.setVisibility(View.VISIBLE);
	keywordView.setText(AppPreferences.getInstance().getDataSource().keyword);
	keywordView.setTextColor(Color.parseColor("#ffffff"));
	clearView.setVisibility(View.VISIBLE);
    }

    public void openSearchActivity() {
	Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);
	intent.putExtra("source", AppPreferences.getInstance().getSourceName());
	startActivity(intent);
    }

    /**
     * Restores the hint with fixed colors, clears CurrentLocationCache's keyword and reloads the
     * list from cache.
     */
    public void resetSearchBar() {
	hasKeyword = false;
	quitSearchView.setVisibility(View.GONE);
	keywordView.setText(R.string.content_search_hint);
	keywordView.setTextColor(Color.parseColor("#66ffffff"));
	clearView.setVisibility(View.GONE);
	CurrentLocationCache.getInstance().keyword = null;
	if (resultFragment != null) {
	    resultFragment.reloadFromCache();
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Unlike the shared search base, nothing is reset when no keyword is cached; the bar keeps its
	// current state.
	if (CurrentLocationCache.getInstance().keyword != null) {
	    showKeywordBar();
	    if (resultFragment != null) {
		resultFragment.reloadFromCache();
	    }
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.search_bar:
	    openSearchActivity();
	    break;

	case R.id.image_back:
	    getActivity().onBackPressed();
	    break;

	case R.id.clear_view_id:
	    clearKeyword();
	    break;

	// Here quitting only resets the bar and list; the screen stays open.
	case R.id.text_quit_search:
	    resetSearchBar();
	    break;
	}
    }

    @Override
    public void onMenuToggled(boolean isOpened) {
	// The overlay covers the list only while the menu is open.
	if (isOpened) {
	    transparentView.setVisibility(View.VISIBLE);
	} else {
	    transparentView.setVisibility(View.GONE);
	}
    }
}
