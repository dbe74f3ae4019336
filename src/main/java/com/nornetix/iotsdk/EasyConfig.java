/*
 * Sends a Wi-Fi password to a nearby device, and the SSID as well for four module types, then
 * reports progress and any device that answers. For the module types RAK473, RAK475, RAK476 and
 * RAK477 the work goes to SimpleConfigActivity. For other types, start pads the password,
 * AES-encrypts it in 16-byte blocks and launches a SendRunnable thread. That thread keeps sending
 * UDP packets to multicast addresses whose last two octets carry the encrypted bytes, and it
 * broadcasts a discovery query each time the time-based percentage changes. stop closes the
 * sockets, ends the loop and fires OnStopListener; the listeners, the sender thread and the caller
 * may all call it.
 */
package com.nornetix.iotsdk;

import android.content.Context;

import com.fenritor.simpleconfig_wizard.SimpleConfigActivity;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EasyConfig {
	/**
	 * Holds the encrypted password as filled by aesEncrypt; its first _pskSize bytes are sent two
	 * at a time as multicast address octets.
	 */
	private byte[] _encryptedPsk = new byte[128];
	/**
	 * Encrypted length, rounded up to a multiple of 16 (16 to 128); zero means no password was
	 * encrypted.
	 */
	private int _pskSize = 0;
	private UdpSocket _udp;
	private UdpSocket _broadcastUdp;
	private SendRunnable _sendRunnable;
	
	private static final int SEND_INTERVAL = 10;
	private long _startTime;
	/**
	 * Milliseconds over which progress rises from 0 to 100; when it reaches 100 the sender stops.
	 */
	private int _timeout = 60000;
	private OnProgressListener _onProgressListener;
	private OnStopListener _onStopListener;
	/**
	 * Payload of every multicast packet; the code only ever writes zeros into it, so the packets
	 * differ only by destination and by the length passed to send.
	 */
	private byte _udpSendBuffer[] = new byte[1024];
	/**
	 * Last percentage handled; the run loop queries and reports only when the value changes.
	 */
	private int _lastPercent;
	/**
	 * Reference to the outer instance, used by the anonymous listener and the inner runnable to
	 * call stop.
	 */
	private EasyConfig _self = this;
	private String _moduleType;
	private SimpleConfigActivity _simpleConfigActivity;
	
	public EasyConfig(Context context,String moduleType) {		
		_moduleType = moduleType;
		// The same four-type check appears in start and stop, so _simpleConfigActivity is non-null
		// wherever those methods use it.
		if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")) {
			_simpleConfigActivity = new SimpleConfigActivity(context);
			_simpleConfigActivity.SimpleConfigInit();
			_simpleConfigActivity.setOnProgressListener(new SimpleConfigActivity.OnProgressListener() {
				
				@Override
				public void onData(int percent, String devip, String devmac) {
					if (_onProgressListener != null)
						_onProgressListener.onData(percent, devip, devmac);
					// Ends configuration once the device reports an address or progress reaches
					// 100.
					if(devip != null || percent >= 100) {
						_self.stop();
					}
				}
			});
		}
	}
	
	String toHexString(int decimal) {
		return Integer.toHexString(decimal);
	}

	public void start(String ssid, String password) {
		if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")) {
			_simpleConfigActivity.SimpleConfigStart(ssid, password);
		} else {
			// A password longer than 128 bytes makes the arraycopy below throw
			// IndexOutOfBoundsException.
			byte[] beforeSwap = password.getBytes();
			int pskSize = beforeSwap.length;
	
			// The buffer is zero-filled, so the last block is padded with zeros; a 20-byte
			// password gives _pskSize 32 with bytes 20 to 31 zero.
			byte[] pskInput = new byte[128];
			System.arraycopy(beforeSwap, 0, pskInput, 0, pskSize);
			// An empty password skips encryption; the sender handles a size of zero on its own.
			if (pskSize != 0) {
				// Round the key length up to a whole number of AES blocks
				if (pskSize > 112)
					_pskSize = 128;
				else if (pskSize > 96)
					_pskSize = 112;
				else if (pskSize > 80)
					_pskSize = 96;
				else if (pskSize > 64)
					_pskSize = 80;
				else if (pskSize > 48)
					_pskSize = 64;
				else if (pskSize > 32)
					_pskSize = 48;
				else if (pskSize > 16)
					_pskSize = 32;
				else
					_pskSize = 16;
				_encryptedPsk = aesEncrypt(pskInput, _pskSize);
			}
			// Broadcast socket on local port 25000, used for the discovery query and its reply.
			_broadcastUdp = new UdpSocket(25000);
			_broadcastUdp.setTimeout(2);
			_sendRunnable = new SendRunnable();
			new Thread(_sendRunnable).start();
		}
		_startTime = System.currentTimeMillis();
	}

	public void stop() {
		if(_moduleType.equals("RAK473") || _moduleType.equals("RAK475") || _moduleType.equals("RAK476") || _moduleType.equals("RAK477")) {
			_simpleConfigActivity.SimpleConfigClose();
			if (_onStopListener != null)
				_onStopListener.onStop();
		} else {
			if (_sendRunnable != null)
				_sendRunnable.stop();
			if (_udp != null)
				_udp.close();
			if (_broadcastUdp != null)
				_broadcastUdp.close();
			if (_onStopListener != null)
				_onStopListener.onStop();
		}
		System.gc();
	}

	public void setTimeout(int timeout) {
		_timeout = timeout;
	}

	private void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	/**
	 * Encrypts the first size bytes as independent 16-byte ECB blocks into a new 128-byte array;
	 * bytes past size stay zero, and on a cipher exception the blocks not yet written stay zero.
	 */
	private static byte[] aesEncrypt(byte[] clear, int size) {
		byte encrypt[] = new byte[128];
		// Placeholder key
		byte AESkey[] = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			SecretKeySpec keySpec = new SecretKeySpec(AESkey, "AES");
			int j;
			byte[] encryp = new byte[16];
			byte[] clear_tmp = new byte[16];
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// start always passes a multiple of 16, so the loop covers every block; with size 48,
			// j runs 0 to 2 and writes blocks at offsets 0, 16 and 32.
			if (size > 16) {
				for (j = 0; j < size / 16; j++) {
					for (int i = 0; i < 16; i++) {
						clear_tmp[i] = clear[j * 16 + i];
					}
					encryp = cipher.doFinal(clear_tmp);
					for (int i = 0; i < 16; i++) {
						encrypt[j * 16 + i] = encryp[i];
					}
				}
				if (size % 16 != 0) {
					for (int i = 0; i < size % 16; i++) {
						clear_tmp[i] = clear[j * 16 + i];
					}
					for (int i = 0; i < (16 - size % 16); i++) {
						clear_tmp[size % 16 + i] = 0;
					}
					encryp = cipher.doFinal(clear_tmp);
					for (int i = 0; i < 16; i++) {
						encrypt[j * 16 + i] = encryp[i];
					}
				}
			} else {
				for (int i = 0; i < 16; i++) {
					clear_tmp[i] = clear[i];
				}
				encryp = cipher.doFinal(clear_tmp);
				for (int i = 0; i < 16; i++) {
					encrypt[i] = encryp[i];
				}
			}
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| IllegalBlockSizeException | InvalidKeyException
				| BadPaddingException e) {
		}
		return encrypt;
	}

	// Encodes two key bytes and a sequence number as a multicast address
	private String mac2Ip(byte vlan, byte id, int seq) {
		int vlanValue = vlan & 0xFF;
		int idValue = id & 0xFF;
		return "228." + seq + "." + vlanValue + "." + idValue;
	}

	/**
	 * Background sender, whose loop runs until stop sets _stop; a stop call lets the current pass
	 * finish.
	 */
	private class SendRunnable implements Runnable {

		private boolean _stop = false;

		public void stop() {
			_stop = true;
		}

		@Override
		public void run() {
			while (!_stop) {
				_udp = new UdpSocket(25001);
				_udp.connect("228.4.5.6", 12345);
				_udp.setTimeout(2);
				// With no password it clears the first 16 payload bytes and uses 16, so eight
				// addresses are still sent.
				if (_pskSize == 0) {
					for (int i = 0; i < 16; i++)
						_udpSendBuffer[i] = 0;
					_pskSize = 16;
				}
				// Preamble: two rounds of a 20-byte and a 2-byte packet to the fixed group
				// address.
				for (int i = 0; i < 2; i++) {
					_udp.send(_udpSendBuffer, 20);
					sleep(SEND_INTERVAL);
					_udp.send(_udpSendBuffer, 2);
					sleep(SEND_INTERVAL);
				}
				// Packet i carries encrypted bytes 2(i-1) and 2(i-1)+1 with sequence i; _pskSize
				// 32 gives 16 packets. The socket is reopened for each one because connect fixes
				// the destination.
				for (int i = 1; i <= (_pskSize / 2); i++) {
					String ip = mac2Ip(_encryptedPsk[2 * (i - 1)],
							_encryptedPsk[2 * (i - 1) + 1], i);
					_udp.close();
					_udp = new UdpSocket(25001);
					_udp.connect(ip, 12345);
					_udp.setTimeout(2);
					_udp.send(_udpSendBuffer, 150);
					sleep(SEND_INTERVAL);
				}
				// Closing 30-byte packet, sent to the last data address.
				_udp.send(_udpSendBuffer, 30);
				sleep(SEND_INTERVAL);
				_udp.close();

				// Example: 15000 ms elapsed against the default 60000 gives 25.
				int percent = (int) (((float) (int) (System
						.currentTimeMillis() - _startTime) / (float) _timeout) * 100);
				// A query goes out about once per 1% of the timeout, which is every 600 ms with
				// the default.
				if (percent != _lastPercent) {
					_broadcastUdp.send("255.255.255.255",
							"@LT_EASY_DEVICE@".getBytes(), 55555);
					if (_onProgressListener != null) {
						byte[] data = _broadcastUdp.read();
						String devip = null;
						String devmac = null;

						// Reply layout: bytes 32 to 35 hold the IPv4 address and bytes 36 to 41
						// the MAC; a shorter reply leaves both null.
						if ((data != null) && (data.length >= 42)) {
							devip = "" + (data[32] & 0xFF) + "."
									+ (data[33] & 0xFF) + "."
									+ (data[34] & 0xFF) + "."
									+ (data[35] & 0xFF);
							devmac = "";
							for (int i = 36; i < 42; i++) {
								// Converts the byte to an unsigned value and pads it to two hex
								// digits; byte -1 becomes 255, then "ff", then "FF".
								int value = (data[i] < 0 ? data[i] + 256
										: (int) data[i]);
								String tmpmac = toHexString(value);
								if (tmpmac.length() == 1)
									tmpmac = "0" + tmpmac;
								devmac += tmpmac;
								if (i != 41)
									devmac += ":";
								devmac = devmac.toUpperCase();
							}
						}
						_onProgressListener.onData(percent, devip, devmac);

						if (devip != null || percent >= 100)
							_self.stop();
					} else if (percent >= 100) {
						_self.stop();
					}
					_lastPercent = percent;
				}
			}
		}

	}

	public void setOnProgressListener(OnProgressListener l) {
		_onProgressListener = l;
	}

	public void setOnStopListener(OnStopListener l) {
		_onStopListener = l;
	}

	public interface OnProgressListener {
		public void onData(int percent, String deviceIp, String deviceMac);
	}

	public interface OnStopListener {
		public void onStop();
	}
}
