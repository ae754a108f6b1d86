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
    private Map<String, String> primaryOptions;
    private Map<String, String> secondaryOptions;
    private Map<String, String> tertiaryOptions;
    private Map<String, String> quaternaryOptions;
    private Map<String, String> quinaryOptions;
    private Map<String, String> senaryOptions;
    private List<ItemData> schools;

    private String apiKey = "YOUR_API_KEY";

    private String defaultValue = "3";

    private String loginUrl = "http://203.0.113.10:8080/api/ws/".concat("security/login");
    private String selectDataUrl = "http://203.0.113.10:8080/api/ws/".concat("matricula/getSelectData");
    private String schoolsUrl = "http://203.0.113.10:8080/api/ws/".concat("matricula/getSchools");
    private String saveEnrollmentUrl = "http://203.0.113.10:8080/api/ws/".concat("matricula/saveEnrollment");
    private String signInUrl = "http://203.0.113.10:8080/api/ws/".concat("security/SignIn");
    private String uploadFileUrl = "http://203.0.113.10:8080/api/ws/".concat("file/uploadFile");

    private String noneId = "0";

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

    public ItemData findSchoolById(int id) {
        for (ItemData schoolItem : schools) {
            if (schoolItem.id == id) return schoolItem;
        }
        return null;
    }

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

    public String getApiKey() {
        return apiKey;
    }

    public String getPrimaryOption(String description) {
        return primaryOptions.get(description);
    }

    public List<String> loadPrimaryOptions(JSONArray jsonArray) {
        primaryOptions = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public void clearPreferences(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("digame", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
    }

    public void setSchools(List<ItemData> schools) {
        this.schools = schools;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getSecondaryOption(String description) {
        return secondaryOptions.get(description);
    }

    public List<String> loadSecondaryOptions(JSONArray jsonArray) {
        secondaryOptions = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getTertiaryOption(String description) {
        return tertiaryOptions.get(description);
    }

    public List<String> loadTertiaryOptions(JSONArray jsonArray) {
        tertiaryOptions = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getSelectDataUrl() {
        return selectDataUrl;
    }

    public String getQuaternaryOption(String description) {
        return quaternaryOptions.get(description);
    }

    public List<String> loadQuaternaryOptions(JSONArray jsonArray) {
        quaternaryOptions = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getSchoolsUrl() {
        return schoolsUrl;
    }

    public String getQuinaryOption(String description) {
        return quinaryOptions.get(description);
    }

    public List<String> loadQuinaryOptions(JSONArray jsonArray) {
        quinaryOptions = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getSaveEnrollmentUrl() {
        return saveEnrollmentUrl;
    }

    public String getSenaryOption(String description) {
        return senaryOptions.get(description);
    }

    public List<String> loadSenaryOptions(JSONArray jsonArray) {
        senaryOptions = toMap(jsonArray);
        return toDescriptionList(jsonArray);
    }

    public String getSignInUrl() {
        return signInUrl;
    }

    public boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public String getNoneId() {
        return noneId;
    }

    public boolean isValidPhone(String target) {
        return Patterns.PHONE.matcher(target).matches();
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public Map<String, String> parseJsonToMap(String jsonString) {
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

    public int findExtensionDotIndex(String fileName) {
        if (fileName == null) {
            return -1;
        }
        int extensionPos = fileName.lastIndexOf(".");
        int lastSeparator = findLastSeparatorIndex(fileName);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    public int findLastSeparatorIndex(String fileName) {
        if (fileName == null) {
            return -1;
        }
        int lastUnixPos = fileName.lastIndexOf('/');
        int lastWindowsPos = fileName.lastIndexOf('\\');
        return Math.max(lastUnixPos, lastWindowsPos);
    }
}
