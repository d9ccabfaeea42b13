/*
 * Shows a bottom panel for applying to a job. The caller passes a list of job items and a parent
 * item through setJobData, the user taps one job in the list, and the resume used is either the
 * server's default or one picked through SelectResumeFragment. Once the view is created,
 * loadResumes fetches the user's resumes and fills the resume line; the submit button then builds
 * a request whose type depends on the parent item's category and sends it. selectedJob,
 * selectedResume and defaultResume are the state read at submit time, and closing clears the job
 * selection before leaving through the activity's back handling.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.ResumeItem;
import com.taldatix.shixi.Item.xz.ZZZWInfoItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.request.ResumeRequest;
import com.taldatix.shixi.api.request.ResumeStateRequest;
import com.taldatix.shixi.api.request.SubmitResumeRequest;
import com.taldatix.shixi.api.request.XjhSubmitResumeRequest;
import com.taldatix.shixi.api.request.XyzpSubmitResumeRequest;
import com.taldatix.shixi.api.request.ZpxxSubmitResumeRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumePickerFragment2 extends BaseFragment implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        SelectResumeFragment.ResumeSelectListener {

    /**
     * Called with true after a successful submit, and only for xjh or xyzp parent items.
     */
    public interface OnSubmitListener {
        void onSubmitResult(boolean success);
    }

    /**
     * Adapter for the job list. Every item must be a ZZZWInfoItem, because getView casts to it and
     * lets each item choose its row layout and bind its own data.
     */
    public static class BottomMenuAdapter extends BaseAdapter {

        private List<InfoItem> items;
        private LayoutInflater inflater;

        public BottomMenuAdapter(Context context) {
            if (inflater == null)
                inflater = LayoutInflater.from(context);
        }

        public void setItems(List<InfoItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An adapter with no items yet reports zero rows instead of failing on the null list.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZZZWInfoItem item = (ZZZWInfoItem) items.get(position);
            convertView = (convertView == null)
                    ? inflater.inflate(item.getLayoutId(), null)
                    : convertView;
            item.bindView(convertView);
            return convertView;
        }

    }

    ListView listView;

    private View contentView4, bottomView;
    private TextView defaultResumeView, postResumeView, cancelView;
    private BottomMenuAdapter adapter;

    private List<ResumeItem> resumes;

    /**
     * The job the user tapped; while it is null, submitting is refused with a toast.
     */
    private ZZZWInfoItem selectedJob = null;
    /**
     * The resume the server flags as default, or the first resume when none is flagged. It stays
     * null when the list is empty or has not loaded.
     */
    private ResumeItem defaultResume = null;
    /**
     * The resume chosen in SelectResumeFragment; when set, it takes precedence over defaultResume
     * at submit.
     */
    private ResumeItem selectedResume = null;

    /**
     * Parent item from setJobData; its category selects the submit request type, so it must be set
     * before any submit.
     */
    private InfoItem infoItem;
    private OnSubmitListener submitListener;

    /**
     * Sends the resume-state request, adding auth only when the user is logged in. On a success
     * status it rebuilds the resume list and shows the default resume in the resume line.
     */
    private void loadResumes() {

        ResumeStateRequest.ResumeStateRequestBuilder builder = new ResumeStateRequest.ResumeStateRequestBuilder();
        if (LoginManager.getInstance().isLoggedIn())
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());

        builder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    // The status check ignores case, so any casing of success passes; any other
                    // status is dropped without a message.
                    if ("success".equals(status.toLowerCase())) {
                        if (jsonObject.has("resumes")) {
                            resumes = new ArrayList<>();
                            JSONArray array = jsonObject.getJSONArray("resumes");
                            // An empty array leaves resumes as an empty list, so the resume line
                            // stays unset and tapping it asks the user to complete a resume first.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    ResumeItem item = new ResumeItem(array.getJSONObject(i));
                                    resumes.add(item);
                                    // If several resumes carry isDefault 1, the last one wins,
                                    // because each match overwrites the previous one.
                                    if (item.getIsDefault() == 1)
                                        defaultResume = item;
                                }

                                // Falls back to the first resume; for example, three resumes with
                                // none marked default make index 0 the default. This runs only for
                                // a non-empty array, so get(0) cannot fail.
                                if (defaultResume == null)
                                    defaultResume = resumes.get(0);

                                showSelectedResume();
                            }
                        } else {
                            // getString throws when the response has no message, and the catch
                            // below only prints that exception.
                            String message = jsonObject.getString("message");
                            CommonUtils.showToast(message, getContext());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {

            }
        });

        builder.asBase().send();
    }

    /**
     * Called only after defaultResume has been assigned; Html.fromHtml renders the colored suffix
     * that marks the resume as the default.
     */
    private void showSelectedResume() {
        String text = "已选择：" + defaultResume.getTitle();
        text += "<font color='#f76120'>（默认）</font>";
        defaultResumeView.setText(Html.fromHtml(text));
    }

    /**
     * Sizes the content area once, from initViews. Its bottom padding equals the bottom bar's
     * natural height so the bar does not cover the last rows, and its height is capped at
     * MAX_HEIGHT pixels.
     */
    private void adjustBottomLayout() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // leave room for the bottom bar below the content
        bottomView.measure(widthMeasureSpec, heightMeasureSpec);
        int height1 = bottomView.getMeasuredHeight();
        contentView4.setPadding(0, 0, 0, height1);

        final int MAX_HEIGHT = 960;

        // the content grows with its items up to MAX_HEIGHT
        int maxHeightSpec = View.MeasureSpec.makeMeasureSpec(MAX_HEIGHT, View.MeasureSpec.AT_MOST);
        contentView4.measure(widthMeasureSpec, maxHeightSpec);

        int height = contentView4.getMeasuredHeight();
        ViewGroup.LayoutParams params = contentView4.getLayoutParams();
        // For example, a measured height of 700 gives 700, while a taller content is measured at
        // most 960 under the AT_MOST spec and keeps the cap.
        params.height = MAX_HEIGHT;
        if (height < MAX_HEIGHT)
            params.height = height;

        contentView4.setLayoutParams(params);
    }

    /**
     * The job item is an object from the list given to setJobData, so its selected flag is reset
     * before leaving; otherwise the flag would remain set on that object.
     */
    private void closePage() {
        if (selectedJob != null) {
            selectedJob.setSelected(false);
            selectedJob = null;
        }
        getActivity().onBackPressed();
    }

    /**
     * Requires a tapped job, then sends the category-specific request. On success it shows a
     * toast, marks the parent saved and notifies the listener (for xjh and xyzp only), then closes
     * the page. A failure status shows the server message and keeps the page open.
     */
    private void submitDelivery() {
        if (selectedJob == null) {
            CommonUtils.showToast("请选择职位", getActivity());
            return;
        }

        XyzpSubmitResumeRequest request = buildSubmitRequest();
        request.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if ("success".equals(status.toLowerCase())) {
                        CommonUtils.showToast("投递成功", getActivity());

                        if (("xjh".equals(infoItem.getCategory())
                                || "xyzp".equals(infoItem.getCategory()))
                                && submitListener != null) {

                            // The saved mark and the callback both depend on a listener being set;
                            // without one, the item is not marked saved even though the submit
                            // succeeded.
                            infoItem.setSaved(true);
                            submitListener.onSubmitResult(true);
                        }

                        closePage();
                    } else {
                        String message = jsonObject.getString("message");
                        CommonUtils.showToast(message, getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                CommonUtils.showToast(message, getContext());
            }
        });
        request.send();
    }

    /**
     * The resume id is taken from the selected resume, then the default, then 0, and is turned
     * into a string by concatenation; for example, with nothing loaded or picked it sends "0".
     * Each category builds its own request type, adds auth only when logged in, and is cast to
     * XyzpSubmitResumeRequest. Any other category returns null.
     */
    private XyzpSubmitResumeRequest buildSubmitRequest() {
        int rid;
        if (selectedResume != null)
            rid = selectedResume.getId();
        else if (defaultResume != null)
            rid = defaultResume.getId();
        else
            rid = 0;

        XyzpSubmitResumeRequest request = null;
        if ("xjh".equals(infoItem.getCategory())) {
            XjhSubmitResumeRequest.XjhSubmitResumeRequestBuilder builder
                    = new XjhSubmitResumeRequest.XjhSubmitResumeRequestBuilder();
            builder.setPositionId(selectedJob.getArticleId());
            builder.setResumeId(rid + "");
            if (LoginManager.getInstance().isLoggedIn())
                builder.setAuth(LoginManager.getInstance().getUser().getAuth());
            request = (XyzpSubmitResumeRequest) builder.asBase();
        } else if ("zpxx".equals(infoItem.getCategory())) {
            ZpxxSubmitResumeRequest.ZpxxSubmitResumeRequestBuilder builder
                    = new ZpxxSubmitResumeRequest.ZpxxSubmitResumeRequestBuilder();
            builder.setPositionId(selectedJob.getArticleId());
            // Only zpxx requests also carry the job's cities and its type4 value as a string.
            builder.setCity(selectedJob.getCities());
            builder.setType(selectedJob.getType4() + "");
            builder.setResumeId(rid + "");
            if (LoginManager.getInstance().isLoggedIn())
                builder.setAuth(LoginManager.getInstance().getUser().getAuth());
            request = (XyzpSubmitResumeRequest) builder.asBase();
        } else if ("xyzp".equals(infoItem.getCategory())) {
            XyzpSubmitResumeRequest.XyzpSubmitResumeRequestBuilder builder =
                    new XyzpSubmitResumeRequest.XyzpSubmitResumeRequestBuilder();
            builder.setPositionId(selectedJob.getArticleId());
            builder.setResumeId(rid + "");
            if (LoginManager.getInstance().isLoggedIn())
                builder.setAuth(LoginManager.getInstance().getUser().getAuth());
            request = (XyzpSubmitResumeRequest) builder.asBase();
        } else if ("sx".equals(infoItem.getCategory())) {
            SubmitResumeRequest.SubmitResumeRequestBuilder builder
                    = new SubmitResumeRequest.SubmitResumeRequestBuilder();
            builder.setInfoId(selectedJob.getArticleId());
            builder.setResumeId(rid + "");
            if (LoginManager.getInstance().isLoggedIn())
                builder.setAuth(LoginManager.getInstance().getUser().getAuth());
            request = (XyzpSubmitResumeRequest) builder.asBase();
        }
        return request;
    }

    /**
     * Binds the views and their listeners, attaches the adapter to the list, and sizes the layout
     * last, after the list has its adapter.
     */
    @Override
    public void initViews(View v) {
        contentView4 = v.findViewById(R.id.content_view_id);
        bottomView = v.findViewById(R.id.bottom_view_id);

        View blankView = v.findViewById(R.id.blank_view);
        // A touch on the empty area outside the panel closes it through onTouch.
        blankView.setOnTouchListener(this);

        cancelView = (TextView) v.findViewById(R.id.cancel_view_id);
        cancelView.setOnClickListener(this);

        defaultResumeView = (TextView) v.findViewById(R.id.default_resume_text_id);
        defaultResumeView.setOnClickListener(this);

        postResumeView = (TextView) v.findViewById(R.id.post_resume_view_id);
        postResumeView.setOnClickListener(this);

        listView = (ListView) v.findViewById(R.id.xjh_list_view_id);
        // setJobData can run before the view exists, so an adapter is created here only if that
        // has not happened; this keeps any items passed earlier.
        if (adapter == null)
            adapter = new BottomMenuAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        adjustBottomLayout();

        // consume touches so they do not reach the views below
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Called back by SelectResumeFragment with the user's choice.
     */
    @Override
    public void onResumeSelected(ResumeItem resume) {
        setSelectedResume(resume);
    }


    public void setSubmitListener(OnSubmitListener listener) {
        submitListener = listener;
    }

    /**
     * Can be called before the view exists; it creates the adapter from the given context, so
     * initViews later attaches that same adapter with its items.
     */
    public void setJobData(List<InfoItem> items, Context context, InfoItem possibleItem) {
        if (adapter == null)
            adapter = new BottomMenuAdapter(context);
        adapter.setItems(items);
        infoItem = possibleItem;
    }

    /**
     * Resumes are fetched only after the view exists, because the success path writes into
     * defaultResumeView.
     */
    @Override
    public void onViewCreated() {
        super.onViewCreated();
        loadResumes();
    }

    /**
     * A null resume clears the choice, so submit falls back to the default, and leaves the text
     * unchanged. When this is reached from SelectResumeFragment, defaultResume is already set,
     * because that fragment opens only with a non-empty list and a non-empty list always yields a
     * default.
     */
    public void setSelectedResume(ResumeItem resume) {
        selectedResume = resume;

        if (selectedResume != null) {
            String text = "已选择：" + selectedResume.getTitle();
            // Comparing ids tags the choice as default when it is the same resume as
            // defaultResume.
            if (selectedResume.getId() == defaultResume.getId())
                text += "<font color='#f76120'>（默认）</font>";
            defaultResumeView.setText(Html.fromHtml(text));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_xjh_bottom_menu_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.default_resume_text_id:
                if (resumes != null && resumes.size() > 0) {
                    // The picker is added on top of the activity container with a back-stack
                    // entry, so pressing back returns to this panel.
                    SelectResumeFragment fragment = new SelectResumeFragment();
                    fragment.setListener(this);
                    fragment.setResumes(resumes);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.addToBackStack("resume");
                    transaction.add(R.id.container, fragment).commit();
                } else {
                    // With no resumes loaded, the user is asked to complete a resume first instead
                    // of being shown an empty picker.
                    CommonUtils.showToast("请先完善简历", getActivity());
                }
                break;
            case R.id.cancel_view_id:
                closePage();
                break;
            case R.id.post_resume_view_id:
                submitDelivery();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the requested transition; if loading fails, for example because nextAnim is 0 and no
     * such resource exists, it uses the superclass default. On enter, the backdrop is tinted a
     * translucent black only after the slide-in ends, and onDestroyView sets it back to fully
     * transparent.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        try {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (enter) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getContentView().setBackgroundColor(Color.parseColor("#44000000"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        } catch (Exception e) {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onDestroyView() {
        getContentView().setBackgroundColor(Color.parseColor("#00000000"));
        super.onDestroyView();
    }

    /**
     * Keeps a single selection: the previous job is unmarked before the tapped one is marked, and
     * the notify rebinds the rows so both changes show.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ZZZWInfoItem item = (ZZZWInfoItem) parent.getItemAtPosition(position);

        if (selectedJob != null)
            selectedJob.setSelected(false);
        item.setSelected(true);
        selectedJob = item;

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Attached only to the blank view, so any touch there closes the page; returning false leaves
     * the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        closePage();
        return false;
    }
}
