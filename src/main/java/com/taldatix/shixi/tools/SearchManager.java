/*
 * Searches contacts and groups for a keyword and turns the hits into one sectioned list for a
 * listener. search sends a single request. Its response clears every bucket, adds exact local user
 * matches and name-containing local groups when the search is local, then puts server users and
 * groups that are not already known locally into the stranger and unjoined buckets. fillResults or
 * fillUnadded then flattens the buckets into headers, up to three entries each and a load-more
 * marker. getSection later returns a whole bucket for that marker's key. The buckets live on the
 * singleton and survive until the next response clears them.
 */
package com.taldatix.shixi.tools;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taldatix.shixi.Item.LoadMoreItem;
import com.taldatix.shixi.Item.SearchGroupSectionItem;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.ContactManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager {

    private static SearchManager instance;
    /**
     * Result buckets, filled during a search response and emptied together by clearAll.
     */
    private List<Object> friends = new ArrayList<Object>();
    private List<Object> strangers = new ArrayList<Object>();
    private List<Object> joinedGroups = new ArrayList<Object>();
    private List<Object> unjoinedGroups = new ArrayList<Object>();
	private List<Object> otherItems = new ArrayList<Object>();
	private List<Object> defaultItems = new ArrayList<Object>();
    public interface SearchListener {
        void onResults(ArrayList<Object> groups);
        void onError(String message);
    }

    // Adds at most three entries of a section, followed by a load-more item when there are more.
    private void appendSection(List<Object> list,List<Object> source, String sectionKey) {
        // For example, a source of five entries adds entries 0 to 2 and one LoadMoreItem, while a
        // source of exactly three adds all three and no marker.
        if (source.size() > 3) {
            for (int i = 0; i < 3; i++) {
                list.add(source.get(i));
            }
            list.add(new LoadMoreItem(sectionKey));
        } else {
            for (int i = 0; i < source.size(); i++) {
                list.add(source.get(i));
            }
        }
    }

    private SearchListener listener;
    private String keyword;
	private boolean localSearch;
    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    private SearchManager() {

    }

    /**
     * Matches whole display names exactly and case-sensitively against the contact list, and adds
     * the matches to friends.
     */
    private void searchUsers(String searchText) {
        List<UserEntity> allUsers = ContactManager.getInstance().getContactList();
        int count = allUsers.size();
        for (int i = 0; i < count; i++) {
            UserEntity entity = allUsers.get(i);
            if (entity.getDisplayName().equals(searchText)) {
                friends.add(entity);
            }
        }
    }

    /**
     * Matches any group whose name contains the text. An empty text matches every group, because
     * indexOf then returns 0.
     */
    private void searchGroups(String searchText) {
        List<GroupEntity> allGroups = IMGroupManager.getInstance().getGroupList();
        int count = allGroups.size();
        int searchIndex = -1;
        for (int i = 0; i < count; i++) {
            GroupEntity entity = allGroups.get(i);
            searchIndex = entity.getGroupName().indexOf(searchText);
            if (searchIndex >= 0) {
                joinedGroups.add(entity);
            }
        }
    }

    public List<Object> getSection(String key) {
		// Compares with ==, so key must be the same String instance as the LoadMoreItem constant
		// that appendSection passed to the marker. An equal but distinct string falls through to
		// defaultItems.
		if (LoadMoreItem.notAddFriendKey == key) {
			return strangers;
		} else if (LoadMoreItem.alreadyAddFriendKey == key) {
			return friends;
		} else if (LoadMoreItem.notAddGroupKey == key) {
			return unjoinedGroups;
		} else if (LoadMoreItem.alreadyAddGroupKey == key) {
			return joinedGroups;
		} else if (LoadMoreItem.alreadyAddHrsKey == key) {
			return otherItems;
		} else {
			return defaultItems;
		}
	}

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /**
     * Sends users to friends or strangers and groups to joinedGroups or unjoinedGroups. Any other
     * type is ignored.
     */
    public void addEntity(Object entity, boolean isFriend) {
        if (entity instanceof UserEntity) {
            if (isFriend) {
                friends.add(entity);
            } else {
                strangers.add(entity);
            }
        } else if (entity instanceof GroupEntity) {
            if (isFriend) {
                joinedGroups.add(entity);
            } else {
                unjoinedGroups.add(entity);
            }
        }
    }
	/**
	 * keyword and localSearch are stored before the request so that getKeyword returns the latest
	 * search even while it is pending.
	 */
	public void search(final String searchText, final boolean isLocal) {
		localSearch=isLocal;
		keyword=searchText;
		ApiUrl api = new ApiUrl("");
		api.setUrlPath("http://api.jobboard.example/chat/","search");
		// Only the name is URL-encoded, and the type is fixed to "all".
		api.addParam("name",URLEncoder.encode(searchText));
		api.addParam("type", "all");

		AppJsonRequest req = new AppJsonRequest(api.buildSignedUrl(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String resp = response.getString("status").toLowerCase();
                    ArrayList<Object> results = new ArrayList<Object>();
                    // Clearing happens in the response, so the previous search's buckets stay
                    // readable through getSection until this one answers.
                    SearchManager.getInstance().clearAll();
                    // Local matches are added even when the server status is not "success".
                    if (isLocal) { // local
                        searchUsers(searchText);
                        searchGroups(searchText);
                    }
					if ("success".equals(resp)) {
						JSONObject data = response.getJSONObject("data");
						JSONArray users = data.getJSONArray("user");
						int x = users.length();
						for (int i = 0; i < x; i++) {
							JSONObject userJson = users.getJSONObject(i);

							UserEntity user = new UserEntity(userJson);
							UserEntity added = ContactManager.getInstance().findContact(user.getPeerId());
							// A server user goes to strangers unless the contact list holds it
							// with relation 1. Even then it is not added here; friends come only
							// from the local search.
							if (added == null || added.getRelation() != 1) {
								addEntity(user, false);
							}
						}

						JSONArray groups = data.getJSONArray("group");
						int groupsCount = groups.length();
						for (int i = 0; i < groupsCount; i++) {
							JSONObject groupJson = groups.getJSONObject(i);
							GroupEntity group = new GroupEntity(groupJson);
							GroupEntity added = IMGroupManager.getInstance().findGroup(group.getPeerId());
							// Groups that IMGroupManager already knows are skipped here and can
							// appear only through the local search.
							if (added == null) {
								addEntity(group, false);
							}
						}

					}
					// Local searches show all four sections. Remote-only searches show just the
					// stranger and unjoined sections.
					if (isLocal) {
						fillResults(results);
					} else {
						fillUnadded(results);
					}
					if (listener != null) {
						listener.onResults(results);
					}
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onError("未找到相关联系人和群");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError("网络异常,无法查找,稍后重试");
                }
            }
        });
        RequestManager.getInstance().addRequest(req);
    }

    /**
     * Appends sections in a fixed order: friends, strangers, joined groups, unjoined groups. Empty
     * buckets get no header.
     */
    public void fillResults(ArrayList<Object> results) {
        if (friends.size() > 0) {
            results.add(new SearchGroupSectionItem("已加联系人"));
            appendSection(results,friends, LoadMoreItem.alreadyAddFriendKey);
        }
        if (strangers.size() > 0) {
            results.add(new SearchGroupSectionItem("未加联系人"));
            appendSection(results,strangers, LoadMoreItem.notAddFriendKey);
        }
        if (joinedGroups.size() > 0) {
            results.add(new SearchGroupSectionItem("已加群"));
            appendSection(results,joinedGroups, LoadMoreItem.alreadyAddGroupKey);
        }
        if (unjoinedGroups.size() > 0) {
            results.add(new SearchGroupSectionItem("未加群"));
            appendSection(results,unjoinedGroups, LoadMoreItem.notAddGroupKey);
        }

    }

    /**
     * Linear scan by peer id. Any listed contact counts, whatever its relation value.
     */
    public boolean isFriend(int userId) {
        List<UserEntity> allUsers = ContactManager.getInstance().getContactList();
        int count = allUsers.size();
        for (int i = 0; i < count; i++) {
            UserEntity entity = allUsers.get(i);
            if (entity.getPeerId() == userId) {
                return true;
            }
        }
        return false;
    }

    public void clearAll() {
        friends.clear();
        strangers.clear();
        joinedGroups.clear();
        unjoinedGroups.clear();
		otherItems.clear();
		defaultItems.clear();
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Builds only the stranger and unjoined-group sections, skipping empty ones, for remote-only
     * searches.
     */
    public void fillUnadded(ArrayList<Object> results) {
        if (strangers.size() > 0) {
            results.add(new SearchGroupSectionItem("未加联系人"));
            appendSection(results, strangers, LoadMoreItem.notAddFriendKey);
        }
        if (unjoinedGroups.size() > 0) {
            results.add(new SearchGroupSectionItem("未加群"));
            appendSection(results,unjoinedGroups, LoadMoreItem.notAddGroupKey);
        }
    }
}
