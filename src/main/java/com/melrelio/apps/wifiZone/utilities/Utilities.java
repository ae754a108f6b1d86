/*
 * Holds the settings and JSON helpers for the app's server calls. Endpoint URLs are derived from
 * apiUrl when an instance is built. Alongside them are the tenant and token header values, server
 * error codes and the attachment type id, and their getters only return these values. Other
 * methods flatten JSON into string maps, extract file extensions, and read typed values from the
 * "digame" preferences. They also filter a category list, which must be set with setCategoryList
 * before getCategoriesPerCategoryId is called.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Utilities {

    private Map<String, Request> mapRequests;

    /**
     * Static, so every instance and the static parseDate share this one formatter.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

    private List<Category> CategoryList;

    private String tenant = "3";
    private String token = "YOUR_API_TOKEN";
    // The request API's address; the system property points it at another server.
    private String apiUrl = System.getProperty("wifizone.api.url", "http://203.0.113.10:8015/api-be/ws/");
    /**
     * These initializers read apiUrl during construction, so apiUrl must stay declared above them.
     */
    private String publicityList = apiUrl.concat("publicity/getListPublicity");
    private String get_categories = apiUrl.concat("pqr/getTypesOfPqr");
    private String send_pqrs = apiUrl.concat("pqr/saveAllDataPqrZone");
    private String upload_file = apiUrl.concat("file/uploadFile");
    private String get_requests = apiUrl.concat("pqr/getAllDataByIMEI");
    private String download_file_url = apiUrl.concat("file/getFileByPath?");
    private String get_wifi_zones = apiUrl.concat("pqr/getZonesWithCondition");
    private String get_data_zones = System.getProperty("wifizone.zones.url", "http://www.zones.example/request/request.php");




    private String error_user_not_created = "13025";
    private String error_pqr_request_not_created = "13024";
    private String error_pqr_requests_not_found = "13011";

    private String idTypeAttachment = "0";


    /**
     * Returns the position of the last dot only if no path separator follows it. Example:
     * "dir.v1/file" has its dot at 3 and its slash at 6, so the result is -1. For "a/b.tar.gz" the
     * result is the index of the last dot.
     */
    private int indexOfExtension(String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(".");
        int lastSeparator = indexOfLastSeparator(filename);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Both slash kinds count, so Unix and Windows paths both work. The result is -1 when neither
     * appears.
     */
    private int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * Performs the same conversion as RequestAdapter.parseDate, but through the shared static
     * formatter.
     */
    public static String parseDate(String date) {
        return formatter.format(new Date(date)).replace(".", "");
    }

    public String getCategories() {
        return get_categories;
    }

    /**
     * Returns a new list on each call, empty when nothing matches, and throws NullPointerException
     * if no list has been set. Example: nodes with categoryIds 1, 2 and 1, filtered by 1, give the
     * first and third nodes.
     */
    public ArrayList<Category> getCategoriesPerCategoryId(int categoryId) {
        ArrayList<Category> list = new ArrayList<>();
        for (Category category : CategoryList)
            if (category.categoryId == categoryId)
                list.add(category);
        return list;
    }

    public String getDataZones() {
        return get_data_zones;
    }

    public String getDownload_file() {
        return download_file_url;
    }

    public String getError_pqr_request_not_created() {
        return error_pqr_request_not_created;
    }

    public String getError_requests_not_found() {
        return error_pqr_requests_not_found;
    }

    public String getError_user_not_created() {
        return error_user_not_created;
    }

    /**
     * Null gives null, and a name with no extension gives "". Otherwise the result is the text
     * after the last dot: "photo.jpg" gives "jpg", "archive.tar.gz" gives "gz" and "file." gives
     * "".
     */
    public String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return "";
        }
        return filename.substring(index + 1);
    }

    public String getIdTypeAttachment() {
        return idTypeAttachment;
    }

    public Map<String, Request> getMapRequest() {
        return mapRequests;
    }


    /**
     * The type of the default value picks which typed getter reads the "digame" file. The default
     * must match the stored type, or SharedPreferences throws ClassCastException. A default of any
     * other type, such as Double, or a null default, returns null.
     */
    public Object getPreference(Context context, String key, Object object) {
        SharedPreferences pref = context.getSharedPreferences("digame", Context.MODE_PRIVATE);
        if (object instanceof Boolean)
            return pref.getBoolean(key, (Boolean) object);
        if (object instanceof Float)
            return pref.getFloat(key, (Float) object);
        if (object instanceof Integer)
            return pref.getInt(key, (Integer) object);
        if (object instanceof Long)
            return pref.getLong(key, (Long) object);
        if (object instanceof String)
            return pref.getString(key, (String) object);
        return null;
    }

    public String getPublicityList() {
        return publicityList;
    }

    public String getRequests() {
        return get_requests;
    }

    public String getSend_pqrs() {
        return send_pqrs;
    }

    public String getTenant() {
        return tenant;
    }

    public String getToken() {
        return token;
    }

    public String getUploadFile() {
        return upload_file;
    }

    public String getWifiZones() {
        return get_wifi_zones;
    }

    /**
     * Copies each top-level key into a flat map. Android's org.json getString turns numbers,
     * booleans and nested objects or arrays into their text, which lets callers parse a nested
     * array again. Malformed JSON returns null, so callers must check for it.
     */
    public Map<String, String> parse(String string) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            Iterator<String> keys = jsonObject.keys();
            Map<String, String> map = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each element is read as text and passed to parse, so an element that is not an object adds a
     * null entry to the list. An invalid array returns null rather than an empty list.
     */
    public List<Map<String, String>> parseArray(String string) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(string);
            for (int i = 0; i < array.length(); i++)
                list.add(parse(array.getString(i)));
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setCategoryList(List<Category> CategoryList) {
        this.CategoryList = CategoryList;
    }

    public void setMapRequests(Map<String, Request> mapRequests) {
        this.mapRequests = mapRequests;
    }

}
