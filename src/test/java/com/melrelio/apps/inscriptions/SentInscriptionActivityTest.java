/*
 * Drives the screen shown after an inscription is sent. open() builds it from an intent that
 * carries a JSON qrInfo extra and the applicant's name. The first test reads the shown applicant
 * and id, then decodes the drawn QR bitmap back to QR_CODE with ZXing. It then taps the code and
 * follows notification 1011 from its ongoing saving state to a finished state whose view intent
 * points at the saved JPEG. The second test presses each way out and checks the result the
 * activity finishes with. open() calls AppTestSupport.server() before building each activity.
 */
package com.melrelio.apps.inscriptions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melrelio.apps.AppTestSupport;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The screen after a sent inscription: applicant, QR code, screenshot, and the way back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SentInscriptionActivityTest {

    /**
     * Payload drawn into the QR image. The first test decodes the rendered bitmap and expects
     * exactly this text back, and open() embeds it as the qr_code field of the qrInfo JSON.
     */
    private static final String QR_CODE = "INS-9|101|Ana Ruiz|2026-12-16";

    /**
     * Builds the activity through Robolectric's setup() (create, start, resume) with the qrInfo
     * extra, whose idQR is the id the screen must show, and the given applicant name. A test may
     * call it more than once, and each call returns a new activity.
     */
    private static SentInscriptionActivity open(String applicantName) {
        AppTestSupport.server();
        Intent intent = new Intent().setClassName("com.melrelio.apps.wifiZoneGratis", SentInscriptionActivity.class.getName())
                .putExtra("qrInfo", "{\"idQR\":\"INS-9\",\"qr_code\":\"" + QR_CODE + "\"}")
                .putExtra("applicantName", applicantName);
        SentInscriptionActivity sent = Robolectric.buildActivity(SentInscriptionActivity.class, intent).setup().get();
        AppTestSupport.idle(0);
        return sent;
    }

    /**
     * findViewsWithText matches ignoring case and by containment. get(0) throws
     * IndexOutOfBoundsException when nothing matches, which fails the test.
     */
    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void showsApplicantAndQrCodeWhoseTapSavesTheScreenAndNotifies() throws Exception {
        SentInscriptionActivity sent = open("Ana Ruiz Gil");
        assertEquals(sent.getString(R.string.applicant) + " Ana Ruiz Gil",
                ((TextView) sent.findViewById(R.id.textApplicant)).getText().toString());
        assertEquals("INS-9", ((TextView) sent.findViewById(R.id.textQrId)).getText().toString());

        ImageView qrView = (ImageView) sent.findViewById(R.id.imageQRCode);
        Bitmap qr = ((BitmapDrawable) qrView.getDrawable()).getBitmap();
        // The QR bitmap must be square, with a side of 60% of the display width in pixels after
        // integer truncation; for example, a 320-pixel-wide display gives 320 * 60 / 100 = 192.
        int side = sent.getResources().getDisplayMetrics().widthPixels * 60 / 100;
        assertEquals(side, qr.getWidth());
        assertEquals(side, qr.getHeight());
        // Reads the ARGB pixels row by row with stride side, so RGBLuminanceSource gets the full
        // side*side array. QRCodeReader throws if the binarized image holds no readable code,
        // which fails the test.
        int[] pixels = new int[side * side];
        qr.getPixels(pixels, 0, side, 0, 0, side, side);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(side, side, pixels)));
        assertEquals(QR_CODE, new QRCodeReader().decode(image).getText());

        // the screenshot goes into Pictures/Inscripciones, which must already exist
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Inscripciones");
        // The test makes the folder itself when it is missing, because the tap is expected to
        // write into it. The || short-circuits, so mkdirs only runs when the directory is absent.
        assertTrue(folder.isDirectory() || folder.mkdirs());
        qrView.performClick();
        NotificationManager notifications = (NotificationManager) sent.getSystemService(Activity.NOTIFICATION_SERVICE);
        // The same id 1011 is used for both states: while saving, it carries the file name as
        // title plus the ongoing flag, and later the finished notification replaces it under that
        // id.
        Notification saving = shadowOf(notifications).getNotification(1011);
        String fileName = saving.extras.getString(Notification.EXTRA_TITLE);
        // The name must be the applicant name, then _QRCODE_, then twelve digits, then .jpg.
        // fileName is the assertion message, so a failure shows the actual name.
        assertTrue(fileName, fileName.matches("Ana Ruiz Gil_QRCODE_\\d{12}\\.jpg"));
        assertTrue((saving.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        File shot = new File(folder, fileName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(shot.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The saved image's width must equal the layoutScreen view's width, so the capture is of
        // that layout.
        assertEquals(sent.findViewById(R.id.layoutScreen).getWidth(), options.outWidth);

        // After AppTestSupport.idle(3000), notification 1011 must have become the finished one,
        // keeping the same title.
        AppTestSupport.idle(3000);
        Notification done = shadowOf(notifications).getNotification(1011);
        assertEquals(fileName, done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(sent.getString(R.string.download_finished), done.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent. Its data
        // path must be the saved file.
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shot.getPath(), view.getData().getPath());

        // a name with an apostrophe is kept in the file name as it is
        qrView = (ImageView) open("Ana O'Neill").findViewById(R.id.imageQRCode);
        // Notification id 1011 is reused, so reading it now gives this save's file name. The
        // apostrophe must appear unchanged in both the name and the created file.
        qrView.performClick();
        fileName = shadowOf(notifications).getNotification(1011).extras.getString(Notification.EXTRA_TITLE);
        assertTrue(fileName, fileName.matches("Ana O'Neill_QRCODE_\\d{12}\\.jpg"));
        assertTrue(new File(folder, fileName).isFile());
    }

    @Test
    public void exitAndAnotherInscriptionFinishWithGoToIndexTrueAndFalse() {
        // Each button is tried on a fresh activity, since each one finishes. The default passed to
        // getBooleanExtra is the opposite of the expected value, so a missing goToIndex extra
        // fails both cases.
        for (boolean exit : new boolean[] {true, false}) {
            SentInscriptionActivity sent = open("Ana Ruiz Gil");
            click(sent, exit ? sent.getString(R.string.exit) : "Nueva inscripción");
            assertTrue(sent.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(sent).getResultCode());
            assertEquals(exit, shadowOf(sent).getResultIntent().getBooleanExtra("goToIndex", !exit));
        }
    }
}
