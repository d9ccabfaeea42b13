/*
 * Shows the resume invitations that arrive as chat messages in the single IM session with peer 15.
 * Views are built in initViews, the IM service is bound in onViewCreated, and onIMServiceConnected
 * calls refreshMessages, which loads the first history page. If that peer is not known locally,
 * refreshMessages first fetches the peer over HTTP and then loads the page. New messages for the
 * same session are appended through EventBus. The inner adapter draws only invitation-typed JSON
 * text messages, and a row tap opens the message's "url" in a browser.
 */
package com.taldatix.shixi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.BaseItem;
import com.taldatix.shixi.R;
import com.taldatix.shixi.additional.Logger;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.RequestManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.entity.ImageMessage;
import com.brivazo.tt.imservice.entity.TextMessage;
import com.brivazo.tt.imservice.event.PriorityEvent;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.ui.widget.message.RenderType;
import com.tencent.mm.opensdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeInvitationFragment extends TitleBarFragment implements AdapterView.OnItemClickListener {
    /**
     * noDataView and messageLayout are always switched as a pair, so exactly one of them is
     * visible at any time.
     */
    private View noDataView;

    private View messageLayout;

    // the invitations arrive in the single session with user 15 (see initBackButton)
    private String sessionKey = PeerEntity.buildSessionKey(15, PeerEntity.SESSION_TYPE_SINGLE);

    /**
     * Stays null until initViews runs; refreshMessages and onEventMainThread dereference it, so
     * both rely on the views already existing.
     */
    private MessageAdapter adapter = null;

    /**
     * Zero means nothing has been loaded yet; showPeerMessages increments before loading, so the
     * first page it requests is 1.
     */
    private int pageIndex = 0;

    private TextView moreActionView;

    private PullToRefreshListView listView = null;

    @Override
    public String getTitle() {
        return "我的邀约";
    }

    private IMService imService;


    /**
     * onIMServiceConnected stores the bound service; imService stays null until then, which is why
     * loading starts from this callback rather than from initViews.
     */
    private com.brivazo.tt.imservice.support.IMServiceConnector imServiceListener = new com.brivazo.tt.imservice.support.IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            Logger.log("message_activity#onIMServiceConnected");
            imService = imServiceListener.getIMService();
            refreshMessages();
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    /**
     * Each call advances pageIndex and appends that page of history for sessionKey, so right after
     * refreshMessages it loads page 1; a null or empty page leaves the no-data view showing.
     */
    private void showPeerMessages(PeerEntity peerEntity) {
        pageIndex = pageIndex + 1;
        List<MessageEntity> messageList = imService.getMessageManager()
                .loadHistoryMsg(pageIndex, sessionKey, peerEntity);
        if (messageList != null && messageList.size() > 0) {
            addMessages(messageList);
            scrollToLatest();

            noDataView.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
        } else {
            messageLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the list from the start: it resets the page counter, clears the adapter, finds the
     * peer, and marks the session read. Any exception is only printed, which leaves the list empty
     * with the no-data view showing.
     */
    private void refreshMessages() {
        pageIndex = 0;
        adapter.clearItem();
        try {

            ImageMessage.clearImageMessageList();
            UserEntity currentUser = imService.getLoginManager().getLoginInfo();
            PeerEntity peerEntity = imService.getSessionManager().findPeerEntity(
                    sessionKey);

            if(peerEntity != null){
                showPeerMessages(peerEntity);
            }else{
                initBackButton();
            }
            adapter.setImService(imService, currentUser);
            imService.getUnreadMsgManager().readUnreadSession(sessionKey);
            imService.getNotificationManager().cancelSessionNotifications(sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects a position beyond the adapter's last row so that the list lands at its end;
     * getRefreshableView returns the ListView inside the pull-to-refresh wrapper.
     */
    private void scrollToLatest() {
        ListView lv = (ListView) listView.getRefreshableView();
        if (lv != null) {
            lv.setSelection(adapter.getCount() + 1);
        }
    }


    @Override
    public void initViews(View view) {
        super.initViews(view);

        listView = (PullToRefreshListView) view
                .findViewById(R.id.message_list);


        listView.setOnItemClickListener(this);
        adapter = new MessageAdapter(getActivity());
        listView.setAdapter(adapter);
        messageLayout = view.findViewById(R.id.show_message_layout);
        moreActionView = (TextView) view.findViewById(R.id.top_bar_more_action_view_id);
        if (moreActionView != null) {
            moreActionView.setVisibility(View.VISIBLE);
            moreActionView.setOnClickListener(this);
        }
        noDataView = view.findViewById(R.id.view_no_data);
        // Whatever the branch above did, the more-action view ends up hidden, as does btn_show_xz;
        // onClick still has branches for both ids.
        moreActionView.setVisibility(View.GONE);
        view.findViewById(R.id.btn_show_xz).setVisibility(View.GONE);

        // The screen starts in the no-data state until a non-empty page or an incoming message
        // switches it.
        messageLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Overrides only getView on top of the IM message adapter; item storage, view types and
     * getTextMessage come from the base class.
     */
    public class MessageAdapter extends com.brivazo.tt.ui.adapter.MessageAdapter {

        private Context context;
        ResumeInvitationFragment fragment;


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // Assumes the base adapter reports the RenderType ordinal as the view type.
            RenderType renderType = RenderType.values()[type];

            View curView = null;

            if ((renderType == RenderType.MESSAGE_TYPE_MINE_TETX || renderType == RenderType.MESSAGE_TYPE_OTHER_TEXT)) {
                // 文本消息
                TextMessage info = getTextMessage(position);
                String content = info.getContent();

                JSONObject contentJsonObj = null;
                String msgType = "";

                // Content that is not JSON leaves contentJsonObj null and msgType empty, so the
                // row falls through to the empty placeholder.
                try {
                    contentJsonObj = new JSONObject(content);
                    msgType = BaseItem.getStringValueByKeyForJSON(contentJsonObj, "type", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (contentJsonObj != null && "resume-invite".equals(msgType)) {

                    // A new row view is inflated on every call, without a parent and without
                    // reusing convertView.
                    curView = LayoutInflater.from(context).inflate(
                            R.layout.item_message_resume_invitation, null);

                    TextView tv_message_time = (TextView) curView.findViewById(R.id.tv_message_time);
                    TextView tv_message_content = (TextView) curView.findViewById(R.id.tv_message_content);
                    TextView tv_company_name = (TextView) curView.findViewById(R.id.tv_company_name);

                    long timeStemp = info.getCreated();

                    // getCreated is in seconds, so it is scaled to milliseconds; for example, 120
                    // becomes 120000.
                    Date d = new Date(timeStemp * 1000);

                    Calendar curtime = Calendar.getInstance();
                    Calendar messageTime = Calendar.getInstance();
                    messageTime.setTime(d);

                    SimpleDateFormat sdf = null;

                    // 同年就不显示年了，不同年显示年
                    if (CommonUtils.isSameYear(curtime, messageTime)) {
                        sdf = new SimpleDateFormat("MM-dd");
                    } else {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                    }

                    tv_message_time.setText(sdf.format(d));

                    String content_str = BaseItem.getStringValueByKeyForJSON(contentJsonObj, "content", "");

                    tv_message_content.setText(content_str);

                    String company_name = BaseItem.getStringValueByKeyForJSON(contentJsonObj, "company", "");
                    // 没有公司名时，从“您好，”与“通过”之间的内容中截取
                    if(TextUtils.isEmpty(company_name) && content_str.indexOf("您好，") != -1){
                        try{
                            String temp = content_str.substring(content_str.indexOf("您好，") ,content_str.indexOf("通过"));
                            company_name = temp.substring(3);
                        }catch (Exception e){
                            Log.e("tag","company is null");
                        }

                    }

                    tv_company_name.setText(company_name);

                } else {
                    // Text messages that are not invitations are drawn as an empty View, so they
                    // show no content.
                    curView  = new View(fragment.getContext());
                }

            } else {
                // 其他消息
                curView  = new View(fragment.getContext());
            }

            return curView;
        }

        protected MessageAdapter(Context context) {
            super(context);
            this.context = context;
            this.fragment = ResumeInvitationFragment.this;
        }

    }

    public void addMessages(List<MessageEntity> messageList) {
        adapter.addItem(messageList);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The messages load once the IM service is bound (onIMServiceConnected), after the views
        // exist.
        imServiceListener.connect(getActivity());
    }


    /**
     * Requests the profile of user 15 from the signed getusers endpoint and builds a UserEntity
     * from its name and avatar. It registers that entity with ContactManager, then loads history
     * for it. A state other than "ok" (compared case-insensitively), a missing "15" entry, or a
     * JSONException from a missing key leaves the screen unchanged. The error listener is empty,
     * so a network failure also leaves the no-data view showing.
     */
    public void initBackButton() {
        ApiUrl builder = new ApiUrl("");
        builder.setUrlPath("http://im.internship.example/api/", "getusers");
        builder.addParam("ids", "15");
        builder.setSigned(true);

        AppJsonRequest rq = new AppJsonRequest(builder.buildSignedUrl(),
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONObject user;
                try {
                    String state = response.getJSONObject("state").getString(
                            "state");
                    if ("ok".equals(state.toLowerCase())) {
                        if (response.get("users") instanceof JSONObject) {
                            JSONObject users = response
                                    .getJSONObject("users");
                            if (users.has("15")) {
                                user = users.getJSONObject("15");
                                if (user != null) {

                                    String nick = user.getString("name");
                                    String avatar = user
                                            .getString("avatar");
                                    UserEntity contact = new UserEntity();
                                    contact.setPeerId(Integer.parseInt("15"));
                                    contact.setName(nick);
                                    contact.setNickname(nick);
                                    // The update time is stored in whole seconds, cast to int.
                                    contact.setUpdated((int) (System
                                            .currentTimeMillis() / 1000));
                                    contact.setAvatar(avatar);
                                    contact.setPhone("");
                                    contact.setEmail("");
                                    contact.setSignature("");

                                    com.brivazo.tt.imservice.manager.ContactManager.getInstance().addContact(contact);

                                    showPeerMessages(contact);

                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // The request is only queued here; onResponse runs later, after refreshMessages has
        // returned.
        RequestManager.getInstance().addRequest(rq);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_resume_invitation;
    }

    /**
     * The more-action view opens InvitationSettingFragment over R.id.container and adds it to the
     * back stack, so Back returns here; btn_show_xz ends the activity with result code 130.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.top_bar_more_action_view_id) {
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.view_in_alpha_animation, 0, 0,
                    R.anim.view_out_alpha_animation);
            transaction.add(R.id.container, new InvitationSettingFragment())
                    .addToBackStack("invitation").commit();
        } else if (view.getId() == R.id.btn_show_xz) {
            getActivity().setResult(130);
            getActivity().finish();
        }
    }

    /**
     * EventBus calls this on the main thread because of the onEventMainThread name. Only
     * MSG_RECEIVED_MESSAGE is handled, and that case casts event.object to MessageEntity. Messages
     * from other sessions are ignored.
     */
    public void onEventMainThread(PriorityEvent event) {
        switch (event.event) {
            case MSG_RECEIVED_MESSAGE:
                MessageEntity entity = (MessageEntity) event.object;
                if (sessionKey.equals(entity.getSessionKey())) {
                    // A new invitation in this session is shown at once.
                    adapter.addItem(entity);
                    noDataView.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.VISIBLE);
                    scrollToLatest();
                }
                break;
        }
    }

    /**
     * The isRegistered check matters because EventBus throws if the same subscriber is registered
     * twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unbinding the IM service and unregistering from EventBus mirror onViewCreated and
        // onCreate, so no further events reach this destroyed fragment.
        imServiceListener.disconnect(getActivity());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The row id, not the position, is used as the index into the adapter for both the view
        // type and the item.
        int type = adapter.getItemViewType((int) id);

        RenderType renderType = RenderType.values()[type];

        if (renderType == RenderType.MESSAGE_TYPE_MINE_TETX || renderType == RenderType.MESSAGE_TYPE_OTHER_TEXT) {

            // 文本消息
            TextMessage info = (TextMessage) adapter.getItem((int) id);
            String content = info.getContent();

            try {
                JSONObject contentJsonObj = new JSONObject(content);
                // Only text messages whose JSON has a "url" key open a browser; unparsable content
                // is printed and the tap does nothing.
                if (contentJsonObj.has("url")) {

                    String url = BaseItem.getStringValueByKeyForJSON(contentJsonObj, "url", "");
                    CommonUtils.openUrlInBrowser(url, getActivity());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



}
