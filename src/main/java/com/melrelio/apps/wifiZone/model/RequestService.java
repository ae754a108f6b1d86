/*
 * Talks to the server for the map screen and for user requests. Two AsyncTasks share the outer
 * fields: DataZonesTask loads per-zone status data into mapResult, and WifiZonesTask loads the
 * enabled zones and, on the UI thread, draws one marker for each zone whose status is known, then
 * notifies the activity through onMarkerTaskComplete. sendPqr and uploadFiles run on the caller's
 * thread and return either a success value or an Integer string resource id. All of them read the
 * token, tenant and endpoints from the utilities field, which setUtilities sets, DataZonesTask
 * replaces and onDestroy clears.
 */
package com.melrelio.apps.wifiZone.model;

import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrelio.apps.wifiZone.MapsActivity;
import com.melrelio.apps.wifiZone.remote.GenericAjax;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZoneGratis.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class RequestService {

    private Utilities utilities;
    private GenericAjax genericAjax;
    /**
     * Maps a zone id to a JSON string holding that zone's status; DataZonesTask writes it,
     * WifiZonesTask.addMarkers reads it, and it is kept between loads.
     */
    private Map<String, String> mapResult = new HashMap<>();

    /*Constructor*/
    public RequestService(){}

    /**
     * AsyncTask.execute runs tasks one at a time on its default serial executor, so calling this
     * before getZoneWifiPublic lets the status data fill mapResult before any markers are drawn.
     */
    public void getDataZonePublic(){
        new DataZonesTask().execute();
    }

    /**
     * The task holds mapZone and activity until onPostExecute draws the markers.
     */
    public void getZoneWifiPublic(GoogleMap mapZone, MapsActivity activity) {
        new WifiZonesTask(mapZone, activity).execute();
    }

    public void onDestroy(){
        this.utilities = null;
    }

    public Object sendPqr(String lat, String lon, String message, String suggestion, String category, String imei,
                          String zonaWifiId, String files, String email, String type){

        Map<String, String> forms = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        genericAjax = new GenericAjax();

        // Latitude, longitude and imei are left out when null, and files falls back to ""; the
        // other fields are added as given.
        if(lat!=null)forms.put("latitude", lat);
        if(lon!=null)forms.put("longitude", lon);
        if(imei!=null)forms.put("imei", imei);
        forms.put("files", (files!=null) ? files : "");
        forms.put("zoneId", zonaWifiId);
        forms.put("content", message);
        forms.put("suggestion", suggestion);
        forms.put("idTypeRequest", category);
        forms.put("email", email);
        forms.put("type", type);
        headers.put("token", utilities.getToken());
        headers.put("tenant", utilities.getTenant());

        // postForm blocks until the reply arrives, so this method must not run on the main thread.
        Map<String, String> pqrResult = genericAjax.postForm(utilities.getSend_pqrs(), headers, forms);
        // null: the server could not be reached or did not answer with success
        if( pqrResult == null )
            return R.string.error_send_request;

        // Returns "OK" on success. Every failure returns an Integer resource id: error_send_anon
        // only for the configured user-not-created message, and error_send_request in every other
        // case.
        if( pqrResult.get("resultStatus").equalsIgnoreCase("OK") )
            return "OK";
        else {
            String message_error = pqrResult.get("errorMessage");
            if(message_error.equals(utilities.getError_user_not_created())){
                return R.string.error_send_anon; //no se pudo crear usuario
            }
            if(message_error.equals(utilities.getError_pqr_request_not_created())){
                return R.string.error_send_request; //no se pudo crear solicitud
            }

            return R.string.error_send_request; //no se pudo crear solicitud
        }

    }

    /**
     * Uploads all the files in one multipart request and returns the server's object field as a
     * string, or pars_error_upload_file when the reply is null or not OK. It blocks in the same
     * way as sendPqr.
     */
    public Object uploadFiles(List<String> files){

        genericAjax = new GenericAjax();
        Map<String, String> headers = new HashMap<>();
        headers.put("token", utilities.getToken());
        headers.put("tenant", utilities.getTenant());
        headers.put("idTypeAttachment", utilities.getIdTypeAttachment());
        Map<String, String> result = genericAjax.postMultipart(utilities.getUploadFile(), headers, files);

        if ( result != null && result.get("resultStatus").equalsIgnoreCase("OK") )
            return result.get("object");
        else
            return R.string.pars_error_upload_file;
    }

    public void setUtilities(Utilities utilities){
        this.utilities = utilities;
    }

    /*AsyncTask to get the status of the data zones*/
    class DataZonesTask extends AsyncTask<Void, Void, Object> {

        private DataZonesTask() {}

        protected Map<String, String> loadDataZones(Void... params) {

            // Replaces the outer utilities with a new helper, overwriting whatever setUtilities
            // stored; later calls on this service use the new one.
            utilities = new Utilities();
            genericAjax = new GenericAjax();

            Map<String, String> headers = new HashMap<>();
            Map<String, String> forms = new HashMap<>();

            forms.put("idReport", "true");

            headers.put("token", utilities.getToken());
            headers.put("tenant", utilities.getTenant());

            Map<String, String> dataZonesResult = genericAjax.postForm(utilities.getDataZones(), headers, forms);

            // The status data is nested: the reply's genericResponse holds resultStatus and
            // genericObject. The "$" array inside genericObject has a first row whose
            // JSONFORMATDATA is itself a JSON object mapping zone ids to status JSON.
            Map<String, String> genericResponse = dataZonesResult == null ? null : utilities.parse(dataZonesResult.get("genericResponse"));

            if(genericResponse != null && genericResponse.get("resultStatus").equals("OK")){

                Map<String, String> resultDataZone = utilities.parse(genericResponse.get("genericObject"));
                List<Map<String, String>> rows = utilities.parseArray(resultDataZone.get("$"));
                // Only the first row is read; any further rows are ignored.
                if(!rows.isEmpty()){
                    Map<String, String> firstRow = rows.get(0);
                    String value = firstRow.get("JSONFORMATDATA");

                    // Replaces the whole map, so a zone missing from a new load loses its earlier
                    // status.
                    mapResult = utilities.parse(value);
                }

            }

            // If the page can't be read, resultStatus is not "OK" or there is no row, mapResult
            // keeps its previous contents.
            return mapResult;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadDataZones(params);
        }

    }

    /*AsyncTask to get the marks*/
    class WifiZonesTask extends AsyncTask<Void, Void, Object> {

        /**
         * Supplies the resources for the marker text, the context for the toast and the completion
         * callback.
         */
        private final MapsActivity activity;
        /**
         * Row of the zone being drawn in addMarkers, replaced on each pass of the loop.
         */
        Map<String, String> aux = new HashMap<>();
        GoogleMap map;

        private WifiZonesTask(GoogleMap mapZone, MapsActivity act) {
            activity = act;
            map = mapZone;
        }

        /**
         * Reads the outer utilities, so that field must have been set by setUtilities or by a
         * DataZonesTask before this runs. Only zones matching enabled='Y' are requested.
         */
        protected List<Map<String, String>> loadWifiZones(Void... params) {

            genericAjax = new GenericAjax();

            Map<String, String> forms = new HashMap<>();
            Map<String, String> headers = new HashMap<>();
            forms.put("condition", "enabled='Y'");
            headers.put("token", utilities.getToken());
            headers.put("tenant", utilities.getTenant());

            Map<String, String> result = genericAjax.postForm(utilities.getWifiZones(), headers, forms);
            if(result != null && result.get("resultStatus").equals("OK"))
                return utilities.parseArray(result.get("object"));

            return null;
        }

        /**
         * Runs on the UI thread through onPostExecute, which the Toast and map.addMarker calls
         * need.
         */
        protected void addMarkers(List<Map<String, String>> locations){

            // status is declared outside the loop. When mapResult is empty it stays "" and hits the
            // default case, so no marker is drawn. Otherwise each zone's status is looked up.
            String status = "";

            // No list (the zones could not be loaded) draws no marker.
            for (int i=0; locations != null && i<locations.size(); i++){

                this.aux = locations.get(i);

                /*obtener valores*/
                String id = aux.get("wifizoneid");
                String name = aux.get("name");
                String address = aux.get("address");
                String city = aux.get("city");
                String totalCity = aux.get("totalcity");
                String department = aux.get("department");
                // The key is looked up exactly as "totaldeparment"; a missing city, department or
                // total is joined into the snippet as the text "null".
                String totalDepartment = aux.get("totaldeparment");

                // mapResult does not change during the loop, so either every zone is looked up or
                // none is.
                if(mapResult.size()!=0){

                    // A zone with no status entry gets no marker, as when no status was loaded.
                    String statusJson = mapResult.get(id);
                    // Example: if mapResult maps "7" to a JSON string whose "status" is "1", zone
                    // 7 gets status "1" and a yellow pin.
                    Map<String, String> zoneStatus = statusJson == null ? null : utilities.parse(statusJson);
                    status = zoneStatus == null || zoneStatus.get("status") == null ? "" : zoneStatus.get("status");
                    // Server status "0" is drawn as "3", so both use the plain pin and the plain
                    // title.
                    if(status.equals("0")) status="3";
                }else {
                    // With no status data, this toast is shown once for every zone in the list.
                    Toast.makeText(activity, R.string.out_internet, Toast.LENGTH_LONG).show();
                }

                try{
                    // Zones without both coordinates are skipped; an unparsable coordinate throws
                    // NumberFormatException, which the catch logs before the loop moves on to the
                    // next zone.
                    if( aux.get("latitude")!=null && aux.get("longitude")!=null) {

                        //get latitude, longitude
                        Double lat = Double.parseDouble(aux.get("latitude"));
                        Double lon = Double.parseDouble(aux.get("longitude"));
                        LatLng latLong = new LatLng(lat, lon);

                        //add markers
                        switch(status){
                            case "0":
                                // Snippet lines: the id, the address label and address, then the
                                // city and the department, each with its zone count. Example: "7 -
                                // <address_zone> Main St", then "CityA: 4 <zone_wifi_label>".
                                map.addMarker(new MarkerOptions().position(latLong).alpha(0.9f).title((name!=null)?name:"")
                                        .snippet(id + " - " +
                                                activity.getResources().getString(R.string.address_zone) + " " +(((address!=null)?address:""))+"\n"
                                                        + city + ": " + totalCity + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n"
                                                        + department + ": " + totalDepartment + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n" )
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin))
                                );

                                break;
                            // Status "1" uses the yellow pin; the title and snippet match those of
                            // status "3".
                            case "1":
                                map.addMarker(new MarkerOptions().position(latLong).alpha(0.9f).title((name!=null)?name:"")
                                        .snippet(id + " - " +
                                                activity.getResources().getString(R.string.address_zone) + " " +(((address!=null)?address:""))+"\n"
                                                + city + ": " + totalCity + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n"
                                                + department + ": " + totalDepartment + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n" )
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pinyellow))

                                );
                                break;
                            // Status "2" marks an out-of-service zone: a red pin, and a title of
                            // the out_of_service text plus two line breaks before the name.
                            case "2":
                                map.addMarker(new MarkerOptions().position(latLong).alpha(0.9f).title(activity.getResources().getString(R.string.out_of_service)+"\n\n"+((name!=null ? name : "")))
                                        .snippet(id + " - " +
                                                activity.getResources().getString(R.string.address_zone) + " " +(((address!=null)?address:""))+"\n"
                                                        + city + ": " + totalCity + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n"
                                                        + department + ": " + totalDepartment + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n" )
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pinred))
                                );
                                break;
                            case "3":
                                map.addMarker(new MarkerOptions().position(latLong).alpha(0.9f).title((name!=null)?name:"")
                                        .snippet(id + " - " +
                                                activity.getResources().getString(R.string.address_zone) + " " +(((address!=null)?address:""))+"\n"
                                                        + city + ": " + totalCity + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n"
                                                        + department + ": " + totalDepartment + " " + activity.getResources().getString(R.string.zone_wifi_label) +"\n" )
                                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.pin)));
                                break;
                            // Any other value, including "" when no status is known, draws
                            // nothing.
                            default: break;
                        }

                    }
                }catch (NumberFormatException nfe){
                    nfe.printStackTrace();
                }
            }

            // Called once after the loop, even when no marker was drawn or locations is null.
            activity.onMarkerTaskComplete();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // The network work stays on the background thread; only the parsed list, or null, is
            // handed to onPostExecute.
            return loadWifiZones(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast matches loadWifiZones, which returns the parsed list, or null when the
            // request failed or resultStatus is not "OK".
            addMarkers((List<Map<String, String>>) result);
        }
    }

}
