// Stand-in for the APM agent's AgentSettings: the agent's switch, token and last connect time, kept in SharedPreferences.
package com.networkbench.agent.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class AgentSettings {
    /** Requests counted since the last timed upload. */
    public static int requestCount;

    private static final AgentSettings instance = new AgentSettings();
    private boolean enabled = true;

    public static String getPreferencesName(String packageName) {
        return "nbs_agent_" + packageName;
    }

    public static AgentSettings getInstance() {
        return instance;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled != 0;
        save("enabled", enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setToken(String token) {
        save("token", token);
    }

    /**
     * In seconds.
     */
    public void setLastConnectTime(long time) {
        save("lastConnectTime", time);
    }

    /**
     * The location is not collected by this stand-in.
     */
    public Location getLocation() {
        return null;
    }

    private void save(String key, Object value) {
        Context context = AgentImpl.getInstance().getContext();
        if (context == null) {
            return; // agent not started: no preferences to keep it in
        }
        SharedPreferences.Editor editor =
                context.getSharedPreferences(getPreferencesName(context.getPackageName()), Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putLong(key, ((Number) value).longValue());
        }
        editor.commit();
    }
}
