/*
 * Replacement server of this app (a stand-in for its real backend): accounts. Users are created
 * by quick login (phone + SMS code), completed by student-info, checked by password login (the md5
 * the app sends), bound to WeChat by union id; every login issues an auth token. SMS codes are
 * generated and kept per phone (or email for password reset). The WeChat oauth answers
 * (sns/oauth2/access_token, sns/userinfo) come from codes and tokens issued here.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {
    static final class User {
        final int id;
        String phone = "";
        String email = "";
        String md5 = "";
        String unionId;
        boolean infoFlag;
        boolean nameChanged;
        String zone;
        final JsonObject profile = new JsonObject();
        final JsonObject config = new JsonObject();

        User(int id) {
            this.id = id;
            config.addProperty("notify_invite_email", 1);
            config.addProperty("notify_invite_sms", 1);
        }

        String name() {
            return str(profile, "name");
        }
    }

    private static final String[] DEGREES = {"", "中专", "大专", "双学位", "本科", "硕士", "博士"};

    private final Records records;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();
    private final Map<String, String[]> wxTokens = new HashMap<>();
    private int nextId = 10001;

    Accounts(Records records) {
        this.records = records;
        for (JsonElement e : records.list("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser();
            u.phone = str(o, "phone");
            u.email = str(o, "email");
            u.md5 = str(o, "md5_password");
            u.infoFlag = true;
            u.zone = str(o, "zone");
            for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("profile").entrySet()) {
                u.profile.add(f.getKey(), f.getValue());
            }
        }
    }

    // ---- lookups used by the other parts and the chat server ----

    User user(Call c) {
        String auth = c.param("auth");
        Integer id = auth == null ? null : tokens.get(auth);
        return id == null ? null : users.get(id);
    }

    User byId(int id) {
        return users.get(id);
    }

    boolean checkAuth(String userId, String auth) {
        Integer id = auth == null ? null : tokens.get(auth);
        return id != null && String.valueOf(id).equals(userId);
    }

    String lastCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    String issueWechatCode(String unionId) {
        String code = hex(16);
        wxCodes.put(code, unionId);
        return code;
    }

    // ---- endpoints ----

    /** system/login: email or phone with the md5 password in the body. */
    JsonObject login(Call c) {
        String email = c.query.get("email");
        String phone = c.query.get("phone");
        User u = email != null && !email.isEmpty() ? byEmail(email) : byPhone(phone);
        if (u == null) {
            return Replies.fail("用户不存在");
        }
        String md5 = c.param("md5_password");
        if (md5 == null || u.md5.isEmpty() || !u.md5.equalsIgnoreCase(md5)) {
            return Replies.fail("密码错误");
        }
        return account(u, issueToken(u), "登录成功");
    }

    /** user/my-info: the account of the auth token. */
    JsonObject myInfo(Call c) {
        User u = user(c);
        if (u == null) {
            return Replies.fail("登录已失效，请重新登录");
        }
        return account(u, c.param("auth"), "");
    }

    /** user/quick-login: phone + SMS code; a new phone becomes a new user. */
    JsonObject quickLogin(Call c) {
        String phone = c.param("phone");
        if (!checkCode(phone, c.param("rc"))) {
            return Replies.fail("验证码错误");
        }
        User u = byPhone(phone);
        if (u == null) {
            u = newUser();
            u.phone = phone;
        }
        return account(u, issueToken(u), "登录成功");
    }

    /** user/verify-union-id: logs in the user bound to the WeChat union id. */
    JsonObject verifyUnionId(Call c) {
        String unionId = c.param("union_id");
        for (User u : users.values()) {
            if (unionId != null && unionId.equals(u.unionId)) {
                return account(u, issueToken(u), "登录成功");
            }
        }
        return Replies.fail("该微信尚未绑定手机号");
    }

    JsonObject userZone(Call c) {
        User u = user(c);
        JsonObject o = Replies.ok("");
        o.addProperty("zone", u != null && u.zone != null ? u.zone : "wh");
        return o;
    }

    /** user/find-password: sends a code to the phone or email of an existing account. */
    JsonObject findPassword(Call c) {
        String email = c.param("email");
        String phone = c.param("phone");
        boolean byMail = email != null && !email.isEmpty();
        User u = byMail ? byEmail(email) : byPhone(phone);
        if (u == null) {
            return Replies.fail("该账号尚未注册");
        }
        newCode(byMail ? email : phone);
        return Replies.ok(byMail ? "验证码已发送到你的邮箱，请注意查收" : "验证码已发送到你的手机，请注意查收");
    }

    JsonObject resetPassword(Call c) {
        String email = c.query.get("email");
        String key = email != null && !email.isEmpty() ? email : c.query.get("phone");
        User u = email != null && !email.isEmpty() ? byEmail(email) : byPhone(key);
        if (u == null) {
            return Replies.fail("该账号尚未注册");
        }
        if (!checkCode(key, c.param("rc"))) {
            return Replies.fail("验证码错误");
        }
        String md5 = str(c.json, "md5_password");
        if (md5.isEmpty()) {
            return Replies.fail("请输入新密码");
        }
        u.md5 = md5;
        codes.remove(key);
        return Replies.ok("密码已重置");
    }

    /** user/pre-quick-login (and pre-phone-bind-wechat): sends an SMS code to the phone. */
    JsonObject sendCode(Call c) {
        String phone = c.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Replies.fail("请输入正确的手机号");
        }
        newCode(phone);
        return Replies.ok("验证码已发送");
    }

    /** user/phone-validation: checks the code; for registration the phone must be new. */
    JsonObject phoneValidation(Call c) {
        String phone = c.param("phone");
        if (!checkCode(phone, c.param("rc"))) {
            return Replies.fail("验证码错误");
        }
        User u = byPhone(phone);
        if ("register".equals(c.param("usage")) && u != null && u.infoFlag) {
            return Replies.fail("该手机号已注册，请直接登录");
        }
        return Replies.ok("验证成功");
    }

    /** user/student-info: stores the registration / card data of the auth user. */
    JsonObject studentInfo(Call c) {
        User u = user(c);
        if (u == null) {
            return Replies.fail("登录已失效，请重新登录");
        }
        JsonObject b = c.json;
        String oldName = u.name();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            String k = e.getKey();
            String v = str(b, k);
            if (k.equals("password") || k.equals("pass")) {
                if (!v.isEmpty()) {
                    u.md5 = v;
                }
            } else if (k.equals("email")) {
                u.email = v;
            } else if (k.equals("phone")) {
                if (!v.isEmpty()) {
                    u.phone = v;
                }
            } else {
                u.profile.add(k, e.getValue());
            }
        }
        if (b.has("nameChanged") || (!oldName.isEmpty() && !oldName.equals(u.name()))) {
            u.nameChanged = true;
        }
        JsonObject college = records.university(str(u.profile, "college"), str(u.profile, "college_name"));
        if (college != null) {
            u.zone = str(college, "type");
            if (str(u.profile, "college_name").isEmpty()) {
                u.profile.addProperty("college_name", str(college, "name"));
            }
        }
        u.infoFlag = true;
        return Replies.ok("信息保存成功");
    }

    /** user/phone-bind-wechat: code check, then the phone's user (new or not) gets the union id. */
    JsonObject phoneBindWechat(Call c) {
        String phone = c.param("phone");
        String unionId = c.param("union_id");
        if (unionId == null || unionId.isEmpty()) {
            return Replies.fail("缺少微信信息");
        }
        if (!checkCode(phone, c.param("rc"))) {
            return Replies.fail("验证码错误");
        }
        User u = byPhone(phone);
        if (u == null) {
            u = newUser();
            u.phone = phone;
        }
        for (User other : users.values()) {
            if (other != u && unionId.equals(other.unionId)) {
                other.unionId = null;
            }
        }
        u.unionId = unionId;
        return account(u, issueToken(u), "绑定成功");
    }

    /** sns/oauth2/access_token: WeChat's answer for a code issued by issueWechatCode. */
    JsonObject wxAccessToken(Call c) {
        // Only the code parameter is read here, so any appid, secret or grant_type passes.
        // WeChat's sns/oauth2/access_token checks appid and secret against the app's registration.
        // Its reply also carries a refresh_token, which this stub never issues.
        String unionId = wxCodes.remove(c.param("code", ""));
        JsonObject o = new JsonObject();
        if (unionId == null) {
            o.addProperty("errcode", 40029);
            o.addProperty("errmsg", "invalid code");
            return o;
        }
        String token = hex(24);
        // The random hex suffix gives the same union id a different openid on each exchange.
        // WeChat keeps one openid per user and app, so a client that compares openids across
        // logins will see a new one each time here.
        String openId = "o" + Integer.toHexString(unionId.hashCode()) + hex(6);
        wxTokens.put(token, new String[]{openId, unionId});
        o.addProperty("access_token", token);
        o.addProperty("expires_in", 7200);
        o.addProperty("openid", openId);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", unionId);
        return o;
    }

    /** sns/userinfo: the union id of an issued access token. */
    JsonObject wxUserInfo(Call c) {
        String[] t = wxTokens.get(c.param("access_token", ""));
        JsonObject o = new JsonObject();
        if (t == null || !t[0].equals(c.param("openid", t[0]))) {
            o.addProperty("errcode", 40001);
            o.addProperty("errmsg", "invalid credential, access_token is invalid or not latest");
            return o;
        }
        // The reply carries only openid, nickname (always the fixed placeholder) and unionid.
        // WeChat's sns/userinfo also returns profile fields such as sex, headimgurl and privilege,
        // so client code that reads those gets nothing from this stub.
        o.addProperty("openid", t[0]);
        o.addProperty("nickname", "微信用户");
        o.addProperty("unionid", t[1]);
        return o;
    }

    /** client3/updatepass (legacy state style): body {uid, pass, oldPass}. */
    JsonObject updatePass(Call c) {
        User u = user(c);
        if (u == null) {
            return Replies.stateFail("登录已失效，请重新登录");
        }
        String old = str(c.json, "oldPass");
        if (!u.md5.isEmpty() && !u.md5.equalsIgnoreCase(old)) {
            return Replies.stateFail("原密码错误");
        }
        String pass = str(c.json, "pass");
        if (pass.isEmpty()) {
            return Replies.stateFail("新密码不能为空");
        }
        u.md5 = pass;
        return Replies.stateOk();
    }

    /** user/config: multipart parts notify_invite_email / notify_invite_sms set; the reply reads back. */
    JsonObject config(Call c) {
        User u = user(c);
        if (u == null) {
            return Replies.fail("请先登录");
        }
        for (String k : new String[]{"notify_invite_email", "notify_invite_sms"}) {
            String v = c.form.containsKey(k) ? c.form.get(k) : c.query.get(k);
            if (v != null && !v.isEmpty()) {
                u.config.addProperty(k, "0".equals(v.trim()) ? 0 : 1);
            }
        }
        return Replies.data(u.config.deepCopy());
    }

    /** user/user-info?ids=1,2: public names and faces. */
    JsonObject userInfo(Call c) {
        JsonArray data = new JsonArray();
        for (String id : c.param("ids", "").split(",")) {
            try {
                User u = users.get(Integer.parseInt(id.trim()));
                if (u != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", u.id);
                    o.addProperty("name", u.name());
                    o.addProperty("avatar", str(u.profile, "faceLargeFullUrl"));
                    data.add(o);
                }
            } catch (NumberFormatException ignored) {
                // skipped
            }
        }
        return Replies.data(data);
    }

    void setFace(User u, String url) {
        u.profile.addProperty("faceLargeFullUrl", url);
    }

    /** The account object of the login-style replies. */
    JsonObject account(User u, String token, String message) {
        JsonObject o = Replies.ok(message);
        o.addProperty("user_id", u.id);
        o.addProperty("auth", token);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        o.addProperty("isEmailBind", !u.email.isEmpty());
        o.addProperty("isPhoneBind", !u.phone.isEmpty());
        o.addProperty("infoFlag", u.infoFlag);
        o.addProperty("isNameChange", u.nameChanged);
        o.addProperty("zone", u.zone != null ? u.zone : "wh");
        o.add("info", info(u));
        return o;
    }

    JsonObject info(User u) {
        JsonObject p = u.profile;
        JsonObject i = new JsonObject();
        i.addProperty("name", str(p, "name"));
        i.addProperty("faceLargeFullUrl", str(p, "faceLargeFullUrl"));
        i.addProperty("universityName", str(p, "college_name"));
        i.addProperty("college_name", str(p, "college_name"));
        int degree = toInt(str(p, "degree"));
        i.addProperty("degree", degree);
        i.addProperty("degreeName", degree > 0 && degree < DEGREES.length ? DEGREES[degree] : "");
        i.addProperty("major", str(p, "major"));
        i.addProperty("majorName", str(p, "major_name"));
        String grad = str(p, "graduation_date");
        i.addProperty("graduation_date", grad);
        i.addProperty("graduationName", grad.length() >= 4 ? grad.substring(0, 4) + "届" : "");
        i.addProperty("phone", u.phone);
        i.addProperty("email", u.email);
        i.addProperty("sex", toInt(str(p, "sex")));
        return i;
    }

    // ---- helpers ----

    private User newUser() {
        User u = new User(nextId++);
        users.put(u.id, u);
        return u;
    }

    private String issueToken(User u) {
        String token = hex(32);
        tokens.put(token, u.id);
        return token;
    }

    private void newCode(String key) {
        codes.put(key, String.format("%06d", random.nextInt(1000000)));
    }

    private boolean checkCode(String key, String rc) {
        String code = key == null ? null : codes.get(key);
        return code != null && rc != null && code.equals(rc.trim());
    }

    private User byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    List<User> all() {
        return new ArrayList<>(users.values());
    }

    private String hex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(Character.forDigit(random.nextInt(16), 16));
        }
        return b.toString();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
