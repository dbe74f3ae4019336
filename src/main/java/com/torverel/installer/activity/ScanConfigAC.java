/*
 * Lets the user pick a network from a scan made by the device at AppConstants.wifiHost, then sends
 * the device that network's name and passphrase. On creation a ReadWiFiInfo thread asks the device
 * for its scan through ApConfig. The SSID and RSSI lists are filtered, de-duplicated in step and
 * turned into rssi_png. refreshWifiListView then asks net_status.cgi which network the device has
 * joined and rebuilds the list on the UI thread. Tapping a row asks for a passphrase and starts
 * SetWifiPass, which posts to try_connect.cgi and polls net_status.cgi. Worker threads report to
 * the UI through handler message codes 1 to 5 and share MYpd, ssidList, rssiList and rssi_png.
 */
package com.torverel.installer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetix.iotsdk.ApConfig;
import com.nornetix.iotsdk.Scanner;
import com.torverel.home.R;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.bankhttp.model.StringUtils;
import com.torverel.installer.view.LoadingDialog;
import com.torverel.installer.wifiudp.AppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanConfigAC extends BaseActivity
{
	/**
	 * Current loading dialog. A new one replaces it each time a wait begins, and the handler and
	 * scan callbacks cancel or dismiss whichever one is current.
	 */
	LoadingDialog MYpd=null;
	/**
	 * Shared by GetPost and its background task: the task writes the body here, and is_excute
	 * stays true while a request is in flight.
	 */
	static String response="";
	static boolean is_excute=false;
	private ImageButton scan_wifi;
	private ListView lvScanWifi;
	private Button btnBack;
	private TextView tvHead;
	private TextView tv_wifi1_yn;
	private String admin;
	/**
	 * Keys of each row map; initData's SimpleAdapter binds them, in order, to the image, title and
	 * check-mark views.
	 */
	private static String  ITEM_WIFI_IMAGE = "ivWifiImage";

	private static  String  ITEM_WIFI_TITLE = "tvWifiTitle";

	private static  String  ITEM_WIFI_SELECTED = "tvWifiSelected";

	/**
	 * Rows shown by the list; refreshWifiListView clears and refills it and then notifies the
	 * adapter.
	 */
	private ArrayList<HashMap<String,Object>>  wifiListItem = new ArrayList<HashMap<String, Object>>();

	private SimpleAdapter wifiListItemAdapter;

	private WifiInfo wifiInfo;
	private ApConfig _apSdkAPI;
	private Scanner _scanner;
	private String dest_ip = AppConstants.wifiHost;
	/**
	 * Parallel to rssiList: index i in both lists describes the same network, so every removal is
	 * made on both lists at the same index.
	 */
	private ArrayList<String> ssidList;
	private Handler handler;
	private String wifiName;
	private String password;
	private String value = "";
	private String get_ssid;
	private	List list;

	private int dest_port = 80;
	private String ip;
	private String moduleType;
	private boolean wifi_yes=false;


	private ReadWiFiInfo info;
	private WifiManager mWifi;
	private Handler Myhandler;
	private ArrayList rssiList;

	/**
	 * Integer RSSI for each entry of ssidList at the same index; refreshWifiListView reads it to
	 * choose each row's icon.
	 */
	private int[]  rssi_png;



	/**
	 * Runs the request on an AsyncTask while the caller polls is_excute every 200 ms, then returns
	 * the body lines joined without breaks, or "ERROR:" plus the exception text. Callers search
	 * the result for "ERROR" and "ConnectException", which come from that prefix. synchronized
	 * keeps two callers from sharing the static fields at once.
	 */
	public static synchronized String GetPost(final String http, final String body, final String basic, final String way){
		response="";
		is_excute=true;
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... unused) {
				byte[] data = null;

				// Encoded with the platform default charset; Content-Length below is this byte
				// count, not the character count.
				data=body.getBytes();


				InputStream is = null;


				try {

					URL url=new URL(http);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setDoInput(true);



					connection.setRequestProperty("Accept", "*/*");
					connection.setRequestProperty("connection","close");
					connection.setRequestProperty("Authorization", basic);//basic auth
					// Only "POST" writes a body; any other method string is sent with output
					// turned off.
					if(way.equals("POST")) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Length", String.valueOf(data.length));
					}else{
						connection.setDoOutput(false);
					}

					connection.setRequestMethod(way);
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					connection.connect();

					if(way.equals("POST")) {
						OutputStream os = connection.getOutputStream();

						os.write(data);
						os.flush();
						os.close();
					}

					is = connection.getInputStream();

					BufferedReader rd = new BufferedReader(new InputStreamReader(is));
					response="";
					String line;
					while ((line = rd.readLine()) != null)
					{
						// Line breaks are dropped, so the fixed offsets used in
						// refreshWifiListView count from the start of one joined string.
						response += line;
					}

					Log.i("Response=>", response);
					Log.v("2001", response);
				} catch (Exception e) {
					response="ERROR:"+e.toString();
					Log.e("", e.toString());

				}




				// Cleared here on the background thread so the polling loop ends as soon as the
				// body is read; onPostExecute clears it again.
				is_excute=false;
				return null;
			}

			protected void onPostExecute(Void unused) {
				is_excute=false;

			}
		}.execute();



		// block the caller until the background request has finished
		while(is_excute){
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();  }

		}



		return response;
	}



	/**
	 * 当前Activity渲染函数
	 * @param savedInstanceState 当前Activity切换前暂时保存的状态数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_scan);
		info = new ReadWiFiInfo();
		//1.界面初始化
		initView();

		//2.初始化数据
		initData();

		//3.初始化按钮事件
		initAction();
		startWiFiScan();
		// Message codes: 1 the phone is not on an "SG-" network, 2 the scan was empty or failed, 3
		// the device reports it joined, 4 it did not join, 5 it stayed unreachable for all three
		// polls.
		handler = new Handler(){
			public void handleMessage(Message msg)
			{
				if(msg.what == 1)
				{
					Toast.makeText(ScanConfigAC.this,R.string.local_sg_wifi_toast,1000).show();

				}
				if(msg.what == 2){
					MYpd.cancel();
					Toast.makeText(ScanConfigAC.this,R.string.refresh_wifi_tip_fail,1000).show();
				}

				if(msg.what == 3){
					refreshWifiListView();
					MYpd.dismiss();
					Toast.makeText(ScanConfigAC.this,R.string.set_wifi_pwd_success,1000).show();
				}
				if(msg.what == 4){
					refreshWifiListView();
					MYpd.dismiss();
					Toast.makeText(ScanConfigAC.this,R.string.set_wifi_pwd_fail,1000).show();
					tv_wifi1_yn.setText(getString(R.string.config_router));
				}
				if(msg.what == 5){
					refreshWifiListView();
					MYpd.dismiss();
					new AlertDialog.Builder(ScanConfigAC.this)
							.setTitle(R.string.set_wifi_pwd_fail)
							.setMessage(R.string.connect_device_wifi)
							.setCancelable(false)
							.setPositiveButton(R.string.sure,null).create().show();
					tv_wifi1_yn.setText(getString(R.string.config_router));
				}
			}
		};



	}

	/**
	 * 初始化UI界面
	 */
	private void initView()
	{
		scan_wifi = (ImageButton)findViewById(R.id.scan_wifi);
		lvScanWifi = (ListView)findViewById(R.id.lvScanWifi);
		lvScanWifi.setDivider(null);
		btnBack = (Button)findViewById(R.id.btnBack);
		tvHead = (TextView)findViewById(R.id.tvHead);
		tvHead.setText(R.string.config2_step2_title);
		// Authorization value built from "Basic " and the Base64 of user:password; NO_WRAP keeps
		// the encoding on one header line.
		admin=" Basic "+ Base64.encodeToString("YOUR_DEVICE_USERNAME:YOUR_DEVICE_PASSWORD".getBytes(),Base64.NO_WRAP);
		tv_wifi1_yn = (TextView)findViewById(R.id.tv_wifi1_yn);
	}

	/**
	 * 加载WiFi列表UI
	 */
	private void initData()
	{

		wifiListItemAdapter = new SimpleAdapter(this,wifiListItem,
				R.layout.wifi_listview,
				new String[]{ITEM_WIFI_IMAGE, ITEM_WIFI_TITLE,ITEM_WIFI_SELECTED},
				new int[]{ R.id.ivWifiImage, R.id.tvWifiTitle,R.id.ivWifiSelected}
		);

		lvScanWifi.setAdapter(wifiListItemAdapter);
	}

	/**
	 * 初始化按钮事件
	 */
	private void initAction()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v) {
				// Clears the wifiSkip flag before closing; onBackPressed does the same.
				BankApp.bgserver.wifiSkip=false;
				finish();
			}
		});
		scan_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mWifi = (WifiManager)getSystemService(WIFI_SERVICE);
				wifiInfo = mWifi.getConnectionInfo();
				// A rescan runs only when the phone's current SSID, after
				// StringUtils.removeAnyTypeStr, contains "SG-"; otherwise message 1 shows a toast.
				if(StringUtils.removeAnyTypeStr(wifiInfo.getSSID()).contains("SG-")) {
					MYpd  = new LoadingDialog(ScanConfigAC.this);
					MYpd.setTipMsg(getString(R.string.set_wifi_pwd));
					MYpd.setCancelable(false);
					MYpd.show();

					_apSdkAPI = new ApConfig(dest_ip, "admin", "RAK475");
					_apSdkAPI.SetUsername("YOUR_DEVICE_USERNAME");
					_apSdkAPI.SetPassword("YOUR_DEVICE_PASSWORD");
					_apSdkAPI.getSsidFromDevice();
					_apSdkAPI.setOnResultListener(new ApConfig.OnResultListener() {
						@Override
						public void onResult(ApConfig.Response response) {
							if (response.type == ApConfig.GET_SSID_FROM_DEVICE) {
								if (response.statusCode == 200) {
									ssidList = _apSdkAPI.decodeSsidFromDevice(response.body);
									rssiList = _apSdkAPI.getRssiList();
									Log.v("ssidlist",""+ssidList.size());
									int i=0;
									// After a removal, i is decremented so the element that
									// shifted down is tested next. With ["SG-a","SG-b","home"],
									// index 0 is removed twice and only "home" remains.
									while(i<ssidList.size()){
										if(ssidList.get(i).contains("SG-")){
											ssidList.remove(i);
											rssiList.remove(i);
											i--;
										}
										i++;
									}
									Log.v("ssidlist1",""+ssidList.size());
									// Keeps the first occurrence of each SSID and its RSSI. k
									// walks back from the end, so removals never shift entries not
									// yet compared. With ["a","b","a"], j=0 and k=2 match, leaving
									// ["a","b"].
									for(int j=0;j<ssidList.size()-1;j++){
										for(int k=ssidList.size()-1;k>j;k--){
											if(ssidList.get(k).equals(ssidList.get(j))){
												ssidList.remove(k);
												rssiList.remove(k);
											}
										}
									}
									if (ssidList.size()>0){
										rssi_png=new int[rssiList.size()];
										for(int k=0;k<rssiList.size();k++)
										{
											rssi_png[k] = Integer.parseInt(rssiList.get(k).toString());
										}
										for(int m=0;m<rssiList.size();m++)
										{
											Log.v("tag",""+rssi_png[m]);
										}
										refreshWifiListView();
										MYpd.cancel();

									} else {
										Message msg = new Message();
										msg.what = 2;
										handler.sendMessage(msg);
									}

								} else {
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}
					});

				}else{
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				}
			}
		});
		lvScanWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				TextView wifiTitle = (TextView) view.findViewById(R.id.tvWifiTitle);
				// The tapped row's shown title becomes the target SSID and is also stored in
				// BankApp.bgserver.WifiName.
				wifiName = (String) wifiTitle.getText();
				BankApp.bgserver.WifiName=wifiName;

				final EditText et=new EditText(ScanConfigAC.this);
				new AlertDialog.Builder(ScanConfigAC.this).setTitle(wifiName+"\r\n"+getResourceString(R.string.writing_wifi_pwd)).setView(et)
						.setPositiveButton(getResourceString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								value = et.getText().toString();
								Log.v("value", wifiName + "," + value.length());
								// An empty passphrase goes through as an open network, 1 to 7
								// characters bring up an error dialog, and 8 or more start
								// SetWifiPass.
								if (value.length() != 0 && value.length() < 8) {
									new AlertDialog.Builder(ScanConfigAC.this)
											.setMessage(R.string.passworderror)
											.setCancelable(false).
											setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}).create().show();

								} else {
									MYpd = new LoadingDialog(ScanConfigAC.this);
									MYpd.setTipMsg(getString(R.string.set_wifi_pwd));
									MYpd.setCancelable(false);
									MYpd.show();
									new SetWifiPass().start();
								}
							}
						}).setNegativeButton(getResourceString(R.string.alert_no_button), null).create().show();
			}
		});



	}



	private void startWiFiScan()
	{
		// The dialog stays up until the ReadWiFiInfo scan callback cancels it.
		MYpd  = new LoadingDialog(this);
		MYpd.setCancelable(false);
		MYpd.setTipMsg(getString(R.string.refresh_wifi_tip));
		MYpd.show();
		info.start();
	}
	/**
	 * 获取WiFi列表UI信息
	 */
	public void refreshWifiListView(){
		// GetPost blocks until the module answers, so it runs on its own thread and the list is
		// rebuilt on the UI thread.
		new Thread() { public void run() {
 		 String mydata="";
		final String s= GetPost("http://" + AppConstants.wifiHost + "/net_status.cgi", mydata,admin,"GET");
		runOnUiThread(new Runnable() { public void run() {
		int start;
		wifiListItem.clear();
		// Joined when the reply has "net_status=1" and does not contain that address. The SSID
		// starts at offset 22, or at 23 after "net_status=-1", which is one character longer.
		if(s.contains("net_status=1")&& !s.contains("192.168.78.2")){
			wifi_yes=true;
			start=22;
		}else{
			if(s.contains("net_status=-1")){
				wifi_yes=false;
				start=23;
			}else{
				wifi_yes=false;
				start=22;
			}

		}

		 list = new ArrayList();
		Log.v("tagtag", s.length()+"???"+s.toString());
		 // Collects the index of every '&' in the reply.
		 for(int i = 0; i < s.length(); i++){
             if(String.valueOf(s.charAt(i)).equals("&"))
                 list.add(i);

         }
		if (s.length() != 0) {
			if (!s.contains("ERROR")) {
				// The SSID runs from the start offset to the second '&'. With '&' at 10 and 30 and
				// start 22, get_ssid is s.substring(22,30), eight characters.
				get_ssid = s.substring(start,Integer.parseInt(list.get(1).toString()));
				Log.v("get_ssid", get_ssid);
			}else{
				Log.v("超时失败", "超时失败1");
			}
		}else{
			Log.v("超时失败", "超时失败2");
		}


		if(wifi_yes){
			int k;
			// k ends equal to ssidList.size() when the joined network is missing from the scan.
			for(k=0;k<ssidList.size();k++) {
				if (get_ssid.equals(ssidList.get(k).toString())) {
					break;
				}
			}
			// connected network is missing from the scan result: append it with a good signal
			if(ssidList.size()>0 && k==ssidList.size()){
				// The array grows by one slot. k equals the old list size, so the appended SSID
				// fills the last slot with -50, which gets the strongest icon.
				rssi_png=new int[rssiList.size()+1];
				for(int j=0;j<rssiList.size();j++)
				{
					rssi_png[j] = Integer.parseInt(rssiList.get(j).toString());
				}
				for(int j=0;j<rssiList.size();j++)
				{
					Log.v("tag",""+rssi_png[j]);
				}

				ssidList.add(get_ssid);
				rssi_png[k]=-50;
				Log.v("222",""+ssidList.size());
			}
		}


		for(int i = 0; i < ssidList.size(); i++)
		{
			HashMap<String,Object> map = new HashMap<String, Object>();
			// Thresholds: -70 or above uses wifi1, -90 to -71 uses wifi2, anything lower uses
			// wifi3. For example, -85 maps to wifi2.
			if (rssi_png[i] >= -70) {
				map.put(ITEM_WIFI_IMAGE,R.drawable.wifi1);
			} else if (rssi_png[i] >= -90 && rssi_png[i] < -70) {
				map.put(ITEM_WIFI_IMAGE,R.drawable.wifi2);
			} else if (rssi_png[i] >= -100 && rssi_png[i] < -90) {
				map.put(ITEM_WIFI_IMAGE,R.drawable.wifi3);
			} else {
				map.put(ITEM_WIFI_IMAGE,R.drawable.wifi3);
			}

			map.put(ITEM_WIFI_TITLE,ssidList.get(i).toString());
			if (s.length() != 0) {
				if (!s.contains("ERROR")) {
					// The joined network's row goes to the top with a check mark and the
					// "config_ok" status; other rows keep scan order.
					if(get_ssid.equals(ssidList.get(i))&&wifi_yes) {
						map.put(ITEM_WIFI_SELECTED, R.drawable.wifi_check);
						tv_wifi1_yn.setText(getString(R.string.config_ok));
						Log.v("fffff", get_ssid + "..." + ssidList.get(i) + ".." + wifi_yes);
						wifiListItem.add(0,map);
					}else {
						wifiListItem.add(map);
					}
				}else{
					Log.v("超时失败", "超时失败3");
					tv_wifi1_yn.setText(getString(R.string.config_router));
				}
			}else{
				Log.v("超时失败", "超时失败4");
				tv_wifi1_yn.setText(getString(R.string.config_router));
			}

		}

		// Called once after all rows are added, on the UI thread that runOnUiThread supplies.
		wifiListItemAdapter.notifyDataSetChanged();
		}});
		}}.start();
	}



	@Override
	public void onBackPressed()
	{
		BankApp.bgserver.wifiSkip=false;
		finish();
	}

	/**
	 * URL-encodes a form value. UTF-8 is a charset every Java platform must support, so the catch
	 * branch is not reached in practice.
	 */
	private static String formValue(String s)
	{
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public class SetWifiPass extends Thread
	{
		public void run()
		{
			String mydata="";
			String url="http://" + AppConstants.wifiHost + "/try_connect.cgi";

			// The two bodies differ only in sta_sec_mode, which is 1 when a passphrase was typed
			// and 0 when it is empty.
			if(value.length()!= 0) {
				Log.v("有密码",GetPost(url,"wlan_mode=2&sta_ssid=" + formValue(wifiName) + "&sta_bssid=00:00:00:00:00:00&sta_sec_mode=1&sta_psk=" +formValue(value) + "&sta_dhcp=1",admin,"POST"));

			} else {
				Log.v("无密码",GetPost(url,"wlan_mode=2&sta_ssid=" + formValue(wifiName) + "&sta_bssid=00:00:00:00:00:00&sta_sec_mode=0&sta_psk=" +formValue(value) + "&sta_dhcp=1",admin,"POST"));

			}
			// Polls up to three times. A joined reply sends 3, "net_status=0" sends 4, and any
			// other non-connection reply sends 4 at once. "ConnectException" waits 2 s and
			// retries, sending 5 on the third failure.
			int count=3;
			for(int i=0;i<count;i++){
				String s=GetPost("http://" + AppConstants.wifiHost + "/net_status.cgi", mydata,admin,"GET");
				if(s.contains("net_status=1")&& !s.contains("192.168.78.2")){
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);;
					break;
				}else {
					if(s.contains("net_status=0")){
						Log.v("读取结果状态1","读取状态,,"+i);
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
						break;
					}else{
						if(s.contains("ConnectException")){
							Log.v("读取结果状态2","读取状态");
							if(i==2){
								Message msg = new Message();
								msg.what = 5;
								handler.sendMessage(msg);
							}
							try {
								Thread.sleep(2000);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else{
							Log.v("读取结果状态3","读取状态");

							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);
							break;
						}
					}

				}

			}

		}
	}



	public class ReadWiFiInfo extends Thread
	{
		/**
		 * 加载WiFi列表UI代码
		 */
		public void run()
		{
			// Builds the ApConfig client and requests the device's scan; the listener registered
			// next receives the reply and fills ssidList, rssiList and rssi_png.
			_apSdkAPI = new ApConfig(dest_ip, "admin", "RAK475");
			_apSdkAPI.SetUsername("YOUR_DEVICE_USERNAME");
			_apSdkAPI.SetPassword("YOUR_DEVICE_PASSWORD");
			_apSdkAPI.getSsidFromDevice();
			_apSdkAPI.setOnResultListener(new ApConfig.OnResultListener() {
				@Override
				public void onResult(ApConfig.Response response) {

					if (response.type == ApConfig.GET_SSID_FROM_DEVICE) {
						if (response.statusCode == 200) {
							ssidList = _apSdkAPI.decodeSsidFromDevice(response.body);
							rssiList = _apSdkAPI.getRssiList();
								Log.v("ssidlist",""+ssidList.size());
							int i=0;
							while(i<ssidList.size()){
								if(ssidList.get(i).contains("SG-")){
									ssidList.remove(i);
									rssiList.remove(i);
									i--;
								}
								i++;
							}
							Log.v("ssidlist1",""+ssidList.size());
							for(int j=0;j<ssidList.size()-1;j++){
								for(int k=ssidList.size()-1;k>j;k--){
									if(ssidList.get(k).equals(ssidList.get(j))){
										ssidList.remove(k);
										rssiList.remove(k);
									}
								}
							}
							if (ssidList.size()>0){
								rssi_png=new int[rssiList.size()];
								for(int k=0;k<rssiList.size();k++)
								{
									rssi_png[k] = Integer.parseInt(rssiList.get(k).toString());
								}
								for(int m=0;m<rssiList.size();m++)
								{
									Log.v("tag",""+rssi_png[m]);
								}
								// refreshWifiListView runs its request on its own thread, so this
								// callback returns right away and cancels the dialog.
								refreshWifiListView();
								MYpd.cancel();

							} else {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
								MYpd.cancel();
							}

						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
							MYpd.cancel();
						}
					}
				}
			});

			// The thread was created without a Runnable, so Thread.run returns without doing
			// anything.
			super.run();
		}
	}

}
