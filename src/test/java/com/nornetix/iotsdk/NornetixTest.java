/*
 * Exercises the nornetix SDK against the simulated device: scanning, parameter reads, writes and
 * resets over the plain and host:port forms, refused passwords and CGI failures, a host that does
 * not answer, firmware upload, TCP and UDP socket exchanges, a connection the peer ends, and
 * easy-config start and stop. SDK callbacks arrive asynchronously, so every listener pushes a
 * string or object into the shared results queue and next() takes them in arrival order while
 * pumping the Robolectric main looper. setUp reloads the device before each test and the
 * class-level hook stops it once all have run.
 */
package com.nornetix.iotsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.torverel.installer.activity.DeviceTestSupport;
import com.torverel.stub.device.NornetixModule;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The nornetix SDK against the simulated device's nornetix module. */
@RunWith(RobolectricTestRunner.class)
public class NornetixTest {
    /**
     * Read from the same system property that DeviceTestSupport starts the simulated device on.
     */
    private final String host = System.getProperty("device.host");
    /**
     * JUnit builds a new test object for each test, so results left over from one test never reach
     * the next.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        DeviceTestSupport.startDevice();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        DeviceTestSupport.stopDevice();
    }

    /**
     * Waits up to 200 polls of 50 ms, about 10 s, idling the main looper between polls so
     * callbacks posted to the main thread get delivered; on timeout it returns null, which makes
     * the caller's assertEquals fail.
     */
    private Object next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Object result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    private ParametersSettings settings(String ip, String moduleType) throws InterruptedException {
        ParametersSettings settings = new ParametersSettings(ip, moduleType);
        // Each reply becomes "error cmd data", for example "200 1 RAK415-V1.3.2" for a successful
        // version read; a leading 0 marks a failure.
        settings.setOnRecvDataListener((error, data, cmd) -> results.add(error + " " + cmd + " " + data));
        return settings;
    }

    @Test
    public void scanFindsTheModuleAndReadsItsBeacon() throws Exception {
        NornetixExample.leaseFrom(host);
        Scanner scanner = new Scanner(RuntimeEnvironment.getApplication());
        scanner.setOnScanOverListener((found, gateway) -> results.add(found));
        scanner.scan(host);
        // The scan listener hands over a map keyed by address, so the module is found under the
        // host's InetAddress.
        ScanInfo module = ((Map<?, ScanInfo>) next()).get(InetAddress.getByName(host));
        assertEquals("SG-A1190100001", module.NickName);
        assertEquals("Roof", module.GroupName);
        assertEquals(host, module.Ip);
        assertEquals("B4:E6:2D:5A:10:01", module.Mac);
        assertEquals("-47", module.Rssi);
        assertEquals("RAK415", module.ProductId);
        assertEquals("A1190100001", module.ClientId);
    }

