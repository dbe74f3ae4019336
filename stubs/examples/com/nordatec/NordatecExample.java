// Example of the nordatec multicast sender (com.nordatec.config), which nothing in the app calls: it
// sends a router's SSID and key, and a receiver here, standing in for the device, decodes them back.
// The data rides in the group addresses (239.<index>.<byte>.254), so the sender's socket sends on the
// loopback interface only: no datagram leaves this machine.
package com.nordatec;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Arrays;

public class NordatecExample {
    public static void main(String[] args) throws Exception {
        String ssid = args.length > 0 ? args[0] : "Café-Net";
        String key = args.length > 1 ? args[1] : "secret99";
        NetworkInterface lo = NetworkInterface.getByName("lo");

        // the receiver joins the group of the packets' index 0 (239.0.0.254, whose data byte is 0)
        MulticastSocket receiver = new MulticastSocket(9957);
        receiver.joinGroup(new InetSocketAddress(InetAddress.getByName("239.0.0.254"), 0), lo);
        receiver.setSoTimeout(10000);

        MulticastSocket socket = new MulticastSocket();
        socket.setNetworkInterface(lo);
        config sender = new config(socket, 9957);
        sender.setSSIDandKEY(ssid, key);
        sender.setStartSendKey(true);
        Thread thread = new Thread(sender);
        thread.start();

        DatagramPacket packet = new DatagramPacket(new byte[120], 120);
        receiver.receive(packet);
        byte[] data = packet.getData();
        System.out.println("sent SSID \"" + ssid + "\", key \"" + key + "\"; received " + packet.getLength()
                + "-byte datagram, length byte " + data[3] + ": SSID \"" + text(data, 4, 36) + "\", key \""
                + text(data, 36, 120) + "\"");
        thread.interrupt();
        thread.join();
        receiver.close();
    }

    /** The bytes from..to up to the first zero, as the sender's default charset wrote them. */
    static String text(byte[] data, int from, int to) {
        int end = from;
        while (end < to && data[end] != 0) {
            end++;
        }
        return new String(Arrays.copyOfRange(data, from, end));
    }
}
