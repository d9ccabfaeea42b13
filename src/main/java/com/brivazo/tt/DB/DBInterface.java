package com.brivazo.tt.DB;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.imservice.manager.UnreadMsgManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The chat messages held for the logged-in user, per session, oldest first. */
public class DBInterface {
    private static DBInterface instance;
    private final Map<String, List<MessageEntity>> messages = new HashMap<>();

    private static final Comparator<MessageEntity> ORDER = new Comparator<MessageEntity>() {
        @Override
        public int compare(MessageEntity a, MessageEntity b) {
            if (a.getCreated() != b.getCreated()) {
                return Integer.compare(a.getCreated(), b.getCreated());
            }
            // messages still being sent (id 0) come after those the server has numbered
            int ia = a.getMsgId() == 0 ? Integer.MAX_VALUE : a.getMsgId();
            int ib = b.getMsgId() == 0 ? Integer.MAX_VALUE : b.getMsgId();
            return Integer.compare(ia, ib);
        }
    };

    public static synchronized DBInterface instance() {
        if (instance == null) {
            instance = new DBInterface();
        }
        return instance;
    }

    /** The session was looked at (e.g. its group bulletin): its messages count as read. */
    public void markSessionRead(String sessionKey) {
        UnreadMsgManager.getInstance().readUnreadSession(sessionKey);
    }

    /**
     * Adds messages, replacing those with the same server id (or the same message still being
     * sent); returns the ones that were new.
     */
    public synchronized List<MessageEntity> insertOrUpdateMessages(String sessionKey, List<MessageEntity> list) {
        List<MessageEntity> stored = messages.get(sessionKey);
        if (stored == null) {
            stored = new ArrayList<>();
            messages.put(sessionKey, stored);
        }
        List<MessageEntity> added = new ArrayList<>();
        for (MessageEntity message : list) {
            int found = -1;
            for (int i = 0; i < stored.size() && found < 0; i++) {
                MessageEntity old = stored.get(i);
                if (old == message || (message.getMsgId() != 0 && old.getMsgId() == message.getMsgId())) {
                    found = i;
                }
            }
            // the server's copy of a message whose send is not acknowledged yet
            for (int i = 0; i < stored.size() && found < 0 && message.getMsgId() != 0; i++) {
                MessageEntity old = stored.get(i);
                if (old.getMsgId() == 0 && old.getFromId() == message.getFromId() && old.getToId() == message.getToId()
                        && old.getSessionType() == message.getSessionType() && old.getContent().equals(message.getContent())) {
                    found = i;
                }
            }
            if (found >= 0) {
                stored.set(found, message);
            } else {
                stored.add(message);
                added.add(message);
            }
        }
        Collections.sort(stored, ORDER);
        return added;
    }

    /** Page 1 is the newest pageSize messages; each page is returned oldest first. */
    public synchronized List<MessageEntity> getHistoryMsg(String sessionKey, int page, int pageSize) {
        List<MessageEntity> stored = messages.get(sessionKey);
        List<MessageEntity> result = new ArrayList<>();
        if (stored == null || page < 1) {
            return result;
        }
        int end = stored.size() - (page - 1) * pageSize;
        int start = Math.max(0, end - pageSize);
        for (int i = start; i < end; i++) {
            result.add(stored.get(i));
        }
        return result;
    }

    public synchronized void clear() {
        messages.clear();
    }
}
