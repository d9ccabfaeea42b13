/*
 * Checks the data and request rules in Robolectric against the replacement server that AppHost
 * starts once for the class. ItemListParser turns a list reply into typed items with top and saved
 * marks. The request builders produce signed URLs on their own paths. CommonUtils.parseLink maps
 * app links to items, and SchoolDataManager hands back the bundled internship filter data. Each
 * test builds its input inline and reads the results straight back.
 */
package com.taldatix.shixi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.taldatix.shixi.Item.InfoItem;
import com.taldatix.shixi.Item.XJHItem;
import com.taldatix.shixi.account.MyInfoTask;
import com.taldatix.shixi.tools.ApiUrl;
import com.taldatix.shixi.tools.CommonUtils;
import com.taldatix.shixi.tools.FilterConstLoader;
import com.taldatix.shixi.tools.SchoolDataManager;
import com.taldatix.shixi.tools.parser.ItemListParser;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;

/** Rules of the data and request layers that the lists, logins and resume edits rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @BeforeClass
    public static void serverFirst() throws Exception {
        // Started before any test so the builders and SchoolDataManager have a server to reach;
        // the returned value is not needed here.
        AppHost.server();
    }

    @Test
    public void listReplyBecomesItemsWithTopAndSavedMarks() throws Exception {
        // topAdCount 1 marks only the first entry as a top item, and saveObject lists the ids
        // already saved, so id 12 (the second entry) comes back saved and id 11 does not.
        JSONObject reply = new JSONObject("{\"topAdCount\":1,\"saveObject\":[12],\"data\":["
                + "{\"id\":\"11\",\"title\":\"A\",\"company\":\"甲\",\"holdtime\":\"2026-12-20 14:00\"},"
                + "{\"id\":\"12\",\"title\":\"B\",\"company\":\"乙\",\"holdtime\":\"2026-12-21 14:00\"}]}");
        // The parser is given the source "xjh", which yields an XJHItem here and is stamped on the
        // items as their source.
        List<?> items = new ItemListParser("xjh").parse(reply);

        assertEquals(2, items.size());
        XJHItem first = (XJHItem) items.get(0);
        InfoItem second = (InfoItem) items.get(1);
        assertTrue(first.isTop());
        // A top item shows a fixed label in place of its holdtime date.
        assertEquals("精选宣讲会", first.getDisplayDate());
        assertFalse(second.isTop());
        assertFalse(first.isSaved());
        assertTrue(second.isSaved());
        assertEquals("xjh", second.getSource());
        // "info" is read where "data" is absent; a reply that is not a list gives no items.
        assertEquals(1, new ItemListParser("sx").parse(new JSONObject("{\"info\":[{\"id\":\"5\"}]}")).size());
        assertTrue(new ItemListParser("sx").parse(new JSONObject("{\"status\":\"error\"}")).isEmpty());
    }

    @Test
    public void requestBuilderSendsToItsOwnPathWithSignedParameters() {
        MyInfoTask.MyInfoBuilder builder = new MyInfoTask.MyInfoBuilder();
        builder.setAuth("tok1");
        // asBase() exposes the generic request, whose full URL carries the path and the common
        // query parameters; Uri.parse lets each part be checked on its own.
        Uri url = Uri.parse(builder.asBase().getFullUrl());

        assertEquals("api.jobsite.example", url.getHost());
        assertEquals("/user/my-info", url.getPath());
        assertEquals("tok1", url.getQueryParameter("auth"));
        assertEquals("3.3", url.getQueryParameter("ver"));
        assertEquals("android", url.getQueryParameter("client"));
        assertEquals("a 4-character time token and a 12-character hash, unwrapped", 16, url.getQueryParameter("sign").length());
    }

    @Test
    public void legacyUrlIsTokenSignedAndKeepsItsParameters() throws Exception {
        ApiUrl url = ApiUrl.resumeUpdate("tok1", "basicInfo");
        String signed = url.buildSignedUrl();
        // The query string runs from just after '?' up to '&token=', which is the part the token
        // is computed over.
        String query = signed.substring(signed.indexOf('?') + 1, signed.indexOf("&token="));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("YOUR_TOKEN_SALT" + query).getBytes(StandardCharsets.UTF_8));
        // The salted query is hashed with MD5 and written as 32 lowercase hex digits, where %032x
        // keeps the leading zeros that BigInteger would drop; the first 10 digits are the expected
        // token.
        String expected = String.format("%032x", new BigInteger(1, md5)).substring(0, 10);

        assertTrue(signed.startsWith("http://api.internapp.example/resume/update?"));
        // Adding 7 skips the seven characters of "&token=", so only the token value is compared.
        assertEquals(expected, signed.substring(signed.indexOf("&token=") + 7));
        // getUrl() gives the unsigned URL, which still holds auth and section as query parameters.
        Uri plain = Uri.parse(url.getUrl());
        assertEquals("tok1", plain.getQueryParameter("auth"));
        assertEquals("basicInfo", plain.getQueryParameter("section"));
    }

    @Test
    public void appLinkOpensTheItemWithItsWholeId() {
        // The link's host picks the item type, and the whole path segment after it becomes the
        // article id, so a multi-digit id such as 123 comes through unchanged.
        InfoItem item = (InfoItem) CommonUtils.parseLink("jobapp://xjh/123");
        assertTrue(item instanceof XJHItem);
        assertEquals("123", item.getArticleId());
        assertEquals("7", ((InfoItem) CommonUtils.parseLink("jobapp://zph/7")).getArticleId());
        // A link with another scheme yields null rather than an item.
        assertEquals(null, CommonUtils.parseLink("http://other.example/a"));
    }

    @Test
    public void internshipFiltersComeFromTheirOwnEndpointAndAsset() throws Exception {
        // A one-slot array lets the anonymous callback store the loaded JSON, since an inner class
        // can only capture effectively final locals.
        JSONObject[] loaded = new JSONObject[1];
        // The assertion right after this call reads loaded[0], so onLoaded must have run by the
        // time loadSxData returns; otherwise loaded[0] is null and the test fails.
        SchoolDataManager.getInstance().loadSxData(new SchoolDataManager.JsonCallback() {
            @Override
            public void onLoaded(JSONObject data) {
                loaded[0] = data;
            }

            @Override
            public void onUpdated(JSONObject data) {
            }
        });
        String asset = CommonUtils.readStream(RuntimeEnvironment.getApplication().getAssets().open("sx_const_filter.json"));
        // Comparing the toString() of both parsed objects checks that the loaded data matches the
        // bundled sx_const_filter.json asset.
        assertEquals(new JSONObject(asset).toString(), loaded[0].toString());
        FilterConstLoader loader = new FilterConstLoader(RuntimeEnvironment.getApplication());
        // The filter loader's request goes to the internship filter endpoint.
        assertTrue(loader.buildRequest().asBase().getFullUrl().contains("/sx/filter-params?"));
    }
}
