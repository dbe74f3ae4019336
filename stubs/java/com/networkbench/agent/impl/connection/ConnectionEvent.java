// Stand-in for the APM agent's ConnectionEvent: the connection (source) and, on connect, its new state.
package com.networkbench.agent.impl.connection;

import java.util.EventObject;

public class ConnectionEvent extends EventObject {
    private final ConnectionState connectionState;

    public ConnectionEvent(CollectorConnection connection) {
        this(connection, null);
    }

    public ConnectionEvent(CollectorConnection connection, ConnectionState connectionState) {
        super(connection);
        this.connectionState = connectionState;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }
}
