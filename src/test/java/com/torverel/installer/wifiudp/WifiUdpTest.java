package com.torverel.installer.wifiudp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.DeviceTestSupport;
import com.torverel.stub.device.DeviceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading the module's AP list and writing the router's name and password through Bgservice, against the simulated device. */
@RunWith(RobolectricTestRunner.class)
public class WifiUdpTest {
    @Test
    public void readsTheApListThenJoinsTheChosenRouter() throws Exception {
        DeviceServer device = DeviceTestSupport.startDevice();
        assertTrue(Bgservice.readwifilist());
        assertEquals("Workshop", WifiUdp.homeRouteName);
        assertEquals(4, WifiUdp.g_APnum);
        assertEquals("HomeNet", WifiUdp.g_strarray[0]);
        assertEquals(100, WifiUdp.g_strarray[1].getBytes()[0]);
        assertTrue(Bgservice.wifiStatu);

        Bgservice.WifiName = "HomeNet";
        Bgservice.WifiPass = "home1234";
        assertTrue(Bgservice.setwifipass());
        assertEquals("{\"ssid\":\"HomeNet\",\"password\":\"home1234\",\"joined\":true}",
                device.data("wifiModule").getAsJsonObject().get("station").toString());
    }

    @Test
    public void silentModuleGivesNoList() {
        WifiUdp.g_APnum = 0;
        WifiUdp.createudp(AppConstants.wifiHost, 8088);
        assertFalse(WifiUdp.readwifiap());
        assertEquals(0, WifiUdp.g_APnum);
    }
}
