/*
 * Each test runs an update server from the versions file, asks it through check for one app key,
 * and inspects the dialog the listener shows through showUpdate. check pumps the main looper while
 * waiting, so callbacks posted to the main thread run inside the test.
 */
package com.elmelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.elmelin.util.appupdate.R;
import com.elmelin.util.appupdate.UpdateVersion;
import com.torverel.stub.update.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The update check against the update service's replacement; the installed app is versionCode 1. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private UpdateServer server;
    private Activity activity;
    private boolean answered;

    @Before
    public void setUp() throws Exception {
        // Port 0; tests use server.url() for every expected address.
        server = UpdateServer.start(new File("stubs/update/versions.json"), 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Checks for updates of appKey as a screen would; returns the dialog it shows, or null. */
    private Dialog check(String appKey) throws InterruptedException {
        AppUpdate update = new AppUpdate(activity, server.url(), "installer", appKey);
        update.setListener(new AppUpdate.Listener() {
            @Override
            public void onSuccess(UpdateVersion version) {
                // Set by either callback so the wait loop can end on failure as well as success.
                answered = true;
                update.showUpdate(version);
            }

            @Override
            public void onFailed() {
                answered = true;
            }
        });
        update.start();
        // Waits up to 200 x 50 ms, 10 s, idling the main looper each round so posted work and
        // callbacks run.
        for (int i = 0; i < 200 && !answered; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered);
        // Null when no dialog was shown since the last ShadowDialog reset.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionShowsItsPageAndDownloadOpensIt() throws Exception {
        Dialog dialog = check("installer");
        assertTrue(dialog.isShowing());
        // Version 2 is newer than the installed 1, so its notes page is loaded in the dialog's
        // WebView.
        assertEquals(server.url() + "/notes/installer/2?lang=en",
                shadowOf((WebView) dialog.findViewById(R.id.wv_content)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ib_close).getVisibility());
        // Tapping update starts an ACTION_VIEW intent for version 2's download url.
        dialog.findViewById(R.id.tv_update).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/download/installer/2", view.getDataString());
    }

    @Test
    public void aForcedUpdateCannotBeClosedAndTheCurrentVersionShowsNothing() throws Exception {
        Dialog dialog = check("installer-forced");
        assertEquals(View.GONE, dialog.findViewById(R.id.ib_close).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.dismiss();
        // Both resets are needed: the old dialog would still be the latest, and answered still
        // true would end the next wait at once.
        ShadowDialog.reset();
        answered = false;
        assertNull(check("installer-current"));
    }
}
