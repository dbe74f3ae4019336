/*
 * Shows the device-configuration step where the installer sets the inverter's country/region and
 * chooses a Wi-Fi network for it, with a password. Each device call runs on its own Thread and
 * reports back through myHandler with a what code: 1 for the first read, 2 for a list refresh, 3
 * for setting the password, 4 for setting the country. The handler updates the UI and dismisses
 * the shared loading dialog MYpd. Country and device state are kept in BankApp.bgserver, and Wi-Fi
 * credentials in Bgservice's static fields. Completing the step goes to registration or login,
 * depending on AppConstant.IfExistAccount.
 */
package com.torverel.installer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.view.LoadingDialog;
import com.torverel.installer.wifiudp.WifiUdp;

import java.util.ArrayList;
import java.util.HashMap;

public class Config2Activity extends BaseActivity {

	private static String LOG_TAG = "Config2Activity";

	private Button btnConfig2Complete;// 注册按钮

	private ImageView ivConfig2Back;// 返回

	private TextView tvConfigCountry;// 当前国家/地区，显示

	private ImageButton ibtnCountrySelect;// 选择国家
	private ListView countryRadioListView;// 国家单选框ListView

	private ImageButton ibtnRefreshWifi;// 刷新wifi按钮
	private ListView lvInverterWifi;// 逆变器wifi列表

	/**
	 * Loading dialog shared by every background operation. Each operation creates and shows a new
	 * one before starting its thread, and myHandler dismisses and nulls it when a result message
	 * arrives.
	 */
	LoadingDialog MYpd = null;

	private String[] countrys;// 国家列表数组
	/**
	 * Remembers the last chosen position in the country dialog. It starts at 1, so the dialog
	 * preselects the second entry of countrys until the user picks one.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(1);

	/**
	 * Map keys that SimpleAdapter binds to R.id.ivWifiImage and R.id.tvWifiTitle in each
	 * wifi_listview row.
	 */
	private static String ITEM_WIFI_IMAGE = "ivWifiImage";
	private static String ITEM_WIFI_TITLE = "tvWifiTitle";

	/**
	 * Backing list of the Wi-Fi adapter. refreshWifiListView clears and refills this same list, so
	 * the adapter set in initData keeps seeing current data.
	 */
	private ArrayList<HashMap<String, Object>> wifiListItem = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter wifiListItemAdapter;

