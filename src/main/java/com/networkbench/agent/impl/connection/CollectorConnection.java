/*
 * Maintains the agent's session with a remote collector: it registers the app and device, turns
 * the collector's reply into a ConnectionState, and uploads batches of transactions, errors and
 * system metrics. Both connect and the upload methods go through performConnect. It resolves a
 * redirect host if none is stored, posts the stored device id with device and app arrays, saves
 * the returned device id, and installs the new state before notifying listeners. Uploads connect
 * first when no state is held; sendPayload then serialises the data and sends it with the current
 * token. The connection state is guarded by the instance lock and the listener list by its own
 * lock, while the device id and the disabled deadline live in the app's private preferences.
 */
package com.networkbench.agent.impl.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;

import com.networkbench.agent.impl.AgentSettings;
import com.networkbench.agent.impl.NBSAgent;
import com.networkbench.agent.impl.Orderings;
import com.networkbench.agent.impl.instrumentation.InstrumentationData;
import com.networkbench.agent.impl.logging.AgentLog;
import com.networkbench.agent.impl.logging.AgentLogManager;
import com.networkbench.agent.impl.metric.ElapsedTimer;
import com.networkbench.agent.impl.metric.MetricRecorder;
import com.networkbench.agent.impl.util.CollectorClient;
import com.networkbench.agent.impl.util.HttpException;
import com.networkbench.agent.impl.util.NetworkUtil;
import com.networkbench.agent.impl.util.StringUtil;
import com.networkbench.agent.impl.util.SystemInfo;

import java.io.InterruptedIOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances share one static AgentConfig and the public userAgent, so constructing another
 * instance replaces both for every instance.
 */
public class CollectorConnection {

    private static final String LOG_TAG = "NBSAgent";
    private static final String PLATFORM = "Android";
    /**
     * Keys of the metrics object built in sendPayload; cpu holds the sum of the user and system
     * values.
     */
    private static final String CPU_KEY = "cpu";
    private static final String CPU_USER_KEY = "cpu_user";
    private static final String CPU_SYS_KEY = "cpu_sys";
    private static final String MEM_KEY = "mem";
    /**
     * Written only on timed uploads, together with the accumulated request count.
     */
    private static final String SAMPLE_DURATION_KEY = "sd";
    /**
     * Captured from the config at construction and sent by buildAppInfoArray in key, version, name
     * order.
     */
    private final String appVersion;
    private final String appKey;
    private final String appName;

    /**
     * Fallback device description built in the constructor; buildDeviceInfo returns it whenever no
     * instrumentation data has been set.
     */
    private DeviceInformation deviceInfo;

    private InstrumentationData instrumentation;

    /**
     * Rebuilt by every constructor call from the static config, so it reflects the most recently
     * created instance.
     */
    public static String userAgent;

    private static AgentConfig agentConfig;

    private Context context;

    /**
     * NOT_CONNECTED is the only value isConnected treats as disconnected; reads and writes of this
     * field go through the instance lock.
     */
    private ConnectionState connectionState = ConnectionState.NOT_CONNECTED;
    /**
     * Guarded by its own monitor rather than the instance lock; notifications iterate over a
     * snapshot from copyListeners.
     */
    private ArrayList<ConnectionListener> listeners = new ArrayList<ConnectionListener>();

    private static final AgentLog logger = AgentLogManager.getAgentLog();

    /**
     * Used when a connect reply is rejected and on disconnect, so the next upload triggers a fresh
     * connect.
     */
    public void resetConnectionState() {
        synchronized (this) {
            connectionState = ConnectionState.NOT_CONNECTED;
        }
    }

