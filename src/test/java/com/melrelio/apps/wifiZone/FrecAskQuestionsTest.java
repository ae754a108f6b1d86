/*
 * Robolectric test that opens home, taps the incidents entry and checks the questions screen that
 * follows: its text view must show the questions as rendered text, and the action bar's up item
 * must finish it. AppTestSupport.server() is called before any activity is built.
 */
package com.melrelio.apps.wifiZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZoneGratis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrecAskQuestionsTest {

    @Test
    public void homeIncidentsShowsTheQuestionsAsTextAndUpFinishes() {
        AppTestSupport.server();
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup().get();
        home.findViewById(R.id.textIncidents).performClick();
        FrecAskQuestions faq = AppTestSupport.startNext(home, FrecAskQuestions.class);

        String text = ((TextView) faq.findViewById(R.id.text_frec_ask)).getText().toString();
        assertTrue(text, text.contains("¿Qué es una zona WiFi gratis?"));
        // No angle bracket may remain in the shown text, so any markup in the source content was
        // rendered and not shown as tags.
        assertFalse(text, text.contains("<") || text.contains(">"));

        // android.R.id.home is the id the action bar's up button reports when it is clicked as a
        // menu item.
        shadowOf(faq).clickMenuItem(android.R.id.home);
        assertTrue(faq.isFinishing());
    }
}