	private Handler myHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ifHomeAction = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config2);
		// Loaded before any handler message can arrive, because what 1 indexes this array with the
		// position from TransformCountry.
		countrys = getResources().getStringArray(R.array.countrys);
		this.initView();
		this.initData();
		this.initAction();

		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// First read finished: shows the current country through TransformCountry's
				// mapping from nCountry to a position in countrys, then rebuilds the list. This
				// happens whether or not the list read succeeded.
				if (msg.what == 1) {
					tvConfigCountry
							.setText(countrys[BankApp.bgserver.TransformCountry()]);
					refreshWifiListView();
				}

				if (msg.what == 2) {
					// 刷新wifi操作结束
					Toast.makeText(Config2Activity.this.getApplicationContext(),
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
					refreshWifiListView();
				}

				if (msg.what == 3) {
					// 设置WiFi密码结束
					Toast.makeText(Config2Activity.this.getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}
				
				if (msg.what == 4) {//设置国家
					Toast.makeText(Config2Activity.this.getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				}

				// Runs for every message code, so any finished operation closes whichever loading
				// dialog MYpd currently holds.
				if (MYpd != null) {
					MYpd.dismiss();
					MYpd = null;
				}
			}
		};
		// ReadWiFiInfo sends to myHandler, so the scan starts after it.
		this.startWiFiScan();
	}

	/**
	 * Worker for the first screen load. It reads a register block (function 0x04, start 0x1387,
	 * count 115) and then the Wi-Fi list, posting what 1 when done.
	 */
	public class ReadWiFiInfo extends Thread {

		public void run() {

			byte[] btADTmp = Bgservice.readdata(0x04, 0x1387, 115);

			if (btADTmp != null) {
				// The country code is big-endian in bytes 237 and 238. For example, 0x00, 0x19
				// gives 0 * 256 + 25 = 25. If the read returns null, nCountry and nDevType keep
				// their earlier values, but the Wi-Fi list is still read.
				BankApp.bgserver.nCountry = (btADTmp[237] & 0xff) * 256
						+ (btADTmp[238] & 0xff);
				BankApp.bgserver.nDevType = btADTmp[9] * 256 + (btADTmp[10] & 0xff);
			}

			boolean bOK = Bgservice.readwifilist();
			Message message = new Message();
			message.what = 1;
			if (bOK)
				message.obj = "连接wifi成功";
			else
				message.obj = "连接wifi失败";
			myHandler.sendMessage(message);
		}
	}

	/**
	 * 启动WiFi扫描线程。
	 */
	private void startWiFiScan() {
		MYpd = new LoadingDialog(this);
		MYpd.setCancelable(false);
		MYpd.show();
		ReadWiFiInfo myRWi = new ReadWiFiInfo();
		myRWi.start();

	}

	/**
	 * Worker for the refresh button. It re-reads only the Wi-Fi list and posts what 2 with the
	 * success or failure text, which the handler shows as a toast.
	 */
	public class refreshWifiList extends Thread {

		public void run() {

			boolean bOK = Bgservice.readwifilist();
			Message message = new Message();
			message.what = 2;
			if (bOK)
				message.obj = getResourceString(R.string.refresh_wifi_tip_success);
			else
				message.obj = getResourceString(R.string.refresh_wifi_tip_fail);
			myHandler.sendMessage(message);

		}
	}

	// 设置WiFi加密密码
	public class SetWifiPass extends Thread {

		public void run() {

			boolean bOK = Bgservice.setwifipass();
			Message message = new Message();
			message.what = 3;
			if (bOK)
				message.obj = getResourceString(R.string.set_wifi_pwd_success);
			else
				message.obj = getResourceString(R.string.set_wifi_pwd_fail);
			myHandler.sendMessage(message);

		}
	}
	
	// 设置国家
	public class SetCountry extends Thread {

		/**
		 * Relies on nSelCountry, which RadioOnClick sets before starting this thread. Only a
		 * result of 1 copies it into nCountry; 2 and every other value leave nCountry unchanged
		 * and report failure.
		 */
		public void run() {

			int nResult = BankApp.bgserver.setcountry();
			Message message = new Message();
			message.what = 4;
			if (nResult == 1) {
				message.obj = getResourceString(R.string.set_country_success);
				BankApp.bgserver.nCountry = BankApp.bgserver.nSelCountry;
			} else if (nResult == 2)
				message.obj = getResourceString(R.string.set_country_fail);
			else
				message.obj = getResourceString(R.string.set_country_fail);
			myHandler.sendMessage(message);

		}
	}

	private void initView() {

		lvInverterWifi = (ListView) this.findViewById(R.id.lvInverterWifi);
		lvInverterWifi.setDivider(null);
		ibtnRefreshWifi = (ImageButton) this.findViewById(R.id.ibtnRefreshWifi);
		btnConfig2Complete = (Button) this.findViewById(R.id.btnConfig2Complete);
		ivConfig2Back = (ImageView) this.findViewById(R.id.ivConfig2Back);
		tvConfigCountry = (TextView) this.findViewById(R.id.tvConfigCountry);
		ibtnCountrySelect = (ImageButton) this.findViewById(R.id.ibtnCountrySelect);
		// Makes the country row visible on this screen.
		this.findViewById(R.id.llConfigCountry).setVisibility(View.VISIBLE);
	}

	private void initData() {

		wifiListItemAdapter = new SimpleAdapter(this, wifiListItem,
				R.layout.wifi_listview, new String[] { ITEM_WIFI_IMAGE,
						ITEM_WIFI_TITLE }, new int[] { R.id.ivWifiImage,
						R.id.tvWifiTitle });
		lvInverterWifi.setAdapter(wifiListItemAdapter);

	}

	private void initAction() {

		ivConfig2Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Config2Activity.this,
						Config1Activity.class));
				Config2Activity.this.finish();
			}
		});

		ibtnCountrySelect.setOnClickListener(new RadioClickListener());

		// Tapping a network opens a password dialog for that network.
		lvInverterWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The SSID is taken from the tapped row's title view. It is stored in
				// Bgservice.WifiName before the dialog opens, so it stays set even if the user
				// cancels.
				TextView tvWifiTitle = (TextView) view
						.findViewById(R.id.tvWifiTitle);
				final String strWifiSSID = (String) tvWifiTitle.getText();

				Bgservice.WifiName = strWifiSSID;

				final EditText etPassword = new EditText(Config2Activity.this);
				new AlertDialog.Builder(Config2Activity.this)
						.setTitle(
								strWifiSSID
										+ getResourceString(R.string.set_wifi_pwd))
						.setView(etPassword)
						.setPositiveButton(
								getResourceString(R.string.alert_yes_button),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String strPwd = etPassword.getText()
												.toString();
										// Held in a static field, where SetWifiPass reads it once
										// started.
										Bgservice.WifiPass = strPwd;

										MYpd = new LoadingDialog(
												Config2Activity.this);
										MYpd.setTipMsg(getString(R.string.set_wifi_pwd));
										MYpd.setCancelable(false);
										MYpd.show();

										SetWifiPass setPass = new SetWifiPass();
										setPass.start();
									}
								})
						.setNegativeButton(
								getResourceString(R.string.alert_no_button),
								null).create().show();

			}
		});

		// 启动逆变器AP wifi信号列表刷新
		ibtnRefreshWifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Spins the refresh icon as feedback while the list is read again.
				Animation anim = AnimationUtils.loadAnimation(
						Config2Activity.this, R.anim.wifi_round_loading);
				ibtnRefreshWifi.startAnimation(anim);

				MYpd = new LoadingDialog(Config2Activity.this);
				MYpd.setTipMsg(getString(R.string.refresh_wifi_tip));
				MYpd.setCancelable(false);
				MYpd.show();

				refreshWifiList refresh = new refreshWifiList();
				refresh.start();

			}
		});

		// 完成并注册
		btnConfig2Complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without an existing account, opens RegisterActivity with extra
				// fromConfig=config2. Otherwise it calls setNoFirstUse and goes to LoginActivity.
				// Both paths finish this screen.
				if (AppConstant.IfExistAccount != true){
					Intent intent = new Intent();
					intent.setClass(Config2Activity.this, RegisterActivity.class);
					intent.putExtra("fromConfig", "config2");
					startActivity(intent);
					overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);
					Config2Activity.this.finish();
				}
				else{
					setNoFirstUse();
					Intent intent = new Intent();
					intent.setClass(Config2Activity.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);
					Config2Activity.this.finish();
				}
			}
		});
	}

	/**
	 * Rebuilds rows from WifiUdp's globals. g_strarray holds g_APnum pairs, with the SSID at even
	 * index 2*i and the level text at 2*i+1. It must run on the main thread because it changes the
	 * adapter's data, which is why only myHandler calls it.
	 */
	private void refreshWifiListView() {
		// 初始化listview
		wifiListItem.clear();

		for (int i = 0; i < WifiUdp.g_APnum; i++) {
			// 取level，转换为图片信号显示
			int nLevel = 0;
			try {
				// A level that is not a number falls back to 0 and gets the weakest icon.
				nLevel = Integer.valueOf(WifiUdp.g_strarray[2 * i + 1])
						.intValue();
			} catch (Exception e) {
				nLevel = 0;
				e.printStackTrace();
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			// For a level of 70 or more, wifi1 is used; for 40 to 69, wifi2; for anything lower,
			// wifi3. For example, "55" gives wifi2.
			if (nLevel >= 70)
				map.put(ITEM_WIFI_IMAGE, R.drawable.wifi1);
			else if (nLevel >= 40)
				map.put(ITEM_WIFI_IMAGE, R.drawable.wifi2);
			else
				map.put(ITEM_WIFI_IMAGE, R.drawable.wifi3);
			map.put(ITEM_WIFI_TITLE, WifiUdp.g_strarray[2 * i]);
			wifiListItem.add(map);
		}
		// 通知listView数据变动
		wifiListItemAdapter.notifyDataSetChanged();
	}

	/**
	 * 国家列表单选框
	 * 
	 */
	class RadioClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Opens a single-choice list of countrys with the last chosen position checked;
			// radioOnClick handles the tap.
			AlertDialog countryDialog = new AlertDialog.Builder(Config2Activity.this)
					.setTitle(Config2Activity.this.getString(R.string.config2_select_country))
					.setSingleChoiceItems(countrys, radioOnClick.getIndex(),
							radioOnClick).create();
			countryRadioListView = countryDialog.getListView();
			countryDialog.show();
		}
	};

	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			// In a single-choice list, whichButton is the tapped position. Storing it makes the
			// next opening of the dialog preselect it.
			setIndex(whichButton);
			dialog.dismiss();

			// The reverse of Bgservice.TransformCountry: positions below 19 are the country code
			// itself, 19 sends 25, 20 to 22 send 60 to 62 and later positions 100 and up.
			if (index < 19)
				BankApp.bgserver.nSelCountry = index;
			else if (index == 19)
				BankApp.bgserver.nSelCountry = 25;
			else if (index < 23)
				BankApp.bgserver.nSelCountry = index + 40;
			else
				BankApp.bgserver.nSelCountry = index + 77;

			// 国家/地区切换
			MYpd = new LoadingDialog(Config2Activity.this);
			// Picking a country immediately writes it to the device; SetCountry reports through
			// what 4.
			MYpd.setTipMsg(getString(R.string.setting_country));
			MYpd.setCancelable(false);
			MYpd.show();
			SetCountry setCountry = new SetCountry();
			setCountry.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns to the first configuration step instead of the previous stack entry.
		startActivity(new Intent(Config2Activity.this,
				Config1Activity.class));
		Config2Activity.this.finish();
		super.onBackPressed();
	}
}