    public void addListener(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public CollectorConnection(Context context, AgentConfig agentConfig) {
        this.context = context;
        CollectorConnection.agentConfig = agentConfig;
        appKey = agentConfig.getAppKey();
        appVersion = agentConfig.getAppVersion();
        appName = agentConfig.getAppName();

        // The size entry holds the enum constant's name in lower case and is left out when the
        // config has no size type.
        HashMap<String, String> packageData = new HashMap<String, String>();
        SizeType sizeType = agentConfig.getSizeType();
        if (sizeType != null) {
            packageData.put("size", sizeType.name().toLowerCase());
        }

        deviceInfo =
                new DeviceInformation(PLATFORM, agentConfig.getDeviceModel(), agentConfig.getOsVersion(),
                        agentConfig.getManufacturer(), "NBSAgent",
                        NBSAgent.getVersion(), agentConfig.getDeviceId(), packageData);

        // Must come after the static config is assigned above, because buildUserAgent reads it.
        userAgent = buildUserAgent();

    }


    public void setConnectionState(ConnectionState connectionState) {
        synchronized (this) {
            this.connectionState = connectionState;
        }
    }

    /**
     * Always performs a full handshake, even when already connected, and replaces the current
     * state on success.
     */
    public void connect() throws InterruptedIOException, InvalidResponseException, CollectorRequestException,
            DeviceBlockedException, AgentDisabledException {
        performConnect();
    }

    public void uploadData(double timestamp, Collection<TransactionData> transactionData,
                           Collection<ErrorData> analyticsData) throws InterruptedIOException, InvalidResponseException,
            CollectorRequestException, DeviceBlockedException, AgentDisabledException {
        // A zero duration and false flag mean no sd or req metric is sent; instead this upload's
        // counts are added to the running request total.
        double unsampledDuration = 0;
        boolean isSampled = false;

        uploadDataInternal(timestamp, transactionData, analyticsData, unsampledDuration,
                isSampled);
    }

    public void uploadDataTimed(double timestamp, Collection<TransactionData> transactionData,
                                Collection<ErrorData> analyticsData, double sampleDuration) throws InterruptedIOException,
            InvalidResponseException, CollectorRequestException, DeviceBlockedException, AgentDisabledException {
        // Timed uploads report the sample duration and the accumulated request count, then reset
        // that count.
        uploadDataInternal(timestamp, transactionData, analyticsData, sampleDuration, true);
    }

    public void setInstrumentation(InstrumentationData instrumentation) {
        synchronized (this) {
            this.instrumentation = instrumentation;
        }
    }

    public ConnectionState getConnectionState() {
        synchronized (this) {
            return connectionState;
        }
    }

    private void uploadDataInternal(double timestamp, Collection<TransactionData> transactionData,
                                    Collection<ErrorData> analyticsData, double sampleDuration, boolean timed)
            throws InterruptedIOException, InvalidResponseException, CollectorRequestException,
            DeviceBlockedException, AgentDisabledException {
        // Connects lazily; any exception from performConnect propagates before anything is sent.
        if (!isConnected()) {
            performConnect();
        }

        try {
            sendPayload(transactionData, analyticsData, sampleDuration, timed);
        } catch (DeviceIdException e) {
            // A DeviceIdException means the collector rejected the device id; clearing the stored
            // did makes the next connect post an empty id so a new one can be issued.
            String prefsName = AgentSettings.getPreferencesName(context.getPackageName());
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor localEditor = prefs.edit();
            localEditor.putString("did", null);
            localEditor.commit();
            throw new DeviceBlockedException(e.getMessage());
        }
    }

    /**
     * Any state other than NOT_CONNECTED counts as connected, including one whose token is no
     * longer accepted.
     */
    public boolean isConnected() {
        synchronized (this) {
            return !(connectionState == ConnectionState.NOT_CONNECTED);
        }
    }

    /**
     * Does nothing when not connected, so listeners hear at most one disconnect per connection.
     * Listeners run while the instance lock is held, and the finally block resets the state and
     * notifies the agent even if a listener throws.
     */
    public void disconnect(boolean notifyNBSAgent) {
        synchronized (this) {
            if (!isConnected()) {
                return;
            }

            try {
                notifyDisconnected();
            } finally {
                resetConnectionState();
                if (notifyNBSAgent) {
                    NBSAgent.onDisconnected();
                }
            }
        }

    }

    /**
     * Token of the current state; sendPayload attaches it to every upload request.
     */
    String getToken() {
        return connectionState.getDataToken();
    }

    public DeviceDescriptor getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Any JSONException from a malformed reply propagates, and performConnect turns it into
     * InvalidResponseException.
     */
    private void fetchRedirectHost(final Context context) throws HttpException, JSONException {

        // The base address can be overridden with the collector.url system property; the lookup
        // path is appended to it.
        String mobileRedirect = System.getProperty("collector.url", "https://redirect.collector.example") + "/getMobileRedirectHost";
        String redirectResponse = CollectorClient.getInstance(context).request(context, 1, mobileRedirect, null);

        JSONObject redirectResult = new JSONObject(redirectResponse);
        String status = redirectResult.getString("status");
        // On any other status redirectHost stays empty, so performConnect skips the connect
        // request and fails with CollectorRequestException.
        if (status.equals("success")) {
            String host = redirectResult.getString("result");
            // The reply carries only the host, so the scheme is chosen here from the client's
            // HTTPS setting.
            if (CollectorClient.useHttps())
                CollectorClient.redirectHost = MessageFormat.format("{0}://{1}", "https", host);
            else
                CollectorClient.redirectHost = MessageFormat.format("{0}://{1}", "http", host);
        }

    }

    /**
     * Divides pixels by dots per inch to get each side in inches, then applies Pythagoras. For
     * example, 1080 by 1920 pixels at 480 dpi gives 2.25 and 4 inches and a diagonal of about
     * 4.59.
     */
    private double getScreenDiagonal() {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) +
                Math.pow(metrics.heightPixels / metrics.ydpi, 2));

    }

    /**
     * Throws CollectorRequestException when no reply was obtained, InvalidResponseException for
     * malformed or incomplete replies, DeviceBlockedException for a rejected device id and
     * AgentDisabledException when the collector disables the agent. In each of these cases the
     * previous state is not replaced.
     */
    private void performConnect() throws InterruptedIOException, InvalidResponseException, CollectorRequestException,
            DeviceBlockedException, AgentDisabledException {
        ElapsedTimer serverEvent = new ElapsedTimer();

        ConnectionState newConnectionState;

        // This variable first holds the preferences file name and is later reused for the stored
        // device id.
        String did = AgentSettings.getPreferencesName(context.getPackageName());
        SharedPreferences prefs = context.getSharedPreferences(did, Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = prefs.edit();
        String connectReply = null;

        try {
            new JSONArray(Arrays.asList(buildAppInfoArray(), buildDeviceInfo().toJsonArray()));
            serverEvent.start();

            JSONObject jsonPost = null;
            //check did
            jsonPost = new JSONObject();
            // A missing or empty stored id is posted as an empty string; the id in the reply then
            // replaces it.
            did = prefs.getString("did", null);
            if (!StringUtil.isEmpty(did)) {
                jsonPost.put("did", did);
            } else {
                jsonPost.put("did", "");
            }

            JSONObject data = new JSONObject();
            // Sent as the enum ordinal, so reordering SizeType constants changes the value on the
            // wire. The constructor uses the lowercase name instead; both leave it out without one.
            if (agentConfig.getSizeType() != null)
                data.put("size", agentConfig.getSizeType().ordinal());
            // Concatenating with an empty string gives the double's default text form, with all
            // its decimal places.
            String diagInch = getScreenDiagonal() + "";
            // Order matters: the collector receives diagonal, OS version, manufacturer, platform,
            // model, agent name and version, followed by the size object appended below.
            String[] dev = {diagInch, agentConfig.getOsVersion(), agentConfig.getManufacturer(), "Android",
                    agentConfig.getDeviceModel(), "agent-android", NBSAgent.getVersion()};
            JSONArray alldata = new JSONArray(Arrays.asList(dev));

            alldata.put(data);
            jsonPost.put("dev", alldata);

            // App fields go in name, key, version, build order, unlike the key, version, name
            // order of buildAppInfoArray.
            String[] app = {agentConfig.getAppName(), agentConfig.getAppKey(), agentConfig.getAppVersion(),
                    agentConfig.getAppBuild()};
            jsonPost.put("app", new JSONArray(Arrays.asList(app)));

            try {
                // The redirect host is fetched only while it is still empty, so later connects
                // reuse the stored value.
                if (StringUtil.isEmpty(CollectorClient.redirectHost))
                    fetchRedirectHost(context);
                if (!StringUtil.isEmpty(CollectorClient.redirectHost)) {
                    connectReply = CollectorClient.getInstance(context).send(context,
                            CollectorClient.RequestType.initMobileApp, null, jsonPost.toString());
                    Log.i(LOG_TAG, "connect success!");
                }

                // Recorded after the attempt even when no request was sent because no host was
                // available.
                MetricRecorder.getInstance().record("Supportability/MobileAgent/Collector/Connect",
                        serverEvent.elapsed());

            } catch (HttpException ex) {
                // HTTP failures are swallowed here; connectReply stays null and the check below
                // turns that into CollectorRequestException.
                ex.printStackTrace();
            }

        } catch (JSONException ex) {
            throw new InvalidResponseException(ex);
        } catch (DeviceIdException ex) {
            // Same recovery as in uploadDataInternal: forget the rejected id so the next connect
            // asks for a new one.
            localEditor.putString("did", null);
            localEditor.commit();
            throw new DeviceBlockedException(ex.getMessage());
        }

        // No collector host or the request failed: the agent is not connected.
        if (connectReply == null) {
            throw new CollectorRequestException();
        }

        // Callers of getConnectionState and isConnected block on this lock until the new state is
        // installed and listeners have been notified.
        synchronized (this) {
            try {
                JSONObject connectResponse = new JSONObject(connectReply);

                String status = connectResponse.getString("status");
                boolean success = status.equals("success");

                // These sentinels remain when the status is not success, and the token and count
                // checks below reject them.
                long maxTransactionCount = -1;
                JSONObject result = null;
                String id = null;
                String token = null;
                long sessionTimeout = -1;
                int stackDepthMax = -1;
                int errRspSizeMax = -1;
                boolean enableErrTrace = false;
                int errorMax = -1;
                int urlFilterMode = 0;
                ArrayList<ConnectionState.UrlRule> urlRules = null;
                ArrayList<ConnectionState.IgnoredErrorRule> ignoreErrRules = null;
                ArrayList<ConnectionState.UrlParamRule> bizErrRules = null;

                long interval = -1L;
                long intervalOnIdle = -1L;


                // Any other status skips all parsing and leaves the token null.
                if (success) {

                    result = connectResponse.getJSONObject("result");
                    token = result.getString("token");
                    id = result.getString("did");

                    // The returned id is saved before the enabled check, so a reply that disables
                    // the agent still keeps it.
                    localEditor.putString("did", id);
                    localEditor.commit();


                    // When the resulting setting is disabled, the state is left unchanged and
                    // AgentDisabledException escapes past the JSON catch below.
                    int enabled = result.getInt("enabled");
                    AgentSettings.getInstance().setEnabled(enabled);
                    if (AgentSettings.getInstance().isEnabled() == false) {
                        // remember until when the agent stays disabled
                        try {
                            // The value is clamped to 0 to 10080 minutes, so 20000 becomes 10080
                            // and -5 becomes 0. What is stored is the wall-clock time in
                            // milliseconds at which the disable ends.
                            int disabledTimeOutMin = result.getInt("disabledTimeout");
                            if (disabledTimeOutMin < 0) {
                                disabledTimeOutMin = 0;
                            } else if (disabledTimeOutMin > 10080) {
                                disabledTimeOutMin = 10080;//最大一周
                            }

                            Calendar calendar = Calendar.getInstance();
                            Date date = new Date();
                            calendar.setTime(date);
                            calendar.add(Calendar.MINUTE, disabledTimeOutMin);

                            localEditor.putLong("disabledTimeout", calendar.getTimeInMillis());
                            localEditor.commit();
                        }catch (JSONException e){

                        }

                        throw new AgentDisabledException();
                    }

                    // Every key read here is required; a missing one throws JSONException and
                    // fails the connect with InvalidResponseException.
                    JSONObject config = result.getJSONObject("cfg");
                    interval = config.getLong("interval");
                    intervalOnIdle = config.getLong("intervalOnIdle");
                    maxTransactionCount = config.getLong("actions");
                    sessionTimeout = config.getLong("actionAge");
                    enableErrTrace = config.getBoolean("enableErrTrace");
                    errorMax = config.getInt("errs");
                    errRspSizeMax = config.getInt("errRspSize");
                    stackDepthMax = config.getInt("stackDepth");
                    urlFilterMode = config.getInt("urlFilterMode");
                    // URL rules are read only when a filter mode is set; with mode 0 the list
                    // stays null even if the reply carries rules.
                    if (urlFilterMode != 0) {
                        JSONArray urlRuleArray = config.getJSONArray("urlRules");
                        for (int i = 0; i < urlRuleArray.length(); i++) {
                            JSONObject rule = urlRuleArray.getJSONObject(i);
                            int matchMode = rule.getInt("matchMode");
                            String rulestr = rule.getString("rule");

                            ConnectionState.UrlRule ruleObj = new ConnectionState.UrlRule();
                            ruleObj.matchMode = matchMode;
                            ruleObj.rule = rulestr;
                            if (urlRules == null)
                                urlRules = new ArrayList<ConnectionState.UrlRule>();
                            urlRules.add(ruleObj);
                        }
                    }


                    // Optional: when the key is absent or JSON null the list stays null; each
                    // entry needs matchMode, rule and errs.
                    if (config.has("ignoredErrRules") && !config.isNull("ignoredErrRules")) {
                        JSONArray ignoredErrs = config.getJSONArray("ignoredErrRules");
                        if (ignoredErrs != null) {
                                for (int i = 0; i < ignoredErrs.length(); ++i) {
                                    JSONObject rule = (JSONObject) ignoredErrs.get(i);
                                    int matchMode = rule.getInt("matchMode");
                                    String pattern = rule.getString("rule");
                                    String errs = rule.getString("errs");
                                    ConnectionState.IgnoredErrorRule ignoreErrRule = new ConnectionState.IgnoredErrorRule();
                                    ignoreErrRule.matchMode = matchMode;
                                    ignoreErrRule.rule = pattern;
                                    ignoreErrRule.errors = errs;
                                    if (ignoreErrRules == null) {
                                        ignoreErrRules = new ArrayList<ConnectionState.IgnoredErrorRule>();
                                    }
                                    ignoreErrRules.add(ignoreErrRule);
                                }
                            }
                    }


                    // Each entry needs a url; get, post and headers are copied only when present,
                    // otherwise the rule keeps its own defaults.
                    if (config.has("urlParams")) {
                        JSONArray bizErrs = config.getJSONArray("urlParams");
                        if (bizErrs != null) {
                                for (int i = 0; i < bizErrs.length(); ++i) {
                                    JSONObject rule = (JSONObject) bizErrs.get(i);
                                    String url=rule.getString("url");
                                    ConnectionState.UrlParamRule bizErrRule = new ConnectionState.UrlParamRule();
                                    bizErrRule.url = url;
                                    if(rule.has("get"))
                                        bizErrRule.getParams = rule.getString("get");
                                    if(rule.has("post"))
                                        bizErrRule.postParams = rule.getString("post");
                                    if(rule.has("headers"))
                                        bizErrRule.headers = rule.getString("headers");
                                    if (bizErrRules == null) {
                                        bizErrRules = new ArrayList<ConnectionState.UrlParamRule>();
                                    }
                                    bizErrRules.add(bizErrRule);
                                }
                            }
                    }

                }
                // Reached with a null token whenever the status was not success.
                if (token == null) {
                    resetConnectionState();
                    throw new InvalidResponseException("Missing or invalid data token");
                }
                // With a success reply the count always comes from the config, so only a negative
                // actions value trips this.
                if (maxTransactionCount < 0) {
                    throw new InvalidResponseException("Invalid max transaction count of " + maxTransactionCount);
                }

                // The session timeout is capped at 600: 300 stays 300, while 900, 0 or the -1
                // sentinel all become 600.
                long sessionTimeoutAdjusted = 60 * 10;

                if (sessionTimeout > 0 && sessionTimeout <= 60 * 10) {
                    sessionTimeoutAdjusted = sessionTimeout;
                }

                // The token is also stored in the global settings, outside this connection's
                // state.
                AgentSettings.getInstance().setToken(token);

                newConnectionState = new ConnectionState(token, id, interval,
                        intervalOnIdle, sessionTimeoutAdjusted,
                        maxTransactionCount, stackDepthMax, errRspSizeMax, enableErrTrace,
                        errorMax, urlFilterMode, urlRules, ignoreErrRules, bizErrRules);
            } catch (JSONException e) {
                // Any unpacking error leaves the agent disconnected, so the next upload retries
                // the handshake.
                resetConnectionState();
                logger.debug("Error while unpacking JSON response during connect");
                throw new InvalidResponseException(e);
            }

            // The state is installed before listeners run, so they can read it back through
            // getConnectionState.
            setConnectionState(newConnectionState);
            notifyConnected(getConnectionState());
            // The last connect time is kept in whole seconds.
            AgentSettings.getInstance().setLastConnectTime(
                    TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS));
        }

    }

    /**
     * Uses the current state's limit and token; the caller must already have connected.
     */
    private void sendPayload(Collection<TransactionData> transactionData,
                             Collection<ErrorData> analyticsData, double sampleDuration, boolean timed)
            throws InterruptedIOException, InvalidResponseException, CollectorRequestException,
            DeviceBlockedException, AgentDisabledException, DeviceIdException {
        ConnectionState connectionState = getConnectionState();

        // Covers a null handed to setConnectionState; the upload is then silently skipped.
        if (connectionState == null) {
            logger.debug("Connection state is unexpectedly null! Aborting.");
            return;
        }

        // With nothing to report on an untimed upload, an empty JSON object is still sent with the
        // token.
        if (transactionData.size() == 0 && analyticsData.size() == 0 && !timed)
        {
            JSONObject emptyPayload = new JSONObject();
            CollectorClient.getInstance(context).send(context, CollectorClient.RequestType.uploadMobileData,
                    getToken(), emptyPayload.toString());
            return;
        }

        int counted = 0;
        JSONArray perf = new JSONArray();
        // The cast requires transactionData to be an ArrayList; the TRANSACTION_ORDER sort decides
        // which transactions survive the count limit below.
        Collections.sort((ArrayList<TransactionData>) transactionData, Orderings.TRANSACTION_ORDER);

        for (TransactionData data : transactionData) {
            if (data != null) {
                counted++;
                // Only non-null entries are counted. With a limit of 2 and three transactions, the
                // first two after sorting are sent and the third goes to discardTransaction.
                if (counted > connectionState.getMaxTransactionCount()) {
                    NBSAgent.discardTransaction(data);
                    continue;
                }
                // A finish time of zero marks an unfinished transaction, so it is finished before
                // serialising.
                if (data.getFinishTime() == 0) {
                    data.finish();
                }

                perf.put(new JSONArray(data.toJsonList()));
            }
        }

        // Errors are serialised in collection order and without any count limit.
        JSONArray errs = new JSONArray();

        for (ErrorData adata : analyticsData) {
            if (adata != null) {
                JSONArray err = new JSONArray(adata.toJsonList());
                errs.put(err);
            }
        }

        JSONObject metrics = new JSONObject();
        try {
            metrics.put(MEM_KEY, SystemInfo.getMemoryUsage(context));

            // Index 0 is user and index 1 is system usage, so 12 and 5 give cpu 17; without data
            // all three values are sent as 0.
            int[] cpuData = SystemInfo.getCpuUsage();
            if (cpuData == null) {
                metrics.put(CPU_USER_KEY, 0);
                metrics.put(CPU_SYS_KEY, 0);
                metrics.put(CPU_KEY, 0);
            } else {
                metrics.put(CPU_USER_KEY, cpuData[0]);
                metrics.put(CPU_SYS_KEY, cpuData[1]);
                metrics.put(CPU_KEY, cpuData[0] + cpuData[1]);
            }

            // Actions are counted as the collection size capped at the limit, so 7 transactions
            // with a limit of 5 give 5.
            long actionsSize = transactionData.size();
            if (transactionData.size() > connectionState.getMaxTransactionCount()) {
                actionsSize =connectionState.getMaxTransactionCount();
            }

            // requests are summed up until the next timed upload reports them
            if (timed){
                metrics.put(SAMPLE_DURATION_KEY, sampleDuration);
                // Example: an untimed upload of 3 actions and 2 errors adds 5 to the total; a
                // later timed upload with 1 action reports 6 and resets the total to 0.
                metrics.put("req", AgentSettings.requestCount + actionsSize);
                AgentSettings.requestCount = 0;
            }else {
                AgentSettings.requestCount = AgentSettings.requestCount + (int)(actionsSize + analyticsData.size());
            }
        } catch (JSONException e1) {
            throw new InvalidResponseException(e1);
        }

        JSONArray dev = new JSONArray();

        // The carrier name is left empty on Wi-Fi, where it would not describe the connection.
        int networkType = NetworkUtil.getNetworkType(context);
        if (networkType == ConnectivityManager.TYPE_WIFI)
            dev.put("");
        else
            dev.put(NBSAgent.getCarrierName());

        // Network type and name follow, then latitude and longitude, or 0 and 0 when no location
        // is known.
        dev.put(NetworkUtil.getNetworkType(context));
        dev.put(NetworkUtil.getNetworkName(context));

        Location location = AgentSettings.getInstance().getLocation();
        if (location != null) {
            try {
                dev.put(location.getLatitude());
                dev.put(location.getLongitude());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            dev.put(0);
            dev.put(0);
        }

        // A JSONException here is only printed, so the request still goes out with whatever keys
        // were added.
        JSONObject jsonPost = new JSONObject();
        try {
            jsonPost.put("interval", this.connectionState.getInterval());
            jsonPost.put("dev", dev);
            jsonPost.put("actions", perf);
            jsonPost.put("metrics", metrics);
            jsonPost.put("errs", errs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CollectorClient.getInstance(context).send(context, CollectorClient.RequestType.uploadMobileData,
                getToken(), jsonPost.toString());
    }

    /**
     * Each listener receives the same event carrying the newly installed state.
     */
    private void notifyConnected(ConnectionState connectionState) {
        ConnectionEvent e =
                new ConnectionEvent(this, connectionState);

        for (ConnectionListener listener : copyListeners()) {
            listener.connected(e);
        }
    }

    private void notifyDisconnected() {
        ConnectionEvent e = new ConnectionEvent(this);

        for (ConnectionListener listener : copyListeners()) {
            listener.disconnected(e);
        }
    }

    /**
     * Snapshot taken under the list's lock, so listeners can add or remove listeners during
     * notification without disturbing the loop.
     */
    private List<ConnectionListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<ConnectionListener>(listeners);
        }
    }

    private JSONArray buildAppInfoArray() {
        return new JSONArray(Arrays.asList(appKey, appVersion, appName));
    }

    /**
     * Instrumentation data, once set, takes precedence over the description built in the
     * constructor.
     */
    private DeviceInformation buildDeviceInfo() throws JSONException {
        synchronized (this) {
            if (instrumentation != null) {
                return DeviceInformation.create(instrumentation.getAppInfo(), instrumentation.getEnvInfo());

            } else {
                return deviceInfo;
            }
        }
    }

    /**
     * Static, so it depends on the static config already being assigned; any exception while
     * reading the model leaves "unknown".
     */
    private static String buildUserAgent() {
        String modelID = "unknown";
        try {
            modelID = agentConfig.getDeviceModel();
        } catch (Exception ex) {
        }

        return MessageFormat.format("Example Agent/{0} ({1} {2})", NBSAgent.getVersion(), PLATFORM, modelID);
    }

}
