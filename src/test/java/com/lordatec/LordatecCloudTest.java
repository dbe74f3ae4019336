/*
 * Starts a local server, points the client at it through a system property, and checks that posted
 * JSON comes back with id 1 and that an unknown id reads as an empty string.
 */
package com.lordatec;

import static org.junit.Assert.assertEquals;

import com.torverel.stub.lordatec.LordatecServer;

import org.junit.Test;

/** The lordatec REST client against its server's replacement. */
public class LordatecCloudTest {

    @Test
    public void postedContentIsReadBackByItsId() throws Exception {
        LordatecServer server = LordatecServer.start(0);
        System.setProperty("lordatec.url", server.url());
        try {
            assertEquals("{\"sn\":\"A1\",\"power\":2304,\"id\":\"1\"}", cloud.postContent("{\"sn\":\"A1\",\"power\":2304}"));
            assertEquals("{\"sn\":\"A1\",\"power\":2304,\"id\":\"1\"}", cloud.getContent("1"));
            assertEquals("", cloud.getContent("2"));
        } finally {
            server.stop();
            System.clearProperty("lordatec.url");
        }
    }
}
