// Stand-in for the APM agent's CollectorRequestException: a request to the collector failed.
package com.networkbench.agent.impl.connection;

public class CollectorRequestException extends Exception {
}
