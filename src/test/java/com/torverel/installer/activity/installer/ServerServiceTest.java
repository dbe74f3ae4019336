/*
 * Starts the app's file server service on a free local port, with a temporary folder as its root.
 * It then fetches a file that exists over HTTP and expects 200 and its bytes, and fetches one that
 * does not and expects 404.
 */
package com.torverel.installer.activity.installer;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

/** The phone's file server from which the device pulls the upgrade packages. */
@RunWith(RobolectricTestRunner.class)
public class ServerServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void servesFilesOfTheDocumentRootAndNothingElse() throws Exception {
        Files.write(new File(folder.getRoot(), "MDSP_V1.sgu").toPath(), "firmware".getBytes());
        int port;
        // Binding port 0 lets the system choose a free port, and the socket is closed so the
        // server can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ServerService service = Robolectric.buildService(ServerService.class).create().get();
        // Serves the temporary folder on the chosen port.
        service.startServer(null, folder.getRoot().getPath(), port);
        try {
            HttpURLConnection ok = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/MDSP_V1.sgu").openConnection();
            assertEquals(200, ok.getResponseCode());
            try (InputStream in = ok.getInputStream()) {
                assertEquals("firmware", new String(in.readAllBytes()));
            }
            HttpURLConnection missing = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/other.sgu").openConnection();
            // A name not present in the folder is answered with 404.
            assertEquals(404, missing.getResponseCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            service.stopServer();
        }
    }
}
