package com.torverel.installer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverel.installer.activity.tabs.HomeActivity;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.util.SharedPreferencesUtils;
import com.torverel.stub.cloud.CloudServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

/** Starts the cloud replacement once for the test JVM and points the app's cloud setting at it. */
public final class CloudTestSupport {

    public static void startCloud() throws Exception {
        if (System.getProperty("cloud.url") == null) {
            CloudServer cloud = CloudServer.start(new File("stubs/cloud/accounts.json"), 0);
            System.setProperty("cloud.url", "http://127.0.0.1:" + cloud.port());
        }
    }

    public static void notFirstUse(Context context) {
        SharedPreferencesUtils.setParam(context, AppConstant.getIsFirstUseConstant(context), false);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first series of the chart drawn into this container, once there is one. */
    public static XYSeries drawn(ViewGroup container) throws Exception {
        waitFor(() -> container.getChildCount() > 0);
        Field dataset = GraphicalView.class.getDeclaredField("dataset");
        dataset.setAccessible(true);
        return ((XYMultipleSeriesDataset) dataset.get(container.getChildAt(0))).getSeriesAt(0);
    }

    /**
     * Ends a test: stops the local poller and Home's timer, wakes the app's sleeping workers, waits
     * (at most 30 s) until they have ended or wait for good, and runs what they posted, so that
     * nothing of this test reaches the next one.
     */
    public static void awaitWorkers() throws InterruptedException {
        AppConstant.REQUEST_FLAG = false;
        if (HomeActivity.timer != null) {
            HomeActivity.timer.cancel();
        }
        for (int i = 0; i < 300 && busyWorkers(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busyWorkers() {
        boolean busy = false;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() != Thread.State.WAITING
                    && Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().startsWith("com.torverel.installer."))) {
                if (thread.getKey().getState() == Thread.State.TIMED_WAITING) {
                    thread.getKey().interrupt();
                }
                busy = true;
            }
        }
        return busy;
    }

    /** Runs the main looper until the worker thread's answer has been handled. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
