package com.melrelio.apps.wifiZone.utilities;

import a.ab;
import a.ad;
import a.e;
import a.f;
import a.r;
import a.y;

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
        y client = new y.a_2()
                .a(1L, TimeUnit.MINUTES)
                .b(1L, TimeUnit.MINUTES)
                .c();

        r headers = new r.a_2()
                .a();

        ab request = new ab.a_2()
                .a("token", utilities.getToken())
                .a("tenant", utilities.getTenant())
                .a(utilities.getPublicityList())
                .a(headers)
                .d();

        client.a(request).a(new f() {
            @Override
            public void a(e call, IOException e) {
                failedToLoad();
            }

            @Override
            public void a(e call, ad response) {
                try {
                    if (response.d()) {
                        String jsonResponse = response.h().g();
                        Map<String, String> value = utilities.parse(jsonResponse);
                        if (value.get("resultStatus").equalsIgnoreCase("OK")) {
                            JSONArray object = new JSONArray(value.get("object"));
                            getImageUrls(object);
                            return;
                        }
                    }
                    failedToLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                    failedToLoad();
                }
            }
        });
    }

    private void failedToLoad() {
        singleton = new SingletonPublicity();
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
