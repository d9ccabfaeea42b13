/*
 * Shows the signed-in user's recent chat sessions in a pull-to-refresh list, driven by an IM
 * service connection and event-bus notifications. Once the service connects, refreshData pulls the
 * recent sessions, but only when login, session list and groups are all ready. It drops some
 * sessions, sorts the rest, pins one unread session to the top and hands a copy to the inner
 * adapter. Contacts missing locally are fetched in one signed HTTP request, stored in the contact
 * manager, and the list is then redrawn. The adapter binds single and group sessions into one row
 * layout, a long press deletes a session after confirmation, and onResume toggles the login prompt
 * and either refreshes or asks the IM layer to log in again.
 */
package com.taldatix.shixi.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.taldatix.shixi.R;
import com.taldatix.shixi.additional.Logger;
import com.taldatix.shixi.tools.AppJsonRequest;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;
import com.taldatix.shixi.tools.RequestManager;
import com.taldatix.shixi.tools.SearchManager;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.entity.RecentSession;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.imservice.event.UnreadEvent;
import com.brivazo.tt.imservice.manager.ContactManager;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.SessionManager;
import com.brivazo.tt.imservice.manager.UnreadMsgManager;
import com.brivazo.tt.imservice.service.IMService;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 */
public class MessageListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View alertLoginLayout;
    private TextView alertLoginNote;
    private TextView titleText;

    private View groupChatPreview;

    protected View rootView;

    /**
     * Reassigned to the session manager's recent sessions on each complete refresh, then filtered
     * and reordered; the adapter never shares it and receives a new ArrayList built from it.
     */
    List<RecentSession> sessionList = new ArrayList<>();
    /**
     * Created lazily by refreshData once listView exists, so it stays null until the first refresh
     * where everything is ready; other methods check it for null.
     */
    private MessageListAdapter adapter;

    private String tag = "ContactsListFragment";
    private IMService imService;
    /**
     * On connect, stores the service, registers for bus events and loads the list; on disconnect,
     * stops receiving events.
     */
    private IMServiceConnector imServiceListener = new IMServiceConnector()
    {
        @Override
        public void onIMServiceConnected() {
            Logger.log("contactUI#onIMServiceConnected");
            imService = imServiceListener.getIMService();
            // onCreate may already have registered, and registering the same subscriber twice
            // makes EventBus throw, hence the check.
            if (!EventBus.getDefault().isRegistered(MessageListFragment.this)) {
                EventBus.getDefault().register(MessageListFragment.this);
            }
            if(imService!=null){
                refreshData();
            }
        }

        @Override
        public void onServiceDisconnected() {
            if (EventBus.getDefault().isRegistered(MessageListFragment.this)) {
                EventBus.getDefault().unregister(MessageListFragment.this);
            }
        }
    };

    /**
     * Must run before initRefresh, because refreshData and the pull-to-refresh listener use
     * listView and swipeRefreshLayout.
     */
    private void initViews(View view){
        listView = (ListView)view.findViewById(R.id.content_list);
        titleText = (TextView)view.findViewById(R.id.top_bar_text_title_id);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout);
        alertLoginLayout = view.findViewById(R.id.alert_login_layout_id);
        alertLoginNote = (TextView) view.findViewById(R.id.alert_login_note_id);
        // The login button is handled in onClick, which opens the login screen.
        view.findViewById(R.id.login_sure_btn_id).setOnClickListener(this);

		/** group chat preview **/
        groupChatPreview = view.findViewById(R.id.groupchat_preview_id);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    /**
     * Asks for confirmation; the confirm action sits on the negative button, and the neutral
     * button with a null listener only dismisses the dialog.
     */
    private void deleteSession(final RecentSession session) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("确认删除该会话");
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SessionManager.getInstance().removeSession(session);
                // The adapter holds its own copy of the list, so the row only disappears once it
                // is removed here as well as in the session manager.
                adapter.sessions.remove(session);
                adapter.notifyDataSetChanged();
            }
        });
        builder.setNeutralButton("取消", null);
        builder.create().show();
    }

    /**
     * Loads once right away; this does nothing until the service is connected, and the connector's
     * callback then loads the data. It also sets up the pull gesture and reports statistics.
     */
    private void initRefresh()
    {
        refreshData();

        swipeRefreshLayout.setColorSchemeResources(R.color.main_color);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                refreshData();
                // The spinner is stopped at once because refreshData runs synchronously. Any
                // GroupEvent of type GROUP_INFO_OK or GROUP_INFO_UPDATED that arrives later
                // triggers another refresh through onEventMainThread.
                swipeRefreshLayout.setRefreshing(false);
                IMGroupManager.getInstance().reloadGroups();
            }
        });

        reportStat();
    }

    /**
     * Sends two analytics events; the user id prefix is empty when signed out, so the label is
     * then just "  list:gc".
     */
    private void reportStat()
    {
        // StatService needs a context, so nothing is reported while the fragment is detached.
        if(getActivity() != null) {
            //report stat mssage list
            String id = "";
            if (LoginManager.getInstance().isLoggedIn())
                id = LoginManager.getInstance().getUser().getUserId();

            StatService.onEvent(getActivity(), "1014", id + "  list:gc", 1);
            StatService.onEvent(getActivity(), "2000", "action", 1);
        }
    }

    /**
     * The group chat preview is visible only when signed in, the adapter exists and it has zero
     * rows. Before the first complete refresh the adapter is null, so the preview stays hidden.
     */
    private void updateEmptyView() {
        if (LoginManager.getInstance().isLoggedIn() && adapter != null && adapter.getCount() == 0 && groupChatPreview != null) {
            groupChatPreview.setVisibility(View.VISIBLE);
        } else if (groupChatPreview != null) {
            groupChatPreview.setVisibility(View.GONE);
        }
    }

    public void refreshData()
    {
        // Nothing can be read before the service connects; the connector calls this again once it
        // does.
        if(imService==null) return;
        //联系人数据加载完毕之后
        boolean loginSuc = imService.getLoginManager().isLoginSuccess();
        boolean contactSuc = imService.getSessionManager().isSessionListReady();
        boolean groupSuc = imService.getGroupManager().isGroupReady();
        // If any of the three managers is not ready, the list data is left as it was, but the
        // notify and empty-view steps below still run.
        if(loginSuc && contactSuc && groupSuc){
            //刷新数据
            sessionList = imService.getSessionManager().getRecentSessions();

            List<RecentSession> removes = new ArrayList<>();
            ArrayList<Integer> userIds = new ArrayList<>();

            for (RecentSession session : sessionList) {
                // Group sessions whose group the group manager does not know are dropped for this
                // refresh.
                if (PeerEntity.SESSION_TYPE_GROUP == session.getSessionType()) {
                    GroupEntity groupEntity = IMGroupManager.getInstance().findGroup(session.getPeerId());
                    if (groupEntity == null) {
                        removes.add(session);
                    }
                } else {
                    // Unknown contacts are collected for fetching but keep their row unless the
                    // friend check below removes it; such rows show a blank title until loadUsers
                    // fills the contact manager.
                    UserEntity userEntity = ContactManager.getInstance().findContact(session.getPeerId());
                    if(userEntity==null){
                        //这些数据需要重新加载拉取
                        userIds.add(session.getPeerId());
                    }
                    //不是好友则删除。
                    if(!SearchManager.getInstance().isFriend(session.getPeerId()) && session.getPeerId() > 50 ) {
                        // A session is removed only when the peer is not a friend and its id is
                        // above 50. For example, non-friend peer 12 stays, while non-friend peer
                        // 51 is removed.
                        removes.add(session);
                    }
                }
            }
            if(userIds.size()>0)
            {
                loadUsers(userIds);
            }
            // Removals are collected first and applied after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException.
            sessionList.removeAll(removes);
            // Sorting happens after filtering; the step below then overrides the sorted order for
            // at most one session.
            SessionManager.sortSessions(sessionList);

            RecentSession friendNotificationSession = null;
            // Peer id 9 is matched through its string form, and only when it has unread messages;
            // if several match, the last one wins. That session moves to index 0, while a peer 9
            // session with no unread messages keeps its sorted place.
            for (RecentSession session : sessionList) {
                if ("9".equals(String.valueOf(session.getPeerId())) && session.getUnreadCount() > 0) {
                    friendNotificationSession = session;
                }
            }
            if(friendNotificationSession != null) {
                sessionList.remove(friendNotificationSession);
                sessionList.add(0, friendNotificationSession);
            }

            // There are three cases. On the first ready pass the adapter is created and attached.
            // Later passes reuse it and reattach it if the ListView holds another adapter. When
            // listView is null, an existing adapter still receives the new data.
            if(listView!=null&& adapter==null){
                adapter = new MessageListAdapter(getActivity());
                adapter.setData(new ArrayList<Object>(sessionList));
                listView.setAdapter(adapter);
            }else if(adapter!=null){
                if(listView!=null && listView.getAdapter()!=adapter){
                    listView.setAdapter(adapter);
                }
                adapter.setData(new ArrayList<Object>(sessionList));
            }
        }
        //通知变化
        if(listView!=null && adapter!=null){
            // Runs even when the managers were not ready, so rows redraw with the current contact
            // and group data.
            adapter.notifyDataSetChanged();
        }
        // 更新
        updateEmptyView();
    }

    /**
     * Joins the ids with commas, e.g. [3, 17] becomes "3,17", builds a signed URL carrying them
     * and queues the request through RequestManager.
     */
    public void loadUsers(final ArrayList<Integer> userIds) {
        if (userIds != null && userIds.size() > 0) {
            String ids = TextUtils.join(",", userIds.toArray());

            final ApiUrl apiUrl = new ApiUrl("");
            apiUrl.setUrlPath("http://im.example/api/", "getusers");
            apiUrl.addParam("ids", "" + ids);
            apiUrl.setSigned(true);

            AppJsonRequest request = new AppJsonRequest(apiUrl.buildSignedUrl(), null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // The state check ignores case, so "OK" and "ok" both pass; any other
                        // state adds nothing and does not redraw.
                        if ("ok".equals(response.getJSONObject("state").getString("state").toLowerCase())) {

                            // "users" must be an object keyed by id; any other shape adds nothing
                            // but still redraws. A missing key makes get throw, which the catch
                            // below handles.
                            if (response.get("users") instanceof JSONObject) {
                                JSONObject users = response.getJSONObject("users");
                                for (Integer userId : userIds) {
                                    // Keys are looked up by the id's string form, e.g. "17".
                                    if (users.has("" + userId)) {
                                        JSONObject user = users.getJSONObject("" + userId);
                                        if (user != null && user.has("name") && user.has("avatar")) {
                                            // A user without name or avatar is skipped, so later
                                            // users in the batch are still added.
                                            String userName = user.getString("name");
                                            String avatar = user.getString("avatar");

                                            UserEntity userEntity = new UserEntity();
                                            // 唯一标识以及基本信息
                                            userEntity.setPeerId(userId);
                                            userEntity.setName(userName);
                                            userEntity.setNickname(userName);
                                            // The timestamp is stored in seconds, not
                                            // milliseconds.
                                            userEntity.setUpdated((int) (System.currentTimeMillis() / 1000));
                                            userEntity.setAvatar(avatar);
                                            // 设置无效属性
                                            userEntity.setPhone("");
                                            userEntity.setEmail("");
                                            userEntity.setSignature("");

                                            ContactManager.getInstance().addContact(userEntity);
                                        }
                                    }
                                }
                            }

                            // Redrawing makes bindSessionItem pick up the new names and avatars
                            // through findContact.
                            adapter.notifyDataSetChanged();

                        }
                    }catch(JSONException e){
                        // Malformed JSON, such as a missing "state" object, is only logged and
                        // nothing is redrawn.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            RequestManager.getInstance().addRequest(request);
        }
    }

    @Override
    public void onClick(View v) {
        if(R.id.login_sure_btn_id == v.getId()){
            CommonUtils.startLoginActivity(getActivity());
        }
    }

    /**
     * Connects to the IM service before any view exists and registers for events right away; the
     * connector later skips registering again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imServiceListener.connect(getActivity());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        initViews(rootView);
        initRefresh();
        return rootView;
    }

    /**
     * Undoes what onCreate set up: disconnects the service and stops receiving bus events.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        imServiceListener.disconnect(getActivity());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Group info events reload the list, so group sessions that were dropped earlier because their
     * group was unknown can appear.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case GROUP_INFO_UPDATED:
            case GROUP_INFO_OK:
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * New unread messages, the unread list arriving and a session being read all change counts or
     * order, so the list is rebuilt.
     */
    public void onEventMainThread(UnreadEvent event) {
        switch (event.event) {
            case UNREAD_MSG_RECEIVED:
            case UNREAD_MSG_LIST_OK:
            case SESSION_READED_UNREAD_MSG:
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item comes from the adapter's copied list, so the position matches what is on
        // screen.
        Object objInfo = adapterView.getAdapter().getItem(i);
        if(objInfo instanceof GroupEntity) {
            GroupEntity entity = (GroupEntity) objInfo;
            ChatLauncher.startChat(getActivity(), entity.getSessionKey());
        } else {
            RecentSession info = (RecentSession) objInfo;
            Log.i("tag", "info.getSessionKey(): " + info.getSessionKey());
            ChatLauncher.startChat(getActivity(), info.getSessionKey());
        }
    }

    /**
     * Returns true to consume the long press so that onItemClick does not also fire. Only
     * RecentSession items open the delete dialog.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        Object objInfo = adapterView.getAdapter().getItem(position);
        if(objInfo instanceof RecentSession) {
            deleteSession((RecentSession)objInfo);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While signed in with a connected service, the list is refreshed when the IM layer is
        // logged in or the network is down; otherwise relogin is requested, and any refresh then
        // comes through later events.
        if(imService!=null&& LoginManager.getInstance().isLoggedIn()){
            // IM 未登录且网络可用时重新登录,否则直接刷新
            if( IMLoginManager.getInstance().isLoggedIn() ||
                    !CommonUtils.isNetworkAvailable(getContext()))
            {
                refreshData();
            }else{
                IMLoginManager.getInstance().relogin();
            }
        } else if(adapter!=null && !LoginManager.getInstance().isLoggedIn()) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        // The login prompt is shown exactly when the app-level login is missing.
        if(LoginManager.getInstance().isLoggedIn()){
            if(alertLoginLayout != null) {
                alertLoginLayout.setVisibility(View.GONE);
            }
        }else{
            if(alertLoginLayout != null) {
                alertLoginLayout.setVisibility(View.VISIBLE);
            }
        }
        updateEmptyView();
    }

    /**
     * Every row uses group_item_layout; bindItem picks the binder by session type.
     */
    public class MessageListAdapter extends BaseAdapter {
        private Context context;

        public List<Object> sessions;
        public List<GroupEntity>  groupEntities;

        public MessageListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clears the adapter's own lists in place; because refreshData passes a fresh copy, the
         * session manager's list is not affected.
         */
        public void clear()
        {
            if(groupEntities != null) groupEntities.clear();
            if(sessions != null) sessions.clear();
        }

        public void bindItem(View view, RecentSession entity) {
            // Only SESSION_TYPE_SINGLE goes to the single binder; any other type is bound as a
            // group.
            if (entity.getSessionType() == PeerEntity.SESSION_TYPE_SINGLE)
                bindSessionItem(view, entity);
            else
                bindGroupItem(view, entity);
        }

        /**
         * Rows are recycled, so every view the row uses is set again on each bind.
         */
        private void bindSessionItem(View view, RecentSession entity) {
            TextView textTitle = (TextView) view.findViewById(R.id.title_text_id);
            TextView textDetail = (TextView) view.findViewById(R.id.date_text_id);
            TextView textMessage = (TextView) view.findViewById(R.id.message_text_id);
            TextView textHr = (TextView) view.findViewById(R.id.hr_text_id);
            TextView textUnreadCount = (TextView) view.findViewById(R.id.message_unread_count_text_id);

            // The hr view is always hidden for one-to-one sessions.
            textHr.setVisibility(View.GONE);
            textDetail.setText(DateUtils.converDatetime(entity.getUpdateTime()));
            if (entity.getUnreadCount() > 0) {
                textUnreadCount.setVisibility(View.VISIBLE);
                // The count is shown as is, without the 99+ cap used for groups, so 150 shows
                // "150".
                textUnreadCount.setText("" + entity.getUnreadCount());
            } else {
                textUnreadCount.setVisibility(View.GONE);
            }
            // When the contact is unknown, the title is blank and the empty avatar string makes
            // the image loader show the default drawable.
            UserEntity user = ContactManager.getInstance().findContact(entity.getPeerId());
            String user_logo = "";
            if (user != null) {
                user_logo = user.getAvatar();
                textTitle.setText(user.getDisplayName());
            } else {
                textTitle.setText("");
            }

            textMessage.setText(entity.getLatestMessage());
            // Fixed peer ids 15, 1 and 10 replace the message preview with fixed labels. Peer 9
            // parses its latest message as JSON and shows its "title" field, or the fallback label
            // when that field is missing.
            if (entity.getPeerId() == Integer.parseInt("15")) {
                textMessage.setText("简历邀请");
            } else if (entity.getPeerId() == Integer.parseInt("1")) {
                textMessage.setText("消息管理");
            } else if(entity.getPeerId() == Integer.parseInt("10")){
                textMessage.setText("通知管理");
            } else if (entity.getPeerId() == Integer.parseInt("9")) {
                // If the message is not JSON, the raw text set above stays visible.
                try {
                    JSONObject content = new JSONObject(entity.getLatestMessage());
                    if (content.has("title")) {
                        textMessage.setText(content.getString("title"));
                    } else {
                        textMessage.setText("好友申请");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.group_logo_image_id);
            // The default drawable covers loading, failure and an empty URI, and images are cached
            // in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.group_default)
                    .showImageOnFail(R.drawable.group_default)
                    .showImageForEmptyUri(R.drawable.group_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();

            Log.i("avatar", "user_logo:" + user_logo);

            ImageLoader.getInstance().displayImage(user_logo, imageView, options);

        }

        /**
         * The hr view starts visible and is then set from the group's shield status: 0 hides it,
         * and any other value shows it.
         */
        private void bindGroupItem(View view, RecentSession entity) {
            GroupEntity group = IMGroupManager.getInstance().findGroup(entity.getPeerId());

            TextView textTitle = (TextView) view.findViewById(R.id.title_text_id);
            TextView textDetail = (TextView) view.findViewById(R.id.date_text_id);
            TextView textMessage = (TextView) view.findViewById(R.id.message_text_id);
            TextView textUnreadCount = (TextView) view.findViewById(R.id.message_unread_count_text_id);
            TextView textHr = (TextView) view.findViewById(R.id.hr_text_id);

            textHr.setVisibility(View.VISIBLE);
            textDetail.setText(DateUtils.converDatetime(entity.getUpdateTime()));
            textMessage.setText(entity.getLatestMessage());
            // When the group is unknown, only date and message are set and the title is cleared.
            // Badge and image keep whatever the recycled view last showed.
            if (group != null) {
                textTitle.setText(group.getGroupName());
                if (group.getShieldStatus() == 0) {
                    textHr.setVisibility(View.GONE);
                } else {
                    textHr.setVisibility(View.VISIBLE);
                }

                int unRead = entity.getUnreadCount();
                // The badge needs both a positive count and an unread record for the group's
                // session key; counts above 99 show as "99+", e.g. 120 becomes "99+".
                if (unRead > 0 && UnreadMsgManager.getInstance().findUnread(group.getSessionKey()) != null) {
                    textUnreadCount.setVisibility(View.VISIBLE);
                    String unreadStrVal = "" + unRead;
                    if (unRead > 99) {
                        unreadStrVal = "99+";
                    }
                    textUnreadCount.setText(unreadStrVal);
                } else {
                    textUnreadCount.setVisibility(View.GONE);
                }

                ImageView imageView = (ImageView) view.findViewById(R.id.group_logo_image_id);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.group_default)
                        .showImageOnFail(R.drawable.group_default)
                        .showImageForEmptyUri(R.drawable.group_default)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(true)
                        .build();

                Log.i("avatar", "avatar:" + group.getAvatar());

                ImageLoader.getInstance().displayImage(group.getAvatar(), imageView, options);
            } else {
                textTitle.setText("");
            }
        }

        /**
         * Stores the given list itself; refreshData always passes a newly built copy.
         */
        public void setData(List<Object> sessions) {
            this.sessions = sessions;
        }

        @Override
        public int getCount() {
            // Before the first setData the list is null, so the adapter reports zero rows.
            if(sessions == null) {
                return 0;
            }
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            // The position must be in range; the ListView only asks for positions below getCount.
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; selection and click handling here go by position and item,
            // not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row only when the ListView has no recycled one, with no parent
            // passed.
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.group_item_layout, null);
            }
            Object objInfo = getItem(position);
            // Items that are not RecentSession come back as unbound or recycled views.
            if(objInfo instanceof RecentSession) {
                bindItem(convertView, (RecentSession)objInfo);
            }
            return convertView;
        }
    }

}
