/*
 * Runs the app in local mode against the simulated device, from sign-in through Home, Charts, the
 * password-guarded advanced settings and the installer hub to logout. setUp reloads the device
 * data and sets three AppConstant flags before each test, and awaitWorkers stops the poller and
 * drains the workers afterwards so no thread of one test reaches the next. home() is the shared
 * entry point: it sets local mode directly and waits until Home shows the lifetime total.
 */
package com.torverel.installer.activity;

import static com.torverel.installer.activity.CloudTestSupport.drawn;
import static com.torverel.installer.activity.CloudTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.activity.installer.CloversActivity;
import com.torverel.installer.activity.installer.DRMActivity;
import com.torverel.installer.activity.installer.FilesListActivity;
import com.torverel.installer.activity.installer.HistoryFaultActivity;
import com.torverel.installer.activity.installer.ProParamActivity;
import com.torverel.installer.activity.installer.RunInfoActivity;
import com.torverel.installer.activity.installer.RunParamActivity;
import com.torverel.installer.activity.tabs.ChartsActivity;
import com.torverel.installer.activity.tabs.HomeActivity;
import com.torverel.installer.activity.tabs.MoreActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;
import com.torverel.stub.device.DeviceServer;

import java.util.Calendar;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Local mode (phone on the module's WiFi) against the simulated device with stubs/device/device.json:
 * SN A1190100001, type 277, 2710 W, 18.6 kWh today, 12345 kWh in all.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalModeTest {
    /**
     * Kept so tests can write and read the simulated inverter's registers.
     */
    private DeviceServer device;

    @Before
    public void setUp() throws Exception {
        device = DeviceTestSupport.startDevice();
        // Set before every test because awaitWorkers clears REQUEST_FLAG at the end of the
        // previous one.
        AppConstant.REQUEST_FLAG = true;
        AppConstant.WifStop = true;
        AppConstant.PAUSE_FLAG = true;
    }

    @After
    public void awaitWorkers() throws InterruptedException {
        CloudTestSupport.awaitWorkers();
    }

    @Test
    public void localSignInReadsTheSerialNumberAndOpensTheMainTabs() throws Exception {
        CloudTestSupport.notFirstUse(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLocal).performClick();
        // The login screen finishes itself once local sign-in has completed.
        CloudTestSupport.waitFor(login::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Local sign-in must leave nMode at 1, the value home() and other tests set directly to
        // get local mode.
        assertEquals(1, BankApp.bgserver.nMode);
        assertEquals("A1190100001", BankApp.bgserver.firstLoginSN);
    }

    private HomeActivity home() throws Exception {
        BankApp.bgserver.nMode = 1;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The lifetime total 12345 appearing shows the device's answer has been handled before the
        // caller checks other fields.
        CloudTestSupport.waitFor(() -> text(home, R.id.tvETotalValue).equals("12345"));
        return home;
    }

    @Test
    public void homeShowsTheDevicesValuesCurveAndFault() throws Exception {
        // Input register 5044 is set to 37 before Home loads; the fault dialog must then show 37
        // and its matching gz_sm_37 text.
        device.set(device.inverter.input, 5044, 37);
        HomeActivity home = home();
        assertEquals("18.6", text(home, R.id.tvETodayValue));
        assertEquals("SG5KTL-D", text(home, R.id.tvHomePageDeviceType));
        XYSeries curve = drawn(home.findViewById(R.id.llHomeChartContainer));
        assertEquals(3100, curve.getY(48), 0);

        home.findViewById(R.id.ivActualPowerCircleBg).performClick();
        AlertDialog fault = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("37", ((TextView) fault.findViewById(R.id.tvFaultField1Value)).getText().toString());
        assertEquals(home.getString(R.string.gz_sm_37), ((TextView) fault.findViewById(R.id.tvFaultField2Value)).getText().toString());
    }

    @Test
    public void chartsDrawTheDevicesMonthYearAndTotal() throws Exception {
        home();
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        ViewGroup flipper = charts.findViewById(R.id.vfCharts);
        // Today's date picks the registers compared: on the 5th the month check reads 6194 + 5 =
        // 6199, and in June (MONTH 5) the year check reads 6226 + 5 = 6231.
        Calendar now = Calendar.getInstance();
        charts.findViewById(R.id.btnMonth).performClick();
        XYSeries month = drawn(flipper);
        // the last entry is today: word (day of month - 1) of 6195.., in tenths
        assertEquals(device.get(device.inverter.input, 6194 + now.get(Calendar.DAY_OF_MONTH)) / 10.0,
                month.getY(month.getItemCount() - 1), 1e-5);

        charts.findViewById(R.id.btnYear).performClick();
        XYSeries year = drawn(flipper);
        // The year chart has one point per month, and its last point equals the current month's
        // register without the tenths scaling the month chart uses.
        assertEquals(12, year.getItemCount());
        assertEquals(device.get(device.inverter.input, 6226 + now.get(Calendar.MONTH)), year.getY(11), 0);

        charts.findViewById(R.id.btnTotal).performClick();
        XYSeries total = drawn(flipper);
        // The total chart has five points, the last of which must read 5230.
        assertEquals(5, total.getItemCount());
        assertEquals(5230, total.getY(4), 0);
    }

    /**
     * The custom view's first child is the password field; after OK is clicked and the looper
     * idled, the newest dialog is returned, which is the retry dialog when the password was wrong.
     */
    private static AlertDialog answerPassword(AlertDialog dialog, String password) {
        EditText field = (EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        field.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void advancedSettingsOpenOnlyWithTheAdminPassword() {
        BankApp.bgserver.nMode = 1;
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        ListView list = more.findViewById(R.id.lvMore);
        list.performItemClick(null, 0, 0);
        AlertDialog again = answerPassword(ShadowAlertDialog.getLatestAlertDialog(), "admin");
        // A wrong password brings a dialog titled with the password-error text and starts no
        // activity.
        assertEquals(more.getString(R.string.passworderror), shadowOf(again).getTitle());
        assertNull(shadowOf(more).getNextStartedActivity());

        // The retry dialog accepts the admin password and opens the installer hub.
        answerPassword(again, "<ADMIN_PASSWORD>");
        assertEquals(CloversActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void installerHubOpensEachToolAndLogoutReturnsToLogin() {
        CloversActivity hub = Robolectric.buildActivity(CloversActivity.class).setup().get();
        // Entries and screens are paired by index: each tap must start the activity at the same
        // position.
        int[] entries = {R.id.ly_run_info, R.id.ly_RunParam, R.id.ly_ProParam, R.id.ly_HistoryFault, R.id.ly_Update_dev, R.id.drm};
        Class<?>[] screens = {RunInfoActivity.class, RunParamActivity.class, ProParamActivity.class,
                HistoryFaultActivity.class, FilesListActivity.class, DRMActivity.class};
        for (int i = 0; i < entries.length; i++) {
            hub.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        // Logout asks for confirmation; after OK and an idle looper the login screen must be
        // started.
        BankApp.bgserver.nMode = 1;
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.zhuxiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}
