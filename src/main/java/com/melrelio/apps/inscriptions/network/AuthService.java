package com.melrelio.apps.inscriptions.network;

import a.ab;
import a.ad;
import a.e;
import a.r;
import a.y;

import com.melrelio.apps.inscriptions.AppResources;
import com.melrelio.apps.inscriptions.utilities.AppSettings;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Login and sign-in calls. session must be set before either method, because the header lookups
 * sit outside the try and a null session throws to the caller.
 */
public class AuthService {

    private AppSettings session;

    private y buildHttpClient() {
        return new y.a_2()
                .a(1, TimeUnit.MINUTES)
                .b(1, TimeUnit.MINUTES)
                .c();
    }

    /**
     * Returns a JSONObject on success and the server's errorMessage on a non-OK reply. It returns
     * error_login on an exception or any other failure.
     */
    public Object login(String username, String password) {
        // Language "es" and device "App" are fixed in every login request.
        r formDataLogin = new r.a_2()
                .a("username", username)
                .a("password", password)
                .a("i18n", "es")
                .a("device", "App").a();

        ab request = new ab.a_2()
                .a("token", session.getToken())
                .a("tenant", session.getTenant())
                .a(session.getLoginUrl())
                .a(formDataLogin)
                .d();

        e call = buildHttpClient().a(request);
        ad response = null;

        try {
            response = call.b();
            if (response.d()) {
                String responseBody = response.h().g();
                if (responseBody != null) {
                    Map<String, String> json = session.parseResponse(responseBody);
                    System.out.println(json);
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

    public void clearSession(){
        this.session = null;
    }

    public void setSession(AppSettings sessionManager) {
        this.session = sessionManager;
    }

    /**
     * Returns Boolean true on success, otherwise the same errorMessage or error_login values as
     * login.
     */
    public Object signIn(String email, String password){
        r formDataLogin = new r.a_2()
                .a("email", email)
                .a("password", password)
                .a();

        ab request = new ab.a_2()
                .a("token", session.getToken())
                .a("tenant", session.getTenant())
                .a(session.getSignInUrl())
                .a(formDataLogin)
                .d();

        e call = buildHttpClient().a(request);
        ad response = null;

        try {
            response = call.b();
            if (response.d()) {
                String responseBody = response.h().g();
                if (responseBody != null) {
                    Map<String, String> json = session.parseResponse(responseBody);
                    System.out.println(json);
                    if (json.get("resultStatus").equalsIgnoreCase("OK")){
                        return true;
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
}
