/*
 * Thin wrapper around one DatagramSocket bound to a given local port. It turns every failure into
 * a false or null return instead of an exception. send(ip, data, port) addresses each packet
 * itself, while send(data) and send(data, length) build packets without an address and so rely on
 * connect having fixed the remote end. read blocks up to the timeout from setTimeout and returns a
 * copy sized to the datagram.
 */
package com.nornetix.iotsdk;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

class UdpSocket {

    DatagramSocket   _socket;


    UdpSocket(int port)
    {
        // If binding fails, _socket stays null. Every method then reports false or null.
        try {
            _socket = new DatagramSocket(port);
        } catch (SocketException e) {}
    }

    /**
     * Fixes the socket to one remote address and port, so datagrams from any other source are then
     * dropped by the socket.
     */
    boolean connect(String ip, int port)
    {
        if (_socket == null)
            return false;
        boolean bConnected = false;
        try {
            InetSocketAddress remoteAddress = new InetSocketAddress(ip, port);
            _socket.connect(remoteAddress);
            bConnected = true;
        } catch (SocketException e) {}

        return bConnected;
    }

    boolean send(String ip, byte[] data, int port)
    {
        if (_socket == null)
            return false;
        // Sends all of data; the host is resolved on every call.
        DatagramPacket   dp = new DatagramPacket(data, data.length );
        boolean bSended = false;
        try {
            dp.setAddress(InetAddress.getByName(ip));
            dp.setPort(port);
            _socket.send(dp);
            bSended = true;
        } catch (IOException e) {}

        return bSended;
    }

    boolean send(byte[] data)
    {
        if (_socket == null)
            return false;
        DatagramPacket   dp = new DatagramPacket(data, data.length);
        boolean bSended = false;
        try {
            _socket.send(dp);
            bSended = true;
        } catch (IOException e) {}

        return bSended;
    }

    boolean send(byte[] data, int length)
    {
        if (_socket == null)
            return false;
        // Sends only the first length bytes of data; length larger than data.length is rejected by
        // DatagramPacket and is not caught here.
        DatagramPacket   dp = new DatagramPacket(data, length);
        boolean bSended = false;
        try {
            _socket.send(dp);
            bSended = true;
        } catch (IOException e) {}

        return bSended;
    }

    boolean setTimeout(int millis)
    {
        if (_socket == null)
            return false;
        boolean boresults = false;
        try
        {
            _socket.setSoTimeout(millis);
            boresults = true;
        }
        catch (SocketException e){}
        return boresults;
    }

    /**
     * Returns null on timeout, on error, for an empty datagram, or when binding failed. Otherwise
     * it returns a new array of exactly the received length, so a 20-byte datagram gives a 20-byte
     * array.
     */
    byte[] read()
    {
        if (_socket == null)
            return null;
        // Datagrams longer than 1200 bytes are cut to their first 1200 bytes.
        byte[] buffer = new byte[1200];

        DatagramPacket   dp = new DatagramPacket(buffer, buffer.length);
        byte[] buff = null;
        try {
            _socket.receive(dp);
            if (dp.getLength() > 0) {
                buff = new byte[dp.getLength()];
                System.arraycopy(dp.getData(), 0, buff, 0, buff.length);
            }
        } catch (IOException e) {}
        return buff;
    }

    /**
     * Safe to call more than once, since an already closed socket is skipped.
     */
    void close()
    {
        if( _socket != null && !_socket.isClosed() ) {
            _socket.close();
        }
    }
}
