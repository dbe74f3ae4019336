// Example of the networkbench agent's collector connection and crash reporting
// (com.networkbench.agent.impl), which nothing in the app starts: on the phone's stand-in (Robolectric,
// as the app's host) it connects to the collector replacement (stubs/collector, started here), uploads
// an action and an error, then lets a thread crash under CrashHandler with a CrashReporter, and prints
// what the agent got and what the collector kept.
package com.networkbench.agent.impl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.networkbench.agent.impl.connection.AgentConfig;
import com.networkbench.agent.impl.connection.CollectorConnection;
import com.networkbench.agent.impl.connection.ConnectionState;
import com.networkbench.agent.impl.connection.ErrorData;
import com.networkbench.agent.impl.connection.TransactionData;
import com.networkbench.agent.impl.crash.CrashHandler;
import com.networkbench.agent.impl.crash.CrashReporter;
import com.networkbench.agent.impl.util.CollectorClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torverel.stub.collector.CollectorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Connects the agent to the collector replacement, uploads one action and one error, then lets a
 * thread die under CrashHandler. The loop below waits, at most 100 rounds of 50 ms plus a
 * main-looper idle, until the collector holds two batches: the upload and the crash report.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentExample {
    @Test
    public void run() throws Exception {
        CollectorServer collector = CollectorServer.start(0, "installer-apm");
        System.setProperty("collector.url", collector.url());
        CollectorClient.https = false; // the replacement speaks plain HTTP
        Context context = RuntimeEnvironment.getApplication();

        AgentConfig config = new AgentConfig();
        config.appKey = "installer-apm";
        config.appName = "Installer";
        config.appVersion = "1.0";
        config.appBuild = "1";
        CollectorConnection connection = new CollectorConnection(context, config);
        connection.connect();
        ConnectionState state = connection.getConnectionState();
        System.out.println("connect: collector " + CollectorClient.redirectHost + ", token " + state.getDataToken()
                + ", interval " + state.getInterval() + " s, at most " + state.getMaxTransactionCount() + " actions");

        TransactionData action = new TransactionData();
        ArrayList<TransactionData> actions = new ArrayList<>(Arrays.asList(action));
        ArrayList<ErrorData> errors = new ArrayList<>(Arrays.asList(new ErrorData("HTTP 500 from the monitoring cloud")));
        connection.uploadData(System.currentTimeMillis() / 1000.0, actions, errors);
        System.out.println("upload: " + actions.size() + " action (finished at " + action.getFinishTime() + "), "
                + errors.size() + " error; the collector kept " + collector.received().size() + " batch");

        AgentImpl.getInstance().context = context;
        AgentImpl.getInstance().appKey = config.appKey;
        CrashHandler.register(new CrashReporter());
        Thread reader = new Thread(() -> {
            throw new IllegalStateException("inverter reply too short");
        }, "inverter-reader");
        reader.start();
        reader.join();
        for (int i = 0; i < 100 && collector.received().size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String kept = collector.received().get(collector.received().size() - 1);
        // A kept batch is text whose JSON array follows the first ": "; the array's first object
        // is the report.
        JsonObject report = JsonParser.parseString(kept.substring(kept.indexOf(": ") + 2)).getAsJsonArray().get(0).getAsJsonObject();
        String[] log = report.get("log").getAsString().split("\n");
        System.out.println("crash report sent: \"" + report.get("message").getAsString() + "\", " + log[1] + " " + log[2].trim()
                + ", level " + report.get("level") + ", at " + report.get("timestamp") + " s");
        for (File file : context.getCacheDir().listFiles((dir, name) -> name.startsWith("crashInstance."))) {
            System.out.println("crash record stored: " + file.getName());
        }
        collector.stop();
    }
}
