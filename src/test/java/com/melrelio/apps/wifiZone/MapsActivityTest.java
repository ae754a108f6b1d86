package com.melrelio.apps.wifiZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZoneGratis.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void showsZonesByStatusRoutesToATappedZoneAndReportsIt() {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.65);
        here.setLongitude(-74.10);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class)).setup().get();
        home.findViewById(R.id.textFormalities).performClick();
        MapsActivity maps = AppTestSupport.startNext(home, MapsActivity.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.mapWifi)).getMapAsync(m -> map[0] = m);
        AppTestSupport.idle(0);

        // one row per enabled zone (the location marker has no title), the pin by status
        Map<String, Integer> pins = new LinkedHashMap<>();
        Map<String, View> rows = new LinkedHashMap<>();
        for (View row : markerRows(map[0].getView(), new ArrayList<>())) {
            Marker marker = (Marker) row.getTag();
            if (marker.getTitle() == null) continue;
            pins.put(marker.getTitle(), marker.getIconResource());
            rows.put(marker.getTitle(), row);
        }
        Map<String, Integer> expected = new LinkedHashMap<>();
        expected.put("Parque Simón Bolívar", R.drawable.pin);
        expected.put("Plaza de Bolívar", R.drawable.pinyellow);
        expected.put(maps.getString(R.string.out_of_service) + "\n\nBiblioteca Virgilio Barco", R.drawable.pinred);
        expected.put("Parque Principal de Soacha", R.drawable.pin);
        assertEquals(expected, pins);

        // tapping a zone routes to it from here, on foot first
        rows.get("Plaza de Bolívar").performClick();
        AppTestSupport.idle(0);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_report_zone).getVisibility());
        List<LatLng> points = map[0].getPolylines().get(0).getPoints();
        assertNear(4.65, -74.10, points.get(0));
        assertNear(4.5981, -74.0760, points.get(points.size() - 1));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_walking_pressed).getVisibility());

        // each mode button redraws the route and marks the mode in use: {button, pressed, walking, driving}
        int[][] modes = {{R.id.btn_driving, View.GONE, View.VISIBLE}, {R.id.btn_bicycling, View.GONE, View.GONE},
                {R.id.btn_walking, View.VISIBLE, View.GONE}};
        for (int[] mode : modes) {
            Polyline before = map[0].getPolylines().get(0);
            maps.findViewById(mode[0]).performClick();
            AppTestSupport.idle(0);
            assertEquals(1, map[0].getPolylines().size());
            assertNotSame(before, map[0].getPolylines().get(0));
            assertEquals(mode[1], maps.findViewById(R.id.btn_walking_pressed).getVisibility());
            assertEquals(mode[2], maps.findViewById(R.id.btn_driving_pressed).getVisibility());
        }

        maps.findViewById(R.id.btn_report_zone).performClick();
        CategoriesActivity report = AppTestSupport.startNext(maps, CategoriesActivity.class);
        assertEquals(1, report.getIntent().getIntExtra("categoryId", 0));
        ArrayList<Category> categories = report.getIntent().getParcelableArrayListExtra("categories");
        assertEquals(3, categories.size());
        for (Category category : categories) assertEquals(1, category.categoryId);
        // the report carries the tapped zone's id
        report.findViewById(1).performClick();
        assertEquals("102", shadowOf(report).getNextStartedActivity().getStringExtra("zoneId"));
    }

    private static List<View> markerRows(View view, List<View> rows) {
        if (view.getTag() instanceof Marker) rows.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            markerRows(((ViewGroup) view).getChildAt(i), rows);
        }
        return rows;
    }

    private static void assertNear(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }
}
