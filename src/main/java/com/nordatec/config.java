/*
 * Sends a Wi-Fi SSID and key as a stream of multicast datagrams, carrying one buffer byte in each
 * destination address. The caller supplies the socket and port, sets the SSID and key, turns
 * sending on and runs this on a thread. Interrupting that thread ends the loop and closes the
 * socket.
 */
package com.nordatec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class config implements Runnable {
	private static final int BROADCAST_DATA_PACKET_LENGTH = 120;
	DatagramSocket broadcastSocket = null;
	int BROADCAST_PORT = 9957;
	String BROADCAST_ADDR = "239.0.0.254";
	boolean gStartSendKey = false;
	DatagramPacket dataPacket = null;
	byte[] data = new byte[BROADCAST_DATA_PACKET_LENGTH];
	String SSID="";
	String KEY="";
	
	public config(DatagramSocket socket,int port){
		broadcastSocket=socket;
		BROADCAST_PORT=port;
	}

	public void setStartSendKey(boolean startSendKey){
		gStartSendKey=startSendKey;
	}
	public void setSSIDandKEY(String ssid,String key){
		SSID=ssid;
		KEY=key;
	}
	@Override
	public void run() {
		try {
			dataPacket = new DatagramPacket(data,
					BROADCAST_DATA_PACKET_LENGTH);
			dataPacket.setLength(BROADCAST_DATA_PACKET_LENGTH);
			dataPacket.setPort(BROADCAST_PORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int index=0;
		// While sending is off, each pass only sleeps 20 ms.
		while (!Thread.currentThread().isInterrupted()&&broadcastSocket!=null) {
			if(gStartSendKey){
				data[3]=BROADCAST_DATA_PACKET_LENGTH;
				// The buffer holds the length 120 in byte 3, the SSID from offset 4 and the key
				// from offset 36, with zeros elsewhere. The whole buffer is also the datagram
				// payload.
				System.arraycopy(SSID.getBytes(), 0, data, 4, SSID.getBytes().length);
				System.arraycopy(KEY.getBytes(), 0, data, 4+32, KEY.getBytes().length);
				InetAddress broadcastAddr = null;
				try {
					broadcastAddr = InetAddress.getByName(BROADCAST_ADDR);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				// index is raised before it is used, so it runs 1, 2 … 119, then 0; for example,
				// index 4 sends to 239.4.d.254, where d is the first SSID byte.
				byte[] groupAddress = broadcastAddr.getAddress();
				// the second and third address octets carry the packet index and its data byte
				if(++index >= BROADCAST_DATA_PACKET_LENGTH)
					index=0;
				groupAddress[1]=(byte) index;
				groupAddress[2]=data[index];
				try {
					broadcastAddr = InetAddress.getByAddress(groupAddress);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				dataPacket.setAddress(broadcastAddr);
				try {
					broadcastSocket.send(dataPacket);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restoring the interrupt flag lets the loop condition see it and exit.
				Thread.currentThread().interrupt();
			}
		}
		if(broadcastSocket!=null)
			broadcastSocket.close();
	}
}
