package com.melrelio.apps.wifiZone.utilities;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the routes of a directions reply into points that can be drawn.
 */
@Keep
public class DirectionsJsonParser {

    /**
     * Decodes one encoded polyline and adds its points to path. The values alternate latitude and
     * longitude, each the change from the one before; a value is 5-bit chunks, lowest first, each
     * chunk plus 63 being one character and 0x20 marking that another chunk follows, and the
     * lowest bit of the result holds the sign.
     * @param encoded polyline in the encoded polyline format
     * @param path list the points are added to, each with "lat" and "lng"
     */
    private void decodePolyline(String encoded, List<HashMap<String, String>> path) {
        int[] latLng = new int[2];
        int values = 0;
        int index = 0;
        while (index < encoded.length()) {
            int chunk;
            int shift = 0;
            int result = 0;
            do {
                chunk = encoded.charAt(index++) - 63;
                result |= (chunk & 0x1f) << shift;
                shift += 5;
            } while (chunk >= 0x20);
            latLng[values++ % 2] += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            if (values % 2 == 0) {
                HashMap<String, String> point = new HashMap<>();
                point.put("lat", String.valueOf(latLng[0] / 1E5));
                point.put("lng", String.valueOf(latLng[1] / 1E5));
                path.add(point);
            }
        }
    }

    /**
     * Joins the steps of every leg of a route into one path.
     * @param jObject directions reply
     * @return one path per route, each point a map with "lat" and "lng"
     * @throws JSONException if the reply lacks a part of a route
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String points = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    decodePolyline(points, path);
                }
            }
            routes.add(path);
        }
        return routes;
    }
}
