/*
 * Builds a contact peer from the chat server's JSON and holds its profile fields. It always
 * reports the one-to-one session type, so user 7 has session key "1_7". The display name prefers
 * the nickname, and relation marks a friend.
 */
package com.brivazo.tt.DB.entity;

import org.json.JSONObject;

/**
 * A chat contact. JSON form (chat server, chat/search): {id, name, nickname, avatar, position,
 * relation (1 = friend), phone, email, signature, updated}.
 */
public class UserEntity extends PeerEntity {
    private String nickname = "";
    private String position = "";
    private String phone = "";
    private String email = "";
    private String signature = "";
    private int relation;

    public UserEntity() {
    }

    public UserEntity(JSONObject json) {
        // Missing fields read as 0 or an empty string. setPeerId also fills the local id while
        // that is 0.
        setPeerId(json.optInt("id"));
        setName(json.optString("name"));
        setNickname(json.optString("nickname"));
        setAvatar(json.optString("avatar"));
        position = json.optString("position");
        phone = json.optString("phone");
        email = json.optString("email");
        signature = json.optString("signature");
        relation = json.optInt("relation");
        setUpdated(json.optInt("updated"));
    }

    @Override
    public int getType() {
        return SESSION_TYPE_SINGLE;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? "" : nickname;
    }

    /** The nickname when there is one, else the name. */
    public String getDisplayName() {
        // Checks the length rather than null because setNickname turns null into "". For example,
        // nickname "" with name "A" shows "A".
        return nickname.length() > 0 ? nickname : mainName;
    }

    public String getPosition() {
        return position;
    }

    /**
     * Stored as given, so unlike the nickname a null stays null.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSignature() {
        return signature;
    }

    /** 1 when the user is a friend of the logged-in user. */
    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
