package com.brivazo.tt.imservice.manager;

import com.brivazo.tt.DB.entity.UserEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The contacts known to the chat service: the user's friends from the server and users met since. */
public class ContactManager {
    private static ContactManager instance;
    private final Map<Integer, UserEntity> contacts = new LinkedHashMap<>();
    private boolean contactsReady;

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    public synchronized UserEntity findContact(int userId) {
        return contacts.get(userId);
    }

    public synchronized void addContact(UserEntity user) {
        contacts.put(user.getPeerId(), user);
    }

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
                    }
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject json = users.optJSONObject(i);
                        if (json != null) {
                            addContact(new UserEntity(json));
                        }
                    }
                    contactsReady = true;
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    public synchronized void reset() {
        contacts.clear();
        contactsReady = false;
    }
}
