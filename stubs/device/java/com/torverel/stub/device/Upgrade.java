// Plain stand-in part of the simulated device: its firmware upgrade, as the app's upgrade screens
// reach it. An FTP server (Apache FtpServer, user and password as the app gives them) takes pushed
// parts; the upgrade order (20016 = 0xAA) installs the part pushed last; the file-name order (22040)
// makes the device fetch each named part from the phone's file server (at the address the order
// came from and the port of 22019) and install it; each read of the log block (20195) answers the
// next upgrade log entry (data key "upgradeLogs", where each upgrade done adds one). Installing
// takes the part's first line as its version, runs the percentage to 100 and puts that version in
// the slot of the module's version block that has the same text before its last "V"; a part for no
// slot fails (upgrade state 3, error code 1). Not the real device's firmware handling.
package com.torverel.stub.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Upgrade implements DeviceServer.WriteListener, DeviceServer.ReadListener {
    // FTP push (module): holding 20001 upgrade percentage, 20015 upgrade state (1 no part, 2 upgrading,
    // 3 error, 4 done), 20016 upgrade order; input 20176 upload state (2 uploading, 3 done, 4 failed),
    // 20177 upload percentage
    static final int UPGRADE_PERCENT = 20001, UPGRADE_STATE = 20015, UPGRADE_ORDER = 20016;
    static final int UPLOAD_STATE = 20176, UPLOAD_PERCENT = 20177;
    // HTTP pull (module holding): 21020 transfer state (1 transferring, 2 done, 4 phone not reached,
    // 12 no such file on the phone), 21021 its percentage, 21022/21023 upgrade state/percentage as
    // above, 21024 number of the file in hand from 1; 21999-22019 the phone's address and port;
    // 22040 file count, then a name of 40 bytes each
    static final int TRANSFER_STATE = 21020, TRANSFER_PERCENT = 21021, PULL_STATE = 21022, PULL_PERCENT = 21023;
    static final int FILE_NUMBER = 21024, PHONE_PORT = 22019, FILE_ORDER = 22040;
    // Log block (module holding 20195 x 48): count, entry number, upload state, time as bytes
    // yy MM dd HH mm ss, serial number (20 bytes), old and new version (30 bytes each), error code
    // (low word first)
    static final int LOGS = 20195;
    /** Version slots of the module's version block (input registers, 15 each). */
    static final int[] VERSIONS = {2581, 2596, 2611, 2626};
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long STEP_MS = 1000;

    private final DeviceServer device;
    private final File ftpHome;
    private volatile File pushed;

    private Upgrade(DeviceServer device, File ftpHome) {
        this.device = device;
        this.ftpHome = ftpHome;
    }

    public static void start(DeviceServer device) throws IOException {
        Upgrade upgrade = new Upgrade(device, Files.createTempDirectory("device-ftp").toFile());
        device.addWriteListener(upgrade);
        device.addReadListener(upgrade);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(device.host());
        listener.setPort(21);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(upgrade.ftpHome.getPath());
        user.setAuthorities(List.of(new WritePermission()));
        factory.setFtplets(new HashMap<>(Map.of("device", upgrade.new Pushed())));
        FtpServer ftp = factory.createServer();
        try {
            factory.getUserManager().save(user);
            ftp.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
        device.addService(ftp::stop);
    }

    /** Follows the FTP uploads in the upload state. */
    class Pushed extends DefaultFtplet {
        @Override
        public FtpletResult onUploadStart(FtpSession session, FtpRequest request) {
            device.set(device.module.input, UPLOAD_PERCENT, 0);
            device.set(device.module.input, UPLOAD_STATE, 2);
            return FtpletResult.DEFAULT;
        }

        @Override
        public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) {
            if (request.getCommand().equals("STOR")) {
                boolean done = reply.getCode() == 226;
                pushed = done ? new File(ftpHome, request.getArgument()) : null;
                device.set(device.module.input, UPLOAD_PERCENT, done ? 100 : 0);
                device.set(device.module.input, UPLOAD_STATE, done ? 3 : 4);
            }
            return FtpletResult.DEFAULT;
        }
    }

    @Override
    public void written(DeviceServer device, DeviceServer.Registers unit, int start, int count, InetAddress from) {
        if (unit != device.module) {
            return;
        }
        if (start == UPGRADE_ORDER && device.get(unit.holding, UPGRADE_ORDER) == 0xAA) {
            run(this::installPushed);
        } else if (start == FILE_ORDER) {
            run(() -> pull(from));
        }
    }

    private void installPushed() {
        File part = pushed;
        pushed = null;
        if (part == null || device.get(device.module.input, UPLOAD_STATE) != 3) {
            device.set(device.module.holding, UPGRADE_STATE, 1);
            return;
        }
        try {
            install(Files.readAllBytes(part.toPath()), UPGRADE_STATE, UPGRADE_PERCENT);
        } catch (IOException e) {
            device.set(device.module.holding, UPGRADE_STATE, 3);
        }
    }

    /** Fetches the files that the order names from the phone, one by one, installing each. */
    private void pull(InetAddress phone) {
        TreeMap<Integer, Integer> holding = device.module.holding;
        int files = Math.min(device.get(holding, FILE_ORDER), 3);
        int port = device.get(holding, PHONE_PORT);
        for (int i = 0; i < files; i++) {
            String name = device.text(holding, FILE_ORDER + 1 + 20 * i, 20);
            device.set(holding, FILE_NUMBER, i + 1);
            device.set(holding, TRANSFER_PERCENT, 0);
            device.set(holding, TRANSFER_STATE, 1);
            byte[] part;
            try {
                HttpURLConnection http = (HttpURLConnection) new URL("http", phone.getHostAddress(), port, "/" + name).openConnection();
                http.setConnectTimeout(5000);
                http.setReadTimeout(5000);
                if (http.getResponseCode() != 200) {
                    device.set(holding, TRANSFER_STATE, 12);
                    return;
                }
                try (InputStream in = http.getInputStream()) {
                    part = in.readAllBytes();
                }
            } catch (IOException e) {
                device.set(holding, TRANSFER_STATE, 4);
                return;
            }
            // a transfer over the module's WiFi takes some seconds
            if (!steps(TRANSFER_PERCENT, 20)) {
                return;
            }
            device.set(holding, TRANSFER_STATE, 2);
            if (!install(part, PULL_STATE, PULL_PERCENT)) {
                return;
            }
            device.set(holding, FILE_NUMBER, i + 2);
        }
    }

    /** Runs one upgrade from a part; false if the part is for no slot of the version block. */
    private boolean install(byte[] part, int stateRegister, int percentRegister) {
        TreeMap<Integer, Integer> holding = device.module.holding;
        String text = new String(part, StandardCharsets.UTF_8);
        int end = 0;
        while (end < Math.min(text.length(), 30) && text.charAt(end) >= ' ') {
            end++;
        }
        String version = text.substring(0, end).trim();
        device.set(holding, percentRegister, 0);
        device.set(holding, stateRegister, 2);
        if (!steps(percentRegister, 10)) {
            return false;
        }
        synchronized (device) {
            int slot = -1;
            int v = version.lastIndexOf('V');
            for (int at : VERSIONS) {
                String now = device.text(device.module.input, at, 15);
                if (v > 0 && now.lastIndexOf('V') == v && now.startsWith(version.substring(0, v))) {
                    slot = at;
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("time", LocalDateTime.now().format(TIME));
            entry.addProperty("old", slot < 0 ? "" : device.text(device.module.input, slot, 15));
            entry.addProperty("new", version);
            entry.addProperty("error", slot < 0 ? 1 : 0);
            JsonArray logs = (JsonArray) device.data("upgradeLogs");
            if (logs != null) {
                logs.add(entry);
            }
            if (slot >= 0) {
                DeviceServer.putText(device.module.input, slot, 15, version);
            }
            device.set(holding, stateRegister, slot < 0 ? 3 : 4);
            return slot >= 0;
        }
    }

    /** Runs a percentage (module holding register) up to 100, a step a second. */
    private boolean steps(int register, int step) {
        for (int percent = step; percent <= 100; percent += step) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                return false;
            }
            device.set(device.module.holding, register, percent);
        }
        return true;
    }

    /** Puts the next log entry into the log block before it is read (the first after a load). */
    @Override
    public void reading(DeviceServer device, TreeMap<Integer, Integer> table, int start, int count) {
        if (table != device.module.holding || start != LOGS) {
            return;
        }
        JsonArray logs = (JsonArray) device.data("upgradeLogs");
        int n = logs == null ? 0 : logs.size();
        int number = n == 0 ? 0 : table.get(LOGS + 1) % n + 1;
        for (int r = LOGS; r < LOGS + 48; r++) {
            table.put(r, 0);
        }
        table.put(LOGS, n);
        if (number == 0) {
            return;
        }
        JsonObject entry = logs.get(number - 1).getAsJsonObject();
        LocalDateTime time = LocalDateTime.parse(entry.get("time").getAsString(), TIME);
        int error = entry.get("error").getAsInt();
        table.put(LOGS + 1, number);
        table.put(LOGS + 2, 3);
        table.put(LOGS + 3, time.getYear() % 100 << 8 | time.getMonthValue());
        table.put(LOGS + 4, time.getDayOfMonth() << 8 | time.getHour());
        table.put(LOGS + 5, time.getMinute() << 8 | time.getSecond());
        // the app names its log file after this field as read: padded with spaces, not zeros
        DeviceServer.putText(table, LOGS + 6, 10, String.format("%-20s", device.text(device.inverter.input, 4989, 10)));
        DeviceServer.putText(table, LOGS + 16, 15, entry.get("old").getAsString());
        DeviceServer.putText(table, LOGS + 31, 15, entry.get("new").getAsString());
        table.put(LOGS + 46, error & 0xffff);
        table.put(LOGS + 47, error >>> 16);
    }

    private static void run(Runnable job) {
        Thread thread = new Thread(job, "device-upgrade");
        thread.setDaemon(true);
        thread.start();
    }
}
