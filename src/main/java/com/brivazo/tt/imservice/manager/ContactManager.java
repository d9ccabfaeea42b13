package com.brivazo.tt.imservice.manager;

import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.event.UnreadEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The user's contacts as the message server lists them and, kept apart from them, the other users
 * looked up since (met in a session or a group).
 */
public class ContactManager {
    private static ContactManager instance;
    private final Map<Integer, UserEntity> contacts = new LinkedHashMap<>();
    private final Map<Integer, UserEntity> others = new HashMap<>();
    private boolean contactsReady;

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /** A contact or another user looked up, or null. */
    public synchronized UserEntity findContact(int userId) {
        UserEntity user = contacts.get(userId);
        return user != null ? user : others.get(userId);
    }

    /** Keeps a looked-up user; only the message server's list makes a user a contact, and a contact stays as listed. */
    public synchronized void addContact(UserEntity user) {
        if (!contacts.containsKey(user.getPeerId())) {
            others.put(user.getPeerId(), user);
        }
    }

    /** The contacts the message server lists (no other users). */
    public synchronized List<UserEntity> getContactList() {
        return new ArrayList<>(contacts.values());
    }

    public boolean isContactsReady() {
        return contactsReady;
    }

    /** Loads the friend list again (after a friend was added or deleted). */
    public void reloadContacts() {
        IMRequest.send(IMRequest.url("contacts"), null, new IMRequest.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray users = response.optJSONArray("users");
                if (response.optInt("code", -1) != 0 || users == null) {
                    return;
                }
                synchronized (ContactManager.this) {
                    // users no longer in the friend list stay known, but not as friends
                    for (UserEntity user : contacts.values()) {
                        user.setRelation(0);
                        others.put(user.getPeerId(), user);
                    }
                    contacts.clear();
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject json = users.optJSONObject(i);
                        if (json != null) {
                            UserEntity user = new UserEntity(json);
                            others.remove(user.getPeerId());
                            contacts.put(user.getPeerId(), user);
                        }
                    }
                    contactsReady = true;
                }
                // the session list shows the friends' sessions once it knows them
                EventBus.getDefault().post(new UnreadEvent(UnreadEvent.Event.UNREAD_MSG_LIST_OK));
            }

            @Override
            public void onError() {
            }
        });
    }

    public synchronized void reset() {
        contacts.clear();
        others.clear();
        contactsReady = false;
    }
}
