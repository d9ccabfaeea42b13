/*
 * Holds one recent-session row, built from the server JSON or from a peer id and type. It turns
 * that pair into the shared session-key format.
 */
package com.brivazo.tt.imservice.entity;

import com.brivazo.tt.DB.entity.PeerEntity;

import org.json.JSONObject;

/**
 * One row of the recent-session list. JSON form (chat server): {peer_id, session_type,
 * unread_count, updated (seconds), latest_msg}.
 */
public class RecentSession {
    private int peerId;
    private int sessionType;
    private int unreadCount;
    private int updateTime;
    private String latestMessage = "";

    public RecentSession() {
    }

    /**
     * A row made locally starts with no unread messages, time 0 and empty latest text.
     */
    public RecentSession(int peerId, int sessionType) {
        this.peerId = peerId;
        this.sessionType = sessionType;
    }

    public RecentSession(JSONObject json) {
        peerId = json.optInt("peer_id");
        // A missing session_type counts as one-to-one. Other missing numbers become 0, and a
        // missing latest_msg becomes "".
        sessionType = json.optInt("session_type", PeerEntity.SESSION_TYPE_SINGLE);
        unreadCount = json.optInt("unread_count");
        updateTime = json.optInt("updated");
        latestMessage = json.optString("latest_msg");
    }

    public int getPeerId() {
        return peerId;
    }

    /** 1 one-to-one, 2 group. */
    public int getSessionType() {
        return sessionType;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getSessionKey() {
        // Peer 100 with session type 2 gives "2_100", the same key the group's messages build
        // through PeerEntity.buildSessionKey.
        return PeerEntity.buildSessionKey(peerId, sessionType);
    }

    /** Seconds. */
    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public String getLatestMessage() {
        return latestMessage;
    }

    public void setLatestMessage(String latestMessage) {
        this.latestMessage = latestMessage == null ? "" : latestMessage;
    }
}
