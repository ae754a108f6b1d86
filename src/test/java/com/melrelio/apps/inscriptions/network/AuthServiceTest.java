/*
 * Runs AuthService against the server started by AppTestSupport.server(), giving each call a fresh
 * service with a new AppSettings session. login() must return the user JSON on success, the
 * server's message string for a wrong password, and the R.string.error_login id when the host
 * cannot be reached. signIn() must return Boolean.TRUE for a new email and the server's message
 * when the same email is used again.
 */
package com.melrelio.apps.inscriptions.network;

import static org.junit.Assert.*;

import com.melrelio.apps.AppTestSupport;
import com.melrelio.apps.inscriptions.R;
import com.melrelio.apps.inscriptions.utilities.AppSettings;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Login and sign-in against the stand-in's inscription API. */
@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {

    private static AuthService service() {
        AuthService service = new AuthService();
        service.setSession(new AppSettings());
        return service;
    }

    @Test
    public void loginGivesTheUserOrTheServersMessageOrErrorLoginWhenUnreachable() throws Exception {
        StandInServer server = AppTestSupport.server();
        JSONObject user = (JSONObject) service().login("acudiente@example.com", "clave123");
        assertEquals("María Pérez", user.getString("name"));
        assertEquals(1L, user.getLong("userId"));

        assertEquals("Usuario o contraseña incorrectos", service().login("acudiente@example.com", "otra"));

        // Binds a ServerSocket to a free port and closes it at once, leaving a port where nothing
        // listens, so the connection is refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Points the service at that port through the inscriptions.api.url property. The finally
        // block runs server.useIt() whether or not the assertion passes.
        System.setProperty("inscriptions.api.url", "http://127.0.0.1:" + closed + "/api/ws/");
        try {
            assertEquals(R.string.error_login, service().login("acudiente@example.com", "clave123"));
        } finally {
            server.useIt();
        }
    }

    @Test
    public void signInGivesTrueThenTheServersMessageForTheSameEmail() {
        AppTestSupport.server();
        // System.nanoTime makes the email new on every run, so the first signIn succeeds and the
        // repeat gets the existing-user message.
        String email = "nuevo" + System.nanoTime() + "@example.com";
        assertEquals(Boolean.TRUE, service().signIn(email, "clave789"));
        assertEquals("El usuario ya existe", service().signIn(email, "clave789"));
    }
}
