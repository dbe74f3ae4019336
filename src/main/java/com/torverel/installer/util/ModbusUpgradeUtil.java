/*
 * Sends single Modbus TCP requests to the device at AppConstants.wifiHost. readdata and writedata
 * each open a new SocketUpgradeUtil connection, copy the shared static intaddr into
 * SocketUpgradeUtil.gaddr as the unit id, send one frame and close the connection, returning null
 * or false on any failure. The query and handle methods wrap them in retry loops that stop at the
 * first non-null or true result.
 */
package com.torverel.installer.util;

import com.torverel.installer.activity.installer.APPUtil;
import com.torverel.installer.wifiudp.AppConstants;

public class ModbusUpgradeUtil {

    /**
     * Unit id for every request. When it equals 248, writedata replaces it with the value that
     * getdevaddr reads.
     */
    public static int intaddr = 247;

    public static void main(String[] args) {
        byte[] data = readdata(4, 20175, 3, AppConstants.wifiHost,9998);
        if (data != null){
            System.err.println(APPUtil.toHex(data));
        }
    }

    /** TCP REQUEST 20175 on port 9998 */
    public static byte[] queryUpload() {
        byte[] data = null;
        int i = 0;
        // Makes up to three attempts, each on a fresh connection, and returns null after the third
        // failure.
        while (data == null && i < 3) {
            data = readdata(4, 20175, 3, AppConstants.wifiHost,9998);
            i++;
        }
        return data;
    }

    /** TCP REQUEST 20001 Read upgrade status */
    public static byte[] queryUpgrade() {
        byte[] data = null;
        int i = 0;
        // Makes up to six attempts. A successful reply is the whole 256-byte receive buffer: 15
        // registers give a 39-byte frame whose 30 data bytes sit at indexes 9 to 38.
        while (data == null && i < 6) {
            data = readdata(3, 20001, 15, AppConstants.wifiHost,502);
            i++;
        }
        return data;
    }

    /** TCP REQUEST 20016 Handling upgrade */
    public static boolean handleUpgrade() {
        boolean written = false;
        int i = 0;
        // The two bytes form one register value, high byte first. With length 2, writedata sends
        // them through send10.
        byte data[] = {0, (byte) 0xaa};
        while (!written && i < 6) {
            written = writedata(20016, 2, data, AppConstants.wifiHost,502);
            i++;
        }
        return written;
    }

    /** TCP REQUEST 20195 Read the number of logs */
    public static byte[] queryLogsNum() {
        byte[] data = null;
        int i = 0;
        while (data == null && i < 6) {
            data = readdata(3, 20195, 1, AppConstants.wifiHost,502);
            i++;
        }
        return data;
    }

    /** TCP REQUEST 20195 Read upgrade log */
    public static byte[] queryUpgradeLogs() {
        byte[] data = null;
        int i = 0;
        while (data == null && i < 6) {
            // 48 registers give a reply of 48*2+9 = 105 bytes, which fits the 256-byte receive
            // buffer.
            data = readdata(3, 20195, 48, AppConstants.wifiHost,502);
            i++;
        }
        return data;
    }

    // 读数据
    public static byte[] readdata(int functionCode, int servaddr, int len, String wifiHost, int wifiPort) {
        // Function code 3 goes to send03 and 4 goes to send04; any other code returns null. The
        // socket is closed on both the normal path and the exception path.
        byte[] data = null;
        SocketUpgradeUtil wifi = null;
        try {
            // 连接
            wifi = new SocketUpgradeUtil(wifiHost, wifiPort);
            if (wifi != null) {
                if (wifi.getConnState()){
                    SocketUpgradeUtil.gaddr = (byte) intaddr;
                    if (functionCode == 3)
                        data = wifi.send03(servaddr, len);
                    if (functionCode == 4)
                        data = wifi.send04(servaddr, len);
                }
                wifi.closeSocket();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (wifi != null)
                wifi.closeSocket();
        }
        return data;
    }


    // 写数据
    public static boolean writedata(int servaddr, int len, byte[] data,String wifiHost, int wifiPort)
    {
        boolean bret = false;
        SocketUpgradeUtil wifi = null;
        try {
            wifi = new SocketUpgradeUtil(wifiHost, wifiPort);
            if (wifi != null)
            {
                if (wifi.getConnState()){
                    // The address query opens a second connection while this one is still open,
                    // and its result replaces intaddr before the unit id is set.
                    if(intaddr == 248){
                        getdevaddr(wifiHost, wifiPort);
                    }
                    SocketUpgradeUtil.gaddr = (byte) intaddr;
                    // A length of 0 or less sends nothing and returns false.
                    if(len == 1){
                        bret = wifi.send06(servaddr, data);
                    }
                    if(len > 1){
                        bret = wifi.send10(servaddr, len, data);
                    }
                }
                wifi.closeSocket();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (wifi != null)
                wifi.closeSocket();
        }
        return bret;
    }

    public static void getdevaddr(String wifiHost, int wifiPort)
    {
        SocketUpgradeUtil  wifi = null;
        try {
            wifi = new SocketUpgradeUtil(wifiHost, wifiPort);
            if (wifi != null)
            {
                if (wifi.getConnState()){
                    SocketUpgradeUtil.gaddr = (byte)0;
                    // This query uses unit id 0. In a reply to a one-register read, index 10 holds
                    // the low byte of that register, and it becomes the new unit id.
                    byte[] reply = wifi.send03byaddr0(30034, 1);
                    if(reply != null)
                        intaddr = (reply[10] & 0xff);
                }
                wifi.closeSocket();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (wifi != null)
                wifi.closeSocket();
        }
    }

}
