/*
 * Performs login and sign-in against the remote service. Each method posts a form with token and
 * tenant headers taken from the AppSettings given to setSession. The request runs through OkHttp's
 * blocking execute on a fresh client, and the body is parsed with session.parseResponse. The
 * results come back as a plain Object: the payload or true on success, the server's errorMessage
 * on a non-OK status, and otherwise the resource id R.string.error_login.
 */
package com.melrelio.apps.inscriptions.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.utilities.AppSettings;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AuthService {

    /**
     * Must be set before login or signIn; its header lookups run outside the try, so a null
     * session throws to the caller.
     */
    private AppSettings session;

    /**
     * A new client is built for each request, with one-minute connect and read timeouts.
     */
    private OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
    }

    /**
     * Posts the credentials with the fixed values i18n "es" and device "App". It returns the
     * "object" field as a JSONObject on success and the errorMessage String on a non-OK status.
     */
    public Object login(String username, String password) {
        FormBody formDataLogin = new FormBody.Builder()
                .add("username", username)
                .add("password", password)
                .add("i18n", "es")
                .add("device", "App").build();

        Request request = new Request.Builder()
                .header("token", session.getToken())
                .header("tenant", session.getTenant())
                .url(session.getLoginUrl())
                .post(formDataLogin)
                .build();

        Call call = buildHttpClient().newCall(request);
        Response response = null;

        try {
            response = call.execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
                if (responseBody != null) {
                    Map<String, String> json = session.parseResponse(responseBody);
                    System.out.println(json);
                    // A parsed map without resultStatus throws here; the catch turns that into
                    // R.string.error_login.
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

    public void clearSession(){
        this.session = null;
    }

    public void setSession(AppSettings sessionManager) {
        this.session = sessionManager;
    }

    /**
     * Returns Boolean true on an OK status and the server's errorMessage otherwise. A failed HTTP
     * status, an exception or an unreadable body gives R.string.error_login.
     */
    public Object signIn(String email, String password){
        FormBody formDataLogin = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .build();

        Request request = new Request.Builder()
                .header("token", session.getToken())
                .header("tenant", session.getTenant())
                .url(session.getSignInUrl())
                .post(formDataLogin)
                .build();

        Call call = buildHttpClient().newCall(request);
        Response response = null;

        try {
            response = call.execute();
            if (response.isSuccessful()) {
                String responseBody = response.body().string();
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
            response.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return R.string.error_login;
    }
}
