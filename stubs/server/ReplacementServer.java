/*
 * Replacement server of this app: a stand-in for its real backend, which cannot be had. The JDK's
 * HTTP server on 127.0.0.1; it routes by path and ignores the host (the hosts in the app are
 * placeholders that differ from class to class, and the app rewrites them to this server), and
 * answers every endpoint the app calls with real logic over the records it keeps (seed records
 * from /server/records.json; users, favourites, resumes, submissions, settings and feedback it
 * is sent). Chat paths go to ChatServer first. Images are small generated PNGs (or what was
 * uploaded). `token` and `sign` parameters are accepted unchecked.
 *
 * Test hooks: lastCode(phone) (the SMS code last sent), setSplashAd(on), issueWechatCode(unionId)
 * (plays WeChat's part: a code that sns/oauth2/access_token accepts), chatSend(from, to, type, text)
 * (plays another chat user's client).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class ReplacementServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final ChatServer chat;
    private final Accounts accounts;
    private final Content content;
    private final Resumes resumes;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Function<Call, Object>> routes = new HashMap<>();
    private final Map<String, Function<Call, Object>> byLastSegment = new HashMap<>();
    private final Object lock = new Object();

    private ReplacementServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Records records = new Records();
        accounts = new Accounts(records);
        content = new Content(records, accounts, "http://127.0.0.1:" + http.getAddress().getPort());
        resumes = new Resumes(records, accounts, uploads);
        chat = new ChatServer((userId, auth) -> {
            synchronized (lock) {
                return accounts.checkAuth(userId, auth);
            }
        });
        addRoutes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free one). */
    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer(port);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The SMS code last sent to this phone (or reset code to this email), as a real SMS would bring it. */
    public String lastCode(String phone) {
        synchronized (lock) {
            return accounts.lastCode(phone);
        }
    }

    /** Switches the splash ad (ad/mobile-splash) on or off; it is on by default. */
    public void setSplashAd(boolean on) {
        synchronized (lock) {
            content.splashOn = on;
        }
    }

    /** Plays WeChat's part: a one-time oauth code for this union id, for WXEntryActivity's reply. */
    public String issueWechatCode(String unionId) {
        synchronized (lock) {
            return accounts.issueWechatCode(unionId);
        }
    }

    /** Plays another chat user's client: user from sends a text to a user (session type 1) or a group (2). */
    public void chatSend(int from, int to, int sessionType, String text) {
        chat.send(from, to, sessionType, text);
    }

    public static void main(String[] args) throws Exception {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void addRoutes() {
        // accounts
        route("system/login", accounts::login);
        route("user/my-info", accounts::myInfo);
        route("user/quick-login", accounts::quickLogin);
        route("user/verify-union-id", accounts::verifyUnionId);
        route("user/user-zone", accounts::userZone);
        route("user/find-password", accounts::findPassword);
        route("user/reset-password", accounts::resetPassword);
        route("user/pre-quick-login", accounts::sendCode);
        route("user/pre-phone-bind-wechat", accounts::sendCode);
        route("user/phone-validation", accounts::phoneValidation);
        route("user/student-info", accounts::studentInfo);
        route("user/phone-bind-wechat", accounts::phoneBindWechat);
        route("user/config", accounts::config);
        route("user/user-info", accounts::userInfo);
        route("oauth2/access_token", accounts::wxAccessToken);
        route("sns/userinfo", accounts::wxUserInfo);
        route("client3/updatepass", accounts::updatePass);
        // lists
        for (String kind : new String[]{"xjh", "zph", "xyzp", "sx", "mjfx", "bszt"}) {
            route(kind + "/list", c -> content.list(c, kind, false));
        }
        route("xyzp/brand-list", c -> content.list(c, "xyzp", true));
        route("mjfx/wechat-article", c -> content.list(c, "wechat", false));
        route("client3/universities", c -> content.universities());
        // details
        route("xjh/view", c -> content.talkView(c, "xjh"));
        route("zph/view", c -> content.talkView(c, "zph"));
        route("xyzp/view", content::xyzpView);
        route("zpxx/view", content::xyzpView);
        route("sx/view", content::sxView);
        route("sx/company-info", content::sxCompanyInfo);
        route("mjfx/view", content::mjfxView);
        route("client3/article", c -> content.article(c, resumes));
        route("client3/sendpost", resumes::sendPost);
        // home and misc
        route("sx/banner", c -> content.sxBanner());
        route("sx/discover", content::discover);
        route("ad/mobile-splash", c -> content.ad("mobile-splash"));
        route("ad/mobile-homepage", c -> content.ad("mobile-homepage"));
        route("common/hot-search", content::hotSearch);
        route("common/const", content::constants);
        route("xyzp/const-filter", c -> content.xyzpConstFilter());
        route("sx/filter-params", c -> content.sxFilterParams());
        route("app/check-version", content::checkVersion);
        route("app/feedback", content::feedback);
        route("home/share-info", content::shareInfo);
        route("home/save", content::save);
        route("home/save-list", content::saveList);
        // resumes and submissions
        route("home/post-list", resumes::postList);
        route("xz/resume-state", resumes::resumeState);
        route("resume/view", resumes::view);
        route("resume/update", resumes::update);
        for (String kind : new String[]{"xyzp", "sx", "xjh", "zpxx"}) {
            route(kind + "/submit-resume", c -> resumes.submit(c, kind));
        }
    }

    /** Registers a route by its last two path segments; the last segment alone also routes when unique. */
    private void route(String lastTwo, Function<Call, Object> handler) {
        routes.put(lastTwo, handler);
        String last = lastTwo.substring(lastTwo.indexOf('/') + 1);
        byLastSegment.put(last, byLastSegment.containsKey(last) ? null : handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = requestPath(ex).replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            if (chat.handle(ex, path)) {
                return;
            }
            Call c = new Call(ex, path);
            Object reply;
            synchronized (lock) {
                reply = dispatch(c);
            }
            if (reply instanceof byte[]) {
                send(ex, 200, Png.isImagePath(path) && !path.startsWith("/resume/attachment/") ? "image/png"
                        : "application/octet-stream", (byte[]) reply);
            } else if (reply instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
            } else if (reply == null) {
                JsonObject o = Replies.fail("no such endpoint: " + path);
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            JsonObject o = Replies.fail("服务器异常");
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /**
     * The path as the client wrote it: the JDK reads a request target such as "//user/user-zone"
     * (the app writes some URLs with a double slash) as an authority, so it is taken from the raw target.
     */
    private static String requestPath(HttpExchange ex) {
        String raw = ex.getRequestURI().toString();
        int cut = raw.indexOf('?');
        raw = cut >= 0 ? raw.substring(0, cut) : raw;
        cut = raw.indexOf('#');
        raw = cut >= 0 ? raw.substring(0, cut) : raw;
        int scheme = raw.indexOf("://");
        if (scheme > 0 && raw.substring(0, scheme).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            int slash = raw.indexOf('/', scheme + 3);
            raw = slash < 0 ? "/" : raw.substring(slash);
        }
        try {
            raw = java.net.URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (Exception ignored) {
            // kept as sent
        }
        return raw.isEmpty() ? "/" : raw;
    }

    private Object dispatch(Call c) {
        String[] seg = c.path.substring(1).split("/");
        String last = seg[seg.length - 1];
        String lastTwo = seg.length > 1 ? seg[seg.length - 2] + "/" + last : last;
        Function<Call, Object> h = routes.get(lastTwo);
        if (h == null) {
            h = byLastSegment.get(last);
        }
        if (h != null) {
            return h.apply(c);
        }
        String parent = seg.length > 1 ? seg[seg.length - 2] : "";
        if (seg.length > 2 && "panel".equals(parent) && "mjfx".equals(seg[seg.length - 3])) {
            return content.mjfxPanel(last);
        }
        if (("mjfx".equals(parent) || "bszt".equals(parent)) && last.matches("\\d+")
                && ("PUT".equals(c.method) || "POST".equals(c.method))) {
            return content.putArticle(c, parent, last);
        }
        if ("mjfx".equals(lastTwo)) {
            return content.mjfxRecommend(c);
        }
        byte[] uploaded = uploads.get(c.path);
        if (uploaded != null) {
            return uploaded;
        }
        if (Png.isImagePath(c.path)) {
            return Png.solid(c.path, 64);
        }
        if ("GET".equals(c.method) && !c.path.equals("/")) {
            String accept = c.exchange.getRequestHeaders().getFirst("Accept");
            if (accept != null && accept.contains("text/html")) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + last + "</title></head>"
                        + "<body><h3>" + last + "</h3></body></html>";
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
