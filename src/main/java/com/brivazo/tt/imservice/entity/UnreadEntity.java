/*
 * Carries one session's unread count and latest message text. The key is fixed at construction,
 * while the count and text can change.
 */
package com.brivazo.tt.imservice.entity;

/** Unread messages of one session. */
public class UnreadEntity {
    private final String sessionKey;
    private int unReadCnt;
    private String latestMsgData = "";

    public UnreadEntity(String sessionKey, int unReadCnt) {
        this.sessionKey = sessionKey;
        this.unReadCnt = unReadCnt;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public int getUnReadCnt() {
        return unReadCnt;
    }

    public void setUnReadCnt(int unReadCnt) {
        this.unReadCnt = unReadCnt;
    }

    public String getLatestMsgData() {
        return latestMsgData;
    }

    public void setLatestMsgData(String latestMsgData) {
        // Stored as given: the field starts as "", but a null set here stays null.
        this.latestMsgData = latestMsgData;
    }
}
