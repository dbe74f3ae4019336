/*
 * Speaks Modbus TCP to a device over one blocking socket. The constructor connects, and each send
 * method builds a request frame, discards any unread input, writes the frame, reads the reply with
 * a single read and checks it. Connection state partly lives in the static bcon flag that all
 * instances share, so closing any instance makes every instance refuse to send or receive until a
 * new one connects. The unit id comes from static gaddr, or 0 in the by0 and byaddr0 variants. The
 * transaction id comes from static nSentNo, while write requests hard-code the same 0x68 0x68.
 * Read methods return the raw 256-byte reply buffer or null.
 */
package com.torverel.installer.modbus;

import android.util.Log;

import com.torverel.installer.common.AppConstant;
import com.torverel.installer.activity.installer.APPUtil;
import com.torverel.installer.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class SocketClient {

	public Socket wificlient;
	public DataOutputStream dataOut;
	public DataInputStream dataIn;
	public static boolean bcon; // 网络连接标志位
	public static byte gaddr; // 逆变器地址
	/**
	 * The high byte goes to out[0] and the low byte to out[1], so 0x6868 gives 0x68, 0x68; read
	 * methods set it back to this value after each successful send.
	 */
	public static int nSentNo = 0x6868; // 通讯协议信息

	/**
	 * Blocks up to 15 s for the connect and throws on failure. Afterwards each read waits at most
	 * 2 s before a SocketTimeoutException, which revMsg passes to its caller.
	 */
	public SocketClient(String laddr, int lport) throws Exception {

		wificlient = new Socket();
		InetSocketAddress address = new InetSocketAddress(laddr, lport);

		wificlient.connect(address,15000);
		wificlient.setSoTimeout(2000);
		dataOut = new DataOutputStream(wificlient.getOutputStream());
		dataIn = new DataInputStream(wificlient.getInputStream());

		bcon = true;

	}

	/**
	 * Each byte becomes two lowercase hex digits and a space, with CRLF at the end. For example,
	 * bytes 0x0A, 0xFF with len 2 give "0a ff \r\n".
	 */
	public static String bytesToHexString(byte[] src, int len) {
		// 用于接收转换结果
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}

		// Only the first len bytes are formatted, and a len beyond src.length throws
		// ArrayIndexOutOfBoundsException.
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
	 * Socket.isConnected stays true after close, so this turns false only once closeSocket has
	 * nulled wificlient.
	 */
	public boolean isconnect() {
		boolean bConnect = false;
		if (wificlient != null)
			bConnect = wificlient.isConnected();
		return bConnect;
	}

	/**
	 * Returns true only when all len bytes were written and flushed. If the socket is found
	 * unconnected, or the write throws, the connection is closed and the method returns false.
	 * sendMsg below does the same.
	 */
	public boolean sendMsgForProtect(byte[] buf, int len) {
		try {
			if (bcon) {

				if (wificlient.isConnected()) {
					if (!wificlient.isOutputShutdown()) {
						dataOut.write(buf, 0, len);
						dataOut.flush();
						return true;
					} else {
						return false;
					}
				} else {
					this.closeSocket();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			this.closeSocket();
		}
		return false;
	}
	public boolean sendMsg(byte[] buf, int len) {
		try {
			if (bcon) {

				if (wificlient.isConnected()) {
					if (!wificlient.isOutputShutdown()) {
						dataOut.write(buf, 0, len);
						dataOut.flush();
						return true;
					} else {
						return false;
					}
				} else {
					this.closeSocket();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			this.closeSocket();
		}
		return false;
	}

	/**
	 * Makes one read of up to len bytes. It can therefore return fewer bytes when a reply arrives
	 * in pieces, and -1 at end of stream. A return of 0 means the link was down or input was shut.
	 * revMsgForProtect behaves identically.
	 */
	public int revMsg(byte[] buf, int len) throws Exception {

		if (bcon) {

			if (wificlient.isConnected()) {
				if (!wificlient.isInputShutdown()) {
					int n = dataIn.read(buf, 0, len);

					return n;

				} else {
					return 0;
				}
			} else {
				this.closeSocket();
			}
		}
		return 0;
	}

	public int revMsgForProtect(byte[] buf, int len) throws Exception {

		if (bcon) {

			if (wificlient.isConnected()) {
				if (!wificlient.isInputShutdown()) {
					int n = dataIn.read(buf, 0, len);
					return n;
				} else {
					return 0;
				}
			} else {
				this.closeSocket();
			}
		}
		return 0;
	}

	/**
	 * Drops the bytes already buffered, so a late reply to an earlier request isn't read as the
	 * answer to the next one. Because it reads only what available() reports, it doesn't block. It
	 * returns the count dropped, or 0. EmptyIn below is the same.
	 */
	public int EmptyInForProtect() {		byte[] buf = new byte[256];
		int n;
		if (bcon) {

			if (wificlient.isConnected()) {
				if (!wificlient.isInputShutdown()) {

					try {
						n = dataIn.available();
						if (n > 0)
							n = dataIn.read(buf, 0, n);
						return n;
					}

					catch (UnknownHostException e) {
						e.printStackTrace();

					} catch (IOException e) {
						e.printStackTrace();

					} catch (Exception e) {
						e.printStackTrace();

					}
					return 0;

				} else {
					return 0;
				}

			} else
				this.closeSocket();

		}
		return 0;

	}

public int EmptyIn() {		byte[] buf = new byte[256];
	int n;
		if (bcon) {

			if (wificlient.isConnected()) {
				if (!wificlient.isInputShutdown()) {

					try {
						n = dataIn.available();
						if (n > 0)
							n = dataIn.read(buf, 0, n);
						return n;
					}

					catch (UnknownHostException e) {
						e.printStackTrace();

					} catch (IOException e) {
						e.printStackTrace();

					} catch (Exception e) {
						e.printStackTrace();

					}
					return 0;

				} else {
					return 0;
				}

			} else
				this.closeSocket();

		}
		return 0;

	}

	/**
	 * Requires both the shared bcon flag and a socket that is still open, because isConnected
	 * alone stays true after close.
	 */
	public boolean getConnState() {
		if (bcon) {
			if (wificlient.isConnected() && wificlient.isClosed() != true) {
				return true;
			}
		}

		return false;

	}

	/**
	 * bcon is cleared first, so the send and receive methods stop before they reach the fields
	 * nulled below. A repeated call finds each field null and skips it.
	 */
	public void closeSocket() {
		try {
			bcon = false;
			if (dataOut != null) {
				dataOut.close();
				dataOut = null;
			}
			if (dataIn != null) {
				dataIn.close();
				dataIn = null;
			}
			if (wificlient != null) {
				wificlient.close();
				wificlient = null;
			}
		} catch (IOException e) {
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads addrlen holding registers (function 3) from startaddr. Example: startaddr 0x1234 and
	 * addrlen 10 give 12 34 00 0A in out[8..11]. replyLen is then 9 + 20 = 29, and the reply's
	 * length field must be 23 (unit, function, byte count and 20 data bytes). Register data starts
	 * at in[9].
	 */
	public byte[] send03(int startaddr, int addrlen) throws Exception {
		int lengthField;
		byte[] out = new byte[12];
		byte[] in = new byte[256];
		out[0] = (byte) (nSentNo / 256);
		out[1] = (byte) (nSentNo % 256);
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		out[5] = 0x06;
		out[6] = gaddr;
		out[7] = (byte) 0x03;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = 0;
		// Only the low byte of the quantity is sent. replyLen must also fit the 256-byte buffer,
		// so an addrlen above 123 makes the read throw.
		out[11] = (byte) addrlen; // 关键

		// 应答帧长度 = MBAP头(7) + 功能码 + 字节数 + 数据
		int dataLen = addrlen * 2;
		int replyLen=9+addrlen * 2;

        EmptyIn();
		if (!sendMsg(out, 12))
			return null;
		nSentNo=0x6868;

		// A reply split across TCP segments gives n < replyLen, and the request fails.
		int n = revMsg(in, replyLen);
		if (n < replyLen)
			return null;
		lengthField = in[5] & 0xFF;
		// Rejects a reply whose function differs (an exception reply carries 0x83), whose
		// transaction id doesn't echo the request, or whose length field doesn't match the
		// requested count.
		if (in[7] != 3 || in[0] != out[0]
				|| in[1] != out[1]
				|| lengthField != dataLen + 3)
			return null;
		return in;
	}

	// 03 协议

	public byte[] send03byaddr0(int startaddr, int addrlen) {
		// Same read as send03, but addressed to unit 0. A receive failure, including a 2 s
		// timeout, is printed and turned into null rather than thrown.
		int lengthField;
		byte[] out = new byte[12];
		byte[] in = new byte[256];
		out[0] = (byte) (nSentNo / 256);
		out[1] = (byte) (nSentNo % 256);
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		out[5] = 0x06;
		out[6]=0; //关键2，修改单元标示
		out[7] = (byte) 0x03;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = 0;
		out[11] = (byte) addrlen; // 关键

		// 应答帧长度 = MBAP头(7) + 功能码 + 字节数 + 数据
		int dataLen = addrlen * 2;
		int replyLen=9+addrlen * 2;
        EmptyIn();

		if (! sendMsg(out, 12))
			return null;
		nSentNo=0x6868;
		int n = 0;
		try {
			n = revMsg(in, replyLen);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(n<replyLen)
			return null;

		lengthField = in[5] & 0xFF;

		if (in[7] != 3 || in[0] != out[0]
				|| in[1] != out[1]
				|| lengthField != dataLen + 3)
			return null;
		return in;
	}

	/**
	 * Reads input registers with function 4. Otherwise it is framed and checked like send03,
	 * expecting 4 in in[7].
	 */
	public byte[] send04(int startaddr, int addrlen) throws Exception {
		int lengthField;
		byte[] out = new byte[12];
		byte[] in = new byte[256];
		out[0] = (byte) (nSentNo / 256);
		out[1] = (byte) (nSentNo % 256);
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		out[5] = 0x06;
		out[6] = gaddr;
		out[7] = (byte) 0x04;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = 0;
		out[11] = (byte) addrlen; // 关键

		// 应答帧长度 = MBAP头(7) + 功能码 + 字节数 + 数据
		int dataLen = addrlen * 2;
		int replyLen= 9+addrlen * 2;
        EmptyIn();

		APPUtil.toHex(out);


		if (! sendMsg(out, 12))
			return null;
		nSentNo=0x6868;
		int n =0;
		n= revMsg(in, replyLen);

		if (n < replyLen)
			return null;
		lengthField = in[5] & 0xFF;

		if (in[7] != 4 || in[0] != out[0]
				|| in[1] != out[1]
				|| lengthField != dataLen + 3)
			return null;
		return in;
	}

	/**
	 * Addresses unit 0 like send03byaddr0, but receive exceptions propagate to the caller.
	 */
	public byte[] send03by0(int startaddr, int addrlen) throws Exception {
		int lengthField;
		byte[] out = new byte[12];
		byte[] in = new byte[256];
		out[0] = (byte) (nSentNo / 256);
		out[1] = (byte) (nSentNo % 256);
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		out[5] = 0x06;
		out[6] = 0;
		out[7] = (byte) 0x03;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = 0;
		out[11] = (byte) addrlen; // 关键

		// 应答帧长度 = MBAP头(7) + 功能码 + 字节数 + 数据
		int dataLen = addrlen * 2;
		int replyLen= 9+addrlen * 2;
        EmptyIn();
		if (! sendMsg(out, 12))
			return null;
		nSentNo=0x6868;
		int n =0;
		n= revMsg(in, replyLen);

		if (n < replyLen)
			return null;
		lengthField = in[5] & 0xFF;

		if (in[7] != 3 || in[0] != out[0]
				|| in[1] != out[1]
				|| lengthField != dataLen + 3)
			return null;
		return in;
	}

	// 06 协议
	public boolean send06(int startaddr, byte[] SentBuffer) throws Exception {
		// Writes one register (function 6), with SentBuffer[0] and SentBuffer[1] as the value's
		// high and low bytes, so SentBuffer needs at least two bytes. A normal reply echoes the
		// 12-byte request, so success needs 12 bytes back, function 6, id 0x68 0x68 and length
		// field 6. An exception reply (function 0x86) fails.
		int k, n;
		byte[] out = new byte[12];
		byte[] in = new byte[256];
		out[0] = 0x68;
		out[1] = 0x68;
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		out[5] = 0x06;
		out[6] = gaddr;
		out[7] = (byte) 0x06;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = SentBuffer[0];
		out[11] = SentBuffer[1];

		Log.v("TAG",Arrays.toString(out)+"gggggggggggggggggggggggggggggggg");
        EmptyIn();
		k = 12;
		if (!sendMsg(out, k))
			return false;

		n = revMsg(in, k);
		Log.v("TAG",Arrays.toString(in)+"yyyyyyyyyyyyyyyyyyyyyyyyyyyyyy");
		Log.v("TAG",""+n+"xxxxx12");
		if (n < k)
			return false;

		Log.v("tag",in[7]+","+in[0]+","+in[1]+","+in[5]+"");
		if ((in[7] != out[7]) || (in[0] != 0x68) || (in[1] != 0x68)
				|| (in[5] != 6))

		{
			return false;
		}
		return true;
	} //06

	/**
	 * Writes addrlen registers (function 0x10) from the first addrlen*2 bytes of SentBuffer. The
	 * frame is 13 + 2*addrlen bytes, so the 256-byte buffer allows at most 121 registers. Unlike
	 * send10, it accepts any reply of at least 8 bytes whose function byte is 0x10, without
	 * checking id or length.
	 */
	public boolean send10ForProtect(int startaddr, int addrlen, byte[] SentBuffer) throws Exception {
		int i, n;
		byte[] out = new byte[256];
		byte[] in = new byte[256];
		boolean brtn = false;
		out[0] = 0x68;
		out[1] = 0x68;
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		// The length field counts unit, function, address, quantity and byte count (7 bytes) plus
		// the data. For example, addrlen 2 gives 11, a byte count of 4 and a 17-byte frame.
		out[5] = (byte) (7 + addrlen * 2);
		out[6] = gaddr;
		out[7] = (byte) 0x10;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = (byte) (addrlen / 256);
		out[11] = (byte) (addrlen % 256);
		out[12] = (byte) (addrlen * 2);
		for (i = 0; i < addrlen * 2; i++)
			out[13 + i] = SentBuffer[i];
		EmptyInForProtect();

		if (sendMsgForProtect(out, 13 + addrlen * 2 )) {
			n = revMsgForProtect(in,12);
			if (n >= 8) {
				LogUtil.printLog(AppConstant.TEST_SOCKET, "rbuffer[7] = " + in[7] + " rbuffer[0] = " + in[0] + " rbuffer[1] = " + in[1] + " rbuffer[5] = " + in[5]);
				if (in[7] == 0x10) {
					brtn = true;
				}
			}
		}
		return brtn;
	}


	// 10 协议
	public boolean send10(int startaddr, int addrlen, byte[] SentBuffer)
			throws Exception {
		// Success needs the full 12-byte acknowledgement: function 0x10, id 0x68 0x68, and length
		// field 6 (unit, function, start address and quantity).
		int i, n;
		byte[] out = new byte[256];
		byte[] in = new byte[256];
		boolean brtn = false;
		out[0] = 0x68;
		out[1] = 0x68;
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		out[5] = (byte) (7 + addrlen * 2);
		out[6] = gaddr;
		out[7] = (byte) 0x10;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = (byte) (addrlen / 256);
		out[11] = (byte) (addrlen % 256);
		out[12] = (byte) (addrlen * 2);
		for (i = 0; i < addrlen * 2; i++)
			out[13 + i] = SentBuffer[i];

		EmptyIn();

		if (sendMsg(out, 13 + addrlen * 2)) {
			n = revMsg(in, 12);
			if (n >= 12) {
				LogUtil.printLog(AppConstant.TEST_SOCKET, "rbuffer[7] = " + in[7] + " rbuffer[0] = " + in[0] + " rbuffer[1] = " + in[1] + " rbuffer[5] = " + in[5]);
				if ((in[7] == 0x10) && (in[0] == 0x68) && (in[1] == 0x68)&& (in[5] == 6)) {
						brtn = true;
				}
			}
		}
		return brtn;
	}


	// 10 协议并返回
	public int send10retint(int startaddr, int addrlen, byte[] SentBuffer)
			throws Exception {
		// Returns 0 when the send fails or the reply is short or unrecognised, 1 for an
		// acknowledgement and 2 for an exception reply. The exception code in in[8] is not passed
		// back.
		int i, k, n;
		byte[] out = new byte[256];
		byte[] in = new byte[256];
		int brtn = 0;

		out[0] = 0x68;
		out[1] = 0x68;
		out[2] = 0x00;
		out[3] = 0x00;
		out[4] = 0x00;
		out[5] = (byte) (7 + addrlen * 2);
		out[6] = gaddr;
		out[7] = (byte) 0x10;
		out[8] = (byte) (startaddr / 256);
		out[9] = (byte) (startaddr % 256);
		out[10] = (byte) (addrlen / 256);
		out[11] = (byte) (addrlen % 256);
		out[12] = (byte) (addrlen * 2);
		for (i = 0; i < addrlen * 2; i++)
			out[13 + i] = SentBuffer[i];
		// MBAP长度域，整帧长度为 k + 6
		k = 7+ addrlen * 2;

		EmptyIn();

		// Adding 6 covers the transaction id, protocol id and length field themselves. For addrlen
		// 2, k is 11 and 17 bytes go out, the same frame send10 sends.
		if (!sendMsg(out, k+6)) {
			LogUtil.printLog(AppConstant.TEST_SOCKET, "----sendMsg(buffer, 13 + nAddrLen * 2) 结果为false");
			return brtn;
		}

		// An acknowledgement is 12 bytes with length field 6; an exception reply is 9 bytes
		// (function 0x90 and the exception code) with length field 3.
		n = revMsg(in, 12);
		LogUtil.printLog(AppConstant.TEST_SOCKET, "----nRRet = " + n);
		if (n >= 9) {
			LogUtil.printLog(AppConstant.TEST_SOCKET, "---- " + in[7] + " " + in[5] + " " + in[0] + " " + in[1]);
			// Java bytes are signed, so the exception function 0x90 arrives as -112, which is the
			// value the 0x90 - 256 test matches.
			if ((in[7] == 0x10) && (in[0] == 0x68) && (in[1] == 0x68)
					&& (in[5] == 6))
				brtn = 1;
			else if (((in[7] == 0x90) || (in[7] == 0x90 - 256))
					&& (in[0] == 0x68) && (in[1] == 0x68) && (in[5] == 3))
				brtn = 2;
		}else{
			LogUtil.printLog(AppConstant.TEST_SOCKET , "----nRRet <9 ="+n);
		}
		return brtn;
	}

}
