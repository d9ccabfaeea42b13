/*
 * Replacement server of this app (a stand-in for its real backend, which cannot be had): its chat
 * part. ReplacementServer hands it every request first; it answers the chat paths with real logic
 * over the records it keeps (seed records from /server/chat.json): the login server's message
 * server address (…/msg_server), the message server under /im/ (login with the main server's user
 * id and auth token, contacts, joined groups, recent sessions with unread counts, history, send,
 * read, remove session, logout), api/getgroup, api/getusers, api/get-bulletins, query/ChangeMembers
 * (error_code style) and chat/search, chat/user-relationship, chat/user-info.
 *
 * Message server protocol (JSON; every /im/ call but login carries the session token as ?token=):
 *   GET  /im/login?user_id&auth        {code:0, token, user} | {code:1} auth refused
 *   GET  /im/contacts                  {code:0, users:[user]}        friends of the user
 *   GET  /im/groups                    {code:0, groups:[group]}      groups the user is in
 *   GET  /im/sessions                  {code:0, last_msg_id, sessions:[{peer_id, session_type, unread_count, updated, latest_msg}]}
 *   GET  /im/history?session_key&page&size   {code:0, messages:[msg]} page 1 = newest, oldest first
 *   GET  /im/poll?after                {code:0, messages:[msg]}     messages of the user's sessions with msg_id > after
 *   POST /im/send {to_id, session_type, msg_type, content}   {code:0, message:msg}
 *   GET  /im/read?session_key, /im/remove-session?session_key, /im/logout      {code:0}
 * msg = {msg_id, from_id, from_name, to_id, session_type, msg_type, content, created}. Session keys
 * are "type_peerId" (1 one-to-one, 2 group). A bad token gives {code:2}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;

public class ChatServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int FRIEND_REQUEST_USER = 9;
    private static final int SEARCH_PAGE_SIZE = 30;

    private static final class ChatUser {
        int id;
        String name = "";
        String nickname = "";
        String role = "student";
        String avatar = "";
        String position = "";
    }

    private static final class Group {
        int id;
        String name = "";
        String avatar = "";
        int infoId;
        boolean closed;
        final Set<Integer> members = new LinkedHashSet<>();
    }

    private static final class Msg {
        int id;
        int from;
        int to;
        int type;
        int msgType = 1;
        String content = "";
        int created;
    }

    private static final class Bulletin {
        int id;
        int groupId;
        String title = "";
        String content = "";
        int postTime;
    }

    private final BiPredicate<String, String> authCheck;
    private final Map<Integer, ChatUser> users = new LinkedHashMap<>();
    private final Set<String> friends = new HashSet<>();
    private final Set<String> requests = new LinkedHashSet<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final List<Bulletin> bulletins = new ArrayList<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> authUsers = new HashMap<>();
    private final Map<String, Integer> readMarks = new HashMap<>();
    private final Map<String, Integer> removedMarks = new HashMap<>();
    private int nextMsgId = 1;

    /** authCheck.test(userId, auth): whether the main server's user has that auth token. */
    public ChatServer(BiPredicate<String, String> authCheck) {
        this.authCheck = authCheck;
        load();
    }

    // ---- seed records ----

    private void load() {
        JsonObject seed;
        try (InputStream in = ChatServer.class.getResourceAsStream("/server/chat.json")) {
            if (in == null) {
                return;
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("chat.json unreadable", e);
        }
        int now = now();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            ChatUser u = new ChatUser();
            u.id = o.get("id").getAsInt();
            u.name = str(o, "name");
            u.nickname = str(o, "nickname");
            u.role = o.has("role") ? str(o, "role") : "student";
            u.avatar = str(o, "avatar");
            u.position = str(o, "position");
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("friends")) {
            JsonArray pair = e.getAsJsonArray();
            friends.add(pairKey(pair.get(0).getAsInt(), pair.get(1).getAsInt()));
        }
        for (JsonElement e : seed.getAsJsonArray("requests")) {
            JsonArray pair = e.getAsJsonArray();
            requests.add(pair.get(0).getAsInt() + ":" + pair.get(1).getAsInt());
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.get("id").getAsInt();
            g.name = str(o, "name");
            g.avatar = str(o, "avatar");
            g.infoId = o.has("infoId") ? o.get("infoId").getAsInt() : 0;
            g.closed = o.has("closed") && o.get("closed").getAsBoolean();
            for (JsonElement m : o.getAsJsonArray("members")) {
                g.members.add(m.getAsInt());
            }
            groups.put(g.id, g);
        }
        int bulletinId = 1;
        for (JsonElement e : seed.getAsJsonArray("bulletins")) {
            JsonObject o = e.getAsJsonObject();
            Bulletin b = new Bulletin();
            b.id = bulletinId++;
            b.groupId = o.get("group_id").getAsInt();
            b.title = str(o, "title");
            b.content = str(o, "content");
            b.postTime = now - o.get("created_ago").getAsInt();
            bulletins.add(b);
        }
        List<JsonObject> seeded = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            seeded.add(e.getAsJsonObject());
        }
        seeded.sort(Comparator.comparingInt((JsonObject o) -> -o.get("created_ago").getAsInt()));
        List<Msg> unread = new ArrayList<>();
        for (JsonObject o : seeded) {
            Msg m = new Msg();
            m.id = nextMsgId++;
            m.from = o.get("from_id").getAsInt();
            m.to = o.get("to_id").getAsInt();
            m.type = o.get("session_type").getAsInt();
            m.msgType = o.has("msg_type") ? o.get("msg_type").getAsInt() : 1;
            m.content = str(o, "content");
            m.created = now - o.get("created_ago").getAsInt();
            messages.add(m);
            if (o.has("unread") && o.get("unread").getAsBoolean()) {
                unread.add(m);
            } else {
                // a read message: everyone of its session has read up to it
                for (int user : participants(m)) {
                    readMarks.put(user + "|" + sessionKeyFor(m, user), m.id);
                }
            }
        }
    }

    // ---- routing ----

    /**
     * Answers the chat paths (true), leaves the others to the main server (false). path starts
     * with "/" and has no query.
     */
    public boolean handle(HttpExchange ex, String path) throws IOException {
        String route = route(path);
        if (route == null) {
            return false;
        }
        Call c = new Call(ex, path);
        Object reply;
        synchronized (this) {
            reply = dispatch(route, c);
        }
        if (reply instanceof String) {
            send(ex, 200, "text/html; charset=utf-8", (String) reply);
        } else if (reply == null) {
            JsonObject o = new JsonObject();
            o.addProperty("code", -1);
            o.addProperty("message", "no such endpoint: " + path);
            send(ex, 404, "application/json; charset=utf-8", GSON.toJson(o));
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply));
        }
        return true;
    }

    private static String route(String path) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        if (last.equals("msg_server")) {
            return "msg_server";
        }
        if (path.endsWith("/api/getgroup") || path.endsWith("/api/getusers") || path.endsWith("/api/get-bulletins")
                || path.endsWith("/query/ChangeMembers")) {
            return last;
        }
        if (path.contains("/chat/")) {
            return "chat/" + last;
        }
        if (path.startsWith("/im/") || path.contains("/im/")) {
            return "im/" + last;
        }
        return null;
    }

    private Object dispatch(String route, Call c) {
        switch (route) {
            case "msg_server":
                return msgServer(c);
            case "getgroup":
                return getGroup(c);
            case "getusers":
                return getUsers(c);
            case "get-bulletins":
                return getBulletins(c);
            case "ChangeMembers":
                return changeMembers(c);
            case "chat/search":
                return search(c);
            case "chat/user-relationship":
                return userRelationship(c);
            case "chat/user-info":
                return userInfoPage(c);
            case "im/login":
                return login(c);
            default:
                break;
        }
        if (!route.startsWith("im/")) {
            return null;
        }
        Integer me = tokens.get(c.param("token", ""));
        if (me == null) {
            return code(2, "未登录");
        }
        switch (route) {
            case "im/logout":
                tokens.remove(c.param("token", ""));
                return code(0, "");
            case "im/contacts":
                return contacts(me);
            case "im/groups":
                return myGroups(me);
            case "im/sessions":
                return sessions(me);
            case "im/history":
                return history(me, c);
            case "im/poll":
                return poll(me, c);
            case "im/send":
                return sendMessage(me, c);
            case "im/read":
                return markSession(me, c, readMarks);
            case "im/remove-session":
                return markSession(me, c, removedMarks);
            default:
                return null;
        }
    }

    // ---- login server and message server ----

    /** The login server names the message server: this server's /im on the host the app called. */
    private JsonObject msgServer(Call c) {
        String host = c.exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + c.exchange.getLocalAddress().getPort();
        }
        JsonObject o = code(0, "");
        o.addProperty("msg_server", "http://" + host + "/im");
        return o;
    }

    private JsonObject login(Call c) {
        String userId = c.param("user_id", "");
        String auth = c.param("auth", "");
        int id;
        try {
            id = Integer.parseInt(userId.trim());
        } catch (NumberFormatException e) {
            return code(1, "认证失败");
        }
        if (!authCheck.test(String.valueOf(id), auth)) {
            return code(1, "认证失败");
        }
        ChatUser u = ensureUser(id);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        authUsers.put(auth, id);
        JsonObject o = code(0, "");
        o.addProperty("token", token);
        o.add("user", userJson(u, id));
        return o;
    }

    private JsonObject contacts(int me) {
        JsonArray list = new JsonArray();
        for (ChatUser u : users.values()) {
            if (isFriend(me, u.id)) {
                list.add(userJson(u, me));
            }
        }
        JsonObject o = code(0, "");
        o.add("users", list);
        return o;
    }

    private JsonObject myGroups(int me) {
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) {
            if (g.members.contains(me)) {
                list.add(groupJson(g));
            }
        }
        JsonObject o = code(0, "");
        o.add("groups", list);
        return o;
    }

    /** Sessions with at least one message, newest first, unless removed since their last message. */
    private JsonObject sessions(int me) {
        Map<String, Msg> latest = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        for (Msg m : messages) {
            if (!participants(m).contains(me)) {
                continue;
            }
            String key = sessionKeyFor(m, me);
            latest.put(key, m);
            if (m.from != me && m.id > readMarks.getOrDefault(me + "|" + key, 0)) {
                unread.merge(key, 1, Integer::sum);
            }
        }
        List<Msg> rows = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Msg> e : latest.entrySet()) {
            if (removedMarks.getOrDefault(me + "|" + e.getKey(), 0) >= e.getValue().id) {
                continue;
            }
            keys.add(e.getKey());
            rows.add(e.getValue());
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            order.add(i);
        }
        order.sort(Comparator.comparingInt((Integer i) -> -rows.get(i).id));
        JsonArray list = new JsonArray();
        for (int i : order) {
            String key = keys.get(i);
            Msg m = rows.get(i);
            int[] parts = parseKey(key);
            JsonObject s = new JsonObject();
            s.addProperty("peer_id", parts[1]);
            s.addProperty("session_type", parts[0]);
            s.addProperty("unread_count", unread.getOrDefault(key, 0));
            s.addProperty("updated", m.created);
            s.addProperty("latest_msg", m.content);
            list.add(s);
        }
        JsonObject o = code(0, "");
        o.addProperty("last_msg_id", nextMsgId - 1);
        o.add("sessions", list);
        return o;
    }

    private JsonObject history(int me, Call c) {
        int[] key = parseKey(c.param("session_key", ""));
        if (key == null) {
            return code(1, "会话不存在");
        }
        if (key[0] == 2 && !isMember(key[1], me)) {
            return code(3, "不在该群中");
        }
        int page = Math.max(1, c.intParam("page", 1));
        int size = Math.max(1, c.intParam("size", 18));
        List<Msg> all = sessionMessages(me, key);
        int end = all.size() - (page - 1) * size;
        int start = Math.max(0, end - size);
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            list.add(msgJson(all.get(i)));
        }
        JsonObject o = code(0, "");
        o.add("messages", list);
        return o;
    }

    /** The messages of the user's sessions sent after the given message id, oldest first. */
    private JsonObject poll(int me, Call c) {
        int after = c.intParam("after", 0);
        JsonArray list = new JsonArray();
        for (Msg m : messages) {
            if (m.id > after && participants(m).contains(me)) {
                list.add(msgJson(m));
            }
        }
        JsonObject o = code(0, "");
        o.add("messages", list);
        return o;
    }

    private JsonObject sendMessage(int me, Call c) {
        int to = c.intParam("to_id", 0);
        int type = c.intParam("session_type", 1);
        String content = c.param("content", "");
        if (content.isEmpty()) {
            return code(1, "消息为空");
        }
        if (type == 2) {
            if (!isMember(to, me)) {
                return code(3, "不在该群中");
            }
        } else if (type != 1 || !users.containsKey(to)) {
            return code(1, "用户不存在");
        }
        Msg m = post(me, to, type, c.intParam("msg_type", 1), content);
        JsonObject o = code(0, "");
        o.add("message", msgJson(m));
        return o;
    }

    /** Another user's client sends a text (test hook, see ReplacementServer.chatSend). */
    public synchronized void send(int from, int to, int type, String content) {
        ensureUser(from);
        post(from, to, type, 1, content);
    }

    /** Stores a message; its sender has read its session up to it. */
    private Msg post(int from, int to, int type, int msgType, String content) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.from = from;
        m.to = to;
        m.type = type;
        m.msgType = msgType;
        m.content = content;
        m.created = now();
        messages.add(m);
        readMarks.put(from + "|" + sessionKeyFor(m, from), m.id);
        return m;
    }

    /** Read (or removed) up to the session's last message. */
    private JsonObject markSession(int me, Call c, Map<String, Integer> marks) {
        String key = c.param("session_key", "");
        int[] parts = parseKey(key);
        if (parts == null) {
            return code(1, "会话不存在");
        }
        List<Msg> all = sessionMessages(me, parts);
        marks.put(me + "|" + key, all.isEmpty() ? 0 : all.get(all.size() - 1).id);
        return code(0, "");
    }

    // ---- app endpoints (api/, query/, chat/) ----

    private JsonObject getGroup(Call c) {
        Group g = groups.get(c.intParam("info_id", 0));
        if (g == null) {
            return Replies.stateFail("群不存在");
        }
        JsonObject o = Replies.stateOk();
        o.add("group", groupJson(g));
        return o;
    }

    private JsonObject getUsers(Call c) {
        JsonObject map = new JsonObject();
        for (String id : c.param("ids", "").split(",")) {
            try {
                ChatUser u = users.get(Integer.parseInt(id.trim()));
                if (u != null) {
                    map.add(String.valueOf(u.id), userJson(u, 0));
                }
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        JsonObject o = Replies.stateOk();
        o.add("users", map);
        return o;
    }

    private JsonObject getBulletins(Call c) {
        int groupId = c.intParam("id", 0);
        JsonArray list = new JsonArray();
        for (int i = bulletins.size() - 1; i >= 0; i--) {
            Bulletin b = bulletins.get(i);
            if (b.groupId == groupId) {
                JsonObject o = new JsonObject();
                o.addProperty("id", b.id);
                o.addProperty("title", b.title);
                o.addProperty("content", b.content);
                o.addProperty("postTime", b.postTime);
                list.add(o);
            }
        }
        JsonObject o = Replies.stateOk();
        o.add("bulletins", list);
        return o;
    }

    /**
     * Join (modify_type 1) or quit (2) a group. error_code 0 ok, 1 bad request, 2 no such group,
     * 12 no permission (the group takes no new members).
     */
    private JsonObject changeMembers(Call c) {
        JsonObject body = c.json;
        JsonObject o = new JsonObject();
        if (body == null || !body.has("group_id") || !body.has("modify_type") || !body.has("user_id_list")
                || !body.get("user_id_list").isJsonArray()) {
            o.addProperty("error_code", 1);
            return o;
        }
        Group g = groups.get(body.get("group_id").getAsInt());
        int type = body.get("modify_type").getAsInt();
        if (g == null) {
            o.addProperty("error_code", 2);
            return o;
        }
        if (type != 1 && type != 2) {
            o.addProperty("error_code", 1);
            return o;
        }
        List<Integer> ids = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("user_id_list")) {
            ids.add(e.getAsInt());
        }
        if (type == 1 && g.closed) {
            o.addProperty("error_code", 12);
            return o;
        }
        for (int id : ids) {
            if (type == 1) {
                ensureUser(id);
                g.members.add(id);
            } else {
                g.members.remove(id);
            }
        }
        o.addProperty("error_code", 0);
        return o;
    }

    /**
     * chat/search?name&type[&page]: type all → data {user, group}; user (students) → data {user};
     * hr → data {hr}; anything else (groups) → data [..]. Pages of 30.
     */
    private JsonObject search(Call c) {
        String name = c.param("name", "");
        if (name.contains("%")) {
            name = URLDecoder.decode(name, StandardCharsets.UTF_8);
        }
        String keyword = name.trim().toLowerCase(Locale.ROOT);
        String type = c.param("type", "all");
        int page = Math.max(1, c.intParam("page", 1));
        int viewer = viewer(c.param("auth", ""));
        List<JsonObject> students = new ArrayList<>();
        List<JsonObject> hrs = new ArrayList<>();
        List<JsonObject> matchedGroups = new ArrayList<>();
        for (ChatUser u : users.values()) {
            if ("system".equals(u.role) || u.id == viewer || !matches(keyword, u.name, u.nickname, u.position)) {
                continue;
            }
            ("hr".equals(u.role) ? hrs : students).add(userJson(u, viewer));
        }
        for (Group g : groups.values()) {
            if (matches(keyword, g.name)) {
                matchedGroups.add(groupJson(g));
            }
        }
        JsonObject o = Replies.ok("");
        JsonObject data = new JsonObject();
        if ("all".equals(type)) {
            List<JsonObject> all = new ArrayList<>(students);
            all.addAll(hrs);
            data.add("user", page(all, 1, Integer.MAX_VALUE));
            data.add("group", page(matchedGroups, 1, Integer.MAX_VALUE));
            o.add("data", data);
        } else if ("user".equals(type)) {
            data.add("user", page(students, page, SEARCH_PAGE_SIZE));
            o.add("data", data);
        } else if ("hr".equals(type)) {
            data.add("hr", page(hrs, page, SEARCH_PAGE_SIZE));
            o.add("data", data);
        } else {
            o.add("data", page(matchedGroups, page, SEARCH_PAGE_SIZE));
        }
        return o;
    }

    /** chat/user-relationship?id&action=apply|accept|delete&auth: friend requests and friends. */
    private JsonObject userRelationship(Call c) {
        int me = viewer(c.param("auth", ""));
        if (me == 0) {
            return Replies.fail("请先登录");
        }
        int other = c.intParam("id", 0);
        ChatUser target = users.get(other);
        if (target == null || other == me) {
            return Replies.fail("用户不存在");
        }
        String action = c.param("action", "");
        switch (action) {
            case "apply":
                if (isFriend(me, other)) {
                    return Replies.fail("你们已经是好友了");
                }
                if (!requests.add(me + ":" + other)) {
                    return Replies.fail("已发送过好友申请，请等待对方确认");
                }
                JsonObject note = new JsonObject();
                note.addProperty("title", displayName(ensureUser(me)) + " 请求添加你为好友");
                note.addProperty("from_id", me);
                Msg m = new Msg();
                m.id = nextMsgId++;
                m.from = FRIEND_REQUEST_USER;
                m.to = other;
                m.type = 1;
                m.content = GSON.toJson(note);
                m.created = now();
                messages.add(m);
                return Replies.ok("好友申请已发送");
            case "accept":
                if (!requests.remove(other + ":" + me)) {
                    return Replies.fail("没有该好友申请");
                }
                friends.add(pairKey(me, other));
                return Replies.ok("已添加好友");
            case "delete":
                if (!friends.remove(pairKey(me, other))) {
                    return Replies.fail("你们还不是好友");
                }
                return Replies.ok("已删除好友");
            default:
                return Replies.fail("不支持的操作");
        }
    }

    /** chat/user-info?id[&auth]: the user's public profile page. */
    private String userInfoPage(Call c) {
        ChatUser u = users.get(c.intParam("id", 0));
        if (u == null) {
            return "<html><body><p>用户不存在</p></body></html>";
        }
        int viewer = viewer(c.param("auth", ""));
        String relation = viewer == 0 ? "" : isFriend(viewer, u.id) ? "<p>好友</p>" : "<p>陌生人</p>";
        return "<html><head><meta charset=\"utf-8\"><title>" + html(displayName(u)) + "</title></head><body>"
                + "<h3>" + html(displayName(u)) + "</h3><p>" + html(u.position) + "</p>" + relation + "</body></html>";
    }

    // ---- helpers ----

    private ChatUser ensureUser(int id) {
        ChatUser u = users.get(id);
        if (u == null) {
            u = new ChatUser();
            u.id = id;
            u.name = "用户" + id;
            users.put(id, u);
        }
        return u;
    }

    /** The user of a main-server auth token (0 when unknown). */
    private int viewer(String auth) {
        if (auth == null || auth.isEmpty()) {
            return 0;
        }
        Integer known = authUsers.get(auth);
        if (known != null && authCheck.test(String.valueOf(known), auth)) {
            return known;
        }
        for (int id : users.keySet()) {
            if (authCheck.test(String.valueOf(id), auth)) {
                authUsers.put(auth, id);
                return id;
            }
        }
        return 0;
    }

    private boolean isFriend(int a, int b) {
        return friends.contains(pairKey(a, b));
    }

    private boolean isMember(int groupId, int user) {
        Group g = groups.get(groupId);
        return g != null && g.members.contains(user);
    }

    private static String pairKey(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    /** Users who see a message: both sides, or the group's current members. */
    private Set<Integer> participants(Msg m) {
        Set<Integer> set = new HashSet<>();
        if (m.type == 2) {
            Group g = groups.get(m.to);
            if (g != null) {
                set.addAll(g.members);
            }
        } else {
            set.add(m.from);
            set.add(m.to);
        }
        return set;
    }

    private static String sessionKeyFor(Msg m, int user) {
        if (m.type == 2) {
            return "2_" + m.to;
        }
        return "1_" + (m.from == user ? m.to : m.from);
    }

    private static int[] parseKey(String key) {
        String[] parts = key.split("_");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<Msg> sessionMessages(int me, int[] key) {
        List<Msg> list = new ArrayList<>();
        for (Msg m : messages) {
            boolean in = key[0] == 2 ? m.type == 2 && m.to == key[1]
                    : m.type == 1 && ((m.from == me && m.to == key[1]) || (m.from == key[1] && m.to == me));
            if (in) {
                list.add(m);
            }
        }
        return list;
    }

    private static boolean matches(String keyword, String... values) {
        if (keyword.isEmpty()) {
            return true;
        }
        for (String v : values) {
            if (v != null && v.toLowerCase(Locale.ROOT).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray list = new JsonArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) {
            list.add(all.get((int) i));
        }
        return list;
    }

    private JsonObject userJson(ChatUser u, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("position", u.position);
        o.addProperty("relation", viewer != 0 && isFriend(viewer, u.id) ? 1 : 0);
        return o;
    }

    private static JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("avatar", g.avatar);
        o.addProperty("user_cnt", g.members.size());
        o.addProperty("shield_status", 0);
        o.addProperty("infoId", g.infoId);
        JsonArray members = new JsonArray();
        for (int id : g.members) {
            members.add(String.valueOf(id));
        }
        o.add("members", members);
        return o;
    }

    private JsonObject msgJson(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("msg_id", m.id);
        o.addProperty("from_id", m.from);
        o.addProperty("from_name", displayName(users.get(m.from)));
        o.addProperty("to_id", m.to);
        o.addProperty("session_type", m.type);
        o.addProperty("msg_type", m.msgType);
        o.addProperty("content", m.content);
        o.addProperty("created", m.created);
        return o;
    }

    private static String displayName(ChatUser u) {
        return u.nickname.isEmpty() ? u.name : u.nickname;
    }

    private static JsonObject code(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
