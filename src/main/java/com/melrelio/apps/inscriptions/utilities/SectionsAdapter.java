/*
 * Supplies a pager with the request, applicant and guardian pages by asking the MainActivity for
 * each page's fragment, while the page count and titles come from the caller.
 */
package com.melrelio.apps.inscriptions.utilities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melrelio.apps.inscriptions.MainActivity;

public class SectionsAdapter extends FragmentPagerAdapter {
    CharSequence[] titles;
    int pageCount;
    MainActivity activity;

    /**
     * pageCount must not exceed 3 or titles.length, since getItem returns null past position 2 and
     * getPageTitle indexes titles directly.
     */
    public SectionsAdapter(FragmentManager fm, CharSequence[] titles, int pageCount, MainActivity activity) {
        super(fm);
        this.titles = titles;
        this.pageCount = pageCount;
        this.activity = activity;
    }

    // Page fragment for the given position
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // that position yet, so the activity's instance is used at first creation.
        switch (position) {
            case 0:
                return activity.getRequestFragment();
            case 1:
                return activity.getApplicantFragment();
            case 2:
                return activity.getGuardianFragment();
            default:
                return null;
        }
    }

    // Number of pages
    @Override
    public int getCount() {
        return pageCount;
    }

    // Title of the page at the given position
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
