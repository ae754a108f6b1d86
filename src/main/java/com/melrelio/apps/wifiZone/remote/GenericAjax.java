/*
 * Sends blocking HTTP POST requests with OkHttp, either as a URL-encoded form or as a multipart
 * upload of local files, and parses a successful response body into a string map with a Utilities
 * helper. Both methods copy the given headers onto the request and use a fresh client with
 * one-minute connect and read timeouts. Both return null when the status is not successful or an
 * exception is thrown inside the try, so callers must check for null. The request runs on the
 * calling thread.
 */
package com.melrelio.apps.wifiZone.remote;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import com.melrelio.apps.wifiZone.utilities.Utilities;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GenericAjax {

    /**
     * Used only to parse response bodies and to derive file extensions for the multipart parts.
     */
    private Utilities utilities = new Utilities();

    private OkHttpClient createClient(){
        return new OkHttpClient.Builder().connectTimeout(1L, TimeUnit.MINUTES).readTimeout(1L, TimeUnit.MINUTES).build();
    }

    public Map<String, String> postMultipart(String url, Map<String, String> headers, List<String> files){

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Request.Builder requestBuilder = new Request.Builder();

        // An empty header map adds nothing; a null header map or null file list throws before the
        // try and reaches the caller.
        if(headers.size() != 0){
            for(Map.Entry<String, String> h: headers.entrySet()){
                requestBuilder.addHeader(h.getKey(), h.getValue());
            }
        }

        for(String s : files){
            File file = new File(s);
            // Each file is a part named "input" with its own file name; the media type is "text/"
            // followed by what utilities.getExtension returns for the path.
            builder.addFormDataPart("input", file.getName(), RequestBody.create(MediaType.parse("text/"+utilities.getExtension(s)), file));
        }

        requestBuilder.url(url);
        requestBuilder.post(builder.build());

        try {
            Response response = createClient().newCall(requestBuilder.build()).execute();

            if(response.isSuccessful()){
                // string() reads the whole body and closes it, so the close() below runs only for
                // unsuccessful replies.
                String result = response.body().string();
                return utilities.parse(result);
            }
            response.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public Map<String, String> postForm(String url, Map<String, String> headers, Map<String, String> fields){
        FormBody.Builder builder = new FormBody.Builder();
        Request.Builder requestBuilder = new Request.Builder();

        if(headers.size() != 0){
            for(Map.Entry<String, String> h: headers.entrySet()){
                requestBuilder.addHeader(h.getKey(), h.getValue());
            }
        }

        // Fields are form-encoded in the map's iteration order, which for a HashMap is
        // unspecified.
        if(fields.size() != 0){
            for(Map.Entry<String, String> f: fields.entrySet())
                builder.add(f.getKey(), f.getValue());
        }

        FormBody formBody = builder.build();
        requestBuilder.url(url);
        requestBuilder.post(formBody);

        try {
            Response response = createClient().newCall(requestBuilder.build()).execute();

            if(response.isSuccessful()){
                String result = response.body().string();
                return utilities.parse(result);
            }
            response.close();

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
}
