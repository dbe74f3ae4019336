/*
 * Uploads a firmware file to a device over a raw TCP connection as a single multipart HTTP POST,
 * reporting progress and outcome through an optional listener. The constructor builds Basic
 * credentials and picks the port, request path and form field from the module type.
 * upgradeFirmwareToDevice runs upgradeFirmware in a background AsyncTask, which sends the request
 * head, streams the body in 512-byte chunks, then polls up to 20 times for a reply.
 * stopUpgradeFirmware, callable from another thread, raises a cancel flag that the send loop
 * checks and closes the shared socket.
 */
package com.nornetix.iotsdk;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;

public class OTAInterface {

    /**
     * Error codes passed as the second argument of OnResultListener.onResult; OTA_UPGRADING
     * accompanies each progress update.
     */
    public static int OTA_UPGRADE_SUCCESS = 0;
    public static int OTA_UPGRADING = 1;
    public static int OTA_RESPONSE_FAILED = 2;
    public static int OTA_CONNECT_FAILED = 3;

    /**
     * Created anew for each upgrade, and closed and cleared on a success reply or by
     * stopUpgradeFirmware.
     */
    private TcpSocket _tcpSocket;

    private String _deviceIp = "192.168.7.1";
    private int _devicePort = 80;
    /**
     * Progress from 0 to 100; reaching 100 also ends the send loop.
     */
    private int percent = 0;

    /**
     * The request head is joined in the order Post_ip, device IP, Post_length, body length,
     * Post_admin, admin_info, then a blank line; Post_end is the multipart part header placed
     * before the file bytes.
     */
    private String Post_ip = "POST /upgrade.cgi HTTP/1.1\r\nHost: ";
    private String Post_length = "\r\nContent-Type: multipart/form-data; boundary=---------------------------7e04923e029e\r\nConnection: Keep-Alive\r\nContent-Length: ";
    private String Post_admin = "\r\nAuthorization:";
    private String Post_end = "---------------------------7e04923e029e\r\nContent-Disposition: form-data; name=\"fw_file\"; filename=\"ota_all.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n";

    private String admin_info;
    private String _moduleType;
    private boolean _isCancel = false;

    public OTAInterface(String deviceIp, String username, String password, String moduleType){
        _deviceIp = deviceIp;
        _moduleType = moduleType;

        // Credentials are joined as username:password and Base64-encoded without line breaks, so
        // the value fits on one header line.
        admin_info = " Basic " + Base64.encodeToString((username + ":" + password).getBytes(),Base64.NO_WRAP);

        // The port becomes 1352 only when the address differs from the default and the module is
        // one of the first two listed types; otherwise it stays 80.
        if(!_deviceIp.equals("192.168.7.1")){
            if(_moduleType.equals("RAK473") || _moduleType.equals("RAK476"))
                _devicePort = 1352;
        }

        // The four listed types post to upgrade.cgi with form field fw_file; any other type posts
        // to update_success_en.html with field files.
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK476") || _moduleType.equals("RAK475") || _moduleType.equals("RAK477")){
            Post_ip = "POST /upgrade.cgi HTTP/1.1\r\nHost: ";
            Post_end = "---------------------------7e04923e029e\r\nContent-Disposition: form-data; name=\"fw_file\"; filename=\"ota_all.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        }
        else{
            Post_ip = "POST /update_success_en.html HTTP/1.1\r\nHost: ";
            Post_end = "---------------------------7e04923e029e\r\nContent-Disposition: form-data; name=\"files\"; filename=\"ota_all.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n";

        }
}

