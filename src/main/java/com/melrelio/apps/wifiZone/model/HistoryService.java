/*
 * Downloads request attachments into shared storage and fetches the request history for one
 * device. Both public calls read the token from the helper passed to setUtilities, and getRequest
 * also reads the tenant and endpoint from it, so setUtilities must run first; onDestroy clears the
 * helper. downLoadFile builds a GET URL carrying path and name query parameters, streams the body
 * into a file under the public Pictures directory and returns the file's absolute path. getRequest
 * posts the imei and returns either a JSONArray or a string resource id for the error.
 */
package com.melrelio.apps.wifiZone.model;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.OkHttpClient;

import android.os.Environment;
import android.support.annotation.Keep;

import com.melrelio.apps.wifiZone.remote.GenericAjax;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

@Keep
public class HistoryService {

    private Utilities utilities;

    /*Constructor*/
    public HistoryService(){}

    /**
     * Built anew for each download, with one-minute connect and read timeouts like GenericAjax.
     */
    private OkHttpClient getClient(){
        return new OkHttpClient.Builder().connectTimeout(1L, TimeUnit.MINUTES).readTimeout(1L, TimeUnit.MINUTES).build();
    }

    /**
     * Returns null if the attachments folder is missing and cannot be created; a file with the
     * same name is overwritten when written.
     */
    private File getOutputMediaFile(String fileName){
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                ),
                "ZonaWifiApp/Attachments");

        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs())
                return null;
        }

        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    private String getUrl( String url, String path, String name ){

        // Example: base ".../download" with path "docs" and name "a b.pdf" gives
        // ".../download?path=docs&name=a+b.pdf", with the values form-encoded as UTF-8.
        if( !url.endsWith("?") )
            url += "?";

        List<NameValuePair> params = new LinkedList<>();
        params.add( new BasicNameValuePair("path", path) );
        params.add( new BasicNameValuePair("name", name) );
        String paramString = URLEncodedUtils.format( params, "utf-8" );
        url += paramString;

        return url;
    }

    public String downLoadFile(String path, String fileName){

        String filePath = "";
        File file;

        try{
            Call call = getClient().newCall(
                new Request.Builder()
                    .header("token", utilities.getToken())
                    .url(getUrl(utilities.getDownload_file(), path, fileName))
                    .build()
            );

            // Resolved before the call executes, so a storage failure sends no request and returns
            // the empty path.
            file = getOutputMediaFile(fileName);

            if(file != null){

                Response res = call.execute();

                if(res.isSuccessful()){

                    InputStream in = new BufferedInputStream(res.body().byteStream());
                    OutputStream out = new FileOutputStream(file);
                    byte[] bytes = new byte[1024];
                    int count;

                    try {
                        while ((count = in.read(bytes)) != -1) {
                            out.write(bytes, 0, count);
                        }

                        out.flush();
                    } finally {
                        // Closing in finally releases both streams even if a read or write throws;
                        // that exception then reaches the outer catch.
                        out.close();
                        in.close();
                    }
                }

                // Set whenever the file was resolved, whatever the response status; "" comes back
                // only when the folder failed or an exception was thrown.
                filePath = file.getAbsolutePath();
            }


        }catch (Exception e){
            e.printStackTrace();
        }

        return filePath;
    }

    public Object getRequest(String imei){

        GenericAjax ga = new GenericAjax();
        Map<String, String> forms = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        forms.put("imei", imei);
        headers.put("token", utilities.getToken());
        headers.put("tenant", utilities.getTenant());

        try{
            Map<String, String> genericResponse = ga.postForm(utilities.getRequests(), headers, forms);

            if (genericResponse.get("resultStatus").equals("OK"))
                return new JSONArray(genericResponse.get("object"));
            else{
                // Returns a JSONArray on success and otherwise an Integer string resource id. Only
                // a server message equal to the configured not-found text is told apart; every
                // other failure ends in error_get_requests, including a null reply, which throws
                // above.
                if (genericResponse.get("errorMessage").equals(utilities.getError_requests_not_found()))
                    return R.string.error_requests_not_found; //no hay ninguna solicitud
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return R.string.error_get_requests;
    }

    public void setUtilities(Utilities utilities){
        this.utilities = utilities;
    }

    public void onDestroy(){
        this.utilities = null;
    }

}
