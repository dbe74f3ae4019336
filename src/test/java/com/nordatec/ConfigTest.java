package com.nordatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Arrays;

/** The nordatec sender's datagrams, kept on the loopback interface, decoded by a receiver. */
public class ConfigTest {

    @Test
    public void ssidAndKeyArriveWholeAndAnInterruptStopsTheSender() throws Exception {
        NetworkInterface lo = NetworkInterface.getByName("lo");
        MulticastSocket receiver = new MulticastSocket(9957);
        receiver.joinGroup(new InetSocketAddress(InetAddress.getByName("239.0.0.254"), 0), lo);
        // A ten-second timeout makes receive throw instead of hanging the test if no datagram
        // arrives.
        receiver.setSoTimeout(10000);
        MulticastSocket socket = new MulticastSocket();
        // The sender uses the same loopback interface the receiver joined on, so the datagrams
        // stay on this machine.
        socket.setNetworkInterface(lo);
        config sender = new config(socket, 9957);
        sender.setSSIDandKEY("Café-Net", "secret99");
        sender.setStartSendKey(true);
        Thread thread = new Thread(sender);
        thread.start();
        try {
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            receiver.receive(packet);
            byte[] data = packet.getData();
            assertEquals(120, packet.getLength());
            assertEquals(120, data[3]);
            // getBytes uses the platform default charset, so both the expected SSID bytes and the
            // offset of the terminating zero follow from that charset's encoding of the accented
            // character.
            byte[] ssid = "Café-Net".getBytes();
            assertArrayEquals(ssid, Arrays.copyOfRange(data, 4, 4 + ssid.length));
            assertEquals(0, data[4 + ssid.length]);
            assertArrayEquals("secret99".getBytes(), Arrays.copyOfRange(data, 36, 44));
        } finally {
            // Runs in finally so the sender is stopped and the receiver closed even when an assert
            // above fails.
            thread.interrupt();
            thread.join(2000);
            receiver.close();
        }
        assertFalse(thread.isAlive());
    }
}
