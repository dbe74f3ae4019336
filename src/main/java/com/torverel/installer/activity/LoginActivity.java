/*
 * Sends the user into one of three modes. Cloud login (2) and demo login (3) run LoginThread, and
 * local mode (1) runs LocalThread. Each thread posts its result to myHandler, which dismisses the
 * loading dialog and then either opens MainTabActivity with BankApp.bgserver.nMode set or shows a
 * toast. A successful cloud login also saves the credentials and adds the username to the
 * comma-separated history that feeds the autocomplete. Static helpers give the screen metrics and
 * read the device version strings.
 */
package com.torverel.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.util.SharedPreferencesUtils;
import com.torverel.installer.util.StringUtils;
import com.torverel.installer.util.ToastUtil;
import com.torverel.installer.view.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 登录页面：云端账号登录(模式2)、演示账号(模式3)、本地连接逆变器WiFi(模式1)
 */
public class LoginActivity extends BaseActivity {
	private static String LOG_TAG = "LoginActivity";
	/**
	 * Message.what codes that tell handleMessage which background thread answered.
	 */
	private static final int LOGIN_RESULT = 1;
	private static final int LOCAL_RESULT = 2;

	private AutoCompleteTextView etUsername;
	private EditText etPassword;
	private LoadingDialog loginLoading = null;
	private Handler myHandler = null;
	private String usernameStr;
	private String passwordStr;
	/**
	 * Set by startLogin before LoginThread starts, and read back in the handler to decide whether
	 * to save credentials and which nMode to set.
	 */
	private int loginMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 第一次使用进入配置向导
		if (ifFirstUse()) {
			startActivity(new Intent(LoginActivity.this, GuideSimpleActivity.class));
			finish();
			// Without this return, the rest of onCreate would build a layout for an activity that
			// is already finishing.
			return;
		}
		// Stores the metrics in BankApp so that the static getDisplayMetrics can read them without
		// an Activity.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		BankApp.Instance.setMetrics(metrics);
		setContentView(R.layout.activity_login);
		initView();
		initAction();
	}

	private void initView() {
		etUsername = (AutoCompleteTextView) findViewById(R.id.etLoginUsername);
		etPassword = (EditText) findViewById(R.id.etLoginPassword);
		// Fills in the remembered username and password, or "" when none were saved.
		etUsername.setText((String) SharedPreferencesUtils.getParam(getBaseContext(),
				AppConstant.getIsRememberUsername(getBaseContext()), ""));
		etPassword.setText((String) SharedPreferencesUtils.getParam(getBaseContext(),
				AppConstant.getIsRememberPassword(getBaseContext()), ""));
		etUsername.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, getLoginedNames()));
	}

	private void initAction() {
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread even
		// though results come from worker threads.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed first for every result, success or not.
				if (loginLoading != null) {
					loginLoading.dismiss();
					loginLoading = null;
				}
				if (msg.what == LOGIN_RESULT) {
					// arg1 comes from bgserver.Login: 1 is success, -2 shows the network-error
					// toast, and any other value shows the login-failed toast.
					if (msg.arg1 == 1) {
						// Only cloud mode stores credentials and history, so the demo account
						// never ends up in the remembered fields or the dropdown.
						if (loginMode == 2) {
							saveUsernameAndPwd(usernameStr, passwordStr);
							List<String> names = getLoginedNames();
							// A name already in the history is not added again, so logging in
							// twice as "bob" keeps a single entry.
							if (!names.contains(usernameStr)) {
								names.add(usernameStr);
							}
							repairHisotyLoginsLog(names);
						}
						BankApp.bgserver.nMode = loginMode;
						goMainTab();
					} else if (msg.arg1 == -2) {
						ToastUtil.TextToast(LoginActivity.this, getString(R.string.login_network_error), 1000);
					} else {
						ToastUtil.TextToast(LoginActivity.this, getString(R.string.login_failed), 1000);
					}
				} else if (msg.what == LOCAL_RESULT) {
					// A null obj means readdata returned nothing, which is taken to mean the phone
					// is not on the device's WiFi.
					if (msg.obj != null) {
						BankApp.bgserver.setLocalSNData((byte[]) msg.obj);
						BankApp.bgserver.firstLoginSN = BankApp.bgserver.Serialnumber;
						BankApp.bgserver.nMode = 1;
						goMainTab();
					} else {
						ToastUtil.TextToast(LoginActivity.this, getString(R.string.local_sg_wifi_toast), 1000);
					}
				}
			}
		};

		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is trimmed but the password is not, so spaces inside or around a
				// password are kept.
				usernameStr = etUsername.getText().toString().trim();
				passwordStr = etPassword.getText().toString();
				if (StringUtils.isNullOrEmpty(usernameStr) || StringUtils.isNullOrEmpty(passwordStr)) {
					ToastUtil.TextToast(LoginActivity.this, getString(R.string.login_input_empty), 1000);
					return;
				}
				startLogin(2);
			}
		});
		findViewById(R.id.btnDemo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				usernameStr = AppConstant.DEMO_USERNAME;
				passwordStr = AppConstant.DEMO_PASSWORD;
				startLogin(3);
			}
		});
		findViewById(R.id.btnLocal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Local mode does not go through startLogin; the handler sets nMode to 1 directly.
				showLoading();
				new LocalThread().start();
			}
		});
		findViewById(R.id.tvLoginRegister).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			}
		});
		findViewById(R.id.tvLoginForgot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ForgotActivity 返回时会重新打开登录页面
				startActivity(new Intent(LoginActivity.this, ForgotActivity.class));
				finish();
			}
		});
		findViewById(R.id.tvLoginHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, HelpDocumentActivity.class));
			}
		});
	}

	/**
	 * loginMode must be assigned before the thread starts, because the handler reads it when the
	 * result arrives.
	 */
	private void startLogin(int mode) {
		loginMode = mode;
		showLoading();
		new LoginThread().start();
	}

	private void showLoading() {
		loginLoading = new LoadingDialog(LoginActivity.this);
		// The dialog is not cancelable, so only handleMessage closes it.
		loginLoading.setCancelable(false);
		loginLoading.show();
	}

	private void goMainTab() {
		startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
		finish();
	}

	private List<String> getLoginedNames() {
		String names = (String) SharedPreferencesUtils.getParam(getBaseContext(),
				AppConstant.getLoginedNames(getBaseContext()), "");
		List<String> list = new ArrayList<String>();
		// The history is one comma-separated string, and empty pieces are skipped: "" gives an
		// empty list and "a,,b" gives [a, b].
		for (String name : names.split(",")) {
			if (!StringUtils.isNullOrEmpty(name)) {
				list.add(name);
			}
		}
		return list;
	}

	public class LoginThread extends Thread {
		@Override
		public void run() {
			Message msg = myHandler.obtainMessage(LOGIN_RESULT);
			// Login blocks, so it runs here and not on the UI thread; its return code travels in
			// arg1.
			msg.arg1 = BankApp.bgserver.Login(usernameStr, passwordStr);
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * 本地模式：读取逆变器序列号，读到则说明手机已连接设备WiFi
	 */
	public class LocalThread extends Thread {
		@Override
		public void run() {
			Message msg = myHandler.obtainMessage(LOCAL_RESULT);
			// The reply bytes, or null, travel in obj to the LOCAL_RESULT branch.
			msg.obj = Bgservice.readdata(0x04, 0x137D, 10);
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * 屏幕密度(dpi)
	 */
	public static int getMetrics() {
		return getDisplayMetrics().densityDpi;
	}

	public static DisplayMetrics getDisplayMetrics() {
		DisplayMetrics metrics = BankApp.Instance.getMetrics();
		// Falls back to the resource metrics when none were stored, for example before
		// LoginActivity.onCreate has run.
		return metrics != null ? metrics : BankApp.Instance.getResources().getDisplayMetrics();
	}

	/**
	 * 读取设备版本信息(单元0xF7, 输入寄存器2580起91个)：主DSP、从DSP、LCD 版本，以空格分隔；读取失败返回""
	 */
	public static String AcquireVersions() {
		byte[] versionRbuf = Bgservice.readwifidata(0x04, 0x0a14, 0x5B);
		if (versionRbuf == null) {
			return "";
		}
		StringBuilder versions = new StringBuilder();
		// Three strings start at these offsets. Each is read up to its first zero byte or 30
		// bytes, so the buffer must hold at least 0x65 + 30 = 131 bytes. For example, bytes
		// 'V','1',0 at 0x29 give "V1".
		for (int start : new int[]{0x29, 0x47, 0x65}) {
			int len = 0;
			while (len < 30 && versionRbuf[start + len] != 0) {
				len++;
			}
			try {
				// Each piece is preceded by a space and trim removes only the outer ones, so an
				// empty middle string leaves two adjacent spaces.
				versions.append(' ').append(new String(Arrays.copyOfRange(versionRbuf, start, start + len), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return versions.toString().trim();
	}
}
