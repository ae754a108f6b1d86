package com.melrelio.apps.wifiZone.utilities;

import android.support.annotation.Keep;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melrelio.apps.wifiZone.MapsActivity;
import com.melrelio.apps.wifiZoneGratis.R;

/**
 * Info window of a zone marker. The default frame is kept and only its contents are replaced, so
 * the multi-line snippet is shown whole.
 */
@Keep
public class ZoneInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private MapsActivity activity;

    public ZoneInfoWindowAdapter(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = activity.getLayoutInflater().inflate(R.layout.layout_info_window, null);
        TextView title = (TextView) view.findViewById(R.id.info_title);
        TextView snippet = (TextView) view.findViewById(R.id.info_snippet);
        title.setText(marker.getTitle());
        snippet.setText(marker.getSnippet());
        return view;
    }

    /**
     * @return null, so the default frame is used around getInfoContents
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
}
