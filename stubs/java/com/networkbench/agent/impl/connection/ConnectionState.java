// Stand-in for the APM agent's ConnectionState: the token and upload limits the collector gave on connect.
package com.networkbench.agent.impl.connection;

import java.util.ArrayList;

public class ConnectionState {
    public static final ConnectionState NOT_CONNECTED =
            new ConnectionState(null, null, 0, 0, 0, 0, 0, 0, false, 0, 0, null, null, null);

    private final String dataToken;
    private final long interval;
    private final long maxTransactionCount;

    /**
     * Only the token, interval and transaction cap are used by this stand-in; the other settings
     * the collector sends are accepted and not kept.
     */
    public ConnectionState(String dataToken, String deviceId, long interval, long intervalOnIdle,
                           long sessionTimeout, long maxTransactionCount, int stackDepthMax, int errRspSizeMax,
                           boolean enableErrTrace, int errorMax, int urlFilterMode, ArrayList<UrlRule> urlRules,
                           ArrayList<IgnoredErrorRule> ignoredErrorRules, ArrayList<UrlParamRule> urlParamRules) {
        this.dataToken = dataToken;
        this.interval = interval;
        this.maxTransactionCount = maxTransactionCount;
    }

    public String getDataToken() {
        return dataToken;
    }

    public long getInterval() {
        return interval;
    }

    public long getMaxTransactionCount() {
        return maxTransactionCount;
    }

    public static class UrlRule {
        public int matchMode;
        public String rule;
    }

    public static class IgnoredErrorRule {
        public int matchMode;
        public String rule;
        public String errors;
    }

    public static class UrlParamRule {
        public String url;
        public String getParams;
        public String postParams;
        public String headers;
    }
}
