package com.taldatix.shixi.shell_jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.taldatix.shixi.AppHost;
import com.taldatix.shixi.LocationActivity;
import com.taldatix.shixi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The route screen: the address is geocoded (AMap for a university, Baidu otherwise) and a route is drawn from my position. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

    @Before
    public void myPositionInWuhan() {
        // Both the stubbed LocationClient and the stubbed AMap geocoder read this property, so my
        // position and the geocoded place are the same point.
        System.setProperty("taldatix.location", "30.5405,114.3645");
    }

    @After
    public void defaultPosition() {
        // Clearing the property makes LocationClient fall back to its default 39.9087,116.3975, so
        // no later test inherits Wuhan.
        System.clearProperty("taldatix.location");
    }

    private static LocationActivity open(String city, String address) throws Exception {
        Intent intent = new Intent().putExtra("city", city).putExtra("address", address);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
        // The condition never holds, so this is only a timed pause that lets the location fix and
        // geocode answers, posted to the main looper, arrive.
        AppHost.runUntil(() -> false, 300);
        return activity;
    }

    private static BaiduMap map(LocationActivity activity) {
        ViewGroup container = activity.findViewById(R.id.map_container_layout_id);
        // The test relies on the MapView being the container's first child.
        return ((MapView) container.getChildAt(0)).getMap();
    }

    @Test
    public void universityIsFoundByAmapMarkedInBaiduCoordinatesAndRouted() throws Exception {
        LocationActivity activity = open("武汉", "武汉大学");
        List<Marker> markers = map(activity).getMarkers();
        assertEquals(1, markers.size());
        // The stub geocoder's formatted address is the city followed by the address, which the app
        // uses as the marker title.
        assertEquals("武汉武汉大学", markers.get(0).getTitle());
        LatLng mark = markers.get(0).getPosition();
        // AMap answers in GCJ-02; converted back to BD-09 the marker sits where the place is.
        assertEquals(30.5405, mark.latitude, 1e-6);
        assertEquals(114.3645, mark.longitude, 1e-6);
        // The transit route to it is drawn and the map zoomed to its end.
        assertEquals(mark, map(activity).getCenter());
        assertNull(ShadowToast.getTextOfLatestToast());

        Button mode = activity.findViewById(R.id.map_node_button_id);
        // The mode button flips between two labels on each click and returns to the first after
        // two clicks.
        assertEquals("普通", mode.getText().toString());
        mode.performClick();
        assertEquals("跟随", mode.getText().toString());
        mode.performClick();
        assertEquals("普通", mode.getText().toString());
    }

    @Test
    public void otherAddressIsFoundByTheBaiduGeocoderAndRouted() throws Exception {
        LocationActivity activity = open("武汉", "珞喻路 129号");
        assertTrue(map(activity).getMarkers().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(30.5405, map(activity).getCenter().latitude, 1e-9);
    }

    @Test
    public void anAddressThatCannotBeFoundEndsWithAToast() throws Exception {
        // The stub geocoder trims the address and finds nothing for an empty one, so the app ends
        // with the apology toast and no route.
        open("武汉", "");
        assertEquals("抱歉未能帮你找到路线！", ShadowToast.getTextOfLatestToast());
    }
}
