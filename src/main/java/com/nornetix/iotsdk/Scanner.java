/*
 * Finds devices on the local Wi-Fi network by sending a UDP probe to port 55555, either broadcast
 * on the subnet or to one address, and collecting the replies as ScanInfo keyed by sender. Only
 * one scan runs at a time: scan(boolean) sets a busy flag and takes a multicast lock. The task's
 * onPostExecute releases the lock, passes the results and the DHCP server address to the listener,
 * then clears the flag. The public overloads set the target address and choose whether to stop at
 * the first reply.
 */
package com.nornetix.iotsdk;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class Scanner {
    private OnScanOverListener _onScanOverListener;
    /**
     * When true, the receive loop stops after the first new device.
     */
    private boolean _getFirst;
    private Context _context;
    private WifiManager _wifiManager;

    public Scanner(Context context){
        this._context = context;
        _wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
    }


    private boolean _scanning = false;
    private WifiManager.MulticastLock _multicastLock;
    /**
     * Empty means broadcast; the public scan overloads set it before calling scan(boolean), which
     * reads it.
     */
    private String _destIp = "";

    /**
     * @param getFirst
     * Get the result that first received.
     * @return scan task was created;
     */
    public boolean scan(boolean getFirst){


        // Returns false without starting anything while a scan is running; the flag is cleared
        // only in onPostExecute.
        if(_scanning) return false;

        _scanning = true;

        _getFirst = getFirst;



        // Held for the whole scan so the Wi-Fi stack delivers broadcast and multicast replies it
        // may otherwise filter.
        _multicastLock = _wifiManager.createMulticastLock("UDPwifi");
        _multicastLock.acquire();


        ScanAsyncTask scanTask = new ScanAsyncTask();

        // From Honeycomb on, execute() runs tasks one after another on a shared serial executor,
        // so the pool executor lets the scan run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else scanTask.execute();

        return true;
    }


    private InetAddress getBroadcastAddress() throws UnknownHostException {
        DhcpInfo dhcp = _wifiManager.getDhcpInfo();

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;

        byte[] quads = new byte[4];

        for (int k = 0; k < 4; k++){
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }

        return InetAddress.getByAddress(quads);
    }



    private class ScanAsyncTask extends AsyncTask<Void, Void, Map<InetAddress,ScanInfo>> {
        private int searchdesport = 55555;
        private int searchsrcport = 55556;

        private String Boardcast_msg = "@LT_WIFI_DEVICE@";

        @Override
        protected Map<InetAddress,ScanInfo> doInBackground(Void... params) {
            Map<InetAddress,ScanInfo> ScanList = new HashMap<>();

            byte[] msg = Boardcast_msg.getBytes();
            DatagramSocket datagramSocket = null;

            try {
                datagramSocket = new DatagramSocket();
                // Each receive waits at most 1 s.
                datagramSocket.setSoTimeout(1000);

                DatagramPacket sendPacket = null;

                if (Scanner.this._destIp.equals("")) {
                    datagramSocket.setBroadcast(true);
                    sendPacket = new DatagramPacket(msg, msg.length, getBroadcastAddress(), searchdesport);
                } else {
                    sendPacket = new DatagramPacket(msg, msg.length, InetAddress.getByName(Scanner.this._destIp), searchdesport);
                }

                // Sends the probe four times, 200 ms apart, then waits 500 ms more before reading
                // replies.
                try {
                    datagramSocket.send(sendPacket);
                    Thread.sleep(200);
                    datagramSocket.send(sendPacket);
                    Thread.sleep(200);
                    datagramSocket.send(sendPacket);
                    Thread.sleep(200);
                    datagramSocket.send(sendPacket);
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }



                // Makes at most 10 reads. A timeout throws SocketTimeoutException, which is an
                // IOException but not a SocketException, so the first second with no reply ends
                // the loop.
                for (int i = 0; i < 10; i++) {
                    try {
                        byte[] receiveData = new byte[1024];

                        DatagramPacket recvPacket = new DatagramPacket(
                                receiveData, receiveData.length);

                        datagramSocket.receive(recvPacket);

                        //不累加相同的IP
                        InetAddress ia = InetAddress.getByName(recvPacket.getAddress().getHostAddress());
                        // A second reply from an address already in the map is dropped but still
                        // uses up one of the 10 reads.
                        if (!ScanList.containsKey(ia)) {

                            if (recvPacket.getLength() > 0) {
                                // getData returns the whole 1024-byte buffer, so ScanInfo always
                                // sees at least 116 bytes and parses the extended fields; zero
                                // bytes past the reply give empty strings.
                                ScanInfo sInfo = new ScanInfo(recvPacket.getData());
                                ScanList.put(ia, sInfo);

                                if (_getFirst) {
                                    break;
                                }

                            }
                        }

                    } catch (SocketException socketException) {
                        // ignore and keep waiting for further replies
                    } catch (IOException ioException) {
                        break;
                    }
                }
            }catch (SocketException e){

            }
            catch (IOException e) {

            } finally {
                if (datagramSocket != null) {
                    datagramSocket.disconnect();
                }
            }
            // Returns whatever was collected, which is empty if sending failed.
            return ScanList;
        }

        @Override
        protected void onPostExecute(Map<InetAddress,ScanInfo> result) {
            super.onPostExecute(result);
            // Released here on the main thread, pairing with the acquire in scan(boolean).
            _multicastLock.release();

            if(_onScanOverListener != null){
                // The gateway is looked up when the results are delivered and may be null.
                _onScanOverListener.onResult(result,getGatewayAddress());
            }

            _scanning = false;
            System.gc();
        }
    }



    public interface OnScanOverListener{
        void onResult(Map<InetAddress,ScanInfo> Result, InetAddress gatewayAddress);
    }



    /**
     * Returns the DHCP server address as the gateway, or null if the conversion fails.
     */
    private InetAddress getGatewayAddress() {
        DhcpInfo dhcp = _wifiManager.getDhcpInfo();
        // the DHCP server address is stored little-endian
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++){
            quads[k] = (byte) ((dhcp.serverAddress >> k * 8) & 0xFF);
        }
        InetAddress gatewayAddr = null;
        try {
            gatewayAddr = InetAddress.getByAddress(quads);
        } catch (UnknownHostException ex) {
        }
        return gatewayAddr;
    }

    /**
     * Returns the index of the first byte equal to end at or after i, treating a negative start as
     * 0; returns -1 for a null buffer or no match.
     */
    private int indexOf(byte[] buffer, byte end,int i) {
        if (buffer == null)
            return -1;

        for (i = i < 0 ? 0 : i; i < buffer.length; i++)
            if (end==buffer[i])
                return i;

        return -1;
    }

    /**
     * Copies from, inclusive, to to, exclusive; a to below from throws NegativeArraySizeException.
     */
    private byte[] copyOfRange(byte[] original, int from, int to) {
        int newLength = to - from;
        byte[] copy = new byte[newLength];
        System.arraycopy(original, from, copy, 0,newLength);
        return copy;
    }


    /**
     * Scan local WIFI devices.
     * @return Scan task was created.
     */
    public boolean scanAll(){
        // Broadcasts and collects up to 10 devices.
        _destIp = "";
        return scan(false);
    }

    /**
     * Quick scanning local device
     * @return Scan task was created.
     */
    public boolean scan(){
        // Broadcasts and stops at the first reply.
        _destIp = "";
        return scan(true);
    }

    /**
     * Scanning specified IP device.
     * @param DestIP : Destination IP
     * @return Scan task was created.
     */
    public boolean scan(String DestIP){
        // Sends the probe to one address only; a host name is resolved by InetAddress.getByName.
        _destIp = DestIP;
        return scan(true);
    }

    /**
     * Set scan task finished listener.
     * @param onScanOverListener Result listener.
     */
    public void setOnScanOverListener(OnScanOverListener onScanOverListener){
        this._onScanOverListener = onScanOverListener;
    }

}
