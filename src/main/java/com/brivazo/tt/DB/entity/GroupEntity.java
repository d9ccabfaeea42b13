/*
 * Builds a group peer from the chat server's JSON and keeps its member ids and member count. Its
 * session type is always the group type, so group 100 has session key "2_100". Member ids are kept
 * as strings, and after parsing only addMember changes the count.
 */
package com.brivazo.tt.DB.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat group. JSON form (chat server getgroup, groups, chat/search): {id, name, avatar,
 * user_cnt, shield_status, infoId, members:[user ids]}.
 */
public class GroupEntity extends PeerEntity {
    private int userCount;
    private int shieldStatus;
    private int infoId;
    private List<String> members = new ArrayList<>();

    public GroupEntity() {
    }

    public GroupEntity(JSONObject json) {
        // setPeerId also copies the id into the local id while that is still 0. Missing numbers
        // read as 0 and missing text as "".
        setPeerId(json.optInt("id"));
        setName(json.optString("name"));
        setAvatar(json.optString("avatar"));
        userCount = json.optInt("user_cnt");
        shieldStatus = json.optInt("shield_status");
        infoId = json.optInt("infoId");
        setUpdated(json.optInt("updated"));
        JSONArray list = json.optJSONArray("members");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optString turns a numeric entry into text, so [42, 7] gives members "42" and
                // "7".
                members.add(list.optString(i));
            }
        }
    }

    @Override
    public int getType() {
        return SESSION_TYPE_GROUP;
    }

    public String getGroupName() {
        return mainName;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getMemberCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    /** 0 when the group's messages are not muted. */
    public int getShieldStatus() {
        return shieldStatus;
    }

    public void setShieldStatus(int shieldStatus) {
        this.shieldStatus = shieldStatus;
    }

    public int getInfoId() {
        return infoId;
    }

    public List<String> getMembers() {
        return members;
    }

    /** Records a user who joined; the member count follows. */
    public void addMember(String userId) {
        // contains compares the strings, so a repeated id changes neither the list nor the count.
        if (!members.contains(userId)) {
            members.add(userId);
            userCount++;
        }
    }
}
