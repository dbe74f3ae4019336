// Stand-in for the APM agent's DeviceInformation: the device fields and extra values, as a JSON array.
package com.networkbench.agent.impl.connection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInformation extends DeviceDescriptor {
    private final String[] fields;
    private final HashMap<String, String> extra;

    public DeviceInformation(String platform, String model, String osVersion, String manufacturer,
                             String agentName, String agentVersion, String deviceId, HashMap<String, String> extra) {
        fields = new String[]{platform, model, osVersion, manufacturer, agentName, agentVersion, deviceId};
        this.extra = extra;
    }

    /**
     * envInfo gives the device fields by name (platform, model, osVersion, manufacturer, agentName,
     * agentVersion, deviceId); appInfo becomes the extra values.
     */
    public static DeviceInformation create(Map<String, String> appInfo, Map<String, String> envInfo) {
        return new DeviceInformation(envInfo.get("platform"), envInfo.get("model"), envInfo.get("osVersion"),
                envInfo.get("manufacturer"), envInfo.get("agentName"), envInfo.get("agentVersion"),
                envInfo.get("deviceId"), new HashMap<String, String>(appInfo));
    }

    /**
     * The seven device fields in constructor order, then the extra values as one object.
     */
    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (String field : fields) {
            array.put(field == null ? "" : field);
        }
        array.put(new JSONObject(extra));
        return array;
    }
}
