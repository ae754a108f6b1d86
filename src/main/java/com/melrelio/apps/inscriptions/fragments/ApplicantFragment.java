/*
 * Runs the applicant part of a sign-up form. It collects names, gender from two tappable labels,
 * email with confirmation, birthday from a date picker, address, phone, district, an
 * identification type and number, and a set of photos. Each photo button stores a code in the
 * static requestCode and calls photoHelper.launchCamera; handleImagePath, handlePhotoUri and
 * showPhoto then switch on that same code, so they must run before another button changes it. The
 * form stays locked under a translucent overlay until the first profile photo arrives. validate,
 * hasAllPhotos, getFormData and buildPhotoMap read the resulting state when the form is submitted.
 */
package com.melrelio.apps.inscriptions.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrelio.apps.inscriptions.R.drawable;
import com.melrelio.apps.inscriptions.R.id;
import com.melrelio.apps.inscriptions.R.layout;
import com.melrelio.apps.inscriptions.R.string;
import com.melrelio.apps.inscriptions.R.style;
import com.melrelio.apps.inscriptions.MainActivity;
import com.melrelio.apps.inscriptions.utilities.AppSettings;
import com.melrelio.apps.inscriptions.utilities.CustomScrollView;
import com.melrelio.apps.inscriptions.utilities.ImageCropper;
import com.melrelio.apps.inscriptions.utilities.MediaCapture;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Every view field is looked up in onActivityCreated through activity.findViewById, not from the
 * view returned by onCreateView, so no member that touches a view may run before
 * onActivityCreated.
 */
public class ApplicantFragment extends Fragment implements TextWatcher, View.OnClickListener {
    public CircleImageView profileImage;
    public Button profilePhotoButton;
    public EditText firstNameInput;
    public EditText secondNameInput;
    public EditText firstSurnameInput;
    public EditText secondSurnameInput;
    TextView maleLabel;
    TextView femaleLabel;
    public EditText emailInput;
    public EditText confirmEmailInput;
    public EditText birthdayInput;
    public EditText addressInput;
    public EditText phoneInput;
    public EditText districtInput;
    public Spinner identificationTypeSpinner;
    public EditText identificationInput;
    public TextView frontPhotoLabel;
    ImageView frontImageView;
    public Button frontPhotoButton;
    public TextView backPhotoLabel;
    ImageView backImageView;
    public Button backPhotoButton;
    ImageView civilRegisterImageView;
    public Button documentButton;
    public ImageView certificateImageView;
    public Button certificateButton;
    LinearLayout documentLayout;
    LinearLayout civilRegisterLayout;
    TextView certificateLabel;
    InputMethodManager inputMethodManager;

    /**
     * Set in onActivityCreated by casting getActivity(); the fragment relies on it for
     * getAppSettings, getGuardianFragment and updateSendMenu.
     */
    MainActivity activity;
    MediaCapture photoHelper;
    ImageCropper imageProcessor;

    ///////////////// form variables ////////////////////////////
    static int requestCode;
    /**
     * Taken from activity.getAppSettings() in onActivityCreated; validate uses it to check email
     * and phone formats.
     */
    AppSettings settings;

    /**
     * Written only by setPreviousGrade; hasAllPhotos and buildPhotoMap read it to decide whether
     * the certificate photo counts.
     */
    private boolean certificateRequired;

    /**
     * Holds "" until a gender label is tapped, then "M" or "F"; it is sent unchanged as the
     * "gender" entry of getFormData.
     */
    public String gender;
    public boolean profilePhotoSet;
    boolean formValid;
    /**
     * Stored without the age suffix shown in birthdayInput, as year-month-day with no zero
     * padding; it stays null until a date is picked, and getFormData sends it as it stands.
     */
    String birthday;

    Button profilePhotoOverlayButton;
    /**
     * Covers the form until a profile photo is shown; showPhoto hides it, and resetForm shows it
     * again.
     */
    RelativeLayout translucentOverlay;

