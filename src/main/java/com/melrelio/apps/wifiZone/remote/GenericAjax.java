package com.melrelio.apps.wifiZone.remote;

import a.ab;
import a.ac;
import a.ad;
import a.r;
import a.w;
import a.x;
import a.y;

import com.melrelio.apps.wifiZone.utilities.Utilities;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GenericAjax {

    private Utilities utilities = new Utilities();

    /**
     * A new instance is built for every request, so no state is shared between calls.
     */
    private y createClient(){
        return new y.a().a(1L, TimeUnit.MINUTES).b(1L, TimeUnit.MINUTES).c();
    }

    /**
     * Sends each path in files as a multipart part named "input". Headers and files must not be
     * null. Returns the parsed body only on a successful response, and null otherwise or on any
     * exception.
     */
    public Map<String, String> postMultipart(String url, Map<String, String> headers, List<String> files){

        x.a builder = new x.a().a(x.e);
        ab.a requestBuilder = new ab.a();

        if(headers.size() != 0){
            for(Map.Entry<String, String> h: headers.entrySet()){
                requestBuilder.b(h.getKey(), h.getValue());
            }
        }

        for(String s : files){
            File file = new File(s);
            // The content type is "text/" followed by whatever getExtension returns for the path.
            builder.a("input", file.getName(), ac.a(w.a("text/"+utilities.getExtension(s)), file));
        }

        requestBuilder.a(url);
        requestBuilder.a(builder.a());

        try {
            ad response = createClient().a(requestBuilder.d()).b();

            if(response.d()){
                String result = response.h().g();
                return utilities.parse(result);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same contract as postMultipart: null on an unsuccessful response or any exception, so
     * callers must handle null.
     */
    public Map<String, String> postForm(String url, Map<String, String> headers, Map<String, String> fields){
        r.a builder = new r.a();
        ab.a requestBuilder = new ab.a();

        if(headers.size() != 0){
            for(Map.Entry<String, String> h: headers.entrySet()){
                requestBuilder.b(h.getKey(), h.getValue());
            }
        }

        if(fields.size() != 0){
            for(Map.Entry<String, String> f: fields.entrySet())
                builder.a(f.getKey(), f.getValue());
        }

        r formBody = builder.a();
        requestBuilder.a(url);
        requestBuilder.a(formBody);

        try {
            ad response = createClient().a(requestBuilder.d()).b();

            if(response.d()){
                String result = response.h().g();
                return utilities.parse(result);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
