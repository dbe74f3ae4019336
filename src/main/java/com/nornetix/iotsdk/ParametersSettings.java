/*
 * Sends configuration commands to a wireless module and turns each reply into one callback
 * carrying a result code, a message or payload, and a command code. The module type string given
 * to the constructor picks the transport once: an ApConfig object for one group of types, or a UDP
 * SocketControl using a framed, XOR-checked binary protocol for another. Each public command
 * records itself in _cmdType before sending, and the UDP path arms a one-shot timer that reports a
 * failure for that command if no reply arrives first. The parameter-setting methods read, and
 * temporarily rewrite, shared static ModuleParameters fields.
 */
package com.nornetix.iotsdk;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 参数设置功能
 */

public class ParametersSettings
{
    /**
     * Passed to SocketControl as the first port argument after the IP, with searchsrcport (55556)
     * as the second; both are fixed, so every UDP command in this class uses the same port pair.
     */
    private int searchdesport = 55555;
    private int searchsrcport = 55556;
    /**
     * Created only by SocketInit and released only by Close; Send_Cmd closes it and sends again on
     * the same object for each command, and both the receive handler and the timeout close it once
     * a command has finished.
     */
    private SocketControl socketControl = null;
    /**
     * Created by ApConfigInit, either from the constructor for the first module group or lazily by
     * getSsidFromDevice; once set it is never replaced.
     */
    private ApConfig apConfig = null;
    /**
     * Initial password handed to the ApConfig constructor; Certificate later passes new
     * credentials to the ApConfig object through SetUsername and SetPassword.
     */
    private String _password = "admin";
    /**
     * Zero-length payload for commands that carry no data, so Send_Cmd produces a bare 7-byte
     * frame (6-byte header plus checksum byte).
     */
    private byte[] empty = new byte[0];
    private String _ip;
    /**
     * Compared with exact, case-sensitive equals against two fixed groups of type strings, in the
     * constructor and in every command; a null value makes the constructor throw
     * NullPointerException.
     */
    private String _moduleType;
    /**
     * Receives every result. The UDP receive handler checks it for null, but the ApConfig result
     * handler, the connection-state handler and the timeout call it directly, so it should be set
     * before any command is sent.
     */
    private OnRecvDataListener _onRecvDataListener = null;

    /**
     * Result codes passed as the first callback argument: 200 for success, 0 for a failed command,
     * and -1 only when the UDP connection-state handler sees a false state.
     */
    public static int RESULT_ERROR_CODE = 0;
    public static int RESULT_RIGHT_CODE = 200;
    public static int RESULT_CONNECT_ERROR_CODE = -1;


    //命令相关业务码
    public static int CERTIFICATE_CMD = 0x00;
    /**
     * Command codes passed as the third callback argument and stored in _cmdType; they name the
     * request, not the byte sent on the wire, e.g. GET_VERSION_CMD is 0x01 while Send_Cmd sends
     * 0x06 for a version request.
     */
    public static int GET_VERSION_CMD = 0x01;
    public static int GET_PARAMETERS_CMD = 0x02;
    public static int SET_PARAMETERS_CMD = 0x03;
    public static int RESET_CMD = 0x04;
    public static int FAC_RESET_CMD = 0x05;
    public static int GET_SSID_FROM_DEVICE = 0x06;

    /**超时时间**/
    private long _timeout = 5000;
    /**
     * Command most recently issued by a public method; the timeout, the connect-error report and
     * the unknown-data reports tag their callback with it, so a command started before the
     * previous one finishes takes over those reports.
     */
    private int _cmdType;
    /**
     * Timer and task exist together only while a UDP command waits for its reply; StopTimer clears
     * both, and StartTimer always clears any previous pair before creating a new one.
     */
    private Timer _timer = null;
    private TimerTask _timerTask = null;

    //参数设置类型
    public static int SET_PARAMETERS_MODE = 0;
    /**
     * Section selectors for SetParameters(int); only the first module group consults them, each
     * choosing which set of ModuleParameters keys goes into one request.
     */
    public static int SET_PARAMETERS_AP = 1;
    public static int SET_PARAMETERS_STA = 2;
    public static int SET_PARAMETERS_UART = 3;
    public static int SET_PARAMETERS_SOCKET = 4;
    public static int SET_PARAMETERS_USER = 5;

