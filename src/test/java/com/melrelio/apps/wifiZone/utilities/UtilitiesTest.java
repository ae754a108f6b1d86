/*
 * Covers three Utilities behaviours: getExtension reads only the last path segment, and parse and
 * parseArray answer null rather than throw on unsuitable JSON. It also checks that
 * SingletonPublicity requests again on the next getInstance after a failed load.
 */
package com.melrelio.apps.wifiZone.utilities;

import static org.junit.Assert.*;

import com.melrelio.apps.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class UtilitiesTest {

    private final Utilities utilities = new Utilities();

    @Test
    public void getExtensionIsTakenFromTheFileNameOnly() {
        // A null name gives null, unlike a name without a dot, which gives "".
        assertNull(utilities.getExtension(null));
        assertEquals("", utilities.getExtension("foto"));
        // A dot inside a directory name is not an extension, with either slash or backslash as
        // separator.
        assertEquals("", utilities.getExtension("/sdcard/v1.2/foto"));
        assertEquals("", utilities.getExtension("C:\\v1.2\\foto"));
        assertEquals("jpg", utilities.getExtension("/sdcard/v1.2/foto.jpg"));
    }

    @Test
    public void badJsonParsesToNull() {
        assertNull(utilities.parse("no es json"));
        // Valid JSON of the wrong kind also gives null: an array for parse, an object for
        // parseArray.
        assertNull(utilities.parse("[1]"));
        assertNull(utilities.parseArray("{\"a\":1}"));
        assertNull(utilities.parseArray(null));
    }

    @Test
    public void aFailedPublicityLoadIsTriedAgainOnlyWhenAskedAgain() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = AppTestSupport.answering(500, "", requests);
        // Saved so finally can restore it; a null means the property was unset, which finally
        // clears because setProperty throws on a null value.
        String apiUrl = System.getProperty("wifizone.api.url");
        System.setProperty("wifizone.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        Field singleton = SingletonPublicity.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The receiver is null because the field is static, and clearing it forces getInstance to
        // build anew.
        singleton.set(null, null); // as on a fresh start
        try {
            SingletonPublicity.getInstance();
            // The pause gives the request time to reach the server before the count is read.
            Thread.sleep(1000);
            assertEquals(1, requests.get());
            SingletonPublicity.getInstance(); // the next splash
            Thread.sleep(1000);
            // The second count shows that the failed load was not kept as a finished one.
            assertEquals(2, requests.get());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            failing.stop(0);
            if (apiUrl == null) System.clearProperty("wifizone.api.url");
            else System.setProperty("wifizone.api.url", apiUrl);
        }
    }
}
