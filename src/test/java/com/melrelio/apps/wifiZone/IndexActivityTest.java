/*
 * Robolectric test of home's formalities entry. With a network, a tap starts the map activity.
 * With the active network removed, the same tap shows the out-of-internet toast and starts
 * nothing. The server is set up first through AppTestSupport.
 */
package com.melrelio.apps.wifiZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZoneGratis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void formalitiesOpensTheMapOnlyWhenOnline() {
        AppTestSupport.server();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup().get();

        home.findViewById(R.id.textFormalities).performClick();
        assertEquals(MapsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clearNextStartedActivities(); // the permission request of onCreate

        // A null active network info makes the device look offline to the connectivity check, so
        // the second tap must be refused.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.textFormalities).performClick();
        assertEquals(home.getString(R.string.out_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
