/*
 * Checks the guardian part of the form, reached via MainActivityTest.openForm(). validateForm()
 * must flag every empty required field and both spinners, give a letters-only phone the format
 * error, and mark both emails as mismatched. The optional second name must stay unflagged. The
 * test then checks that an edit making the emails agree clears both errors, even after repeated
 * failed checks.
 */
package com.melrelio.apps.inscriptions.fragments;

import static org.junit.Assert.*;

import android.widget.TextView;

import com.melrelio.apps.inscriptions.MainActivity;
import com.melrelio.apps.inscriptions.MainActivityTest;
import com.melrelio.apps.inscriptions.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuardianFragmentTest {

    @After
    public void tearDown() {
        // Cleared after each test, because a system property would otherwise carry over to later
        // tests in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void validateShowsEveryErrorAtOnceAndMismatchedEmailsUntilOneIsEdited() {
        MainActivity main = MainActivityTest.openForm();
        GuardianFragment guardian = main.getGuardianFragment();
        guardian.email.setText("luis@example.com");
        guardian.confirmEmail.setText("luis@example.org");
        // A non-empty but malformed phone must get the format error instead of the required-field
        // one.
        guardian.phone.setText("abc");

        assertFalse(guardian.validateForm());
        String required = main.getString(R.string.required_field);
        for (TextView field : new TextView[] {guardian.firstName, guardian.firstSurname, guardian.address,
                guardian.district, guardian.identificationInput, (TextView) guardian.kinshipSpinner.getSelectedView(),
                (TextView) guardian.identificationTypeSpinner.getSelectedView()}) {
            assertEquals(required, field.getError().toString());
        }
        assertEquals(main.getString(R.string.invalid_format), guardian.phone.getError().toString());
        assertEquals(main.getString(R.string.dont_match_field), guardian.email.getError().toString());
        assertEquals(main.getString(R.string.dont_match_field), guardian.confirmEmail.getError().toString());
        assertNull(guardian.secondName.getError());

        // Making the confirmation match clears the errors on both fields at once, without another
        // validateForm call.
        guardian.confirmEmail.setText("luis@example.com");
        assertNull(guardian.email.getError());
        assertNull(guardian.confirmEmail.getError());

        // two failed checks in a row are still cleared by one edit
        guardian.confirmEmail.setText("luis@example.org");
        // Two failures in a row must still leave errors that one edit clears. Here the edit is to
        // the first field rather than the confirmation.
        assertFalse(guardian.validateForm());
        assertFalse(guardian.validateForm());
        guardian.email.setText("luis@example.org");
        assertNull(guardian.email.getError());
        assertNull(guardian.confirmEmail.getError());
    }
}
