package com.melrelio.apps.wifiZone.utilities;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilitiesTest {

    private final Utilities utilities = new Utilities();

    @Test
    public void getExtensionIsTakenFromTheFileNameOnly() {
        assertNull(utilities.getExtension(null));
        assertEquals("", utilities.getExtension("foto"));
        assertEquals("", utilities.getExtension("/sdcard/v1.2/foto"));
        assertEquals("", utilities.getExtension("C:\\v1.2\\foto"));
        assertEquals("jpg", utilities.getExtension("/sdcard/v1.2/foto.jpg"));
    }

    @Test
    public void badJsonParsesToNull() {
        assertNull(utilities.parse("no es json"));
        assertNull(utilities.parse("[1]"));
        assertNull(utilities.parseArray("{\"a\":1}"));
        assertNull(utilities.parseArray(null));
    }
}
