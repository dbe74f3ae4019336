// Stand-in for the APM agent's AgentImpl: the app's context and key, and when the agent was loaded.
package com.networkbench.agent.impl;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class AgentImpl {
    private static final AgentImpl instance = new AgentImpl();

    /** Set by whoever starts the agent; null until then (nothing is uploaded without an app key). */
    public Context context;
    public String appKey;
    private final long appStartTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

    public static AgentImpl getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * In seconds, like the crash timestamp.
     */
    public long getAppStartTime() {
        return appStartTime;
    }
}
