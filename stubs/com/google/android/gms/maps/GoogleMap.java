// Stand-in for the Google Maps Android API: no map is rendered. The map view is a scrollable list
// with one clickable row per marker (title, then snippet on the next line), an info window area at
// the top and a "My location" button when that layer is enabled. Polylines are only kept in a
// list, circles not at all; the camera is only a target.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Map<Marker, View> markerRows = new IdentityHashMap<>();

    private final ScrollView view;
    private final FrameLayout infoWindow;
    private final LinearLayout rowList;
    private final Button myLocationButton;
    private Marker infoWindowMarker;

    private LatLng cameraTarget = new LatLng(0, 0);
    private boolean myLocationEnabled;

    private OnMapClickListener mapClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(Context context) {
        this.context = context;
        View.OnClickListener mapClick = v -> onMapTapped();

        view = new ScrollView(context);
        view.setFillViewport(true);
        view.setOnClickListener(mapClick);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setOnClickListener(mapClick);
        view.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        myLocationButton = new Button(context);
        myLocationButton.setText("My location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(v -> {
            if (myLocationButtonClickListener != null) {
                // The returned value is ignored here, whereas the Maps API moves the camera to the
                // user's location when the listener returns false.
                myLocationButtonClickListener.onMyLocationButtonClick();
            }
        });
        content.addView(myLocationButton);

        infoWindow = new FrameLayout(context);
        content.addView(infoWindow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        rowList = new LinearLayout(context);
        rowList.setOrientation(LinearLayout.VERTICAL);
        content.addView(rowList, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Never checks location permission, which the Maps API requires, throwing SecurityException
     * without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        runOnMain(() -> myLocationButton.setVisibility(myLocationEnabled ? View.VISIBLE : View.GONE));
    }

    /**
     * Only the target is kept: the zoom is dropped and nothing is drawn.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
    }

    /**
     * Moves at once, unlike the Maps API, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] self = new Marker[1];
        final Marker marker = new Marker(options, () -> removeMarker(self[0]));
        self[0] = marker;
        markers.add(marker);
        runOnMain(() -> addMarkerRow(marker));
        return marker;
    }

    /**
     * Nothing is drawn or kept here; the options are ignored.
     */
    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] self = new Polyline[1];
        Polyline polyline = new Polyline(options, () -> polylines.remove(self[0]));
        self[0] = polyline;
        polylines.add(polyline);
        return polyline;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- read-back for tests ----

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public View getView() {
        return view;
    }

    // ---- internals ----

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    private void addMarkerRow(final Marker marker) {
        if (!markers.contains(marker)) return; // removed before the row was built
        TextView row = new TextView(context);
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        row.setText(marker.getSnippet() == null ? title : title + "\n" + marker.getSnippet());
        row.setPadding(16, 16, 16, 16);
        row.setTag(marker);
        if (marker.getIconResource() != 0) {
            try {
                row.setCompoundDrawablesWithIntrinsicBounds(marker.getIconResource(), 0, 0, 0);
            } catch (RuntimeException ignored) {
                // unknown resource: show the row without an icon
            }
        }
        row.setOnClickListener(v -> onMarkerTapped(marker));
        markerRows.put(marker, row);
        rowList.addView(row);
    }

    private void removeMarker(final Marker marker) {
        markers.remove(marker);
        runOnMain(() -> {
            View row = markerRows.remove(marker);
            if (row != null) rowList.removeView(row);
            if (infoWindowMarker == marker) hideInfoWindow();
        });
    }

    private void onMarkerTapped(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        // An unconsumed tap only shows the info window here; the Maps API also moves the camera to
        // the marker.
        if (!consumed) showInfoWindow(marker);
    }

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            TextView text = new TextView(context);
            text.setText(marker.getSnippet() == null
                    ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        hideInfoWindow();
        if (window == null) return;
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindow.addView(window);
        infoWindowMarker = marker;
    }

    private void hideInfoWindow() {
        infoWindow.removeAllViews();
        infoWindowMarker = null;
    }

    private void onMapTapped() {
        hideInfoWindow();
        // Passes the camera target rather than the tapped point that the Maps API reports.
        if (mapClickListener != null) mapClickListener.onMapClick(cameraTarget);
    }
}
