/*
 * Checks that DirectionsJsonParser.parse turns the encoded polylines of all the steps in a route's
 * legs into one list of points held as string maps.
 */
package com.melrelio.apps.wifiZone.utilities;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class DirectionsJsonParserTest {

    /**
     * Builds a route with one leg whose steps each carry one polyline, with commas only between
     * steps.
     */
    private static String route(String... points) {
        StringBuilder steps = new StringBuilder();
        for (String p : points) steps.append(steps.length() == 0 ? "" : ",").append("{'polyline':{'points':'" + p + "'}}");
        return "{'legs':[{'steps':[" + steps + "]}]}";
    }

    @Test
    public void decodesTheStepsOfARouteIntoOnePath() throws Exception {
        // each step's polyline starts from zero again
        List<List<HashMap<String, String>>> routes = new DirectionsJsonParser().parse(new JSONObject(
                "{'routes':[" + route("_p~iF~ps|U_ulLnnqC_mqNvxq`@", "_p~iF~ps|U") + "]}"));
        assertEquals(1, routes.size());
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}, {38.5, -120.2}};
        // The first step's polyline supplies the first three expected points and the second step's
        // supplies the fourth, so one path spans both steps.
        assertEquals(4, routes.get(0).size());
        for (int i = 0; i < 4; i++) {
            // Coordinates come back as strings under lat and lng, so they are parsed and compared
            // within 1e-9.
            assertEquals(expected[i][0], Double.parseDouble(routes.get(0).get(i).get("lat")), 1e-9);
            assertEquals(expected[i][1], Double.parseDouble(routes.get(0).get(i).get("lng")), 1e-9);
        }
    }
}
