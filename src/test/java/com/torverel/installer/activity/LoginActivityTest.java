/*
 * Drives the login screen under Robolectric against a simulated cloud that is started before each
 * test. Each test checks which screen sign-in, the demo button or the local button leads to, and
 * what state it leaves in BankApp.bgserver. Sign-in work runs off the main thread, so every step
 * polls with CloudTestSupport.waitFor before asserting. The after-hook waits for those workers so
 * their callbacks cannot reach into the next test.
 */
package com.torverel.installer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.torverel.home.R;
import com.torverel.installer.bankhttp.BankApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // The cloud stub must be answering before any activity is built, since sign-in and the
        // demo button both talk to it.
        CloudTestSupport.startCloud();
    }

    @After
    public void awaitWorkers() throws InterruptedException {
        CloudTestSupport.awaitWorkers();
    }

    private LoginActivity open() {
        // Marking the app as already used stops LoginActivity from redirecting to the setup guide;
        // firstUseOpensTheSetUpGuide skips this call for exactly that reason.
        CloudTestSupport.notFirstUse(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private Intent signIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.etLoginUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // Either outcome ends the wait: an accepted sign-in finishes the activity, a refused one
        // shows a toast. The return is the started Intent, or null when none was started.
        CloudTestSupport.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void installerAccountOpensTheMainTabsInCloudMode() throws Exception {
        Intent next = signIn(open(), "installer@example.com", "install1");
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // After this account's sign-in the client is expected to hold nMode 2 and PlantID 101.
        assertEquals(2, BankApp.bgserver.nMode);
        assertEquals(101, BankApp.bgserver.PlantID);
    }

    @Test
    public void wrongPasswordOrNonInstallerAccountStaysOnLogin() throws Exception {
        LoginActivity login = open();
        assertNull(signIn(login, "installer@example.com", "wrong"));
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // Clearing the toast record is needed because the next waitFor ends on any toast; the
        // earlier failure toast would otherwise end it at once.
        ShadowToast.reset();
        assertNull(signIn(login, "owner@example.com", "owner123"));
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void demoAccountOpensTheMainTabsInDemoMode() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.btnDemo).performClick();
        // Demo sign-in signals success only by finishing the activity, so that is the only
        // condition waited on.
        CloudTestSupport.waitFor(login::isFinishing);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, BankApp.bgserver.nMode);
    }

    @Test
    public void localModeWithoutAnAnsweringDeviceStaysOnLogin() throws Exception {
        // With no device answering, the local button must show the WiFi hint toast, start nothing
        // and leave AcquireVersions empty.
        DeviceTestSupport.stopDevice();
        LoginActivity login = open();
        login.findViewById(R.id.btnLocal).performClick();
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.local_sg_wifi_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", LoginActivity.AcquireVersions());
    }

    @Test
    public void firstUseOpensTheSetUpGuide() {
        // Built without notFirstUse, so the first-use state is left as is and the screen opens the
        // guide straight from setup.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(GuideSimpleActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