    /**
     * upgrade firmware error number :<br>
     * 0 :success<br>
     * 2 :response failed<br>
     * 3 :connect failed<br>
     * @param path : Firmware file path.
     */
    public void upgradeFirmwareToDevice(final String path){



        // onPostExecute is empty, so results reach the caller only through the listener, and on
        // the background thread.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                upgradeFirmware(path);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

            }
        }.execute();

    }


    /**
     * Cancel upgrade firmware to device.
     */
    public void stopUpgradeFirmware(){
        // The send loop checks this flag before each chunk.
        _isCancel = true;
        if(_tcpSocket != null){
            _tcpSocket.Close();
            _tcpSocket = null;
        }
    }


    private void upgradeFirmware(String path){
        // Reset on each call so a previous cancel or a finished upgrade does not end this one at
        // once.
        _isCancel = false;
        percent = 0;

        try {
            FileInputStream fis = new FileInputStream(path);

            int filesize = fis.available();

            // The file is read in after room for the part header, and the header is then copied to
            // the front, giving one array to send: for a 1000-byte file and an H-byte header, fws
            // holds H + 1000 bytes with the file starting at index H.
            int datasize = Post_end.length() + filesize;
            byte[] fws = new byte[datasize];

            fis.read(fws,Post_end.length(),filesize);
            System.arraycopy(Post_end.getBytes(),0,fws,0,Post_end.length());

            _tcpSocket = new TcpSocket();
            if(_tcpSocket.Connect(_deviceIp,_devicePort)){

                byte[] bs = null;

                // Content-Length counts only the body (part header plus file), not the request
                // head sent first.
                String post_len =  Post_end.length() + filesize+"";
                String str = Post_ip + _deviceIp +
                        Post_length + post_len + Post_admin + admin_info +
                        "\r\n\r\n";

                _tcpSocket.Send_Str(str);
                Thread.sleep(100);

                while((percent < 100)&&!_isCancel){

                    try {

                        // fws.length - datasize is the offset of the next unsent byte: with an
                        // 1100-byte body, chunks start at 0 and 512, and the else branch sends the
                        // last 76 bytes from 1024.
                        if(datasize > 512){
                            _tcpSocket.Send_Byte(fws,fws.length-datasize,512);
                            datasize = datasize - 512;
                            // Progress compares the remaining body bytes with the file size alone:
                            // for a 1000-byte file in an 1100-byte body, the first chunk leaves
                            // 588 and reports (1000-588)*100/1000 = 41.
                            percent = (filesize-datasize)*100/filesize;
                            if(_onResultListener!=null ) _onResultListener.onResult(percent,OTA_UPGRADING);
                        }

                        else{
                            _tcpSocket.Send_Byte(fws,fws.length-datasize,datasize);
                            // Setting 100 ends the outer loop after this pass, so the reply wait
                            // below runs only once.
                            percent = 100;
                            fis.close();
                            if(_onResultListener!=null) _onResultListener.onResult(percent,OTA_UPGRADING);



                            boolean Result = false;
                            int responsecount = 0;

                            // Reads up to 20 times with a 1 s pause between reads; a reply
                            // containing result="0" or an HTTP/1.1 200 OK status counts as
                            // success, which closes the socket and reports OTA_UPGRADE_SUCCESS.
                            while(!Result && responsecount < 20) {
                                bs = _tcpSocket.Read();
                                if(bs != null) {
                                    String res = new String(bs);
                                    if(res.contains("result=\"0\"")){
                                        Result = true;
                                        if(_tcpSocket!=null) {
                                            _tcpSocket.Close();
                                            _tcpSocket = null;
                                        }
                                        if(_onResultListener!=null) _onResultListener.onResult(percent,OTA_UPGRADE_SUCCESS);
                                        break;
                                    }else if(res.contains("HTTP/1.1 200 OK")){
                                        Result = true;
                                        if(_tcpSocket!=null) {
                                            _tcpSocket.Close();
                                            _tcpSocket = null;
                                        }
                                        if(_onResultListener!=null) _onResultListener.onResult(percent,OTA_UPGRADE_SUCCESS);
                                        break;
                                    }
                                }

                                Thread.sleep(1000);
                                responsecount++;
                            }

                            // After 20 reads without a match, failure is reported with percent
                            // still at 100.
                            if(!Result){
                                if(_onResultListener!=null) _onResultListener.onResult(percent,OTA_RESPONSE_FAILED);
                            }

                        }


                    } catch (IOException e) {
                        // An IOException in this pass is only printed, and the loop goes on.
                        e.printStackTrace();
                    }

                    // 50 ms pause between chunks.
                    Thread.sleep(50);

                }

            }
            else{
                _onResultListener.onResult(percent,OTA_CONNECT_FAILED);
            }

        }
        catch (Exception e){
            // Any other exception, including a missing file or an interrupted sleep, is reported
            // as OTA_CONNECT_FAILED with the progress reached so far.
            if(_onResultListener!=null) _onResultListener.onResult(percent,OTA_CONNECT_FAILED);
        }
    }







    /**
     * Receives progress from 0 to 100 and one of the OTA_ codes.
     */
    public interface OnResultListener{
        void onResult(int percent,int errorCode);
    }

    private OnResultListener _onResultListener = null;

    /**
     * Set this before calling upgradeFirmwareToDevice, since results are delivered only through
     * it.
     */
    public void setOnResultaListener(OnResultListener listener){
        _onResultListener = listener;
    }






}
