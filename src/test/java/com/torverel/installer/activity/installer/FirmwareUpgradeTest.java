/*
 * Tests firmware upgrade from a zip package on the phone's external storage against the simulated
 * device. The package list compares each part's version with what the device runs and hands the
 * parts to send to UpgradeMainActivity with the module-v20 data or UpdateActiviy with the default
 * data, or shows a toast when nothing needs sending or the version read fails. Its own waitFor
 * steps the main looper in 50 ms slices and records the longest slice, so tests can show that long
 * waits run off the main thread. Listeners on the device stub slow down or break chosen reads and
 * writes, and the after-hook expects every test to have set files.
 */
package com.torverel.installer.activity.installer;

import static com.torverel.installer.activity.CloudTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.torverel.home.R;
import com.torverel.installer.activity.CloudTestSupport;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.DeviceTestSupport;
import com.torverel.installer.wifiudp.AppConstants;
import com.torverel.stub.device.DeviceServer;
import com.torverel.stub.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Firmware upgrade from the package list, by FTP push and by HTTP pull, and the upgrade logs, on the simulated device. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    private DeviceServer device;
    private FilesListActivity files;
    /**
     * How long the upload button's click took on the main thread, set by choose.
     */
    private long tapMillis;
    /** The longest the main looper took to run what was due at one step of waitFor. */
    private static long longestStep;

    @Before
    public void setUp() throws Exception {
        // Mounted external storage lets packageOnPhone write fw.zip and the list screen read it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.connectWifi("SG-A1190100001");
        AppHost.bindServices();
        // Cleared so choose can wait for the list screen to set it after a pick.
        Bgservice.wifiS = 0;
    }

    @After
    public void leavePackageList() throws InterruptedException {
        // Runs even when a test built its own list screen, so every test must assign files.
        files.findViewById(R.id.btnBack).performClick();
        CloudTestSupport.awaitWorkers();
    }

    /** Puts fw.zip on the phone: a folder entry and a part for each path, whose first line is its version. */
    private static void packageOnPhone(String... parts) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.SD_FILES_DIRECTORY_NAME);
        folder.mkdirs();
        Set<String> folders = new HashSet<>();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "fw.zip")))) {
            for (String part : parts) {
                // dir is everything up to and including the first slash: "fw/LCD_V10" gives "fw/",
                // an entry "fw/LCD_V10.sgu" and the content "LCD_V10\n".
                String dir = part.substring(0, part.indexOf('/') + 1);
                // Each folder entry is written once, before its first part.
                if (folders.add(dir)) {
                    zip.putNextEntry(new ZipEntry(dir));
                }
                zip.putNextEntry(new ZipEntry(part + ".sgu"));
                zip.write((part.substring(dir.length()) + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Chooses fw.zip in the package list and taps upload; the screen it opens, or null. */
    private Intent choose() throws Exception {
        files = Robolectric.buildActivity(FilesListActivity.class).setup().get();
        ListView list = files.findViewById(R.id.lvFilesList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Picking the package makes the screen set Bgservice.wifiS; the upload tap is held back
        // until that has happened.
        waitFor(() -> Bgservice.wifiS != 0, 10);
        // Counting toasts before the tap lets the wait end on a new toast even when an older one
        // is still the latest.
        int toasts = ShadowToast.shownToastCount();
        long tap = System.currentTimeMillis();
        files.findViewById(R.id.btnUploadFiles).performClick();
        // Only the click's own duration is measured, so a test can check that the tap does not
        // block on the device.
        tapMillis = System.currentTimeMillis() - tap;
        // Peeking leaves the Intent queued so getNextStartedActivity still returns it; null means
        // a toast ended the wait.
        waitFor(() -> shadowOf(files).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts, 10);
        return shadowOf(files).getNextStartedActivity();
    }

    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // The body always runs at least once; at the deadline it returns without failing, leaving
        // the caller's assertions to report a timeout.
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            Thread.sleep(50);
            long step = System.currentTimeMillis();
            // Sleeping gives worker threads wall time, then 50 ms of main looper time runs
            // whatever they posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            longestStep = Math.max(longestStep, System.currentTimeMillis() - step);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    @Test
    public void ftpPushUpgradesThePartTheDeviceLacks() throws Exception {
        device = DeviceTestSupport.startDevice("stubs/device/module-v20.json");
        // LCD_V10 is left out of the put list while both V12 parts are sent.
        packageOnPhone("fw/LCD_V10", "fw/MDSP_G2_V12", "fw/SDSP_G2_V12");
        Intent next = choose();
        assertEquals(UpgradeMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("MDSP_G2_V12.sgu", "SDSP_G2_V12.sgu"), next.getStringArrayListExtra("put"));

        UpgradeMainActivity upgrade = Robolectric.buildActivity(UpgradeMainActivity.class, next).setup().get();
        String success = upgrade.getString(R.string.device_upgrade_success);
        // Reset so only the waits of this upgrade are measured.
        longestStep = 0;
        waitFor(() -> text(upgrade, R.id.tvProcessTip).equals(success), 60);
        // the 30 s wait before the next part does not hold the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> success.equals(text(upgrade, R.id.tvWarmReminder)), 60);
        // A single step of 10 s or more would mean the 30 s pause between parts ran on the main
        // looper.
        assertTrue(longestStep < 10000);
        assertEquals(success, text(upgrade, R.id.tvWarmReminder));
        assertEquals("100/100%", text(upgrade, R.id.tvprogress));
        // The device now reports both new part versions in its module input registers.
        assertEquals("SDSP_G2_V12", device.text(device.module.input, 2611, 15));
        assertEquals("MDSP_G2_V12", device.text(device.module.input, 2596, 15));
    }

    @Test
    public void aFailedVersionReadSendsNothing() throws Exception {
        DeviceTestSupport.startDevice("stubs/device/module-v20.json");
        packageOnPhone("fw/LCD_V10", "fw/MDSP_G2_V11", "fw/SDSP_G2_V12");
        ActivityController<FilesListActivity> screen = Robolectric.buildActivity(FilesListActivity.class).setup();
        files = screen.get();
        ListView list = files.findViewById(R.id.lvFilesList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> Bgservice.wifiS != 0, 10);
        files.findViewById(R.id.btnUploadFiles).performClick();
        // The first pass reaches UpgradeMainActivity, showing the read works while the device
        // answers.
        assertEquals(UpgradeMainActivity.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
        // back on the list, the package is chosen again while the device no longer answers
        DeviceTestSupport.stopDevice();
        // Pausing and resuming returns the screen to the list, as after coming back from the
        // upgrade screen.
        screen.pause().resume();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        files.findViewById(R.id.btnUploadFiles).performClick();
        // With the device stopped, nothing starts and the read_failed toast shows.
        assertNull(shadowOf(files).getNextStartedActivity());
        assertEquals(files.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadQueryTheDeviceNoLongerAnswersShowsTheUploadFailed() throws Exception {
        DeviceTestSupport.startDevice("stubs/device/module-v20.json");
        packageOnPhone("fw/LCD_V10", "fw/MDSP_G2_V11", "fw/SDSP_G2_V12");
        UpgradeMainActivity upgrade = Robolectric.buildActivity(UpgradeMainActivity.class, choose()).setup().get();
        String sent = upgrade.getString(R.string.transferSuccess3);
        waitFor(() -> text(upgrade, R.id.tvProcessTip).contains(sent), 30);
        DeviceTestSupport.stopDevice();
        // The failure line is the last part's file name followed by the trimmed uploadFail text.
        String failed = "SDSP_G2_V12.sgu " + upgrade.getString(R.string.uploadFail).trim();
        waitFor(() -> failed.equals(text(upgrade, R.id.tvProcessTip)), 10);
        assertEquals(failed, text(upgrade, R.id.tvProcessTip));
    }

    @Test
    public void httpPullUpgradesThePartTheDeviceLacks() throws Exception {
        device = DeviceTestSupport.startDevice();
        packageOnPhone("fw/LCD_V10", "fw/MDSP_G2_V12", "fw/SDSP_G2_V11");
        // the device is slow to give the first transfer state; the upload tap does not wait for it
        AtomicBoolean once = new AtomicBoolean();
        device.addReadListener((d, table, start, count) -> {
            // Sleeps only on the first read starting at 21020, so just that first state query is
            // slowed by 3 s.
            if (start == 21020 && !once.getAndSet(true)) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Intent next = choose();
        // A tap under 3 s shows the click did not wait for the slowed read.
        assertTrue(tapMillis < 3000);
        assertEquals(UpdateActiviy.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("MDSP_G2_V12.sgu"), next.getStringArrayListExtra("put"));

        // the device is slow to take the file-name order too; the order and the upload's 2.8 s
        // wait run off the main thread
        AtomicBoolean ordered = new AtomicBoolean();
        device.addWriteListener((d, unit, start, count, from) -> {
            // Only the first write starting at 22040 is delayed, by 1.5 s.
            if (start == 22040 && !ordered.getAndSet(true)) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        long opening = System.currentTimeMillis();
        UpdateActiviy update = Robolectric.buildActivity(UpdateActiviy.class, next).setup().get();
        // Opening in under 1.5 s shows that write and the upload's wait are not done during setup
        // on the main thread.
        assertTrue(System.currentTimeMillis() - opening < 1500);
        String success = update.getString(R.string.device_upgrade_success);
        waitFor(() -> success.equals(text(update, R.id.tvWarmReminder)), 60);
        assertEquals("MDSP_G2_V12.sgu" + update.getString(R.string.upgradeSuccess), text(update, R.id.tv_sdsp));
        assertEquals("MDSP_G2_V12", device.text(device.module.input, 2596, 15));
        // After the upgrade, fw.zip is the only package recorded in UPLOAD_FILES, with true.
        assertEquals(Map.of("fw.zip", true), AppConstants.UPLOAD_FILES);
    }

    @Test
    public void aPackageTheDeviceAlreadyRunsIsNotSent() throws Exception {
        DeviceTestSupport.startDevice();
        packageOnPhone("fw/LCD_V10", "fw/MDSP_G2_V11", "fw/SDSP_G2_V11");
        // All three parts match what the device runs, so nothing starts and the transferNoUpdate1
        // toast shows.
        assertNull(choose());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.transferNoUpdate1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPackageWithoutAFolderEntryIsUnpackedToo() throws Exception {
        DeviceTestSupport.startDevice();
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.SD_FILES_DIRECTORY_NAME);
        folder.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "fw.zip")))) {
            for (String part : new String[]{"LCD_V10", "MDSP_G2_V12", "SDSP_G2_V11"}) {
                zip.putNextEntry(new ZipEntry("fw/" + part + ".sgu"));
                zip.write((part + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Without folder entries the parts are still found; only the MDSP part is newer than the
        // device's.
        assertEquals(List.of("MDSP_G2_V12.sgu"), choose().getStringArrayListExtra("put"));
    }

    @Test
    public void aPartTheDeviceCannotFetchIsMarkedFailedInItsOwnRow() throws Exception {
        device = DeviceTestSupport.startDevice();
        // the MDSP part lies outside the package's folder, which the phone serves
        packageOnPhone("fw/LCD_V10", "other/MDSP_G2_V12", "fw/SDSP_G2_V12");
        UpdateActiviy update = Robolectric.buildActivity(UpdateActiviy.class, choose()).setup().get();
        String failed = update.getString(R.string.uploadFail);
        // Waits until the MDSP row ends with the failure text; the SDSP part still upgrades and
        // the device keeps its old MDSP version.
        waitFor(() -> text(update, R.id.tv_mdsp).endsWith(failed), 60);
        assertEquals("MDSP_G2_V12.sgu" + failed, text(update, R.id.tv_mdsp));
        assertFalse(text(update, R.id.tv_sdsp).endsWith(failed));
        assertEquals("SDSP_G2_V12", device.text(device.module.input, 2611, 15));
        assertEquals("MDSP_G2_V11", device.text(device.module.input, 2596, 15));
    }

    @Test
    public void logsShowTheDevicesEntriesAndSaveEachToAFile() throws Exception {
        DeviceTestSupport.startDevice();
        files = Robolectric.buildActivity(FilesListActivity.class).setup().get();
        files.findViewById(R.id.btnForward).performClick();
        LogsShowActivity logs = Robolectric.buildActivity(LogsShowActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
        // The list is complete once the MDSP_G2_V11 entry's text appears.
        waitFor(() -> text(logs, R.id.tvLogs).contains("MDSP_G2_V11"), 10);
        String shown = text(logs, R.id.tvLogs);
        assertTrue(shown, shown.contains("LCD_V09") && shown.contains("LCD_V10") && shown.contains("MDSP_G2_V10"));
        assertTrue(shown, shown.contains("2026-11-20 09:30:05"));
        // Each entry is saved as its own text file under logs in the app's files folder, two in
        // all, and this one starts with its Before Update line.
        File saved = new File(logs.getFilesDir(), "logs/261120093005-SN-A1190100001         .txt");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("Before Update:MDSP_G2_V10"));
        assertEquals(2, new File(logs.getFilesDir(), "logs").list().length);
    }

    @Test
    public void logsEndWithTheirErrorWhenTheDeviceStopsAnsweringAfterAnEntry() throws Exception {
        DeviceServer device = DeviceTestSupport.startDevice();
        AtomicBoolean once = new AtomicBoolean();
        // once the first entry has been answered, the log block loses a register: exception replies
        device.addReadListener((d, table, start, count) -> {
            if (start == 20195 && !once.getAndSet(true)) {
                // The removal runs on a new thread that locks the device, so it takes effect only
                // after the read in progress has been answered.
                new Thread(() -> { synchronized (d) { table.remove(20195 + 47); } }).start();
            }
        });
        files = Robolectric.buildActivity(FilesListActivity.class).setup().get();
        files.findViewById(R.id.btnForward).performClick();
        LogsShowActivity logs = Robolectric.buildActivity(LogsShowActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
        // The refresh button is enabled again once reading has stopped, even when it stopped on an
        // error.
        waitFor(() -> logs.findViewById(R.id.btnLogRefresh).isEnabled(), 20);
        assertEquals(logs.getString(R.string.logs_read_error), ShadowToast.getTextOfLatestToast());
        // Entries read before the error stay on screen.
        assertTrue(text(logs, R.id.tvLogs).contains("LCD_V10"));
    }
}
