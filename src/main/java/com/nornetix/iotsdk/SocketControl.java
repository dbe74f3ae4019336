/*
 * Wraps one device link in plain TCP, listening TCP or UDP, as chosen by the type given to the
 * constructor. SocketConnect or SocketConnectAndSend opens the socket inside an AsyncTask and
 * starts a receiver thread, which passes incoming bytes to the registered data listener. The
 * SocketSend overloads each run in their own AsyncTask and report the outcome through
 * OnSendDataState. The TCP socket, its DataOutputStream, the UDP socket and the listener fields
 * are shared by these tasks and threads. SocketClose stops the threads and closes every socket, so
 * it must follow a connect before a new connect reuses this object.
 */
package com.nornetix.iotsdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class SocketControl {
	
	private ServerSocket _serverSocket = null;
	
	/**
	 * Holds the connected stream socket for both TCP, where this side dials out, and LTCP, where
	 * it is the accepted peer, so the send, receive and keep-alive code treats both modes alike.
	 */
	private Socket _socket;
	private DatagramSocket udp_socket;
	
	private String _deviceIp ;
	private int _devicePort;
	/**
	 * Local port for binding the UDP socket and for the LTCP listening socket; the plain TCP mode
	 * never reads it.
	 */
	private int _localPort = 25000;
	
	private SocketReceiveRunnable _socketReceiveRunnable;
	private UDPSocketReceiveRunnable _udpSocketReceiveRunnable;
	private SocketKeepAliveRunnable _socketKeepAliveRunnable;
	
	private OnRecvUDPDataListener _onRecvUDPDataListener = null;
	private OnRecvTCPDataListener _onRecvTCPDataListener = null;
	private OnConnectStateListener _onConnectStateListener = null;
	private OnSendDataStateListener _onSendDataStateListener = null;
	
	/**
	 * Wraps _socket's output stream; it is created only after a TCP or LTCP connection succeeds,
	 * and the send methods and the keep-alive thread all write through it.
	 */
	private DataOutputStream dataStream;
	private int _type;
	/**
	 * Mode codes compared with _type; only TCP, LTCP and UDP select a branch in the connect and
	 * send methods.
	 */
	public static int TCP = 0x00;
	public static int LTCP = 0x01;
	public static int UDP = 0x02;
	/**
	 * LUDP holds the same value, 0x02, as UDP, so an object built with LUDP takes every UDP
	 * branch.
	 */
	public static int LUDP= 0x02;
	
    /**
     * Six-byte frame that SocketKeepAliveRunnable writes over the TCP stream every 5 seconds.
     */
    private byte[] keepAlive = {(byte)0xAA,(byte)0x0E,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0XA4};

    private long _timeout = 5000;
    private SocketControl _self = this;
    
	public SocketControl(String ip,int port,int type)
	{
		_deviceIp = ip;
		_devicePort = port;
		
		_type = type;
		_localPort = 25000;
	}
	public SocketControl(String ip,int port,int localport,int type)
	{
		_deviceIp = ip;
		_devicePort = port;
		
		_type = type;
		_localPort = localport;
	}
	
	/**
	 * Sets no device address or port, so it only fits modes that need a local port alone, such as
	 * LTCP listening.
	 */
	public SocketControl(int localport,int type)
	{
		_localPort = localport;
		_type = type;
	}
	
	/**
	 * Opens the link for the current mode on a background AsyncTask and reports the result once
	 * through OnConnectState. Because AsyncTask.execute runs tasks one after another on a single
	 * background thread, a blocking connect or accept here delays any SocketSend task queued
	 * behind it.
	 */
	public void SocketConnect()
	{
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				if( _type == UDP )
				{
					try {
						udp_socket = new DatagramSocket(_localPort);
						// With a 2000 ms receive timeout, the UDP receiver thread wakes at least
						// every 2 seconds even with no traffic, so it can see its stop flag.
						udp_socket.setSoTimeout(2000);
						
						// A receiver thread starts only while the field is null. SocketClose
						// clears it, so the next connect after a close starts a fresh thread
						// rather than a second one beside the old.
						if( _udpSocketReceiveRunnable == null){
							_udpSocketReceiveRunnable = new UDPSocketReceiveRunnable();
							new Thread(_udpSocketReceiveRunnable).start();
						}
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(true);
					} catch (SocketException e) {
						e.printStackTrace();
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(false);
					}
				}
				else if( _type == TCP )
				{
					try {
						// Blocks until the TCP handshake finishes or fails; an unreachable host
						// lands in the catch and reports OnConnectState(false).
						_socket = new Socket(_deviceIp, _devicePort);
						_socket.setKeepAlive(true);
						dataStream = new  DataOutputStream(_socket.getOutputStream());
						
						
						if( _socketReceiveRunnable == null){
							_socketReceiveRunnable = new SocketReceiveRunnable();
							new Thread(_socketReceiveRunnable).start();
						}
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(true);
						
					} catch (IOException e) {
						e.printStackTrace();
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(false);
					}
				}
				else if( _type == LTCP )
				{
					try {
						// accept blocks until one peer connects. Only that single peer is served;
						// later peers are not accepted by this code.
						_serverSocket  = new ServerSocket(_localPort);
						_socket = _serverSocket.accept();

						dataStream = new DataOutputStream(_socket.getOutputStream());

						if (_socketReceiveRunnable == null) {
							_socketReceiveRunnable = new SocketReceiveRunnable();
							new Thread(_socketReceiveRunnable).start();
						}

						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(true);
					} catch (IOException e) {
						e.printStackTrace();
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(false);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{

			}
		}.execute();
		
	}
	
	/**
	 * Same connect steps as SocketConnect for UDP and TCP, with no LTCP branch.
	 */
	public void SocketConnectAndSend(final byte[] sendbuffer,final int sendbufferoffset,final int sendbuffersize)
	{
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				if( _type == UDP )
				{
					try {
						udp_socket = new DatagramSocket(_localPort);
						udp_socket.setSoTimeout(2000);
						if( _udpSocketReceiveRunnable == null){
							_udpSocketReceiveRunnable = new UDPSocketReceiveRunnable();
							new Thread(_udpSocketReceiveRunnable).start();
						}
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(true);
						
						// SocketSend queues a new AsyncTask, so the datagram leaves after this
						// task returns, and the socket is already bound by then.
						SocketSend(sendbuffer,sendbufferoffset,sendbuffersize);
						
					} catch (SocketException e) {
						e.printStackTrace();
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(false);
					}
				}
				else if( _type == TCP )
				{
					try {
						_socket = new Socket(_deviceIp, _devicePort);
						_socket.setKeepAlive(true);
						dataStream = new  DataOutputStream(_socket.getOutputStream());
						
						
						if( _socketReceiveRunnable == null){
							_socketReceiveRunnable = new SocketReceiveRunnable();
							new Thread(_socketReceiveRunnable).start();
						}
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(true);
						
					} catch (IOException e) {
						e.printStackTrace();
						
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(false);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				
			}
		}.execute();
	}
	
	/**
	 * Sends buffer[bufferoffset .. bufferoffset+buffersize) to the device. OnSendDataState(false)
	 * is reported when the socket for the mode is null or closed, or when the write throws. Both
	 * outcomes are reported on the background thread.
	 */
	public void SocketSend(final byte[] buffer,final int bufferoffset,final int buffersize)
	{
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				_timeout = System.currentTimeMillis();
				if( _type == UDP )
				{
				    if( udp_socket != null )
				    {
			            try
			            {
		                    InetAddress address = InetAddress.getByName(_deviceIp);	//服务器IP
				            // Each datagram resolves _deviceIp again and is addressed to
				            // _devicePort; the UDP socket itself stays unconnected.
				            DatagramPacket packetSend = new DatagramPacket(buffer, bufferoffset, buffersize, address, _devicePort);
		                    udp_socket.send(packetSend);
						    if( _onSendDataStateListener != null )
							    _onSendDataStateListener.OnSendDataState(true);
			            }
			            catch (IOException e)
			            {
						    if( _onSendDataStateListener != null )
							    _onSendDataStateListener.OnSendDataState(false);
			            }
				    }
				    else
				    {
					    if( _onSendDataStateListener != null )
						    _onSendDataStateListener.OnSendDataState(false);
				    }
				}
				else if( _type == TCP || _type == LTCP)
				{
					if( _socket != null )
					{
					    if( !_socket.isClosed() )
					    {
						    try
						    {
							    // A DataOutputStream write goes straight to the socket stream, so
							    // a true result means the bytes reached the local socket, not that
							    // the device received them.
							    dataStream.write(buffer,bufferoffset,buffersize);
								String sentBytes = "";
								for(int i=0;i<buffer.length;i++)
								{
									sentBytes = sentBytes + buffer[i]+",";
								}
								Log.e("send data==>",sentBytes);
							    if( _onSendDataStateListener != null )
								    _onSendDataStateListener.OnSendDataState(true);
						    }
						    catch (IOException e)
						    {
							    if( _onSendDataStateListener != null )
								    _onSendDataStateListener.OnSendDataState(false);
						    }
					    }
					    else if( _onSendDataStateListener != null )
						    _onSendDataStateListener.OnSendDataState(false);
				    }
					else
					{
						if( _onSendDataStateListener != null )
							_onSendDataStateListener.OnSendDataState(false);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				
			}
		}.execute();
	}
	
	/**
	 * Same as the three-argument SocketSend, but it sleeps sleepMillis after a successful write
	 * before reporting true. Since executed AsyncTasks run serially, back-to-back calls are spaced
	 * at least sleepMillis apart.
	 */
	public void SocketSend(final byte[] buffer,final int bufferoffset,final int buffersize,final int sleepMillis)
	{
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				_timeout = System.currentTimeMillis();
				if( _type == UDP )
				{
					if( udp_socket != null)
					{
						try
						{
							InetAddress address = InetAddress.getByName(_deviceIp);	//服务器IP;
							DatagramPacket packetSend = new DatagramPacket(buffer, bufferoffset, buffersize, address, _devicePort);
							udp_socket.send(packetSend);
							try {
								// The sleep comes after the send and before the success callback,
								// so the listener hears of success only once the pause ends.
								Thread.sleep(sleepMillis);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if( _onSendDataStateListener != null )
								_onSendDataStateListener.OnSendDataState(true);
						}
						catch (IOException e)
						{
							if( _onSendDataStateListener != null )
								_onSendDataStateListener.OnSendDataState(false);
						}
					}
					else
					{
						if( _onSendDataStateListener != null )
							_onSendDataStateListener.OnSendDataState(false);
					}
				}
				else if( _type == TCP || _type == LTCP)
				{
					if( _socket != null )
					{
						if( !_socket.isClosed() )
						{
							try
							{
								dataStream.write(buffer,bufferoffset,buffersize);

								String sentBytes = "";
								for(int i=0;i<buffer.length;i++)
								{
									sentBytes = sentBytes + buffer[i]+",";
								}
								Log.e("send data==>",sentBytes);

								try {
									Thread.sleep(sleepMillis);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if( _onSendDataStateListener != null )
									_onSendDataStateListener.OnSendDataState(true);
							}
							catch (IOException e)
							{
								if( _onSendDataStateListener != null )
									_onSendDataStateListener.OnSendDataState(false);
							}
						}
						else if( _onSendDataStateListener != null )
							_onSendDataStateListener.OnSendDataState(false);
					}
					else
					{
						if( _onSendDataStateListener != null )
							_onSendDataStateListener.OnSendDataState(false);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{

			}
		}.execute();
	}
	
	public void SocketSend(final String msg)
	{
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				_timeout = System.currentTimeMillis();
				// getBytes uses the platform default charset; on Android that is UTF-8, so "AB"
				// becomes the 2 bytes 65 and 66, and non-ASCII characters take several bytes each.
				byte[] buffer = msg.getBytes();
				if( _type == UDP )
				{
				    if( udp_socket != null )
				    {
			            try
			            {
		                    InetAddress address = InetAddress.getByName(_deviceIp);	//服务器IP
				            DatagramPacket packetSend = new DatagramPacket(buffer, buffer.length, address, _devicePort);
		                    udp_socket.send(packetSend);
						    if( _onSendDataStateListener != null )
							    _onSendDataStateListener.OnSendDataState(true);
			            }
			            catch (IOException e)
			            {
						    if( _onSendDataStateListener != null )
							    _onSendDataStateListener.OnSendDataState(false);
			            }
				    }
				    else
				    {
					    if( _onSendDataStateListener != null )
						    _onSendDataStateListener.OnSendDataState(false);
				    }
				}
				else if( _type == TCP || _type == LTCP)
				{
					if( _socket != null )
					{
					    if( !_socket.isClosed() )
					    {
						    try
						    {
							    dataStream.write(buffer);
							    if( _onSendDataStateListener != null )
								    _onSendDataStateListener.OnSendDataState(true);
						    }
						    catch (IOException e)
						    {
							    if( _onSendDataStateListener != null )
								    _onSendDataStateListener.OnSendDataState(false);
						    }
					    }
					    else if( _onSendDataStateListener != null )
						    _onSendDataStateListener.OnSendDataState(false);
				    }
					else
					{
						if( _onSendDataStateListener != null )
							_onSendDataStateListener.OnSendDataState(false);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result)
			{
				
			}
		}.execute();
	}
	
	/**
	 * Loops on the UDP socket until stop() is called, handing each non-empty datagram to
	 * OnRecvUDPData.
	 */
	class UDPSocketReceiveRunnable implements Runnable{
		private boolean _stop = false;
		
		public void stop() {
			_stop = true;
		}
		
		@Override
		public void run() {
			int packetLength;
			// One 4096-byte buffer serves every receive and is passed to the listener as is. A
			// listener must copy the first bufferlen bytes before returning, because the next
			// datagram overwrites them. Longer datagrams are truncated to 4096 bytes.
			byte[] inputP = new byte[4096];
			
			while(!_stop)
			{
				try {
					packetLength = 0;
					if( udp_socket != null )
					{
						DatagramPacket packetRecev = new DatagramPacket(inputP, inputP.length);
						// Blocks for up to 2000 ms. A timeout, or a close from SocketClose, throws
						// an IOException that is caught below, so the loop goes on checking _stop.
						udp_socket.receive(packetRecev);
						packetLength = packetRecev.getLength();
					}
					if (packetLength > 0) {
						if( _onRecvUDPDataListener != null )
							_onRecvUDPDataListener.onRecvUDPData(inputP,packetLength);

					}
					// Yields briefly so that the loop does not spin while udp_socket is null.
					Thread.sleep(1);
				} catch (IOException e) {
					Log.e("ERROR==>", "");
				} catch (InterruptedException e) {
					Log.e("ERROR==>", "");
				}
			}
		}
	}
	
	/**
	 * Reads the TCP stream until stopped, until the peer closes it, or until a read throws, which
	 * ends the thread silently.
	 */
	class SocketReceiveRunnable implements Runnable{
		
		private boolean _stop = false;
		
		public void stop() {
			_stop = true;
		}
		
		@Override
		public void run() {
			int packetLength;
			byte[] inputP = new byte[4096];
			try {
				while(!_stop)
				{
					packetLength = 0;
					// As with UDP, inputP is reused for every read, so the listener must copy the
					// data before returning.
					if( _socket != null )
					{
						if( _socket.isConnected() && !_socket.isInputShutdown() )
						{
							// Stream reads have no message boundaries. One callback may carry part
							// of a frame or several frames. A return of -1 at end of stream ends the
							// loop and is reported as OnConnectState(false).
							packetLength = _socket.getInputStream().read(inputP);

						}
					}
					if(packetLength > 0 && _onRecvTCPDataListener != null)
					{
						_onRecvTCPDataListener.onRecvTCPData(inputP,packetLength);
					}
					if(packetLength < 0)
					{
						_stop = true;
						if( _onConnectStateListener != null)
							_onConnectStateListener.OnConnectState(false);
					}
					Thread.sleep(1);
				}
			} catch (IOException e) {
				
			} catch (InterruptedException e) {

			}
		}
	}
	
	/**
	 * Starts at most one keep-alive thread. It writes through dataStream, so a TCP or LTCP
	 * connection must exist first; if _socket is null at start, the thread ends at once.
	 */
	public void SocketKeepAlive()
	{
		if( _socketKeepAliveRunnable == null ){
			_socketKeepAliveRunnable = new SocketKeepAliveRunnable();
			new Thread(_socketKeepAliveRunnable).start();
		}
	}
	
	class SocketKeepAliveRunnable implements Runnable{
		private boolean _stop = false;
		
		public void stop() {
			_stop = true;
		}
		@Override
		public void run() {
			try {
				// Ends when stopped or when SocketClose has set _socket to null; a socket that is
				// merely closed keeps the loop sleeping.
				while(!_stop  && _socket != null ) 
				{
					if( !_socket.isClosed() )
				    {
					    try
					    {
					         dataStream.write(keepAlive);
					    }
					    catch (IOException e)
					    {
					    	// A failed keep-alive write is taken as a dead link: the socket closes
					    	// and the receiver is told to stop. If dataStream.close throws, the
					    	// outer catch ends this thread.
					    	_socket.close();
					        dataStream.close();

					        if( _socketReceiveRunnable != null )
					        {
					        	_socketReceiveRunnable.stop();
					        }						        
					    }
				    }
					// Sleeps between frames, so stop() takes effect within up to 5 seconds.
					Thread.sleep(5000);
				}
			} catch (IOException e) {
				
			} catch (InterruptedException e) {

			}
		}
		
	}
	
	/**
	 * Sets the stop flags first and then closes the sockets. Closing unblocks a thread stuck in
	 * read, receive or accept with an exception that ends it. The fields are nulled so a later
	 * connect builds everything anew.
	 */
	public void SocketClose()
	{
		if( _socketKeepAliveRunnable != null )
		{
			_socketKeepAliveRunnable.stop();
			_socketKeepAliveRunnable = null;
		}
		
		if( _socketReceiveRunnable != null )
		{
			_socketReceiveRunnable.stop();
			_socketReceiveRunnable = null;
		}

		if( _udpSocketReceiveRunnable != null )
		{
			_udpSocketReceiveRunnable.stop();
			_udpSocketReceiveRunnable = null;
		}
		
		if( _socket != null )
		{
		    try {
				_socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    _socket = null;
		}
		
		if( udp_socket != null )
		{
			udp_socket.close();
			udp_socket = null;
		}
		
		// Closing the listening socket also aborts a pending LTCP accept, which then reports
		// OnConnectState(false).
		if(_serverSocket !=null)
		{
			try {
				_serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_serverSocket=null;
		}
	}
	
	
	/**
	 * Listeners are called on AsyncTask or receiver threads, never on the UI thread, and can be
	 * replaced at any time.
	 */
	public void setOnConnectStateListener(OnConnectStateListener listener)
	{
		this._onConnectStateListener = listener;
	}
	
	public interface OnConnectStateListener
	{
		void OnConnectState(boolean state);
	}
	
	public void setOnSendDataStateListener(OnSendDataStateListener listener)
	{
		this._onSendDataStateListener = listener;
	}
	
	public interface OnSendDataStateListener
	{
		void OnSendDataState(boolean state);
	}
	
	public void setOnRecvTCPDataListener(OnRecvTCPDataListener listener)
	{
		this._onRecvTCPDataListener = listener;
	}
	
	public interface OnRecvTCPDataListener
	{
		void onRecvTCPData(byte[] recvbuffer, int bufferlen);
	}
	
	public void setOnRecvUDPDataListener(OnRecvUDPDataListener listener)
	{
		this._onRecvUDPDataListener = listener;
	}
	
	public interface OnRecvUDPDataListener
	{
		void onRecvUDPData(byte[] recvbuffer, int bufferlen);
	}
}
