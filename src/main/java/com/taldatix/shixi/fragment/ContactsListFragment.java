/*
 * Lists the chat contacts held by ContactManager, showing each contact's display name and
 * position, and opens a chat by the contact's session key on tap. The list is re-read each time
 * the fragment resumes. While the fragment is resumed, it is also re-read whenever an UnreadEvent
 * reports UNREAD_MSG_LIST_OK. EventBus registration lasts only from onResume to onPause. The empty
 * text appears when the list has no rows.
 */
package com.taldatix.shixi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.R;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.helper.ChatLauncher;
import com.brivazo.tt.imservice.event.UnreadEvent;
import com.brivazo.tt.imservice.manager.ContactManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 联系人列表: the contacts of the logged-in chat user (ContactManager); a tap opens the chat with
 * that contact.
 */
public class ContactsListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView emptyText;
    private ContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts_list_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.contacts_list_view);
        emptyText = (TextView) rootView.findViewById(R.id.contacts_empty_text);
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause stops events from reaching the fragment
        // while it is paused and releases EventBus's hold on it.
        EventBus.getDefault().register(this);
        // Reading on each resume picks up contacts that arrived while paused, since events from
        // that time were not delivered.
        showContacts();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /** The contact list is loaded by the chat login: it is read each time the tab shows and when it arrives. */
    public void onEventMainThread(UnreadEvent event) {
        // Only the unread-list-loaded event triggers a reload; other UnreadEvent kinds are
        // ignored.
        if (event.event == UnreadEvent.Event.UNREAD_MSG_LIST_OK) {
            showContacts();
        }
    }

    private void showContacts() {
        adapter.setContacts(ContactManager.getInstance().getContactList());
        // The count is taken after setContacts, so the empty text matches the list just set.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserEntity user = (UserEntity) adapter.getItem(position);
        // The tapped row's contact gives the session key that identifies which chat to open.
        ChatLauncher.startChat(getActivity(), user.getSessionKey());
    }

    private class ContactAdapter extends BaseAdapter {
        /**
         * Starts as an empty list, so getCount works before the first showContacts.
         */
        private List<UserEntity> contacts = new ArrayList<>();

        public void setContacts(List<UserEntity> contacts) {
            // The given list is kept as is, not copied here.
            this.contacts = contacts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled: a row is inflated only when no convertView is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            UserEntity user = contacts.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.getDisplayName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(user.getPosition());
            return convertView;
        }
    }
}
