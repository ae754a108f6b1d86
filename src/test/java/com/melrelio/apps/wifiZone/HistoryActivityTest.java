/*
 * Robolectric tests for the request history screen, reached from home through the incidents screen
 * and its history menu item. categories() builds home with the phone-state permission granted and
 * opens the incidents screen, whose fileContent is the device id that requests are stored under.
 * history() then opens the history from that screen. The first test sends two requests for this
 * device through RequestService, answers one of them on the server, and checks the list, the
 * detail, the attachment download and its notification. The second test checks the toasts for a
 * device with no requests and for a missing network.
 */
package com.melrelio.apps.wifiZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZone.model.RequestService;
import com.melrelio.apps.wifiZone.utilities.Utilities;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** The incidents screen as home opens it; its fileContent is the device id. */
    private CategoriesActivity categories() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class, new Intent(app, IndexActivity.class)).setup().get();
        // Drops whatever home started during setup, so the next started activity is the one
        // showCategories opens.
        shadowOf(home).clearNextStartedActivities();
        home.presenter.showCategories(1);
        return AppTestSupport.startNext(home, CategoriesActivity.class);
    }

    private static HistoryActivity history(CategoriesActivity from) {
        shadowOf(from).clickMenuItem(R.id.action_history);
        return AppTestSupport.startNext(from, HistoryActivity.class);
    }

    @Test
    public void listsTheDevicesRequestsShowsADetailAndDownloadsItsAttachment() throws Exception {
        StandInServer server = AppTestSupport.server();
        // as on a device, the public Pictures directory lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        CategoriesActivity screen = categories();
        String device = screen.fileContent;
        byte[] bytes = "sin señal desde ayer".getBytes(StandardCharsets.UTF_8);
        File upload = new File(screen.getCacheDir(), "nota.txt");
        Files.write(upload.toPath(), bytes);
        RequestService service = new RequestService();
        service.setUtilities(new Utilities());
        // uploadFiles returns a JSON array as text describing the uploaded file. The same text is
        // sent with the first request and is parsed later to get the file id.
        String files = (String) service.uploadFiles(List.of(upload.getPath()));
        assertEquals("OK", service.sendPqr(null, null, "Sin señal en el parque", "", "1", device, "101", files, "a@b.co", "1"));
        assertEquals("OK", service.sendPqr(null, null, "Lenta de noche", "", "2", device, "102", null, "a@b.co", "1"));
        List<Map<String, String>> saved = server.savedRequests();
        // The server may already hold entries from earlier sends, so the two sends are located at
        // the end: with n entries, the first is at n-2 and the second at n-1.
        Map<String, String> first = saved.get(saved.size() - 2);
        // Only the first request gets a response, so the list must show one answered row and one
        // pending row.
        server.respond(Integer.parseInt(first.get("idRequest")), "Zona reparada");

        HistoryActivity history = history(screen);
        ListView list = (ListView) history.findViewById(R.id.listSentRequest);
        // Makes the ListView create its row views, so that getChildCount and getChildAt return
        // real rows.
        shadowOf(list).populateItems();
        // Only this device's two requests are listed, with the first one sent at position 0.
        assertEquals(2, list.getChildCount());
        View answered = list.getChildAt(0), pending = list.getChildAt(1);
        List<String> row = AppTestSupport.texts(answered);
        assertEquals(first.get("numberRadicated"), row.get(0));
        // The date column must have the shape of two digits, a dash, three word characters, a dash
        // and four digits.
        assertTrue(row.get(1), row.get(1).matches("\\d\\d-\\w{3}-\\d{4}"));
        assertEquals("Sin señal en el parque", row.get(2));
        // the check icon tells answered from pending; the clip shows only with files
        assertEquals(R.drawable.pqrs_check_on, icon(answered));
        assertEquals(R.drawable.pqrs_check_off, icon(pending));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.image_attach).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.image_attach).getVisibility());

        // The detail's texts are looked up in the history's own window after the click, so the
        // detail must appear there.
        list.performItemClick(answered, 0, 0);
        AppTestSupport.idle(0);
        List<String> detail = AppTestSupport.texts(history.getWindow().getDecorView());
        assertTrue(detail.toString(), detail.containsAll(List.of(first.get("numberRadicated"),
                "Sin señal en el parque", "Zona reparada", "nota.txt")));

        // The uploaded file's id is also used as the view id of its link in the detail and as the
        // id of the download notification.
        int fileId = new JSONArray(files).getJSONObject(0).getInt("id");
        history.findViewById(fileId).performClick();
        AppTestSupport.idle(0);
        Notification done = shadowOf(history.getSystemService(NotificationManager.class)).getNotification(fileId);
        assertEquals(history.getString(R.string.download_finished),
                done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The download is stored under the app's folder inside the public Pictures directory and
        // keeps the original file name.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "ZonaWifiApp/Attachments/nota.txt");
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
        // tapping the notification hands the file to a viewer through the app's provider
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        try (InputStream in = history.getContentResolver().openInputStream(open.getData())) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // a downloaded archive is offered to archive apps
        assertEquals("application/zip", history.buildFileIntent(file.getPath().replace(".txt", ".zip")).getType());
    }

    @Test
    public void noRequestsOrNoInternetShowAToast() {
        AppTestSupport.server();
        CategoriesActivity screen = categories(); // a new device id: nothing stored for it
        history(screen);
        assertEquals(screen.getString(R.string.error_requests_not_found), ShadowToast.getTextOfLatestToast());

        // With no active network, the same menu item gives the internet toast instead of starting
        // a request.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        history(screen);
        assertEquals(screen.getString(R.string.turn_on_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the resource id that the row's response icon was created from, which tells check-on
     * rows apart from check-off rows.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.image_response)).getDrawable()).getCreatedFromResId();
    }
}
