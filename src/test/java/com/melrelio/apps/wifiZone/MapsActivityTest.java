/*
 * Robolectric tests for the zone map opened from home's formalities entry. openMap grants
 * location, places the device at 4.65,-74.10, opens the map through home, and hands back the
 * activity (through the one-slot array) and the GoogleMap taken from the map fragment. The first
 * test reads the zone markers and their pins, taps a zone to draw a route, switches travel modes,
 * and reports the zone through the category grid. The second test points the zone status URL at
 * local HTTP servers whose pages are built by statusPage, covering partial, empty and failing
 * status data.
 */
package com.melrelio.apps.wifiZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZoneGratis.R;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /** The map as home's formalities button opens it, located at 4.65,-74.10; its zones loaded. */
    private static GoogleMap openMap(MapsActivity[] maps) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.65);
        here.setLongitude(-74.10);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class)).setup().get();
        home.findViewById(R.id.textFormalities).performClick();
        // The activity goes into the caller's array because the method's return value is the map.
        maps[0] = AppTestSupport.startNext(home, MapsActivity.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps[0].getSupportFragmentManager().findFragmentById(R.id.mapWifi)).getMapAsync(m -> map[0] = m);
        // map[0] is read only after AppTestSupport.idle(0). If the callback has not run by then,
        // null is returned.
        AppTestSupport.idle(0);
        return map[0];
    }

    @Test
    public void showsZonesByStatusRoutesToATappedZoneAndReportsIt() {
        AppTestSupport.server();
        MapsActivity[] opened = new MapsActivity[1];
        GoogleMap map = openMap(opened);
        MapsActivity maps = opened[0];

        // one row per enabled zone, the pin by status
        Map<String, View> rows = new LinkedHashMap<>();
        // Rows are keyed by marker title, which the tap below uses to find its zone.
        for (View row : AppTestSupport.markerRows(map.getView(), new ArrayList<>())) {
            rows.put(((Marker) row.getTag()).getTitle(), row);
        }
        Map<String, Integer> expected = new LinkedHashMap<>();
        expected.put("Parque Simón Bolívar", R.drawable.pin);
        expected.put("Plaza de Bolívar", R.drawable.pinyellow);
        // An out-of-service zone's title starts with the out_of_service text and a blank line, and
        // the zone gets the red pin.
        expected.put(maps.getString(R.string.out_of_service) + "\n\nBiblioteca Virgilio Barco", R.drawable.pinred);
        expected.put("Parque Principal de Soacha", R.drawable.pin);
        // Map equality ignores insertion order, so only the pairs of title and pin are compared.
        assertEquals(expected, pins(map));

        // tapping a zone routes to it from here, on foot first
        rows.get("Plaza de Bolívar").performClick();
        AppTestSupport.idle(0);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_report_zone).getVisibility());
        // The first polyline is the route. It must run from the located position to the zone's
        // coordinates.
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertNear(4.65, -74.10, points.get(0));
        assertNear(4.5981, -74.0760, points.get(points.size() - 1));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_walking_pressed).getVisibility());

        // each mode button redraws the route and marks the mode in use: {button, pressed, walking, driving}
        int[][] modes = {{R.id.btn_driving, View.GONE, View.VISIBLE}, {R.id.btn_bicycling, View.GONE, View.GONE},
                {R.id.btn_walking, View.VISIBLE, View.GONE}};
        // Each row holds a button id, then the expected visibility of the walking-pressed and
        // driving-pressed markers: driving gives GONE then VISIBLE, bicycling gives GONE then
        // GONE, and walking gives VISIBLE then GONE.
        for (int[] mode : modes) {
            Polyline before = map.getPolylines().get(0);
            maps.findViewById(mode[0]).performClick();
            AppTestSupport.idle(0);
            // Each switch must leave exactly one polyline, and not the one from before, so the old
            // route is removed and a new one is drawn.
            assertEquals(1, map.getPolylines().size());
            assertNotSame(before, map.getPolylines().get(0));
            assertEquals(mode[1], maps.findViewById(R.id.btn_walking_pressed).getVisibility());
            assertEquals(mode[2], maps.findViewById(R.id.btn_driving_pressed).getVisibility());
        }

        maps.findViewById(R.id.btn_report_zone).performClick();
        CategoriesActivity report = AppTestSupport.startNext(maps, CategoriesActivity.class);
        // The report opens the grid on category 1 with three subcategories, all under category 1.
        assertEquals(1, report.getIntent().getIntExtra("categoryId", 0));
        ArrayList<Category> categories = report.getIntent().getParcelableArrayListExtra("categories");
        assertEquals(3, categories.size());
        for (Category category : categories) assertEquals(1, category.categoryId);
        // the report carries the tapped zone's id
        report.findViewById(1).performClick();
        // 102 is the tapped zone's id. The status page in the second test assigns its status to
        // the same id.
        assertEquals("102", shadowOf(report).getNextStartedActivity().getStringExtra("zoneId"));
    }

    /** Zone title to pin, for each zone marker (the location marker has no title). */
    private static Map<String, Integer> pins(GoogleMap map) {
        Map<String, Integer> pins = new LinkedHashMap<>();
        for (View row : AppTestSupport.markerRows(map.getView(), new ArrayList<>())) {
            Marker marker = (Marker) row.getTag();
            // Rows whose marker has no title are skipped, so only zones end up in the map.
            if (marker.getTitle() != null) pins.put(marker.getTitle(), marker.getIconResource());
        }
        return pins;
    }

    /** The zone status page with the given JSONFORMATDATA rows. */
    private static String statusPage(JSONArray rows) throws JSONException {
        // The rows are wrapped as {"$": rows}, and that is stored as text in genericObject. The
        // genericResponse object is itself stored as text, so two levels are JSON nested as
        // strings.
        String generic = new JSONObject().put("$", rows).toString();
        return new JSONObject().put("genericResponse",
                new JSONObject().put("resultStatus", "OK").put("genericObject", generic).toString()).toString();
    }

    @Test
    public void zonesWithoutAStatusNoStatusRowsOrAFailingServerStillOpenTheMap() throws Exception {
        AppTestSupport.server();
        // One counter is handed to all three servers.
        AtomicInteger count = new AtomicInteger();
        // A row's JSONFORMATDATA maps zone id 102 to a status object given as text:
        // {"102":"{\"status\":\"1\"}"}.
        String onlyPlaza = new JSONObject().put("102", new JSONObject().put("status", "1").toString()).toString();
        HttpServer partial = AppTestSupport.answering(200, statusPage(new JSONArray().put(new JSONObject().put("JSONFORMATDATA", onlyPlaza))), count);
        HttpServer noRows = AppTestSupport.answering(200, statusPage(new JSONArray()), count);
        // Answers 500 with an empty body.
        HttpServer failing = AppTestSupport.answering(500, "", count);
        MapsActivity[] maps = new MapsActivity[1];

        // a zone with no status gets no pin; the others keep theirs
        System.setProperty("wifizone.zones.url", "http://127.0.0.1:" + partial.getAddress().getPort() + "/");
        // Only zone 102 has a status, and status 1 gives the yellow pin. The other zones get no
        // pin at all.
        assertEquals(Map.of("Plaza de Bolívar", R.drawable.pinyellow), pins(openMap(maps)));
        // Loading has finished, so the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // no status rows: no zone has a status
        System.setProperty("wifizone.zones.url", "http://127.0.0.1:" + noRows.getAddress().getPort() + "/");
        assertEquals(Map.of(), pins(openMap(maps)));
        // With no status rows, no zone gets a pin and the out_internet toast is shown.
        assertEquals(maps[0].getString(R.string.out_internet), ShadowToast.getTextOfLatestToast());

        // the zone list and the status page both fail: the map opens empty and stops loading
        System.setProperty("wifizone.zones.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        // Both URL properties point at the same server that answers 500.
        System.setProperty("wifizone.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        assertEquals(Map.of(), pins(openMap(maps)));
        // The loading dialog is closed even though both requests failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // stop(0) shuts each server down without waiting for open exchanges.
        for (HttpServer server : new HttpServer[] {partial, noRows, failing}) server.stop(0);
    }

    private static void assertNear(double lat, double lng, LatLng point) {
        // A tolerance of 1e-5 degrees is about a metre of latitude.
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }
}
