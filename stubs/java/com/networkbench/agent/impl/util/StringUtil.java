// Stand-in for the APM agent's StringUtil: string checks.
package com.networkbench.agent.impl.util;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
