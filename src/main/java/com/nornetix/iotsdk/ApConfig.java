/*
 * Drives a Wi-Fi module's built-in web server over HTTP to scan for networks, join a station
 * network, reset the module and read or write its parameters. Each public command picks a URL and
 * form body from the module type string and hands them to get(), which runs an HttpAsyncTask in
 * the background. The reply comes back on the main thread through OnResultListener, tagged with
 * one of the type constants so the caller can tell which command answered. setOnResultListener
 * must be called before any command, because onPostExecute calls the listener without a null
 * check. A scan reply is parsed by decodeSsidFromDevice, which also fills the list that
 * getRssiList returns.
 */
package com.nornetix.iotsdk;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ApConfig {

    /**
     * Signal strengths from the last decodeSsidFromDevice call, index-aligned with the SSID list
     * that call returned.
     */
    private ArrayList<String> rssiList = new ArrayList<String>();

    /**
     * Sent as HTTP Basic credentials on every request; both stay "admin" unless replaced.
     */
    private String _username = "admin";
    private String _password = "admin";
    private String _ip;
    private String _moduleType;
    private OnResultListener _onResultListener;

    /**
     * Codes copied into Response.type so a single listener can tell which command a reply belongs
     * to.
     */
    public static int GET_SSID_FROM_DEVICE = 0;
    public static int CONFIGURE_DEVICE_TO_NETWORK= 1;
    public static int RESET_DEVICE = 2;
    public static int CERTIFICATE_DEVICE = 3;
    public static int GET_PARAMETERS_FORM_DEVICE = 4;
    public static int GET_VERSION_FORM_DEVICE = 5;
    public static int SET_PARAMETERS_FORM_DEVICE = 6;
    public static int FAC_RESET_DEVICE = 7;

    public ApConfig(String ip, String password, String moduleType){

        _ip = ip;
        // Only an exactly empty password keeps the "admin" default; a null password would throw
        // here.
        if(!password.matches("")) {
            _password = password;
        }
        _moduleType = moduleType;

    }

    public void SetPassword(String password){
        _password = password;
    }
    public void SetUsername(String username){
        _username = username;
    }

    /**
     * Form-encodes one value, so "My Net&1" becomes "My+Net%261". If encoding fails, the input is
     * returned unchanged.
     */
    private String urlEncode(String str){
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return str;
    }

    /**
     * What the listener receives. statusCode stays 0 and body stays empty when the request fails
     * before the device answers.
     */
    public class Response{
        public String body = "";
        public int statusCode = 0;
        public int type;
    }

    /**
     * AsyncTask takes only String arguments, so the type code travels as text and doInBackground
     * parses it back.
     */
    private void get(String uri, String params, int type){
        HttpAsyncTask getval = new HttpAsyncTask();
        getval.execute(uri, params, Integer.toString(type));
    }

    public interface OnResultListener {
        void onResult(Response response);
    }

    public void setOnResultListener(OnResultListener l) {
        _onResultListener = l;
    }

    public void getSsidFromDevice(){
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")) {
            get("http://" + _ip + "/scanlist.cgi", "", GET_SSID_FROM_DEVICE);
        } else {
            get("http://" + _ip + "/sta_search.html", "", GET_SSID_FROM_DEVICE);
        }

    }

    /**
     * Splits the page at each entry marker, then looks for SSID and RSSI delimiters in order
     * inside each piece. For example, {"ssid":"Home" ,"rssi":-40} splits into "{" (no quote,
     * skipped) and "Home" ,"rssi":-40}, which yields SSID Home and RSSI -40.
     */
    public ArrayList<String> decodeSsidFromDevice(String body) {
        ArrayList<String> ssids = new ArrayList<String>();
        // Cleared on each call, so the list from getRssiList always matches the latest decode.
        rssiList.clear();

        String targetSplitter;
        String ssidStart;
        String ssidEnd;
        String rssiStart;
        String rssiEnd;

        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")){
            targetSplitter = "\"ssid\":";
            ssidStart = "\"";
            ssidEnd = "\" ,";
            rssiStart = "\"rssi\":";
            rssiEnd = "}";
        } else {
            targetSplitter = "selectedSSIDChange";
            ssidStart = "'";
            ssidEnd = "'";
            // This marker already contains the minus sign, so the captured digits come back
            // unsigned and get "-" added below.
            rssiStart = "<td class=\"tab_r tab_b\">-";
            rssiEnd = "</td>";
        }

        String[] parts = body.split(targetSplitter);
        for(int i = 0; i < parts.length; i++) {
            int startIndex = parts[i].indexOf(ssidStart, 0);
            if(startIndex != -1) {
                int endIndex = parts[i].indexOf(ssidEnd, startIndex + ssidStart.length());
                if(endIndex != -1) {
                    int rssiStartIndex = parts[i].indexOf(rssiStart, endIndex + ssidEnd.length());
                    if(rssiStartIndex != -1) {
                        int rssiEndIndex = parts[i].indexOf(rssiEnd, rssiStartIndex + rssiStart.length());
                        // An entry is added only when all four delimiters are found, which keeps
                        // ssids and rssiList the same length.
                        if(rssiEndIndex != -1) {
                            ssids.add(parts[i].substring(startIndex + ssidStart.length(), endIndex));
                            String rssiu = parts[i].substring(rssiStartIndex + rssiStart.length(), rssiEndIndex);
                            if (rssiu.startsWith("-")){
                                rssiList.add(rssiu);
                            } else {
                                rssiList.add("-" + rssiu);
                            }
                        }
                    }
                }
            }
        }

        return ssids;
    }

    /**
     * Returns the live list, not a copy, so a later decode changes what the caller holds.
     */
    public ArrayList<String> getRssiList(){
        return rssiList;
    }

    public void configureDeviceToNetwork(String ssid, String password){
        String params = "";
        ssid = urlEncode(ssid);
        password = urlEncode(password);
        // After encoding, an empty password still means an open network and selects sec_mode=0
        // without a psk field.
        if(password.toString().equals("")) {
            if (_moduleType.equals("RAK475") || _moduleType.equals("RAK477")) {
                params = "wlan_mode=0&sta_ssid=" + ssid + "&sta_sec_mode=0&sta_dhcp=1";
            } else if (_moduleType.equals("RAK473") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")) {
                params = "net_type=STA&ssid=" + ssid + "&sec_mode=0&dhcp_mode=1";
            } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
                params = "wifi_mode=STA&sta_ssid=" + ssid;
            } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
                params = "net_type=STA&sec_mode=0&dhcp_mode=1&ssid=" + ssid;
            }
        } else {
            if (_moduleType.equals("RAK475") || _moduleType.equals("RAK477")) {
                params = "wlan_mode=0&sta_ssid=" + ssid + "&sta_sec_mode=1&sta_psk=" + password + "&sta_dhcp=1";
            } else if (_moduleType.equals("RAK473") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")) {
                params = "net_type=STA&ssid=" + ssid + "&sec_mode=1&psk=" + password + "&dhcp_mode=1";
            } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
                params = "wifi_mode=STA&sta_ssid=" + ssid + "&sta_psk=" + password;
            } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
                params = "net_type=STA&sec_mode=1&dhcp_mode=1&ssid=" + ssid + "&psk=" + password;
            }
        }

        // For a type that matches no branch above, params stays empty, so the request goes out as
        // a GET.
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")) {
            get("http://" + _ip + "/parameter.cgi", params, CONFIGURE_DEVICE_TO_NETWORK);
        } else {
            get("http://" + _ip + "/save_success.html", params, CONFIGURE_DEVICE_TO_NETWORK);
        }
    }

    /**
     * RAK413 and RAK423 send module_cmd=finish instead of reset. Any other type sends nothing, and
     * the listener never fires.
     */
    public void resetDevice(){
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")){
            get("http://" + _ip + "/manage.cgi", "module_cmd=reset", RESET_DEVICE);
        } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
            get("http://" + _ip + "/reset_success.html", "module_cmd=reset", RESET_DEVICE);
        } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
            get("http://" + _ip + "/finish_success.html", "module_cmd=finish", RESET_DEVICE);
        }
    }

    // Only the RAK473/475/476/477 modules support the following commands
    public void facResetDevice(){
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")){
            get("http://" + _ip + "/manage.cgi", "module_cmd=restore", FAC_RESET_DEVICE);
        } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
        } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
        }
    }

    /**
     * Fetches the root page with the current credentials; the listener gets the status code and
     * body. For other module types nothing is sent.
     */
    public void certificateDevice(){
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")){
            get("http://" + _ip + "/", "", CERTIFICATE_DEVICE);
        } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
        } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
        }
    }

    public void getParameters() {
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")){
            get("http://" + _ip + "/parameter.cgi", "", GET_PARAMETERS_FORM_DEVICE);
        } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
        } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
        }
    }

    public void getVersion() {
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")){
            get("http://" + _ip + "/info.cgi", "", GET_VERSION_FORM_DEVICE);
        } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
        } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
        }
    }

    /**
     * params is sent exactly as given, so the caller must form-encode it. An empty string turns
     * the request into a GET, the same as getParameters.
     */
    public void setParameters(String params) {
        if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")){
            get("http://" + _ip + "/parameter.cgi", params, SET_PARAMETERS_FORM_DEVICE);
        } else if (_moduleType.equals("RAK415") || _moduleType.equals("RAK425")) {
        } else if (_moduleType.equals("RAK413") || _moduleType.equals("RAK423")) {
        }
    }

    // Sends the request on a background thread; a non-empty params string turns it into a POST
    class HttpAsyncTask extends AsyncTask<String, Void, Response> {
        final String METHOD_GET = "GET";
        final String METHOD_POST = "POST";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Response doInBackground(String... params) {
            // Argument order fixed by get(): URL, form body, type code.
            String reqUrl = params[0];
            String reqParams = params[1];
            int type = Integer.parseInt(params[2]);
            String method = METHOD_GET;
            Response httpResponse = new Response();
            httpResponse.type = type;

            if(!reqParams.equals("")) {
                method = METHOD_POST;
            }

            try {
                URL url = new URL(reqUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Encoded with the platform default charset; URL-encoded params are plain ASCII,
                // so the byte count equals the character count.
                byte[] reqParamsByte = reqParams.getBytes();

                String auth = _username + ":" + _password;
                // NO_WRAP keeps the Base64 text on one line; a line break would corrupt the
                // header.
                String authHeader = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

                conn.setDoInput(true);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("connection", "close");
                conn.setRequestProperty("Authorization", authHeader);

                if(method.equals(METHOD_POST)) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Length", String.valueOf(reqParamsByte.length));

                } else {
                    conn.setDoOutput(false);
                }

                // The method, timeouts and headers must all be set before connect(); later changes
                // are rejected.
                conn.setRequestMethod(method);
                // A connect timeout of 5 s and a read timeout of 15 s bound how long the task can
                // wait before the listener fires.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(15000);
                conn.connect();

                if(method.equals(METHOD_POST)) {
                    // The body is written after connect() and before the status is read, since
                    // reading the status completes the request.
                    OutputStream output = conn.getOutputStream();
                    output.write(reqParamsByte);
                    output.flush();
                    output.close();
                }

                // Read before the body, so the code is recorded even when getInputStream throws
                // for an error status and the body stays empty.
                httpResponse.statusCode = conn.getResponseCode();

                InputStream responseStream = conn.getInputStream();
                BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(responseStream));

                String line;
                // readLine strips line breaks, so the lines are joined with no separator between
                // them.
                while((line = responseStreamReader.readLine()) != null)
                {
                    httpResponse.body += line;
                }

                Log.d("body", httpResponse.body);

            } catch (Exception e) {
                // Every failure is only logged; the partly filled Response is still returned and
                // delivered.
                Log.e("error", e.toString());
            }

            return httpResponse;
        }

        @Override
        protected void onPostExecute(Response result) {
            // Runs on the main thread, so the listener may update UI directly.
            _onResultListener.onResult(result);
        }
    }
}
