/*
 * Replacement server of this app (a stand-in for its real backend): the reply envelopes of its
 * contract: status style {"status":"success"|"error","message"} and the legacy state style
 * {"state":{"state":"ok"|"fail"},"exception":{"ex"}}.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Replies {
    private Replies() {
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", message);
        return o;
    }

    /** A success reply carrying its payload under "data". */
    static JsonObject data(JsonElement data) {
        JsonObject o = ok("");
        o.add("data", data);
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return o;
    }

    static JsonObject stateOk() {
        JsonObject o = new JsonObject();
        JsonObject s = new JsonObject();
        s.addProperty("state", "ok");
        o.add("state", s);
        return o;
    }

    static JsonObject stateFail(String ex) {
        JsonObject o = new JsonObject();
        JsonObject s = new JsonObject();
        s.addProperty("state", "fail");
        o.add("state", s);
        JsonObject e = new JsonObject();
        e.addProperty("ex", ex);
        o.add("exception", e);
        o.addProperty("message", ex);
        return o;
    }
}
