/*
 * Calls the enrollment endpoints: file upload, inscription submission, the school search and the
 * account data. Each method builds a form or multipart body and adds token and tenant headers from
 * the session. It runs the call synchronously on a new OkHttp client with one-minute timeouts,
 * then parses the body through session.parseResponse. On resultStatus "OK" the "object" field is
 * unwrapped, as a JSONArray, a JSONObject or a String depending on the method.
 */
package com.melrelio.apps.inscriptions.network;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import com.google.gson.Gson;
import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.utilities.AppSettings;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every public method returns Object, and callers must check its type: the parsed payload on
 * success, otherwise a value from R.string. session must be set first, because the
 * header lookups run outside the try and a null session throws to the caller.
 */
public class InscriptionService {

    private AppSettings session;

    private OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Each path becomes a form part named "input", whose media type is "text/" followed by what
     * session.getFileExtension returns for that path. An empty list makes OkHttp's build() throw
     * outside the try, because a multipart body needs at least one part.
     */
    public Object uploadFiles(List<String> uploadeds){
        MultipartBody.Builder multipartFiles = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (String url : uploadeds) {
            File fileUpload = new File(url);
            String fileType = "text/" + session.getFileExtension(url);
            multipartFiles.addFormDataPart("input", fileUpload.getName(), RequestBody.create(MediaType.parse(fileType), fileUpload));
        }
        MultipartBody uploadFiles = multipartFiles.build();
        Request request = new Request.Builder()
                .header("token", session.getToken())
                .header("tenant", session.getTenant())
                .header("idTypeAttachment", session.getAttachmentTypeId())
                .url(session.getUploadUrl())
                .post(uploadFiles)
                .build();
        Call call = buildHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                if (responseBody != null){
                    Map<String, String> json = session.parseResponse(responseBody);
                    System.out.println("Result Upload Files: \n"+json);
                    // A non-OK status gives no server message here and falls through to
                    // R.string.error_upload_files.
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return new JSONArray(json.get("object"));
                    }
                }
            }
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return R.string.error_upload_files;
    }

    /**
     * Each map is turned into a JSON string by Gson and sent as one form field. Callers must tell
     * three results apart: a String from "object" on success, the whole parsed Map on a non-OK
     * status, and R.string.try_again on any other failure.
     */
    public Object sendInscription(Map<String, String> data, Map<String, String> arrayStudent, Map<String, String> guardian){
        Gson gson = new Gson();
        System.out.println("Vales Student: \n"+gson.toJson(arrayStudent));
        FormBody formDataInscription = new FormBody.Builder()
                .add("dataEnrollment", gson.toJson(data))
                .add("dataGuardian", gson.toJson(guardian))
                .add("dataStudent", gson.toJson(arrayStudent))
                .build();
        Request request = new Request.Builder()
                .header("token", session.getToken())
                .header("tenant", session.getTenant())
                .url(session.getInscriptionUrl())
                .post(formDataInscription)
                .build();
        Call call = buildHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                if (responseBody != null) {
                    Map<String, String> json = session.parseResponse(responseBody);
                    System.out.println("Result Send Inscription: \n"+json);
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return json.get("object");
                    }else {
                        return json;
                    }
                }
            }
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return R.string.try_again;
    }


    /**
     * Sends the grade id, workday and school type as form fields. An OK status returns the
     * "object" field as a JSONArray; everything else returns R.string.error_login.
     */
    public Object fetchSchools(String idGrade, String workday, String idSchoolType){
        FormBody formDataSchools = new FormBody.Builder()
                .add("grade", idGrade)
                .add("workday", workday)
                .add("schooltype", idSchoolType)
                .build();
        Request request = new Request.Builder()
                .header("token", session.getToken())
                .header("tenant", session.getTenant())
                .url(session.getSchoolsUrl())
                .post(formDataSchools)
                .build();

        Call call = buildHttpClient().newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                if (responseBody != null){
                    Map<String, String> json = session.parseResponse(responseBody);
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return new JSONArray(json.get("object"));
                    }
                }
            }
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return R.string.error_login;
    }

    /**
     * Posts an empty form to the select-data URL. It returns the "object" field as a JSONObject on
     * OK, the errorMessage String on a non-OK status, and R.string.error_login on any other
     * failure.
     */
    public Object fetchAccount(){
        FormBody formData = new FormBody.Builder().build();
        Request request = new Request.Builder()
                .header("token", session.getToken())
                .header("tenant", session.getTenant())
                .url(session.getSelectDataUrl())
                .post(formData)
                .build();

        Call call = buildHttpClient().newCall(request);
        Response response;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                if (responseBody != null) {
                    Map<String, String> json = session.parseResponse(responseBody);
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return new JSONObject(json.get("object"));
                    }else{
                        return json.get("errorMessage");
                    }
                }
            }
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return R.string.error_login;
    }

    public void setSession(AppSettings sessionManager) {
        this.session = sessionManager;
    }

    public void clearSession(){
        this.session = null;
    }

}
