/*
 * Robolectric tests for the incident form. Each test reaches the form through incidentIntent,
 * which builds the category grid for category 1 and captures the intent the grid starts when its
 * tile is tapped. start builds the form and calls AppTestSupport.idle(0) before returning it.
 * locate grants the location permissions and sets a last known GPS fix. fill picks a request type
 * and types the text fields, and send clicks send and returns the latest toast, or "null" when
 * none appeared. The tests cover a send with a camera photo, a gallery pick, the order of the form
 * checks, and refusals from the server or from the upload step. Native graphics mode is used so
 * the bitmaps are really encoded and their pixels can be read.
 */
package com.melrelio.apps.wifiZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.wifiZone.utilities.Category;
import com.melrelio.apps.wifiZone.utilities.FileChooserIncident;
import com.melrelio.apps.wifiZoneGratis.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Sending a request from IncidentActivity, opened from the category grid, to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IncidentActivityTest {

    /**
     * Used by locate, by the gallery test and for the preference write. Robolectric gives each
     * test a fresh application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent CategoriesActivity starts when the category "Sin conexión a internet" (id 1) is tapped. */
    private static Intent incidentIntent(boolean anonymous) {
        ArrayList<Category> categories = new ArrayList<>();
        // The grid holds only this one category. The click below expects its tile to carry view id
        // 1, equal to the category id.
        categories.add(new Category(1, "Sin conexión a internet", "pinred", 1, new ArrayList<Category>()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriesActivity.class)
                .putExtra("anonymous", anonymous).putParcelableArrayListExtra("categories", categories)
                .putExtra("categoryId", 1);
        CategoriesActivity grid = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        grid.findViewById(1).performClick();
        // The started intent is captured, not followed, so callers can still change it before
        // building the form (for example, by removing the "file" extra).
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(IncidentActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static IncidentActivity start(Intent intent) {
        IncidentActivity activity = Robolectric.buildActivity(IncidentActivity.class, intent).setup().get();
        AppTestSupport.idle(0);
        return activity;
    }

    private void locate(double lat, double lng) {
        // Both location permissions are granted, and the fix is stored on the GPS provider with
        // the current time.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Picks the request type at spinnerPosition (0 is the hint) and types content and suggestion. */
    private static void fill(IncidentActivity activity, int spinnerPosition, String content, String suggestion) {
        ((Spinner) activity.findViewById(R.id.spinner_request_type)).setSelection(spinnerPosition);
        ((EditText) activity.findViewById(R.id.edit_content)).setText(content);
        ((EditText) activity.findViewById(R.id.edit_suggestion)).setText(suggestion);
    }

    private static String send(IncidentActivity activity) {
        // Clearing old toasts makes the result belong to this click only. With no new toast,
        // getTextOfLatestToast gives null, and String.valueOf turns it into "null".
        ShadowToast.reset();
        activity.findViewById(R.id.btn_send).performClick();
        AppTestSupport.idle(0);
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Taps an attach button and answers the chooser it started with the given Uri. */
    private static void pick(IncidentActivity activity, int button, Uri uri) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Every attach button used through pick must start its chooser with FILE_CODE; the camera
        // uses PHOTO_CODE instead.
        assertEquals(FileChooserIncident.FILE_CODE, chooser.requestCode);
        // The result's data is only the picked Uri.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static List<String> attached(IncidentActivity activity) {
        return AppTestSupport.texts(activity.findViewById(R.id.layout_attached_files));
    }

    @Test
    public void sendsRequestWithStampedPhotoAndItsCoordinates() throws Exception {
        StandInServer server = AppTestSupport.server();
        Intent intent = incidentIntent(false); // a new user: no preference written
        IncidentActivity activity = start(intent);
        locate(4.6097, -74.0817);
        fill(activity, 1, "Sin señal en la plaza", "Instalar otra antena"); // "Sugerencia": type 0

        // as on a device, the public Pictures directory lies in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        activity.findViewById(R.id.btn_attach_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The photo button starts the system camera for a result instead of the file chooser.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(FileChooserIncident.PHOTO_CODE, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write through a content Uri of the app's provider authority, not
        // through a file Uri.
        assertEquals("content", output.getScheme());
        assertEquals("com.melrelio.apps.wifiZoneGratis.provider", output.getAuthority());
        // the camera saves a white 400x300 JPEG where the app asked
        File photo = new File(FileChooserIncident.getInstance(activity).getImagePath());
        Bitmap taken = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.WHITE);
        try (OutputStream out = new FileOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera result has no data intent, so the form has to take the photo from the path it
        // chose itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(List.of(photo.getName()), attached(activity));

        // The server may already hold requests, so only the entry appended by this send is
        // checked.
        int before = server.savedRequests().size();
        send(activity);
        List<Map<String, String>> saved = server.savedRequests();
        assertEquals(before + 1, saved.size());
        Map<String, String> request = saved.get(before);
        // The device id travels as the intent's "file" extra and is sent as imei.
        assertEquals(intent.getStringExtra("file"), request.get("imei"));
        // No e-mail is stored for this user, so the request's e-mail is empty.
        assertEquals("", request.get("email"));
        assertEquals("1", request.get("idTypeRequest"));
        assertEquals("0", request.get("type"));
        assertEquals("Sin señal en la plaza", request.get("content"));
        assertEquals("Instalar otra antena", request.get("suggestion"));
        // The position set by locate is sent with the request and again on each attached file.
        assertEquals("4.6097", request.get("latitude"));
        JSONArray files = new JSONArray(request.get("files"));
        assertEquals(1, files.length());
        JSONObject file = files.getJSONObject(0);
        assertEquals(photo.getName(), file.getString("name"));
        assertEquals("4.6097", file.getString("latitude"));
        assertEquals("-74.0817", file.getString("longitude"));

        // the upload is a PNG copy of the photo, same proportions, with the date box drawn top left
        byte[] uploaded;
        // The file is read back through the server's getFileByPath endpoint, using the path that
        // the request recorded.
        try (InputStream in = new URL(server.baseUrl() + "/api-be/ws/file/getFileByPath?path=" + file.getString("path")).openStream()) {
            uploaded = in.readAllBytes();
        }
        // Bytes 1 to 3 of a PNG signature spell PNG, which shows the JPEG photo was re-encoded
        // before upload.
        assertEquals("PNG", new String(uploaded, 1, 3, "US-ASCII"));
        Bitmap copy = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // 4h = 3w keeps the 400x300 ratio whatever scale was used: for 400x300, 4*300 = 3*400 =
        // 1200.
        assertEquals(4 * copy.getHeight(), 3 * copy.getWidth());
        // On a pure white photo, a red channel below 230 near the top-left corner shows that
        // something was drawn there. The bottom-right corner must stay above 245.
        assertTrue(Color.red(copy.getPixel(12, 12)) < 230);
        assertTrue(Color.red(copy.getPixel(copy.getWidth() - 5, copy.getHeight() - 5)) > 245);

        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(sent).contains(activity.getString(R.string.sent_message)));
        ((AlertDialog) sent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("goToIndex", false));
    }

    @Test
    public void imagePickedFromGalleryIsListed() throws Exception {
        AppTestSupport.server();
        IncidentActivity activity = start(incidentIntent(true));
        // This media Uri has no file name, so the form lists its last path segment, 42.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are registered for this Uri so the content resolver can open it when the
        // form reads the pick.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        pick(activity, R.id.btn_attach_image, picked);
        assertEquals(List.of("42"), attached(activity));
    }

    @Test
    public void formIsCheckedInOrderTypeContentSuggestionLocation() {
        AppTestSupport.server();
        IncidentActivity activity = start(incidentIntent(true));
        // The spinner still shows its hint, so the type check fails first.
        assertEquals(activity.getString(R.string.error_type_request), send(activity));
        fill(activity, 1, "", "");
        assertEquals(activity.getString(R.string.error_empty_content), send(activity));
        fill(activity, 1, "Sin señal", "");
        assertEquals(activity.getString(R.string.error_suggestion_empty), send(activity));

        // a complaint needs no suggestion; without a position the user is asked to turn location on
        fill(activity, 2, "Sin señal", "");
        // No toast at all: a complaint (position 2) with no suggestion passes the form checks, and
        // the missing location leads to a dialog instead.
        assertEquals("null", send(activity));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.texts(ask).contains(activity.getString(R.string.ask_gps_message)));
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(0);
        // The dialog's positive button opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void serverRefusalsAreShown() throws Exception {
        StandInServer server = AppTestSupport.server();
        // A fix is set first, so every later send gets past the location check.
        locate(4.6, -74.08);
        int stored = server.savedRequests().size();

        // signed in with a stored e-mail that isn't an address: the server cannot create the user
        app.getSharedPreferences("digame", Context.MODE_PRIVATE).edit().putString("userEmail", "ana").commit();
        IncidentActivity activity = start(incidentIntent(false));
        fill(activity, 2, "Sin señal", "");
        // The server's refusal to create the user is shown as error_send_anon.
        assertEquals(activity.getString(R.string.error_send_anon), send(activity));

        // no device id: imei is left out and the server refuses the request
        Intent noDeviceId = incidentIntent(true);
        noDeviceId.removeExtra("file");
        activity = start(noDeviceId);
        fill(activity, 2, "Sin señal", "");
        assertEquals(activity.getString(R.string.error_send_request), send(activity));
        // The count taken at the start must not have grown, so neither refused send stored a
        // request.
        assertEquals(stored, server.savedRequests().size());

        // the upload lands on an endpoint that answers ERROR: the request is not sent
        Intent intent = incidentIntent(true);
        // The property is set only while the form is built. server.useIt() is in finally, so it
        // runs even if building throws.
        System.setProperty("wifizone.api.url", server.baseUrl() + "/api-be/ws/pqr/getAllDataByIMEI?imei=");
        try {
            activity = start(intent);
        } finally {
            server.useIt();
        }
        File document = new File(app.getCacheDir(), "acta.pdf");
        try (OutputStream out = new FileOutputStream(document)) {
            // Writes a PDF header, so the document has content to upload.
            out.write("%PDF-1.4".getBytes("US-ASCII"));
        }
        pick(activity, R.id.btn_attach_document, Uri.fromFile(document));
        assertEquals(List.of("acta.pdf"), attached(activity));
        fill(activity, 2, "Sin señal", "");
        // The failed upload stops the send: the upload error is shown and the request count stays
        // the same.
        assertEquals(activity.getString(R.string.pars_error_upload_file), send(activity));
        assertEquals(stored, server.savedRequests().size());
    }
}
