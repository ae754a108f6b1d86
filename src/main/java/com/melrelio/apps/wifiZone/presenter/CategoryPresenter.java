package com.melrelio.apps.wifiZone.presenter;

import android.support.annotation.Keep;

import com.melrelio.apps.wifiZone.model.CategoryService;
import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZone.view.CategoryView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle the view behavior and connecting to service
 *
 * @see CategoryView
 * @see CategoryService
 * @see Utilities
 */
@Keep
public class CategoryPresenter{

    private CategoryService service;
    private Utilities utilities;
    private CategoryView view;

    /**
     * The constructor creates the service and utilities right away. The same Utilities instance is
     * passed to the service, so the category list stored here is the one the service sees.
     */
    public CategoryPresenter(CategoryView view) {
        this.view = view;
        init();
    }

    /**
     * Transfrom a JSONObject to Category type
     * @param jsonObject values in json
     * @return Category typed object values
     * @throws JSONException is jsonObject doesn't have the correct format
     */
    private Category getCategoryFromJson(JSONObject jsonObject)throws JSONException{
        // A missing "id" or "id_category" becomes -5, and a missing "description" or "icon"
        // becomes an empty string.
        int id = jsonObject.has("id")?jsonObject.getInt("id"):-5;
        String description = jsonObject.has("description")?jsonObject.getString("description"):"";
        String icon = jsonObject.has("icon")?jsonObject.getString("icon"):"";
        int idCategory = jsonObject.has("id_category")?jsonObject.getInt("id_category"):-5;
        ArrayList<Category> children = new ArrayList<>();
        // "node" is required on every object, including leaves, or getJSONArray throws. Recursion
        // stops at an empty "node" array.
        JSONArray nodes = jsonObject.getJSONArray("node");
        for(int i = 0; i < nodes.length(); i++){
            children.add(getCategoryFromJson(nodes.getJSONObject(i)));
        }
        return new Category(id, description, icon, idCategory, children);
    }

    /**
     * Create instances of Services and utilities
     * @see Utilities
     * @see CategoryService
     */
    private void init(){
        service = new CategoryService();
        utilities = new Utilities();
        service.setUtilities(utilities);
    }

    /**
     * Call service to get categorys, set in utilities the result of that request
     * and click listener to views
     */
    public void getCategories(){
        Object response = service.getCategories();
        if(response == null){
            System.out.println("******************No Categories******************");
        } else {
            // A non-null response must be a JSONObject. This cast is outside the try block.
            JSONObject jsonResponse = (JSONObject)response;
            List<Category> categories = new ArrayList<>();
            try{
                // Top-level categories are read from the array under key "1". One malformed entry
                // anywhere in the tree discards the whole list, and then neither the list nor the
                // click listeners are set.
                JSONArray jsonCategories = jsonResponse.getJSONArray("1");
                for(int i = 0; i < jsonCategories.length(); i++){
                    categories.add(getCategoryFromJson(jsonCategories.getJSONObject(i)));
                }
                utilities.setCategoryList(categories);
                view.setOnClickListeners();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public Utilities getUtilities() {
        return utilities;
    }

    /**
     * Release all resources
     */
    public void onDestroy(){
        // After this runs, every field is null, so getCategories and showCategories can no longer
        // be called.
        this.view = null;
        this.utilities = null;
        service.onDestroy();
        this.service = null;
    }

    /**
     * Call {@link CategoryView} to show categories from categoryId
     * @param categoryId of category
     */
    public void showCategories(int categoryId) {
        ArrayList<Category> categories = utilities.getCategoriesPerCategoryId(categoryId);
        view.showCategories(categories, categoryId);
    }
}
