/*
 * A plain record of a query string and the time it was sent, split into calendar fields. The
 * constructor takes its arguments in a different order from the fields: day, query, hour, minute,
 * month, second, year. Callers must follow this order.
 */
package com.melrelio.apps.wifiZone.utilities;

import android.support.annotation.Keep;

@Keep
public class SentFormality {

    public int dayOfMonth;
    public int minute;
    public int hourOfDay;
    public int second;
    public String query;
    public int year;
    public int month;

    public SentFormality(int dayOfMonth, String query, int hourOfDay, int minute, int month, int second, int year) {
        this.dayOfMonth = dayOfMonth;
        this.query = query;
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        this.month = month;
        this.second = second;
        this.year = year;
    }

}
