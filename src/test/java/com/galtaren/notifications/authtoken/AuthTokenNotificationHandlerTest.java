/*
 * Runs a local HTTP server as the CAS endpoint and points the CAS setting at it. The server is
 * then started with only the AuthToken handler. AUTHTOKEN notifications are published on the
 * topic, and each case checks which requests reach that endpoint.
 */
package com.galtaren.notifications.authtoken;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galtaren.ServerHarness;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * AUTHTOKEN notifications published on the notification topic, invalidated at a local HTTP server standing in
 * for CAS.
 */
class AuthTokenNotificationHandlerTest {
    private static final String SSO = "IDC.CAS.Client.SSO.Enabled";
    /**
     * Each request the local server gets, recorded as its method and path.
     */
    private static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the CAS URL.
        HttpServer cas = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        cas.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // Answers 200 with no body (length -1), then closes the exchange.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        cas.start();
        ServerHarness.set("CAS", "IDC.CAS.Server.Url", "http://localhost:" + cas.getAddress().getPort() + "/cas/v1/tickets");
        ServerHarness.only("AuthToken");
        ServerHarness.start();
    }

    private static void publish(String token) throws Exception {
        // The body is empty. The token travels as the objectId header, with metaspace USERSESSION
        // and namespace FI1.
        ServerHarness.publish("", String.class, "AUTHTOKEN", "EVENT_AUTHENTICATION_TOKEN", "metaspace=USERSESSION",
                "namespace=FI1", "objectId=" + token);
    }

    @Test
    void tokenIsDeletedAtCas() throws Exception {
        publish("TGT-1-abc");
        assertEquals("DELETE /cas/v1/tickets/TGT-1-abc", requests.poll(10, TimeUnit.SECONDS));
    }

    @Test
    void ssoOffMakesNoRequest() throws Exception {
        // Set only for this case and cleared in finally. The 3 second wait must end with no
        // request.
        System.setProperty(SSO, "false");
        try {
            publish("TGT-2-off");
            assertNull(requests.poll(3, TimeUnit.SECONDS));
        } finally {
            System.clearProperty(SSO);
        }
    }
}
