/*
 * Lists the Wi-Fi networks a connected device reports and lets the user send it a password for one
 * of them. Blocking calls run on worker threads: ReadWiFiInfo at startup, RefreshWifiList from the
 * refresh button, and SetWifiPass after password entry. Each worker posts a Message to myHandler,
 * whose what code picks a toast or dialog; the handler redraws the list from the shared WifiUdp
 * arrays and dismisses the loading dialog MYpd. Every one of these paths shows MYpd before
 * starting its thread. fromActivity decides whether the screen appears as a setup step or as a
 * standalone settings page.
 */
package com.torverel.installer.activity.tabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.activity.LoginActivity;
import com.torverel.installer.activity.RegisterActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.view.LoadingDialog;
import com.torverel.installer.wifiudp.WifiUdp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends BaseActivity {
	private static String LOG_TAG = "SettingsActivity";
	private ListView lvInverterWifi;
	private Button btnConfig2Complete;
	private Button btnBack;
	private ImageButton ibtnCountrySelect;
	private TextView tvConfigCountry;
	private TextView tvHead;
	private ImageButton ibtnRefreshWifi;
	private ListView countryRadioListView;
	/**
	 * Loading dialog for the operation in progress; each action creates and shows it before
	 * starting a worker, and myHandler dismisses and nulls it after handling any message.
	 */
	LoadingDialog MYpd = null;
	
	/**
	 * Keys of each row map; initData binds them to the row layout's image, title and check-mark
	 * views.
	 */
	private static String ITEM_WIFI_IMAGE = "ivWifiImage";
	private static String ITEM_WIFI_TITLE = "tvWifiTitle";
	private static String ITEM_WIFI_SELECTED = "tvWifiSelected";
	/**
	 * Rows backing wifiListItemAdapter, cleared and rebuilt by refreshWifiListView.
	 */
	private ArrayList<HashMap<String, Object>> wifiListItem = new ArrayList<HashMap<String, Object>>();

	private SimpleAdapter wifiListItemAdapter; // wifi名列表内容绑定
	private String[] countrys;
	
	/**
	 * True while a worker thread runs; set at the start of each run(), cleared by myHandler after
	 * dismissing MYpd and by TimeoutTask when it fires.
	 */
	private Boolean start = false;
	private Timer timer;
	private ReadWiFiInfo info;
	private Handler myHandler = null;
	
	/**
	 * "ConfigActivity" means the screen is a step of the setup flow, so it keeps the complete
	 * button and step header and turns off ifHomeAction.
	 */
	private String fromActivity;//跳转过来的哪个activity，
	
	//第三步需要的控件
	private LinearLayout llStep1;
	private TextView tvStep2Title;
	private TextView tvStep3Title;
	private TextView tv_wifi2_yn;//wifi网络是否可用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is read and ifHomeAction set before super.onCreate, so the flag already holds
		// its value when BaseActivity's onCreate runs.
		Intent intent = getIntent();
		fromActivity = intent.getStringExtra(AppConstant.FROM_ACTIVITY);
		if("ConfigActivity".equals(fromActivity)){
			ifHomeAction = false;
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config2);
		countrys = this.getResources().getStringArray(R.array.arrys);
		timer = new java.util.Timer();
		// A single Thread object; it can be started only once, so startWiFiScan must run only once
		// per activity instance.
		info = new ReadWiFiInfo();
		initView();
		initData();
		initAction();
		
		// Created on the main thread, so messages from the worker threads are handled there and
		// may touch views; what codes: 1 startup scan, 2 refresh, 3 password set, 6 password
		// failed, 4 plain notice, 10 timeout.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					refreshWifiListView();
				}
				if (msg.what == 2) {
					Toast.makeText(getApplicationContext(),msg.obj.toString(), Toast.LENGTH_SHORT).show();
					refreshWifiListView();
				}
				if (msg.what == 3) {
					new AlertDialog.Builder(SettingsActivity.this).setMessage(msg.obj.toString())
							.setPositiveButton(getString(R.string.alert_yes_button),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// After a successful password set, the chosen SSID becomes the
									// home route, so the redraw puts it first with a check mark
									// when Bgservice.wifiStatu is true.
									WifiUdp.homeRouteName = Bgservice.WifiName;
									refreshWifiListView();
								}})
							.create()
							.show();
				}
				if (msg.what == 6) {
					new AlertDialog.Builder(SettingsActivity.this).setMessage(msg.obj.toString())
							.setPositiveButton(getString(R.string.alert_yes_button),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									refreshWifiListView();
								}})
							.create().show();
				}
				if (msg.what == 4) {
					new AlertDialog.Builder(SettingsActivity.this)
							.setMessage(msg.obj.toString())
							.setPositiveButton(SettingsActivity.this.getString(R.string.alert_yes_button),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							}).create().show();
				}
				if (msg.what == 10) {
					Toast.makeText(SettingsActivity.this, R.string.timed_out,1000).show();
				}
				// Runs after every code, closing whichever loading dialog the triggering action
				// opened and clearing the busy flag.
				if (MYpd != null) {
					MYpd.dismiss();
					start = false;
					MYpd = null;
				}
			}
		};
		// ReadWiFiInfo sends to myHandler, so the scan starts after it.
		startWiFiScan();
	}
	public void startWiFiScan(){
		MYpd = new LoadingDialog(this);
        MYpd.setCancelable(false);
	    MYpd.setTipMsg(getString(R.string.refresh_wifi_tip));
        MYpd.show();
        info.start();
	}

	private void initView() {
		lvInverterWifi = (ListView) findViewById(R.id.lvInverterWifi);
		lvInverterWifi.setDivider(null);
		ibtnRefreshWifi = (ImageButton) findViewById(R.id.ibtnRefreshWifi);
		btnConfig2Complete = (Button) findViewById(R.id.btnConfig2Complete);
		btnBack = (Button) findViewById(R.id.btnBack);
		tvHead = (TextView)findViewById(R.id.tvHead);
		tvHead.setText(R.string.config2_step2_title);
		tv_wifi2_yn = (TextView)findViewById(R.id.tv_wifi2_yn);
        
        //重新配置，也就是主页点击设置按钮跳转过来的SettingsActivity，第三步是单独配置，
        //初次配置是配置流程跳转SettingsActivity，第二步才需要进行配置
        if (!"ConfigActivity".equals(fromActivity)) {
			llStep1 = (LinearLayout) findViewById(R.id.llStep1);
			tvStep3Title = (TextView) findViewById(R.id.tvStep3Title);
			btnConfig2Complete.setVisibility(View.INVISIBLE);
			llStep1.setVisibility(View.GONE);
			tvStep3Title.setText(R.string.tab_settings);
		}
	}

	private void initData() {
		// Image values are drawable ids and titles are Strings; only the current network's map has
		// the selected key, so other rows show no check mark.
		wifiListItemAdapter = new SimpleAdapter(this, wifiListItem,
				R.layout.wifi_listview, new String[] { ITEM_WIFI_IMAGE,
						ITEM_WIFI_TITLE, ITEM_WIFI_SELECTED }, new int[] {
						R.id.ivWifiImage, R.id.tvWifiTitle,
						R.id.ivWifiSelected });
		lvInverterWifi.setAdapter(wifiListItemAdapter);
	}

	private void initAction() {
		//返回按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bgservice.wifiSkip = false;
				finish();
			}
		});
		//wifi信号列表，点击进入输入密码界面
		lvInverterWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The SSID is read back from the row's text, i.e. the trimmed name from
				// WifiUdp.g_strarray.
				String ssid = (String) ((TextView) itemView. findViewById(R.id.tvWifiTitle)).getText();

				// WifiName and WifiPass are shared fields that Bgservice.setwifipass uses in
				// SetWifiPass, so both are set before that thread starts; cancelling the dialog
				// still leaves WifiName changed.
				Bgservice.WifiName = ssid;// 设置要设置密码的wifi名称
				final EditText passwordInput = new EditText(SettingsActivity.this);
				new AlertDialog.Builder(SettingsActivity.this)
						.setTitle( ssid +"\r\n"+SettingsActivity.this.getResourceString(R.string.writing_wifi_pwd))
						.setView(passwordInput)
						.setPositiveButton(SettingsActivity.this
								.getResourceString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										String pwd = passwordInput.getText().toString();
										Bgservice.WifiPass = pwd;// 设置密码
										MYpd = new LoadingDialog(
												SettingsActivity.this);
										MYpd
												.setTipMsg(getString(R.string.set_wifi_pwd));
										MYpd.setCancelable(false);
										MYpd.show();
										new SetWifiPass().start();
									}})
						.setNegativeButton(SettingsActivity.this
								.getResourceString(R.string.alert_no_button), null)
						.create().show();
			}
		});
		//wifi列表刷新
		ibtnRefreshWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(SettingsActivity.this, R.anim.wifi_round_loading);
				ibtnRefreshWifi.startAnimation(anim);
				MYpd = new LoadingDialog(SettingsActivity.this);
				MYpd.setTipMsg(getString(R.string.refresh_wifi_tip));
				MYpd.setCancelable(false);
				MYpd.show();
				new RefreshWifiList().start();
			}
		});
		//第二步完成按钮
		btnConfig2Complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an existing account the setup ends at login; otherwise the user confirms
				// and goes to registration with fromConfig set to "config2".
				if (AppConstant.IfExistAccount) {
					setNoFirstUse();
					Intent intent = new Intent();
					intent.setClass(SettingsActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enteralpha,
							R.anim.exitalpha);
					finish();
				} else {
					new AlertDialog.Builder(SettingsActivity.this)
							.setMessage(
									getString(R.string.if_finish_config)
											+ "\r\n"
											+ getString(R.string.please_switch_net))
							.setPositiveButton(getString(R.string.alert_yes_button),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent();
									intent.setClass(SettingsActivity.this, RegisterActivity.class);
									intent.putExtra("fromConfig", "config2");
									startActivity(intent);
									overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);
									finish();
								}})
							.setNegativeButton(getString(R.string.alert_no_button),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}}).create().show();
				}
			}
		});
	}

	/**
	 * g_strarray holds pairs: entry 2i is an SSID and entry 2i+1 a signal value whose first byte
	 * picks the icon; for example, a first byte of 75 fails the ≤70 test and passes ≤90, giving
	 * wifi2.
	 */
	private void refreshWifiListView() {
		wifiListItem.clear();
		Log.v("tag", "ttttttttttttttttttttttt" + WifiUdp.g_APnum + "ttt");
		for (int i = 0; i < WifiUdp.g_APnum; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			byte rssi = 0;
			// A missing or empty signal entry throws here and leaves rssi at 0, giving the weakest
			// icon; because byte is signed, values of 128 and up also read as negative and land in
			// wifi1.
			try {
				rssi = WifiUdp.g_strarray[2 * i + 1].trim().getBytes()[0];
				Log.v("TAG", "ddddddddddddd" + rssi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (rssi <= 70) {
				map.put(ITEM_WIFI_IMAGE, R.drawable.wifi1);
			} else if (rssi <= 90) {
				map.put(ITEM_WIFI_IMAGE, R.drawable.wifi2);
			} else if (rssi <= 100) {
				map.put(ITEM_WIFI_IMAGE, R.drawable.wifi3);
			} else {
				map.put(ITEM_WIFI_IMAGE, R.drawable.wifi3);
			}
			// Unlike the signal read, this lookup has no catch, so g_APnum must not exceed the
			// pairs present in g_strarray.
			String wifiTitle = WifiUdp.g_strarray[2 * i].trim();
			Log.v("www", wifiTitle);

			map.put(ITEM_WIFI_TITLE, wifiTitle);
			Log.v("ttt", "" + Bgservice.wifiStatu);
			Log.v("yyy", "" + wifiTitle.equals(WifiUdp.homeRouteName));
			// The current home network goes to index 0 with the check mark; all others keep scan
			// order.
			if (wifiTitle.equals(WifiUdp.homeRouteName)
					&& Bgservice.wifiStatu) {
				map.put(ITEM_WIFI_SELECTED, R.drawable.wifi_check);
				wifiListItem.add(0, map);
			} else {
				wifiListItem.add(map);
			}
		}

		wifiListItemAdapter.notifyDataSetChanged();
	}

	/**
	 * Success text is chosen only when the read succeeded and at least one access point came back;
	 * an empty list counts as a failure.
	 */
	public class RefreshWifiList extends Thread {
		public void run() {
			start = true;
			boolean ret = Bgservice.readwifilist();
			Message msg = new Message();
			msg.what = 2;
			if (ret && WifiUdp.g_APnum > 0) {
				msg.obj = SettingsActivity.this
						.getResourceString(R.string.refresh_wifi_tip_success);
			} else {
				msg.obj = SettingsActivity.this
						.getResourceString(R.string.refresh_wifi_tip_fail);
			}
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Reads device info, then the network list, and posts code 1; the handler ignores msg.obj for
	 * that code and only redraws.
	 */
	public class ReadWiFiInfo extends Thread {
		public void run() {
			start = true;
			// 读取设备类型
			byte[] talkbuf = Bgservice.readdata(4, 4999, 115);
			if (talkbuf != null) {
				// Bytes 9 and 10 form a big-endian 16-bit type, e.g. 0x01 and 0x2C give 1*256+44 =
				// 300; only the low byte is masked, so a high byte of 0x80 or more yields a
				// negative type, and the reply needs at least 11 bytes.
				BankApp.bgserver.nDevType = talkbuf[9] * 256 + (talkbuf[10] & 0xFF);
			}
			// 读取wifi列表
			boolean ret = Bgservice.readwifilist();
			Message msg = new Message();
			msg.what = 1;
			if (ret) {
				msg.obj = "连接wifi成功";
			} else {
				msg.obj = "连接wifi失败";
			}
			myHandler.sendMessage(msg);
		}
	}

	private void post(Runnable runnable) {
	}

	/**
	 * Posts code 3 on success, whose dialog makes WifiName the home route, or code 6 on failure,
	 * whose dialog just redraws.
	 */
	public class SetWifiPass extends Thread {
		public void run() {
			start = true;
			boolean ret = Bgservice.setwifipass();
			Log.v("hhh", "" + ret);
			Message msg = new Message();
			
			if(ret){
				msg.what = 3;
				msg.obj = SettingsActivity.this.getResourceString(R.string.set_wifi_pwd_success);
			}else{
				msg.what = 6;
				msg.obj = SettingsActivity.this.getResourceString(R.string.set_wifi_pwd_fail);
			}
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Sends the timeout code only while an operation is still marked running, and clears the flag
	 * first so one stalled operation yields one toast.
	 */
	private class TimeoutTask extends TimerTask {

		@Override
		public void run() {
			if (start) {
				start = false;
				Message msg = new Message();
				msg.what = 10;
				myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * On confirmation clears AppConstant.REQUEST_FLAG and returns to the login screen.
	 */
	private void quitDialog() {
		new AlertDialog.Builder(this)
		.setIcon(null)
		.setCancelable(false)
		.setMessage(
				getString(R.string.alert_quit_confirm) + " "
						+ getString(R.string.app_name) + "?")
		.setPositiveButton(R.string.alert_yes_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						AppConstant.REQUEST_FLAG = false;
						startActivity(new Intent(SettingsActivity.this,LoginActivity.class));
						finish();
					}
				})
		.setNegativeButton(R.string.alert_no_button,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Behaves like the back button: clears Bgservice.wifiSkip and finishes without calling the
	 * superclass.
	 */
	@Override
	public void onBackPressed() {
		Bgservice.wifiSkip = false;
		finish();
	}

}
