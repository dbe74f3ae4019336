// Example of the app-update library (com.elmelin.util.AppUpdate), which nothing in the app calls: on the
// phone's stand-in (Robolectric, as the app's host) a screen asks the update service replacement
// (stubs/update, started here unless update.url names one) whether a newer version of the installed
// app (versionCode 1) exists, shows UpdateDialog and taps its download text. update.appkey picks the
// app key: installer (a newer version), installer-forced (a forced update), installer-current (none).
// The dialog is saved to update.png (default target/update.png).
package com.elmelin.util;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmelin.util.appupdate.R;
import com.elmelin.util.appupdate.UpdateVersion;
import com.torverel.stub.update.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppUpdateExample {
    private String result;

    @Test
    public void run() throws Exception {
        String url = System.getProperty("update.url");
        UpdateServer server = null;
        if (url == null) {
            server = UpdateServer.start(new File("stubs/update/versions.json"), 0);
            url = server.url();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdate update = new AppUpdate(activity, url, "installer", System.getProperty("update.appkey", "installer"));
        update.setListener(new AppUpdate.Listener() {
            @Override
            public void onSuccess(UpdateVersion version) {
                result = "offered version " + version.getVersionCode() + ", minimum " + version.getMinVersionCode();
                update.showUpdate(version);
            }

            @Override
            public void onFailed() {
                result = "no offer";
            }
        });
        update.start();
        for (int i = 0; i < 300 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("update service: " + result);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("no update dialog");
        } else {
            View close = dialog.findViewById(R.id.ib_close);
            TextView download = dialog.findViewById(R.id.tv_update);
            System.out.println("update dialog: page " + shadowOf((WebView) dialog.findViewById(R.id.wv_content)).getLastLoadedUrl()
                    + ", button \"" + download.getText() + "\", close icon "
                    + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden (forced update)")
                    + ", cancelable " + shadowOf(dialog).isCancelable());
            View root = dialog.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(System.getProperty("update.png", "target/update.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            download.performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            System.out.println("download tapped: " + (view == null ? "nothing opened" : view.getAction() + " " + view.getData()));
        }
        if (server != null) {
            server.stop();
        }
    }
}
