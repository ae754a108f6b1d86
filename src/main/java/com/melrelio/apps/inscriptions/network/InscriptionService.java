package com.melrelio.apps.inscriptions.network;

import a.ab;
import a.ac;
import a.ad;
import a.e;
import a.r;
import a.w;
import a.x;
import a.y;

import com.google.a.f;
import com.melrelio.apps.inscriptions.AppResources;
import com.melrelio.apps.inscriptions.utilities.AppSettings;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every public method returns Object, and callers must check its type: the parsed payload on
 * success, otherwise a value from AppResources.string. session must be set first, because the
 * header lookups run outside the try and a null session throws to the caller.
 */
public class InscriptionService {

    private AppSettings session;

    /**
     * A new client is built for every request, and nothing is shared between calls.
     */
    private y buildHttpClient() {
        return new y.a_2()
                .a(1, TimeUnit.MINUTES)
                .b(1, TimeUnit.MINUTES)
                .c();
    }

    public Object uploadFiles(List<String> uploadeds){
        x.a_2 multipartFiles = new x.a_2()
                .a(x.e);
        for (String url : uploadeds) {
            File fileUpload = new File(url);
            // The part type is "text/" plus the extension, so "scan.pdf" gives "text/pdf" if
            // getFileExtension returns "pdf". All parts share the field name "input".
            String fileType = "text/" + session.getFileExtension(url);
            multipartFiles.a("input", fileUpload.getName(), ac.a(w.a(fileType), fileUpload));
        }
        x uploadFiles = multipartFiles.a();
        ab request = new ab.a_2()
                .a("token", session.getToken())
                .a("tenant", session.getTenant())
                .a("idTypeAttachment", session.getAttachmentTypeId())
                .a(session.getUploadUrl())
                .a(uploadFiles)
                .d();
        e call = buildHttpClient().a(request);
        ad response = null;
        try {
            response = call.b();
            if (response.d()) {
                String responseBody = response.h().g();
                if (responseBody != null){
                    Map<String, String> json = session.parseResponse(responseBody);
                    System.out.println("Result Upload Files: \n"+json);
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return new JSONArray(json.get("object"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return AppResources.string.error_upload_files;
    }

    public Object sendInscription(Map<String, String> data, Map<String, Object> arrayStudent, Map<String, String> guardian){
        f gson = new f();
        System.out.println("Vales Student: \n"+gson.b(arrayStudent));
        r formDataInscription = new r.a_2()
                .a("dataEnrollment", gson.b(data))
                .a("dataGuardian", gson.b(guardian))
                .a("dataStudent", gson.b(arrayStudent))
                .a();
        ab request = new ab.a_2()
                .a("token", session.getToken())
                .a("tenant", session.getTenant())
                .a(session.getInscriptionUrl())
                .a(formDataInscription)
                .d();
        e call = buildHttpClient().a(request);
        ad response = null;
        try {
            response = call.b();
            if (response.d()) {
                String responseBody = response.h().g();
                if (responseBody != null) {
                    Map<String, String> json = session.parseResponse(responseBody);
                    System.out.println("Result Send Inscription: \n"+json);
                    // Unlike the other calls, a non-OK reply returns the whole parsed map. Callers
                    // can therefore get a String, a Map or the fallback value.
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return json.get("object");
                    }else {
                        return json;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return AppResources.string.try_again;
    }


    public Object fetchSchools(String idGrade, String workday, String idSchoolType){
        r formDataSchools = new r.a_2()
                .a("grade", idGrade)
                .a("workday", workday)
                .a("schooltype", idSchoolType)
                .a();
        ab request = new ab.a_2()
                .a("token", session.getToken())
                .a("tenant", session.getTenant())
                .a(session.getSchoolsUrl())
                .a(formDataSchools)
                .d();

        e call = buildHttpClient().a(request);
        ad response = null;
        try {
            response = call.b();
            if (response.d()) {
                String responseBody = response.h().g();
                if (responseBody != null){
                    Map<String, String> json = session.parseResponse(responseBody);
                    // A non-OK reply also ends at error_login here, whereas fetchAccount returns
                    // the server's errorMessage.
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return new JSONArray(json.get("object"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return AppResources.string.error_login;
    }

    public Object fetchAccount(){
        // Empty form body, so only the token and tenant headers identify the account.
        r formData = new r.a_2().a();
        ab request = new ab.a_2()
                .a("token", session.getToken())
                .a("tenant", session.getTenant())
                .a(session.getAccountUrl())
                .a(formData)
                .d();

        e call = buildHttpClient().a(request);
        ad response;
        try {
            response = call.b();
            if (response.d()) {
                String responseBody = response.h().g();
                if (responseBody != null) {
                    Map<String, String> json = session.parseResponse(responseBody);
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return new JSONObject(json.get("object"));
                    }else{
                        return json.get("errorMessage");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return AppResources.string.error_login;
    }

    public void setSession(AppSettings sessionManager) {
        this.session = sessionManager;
    }

    public void clearSession(){
        this.session = null;
    }

}
