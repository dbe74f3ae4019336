/*
 * Drives a Realtek SimpleConfig run that sends a Wi-Fi SSID and password to nearby devices through
 * the native SCLibrary, and reports progress and the first configured device to a listener.
 * SimpleConfigInit prepares the library, its message handler and a table of device slots.
 * SimpleConfigStart or startToConfigure then launches two threads: one counts progress from 1 to
 * 100, and the other sends profiles, waits, and reads the connected stations. The library's
 * handler, the config thread and SimpleConfigClose share TimesupFlag_cfg and Is_back to end the
 * waits early. The needed call order is init, setOnProgressListener, start, then close.
 */
package com.fenritor.simpleconfig_wizard;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SimpleConfigActivity implements Handler.Callback {
	
	/**
	 * All rtk_sc_* and Wifi calls go through this one instance, while the send-timing fields are
	 * static on SCLibrary and so are shared by every instance.
	 */
	private  SCLibrary SCLib=new SCLibrary();
	private Context _ctx=null;
	
	private OnProgressListener _onProgressListener;
	
	public static interface OnProgressListener
	{
		void onData(int progress, String ip, String ssid);
	}
	
	static{    
		// Loads the native simpleconfiglib once, when the class is first initialised, before any
		// SCLib call can run.
		System.loadLibrary("simpleconfiglib");    
	}  
	
	private FileOps fileOps = new FileOps();
	/*  UI Control */
	boolean ConnectAPProFlag = false;
	boolean ConfigureAPProFlag = false;
	
	/* Background thread reporting the configuration progress */
	private Thread backgroundThread = null;
	private Thread ConfigDeviceThread = null;
	
	/**
	 * True while nothing is being sent. Configure_action clears it just before sending, and
	 * MsgHandler, the end of Configure_action and SimpleConfigClose set it again, which ends the
	 * wait loops.
	 */
	private boolean TimesupFlag_cfg = true; 
	/**
	 * Number of device slots built in SimpleConfigInit; showConfiguredList fills them by station
	 * index from 0.
	 */
	private static final int deviceNumber = 32;
	/**
	 * Total profile send time in milliseconds, handed to SCLibrary.ProfileSendTimeMillis.
	 */
	private static final int configTimeout = 60000;
	/**
	 * PIN passed to rtk_sc_set_pin. A null or non-empty value makes Configure_action set the
	 * default PIN first; an empty one skips that step.
	 */
	private String PINSet = null;	
	private final static String defaultPINcode = "";
	private ConfigurationDevice.DeviceInfo[] configuredDevices;
	  
	private boolean ShowCfgSteptwo = false;


	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this object, and that thread must have one; handler_pd is built the same way.
	 */
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	
	Handler handler_pd = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					
					break;

				case 1:
					
					break;

			}
		}
	};
	
	/**
	 * Is_back, set by SimpleConfigClose, stops the progress loop; showConfiguredList reads
	 * progress when it reports the result.
	 */
	boolean Is_back=false;
	int progress=0;
	int last_c=0;

	private Runnable Cfg_changeMessage = new Runnable() {
		
		@Override
		public void run() {
		}
	};
	private SimpleConfigActivity _self = this;
	public SimpleConfigActivity(Context ctx) {
		_ctx = ctx;
	}


	public void SimpleConfigInit() {

		/* Initialize  Realtek Simple Config Library */
        SCLib.rtk_sc_init();
        // The library posts its events to this handler, which is built here, so SimpleConfigInit
        // must run on a thread with a Looper and before any start call.
        SCLib.TreadMsgHandler = new MsgHandler();
    
        /* Initialize  Wifi Manager */       
        SCLib.WifiInit(_ctx);       
        // The FileOps key comes from the phone's Wi-Fi MAC string, so WifiInit must run first.
        fileOps.SetKey(SCLib.WifiGetMacStr());
             
        // Clears credentials left from an earlier run; Configure_action returns at once while
        // ConnectedSSID is null.
        SCCtlOps.ConnectedSSID = null;
        SCCtlOps.ConnectedPasswd = null;       
    	SCCtlOps.rtk_sc_control_reset();
    	int i;

		
    	// Each slot starts blank and marked alive; for n reported stations, showConfiguredList
    	// overwrites slots 0 to n-1.
    	configuredDevices = new ConfigurationDevice.DeviceInfo [deviceNumber];
    	for( i=0;i<deviceNumber;i++){
    		configuredDevices[i] = new ConfigurationDevice.DeviceInfo() ;
    		configuredDevices[i].setaliveFlag(1);
    		configuredDevices[i].setName("");
    		configuredDevices[i].setIP("");
    		configuredDevices[i].setmacAdrress("");
			configuredDevices[i].setimg(null);
    		configuredDevices[i].setconnectedflag(false);
    	}
   
	}
	
	public void SimpleConfigClose() {
		// Stops sending, interrupts both threads so their sleeps end, and marks time as up so the
		// wait loops in Configure_action fall through before the library is exited.
		Is_back = true;
		if (SCLib != null)
			SCLib.rtk_sc_stop();
		if (backgroundThread != null)
			backgroundThread.interrupt();
		if (ConfigDeviceThread != null)
			ConfigDeviceThread.interrupt();	
		TimesupFlag_cfg = true;
		SCLib.rtk_sc_exit();
        SCCtlOps.ConnectedSSID = null;
		SCCtlOps.ConnectedPasswd = null;			
	}
	
	public void SimpleConfigStart(String AP_SSID, String AP_PASS) {
		WifiManager wifiManager = (WifiManager) _ctx
				.getSystemService(_ctx.WIFI_SERVICE);
		// Blocks the calling thread: if Wi-Fi is off it asks the library to turn it on, polls once
		// a second until it is enabled, then waits 2.5 s more.
		if (wifiManager.isWifiEnabled() == false) {
			SCLib.WifiOpen();
			do {
				SystemClock.sleep(1000);
			} while (wifiManager.isWifiEnabled() == false);
			SystemClock.sleep(2500);
		}
		SCCtlOps.ConnectedSSID = AP_SSID;
		SCCtlOps.ConnectedPasswd = AP_PASS;
		// Configure_action reads the credentials from SCCtlOps, so they must be stored before this
		// call.
		startToConfigure();
	}
	
	
	public void startToConfigure() {
		ConfigureAPProFlag = true;	
		// Progress thread: adds 1 every 600 ms, so reaching 100 takes about 60 s. It reports each
		// step to the listener with a null ip and ssid, and ends early on Is_back or an interrupt.
		backgroundThread=new Thread(new Runnable() {  	      
		  @Override
		  public void run() {   
			  
					try
					{
						progress=0;

						while(!Is_back&&progress<100){
							progress+=1;     //加载到100后不再转圈
							if(progress!=last_c){
								_onProgressListener.onData(progress, null, null);
							}
							Thread.sleep(600);
							progressHandler.sendMessage(progressHandler.obtainMessage());
							last_c=progress;
						}
					} catch (InterruptedException e) {
			
					}			     
				}			 
		});		 
		backgroundThread.start();
		
		// Config thread: runs the whole send-and-wait and then reads the results on the same
		// thread, so showConfiguredList always follows Configure_action.
		ConfigDeviceThread=new Thread(){

			public void run()
			{		   	  		
			     	Configure_action(); 	
			     	showConfiguredList();		
			}		
		};		
	   	ConfigDeviceThread.start();

	}


	private void Configure_action(){  

		if(SCCtlOps.ConnectedSSID==null)
			return;
		
		// Reads the phone IP up to 200 more times back to back, with no pause; if it is still 0,
		// the profile is built with IP 0.
		int phoneIp=0;
		phoneIp= SCLib.WifiGetIpInt();
		int count=200;
		while((count>0)&&(phoneIp==0)){
			phoneIp = SCLib.WifiGetIpInt();
			count--;
		}
		int timeout=0;

		SCLib.rtk_sc_reset();
		if(PINSet==null)
			SCLib.rtk_sc_set_default_pin(defaultPINcode);
		else if(PINSet.length()>0)
			SCLib.rtk_sc_set_default_pin(defaultPINcode);

		SCLib.rtk_sc_set_pin(PINSet);
		SCLib.rtk_sc_set_ssid(SCCtlOps.ConnectedSSID);
		
		if(!SCCtlOps.IsOpenNetwork)
			SCLib.rtk_sc_set_password(SCCtlOps.ConnectedPasswd);

		// Cleared before sending starts, so a time-up message from MsgHandler can end the wait
		// below.
		TimesupFlag_cfg=false;
		
		SCLib.rtk_sc_set_ip(phoneIp);
		SCLib.rtk_sc_build_profile();			
		
        // Default timing for the first phase. exception_action may override these intervals by
        // phone model and link speed, so it must run after them and before rtk_sc_start.
        SCLibrary.ProfileSendTimeMillis = configTimeout;
    	SCLibrary.ProfileSendTimeIntervalMs =50;   	
		SCLibrary.PacketSendTimeIntervalMs = 0; 
		SCLibrary.EachPacketSendCounts = 1;	
		
		exception_action();
		
		SCLib.rtk_sc_start();
		
		// First phase: wakes each second and stops after 30 s or once TimesupFlag_cfg is set; an
		// interrupt ends it early.
		do {
			try {    	
				Thread.sleep(1000);	            	               
				timeout = timeout + 1000;       	
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			} 
		} while ((!TimesupFlag_cfg) && (timeout < 30000));

		// No result yet: sending switches to 200 ms between profiles and 10 ms between packets,
		// then waits again. The loop exits when t reaches 31, so about 31 s pass before sending
		// stops and the flag is set.
		if(!TimesupFlag_cfg){
    		SCLibrary.ProfileSendTimeIntervalMs =200;
    		SCLibrary.PacketSendTimeIntervalMs = 10;
    		SCLibrary.EachPacketSendCounts = 1;
    		
    		int t = 0;
        	try {    	
    			do {
        			Thread.sleep(1000);	            	               
        			t++;      				   							
    			} while ((30 - t >= 0) && (!TimesupFlag_cfg));
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		} 
			TimesupFlag_cfg=true;
    		SCLib.rtk_sc_stop();
    	}
	}	


	/**
	 * Overrides the packet interval for listed Samsung, Xiaomi and Sony models. When the current
	 * link speed is above 78 Mbps, it then sets the profile interval to 100 ms and the packet
	 * interval to 15 ms, replacing any model value. For example, a Samsung N900 on a 150 Mbps link
	 * ends with 15 ms, not 5.
	 */
	private void exception_action() {

		/* Per-model packet interval adjustments */
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			if (Build.MODEL.equalsIgnoreCase("G9008")) {
				SCLibrary.PacketSendTimeIntervalMs = 10;
			}
			else if (Build.MODEL.contains("SM-G9208")) {
				SCLibrary.PacketSendTimeIntervalMs = 10;
			}
			else if (Build.MODEL.contains("N900")) {
				SCLibrary.PacketSendTimeIntervalMs = 5;
			}
			else if (Build.MODEL.contains("SM-N910U")) {
				SCLibrary.PacketSendTimeIntervalMs = 5;
			}
		}
		/* Check, if Cellphone is Xiaomi */
		else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {

			if (Build.MODEL.equalsIgnoreCase("MI 4W")) {
				SCLibrary.PacketSendTimeIntervalMs = 5;
			}
		}

		/* Check, if device is Sony */
		else if (Build.MANUFACTURER.equalsIgnoreCase("Sony")) {
			if (Build.MODEL.indexOf("Xperia") > 0)
				SCLibrary.PacketSendTimeIntervalMs = 5;
		}

		/* Faster link: adjust send intervals */
		if (((WifiManager) _ctx
				.getSystemService(_ctx.WIFI_SERVICE)).getConnectionInfo()
				.getLinkSpeed() > 78) {
			SCLibrary.ProfileSendTimeIntervalMs = 100;
			SCLibrary.PacketSendTimeIntervalMs = 15;
		}
	

								
	}

	/**
	 * Runs after sending ends: stops the library and the progress thread, then copies each
	 * station's name (its MAC when no name is given), MAC and IP into the slots, and reports only
	 * the first station.
	 */
	private void showConfiguredList(){
		
		ShowCfgSteptwo=false;
		ConfigureAPProFlag = false;			
		SCLib.rtk_sc_stop();
		backgroundThread.interrupt();
		handler_pd.sendEmptyMessage(0); 
		List<HashMap<String, Object>> list =  new ArrayList<HashMap<String, Object>>();
		int itemNum = SCLib.rtk_sc_get_connected_sta_num();
		SCLib.rtk_sc_get_connected_sta_info(list);
		boolean [] flag = new boolean [itemNum];
		Arrays.fill(flag,true);
		if(itemNum > 0){
			Log.e("itemNum",	itemNum+"");
			String [] deviceNames=new String[itemNum];
			for(int selection=0;selection<itemNum;selection++){			
				Log.e("itemNum", list.get(selection).get("MAC")+"");
				configuredDevices[selection].setaliveFlag(1);
				if(list.get(selection).get("Name")==null)
					configuredDevices[selection].setName((String)list.get(selection).get("MAC"));
				else
					configuredDevices[selection].setName((String)list.get(selection).get("Name"));
				 configuredDevices[selection].setmacAdrress((String)list.get(selection).get("MAC"));
				 configuredDevices[selection].setIP((String)list.get(selection).get("IP"));
				 deviceNames[selection]=configuredDevices[selection].getName();
				
			}
			
			String name=configuredDevices[0].getName();
			String deviceIp=configuredDevices[0].getIP();
			String[] strings = deviceIp.split("\\.");
			if(strings.length==4)
				deviceIp=strings[3]+"."+strings[2]+"."+strings[1]+"."+strings[0];		
			_onProgressListener.onData(progress, deviceIp, name.toUpperCase());
			
		}else{
		    // With no stations the listener is not called, so the caller sees only the progress
		    // steps.
		    if(TimesupFlag_cfg&&!Is_back)
		    {
		
		    }
		    handler_pd.sendEmptyMessage(0);   
		    
		}
	}

	/**
	 * Receives library events on the Looper thread of SimpleConfigInit's caller. Event -1 only
	 * stops sending. Event 0 stops it and sets TimesupFlag_cfg, which ends the waits in
	 * Configure_action early, then reads the station list.
	 */
	private class MsgHandler extends Handler {
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case -1:
				SCLib.rtk_sc_stop();
				break;

			case 0:
				SCLib.rtk_sc_stop();
				TimesupFlag_cfg = true;          
				List<HashMap<String, Object>> list =  new ArrayList<HashMap<String, Object>>();
				SCLib.rtk_sc_get_connected_sta_info(list);
				Object firstIp=list.get(0).get("IP");
	           	if (!firstIp.toString().equals("0.0.0.0")) {		

	           	}
	           		break;     
			}
		}
	}

	/**
	 * Returning false leaves the message unhandled, so a Handler using this callback falls through
	 * to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message message) {
		return false;
	}
	
	/**
	 * Must be set before startToConfigure, because both threads call onData without a null check.
	 */
	public void setOnProgressListener(OnProgressListener onProgressListener){
		_onProgressListener = onProgressListener;
	}
}
