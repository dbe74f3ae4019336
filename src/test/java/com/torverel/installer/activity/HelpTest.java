/*
 * Covers the help slides, the chain of screens from the login help link to the bundled help page,
 * and the firmware-download screen posting the logger's server to the module. follow() taps a
 * view, checks which activity was started and builds that activity from the same intent, so
 * screens chain as they would on a device. awaitWorkers runs after each test so no app thread
 * carries over.
 */
package com.torverel.installer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.torverel.home.R;
import com.torverel.installer.activity.tabs.HelpActivity;
import com.torverel.installer.activity.tabs.SwitchLayout;
import com.torverel.stub.device.DeviceServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help slides, the login screen's help documents and the logger re-point. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @After
    public void awaitWorkers() throws InterruptedException {
        CloudTestSupport.awaitWorkers();
    }


    /**
     * Fails the test if the click starts a different activity, or none, in which case next is
     * null.
     */
    private static <T extends Activity> T follow(Activity from, int clicked, Class<T> screen) {
        from.findViewById(clicked).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void slidesPageByTheirDotsAndCloseWhenFlungPastTheLast() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        LinearLayout dots = help.findViewById(R.id.linerLayoutID);
        // Tapping the fourth dot makes it the current-page marker, which is disabled, while the
        // first dot becomes enabled again.
        dots.getChildAt(3).performClick();
        assertFalse(dots.getChildAt(3).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        SwitchLayout slides = help.findViewById(R.id.switchLayoutID);
        long t = SystemClock.uptimeMillis();
        // Down at x 600, move to 350, up at 100 within 40 ms is a fast leftward swipe of 500 px;
        // with the fourth slide current it must finish the activity.
        slides.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 300, 0));
        slides.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 350, 300, 0));
        slides.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 300, 0));
        assertTrue(help.isFinishing());
    }

    @Test
    public void loginHelpLinkOpensTheBundledHelpPage() throws Exception {
        CloudTestSupport.notFirstUse(RuntimeEnvironment.getApplication());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HelpDocumentActivity menu = follow(login, R.id.tvLoginHelp, HelpDocumentActivity.class);
        DocumentActivity documents = follow(menu, R.id.ly_document, DocumentActivity.class);
        HelpWebViewActivity page = follow(documents, R.id.ly_shuom, HelpWebViewActivity.class);
        // The page must load the asset URL, and the asset itself must exist and be non-empty.
        assertEquals("file:///android_asset/help.html", shadowOf((ProgressWebView) page.findViewById(R.id.wvHelp)).getLastLoadedUrl());
        assertTrue(page.getAssets().open("help.html").available() > 0);
    }

    @Test
    public void firmwareDownloadPostsTheLoggersServerToTheModule() throws Exception {
        DeviceServer device = DeviceTestSupport.startDevice();
        HelpDocumentActivity menu = Robolectric.buildActivity(HelpDocumentActivity.class).setup().get();
        FirmwareDownloadActivity download = follow(menu, R.id.ly_download, FirmwareDownloadActivity.class);
        long took = System.nanoTime();
        // Holding the device object's lock keeps the module from answering during the tap, so a
        // tap that returns within 5 s shows it does not wait for the module's reply.
        synchronized (device) { // the module answers only after the tap has returned
            download.findViewById(R.id.ly_plus_g2).performClick();
            took = System.nanoTime() - took;
        }
        assertTrue(took < 5_000_000_000L);
        // Once the lock is released, polls until the parameters contain 9999, then checks the
        // whole object.
        CloudTestSupport.waitFor(() -> device.data("wifiModule").getAsJsonObject().get("parameters").toString().contains("9999"));
        assertEquals("{\"socketB_destip\":\"data1.example\",\"socketB_destport\":\"9999\"}",
                device.data("wifiModule").getAsJsonObject().get("parameters").toString());
    }
}
