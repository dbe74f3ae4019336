/*
 * Builds the Home, Charts and Basic activities under Robolectric after a sign-in and checks the
 * numbers, curves and status they show. Each test calls signIn before it builds any activity, so
 * the login, and with readDevice the device read, has been made on the static BankApp.bgserver
 * first. The chart tests switch views by clicking buttons and read the series now drawn each time;
 * the Basic test reads fields only after awaitWorkers returns.
 */
package com.torverel.installer.activity.tabs;

import static com.torverel.installer.activity.CloudTestSupport.drawn;
import static com.torverel.installer.activity.CloudTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.activity.CloudTestSupport;
import com.torverel.installer.bankhttp.BankApp;

import java.time.LocalDate;
import java.util.Calendar;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The cloud tabs against the cloud replacement, signed in with the accounts of
 * stubs/cloud/accounts.json (device 301: last reading 2280 W at 12:30 today, 7.6 kWh today,
 * 753.9 kWh in all; device 305 last reported five days ago).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTabsTest {

    /**
     * JUnit runs this before every test, so each test starts after startCloud has run.
     */
    @Before
    public void setUp() throws Exception {
        CloudTestSupport.startCloud();
    }

    /**
     * JUnit runs this after every test, failed ones included, so awaitWorkers has returned before
     * the next test's setUp.
     */
    @After
    public void awaitWorkers() throws InterruptedException {
        CloudTestSupport.awaitWorkers();
    }

    /** Signs in as LoginActivity does for the cloud and reads the device as the Home tab does. */
    private void signIn(String user, String password, boolean readDevice) {
        // Set before Login, so the login below runs with nMode already 2.
        BankApp.bgserver.nMode = 2;
        // Anything other than 1 from Login fails the test at once.
        assertEquals(1, BankApp.bgserver.Login(user, password));
        // With readDevice false the || short-circuits and GetDevDate is never called; with true it
        // must return true.
        assertTrue(!readDevice || BankApp.bgserver.GetDevDate());
    }

    @Test
    public void homeShowsTheDevicesPowerEnergyCo2AndTodaysCurve() throws Exception {
        // readDevice is false here, so the device's values must come from the Home activity
        // itself, which is why the test waits on them below.
        signIn("installer@example.com", "install1", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        XYSeries curve = drawn(home.findViewById(R.id.llHomeChartContainer));
        // The fields may still be empty when setup returns, so the test polls the power text
        // before asserting any field.
        CloudTestSupport.waitFor(() -> text(home, R.id.tvActualPowerValue).equals("2280"));
        assertEquals("2280", text(home, R.id.tvActualPowerValue));
        assertEquals("7.6", text(home, R.id.tvETodayValue));
        // 754 is the 753.9 kWh total as a whole number.
        assertEquals("754", text(home, R.id.tvETotalValue));
        // 528 is 0.7 × 753.9 = 527.73, also shown as a whole number.
        assertEquals("528", text(home, R.id.tvCO2Value));
        assertEquals("Inverter 3kW", text(home, R.id.tvHomePageDeviceType));
        // quarter-hours from 03:00 to 22:45; 12:30 is the 39th, the last reading
        assertEquals(80, curve.getItemCount());
        // From 03:00 to 12:30 is 9.5 hours, 38 quarter-hours, so 12:30 sits at index 38.
        assertEquals(2280, curve.getY(38), 0);
        // The slot after the last reading has no value and is held in the series as
        // Double.MAX_VALUE.
        assertEquals(Double.MAX_VALUE, curve.getY(39), 0);
    }

    @Test
    public void chartsDrawTheDayMonthYearAndTotalFromTheCloud() throws Exception {
        signIn("installer@example.com", "install1", true);
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class).setup().get();
        ViewGroup flipper = charts.findViewById(R.id.vfCharts);
        // The day view shows first; index 38 is 12:30, as in the Home curve.
        assertEquals(2280, drawn(flipper).getY(38), 0);

        Calendar now = Calendar.getInstance();
        charts.findViewById(R.id.btnMonth).performClick();
        XYSeries month = drawn(flipper);
        // One item a day of the current month, for example 31 in a 31-day month.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), month.getItemCount());
        // Day d of the month sits at index d − 1; today's 7.6 kWh is there.
        assertEquals(7.6, month.getY(now.get(Calendar.DAY_OF_MONTH) - 1), 1e-9);

        charts.findViewById(R.id.btnYear).performClick();
        XYSeries year = drawn(flipper);
        assertEquals(12, year.getItemCount());
        // Calendar.MONTH counts from 0, so it indexes this month directly; the month includes
        // today, so it holds at least today's 7.6 kWh.
        assertTrue(year.getY(now.get(Calendar.MONTH)) >= 7.6);

        charts.findViewById(R.id.btnTotal).performClick();
        XYSeries total = drawn(flipper);
        assertTrue(total.getItemCount() >= 2);
        // The last item is this year, which includes today's 7.6 kWh.
        assertTrue(total.getY(total.getItemCount() - 1) >= 7.6);
    }

    @Test
    public void basicShowsTheDevicesValues() throws Exception {
        signIn("installer@example.com", "install1", true);
        BasicActivity basic = Robolectric.buildActivity(BasicActivity.class).setup().get();
        basic.findViewById(R.id.img_refresh).performClick();
        // The second refresh is sent before the first is answered; awaitWorkers then lets both
        // finish before any field is read.
        basic.findViewById(R.id.img_refresh).performClick(); // before the first refresh's reply came
        CloudTestSupport.awaitWorkers();
        // Today's date with the time of the last reading, 12:30.
        assertEquals(LocalDate.now() + " 12:30", text(basic, R.id.last_time));
        assertEquals("Normal", text(basic, R.id.tv_SBZT));
        assertEquals("230.4", text(basic, R.id.tv_DWDY));
        assertEquals("2280", text(basic, R.id.tv_YGGL));
        assertEquals("2351", text(basic, R.id.tv_ZLGL));
        // 9.9 is 2280 W / 230.4 V = 9.896 A to one decimal.
        assertEquals("9.9", text(basic, R.id.tv_DWDL));
        assertEquals("50.02", text(basic, R.id.tv_DWPL));
        assertEquals("38.6°C", text(basic, R.id.tv_JNWD));
        assertEquals("362.5", text(basic, R.id.tv_ZLDW1));
        assertEquals("6.5", text(basic, R.id.tv_ZLDL1));
    }

    /** Home opened again after it has read an offline device (it used to fail in onCreate). */
    @Test
    public void homeShowsAnOfflineDeviceAsOffline() throws Exception {
        // This account's device last reported five days ago, so it is not online today.
        signIn("offline@example.com", "offline1", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView status = home.findViewById(R.id.jjj);
        // The Robolectric shadow records the resource id the drawable was created from, so this
        // checks which image the status shows.
        assertEquals(R.drawable.yy, shadowOf(status.getDrawable()).getCreatedFromResId());
        status.performClick();
        // getLatestAlertDialog gives the most recently shown dialog, the one opened by the tap
        // above.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.fault_device_offline),
                ((TextView) dialog.findViewById(R.id.tvFaultField1Value)).getText().toString());
        // Field 2 holds the last report time, five days back at 08:45.
        assertEquals(LocalDate.now().minusDays(5) + " 08:45",
                ((TextView) dialog.findViewById(R.id.tvFaultField2Value)).getText().toString());
    }
}
