/*
 * Wraps one TCP connection and builds, sends and checks raw Modbus TCP frames for reading and
 * writing device registers. The constructor connects. Each sendXX method then drains stale input
 * with EmptyIn, writes one request with sendMsg, reads one reply with revMsg and checks its
 * header, returning null or false on any mismatch. The unit id and transaction number are static
 * fields shared by every instance. Callers check getConnState after construction and call
 * closeSocket when finished.
 */
package com.torverel.installer.util;

import android.os.Environment;

import com.torverel.installer.activity.installer.APPUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketUpgradeUtil extends Socket {

    /**
     * Unit id placed at index 6 of send03, send04, send06 and send10 requests.
     */
    public static byte gaddr = (byte) 0xf7;
    /**
     * Its high and low bytes form the transaction id of send03byaddr0, send03 and send04 requests.
     * It starts at 0, and only send03byaddr0 changes it, after a successful send, so later reads
     * carry the new value.
     */
    public static int nSentNo;
    /**
     * Set only when the constructor finishes. closeSocket clears it, and after that sendMsg and
     * revMsg do nothing.
     */
    public boolean bcon = false;
    public Socket wificlient ;
    public DataInputStream dataIn;
    public DataOutputStream dataOut;
    public String hexDebug;


    public SocketUpgradeUtil(String wifiHost,int wifiPort) {
        try
        {
            wificlient = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(wifiHost, wifiPort);
            // Connecting waits at most 3000 ms. The 2000 ms read timeout keeps revMsg from
            // blocking forever when the device sends no reply.
            wificlient.connect(socketAddress, 3000);
            wificlient.setSoTimeout(2000);
            dataOut =new DataOutputStream(wificlient.getOutputStream());
            dataIn =new DataInputStream(wificlient.getInputStream());
            bcon = true;
            return;
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Reached only after an exception, leaving bcon false so getConnState reports failure.
        closeSocket();

    }

    /**
     * Appends a hex dump of the first len bytes to torverel.txt in a tmp folder. The result is
     * false on every path.
     */
    public boolean writetxtlog( byte[] dat,int len)
    {
        boolean bret = false;
        File f = new File(Environment.getExternalStorageDirectory(),
                "storage/sdcard0/tmp/" + "torverel.txt");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (Exception e) {
            }
        }
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(("storage/sdcard0/tmp/"
                    + "torverel.txt") ,true);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        if (outStream != null)
        {

            try {

                outStream.write(bytesToHexString(dat, len).getBytes());
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bret;
    }
    /**
     * Writes each byte as two lowercase hex digits and a space, then ends with CRLF: {0x0a, (byte)
     * 0xff} with len 2 gives "0a ff \r\n". Returns null for a null or empty array, and len must
     * not exceed the array length.
     */
    public String bytesToHexString(byte[] src,int len) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < len; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hv);
            stringBuilder.append(" ");
        }
        stringBuilder.append("\r\n");
        return stringBuilder.toString();
    }

    /**
     * Returns true only after the bytes are written and flushed. A lost connection or a write
     * error closes the socket.
     */
    public boolean sendMsg(byte[] data,int len)
    {
        if (bcon)
        {
            try {
                if(wificlient.isConnected())
                {
                    if(!wificlient.isOutputShutdown())
                    {
                        dataOut.write(data, 0, len);
                        dataOut.flush();
                        return true;
                    }

                }
                else
                {
                    closeSocket();
                }

            } catch (Exception e) {
                e.printStackTrace();
                closeSocket();
                System.out.println("发送异常");
            }
        }
        return false;
    }



    public int revMsg(byte[] data,int len)
    {
        if (bcon)
        {
            if(wificlient.isConnected())
            {
                if(!wificlient.isInputShutdown())
                {
                    try
                    {
                        // A single read returns whatever has arrived, which may be fewer bytes
                        // than requested, or -1 at end of stream; callers then fail their length
                        // checks. A read timeout or other error returns 0.
                        len = dataIn.read(data, 0, len);
                        return len;
                    }
                    catch (UnknownHostException e){

                        e.printStackTrace();
                    }

                    catch (IOException e) {

                        e.printStackTrace();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }


            }
            else
            {
                closeSocket();
            }
        }
        return 0;
    }

    /**
     * Discards bytes already waiting, such as a late reply to an earlier request, so they are not
     * taken as the answer to the next request. Discarded bytes go to writetxtlog. Returns the
     * count read, or 0.
     */
    public int EmptyIn()
    {
        int len = 256;
        byte[] recdat = new byte[256];
        if (bcon)
        {
            if(wificlient.isConnected())
            {
                if(!wificlient.isInputShutdown())
                {
                    try
                    {
                        len = dataIn.available();
                        if(len > 0)
                        {
                            len = dataIn.read(recdat,0, len);
                            if(len > 0)
                                writetxtlog(recdat, len);
                        }

                        return len;
                    }
                    catch (UnknownHostException e){
                        e.printStackTrace();
                    }

                    catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    } 
                }

            }
            else
            {
                closeSocket();
            }
        }
        return 0;
    }

    /**
     * True only when the constructor connected and the socket is still connected and not closed.
     */
    public boolean getConnState()
    {
        boolean bconn = false;
        if (bcon)
        {
            if(wificlient.isConnected())
            {
                if(!wificlient.isClosed())
                {
                    bconn = true;
                }
                else
                {
                    bconn = false;
                }
            }
            else
            {
                bconn = false;
            }
        }
        else
        {
            bconn = false;
        }

        return bconn;
    }
    public void closeSocket()   // 关闭连接
    {
        try
        {
            // Cleared first, so the I/O methods stop even if a later close throws.
            bcon = false;
            if (null != dataOut) {
                dataOut.close();
                dataOut = null;
            }

            if (null != dataIn)
            {
                dataIn.close();
                dataIn = null;
            }

            if (null != wificlient) {
                wificlient.close();
                wificlient = null;
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 读0
    public byte[] send03byaddr0(int addr,int num)
    {
        // Same function 3 frame as send03, but with unit id 0 in place of gaddr.
        byte[] sendbuf = new byte[12];
        byte[] recbuf = new byte[256];

        sendbuf[0] = (byte) ((nSentNo) / 256);
        sendbuf[1] = (byte) ((nSentNo) % 256);
        sendbuf[2] = 0;
        sendbuf[3] = 0;
        sendbuf[4] = 0;
        sendbuf[5] = 6;
        sendbuf[6] = 0;
        sendbuf[7] = 3;
        sendbuf[8] = (byte) (addr / 256);
        sendbuf[9] = (byte) (addr % 256);
        sendbuf[10] = 0;
        sendbuf[11] = (byte) num;
        int datanum = num*2;
        int replyLen = datanum + 9;
        EmptyIn();
        if(sendMsg(sendbuf, 12))
        {
            nSentNo = 26728;
            int len = revMsg(recbuf, replyLen);
            if(len >= replyLen)
            {
                int lengthField = (recbuf[5]&0xff);
                if((recbuf[7] == 3)
                        &&(recbuf[0]==sendbuf[0])&&(recbuf[1]==sendbuf[1])
                        &&(lengthField == (datanum+3)))
                return recbuf;
            }
        }
        return null;
    }
    // 读
    public byte[] send03(int addr,int num)
    {
        // Builds a 12-byte function 3 request: transaction id, protocol id 0, length 6, unit id,
        // function code, start register and register count, with multi-byte fields big-endian. num
        // must fit in one byte, because the high byte of the count is always 0.
        byte[] sendbuf = new byte[12];
        byte[] recbuf = new byte[256];

        sendbuf[0] = (byte) ((nSentNo) / 256);
        sendbuf[1] = (byte) ((nSentNo) % 256);
        sendbuf[2] = 0;
        sendbuf[3] = 0;
        sendbuf[4] = 0;
        sendbuf[5] = 6;
        sendbuf[6] = gaddr;
        sendbuf[7] = 3;
        sendbuf[8] = (byte) (addr / 256);
        sendbuf[9] = (byte) (addr % 256);
        sendbuf[10] = 0;
        sendbuf[11] = (byte) num;
        int datanum = num*2;
        // A valid reply is 9 header bytes plus two bytes per register. For num 15 that is 39
        // bytes, and the length field at index 5 must be 33: unit id, function, byte count and 30
        // data bytes.
        int replyLen = datanum + 9;
        APPUtil.toHex(sendbuf);
        EmptyIn();
        if(sendMsg(sendbuf, 12))
        {
            int len = revMsg(recbuf, replyLen);
            APPUtil.toHex(recbuf);
            if(len >= replyLen)
            {
                int lengthField = (recbuf[5]&0xff);
                if((recbuf[7] == 3)&&(recbuf[0]==sendbuf[0])
                        &&(recbuf[1]==sendbuf[1])&&(lengthField == (datanum+3)))  {
                    return recbuf;
                }
            }
        }
        return null;
    }

    // 读
    public byte[] send04(int addr,int num)
    {
        byte[] sendbuf = new byte[12];
        byte[] recbuf = new byte[256];

        sendbuf[0] = (byte) ((nSentNo) / 256);
        sendbuf[1] = (byte) ((nSentNo) % 256);
        sendbuf[2] = 0;
        sendbuf[3] = 0;
        sendbuf[4] = 0;
        sendbuf[5] = 6;
        sendbuf[6] = gaddr;
        sendbuf[7] = 4;
        sendbuf[8] = (byte) (addr / 256);
        sendbuf[9] = (byte) (addr % 256);
        sendbuf[10] = 0;
        sendbuf[11] = (byte) num;
        int datanum = num*2;
        // Unlike send03, the reply must be exactly this length, and the length field is not
        // checked.
        datanum += 9;
        EmptyIn();
        if(sendMsg(sendbuf, 12))
        {
            int len = revMsg(recbuf, datanum);
            if(len >= datanum)
            {
                if((recbuf[7] == 4)&&(recbuf[0]==sendbuf[0])&&(recbuf[1]==sendbuf[1])&&(len == datanum))
                    return recbuf;
            }
        }
        return null;
    }


    // 68 68 00 00 00 06 UID 06 addr上位 addr下位 value上位 value下位
    public boolean send06(int addr,byte[] data)
    {
        // Writes one register with function 6. The transaction id is fixed instead of taken from
        // nSentNo, and the device must echo it, with length 6, in a reply of at least 12 bytes.
        boolean bret = false;
        byte[] sendbuf = new byte[12];
        byte[] recbuf = new byte[256];
        int replyLen = 12;
        sendbuf[0] = 0x68;
        sendbuf[1] = 0x68;
        sendbuf[2] = 0;
        sendbuf[3] = 0;
        sendbuf[4] = 0;
        sendbuf[5] = 6;
        sendbuf[6] = gaddr;
        sendbuf[7] = 6;
        sendbuf[8] = (byte) ((addr) / 256);
        sendbuf[9] = (byte) ((addr) % 256);
        sendbuf[10] = data[0];
        sendbuf[11] = data[1];

        EmptyIn();
        if(sendMsg(sendbuf, replyLen))
        {
            int len = revMsg(recbuf, replyLen);
            if(len >= replyLen)
            {
                if((recbuf[7] == 6)&&(recbuf[0] == 0x68)&&(recbuf[1] == 0x68)&&(recbuf[5]==6))
                    bret = true;
            }
        }
        return bret;
    }

    // 写
    public boolean send10(int addr,int num,byte[] data)
    {
        boolean bret = false;
        // Sends a function 16 block declared as one register, with num data bytes after the byte
        // count. The length field is fixed at 9, which matches num 2 and gives a 15-byte frame. A
        // valid reply has at least 12 bytes, transaction id 0, function 16 and length 6.
        byte[] sendbuf = new byte[256];
        byte[] recbuf = new byte[256];
        sendbuf[0] = 0;
        sendbuf[1] = 0;
        sendbuf[2] = 0;
        sendbuf[3] = 0;
        sendbuf[4] = 0;
        sendbuf[5] = 9;
        sendbuf[6] = gaddr;
        sendbuf[7] = 16;
        sendbuf[8] = (byte) (addr / 256);
        sendbuf[9] = (byte) (addr % 256);
        sendbuf[10] = 0;
        sendbuf[11] = 1;
        sendbuf[12] = (byte) num;
        for(int i = 0;i < num;i++)
        {
            sendbuf[13+i] = data[i];
        }
        EmptyIn();
        APPUtil.toHex(sendbuf);
        if(sendMsg(sendbuf, 13+num))
        {
            int len = revMsg(recbuf, 12);
            if(len >= 12)
            {
                System.out.println(recbuf[7]);
                if((recbuf[7] == 16)&&(recbuf[0] == 0)&&(recbuf[1] == 0)&&(recbuf[5]==6))
                    bret = true;
            }
        }
        return bret;
    }
}
