/*
 * Loads the device's request history from HistoryService, turns each JSON entry into a Request,
 * and lets the view show the details of a selected entry and download its attached files.
 * getRequests must run first: it stores the requests in the shared Utilities map, keyed by the
 * request id as a string. getFile and setDetailRequest then look up the selected entry in that
 * map. The constructor builds the service and Utilities, so the presenter is ready once it is
 * created.
 */
package com.melrelio.apps.wifiZone.presenter;

import android.support.annotation.Keep;

import com.melrelio.apps.wifiZone.model.HistoryService;
import com.melrelio.apps.wifiZone.utilities.Request;
import com.melrelio.apps.wifiZone.utilities.RequestAdapter;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZone.view.HistoryView;
import com.melrelio.apps.wifiZoneGratis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handle view logic and consuming service and Utilities
 * @see HistoryView
 * @see HistoryService
 * @see Utilities
 *
 */
@Keep
public class HistoryPresenter{

    /**
     * The service is given this same Utilities instance in init, so both work on one shared
     * object.
     */
    private HistoryService service;
    private HistoryView view;
    private Utilities utilities;

    public HistoryPresenter(HistoryView view) {
        this.view = view;
        init();
    }

    /**
     * Initialice service and Utilities
     * @see HistoryService
     * @see Utilities
     */
    private void init(){
        this.service = new HistoryService();
        this.utilities = new Utilities();
        this.service.setUtilities(utilities);
    }

    /**
     * Handle the file and notify the user on device.
     * Request files are searched first, then response files.
     * @see HistoryView
     * @see HistoryService
     */
    public void getFile(){
        // The selected request id is used as a string map key, so 42 becomes "42", matching the
        // keys written by getRequests.
        int displayId = view.getSelectedRequest();
        int idFileRequested = view.getSelectedFileId();
        Request request = utilities.getMapRequest().get(String.valueOf(displayId));
        if(request.getFilesRequest()!= null){
            List<Map<String,String>> filesRequest = request.getFilesRequest();
            // Only the first file map whose "id" equals the selected file id is downloaded, and
            // the return ends the search, so a response file with the same id is never reached.
            for(Map<String,String > mapFile: filesRequest){
                if(mapFile.get("id").equals(String.valueOf(idFileRequested))){
                    String name = mapFile.get("name");
                    String path = mapFile.get("path");
                    view.createDownloadNotification(idFileRequested, name);
                    // An empty returned path means no file was saved, so the pending notification
                    // is removed rather than replaced by a success notification.
                    String savedPath = service.downLoadFile(path, name);
                    if(savedPath.isEmpty()) {
                        view.cancelNotification(idFileRequested);
                    }else {
                        view.createSuccessNotification(idFileRequested, savedPath, name);
                    }
                    return;
                }
            }
        }
        // Reached only when no request file matched; if neither list matches, nothing is shown.
        if(request.getFilesResponse()!= null){
            List<Map<String,String>> filesResponse = request.getFilesResponse();
            for(Map<String,String > mapFile: filesResponse){
                if(mapFile.get("id").equals(String.valueOf(idFileRequested))){
                    String name = mapFile.get("name");
                    String path = mapFile.get("path");
                    view.createDownloadNotification(idFileRequested, name);
                    String savedPath = service.downLoadFile(path, name);
                    if(savedPath.isEmpty()) {
                        view.cancelNotification(idFileRequested);
                    }else {
                        view.createSuccessNotification(idFileRequested, savedPath, name);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Get all the pqrs from current device
     * @see HistoryService
     * @see HistoryView
     * @see Utilities
     */
    public void getRequests(){
        // The service returns a JSONArray on success or an Integer string resource id on failure;
        // any other value falls through both branches and nothing is shown.
        Object response = service.getRequest(view.getImei());
        if(response instanceof JSONArray) {
            try{
                JSONArray jsonRequest = (JSONArray)response;
                List<Request> requests = new ArrayList<>();
                Map<String, Request> requestMap = new HashMap<>();
                for(int i = 0; i < jsonRequest.length(); i++){
                    JSONObject jsonObject = jsonRequest.getJSONObject(i);
                    Request request = new Request();
                    // idRequest is required: if it is absent, getInt throws and the whole load is
                    // abandoned in the catch, leaving the previously stored map in place.
                    int idRequest = jsonObject.getInt("idRequest");
                    request.setIdRequest(idRequest);
                    // The remaining fields are optional and stay unset on the Request when
                    // missing; text fields go through Utilities.parse and the two file lists
                    // through parseArray.
                    if(jsonObject.has("request"))
                        request.setRequest(utilities.parse(jsonObject.getString("request")));
                    if(jsonObject.has("pqrCategory"))
                        request.setCategories(utilities.parse(jsonObject.getString("pqrCategory")));
                    if(jsonObject.has("responseRequest"))
                        request.setResponse(utilities.parse(jsonObject.getString("responseRequest")));
                    if(jsonObject.has("filesResponseRequest"))
                        request.setFilesResponse(utilities.parseArray(jsonObject.getString("filesResponseRequest")));
                    if(jsonObject.has("filesRequest"))
                        request.setFilesRequest(utilities.parseArray(jsonObject.getString("filesRequest")));
                    requests.add(request);
                    // The list keeps server order for the adapter, while the map gives lookup by
                    // id; a duplicate id appears twice in the list but only the later entry stays
                    // in the map.
                    requestMap.put(String.valueOf(idRequest),request);
                }
                RequestAdapter adapter = new RequestAdapter(view.getContext(), 0, requests);
                utilities.setMapRequests(requestMap);
                view.setAdapterListRequests(adapter);
            }catch (Exception e){
                e.printStackTrace();
                view.showErrorMessage(R.string.error_get_requests);
            }
        }else if(response instanceof Integer){
            view.showErrorMessage((Integer)response);
        }
    }

    /**
     * Set detail information of selected pqr
     * @see HistoryService
     */
    public void setDetailRequest() {
        // If the selected id is not in the map, null is passed to the view.
        Request request = utilities.getMapRequest().get(String.valueOf(view.getSelectedRequest()));
        view.setDetailRequest(request);
    }
}
