package com.brivazo.tt.imservice.manager;

import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.imservice.entity.RecentSession;
import com.brivazo.tt.imservice.event.UnreadEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** The recent sessions of the user, with their unread counts and latest messages. */
public class SessionManager {
    private static SessionManager instance;
    private final Map<String, RecentSession> sessions = new LinkedHashMap<>();
    private boolean sessionListReady;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** Newest first. */
    public static void sortSessions(List<RecentSession> list) {
        Collections.sort(list, new Comparator<RecentSession>() {
            @Override
            public int compare(RecentSession a, RecentSession b) {
                return Integer.compare(b.getUpdateTime(), a.getUpdateTime());
            }
        });
    }

    public synchronized List<RecentSession> getRecentSessions() {
        return new ArrayList<>(sessions.values());
    }

    public boolean isSessionListReady() {
        return sessionListReady;
    }

    public synchronized RecentSession findRecentSession(String sessionKey) {
        return sessions.get(sessionKey);
    }

    /** The group or contact a session key ("type_peerId") stands for, or null when unknown. */
    public PeerEntity findPeerEntity(String sessionKey) {
        int[] parts = parseSessionKey(sessionKey);
        if (parts == null) {
            return null;
        }
        if (parts[0] == PeerEntity.SESSION_TYPE_GROUP) {
            return IMGroupManager.getInstance().findGroup(parts[1]);
        }
        return ContactManager.getInstance().findContact(parts[1]);
    }

    /** {sessionType, peerId} of a session key, or null when it is not one. */
    public static int[] parseSessionKey(String sessionKey) {
        if (sessionKey == null) {
            return null;
        }
        String[] parts = sessionKey.split("_");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Deletes the session here and on the message server; the session list is told at once. */
    public void removeSession(RecentSession session) {
        if (session == null) {
            return;
        }
        dropSession(session.getSessionKey());
        EventBus.getDefault().post(new UnreadEvent(UnreadEvent.Event.UNREAD_MSG_LIST_OK));
        IMRequest.send(IMRequest.url("remove-session", "session_key", session.getSessionKey()), null,
                new IMRequest.Callback() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    /** Deletes the one-to-one session with the user whose id is given as a string. */
    public void removeSession(String peerId) {
        RecentSession session = findRecentSession(PeerEntity.SESSION_TYPE_SINGLE + "_" + peerId);
        removeSession(session);
    }

    synchronized void dropSession(String sessionKey) {
        sessions.remove(sessionKey);
        UnreadMsgManager.getInstance().drop(sessionKey);
    }

    synchronized RecentSession ensureSession(int peerId, int sessionType) {
        String key = PeerEntity.buildSessionKey(peerId, sessionType);
        RecentSession session = sessions.get(key);
        if (session == null) {
            session = new RecentSession(peerId, sessionType);
            session.setUpdateTime((int) (System.currentTimeMillis() / 1000));
            sessions.put(key, session);
        }
        return session;
    }

    /** Brings the session of a message up to date with it. */
    synchronized void updateSession(MessageEntity message) {
        int[] parts = parseSessionKey(message.getSessionKey());
        if (parts == null) {
            return;
        }
        RecentSession session = ensureSession(parts[1], parts[0]);
        // a session just made for the message takes it as its latest
        if (message.getCreated() >= session.getUpdateTime() || session.getLatestMessage().isEmpty()) {
            session.setUpdateTime(message.getCreated());
            session.setLatestMessage(message.getContent());
        }
    }

    /**
     * Loads the recent sessions and their unread counts, then the first history page of each;
     * messages newer than those the counts include are received from then on.
     */
    public void loadSessions() {
        IMRequest.send(IMRequest.url("sessions"), null, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray list = response.optJSONArray("sessions");
                if (response.optInt("code", -1) != 0 || list == null) {
                    return;
                }
                List<RecentSession> loaded = new ArrayList<>();
                synchronized (SessionManager.this) {
                    sessions.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.optJSONObject(i);
                        if (json != null) {
                            RecentSession session = new RecentSession(json);
                            sessions.put(session.getSessionKey(), session);
                            loaded.add(session);
                        }
                    }
                    sessionListReady = true;
                }
                UnreadMsgManager.getInstance().onSessionsLoaded(loaded);
                IMMessageManager.getInstance().startReceiving(response.optInt("last_msg_id"));
                EventBus.getDefault().post(new UnreadEvent(UnreadEvent.Event.UNREAD_MSG_LIST_OK));
                for (RecentSession session : loaded) {
                    IMMessageManager.getInstance().fetchHistory(session.getSessionKey(), 1);
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    public synchronized void reset() {
        sessions.clear();
        sessionListReady = false;
    }
}
