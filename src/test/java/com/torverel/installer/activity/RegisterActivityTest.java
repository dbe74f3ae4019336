/*
 * Exercises the registration screen against the cloud stub. The cases cover a QR scan result
 * filling the serial and device code, a successful registration that lets the new account sign in,
 * a refusal relayed from the cloud, and a local email check that stops before any request. Success
 * shows an alert dialog and failure a toast, so the shared helper waits until either appears and
 * each test asserts which one it got.
 */
package com.torverel.installer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.qr_codescan.MipcaActivityCapture;
import com.torverel.home.R;
import com.torverel.installer.bankhttp.BankApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Built fresh in setUp for each test, after the cloud is started and first use is cleared.
     */
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.startCloud();
        CloudTestSupport.notFirstUse(RuntimeEnvironment.getApplication());
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void awaitWorkers() throws InterruptedException {
        CloudTestSupport.awaitWorkers();
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    /**
     * Types a fixed matching password pair into both password fields, so only the email, serial
     * and device password vary between tests.
     */
    private void fillAndSend(String email, String sn, String devicePassword) throws Exception {
        type(R.id.etRegisterUsername, email);
        type(R.id.etRegisterPassword, "secret1");
        type(R.id.etRegisterConfirmPassword, "secret1");
        type(R.id.etRegisterSerialnumber, sn);
        type(R.id.etRegisterDevicePassword, devicePassword);
        register.findViewById(R.id.btnRegister).performClick();
        // Ending on either signal lets one helper serve both outcomes; callers then assert which
        // one arrived.
        CloudTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void scannedDeviceRegistersTheAccountInTheCloud() throws Exception {
        register.findViewById(R.id.scan_register).performClick();
        Intent scan = shadowOf(register).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
        // A scan result carrying only the serial part is not accepted: the serial field stays
        // empty and a toast asks for the device's code.
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "S:A1190100003"));
        assertEquals("", ((EditText) register.findViewById(R.id.etRegisterSerialnumber)).getText().toString());
        ShadowToast.reset(); // the toast asking for the device's code
        // The full result with both parts fills the serial and device password fields, so the
        // register click below does not type them.
        shadowOf(register).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "S:A1190100003/P:33333333"));

        type(R.id.etRegisterUsername, "newinstaller@example.com");
        type(R.id.etRegisterPassword, "secret1");
        type(R.id.etRegisterConfirmPassword, "secret1");
        register.findViewById(R.id.btnRegister).performClick();
        CloudTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The earlier toast was reset, so null here means the registration itself raised no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Signing in as the new account through the client returns 1, which the test takes as
        // proof the cloud stored the account with the chosen password.
        assertEquals(1, BankApp.bgserver.Login("newinstaller@example.com", "secret1"));
    }

    @Test
    public void refusedRegistrationShowsTheCloudsReason() throws Exception {
        fillAndSend("other@example.com", "A1190100004", "wrong-pw");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The toast must be exactly the client's ErrorString, that is, the reason the cloud gave,
        // and that reason mentions the password.
        assertEquals(BankApp.bgserver.ErrorString, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("password"));
    }

    @Test
    public void malformedEmailIsRefusedBeforeTheCloud() throws Exception {
        // The email format is checked first: the email_incorrect toast appears and no result
        // dialog ever opens.
        fillAndSend("not-an-email", "A1190100004", "44444444");
        assertEquals(register.getString(R.string.email_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
