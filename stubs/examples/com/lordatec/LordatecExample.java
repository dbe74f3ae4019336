// Example of the lordatec REST client (com.lordatec.cloud), which nothing in the app calls: posts a
// JSON object and reads it back by the id the server gave, against the replacement server
// (stubs/lordatec), started here unless lordatec.url names a running one.
package com.lordatec;

import com.google.gson.JsonParser;
import com.torverel.stub.lordatec.LordatecServer;

public class LordatecExample {
    public static void main(String[] args) throws Exception {
        LordatecServer server = null;
        if (System.getProperty("lordatec.url") == null) {
            server = LordatecServer.start(0);
            System.setProperty("lordatec.url", server.url());
        }
        String posted = cloud.postContent("{\"sn\":\"A1190100001\",\"power\":2304,\"energyToday\":18.6}");
        System.out.println("postContent: " + posted);
        String id = JsonParser.parseString(posted).getAsJsonObject().get("id").getAsString();
        System.out.println("getContent(" + id + "): " + cloud.getContent(id));
        System.out.println("getContent(99): \"" + cloud.getContent("99") + "\"");
        if (server != null) {
            server.stop();
        }
    }
}
