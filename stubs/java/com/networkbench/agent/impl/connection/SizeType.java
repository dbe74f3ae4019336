// Stand-in for the APM agent's SizeType: the screen size class (sent as ordinal and as lowercase name).
package com.networkbench.agent.impl.connection;

public enum SizeType {
    SMALL, NORMAL, LARGE, XLARGE
}
