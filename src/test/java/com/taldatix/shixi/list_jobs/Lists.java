package com.taldatix.shixi.list_jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ModuleDetailActivity;

import org.junit.BeforeClass;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the list tests share: the server's own answer for a filter, and a person's taps and reading. */
public abstract class Lists {
    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server().setSplashAd(false);
    }

    /** The records the replacement server gives for these list parameters (what the rows must show). */
    static List<JSONObject> server(String path, String query) throws Exception {
        URL url = new URL(AppHost.server().baseUrl() + "/" + path + "?" + query);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONArray data = reply.has("data") ? reply.getJSONArray("data") : reply.getJSONArray("info");
            List<JSONObject> out = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                out.add(data.getJSONObject(i));
            }
            return out;
        }
    }

    /** Logs the demo user in through the app's own LoginManager. */
    static void login() throws Exception {
        assertTrue(AppHost.logIn("13800138000", "123456"));
    }

    static List<String> field(List<JSONObject> rows, String key) {
        List<String> out = new ArrayList<>();
        for (JSONObject r : rows) {
            out.add(r.optString(key));
        }
        return out;
    }

    static ModuleDetailActivity module(int code, boolean flag) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class);
        i.putExtra("ACTIONCEODE", code);
        if (flag) {
            i.putExtra("flag", 1);
        }
        return Robolectric.buildActivity(ModuleDetailActivity.class, i).setup().get();
    }

    /** The visible texts, in screen order. */
    static List<String> seen(Activity a) {
        List<String> out = new ArrayList<>();
        onScreen(a.getWindow().getDecorView(), out);
        return out;
    }

    /** Like AppHost.visibleTexts, but leaves out views laid outside the window (a pager's other pages). */
    private static void onScreen(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                onScreen(g.getChildAt(i), out);
            }
        }
    }

    /** True when every wanted text is on screen, in this order. */
    static boolean showsInOrder(Activity a, List<String> wanted) {
        List<String> seen = seen(a);
        int at = 0;
        for (String w : wanted) {
            int found = -1;
            for (int i = at; i < seen.size(); i++) {
                if (seen.get(i).equals(w)) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                return false;
            }
            at = found + 1;
        }
        return true;
    }

    static boolean waitFor(Activity a, List<String> wanted) throws Exception {
        return AppHost.runUntil(() -> showsInOrder(a, wanted), 8000);
    }

    /**
     * The texts of the pager page that holds this marker text. Under Robolectric a pager that opened on
     * another page keeps a page switched to by its tab laid out beside the window, so the page is read as a whole.
     */
    static List<String> page(Activity a, String marker) {
        List<String> out = new ArrayList<>();
        all(pageView(a, marker), out);
        return out;
    }

    /** The pager page that holds this marker text. */
    static View pageView(Activity a, String marker) {
        View v = text(a, marker);
        while (!(v.getParent() instanceof android.support.v4.view.ViewPager)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void all(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && !((TextView) v).getText().toString().trim().isEmpty()) {
            out.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static boolean pageShows(Activity a, String marker, List<String> wanted, List<String> unwanted) throws Exception {
        return AppHost.runUntil(() -> {
            List<String> seen = page(a, marker);
            int at = 0;
            for (String w : wanted) {
                at = seen.subList(at, seen.size()).indexOf(w) < 0 ? -1 : at + seen.subList(at, seen.size()).indexOf(w) + 1;
                if (at < 0) {
                    return false;
                }
            }
            return java.util.Collections.disjoint(seen, unwanted);
        }, 8000);
    }

    /** Waits until some page of a pager on screen shows the wanted texts in order and none of the unwanted. */
    static boolean somePageShows(Activity a, List<String> wanted, List<String> unwanted) throws Exception {
        return AppHost.runUntil(() -> {
            for (List<String> p : pages(a.getWindow().getDecorView(), new ArrayList<>())) {
                if (inOrder(p, wanted) && java.util.Collections.disjoint(p, unwanted)) {
                    return true;
                }
            }
            return false;
        }, 8000);
    }

    private static List<List<String>> pages(View v, List<List<String>> out) {
        if (v instanceof android.support.v4.view.ViewPager) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                List<String> t = new ArrayList<>();
                all(g.getChildAt(i), t);
                out.add(t);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                pages(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static boolean inOrder(List<String> seen, List<String> wanted) {
        int at = 0;
        for (String w : wanted) {
            int i = seen.subList(at, seen.size()).indexOf(w);
            if (i < 0) {
                return false;
            }
            at += i + 1;
        }
        return true;
    }

    /** Waits until the wanted rows show in order and none of the unwanted texts shows. */
    static boolean waitFor(Activity a, List<String> wanted, List<String> unwanted) throws Exception {
        return AppHost.runUntil(() -> showsInOrder(a, wanted) && java.util.Collections.disjoint(seen(a), unwanted), 8000);
    }

    /** Titles the server gives for the other query that it does not give for this one. */
    static List<String> others(String path, String query, String otherQuery, String key) throws Exception {
        List<String> kept = field(server(path, query), key);
        List<String> out = new ArrayList<>();
        for (String t : field(server(path, otherQuery), key)) {
            if (!kept.contains(t)) {
                out.add(t);
            }
        }
        return out;
    }

    static void idle(long ms) throws Exception {
        AppHost.runUntil(() -> false, ms);
    }

    /** The shown view with exactly this text. */
    static TextView text(View root, String text) {
        List<TextView> hits = new ArrayList<>();
        find(root, text, hits);
        assertTrue("no view shows " + text, !hits.isEmpty());
        return hits.get(0);
    }

    static TextView text(Activity a, String text) {
        return text(a.getWindow().getDecorView(), text);
    }

    private static void find(View v, String text, List<TextView> hits) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            hits.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                find(g.getChildAt(i), text, hits);
            }
        }
    }

    /** Taps the shown text as a person does: on the view itself, the row of a list it sits in, or the nearest clickable parent. */
    static void tap(Activity a, String label) throws Exception {
        tap(a.getWindow().getDecorView(), label);
    }

    /** Taps a text in the open drop-down menu (the host's menu frame). */
    static void tapMenu(Activity a, String label) throws Exception {
        tap(a.findViewById(com.taldatix.shixi.R.id.drop_menu_view_id), label);
    }

    static void tap(View root, String label) throws Exception {
        View v = text(root, label);
        View child = v;
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners() || p.isClickable() && p.getClass().getName().endsWith("TabLayout$TabView")) {
                p.performClick();
                idle(300);
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                idle(300);
                return;
            }
            if (p instanceof RecyclerView) {
                child.performClick();
                idle(300);
                return;
            }
            child = p;
        }
        throw new AssertionError("nothing to tap at " + label);
    }

    /** The list row (RecyclerView child) that shows this text. */
    static View row(Activity a, String label) {
        View v = text(a, label);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The next activity started from this one, created and resumed (null if none). */
    static Activity next(Activity from) throws Exception {
        Activity n = AppHost.front(from);
        return n == from ? null : n;
    }

    static Intent nextIntent(Activity from) {
        Intent i = shadowOf(from).peekNextStartedActivity();
        assertNotNull("an activity was started", i);
        return i;
    }

    /** Scrolls a list to its end and back, as a person flicking down to load more. */
    static RecyclerView recycler(Activity a) {
        return recycler(a.getWindow().getDecorView());
    }

    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = recycler(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
