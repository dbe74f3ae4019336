// Part of the plain simulated device: the inverter's fault record pages. The records are the
// data files' "faults" list, each [year, month, day, hour, minute, second, code]; the fault count
// is the data files' input register 5504. A write to the page select registers 5507..5509
// (records per page at 5508, page from 1 at 5509) puts that page's records into the input
// registers from 5512, eight registers a record (an unused word, then the seven values).
package com.torverel.stub.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

public final class FaultPages {
    private static final int PAGE_REGISTER = 5509;
    private static final int RECORDS = 5512;

    public static void start(DeviceServer device) {
        device.addWriteListener((dev, unit, start, count, from) -> {
            if (unit != dev.inverter || start > PAGE_REGISTER || start + count <= PAGE_REGISTER) {
                return;
            }
            JsonElement data = dev.data("faults");
            JsonArray faults = data == null ? new JsonArray() : data.getAsJsonArray();
            int size = Math.min(dev.get(unit.holding, PAGE_REGISTER - 1), 10);
            int first = (dev.get(unit.holding, PAGE_REGISTER) - 1) * size;
            for (int r = 0; r < 10; r++) {
                JsonArray record = r < size && first + r >= 0 && first + r < faults.size()
                        ? faults.get(first + r).getAsJsonArray() : new JsonArray();
                for (int k = 0; k < 8; k++) {
                    dev.set(unit.input, RECORDS + 8 * r + k, k > 0 && k <= record.size() ? record.get(k - 1).getAsInt() : 0);
                }
            }
        });
    }
}
