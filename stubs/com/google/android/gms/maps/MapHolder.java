// Stand-in for the Google Maps Android API: what SupportMapFragment and MapFragment share. It makes
// the stand-in GoogleMap when the fragment's view is made, and posts getMapAsync callbacks to the
// main thread once that map exists.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

final class MapHolder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    View createView(LayoutInflater inflater) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        View view = map.getView();
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        deliverLater();
        return view;
    }

    void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null) deliverLater();
    }

    private void deliverLater() {
        mainHandler.post(() -> {
            if (map == null) return;
            List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
            pending.clear();
            for (OnMapReadyCallback callback : callbacks) callback.onMapReady(map);
        });
    }
}