    /**
     * Scrolling is turned off in onActivityCreated and resetForm and back on by the first profile
     * photo, so the user cannot scroll past the overlay.
     */
    CustomScrollView scrollView;

    // photo keys for saving
    static String profilePhotoKey;
    static String frontPhotoKey;
    static String backPhotoKey;
    static String certificatePhotoKey ;

    // Member for calculating age
    public String formatAge(int birthYear,int birthMonth,int birthDay){
        // Returns the age in whole years as "(N Años.)"; birthMonth must be 1-based, as onDateSet
        // passes it.
        int age;
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to compare it with the 1-based birthMonth.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);


        // Starts from the year difference and takes one off if this year's birthday is still
        // ahead; for example, with current month 5 and birth month 8 the result is the year
        // difference minus 1, and with the same month the day decides.
        age = currentYear - birthYear;

        if (currentMonth < birthMonth){
            age--;
        } else {
            if (currentMonth == birthMonth && currentDay < birthDay){
                age--;
            }
        }
        return "(".concat(age + " A\u00f1os.)");
    }

    // Photo and identification state
    boolean frontPhotoTaken;
    boolean backPhotoTaken;
    boolean civilRegisterPhotoTaken;
    boolean certificatePhotoTaken;

    boolean documentMode;
    String identificationHint;

    // Enables all editable views except the profile image
    private void enableInputs(){
        firstNameInput.setEnabled(true);
        secondNameInput.setEnabled(true);
        firstSurnameInput.setEnabled(true);
        secondSurnameInput.setEnabled(true);
        maleLabel.setEnabled(true);
        femaleLabel.setEnabled(true);
        emailInput.setEnabled(true);
        confirmEmailInput.setEnabled(true);
        birthdayInput.setEnabled(true);
        addressInput.setEnabled(true);
        phoneInput.setEnabled(true);
        districtInput.setEnabled(true);
        identificationTypeSpinner.setEnabled(true);
        identificationInput.setEnabled(true);
        frontPhotoButton.setEnabled(true);
        backPhotoButton.setEnabled(true);
        documentButton.setEnabled(true);
        certificateButton.setEnabled(true);
    }

    /**
     * Returns null when nothing exists at the path; handleImagePath skips cropping in that case
     * but still records the path.
     */
    private Uri toFileUri(String path){
        String absolutePte = path;
        File file = new File(absolutePte);
        if (file.exists()) {
            return Uri.fromFile(file);
        } else {
            return null;
        }
    }

    /**
     * Builds one date dialog and attaches it to birthdayInput, which has no key listener, so the
     * picker is the only way to enter a birthday.
     */
    private void setupBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The dialog opens on today's date, taken from the calendar read above.
        final DatePickerDialog datePicker = new DatePickerDialog(
                activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is 0-based; for example year Y, month 0, day 5
                        // becomes the stored text "Y-1-5".
                        int userMonth = month + 1;
                        birthday = year + "-" + userMonth + '-' + dayOfMonth;
                        // The field shows the date followed by the age from formatAge, while the
                        // birthday field keeps only the date for getFormData.
                        birthdayInput.setText(birthday.concat(" ").concat(formatAge(year, userMonth, dayOfMonth)));
                        birthdayInput.setError(null);
                        // Clears any required-field error that validate left, then moves focus and
                        // the soft keyboard on to the address field.
                        addressInput.requestFocus();
                        inputMethodManager.showSoftInput(addressInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                },
                year,
                month,
                day
        );

        long presentDateMiliSeconds  = calendar.getTimeInMillis();

        datePicker.getDatePicker().setMaxDate(presentDateMiliSeconds + 86400L);
        datePicker.getDatePicker().setMinDate(18000000L);

        // A click opens the picker when the field already has focus.
        birthdayInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });

        // Focus also opens the picker, so a tap that only moves focus into the field, or focus
        // reached by other means, still shows the dialog.
        birthdayInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    datePicker.show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout; every view lookup and listener setup happens later in
        // onActivityCreated.
        return inflater.inflate(layout.fragment_applicant, container, false);
    }

    /**
     * Must be called after onActivityCreated, since it uses the spinner field and activity found
     * there; the spinner starts disabled until enableInputs runs.
     */
    public void setIdentificationAdapter(ArrayAdapter<String> adapter){

        identificationTypeSpinner.setAdapter(adapter);
        // Selects position getCount(); resetForm moves the spinner back to the same position.
        identificationTypeSpinner.setSelection(adapter.getCount());
        identificationTypeSpinner.setEnabled(false);
        identificationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any type whose text contains "civil", in any case, switches to civil-register
                // mode, which needs one document photo instead of front and back photos.
                if (identificationTypeSpinner.getSelectedItem().toString().toLowerCase().contains("civil")){
                    civilRegisterLayout.setVisibility(View.VISIBLE);
                    documentLayout.setVisibility(View.GONE);
                    frontPhotoLabel.setVisibility(View.VISIBLE);
                    frontImageView.setVisibility(View.GONE);
                    backPhotoLabel.setVisibility(View.VISIBLE);
                    backImageView.setVisibility(View.GONE);
                    // Clearing the front and back flags means hasAllPhotos asks for them again if
                    // the user later switches back to document mode.
                    frontPhotoTaken = false;
                    backPhotoTaken = false;
                    documentMode = false;
                } else {
                    civilRegisterLayout.setVisibility(View.GONE);
                    // Leaving civil-register mode drops that image and its flag, so a photo taken
                    // earlier cannot count toward hasAllPhotos.
                    civilRegisterImageView.setImageBitmap(null);
                    documentLayout.setVisibility(View.VISIBLE);
                    civilRegisterPhotoTaken = false;
                    documentMode = true;
                }

                // Turns the selected text into a type id through the app settings; when that gives
                // null, the input type and text are left as they are.
                String identificationType = activity.getAppSettings().
                        toStudentDocumentTypeId(identificationTypeSpinner.getSelectedItem().toString());

                if (identificationType != null){
                    // Type id "3" accepts free text; every other id switches to numeric input.
                    if (identificationType.equalsIgnoreCase("3")){
                        identificationInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        // Strips every non-digit before going numeric; for example "AB-123 45"
                        // becomes "12345".
                        String number = identificationInput.getText().toString().replaceAll("\\D", "");
                        identificationInput.setText(number);
                        // setText puts the cursor at the start, so it is moved back to the end of
                        // the digits.
                        identificationInput.setSelection(identificationInput.getText().length());
                        identificationInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Updates the view and taken flag for the photo type named by the static requestCode; when
     * photoTaken is false, nothing changes.
     */
    public void showPhoto(boolean photoTaken, Uri uri){
        switch (requestCode){
            case 1001 :
                if (photoTaken) {

                    // Only the first profile photo after onActivityCreated or resetForm removes the
                    // overlay and turns scrolling back on. Later profile photos just replace the image.
                    if (overlayShown){
                        translucentOverlay.setVisibility(View.GONE);
                        overlayShown = false;
                        scrollView.setEnableScrolling(true);
                        // The first profile photo also unlocks the guardian fragment's form
                        // through the activity.
                        activity.getGuardianFragment().enableForm();
                    }

                    profileImage.setImageURI(uri);
                    // Every field and photo button turns on only after a profile photo, and
                    // profilePhotoSet then records that one exists.
                    enableInputs();
                    profilePhotoSet = true;

                    activity.updateSendMenu();
                    firstNameInput.requestFocus();
                    inputMethodManager.showSoftInput(firstNameInput, InputMethodManager.SHOW_IMPLICIT);
                }
                break;

            case 1002 :
                if (photoTaken) {
                    frontPhotoLabel.setVisibility(View.GONE);
                    frontImageView.setVisibility(View.VISIBLE);
                    // The label is hidden and the image shown in its place; resetForm and a switch
                    // to civil-register mode bring the label back.
                    frontImageView.setImageURI(uri);
                    frontPhotoTaken = true;
                }
                break;

            case 1003 :
                if (photoTaken){
                    backPhotoLabel.setVisibility(View.GONE);
                    backImageView.setVisibility(View.VISIBLE);
                    backImageView.setImageURI(uri);
                    backPhotoTaken = true;
                }
                break;

            case 1004 :
                if (photoTaken){
                    // The civil-register and certificate images have no label to swap; only the
                    // bitmap and flag change.
                    civilRegisterImageView.setImageURI(uri);
                    civilRegisterPhotoTaken = true;
                }
                break;

            case 1005 :
                if (photoTaken){
                    certificateImageView.setImageURI(uri);
                    certificatePhotoTaken = true;
                }
                break;
        }

    }

    /**
     * Passes the URI to saveCroppedImage with the path that handleImagePath stored for the current
     * requestCode, so handleImagePath must run first for the same code.
     */
    public void handlePhotoUri(Uri uri){

        switch (ApplicantFragment.requestCode){
            case 1001:
                imageProcessor.saveCroppedImage(ApplicantFragment.profilePhotoKey, uri, this);
                break;

            case 1002:
                imageProcessor.saveCroppedImage(ApplicantFragment.frontPhotoKey, uri, this);
                break;

            case 1003:
                imageProcessor.saveCroppedImage(ApplicantFragment.backPhotoKey, uri, this);
                break;

            case 1004:
                // Code 1004, the civil-register photo, shares frontPhotoKey with the front photo;
                // buildPhotoMap reads it as type 4 when documentMode is false.
                imageProcessor.saveCroppedImage(ApplicantFragment.frontPhotoKey, uri, this);
                break;

            case 1005:
                imageProcessor.saveCroppedImage(ApplicantFragment.certificatePhotoKey, uri, this);
                break;
        }
    }

    /**
     * Records the captured file's path in the static key for the current requestCode, then asks
     * imageProcessor to crop the file with limits chosen per photo type.
     */
    public void handleImagePath(String photoPath){

        Uri uri = toFileUri(photoPath);
        Log.d("uriFromPath>>>>  ",String.valueOf(uri));
        switch (ApplicantFragment.requestCode){
            case 1001:

                // The path is stored even if toFileUri returned null, so buildPhotoMap can still
                // list a path whose file was missing.
                ApplicantFragment.profilePhotoKey = photoPath;

                if (uri != null) {
                    // Profile photos use a 1:1 ratio with 1200 and 1200 as the size limits.
                    imageProcessor.cropWithAspectRatio(uri, 1, 1, 1200, 1200);
                }
                break;

            case 1002:

                ApplicantFragment.frontPhotoKey = photoPath;
                if (uri != null) {
                    // Identity card sides use a 17:11 ratio with 776 and 1200 as the limits; the
                    // back photo uses the same values.
                    imageProcessor.cropWithAspectRatio(uri, 17, 11, 776, 1200);
                }
                break;

            case 1003:

                ApplicantFragment.backPhotoKey = photoPath;
                if (uri != null) {
                    imageProcessor.cropWithAspectRatio(uri, 17, 11, 776, 1200);
                }
                break;

            case 1004:

                ApplicantFragment.frontPhotoKey = photoPath;
                if (uri != null){
                    // Civil-register and certificate photos are cropped freeform within 1500 by
                    // 1500.
                    imageProcessor.cropFreeform(uri, 1500, 1500);
                }
                break;

            case 1005:
                ApplicantFragment.certificatePhotoKey = photoPath;
                if (uri != null){
                    imageProcessor.cropFreeform(uri, 1500, 1500);
                }
                break;
        }

    }

    /**
     * Shows or hides the certificate row; when isCertificateMandatory is true, the label reads the
     * note text, a space, previousGrade and a trailing "*".
     */
    public void setPreviousGrade(boolean isCertificateMandatory, String previousGrade){

        if (isCertificateMandatory){
            certificateLabel.setVisibility(View.VISIBLE);
            certificateImageView.setVisibility(View.VISIBLE);
            certificateButton.setVisibility(View.VISIBLE);

            String textCertificate = getString(string.note_certificate_photo).concat(" ");
            certificateLabel.setText(textCertificate.concat(previousGrade).concat("*"));
            certificateRequired = true;

        } else {
            certificateLabel.setVisibility(View.GONE);
            certificateImageView.setVisibility(View.GONE);
            certificateButton.setVisibility(View.GONE);
            certificateLabel.setText("");
            // Turning the certificate off also drops any photo already taken, so turning it on
            // again needs a new one.
            certificatePhotoTaken = false;
            certificateImageView.setImageBitmap(null);
            certificateRequired = false;
        }

    }

    /**
     * Checks the photo flags for the current mode: document mode needs front and back photos,
     * civil-register mode needs the civil-register photo, and either mode also needs the
     * certificate when certificateRequired is true.
     */
    public boolean hasAllPhotos(){

        if (documentMode){

            if (certificateRequired){
                return frontPhotoTaken && backPhotoTaken && certificatePhotoTaken;
            } else {
                return frontPhotoTaken && backPhotoTaken;
            }
        } else {
            if (certificateRequired){
                return civilRegisterPhotoTaken && certificatePhotoTaken;
            } else {
                return civilRegisterPhotoTaken;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Attached only by validate after an email mismatch; the first edit in either email field
     * clears both errors, then detaches from both fields so later edits leave errors alone.
     */
    @Override
    public void afterTextChanged(Editable s) {
        emailInput.setError(null);
        confirmEmailInput.setError(null);
        emailInput.removeTextChangedListener(this);
        confirmEmailInput.removeTextChangedListener(this);
    }

    /**
     * Runs every check with no early return, so all invalid fields show their errors together;
     * photos are checked separately by hasAllPhotos.
     */
    public boolean validate() {
        boolean valid = true;

        if (firstNameInput.getText().toString().isEmpty()) {
            firstNameInput.setError(getString(string.required_field));
            valid = false;
        }

        if (firstSurnameInput.getText().toString().isEmpty()) {
            firstSurnameInput.setError(getString(string.required_field));
            valid = false;
        }

        // An empty gender means neither label has been tapped. It is set to "" in
        // onActivityCreated and resetForm, and to "M" or "F" in onClick.
        if (gender.isEmpty()) {
            maleLabel.setError(getString(string.required_field));
            femaleLabel.setError(getString(string.required_field));
            valid = false;
        }

        String email = emailInput.getText().toString();
        String confirmEmail = confirmEmailInput.getText().toString();

        // The mismatch error is set first, so the empty and format checks below can replace it;
        // for example, an empty email with filled confirmation ends with required_field on
        // emailInput and dont_match_field on confirmEmailInput.
        if (!email.equals(confirmEmail)) {
            emailInput.setError(getString(string.dont_match_field));
            confirmEmailInput.setError(getString(string.dont_match_field));
            emailInput.addTextChangedListener(this);
            confirmEmailInput.addTextChangedListener(this);
            valid = false;
        }


        if (email.isEmpty()) {
            emailInput.setError(getString(string.required_field));
            valid = false;
        } else {
            // The format check runs only on non-empty text, so an empty field always shows the
            // required error rather than the format error.
            if (!settings.isValidEmail(email)) {
                emailInput.setError(getString(string.invalid_format));
                valid = false;
            }
        }

        if (confirmEmail.isEmpty()) {
            confirmEmailInput.setError(getString(string.required_field));
            valid = false;
        } else {
            if (!settings.isValidEmail(confirmEmail)) {
                confirmEmailInput.setError(getString(string.invalid_format));
                valid = false;
            }
        }

        if (birthdayInput.getText().toString().isEmpty()) {
            birthdayInput.setError(getString(string.required_field));
            valid = false;
        }

        if (addressInput.getText().toString().isEmpty()) {
            addressInput.setError(getString(string.required_field));
            valid = false;
        }

        if (phoneInput.getText().toString().isEmpty()) {
            phoneInput.setError(getString(string.required_field));
            valid = false;
        } else {
            if (!settings.isValidPhone(phoneInput.getText().toString())) {
                phoneInput.setError(getString(string.invalid_format));
                valid = false;
            }
        }

        if (districtInput.getText().toString().isEmpty()) {
            districtInput.setError(getString(string.required_field));
            valid = false;
        }

        // A selected item whose text equals the hint string, ignoring case, counts as no type
        // chosen.
        if (identificationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(identificationHint)) {
            // The error goes on the spinner's selected view, which is cast to TextView so that
            // setError can be used.
            TextView errorText = (TextView) identificationTypeSpinner.getSelectedView();
            errorText.setError(getString(string.required_field));
            valid = false;
        }

        if (identificationInput.getText().toString().isEmpty()) {
            identificationInput.setError(getString(string.required_field));
            valid = false;
        }

        // The result is also kept in formValid; nothing else in this class writes that field.
        formValid = valid;

        return formValid;
    }

    /**
     * Reads the fields as they stand without validating; call validate first to make sure required
     * values are present.
     */
    public Map<String, String> getFormData(){

        Map<String, String> data = new HashMap<>();
        data.put("first_name",firstNameInput.getText().toString());
        data.put("second_name",secondNameInput.getText().toString());
        data.put("first_lastname",firstSurnameInput.getText().toString());
        data.put("second_lastname",secondSurnameInput.getText().toString());
        data.put("id",identificationInput.getText().toString());
        // This stores the spinner's display text, not the id from toStudentDocumentTypeId.
        data.put("id_documenttype",identificationTypeSpinner.getSelectedItem().toString());
        data.put("gender",gender);
        data.put("email",emailInput.getText().toString());
        // Uses the date-only birthday rather than the field text, which has the age appended.
        data.put("birthday",birthday);
        data.put("address",addressInput.getText().toString());
        data.put("phone",phoneInput.getText().toString());
        data.put("neighborhood",districtInput.getText().toString());

        return  data;
    }

    // Maps each stored photo path to its photo type number
    public Map<String, String> buildPhotoMap(){

        // Keys are the stored file paths and values are type codes 1 to 5, each matching
        // requestCode minus 1000.
        Map<String, String> photoMap = new HashMap<>();
        photoMap.put(profilePhotoKey, String.valueOf(1));

        if (documentMode){
            photoMap.put(frontPhotoKey, String.valueOf(2));
            photoMap.put(backPhotoKey,String.valueOf(3));
        } else {
            // In civil-register mode frontPhotoKey holds the civil-register path, so it is sent as
            // type 4 and no back photo is listed.
            photoMap.put(frontPhotoKey, String.valueOf(4));
        }
        if (certificateRequired){
            photoMap.put(certificatePhotoKey, String.valueOf(5));
        }

        return photoMap;
    }

    /**
     * Wires the whole form; the activity must be cast first, because every lookup, the cropper and
     * the dialog builder depend on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        photoHelper = MediaCapture.getInstance(activity);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        profileImage = (CircleImageView) activity.findViewById(id.profile_image);
        profilePhotoButton = (Button) activity.findViewById(id.buttonApplicantPhoto);
        firstNameInput = (EditText) activity.findViewById(id.applicantFirstName);
        secondNameInput = (EditText) activity.findViewById(id.applicantSecondName);
        firstSurnameInput = (EditText) activity.findViewById(id.applicantFirstSurname);
        secondSurnameInput = (EditText) activity.findViewById(id.applicantSecondSurname);
        maleLabel = (TextView) activity.findViewById(id.textMale);
        femaleLabel = (TextView) activity.findViewById(id.textFemale);
        maleLabel.setOnClickListener(this);
        femaleLabel.setOnClickListener(this);
        emailInput = (EditText) activity.findViewById(id.applicantEmail);
        confirmEmailInput = (EditText) activity.findViewById(id.applicantConfirmEmail);
        birthdayInput = (EditText) activity.findViewById(id.applicantBirthday);
        addressInput = (EditText) activity.findViewById(id.applicantAddress);
        phoneInput = (EditText) activity.findViewById(id.applicantPhoneNumber);
        districtInput = (EditText) activity.findViewById(id.applicantDistrict);
        identificationTypeSpinner = (Spinner) activity.findViewById(id.spinnerApplicantIdentification);
        identificationInput = (EditText) activity.findViewById(id.applicantIdentification);
        frontPhotoLabel = (TextView) activity.findViewById(id.frontPhoto);
        frontImageView = (ImageView) activity.findViewById(id.frontImageVIew);
        frontPhotoButton = (Button) activity.findViewById(id.buttonFront);
        backPhotoLabel = (TextView) activity.findViewById(id.backPhoto);
        backImageView = (ImageView) activity.findViewById(id.backImageView);
        backPhotoButton = (Button) activity.findViewById(id.buttonBack);
        civilRegisterImageView = (ImageView) activity.findViewById(id.imageCivilRegister);
        documentButton = (Button) activity.findViewById(id.buttonDocument);
        certificateImageView = (ImageView) activity.findViewById(id.certificatePhoto);
        certificateButton = (Button) activity.findViewById(id.buttonCertificate);
        documentLayout = (LinearLayout) activity.findViewById(id.layoutDocument);
        civilRegisterLayout = (LinearLayout) activity.findViewById(id.layoutCivilRegister);
        certificateLabel = (TextView) activity.findViewById(id.textCertificate);
        imageProcessor = new ImageCropper(activity);
        scrollView = (CustomScrollView) activity.findViewById(id.customScrollView);
        // Scrolling stays off while the overlay covers the form, until showPhoto handles the first
        // profile photo.
        scrollView.setEnableScrolling(false);

        profilePhotoOverlayButton =  (Button) activity.findViewById(id.buttonApplicantPhotoTranslucent);

        // Tells showPhoto that the next profile photo must remove the overlay.
        overlayShown = true;
        translucentOverlay = (RelativeLayout) activity.findViewById(id.layoutTranslucent);

        // One builder serves all photo dialogs, which is why each button sets both its message and
        // its positive action again right before show().
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, style.MyAlertDialogStyle);
        builder.setNegativeButton(string.cancel_dialog_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss the dialog
                        dialog.dismiss();
                    }
                });

        profilePhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                builder.setMessage(string.message_take_profile_photo);


                builder.setPositiveButton(string.sign_up_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // requestCode is set before the camera launches, because the later photo
                        // callbacks switch on it to know which photo came back.
                        requestCode = 1001;
                        photoHelper.launchCamera(requestCode);
                    }
                });
                builder.show();
            }
        });

        // The overlay's button opens the same profile-photo prompt as the main profile button, so
        // the form can be unlocked from the overlay.
        profilePhotoOverlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage(string.message_take_profile_photo);

                builder.setPositiveButton(string.sign_up_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCode = 1001;
                        photoHelper.launchCamera(requestCode);
                    }
                });

                builder.show();
            }
        });

        frontPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage(string.message_take_front_photo);


                builder.setPositiveButton(string.sign_up_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCode = 1002;
                        photoHelper.launchCamera(requestCode);
                    }
                });
                builder.show();
            }
        });

        backPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage(string.message_take_back_photo);


                builder.setPositiveButton(string.sign_up_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCode = 1003;
                        photoHelper.launchCamera(requestCode);
                    }
                });
                builder.show();
            }
        });

        documentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The civil-register button launches the camera straight away, with no prompt
                // dialog.
                requestCode = 1004;
                photoHelper.launchCamera(requestCode);
            }
        });

        certificateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage(string.message_take_certificate_photo);


                builder.setPositiveButton(string.sign_up_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestCode = 1005;
                        photoHelper.launchCamera(requestCode);
                    }
                });
                builder.show();
            }
        });

        // Removing the key listener stops keyboard input, so the birthday can only be set through
        // the picker.
        birthdayInput.setKeyListener(null);
        // These defaults match what resetForm restores: no gender, no photos, document mode.
        gender = "";
        identificationHint = getString(string.hint_spinner_identification);
        profilePhotoSet = false;
        documentMode = true;
        frontPhotoTaken = false;
        backPhotoTaken = false;
        civilRegisterPhotoTaken = false;
        certificatePhotoTaken = false;
        settings = activity.getAppSettings();
        // Prefills the email from the stored "userEmail" preference, or "" if none is stored;
        // resetForm keeps this text.
        String userEmail = (String) settings.getPreference(activity, "userEmail", "");
        emailInput.setText(userEmail);

        // Runs last, since the picker listeners need birthdayInput, addressInput and
        // inputMethodManager to be assigned already.
        setupBirthdayPicker();
    }

    boolean overlayShown;

    /**
     * Returns to the locked state that onActivityCreated leaves: inputs disabled, overlay shown,
     * scrolling off and the view scrolled to the top. The email field text is kept.
     */
    public void resetForm(){

        firstNameInput.setEnabled(false);
        secondNameInput.setEnabled(false);
        firstSurnameInput.setEnabled(false);
        secondSurnameInput.setEnabled(false);
        maleLabel.setEnabled(false);
        femaleLabel.setEnabled(false);
        // Removes the check-mark drawables that onClick puts on the chosen gender label.
        maleLabel.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        femaleLabel.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        emailInput.setEnabled(false);
        confirmEmailInput.setEnabled(false);
        birthdayInput.setEnabled(false);
        addressInput.setEnabled(false);
        phoneInput.setEnabled(false);
        districtInput.setEnabled(false);
        identificationTypeSpinner.setEnabled(false);
        identificationInput.setEnabled(false);
        frontPhotoButton.setEnabled(false);
        backPhotoButton.setEnabled(false);
        documentButton.setEnabled(false);
        certificateButton.setEnabled(false);
        firstNameInput.setText("");
        secondNameInput.setText("");
        firstSurnameInput.setText("");
        secondSurnameInput.setText("");
        confirmEmailInput.setText("");
        birthdayInput.setText("");
        addressInput.setText("");
        phoneInput.setText("");
        districtInput.setText("");
        // Moves back to position getCount(), the same one setIdentificationAdapter selects.
        identificationTypeSpinner.setSelection(identificationTypeSpinner.getCount());
        identificationInput.setText("");
        profileImage.setImageResource(drawable.placeholder_profile_pic);
        profilePhotoSet = false;
        // Called after profilePhotoSet has been set to false.
        activity.updateSendMenu();
        frontPhotoLabel.setVisibility(View.VISIBLE);
        frontImageView.setVisibility(View.GONE);
        frontImageView.setImageURI(null);
        frontPhotoTaken = false;
        backPhotoLabel.setVisibility(View.VISIBLE);
        backImageView.setVisibility(View.GONE);
        backImageView.setImageURI(null);
        backPhotoTaken = false;
        civilRegisterImageView.setImageBitmap(null);
        civilRegisterPhotoTaken = false;
        certificateImageView.setImageBitmap(null);
        certificatePhotoTaken = false;
        certificateLabel.setVisibility(View.GONE);
        certificateImageView.setVisibility(View.GONE);
        certificateButton.setVisibility(View.GONE);
        certificateLabel.setText("");
        gender = "";
        // Showing the overlay again means the next profile photo repeats the full unlock in
        // showPhoto.
        translucentOverlay.setVisibility(View.VISIBLE);
        overlayShown = true;
        scrollView.setEnableScrolling(false);
        scrollView.smoothScrollTo(0,0);

    }
    /**
     * Only the two gender labels are registered with this listener, so any view other than the
     * male label is taken as the female label.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == id.textMale) {
            gender = "M";
            maleLabel.setCompoundDrawablesWithIntrinsicBounds(0,0, drawable.ic_done, 0);
            femaleLabel.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        } else {
            gender = "F";
            maleLabel.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            femaleLabel.setCompoundDrawablesWithIntrinsicBounds(0,0, drawable.ic_done,0);
        }

        // Picking either gender clears the required errors that validate put on both labels.
        maleLabel.setError(null);
        femaleLabel.setError(null);
    }
}
