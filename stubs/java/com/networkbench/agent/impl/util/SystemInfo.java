// Stand-in for the APM agent's SystemInfo: memory in use by the app and its CPU share, read plainly.
package com.networkbench.agent.impl.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class SystemInfo {
    private static long[] lastTicks;
    private static long lastTime;

    /**
     * Java heap in use, in KB.
     */
    public static long getMemoryUsage(Context context) {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024;
    }

    /**
     * {user %, system %} of this process since the previous call, from /proc/self/stat (100 ticks
     * per second); null on the first call or when the file cannot be read.
     */
    public static synchronized int[] getCpuUsage() {
        long[] ticks;
        long now = System.currentTimeMillis();
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"));
            String line = reader.readLine();
            reader.close();
            // fields after the command name in parentheses: state is field 3, utime 14, stime 15
            String[] f = line.substring(line.lastIndexOf(')') + 2).split(" ");
            ticks = new long[]{Long.parseLong(f[11]), Long.parseLong(f[12])};
        } catch (Exception e) {
            return null;
        }
        long[] last = lastTicks;
        long elapsed = now - lastTime;
        lastTicks = ticks;
        lastTime = now;
        if (last == null || elapsed <= 0) {
            return null;
        }
        return new int[]{(int) ((ticks[0] - last[0]) * 1000 / elapsed), (int) ((ticks[1] - last[1]) * 1000 / elapsed)};
    }
}
