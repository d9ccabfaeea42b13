/*
 * Keeps the joined groups in a map keyed by group id, in insertion order. A server reload fills
 * the map, and single joins or leaves change it one group at a time. A single change also creates
 * or drops the group's recent session, and each join, leave and reload is posted as a GroupEvent.
 * The map is guarded by this object's lock, while session calls and event posts run outside it.
 * reset, called at logout, empties the map and clears readiness.
 */
package com.brivazo.tt.imservice.manager;

import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.imservice.event.GroupEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** The groups the user has joined. Changes are posted as GroupEvent. */
public class IMGroupManager {
    private static IMGroupManager instance;
    private final Map<Integer, GroupEntity> groups = new LinkedHashMap<>();
    private boolean groupReady;

    public static synchronized IMGroupManager getInstance() {
        if (instance == null) {
            instance = new IMGroupManager();
        }
        return instance;
    }

    public synchronized GroupEntity findGroup(int groupId) {
        return groups.get(groupId);
    }

    /** Records a joined group; it gets a (still empty) recent session so it shows in the list. */
    public void addGroup(GroupEntity group) {
        synchronized (this) {
            // A group with the same id replaces the stored one but keeps its old place in the
            // order.
            groups.put(group.getPeerId(), group);
        }
        // Runs outside the lock, so session handling and subscribers never run while this manager
        // is locked.
        SessionManager.getInstance().ensureSession(group.getPeerId(), group.getType());
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Event.GROUP_INFO_UPDATED, group));
    }

    /** Drops a group the user left, with its session. */
    public void removeGroup(GroupEntity group) {
        if (group == null) {
            return;
        }
        synchronized (this) {
            groups.remove(group.getPeerId());
        }
        SessionManager.getInstance().dropSession(group.getSessionKey());
        EventBus.getDefault().post(new GroupEvent(GroupEvent.Event.GROUP_INFO_UPDATED, group));
    }

    public synchronized List<GroupEntity> getGroupList() {
        return new ArrayList<>(groups.values());
    }

    public boolean isGroupReady() {
        return groupReady;
    }

    /** Loads the joined groups from the message server and posts GROUP_INFO_OK. */
    public void reloadGroups() {
        IMRequest.send(IMRequest.url("groups"), null, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray list = response.optJSONArray("groups");
                // A non-zero code or a missing list leaves the current groups and the ready flag
                // untouched.
                if (response.optInt("code", -1) != 0 || list == null) {
                    return;
                }
                synchronized (IMGroupManager.this) {
                    // The server list replaces the map wholesale, so groups added locally since
                    // are dropped unless the server lists them.
                    groups.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.optJSONObject(i);
                        if (json != null) {
                            GroupEntity group = new GroupEntity(json);
                            groups.put(group.getPeerId(), group);
                        }
                    }
                    groupReady = true;
                }
                EventBus.getDefault().post(new GroupEvent(GroupEvent.Event.GROUP_INFO_OK));
            }

            // A failed request leaves the groups and readiness as they were and posts nothing.
            @Override
            public void onError() {
            }
        });
    }

    public synchronized void reset() {
        groups.clear();
        groupReady = false;
    }
}
