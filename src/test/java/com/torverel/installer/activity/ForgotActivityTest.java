/*
 * Submits email addresses through the forgot-password screen against the cloud replacement and
 * compares the toasts that come back. A known address must produce a toast naming it, and an
 * unknown one a different toast mentioning "unknown". The cloud is started before each test and
 * the app's workers are drained after it.
 */
package com.torverel.installer.activity;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.torverel.home.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.startCloud();
    }

    @After
    public void awaitWorkers() throws InterruptedException {
        CloudTestSupport.awaitWorkers();
    }

    private String send(String email) throws Exception {
        // Clearing earlier toasts makes waitFor wait for this send's answer instead of finding the
        // previous one.
        ShadowToast.reset();
        ForgotActivity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.etForgotUsername)).setText(email);
        forgot.findViewById(R.id.btnSend).performClick();
        // Gives the worker thread up to about 10 s for its answer to reach the main thread as a
        // toast.
        CloudTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void knownAndUnknownAddressesGetTheCloudsAnswers() throws Exception {
        String known = send("installer@example.com");
        assertTrue(known, known.contains("installer@example.com"));
        String unknown = send("nobody@example.com");
        assertNotEquals(known, unknown);
        assertTrue(unknown, unknown.toLowerCase().contains("unknown"));
    }
}
