package com.brivazo.tt.DB.entity;

/**
 * A chat peer: a contact (session type 1) or a group (session type 2). The session key of a peer
 * is "type_peerId", e.g. "2_100" for group 100.
 */
public abstract class PeerEntity {
    public static final int SESSION_TYPE_SINGLE = 1;
    public static final int SESSION_TYPE_GROUP = 2;

    protected int id;
    protected int peerId;
    protected String mainName = "";
    protected String avatar = "";
    protected int created;
    protected int updated;

    public static String buildSessionKey(int peerId, int sessionType) {
        return sessionType + "_" + peerId;
    }

    public abstract int getType();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPeerId() {
        return peerId;
    }

    /** A new peer takes its peer id as local id too, until a stored id is set. */
    public void setPeerId(int peerId) {
        this.peerId = peerId;
        if (id == 0) {
            id = peerId;
        }
    }

    public String getName() {
        return mainName;
    }

    public void setName(String name) {
        this.mainName = name == null ? "" : name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar == null ? "" : avatar;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getUpdated() {
        return updated;
    }

    public void setUpdated(int updated) {
        this.updated = updated;
    }

    public String getSessionKey() {
        return buildSessionKey(peerId, getType());
    }
}
