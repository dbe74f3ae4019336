// Stand-in for the Android phone: runs the app under Robolectric, its host, starting the launcher
// activity that the manifest names, as Android would, plays the user's input given in host.input,
// and saves what the screen shows to a PNG. Robolectric's TabHost starts no tab activities, so the
// host starts the current tab's activity and shows it in the tab content, as Android would.
package com.torverel.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppHost {
    private Activity activity;
    private Activity tab;
    private String tabTag;
    private String lastToast;
    private AlertDialog lastDialog;

    /**
     * Starts the launcher, or the activity that host.start names (as "am start -n" would). host.input holds the user's steps separated by ';': "name=text" types
     * text into the view with id name, "click:name" taps it, "item:text" taps the list item that
     * shows text, "dialog=text" types into the open dialog, "dialog:yes" or "dialog:no" answers it. After the start and each step, the screen runs for host.wait milliseconds
     * (default 6000) and the screens it opens are followed. The last screen is drawn into host.png
     * (default target/screen.png).
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("host.wifi") != null) {
            connectWifi(System.getProperty("host.wifi"));
        }
        String start = System.getProperty("host.start");
        open(start == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app.getPackageName(), start));
        for (String step : System.getProperty("host.input", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("host: " + step);
            if (step.startsWith("click:")) {
                view(step.substring(6)).performClick();
            } else if (step.startsWith("item:")) {
                clickItem(tab != null ? tab.getWindow().getDecorView() : activity.getWindow().getDecorView(),
                        step.substring(5));
            } else if (step.startsWith("dialog=")) {
                clickItem(lastDialog.getWindow().getDecorView(), null);
                editText.setText(step.substring(7));
            } else if (step.startsWith("dialog:")) {
                lastDialog.getButton(step.endsWith("yes") ? AlertDialog.BUTTON_POSITIVE
                        : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else {
                ((TextView) view(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
            }
            open(shadowOf(activity).getNextStartedActivity());
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("host.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: " + activity.getClass().getName() + " shown in " + png);
    }

    /**
     * Puts the phone on the WiFi network ssid, as a member of the module's network 11.11.11.0/24
     * (the phone's own address; the device reaches it at the address its requests come from).
     */
    public static void connectWifi(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{11, 11, 11, 2}));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Lets the current screen run, then starts each screen it opened, as Android would. */
    private void open(Intent intent) throws Exception {
        do {
            if (intent != null) {
                Class<? extends Activity> screen =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("host: screen " + screen.getName());
                activity = Robolectric.buildActivity(screen, intent).setup().get();
                tab = null;
                tabTag = null;
            }
            for (long waited = 0; waited < Long.getLong("host.wait", 6000); waited += 100) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            report();
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null && tab != null) {
                intent = shadowOf(tab).getNextStartedActivity();
            }
        } while (intent != null || activity instanceof TabActivity && showTab((TabActivity) activity));
    }

    /** Starts the current tab's activity and puts its window into the tab content. */
    private boolean showTab(TabActivity tabs) throws Exception {
        TabHost.TabSpec spec = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
        if (spec == null || spec.getTag().equals(tabTag)) {
            return false;
        }
        tabTag = spec.getTag();
        Intent intent = shadowOf(spec).getContentAsIntent();
        System.out.println("host: tab " + intent.getComponent().getClassName());
        tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        View content = tab.getWindow().getDecorView();
        tab.getWindowManager().removeViewImmediate(content);
        ViewGroup frame = tabs.findViewById(android.R.id.tabcontent);
        frame.removeAllViews();
        frame.addView(content);
        return true;
    }

    private void report() {
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(lastToast)) {
            lastToast = ShadowToast.getTextOfLatestToast();
            System.out.println("host: toast \"" + lastToast + "\"");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("host: dialog \"" + shadowOf(dialog).getTitle() + "\"");
        }
    }

    private EditText editText;

    /** Taps the list item that shows text (null: finds the first text field into editText). */
    private boolean clickItem(View view, String text) {
        if (view instanceof EditText && text == null) {
            editText = (EditText) view;
            return true;
        }
        if (view instanceof AdapterView && text != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
                    return list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        return view != null ? view : tab.findViewById(id);
    }
}
