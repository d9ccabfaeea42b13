/*
 * Hosts a two-tab group chat screen where a segmented radio control swaps a message list and a
 * contacts list into the frame container. An add button opens the group search activity in browse
 * mode, and a search bar opens it in search mode. initViews sets all of this up, and its order
 * matters because checking the message tab there fires onCheckedChanged immediately. The top-bar
 * title acts as a back button.
 */
package com.taldatix.shixi.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldatix.shixi.R;
import com.taldatix.shixi.SearchGroupActivity;
import com.taldatix.shixi.widget.SegmentedGroup;

public class GroupChatFragment extends BaseMenuFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Created once in initViews and reused on every tab switch, so each list keeps the same
     * instance between switches.
     */
    private MessageListFragment messageFragment;
    private ContactsListFragment contactsFragment;

    private android.support.v4.app.FragmentTransaction transaction;

    private SegmentedGroup segmentedGroup;

    private ImageButton addUserButton;
    private ViewGroup searchUserLayout;

    @Override
    public void initViews(View view) {
        super.initViews(view);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented_group);
        segmentedGroup.setOnCheckedChangeListener(this);
        // Both fragments must exist before setChecked below. The listener is already attached, so
        // checking the tab immediately replaces the container with messageFragment.
        contactsFragment = new ContactsListFragment();
        messageFragment = new MessageListFragment();
        RadioButton messageButton = (RadioButton) segmentedGroup.findViewById(R.id.radio_message_button);
        messageButton.setChecked(true);

        addUserButton = (ImageButton) view.findViewById(R.id.user_add_btn);
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchActivity(false);
            }
        });

        searchUserLayout = (ViewGroup) view.findViewById(R.id.search_user_layout);

        searchUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearchActivity(true);
            }
        });

        view.findViewById(R.id.top_bar_left_text_title_id).setVisibility(View.VISIBLE);
        view.findViewById(R.id.top_bar_left_text_title_id).setOnClickListener(this);
    }

    /**
     * The boolean is sent as the "search" extra: the add button passes false and the search bar
     * passes true.
     */
    public void openSearchActivity(boolean startInSearchMode) {
        Intent i = new Intent(getActivity(), SearchGroupActivity.class);
        i.putExtra("search", startInSearchMode);
        startActivity(i);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
    }

    /**
     * Supplies no menu fragment, and hasMoreButton below reports no more button to the base class.
     */
    @Override
    public SearchFragment createMenuFragment() {
        return null;
    }

    @Override
    public boolean hasMoreButton() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_chat_table_layout;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each switch opens a new transaction that replaces whatever is in frame_container and
        // tags it by list type. Any other checked id changes nothing.
        if (checkedId == R.id.radio_contact_button) {
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, contactsFragment, "contactsListFragment").commit();
        } else if (checkedId == R.id.radio_message_button) {
            transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, messageFragment, "messageListFragment").commit();
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then a click on the top-bar title is turned into a back
        // press.
        super.onClick(v);
        if (v.getId() == R.id.top_bar_left_text_title_id) {
            this.getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
