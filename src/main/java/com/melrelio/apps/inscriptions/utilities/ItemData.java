/*
 * Holds one school's values in public mutable fields, set once by the constructor in parameter
 * order and then read or changed directly; nothing is checked, so strings may be null and numbers
 * any int.
 */
package com.melrelio.apps.inscriptions.utilities;

/**
 * A school as the school list, the detail dialog and AppSettings show it.
 */
public class ItemData {

    public int id;
    public String name;
    public int quotas;
    public int courseId;
    /**
     * Coordinates are kept as text, so any map use must parse them; MainActivityTest compares them
     * to a marker with Double.parseDouble.
     */
    public String latitude;
    public String longitude;
    public String address;
    public String city;
    public String phone;
    public String imageUrl;

    public ItemData(int id, String name, int quotas, int courseId, String latitude, String longitude,
                    String address, String city, String phone, String imageUrl) {
        this.id = id;
        this.name = name;
        this.quotas = quotas;
        this.courseId = courseId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
        this.phone = phone;
        this.imageUrl = imageUrl;
    }
}
