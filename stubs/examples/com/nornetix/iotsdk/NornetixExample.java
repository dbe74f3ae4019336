// Example of the nornetix IoT SDK (com.nornetix.iotsdk), which nothing in the app calls: on the phone's
// stand-in (Robolectric, as the app's host) it scans for the module, reads and sets its parameters over
// UDP and over its CGI pages, pushes a firmware file and exchanges data over SocketControl and UdpSocket,
// all against the simulated device's nornetix module on device.host, and prints what the SDK returns.
package com.nornetix.iotsdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.torverel.stub.device.NornetixModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs each SDK part against the module on device.host in turn: a scan, parameter reads and writes
 * over UDP and then CGI, an OTA push, a Modbus TCP read through SocketControl and a raw UdpSocket
 * request. Callbacks queue their answers in results, and each step prints the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class NornetixExample {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    /** The next result a callback gave, running the main looper meanwhile (AsyncTask results arrive there). */
    private String next() throws InterruptedException {
        // 600 polls of 50 ms give about 30 seconds before a step reports no answer.
        for (int i = 0; i < 600; i++) {
            String result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return "(no answer)";
    }

    /** An address as DhcpInfo holds it (first byte lowest). */
    static int dhcpAddress(String address) throws Exception {
        byte[] b = InetAddress.getByName(address).getAddress();
        return b[0] & 0xff | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** The phone's DHCP lease from the module (Scanner reports its server as the gateway), on loopback. */
    static void leaseFrom(String host) throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = dhcpAddress("127.0.0.1");
        dhcp.netmask = dhcpAddress("255.0.0.0");
        dhcp.serverAddress = dhcpAddress(host);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private void parameters(String title, ParametersSettings settings) throws Exception {
        settings.setOnRecvDataListener((error, data, cmd) -> results.add(
                (error == ParametersSettings.RESULT_RIGHT_CODE ? "ok: " : "error " + error + ": ") + data));
        settings.Certificate("admin", "admin");
        System.out.println(title + " certificate: " + next());
        settings.GetVersion();
        System.out.println(title + " version: " + next());
        settings.GetParameters();
        String answer = next();
        if (answer.startsWith("ok: ")) {
            ModuleParameters.DecodeModuleParameters(answer.substring(4));
            answer = "ok: module_name=" + ModuleParameters.module_name_value + ", module_group="
                    + ModuleParameters.module_group_value + ", router " + ModuleParameters.sta_ssid_value
                    + ", UART " + ModuleParameters.uart_baudrate_value + " baud";
        }
        System.out.println(title + " parameters: " + answer);
        String group = ModuleParameters.module_group_value.equals("Roof") ? "Garage" : "Roof";
        settings.SetParameters("module_group=" + group);
        System.out.println(title + " set module_group=" + group + ": " + next());
        settings.Reset();
        System.out.println(title + " reset: " + next());
        settings.Close();
    }

    @Test
    public void run() throws Exception {
        String host = System.getProperty("device.host");
        leaseFrom(host);

        Scanner scanner = new Scanner(RuntimeEnvironment.getApplication());
        scanner.setOnScanOverListener((found, gateway) -> {
            StringBuilder list = new StringBuilder(found.size() + " module(s), gateway " + gateway.getHostAddress());
            found.forEach((address, m) -> list.append("; ").append(m.NickName).append(" (group ").append(m.GroupName)
                    .append(") at ").append(m.Ip).append(", MAC ").append(m.Mac).append(", RSSI ").append(m.Rssi)
                    .append(", product ").append(m.ProductId).append(", client ").append(m.ClientId));
            results.add(list.toString());
        });
        scanner.scan(host);
        System.out.println("scan: " + next());

        parameters("UDP (RAK415)", new ParametersSettings(host, "RAK415"));
        parameters("CGI (RAK475)", new ParametersSettings(host + ":" + NornetixModule.HTTP_PORT, "RAK475"));

        File file = File.createTempFile("ota_all", ".bin");
        byte[] firmware = new byte[3000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(firmware);
        }
        OTAInterface ota = new OTAInterface(host, "admin", "admin", "RAK473");
        ota.setOnResultaListener((percent, code) -> {
            if (code != OTAInterface.OTA_UPGRADING) {
                results.add(percent + " %, " + (code == OTAInterface.OTA_UPGRADE_SUCCESS ? "upgraded" : "error " + code));
            }
        });
        ota.upgradeFirmwareToDevice(file.getPath());
        System.out.println("OTA of " + firmware.length + " bytes: " + next());
        file.delete();

        // Modbus TCP through the module: the module's version registers (unit 0xF7, input 2581..2595)
        byte[] request = {0x68, 0x68, 0, 0, 0, 6, (byte) 0xF7, 4, 0x0A, 0x15, 0, 15};
        SocketControl socket = new SocketControl(host, 502, SocketControl.TCP);
        socket.setOnRecvTCPDataListener((buffer, length) -> {
            // In a Modbus TCP reply the 7-byte header, the function code and the byte count take 9
            // bytes, so the register text starts at 9 and ends at the first zero byte.
            int end = 9;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            results.add(length + " bytes, text \"" + new String(buffer, 9, end - 9, StandardCharsets.UTF_8) + "\"");
        });
        socket.setOnConnectStateListener(connected -> {
            if (connected) {
                socket.SocketSend(request, 0, request.length);
            } else {
                results.add("not connected");
            }
        });
        socket.SocketConnect();
        System.out.println("SocketControl (TCP 502): " + next());
        socket.SocketClose();

        UdpSocket udp = new UdpSocket(0);
        udp.setTimeout(3000);
        udp.send(host, new byte[]{6, 0, 0, 0, 0, 0, 6}, NornetixModule.UDP_PORT); // command 0x06 (version), XOR 6
        byte[] reply = udp.read();
        udp.close();
        System.out.println("UdpSocket (UDP 55555): " + (reply == null ? "no answer"
                : reply.length + " bytes, version \"" + new String(reply, 21, reply.length - 22, StandardCharsets.UTF_8) + "\""));
    }
}
