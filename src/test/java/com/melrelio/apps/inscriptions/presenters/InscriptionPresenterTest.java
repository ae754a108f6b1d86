/*
 * Tests InscriptionPresenter with an InscriptionView made by java.lang.reflect.Proxy. The proxy
 * logs each call's method name and arguments in order and answers from a map keyed by method name.
 * The first test shows validateAndSubmit checks photos, then the form, then gender against the
 * selected school type's id, stopping at the first failure with its error code. The second test
 * gives stampImage a .jpg file that holds text and expects false.
 */
package com.melrelio.apps.inscriptions.presenters;

import static org.junit.Assert.*;

import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.views.InscriptionView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class InscriptionPresenterTest {

    @Test
    public void validateAndSubmitChecksPhotosThenFormThenGenderForTheSchoolType() throws Exception {
        Map<String, Object> answers = new HashMap<>();
        List<String> calls = new ArrayList<>();
        InscriptionView view = (InscriptionView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InscriptionView.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return answers.get(method.getName());
                });
        InscriptionPresenter presenter = new InscriptionPresenter(view);
        // The institution types are parsed into the presenter's data parser after start(). That
        // parsing supplies the description-to-id mapping the gender check uses below.
        presenter.start();
        presenter.getDataParser().parseInstitutionTypes(new JSONArray(
                "[{\"id\":\"0\",\"description\":\"Mixto\"},{\"id\":\"1\",\"description\":\"Masculino\"}]"));

        // missing photos are reported before an invalid form
        answers.put("hasPhotos", false);
        answers.put("isFormValid", false);
        presenter.validateAndSubmit();
        // With no photos, validation stops right after hasPhotos: isFormValid is never called,
        // although it would fail too.
        assertEquals(Arrays.asList("hasPhotos", "showErrorCode[" + R.string.error_photos + "]"), calls);

        calls.clear();
        answers.put("hasPhotos", true);
        presenter.validateAndSubmit();
        assertEquals(Arrays.asList("hasPhotos", "isFormValid", "showErrorCode[" + R.string.error_validate_form + "]"), calls);

        // the school type's id (not its label) is what the applicant's gender is checked against
        calls.clear();
        answers.put("isFormValid", true);
        answers.put("getSelectedType", "Masculino");
        answers.put("isGenderValid", false);
        presenter.validateAndSubmit();
        // getSelectedType answers with the label "Masculino", and isGenderValid must receive 1,
        // the id parsed for that label.
        assertEquals(Arrays.asList("hasPhotos", "isFormValid", "getSelectedType", "isGenderValid[1]",
                "showErrorCode[" + R.string.error_validate_gender + "]"), calls);
    }

    /**
     * Native graphics mode makes image decoding run the real Android graphics code.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampImageRefusesAFileThatIsNoImage() throws Exception {
        File notAnImage = File.createTempFile("registro", ".jpg");
        Files.write(notAnImage.toPath(), "no es una imagen".getBytes(StandardCharsets.UTF_8));
        // The presenter is built with a null view, so this path must not touch the view. Text
        // bytes cannot be decoded as an image, so the result must be false.
        assertFalse(new InscriptionPresenter(null).stampImage(notAnImage.getPath(), "Ana Ruiz"));
    }
}
