/*
 * Fetches the category catalogue from the server and returns it as a JSONObject. setUtilities must
 * be called before getCategories, which reads the token, tenant and endpoint from that helper;
 * onDestroy clears it again.
 */
package com.melrelio.apps.wifiZone.model;

import android.support.annotation.Keep;

import com.melrelio.apps.wifiZone.remote.GenericAjax;
import com.melrelio.apps.wifiZone.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class CategoryService {

    private Utilities utilities;

    /*constructor*/
    public CategoryService(){}

    public Object getCategories(){

        GenericAjax ga = new GenericAjax();
        Map<String, String> forms = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        headers.put("token", utilities.getToken());
        headers.put("tenant", utilities.getTenant());

        try{
            Map<String, String> genericResponse = ga.postForm(utilities.getCategories(), headers, forms);

            // A null reply from postForm makes this line throw; the catch turns that, like a
            // malformed JSON body, into the null return below.
            if(genericResponse.get("resultStatus").equals("OK"))
                return new JSONObject(genericResponse.get("object"));

        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    public void setUtilities(Utilities utilities){
        this.utilities = utilities;
    }

    public void onDestroy(){
        this.utilities = null;
    }
}
