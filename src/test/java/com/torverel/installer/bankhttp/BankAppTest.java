/*
 * Checks BankApp's key-value store and its refresh stamps, and that HttpClient.connect returns the
 * body of an HTTP 400 answer unchanged. A stamp is a millisecond time stored as text; it is due
 * for refresh when missing or older than TEN_MIN.
 */
package com.torverel.installer.bankhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torverel.installer.bankhttp.model.HttpClient;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankAppTest {

    @Test
    public void storedValueReadsBackAndCacheStampExpiresAfterTenMinutes() {
        // The tests below use BankApp's statics only after Robolectric has created it as the
        // application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BankApp);

        BankApp.storeValue("PlantUnits_json1", "{\"units\":[]}");
        assertEquals("{\"units\":[]}", BankApp.getStoreValue("PlantUnits_json1"));

        // A key never stored counts as due for refresh.
        assertTrue(BankApp.checkStoreTimeRefresh("never_stored"));
        // A stamp TEN_MIN plus one second old is due; one taken just now is not.
        BankApp.storeValue("stamp", "" + (System.currentTimeMillis() - BankApp.TEN_MIN - 1000));
        assertTrue(BankApp.checkStoreTimeRefresh("stamp"));
        BankApp.storeValue("stamp", "" + System.currentTimeMillis());
        assertFalse(BankApp.checkStoreTimeRefresh("stamp"));
    }

    @Test
    public void aStatus400AnswerIsReadAsItsBody() throws Exception {
        String error = "{\"code\":400,\"desc\":\"SN already registered\"}";
        // Port 0 lets the system pick a free port; getAddress().getPort() reads the one chosen.
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            // error is ASCII, so its length in chars equals the byte count written.
            exchange.sendResponseHeaders(400, error.length());
            exchange.getResponseBody().write(error.getBytes());
            exchange.close();
        });
        cloud.start();
        try {
            assertEquals(error, new HttpClient().connect("http://127.0.0.1:" + cloud.getAddress().getPort() + "/openapi/autoRegByUsername"));
        } finally {
            // In finally, so the server stops at once even when the assertion fails.
            cloud.stop(0);
        }
    }
}
