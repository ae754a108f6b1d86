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
     * Decodes one encoded polyline and adds its points to path.
     * @param encoded polyline in the encoded polyline format
     * @param path list the points are added to, each with "lat" and "lng"
     * @throws JSONException if the polyline ends in the middle of a value
     */
    private void decodePolyline(String encoded, List<HashMap<String, String>> path) throws JSONException {
        int index = 0;
        int lat = 0;
        int lng = 0;
        int[] value = new int[1];
        while (index < encoded.length()) {
            index = decodeValue(encoded, index, value);
            lat += value[0];
            index = decodeValue(encoded, index, value);
            lng += value[0];

            HashMap<String, String> point = new HashMap<>();
            point.put("lat", String.valueOf(lat / 1E5));
            point.put("lng", String.valueOf(lng / 1E5));
            path.add(point);
        }
    }

    /**
     * Reads the value that starts at index: 5-bit chunks, lowest first, each chunk plus 63 being
     * one character and 0x20 marking that another chunk follows. The lowest bit of the result
     * holds the sign.
     * @param value receives the value in its first element
     * @return index of the next value
     * @throws JSONException if the text ends before the value does
     */
    private int decodeValue(String encoded, int index, int[] value) throws JSONException {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            if (index >= encoded.length()) {
                throw new JSONException("Truncated polyline: " + encoded);
            }
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        value[0] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return index;
    }

    /**
     * Joins the steps of every leg of a route into one path.
     * @param jObject directions reply
     * @return one path per route, each point a map with "lat" and "lng". On an error, only the
     * routes read before it, so a reply without routes gives an empty list.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        try {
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }
}
