/*
 * Category nodes form a tree through their child lists and travel between Android components as
 * Parcelables. writeToParcel and readFromParcel must keep the same field order. The child list is
 * written and read through the same CREATOR, so a whole subtree is flattened and rebuilt in one
 * pass.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Category implements Parcelable {

    public static Creator<Category> CREATOR = new Creator<Category>() {

            @Override
            public Category createFromParcel(Parcel in) {
                return new Category(in);
            }

            @Override
            public Category[] newArray(int size) {
                return new Category[size];
            }
    };
    public ArrayList<Category> child;
    public int id;
    public String description;
    public String icon;
    public int categoryId;

    public Category(int id, String description, String icon, int categoryId, ArrayList<Category> child) {
        this.id = id;
        this.description = description;
        this.icon = icon;
        this.categoryId = categoryId;
        this.child = child;
    }

    private Category(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Reads in exactly the order writeToParcel writes: an int, two strings, another int, then the
     * child list. Any reordering in one of these methods must be made in the other too.
     */
    private void readFromParcel(Parcel in) {
        id = in.readInt();
        description = in.readString();
        icon = in.readString();
        categoryId = in.readInt();
        // A fresh list is assigned before it is filled, so a node read from a parcel never shares
        // its children with the source node. A child list written as null comes back empty.
        in.readTypedList(child = new ArrayList<>(), CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Example output for a node with two children: "4 - Water - ic_water - 1-2".
        return id + " - " + description + " - " + icon + " - " + categoryId + "-" + child.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeInt(categoryId);
        dest.writeTypedList(child);
    }
}