    @Test
    public void parametersAreReadSetAndResetOverUdpAndCgi() throws Exception {
        // Each row is an address form and a module type; the second form adds the module's HTTP
        // port and pairs it with RAK475.
        String[][] forms = {{host, "RAK415"}, {host + ":" + NornetixModule.HTTP_PORT, "RAK475"}};
        for (String[] form : forms) {
            // Reloaded inside the loop so the second form starts from the loaded device data
            // rather than the group and port the first pass wrote.
            DeviceTestSupport.startDevice();
            ParametersSettings settings = settings(form[0], form[1]);
            try {
                settings.Certificate("admin", "admin");
                assertEquals("200 0 Certificate success", next());
                settings.GetVersion();
                assertEquals("200 1 RAK415-V1.3.2", next());
                settings.SetParameters("module_group=Garage");
                assertEquals("200 3 Set parameters success, be valid after reset module", next());
                settings.GetParameters();
                // substring(6) drops a six-character "error cmd " prefix such as "200 N ", leaving
                // only the parameter text to decode.
                String parameters = ((String) next()).substring(6);
                ModuleParameters.DecodeModuleParameters(parameters);
                assertEquals("Garage", ModuleParameters.module_group_value);
                assertEquals("HomeNet", ModuleParameters.sta_ssid_value);
                // SetParameters without an argument is expected to send the static
                // ModuleParameters values, so one changed field is written and then read back.
                ModuleParameters.socketA_localport_value = "25001";
                settings.SetParameters();
                assertEquals("200 3 Set parameters success, be valid after reset module", next());
                settings.GetParameters();
                ModuleParameters.DecodeModuleParameters(((String) next()).substring(6));
                assertEquals("25001", ModuleParameters.socketA_localport_value);
                settings.Reset();
                assertEquals("200 4 Reset success", next());
            } finally {
                // Closing in finally releases the connection even when an assert in the pass
                // fails.
                settings.Close();
            }
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        for (String[] form : new String[][]{{host, "RAK415"}, {host + ":" + NornetixModule.HTTP_PORT, "RAK475"}}) {
            ParametersSettings settings = settings(form[0], form[1]);
            settings.Certificate("admin", "guess");
            // A refusal comes back with error 0 and the same command number as the successful
            // certificate.
            assertEquals("0 0 Certificate failed", next());
            settings.Close();
        }
    }

    @Test
    public void whatTheCgiModuleRefusesIsAFailure() throws Exception {
        String cgi = host + ":" + NornetixModule.HTTP_PORT;
        ParametersSettings settings = settings(cgi, "RAK475");
        settings.SetParameters("module_group=Garage-and-carport"); // longer than the beacon's 16 bytes
        assertEquals("0 3 Set parameters failed", next());
        settings.getSsidFromDevice(); // this module has no scan page
        assertEquals("0 6 Search network failed", next());
        ApConfig ap = new ApConfig(cgi, "guess", "RAK475");
        // ApConfig reports the HTTP status instead of a text reply, so a wrong password shows up
        // as 401.
        ap.setOnResultListener(response -> results.add(response.statusCode));
        ap.certificateDevice();
        assertEquals(401, next());
    }

    @Test
    public void aModuleThatDoesNotAnswerFailsTheCommand() throws Exception {
        ParametersSettings settings = settings("127.0.0.1", "RAK415");
        settings.GetVersion();
        assertEquals("0 1 Get version failed", next());
        settings.Close();
    }

    @Test
    public void otaPushesTheFirmwareFile() throws Exception {
        // 1300 bytes of a varying pattern (i times 31, cut to a byte) so a dropped or reordered
        // chunk would fail the array comparison.
        byte[] firmware = new byte[1300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 31);
        }
        File file = File.createTempFile("ota_all", ".bin");
        Files.write(file.toPath(), firmware);
        OTAInterface ota = new OTAInterface(host, "admin", "admin", "RAK473");
        ota.setOnResultaListener((percent, code) -> {
            // Progress reports are left out so next() sees only the final outcome.
            if (code != OTAInterface.OTA_UPGRADING) {
                results.add(code);
            }
        });
        ota.upgradeFirmwareToDevice(file.getPath());
        assertEquals(OTAInterface.OTA_UPGRADE_SUCCESS, next());
        assertArrayEquals(firmware, NornetixModule.firmware);
        file.delete();
        // After the file is deleted, a second upgrade must report a connect failure rather than
        // succeed.
        ota.upgradeFirmwareToDevice(file.getPath());
        assertEquals(OTAInterface.OTA_CONNECT_FAILED, next());
    }

