/*
 * Registers a new account. The form input is checked, copied into the shared BankApp.bgserver
 * fields, and sent by RegisterThread through BankApp.bgserver.Register() off the UI thread while a
 * non-cancelable LoadingDialog is shown. The thread reports back through myHandler, which on
 * success marks first use as done, saves the credentials and asks whether to continue to ConfigAC,
 * and on failure shows the error as a toast. A QR scan started from scan_register fills the serial
 * and device password fields in onActivityResult, and the fromConfig extra decides where the back
 * key leads.
 */
package com.torverel.installer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qr_codescan.MipcaActivityCapture;
import com.torverel.home.R;
import com.torverel.installer.activity.tabs.SettingsActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.util.StringUtils;
import com.torverel.installer.util.ToastUtil;
import com.torverel.installer.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends BaseActivity {
	private static String LOG_TAG = "RegisterActivity";
	private String UserName;
	private String PassWord;
	LoadingDialog MYpd = null;
	private Button btnRegComplete = null;
	private ImageView ivRegisterBack;
	private Handler myHandler = null;
	private String fromConfig;
	private TextView scan_register;
	private final static int SCANNIN_GREQUEST_CODE = 1;
	private EditText etSn, etSnPs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 第一次使用时不自动跳转
		if (ifFirstUse()) {
			ifHomeAction = false;
		}

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
        fromConfig =  intent.getStringExtra("fromConfig");

		setContentView(R.layout.activity_register);
		initView();
		initData();
		scan_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(RegisterActivity.this,
						MipcaActivityCapture.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(in, SCANNIN_GREQUEST_CODE);
			}
		});

		// The Handler is created on the UI thread in onCreate, so handleMessage runs there and may
		// touch dialogs and views, which RegisterThread must not do.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// 注册成功标识不为第一次使用
					if (ifFirstUse()) {
						setNoFirstUse();
					}
					handleLoginUser();

					TextView tipsView = new TextView(RegisterActivity.this);
					tipsView.setTextSize(20);
					tipsView.setText("   "+getString(R.string.ZCCG));
					AlertDialog.Builder mybuild = new AlertDialog.Builder(
							RegisterActivity.this)
							.setTitle(R.string.register_success)
							.setView(tipsView)
							.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									startActivity(new Intent(RegisterActivity.this,
											ConfigAC.class));
									finish();
								}
							})
							.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									finish();
								}
							});
					mybuild.setCancelable(false);
					mybuild.show();
				} else if (msg.what == 2)
					Toast.makeText(getApplicationContext(),
							msg.obj.toString(), Toast.LENGTH_SHORT).show();

				// The loading dialog is dismissed for every message, success or failure, and the
				// field is reset to null so a later tap creates a fresh one.
				if (MYpd != null) {
					MYpd.dismiss();
					MYpd = null;
				}
			}
		};

		btnRegComplete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				UserName = ((EditText) findViewById(R.id.etRegisterUsername))
						.getText().toString();
				PassWord = ((EditText) findViewById(R.id.etRegisterPassword))
						.getText().toString();
				String confirm_PassWord = ((EditText) findViewById(R.id.etRegisterConfirmPassword))
						.getText().toString();
				String serialnumber = ((EditText) findViewById(R.id.etRegisterSerialnumber))
						.getText().toString().trim();
				// The serial is trimmed and upper-cased before the checks, so " a123 " is sent as
				// "A123"; the account password is not trimmed when stored.
				serialnumber = serialnumber.toUpperCase();
				String devicePs = ((EditText) findViewById(R.id.etRegisterDevicePassword))
						.getText().toString().trim();
				// Checks run in order and stop at the first failure with its own toast, so only
				// one error is shown per tap.
				if (StringUtils.isNullOrEmpty(UserName.trim())
						|| !StringUtils.checkEmailStyle(UserName)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.email_incorrect),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Length is measured after trimming, so "abc12 " (5 characters after trim) is
				// rejected, while the untrimmed text is what gets compared and stored.
				if (PassWord.trim().length() < 6) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.password_incorrect),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!PassWord.equals(confirm_PassWord)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.password_twice_not_match),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isNullOrEmpty(serialnumber)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.sn_may_not_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isNullOrEmpty(devicePs)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.sn_pwd_may_not_null),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The input is stored on BankApp.bgserver before the thread starts; Register()
				// itself is called with no arguments.
				BankApp.bgserver.UserName = UserName;
				BankApp.bgserver.PassWord = PassWord;
				BankApp.bgserver.Serialnumber = serialnumber;
				BankApp.bgserver.DevicePassword = devicePs;
				MYpd = new LoadingDialog(RegisterActivity.this);
				MYpd.setCancelable(false);
				MYpd.show();
				new RegisterThread().start();
			}
		});

		ivRegisterBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		btnRegComplete = (Button) findViewById(R.id.btnRegister);
		ivRegisterBack = (ImageView) findViewById(R.id.ivRegisterBack);
		scan_register = (TextView) findViewById(R.id.scan_register);
		etSn = (EditText) findViewById(R.id.etRegisterSerialnumber);
		etSnPs = (EditText) findViewById(R.id.etRegisterDevicePassword);

	}

	private void initData() {

	}

	@Override
	public void onBackPressed() {
		// "config2" leads to SettingsActivity marked as coming from ConfigActivity, "config1"
		// leads to Config1Activity, and anything else, including a missing extra, just closes;
		// finish and super.onBackPressed then run in every case.
		if (fromConfig != null && fromConfig.equals("config2")) {
			Intent intent = new Intent(RegisterActivity.this, SettingsActivity.class);
			intent.putExtra(AppConstant.FROM_ACTIVITY, "ConfigActivity");
			startActivity(intent);
		} else if (fromConfig != null && fromConfig.equals("config1")) {
			startActivity(new Intent(RegisterActivity.this, Config1Activity.class));
		} else {
			finish();
		}
		finish();
		super.onBackPressed();
	}

	public void handleLoginUser() {
		// The history list passed on holds only AppConstant.DEMO_USERNAME, not the name just
		// registered.
		saveUsernameAndPwd(this.UserName, this.PassWord);
		List<String> hisotryLogins = new ArrayList<String>();
		hisotryLogins.add(AppConstant.DEMO_USERNAME);

		repairHisotyLoginsLog(hisotryLogins);
	}

	public class RegisterThread extends Thread {
		@Override
		public void run() {
			// Register() runs on this worker thread; the result is handed to myHandler rather than
			// shown here.
			boolean registered = BankApp.bgserver.Register();
			Message msg = new Message();
			if (registered) {
				msg.what = 1;
				msg.obj = getResourceString(R.string.register_success);
			} else {
				// what 2 shows the cloud's refusal (ErrorString) as a toast
				msg.what = 2;
				// A null ErrorString falls back to the generic request_fail text for the toast.
				msg.obj = BankApp.bgserver.ErrorString != null ? BankApp.bgserver.ErrorString
						: getResourceString(R.string.request_fail);
			}
			myHandler.sendMessage(msg);

		}
	}
	
    /**
      * 扫码返回Sn码及设备密码
      */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            // A cancelled scan returns without touching the fields.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
				String snCode = bundle.getString("result");
				// The scan text must contain "S:A" and a "/". The serial runs from index 2 up to the
				// first "/", and the password starts three characters after it: "S:A123/P:xy" gives
				// serial "A123" and password "xy".
				if(snCode.contains("S:A") && snCode.contains("/")){
					String sn = snCode.substring(2, snCode.indexOf("/"));
					String snPassword = snCode.substring(snCode.indexOf("/")+3,snCode.length());
					Log.v("扫一扫","Sn:"+sn);
					etSn.setText( sn);
					etSnPs.setText( snPassword);
				}
				else {
					// Scan text lacking "S:A" or "/" leaves both fields unchanged and shows a hint
					// to scan the device's code.
					ToastUtil.TextToast(getBaseContext(), "请扫描正确的机器二维码", 1000);
				}
            }
        }
    }


}
