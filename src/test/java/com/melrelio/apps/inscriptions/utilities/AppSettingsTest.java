/*
 * Pins getFileExtension: only text after the last dot of the final path segment counts, with
 * either slash as separator. It returns an empty string when there is no such dot or the name ends
 * in one, and null for null.
 */
package com.melrelio.apps.inscriptions.utilities;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void fileExtensionIsAfterTheLastDotOfTheFileNameOnly() {
        AppSettings settings = new AppSettings();
        // A double extension yields only its last part.
        assertEquals("png", settings.getFileExtension("/sdcard/Pictures/IMG_1.jpg.png"));
        assertEquals("", settings.getFileExtension("/sdcard/Pictures/IMG_1"));
        assertEquals("", settings.getFileExtension("/sdcard/my.photos/IMG_1"));
        assertEquals("", settings.getFileExtension("C:\\my.photos\\IMG_1"));
        assertEquals("", settings.getFileExtension("IMG_1."));
        assertNull(settings.getFileExtension(null));
    }
}
