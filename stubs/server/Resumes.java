/*
 * Replacement server of this app (a stand-in for its real backend): resumes and submissions.
 * Each user's resumes are kept as the MyResumeItem objects that resume/view returns; resume/update
 * creates, copies, renames, deletes and sets the default resume, and edits its sections (what is
 * sent is stored and read back); face uploads are kept, and an uploaded attachment becomes a resume of
 * its own (type 2, named by the file, with a preview image served here); submit-resume and
 * client3/sendpost record submissions against a post quota, which home/post-list reads back.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Resumes {
    static final int QUOTA = 20;
    private static final String[] LIST_SECTIONS = {"educationInfo", "jobExperience", "projectExperience", "collegeJob",
            "practice", "otherInfo"};
    private static final String[] QUALITY_SECTIONS = {"languageAbility", "itAbility", "certificate", "character", "hobby"};

    private final Records records;
    private final Accounts accounts;
    private final Map<String, byte[]> uploads;
    private final Map<Integer, List<JsonObject>> resumes = new HashMap<>();
    private final Map<Integer, List<JsonObject>> posts = new HashMap<>();
    private final Map<Integer, Integer> quota = new HashMap<>();
    private int nextResumeId = 1001;
    private int nextItemId = 50001;
    private int nextPostId = 1;
    private int nextUpload = 1;

    Resumes(Records records, Accounts accounts, Map<String, byte[]> uploads) {
        this.records = records;
        this.accounts = accounts;
        this.uploads = uploads;
    }

    // ---------------------------------------------------------------- reads

    /** xz/resume-state: the resume list and the post quota (negative: default resume incomplete). */
    JsonObject resumeState(Call c) {
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.fail("请先登录");
        }
        List<JsonObject> list = of(u);
        JsonObject o = Replies.ok(list.isEmpty() ? "你还没有简历，请先创建简历" : "");
        o.add("resumes", summaries(list));
        JsonObject def = defaultResume(u);
        o.addProperty("resume_post_quota", def != null && !complete(def) ? -1 : quotaOf(u));
        return o;
    }

    /** resume/view: every resume of the user, whole. */
    JsonObject view(Call c) {
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.fail("请先登录");
        }
        JsonArray data = new JsonArray();
        for (JsonObject r : of(u)) {
            data.add(r.deepCopy());
        }
        return Replies.data(data);
    }

    JsonObject postList(Call c) {
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.fail("请先登录");
        }
        JsonArray data = new JsonArray();
        List<JsonObject> list = posts.getOrDefault(u.id, new ArrayList<>());
        for (int i = list.size() - 1; i >= 0; i--) {
            data.add(list.get(i).deepCopy());
        }
        return Replies.data(data);
    }

    boolean hasPost(Accounts.User u, String kind, String positionId) {
        for (JsonObject p : posts.getOrDefault(u.id, new ArrayList<>())) {
            if (kind.equals(Content.s(p, "kind")) && positionId.equals(Content.s(p, "position_id"))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- resume/update

    JsonObject update(Call c) {
        Accounts.User u = accounts.user(c);
        String section = c.param("section", "");
        if (u == null) {
            return Replies.fail("请先登录");
        }
        switch (section) {
            case "resume":
                return resumeOp(c, u);
            case "default_resume": {
                JsonObject r = find(u, c.param("id"));
                if (r == null) {
                    return Replies.fail("简历不存在");
                }
                for (JsonObject x : of(u)) {
                    x.addProperty("is_default", x == r ? 1 : 0);
                }
                return Replies.ok("已设为默认简历");
            }
            case "face":
                return face(c, u);
            case "custom":
                return attachment(c, u);
            default:
                return sectionEdit(c, u, section);
        }
    }

    private JsonObject resumeOp(Call c, Accounts.User u) {
        if (c.json.size() == 0) {
            JsonObject r = newResume(u, "我的简历" + (of(u).size() + 1));
            JsonObject o = Replies.ok("创建成功");
            o.addProperty("id", r.get("id").getAsInt());
            o.addProperty("resume_name", Content.s(r, "resume_name"));
            return o;
        }
        JsonObject r = find(u, c.param("id"));
        if (r == null) {
            return Replies.fail("简历不存在");
        }
        if ("1".equals(c.param("_delete"))) {
            of(u).remove(r);
            if (r.get("is_default").getAsInt() == 1 && !of(u).isEmpty()) {
                of(u).get(0).addProperty("is_default", 1);
            }
            return Replies.ok("删除成功");
        }
        String type = c.param("type", "");
        if ("rename".equals(type)) {
            String name = c.param("name", "").trim();
            if (name.isEmpty()) {
                return Replies.fail("简历名称不能为空");
            }
            r.addProperty("resume_name", name);
            return Replies.ok("重命名成功");
        }
        if ("copy".equals(type)) {
            JsonObject copy = r.deepCopy();
            int id = nextResumeId++;
            copy.addProperty("id", id);
            copy.addProperty("resume_name", Content.s(r, "resume_name") + "（副本）");
            copy.addProperty("is_default", 0);
            copy.getAsJsonObject("basicInfo").addProperty("id", id);
            renumber(copy, id);
            of(u).add(copy);
            JsonObject o = Replies.ok("复制成功");
            o.addProperty("id", id);
            o.addProperty("resume_name", Content.s(copy, "resume_name"));
            return o;
        }
        return Replies.fail("未知的操作");
    }

    private JsonObject sectionEdit(Call c, Accounts.User u, String section) {
        JsonObject b = c.json;
        JsonObject r = find(u, c.param("resume_id"));
        if (r == null && "basicInfo".equals(section)) {
            r = find(u, c.param("id"));
        }
        if (r == null) {
            return Replies.fail("简历不存在");
        }
        int resumeId = r.get("id").getAsInt();
        if ("basicInfo".equals(section) || "award".equals(section)) {
            JsonObject target = "award".equals(section) && r.get("award").isJsonObject() ? r.getAsJsonObject("award")
                    : "award".equals(section) ? new JsonObject() : r.getAsJsonObject("basicInfo");
            for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                if (!e.getKey().equals("resume_id") && !e.getKey().equals("_delete")
                        && !("basicInfo".equals(section) && (e.getKey().equals("id") || e.getKey().equals("user_id")))) {
                    target.add(e.getKey(), e.getValue());
                }
            }
            if ("award".equals(section)) {
                r.add("award", target);
            } else if (target.has("name")) {
                r.addProperty("name", Content.s(target, "name"));
            }
            return Replies.ok("保存成功");
        }
        for (String q : QUALITY_SECTIONS) {
            if (q.equals(section)) {
                JsonArray data = b.has("data") && b.get("data").isJsonArray() ? b.getAsJsonArray("data") : null;
                if (data == null) {
                    for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                        if (e.getValue().isJsonArray()) {
                            data = e.getValue().getAsJsonArray();
                        }
                    }
                }
                if (data == null) {
                    return Replies.fail("缺少数据");
                }
                r.getAsJsonObject("personalQuality").add(section, data.deepCopy());
                return Replies.ok("保存成功");
            }
        }
        for (String l : LIST_SECTIONS) {
            if (l.equals(section)) {
                JsonArray list = r.getAsJsonArray(section);
                if (b.has("data") && b.get("data").isJsonArray()) {
                    JsonArray fresh = new JsonArray();
                    for (JsonElement e : b.getAsJsonArray("data")) {
                        fresh.add(stamp(e.getAsJsonObject().deepCopy(), u, resumeId));
                    }
                    r.add(section, fresh);
                    return Replies.ok("保存成功");
                }
                String id = c.param("id", "0");
                JsonObject item = null;
                for (JsonElement e : list) {
                    if (Content.s(e.getAsJsonObject(), "id").equals(id)) {
                        item = e.getAsJsonObject();
                    }
                }
                if ("1".equals(c.param("_delete"))) {
                    if (item == null) {
                        return Replies.fail("记录不存在");
                    }
                    list.remove(item);
                    return Replies.ok("删除成功");
                }
                if (item != null) {
                    for (Map.Entry<String, JsonElement> e : b.entrySet()) {
                        item.add(e.getKey(), e.getValue());
                    }
                    item.addProperty("id", Integer.parseInt(id));
                    item.addProperty("resume_id", resumeId);
                    return Replies.ok("保存成功");
                }
                JsonObject fresh = stamp(b.deepCopy(), u, resumeId);
                fresh.remove("id");
                int newId = nextItemId++;
                fresh.addProperty("id", newId);
                list.add(fresh);
                JsonObject o = Replies.ok("保存成功");
                o.addProperty("new_id", newId);
                return o;
            }
        }
        return Replies.fail("未知的简历模块：" + section);
    }

    private JsonObject stamp(JsonObject item, Accounts.User u, int resumeId) {
        if (!item.has("id") || Accounts.toInt(Content.s(item, "id")) == 0) {
            item.addProperty("id", nextItemId++);
        }
        item.addProperty("resume_id", resumeId);
        item.addProperty("user_id", u.id);
        return item;
    }

    private JsonObject face(Call c, Accounts.User u) {
        Call.Part file = c.files.get("file");
        if (file == null || file.data.length == 0) {
            return Replies.fail("请选择图片");
        }
        String filename = u.id + "_" + (nextUpload++) + ".jpg";
        uploads.put("/user/face/" + filename, file.data);
        String url = "http://cdn1.example//user/face/" + filename;
        accounts.setFace(u, url);
        for (JsonObject r : of(u)) {
            r.getAsJsonObject("basicInfo").addProperty("faceLargeFullUrl", url);
        }
        JsonObject o = Replies.ok("上传成功");
        o.addProperty("filename", filename);
        return o;
    }

    private JsonObject attachment(Call c, Accounts.User u) {
        Call.Part file = c.files.get("file");
        if (file == null) {
            return Replies.fail("请选择文件");
        }
        JsonObject r = newResume(u, file.filename);
        int id = r.get("id").getAsInt();
        String path = "/resume/attachment/" + id + "/" + file.filename;
        uploads.put(path, file.data);
        r.addProperty("type", 2);
        r.addProperty("fileUrl", "http://api.internapp.example" + path);
        r.getAsJsonArray("previewImageUrls").add("http://api.internapp.example/resume/preview/" + id + "/1.png");
        JsonObject o = Replies.ok("上传成功");
        o.addProperty("id", id);
        o.addProperty("resume_name", file.filename);
        return o;
    }

    // ---------------------------------------------------------------- submissions

    /** {xyzp|sx|xjh|zpxx}/submit-resume. */
    JsonObject submit(Call c, String kind) {
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.fail("请先登录");
        }
        List<JsonObject> list = of(u);
        if (list.isEmpty()) {
            return Replies.fail("你还没有简历，请先创建简历");
        }
        JsonObject resume = find(u, c.param("resume_id"));
        if (resume == null) {
            if (list.size() == 1) {
                resume = list.get(0);
            } else {
                JsonObject o = Replies.fail("请选择要投递的简历");
                o.add("resumes", summaries(list));
                return o;
            }
        }
        if (!complete(resume)) {
            JsonObject o = Replies.fail("简历信息不完整，请先完善简历");
            o.addProperty("resume_post_quota", -1);
            return o;
        }
        JsonObject post = describe(c, kind);
        if (post == null) {
            return Replies.fail("职位不存在");
        }
        if (hasPost(u, kind, Content.s(post, "position_id"))) {
            return Replies.fail("你已投递过该职位");
        }
        if (quotaOf(u) <= 0) {
            return Replies.fail("今日投递次数已用完");
        }
        record(u, post, resume);
        JsonObject o = Replies.ok("投递成功");
        o.addProperty("resume_post_quota", quotaOf(u));
        return o;
    }

    /** client3/sendpost?iid&kind (legacy state style). */
    JsonObject sendPost(Call c) {
        Accounts.User u = accounts.user(c);
        if (u == null) {
            return Replies.stateFail("请先登录");
        }
        JsonObject resume = defaultResume(u);
        if (resume == null) {
            return Replies.stateFail("你还没有简历，请先创建简历");
        }
        String kind = c.param("kind", "zw");
        String iid = c.param("iid", "");
        JsonObject r = records.find(Content.recordKind(kind), iid);
        if (r == null) {
            return Replies.stateFail("职位不存在");
        }
        if (hasPost(u, kind, iid)) {
            return Replies.stateFail("你已投递过该职位");
        }
        if (quotaOf(u) <= 0) {
            return Replies.stateFail("今日投递次数已用完");
        }
        JsonObject post = new JsonObject();
        post.addProperty("kind", kind);
        post.addProperty("info_id", iid);
        post.addProperty("info_kind", kind);
        post.addProperty("position_id", iid);
        post.addProperty("positionName", Content.titleOf(r));
        JsonObject co = records.find("companies", Content.s(r, "company_id"));
        post.addProperty("companyName", co == null ? Content.s(r, "zh_fullname") : Content.s(co, "zh_fullname"));
        post.addProperty("logoUrl", co == null ? "" : Content.s(co, "logoUrl"));
        record(u, post, resume);
        JsonObject o = Replies.stateOk();
        JsonObject info = new JsonObject();
        info.addProperty("restTimes", quotaOf(u));
        o.add("info", info);
        return o;
    }

    /** The post's record fields for a submit-resume call, or null when nothing matches. */
    private JsonObject describe(Call c, String kind) {
        JsonObject post = new JsonObject();
        post.addProperty("kind", kind);
        String infoId = c.param("info_id", "");
        String positionId = c.param("position_id", "");
        JsonObject company = null;
        String positionName = c.param("position_name", "");
        if ("sx".equals(kind)) {
            JsonObject r = records.find("sx", positionId.isEmpty() ? infoId : positionId);
            if (r == null) {
                r = records.find("sx", infoId);
            }
            if (r == null) {
                return null;
            }
            positionId = Content.s(r, "id");
            infoId = infoId.isEmpty() ? positionId : infoId;
            positionName = Content.s(r, "title");
            company = records.find("companies", Content.s(r, "company_id"));
        } else if ("xyzp".equals(kind) || "zpxx".equals(kind)) {
            JsonObject r = records.find("xyzp", infoId);
            JsonObject z = records.find("zw", positionId);
            if (r == null && z == null) {
                return null;
            }
            if (r != null) {
                company = records.find("companies", Content.s(r, "company_id"));
            }
            if (z != null) {
                positionName = Content.s(z, "name");
                if (company == null) {
                    company = records.find("companies", Content.s(z, "company_id"));
                }
            }
            if (positionId.isEmpty()) {
                positionId = infoId + ":" + positionName;
            }
            if ("zpxx".equals(kind)) {
                post.addProperty("type", c.param("type", ""));
                post.addProperty("city", c.param("city", ""));
            }
        } else {
            JsonObject z = records.find("zw", positionId);
            if (z == null) {
                return null;
            }
            positionName = Content.s(z, "name");
            company = records.find("companies", Content.s(z, "company_id"));
        }
        post.addProperty("info_id", infoId);
        post.addProperty("info_kind", kind);
        post.addProperty("position_id", positionId);
        post.addProperty("positionName", positionName);
        post.addProperty("companyName", company == null ? "" : Content.s(company, "zh_fullname"));
        post.addProperty("logoUrl", company == null ? "" : Content.s(company, "logoUrl"));
        post.addProperty("origin", c.param("origin", ""));
        return post;
    }

    private void record(Accounts.User u, JsonObject post, JsonObject resume) {
        post.addProperty("id", nextPostId++);
        post.addProperty("resume_id", resume.get("id").getAsInt());
        post.addProperty("submit_time", Content.now());
        post.addProperty("status", 0);
        posts.computeIfAbsent(u.id, k -> new ArrayList<>()).add(post);
        quota.put(u.id, quotaOf(u) - 1);
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject newResume(Accounts.User u, String name) {
        int id = nextResumeId++;
        JsonObject info = accounts.info(u);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("resume_name", name);
        r.addProperty("name", Content.s(info, "name"));
        r.addProperty("is_default", of(u).isEmpty() ? 1 : 0);
        r.addProperty("type", 1);
        JsonObject basic = new JsonObject();
        basic.addProperty("id", id);
        basic.addProperty("user_id", u.id);
        basic.addProperty("name", Content.s(info, "name"));
        basic.addProperty("phone", u.phone);
        basic.addProperty("email", u.email);
        basic.addProperty("sex", info.get("sex").getAsInt());
        basic.addProperty("birth_date", "");
        basic.addProperty("politics_status", 0);
        basic.addProperty("origin", "");
        basic.addProperty("postcode", "");
        basic.addProperty("isNameCanChange", !u.nameChanged);
        basic.addProperty("faceLargeFullUrl", Content.s(info, "faceLargeFullUrl"));
        r.add("basicInfo", basic);
        JsonArray edu = new JsonArray();
        if (!Content.s(info, "college_name").isEmpty()) {
            JsonObject e = new JsonObject();
            e.addProperty("id", nextItemId++);
            e.addProperty("resume_id", id);
            e.addProperty("user_id", u.id);
            e.addProperty("college_name", Content.s(info, "college_name"));
            e.addProperty("major_name", Content.s(info, "majorName"));
            e.addProperty("major_type", Accounts.toInt(Content.s(info, "major")));
            e.addProperty("degree", info.get("degree").getAsInt());
            e.addProperty("rank", 0);
            e.addProperty("course", "");
            e.addProperty("detail", "");
            String grad = Content.s(info, "graduation_date");
            int year = grad.length() >= 4 ? Accounts.toInt(grad.substring(0, 4)) : 0;
            e.addProperty("start_time", year > 0 ? (year - 4) + "-09-01" : "");
            e.addProperty("end_time", grad);
            edu.add(e);
        }
        r.add("educationInfo", edu);
        for (String l : LIST_SECTIONS) {
            if (!r.has(l)) {
                r.add(l, new JsonArray());
            }
        }
        JsonObject pq = new JsonObject();
        for (String q : QUALITY_SECTIONS) {
            pq.add(q, new JsonArray());
        }
        r.add("personalQuality", pq);
        r.addProperty("award", "");
        r.add("previewImageUrls", new JsonArray());
        of(u).add(r);
        return r;
    }

    private void renumber(JsonObject r, int resumeId) {
        for (String l : LIST_SECTIONS) {
            for (JsonElement e : r.getAsJsonArray(l)) {
                e.getAsJsonObject().addProperty("id", nextItemId++);
                e.getAsJsonObject().addProperty("resume_id", resumeId);
            }
        }
    }

    private static boolean complete(JsonObject r) {
        JsonObject b = r.getAsJsonObject("basicInfo");
        return !Content.s(b, "name").isEmpty() && !Content.s(b, "phone").isEmpty();
    }

    private static JsonArray summaries(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject r : list) {
            JsonObject s = new JsonObject();
            s.addProperty("id", r.get("id").getAsInt());
            s.addProperty("resume_name", Content.s(r, "resume_name"));
            s.addProperty("is_default", r.get("is_default").getAsInt());
            a.add(s);
        }
        return a;
    }

    private JsonObject find(Accounts.User u, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject r : of(u)) {
            if (Content.s(r, "id").equals(id.trim())) {
                return r;
            }
        }
        return null;
    }

    private JsonObject defaultResume(Accounts.User u) {
        for (JsonObject r : of(u)) {
            if (r.get("is_default").getAsInt() == 1) {
                return r;
            }
        }
        return of(u).isEmpty() ? null : of(u).get(0);
    }

    private List<JsonObject> of(Accounts.User u) {
        return resumes.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private int quotaOf(Accounts.User u) {
        return quota.getOrDefault(u.id, QUOTA);
    }
}
