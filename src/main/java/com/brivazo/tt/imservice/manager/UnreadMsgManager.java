package com.brivazo.tt.imservice.manager;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.imservice.entity.RecentSession;
import com.brivazo.tt.imservice.entity.UnreadEntity;
import com.brivazo.tt.imservice.event.UnreadEvent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** Unread messages per session. Changes are posted as UnreadEvent. */
public class UnreadMsgManager {
    private static UnreadMsgManager instance;
    private final Map<String, UnreadEntity> unreadMap = new HashMap<>();

    public static synchronized UnreadMsgManager getInstance() {
        if (instance == null) {
            instance = new UnreadMsgManager();
        }
        return instance;
    }

    /** Non-null when the session has unread messages. */
    public synchronized UnreadEntity findUnread(String sessionKey) {
        return unreadMap.get(sessionKey);
    }

    public synchronized int getTotalUnreadCount() {
        int total = 0;
        for (UnreadEntity entity : unreadMap.values()) {
            total += entity.getUnReadCnt();
        }
        return total;
    }

    synchronized void onSessionsLoaded(List<RecentSession> sessions) {
        unreadMap.clear();
        for (RecentSession session : sessions) {
            if (session.getUnreadCount() > 0) {
                UnreadEntity entity = new UnreadEntity(session.getSessionKey(), session.getUnreadCount());
                entity.setLatestMsgData(session.getLatestMessage());
                unreadMap.put(session.getSessionKey(), entity);
            }
        }
    }

    /** A message from someone else arrived in a session that is not being read. */
    void onMessageReceived(MessageEntity message) {
        String key = message.getSessionKey();
        UnreadEntity entity;
        synchronized (this) {
            entity = unreadMap.get(key);
            if (entity == null) {
                entity = new UnreadEntity(key, 0);
                unreadMap.put(key, entity);
            }
            entity.setUnReadCnt(entity.getUnReadCnt() + 1);
            entity.setLatestMsgData(message.getContent());
            RecentSession session = SessionManager.getInstance().findRecentSession(key);
            if (session != null) {
                session.setUnreadCount(entity.getUnReadCnt());
            }
        }
        EventBus.getDefault().post(new UnreadEvent(UnreadEvent.Event.UNREAD_MSG_RECEIVED, entity));
    }

    /** The user opened the session: its messages count as read here and on the server. */
    public void readUnreadSession(String sessionKey) {
        UnreadEntity entity;
        synchronized (this) {
            entity = unreadMap.remove(sessionKey);
        }
        RecentSession session = SessionManager.getInstance().findRecentSession(sessionKey);
        if (session != null) {
            session.setUnreadCount(0);
        }
        if (IMLoginManager.getInstance().isLoginSuccess()) {
            IMRequest.send(IMRequest.url("read", "session_key", sessionKey), null, new IMRequest.Callback() {
                @Override
                public void onResponse(JSONObject response) {
                }

                @Override
                public void onError() {
                }
            });
        }
        EventBus.getDefault().post(new UnreadEvent(UnreadEvent.Event.SESSION_READED_UNREAD_MSG, entity));
    }

    synchronized void drop(String sessionKey) {
        unreadMap.remove(sessionKey);
    }

    public synchronized void reset() {
        unreadMap.clear();
    }
}
