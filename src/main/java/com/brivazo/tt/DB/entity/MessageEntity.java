package com.brivazo.tt.DB.entity;

import org.json.JSONObject;

/**
 * One chat message. JSON form (chat server): {msg_id, from_id, from_name, to_id, session_type,
 * msg_type (1 text, 2 image), content, created (seconds)}. For a group message to_id is the group id.
 */
public class MessageEntity {
    public static final int MSG_TYPE_TEXT = 1;
    public static final int MSG_TYPE_IMAGE = 2;

    public static final int STATUS_SENDING = 1;
    public static final int STATUS_FAILURE = 2;
    public static final int STATUS_SUCCESS = 3;

    protected int msgId;
    protected int fromId;
    protected String fromName = "";
    protected int toId;
    protected int sessionType;
    protected int msgType = MSG_TYPE_TEXT;
    protected String content = "";
    protected int created;
    protected int status = STATUS_SUCCESS;

    public MessageEntity() {
    }

    /** Reads the server form; TextMessage/ImageMessage are made through fromJson. */
    public static MessageEntity fromJson(JSONObject json) {
        MessageEntity entity = json.optInt("msg_type", MSG_TYPE_TEXT) == MSG_TYPE_IMAGE
                ? new com.brivazo.tt.imservice.entity.ImageMessage()
                : new com.brivazo.tt.imservice.entity.TextMessage();
        entity.msgId = json.optInt("msg_id");
        entity.fromId = json.optInt("from_id");
        entity.fromName = json.optString("from_name");
        entity.toId = json.optInt("to_id");
        entity.sessionType = json.optInt("session_type", PeerEntity.SESSION_TYPE_SINGLE);
        entity.msgType = json.optInt("msg_type", MSG_TYPE_TEXT);
        entity.content = json.optString("content");
        entity.created = json.optInt("created");
        return entity;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    /** The sender's name as the chat server gives it (empty for a message made here). */
    public String getFromName() {
        return fromName;
    }

    public int getToId() {
        return toId;
    }

    public void setToId(int toId) {
        this.toId = toId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The other side of the message as seen by the user loginId. */
    public int getPeerId(int loginId) {
        if (sessionType == PeerEntity.SESSION_TYPE_GROUP) {
            return toId;
        }
        return fromId == loginId ? toId : fromId;
    }

    /** Group messages are keyed by the group; one-to-one messages by the other user. */
    public String getSessionKey() {
        int loginId = com.brivazo.tt.imservice.manager.IMLoginManager.getInstance().getLoginId();
        return PeerEntity.buildSessionKey(getPeerId(loginId), sessionType);
    }
}
