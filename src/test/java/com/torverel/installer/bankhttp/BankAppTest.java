package com.torverel.installer.bankhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torverel.installer.bankhttp.model.FileUtils;
import com.torverel.installer.bankhttp.model.HttpClient;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankAppTest {

    @Test
    public void storedValueReadsBackAndCacheStampExpiresAfterTenMinutes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BankApp);

        BankApp.storeValue("PlantUnits_json1", "{\"units\":[]}");
        assertEquals("{\"units\":[]}", BankApp.getStoreValue("PlantUnits_json1"));

        assertTrue(BankApp.checkStoreTimeRefresh("never_stored"));
        BankApp.storeValue("stamp", "" + (System.currentTimeMillis() - BankApp.TEN_MIN - 1000));
        assertTrue(BankApp.checkStoreTimeRefresh("stamp"));
        BankApp.storeValue("stamp", "" + System.currentTimeMillis());
        assertFalse(BankApp.checkStoreTimeRefresh("stamp"));
    }

    @Test
    public void cloudErrorAnswerIsReadAndStoredFilesStayPrivate() throws Exception {
        String error = "{\"code\":400,\"desc\":\"SN already registered\"}";
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            exchange.sendResponseHeaders(400, error.length());
            exchange.getResponseBody().write(error.getBytes());
            exchange.close();
        });
        cloud.start();
        try {
            assertEquals(error, new HttpClient().connect("http://127.0.0.1:" + cloud.getAddress().getPort() + "/openapi/autoRegByUsername"));
        } finally {
            cloud.stop(0);
        }

        HashMap<String, String> data = new HashMap<>();
        data.put("errorlist1", error);
        FileUtils.storeFile(data, "errorlist1");
        assertEquals(error, FileUtils.readDataFromFile("errorlist1"));
        assertFalse(Files.getPosixFilePermissions(RuntimeEnvironment.getApplication().getFileStreamPath("errorlist1").toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));
    }
}
