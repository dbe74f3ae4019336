/*
 * Lets the user send the phone's current Wi-Fi name and a typed password to a device through the
 * EasyConfig SDK, with progress shown in a horizontal dialog. onCreate and onResume both read the
 * connected SSID, put it in the name label, and refill the password field from the "test"
 * preferences when that SSID was saved before. The start button registers a progress listener and
 * calls start. The listener posts message 1 on success, or message 2 when a finished attempt
 * reports no credentials, and the Handler shows the matching result dialog on the main thread. A
 * successful run stores the SSID and its password so the next visit prefills them.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetix.iotsdk.ApConfig;
import com.nornetix.iotsdk.EasyConfig;
import com.torverel.home.R;
import com.torverel.installer.bankhttp.model.StringUtils;
import com.torverel.installer.view.LoadingDialog;

public class EasyConfigAC extends Activity {
	private EditText ssid_pawd;// 密码
	private TextView ssid_id;// id
	private Button easy_config, btnBack;

	private ProgressDialog xh_pDialog;
	final private int PROGRESS_DIALOG = 1;

	private EasyConfig _easyConfig;
	private Handler handler;
	private ApConfig _apSdkAPI;

	/**
	 * True while the password is shown as plain text, which matches the transformation set in
	 * onCreate; each tap on img_lock flips it.
	 */
	private boolean state_lock = true;// state_lock:临时状态
	private ImageView img_lock;
	private String myssid;
	private Context context;
	private WifiInfo wifiInfo;
	private WifiManager mWifi;
	private TextView tvHead;
	private LoadingDialog MYpd = null;

	static {
		// Loads the native library when the class is first loaded, before onCreate runs.
		System.loadLibrary("simpleconfiglib");
	}// this need to be used once.

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easyconfig);
		img_lock = (ImageView) findViewById(R.id.img_lock);
		btnBack = (Button) findViewById(R.id.btnBack);
		tvHead = (TextView) findViewById(R.id.tvHead);

		ssid_id = (TextView) findViewById(R.id.ssid_id);
		ssid_pawd = (EditText) findViewById(R.id.ssid_pawd);
		easy_config = (Button) findViewById(R.id.easy_config);

		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = mWifi.getConnectionInfo();
		myssid = StringUtils.removeAnyTypeStr(wifiInfo.getSSID());
		// Drops the first and last character, so "Home" with its surrounding quotes becomes Home;
		// the string needs at least two characters or substring throws.
		myssid = myssid.substring(1, myssid.length() - 1);
		ssid_id.setText(myssid);
		ssid_pawd
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

		Log.v("tag", ssid_id.toString() + "," + ssid_id.length());
		SharedPreferences shareSSID_pawd = this.getSharedPreferences("test", 0);
		// Under the SSID key the stored value is the SSID itself, so the empty default means
		// nothing has been saved; the password is stored under the SSID plus "pass".
		String savedSsid = shareSSID_pawd.getString(myssid.toString(), "");
		String pawd = shareSSID_pawd.getString(myssid.toString() + "pass", "");

		// Prefills only when an entry for this exact SSID exists, so a network never gets another
		// network's password.
		if (savedSsid.equals(myssid)) {
			ssid_pawd.setText(pawd);
		}
		tvHead.setText(R.string.easyConfig);
		_easyConfig = new EasyConfig(getApplicationContext(), "RAK475");
		easy_config.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap; it cannot be dismissed with the back key, so
				// its negative button is the only way to close it before the SDK reports.
				xh_pDialog = new ProgressDialog(EasyConfigAC.this);
				xh_pDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				xh_pDialog.setTitle(R.string.set_wifi_pwd);
				xh_pDialog.setButton2(
						EasyConfigAC.this.getString(R.string.alert_no_button),
						new CancelDialogListener());
				xh_pDialog.setIndeterminate(false);
				xh_pDialog.setProgress(100);
				xh_pDialog.setCancelable(false);
				xh_pDialog.show();

				_easyConfig
						.setOnProgressListener(new EasyConfig.OnProgressListener() {
							@Override
							public void onData(int progress, String ssid,
									String pwd) {
								Log.v("progress", progress + "," + ssid);
								xh_pDialog.setProgress(progress);
								// A callback without credentials counts as a failure only once
								// progress reaches 100; earlier ones just move the bar.
								if (ssid == null || pwd == null) {
									if (progress == 100) {
										xh_pDialog.cancel();
										Message message = new Message();
										message.what = 2;
										handler.sendMessage(message);
									}
								} else {
									// Non-null credentials mean success: close the dialog, post
									// message 1 and save the password typed for this SSID.
									xh_pDialog.cancel();
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
									SharedPreferences share_ssid_pawd = getSharedPreferences(
											"test", 0);
									Editor share_ssid_pawd_edit = share_ssid_pawd
											.edit();
									share_ssid_pawd_edit.putString(myssid
											.toString(), myssid);
									share_ssid_pawd_edit.putString(myssid
											.toString()
											+ "pass", ssid_pawd.getText()
											.toString());
									share_ssid_pawd_edit.commit(); // 必须要有该行，否则不能保存

								}
							}
						});
				// The progress listener is registered before this call, so updates from this run
				// reach it.
				_easyConfig.start(myssid, ssid_pawd.getText().toString());
				Log.v("发送", myssid);
				_easyConfig
						.setOnStopListener(new EasyConfig.OnStopListener() {
							@Override
							public void onStop() {
								System.out.println("000000000");
							}
						});
			}
		});
		// Built on the main thread, so handleMessage runs there and can show dialogs for SDK
		// callbacks; it is assigned before any click can fire, because clicks are only delivered
		// after onCreate returns.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					new AlertDialog.Builder(EasyConfigAC.this)
							.setTitle(R.string.set_wifi_pwd_success)
							.setMessage(R.string.skip_congfig)
							.setCancelable(false)
							.setPositiveButton(R.string.sure,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).create().show();
				}
				if (msg.what == 2) {
					new AlertDialog.Builder(EasyConfigAC.this)
							.setTitle(R.string.set_wifi_pwd_fail)
							.setMessage(R.string.inputPassword)
							.setCancelable(false)
							.setPositiveButton(R.string.sure, null).create()
							.show();
					// Re-running onCreate inflates a fresh layout and rebinds every view and
					// listener, so the clear below acts on the new password field.
					onCreate(savedInstanceState);
					ssid_pawd.setText("");
				}
			}
		};
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_lock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state_lock) {
					ssid_pawd.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					img_lock.setImageResource(R.drawable.img_nolook);
					state_lock = false;
				} else {
					ssid_pawd.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					img_lock.setImageResource(R.drawable.img_look);
					state_lock = true;
				}
			}
		});
	}

	/**
	 * Handles the progress dialog's negative button: it stops the run, closes the dialog and
	 * rebuilds the screen by calling onCreate with no saved state.
	 */
	class CancelDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			_easyConfig.stop();// 取消尝试设置密码
			dialog.cancel();
			EasyConfigAC.this.onCreate(null);
		}
	}

	@Override
	protected void onResume() {
		// Clearing first means only a saved password for the SSID read here ends up in the field,
		// even if the network changed since onCreate.
		ssid_pawd.setText(null);
		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = mWifi.getConnectionInfo();
		myssid = StringUtils.removeAnyTypeStr(wifiInfo.getSSID());
		myssid = myssid.substring(1, myssid.length() - 1);
		ssid_id.setText(myssid);
		ssid_pawd
				.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

		SharedPreferences shareSSID_pawd = this.getSharedPreferences("test", 0);
		String savedSsid = shareSSID_pawd.getString(myssid.toString(), "");
		String pawd = shareSSID_pawd.getString(myssid.toString() + "pass", "");

		if (savedSsid.equals(myssid)) {
			ssid_pawd.setText(pawd);
		}
		super.onResume();
	}
}
