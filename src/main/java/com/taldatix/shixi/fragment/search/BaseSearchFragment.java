/*
 * Shared search screen: a search bar above a result list that is added as a child fragment chosen
 * by the subclass's search type. The keyword lives in the AppPreferences data source; onResume
 * reads it to show either the keyword or the hint, and clearing or quitting sets it to null and
 * reloads the list from cache. A transparent overlay is shown while the result fragment's
 * drop-down menu is open and closes the menu on touch. Subclasses switch the data source before
 * the base setup and may override the bar's colors, texts and layout.
 */
package com.taldatix.shixi.fragment.search;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.fragment.XJHContentListFragment;
import com.taldatix.shixi.fragment.DropDownFragment;
import com.taldatix.shixi.fragment.SxPositionListFragment;
import com.taldatix.shixi.fragment.BaseFragment;
import com.taldatix.shixi.tools.BackPressHandler;
import com.taldatix.shixi.tools.AppPreferences;

public abstract class BaseSearchFragment extends BaseFragment implements View.OnClickListener,
        DropDownFragment.OnMenuToggleListener, SxPositionListFragment.OnConfirmListener, BackPressHandler {

    protected TextView quitSearchView;
    protected TextView keywordView;
    protected View clearView;
    protected View transparentView;
    /**
     * Stays null when getSearchType returns anything other than "sx" or "xjh".
     */
    DropDownFragment resultFragment;

    protected boolean hasKeyword = false;

    private void initViews3(View rootView) {
        quitSearchView = (TextView) rootView.findViewById(R.id.text_quit_search);
        keywordView = (TextView) rootView.findViewById(R.id.text_search_keyword);
        clearView = rootView.findViewById(R.id.clear_view_id);
        // The clear button starts hidden; only showKeyword makes it visible.
        clearView.setVisibility(View.GONE);

        quitSearchView.setOnClickListener(this);
        rootView.findViewById(R.id.search_bar).setOnClickListener(this);
        clearView.setOnClickListener(this);
        rootView.findViewById(R.id.image_back).setOnClickListener(this);
    }


    public abstract String getSearchType();

    /**
     * showHint takes its text color from here, so subclasses change the hint color by overriding
     * this.
     */
    public int getHintColor() {
        return Color.parseColor("#66ffffff");
    }

    /**
     * Shows the keyword currently stored in the shared data source, so it must be set before this
     * is called.
     */
    public void showKeyword() {
        hasKeyword = true;
        quitSearchView.setVisibility(View.VISIBLE);
        keywordView.setText(AppPreferences.getInstance().getDataSource().keyword);
        // The keyword is drawn in plain white, apart from the hint color, as on the other
        // search bars.
        keywordView.setTextColor(Color.parseColor("#ffffff"));
        clearView.setVisibility(View.VISIBLE);
    }

    public void showHint() {
        hasKeyword = false;
        quitSearchView.setVisibility(View.GONE);
        keywordView.setText(R.string.content_search_hint);
        keywordView.setTextColor(getHintColor());
        clearView.setVisibility(View.GONE);
    }

    /**
     * Drops the keyword and resets bar and list, then reopens the keyword screen so a new keyword
     * can be entered.
     */
    public void clearKeyword() {
        AppPreferences.getInstance().getDataSource().keyword = null;
        resetSearch();
        openSearchActivity();
    }

    /**
     * The current source name goes along under "source".
     */
    public void openSearchActivity() {
        Intent intent = new Intent(getActivity(), KeywordSearchActivity.class);
        intent.putExtra("source", AppPreferences.getInstance().getSourceName());
        startActivity(intent);
    }

    @Override
    public void onMenuToggled(boolean isOpened) {
        if (isOpened) {
            transparentView.setVisibility(View.VISIBLE);
        } else {
            transparentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews(View rootView) {
        initViews3(rootView);
        attachResultFragment();
        transparentView = rootView.findViewById(R.id.view_transparent);
        // Returning true consumes every touch, so a tap outside the open menu closes it instead of
        // reaching the list below.
        transparentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                resultFragment.closeMenu();
                return true;
            }
        });
        transparentView.setVisibility(View.GONE);
        hasKeyword = false;
    }

    private void attachResultFragment() {
        // Only the two known types attach a result fragment; any other value leaves resultFragment
        // null and nothing is added.
        switch (getSearchType()) {
            case "sx":
                resultFragment = SxPositionListFragment.newInstance(1);
                ((SxPositionListFragment) resultFragment).setMenuListener((SxPositionListFragment.OnConfirmListener) this);
                break;

            case "xjh":
                resultFragment = new XJHContentListFragment();
                break;
        }
        if (resultFragment != null) {
            // Each attached fragment reports menu open and close to onMenuToggled, which drives
            // the overlay.
            resultFragment.setMenuListener(this);
            // commit only schedules the transaction, so the child is attached after initViews
            // returns.
            getChildFragmentManager().beginTransaction().add(R.id.container_bszt, resultFragment).commit();
        }
    }

    /**
     * Puts both the bar and the list back into the no-keyword state: hint shown, keyword null,
     * results reloaded from cache.
     */
    public void resetSearch() {
        showHint();
        AppPreferences.getInstance().getDataSource().keyword = null;
        if (resultFragment != null) {
            resultFragment.reloadFromCache();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bszt_container;
    }

    // clears the keyword but never consumes the back press
    @Override
    public boolean handleBackPress() {
        boolean consumed = false;
        if (AppPreferences.getInstance().getDataSource().keyword != null) {
            AppPreferences.getInstance().getDataSource().keyword = null;
        }
        return consumed;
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

            case R.id.text_quit_search:
                resetSearch();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, so the bar matches a keyword set since the last resume.
        if (AppPreferences.getInstance().getDataSource().keyword != null) {
            showKeyword();
            if (resultFragment != null) {
                resultFragment.reloadFromCache();
            }
        } else {
            showHint();
        }
    }

    @Override
    public void onConfirm() {

    }
}
