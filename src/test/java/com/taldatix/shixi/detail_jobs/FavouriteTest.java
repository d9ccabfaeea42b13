/*
 * Runs favourite and unfavourite through the real screens and then checks the server by opening
 * new ones: the favourites list (OtherDetailActivity with action code 1), the keyword search over
 * saved items, and a new detail for the same item. Every new screen loads its data again, so state
 * kept only in the old views fails the checks. The first two tests log in themselves; the last one
 * does not.
 */
package com.taldatix.shixi.detail_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.ItemDetailActivity;
import com.taldatix.shixi.LoginActivity;
import com.taldatix.shixi.OtherDetailActivity;
import com.taldatix.shixi.R;
import com.taldatix.shixi.Item.SXPositionItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.tools.ItemCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Favourite / unfavourite from a detail, and the favourites list and its search showing what the server keeps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouriteTest extends Detail {

    private static Activity favourites() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherDetailActivity.class);
        // Action code 1 opens the favourites list that the content_list and favorite_btn_id
        // lookups below expect.
        intent.putExtra("ACTIONCEODE", 1);
        return Robolectric.buildActivity(OtherDetailActivity.class, intent).setup().get();
    }

    /**
     * Unlike EventChatGroupTest's version this does not wait, so each caller waits for its own
     * title.
     */
    private static Activity openTalk(String id) {
        XJHItem item = new XJHItem("");
        item.setArticleId(id);
        ItemCache.getInstance().setItem(item);
        return Detail.open();
    }


    @Test
    public void internshipFavouritedFromItsDetailIsListedFoundAndUnfavouritedFromTheList() throws Exception {
        Detail.login();
        SXPositionItem item = new SXPositionItem("");
        item.setArticleId("60002");
        ItemCache.getInstance().setItem(item);
        Activity detail = Detail.open();
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "华为"), 8000));
        // The title is read off the screen, so the list and search checks follow whatever name the
        // server returns.
        String title = ((TextView) detail.findViewById(R.id.text_position_name)).getText().toString();

        detail.findViewById(R.id.text_favorite).performClick();
        assertTrue(AppHost.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 8000));

        Activity list = favourites();
        assertTrue("saved internship listed", AppHost.runUntil(() -> Detail.shows(list, title), 8000));
        assertTrue(Detail.shows(list, "实习"));
        // Searching by the first two characters checks that a partial keyword finds the entry;
        // substring throws if the title is shorter than two characters.
        Activity found = Detail.search(title.substring(0, 2));
        assertTrue("found by keyword", AppHost.runUntil(() -> Detail.shows(found, title), 8000));

        ListView rows = (ListView) list.findViewById(R.id.content_list);
        // The first data row comes after any header views, so its position equals the header
        // count; e.g. one header puts it at position 1.
        int row = rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), open.getComponent().getClassName());
        // The started intent is not used to build the screen; ItemDetailActivity reads ItemCache,
        // so this shows the entry the list tap put there.
        Activity reopened = Detail.open();
        assertTrue("saved entry opens its detail", AppHost.runUntil(() -> Detail.shows(reopened, "华为技术有限公司"), 8000));

        // findViewById returns the first matching view, so this unfavourites the first listed row.
        list.findViewById(R.id.favorite_btn_id).performClick();
        assertTrue(AppHost.runUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        Activity after = favourites();
        // A freshly loaded list must show the empty-list text once the only favourite has been
        // removed.
        assertTrue(AppHost.runUntil(() -> Detail.shows(after, "暂无收藏"), 8000));
        assertFalse(Detail.shows(after, title));
    }

    @Test
    public void talkFavouriteIsKeptByTheServerAndRemovedAgain() throws Exception {
        Detail.login();
        Activity detail = openTalk("20002");
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "阿里巴巴2027校园招聘宣讲会"), 8000));
        assertTrue(Detail.shows(detail, "收藏"));

        // The list is taken just before the tap, so its first entry is checked as the save
        // request.
        List<String> sent = AppHost.requestsFromNow();
        detail.findViewById(R.id.bottom_menu_favorite_id).performClick();
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "已收藏"), 8000));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue("the login goes over https", sent.get(0).startsWith("https://api.jobboard.example/home/save?"));
        Activity found = Detail.search("阿里");
        assertTrue("found by keyword", AppHost.runUntil(() -> Detail.shows(found, "阿里巴巴2027校园招聘宣讲会"), 8000));

        // A fresh detail reads the saved state back from the server; a second tap removes it.
        Activity again = openTalk("20002");
        assertTrue(AppHost.runUntil(() -> Detail.shows(again, "已收藏"), 8000));
        again.findViewById(R.id.bottom_menu_favorite_id).performClick();
        assertTrue(AppHost.runUntil(() -> !Detail.shows(again, "已收藏"), 8000));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // A third detail must load without the saved label, confirming the removal was stored.
        Activity third = openTalk("20002");
        assertTrue(AppHost.runUntil(() -> Detail.shows(third, "阿里巴巴2027校园招聘宣讲会"), 8000));
        assertFalse(Detail.shows(third, "已收藏"));
    }

    @Test
    public void favouriteWhileLoggedOutAsksForLogin() throws Exception {
        Activity detail = openTalk("20003");
        assertTrue(AppHost.runUntil(() -> Detail.shows(detail, "字节跳动2027校园招聘宣讲会"), 8000));
        detail.findViewById(R.id.bottom_menu_favorite_id).performClick();
        // Logged out, the tap starts LoginActivity and the label stays unsaved; since shows
        // matches substrings, "收藏" is checked together with the negative "已收藏" to tell the two
        // states apart.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Detail.shows(detail, "收藏"));
        assertFalse(Detail.shows(detail, "已收藏"));
    }
}
