/*
 * Drives the installer screens under Robolectric against a simulated device and checks both what
 * the screens display and which registers their controls write. The screens covered are run info,
 * run parameters, DRM, debug parameters, protection parameters, history faults and ARC settings.
 * Most tests open a screen, wait until a field its background read fills is no longer empty, then
 * type and click. They then poll the device until a holding register reaches the expected value.
 * Each test gets a fresh device, a reset MainActivity.nDevTypex and cleared toasts, and ends by
 * awaiting workers. The device is stopped once after the class.
 */
package com.torverel.installer.activity.installer;

import static com.torverel.installer.activity.CloudTestSupport.text;
import static com.torverel.installer.activity.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.CloudTestSupport;
import com.torverel.installer.activity.DeviceTestSupport;
import com.torverel.installer.activity.tabs.ARCSettingActivity;
import com.torverel.installer.activity.tabs.MoreActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.view.SlipButton;
import com.torverel.stub.device.DeviceServer;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The installer tools against the simulated device of stubs/device/device.json: an SG5KTL-D
 * (type 277), country 6, versions with "G2", the run and protection parameters given there.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerToolsTest {
    /**
     * Simulated device of the current test, started in setUp; the country-14 test replaces it with
     * another stub, and holding() reads whichever was assigned last.
     */
    private DeviceServer device;

    @Before
    public void setUp() throws Exception {
        device = DeviceTestSupport.startDevice();
        // Resets this static before every test so that a value left by an earlier test does not
        // carry into the next one.
        MainActivity.nDevTypex = 1;
        // Clears recorded toasts so that getTextOfLatestToast and shownToastCount only see toasts
        // from this test.
        ShadowToast.reset();
    }

    @After
    public void awaitWorkers() throws InterruptedException {
        // Lets work started by this test finish before the next test begins.
        CloudTestSupport.awaitWorkers();
    }

    @AfterClass
    public static void stopDevice() throws Exception {
        DeviceTestSupport.stopDevice();
    }

    private int holding(int register) {
        // Reads one register from the inverter's holding table on the current device.
        return device.get(device.inverter.holding, register);
    }

    private void awaitHolding(int register, int value) throws InterruptedException {
        // Polls the device until the register holds the value; the assert then reports expected
        // and actual values if waitFor returns without a match.
        waitFor(() -> holding(register) == value);
        assertEquals(value, holding(register));
    }

    /**
     * Sets the text directly with no key events, so the screen sees only the final string when its
     * button is clicked.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on the test thread.
        activity.findViewById(id).performClick();
    }

    private static void answerYes() {
        // Presses the positive button of the most recently shown AlertDialog, so it must follow
        // the click that opens the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible before the test
        // touches its views.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** RunParamActivity once its read of every block has been shown (31352 is the last block). */
    private static RunParamActivity openRunParam() throws InterruptedException {
        RunParamActivity screen = open(RunParamActivity.class);
        // editText26 becoming non-empty is the sign that the whole read has been displayed.
        waitFor(() -> !text(screen, R.id.editText26).isEmpty());
        return screen;
    }

    @Test
    public void runInfoShowsRunningDataStatusFaultAndVersionsAndRefreshes() throws Exception {
        // Set before the screen opens so the first read already sees it; row 5 then shows the GZ_0
        // text, three spaces and 12.
        device.set(device.inverter.input, 5044, 12);
        RunInfoActivity screen = open(RunInfoActivity.class);
        ListView list = screen.findViewById(R.id.listView1);
        // Waits on row 17 before checking the other rows of the same read.
        waitFor(() -> row(list, 17).equals("WIFI-V25.1"));
        assertEquals("SG5KTL-D", row(list, 1));
        assertEquals("2710", row(list, 2));
        assertEquals("18.6", row(list, 3));
        assertEquals(screen.getString(R.string.GZ_0) + "   12", row(list, 5));
        assertEquals("362.5", row(list, 7));
        assertEquals("MDSP_G2_V11", row(list, 18));
        assertEquals("SDSP_G2_V11", row(list, 19));
        assertEquals("LCD_V10", row(list, 20));

        // Changes a reading to 3050 (it was 2710); button1 must re-read it for row 2 to change.
        device.set(device.inverter.input, 5030, 3050);
        click(screen, R.id.button1);
        waitFor(() -> row(list, 2).equals("3050"));
        assertEquals("3050", row(list, 2));
    }

    private static String row(ListView list, int i) {
        // Takes the "user_id" entry of the row's map; String.valueOf turns a missing entry into
        // "null" instead of throwing.
        return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get("user_id"));
    }

    @Test
    public void runParamShowsTheDevicesBlocksAndItsControlsWriteTheirRegisters() throws Exception {
        RunParamActivity screen = openRunParam();
        assertEquals("100.0", text(screen, R.id.etKWBL));
        assertEquals("1", text(screen, R.id.etModbus));
        assertEquals("60", text(screen, R.id.etDJSJ));
        assertEquals("300", text(screen, R.id.etGZHFSJ));
        assertEquals("100.0", text(screen, R.id.etXGLZ));
        assertEquals("1.000", text(screen, R.id.etRUN_S_GLYS));
        assertEquals("50.3", text(screen, R.id.etGPJE));
        assertEquals("242.0", text(screen, R.id.editText40));
        assertEquals("50.0", text(screen, R.id.editText18));
        assertEquals("207.0", text(screen, R.id.tvwActiveVoltV2i));
        assertEquals("2026-12-17", text(screen, R.id.editText4));
        assertTrue(((SlipButton) screen.findViewById(R.id.sbXGLKG)).getCheck());
        assertFalse(((SlipButton) screen.findViewById(R.id.sbDXJC)).getCheck());
        assertEquals(R.id.radioB, ((RadioGroup) screen.findViewById(R.id.radioGroupqx)).getCheckedRadioButtonId());

        // "." is not a number, so the click shows an alert instead of writing.
        type(screen, R.id.etKWBL, ".");
        click(screen, R.id.btnKWBL);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Toggling the switch starts its own write; the sleep lets that write be under way before
        // the next click.
        click(screen, R.id.sbXGLKG);
        Thread.sleep(500);
        // a second write before the switch's result is handled
        type(screen, R.id.etKWBL, "80.5");
        click(screen, R.id.btnKWBL);
        // "80.5" is written as 805, one decimal scaled by ten.
        awaitHolding(5009, 805);
        assertEquals(0x55, holding(31167));
        View limit = screen.findViewById(R.id.ly_XGLZ);
        // The limit row is hidden once the switch result is handled.
        waitFor(() -> limit.getVisibility() == View.GONE);
        assertEquals(View.GONE, limit.getVisibility());
        type(screen, R.id.etXGLZ, "75.5");
        click(screen, R.id.btnXGLZ);
        answerYes();
        // "75.5" becomes 755 only after the confirmation is answered.
        awaitHolding(31168, 755);
        assertEquals(0xAA, holding(31166));

        // Refresh re-reads both values so the test can check that they were stored, not merely
        // typed.
        click(screen, R.id.btnRunParamRefresh);
        waitFor(() -> text(screen, R.id.etXGLZ).equals("75.5"));
        assertEquals("80.5", text(screen, R.id.etKWBL));
        assertEquals("75.5", text(screen, R.id.etXGLZ));
    }

    @Test
    public void runParamSetsDateTimeStartStopAndTheModbusAddressTheDeviceThenAnswersAt() throws Exception {
        RunParamActivity screen = openRunParam();
        // The year comes from the displayed date, so the picker check does not depend on the
        // device's clock value.
        String year = text(screen, R.id.editText4).substring(0, 4);
        click(screen, R.id.editText4);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(year, String.valueOf(date.getDatePicker().getYear()));
        // The month in updateDate counts from zero, so 5 is June: it is shown as "06" and written
        // as 6 to register 5000.
        date.updateDate(2025, 5, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(screen, R.id.editText5);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the UI updates posted by the dialogs before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-06-01", text(screen, R.id.editText4));
        click(screen, R.id.button6);
        // Year, month, day, hour and minute land in 4999 to 5003, so 8:30 gives 8 and 30.
        awaitHolding(5003, 30);
        assertEquals(2025, holding(4999));
        assertEquals(6, holding(5000));
        assertEquals(1, holding(5001));
        assertEquals(8, holding(5002));

        click(screen, R.id.butGJ);
        answerYes();
        // Both buttons write register 5005, first 0xCE and then 0xCF, each after its confirmation.
        awaitHolding(5005, 0xCE);
        click(screen, R.id.butKJ);
        answerYes();
        awaitHolding(5005, 0xCF);

        type(screen, R.id.etModbus, "7");
        click(screen, R.id.btnModbus);
        // After the address write, the device answers at address 7.
        waitFor(() -> device.address() == 7 && Bgservice.intaddr == 248);
        // Clearing the field means the "7" seen after refresh can only come from the read.
        type(screen, R.id.etModbus, "");
        click(screen, R.id.btnRunParamRefresh);
        waitFor(() -> text(screen, R.id.etModbus).equals("7"));
        assertEquals("7", text(screen, R.id.etModbus));
        assertEquals(7, Bgservice.intaddr);
    }

    @Test
    public void runParamDecodesEachReplyUnderItsOwnMessageAndSelectsTheCurveByItsRadio() throws Exception {
        // Country 5 and 31306 set to 0 before opening, so the first read decodes that case.
        device.set(device.inverter.holding, 30642, 5);
        device.set(device.inverter.holding, 31306, 0);
        RunParamActivity screen = openRunParam();
        waitFor(() -> text(screen, R.id.editText_Lower).equals("85.0"));
        assertEquals("85.0", text(screen, R.id.editText_Lower));
        assertFalse(((SlipButton) screen.findViewById(R.id.sbDXJC)).getCheck());
        assertEquals("", text(screen, R.id.editText_powerA));

        device.set(device.inverter.holding, 30642, 6);
        device.set(device.inverter.holding, 31269, 0xA4);
        click(screen, R.id.btnRunParamRefresh);
        RadioGroup curve = screen.findViewById(R.id.radioGroupqx);
        // -1 is RadioGroup's value for no checked button, so this waits for the refresh's reply to
        // pick a curve.
        waitFor(() -> curve.getCheckedRadioButtonId() != -1);
        assertEquals(R.id.radioA, curve.getCheckedRadioButtonId());
        assertEquals(4, ((Spinner) screen.findViewById(R.id.spinnerGLYS)).getSelectedItemPosition());
        type(screen, R.id.editText40, ".");
        click(screen, R.id.button53);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        type(screen, R.id.editText40, "242");
        // 31306 is set to 9 first, so reading 0 afterwards proves the confirm button wrote it.
        device.set(device.inverter.holding, 31306, 9);
        click(screen, R.id.button53);
        awaitHolding(31306, 0);

        // with the reactive mode off, the confirm button has no frame to write
        ((Spinner) screen.findViewById(R.id.spinnerGLYS)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With the spinner at position 0, 31306 still reads 9 after the pause, so nothing was
        // written.
        device.set(device.inverter.holding, 31306, 9);
        click(screen, R.id.button53);
        Thread.sleep(300);
        assertEquals(9, holding(31306));
    }

    @Test
    public void drmButtonsWriteTheirCommandsAndARefusedWriteIsReported() throws Exception {
        DRMActivity screen = open(DRMActivity.class);
        // Pairs of button id and the value that button must leave in 31274.
        int[][] commands = {{R.id.drm0, 0xA0}, {R.id.drm5, 0xA5}, {R.id.drm6, 0xA6}, {R.id.drm7, 0xA7},
                {R.id.drm8, 0xA8}, {R.id.drmth, 0xAA}};
        for (int[] command : commands) {
            click(screen, command[0]);
            // Each write is awaited before the next click, so one value cannot hide a missing one.
            awaitHolding(31274, command[1]);
        }
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.SET_SUCC), ShadowToast.getTextOfLatestToast());

        // With the register gone the device refuses the write, and the screen must show SET_ERROR.
        device.inverter.holding.remove(31274);
        click(screen, R.id.drm5);
        waitFor(() -> screen.getString(R.string.SET_ERROR).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.SET_ERROR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void debugParametersShowEachRegisterAndWriteWithinTheirRanges() throws Exception {
        DebugParameterActivity screen = open(DebugParameterActivity.class);
        waitFor(() -> !text(screen, R.id.etSlope).isEmpty());
        assertEquals("253.0", text(screen, R.id.etOF));
        assertEquals("51.5", text(screen, R.id.etDerate));
        assertEquals("10.00", text(screen, R.id.etSlope));

        // Scaling: "250" becomes 2500 (times ten), while "51.2" and "20" become 5120 and 2000
        // (times one hundred).
        type(screen, R.id.etOF, "250");
        click(screen, R.id.btnOF);
        awaitHolding(5127, 2500);
        type(screen, R.id.etDerate, "51.2");
        click(screen, R.id.btnDerate);
        awaitHolding(5133, 5120);
        type(screen, R.id.etSlope, "20");
        click(screen, R.id.btnSlope);
        awaitHolding(5132, 2000);

        type(screen, R.id.etDerate, ".");
        click(screen, R.id.btnDerate);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // 260 is refused with an alert, and after the pause 5127 still holds 2500 from the earlier
        // write.
        type(screen, R.id.etOF, "260");
        click(screen, R.id.btnOF);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Thread.sleep(300);
        assertEquals(2500, holding(5127));
    }

    @Test
    public void protectionParametersShowCountryLevelAndThresholdsAndWriteThem() throws Exception {
        ProParamActivity screen = open(ProParamActivity.class);
        waitFor(() -> !text(screen, R.id.et10minDW).isEmpty());
        Spinner country = screen.findViewById(R.id.spinner1);
        RadioGroup level = screen.findViewById(R.id.radioGroup1);
        // Position 6 matches country 6 of the stub device.
        assertEquals(6, country.getSelectedItemPosition());
        assertEquals(R.id.radiody, level.getCheckedRadioButtonId());
        assertEquals(R.id.radioFemale, ((RadioGroup) screen.findViewById(R.id.radioGroup2)).getCheckedRadioButtonId());
        assertEquals("195.5", text(screen, R.id.etBH_QY1J));
        assertEquals("51.5", text(screen, R.id.etBH_GP1J));
        assertEquals("253.0", text(screen, R.id.et10minDW));
        assertTrue(((SlipButton) screen.findViewById(R.id.sb10minGY)).getCheck());

        type(screen, R.id.et10minDW, ".");
        click(screen, R.id.btn10minDW);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(screen, R.id.sb10minGY);
        Thread.sleep(500);
        // a second write before the switch's result is handled
        type(screen, R.id.et10minDW, "255");
        click(screen, R.id.btn10minDW);
        // "255" is written as 2550, and the switch toggled before it left 0xAA in 5135.
        awaitHolding(5127, 2550);
        assertEquals(0xAA, holding(5135));
        View limit = screen.findViewById(R.id.ly_10minDW);
        waitFor(() -> limit.getVisibility() == View.GONE);
        assertEquals(View.GONE, limit.getVisibility());
        // Spinner position 20 is written as country code 60, so positions and codes differ.
        country.setSelection(20);
        // Runs the selection listener before the set button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(screen, R.id.btnProSetCountry);
        awaitHolding(30642, 60);
        click(screen, R.id.radiogy);
        click(screen, R.id.button2);
        // The radiogy level writes 90 to 30643.
        awaitHolding(30643, 90);
        type(screen, R.id.etBH_QY1J, ".");
        click(screen, R.id.button3);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        type(screen, R.id.etBH_QY1J, "190.5");
        type(screen, R.id.etBH_GYHF, "255.5");
        click(screen, R.id.button3);
        // "190.5" and "255.5" are sent by the same button as 1905 and 2555.
        awaitHolding(30647, 1905);
        assertEquals(2555, holding(30663));

        click(screen, R.id.btnProRefresh);
        // Waiting for position 20 confirms that code 60, when read back, maps to the same spinner
        // entry.
        waitFor(() -> country.getSelectedItemPosition() == 20);
        assertEquals(R.id.radiogy, level.getCheckedRadioButtonId());
        assertEquals("190.5", text(screen, R.id.etBH_QY1J));
    }

    @Test
    public void protectionDefaultsOfCountry62AreWrittenInTheirRanges() throws Exception {
        // Country code 62 appears as spinner position 22.
        device.set(device.inverter.holding, 30642, 62);
        device.set(device.inverter.holding, 30646, 0);
        ProParamActivity screen = open(ProParamActivity.class);
        waitFor(() -> ((Spinner) screen.findViewById(R.id.spinner1)).getSelectedItemPosition() == 22);
        click(screen, R.id.radioFemale);
        click(screen, R.id.radioMale1);
        click(screen, R.id.button3);
        // After both radios are chosen, button3 writes 2760 to 30651.
        awaitHolding(30651, 2760);
    }

    @Test
    public void protectionParametersOfCountry14SwitchItsRegister() throws Exception {
        // Starts the device from a country-14 stub in place of the one setUp started.
        device = DeviceTestSupport.startDevice("stubs/device/country-14.json");
        ProParamActivity screen = open(ProParamActivity.class);
        SlipButton zeroExport = screen.findViewById(R.id.sbDWGYKG);
        // The zero-export row only becomes visible for this country once the read is shown.
        waitFor(() -> screen.findViewById(R.id.ly_DWGYKG).getVisibility() == View.VISIBLE);
        assertEquals(14, ((Spinner) screen.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertFalse(zeroExport.getCheck());
        click(screen, R.id.sbDWGYKG);
        awaitHolding(31409, 0xAA);
    }

    @Test
    public void voltageLevelRowsFollowTheCountryCodeAndTheModelTypeThatRunInfoFound() throws Exception {
        device.set(device.inverter.holding, 30642, 18);
        ProParamActivity screen = open(ProParamActivity.class);
        waitFor(() -> ((Spinner) screen.findViewById(R.id.spinner1)).getSelectedItemPosition() == 18);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.listLinearLayout50).getVisibility());

        // Input 4999 set to 263 makes run info report SG5KTL-EC. Opening run info again and then
        // protection parameters shows that the model found there hides listLinearLayout50, even
        // for the same country.
        device.set(device.inverter.input, 4999, 263);
        ListView list = open(RunInfoActivity.class).findViewById(R.id.listView1);
        waitFor(() -> row(list, 1).equals("SG5KTL-EC"));
        ProParamActivity again = open(ProParamActivity.class);
        waitFor(() -> ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition() == 18);
        assertEquals(View.GONE, again.findViewById(R.id.listLinearLayout50).getVisibility());
    }

    /** The fault rows once a read has been shown. */
    private static ListAdapter faults(ListView list) {
        // ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
        // unwrapping keeps counts and positions free of those rows.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static String fault(ListView list, int i, String key) {
        // Reads one key of a fault row's map, with the same "null" for a missing key as row().
        return String.valueOf(((Map<?, ?>) faults(list).getItem(i)).get(key));
    }

    @Test
    public void historyFaultsListBothPagesNewestFirstAndRefreshOnPull() throws Exception {
        HistoryFaultActivity screen = open(HistoryFaultActivity.class);
        ListView list = screen.findViewById(R.id.FaultListView);
        // Runs main-thread tasks posted up to two seconds ahead, which the fault display waits on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> faults(list) != null);
        // Fourteen rows across both pages, the newest first and the oldest at position 13.
        assertEquals(14, faults(list).getCount());
        assertEquals("2026-12-17  11:40:12", fault(list, 0, "faultTime"));
        assertEquals(screen.getString(R.string.gz_sm_3), fault(list, 0, "faultCode"));
        assertEquals("2026-12-16  14:05:40", fault(list, 1, "faultTime"));
        assertEquals("2026-1-20  15:33:21", fault(list, 13, "faultTime"));

        // the device counts 30 faults but keeps two pages of them
        device.set(device.inverter.input, 5504, 30);
        // Cleared so that the toast awaited below can only come from the pull.
        ShadowToast.reset();
        // A press at y=10, a drag to y=800 and a release make up the pull-down gesture that starts
        // a refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.read_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(14, faults(list).getCount());
    }

    @Test
    public void historyFaultsPulledDownWhileOpeningAreReadOnce() throws Exception {
        AtomicInteger counts = new AtomicInteger();
        // Counts the reads that start at 5503, the block the fault read begins with.
        device.addReadListener((d, table, start, count) -> {
            if (start == 5503) {
                counts.incrementAndGet();
            }
        });
        HistoryFaultActivity screen = open(HistoryFaultActivity.class);
        // A pull while the opening read is still running must not start a second read.
        screen.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        CloudTestSupport.awaitWorkers();
        assertEquals(1, counts.get());
        assertEquals(14, faults(screen.findViewById(R.id.FaultListView)).getCount());
    }

    @Test
    public void arcItemOfMoreOpensTheArcScreenWhoseButtonsAndSwitchWriteTheirRegisters() throws Exception {
        MoreActivity more = open(MoreActivity.class);
        ListView items = more.findViewById(R.id.lvMore);
        int at = 0;
        // Finds the setting_aaa item by its text rather than by a fixed position.
        while (!more.getString(R.string.setting_aaa).equals(items.getItemAtPosition(at))) {
            at++;
        }
        items.performItemClick(null, at, at);
        // The click's intent is recorded by the shadow rather than launched, so the screen is
        // built from it by hand.
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(ARCSettingActivity.class.getName(), next.getComponent().getClassName());
        ARCSettingActivity screen = Robolectric.buildActivity(ARCSettingActivity.class, next).setup().get();

        // nPower is set before refresh so the test can check that refreshing leaves it at 2710.
        BankApp.bgserver.nPower = 2710;
        click(screen, R.id.refresh);
        awaitHolding(7028, 0xA8A9);
        // The static MYpd becoming null marks the end of the refresh.
        waitFor(() -> ARCSettingActivity.MYpd == null);
        assertEquals(2710, BankApp.bgserver.nPower);
        click(screen, R.id.fault);
        awaitHolding(7025, 0xA8A9);
        // One toast after the fault button means the refresh showed none; the switch then brings
        // the count to two.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(screen.getString(R.string.SET_SUCC), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.slip);
        awaitHolding(7029, 0x5555);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(screen.getString(R.string.SET_SUCC), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void arcRefreshReportsAReadOrWriteTheDeviceRefuses() throws Exception {
        ARCSettingActivity screen = open(ARCSettingActivity.class);
        // Removing input 5044 under the device's monitor makes the refresh's read fail with
        // read_failed.
        synchronized (device) {
            device.inverter.input.remove(5044);
        }
        click(screen, R.id.refresh);
        waitFor(() -> ARCSettingActivity.MYpd == null);
        assertEquals(screen.getString(R.string.read_failed), ShadowToast.getTextOfLatestToast());
        synchronized (device) {
            // Removing 7028 makes the refresh's write fail, reported as SET_ERROR.
            device.inverter.holding.remove(7028);
        }
        click(screen, R.id.refresh);
        waitFor(() -> ARCSettingActivity.MYpd == null);
        assertEquals(screen.getString(R.string.SET_ERROR), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setCountryWritesTheProtectionTableForNonEcModelsOnly() throws Exception {
        Bgservice service = BankApp.bgserver;
        // Calls setcountry directly; it returns 1 when the device accepts the writes and 2 once
        // 30642 is missing.
        service.nSelCountry = 9;
        service.nDevType = 256;
        assertEquals(1, service.setcountry());
        assertEquals(9, holding(30642));
        // For country 9, type 256 gets 1955 in 30647 and type 277 gets 2070, so the table depends
        // on the model.
        assertEquals(1955, holding(30647));
        service.nDevType = 277;
        assertEquals(1, service.setcountry());
        assertEquals(2070, holding(30647));
        service.nSelCountry = 0;
        assertEquals(1, service.setcountry());
        // Country 0 writes 1 to 30646 and 2001 to 30647; country 100 writes its code and 0 to
        // 30646.
        assertEquals(1, holding(30646));
        assertEquals(2001, holding(30647));
        service.nSelCountry = 100;
        assertEquals(1, service.setcountry());
        assertEquals(100, holding(30642));
        assertEquals(0, holding(30646));
        device.inverter.holding.remove(30642);
        assertEquals(2, service.setcountry());
    }
}
