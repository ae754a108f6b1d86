package com.melrelio.apps.wifiZone.view;

import android.content.Context;
import android.support.annotation.Keep;

import com.melrelio.apps.wifiZone.utilities.Category;

import java.util.ArrayList;

/**
 * Screen driven by CategoryPresenter: the home screen and the map.
 *
 * @see com.melrelio.apps.wifiZone.presenter.CategoryPresenter
 */
@Keep
public interface CategoryView {

    Context getContext();

    /**
     * Called once the zone markers have been added to the map.
     */
    void onMarkerTaskComplete();

    /**
     * Called after the categories have loaded, so their entries can be used.
     */
    void setOnClickListeners();

    /**
     * Opens the list of categories that belong to categoryId.
     * @param categories categories to show
     * @param categoryId 1 for incidents, 2 for formalities
     */
    void showCategories(ArrayList<Category> categories, int categoryId);
}
