package com.torverel.installer.wifiudp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** WifiUdp's error path; the module's set-up itself is tested through its screens (WifiSetupTest). */
@RunWith(RobolectricTestRunner.class)
public class WifiUdpTest {
    @Test
    public void silentModuleGivesNoList() {
        WifiUdp.g_APnum = 0;
        WifiUdp.createudp(AppConstants.wifiHost, 8088);
        assertFalse(WifiUdp.readwifiap());
        assertEquals(0, WifiUdp.g_APnum);
    }
}
