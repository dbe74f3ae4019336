// Stand-in for the APM agent's NBSAgent: its version, carrier name and connection notices.
package com.networkbench.agent.impl;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.networkbench.agent.impl.connection.TransactionData;
import com.networkbench.agent.impl.logging.AgentLogManager;

public class NBSAgent {
    public static String getVersion() {
        return "1.0";
    }

    public static void onDisconnected() {
        AgentLogManager.getAgentLog().debug("disconnected from the collector");
    }

    /**
     * Over the collector's cap: the action is dropped.
     */
    public static void discardTransaction(TransactionData data) {
        AgentLogManager.getAgentLog().debug("discarded action started at " + data.getStartTime());
    }

    public static String getCarrierName() {
        Context context = AgentImpl.getInstance().getContext();
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
