/*
 * Holds the inscription client's shared settings and reference data: the tenant and token,
 * endpoint URLs, and lookup tables built from server JSON. Each parse method takes a JSONArray of
 * objects with description and id fields, keeps a description-to-id map and returns the
 * descriptions for display. The matching lookup later turns a chosen description back into its id,
 * so the parse call must come before the lookup. School items are stored separately and found by
 * numeric id. Other helpers read and clear the private "digame" preferences file, check email and
 * phone text, flatten a JSON response into a string map and split off a file extension.
 */
package com.melrelio.apps.inscriptions.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {
    /**
     * Each lookup map stays null until its parse method runs, so calling the matching lookup first
     * throws a NullPointerException.
     */
    private Map<String, String> gradeIds;
    private Map<String, String> relationshipIds;
    private Map<String, String> guardianDocumentTypeIds;
    private Map<String, String> studentDocumentTypeIds;
    private Map<String, String> workdayIds;
    private Map<String, String> institutionTypeIds;
    /**
     * Set only through storeSchools; getSchool iterates it, so schools must be stored before any
     * lookup.
     */
    private List<ItemData> schools;

    private String apiKey = "YOUR_API_KEY";

    private String tenant = "3";

    // The inscription API's address; the system property points it at another server.
    private String apiUrl = System.getProperty("inscriptions.api.url", "http://203.0.113.10:8080/api/ws/");

    /**
     * Field initializers run in declaration order, so each URL is fixed from apiUrl at
     * construction; later changes to apiUrl would not reach these strings.
     */
    private String loginUrl = apiUrl.concat("security/login");
    private String selectDataUrl = apiUrl.concat("matricula/getSelectData");
    private String schoolsUrl = apiUrl.concat("matricula/getSchools");
    private String saveEnrollmentUrl = apiUrl.concat("matricula/saveEnrollment");
    private String signInUrl = apiUrl.concat("security/SignIn");
    private String uploadFileUrl = apiUrl.concat("file/uploadFile");

    private String attachmentTypeId = "0";

    /**
     * An element that is not an object or has no description is logged and skipped, so the list
     * can be shorter than the array, and it then lines up with toMap, which skips the same
     * elements.
     */
    private List<String> toDescriptionList(JSONArray jsonArray) {
        List<String> descriptionList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                descriptionList.add(jsonArray.getJSONObject(i).getString("description"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return descriptionList;
    }

    /**
     * Duplicate descriptions keep the last id: [{description:"A",id:"1"},{description:"A",id:"2"}]
     * gives A→2 here while the description list holds "A" twice.
     */
    private Map<String, String> toMap(JSONArray jsonArray) {
        Map<String, String> descriptionMap = new HashMap<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                descriptionMap.put(jsonObject.getString("description"), jsonObject.getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return descriptionMap;
    }

    /**
     * Linear scan that returns the first school whose id matches, or null when none does.
     */
    public ItemData getSchool(int id) {
        for (ItemData schoolItem : schools) {
            if (schoolItem.id == id) return schoolItem;
        }
        return null;
    }

    /**
     * The preference getter is chosen by the runtime type of defaultValue; a null default or any
     * other type, such as Double, returns null without reading the file.
     */
    public Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences("digame", Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sharedPref.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPref.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPref.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPref.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof String) {
            return sharedPref.getString(key, (String) defaultValue);
        }
        return null;
    }

    public String getToken() {
        return apiKey;
    }

    public String getGradeId(String description) {
        return gradeIds.get(description);
    }

    /**
     * Same pattern in every parse method: the old map is replaced, and the returned descriptions
     * keep array order so a picked entry can be passed to the matching lookup.
     */
    public List<String> parseGrades(JSONArray jsonArray) {
        gradeIds = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public void clearPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("digame", Context.MODE_PRIVATE).edit();
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.clear();
        editor.apply();
    }

    public void storeSchools(List<ItemData> schools) {
        this.schools = schools;
    }

    public String getTenant() {
        return tenant;
    }

    public String toRelationshipId(String description) {
        return relationshipIds.get(description);
    }

    public List<String> parseRelationships(JSONArray jsonArray) {
        relationshipIds = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String toGuardianDocumentTypeId(String description) {
        return guardianDocumentTypeIds.get(description);
    }

    public List<String> parseGuardianDocumentTypes(JSONArray jsonArray) {
        guardianDocumentTypeIds = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getSelectDataUrl() {
        return selectDataUrl;
    }

    public String toStudentDocumentTypeId(String description) {
        return studentDocumentTypeIds.get(description);
    }

    public List<String> parseStudentDocumentTypes(JSONArray jsonArray) {
        studentDocumentTypeIds = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getSchoolsUrl() {
        return schoolsUrl;
    }

    public String toWorkdayId(String description) {
        return workdayIds.get(description);
    }

    public List<String> parseWorkdays(JSONArray jsonArray) {
        workdayIds = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getInscriptionUrl() {
        return saveEnrollmentUrl;
    }

    public String toTypeId(String description) {
        return institutionTypeIds.get(description);
    }

    public List<String> parseInstitutionTypes(JSONArray jsonArray) {
        institutionTypeIds = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getSignInUrl() {
        return signInUrl;
    }

    public boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public String getAttachmentTypeId() {
        return attachmentTypeId;
    }

    public boolean isValidPhone(String target) {
        return Patterns.PHONE.matcher(target).matches();
    }

    public String getUploadUrl() {
        return uploadFileUrl;
    }

    /**
     * Only top-level keys are copied, and the map's order is HashMap order, not the JSON's;
     * malformed JSON is logged and yields null, so callers must check for null.
     */
    public Map<String, String> parseResponse(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> iterator = jsonObject.keys();
            Map<String, String> map = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.getString(key));
            }
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: "a/b.txt" gives "txt"; "dir.v2/file" and "name" give ""; "name." gives ""; null
     * gives null.
     */
    public String getFileExtension(String fileName) {
        if (fileName == null) {
            return null;
        }
        int index = findExtensionDotIndex(fileName);
        return index == -1 ? "" : fileName.substring(index + 1);
    }

    public List<ItemData> getSchools() {
        return schools;
    }

    /**
     * A dot before the last path separator belongs to a directory: in "dir.v2/file" the dot is at
     * 3 and the separator at 6, so the result is -1.
     */
    public int findExtensionDotIndex(String fileName) {
        if (fileName == null) {
            return -1;
        }
        int extensionPos = fileName.lastIndexOf(".");
        int lastSeparator = findLastSeparatorIndex(fileName);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Takes whichever separator, '/' or '\\', appears last, so mixed paths work; -1 means neither
     * is present.
     */
    public int findLastSeparatorIndex(String fileName) {
        if (fileName == null) {
            return -1;
        }
        int lastUnixPos = fileName.lastIndexOf('/');
        int lastWindowsPos = fileName.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }
}
