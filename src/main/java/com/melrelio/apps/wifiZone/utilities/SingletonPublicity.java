/*
 * Requests the publicity list from the server when the single instance is created. Creating the
 * instance starts an asynchronous POST whose callback runs on an OkHttp background thread. Any
 * failure clears the static instance, so the next getInstance call builds a new one and sends the
 * request again. A successful load keeps the instance. getInstance returns the instance right away
 * and does not wait for the result.
 */
package com.melrelio.apps.wifiZone.utilities;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import android.support.annotation.Keep;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

@Keep
public class SingletonPublicity {

    private static SingletonPublicity singleton;

    private Utilities utilities = new Utilities();

    private SingletonPublicity() {
        // Connecting and reading each time out after one minute.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1L, TimeUnit.MINUTES)
                .readTimeout(1L, TimeUnit.MINUTES)
                .build();

        // The endpoint is called with POST and an empty form. The token and tenant values travel
        // only in the headers.
        FormBody emptyBody = new FormBody.Builder()
                .build();

        Request request = new Request.Builder()
                .header("token", utilities.getToken())
                .header("tenant", utilities.getTenant())
                .url(utilities.getPublicityList())
                .post(emptyBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failedToLoad();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        String jsonResponse = response.body().string();
                        Map<String, String> value = utilities.parse(jsonResponse);
                        // If the body is not a JSON object, parse returns null, and a missing
                        // resultStatus also yields null. Either case throws here and lands in the
                        // catch, which resets the instance.
                        if (value.get("resultStatus").equalsIgnoreCase("OK")) {
                            // The object value holds the array's JSON text, because parse keeps
                            // nested values as strings.
                            JSONArray object = new JSONArray(value.get("object"));
                            getImageUrls(object);
                            return;
                        }
                    }
                    response.close();
                    failedToLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                    failedToLoad();
                }
            }
        });
    }

    /**
     * The next getInstance, at the next splash, loads it again.
     */
    private void failedToLoad() {
        singleton = null;
    }

    private void getImageUrls(JSONArray array) {
        try {
            // Every entry must be a JSON object, otherwise the load is retried
            for (int i = 0; i < array.length(); i++) {
                array.getJSONObject(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failedToLoad();
        }
    }

    public static SingletonPublicity getInstance() {
        if (singleton == null)
            singleton = new SingletonPublicity();
        return singleton;
    }

}
