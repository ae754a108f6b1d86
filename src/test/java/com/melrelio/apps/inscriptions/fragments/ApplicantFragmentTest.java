/*
 * Exercises the applicant part of the inscription form, reached through
 * MainActivityTest.openForm() and getApplicantFragment(). One test fills only two different
 * emails. It then expects validate() to mark every required field at once, including both gender
 * labels and the document type spinner's selected view, and to mark both emails as mismatched. The
 * other test sets the photo-taken flags and drives spinners with MainActivityTest.choose to check
 * which photos hasAllPhotos() asks for, by document type and grade.
 */
package com.melrelio.apps.inscriptions.fragments;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.melrelio.apps.inscriptions.MainActivity;
import com.melrelio.apps.inscriptions.MainActivityTest;
import com.melrelio.apps.inscriptions.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicantFragmentTest {

    /**
     * System properties outlive a test, so this one is cleared after each test to keep it from
     * carrying over to later tests in the same JVM.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void validateShowsEveryErrorAtOnceAndMismatchedEmails() {
        MainActivity main = MainActivityTest.openForm();
        ApplicantFragment applicant = main.getApplicantFragment();
        applicant.emailInput.setText("ana@example.com");
        applicant.confirmEmailInput.setText("ana@example.org");

        // One call must raise every error together, so validate() has to check each field rather
        // than stop at the first failure.
        assertFalse(applicant.validate());
        String required = main.getString(R.string.required_field);
        for (TextView field : new TextView[] {applicant.firstNameInput, applicant.firstSurnameInput, applicant.maleLabel,
                applicant.femaleLabel, applicant.birthdayInput, applicant.addressInput, applicant.phoneInput,
                applicant.districtInput, applicant.identificationInput,
                (TextView) applicant.identificationTypeSpinner.getSelectedView()}) {
            assertEquals(required, field.getError().toString());
        }
        assertEquals(main.getString(R.string.dont_match_field), applicant.emailInput.getError().toString());
        assertEquals(main.getString(R.string.dont_match_field), applicant.confirmEmailInput.getError().toString());
    }

    @Test
    public void photosNeededFollowTheDocumentTypeAndTheGradesCertificate() {
        MainActivity main = MainActivityTest.openForm();
        ApplicantFragment applicant = main.getApplicantFragment();
        // an identity document: front and back
        applicant.frontPhotoTaken = true;
        // With the default identity document, the front photo alone is not enough; the back is
        // needed too.
        assertFalse(applicant.hasAllPhotos());
        applicant.backPhotoTaken = true;
        assertTrue(applicant.hasAllPhotos());

        // from the third grade on, the certificate of the grade before is needed too
        MainActivityTest.choose(main.getRequestFragment().degreeSpinner, "Tercero");
        // Choosing a grade on the request fragment's degree spinner changes the applicant
        // fragment: the certificate button appears, and its label names the grade before the
        // chosen one.
        assertEquals(View.VISIBLE, applicant.certificateButton.getVisibility());
        assertEquals("Certificado de estudios del grado Segundo*", applicant.certificateLabel.getText().toString());
        assertFalse(applicant.hasAllPhotos());
        applicant.certificatePhotoTaken = true;
        assertTrue(applicant.hasAllPhotos());

        // a civil register: its own photo, the document photos no longer count
        MainActivityTest.choose(applicant.identificationTypeSpinner, "Registro civil");
        // With a civil register, the front and back flags (still true) no longer satisfy the check
        // until civilRegisterPhotoTaken is set. The certificate set above still counts.
        assertFalse(applicant.hasAllPhotos());
        applicant.civilRegisterPhotoTaken = true;
        assertTrue(applicant.hasAllPhotos());

        // a lower grade drops the certificate and its photo
        MainActivityTest.choose(main.getRequestFragment().degreeSpinner, "Primero");
        assertEquals(View.GONE, applicant.certificateButton.getVisibility());
        // At the first grade the certificate is dropped, so the civil register photo alone
        // completes the set.
        assertTrue(applicant.hasAllPhotos());
        // Choosing fourth makes hasAllPhotos false even though a certificate photo was taken for
        // third, so that earlier photo does not carry over to the new grade.
        MainActivityTest.choose(main.getRequestFragment().degreeSpinner, "Cuarto");
        assertFalse(applicant.hasAllPhotos());
    }
}
