/*
 * Runs the WiFi setup screens against a simulated device. The cases are the config tab choosing a
 * setup screen by the module's version, joining a network through the UDP settings list and
 * through the HTTP-CGI scan list, the first-use guide flow, the older step-two screen with its
 * grid country, and the EasyConfig hand-off to the library. Tests put the phone on the module's
 * network with AppHost.connectWifi, act on views, wait for worker threads, then check both the
 * screens and the data the device stored. Static flags in Bgservice and AppConstant are reset
 * before each test because the screens read and write them.
 */
package com.torverel.installer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenritor.simpleconfig_wizard.SCCtlOps;
import com.google.gson.JsonObject;
import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.tabs.SettingsActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;
import com.torverel.stub.device.DeviceServer;
import com.torverel.stub.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Setting up the WiFi module's station through the app's screens, against the simulated device. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {
    /**
     * Locking this object holds back the stub's answers, which several tests use to make the
     * module slow.
     */
    private DeviceServer device;

    @Before
    public void setUp() throws Exception {
        device = DeviceTestSupport.startDevice();
        // wifiSkip is cleared because offTheModulesWifiTheConfigTabSendsToTheWifiSettings sets it.
        // IfExistAccount is cleared because the first-use test checks that the account switch
        // decides where Complete leads.
        Bgservice.wifiSkip = false;
        AppConstant.IfExistAccount = false;
    }

    @After
    public void awaitWorkers() throws InterruptedException {
        CloudTestSupport.awaitWorkers();
    }

    private JsonObject station() {
        // The station object as the device stored it, holding the ssid, password and joined flag
        // the tests compare against.
        return device.data("wifiModule").getAsJsonObject().getAsJsonObject("station");
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Pops the next started Intent, so each call sees only starts made since the last call;
     * returns its class name, or null when nothing started.
     */
    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The rows' titles, "*" after the one marked as joined. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            // A non-null tvWifiSelected value marks the row, so a joined HomeNet reads "HomeNet*".
            rows.add(row.get("tvWifiTitle") + (row.get("tvWifiSelected") != null ? "*" : ""));
        }
        return rows;
    }

    /** Taps the row of ssid and types password into the dialog that asks for it. */
    private static void choose(ListView list, String ssid, String password) {
        // The position in rows is also the adapter position clicked, since rows reads the adapter
        // in order.
        int i = rows(list).indexOf(ssid);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The row click opens a password dialog whose view is an EditText; the most recent dialog
        // is taken to be that one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs whatever the button posted, so the press's effects are
        // visible when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean toasted(Activity activity, int text) {
        // Compares only against the latest toast, so an earlier matching toast does not count once
        // a newer one has shown.
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configTabOpensTheSetupScreenOfTheModulesVersion() throws Exception {
        AppHost.connectWifi("SG-A1190100001");
        // Sets the same nMode value a cloud sign-in leaves in the client.
        BankApp.bgserver.nMode = 2;
        ConfigAC config = start(ConfigAC.class, new Intent());
        config.findViewById(R.id.next_ap).performClick();
        assertEquals(ScanConfigAC.class.getName(), next(config));

        // Restarting the device with module-v20.json data changes the version the module reports,
        // so the same button now leads to SettingsActivity.
        DeviceTestSupport.startDevice("stubs/device/module-v20.json");
        // The thread holds the device lock for 500 ms; the latch ensures it has the lock before
        // the click, so the click really meets a slow module.
        CountDownLatch slow = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (device) { // the module takes half a second to answer
                slow.countDown();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // done waiting
                }
            }
        }).start();
        slow.await();
        config.findViewById(R.id.next_ap).performClick();
        assertEquals(SettingsActivity.class.getName(), next(config));
    }

    @Test
    public void configTabKeepsTheLastChoiceWhenTheModulesVersionHasNoNumber() throws Exception {
        AppHost.connectWifi("SG-A1190100001");
        // Remembers the current choice so each loop step can check it is unchanged.
        int choice = Bgservice.wifiS;
        ConfigAC config = start(ConfigAC.class, new Intent());
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> thrown = new ArrayList<>();
        // Collects uncaught exceptions from every thread, so a crash while parsing the version
        // fails the assertion below instead of passing unseen; finally restores the previous
        // handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            for (String version : new String[]{"WIFI-VAB", "V"}) {
                synchronized (device) {
                    // Written under the device lock so a read cannot see the text half written.
                    DeviceServer.putText(device.module.input, 2581, 15, version);
                }
                config.findViewById(R.id.next_ap).performClick();
                assertEquals(choice, Bgservice.wifiS);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        // An empty list means neither version text threw on any thread.
        assertEquals(List.of(), thrown);
    }

    @Test
    public void offTheModulesWifiTheConfigTabSendsToTheWifiSettings() {
        // No connectWifi here, so the phone is not on the module's network and the tab asks the
        // user to join it first.
        ConfigAC config = start(ConfigAC.class, new Intent());
        config.findViewById(R.id.next_ap).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(config.getString(R.string.connect_device_wifi), shadowOf(dialog).getMessage());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(config).getNextStartedActivity().getAction());
        // The positive button opens the system WiFi settings and sets wifiSkip, which setUp clears
        // again.
        assertTrue(Bgservice.wifiSkip);
    }

    @Test
    public void udpSetupJoinsTheChosenNetwork() throws Exception {
        AppHost.connectWifi("SG-A1190100001");
        SettingsActivity settings = start(SettingsActivity.class, new Intent());
        ListView list = settings.findViewById(R.id.lvInverterWifi);
        // The list fills asynchronously once the screen has read the module.
        CloudTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The starred first row is the network the station has joined; this list also shows the
        // other module's network.
        assertEquals(List.of("Workshop*", "HomeNet", "SG-A1190100002", "CafeOpen"), rows(list));

        // A passphrase this long is refused with set_wifi_pwd_fail and the station keeps its old
        // ssid.
        choose(list, "HomeNet", "a WPA passphrase longer than the module's 32");
        // The result dialog is told apart from the password dialog by having no custom view.
        CloudTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() == null);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.set_wifi_pwd_fail), shadowOf(refused).getMessage());
        press(refused, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Workshop", station().get("ssid").getAsString());

        choose(list, "HomeNet", "home1234");
        CloudTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() == null);
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.set_wifi_pwd_success), shadowOf(said).getMessage());
        press(said, DialogInterface.BUTTON_POSITIVE);
        // After success the joined network moves to the top with its star, and the device holds
        // the new ssid, password and joined true.
        assertEquals("HomeNet*", rows(list).get(0));
        assertEquals("{\"ssid\":\"HomeNet\",\"password\":\"home1234\",\"joined\":true}", station().toString());

        // Refreshing re-reads the list and reports success with a toast.
        settings.findViewById(R.id.ibtnRefreshWifi).performClick();
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(toasted(settings, R.string.refresh_wifi_tip_success));
    }

    /**
     * Shared setup for the HTTP-CGI tests: joins the module's network, opens ScanConfigAC and
     * waits until the list has rows.
     */
    private ScanConfigAC openScanConfig() throws Exception {
        AppHost.connectWifi("SG-A1190100001");
        ScanConfigAC scan = start(ScanConfigAC.class, new Intent());
        ListView list = scan.findViewById(R.id.lvScanWifi);
        CloudTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        return scan;
    }

    @Test
    public void httpCgiSetupJoinsTheChosenNetwork() throws Exception {
        ScanConfigAC scan = openScanConfig();
        ListView list = scan.findViewById(R.id.lvScanWifi);
        assertEquals(List.of("Workshop*", "HomeNet", "CafeOpen"), rows(list));
        // tv_wifi1_yn shows config_ok while the station is joined; after a refused join it shows
        // config_router.
        assertEquals(scan.getString(R.string.config_ok), ((TextView) scan.findViewById(R.id.tv_wifi1_yn)).getText());

        choose(list, "HomeNet", "home1234");
        // Waits for both the toast and the re-sorted list, since they arrive separately.
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && rows(list).get(0).equals("HomeNet*"));
        assertTrue(toasted(scan, R.string.set_wifi_pwd_success));
        assertEquals(List.of("HomeNet*", "Workshop", "CafeOpen"), rows(list));
        assertEquals("home1234", station().get("password").getAsString());
        long took = System.nanoTime();
        // Timing inside the lock shows refreshWifiListView returns within 5 s without any reply
        // from the module, because the lock keeps replies back until the block ends.
        synchronized (device) { // the module answers only after the refresh has returned
            scan.refreshWifiListView();
            took = System.nanoTime() - took;
        }
        assertTrue(took < 5_000_000_000L);
    }

    @Test
    public void httpCgiSetupRefusesAShortPasswordAndReportsAWrongOne() throws Exception {
        ScanConfigAC scan = openScanConfig();
        ListView list = scan.findViewById(R.id.lvScanWifi);
        // The short password is rejected with passworderror and the device's station is left
        // unchanged.
        choose(list, "HomeNet", "short");
        assertEquals(scan.getString(R.string.passworderror),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Workshop", station().get("ssid").getAsString());

        // A wrong password does reach the device, which reports failure: joined turns false and
        // HomeNet moves to the top without a star.
        choose(list, "HomeNet", "wrongpass");
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && rows(list).get(0).equals("HomeNet"));
        assertTrue(toasted(scan, R.string.set_wifi_pwd_fail));
        assertEquals(scan.getString(R.string.config_router), ((TextView) scan.findViewById(R.id.tv_wifi1_yn)).getText());
        assertFalse(station().get("joined").getAsBoolean());
        assertEquals(List.of("HomeNet", "Workshop", "CafeOpen"), rows(list));
    }

    @Test
    public void firstUseGoesFromTheGuideToTheModulesSetupThenAsTheSwitchesSay() throws Exception {
        AppHost.connectWifi("SG-A1190100001");
        GuideSimpleActivity guide = start(GuideSimpleActivity.class, new Intent());
        // Advances the main looper five seconds so the guide posts the start of Config1Activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Config1Activity config1 = start(Config1Activity.class, shadowOf(guide).getNextStartedActivity());
        config1.findViewById(R.id.btnConfig1Next).performClick();
        Intent intent = shadowOf(config1).getNextStartedActivity();
        // Started with this extra, the settings screen's Complete button shows a confirm dialog
        // and then opens RegisterActivity.
        assertEquals("ConfigActivity", intent.getStringExtra(AppConstant.FROM_ACTIVITY));
        SettingsActivity settings = start(SettingsActivity.class, intent);
        ListView list = settings.findViewById(R.id.lvInverterWifi);
        CloudTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);

        settings.findViewById(R.id.btnConfig2Complete).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(RegisterActivity.class.getName(), next(settings));

        config1 = start(Config1Activity.class, new Intent());
        // With the has-account switch tapped, Complete leads to LoginActivity and no confirm
        // dialog is pressed in between.
        config1.findViewById(R.id.btnIfHasAccount).performClick();
        config1.findViewById(R.id.btnConfig1Next).performClick();
        settings = start(SettingsActivity.class, shadowOf(config1).getNextStartedActivity());
        settings.findViewById(R.id.btnConfig2Complete).performClick();
        assertEquals(LoginActivity.class.getName(), next(settings));
    }

    @Test
    public void olderStepTwoScreenSetsThePasswordAndTheGridCountry() throws Exception {
        AppHost.connectWifi("SG-A1190100001");
        Config2Activity config2 = start(Config2Activity.class, new Intent());
        ListView list = config2.findViewById(R.id.lvInverterWifi);
        CloudTestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        // The country label reflects what the inverter reports when the screen opens.
        assertEquals("Grid code 6 (DRM)", ((TextView) config2.findViewById(R.id.tvConfigCountry)).getText());

        choose(list, "HomeNet", "home1234");
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(toasted(config2, R.string.set_wifi_pwd_success));
        assertTrue(station().get("joined").getAsBoolean());

        ShadowToast.reset();
        config2.findViewById(R.id.ibtnCountrySelect).performClick();
        ListView countries = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Choosing position 9 writes that value to holding register 30642 and a block of 17 values
        // from 30646, which the test compares as a whole.
        countries.performItemClick(countries.getAdapter().getView(9, null, countries), 9, 9);
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(toasted(config2, R.string.set_country_success));
        assertEquals(9, device.get(device.inverter.holding, 30642));
        int[] table = new int[17];
        for (int i = 0; i < 17; i++) {
            table[i] = device.get(device.inverter.holding, 30646 + i);
        }
        assertArrayEquals(new int[]{1, 2070, 1000, 2070, 1000, 2530, 4000, 2645, 20, 4700, 20, 4700, 20, 5300, 20, 5300, 20}, table);

        // Reset so the wait below ends only on the second choice's toast.
        ShadowToast.reset();
        config2.findViewById(R.id.ibtnCountrySelect).performClick();
        ListView again = ShadowAlertDialog.getLatestAlertDialog().getListView();
        again.performItemClick(again.getAdapter().getView(23, null, again), 23, 23);
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Position 23 stores 100, so the stored code is not always the list position.
        assertEquals(100, device.get(device.inverter.holding, 30642));
    }

    @Test
    public void easyConfigHandsThePhonesNetworkAndPasswordToTheLibrary() throws Exception {
        // The phone is on HomeNet, so EasyConfig shows that SSID.
        AppHost.connectWifi("HomeNet");
        EasyConfigAC easy = start(EasyConfigAC.class, new Intent());
        assertEquals("HomeNet", ((TextView) easy.findViewById(R.id.ssid_id)).getText().toString());
        ((EditText) easy.findViewById(R.id.ssid_pawd)).setText("home1234");
        easy.findViewById(R.id.easy_config).performClick();
        // The tap hands the SSID and typed password to the SCCtlOps statics.
        assertEquals("HomeNet", SCCtlOps.ConnectedSSID);
        assertEquals("home1234", SCCtlOps.ConnectedPasswd);

        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The progress dialog's negative button cancels: the dialog closes, the library's SSID is
        // cleared and the password field is emptied.
        press(progress, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(progress.isShowing());
        assertNull(SCCtlOps.ConnectedSSID);
        assertEquals("", ((TextView) easy.findViewById(R.id.ssid_pawd)).getText().toString());
    }
}
