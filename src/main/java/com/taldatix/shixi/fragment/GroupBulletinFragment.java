/*
 * Shows a group's bulletin screen. onCreate reads the group id, content and bulletin time from the
 * fragment arguments and logs a statistics event. initViews binds the top-bar title and the
 * bulletin views. onViewCreated fills those views and marks the group's session as read. Arguments
 * must be set before onCreate, because both the event label and the later view filling use the
 * values it copies into fields.
 */
package com.taldatix.shixi.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.DialogUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.imservice.manager.IMGroupManager;

public class GroupBulletinFragment extends TopBarFragment implements View.OnClickListener  {
    private TextView bulletinTimeView;
    private TextView alertTextView;

    private ViewGroup bulletinTimeLayout;

    private TextView titleView4;

    private Dialog loadingDialog;

    private int groupId = 0;
    private String title4;
    private String content;
    private String bulletinTime;

    /**
     * Reports event "1018" with a label made of the user name and the group id. When nobody is
     * logged in the name stays empty, so a missing groupId argument gives the label " id:0".
     */
    private void sendStatEvent() {
        String userName = "";
        if (LoginManager.getInstance().isLoggedIn()) {
            userName = LoginManager.getInstance().getUser().getName();
        }
        StatService.onEvent(this.getActivity(), "1018", userName + " id:" + groupId, 1);
    }

    @Override
    public void initViews(View view) {
        bulletinTimeView = (TextView) view.findViewById(R.id.bulletin_time_id);
        alertTextView = (TextView) view.findViewById(R.id.alert_text_id);
        bulletinTimeLayout = (ViewGroup) view.findViewById(R.id.bullete_time_layout);
        titleView4 = (TextView) view.findViewById(R.id.top_bar_left_text_title_id);
        titleView4.setText("群公告");
        titleView4.setVisibility(View.VISIBLE);
        // Clicks on the top-bar title go to onClick, which treats the title as a back button.
        titleView4.setOnClickListener(this);
    }

    @Override
    public void onViewCreated() {
        // The time and the content are filled only together. With a null or empty bulletin time
        // the whole block is hidden and the content is never set.
        if (TextUtils.isEmpty(bulletinTime)) {
            bulletinTimeLayout.setVisibility(View.GONE);
        } else {
            bulletinTimeLayout.setVisibility(View.VISIBLE);
            bulletinTimeView.setText(bulletinTime);
            alertTextView.setText(content);
        }
        // Opening the bulletin clears the group's unread state. If the id matches no known group,
        // nothing is marked.
        GroupEntity groupEntity = IMGroupManager.getInstance().findGroup(groupId);
        if (groupEntity != null) {
            DBInterface.instance().markSessionRead(groupEntity.getSessionKey());
        }
        super.onViewCreated();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_bulletin_layout;
    }

    @Override
    public void onClick(View v) {
        if (v == titleView4) {
            this.getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        Bundle bd = this.getArguments();
        // Each value is copied only when its key exists, so absent keys leave groupId at 0 and the
        // strings null.
        if (bd != null) {
            if (bd.containsKey("groupId")) {
                groupId = bd.getInt("groupId");
            }
            if (bd.containsKey("title")) {
                title4 = bd.getString("title");
            }
            if (bd.containsKey("content")) {
                content = bd.getString("content");
            }
            if (bd.containsKey("bulletinTime")) {
                bulletinTime = bd.getString("bulletinTime");
            }
        }
        // Runs after the arguments are read, so the event label carries the real group id rather
        // than the default 0.
        sendStatEvent();
    }
}
