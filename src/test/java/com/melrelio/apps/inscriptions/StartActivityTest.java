/*
 * Checks that the StartActivity action resolves through the package manager to StartActivity. Its
 * start button must launch MainActivity for result with request code 1004, and whichever boolean
 * flag the form returns must come back in StartActivity's own OK result as it finishes. The loop
 * builds a new activity for each flag because every run ends in finish(). A last check recreates
 * the activity and expects one child in startContainer.
 */
package com.melrelio.apps.inscriptions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The inscription entry: opened by its action, starts the form and passes its result on. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void actionOpensStartWhoseButtonStartsFormAndPassesEachResultOn() {
        Intent open = new Intent("com.melrelio.apps.inscriptions.StartActivity");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0);
        assertEquals(StartActivity.class.getName(), info.activityInfo.name);
        // Sets the resolved component explicitly, so buildActivity gets an intent aimed at exactly
        // what the action resolved to.
        open.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        for (String flag : new String[] {"logout", "gotoincidents", "gotoformalities", "goToIndex"}) {
            StartActivity start = Robolectric.buildActivity(StartActivity.class, open).setup().get();
            ArrayList<View> found = new ArrayList<>();
            start.getWindow().getDecorView().findViewsWithText(found, "Comenzar inscripción", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();

            ShadowActivity shadow = shadowOf(start);
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            assertEquals(MainActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(1004, next.requestCode);

            // Delivers an OK result with only this flag set. The checks below require
            // StartActivity to finish and to copy the flag into its own result.
            shadow.receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra(flag, true));
            assertTrue(start.isFinishing());
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertTrue(flag, shadow.getResultIntent().getBooleanExtra(flag, false));
        }

        // turned, the screen still shows its recommendations once
        StartActivity turned = Robolectric.buildActivity(StartActivity.class, open).setup().recreate().get();
        // Recreation runs creation again, so exactly one child means the content is not added a
        // second time.
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.startContainer)).getChildCount());
    }
}
