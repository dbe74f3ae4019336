// Stand-in for the APM agent's AgentLog: writes to android.util.Log under the tag "NBSAgent".
package com.networkbench.agent.impl.logging;

import android.util.Log;

public class AgentLog {
    private static final String TAG = "NBSAgent";

    public void debug(String message) {
        Log.d(TAG, message);
    }
}
