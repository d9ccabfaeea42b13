/*
 * Base class for the detail tests. It starts the test server once per test class and logs the demo
 * user in through AppHost. It builds ItemDetailActivity after an item has been placed in
 * ItemCache, and offers helpers that read and tap the view tree the way a user sees it.
 * ItemDetailActivity gets no extras here, so whatever ItemCache holds at build time decides the
 * screen, and callers must set the cache first.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.KeywordSearchActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.ItemCache;
import com.taldatix.shixi.tools.LoginManager;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the detail tests share: the demo user's login through the app's LoginManager, and reading a detail screen. */
public abstract class Detail {
    @BeforeClass
    public static void serverFirst() throws Exception {
        AppHost.server();
    }

    /** Logs the demo user in as the account form does (md5 of the password, lower case). */
    static void login() throws Exception {
        // A failed login stops the test at once; otherwise the test would go on logged out, where
        // the favourite buttons lead to the login screen instead.
        if (!AppHost.logIn("13800138000", "123456")) {
            throw new AssertionError("demo login failed");
        }
    }

    /** Starts ItemDetailActivity as the app does after putting the item into ItemCache. */
    static FragmentActivity open() {
        // No extras are set, so the item must already be in ItemCache when this is called.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemDetailActivity.class);
        return Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
    }

    /** The favourites search (KeywordSearchActivity, source saveObject, all kinds) for a keyword, as CollectionFragment opens it. */
    static Activity search(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeywordSearchActivity.class);
        intent.putExtra("source", "saveObject");
        intent.putExtra("kind", "all");
        Activity search = Robolectric.buildActivity(KeywordSearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.keyword_search_edit)).setText(keyword);
        search.findViewById(R.id.keyword_search_submit).performClick();
        return search;
    }

    /** A saved entry or a link gives only the category and id, as CollectionFragment and CommonUtils.createItem build them. */
    static Activity openItem(InfoItem item, String id) {
        // Only the id is set on an otherwise empty item, and the detail screen loads the rest;
        // e.g. openItem(new ZPHItem(""), "30001") opens job fair 30001.
        item.setArticleId(id);
        ItemCache.getInstance().setItem(item);
        return open();
    }
    static Activity next(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued for AppHost.front; if nothing was
        // started, next is null and getComponent throws.
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), next.getComponent().getClassName());
        return AppHost.front(from);
    }
    static void tapRow(Activity activity, int listId, int row) {
        ListView list = (ListView) activity.findViewById(listId);
        // performItemClick needs a row view, so the adapter builds a fresh one for that position;
        // the position counts header views when the list has them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    /** The HTML last loaded into any shown WebView of the activity. */
    static String html(Activity activity) {
        // Both loadDataWithBaseURL and loadData are read because a WebView can be filled either
        // way; the data is joined in tree order, and the result is empty when nothing was loaded.
        StringBuilder sb = new StringBuilder();
        for (WebView w : webViews(activity.getWindow().getDecorView(), new ArrayList<WebView>())) {
            if (shadowOf(w).getLastLoadDataWithBaseURL() != null) {
                sb.append(shadowOf(w).getLastLoadDataWithBaseURL().data);
            }
            if (shadowOf(w).getLastLoadData() != null) {
                sb.append(shadowOf(w).getLastLoadData().data);
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first walk that adds every WebView it meets to the list it was given and returns that
     * same list.
     */
    private static List<WebView> webViews(View v, List<WebView> out) {
        if (v instanceof WebView) {
            out.add((WebView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                webViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Taps the first shown text equal to the label, as a finger would: its nearest clickable ancestor. */
    static void tapText(Activity activity, String label) {
        View v = find(activity.getWindow().getDecorView(), label);
        if (v == null) {
            throw new AssertionError("not shown: " + label);
        }
        // child is the view just below p on the path, which getPositionForView needs to find the
        // row containing the text.
        View child = v;
        // Goes up from the text to the root: the first view on the way with a click listener gets
        // clicked; if an AdapterView comes first, the row holding the text is item-clicked
        // instead, as for list rows without their own listener.
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.hasOnClickListeners()) {
                p.performClick();
                return;
            }
            if (p instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            child = p;
        }
        // Reaching the root with neither a listener nor a list means there is nothing to tap.
        throw new AssertionError("nothing to tap at " + label);
    }

    private static View find(View v, String label) {
        // A hidden view is skipped together with its whole subtree, so an invisible copy of the
        // label never matches.
        if (!v.isShown()) {
            return null;
        }
        // The match is exact after trimming: a TextView showing "  Java  " matches "Java", but one
        // showing "Java实习" does not.
        if (v instanceof android.widget.TextView && label.equals(((android.widget.TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Substring match over the visible texts, so "收藏" also matches "已收藏"; that is why
     * FavouriteTest checks the two together.
     */
    static boolean shows(Activity activity, String text) {
        for (String t : AppHost.visibleTexts(activity)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
