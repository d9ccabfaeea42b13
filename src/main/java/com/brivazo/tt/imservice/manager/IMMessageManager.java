package com.brivazo.tt.imservice.manager;

import android.os.Handler;
import android.os.Looper;

import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.imservice.entity.TextMessage;
import com.brivazo.tt.imservice.event.MessageEvent;
import com.brivazo.tt.imservice.event.PriorityEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Message history, sending and receiving. History pages are served from DBInterface and fetched
 * from the server; while logged in, the message server is asked every few seconds for messages
 * newer than the last one received.
 */
public class IMMessageManager {
    public static final int PAGE_SIZE = 18;
    private static final long POLL_INTERVAL_MS = 2000;
    private static IMMessageManager instance;
    private String currentSessionKey;
    private ScheduledExecutorService timer;
    private ScheduledFuture<?> polling;
    private Handler mainHandler;
    private int lastMsgId;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollMessages();
        }
    };

    public static synchronized IMMessageManager getInstance() {
        if (instance == null) {
            instance = new IMMessageManager();
        }
        return instance;
    }

    /**
     * One page of a session's history, oldest first (page 1 = newest). What is not held yet is
     * fetched; its arrival is posted as MessageEvent HISTORY_MSG_OBTAIN.
     */
    public List<MessageEntity> loadHistoryMsg(int page, String sessionKey, PeerEntity peer) {
        List<MessageEntity> list = DBInterface.instance().getHistoryMsg(sessionKey, page, PAGE_SIZE);
        if (list.size() < PAGE_SIZE && IMLoginManager.getInstance().isLoginSuccess()) {
            fetchHistory(sessionKey, page);
        }
        return list;
    }

    /** The session the user is reading; messages arriving there are not counted unread. */
    public void setCurrentSession(String sessionKey) {
        currentSessionKey = sessionKey;
    }

    /** Fetches a history page from the server into DBInterface. */
    public void fetchHistory(final String sessionKey, int page) {
        String url = IMRequest.url("history", "session_key", sessionKey, "page", "" + page, "size", "" + PAGE_SIZE);
        IMRequest.send(url, null, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray array = response.optJSONArray("messages");
                if (response.optInt("code", -1) != 0 || array == null) {
                    return;
                }
                List<MessageEntity> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        list.add(MessageEntity.fromJson(json));
                    }
                }
                // unread counts come with the sessions and with received messages, not with history
                List<MessageEntity> added = DBInterface.instance().insertOrUpdateMessages(sessionKey, list);
                for (MessageEntity message : added) {
                    SessionManager.getInstance().updateSession(message);
                }
                // only news is posted: a screen that shows the page again would otherwise fetch again without end
                if (!added.isEmpty()) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.HISTORY_MSG_OBTAIN, sessionKey, null));
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Receives the messages sent after lastMsgId (the newest message the loaded sessions count)
     * from now on, until logout.
     */
    void startReceiving(int lastMsgId) {
        this.lastMsgId = lastMsgId;
        if (polling != null) {
            return;
        }
        if (timer == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "im-poll");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        // the requests and their answers go through the main thread, as all others do; a poll
        // still waiting there is not asked for twice
        polling = timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(poll);
                mainHandler.post(poll);
            }
        }, POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    void stopReceiving() {
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
    }

    private void pollMessages() {
        if (!IMLoginManager.getInstance().isLoginSuccess()) {
            return;
        }
        IMRequest.send(IMRequest.url("poll", "after", "" + lastMsgId), null, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray array = response.optJSONArray("messages");
                if (response.optInt("code", -1) != 0 || array == null || !IMLoginManager.getInstance().isLoginSuccess()) {
                    return;
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    // an answer to an older request may repeat what was received since
                    if (json != null && json.optInt("msg_id") > lastMsgId) {
                        lastMsgId = json.optInt("msg_id");
                        onMessageReceived(MessageEntity.fromJson(json));
                    }
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /** Stores a new message; one of others counts unread unless its session is being read. */
    private void onMessageReceived(MessageEntity message) {
        String sessionKey = message.getSessionKey();
        List<MessageEntity> one = new ArrayList<>();
        one.add(message);
        DBInterface.instance().insertOrUpdateMessages(sessionKey, one);
        SessionManager.getInstance().updateSession(message);
        if (message.getFromId() == IMLoginManager.getInstance().getLoginId()) {
            return;
        }
        if (sessionKey.equals(currentSessionKey)) {
            UnreadMsgManager.getInstance().readUnreadSession(sessionKey);
        } else {
            UnreadMsgManager.getInstance().onMessageReceived(message);
        }
        EventBus.getDefault().post(new PriorityEvent(PriorityEvent.Event.MSG_RECEIVED_MESSAGE, message));
    }

    /** Sends a text to the peer; the result is posted as MessageEvent ACK_SEND_MESSAGE_OK/FAILURE. */
    public TextMessage sendText(PeerEntity peer, String text) {
        final TextMessage message = TextMessage.build(IMLoginManager.getInstance().getLoginId(), peer.getPeerId(),
                peer.getType(), text);
        final String sessionKey = peer.getSessionKey();
        List<MessageEntity> one = new ArrayList<>();
        one.add(message);
        DBInterface.instance().insertOrUpdateMessages(sessionKey, one);
        SessionManager.getInstance().updateSession(message);
        JSONObject body = new JSONObject();
        try {
            body.put("to_id", peer.getPeerId());
            body.put("session_type", peer.getType());
            body.put("msg_type", message.getMsgType());
            body.put("content", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IMRequest.send(IMRequest.url("send"), body, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject sent = response.optJSONObject("message");
                if (response.optInt("code", -1) == 0 && sent != null) {
                    message.setMsgId(sent.optInt("msg_id"));
                    message.setCreated(sent.optInt("created", message.getCreated()));
                    message.setStatus(MessageEntity.STATUS_SUCCESS);
                    List<MessageEntity> one = new ArrayList<>();
                    one.add(message);
                    DBInterface.instance().insertOrUpdateMessages(sessionKey, one);
                    SessionManager.getInstance().updateSession(message);
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.ACK_SEND_MESSAGE_OK, sessionKey, message));
                } else {
                    onError();
                }
            }

            @Override
            public void onError() {
                message.setStatus(MessageEntity.STATUS_FAILURE);
                EventBus.getDefault().post(new MessageEvent(MessageEvent.Event.ACK_SEND_MESSAGE_FAILURE, sessionKey, message));
            }
        });
        return message;
    }
}
