/*
 * A bottom panel that lets a logged-in user pick one of their resumes and submit it for the
 * posting whose id arrives as the "infoId" argument. onViewCreated loads the resume list; on
 * success, ResumeAdapter gets the items and the panel height is fitted to them. The adapter's
 * selected index starts at 0 and can be changed by tapping a row or through a
 * SelectResumeFragment, and postResume submits the resume at that index. Touches on the blank area
 * dismiss the panel, the root view swallows all other touches, and the backdrop is dimmed after
 * the enter animation and cleared when the view is destroyed.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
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

import com.taldatix.shixi.Item.ResumeItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.api.request.ResumeRequest;
import com.taldatix.shixi.api.request.ResumeStateRequest;
import com.taldatix.shixi.api.request.SubmitResumeRequest;
import com.taldatix.shixi.api.request.XyzpSubmitResumeRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumePickerFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Set only by a successful load that includes "resumes"; it stays null otherwise, which the
     * default-resume click checks.
     */
    private List<ResumeItem> resumes;
    private ResumeAdapter adapter;
    private ListView listView;
    private String infoId;

    private View contentView2;
    private View bottomView;
    private TextView cancelView;
    private TextView postView;

    private void loadResumes() {
        ResumeStateRequest.ResumeStateRequestBuilder builder = new ResumeStateRequest.ResumeStateRequestBuilder();
        // The auth value is attached only for a logged-in user.
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        builder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // The status is compared ignoring case, so "SUCCESS" also matches. A
                    // non-success status is ignored here and shows no message.
                    if ("success".equals(json.getString("status").toLowerCase())) {
                        if (json.has("resumes")) {
                            resumes = new ArrayList<>();
                            JSONArray array = json.getJSONArray("resumes");
                            // An empty array leaves resumes as an empty list but does not touch
                            // the adapter, so the list stays blank and the height is not adjusted.
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    ResumeItem resumeItem = new ResumeItem(array.getJSONObject(i));
                                    resumes.add(resumeItem);
                                }
                                adapter.setResumes(resumes);
                                adjustContentHeight();
                            }
                        } else {
                            // A success response without "resumes" shows the server message. A
                            // missing "message" key throws a JSONException, which is caught and
                            // logged.
                            String message = json.getString("message");
                            CommonUtils.showToast(message, getContext());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Load errors are ignored, and the list stays empty.
            @Override
            public void onError(String message) {

            }
        });
        builder.asBase().send();
    }

    /**
     * Fits the content view to its list, up to 960 pixels. The bottom view is measured without
     * limits and its height becomes the content's bottom padding, reserving room for it. The
     * content is then measured with an AT_MOST 960 limit, and its height is set to the smaller of
     * the two values. For example, content that wants 600 gets 600, while content that wants 1200
     * is measured at 960 and capped there.
     */
    private void adjustContentHeight() {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bottomView.measure(widthSpec, heightSpec);

        int bottomHeight = bottomView.getMeasuredHeight();
        contentView2.setPadding(0, 0, 0, bottomHeight);

        int maxHeight = 960;
        heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        contentView2.measure(widthSpec, heightSpec);
        int height = contentView2.getMeasuredHeight();

        ViewGroup.LayoutParams params = contentView2.getLayoutParams();
        params.height = maxHeight;
        if (height < maxHeight) {
            params.height = height;
        }
        contentView2.setLayoutParams(params);
    }

    /**
     * Closes this panel by delegating to the activity's Back handling.
     */
    private void dismiss() {
        getActivity().onBackPressed();
    }

    private void postResume() {
        // nothing to post without a resume
        if (adapter.getCount() == 0) {
            CommonUtils.showToast("请先完善简历", getActivity());
            return;
        }
        // Reached only when the adapter holds at least one resume.
        XyzpSubmitResumeRequest request = buildPostRequest();
        request.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // On success the panel closes after the toast; any other status shows the
                    // server's message.
                    if ("success" .equals(json.getString("status").toLowerCase())) {
                        CommonUtils.showToast("投递成功", getActivity());
                        dismiss();
                    } else {
                        String message = json.getString("message");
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
     * Uses the adapter's selected index, so with no choice made the first resume is sent. The
     * resume id travels as a string along with the posting id.
     */
    private XyzpSubmitResumeRequest buildPostRequest() {
        int index = adapter.getSelectedIndex();
        ResumeItem resume = adapter.getResumeAt(index);
        int resumeId = resume.getId();
        SubmitResumeRequest.SubmitResumeRequestBuilder builder = new SubmitResumeRequest.SubmitResumeRequestBuilder();
        builder.setInfoId(infoId);
        builder.setResumeId(String.valueOf(resumeId));
        if (LoginManager.getInstance().isLoggedIn()) {
            builder.setAuth(LoginManager.getInstance().getUser().getAuth());
        }
        // asBase returns the base request type, and the cast relies on it being an
        // XyzpSubmitResumeRequest.
        return (XyzpSubmitResumeRequest) builder.asBase();
    }

    @Override
    public void initViews(View view) {
        contentView2 = view.findViewById(R.id.content_view_id);
        bottomView = view.findViewById(R.id.bottom_view_id);
        // Touching the blank area closes the panel.
        view.findViewById(R.id.blank_view).setOnTouchListener(this);

        cancelView = (TextView) view.findViewById(R.id.cancel_view_id);
        cancelView.setOnClickListener(this);

        postView = (TextView) view.findViewById(R.id.post_resume_view_id);
        postView.setOnClickListener(this);

        view.findViewById(R.id.default_resume_text_id).setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.xjh_list_view_id);
        adapter = new ResumeAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // 拦截touch事件
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes every touch that reaches the root, so touches do not
                // pass through to the page beneath.
                return true;
            }
        });
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        loadResumes();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_position_bottom_menu;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_view_id:
                dismiss();
                break;
            case R.id.post_resume_view_id:
                postResume();
                break;
            case R.id.default_resume_text_id:
                // Needs a loaded, non-empty list. The chooser gets the same list, and its choice
                // is mapped back to an index with indexOf.
                if (resumes != null && resumes.size() > 0) {
                    SelectResumeFragment fragment = new SelectResumeFragment();
                    fragment.setResumes(resumes);
                    fragment.setListener(new SelectResumeFragment.ResumeSelectListener() {
                        @Override
                        public void onResumeSelected(ResumeItem item) {
                            // indexOf returns -1 for an item that is not in the list, and then no
                            // row matches the selection in getView.
                            adapter.setSelectedIndex(resumes.indexOf(item));
                        }
                    });
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack("resume");
                    ft.add(R.id.container, fragment).commit();
                } else {
                    CommonUtils.showToast("请先完善简历", getActivity());
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave infoId null.
            infoId = bundle.getString("infoId");
        }
    }

    /**
     * Loads the animation chosen by the transaction. A nextAnim of 0 makes loadAnimation throw, so
     * the code falls back to the superclass. On enter, a listener dims the backdrop once the slide
     * finishes.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean isEnter, int nextAnim) {
        Animation animation;
        try {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (isEnter) {
                animation.setAnimationListener(new Animation.AnimationListener() {


                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // #44000000 is black at partial opacity.
                        getContentView().setBackgroundColor(Color.parseColor("#44000000"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } catch (Exception e) {
            animation = super.onCreateAnimation(transit, isEnter, nextAnim);
        }
        return animation;
    }

    @Override
    public void onDestroyView() {
        // Resets the backdrop to fully transparent before the superclass tears down the view.
        getContentView().setBackgroundColor(Color.parseColor("#00000000"));
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Skips the redraw when the tapped row is already selected.
        if (i != adapter.getSelectedIndex()) {
            adapter.setSelectedIndex(i);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false, so this listener does not consume the event.
        dismiss();
        return false;
    }

    /**
     * Keeps the resume list and the selected index; each setter calls notifyDataSetChanged so that
     * the rows are redrawn.
     */
    public static class ResumeAdapter extends BaseAdapter {
        private List<ResumeItem> resumes;
        private int selectedIndex = 0;
        private LayoutInflater inflater;

        public ResumeAdapter(Context context) {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        public void setResumes(List<ResumeItem> resumes) {
            this.resumes = resumes;
            notifyDataSetChanged();
        }

        public ResumeItem getResumeAt(int index) {
            return resumes.get(index);
        }

        @Override
        public int getCount() {
            // A null list, before any load, counts as zero rows, which postResume relies on.
            return resumes != null ? resumes.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return getResumeAt(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ResumeItem resume = resumes.get(i);
            if (view == null) {
                // Recycled rows are reused, and only new rows are inflated.
                view = inflater.inflate(R.layout.zzzw_item_layout, null);
            }
            TextView textView = (TextView) view.findViewById(R.id.title_text_id);
            textView.setText(resume.getTitle());
            Drawable drawable = view.getResources().getDrawable(R.drawable.icon_position_resume_check);
            // setCompoundDrawables needs bounds, so they are set to the drawable's minimum size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            int textColor;
            // Both branches set the color and the drawable, because a recycled row may carry an
            // earlier state. The selected row gets the main color and the check icon on the right;
            // the other rows get a fixed gray and no icon.
            if (selectedIndex == i) {
                textColor = ContextCompat.getColor(view.getContext(), R.color.main_color);
                textView.setTextColor(textColor);
                textView.setCompoundDrawables(null, null, drawable, null);
            } else {
                textColor = Color.parseColor("#3B3F4F");
                textView.setTextColor(textColor);
                textView.setCompoundDrawables(null, null, null, null);
            }
            return view;
        }

    }
}
