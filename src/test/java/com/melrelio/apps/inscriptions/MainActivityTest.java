package com.melrelio.apps.inscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.inscriptions.fragments.ApplicantFragment;
import com.melrelio.apps.inscriptions.fragments.GuardianFragment;
import com.melrelio.apps.inscriptions.fragments.RequestFragment;
import com.melrelio.apps.inscriptions.network.InscriptionService;
import com.melrelio.apps.inscriptions.utilities.AppSettings;
import com.melrelio.apps.inscriptions.utilities.MediaCapture;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The inscription form against the stand-in: lists, schools, photos, validation, submission. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void openForm() {
        server = AppTestSupport.server();
        // spinners report selections when laid out, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // the form's first load runs in the background and answers once the tabs exist
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.GoToMain(null);
        main = AppTestSupport.startNext(start, MainActivity.class);
        shadowOf(start).getNextStartedActivityForResult();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.forEach(Runnable::run);
        AppTestSupport.idle(0);
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add(spinner.getItemAtPosition(i).toString());
        return items;
    }

    private static void choose(Spinner spinner, String label) {
        spinner.setSelection(items(spinner).indexOf(label));
        AppTestSupport.idle(100);
    }

    private static void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(0);
    }

    /** After the camera was asked for: a photo 400x300, then the crop screen, fed back as the system would. */
    private void answerCameraAndCrop(int color) throws Exception {
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(6540, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(MediaCapture.getInstance(main).getImagePath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        AppTestSupport.idle(0);
        // photos are named by the second: the next one gets its own file
        Thread.sleep(1005 - System.currentTimeMillis() % 1000);
    }

    private void takeProfilePhoto() throws Exception {
        MainActivity.applicantFragment.profilePhotoButton.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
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
            if (list.getChildAt(i).getId() == schoolId) list.performItemClick(list.getChildAt(i), i, i);
        }
        assertEquals(schoolId, request.selectedSchoolId);
    }

    /** A complete form: the applicant with a civil register, the guardian with a foreign ID. */
    private void fillForm() throws Exception {
        ApplicantFragment applicant = MainActivity.applicantFragment;
        takeProfilePhoto();
        choose(applicant.identificationTypeSpinner, "Registro civil");
        applicant.documentButton.performClick();
        answerCameraAndCrop(Color.GREEN);
        applicant.firstNameInput.setText("Ana");
        applicant.firstSurnameInput.setText("Ruiz");
        applicant.secondSurnameInput.setText("Gil");
        main.findViewById(R.id.textFemale).performClick();
        applicant.emailInput.setText("ana@example.com");
        applicant.confirmEmailInput.setText("ana@example.com");
        applicant.birthdayInput.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2018, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        applicant.addressInput.setText("Calle 1 # 2-3");
        applicant.phoneInput.setText("3001234567");
        applicant.districtInput.setText("Centro");
        applicant.identificationInput.setText("1012345678");

        GuardianFragment guardian = MainActivity.guardianFragment;
        guardian.firstName.setText("Luis");
        guardian.firstSurname.setText("Ruiz");
        guardian.email.setText("luis@example.com");
        guardian.confirmEmail.setText("luis@example.com");
        choose(guardian.kinshipSpinner, "Padre");
        guardian.address.setText("Calle 1 # 2-3");
        guardian.phone.setText("3007654321");
        guardian.district.setText("Centro");
        choose(guardian.identificationTypeSpinner, "Cédula de extranjería");
        guardian.identificationInput.setText("445566");
    }

    private void send() {
        main.onOptionsItemSelected(main.menu.findItem(R.id.action_send));
        AppTestSupport.idle(0);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void createLoadsTheSixListsIntoTheirSpinners() {
        RequestFragment request = MainActivity.requestFragment;
        assertEquals(Arrays.asList("Transición", "Primero", "Segundo", "Tercero", "Cuarto", "Quinto"), items(request.degreeSpinner));
        assertEquals(Arrays.asList("Mañana", "Tarde", "Única"), items(request.workdaySpinner));
        assertEquals(Arrays.asList("Mixto", "Masculino", "Femenino"), items(request.genderSpinner));
        assertEquals(Arrays.asList("Madre", "Padre", "Abuelo(a)", "Tío(a)"), items(MainActivity.guardianFragment.kinshipSpinner));
        assertEquals(Arrays.asList("Cédula de ciudadanía", "Cédula de extranjería", "Pasaporte"),
                items(MainActivity.guardianFragment.identificationTypeSpinner));
        assertEquals(Arrays.asList("Tarjeta de identidad", "Registro civil", "Pasaporte"),
                items(MainActivity.applicantFragment.identificationTypeSpinner));
        // each spinner shows its hint until something is chosen
        assertEquals(main.getString(R.string.hint_spinner_degree), request.degreeSpinner.getSelectedItem());
        assertEquals(main.getString(R.string.hint_spinner_guardian_kinship),
                MainActivity.guardianFragment.kinshipSpinner.getSelectedItem());
    }

    @Test
    public void choosingGradeWorkdayAndTypeShowsTheirSchoolsWhoseImageOpensTheDetail() {
        RequestFragment request = MainActivity.requestFragment;
        choose(request.degreeSpinner, "Primero");
        choose(request.workdaySpinner, "Tarde");
        assertEquals(View.INVISIBLE, request.schoolsList.getVisibility());
        choose(request.genderSpinner, "Mixto");

        ListView list = request.schoolsList;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals(1, list.getChildAt(0).getId());
        assertEquals("Colegio Distrital La Candelaria", AppTestSupport.texts(list.getChildAt(0)).get(0));
        assertEquals(5, list.getChildAt(1).getId());

        list.getChildAt(1).findViewById(R.id.imageSchool).performClick();
        AppTestSupport.idle(0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        List<String> texts = AppTestSupport.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Colegio Distrital Los Andes", "Calle 19 # 68-10",
                "Bogotá", main.getString(R.string.school_detail_phone) + "\n601 3450000")));
    }

    @Test
    public void profilePhotoIsCroppedSavedShownAndUnlocksTheForm() throws Exception {
        ApplicantFragment applicant = MainActivity.applicantFragment;
        assertFalse(applicant.firstNameInput.isEnabled());
        assertFalse(MainActivity.guardianFragment.firstName.isEnabled());

        takeProfilePhoto();

        // saved: the crop was written over the camera's JPEG as PNG (Robolectric's
        // MediaStore.Images.Media.getBitmap gives a blank bitmap, so only the format tells)
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapFactory.decodeFile(MediaCapture.getInstance(main).getImagePath(), options);
        assertEquals("image/png", options.outMimeType);
        assertTrue(applicant.profilePhotoSet);
        // shown: the square crop of the 400x300 blue photo
        Bitmap shown = ((BitmapDrawable) applicant.profileImage.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertTrue(Color.blue(shown.getPixel(150, 150)) > 200 && Color.red(shown.getPixel(150, 150)) < 50);
        assertTrue(applicant.firstNameInput.isEnabled());
        assertTrue(applicant.documentButton.isEnabled());
        assertTrue(MainActivity.guardianFragment.firstName.isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.layoutTranslucent).getVisibility());
    }

    @Test
    public void sendChecksPhotosThenFieldsThenSendsTheEnrollmentAndOpensTheSentScreen() throws Exception {
        chooseRequestAndSchool("Tarde", 1);
        fillForm();
        ApplicantFragment applicant = MainActivity.applicantFragment;

        // photos first: switching to a document type drops the civil register photo
        choose(applicant.identificationTypeSpinner, "Tarjeta de identidad");
        send();
        assertEquals(main.getString(R.string.error_photos), ShadowToast.getTextOfLatestToast());
        choose(applicant.identificationTypeSpinner, "Registro civil");
        applicant.documentButton.performClick();
        answerCameraAndCrop(Color.GREEN);

        // then the fields
        applicant.firstNameInput.setText("");
        send();
        assertEquals(main.getString(R.string.required_field), applicant.firstNameInput.getError().toString());
        assertEquals(main.getString(R.string.error_validate_form), ShadowToast.getTextOfLatestToast());

        applicant.firstNameInput.setText("Ana");
        int before = server.enrollments().size();
        send();
        clickPositive(ShadowDialog.getLatestDialog());

        List<Map<String, String>> enrollments = server.enrollments();
        assertEquals(before + 1, enrollments.size());
        Map<String, String> saved = enrollments.get(before);
        assertEquals("101", json(saved.get("dataEnrollment")).get("id_course").getAsString());
        JsonObject student = json(saved.get("dataStudent"));
        assertEquals("Ana", student.get("first_name").getAsString());
        assertEquals("F", student.get("gender").getAsString());
        assertEquals("2018-3-7", student.get("birthday").getAsString());
        assertEquals("2", student.get("id_documenttype").getAsString()); // Registro civil, student list
        assertEquals(2, JsonParser.parseString(student.get("files").getAsString()).getAsJsonArray().size());
        JsonObject guardian = json(saved.get("dataGuardian"));
        assertEquals("Luis", guardian.get("first_name").getAsString());
        assertEquals("2", guardian.get("id_documenttype").getAsString()); // Cédula de extranjería, guardian list
        assertEquals("2", guardian.get("id_relationship").getAsString()); // Padre

        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SentInscriptionActivity.class.getName(), sent.intent.getComponent().getClassName());
        JsonObject qr = json(sent.intent.getStringExtra("qrInfo"));
        assertEquals(saved.get("idQR"), qr.get("idQR").getAsString());
        assertEquals(saved.get("qr_code"), qr.get("qr_code").getAsString());
        assertEquals("Ana Ruiz Gil", sent.intent.getStringExtra("applicantName"));
        // the form was cleared; leaving the sent screen with goToIndex passes it up
        assertFalse(applicant.profilePhotoSet);
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("goToIndex", true));
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main).getResultIntent().getBooleanExtra("goToIndex", false));
    }

    @Test
    public void aFullCourseShowsTheServersMessage() throws Exception {
        // the one place of school 7 (course 701) is taken
        InscriptionService service = new InscriptionService();
        service.setSession(new AppSettings());
        Map<String, String> course = new HashMap<>();
        course.put("id_course", "701");
        Map<String, String> student = new HashMap<>();
        student.put("first_name", "Otro");
        service.sendInscription(course, student, new HashMap<String, String>());

        chooseRequestAndSchool("Única", 7);
        fillForm();
        int before = server.enrollments().size();
        send();
        clickPositive(ShadowDialog.getLatestDialog());

        assertEquals("No hay cupos disponibles", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.enrollments().size());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
