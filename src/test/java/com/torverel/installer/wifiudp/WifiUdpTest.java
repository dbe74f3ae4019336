package com.torverel.installer.wifiudp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torverel.installer.Bgservice.Bgservice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** Reading the module's AP list and writing the router's name and password through Bgservice. */
@RunWith(RobolectricTestRunner.class)
public class WifiUdpTest {
    private DatagramSocket module;
    private final byte[] stored = new byte[159];
    private volatile boolean joined;

    /** A WiFi module answering the datagrams written down at the top of WifiUdp. */
    private void startModule() throws Exception {
        module = new DatagramSocket(new InetSocketAddress(AppConstants.wifiHost, 8089));
        stored[1] = 'O';
        stored[2] = 'l';
        stored[3] = 'd';
        new Thread(() -> {
            byte[] buf = new byte[512];
            try {
                while (true) {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    module.receive(in);
                    byte[] reply;
                    switch (buf[0]) {
                        case 1: reply = concat(new byte[]{1, 0}, stored); break;
                        case 2: System.arraycopy(buf, 1, stored, 0, 159); reply = new byte[]{2, 0}; break;
                        case 3: reply = concat(new byte[]{3, 0, 2}, ap("HomeNet", 85), ap("Neighbour", 30)); break;
                        case 5: joined = stored[1] != 0; reply = new byte[]{5, 0}; break;
                        case 6: reply = new byte[]{6, 0, (byte) (joined ? 1 : 0)}; break;
                        default: reply = new byte[]{buf[0], 0};
                    }
                    module.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
                }
            } catch (Exception closed) {
            }
        }).start();
    }

    private static byte[] ap(String ssid, int level) {
        byte[] b = Arrays.copyOf(ssid.getBytes(), 33);
        b[32] = (byte) level;
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        byte[] all = new byte[0];
        for (byte[] p : parts) {
            int at = all.length;
            all = Arrays.copyOf(all, at + p.length);
            System.arraycopy(p, 0, all, at, p.length);
        }
        return all;
    }

    @After
    public void tearDown() {
        if (module != null) {
            module.close();
        }
    }

    @Test
    public void readsTheApListThenJoinsTheChosenRouter() throws Exception {
        startModule();
        assertTrue(Bgservice.readwifilist());
        assertEquals("Old", WifiUdp.homeRouteName);
        assertEquals(2, WifiUdp.g_APnum);
        assertEquals("HomeNet", WifiUdp.g_strarray[0]);
        assertEquals(85, WifiUdp.g_strarray[1].getBytes()[0]);
        assertFalse(Bgservice.wifiStatu);

        Bgservice.WifiName = "HomeNet";
        Bgservice.WifiPass = "secret99";
        assertTrue(Bgservice.setwifipass());
        assertArrayEquals("HomeNet".getBytes(), Arrays.copyOfRange(stored, 1, 8));
        assertEquals(0, stored[8]);
        assertEquals(4, stored[126]);
        assertArrayEquals("secret99".getBytes(), Arrays.copyOfRange(stored, 127, 135));
    }

    @Test
    public void silentModuleGivesNoList() {
        WifiUdp.g_APnum = 0;
        WifiUdp.createudp(AppConstants.wifiHost, 8089);
        assertFalse(WifiUdp.readwifiap());
        assertEquals(0, WifiUdp.g_APnum);
    }
}
