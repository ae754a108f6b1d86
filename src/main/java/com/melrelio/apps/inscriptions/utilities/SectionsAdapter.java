package com.melrelio.apps.inscriptions.utilities;

import android.support.v4.c.ad;
import android.support.v4.c.ai;
import android.support.v4.c.ao;

import com.melrelio.apps.inscriptions.MainActivity;

public class SectionsAdapter extends ao {
    CharSequence[] titles;
    int pageCount;
    MainActivity activity;

    public SectionsAdapter(ai fm, CharSequence[] titles, int pageCount, MainActivity activity) {
        super(fm);
        this.titles = titles;
        this.pageCount = pageCount;
        this.activity = activity;
    }

    // Page fragment for the given position
    @Override
    public ad a(int position) {
        switch (position) {
            case 0:
                return activity.getFormState();
            case 1:
                return activity.getPersonalStore();
            case 2:
                return activity.getContactStore();
            default:
                return null;
        }
    }

    // Number of pages
    @Override
    public int b() {
        return pageCount;
    }

    // Title of the page at the given position
    @Override
    public CharSequence c(int position) {
        return titles[position];
    }
}
