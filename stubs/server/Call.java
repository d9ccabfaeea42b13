/*
 * Replacement server of this app (a stand-in for its real backend, which cannot be had): one
 * parsed HTTP request. Query values are URL-decoded; a body is read as JSON, as multipart
 * form-data (text parts and file parts) or as a url-encoded form ("toggleStar=1", "up=1").
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

final class Call {
    /** A file part of a multipart body. */
    static final class Part {
        final String filename;
        final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private static final Pattern ENCODED = Pattern.compile("%[0-9A-Fa-f]{2}");

    final String method;
    final String path;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> form = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    final byte[] body;
    final JsonObject json;
    final HttpExchange exchange;

    Call(HttpExchange ex, String path) throws IOException {
        this.exchange = ex;
        this.method = ex.getRequestMethod().toUpperCase();
        this.path = path;
        parseForm(ex.getRequestURI().getRawQuery(), query);
        body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        JsonObject parsed = null;
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(type, ex.getRequestHeaders().getFirst("Content-Type"));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            int start = text.indexOf('{');
            if (start >= 0 && (type.contains("json") || text.trim().startsWith("{"))) {
                try {
                    JsonElement e = JsonParser.parseString(text.substring(start));
                    if (e.isJsonObject()) {
                        parsed = e.getAsJsonObject();
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: read below as a form
                }
            }
            if (parsed == null) {
                parseForm(text.trim(), form);
            }
        }
        json = parsed == null ? new JsonObject() : parsed;
    }

    /** The named value from the query, then a form part, then a top-level JSON string or number. */
    String param(String name) {
        String v = query.get(name);
        if (v == null) {
            v = form.get(name);
        }
        if (v == null && json.has(name) && json.get(name).isJsonPrimitive()) {
            v = json.get(name).getAsString();
        }
        return v;
    }

    String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** First non-empty value among the names (clients name some filters two ways). */
    String anyParam(String... names) {
        for (String n : names) {
            String v = param(n);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        // The JDK hands raw non-ASCII query bytes over as ISO-8859-1 characters.
        raw = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    /** Decodes once, and once more where the client had encoded a value before its URL did. */
    static String decode(String s) {
        try {
            String once = URLDecoder.decode(s, "UTF-8");
            if (ENCODED.matcher(once).find()) {
                try {
                    return URLDecoder.decode(once, "UTF-8");
                } catch (IllegalArgumentException e) {
                    return once;
                }
            }
            return once;
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(String lowerType, String type) {
        int b = lowerType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            readPart(start, next);
            pos = next;
        }
    }

    private void readPart(int start, int end) {
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headEnd = indexOf(body, sep, start);
        if (headEnd < 0 || headEnd > end) {
            return;
        }
        String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
        int dataStart = headEnd + 4;
        int dataEnd = end;
        if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
            dataEnd -= 2;
        }
        String name = headerValue(head, "name");
        if (name == null) {
            return;
        }
        String filename = headerValue(head, "filename");
        byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null) {
            files.put(name, new Part(filename, data));
        } else {
            form.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String headerValue(String head, String key) {
        String needle = " " + key + "=\"";
        int i = head.indexOf(needle);
        if (i < 0) {
            needle = ";" + key + "=\"";
            i = head.indexOf(needle);
        }
        if (i < 0) {
            return null;
        }
        int from = i + needle.length();
        int to = head.indexOf('"', from);
        return to < 0 ? null : head.substring(from, to);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
