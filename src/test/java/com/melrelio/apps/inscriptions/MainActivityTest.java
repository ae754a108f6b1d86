/*
 * Robolectric tests that drive the inscription form end to end against the local server from
 * AppTestSupport. openForm walks from StartActivity to MainActivity. Helpers choose spinner
 * labels, take profile and document photos through the camera and crop screens, fill both people's
 * fields and press send. The tests read the static fragments MainActivity exposes and compare the
 * server's stored enrollments, counting them before each send because the server lives for the
 * whole class loader. Real spinner selection is turned on by a system property in openForm and
 * cleared in tearDown.
 */
package com.melrelio.apps.inscriptions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.google.android.gms.maps.model.Marker;
import com.google.gson.*;
import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.inscriptions.fragments.*;
import com.melrelio.apps.inscriptions.network.InscriptionService;
import com.melrelio.apps.inscriptions.utilities.*;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.FileOutputStream;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.StandInServer;

/** The inscription form against the stand-in: lists, schools, photos, validation, submission. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Initialized before main, so the app already points at the server when the form loads.
     */
    private final StandInServer server = AppTestSupport.server();
    /**
     * JUnit makes a new instance per test, so each test gets a freshly opened form.
     */
    private final MainActivity main = openForm();

    /** The form as StartActivity opens it, with its lists loaded from the stand-in. */
    public static MainActivity openForm() {
        // Repeated so the static method also works when called from other test classes.
        AppTestSupport.server();
        // spinners report a selection when laid out, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // the first load runs in the background and answers once the tabs exist
        List<Runnable> background = new ArrayList<>();
        // Tasks started while StartActivity and MainActivity come up are held in this list instead
        // of running.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.GoToMain(null);
        MainActivity main = AppTestSupport.startNext(start, MainActivity.class);
        shadowOf(start).getNextStartedActivityForResult();
        // Later tasks run at once on this thread; the held ones run next, in the order they were
        // queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        AppTestSupport.idle(0);
        return main;
    }

    @After
    public void tearDown() {
        // Cleared so other test classes get Robolectric's default spinner behavior.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    public static void choose(Spinner spinner, String label) {
        // idle(100) lets delayed selection callbacks run, so lists that depend on this choice are
        // refreshed before the next step.
        spinner.setSelection(items(spinner).indexOf(label));
        AppTestSupport.idle(100);
    }

    private static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work the button posts is done before the caller checks results.
        AppTestSupport.idle(0);
    }

    /** Answers the camera with a 400x300 photo, runs the crop screen it asks for and feeds its result back. */
    private void answerCameraAndCrop(int color) throws Exception {
        ShadowActivity shadow = shadowOf(main);
        IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Both request codes are checked so that the results fed back below match what the form
        // asked for.
        assertEquals(6540, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(color);
        // No camera runs, so the JPEG is written to the path that MediaCapture says the camera was
        // given.
        try (FileOutputStream out = new FileOutputStream(MediaCapture.getInstance(main).getImagePath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The crop screen is only created; whatever result it set then is passed straight back to
        // the form.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppTestSupport.idle(0);
        // Example: at 1.3 s past a whole second it sleeps 0.705 s and wakes 5 ms into the next
        // second, so the next photo cannot reuse this name.
        Thread.sleep(1005 - System.currentTimeMillis() % 1000); // photo files are named by the second
    }

    private void takeProfilePhoto() throws Exception {
        MainActivity.applicantFragment.profilePhotoButton.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The profile photo is asked for through a dialog whose text is checked before confirming.
        assertTrue(AppTestSupport.texts(ask).contains(main.getString(R.string.message_take_profile_photo)));
        clickPositive(ask);
        answerCameraAndCrop(Color.BLUE);
    }

    private void chooseRequestAndSchool(String workday, int schoolId) {
        RequestFragment request = MainActivity.requestFragment;
        choose(request.degreeSpinner, "Primero");
        choose(request.workdaySpinner, workday);
        choose(request.genderSpinner, "Mixto");
        ListView list = request.schoolsList;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows carry the school id as their view id, so the matching row is clicked at its own
            // position.
            if (list.getChildAt(i).getId() == schoolId) list.performItemClick(list.getChildAt(i), i, i);
        }
        // The chosen school fixes the course sent later, so the test stops here if the click
        // missed.
        assertEquals(schoolId, request.selectedSchoolId);
    }

    /** A complete form: the applicant with a civil register, the guardian with a foreign ID. */
    private void fillForm() throws Exception {
        ApplicantFragment a = MainActivity.applicantFragment;
        takeProfilePhoto();
        // Registro civil is the type that needs the document photo taken next.
        choose(a.identificationTypeSpinner, "Registro civil");
        a.documentButton.performClick();
        answerCameraAndCrop(Color.GREEN);
        a.firstNameInput.setText("Ana");
        a.firstSurnameInput.setText("Ruiz");
        a.secondSurnameInput.setText("Gil");
        // Tapping the female label sets the applicant's gender, which is sent as "F".
        main.findViewById(R.id.textFemale).performClick();
        a.emailInput.setText("ana@example.com");
        a.confirmEmailInput.setText("ana@example.com");
        a.birthdayInput.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month given here counts from zero, so index 2 reaches the server as 3.
        picker.updateDate(2018, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.addressInput.setText("Calle 1 # 2-3");
        a.phoneInput.setText("3001234567");
        a.districtInput.setText("Centro");
        a.identificationInput.setText("1012345678");

        GuardianFragment g = MainActivity.guardianFragment;
        g.firstName.setText("Luis");
        g.firstSurname.setText("Ruiz");
        g.email.setText("luis@example.com");
        g.confirmEmail.setText("luis@example.com");
        choose(g.kinshipSpinner, "Padre");
        g.address.setText("Calle 1 # 2-3");
        g.phone.setText("3007654321");
        g.district.setText("Centro");
        // Second entry of the guardian's list, sent as id "2".
        choose(g.identificationTypeSpinner, "Cédula de extranjería");
        g.identificationInput.setText("445566");
    }

    private void send() {
        main.findViewById(R.id.action_send).performClick(); // the toolbar's send icon
        AppTestSupport.idle(0);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void loadsTheSixListsAndShowsTheSchoolsForTheChoiceWhoseImageOpensTheDetail() {
        RequestFragment request = MainActivity.requestFragment;
        // Each list appears in the order the server returned it.
        assertEquals(Arrays.asList("Transición", "Primero", "Segundo", "Tercero", "Cuarto", "Quinto"), items(request.degreeSpinner));
        assertEquals(Arrays.asList("Mañana", "Tarde", "Única"), items(request.workdaySpinner));
        assertEquals(Arrays.asList("Mixto", "Masculino", "Femenino"), items(request.genderSpinner));
        GuardianFragment g = MainActivity.guardianFragment;
        assertEquals(Arrays.asList("Madre", "Padre", "Abuelo(a)", "Tío(a)"), items(g.kinshipSpinner));
        assertEquals(Arrays.asList("Cédula de ciudadanía", "Cédula de extranjería", "Pasaporte"), items(g.identificationTypeSpinner));
        assertEquals(Arrays.asList("Tarjeta de identidad", "Registro civil", "Pasaporte"),
                items(MainActivity.applicantFragment.identificationTypeSpinner));
        // The kinship spinner starts on its hint text, not on a list entry.
        assertEquals(main.getString(R.string.hint_spinner_guardian_kinship), g.kinshipSpinner.getSelectedItem());

        choose(request.degreeSpinner, "Primero");
        choose(request.workdaySpinner, "Tarde");
        // The list stays hidden until degree, workday and gender are all chosen.
        assertEquals(View.INVISIBLE, request.schoolsList.getVisibility());
        choose(request.genderSpinner, "Mixto");
        ListView list = request.schoolsList;
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two schools match this choice, with ids 1 and 5, in that order.
        assertEquals(2, list.getChildCount());
        assertEquals(1, list.getChildAt(0).getId());
        assertEquals("Colegio Distrital La Candelaria", AppTestSupport.texts(list.getChildAt(0)).get(0));
        assertEquals(5, list.getChildAt(1).getId());

        // Tapping the row's image, not the row, opens the detail dialog of school 5.
        list.getChildAt(1).findViewById(R.id.imageSchool).performClick();
        AppTestSupport.idle(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        List<String> texts = AppTestSupport.texts(detail);
        // The phone is shown under its label, on a second line.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Colegio Distrital Los Andes", "Calle 19 # 68-10",
                "Bogotá", main.getString(R.string.school_detail_phone) + "\n601 3450000")));

        // a school shown before the map is ready is marked once it is
        ItemData school = main.getAppSettings().getSchool(5);
        // Only created, so the detail is asked for before the map callbacks have run; idle then
        // lets them run.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).create().get();
        fresh.schoolDetailDialog.showSchool(school);
        AppTestSupport.idle(0);
        View map = fresh.getFragmentManager().findFragmentById(R.id.map).getView();
        // The first tagged row is the marker the dialog added.
        Marker marker = (Marker) AppTestSupport.markerRows(map, new ArrayList<>()).get(0).getTag();
        assertEquals(Double.parseDouble(school.latitude), marker.getPosition().latitude, 0);
        assertEquals(Double.parseDouble(school.longitude), marker.getPosition().longitude, 0);
    }

    @Test
    public void profilePhotoIsCroppedSavedShownAndUnlocksTheForm() throws Exception {
        ApplicantFragment a = MainActivity.applicantFragment;
        GuardianFragment g = MainActivity.guardianFragment;
        // Both people's fields stay locked until a profile photo exists.
        assertFalse(a.firstNameInput.isEnabled() || g.firstName.isEnabled());
        takeProfilePhoto();
        // saved over the camera's JPEG as PNG (Robolectric's MediaStore.Images.Media.getBitmap
        // gives a blank bitmap, so the format is what tells)
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(MediaCapture.getInstance(main).getImagePath(), options);
        assertEquals("image/png", options.outMimeType);
        // shown: the square crop of the blue 400x300 photo
        Bitmap shown = ((BitmapDrawable) a.profileImage.getDrawable()).getBitmap();
        // A 400x300 photo cropped to a square keeps the shorter side, giving 300x300 with blue at
        // its center.
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertTrue(Color.blue(shown.getPixel(150, 150)) > 200 && Color.red(shown.getPixel(150, 150)) < 50);
        assertTrue(a.firstNameInput.isEnabled() && a.documentButton.isEnabled() && g.firstName.isEnabled());
        // The translucent layout is hidden once the form unlocks.
        assertEquals(View.GONE, main.findViewById(R.id.layoutTranslucent).getVisibility());
    }

    @Test
    public void sendChecksPhotosThenFieldsThenSendsTheEnrollmentAndOpensTheSentScreen() throws Exception {
        chooseRequestAndSchool("Tarde", 1);
        fillForm();
        ApplicantFragment a = MainActivity.applicantFragment;
        // a document type drops the civil register photo: photos are missing
        choose(a.identificationTypeSpinner, "Tarjeta de identidad");
        send();
        // Photos are checked before fields, so this is the only error while every field is filled.
        assertEquals(main.getString(R.string.error_photos), ShadowToast.getTextOfLatestToast());
        choose(a.identificationTypeSpinner, "Registro civil");
        a.documentButton.performClick();
        // Going back to Registro civil needs a new document photo.
        answerCameraAndCrop(Color.GREEN);

        a.firstNameInput.setText("");
        send();
        // An empty field gets an error on itself and a toast for the whole form.
        assertEquals(main.getString(R.string.required_field), a.firstNameInput.getError().toString());
        assertEquals(main.getString(R.string.error_validate_form), ShadowToast.getTextOfLatestToast());

        a.firstNameInput.setText("Ana");
        // Counted first, since the server keeps enrollments from earlier tests.
        int before = server.enrollments().size();
        send();
        // Sending opens a confirmation dialog, and its positive button goes on with the
        // enrollment.
        clickPositive(ShadowDialog.getLatestDialog());

        assertEquals(before + 1, server.enrollments().size());
        Map<String, String> saved = server.enrollments().get(before);
        // School 1, chosen with Primero, Tarde and Mixto, maps to course 101 on the server.
        assertEquals("101", json(saved.get("dataEnrollment")).get("id_course").getAsString());
        JsonObject student = json(saved.get("dataStudent"));
        assertEquals("Ana", student.get("first_name").getAsString());
        assertEquals("F", student.get("gender").getAsString());
        assertEquals("2018-3-7", student.get("birthday").getAsString());
        // Ids are compared as JSON strings, so a number 2 would fail.
        assertEquals(new JsonPrimitive("2"), student.get("id_documenttype")); // Registro civil, student list
        // files holds a JSON array encoded as text, and the profile and document photos make 2.
        assertEquals(2, JsonParser.parseString(student.get("files").getAsString()).getAsJsonArray().size());
        JsonObject guardian = json(saved.get("dataGuardian"));
        assertEquals("Luis", guardian.get("first_name").getAsString());
        assertEquals(new JsonPrimitive("2"), guardian.get("id_documenttype")); // Cédula de extranjería, guardian list
        assertEquals(new JsonPrimitive("2"), guardian.get("id_relationship")); // Padre

        IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SentInscriptionActivity.class.getName(), sent.intent.getComponent().getClassName());
        JsonObject qr = json(sent.intent.getStringExtra("qrInfo"));
        // The sent screen gets the same QR values the server stored.
        assertEquals(saved.get("idQR"), qr.get("idQR").getAsString());
        assertEquals(saved.get("qr_code"), qr.get("qr_code").getAsString());
        assertEquals("Ana Ruiz Gil", sent.intent.getStringExtra("applicantName"));
        // the form was cleared; leaving the sent screen with goToIndex passes it up
        assertFalse(a.profilePhotoSet);
        // Stands for the sent screen closing with goToIndex true.
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("goToIndex", true));
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getResultIntent().getBooleanExtra("goToIndex", false));
    }

    @Test
    public void aFullCourseShowsTheServersMessage() throws Exception {
        // the one place of school 7 (course 701) is taken
        InscriptionService service = new InscriptionService();
        service.setSession(new AppSettings());
        Map<String, String> student = new HashMap<>();
        student.put("first_name", "Otro");
        service.sendInscription(Collections.singletonMap("id_course", "701"), student, new HashMap<String, String>());

        chooseRequestAndSchool("Única", 7);
        fillForm();
        int before = server.enrollments().size();
        send();
        clickPositive(ShadowDialog.getLatestDialog());
        // The server's refusal text is shown as is; no enrollment is added and no sent screen
        // starts.
        assertEquals("No hay cupos disponibles", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.enrollments().size());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void applicantGenderMustSuitTheSchoolType() {
        // Traced: with "F", school type 1 is refused and type 2 accepted; with "M", the reverse
        // holds.
        MainActivity.applicantFragment.gender = "F";
        assertFalse(main.isGenderValid(1));
        assertTrue(main.isGenderValid(2));
        MainActivity.applicantFragment.gender = "M";
        assertTrue(main.isGenderValid(1));
        assertFalse(main.isGenderValid(2));
    }
}