    @Test
    public void socketsExchangeDataWithTheModule() throws Exception {
        byte[] request = {0x68, 0x68, 0, 0, 0, 6, (byte) 0xF7, 4, 0x0A, 0x15, 0, 5}; // module version registers
        SocketControl socket = new SocketControl(host, 502, SocketControl.TCP);
        // The version text starts after nine header bytes, so length minus 9 bytes are decoded.
        socket.setOnRecvTCPDataListener((buffer, length) -> results.add(new String(buffer, 9, length - 9)));
        // The request is sent from the connect listener so it goes out only after the connection
        // is up.
        socket.setOnConnectStateListener(connected -> socket.SocketSend(request, 0, request.length));
        socket.SocketConnect();
        assertEquals("WIFI-V25.1", next());
        socket.SocketClose();

        byte[] version = {9, 9, 6, 0, 0, 0, 0, 0, 6}; // command 0x06 after two bytes left out
        SocketControl control = new SocketControl(host, NornetixModule.UDP_PORT, 0, SocketControl.UDP);
        // The module's text starts at offset 21 and the last byte is excluded; the UdpSocket check
        // below slices its reply the same way.
        control.setOnRecvUDPDataListener((buffer, length) -> results.add(new String(buffer, 21, length - 22)));
        control.setOnConnectStateListener(connected -> {
            // Both send overloads, with and without the trailing 10, must each bring a reply,
            // hence two identical results are expected.
            control.SocketSend(version, 2, 7);
            control.SocketSend(version, 2, 7, 10);
        });
        control.SocketConnect();
        assertEquals("RAK415-V1.3.2", next());
        assertEquals("RAK415-V1.3.2", next());
        control.SocketClose();

        UdpSocket udp = new UdpSocket(0);
        udp.setTimeout(3000);
        assertTrue(udp.send(host, new byte[]{6, 0, 0, 0, 0, 0, 6}, NornetixModule.UDP_PORT));
        byte[] reply = udp.read();
        // A second socket on the port the first one still holds: its send must return false and
        // its read null.
        UdpSocket taken = new UdpSocket(udp._socket.getLocalPort());
        assertFalse(taken.send(host, new byte[]{6, 0, 0, 0, 0, 0, 6}, NornetixModule.UDP_PORT));
        assertNull(taken.read());
        // The first socket is closed only after the conflicting socket was tried, so the port
        // stayed taken throughout.
        udp.close();
        assertNotNull(reply);
        assertEquals("RAK415-V1.3.2", new String(reply, 21, reply.length - 22));
    }

    @Test
    public void aConnectionThatThePeerEndsIsReportedAndSendsOnItFail() throws Exception {
        byte[] data = {1, 2, 3};
        // Port 0 picks a free loopback port; the server only has to accept this one connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketControl socket = new SocketControl("127.0.0.1", server.getLocalPort(), SocketControl.TCP);
            socket.setOnConnectStateListener(connected -> results.add("connected " + connected));
            socket.setOnSendDataStateListener(sent -> results.add("sent " + sent));
            socket.SocketConnect();
            // Accepting completes the connection, after which the listener reports true.
            Socket peer = server.accept();
            assertEquals("connected true", next());
            peer.close();
            assertEquals("connected false", next());
            socket.SocketKeepAlive(); // a write after the peer's close fails and closes the socket
            // Waits for the keep-alive write to fail and close the socket before the sends below.
            Thread.sleep(6000);
            socket.SocketSend(data, 0, data.length);
            assertEquals("sent false", next());
            // The overload with the extra 10 must fail the same way on the closed socket.
            socket.SocketSend(data, 0, data.length, 10);
            assertEquals("sent false", next());
            socket.SocketClose();
        }
    }

    @Test
    public void easyConfigRunsWithoutAProgressListenerAndStopsBeforeItStarted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Stopping an EasyConfig that was never started must not throw.
        new EasyConfig(context, "RAK415").stop();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from other threads, such as the sender running without a progress
        // listener, go into the queue; the one-second poll returning null shows none occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> results.add(e));
        try {
            EasyConfig rak = new EasyConfig(context, "RAK475");
            rak.start("HomeNet", "home1234");
            assertNull(results.poll(1, TimeUnit.SECONDS));
            rak.stop();
        } finally {
            // Puts back the process-wide handler so later tests do not inherit this one.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
