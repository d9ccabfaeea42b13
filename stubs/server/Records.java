/*
 * Replacement server of this app (a stand-in for its real backend): the seed records, read from
 * the class-path resource /server/records.json (stubs/server/records.json). Dates are kept in the
 * file as day offsets from today ("day", "time"), so talks, fairs and postings stay current; they
 * are turned into the "yyyy-MM-dd HH:mm:ss" fields the app reads when the records are loaded.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

final class Records {
    private final JsonObject root;

    Records() {
        try (InputStream in = Records.class.getResourceAsStream("/server/records.json")) {
            if (in == null) {
                throw new IllegalStateException("class-path resource /server/records.json is missing");
            }
            Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
            root = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        fillDates();
    }

    static String date(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private void fillDates() {
        for (String kind : new String[]{"xjh", "zph"}) {
            for (JsonElement e : list(kind)) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("holdtime", date(o.get("day").getAsInt()) + " " + o.get("time").getAsString() + ":00");
            }
        }
        for (JsonElement e : list("xyzp")) {
            JsonObject o = e.getAsJsonObject();
            String t = date(o.get("day").getAsInt()) + " 09:30:00";
            o.addProperty("active_time", t);
            o.addProperty("catchtime", t);
        }
        for (JsonElement e : list("sx")) {
            JsonObject o = e.getAsJsonObject();
            int day = o.get("day").getAsInt();
            o.addProperty("activeTime", date(day) + " 10:00:00");
            o.addProperty("expireTime", date(day + 30) + " 23:59:59");
        }
        for (JsonElement e : list("wechat")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("publish_time", date(o.get("day").getAsInt()) + " 08:00:00");
        }
        for (JsonElement e : list("zw")) {
            JsonObject o = e.getAsJsonObject();
            o.addProperty("end_time", date(30) + " 23:59:59");
        }
    }

    JsonArray list(String kind) {
        JsonElement e = root.get(kind);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonObject obj(String key) {
        JsonElement e = root.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The record of this kind whose "id" is the given id (string or number), or null. */
    JsonObject find(String kind, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : list(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id") && o.get("id").getAsString().equals(id.trim())) {
                return o;
            }
        }
        return null;
    }

    /** A university by id, else by name. */
    JsonObject university(String id, String name) {
        JsonObject u = find("universities", id);
        if (u == null && name != null && !name.isEmpty()) {
            for (JsonElement e : list("universities")) {
                if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return u;
    }

    String cityName(String code) {
        for (JsonElement e : list("cities")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equals(code)) {
                return c.get("name").getAsString();
            }
        }
        return code;
    }
}
