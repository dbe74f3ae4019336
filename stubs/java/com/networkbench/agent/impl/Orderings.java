// Stand-in for the APM agent's Orderings: actions oldest first, so the oldest are sent within the cap.
package com.networkbench.agent.impl;

import com.networkbench.agent.impl.connection.TransactionData;

import java.util.Comparator;

public class Orderings {
    public static final Comparator<TransactionData> TRANSACTION_ORDER = new Comparator<TransactionData>() {
        @Override
        public int compare(TransactionData a, TransactionData b) {
            long x = a.getStartTime();
            long y = b.getStartTime();
            return x < y ? -1 : (x == y ? 0 : 1);
        }
    };
}