    /**
     * Picks the transport once. Because the group tests use exact string matches, a type outside
     * both groups leaves apConfig and socketControl null, after which every command method only
     * updates _cmdType, apart from getSsidFromDevice, which builds an ApConfig itself.
     */
    public ParametersSettings(String ip,String moduleType){
        this._ip = ip;
        this._moduleType = moduleType;

        // The same two condition lists are repeated in every command method, so supporting another
        // module type means adding it to each of them.
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
        || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){
            ApConfigInit();
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            SocketInit();
        }
    }

    /**
     * Callback for every outcome: error is one of the RESULT_ codes, data is a message or the
     * decoded payload, and cmd is one of the *_CMD codes, or _cmdType when the reply could not be
     * matched to a command.
     */
    public interface OnRecvDataListener{
        void onRecvData(int error, String data, int cmd);
    }

    public void setOnRecvDataListener(OnRecvDataListener onRecvDataListener)
    {
        this._onRecvDataListener = onRecvDataListener;
    }

    /**
     * Builds the ApConfig once and wires its result handler, which turns each response into
     * exactly one onRecvData call: status 200 selects the success message or payload for the
     * response type, any other status the matching failure message. No timer is armed on this
     * path.
     */
    private void ApConfigInit(){
        if(apConfig == null){
            apConfig = new ApConfig(_ip, _password,_moduleType);
            apConfig.setOnResultListener(new ApConfig.OnResultListener() {
                @Override
                public void onResult(ApConfig.Response response) {
                    // Only an exact 200 status counts as success; the response type, not _cmdType,
                    // decides which command the result is reported for, except for unrecognised
                    // types.
                    if(response.statusCode == 200){
                        if(response.type == ApConfig.CERTIFICATE_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Certificate success",CERTIFICATE_CMD);
                        }else if(response.type == ApConfig.GET_VERSION_FORM_DEVICE){
                            String version="";
                            // Extracts the value between "module_version=" and the next "&"; e.g.
                            // body "a=1&module_version=2.1&b=3" gives "2.1". If the key is
                            // missing, or it is the last pair with no "&" after it, version keeps
                            // its initial value and is still reported with RESULT_RIGHT_CODE.
                            int start=response.body.indexOf("module_version=", 0);
                            if(start!=-1)
                            {
                                int end = response.body.indexOf("&",start+"module_version=".length());
                                if(end!=-1) {
                                    version = response.body.substring(start + "module_version=".length(), end);
                                }
                            }
                            _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE, version, GET_VERSION_CMD);
                        }else if(response.type == ApConfig.GET_PARAMETERS_FORM_DEVICE){
                            // The raw response body is passed through unparsed; the caller decodes
                            // the key/value text.
                            _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,response.body,GET_PARAMETERS_CMD);
                        }else if(response.type == ApConfig.SET_PARAMETERS_FORM_DEVICE){
                            // Success requires the body to equal exactly result="0", quotes
                            // included; any other body, even with status 200, is reported as a
                            // failed set.
                            if(response.body.equals("result=\"0\"")){
                                _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Set parameters success, be valid after reset module",SET_PARAMETERS_CMD);
                            }else {
                                _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Set parameters failed",SET_PARAMETERS_CMD);
                            }

                        }else if(response.type == ApConfig.RESET_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Reset success",RESET_CMD);
                        }else if(response.type == ApConfig.FAC_RESET_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Factory reset success",FAC_RESET_CMD);
                        }else if(response.type == ApConfig.GET_SSID_FROM_DEVICE){
                            // The raw body goes to the caller unchanged; decodeSsidFromDevice
                            // accepts such a string and hands it to the ApConfig decoder.
                            _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,response.body,GET_SSID_FROM_DEVICE);
                        }else{
                            // A response type not listed above is reported against the last
                            // command issued.
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Unknown receive data",_cmdType);
                        }

                    }else{
                        if(response.type == ApConfig.CERTIFICATE_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Certificate failed",CERTIFICATE_CMD);
                        }else if(response.type == ApConfig.GET_VERSION_FORM_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Get version failed",GET_VERSION_CMD);
                        }else if(response.type == ApConfig.GET_PARAMETERS_FORM_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Get parameters failed",GET_PARAMETERS_CMD);
                        }else if(response.type == ApConfig.SET_PARAMETERS_FORM_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Set parameters failed",SET_PARAMETERS_CMD);
                        }else if(response.type == ApConfig.RESET_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Reset failed",RESET_CMD);
                        }else if(response.type == ApConfig.FAC_RESET_DEVICE){
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Factory reset failed",FAC_RESET_CMD);
                        }else if(response.type == ApConfig.GET_SSID_FROM_DEVICE) {
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Search network failed",GET_SSID_FROM_DEVICE);
                        } else{
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Unknown receive data",_cmdType);
                        }

                    }
                }
            });
        }
    }
    /**
     * Builds the UDP SocketControl once and installs two handlers: a connection-state handler that
     * reports RESULT_CONNECT_ERROR_CODE when the state is false, and a receive handler that checks
     * and decodes reply frames.
     */
    private void SocketInit(){

        if(socketControl == null){
            socketControl = new SocketControl(_ip,searchdesport,searchsrcport,SocketControl.UDP);
            socketControl.setOnConnectStateListener(new SocketControl.OnConnectStateListener() {
                @Override
                public void OnConnectState(boolean state) {
                    if(!state){
                        // The timer is not stopped here, so the command's timeout stays pending
                        // after this report.
                        _onRecvDataListener.onRecvData(RESULT_CONNECT_ERROR_CODE,"Connect error",_cmdType);
                    }
                }
            });
            socketControl.setOnRecvUDPDataListener(new SocketControl.OnRecvUDPDataListener() {
                @Override
                public void onRecvUDPData(byte[] data, int len) {
                    //关闭socket，停止计数器
                    if(socketControl != null){
                        socketControl.SocketClose();
                    }
                    // Cancelling the timer before any callback removes the pending timeout for a
                    // command that already got a reply; this happens even when no listener is set.
                    StopTimer();
                    if(_onRecvDataListener == null){
                        return;
                    }
                    // The checksum is verified by Xor before the first byte is read; a receive
                    // with len 0 goes straight to the unknown-data report tagged with _cmdType.
                    if(len>0){
                        if(Xor(data, len)){
                            if (data[0] == 0x0f) // 鉴权操作返回
                            {
                                // The status byte sits at offset 4 of the header and 0 means
                                // accepted; a frame of 4 bytes or fewer has no status byte and
                                // counts as a failure.
                                if (len > 4 && data[4] == 0)
                                    _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Certificate success",CERTIFICATE_CMD);
                                else
                                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Certificate failed",CERTIFICATE_CMD);
                            }
                            else if (data[0] == 0x06) // 获取模块版本
                            {
                                String version = "";
                                int length;
                                if (len < 4) {
                                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Get version failed",GET_VERSION_CMD);
                                    return;
                                }
                                // Bytes 2 and 3 hold the payload length little-endian; the version
                                // text starts 15 bytes into the payload (offset 6 + 15 = 21) and
                                // runs to its end. Example: data[2] = 25, data[3] = 0 gives length
                                // 10, read from data[21] to data[30], with the checksum at
                                // data[31].
                                length  =  (data[2] & 0xff) + (data[3] & 0xff) * 256 -15;
                                // Rejects a negative length or one that would read past the
                                // received bytes or the array, so a short or inconsistent frame
                                // reports failure instead of throwing.
                                if (length < 0 || 21 + length > len || 21 + length > data.length) {
                                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Get version failed",GET_VERSION_CMD);
                                    return;
                                }
                                byte[] buffer = new byte[length];
                                int i;
                                for(i=0;i<buffer.length;i++)
                                {
                                    // The bounds check above keeps data[21 + length - 1] inside
                                    // both len and the array for every index this loop reads.
                                    buffer[i] = data[21+i];
                                }
                                // Decoded with the platform default charset, unlike the parameter
                                // reply below, which uses gb2312.
                                version = new String(buffer);
                                _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,version,GET_VERSION_CMD);
                            }
                            else if (data[0] == 0x03) // 获取配置参数
                            {
                                String getParamsStr = "";
                                // At least the 6-byte header and the checksum byte must be
                                // present, and len must not exceed the array, before the copy
                                // below.
                                if (len < 7 || len > data.length) {
                                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Get parameters failed",GET_PARAMETERS_CMD);
                                    return;
                                }
                                byte[] buffer = new byte[len-7];//去掉6字节头和1字节校验
                                // Copies the bytes between header and checksum: for len 50,
                                // indices 6 to 48 become a 43-byte buffer and data[49], the
                                // checksum, is left out. The length comes from len, not from the
                                // header's length field.
                                System.arraycopy(data, 6, buffer, 0, buffer.length);
                                try {
                                    // gb2312 is also the charset used to encode outgoing parameter
                                    // strings, so setting and reading parameters use the same text
                                    // encoding.
                                    getParamsStr = new String(buffer, "gb2312");
                                    _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE, getParamsStr, GET_PARAMETERS_CMD);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Certificate failed",GET_PARAMETERS_CMD);

                                }
                            }
                            else if (data[0] == 0x05) // 设置配置参数 需要重启模块后才能生效
                            {
                                // Only the command byte is checked for set, reset and
                                // factory-reset replies; their payload is not read. A checksummed
                                // frame whose first byte matches none of these branches produces
                                // no callback at all.
                                _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Set parameters success, be valid after reset module",SET_PARAMETERS_CMD);
                            }
                            else if (data[0] == 0x01) // 重启模块
                            {
                                _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Reset success",RESET_CMD);
                            }
                            else if (data[0] == 0x02) // 恢复出厂设置
                            {
                                _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Factory reset success",FAC_RESET_CMD);
                            }
                        }
                        else{
                            // A frame whose last byte is not the XOR of the others is reported
                            // against _cmdType without looking at its command byte.
                            _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Check sum error",_cmdType);
                        }
                    }else {
                        _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Unknown receive data",_cmdType);
                    }
                }
            });
        }
    }
    /**
     * Arms a one-shot timeout of _timeout ms (5000) for the current UDP command. Calling StopTimer
     * first keeps at most one pending task, so a new command replaces the previous command's
     * timeout rather than adding another.
     */
    private void StartTimer()
    {
        StopTimer();

        _timer = new Timer();
        _timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the Timer's own thread: closes the socket, then reports the failure
                // message for whichever command _cmdType holds when the timer fires.
                if(socketControl != null){
                    socketControl.SocketClose();
                }
                if(_cmdType == CERTIFICATE_CMD)
                     _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Certificate failed",CERTIFICATE_CMD);
                else if(_cmdType == GET_VERSION_CMD)
                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Get version failed",GET_VERSION_CMD);
                else if(_cmdType == GET_PARAMETERS_CMD)
                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Get parameters failed",GET_PARAMETERS_CMD);
                else if(_cmdType == SET_PARAMETERS_CMD)
                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Set parameters failed",SET_PARAMETERS_CMD);
                else if(_cmdType == RESET_CMD)
                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Reset failed",RESET_CMD);
                else if(_cmdType == FAC_RESET_CMD)
                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Factory reset failed",FAC_RESET_CMD);
                else if(_cmdType == ApConfig.GET_SSID_FROM_DEVICE)
                    _onRecvDataListener.onRecvData(RESULT_RIGHT_CODE,"Search network failed",GET_SSID_FROM_DEVICE);
                else
                    _onRecvDataListener.onRecvData(RESULT_ERROR_CODE,"Unknown receive data",_cmdType);
                // Clears both fields so a later StopTimer call has nothing to cancel; cancelling a
                // Timer from inside its own running task lets this task finish and ends that
                // timer's thread.
                StopTimer();
            }
        };
        // schedule with a single delay runs the task once; it is never repeated.
        _timer.schedule(_timerTask, _timeout);
    }
    /**
     * The guard tests _timer alone, relying on StartTimer always setting _timer and _timerTask
     * together; with no timer pending the call does nothing.
     */
    private void StopTimer()
    {
        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
            _timerTask.cancel();
            _timerTask = null;
        }
    }

    /**
     * Checks the supplied credentials. The first group sets them on the ApConfig before
     * certificateDevice; the second sends command byte 0x0f with
     * "user_name=<name>&user_password=<password>" encoded by getBytes() in the platform default
     * charset. Values are concatenated as given, so an "&" or "=" inside them becomes part of the
     * key/value text.
     */
    public void Certificate(String userName,String userPassword){
        _cmdType = CERTIFICATE_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){
            if(apConfig != null){
                apConfig.SetUsername(userName);
                apConfig.SetPassword(userPassword);
                apConfig.certificateDevice();
            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            Send_Cmd((byte)0x0f,("user_name=" + userName + "&user_password=" + userPassword).getBytes());
        }

    }
    /**
     * Requests the module version: the first group through ApConfig.getVersion, the second with
     * command byte 0x06 and an empty payload, whose frame is [0x06, 0, 0, 0, 0, 0, 0x06] because
     * the XOR of a lone command byte among zeros is that byte itself.
     */
    public void GetVersion(){
        _cmdType = GET_VERSION_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){

            if(apConfig != null){
                apConfig.getVersion();
            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            Send_Cmd((byte)0x06, empty);
        }
    }
    /**
     * Requests the current configuration; on the UDP path command byte 0x03 is sent and the reply
     * text arrives in the GET_PARAMETERS_CMD callback, decoded as gb2312.
     */
    public void GetParameters(){
        _cmdType = GET_PARAMETERS_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){

            if(apConfig != null){
                apConfig.getParameters();
            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            Send_Cmd((byte)0x03, empty);
        }
    }
    /**
     * Sends a caller-built configuration string unchanged. The UDP path encodes it as gb2312 for
     * command byte 0x05; if that charset is unavailable, the stack trace is printed and no frame,
     * timer or callback follows.
     */
    public void SetParameters(String parameters){
        _cmdType = SET_PARAMETERS_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){
            if(apConfig != null){
                apConfig.setParameters(parameters);
            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            try {
                Send_Cmd((byte)0x05, parameters.getBytes("gb2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Writes one section, chosen by type, for the first group, or the whole configuration for the
     * second. It reads the static ModuleParameters fields, whose mode and socket-type values may
     * hold text ("STA", "tcp") or numeric codes; the first group rewrites them to codes before
     * building the request, and every path maps codes back to text at the end.
     */
    public void SetParameters(int type){
        _cmdType = SET_PARAMETERS_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){
            if(apConfig != null){
                // Text-to-code mapping: wlan mode STA/AP/AP+STA become 0/1/2, power mode full/save
                // become 0/1, socket types tcp/ltcp/udp/ludp become 0/1/2/3. Values already
                // numeric or outside these lists are left unchanged. These writes change shared
                // static fields, visible to any other reader until the mapping back below.
                if(ModuleParameters.wlan_mode_value.equals("STA")){
                    ModuleParameters.wlan_mode_value = "0";
                }else if(ModuleParameters.wlan_mode_value.equals("AP")){
                    ModuleParameters.wlan_mode_value = "1";
                }else if(ModuleParameters.wlan_mode_value.equals("AP+STA")){
                    ModuleParameters.wlan_mode_value = "2";
                }
                if(ModuleParameters.power_mode_value.equals("full")){
                    ModuleParameters.power_mode_value = "0";
                }else if(ModuleParameters.power_mode_value.equals("save")){
                    ModuleParameters.power_mode_value = "1";
                }
                if(ModuleParameters.socketA_type_value.equals("tcp")){
                    ModuleParameters.socketA_type_value = "0";
                }else if(ModuleParameters.socketA_type_value.equals("ltcp")){
                    ModuleParameters.socketA_type_value = "1";
                }else if(ModuleParameters.socketA_type_value.equals("udp")){
                    ModuleParameters.socketA_type_value = "2";
                }else if(ModuleParameters.socketA_type_value.equals("ludp")){
                    ModuleParameters.socketA_type_value = "3";
                }
                if(ModuleParameters.socketB_type_value.equals("tcp")){
                    ModuleParameters.socketB_type_value = "0";
                }else if(ModuleParameters.socketB_type_value.equals("ltcp")){
                    ModuleParameters.socketB_type_value = "1";
                }else if(ModuleParameters.socketB_type_value.equals("udp")){
                    ModuleParameters.socketB_type_value = "2";
                }else if(ModuleParameters.socketB_type_value.equals("ludp")){
                    ModuleParameters.socketB_type_value = "3";
                }

                // Each section is key+value pairs joined by "&", the keys also coming from
                // ModuleParameters. Example for MODE: wlan mode "AP" became "1" above, so the
                // string is wlan_mode + "1" + "&" + power_mode + power value. A type outside the
                // six selectors sends nothing, but the mapping back below still runs.
                if(type == SET_PARAMETERS_MODE){
                    String parameter = ModuleParameters.wlan_mode + ModuleParameters.wlan_mode_value
                                        + "&" + ModuleParameters.power_mode + ModuleParameters.power_mode_value;
                    apConfig.setParameters(parameter);
                }else if(type == SET_PARAMETERS_AP){
                    String parameter = ModuleParameters.ap_ssid + ModuleParameters.ap_ssid_value + "&"
                                        + ModuleParameters.ap_psk + ModuleParameters.ap_psk_value + "&"
                                        + ModuleParameters.ap_bdcast + ModuleParameters.ap_bdcast_value + "&"
                                        + ModuleParameters.ap_sec_mode + ModuleParameters.ap_sec_mode_value + "&"
                                        + ModuleParameters.ap_max_clts + ModuleParameters.ap_max_clts_value + "&"
                                        + ModuleParameters.ap_channel + ModuleParameters.ap_channel_value + "&"
                                        + ModuleParameters.ap_ip + ModuleParameters.ap_ip_value;
                    apConfig.setParameters(parameter);
                }else if(type == SET_PARAMETERS_STA){
                    String parameter = ModuleParameters.sta_ssid + ModuleParameters.sta_ssid_value + "&"
                                        + ModuleParameters.sta_psk + ModuleParameters.sta_psk_value + "&"
                                        + ModuleParameters.sta_sec_mode + ModuleParameters.sta_sec_mode_value + "&"
                                        + ModuleParameters.sta_dhcp + ModuleParameters.sta_dhcp_value + "&"
                                        + ModuleParameters.sta_ip + ModuleParameters.sta_ip_value + "&"
                                        + ModuleParameters.sta_netmask + ModuleParameters.sta_netmask_value + "&"
                                        + ModuleParameters.sta_gateway + ModuleParameters.sta_gateway_value + "&"
                                        + ModuleParameters.sta_dns1 + ModuleParameters.sta_dns1_value + "&"
                                        + ModuleParameters.sta_dns2 + ModuleParameters.sta_dns2_value;
                    apConfig.setParameters(parameter);
                }else if(type == SET_PARAMETERS_UART){
                    String parameter = ModuleParameters.uart_baudrate + ModuleParameters.uart_baudrate_value + "&"
                                        + ModuleParameters.uart_datalen + ModuleParameters.uart_datalen_value + "&"
                                        + ModuleParameters.uart_parity_en + ModuleParameters.uart_parity_en_value + "&"
                                        + ModuleParameters.uart_stoplen + ModuleParameters.uart_stoplen_value + "&"
                                        + ModuleParameters.uart_timeout + ModuleParameters.uart_timeout_value + "&"
                                        + ModuleParameters.uart_recvlenout + ModuleParameters.uart_recvlenout_value+ "&"
                                        + ModuleParameters.uart_rtscts_en + ModuleParameters.uart_rtscts_en_value;
                    apConfig.setParameters(parameter);
                }else if(type == SET_PARAMETERS_SOCKET) {
                    String parameter;
                    // A socket_multi_en_value of exactly "0" sends only socket A's seven fields
                    // after the multi flag; any other value also appends socket B's seven.
                    if (ModuleParameters.socket_multi_en_value.equals("0")) {
                        parameter = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                                + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value + "&"
                                + ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value + "&"
                                + ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value + "&"
                                + ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value + "&"
                                + ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value + "&"
                                + ModuleParameters.socketA_max_clts + ModuleParameters.socketA_max_clts_value + "&"
                                + ModuleParameters.socketA_tcp_reconval + ModuleParameters.socketA_tcp_reconval_value;
                    } else {
                        parameter = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                                + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value + "&"
                                + ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value + "&"
                                + ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value + "&"
                                + ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value + "&"
                                + ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value + "&"
                                + ModuleParameters.socketA_max_clts + ModuleParameters.socketA_max_clts_value + "&"
                                + ModuleParameters.socketA_tcp_reconval + ModuleParameters.socketA_tcp_reconval_value + "&"
                                + ModuleParameters.socketB_type + ModuleParameters.socketB_type_value + "&"
                                + ModuleParameters.socketB_destip + ModuleParameters.socketB_destip_value + "&"
                                + ModuleParameters.socketB_destport + ModuleParameters.socketB_destport_value + "&"
                                + ModuleParameters.socketB_localport + ModuleParameters.socketB_localport_value + "&"
                                + ModuleParameters.socketB_tcp_timeout + ModuleParameters.socketB_tcp_timeout_value  + "&"
                                + ModuleParameters.socketB_max_clts + ModuleParameters.socketB_max_clts_value  + "&"
                                + ModuleParameters.socketB_tcp_reconval + ModuleParameters.socketB_tcp_reconval_value ;
                    }
                    apConfig.setParameters(parameter);
                }else if(type == SET_PARAMETERS_USER) {
                    String parameter = ModuleParameters.user_name + ModuleParameters.user_name_value + "&"
                            + ModuleParameters.user_password + ModuleParameters.user_password_value + "&"
                            + ModuleParameters.module_name + ModuleParameters.module_name_value + "&"
                            + ModuleParameters.module_group + ModuleParameters.module_group_value;
                    apConfig.setParameters(parameter);
                }

            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            // The UDP path ignores type and always sends the full configuration with command byte
            // 0x05, gb2312-encoded. It skips the text-to-code step, so mode and socket-type values
            // go out in whatever form they are stored. Its key fields differ from the first
            // group's (wifi_mode, ap_bdcast_en, ap_secu_en, ap_ipaddr, sta_dhcp_en,
            // sta_dnssever1/2) and it leaves out ap_max_clts.
            try {
                String socketConfig;
                // Single-socket mode sends socket A's type, destination address and port, local
                // port and TCP timeout; multi-socket mode adds the same five fields for socket B.
                // Neither form includes max_clts or tcp_reconval here.
                if(ModuleParameters.socket_multi_en_value.equals("0")){
                    socketConfig = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                            + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value +"&" +
                            ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value+"&" +
                            ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value+"&" +
                            ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value+"&" +
                            ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value;
                }else{
                    socketConfig = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                            + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value +"&" +
                            ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value+"&" +
                            ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value+"&" +
                            ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value+"&" +
                            ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value+"&" +
                            ModuleParameters.socketB_type + ModuleParameters.socketB_type_value+"&" +
                            ModuleParameters.socketB_destip + ModuleParameters.socketB_destip_value+"&" +
                            ModuleParameters.socketB_destport + ModuleParameters.socketB_destport_value+"&" +
                            ModuleParameters.socketB_localport + ModuleParameters.socketB_localport_value+"&" +
                            ModuleParameters.socketB_tcp_timeout + ModuleParameters.socketB_tcp_timeout_value ;
                }
                // Sections follow a fixed order: mode and power, AP, station, UART, sockets, then
                // user and module naming, every pair written as key+value and separated by "&".
                String config =
                        ModuleParameters.wifi_mode+ModuleParameters.wlan_mode_value+"&" +
                        ModuleParameters.power_mode+ModuleParameters.power_mode_value+"&" +
                        ModuleParameters.ap_ssid+ModuleParameters.ap_ssid_value+"&" +
                        ModuleParameters.ap_psk+ModuleParameters.ap_psk_value+"&" +
                        ModuleParameters.ap_bdcast_en+ModuleParameters.ap_bdcast_value+"&" +
                        ModuleParameters.ap_secu_en+ModuleParameters.ap_sec_mode_value+"&" +
                        ModuleParameters.ap_channel+ModuleParameters.ap_channel_value+"&" +
                        ModuleParameters.ap_ipaddr+ModuleParameters.ap_ip_value+"&" +

                        ModuleParameters.sta_ssid+ModuleParameters.sta_ssid_value+"&" +
                        ModuleParameters.sta_psk+ModuleParameters.sta_psk_value+"&" +
                        ModuleParameters.sta_secu_en+ModuleParameters.sta_sec_mode_value+"&" +
                        ModuleParameters.sta_dhcp_en+ModuleParameters.sta_dhcp_value+"&" +
                        ModuleParameters.sta_ipaddr+ModuleParameters.sta_ip_value+"&" +
                        ModuleParameters.sta_netmask+ModuleParameters.sta_netmask_value+"&" +
                        ModuleParameters.sta_gateway+ModuleParameters.sta_gateway_value+"&" +
                        ModuleParameters.sta_dnssever1+ModuleParameters.sta_dns1_value+"&" +
                        ModuleParameters.sta_dnssever2+ModuleParameters.sta_dns2_value+"&" +

                        ModuleParameters.uart_baudrate+ModuleParameters.uart_baudrate_value+"&" +
                        ModuleParameters.uart_datalen+ModuleParameters.uart_datalen_value+"&" +
                        ModuleParameters.uart_parity_en+ModuleParameters.uart_parity_en_value+"&" +
                        ModuleParameters.uart_stoplen+ModuleParameters.uart_stoplen_value+"&" +
                        ModuleParameters.uart_timeout+ModuleParameters.uart_timeout_value+"&" +
                        ModuleParameters.uart_recvlenout+ModuleParameters.uart_recvlenout_value+"&" +
                        ModuleParameters.uart_rtscts_en+ModuleParameters.uart_rtscts_en_value+"&" +

                        socketConfig +"&" +
                        ModuleParameters.user_name+ModuleParameters.user_name_value+"&" +
                        ModuleParameters.user_password+ModuleParameters.user_password_value+"&" +
                        ModuleParameters.module_name+ModuleParameters.module_name_value+"&" +
                        ModuleParameters.module_group+ModuleParameters.module_group_value;
                // Encoding happens before Send_Cmd, so an unsupported charset means no frame is
                // sent and no timer is armed.
                Send_Cmd((byte)0x05, config.getBytes("gb2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Code-to-text mapping back: 0/1/2 become STA/AP/AP+STA, 0/1 become full/save, 0 to 3
        // become tcp/ltcp/udp/ludp. It runs for every module type, so a field that held a code on
        // entry ends up holding text.
        if(ModuleParameters.wlan_mode_value.equals("0")){
            ModuleParameters.wlan_mode_value = "STA";
        }else if(ModuleParameters.wlan_mode_value.equals("1")){
            ModuleParameters.wlan_mode_value = "AP";
        }else if(ModuleParameters.wlan_mode_value.equals("2")){
            ModuleParameters.wlan_mode_value = "AP+STA";
        }
        if(ModuleParameters.power_mode_value.equals("0")){
            ModuleParameters.power_mode_value = "full";
        }else if(ModuleParameters.power_mode_value.equals("1")){
            ModuleParameters.power_mode_value = "save";
        }
        if(ModuleParameters.socketA_type_value.equals("0")){
            ModuleParameters.socketA_type_value = "tcp";
        }else if(ModuleParameters.socketA_type_value.equals("1")){
            ModuleParameters.socketA_type_value = "ltcp";
        }else if(ModuleParameters.socketA_type_value.equals("2")){
            ModuleParameters.socketA_type_value = "udp";
        }else if(ModuleParameters.socketA_type_value.equals("3")){
            ModuleParameters.socketA_type_value = "ludp";
        }
        if(ModuleParameters.socketB_type_value.equals("0")){
            ModuleParameters.socketB_type_value = "tcp";
        }else if(ModuleParameters.socketB_type_value.equals("1")){
            ModuleParameters.socketB_type_value = "ltcp";
        }else if(ModuleParameters.socketB_type_value.equals("2")){
            ModuleParameters.socketB_type_value = "udp";
        }else if(ModuleParameters.socketB_type_value.equals("3")){
            ModuleParameters.socketB_type_value = "ludp";
        }
    }
    /**
     * Sends the entire configuration in one request for either group, using the same static fields
     * and the same text-to-code and code-to-text steps as SetParameters(int).
     */
    public void SetParameters(){
        _cmdType = SET_PARAMETERS_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){
            if(apConfig != null){
                if(ModuleParameters.wlan_mode_value.equals("STA")){
                    ModuleParameters.wlan_mode_value = "0";
                }else if(ModuleParameters.wlan_mode_value.equals("AP")){
                    ModuleParameters.wlan_mode_value = "1";
                }else if(ModuleParameters.wlan_mode_value.equals("AP+STA")){
                    ModuleParameters.wlan_mode_value = "2";
                }
                if(ModuleParameters.power_mode_value.equals("full")){
                    ModuleParameters.power_mode_value = "0";
                }else if(ModuleParameters.power_mode_value.equals("save")){
                    ModuleParameters.power_mode_value = "1";
                }
                if(ModuleParameters.socketA_type_value.equals("tcp")){
                    ModuleParameters.socketA_type_value = "0";
                }else if(ModuleParameters.socketA_type_value.equals("ltcp")){
                    ModuleParameters.socketA_type_value = "1";
                }else if(ModuleParameters.socketA_type_value.equals("udp")){
                    ModuleParameters.socketA_type_value = "2";
                }else if(ModuleParameters.socketA_type_value.equals("ludp")){
                    ModuleParameters.socketA_type_value = "3";
                }
                if(ModuleParameters.socketB_type_value.equals("tcp")){
                    ModuleParameters.socketB_type_value = "0";
                }else if(ModuleParameters.socketB_type_value.equals("ltcp")){
                    ModuleParameters.socketB_type_value = "1";
                }else if(ModuleParameters.socketB_type_value.equals("udp")){
                    ModuleParameters.socketB_type_value = "2";
                }else if(ModuleParameters.socketB_type_value.equals("ludp")){
                    ModuleParameters.socketB_type_value = "3";
                }
                String parameter;
                String socketConfig;
                // Unlike the UDP form, these socket fields include max_clts and tcp_reconval for
                // each socket, and the multi-socket case appends socket B's seven fields.
                if(ModuleParameters.socket_multi_en_value.equals("0")){
                    socketConfig = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                            + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value +"&" +
                            ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value+"&" +
                            ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value+"&" +
                            ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value+"&" +
                            ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value+"&" +
                            ModuleParameters.socketA_max_clts + ModuleParameters.socketA_max_clts_value+"&" +
                            ModuleParameters.socketA_tcp_reconval + ModuleParameters.socketA_tcp_reconval_value;
                }else{
                    socketConfig = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                            + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value +"&" +
                            ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value+"&" +
                            ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value+"&" +
                            ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value+"&" +
                            ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value+"&" +
                            ModuleParameters.socketA_max_clts + ModuleParameters.socketA_max_clts_value+"&" +
                            ModuleParameters.socketA_tcp_reconval + ModuleParameters.socketA_tcp_reconval_value+"&" +
                            ModuleParameters.socketB_type + ModuleParameters.socketB_type_value+"&" +
                            ModuleParameters.socketB_destip + ModuleParameters.socketB_destip_value+"&" +
                            ModuleParameters.socketB_destport + ModuleParameters.socketB_destport_value+"&" +
                            ModuleParameters.socketB_localport + ModuleParameters.socketB_localport_value+"&" +
                            ModuleParameters.socketB_tcp_timeout + ModuleParameters.socketB_tcp_timeout_value  + "&"
                            + ModuleParameters.socketB_max_clts + ModuleParameters.socketB_max_clts_value  + "&"
                            + ModuleParameters.socketB_tcp_reconval + ModuleParameters.socketB_tcp_reconval_value ;
                }
                // Same section order as the UDP form, but with the first group's key fields
                // (wlan_mode, ap_bdcast, ap_sec_mode, ap_ip, sta_dhcp, sta_dns1/2) and including
                // ap_max_clts.
                parameter =
                        ModuleParameters.wlan_mode+ModuleParameters.wlan_mode_value+"&" +
                        ModuleParameters.power_mode+ModuleParameters.power_mode_value+"&" +
                        ModuleParameters.ap_ssid+ModuleParameters.ap_ssid_value+"&" +
                        ModuleParameters.ap_psk+ModuleParameters.ap_psk_value+"&" +
                        ModuleParameters.ap_bdcast+ModuleParameters.ap_bdcast_value+"&" +
                        ModuleParameters.ap_sec_mode+ModuleParameters.ap_sec_mode_value+"&" +
                        ModuleParameters.ap_max_clts+ModuleParameters.ap_max_clts_value+"&" +
                        ModuleParameters.ap_channel+ModuleParameters.ap_channel_value+"&" +
                        ModuleParameters.ap_ip+ModuleParameters.ap_ip_value+"&" +

                        ModuleParameters.sta_ssid+ModuleParameters.sta_ssid_value+"&" +
                        ModuleParameters.sta_psk+ModuleParameters.sta_psk_value+"&" +
                        ModuleParameters.sta_sec_mode+ModuleParameters.sta_sec_mode_value+"&" +
                        ModuleParameters.sta_dhcp+ModuleParameters.sta_dhcp_value+"&" +
                        ModuleParameters.sta_ip+ModuleParameters.sta_ip_value+"&" +
                        ModuleParameters.sta_netmask+ModuleParameters.sta_netmask_value+"&" +
                        ModuleParameters.sta_gateway+ModuleParameters.sta_gateway_value+"&" +
                        ModuleParameters.sta_dns1+ModuleParameters.sta_dns1_value+"&" +
                        ModuleParameters.sta_dns2+ModuleParameters.sta_dns2_value+"&" +

                        ModuleParameters.uart_baudrate+ModuleParameters.uart_baudrate_value+"&" +
                        ModuleParameters.uart_datalen+ModuleParameters.uart_datalen_value+"&" +
                        ModuleParameters.uart_parity_en+ModuleParameters.uart_parity_en_value+"&" +
                        ModuleParameters.uart_stoplen+ModuleParameters.uart_stoplen_value+"&" +
                        ModuleParameters.uart_timeout+ModuleParameters.uart_timeout_value+"&" +
                        ModuleParameters.uart_recvlenout+ModuleParameters.uart_recvlenout_value+"&" +
                        ModuleParameters.uart_rtscts_en+ModuleParameters.uart_rtscts_en_value+"&" +

                        socketConfig +"&" +
                        ModuleParameters.user_name+ModuleParameters.user_name_value+"&" +
                        ModuleParameters.user_password+ModuleParameters.user_password_value+"&" +
                        ModuleParameters.module_name+ModuleParameters.module_name_value+"&" +
                        ModuleParameters.module_group+ModuleParameters.module_group_value;

                apConfig.setParameters(parameter);
            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            // Same full UDP configuration as SetParameters(int), sent without the text-to-code
            // step, except that in multi-socket mode socket A here also carries tcp_reconval.
            try {
                String socketConfig;
                if(ModuleParameters.socket_multi_en_value.equals("0")){
                    socketConfig = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                            + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value +"&" +
                            ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value+"&" +
                            ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value+"&" +
                            ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value+"&" +
                            ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value;
                }else{
                    socketConfig = ModuleParameters.socket_multi_en + ModuleParameters.socket_multi_en_value + "&"
                            + ModuleParameters.socketA_type + ModuleParameters.socketA_type_value +"&" +
                            ModuleParameters.socketA_destip + ModuleParameters.socketA_destip_value+"&" +
                            ModuleParameters.socketA_destport + ModuleParameters.socketA_destport_value+"&" +
                            ModuleParameters.socketA_localport + ModuleParameters.socketA_localport_value+"&" +
                            ModuleParameters.socketA_tcp_timeout + ModuleParameters.socketA_tcp_timeout_value+"&" +
                            ModuleParameters.socketA_tcp_reconval + ModuleParameters.socketA_tcp_reconval_value+"&" +
                            ModuleParameters.socketB_type + ModuleParameters.socketB_type_value+"&" +
                            ModuleParameters.socketB_destip + ModuleParameters.socketB_destip_value+"&" +
                            ModuleParameters.socketB_destport + ModuleParameters.socketB_destport_value+"&" +
                            ModuleParameters.socketB_localport + ModuleParameters.socketB_localport_value+"&" +
                            ModuleParameters.socketB_tcp_timeout + ModuleParameters.socketB_tcp_timeout_value;
                }
                String config =
                        ModuleParameters.wifi_mode+ModuleParameters.wlan_mode_value+"&" +
                        ModuleParameters.power_mode+ModuleParameters.power_mode_value+"&" +
                        ModuleParameters.ap_ssid+ModuleParameters.ap_ssid_value+"&" +
                        ModuleParameters.ap_psk+ModuleParameters.ap_psk_value+"&" +
                        ModuleParameters.ap_bdcast_en+ModuleParameters.ap_bdcast_value+"&" +
                        ModuleParameters.ap_secu_en+ModuleParameters.ap_sec_mode_value+"&" +
                        ModuleParameters.ap_channel+ModuleParameters.ap_channel_value+"&" +
                        ModuleParameters.ap_ipaddr+ModuleParameters.ap_ip_value+"&" +

                        ModuleParameters.sta_ssid+ModuleParameters.sta_ssid_value+"&" +
                        ModuleParameters.sta_psk+ModuleParameters.sta_psk_value+"&" +
                        ModuleParameters.sta_secu_en+ModuleParameters.sta_sec_mode_value+"&" +
                        ModuleParameters.sta_dhcp_en+ModuleParameters.sta_dhcp_value+"&" +
                        ModuleParameters.sta_ipaddr+ModuleParameters.sta_ip_value+"&" +
                        ModuleParameters.sta_netmask+ModuleParameters.sta_netmask_value+"&" +
                        ModuleParameters.sta_gateway+ModuleParameters.sta_gateway_value+"&" +
                        ModuleParameters.sta_dnssever1+ModuleParameters.sta_dns1_value+"&" +
                        ModuleParameters.sta_dnssever2+ModuleParameters.sta_dns2_value+"&" +

                        ModuleParameters.uart_baudrate+ModuleParameters.uart_baudrate_value+"&" +
                        ModuleParameters.uart_datalen+ModuleParameters.uart_datalen_value+"&" +
                        ModuleParameters.uart_parity_en+ModuleParameters.uart_parity_en_value+"&" +
                        ModuleParameters.uart_stoplen+ModuleParameters.uart_stoplen_value+"&" +
                        ModuleParameters.uart_timeout+ModuleParameters.uart_timeout_value+"&" +
                        ModuleParameters.uart_recvlenout+ModuleParameters.uart_recvlenout_value+"&" +
                        ModuleParameters.uart_rtscts_en+ModuleParameters.uart_rtscts_en_value+"&" +

                        socketConfig +"&" +
                        ModuleParameters.user_name+ModuleParameters.user_name_value+"&" +
                        ModuleParameters.user_password+ModuleParameters.user_password_value+"&" +
                        ModuleParameters.module_name+ModuleParameters.module_name_value+"&" +
                        ModuleParameters.module_group+ModuleParameters.module_group_value;
                Send_Cmd((byte)0x05, config.getBytes("gb2312"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Maps codes back to text for every module type, exactly as at the end of
        // SetParameters(int).
        if(ModuleParameters.wlan_mode_value.equals("0")){
            ModuleParameters.wlan_mode_value = "STA";
        }else if(ModuleParameters.wlan_mode_value.equals("1")){
            ModuleParameters.wlan_mode_value = "AP";
        }else if(ModuleParameters.wlan_mode_value.equals("2")){
            ModuleParameters.wlan_mode_value = "AP+STA";
        }
        if(ModuleParameters.power_mode_value.equals("0")){
            ModuleParameters.power_mode_value = "full";
        }else if(ModuleParameters.power_mode_value.equals("1")){
            ModuleParameters.power_mode_value = "save";
        }
        if(ModuleParameters.socketA_type_value.equals("0")){
            ModuleParameters.socketA_type_value = "tcp";
        }else if(ModuleParameters.socketA_type_value.equals("1")){
            ModuleParameters.socketA_type_value = "ltcp";
        }else if(ModuleParameters.socketA_type_value.equals("2")){
            ModuleParameters.socketA_type_value = "udp";
        }else if(ModuleParameters.socketA_type_value.equals("3")){
            ModuleParameters.socketA_type_value = "ludp";
        }
        if(ModuleParameters.socketB_type_value.equals("0")){
            ModuleParameters.socketB_type_value = "tcp";
        }else if(ModuleParameters.socketB_type_value.equals("1")){
            ModuleParameters.socketB_type_value = "ltcp";
        }else if(ModuleParameters.socketB_type_value.equals("2")){
            ModuleParameters.socketB_type_value = "udp";
        }else if(ModuleParameters.socketB_type_value.equals("3")){
            ModuleParameters.socketB_type_value = "ludp";
        }
    }
    /**
     * Restarts the module: ApConfig.resetDevice for the first group, command byte 0x01 with an
     * empty payload for the second, whose reply is matched by its first byte 0x01.
     */
    public void Reset(){
        _cmdType = RESET_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){
            if(apConfig != null){
                apConfig.resetDevice();
            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            Send_Cmd((byte)0x01, empty);
        }
    }
    /**
     * Factory reset: ApConfig.facResetDevice for the first group, command byte 0x02 with an empty
     * payload for the second.
     */
    public void FACReset(){
        _cmdType = FAC_RESET_CMD;
        if(_moduleType.equals("RAK475") || _moduleType.equals("RAK477")
                || _moduleType.equals("RAK473") || _moduleType.equals("RAK476")){
            if(apConfig != null){
                apConfig.facResetDevice();
            }
        }else if(_moduleType.equals("RAK415") || _moduleType.equals("RAK425")
                || _moduleType.equals("RAK413") || _moduleType.equals("RAK423")){
            Send_Cmd((byte)0x02, empty);
        }
    }
    //从设备获取SSID列表，不判断机型，需要时先初始化ApConfig
    public void getSsidFromDevice(){
        _cmdType =  GET_SSID_FROM_DEVICE;
        // If the constructor built a UDP socket instead, both transports now exist on this object.
        // The result arrives through the ApConfig handler, with no timeout armed.
        if(apConfig == null){
            ApConfigInit();
            apConfig.getSsidFromDevice();
        }else {
            apConfig.getSsidFromDevice();
        }

    }

    /**
     * Delegates to the ApConfig decoder; before any ApConfig exists it returns a new empty list
     * rather than null.
     */
    public ArrayList<String> decodeSsidFromDevice(String result){
        ArrayList<String> list = new ArrayList<>();
        if(apConfig != null){
           list = apConfig.decodeSsidFromDevice(result);
        }

        return list;
    }
    /**
     * Returns the ApConfig RSSI list, or a new empty list when no ApConfig has been created.
     */
    public ArrayList<String> getRssiFromDevice(){
          ArrayList<String> list = new ArrayList<>();
        if(apConfig != null){
            list = apConfig.getRssiList();
        }

        return list;
    }
    /**
     * Builds and sends one request frame: byte 0 the command, bytes 2 and 3 the payload length
     * little-endian, bytes 1, 4 and 5 zero, the payload from byte 6 and one XOR checksum byte at
     * the end, pData.length + 7 bytes in all. The timeout is armed before the send, so it also
     * covers a send that never gets a reply.
     */
    private void Send_Cmd(byte cmd,byte[] pData)
    {
        // Closes any socket left open by the previous command before this command reconnects.
        if(socketControl != null){
            socketControl.SocketClose();
        }
        StartTimer();
        // 第1个字节为命令码，共6字节头

        byte[] buffer = new byte[pData.length + 6 + 1];
        buffer[0] = cmd;
        buffer[1] = buffer[2] = buffer[3] = 0;
        buffer[4] = 0;
        buffer[5] = 0;
        // The length is written after the zero fill above, overwriting bytes 2 and 3. Example: a
        // 300-byte payload gives buffer[2] = 300 & 0xff = 44 and buffer[3] = 1, in a 307-byte
        // frame. Payloads over 65535 bytes lose their higher bits here.
        buffer[2] = (byte) (pData.length & 0xff);
        buffer[3] = (byte) (pData.length >> 8 & 0xff);


        // 第1步，先添加数据
        for (int i = 0; i < pData.length; i++)
            buffer[6 + i] = pData[i];

        // 最后一个字节是异或校验字节
        buffer[6 + pData.length] = Xor_Sum(buffer, buffer.length);

        // The checksum slot is filled last because Xor_Sum reads every byte before it.
        // socketControl must still be set here, created by SocketInit and not cleared by Close,
        // since it is dereferenced without a check.
        socketControl.SocketConnectAndSend(buffer, 0, buffer.length);

    }
    /**
     * Releases the UDP socket and drops the reference; a pending timeout and any ApConfig are left
     * as they are.
     */
    public void Close(){
        if(socketControl != null){
            socketControl.SocketClose();
            socketControl = null;
        }
    }
    /**
     * XOR of the first len - 1 bytes, skipping the last slot that will hold the result. Each byte
     * is sign-extended to int, so the upper bits of bxor stay consistent and the cast back to byte
     * keeps exactly the 8-bit XOR.
     */
    private byte Xor_Sum(byte[] buffer, int len)
    {

        int bxor = 0;
        for (int i = 0; i < len - 1; i++) // 逐字节异或
        {
            bxor = bxor ^ buffer[i];
        }

        return (byte) bxor;
    }
    /**
     * Checks a received frame: the XOR of its first len - 1 bytes must equal its last byte. Both
     * sides are sign-extended bytes, so the int comparison matches the 8-bit XOR exactly. If len
     * is 0 or larger than the array, the out-of-range index is caught and the frame counts as
     * invalid.
     */
    private boolean Xor(byte[] buffer, int len)
    {
        int bxor = 0;
        boolean iscor = false;
        try{
            for (int i = 0; i < len - 1; i++) // 逐字节异或
            {
                bxor = bxor ^ buffer[i];
            }

            if (bxor == buffer[len - 1])
                iscor = true;
            else
                iscor = false;
        }catch (Exception e){
            iscor = false;
        }


        return iscor;
    }
}
