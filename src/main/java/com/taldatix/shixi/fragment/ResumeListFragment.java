/*
 * Lists the logged-in user's resumes and lets a tap make one the default. onViewCreated builds the
 * adapter and starts the state request. Its success callback parses the "resumes" array into
 * ResumeItems and passes the same list to the adapter, so a click position indexes both. A tap
 * shows a loading dialog and sends an update for section "default_resume" with the item's id. On
 * success it dismisses the dialog and leaves the screen.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.Item.ResumeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.request.ResumeRequest;
import com.taldatix.shixi.api.request.ResumeStateRequest;
import com.taldatix.shixi.api.request.ResumeUpdateRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumeListFragment extends TopBarFragment implements AdapterView.OnItemClickListener {

    private ListView resumeList;
    private ResumeAdapter resumeAdapter;

    private List<ResumeItem> resumes;
    private Dialog loadingDialog;

    /**
     * Shows only each resume's title. Items stay null until setItems, and getCount returns 0 until
     * then.
     */
    public static class ResumeAdapter extends BaseAdapter {

        private List<ResumeItem> items;
        private Context context;
        private LayoutInflater inflater;

        public ResumeAdapter(Context context) {
            this.context = context;
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
        }

        public void bindItem(ResumeItem item, View v) {
            TextView titleTxt = (TextView) v.findViewById(R.id.title_text_id);
            // Clears any drawables on the title view, so the row shows text only.
            titleTxt.setCompoundDrawables(null, null, null, null);
            titleTxt.setText(item.getTitle());
        }

        public void setItems(List<ResumeItem> items) {
            this.items = items;
            // Setting items already notifies the list, so callers need no separate refresh.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Every row reports id 0, and onItemClick uses the position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            ResumeItem item = items.get(position);
            // Reuses the recycled row when there is one and inflates a new one only when there is
            // none.
            if (v == null) {
                v = inflater.inflate(R.layout.item_profile_resume_layout, null);
            }

            bindItem(item, v);

            return v;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_default_resume_layout;
    }


    @Override
    public void initTopBar() {
        super.initTopBar();

        setTitle("我的简历");
        setLeftText("返回");
    }

    @Override
    public void initViews(View layout) {
        super.initViews(layout);
        resumeList = (ListView) layout.findViewById(R.id.resume_list);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        resumeAdapter = new ResumeAdapter(getActivity());
        resumeList.setAdapter(resumeAdapter);
        resumeList.setOnItemClickListener(this);

        loadResumes();
    }

    private void loadResumes() {
        ResumeStateRequest.ResumeStateRequestBuilder builder = new ResumeStateRequest.ResumeStateRequestBuilder();
        // Auth is added only for a logged-in user. Otherwise the request goes out without it.
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onError(String error) {
                CommonUtils.showToast("获取简历信息失败", getActivity());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The status is compared in lower case, so "SUCCESS" also counts. Any other
                    // status, a missing key (JSONException) or a request error shows the same
                    // failure toast and keeps the previous list.
                    if ("success".equals(jsonObject.getString("status").toLowerCase())) {

                        List<ResumeItem> parsed = new ArrayList<ResumeItem>();
                        JSONArray array = jsonObject.getJSONArray("resumes");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject state = array.getJSONObject(i);
                            ResumeItem res = new ResumeItem(state);
                            parsed.add(res);
                        }

                        // The field and the adapter share this list, so positions from onItemClick
                        // match the rows shown.
                        resumes = parsed;
                        resumeAdapter.setItems(resumes);
                        resumeAdapter.notifyDataSetChanged();

                    } else {
                        CommonUtils.showToast("获取简历信息失败", getActivity());
                    }
                } catch (JSONException e) {
                    CommonUtils.showToast("获取简历信息失败", getActivity());
                }
            }
        });
        builder.asBase().send();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading dialog stays up until setDefaultResume's callback dismisses it, on either
        // error or success.
        ResumeItem resume = resumes.get(position);
        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        loadingDialog.show();
        setDefaultResume(resume);
    }

    private void setDefaultResume(ResumeItem item) {
        ResumeUpdateRequest.ResumeUpdateRequestBuilder builder = new ResumeUpdateRequest.ResumeUpdateRequestBuilder();
        builder.setSection("default_resume");
        // The numeric id is sent as a string built by concatenation.
        builder.setId(""+item.getId());

        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }

        builder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onError(String error) {
                dismissLoading();
                CommonUtils.showToast(error, getActivity());
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                dismissLoading();
                // Leaves this screen after success. The null check covers a fragment that is no
                // longer attached when the reply arrives.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        builder.asBase().send();
    }


    /**
     * The dialog exists only after a row has been tapped, hence the null check.
     */
    private void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }
}
