/*
 * Replacement server of this app (a stand-in for its real backend): the content endpoints over
 * the seed records: lists that filter by the params each list sends and page them, details,
 * home and discovery data, constants and filters, favourites and stars, votes, share info,
 * version check, feedback and the splash ad.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * Answers the app's content requests from the seed data in Records, building Gson replies through
 * Replies and finding the caller with Accounts.user. A list request runs filter, which scans one
 * record list and drops rows by keyword, by the myzone favourites view and by per-kind params,
 * where an empty value, 0, all or 00 means no filter; it then sorts by a time field, and list cuts
 * pages of 30 rows, or 20 for sx, shaping each row with listItem. Most detail replies work on a
 * deepCopy of the record, but mjfxView and putArticle change the stored record's count and vote
 * fields in place. Favourites are held in memory in a per-user LinkedHashMap keyed by record kind
 * and id, shared by save, putArticle, isSaved and the saved marks, and saveList reverses its
 * insertion order. Feedback is also kept in memory, and the ad reply has no entries when splashOn
 * is false.
 */
final class Content {
    static final int PAGE_SIZE = 30;
    static final int SX_PAGE_SIZE = 20;

    private final Records records;
    private final Accounts accounts;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    /** userId -> ("recordKind:id" -> saved entry). */
    private final Map<Integer, LinkedHashMap<String, JsonObject>> saves = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    boolean splashOn = true;

    Content(Records records, Accounts accounts, String baseUrl) {
        this.records = records;
        this.accounts = accounts;
        this.baseUrl = baseUrl;
    }

    // ---------------------------------------------------------------- lists

