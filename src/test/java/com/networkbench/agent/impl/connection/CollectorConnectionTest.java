/*
 * setUp starts a collector server and points the agent at it through the collector.url system
 * property; CollectorClient keeps its redirect host in a static field, so setUp and tearDown clear
 * it to stop one test's handshake leaking into the next. One test checks a full connect and
 * upload, the other two that uploadData on an unconnected agent throws and leaves it unconnected
 * when the key is refused or the redirect lookup fails.
 */
package com.networkbench.agent.impl.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.networkbench.agent.impl.util.CollectorClient;
import com.torverel.stub.collector.CollectorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The agent's collector connection against the collector's replacement, which knows the key "installer-apm". */
@RunWith(RobolectricTestRunner.class)
public class CollectorConnectionTest {
    private CollectorServer collector;

    @Before
    public void setUp() throws Exception {
        collector = CollectorServer.start(0, "installer-apm");
        System.setProperty("collector.url", collector.url());
        CollectorClient.redirectHost = null;
        CollectorClient.https = false;
    }

    @After
    public void tearDown() {
        collector.stop();
        System.clearProperty("collector.url");
        CollectorClient.redirectHost = null;
    }

    private CollectorConnection connection(String appKey) {
        AgentConfig config = new AgentConfig();
        config.appKey = appKey;
        config.appName = "Installer";
        config.appVersion = "1.0";
        config.appBuild = "1";
        return new CollectorConnection(RuntimeEnvironment.getApplication(), config);
    }

    @Test
    public void connectsThenUploadsActionsAndErrors() throws Exception {
        CollectorConnection connection = connection("installer-apm");
        connection.connect();
        // connect records the collector's url as the redirect host and receives a data token and
        // an interval of 60.
        assertEquals(collector.url(), CollectorClient.redirectHost);
        assertNotNull(connection.getConnectionState().getDataToken());
        assertEquals(60, connection.getConnectionState().getInterval());

        TransactionData action = new TransactionData();
        connection.uploadData(0, new ArrayList<>(Arrays.asList(action)),
                new ArrayList<>(Arrays.asList(new ErrorData("HTTP 500"))));
        // One upload is one recorded request: path, app key, then the JSON body, which starts with
        // the interval and holds each action as [start, finish].
        assertEquals(1, collector.received().size());
        String kept = collector.received().get(0);
        assertTrue(kept, kept.startsWith("/uploadMobileData installer-apm: {\"interval\":60,"));
        assertTrue(kept, kept.contains("\"actions\":[[" + action.getStartTime() + "," + action.getFinishTime() + "]]"));
        assertTrue(kept, kept.contains("\"HTTP 500\"]]"));

        AgentConfig sizeless = new AgentConfig();
        sizeless.appKey = "installer-apm";
        // A config without a sizeType must still connect.
        sizeless.sizeType = null;
        CollectorConnection other = new CollectorConnection(RuntimeEnvironment.getApplication(), sizeless);
        other.connect();
        assertTrue(other.isConnected());
    }

    @Test
    public void aCollectorThatAnswersAnErrorLeavesTheAgentUnconnected() throws Exception {
        CollectorConnection connection = connection("unknown-app");
        try {
            // uploadData connects first; the refused key surfaces as this exception and nothing
            // reaches the upload path.
            connection.uploadData(0, new ArrayList<>(), Collections.emptyList());
            fail("connected");
        } catch (InvalidResponseException e) {
            assertEquals("Missing or invalid data token", e.getMessage());
        }
        assertFalse(connection.isConnected());
        assertTrue(collector.received().isEmpty());
    }

    @Test
    public void aFailedRedirectLookupLeavesTheAgentUnconnected() throws Exception {
        // Overrides the url from setUp with a path that makes the redirect lookup fail; tearDown
        // clears it.
        System.setProperty("collector.url", collector.url() + "/gone");
        CollectorConnection connection = connection("installer-apm");
        try {
            connection.uploadData(0, new ArrayList<>(), Collections.emptyList());
            fail("connected");
        } catch (CollectorRequestException e) {
            // Checked inside the catch, so the test fails through fail() if no exception comes.
            assertFalse(connection.isConnected());
        }
    }
}
