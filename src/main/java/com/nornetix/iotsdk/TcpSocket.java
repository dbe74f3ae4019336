package com.nornetix.iotsdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Thin wrapper over Socket for OTAInterface. Every failure is reported as false or null instead of
 * an exception.
 */
class TcpSocket {

    Socket _socket;

    boolean Connect(String ip, int port)
    {
        try {
            _socket = new Socket();
            _socket.connect(new InetSocketAddress(ip, port), 5000);
            // Read() waits at most one second, the caller polls it.
            _socket.setSoTimeout(1000);
            return true;
        } catch (IOException e) {}
        return false;
    }

    boolean Send_Str(String str)
    {
        return Send_Byte(str.getBytes(), 0, str.getBytes().length);
    }

    boolean Send_Byte(byte[] data, int offset, int length)
    {
        try {
            OutputStream out = _socket.getOutputStream();
            out.write(data, offset, length);
            out.flush();
            return true;
        } catch (IOException e) {}
        return false;
    }

    /**
     * Returns what has arrived, or null on timeout, end of stream or error.
     */
    byte[] Read()
    {
        byte[] buffer = new byte[1200];
        try {
            InputStream in = _socket.getInputStream();
            int n = in.read(buffer);
            if (n > 0) {
                byte[] buff = new byte[n];
                System.arraycopy(buffer, 0, buff, 0, n);
                return buff;
            }
        } catch (IOException e) {}
        return null;
    }

    void Close()
    {
        try {
            _socket.close();
        } catch (IOException e) {}
    }
}
