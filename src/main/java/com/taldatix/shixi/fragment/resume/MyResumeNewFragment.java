/*
 * Lists the user's resumes and runs actions on them. When logged in, onViewCreated calls
 * initBackButton, which fetches every resume, rebuilds the resumes list and attaches the adapter.
 * Copy, set-default, create and each SignalEvent fetch again the same way, while delete and rename
 * patch the list in place. A row's more button opens ResumeActionDialog, whose callbacks map a
 * position to set default, delete, copy or rename. The list footer adds an attachment or online
 * resume, each capped at five, and onResume swaps the visitor view and the content by login state.
 */
package com.taldatix.shixi.fragment.resume;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatix.shixi.Item.MyResumeItem;
import com.taldatix.shixi.MyNewAddResumeActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.ResumeDetailActivity;
import com.taldatix.shixi.api.request.ResumeRequest;
import com.taldatix.shixi.api.request.ResumeViewRequest;
import com.taldatix.shixi.resume.ResumeCopyRequest;
import com.taldatix.shixi.resume.ResumeFetchRequest;
import com.taldatix.shixi.resume.ResumeRenameRequest;
import com.taldatix.shixi.resume.ResumeUpdateRequest;
import com.taldatix.shixi.fragment.TitleBarFragment;
import com.taldatix.shixi.tools.AlterDialogSet.AlertView;
import com.taldatix.shixi.tools.AlterDialogSet.OnAlertItemClickListener;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.ResumeManager;
import com.taldatix.shixi.tools.event.SignalEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyResumeNewFragment extends TitleBarFragment implements AdapterView.OnItemClickListener {

    private ListView resumeList;
    private InputMethodManager inputMethodManager;
    /**
     * Null until the first fetch with a data array; each fetch replaces it with a new list, and
     * dialog positions index into it.
     */
    private ArrayList<MyResumeItem> resumes;
    private View emptyView;
    private View resumeContent;
    private View visitorView;

    private AlertView alertView;
    private EditText nameEdit;

    private View footerView;

    private boolean loadingResumes;

    private ResumeListAdapter resumeAdapter;

    @Override
    public String getTitle() {
        return "我的简历";
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        resumeList = (ListView) view.findViewById(R.id.list_resume);
        addFooterView();
        emptyView = view.findViewById(R.id.layout_no_resume);
        resumeAdapter = new ResumeListAdapter(getActivity());
        resumeList.setDividerHeight(0);
        resumeList.setOnItemClickListener(this);
        resumeContent = view.findViewById(R.id.view_resume);
        visitorView = view.findViewById(R.id.view_visitor);
        view.findViewById(R.id.btn_show_login).setOnClickListener(this);
    }

    /**
     * Builds the name field for an alert; the hint passed in doubles as the text restored on blur.
     * The view is added to the alert and stored as its tag, so the rename click handler can find
     * etName, and nameEdit is kept for dismissAlert.
     */
    public void showNameInput(final AlertView alert, final String name) {
        //attach input layout
        ViewGroup extView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.alertext_form, null);
        nameEdit = (EditText) extView.findViewById(R.id.etName);
        nameEdit.setHint(name);
        nameEdit.setTextColor(Color.BLACK);
        nameEdit.setHintTextColor(Color.LTGRAY);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The hint is cleared while the field has focus and restored from name on
                // blur.
                if (!hasFocus) {
                    ((TextView) view).setHint(name);
                } else {
                    ((TextView) view).setHint("");
                }
                // The alert is raised by 120 only when the keyboard is active and the field has
                // focus; any other case sets the margin to 0.
                boolean isOpen = inputMethodManager.isActive();
                alert.setMarginBottom(isOpen && hasFocus ? 120 : 0);
                System.out.println(isOpen);
            }
        });
        alert.addExtView(extView);
        alert.setTag(extView);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        loadingResumes = false;
        // The back arrow is hidden on this page.
        contentView.findViewById(R.id.top_bar_left_image_back).setVisibility(View.GONE);
        // Must be set before the focus listener or dismissAlert uses it.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Visitors get no fetch; onResume shows them the visitor view.
        if (LoginManager.getInstance().isLoggedIn()) {
            initBackButton();
        }
    }

    /**
     * Sends the list fetch with the user's auth. On success it parses each entry of "data" into a
     * MyResumeItem and attaches the adapter. Errors only hide loading, so the last list stays on
     * screen.
     */
    public void initBackButton() {
        showLoading();
        ResumeViewRequest.ResumeViewRequestBuilder fetchBuilder = new ResumeViewRequest.ResumeViewRequestBuilder();
        fetchBuilder.setAuth(LoginManager.getInstance().getUser().getAuth());
        fetchBuilder.setListener(new ResumeRequest.ResumeCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // A reply without "data" leaves the old list and views unchanged.
                boolean hasData = response.has("data");
                try {
                    if (hasData) {
                        JSONArray data = response.getJSONArray("data");
                        int length = data.length();
                        resumes = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            JSONObject resumeData = data.getJSONObject(i);
                            MyResumeItem resumeItem = new MyResumeItem(resumeData);
                            resumes.add(resumeItem);
                        }
                        // With zero resumes the empty view shows, but the list stays visible so
                        // the footer's add buttons can still be reached.
                        if (resumes.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        resumeList.setVisibility(View.VISIBLE);
                        // Attaching again makes the list redraw from the new resumes field, which
                        // the adapter reads directly.
                        resumeList.setAdapter(resumeAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                hideLoading();
            }
        });
        fetchBuilder.asBase().send();
        loadingResumes = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_resume_new;
    }

    /**
     * Refuses to delete the last resume, and ignores positions outside the list. It sends id and
     * _delete 1. On a "success" status the row is dropped locally instead of fetching again; for
     * example, deleting position 1 of three resumes leaves two.
     */
    private void deleteResume(final int position) {
        if (resumes.size() == 1) {
            Toast.makeText(getActivity(), "至少保留一份简历", Toast.LENGTH_SHORT).show();
        } else {
            if (position < resumes.size()) {
                showLoading();
                final MyResumeItem resumeItem = resumes.get(position);
                JSONObject params = new JSONObject();
                try {
                    params.put("id", resumeItem.getId());
                    params.put("_delete", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ResumeFetchRequest.ResumeFetchBuilder resumeBuilder = new ResumeFetchRequest.ResumeFetchBuilder();
                resumeBuilder.setParams(params);
                resumeBuilder.setAuth(LoginManager.getInstance().getUser().getAuth());
                resumeBuilder.setCallback(new ResumeUpdateRequest.ResumeUpdateCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            // Any other status, or a missing one, changes nothing and shows
                            // nothing.
                            if ("success".equals(response.getString("status"))) {
                                resumes.remove(position);
                                resumeAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(String error) {
                        hideLoading();
                        Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }
                });
                resumeBuilder.build().send();
            }
        }
    }

    /**
     * An empty name shows a toast and sends nothing. On success only the local item is renamed and
     * redrawn; the list is not fetched again.
     */
    private void renameResume(final int position, final String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getActivity(), "输入为空", Toast.LENGTH_SHORT).show();
        } else {
            final MyResumeItem item = resumes.get(position);
            if (item != null) {
                ResumeRenameRequest.ResumeRenameBuilder renameBuilder = new ResumeRenameRequest.ResumeRenameBuilder().renameById(item.getId(), name);
                renameBuilder.setAuth(LoginManager.getInstance().getUser().getAuth());
                renameBuilder.setCallback(new ResumeUpdateRequest.ResumeUpdateCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        item.setResumeName(name);
                        resumeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String error) {
                        hideLoading();
                        CommonUtils.showToast(error, getActivity());
                    }
                });
                // Loading starts after the callback is set, just before sending.
                showLoading();
                renameBuilder.build().send();
            }

        }
    }

    /**
     * The dialog hands the position back, and each callback indexes resumes when it fires, so a
     * fetch in between makes the position point into the new list.
     */
    private void showResumeActions(final int position, boolean isAttachment) {
        ResumeActionDialog optionDialog = ResumeActionDialog.newInstance(position, isAttachment);
        optionDialog.setListener(new ResumeActionDialog.ResumeActionListener() {
            @Override
            public void onDefault(int position) {
                setDefaultResume(resumes.get(position));
            }

            @Override
            public void onDelete(int position) {
                deleteResume(position);
            }

            @Override
            public void onCopy(int position) {
                copyResume(resumes.get(position));
            }

            @Override
            public void onRename(int position) {
                showRenameDialog(position);
            }
        });
        optionDialog.show(getFragmentManager(), "dialog");
    }

    private void openResume(MyResumeItem item) {
        // Stored as ResumeManager's current resume before either screen opens. Preview items open
        // ResumeDetailActivity with code 11; the rest open MyNewAddResumeActivity with ACTION 3
        // for request code 14.
        ResumeManager.getInstance().setResume(item);
        if (item.isPreview()) {
            Intent intent = new Intent(getActivity(), ResumeDetailActivity.class);
            intent.putExtra("ACTIONCEODE",11);
            startActivity(intent);
        } else {
            Intent addResumeIntent = new Intent(getActivity(), MyNewAddResumeActivity.class);
            addResumeIntent.putExtra("ACTION",3);
            startActivityForResult(addResumeIntent, 14);
        }
    }

    private void showRenameDialog(final int position) {
        // A click first hides the keyboard through dismissAlert. A button click from this alert
        // (index not -1) reads etName from the tagged view and renames; index -1 only closes the
        // alert.
        alertView = new AlertView("提示", "请输入简历名称", "取消", null, new String[]{"完成"}, getActivity(), AlertView.Style.Alert, new OnAlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int index) {
                dismissAlert();
                if (o == alertView && index != -1) {
                    View contentView = (View) alertView.getTag();
                    EditText editText = (EditText) contentView.findViewById(R.id.etName);
                    String nameStr = editText.getText().toString();
                    renameResume(position, nameStr);
                } else if (index == -1) {
                    alertView.dismiss();
                }
            }
        });

        alertView.show();
        // The input is attached after show; its hint is also the text restored when focus leaves.
        showNameInput(alertView, "请输入简历名称");
        alertView.setCancelable(true);
    }

    /**
     * Refuses when there are exactly five resumes. On success the whole list is fetched again, so
     * the copy shows up with the server's data.
     */
    private void copyResume(MyResumeItem item) {
        if (item != null) {
            if (resumes.size() == 5) {
                CommonUtils.showToast("最多5份简历", getActivity());
            } else {
                ResumeCopyRequest.ResumeCopyBuilder copyBuilder = new ResumeCopyRequest.ResumeCopyBuilder().copyById(item.getId());
                copyBuilder.setAuth(LoginManager.getInstance().getUser().getAuth());
                copyBuilder.setCallback(new ResumeUpdateRequest.ResumeUpdateCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        initBackButton();
                    }

                    @Override
                    public void onError(String error) {
                        hideLoading();
                        CommonUtils.showToast(error, getActivity());
                    }
                });
                showLoading();
                copyBuilder.build().send();
            }
        }
    }

    private void setDefaultResume(MyResumeItem item) {
        if (item != null) {
            showLoading();
            // The fully qualified name picks the api.request ResumeUpdateRequest over the imported
            // one. The section is "default_resume", the id is sent as a string, and success
            // fetches again so the default mark updates.
            com.taldatix.shixi.api.request.ResumeUpdateRequest.ResumeUpdateRequestBuilder updateBuilder = new com.taldatix.shixi.api.request.ResumeUpdateRequest.ResumeUpdateRequestBuilder();
            updateBuilder.setSection("default_resume");
            updateBuilder.setId(item.getId() + "");
            if (LoginManager.getInstance().isLoggedIn()) {
                updateBuilder.setAuth(LoginManager.getInstance().getUser().getAuth());
            }
            updateBuilder.setListener(new ResumeRequest.ResumeCallback() {
                @Override
                public void onError(String error) {
                    hideLoading();
                    CommonUtils.showToast(error, getActivity());
                }

                @Override
                public void onSuccess(JSONObject response) {
                    hideLoading();
                    initBackButton();
                }
            });
            updateBuilder.asBase().send();
        }
    }

    @Override
    public void onClick(View v) {
        // The super call first handles title bar clicks, then this page's own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_show_login:
                CommonUtils.startLoginActivity(getActivity());
                break;
            case R.id.text_add_attachment_resume:
                openNewResumeEditor();
                break;
            case R.id.text_add_online_resume:
                createOnlineResume();
                break;
        }
    }

    /**
     * Runs from initViews before any setAdapter; on older Android versions ListView rejects
     * footers added after an adapter is set.
     */
    private void addFooterView() {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_resume_list_footer, null);
        footerView.findViewById(R.id.text_add_attachment_resume).setOnClickListener(this);
        footerView.findViewById(R.id.text_add_online_resume).setOnClickListener(this);
        resumeList.addFooterView(footerView);
    }

    private void openNewResumeEditor() {
        // Five or more resumes blocks adding; otherwise ResumeDetailActivity opens with code 10.
        if (resumes.size() >= 5) {
            CommonUtils.showToast("简历最多5份", getActivity());
        } else {
            Intent resumeDetailIntent = new Intent(getActivity(), ResumeDetailActivity.class);
            resumeDetailIntent.putExtra("ACTIONCEODE", 10);
            startActivity(resumeDetailIntent);
        }
    }

    /**
     * Creates a resume on the server with section "resume" and null params. On success a summary
     * item is appended at once, then the list is fetched again and the fetched list replaces the
     * local one.
     */
    private void createOnlineResume() {
        if (resumes.size() >= 5) {
            CommonUtils.showToast("简历最多5份", getActivity());
        } else {
            showLoading();
            ResumeUpdateRequest.ResumeUpdateBuilder updateBuilder = new ResumeUpdateRequest.ResumeUpdateBuilder();
            updateBuilder.setSection("resume");

            updateBuilder.setAuth(LoginManager.getInstance().getUser().getAuth());
            updateBuilder.setParams((JSONObject) null);
            updateBuilder.setCallback(new ResumeUpdateRequest.ResumeUpdateCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                   hideLoading();
                    MyResumeItem resumeItem = new MyResumeItem();
                    resumeItem.parseSummary(response);
                    resumes.add(resumeItem);
                    resumeAdapter.notifyDataSetChanged();
                    initBackButton();
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                    Toast.makeText(getActivity(), "创建简历失败", Toast.LENGTH_SHORT).show();
                }
            });
            updateBuilder.build().send();
        }
    }

    @Override
    public void onCreate(Bundle saveInstanced) {
        super.onCreate(saveInstanced);
        // EventBus throws if the same subscriber registers twice, so the check guards against a
        // second onCreate call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Any SignalEvent, delivered on the main thread, fetches the list again.
     */
    public void onEventMainThread(SignalEvent event) {
        initBackButton();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are the footer row; with two resumes the footer sits
        // at position 2 and is ignored here.
        if (position < resumes.size()) {
            openResume(resumes.get(position));
        }
    }

    /**
     * Inner class that reads the outer resumes field directly, so swapping the list needs no new
     * adapter.
     */
    public class ResumeListAdapter extends BaseAdapter {
        Context context;

        public ResumeListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return resumes.size();
        }

        @Override
        public Object getItem(int position) {
            return resumes.get(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MyResumeItem item = resumes.get(position);
            if (convertView == null) {
                // Inflated from the item's own layout only when no recycled view is given.
                convertView = LayoutInflater.from(context).inflate(item.getLayoutId(), null);
            }
            item.bindView(convertView);
            // The listener is set on every bind so the click uses this row's position and preview
            // flag.
            convertView.findViewById(R.id.image_more_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showResumeActions(position, item.isPreview());
                }
            });
            return convertView;
        }
    }

    @Override
    public void onResume() {
        // Runs on each resume so a login done elsewhere is shown; it switches views but does not
        // fetch.
        super.onResume();
        if (LoginManager.getInstance().isLoggedIn()) {
            visitorView.setVisibility(View.GONE);
            resumeContent.setVisibility(View.VISIBLE);
        } else {
            visitorView.setVisibility(View.VISIBLE);
            resumeContent.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard opened by nameEdit and lowers the alert again; nameEdit comes from
     * showNameInput.
     */
    private void dismissAlert() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        alertView.setMarginBottom(0);
    }
}
