package com.melrelio.apps.wifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.65);
        here.setLongitude(-74.10);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class,
                new Intent(app, IndexActivity.class)).setup().get();
        home.findViewById(R.id.textFormalities).performClick();
        MapsActivity maps = AppTestSupport.startNext(home, MapsActivity.class);

        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.mapWifi))
                .getMapAsync(m -> map[0] = m);
        AppTestSupport.idle(0);

        // one row per enabled zone (the location marker has no title), pin by status
        Map<String, TextView> rows = new LinkedHashMap<>();
        for (TextView row : markerRows(map[0].getView(), new ArrayList<>())) {
            Marker marker = (Marker) row.getTag();
            if (marker.getTitle() != null) rows.put(marker.getTitle(), row);
        }
        String outOfService = maps.getString(R.string.out_of_service) + "\n\nBiblioteca Virgilio Barco";
        assertEquals(List.of("Parque Simón Bolívar", "Plaza de Bolívar", outOfService,
                "Parque Principal de Soacha"), new ArrayList<>(rows.keySet()));
        assertEquals(R.drawable.pin, icon(rows.get("Parque Simón Bolívar")));
        assertEquals(R.drawable.pinyellow, icon(rows.get("Plaza de Bolívar")));
        assertEquals(R.drawable.pinred, icon(rows.get(outOfService)));
        assertEquals(R.drawable.pin, icon(rows.get("Parque Principal de Soacha")));

        // tapping a zone routes to it from here, on foot first
        rows.get("Plaza de Bolívar").performClick();
        AppTestSupport.idle(0);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_report_zone).getVisibility());
        List<LatLng> points = map[0].getPolylines().get(0).getPoints();
        assertNear(4.65, -74.10, points.get(0));
        assertNear(4.5981, -74.0760, points.get(points.size() - 1));
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btn_walking_pressed).getVisibility());

        // each mode button redraws the route and marks the mode in use
        int[][] modes = {
                {R.id.btn_driving, R.id.btn_driving_pressed, R.id.btn_walking_pressed},
                {R.id.btn_bicycling, 0, R.id.btn_walking_pressed, R.id.btn_driving_pressed},
                {R.id.btn_walking, R.id.btn_walking_pressed, R.id.btn_driving_pressed}};
        for (int[] mode : modes) {
            Polyline before = map[0].getPolylines().get(0);
            maps.findViewById(mode[0]).performClick();
            AppTestSupport.idle(0);
            assertEquals(1, map[0].getPolylines().size());
            assertNotSame(before, map[0].getPolylines().get(0));
            if (mode[1] != 0) assertEquals(View.VISIBLE, maps.findViewById(mode[1]).getVisibility());
            for (int i = 2; i < mode.length; i++) {
                assertEquals(View.GONE, maps.findViewById(mode[i]).getVisibility());
            }
        }

        maps.findViewById(R.id.btn_report_zone).performClick();
        Intent report = shadowOf(maps).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("102", report.getStringExtra("zoneId"));
        assertEquals(1, report.getIntExtra("categoryId", 0));
        ArrayList<Category> categories = report.getParcelableArrayListExtra("categories");
        assertEquals(3, categories.size());
        for (Category category : categories) assertEquals(1, category.categoryId);
    }

    private static List<TextView> markerRows(View view, List<TextView> rows) {
        if (view.getTag() instanceof Marker) rows.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                markerRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
        return rows;
    }

    private static int icon(TextView row) {
        return ((Marker) row.getTag()).getIconResource();
    }

    private static void assertNear(double lat, double lng, LatLng point) {
        assertEquals(lat, point.latitude, 1e-5);
        assertEquals(lng, point.longitude, 1e-5);
    }
}
