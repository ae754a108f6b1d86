/*
 * Collects and checks the guardian's details for an inscription. onActivityCreated binds the
 * views, turns scrolling off and fills the email field from the stored "userEmail" preference. The
 * caller then switches the form with enableForm and disableForm, calls validateForm to flag every
 * bad field, and reads the values with getFormData. A mismatch between the two email fields makes
 * this fragment a text watcher on both of them, and the first edit to either field clears both
 * errors and removes the watcher.
 */
package com.melrelio.apps.inscriptions.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.MainActivity;
import com.melrelio.apps.inscriptions.utilities.AppSettings;
import com.melrelio.apps.inscriptions.utilities.CustomScrollView;

import java.util.HashMap;
import java.util.Map;

/**
 * Form for the guardian's details. Its views are looked up from the activity, so every field stays
 * null until onActivityCreated has run. enableForm, disableForm, validateForm and getFormData must
 * not be called before that.
 */
public class GuardianFragment extends Fragment implements TextWatcher {

    /**
     * Set in onActivityCreated, and used to look up views and to reach its AppSettings.
     */
    MainActivity activity;
    public EditText firstName;
    public EditText secondName;
    public EditText firstSurname;
    public EditText secondSurname;
    public EditText email;
    public EditText confirmEmail;
    public Spinner kinshipSpinner;
    public EditText address;
    public EditText phone;
    public EditText district;
    public Spinner identificationTypeSpinner;
    public EditText identificationInput;
    RelativeLayout translucentLayout;
    boolean ready;
    /**
     * Taken from the activity, and used to check the email and phone formats and to read stored
     * preferences.
     */
    AppSettings session;
    /**
     * The placeholder text of the identification spinner; validateForm treats a selection equal to
     * it, ignoring case, as no choice.
     */
    String identificationHint;
    /**
     * The placeholder text of the kinship spinner, compared the same way as identificationHint.
     */
    String kinshipHint;
    CustomScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guardian, container, false);
    }

    /**
     * Undoes disableForm: it hides the translucent overlay and turns scrolling and every input
     * back on.
     */
    public void enableForm() {
        scrollView.setEnableScrolling(true);
        translucentLayout.setVisibility(View.GONE);
        firstName.setEnabled(true);
        secondName.setEnabled(true);
        firstSurname.setEnabled(true);
        secondSurname.setEnabled(true);
        email.setEnabled(true);
        confirmEmail.setEnabled(true);
        kinshipSpinner.setEnabled(true);
        address.setEnabled(true);
        phone.setEnabled(true);
        district.setEnabled(true);
        identificationTypeSpinner.setEnabled(true);
        identificationInput.setEnabled(true);
    }

    @Override
    public void afterTextChanged(Editable s) {
        email.setError(null);
        confirmEmail.setError(null);

        email.removeTextChangedListener(this);
        confirmEmail.removeTextChangedListener(this);
    }

    /**
     * Scrolls back to the top before showing the overlay, so the overlay sits over the start of
     * the form while scrolling and every input are off.
     */
    public void disableForm() {
        scrollView.setEnableScrolling(false);
        scrollView.smoothScrollTo(0, 0);
        translucentLayout.setVisibility(View.VISIBLE);
        firstName.setEnabled(false);
        secondName.setEnabled(false);
        firstSurname.setEnabled(false);
        secondSurname.setEnabled(false);
        email.setEnabled(false);
        confirmEmail.setEnabled(false);
        kinshipSpinner.setEnabled(false);
        address.setEnabled(false);
        phone.setEnabled(false);
        district.setEnabled(false);
        identificationTypeSpinner.setEnabled(false);
        identificationInput.setEnabled(false);
    }

    /**
     * TextWatcher requires this method and onTextChanged; all the work happens in
     * afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs every check without stopping at the first failure, so all errors show at once, and
     * returns true only when none failed. secondName and secondSurname are never checked, so they
     * may stay empty.
     */
    public boolean validateForm(){
        boolean flag = true;

        if (firstName.getText().toString().isEmpty()){
            firstName.setError(getString(R.string.required_field));
            flag = false;
        }
        if (firstSurname.getText().toString().isEmpty()){
            firstSurname.setError(getString(R.string.required_field));
            flag = false;
        }
        String textEmail = email.getText().toString();
        String confTextEmail = confirmEmail.getText().toString();
        if (!textEmail.equals(confTextEmail)){
            email.setError(getString(R.string.dont_match_field));
            confirmEmail.setError(getString(R.string.dont_match_field));
            // Removed first so that a repeated failed check doesn't register it twice.
            email.removeTextChangedListener(this);
            confirmEmail.removeTextChangedListener(this);
            email.addTextChangedListener(this);
            confirmEmail.addTextChangedListener(this);
            flag = false;
        }
        if (textEmail.isEmpty()) {
            email.setError(getString(R.string.required_field));
            flag = false;
        }else{
            if (!session.isValidEmail(textEmail)) {
                email.setError(getString(R.string.invalid_format));
                flag = false;
            }
        }
        if (confTextEmail.isEmpty()) {
            confirmEmail.setError(getString(R.string.required_field));
            flag = false;
        }else{
            if (!session.isValidEmail(confTextEmail)) {
                confirmEmail.setError(getString(R.string.invalid_format));
                flag = false;
            }
        }
        // The error is set on the spinner's selected row view, so that view must be a TextView or
        // the cast throws.
        if (kinshipSpinner.getSelectedItem().toString().equalsIgnoreCase(kinshipHint)){
            ((TextView) kinshipSpinner.getSelectedView()).setError(getString(R.string.required_field));
            flag = false;
        }
        if (address.getText().toString().isEmpty()){
            address.setError(getString(R.string.required_field));
            flag = false;
        }
        if (phone.getText().toString().isEmpty()) {
            phone.setError(getString(R.string.required_field));
            flag = false;
        }else{
            // The phone format is checked only when the field is non-empty, so an empty phone
            // reports just required_field.
            if (! session.isValidPhone(phone.getText().toString())) {
                phone.setError(getString(R.string.invalid_format));
                flag = false;
            }
        }
        if (district.getText().toString().isEmpty()){
            district.setError(getString(R.string.required_field));
            flag = false;
        }
        if (identificationTypeSpinner.getSelectedItem().toString().equalsIgnoreCase(identificationHint)){
            ((TextView) identificationTypeSpinner.getSelectedView()).setError(getString(R.string.required_field));
            flag = false;
        }
        if (identificationInput.getText().toString().isEmpty()){
            identificationInput.setError(getString(R.string.required_field));
            flag = false;
        }
        return flag;
    }

    /**
     * Reads the current values whether or not validateForm passed. The spinners give their display
     * text, not ids, confirmEmail is left out, and optional fields may map to empty strings.
     */
    public Map<String, String> getFormData(){
        Map<String, String> data = new HashMap<>();
        data.put("first_name", firstName.getText().toString());
        data.put("second_name", secondName.getText().toString());
        data.put("first_lastname", firstSurname.getText().toString());
        data.put("second_lastname", secondSurname.getText().toString());
        data.put("id", identificationInput.getText().toString());
        data.put("id_documenttype", identificationTypeSpinner.getSelectedItem().toString());
        data.put("id_relationship", kinshipSpinner.getSelectedItem().toString());
        data.put("email", email.getText().toString());
        data.put("address", address.getText().toString());
        data.put("phone", phone.getText().toString());
        data.put("neighborhood", district.getText().toString());
        return data;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are found through the activity rather than the fragment's own view, which works
        // once the inflated layout is attached to the activity's window.
        super.onActivityCreated(savedInstanceState);
        activity = (MainActivity) getActivity();
        firstName = (EditText) activity.findViewById(R.id.guardianFirstName);
        secondName = (EditText) activity.findViewById(R.id.guardianSecondName);
        firstSurname = (EditText) activity.findViewById(R.id.guardianFirstSurname);
        secondSurname = (EditText) activity.findViewById(R.id.guardianSecondSurname);
        email = (EditText) activity.findViewById(R.id.guardianEmail);
        confirmEmail = (EditText) activity.findViewById(R.id.guardianConfirmEmail);
        kinshipSpinner = (Spinner) activity.findViewById(R.id.spinnerKinship);
        address = (EditText) activity.findViewById(R.id.guardianAddress);
        phone = (EditText) activity.findViewById(R.id.guardianPhoneNumber);
        district = (EditText) activity.findViewById(R.id.guardianDistrict);
        identificationTypeSpinner = (Spinner) activity.findViewById(R.id.spinnerGuardianIdentification);
        identificationInput = (EditText) activity.findViewById(R.id.guardianIdentification);
        scrollView = (CustomScrollView) activity.findViewById(R.id.guardianScrollView);
        scrollView.setEnableScrolling(false);
        ready = true;
        translucentLayout = (RelativeLayout) activity.findViewById(R.id.guardianLayoutTranslucent);
        identificationHint = getString(R.string.hint_spinner_identification);
        kinshipHint = getString(R.string.hint_spinner_guardian_kinship);
        session = activity.getAppSettings();
        // Only the first email field is prefilled; the confirmation stays empty, so the user must
        // retype it to pass the match check.
        String userEmail = (String) session.getPreference(activity, "userEmail", "");
        email.setText(userEmail);
    }

    /**
     * Must be called on its own, because onActivityCreated does not register this listener. A null
     * document type id leaves the input as it is.
     */
    public void setupIdentificationListener(){
        // The selected text is converted to a document type id through AppSettings on each
        // selection.
        identificationTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String documentTypeId = activity.getAppSettings().toGuardianDocumentTypeId(identificationTypeSpinner.getSelectedItem().toString());

                if (documentTypeId != null) {
                    // Document type "3" takes free text, the others only digits
                    if (documentTypeId.equalsIgnoreCase("3")) {
                        identificationInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        // Before switching to number input, every non-digit is stripped and the
                        // cursor moved to the end. For example, "AB-12 3" becomes "123" with the
                        // cursor after the 3.
                        String original = identificationInput.getText().toString();
                        String replaced = original.replaceAll("\\D","");
                        identificationInput.setText(replaced);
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
}
