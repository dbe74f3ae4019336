package com.nornetix.iotsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The nornetix SDK against the simulated device's nornetix module. */
@RunWith(RobolectricTestRunner.class)
public class NornetixTest {
    private final String host = System.getProperty("device.host");
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        DeviceTestSupport.startDevice();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        DeviceTestSupport.stopDevice();
    }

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
        settings.setOnRecvDataListener((error, data, cmd) -> results.add(error + " " + cmd + " " + data));
        return settings;
    }

    @Test
    public void scanFindsTheModuleAndReadsItsBeacon() throws Exception {
        NornetixExample.leaseFrom(host);
        Scanner scanner = new Scanner(RuntimeEnvironment.getApplication());
        scanner.setOnScanOverListener((found, gateway) -> results.add(found));
        scanner.scan(host);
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
        String[][] forms = {{host, "RAK415"}, {host + ":" + NornetixModule.HTTP_PORT, "RAK475"}};
        for (String[] form : forms) {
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
                String parameters = ((String) next()).substring(6);
                ModuleParameters.DecodeModuleParameters(parameters);
                assertEquals("Garage", ModuleParameters.module_group_value);
                assertEquals("HomeNet", ModuleParameters.sta_ssid_value);
                settings.Reset();
                assertEquals("200 4 Reset success", next());
            } finally {
                settings.Close();
            }
        }
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        for (String[] form : new String[][]{{host, "RAK415"}, {host + ":" + NornetixModule.HTTP_PORT, "RAK475"}}) {
            ParametersSettings settings = settings(form[0], form[1]);
            settings.Certificate("admin", "guess");
            assertEquals("0 0 Certificate failed", next());
            settings.Close();
        }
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
        byte[] firmware = new byte[1300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 31);
        }
        File file = File.createTempFile("ota_all", ".bin");
        Files.write(file.toPath(), firmware);
        OTAInterface ota = new OTAInterface(host, "admin", "admin", "RAK473");
        ota.setOnResultaListener((percent, code) -> {
            if (code != OTAInterface.OTA_UPGRADING) {
                results.add(code);
            }
        });
        ota.upgradeFirmwareToDevice(file.getPath());
        assertEquals(OTAInterface.OTA_UPGRADE_SUCCESS, next());
        assertArrayEquals(firmware, NornetixModule.firmware);
        file.delete();
    }

    @Test
    public void socketsExchangeDataWithTheModule() throws Exception {
        byte[] request = {0x68, 0x68, 0, 0, 0, 6, (byte) 0xF7, 4, 0x0A, 0x15, 0, 5}; // module version registers
        SocketControl socket = new SocketControl(host, 502, SocketControl.TCP);
        socket.setOnRecvTCPDataListener((buffer, length) -> results.add(new String(buffer, 9, length - 9)));
        socket.setOnConnectStateListener(connected -> socket.SocketSend(request, 0, request.length));
        socket.SocketConnect();
        assertEquals("WIFI-V25.1", next());
        socket.SocketClose();

        UdpSocket udp = new UdpSocket(0);
        udp.setTimeout(3000);
        assertTrue(udp.send(host, new byte[]{6, 0, 0, 0, 0, 0, 6}, NornetixModule.UDP_PORT));
        byte[] reply = udp.read();
        udp.close();
        assertNotNull(reply);
        assertEquals("RAK415-V1.3.2", new String(reply, 21, reply.length - 22));
    }
}
