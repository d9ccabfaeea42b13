package com.taldatix.shixi.resume_jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Logs the demo user in through the app's own LoginManager (as the account form does, md5 of the password) and reads back what the server stored. */
final class Demo {
    private Demo() {
    }

    static void login() throws Exception {
        if (LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        assertTrue("demo user logged in", AppHost.logIn("13800138000", "123456"));
    }

    static String auth() {
        return LoginManager.getInstance().getUser().getAuth();
    }

    /** GET on the replacement server (loopback) with the user's auth; the JSON reply. */
    static JSONObject get(String pathAndQuery) throws Exception {
        String url = AppHost.server().baseUrl() + "/" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?")
                + "auth=" + URLEncoder.encode(auth(), "UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = con.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** POST of a JSON body to the replacement server (loopback) with the user's auth; the JSON reply. */
    static JSONObject post(String pathAndQuery, JSONObject body) throws Exception {
        String url = AppHost.server().baseUrl() + "/" + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?")
                + "auth=" + URLEncoder.encode(auth(), "UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        con.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = con.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The user's resumes as resume/view returns them. */
    static JSONArray resumes() throws Exception {
        return get("resume/view").getJSONArray("data");
    }

    /** Makes sure the user has at least one resume (setup through the server) and returns the first. */
    static JSONObject firstResume() throws Exception {
        if (resumes().length() == 0) {
            get("resume/update?section=resume");
        }
        return resumes().getJSONObject(0);
    }

    static boolean shows(Activity activity, String text) {
        return AppHost.visibleTexts(activity).contains(text);
    }

    static boolean showsPart(Activity activity, String part) {
        for (String t : AppHost.visibleTexts(activity)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The first shown view under root whose text is the given one. */
    static View viewWithText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = viewWithText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
