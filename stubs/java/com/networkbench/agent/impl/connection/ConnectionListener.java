// Stand-in for the APM agent's ConnectionListener: told when the collector connection comes up or ends.
package com.networkbench.agent.impl.connection;

public interface ConnectionListener {
    void connected(ConnectionEvent event);

    void disconnected(ConnectionEvent event);
}
