/*
 * Shows one chat session and keeps it current. onCreate checks the session key, closing the screen
 * at once if it does not parse, then binds the service and registers for EventBus events. onResume
 * marks the session as current and read, clears its notification, redraws local history and, when
 * logged in, requests page 1. Each redraw reloads the whole first history page instead of
 * appending: after sending and on any message event for this session. Group events refresh the
 * title.
 */
package com.brivazo.tt.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.event.GroupEvent;
import com.brivazo.tt.imservice.event.MessageEvent;
import com.brivazo.tt.imservice.event.PriorityEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMMessageManager;
import com.brivazo.tt.imservice.manager.IMNotificationManager;
import com.brivazo.tt.imservice.manager.SessionManager;
import com.brivazo.tt.imservice.manager.UnreadMsgManager;
import com.brivazo.tt.imservice.support.IMServiceConnector;
import com.brivazo.tt.ui.adapter.MessageAdapter;
import com.taldatix.shixi.R;

import de.greenrobot.event.EventBus;

/**
 * The chat screen of one session (extra ChatLauncher.KEY_SESSION_KEY): its messages, a text box
 * that sends, and the session's detail screen, after which it closes when the user left the group
 * or deleted the session ("quitaction" = 1).
 */
public class ChatActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_DETAIL = 1;

    /**
     * Valid "type_peerId" after onCreate; openDetail indexes its parsed parts without a null
     * check.
     */
    private String sessionKey;
    /**
     * Null when neither the group nor the contact manager knows the session's peer; then sending
     * is refused.
     */
    private PeerEntity peer;
    private MessageAdapter adapter;
    private ListView listView;
    private EditText inputText;
    private TextView titleText;

    private final IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            // The adapter first got a null service in onCreate; once bound it gets the real one
            // and redraws.
            adapter.setImService(getIMService(), IMLoginManager.getInstance().getLoginInfo());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sessionKey = getIntent().getStringExtra(ChatLauncher.KEY_SESSION_KEY);
        // Closes before any view, registration or binding is set up, leaving adapter null.
        if (SessionManager.parseSessionKey(sessionKey) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        titleText = (TextView) findViewById(R.id.chat_title_text);
        listView = (ListView) findViewById(R.id.chat_message_list);
        inputText = (EditText) findViewById(R.id.chat_input_edit);
        findViewById(R.id.chat_back_text).setOnClickListener(this);
        findViewById(R.id.chat_detail_text).setOnClickListener(this);
        findViewById(R.id.chat_send_button).setOnClickListener(this);
        adapter = new MessageAdapter(this);
        // Login info is given now, so rows can tell the user's own messages apart before the
        // service binds.
        adapter.setImService(null, IMLoginManager.getInstance().getLoginInfo());
        listView.setAdapter(adapter);
        EventBus.getDefault().register(this);
        imServiceConnector.connect(this);
        refreshPeer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMMessageManager.getInstance().setCurrentSession(sessionKey);
        UnreadMsgManager.getInstance().readUnreadSession(sessionKey);
        IMNotificationManager.getInstance().cancelSessionNotifications(sessionKey);
        showMessages();
        if (IMLoginManager.getInstance().isLoginSuccess()) {
            // Asks the server for page 1 only after a successful login; local history is already
            // on screen.
            IMMessageManager.getInstance().fetchHistory(sessionKey, 1);
        }
    }

    @Override
    protected void onPause() {
        IMMessageManager.getInstance().setCurrentSession(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // adapter is null only when onCreate closed early, before registering and binding, so
        // there is nothing to undo then.
        if (adapter != null) {
            EventBus.getDefault().unregister(this);
            imServiceConnector.disconnect(this);
        }
        super.onDestroy();
    }

    private void refreshPeer() {
        peer = SessionManager.getInstance().findPeerEntity(sessionKey);
        // A user is titled by display name, a group or any other peer by its name.
        if (peer == null) {
            titleText.setText(getString(R.string.chat_title_unknown));
        } else if (peer instanceof UserEntity) {
            titleText.setText(((UserEntity) peer).getDisplayName());
        } else {
            titleText.setText(peer.getName());
        }
    }

    private void showMessages() {
        // Replaces the whole list with history page 1, then scrolls to the last row (index -1 when
        // empty).
        adapter.clearItem();
        adapter.addItem(IMMessageManager.getInstance().loadHistoryMsg(1, sessionKey, peer));
        listView.setSelection(adapter.getCount() - 1);
    }

    private void sendText() {
        String text = inputText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // An unknown peer or no login shows a toast; the typed text stays in the box.
        if (peer == null || !IMLoginManager.getInstance().isLoginSuccess()) {
            Toast.makeText(this, R.string.chat_not_login, Toast.LENGTH_SHORT).show();
            return;
        }
        IMMessageManager.getInstance().sendText(peer, text);
        inputText.setText("");
        showMessages();
    }

    /** Group details, the friend's chat settings, or a stranger's profile. */
    private void openDetail() {
        int[] parts = SessionManager.parseSessionKey(sessionKey);
        Intent intent;
        // A group opens group details and a user whose relation is not 1 opens add-friend.
        // Anything else, including an unknown peer, opens single settings with the display name or
        // an empty name.
        if (parts[0] == PeerEntity.SESSION_TYPE_GROUP) {
            intent = new Intent(this, GroupDetailActivity.class);
        } else if (peer instanceof UserEntity && ((UserEntity) peer).getRelation() != 1) {
            intent = new Intent(this, AddUserFriendActivity.class);
        } else {
            intent = new Intent(this, SingleDetailActivity.class);
            intent.putExtra("mainName", peer instanceof UserEntity ? ((UserEntity) peer).getDisplayName() : "");
        }
        // Every detail screen gets the numeric peer id, e.g. 34 for the key "2_34".
        intent.putExtra("key_peerid", parts[1]);
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying quitaction 1 closes the chat; other results keep it open.
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK && data != null
                && data.getIntExtra("quitaction", 0) == 1) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_back_text) {
            onBackPressed();
        } else if (id == R.id.chat_detail_text) {
            openDetail();
        } else if (id == R.id.chat_send_button) {
            sendText();
        }
    }

    public void onEventMainThread(MessageEvent event) {
        if (sessionKey.equals(event.getSessionKey())) {
            showMessages();
        }
    }

    public void onEventMainThread(PriorityEvent event) {
        if (sessionKey.equals(((MessageEntity) event.object).getSessionKey())) {
            showMessages();
        }
    }

    public void onEventMainThread(GroupEvent event) {
        // Contact sessions keep their peer; a group session or a not-yet-found peer is looked up
        // again, so the title follows group changes.
        if (peer == null || peer instanceof GroupEntity) {
            refreshPeer();
        }
    }
}