    /** xjh/list, zph/list, xyzp/list, sx/list, mjfx/list, bszt/list, xyzp/brand-list, mjfx/wechat-article. */
    JsonObject list(Call c, String kind, boolean brand) {
        Accounts.User u = accounts.user(c);
        List<JsonObject> hits = filter(c, kind, brand, u);
        int size = "sx".equals(kind) ? SX_PAGE_SIZE : PAGE_SIZE;
        int page = Math.max(1, c.intParam("page", 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            data.add(listItem(kind, hits.get(i), u));
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", data);
        JsonArray saved = new JsonArray();
        if (u != null) {
            for (JsonObject s : userSaves(u).values()) {
                if (kind.equals(recordKind(s.get("kind").getAsString()))) {
                    saved.add(toIntOrString(s.get("iid").getAsString()));
                }
            }
        }
        o.add("saveObject", saved);
        o.addProperty("topAdCount", 0);
        o.addProperty("total", hits.size());
        return o;
    }

    /** mjfx (recommend, legacy state style): the mjfx list filters, info:[items]. */
    JsonObject mjfxRecommend(Call c) {
        JsonObject list = list(c, "mjfx", false);
        JsonObject o = Replies.stateOk();
        o.add("info", list.get("data"));
        return o;
    }

    /** mjfx/panel/{industryId}: years and companies that have posts in that industry. */
    JsonObject mjfxPanel(String industryId) {
        JsonArray years = new JsonArray();
        JsonArray companys = new JsonArray();
        List<String> seenYears = new ArrayList<>();
        List<String> seenCompanies = new ArrayList<>();
        for (JsonElement e : records.list("mjfx")) {
            JsonObject m = e.getAsJsonObject();
            if (!industryId.equals("0") && !industryId.equals(s(m, "type"))) {
                continue;
            }
            if (!seenYears.contains(s(m, "year"))) {
                seenYears.add(s(m, "year"));
            }
            if (!seenCompanies.contains(s(m, "company"))) {
                seenCompanies.add(s(m, "company"));
            }
        }
        seenYears.sort(Comparator.reverseOrder());
        for (String y : seenYears) {
            years.add(y);
        }
        for (String id : seenCompanies) {
            JsonObject co = records.find("companies", id);
            if (co != null) {
                JsonObject x = new JsonObject();
                x.addProperty("id", id);
                x.addProperty("name", s(co, "shortname"));
                companys.add(x);
            }
        }
        JsonObject o = new JsonObject();
        o.add("years", years);
        o.add("companys", companys);
        return o;
    }

    private List<JsonObject> filter(Call c, String kind, boolean brand, Accounts.User u) {
        List<JsonObject> out = new ArrayList<>();
        String key = c.anyParam("key", "keyword");
        String listKind = c.param("kind", "");
        String today = LocalDate.now().toString();
        for (JsonElement e : records.list(kind)) {
            JsonObject r = e.getAsJsonObject();
            if ("myzone".equals(listKind) && (u == null || !isSaved(u, kind, s(r, "id")))) {
                continue;
            }
            if (key != null && !containsText(r, key)) {
                continue;
            }
            boolean keep = true;
            switch (kind) {
                case "xjh":
                case "zph": {
                    String zone = c.param("zone", "");
                    if (!isAll(zone) && !zone.equals(s(r, "zone"))) {
                        keep = false;
                    }
                    String univ = c.param("univ_id", "");
                    if (!isAll(univ) && !inList(univ, s(r, "univ_id"))) {
                        keep = false;
                    }
                    String day = s(r, "holdtime").substring(0, 10);
                    if ("after".equals(listKind) && day.compareTo(today) < 0
                            || "before".equals(listKind) && day.compareTo(today) >= 0
                            || "today".equals(listKind) && !day.equals(today)
                            || "ignore".equals(listKind) && !"1".equals(s(r, "iscancel"))) {
                        keep = false;
                    }
                    break;
                }
                case "xyzp": {
                    String city = c.param("city", "");
                    if (brand) {
                        String industry = c.param("industry", "");
                        keep = isAll(industry) || industry.equals(s(r, "industry")) || industry.equals(s(r, "trade"));
                        break;
                    }
                    if (!isAll(city) && !anyIn(city, r.getAsJsonArray("infocity"))) {
                        keep = false;
                    }
                    String trade = c.param("trade", "");
                    if (!isAll(trade) && !trade.equals(s(r, "trade")) && !anyIn(trade, r.getAsJsonArray("positionIds"))) {
                        keep = false;
                    }
                    String type = c.param("type", "");
                    if (!isAll(type) && !type.equals(s(r, "type")) && !containsText(r, type)) {
                        keep = false;
                    }
                    break;
                }
                case "sx": {
                    String city = c.param("city", "");
                    if (!isAll(city) && !"全国".equals(city) && !inList(city, s(r, "city"))) {
                        keep = false;
                    }
                    String cat = c.param("category", "");
                    if (!isAll(cat) && !cat.equals(s(r, "category")) && !cat.equals(s(r, "kind_id"))) {
                        keep = false;
                    }
                    // type: the recruitment screen's tags (互联网, 金融 …), any of which names the trade
                    String tags = c.param("type", "");
                    if (!isAll(tags) && Arrays.stream(tags.split("[,;]")).noneMatch(s(r, "tradeName")::contains)) {
                        keep = false;
                    }
                    keep &= optionMatches(c, "days_a_week", r, "days")
                            && optionMatches(c, "salary", r, "salary")
                            && optionMatches(c, "education", r, "education")
                            && optionMatches(c, "can_regular", r, "canRegular");
                    break;
                }
                case "mjfx":
                case "bszt": {
                    for (String p : new String[]{"type", "subtype", "workcategory", "year"}) {
                        String v = c.param(p, "");
                        if (!isAll(v) && !v.equals(s(r, p))) {
                            keep = false;
                        }
                    }
                    String company = c.param("company", "");
                    if (!isAll(company) && !company.equals(s(r, "company")) && !containsText(r, company)) {
                        keep = false;
                    }
                    break;
                }
                case "wechat": {
                    String type = c.param("type", "");
                    if (!isAll(type) && !inList(s(r, "type"), type)) {
                        keep = false;
                    }
                    break;
                }
                default:
                    break;
            }
            if (keep) {
                out.add(r);
            }
        }
        if ("xjh".equals(kind) || "zph".equals(kind)) {
            Comparator<JsonObject> byTime = Comparator.comparing(r -> s(r, "holdtime"));
            out.sort("before".equals(listKind) ? byTime.reversed() : byTime);
        } else if ("xyzp".equals(kind)) {
            out.sort(Comparator.comparing((JsonObject r) -> s(r, "active_time")).reversed());
        } else if ("sx".equals(kind)) {
            out.sort(Comparator.comparing((JsonObject r) -> s(r, "activeTime")).reversed());
        } else if ("wechat".equals(kind)) {
            out.sort(Comparator.comparing((JsonObject r) -> s(r, "publish_time")).reversed());
        }
        return out;
    }

    private static boolean optionMatches(Call c, String param, JsonObject r, String field) {
        String v = c.param(param, "");
        return isAll(v) || v.equals(s(r, field));
    }

    /** A list row: the record without its detail-only fields, with the user's saved marks. */
    private JsonObject listItem(String kind, JsonObject r, Accounts.User u) {
        JsonObject o = r.deepCopy();
        o.remove("content");
        o.remove("descriptionText");
        boolean saved = u != null && isSaved(u, kind, s(r, "id"));
        o.addProperty("isSaved", saved);
        if ("sx".equals(kind)) {
            o.addProperty("collect", saved);
        } else if ("mjfx".equals(kind)) {
            o.addProperty("isStar", saved);
        } else if ("xyzp".equals(kind)) {
            o.addProperty("kind", "xyzp");
        } else if ("wechat".equals(kind)) {
            o.addProperty("web", s(r, "article_url"));
        }
        if (!o.has("title")) {
            o.addProperty("title", titleOf(r));
        }
        if (!o.has("web")) {
            o.addProperty("web", "http://m.internship.example/" + kind + "/" + s(r, "id"));
        }
        if (!o.has("curl")) {
            o.addProperty("curl", "");
        }
        if (!o.has("isExpired")) {
            o.addProperty("isExpired", false);
        }
        return o;
    }

    // ---------------------------------------------------------------- details

    /** xjh/view, zph/view (no status check in the app; data:{...}). */
    JsonObject talkView(Call c, String kind) {
        JsonObject r = records.find(kind, c.param("id"));
        if (r == null) {
            return Replies.fail("没有数据");
        }
        Accounts.User u = accounts.user(c);
        JsonObject d = r.deepCopy();
        d.addProperty("isSaved", u != null && isSaved(u, kind, s(r, "id")));
        d.addProperty("title", s(r, "company"));
        d.addProperty("universityName", s(r, "name"));
        if (!d.has("applyUrl")) {
            d.addProperty("applyUrl", "");
        }
        if (d.has("chatGroup") && !d.get("chatGroup").isJsonNull()) {
            JsonObject g = new JsonObject();
            g.addProperty("id", d.get("chatGroup").getAsInt());
            d.add("chatGroup", g);
        } else {
            d.add("chatGroup", com.google.gson.JsonNull.INSTANCE);
        }
        String companyId = s(r, "company_id");
        d.add("positions", positionsOf(companyId));
        JsonArray talks = new JsonArray();
        for (JsonElement e : records.list("xjh")) {
            JsonObject x = e.getAsJsonObject();
            if (!companyId.isEmpty() && companyId.equals(s(x, "company_id")) && !s(x, "id").equals(s(r, "id"))) {
                talks.add(companyTalk(x));
            }
        }
        d.add("xjhs", talks);
        d.add("albums", albums(kind + s(r, "id")));
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", d);
        return o;
    }

    /** xyzp/view, zpxx/view (status style). */
    JsonObject xyzpView(Call c) {
        JsonObject r = records.find("xyzp", c.param("id"));
        if (r == null) {
            return Replies.fail("没有数据");
        }
        Accounts.User u = accounts.user(c);
        JsonObject d = r.deepCopy();
        d.addProperty("isSaved", u != null && isSaved(u, "xyzp", s(r, "id")));
        d.add("albums", albums("xyzp" + s(r, "id")));
        d.add("positions", positionsOf(s(r, "company_id")));
        JsonArray names = new JsonArray();
        for (JsonElement p : d.getAsJsonArray("positions")) {
            names.add(s(p.getAsJsonObject(), "name"));
        }
        d.add("infoposition", names);
        JsonArray other = new JsonArray();
        for (JsonElement e : records.list("xyzp")) {
            JsonObject x = e.getAsJsonObject();
            if (other.size() < 3 && s(x, "trade").equals(s(r, "trade")) && !s(x, "id").equals(s(r, "id"))) {
                other.add(listItem("xyzp", x, u));
            }
        }
        d.add("otherXyzp", other);
        return Replies.data(d);
    }

    /** sx/view (status style). */
    JsonObject sxView(Call c) {
        JsonObject r = records.find("sx", c.param("id"));
        if (r == null) {
            return Replies.fail("没有数据");
        }
        Accounts.User u = accounts.user(c);
        JsonObject d = r.deepCopy();
        boolean saved = u != null && isSaved(u, "sx", s(r, "id"));
        d.addProperty("collect", saved);
        d.addProperty("isSaved", saved);
        JsonObject co = records.find("companies", s(r, "company_id"));
        d.addProperty("companyIntro", co == null ? "" : s(co, "intro"));
        return Replies.data(d);
    }

    /** sx/company-info: the company and its internships. */
    JsonObject sxCompanyInfo(Call c) {
        JsonObject co = records.find("companies", c.param("id"));
        if (co == null) {
            return Replies.fail("没有数据");
        }
        Accounts.User u = accounts.user(c);
        JsonObject info = new JsonObject();
        info.addProperty("id", s(co, "id"));
        info.addProperty("shortname", s(co, "shortname"));
        info.addProperty("fullname", s(co, "zh_fullname"));
        info.addProperty("logo", s(co, "logoUrl"));
        info.addProperty("short_intro", s(co, "short_intro"));
        info.addProperty("city", s(co, "locationName"));
        info.addProperty("trade_name", s(co, "tradeTypeName"));
        info.addProperty("worker_number", s(co, "workerNumberName"));
        info.addProperty("intro", s(co, "intro"));
        info.addProperty("homepage", s(co, "homepage"));
        info.addProperty("tags", s(co, "tags"));
        JsonArray positions = new JsonArray();
        for (JsonElement e : records.list("sx")) {
            if (s(e.getAsJsonObject(), "company_id").equals(s(co, "id"))) {
                positions.add(listItem("sx", e.getAsJsonObject(), u));
            }
        }
        JsonObject d = new JsonObject();
        d.add("companyInfo", info);
        d.add("positionInfo", positions);
        return Replies.data(d);
    }

    /** mjfx/view (legacy state style): the post, its HTML encoded as the app decodes it. */
    JsonObject mjfxView(Call c) {
        JsonObject r = records.find("mjfx", c.param("id"));
        if (r == null) {
            return Replies.stateFail("没有数据");
        }
        Accounts.User u = accounts.user(c);
        JsonObject info = r.deepCopy();
        info.remove("content");
        info.addProperty("encodeInfo", encodeInfo(s(r, "content")));
        info.addProperty("isStar", u != null && isSaved(u, "mjfx", s(r, "id")));
        r.addProperty("count", r.get("count").getAsInt() + 1);
        JsonObject o = Replies.stateOk();
        o.add("info", info);
        return o;
    }

    /** client3/article?source=gs|zw|xjh|zph|…&id (legacy state style). */
    JsonObject article(Call c, Resumes resumes) {
        String source = c.param("source", "");
        String id = c.param("id");
        Accounts.User u = accounts.user(c);
        String kind = recordKind(source);
        JsonObject r = records.find(kind, id);
        if (r == null) {
            return Replies.stateFail("没有数据");
        }
        boolean saved = u != null && isSaved(u, kind, id);
        JsonObject info = r.deepCopy();
        info.addProperty("issave", saved);
        info.addProperty("isSaved", saved);
        if ("companies".equals(kind)) {
            info.addProperty("title", s(r, "zh_fullname"));
            JsonArray zws = new JsonArray();
            JsonArray names = new JsonArray();
            JsonArray cities = new JsonArray();
            for (JsonElement e : records.list("zw")) {
                JsonObject z = e.getAsJsonObject();
                if (s(z, "company_id").equals(id)) {
                    zws.add(zwItem(z));
                    names.add(s(z, "name"));
                    for (String city : s(z, "cities").split(",")) {
                        if (!cities.contains(new JsonPrimitive(city))) {
                            cities.add(city);
                        }
                    }
                }
            }
            info.add("positions", zws);
            info.add("positionNames", names);
            info.add("positionCities", cities);
            JsonArray talks = new JsonArray();
            for (JsonElement e : records.list("xjh")) {
                if (s(e.getAsJsonObject(), "company_id").equals(id)) {
                    talks.add(companyTalk(e.getAsJsonObject()));
                }
            }
            info.add("xjhs", talks);
            info.add("albums", albums("gs" + id));
        } else if ("zw".equals(kind)) {
            info = zwItem(r);
            info.addProperty("issave", saved);
            info.addProperty("isSaved", saved);
            JsonObject co = records.find("companies", s(r, "company_id"));
            info.addProperty("intro", co == null ? "" : s(co, "intro"));
            info.addProperty("logo", co == null ? "" : s(co, "logoUrl"));
            info.addProperty("issubmited", u != null && resumes.hasPost(u, "zw", id));
            JsonArray others = new JsonArray();
            for (JsonElement e : records.list("zw")) {
                JsonObject z = e.getAsJsonObject();
                if (s(z, "company_id").equals(s(r, "company_id")) && !s(z, "id").equals(id)) {
                    others.add(zwItem(z));
                }
            }
            info.add("zw", others);
        } else {
            info.addProperty("title", s(r, info.has("title") ? "title" : "company"));
        }
        JsonObject o = Replies.stateOk();
        o.add("info", info);
        return o;
    }

    private JsonObject zwItem(JsonObject z) {
        JsonObject o = z.deepCopy();
        o.addProperty("title", s(z, "name"));
        o.addProperty("city", s(z, "cities"));
        return o;
    }

    private JsonArray positionsOf(String companyId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : records.list("zw")) {
            JsonObject z = e.getAsJsonObject();
            if (s(z, "company_id").equals(companyId)) {
                JsonObject p = new JsonObject();
                p.addProperty("id", s(z, "id"));
                p.addProperty("name", s(z, "name"));
                p.addProperty("cities", s(z, "cities"));
                p.addProperty("type", z.get("type").getAsInt());
                p.addProperty("is_email", z.get("is_email").getAsBoolean());
                p.addProperty("postUrl", "http://jobs.company" + companyId + ".example/apply/" + s(z, "id"));
                a.add(p);
            }
        }
        return a;
    }

    private static JsonObject companyTalk(JsonObject x) {
        JsonObject t = new JsonObject();
        t.addProperty("id", s(x, "id"));
        t.addProperty("holdtime", s(x, "holdtime"));
        t.addProperty("universityName", s(x, "name"));
        t.addProperty("address", s(x, "address"));
        t.addProperty("univ_id", x.get("univ_id").getAsInt());
        t.addProperty("company", s(x, "company"));
        return t;
    }

    private static JsonArray albums(String seed) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("thumbSmallUrl", "http://img.internship.example/album/" + seed + "-" + i + "-s.jpg");
            p.addProperty("thumbLargeUrl", "http://img.internship.example/album/" + seed + "-" + i + "-l.jpg");
            a.add(p);
        }
        return a;
    }

    /**
     * The mjfx article encoding the app decodes (InfoDetailFragment.decodeInfo): 12-char head,
     * 4-char salt, Base64 (no padding) of RC4 over 26 header bytes + zlib(UTF-8 HTML), 20-char tail;
     * RC4 key = k1 + md5(k1 + salt), k1 = md5((tail + head)[0:16]).
     */
    String encodeInfo(String html) {
        String head = hex(12), salt = hex(4), tail = hex(20);
        String k1 = md5(tail.substring(0, 16));
        String key = k1 + md5(k1 + salt);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(new byte[26], 0, 26);
        Deflater d = new Deflater();
        d.setInput(html.getBytes(StandardCharsets.UTF_8));
        d.finish();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            plain.write(buf, 0, d.deflate(buf));
        }
        d.end();
        byte[] data = plain.toByteArray();
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + key.charAt(i % key.length())) % 256;
            int t = box[i];
            box[i] = box[j];
            box[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int m = 0, i = 0, j = 0; m < data.length; m++) {
            i = (i + 1) % 256;
            j = (j + box[i]) % 256;
            int t = box[i];
            box[i] = box[j];
            box[j] = t;
            out[m] = (byte) (data[m] ^ box[(box[i] + box[j]) % 256]);
        }
        return head + salt + Base64.getEncoder().withoutPadding().encodeToString(out) + tail;
    }

    // ---------------------------------------------------------------- home, discovery, constants

    JsonObject universities() {
        JsonObject part = new JsonObject();
        JsonArray keys = new JsonArray();
        JsonObject names = new JsonObject();
        for (JsonElement e : records.list("cities")) {
            JsonObject city = e.getAsJsonObject();
            keys.add(s(city, "code"));
            names.addProperty(s(city, "code"), s(city, "name"));
        }
        part.add("key", keys);
        part.add("data", names);
        JsonObject uni = new JsonObject();
        uni.add("data", records.list("universities").deepCopy());
        JsonObject o = Replies.stateOk();
        o.addProperty("status", "success");
        o.add("part", part);
        o.add("uni", uni);
        return o;
    }

    /** common/const: the requested keys ("keys", or "type" as ConstRequest writes it); all without. */
    JsonObject constants(Call c) {
        JsonObject all = records.obj("const");
        JsonObject o = Replies.ok("");
        String keys = c.anyParam("keys", "type");
        List<String> wanted = new ArrayList<>();
        if (keys == null) {
            wanted.addAll(all.keySet());
            wanted.add("university");
        } else {
            for (String k : keys.split(",")) {
                wanted.add(k.trim());
            }
        }
        for (String k : wanted) {
            if ("university".equals(k)) {
                JsonArray unis = new JsonArray();
                for (JsonElement e : records.list("universities")) {
                    JsonObject u = e.getAsJsonObject();
                    if ("00".equals(s(u, "type"))) {
                        continue;
                    }
                    JsonObject x = new JsonObject();
                    x.addProperty("id", s(u, "id"));
                    x.addProperty("name", s(u, "name"));
                    x.addProperty("zone", s(u, "type"));
                    x.addProperty("short", s(u, "short"));
                    unis.add(x);
                }
                o.add("university", unis);
            } else if ("sx".equals(k)) {
                o.add("data", records.obj("sxFilter").deepCopy());
            } else if ("test".equals(k)) {
                for (Map.Entry<String, JsonElement> e : records.obj("xyzpFilter").entrySet()) {
                    o.add(e.getKey(), e.getValue().deepCopy());
                }
            } else if (all.has(k)) {
                o.add(k, all.get(k).deepCopy());
            }
        }
        return o;
    }

    JsonObject sxFilterParams() {
        return Replies.data(records.obj("sxFilter").deepCopy());
    }

    JsonObject xyzpConstFilter() {
        JsonObject o = Replies.ok("");
        for (Map.Entry<String, JsonElement> e : records.obj("xyzpFilter").entrySet()) {
            o.add(e.getKey(), e.getValue().deepCopy());
        }
        return o;
    }

    JsonObject sxBanner() {
        JsonObject d = new JsonObject();
        d.add("banners", records.list("banners").deepCopy());
        d.add("link", records.list("bannerLinks").deepCopy());
        return Replies.data(d);
    }

    JsonObject discover(Call c) {
        Accounts.User u = accounts.user(c);
        JsonObject d = records.obj("discover");
        JsonObject o = Replies.ok("");
        o.add("hotArticle", d.get("hotArticle").deepCopy());
        JsonArray hotXjh = new JsonArray();
        String today = LocalDate.now().toString();
        List<JsonObject> talks = new ArrayList<>();
        for (JsonElement e : records.list("xjh")) {
            if (s(e.getAsJsonObject(), "holdtime").compareTo(today) >= 0) {
                talks.add(e.getAsJsonObject());
            }
        }
        talks.sort(Comparator.comparing(r -> s(r, "holdtime")));
        for (JsonObject x : talks.subList(0, Math.min(5, talks.size()))) {
            JsonObject h = new JsonObject();
            h.addProperty("id", x.get("id").getAsInt());
            h.addProperty("company", s(x, "company"));
            h.addProperty("logoUrl", s(x, "logoUrl"));
            h.addProperty("holdtime", s(x, "holdtime"));
            h.addProperty("address", s(x, "address"));
            h.addProperty("universityName", s(x, "name"));
            hotXjh.add(h);
        }
        o.add("hotXjh", hotXjh);
        o.add("jlcrList", d.get("jlcrList").deepCopy());
        JsonArray qzjy = new JsonArray();
        for (JsonElement e : records.list("wechat")) {
            if (qzjy.size() < 5) {
                qzjy.add(listItem("wechat", e.getAsJsonObject(), u));
            }
        }
        o.add("qzjyList", qzjy);
        JsonArray bszt = new JsonArray();
        for (JsonElement e : records.list("bszt")) {
            if (bszt.size() < 5) {
                bszt.add(listItem("bszt", e.getAsJsonObject(), u));
            }
        }
        o.add("bsztList", bszt);
        o.add("zycpList", d.get("zycpList").deepCopy());
        return o;
    }

    JsonObject hotSearch(Call c) {
        JsonObject h = records.obj("hotSearch");
        String source = c.param("source", "default");
        return Replies.data((h.has(source) ? h.get(source) : h.get("default")).deepCopy());
    }

    /** ad/mobile-splash (and mobile-homepage): entries keyed by date, today's first. */
    JsonObject ad(String what) {
        JsonObject o = Replies.ok("");
        if (!splashOn) {
            return o;
        }
        JsonObject sp = records.obj("splash");
        for (int day = 0; day <= 1; day++) {
            String date = Records.date(day);
            JsonObject a = new JsonObject();
            a.addProperty("imageUrl", baseUrl + "/ad/" + what + "-" + date + ".png");
            a.addProperty("title", s(sp, "title"));
            a.addProperty("url", s(sp, "url"));
            o.add(date, a);
        }
        return o;
    }

    JsonObject checkVersion(Call c) {
        JsonObject v = records.obj("version");
        String current = c.param("appver", "0");
        boolean newer = compareVersions(s(v, "version"), current) > 0;
        JsonObject o = Replies.ok(newer ? "发现新版本" : "已是最新版本");
        o.addProperty("need_update", newer ? 1 : 0);
        o.addProperty("force_update", newer ? v.get("force_update").getAsInt() : 0);
        o.addProperty("version", s(v, "version"));
        o.addProperty("url", s(v, "url"));
        return o;
    }

    JsonObject feedback(Call c) {
        String message = c.param("message", "");
        if (message.trim().isEmpty()) {
            return Replies.fail("反馈内容不能为空");
        }
        Accounts.User u = accounts.user(c);
        JsonObject f = new JsonObject();
        f.addProperty("user_id", u == null ? 0 : u.id);
        f.addProperty("message", message);
        f.addProperty("time", now());
        feedback.add(f);
        return Replies.ok("感谢你的反馈");
    }

    List<JsonObject> feedbackList() {
        return feedback;
    }

    JsonObject shareInfo(Call c) {
        String kind = c.param("kind", "");
        String id = c.param("info_id");
        JsonObject r = records.find(recordKind(kind), id);
        if (r == null) {
            return Replies.fail("没有数据");
        }
        JsonObject o = Replies.ok("");
        o.addProperty("title", titleOf(r));
        o.addProperty("desc", s(r, "company").isEmpty() ? "来自实习校招的分享" : s(r, "company") + " | " + titleOf(r));
        String icon = s(r, "logoUrl").isEmpty() ? s(r, "imageUrl") : s(r, "logoUrl");
        o.addProperty("iconUrl", icon.isEmpty() ? baseUrl + "/img/share-icon.png" : icon);
        o.addProperty("shareUrl", "http://m.internship.example/" + kind + "/" + id);
        return o;
    }

    // ---------------------------------------------------------------- favourites

    /** home/save?action=add|del&info_id&kind&category. */
    JsonObject save(Call c) {
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.fail("请先登录");
        }
        String kind = c.param("kind", "");
        String id = c.param("info_id");
        JsonObject r = records.find(recordKind(kind), id);
        if (r == null) {
            return Replies.fail("没有数据");
        }
        if ("del".equals(c.param("action"))) {
            userSaves(u).remove(recordKind(kind) + ":" + id);
            return Replies.ok("已取消收藏");
        }
        addSave(u, kind, c.param("category", kind), r);
        return Replies.ok("收藏成功");
    }

    /** PUT {mjfx|bszt}/{id}: toggleStar=0|1 (legacy style), or up=1 / down=1 votes on mjfx. */
    JsonObject putArticle(Call c, String kind, String id) {
        JsonObject r = records.find(kind, id);
        if (r == null) {
            return Replies.stateFail("没有数据");
        }
        if (c.form.containsKey("up") || c.form.containsKey("down")) {
            String field = c.form.containsKey("up") ? "up" : "down";
            r.addProperty(field, (r.has(field) ? r.get(field).getAsInt() : 0) + 1);
            JsonObject info = new JsonObject();
            info.addProperty("up", r.has("up") ? r.get("up").getAsInt() : 0);
            info.addProperty("down", r.has("down") ? r.get("down").getAsInt() : 0);
            JsonObject o = Replies.stateOk();
            o.add("info", info);
            return o;
        }
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.stateFail("请先登录");
        }
        String star = c.param("toggleStar", "1");
        if ("0".equals(star)) {
            userSaves(u).remove(kind + ":" + id);
        } else {
            addSave(u, kind, kind, r);
        }
        return Replies.stateOk();
    }

    /** home/save-list: the user's favourites, newest first. */
    JsonObject saveList(Call c) {
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.fail("请先登录");
        }
        List<JsonObject> all = new ArrayList<>(userSaves(u).values());
        JsonArray data = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            data.add(all.get(i).deepCopy());
        }
        return Replies.data(data);
    }

    private void addSave(Accounts.User u, String kind, String category, JsonObject r) {
        String id = s(r, "id");
        JsonObject sv = new JsonObject();
        sv.addProperty("id", id);
        sv.addProperty("iid", id);
        sv.addProperty("kind", kind);
        sv.addProperty("category", category);
        sv.addProperty("title", titleOf(r));
        sv.addProperty("info", titleOf(r));
        sv.addProperty("url", "http://m.internship.example/" + kind + "/" + id);
        sv.addProperty("time", now());
        if ("sx".equals(kind)) {
            for (String f : new String[]{"imageUrl", "companyFullname", "city", "days_a_week", "salaryText", "activeTime"}) {
                sv.addProperty(f, s(r, f));
            }
        }
        userSaves(u).put(recordKind(kind) + ":" + id, sv);
    }

    boolean isSaved(Accounts.User u, String recordKind, String id) {
        return userSaves(u).containsKey(recordKind + ":" + id);
    }

    private LinkedHashMap<String, JsonObject> userSaves(Accounts.User u) {
        return saves.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    // ---------------------------------------------------------------- helpers

    /** The record list behind a category name of the app. */
    static String recordKind(String category) {
        switch (category == null ? "" : category) {
            case "zpxx":
            case "brand":
                return "xyzp";
            case "gs":
                return "companies";
            case "jobexp":
                return "wechat";
            default:
                return category == null ? "" : category;
        }
    }

    static String titleOf(JsonObject r) {
        for (String k : new String[]{"title", "company", "name", "zh_fullname"}) {
            if (!s(r, k).isEmpty()) {
                return s(r, k);
            }
        }
        return "";
    }

    static String s(JsonObject o, String k) {
        return Accounts.str(o, k);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isAll(String v) {
        return v == null || v.isEmpty() || "0".equals(v) || "all".equals(v) || "00".equals(v);
    }

    private static boolean inList(String commaList, String value) {
        for (String x : commaList.split("[,;]")) {
            if (x.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyIn(String commaList, JsonArray values) {
        if (values == null) {
            return false;
        }
        for (String x : commaList.split("[,;]")) {
            for (JsonElement v : values) {
                if (v.getAsString().equals(x.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean containsText(JsonObject r, String key) {
        String k = key.trim().toLowerCase();
        if (k.isEmpty()) {
            return true;
        }
        for (String f : new String[]{"title", "company", "name", "address", "universityShortName", "companyFullname",
                "companyShortname", "company_name", "work_name", "brandName", "venueName", "mp_name", "tradeName"}) {
            if (s(r, f).toLowerCase().contains(k)) {
                return true;
            }
        }
        for (String f : new String[]{"positionNames", "companys"}) {
            if (r.has(f) && r.get(f).toString().toLowerCase().contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static JsonPrimitive toIntOrString(String id) {
        try {
            return new JsonPrimitive(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(id);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Accounts.toInt(x[i]) : 0, q = i < y.length ? Accounts.toInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private String hex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(Character.forDigit(random.nextInt(16), 16));
        }
        return b.toString();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
