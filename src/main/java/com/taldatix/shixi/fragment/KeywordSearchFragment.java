/*
 * Runs a keyword search screen where the user types a keyword or taps a history or hot tag, and
 * the search is routed by the launching intent's "source" extra. History is kept in the
 * "search_history" preferences as one comma-joined string, newest first, and is reloaded on each
 * resume; hot tags come from a HotSearchRequest. A global layout listener tracks whether the soft
 * keyboard is shown. While it is, submitSearch and handleBack only record a pendingAction and hide
 * the keyboard, and the listener runs that action once the keyboard has gone. A search then opens
 * a result fragment on the back stack for the "saveObject" and "qzjy" sources, or otherwise stores
 * the keyword in the app's data source and finishes with a result.
 */
package com.taldatix.shixi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.SXSubTypeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.base.AuthRequest;
import com.taldatix.shixi.api.request.HotSearchRequest;
import com.taldatix.shixi.tools.AppPreferences;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.cache.JobFilterCache;
import com.taldatix.shixi.tools.cache.PrefsCache;

import java.util.ArrayList;
import java.util.List;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordSearchFragment extends BaseFragment implements View.OnClickListener
        , TagGroup.OnTagClickListener {
    /**
     * Stored history as read from preferences, each entry followed by a comma, e.g.
     * "java,python,"; empty when there is none.
     */
    private String historyString;
    private String[] historyArray;
    private SharedPreferences historyPrefs;
    private EditText searchEdit;
    private TagGroup historyTagGroup;
    private TagGroup hotTagGroup;
    private ImageView clearButton;
    private ImageView backButton;
    private TextView submitButton;
    private View historyLayout;
    private TextView clearHistoryText;
    private View hotSearchLayout;
    /**
     * Set only by the layout listener in initViews: true while the root view is more than 120 dp
     * taller than the content view.
     */
    private boolean keyboardShown = false;
    /**
     * Read from the launching intent in onViewCreated; "sx", "saveObject" and "qzjy" each change
     * behavior, and any other value takes the default route.
     */
    private String source;
    private static final int ACTION_PENDING_NONE = 0;
    private static final int ACTION_PENDING_SEARCH = 1;
    private static final int ACTION_PENDING_FINISH = 2;
    /**
     * Holds one of the ACTION_PENDING_ values; it is set while the keyboard is up, then run and
     * reset to none by the layout listener once the keyboard is down.
     */
    private int pendingAction = ACTION_PENDING_NONE;
    private View editLayout;

    /**
     * finish current activity
     */
    private void finishWithResult() {
        // Source "sx" gets result code 110 with no data; every other source gets RESULT_OK and the
        // keyword.
        if ("sx".equals(source)) {
            getActivity().setResult(110);
        } else {
            // The side-menu SearchFragment reads the keyword back from the result data.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("keyword",
                    AppPreferences.getInstance().getDataSource().keyword));
        }

        getActivity().finish();
    }

    /**
     * setup hot layout according to the source from
     */
    private void setupHotLayout() {
        Drawable unfoldDrawable;

        unfoldDrawable = getResources().getDrawable(R.drawable.icon_search_top_bar_unfold);
        unfoldDrawable.setBounds(0, 0, unfoldDrawable.getMinimumWidth(), unfoldDrawable
                .getMinimumHeight());

        // Only the "saveObject" source hides the hot section; loadHotTags still runs for it.
        if ("saveObject".equals(source)) {
            hotSearchLayout.setVisibility(View.GONE);
        } else {
            hotSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide keyboard
     */
    private void hideKeyboard() {
        InputMethodManager imm;

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Once the keyboard is hidden, the layout listener sees the height drop and runs any
        // pending action.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchEdit.getApplicationWindowToken(), 0);
        }
    }

    /**
     * show keyboard
     */
    private void showKeyboard() {
        InputMethodManager imm;

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, 0);
    }

    /**
     * load hot tags
     */
    private void loadHotTags() {
        HotSearchRequest.HotSearchRequestBuilder request;

        request = new HotSearchRequest.HotSearchRequestBuilder()
                .setSource(source);
        request.setCallback(new AuthRequest.Callback() {
            @Override
            public void onError(String message) {

            }

            @Override
            public void onSuccess(JSONObject responseJson) {
                try {
                    // Status is compared case-insensitively; any other status leaves the current
                    // hot tags unchanged, and request errors are ignored.
                    String status = responseJson.getString("status").toLowerCase();
                    if ("success".equals(status)) {
                        JSONArray dataArray = responseJson.getJSONArray("data");
                        List<String> cateList = new ArrayList<String>();

                        for (int index = 0; index < dataArray.length(); index++) {
                            // Each element of the data array becomes one tag, in the order
                            // received.
                            cateList.add(dataArray.getString(index));
                        }

                        hotTagGroup.setTags(cateList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.asBase().send();
    }

    /**
     * bind listeners
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        clearHistoryText.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-up of ENTER submits, so one press searches once.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    // Hiding first means submitSearch still sees keyboardShown true and only
                    // records the search; the search then runs from the layout listener after the
                    // keyboard closes.
                    hideKeyboard();

                    submitSearch();
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });
        historyTagGroup.setOnTagClickListener(this);
        hotTagGroup.setOnTagClickListener(this);
    }

    /**
     * load history data
     */
    private void loadHistory() {
        historyPrefs = getActivity().getSharedPreferences("search_history", Context
                .MODE_PRIVATE);
        historyString = historyPrefs.getString("history", "");
        // String.split drops trailing empty strings, so "java,python," gives two entries, while an
        // empty string gives one empty entry, the case checked below.
        historyArray = historyString.split(",");

        if (historyArray.length == 1 && TextUtils.isEmpty(historyArray[0])) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyTagGroup.setTags(historyArray);
            historyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * clear history data
     */
    private void clearHistory() {
        // clear removes every key in the search_history file, and commit writes it synchronously.
        historyPrefs.edit().clear().commit();
        historyTagGroup.removeAllViews();
        // With historyString empty, the next search saves only its own keyword.
        historyArray = null;
        historyString = "";
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * handle back event
     */
    private void handleBack() {
        // With the keyboard up the finish waits for the layout listener, so the activity closes
        // only after the keyboard is gone.
        if (keyboardShown) {
            pendingAction = ACTION_PENDING_FINISH;
            hideKeyboard();
        } else {
            getActivity().finish();
        }
    }

    /**
     * submit a search
     */
    private void submitSearch() {
        // Deferred like handleBack; the listener calls this method again with keyboardShown false,
        // which takes the else branch.
        if (keyboardShown) {
            pendingAction = ACTION_PENDING_SEARCH;
            hideKeyboard();
        } else {
            String keyword = searchEdit.getText().toString();

            // An empty box shows a toast and changes nothing.
            if (TextUtils.isEmpty(keyword)) {
                Toast.makeText(getActivity(), "请输入关键词", Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Whole entries are compared, so "java" is saved even when "javascript" is
                // already in the history. historyString is not updated here; onResume reloads it.
                if (!java.util.Arrays.asList(historyString.split(",")).contains(keyword)) {
                    // The new keyword goes first: history "a,b," with keyword "c" becomes
                    // "c,a,b,".
                    String prevHistory = historyString;
                    String newHistory = keyword + ",";
                    SharedPreferences.Editor editor = historyPrefs.edit();

                    editor.putString("history", newHistory + prevHistory);
                    editor.apply();
                }

                // Both result fragments replace the container and join the back stack, so back
                // returns to this screen.
                if ("saveObject".equals(source)) {
                    CollectionSearchFragment searchFragment = new CollectionSearchFragment();

                    searchFragment.setKeyword(keyword);

                    FragmentTransaction fragmentTransaction;

                    fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.addToBackStack("keyword");
                    fragmentTransaction.replace(R.id.container, searchFragment)
                            .commit();
                } else if ("qzjy".equals(source)) {
                    JobExpSearchFragment jobExpSearchFragment = new JobExpSearchFragment();

                    jobExpSearchFragment.setKeyword(keyword);
                    FragmentTransaction fragmentTransaction;

                    fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.addToBackStack("keyword");
                    fragmentTransaction.replace(R.id.container, jobExpSearchFragment)
                            .commit();
                } else {
                    PrefsCache prefsCache = AppPreferences.getInstance().getDataSource();

                    // For a JobFilterCache data source the selected type is reset to null and a
                    // refresh is flagged before the keyword is stored.
                    if (prefsCache instanceof JobFilterCache) {
                        JobFilterCache.getInstance().setType((SXSubTypeItem) null);

                        AppPreferences.getInstance().setNeedRefresh(true);
                    }

                    // finishWithResult reads the keyword back from this data source for the result
                    // intent.
                    prefsCache.keyword = keyword;
                    finishWithResult();
                }
            }
        }
    }

    @Override
    public void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.keyword_search_back);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_view_id);
        submitButton = (TextView) rootView.findViewById(R.id.keyword_search_submit);
        searchEdit = (EditText) rootView.findViewById(R.id.keyword_search_edit);
        historyTagGroup = (TagGroup) rootView.findViewById(R.id.history_search_view_id);
        hotTagGroup = (TagGroup) rootView.findViewById(R.id.hot_search_view_id);
        historyLayout = rootView.findViewById(R.id.history_layout);
        editLayout = rootView.findViewById(R.id.edit_layout_id);
        clearHistoryText = (TextView) rootView.findViewById(R.id.clear_history_text_id);
        hotSearchLayout = rootView.findViewById(R.id.hot_search_layout_id);

        // Runs on every layout pass of the fragment's root view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view height minus the content view height is the space taken by the
                // keyboard and the system bars, in pixels. More than 120 dp counts as the keyboard
                // being shown.
                int heightDiff = getContentView().getRootView().getHeight() -
                        getContentView().getHeight();

                if (heightDiff > CommonUtils.dpToPx(getContentView().getContext(), 120)) {
                    if (!keyboardShown) {
                        keyboardShown = true;
                    }
                } else {
                    // Any pass with the keyboard down runs the pending action once; the reset
                    // below keeps later passes from repeating it.
                    keyboardShown = false;

                    switch (pendingAction) {
                        case ACTION_PENDING_SEARCH:
                            // keyboardShown is already false here, so submitSearch performs the
                            // search instead of deferring again.
                            submitSearch();
                            break;
                        case ACTION_PENDING_FINISH:
                            getActivity().finish();
                            break;
                        case ACTION_PENDING_NONE:
                        default:
                            Log.i("keyboard", "do nothing");
                            break;
                    }

                    pendingAction = ACTION_PENDING_NONE;
                }
            }
        });
    }

    @Override
    public void onTagClick(String tag) {
        // The tag goes through submitSearch, so it is saved to history and deferred while the
        // keyboard is up, like a typed keyword.
        searchEdit.setText(tag);

        submitSearch();
    }

    @Override
    public void onViewCreated() {
        // The intent must carry a "source" extra, since source.equals is called on it below.
        source = getActivity().getIntent().getStringExtra("source");

        if (source.equals("sx")) {
            searchEdit.setHint(R.string.sx_content_search_hint);
        } else {
            searchEdit.setHint(R.string.content_search_hint);
        }

        // A keyword already stored in the data source prefills the box.
        if (AppPreferences.getInstance().getDataSource().keyword != null) {
            searchEdit.setText(AppPreferences.getInstance().getDataSource().keyword);
        }

        setupHotLayout();
        bindListeners();
        loadHotTags();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_keyword_search_layout;
    }

    @Override
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.keyword_search_submit:
                submitSearch();
                break;
            case R.id.clear_view_id:
                // Clearing the box through setText fires the TextWatcher, which hides the clear
                // button.
                searchEdit.setText("");
                break;
            case R.id.keyword_search_back:
                handleBack();
                break;
            case R.id.clear_history_text_id:
                clearHistory();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // History is reloaded on every resume, which picks up entries saved by a search made
        // before leaving this screen.
        loadHistory();
        searchEdit.requestFocus();
        // The cursor goes to the end of any prefilled text before the keyboard is requested.
        searchEdit.setSelection(searchEdit.getEditableText().length());
        showKeyboard();
    }
}
