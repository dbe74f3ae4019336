// Stand-in for the APM agent's StringUtils: string checks (same as StringUtil).
package com.networkbench.agent.impl.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return StringUtil.isEmpty(s);
    }
}
