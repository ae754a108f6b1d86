/*
 * Drives CategoriesActivity as IndexActivity launches it. open() stores the anonymous flag in the
 * digame preferences, builds the home screen, asks its presenter for a category and takes the
 * started CategoriesActivity via AppTestSupport.startNext. The tests walk the category tree by
 * clicking views whose ids are category ids and check which screen or dialog a leaf opens. They
 * also check that anonymous users get a sign-in dialog instead of a new screen, and that the side
 * menu finishes with logout or gotoincidents, or opens the map.
 */
package com.melrelio.apps.wifiZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZoneGratis.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoriesActivityTest {

    /**
     * Set by each open() call. The side-menu test uses it to feed the categories screen's result
     * back into home.
     */
    private IndexActivity home;

    /** The categories screen as home opens it, with the categories loaded from the stand-in. */
    private CategoriesActivity open(int categoryId, boolean anonymous) {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before IndexActivity is created on
        // the next line.
        app.getSharedPreferences("digame", 0).edit().putBoolean("anonymous", anonymous).commit();
        home = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class)).setup().get();
        // Clears the activities home started during setup, so the next started activity is the one
        // showCategories launches.
        shadowOf(home).clearNextStartedActivities();
        home.presenter.showCategories(categoryId);
        return AppTestSupport.startNext(home, CategoriesActivity.class);
    }

    private static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    private static List<String> latestDialogTexts() {
        return AppTestSupport.texts(ShadowDialog.getLatestDialog());
    }

    @Test
    public void incidentsShowSubCategoriesAndALeafOpensTheIncidentForm() {
        CategoriesActivity screen = open(1, false);
        assertTrue(texts(screen).containsAll(List.of("Sin conexión a internet", "Conexión lenta", "Daño en la infraestructura")));
        assertFalse(texts(screen).contains("Inscripción escolar"));

        // Clicking a category with children replaces the list in place and sets the title. Back
        // then returns to the parent list and the incidents title instead of leaving the screen.
        screen.findViewById(2).performClick();
        assertEquals("Conexión lenta", screen.getTitle().toString());
        assertTrue(texts(screen).containsAll(List.of("Lenta en horas pico", "Lenta todo el día")));
        assertFalse(texts(screen).contains("Sin conexión a internet"));
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.action_incident), screen.getTitle().toString());
        assertTrue(texts(screen).contains("Sin conexión a internet"));

        // A leaf starts IncidentActivity with its description, its category id, the anonymous flag
        // and a 36-character device id in the file extra.
        screen.findViewById(1).performClick();
        Intent incident = shadowOf(screen).getNextStartedActivity();
        assertEquals(IncidentActivity.class.getName(), incident.getComponent().getClassName());
        assertEquals("Sin conexión a internet", incident.getStringExtra("description"));
        assertEquals(1, incident.getIntExtra("idCategory", 0));
        assertFalse(incident.getBooleanExtra("anonymous", true));
        assertEquals(36, incident.getStringExtra("file").length()); // the stored device id

        // An OK result with goToIndex true must finish the categories screen as well.
        shadowOf(screen).receiveResult(incident, Activity.RESULT_OK, new Intent().putExtra("goToIndex", true));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void formalitiesOpenTheInscriptionsOrSayNotAvailable() {
        CategoriesActivity screen = open(2, false);
        // Under formalities, one item starts the inscriptions by action, while another only shows
        // a not-available dialog.
        screen.findViewById(20).performClick();
        assertEquals("com.melrelio.apps.inscriptions.StartActivity",
                shadowOf(screen).getNextStartedActivity().getAction());
        screen.findViewById(21).performClick();
        assertTrue(latestDialogTexts().contains(screen.getString(R.string.not_available)));
    }

    @Test
    public void anonymousUsersAreAskedToSignInForFormalitiesAndHistory() {
        CategoriesActivity screen = open(2, true);
        screen.findViewById(20).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(latestDialogTexts().contains(screen.getString(R.string.sign_in_to_continue)));
        // The first dialog is dismissed before the menu click, and assertNotSame then proves the
        // history item opens a new dialog of its own.
        first.dismiss();
        shadowOf(screen).clickMenuItem(R.id.action_history);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(latestDialogTexts().contains(screen.getString(R.string.sign_in_to_continue)));
        // Neither path may start an activity for an anonymous user.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void sideMenuLogsOutGoesToIncidentsOrOpensTheMap() {
        CategoriesActivity screen = open(1, false);
        View menu = screen.findViewById(R.id.textLogout);
        // The menu's container starts hidden; a drag on slideMenu from x=10 to x=300 must show it.
        assertEquals(View.GONE, ((View) menu.getParent()).getVisibility());
        drag(screen.findViewById(R.id.slideMenu), 10, 300);
        assertEquals(View.VISIBLE, ((View) menu.getParent()).getVisibility());
        menu.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("logout", false));

        screen = open(1, false);
        screen.findViewById(R.id.textIncidents).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("gotoincidents", false));
        // home reopens the incidents
        shadowOf(home).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("categoryId", 0));

        screen = open(2, false);
        // Formalities in the side menu starts MapsActivity instead of finishing the screen.
        screen.findViewById(R.id.textFormalities).performClick();
        assertEquals(MapsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sends a horizontal swipe as down, move and up events at y=200 with event times of 0, 50 and
     * 100 ms. For the call above this is a 290-pixel move, from 10 to 300.
     */
    private static void drag(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, toX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 200, 0));
    }
}
