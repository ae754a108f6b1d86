/*
 * Holds one request record as loose string maps: the request fields, its category, an optional
 * response, and lists of attached file entries for both the request and the response. It has no
 * logic beyond getters, setters and a multi-line toString. RequestAdapter reads the keys
 * numberRadicated, dateCreation and content from the request map, and icon from the categories
 * map.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

@Keep
public class Request {

    private int idRequest;
    private Map<String, String> request;
    private Map<String, String> categories;
    private Map<String, String> response;
    /**
     * Each list entry describes one file as a string map. Null and an empty list behave
     * differently, because RequestAdapter shows the attachment icon whenever the list is not null.
     */
    private List<Map<String, String>> filesRequest;
    private List<Map<String, String>> filesResponse;

    public Map<String, String> getCategories() {
        return categories;
    }

    public List<Map<String, String>> getFilesRequest() {
        return filesRequest;
    }

    public List<Map<String, String>> getFilesResponse() {
        return filesResponse;
    }

    public int getIdRequest() {
        return idRequest;
    }

    public Map<String, String> getRequest() {
        return request;
    }

    public Map<String, String> getResponse() {
        return response;
    }

    public void setCategories(Map<String, String> categories) {
        this.categories = categories;
    }

    public void setFilesRequest(List<Map<String, String>> fileRequest) {
        this.filesRequest = fileRequest;
    }

    public void setFilesResponse(List<Map<String, String>> fileResponse) {
        this.filesResponse = fileResponse;
    }

    public void setIdRequest(int idRequest) {
        this.idRequest = idRequest;
    }

    public void setRequest(Map<String, String> request) {
        this.request = request;
    }

    public void setResponse(Map<String, String> response) {
        this.response = response;
    }

    @Override
    public String toString() {
        // idRequest is not included in this text.
        String value = "request [" + request
                + "]\ncategories [" + categories
                + "]\nresponse [" + response
                + "]\nfilesRequest [" + filesRequest
                + "]\nfilesResponse [" + filesResponse
                + "]\n";
        return value;
    }
}
