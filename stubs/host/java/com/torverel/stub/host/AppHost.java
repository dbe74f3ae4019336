// Stand-in for the Android phone: runs the app under Robolectric, its host, starting the launcher
// activity that the manifest names, as Android would, plays the user's input given in host.input,
// and saves what the screen shows to a PNG. Robolectric's TabHost starts no tab activities, so the
// host starts the current tab's activity and shows it in the tab content, as Android would.
package com.torverel.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
     * text into the view with id name, "click:name" taps it, "dialog:yes" or "dialog:no" answers
     * the open dialog, "dialog=text" types text into its text field, "item:text" taps the list row
     * showing text (in the open dialog's list, else the screen's), "wait:ms" lets the screen run ms longer. After the start and each step, the screen runs
     * for host.wait milliseconds (default 6000) and the screens it opens are followed. The last
     * screen is drawn into host.png (default target/screen.png). The files of the folder host.files
     * are put on the phone's storage first.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("host.wifi") != null) {
            connectWifi(System.getProperty("host.wifi"));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (System.getProperty("host.files") != null) {
            Path from = Paths.get(System.getProperty("host.files"));
            try (Stream<Path> files = Files.walk(from)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path to = Environment.getExternalStorageDirectory().toPath().resolve(from.relativize(file).toString());
                    if (!Files.isDirectory(file) || !Files.isDirectory(to)) {
                        Files.copy(file, to);
                    }
                }
            }
        }
        bindServices();
        String start = System.getProperty("host.start");
        long wait = Long.getLong("host.wait", 6000);
        open(start == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app.getPackageName(), start), wait);
        for (String step : System.getProperty("host.input", "").split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("host: " + step);
            if (step.startsWith("click:")) {
                view(step.substring(6)).performClick();
            } else if (step.startsWith("dialog:")) {
                lastDialog.getButton(step.endsWith("yes") ? AlertDialog.BUTTON_POSITIVE
                        : AlertDialog.BUTTON_NEGATIVE).performClick();
            } else if (step.startsWith("dialog=")) {
                views(lastDialog.getWindow().getDecorView(), EditText.class).get(0).setText(step.substring(7));
            } else if (step.startsWith("item:")) {
                clickItem(step.substring(5));
            } else if (!step.startsWith("wait:")) {
                ((TextView) view(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
            }
            open(shadowOf(activity).getNextStartedActivity(),
                    step.startsWith("wait:") ? Long.parseLong(step.substring(5)) : wait);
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

    /** Binding a service of the manifest creates it and hands its binder on, as Android does. */
    public static void bindServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, info.name);
            Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
                    .create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.onBind(intent));
        }
    }

    /** Lets the current screen run for wait ms, then starts each screen it opened, as Android would. */
    private void open(Intent intent, long wait) throws Exception {
        do {
            if (intent != null && intent.getComponent() == null) {
                System.out.println("host: the phone's own screen " + intent.getAction() + " (not part of the app)");
            } else if (intent != null) {
                Class<? extends Activity> screen =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("host: screen " + screen.getName());
                activity = Robolectric.buildActivity(screen, intent).setup().get();
                tab = null;
                tabTag = null;
            }
            for (long waited = 0; waited < wait; waited += 100) {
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
        for (WebView page : views(activity.getWindow().getDecorView(), WebView.class)) {
            System.out.println("host: web page " + shadowOf(page).getLastLoadedUrl() + " (no web engine draws it here)");
        }
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(lastToast)) {
            lastToast = ShadowToast.getTextOfLatestToast();
            System.out.println("host: toast \"" + lastToast + "\"");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("host: dialog \"" + shadowOf(dialog).getTitle() + "\" " + shadowOf(dialog).getMessage());
        }
    }

    /** Taps the row that shows text in a list of the open dialog, else of the screen. */
    private void clickItem(String text) {
        View root = lastDialog != null && lastDialog.isShowing() && !views(lastDialog.getWindow().getDecorView(),
                ListView.class).isEmpty() ? lastDialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        for (ListView list : views(root, ListView.class)) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                for (TextView shown : views(row, TextView.class)) {
                    if (shown.getText().toString().equals(text)) {
                        list.performItemClick(row, i, list.getAdapter().getItemId(i));
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no list row shows " + text);
    }

    /** The views of a type in the tree under root. */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private View view(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        return view != null ? view : tab.findViewById(id);
    }
}
