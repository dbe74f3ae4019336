/*
 * Password-reset screen where the user enters an email and a background thread asks
 * BankApp.bgserver to reset it, while a loading dialog covers the screen. The thread posts its
 * reply text to myHandler, which shows it as a toast on the main thread and dismisses the dialog.
 * Both the back arrow and the system back key go to LoginActivity and close this screen.
 */
package com.torverel.installer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.util.StringUtils;
import com.torverel.installer.util.ToastUtil;
import com.torverel.installer.view.LoadingDialog;

public class ForgotActivity extends BaseActivity {
	private static String LOG_TAG = "ForgotActivity";
	private ImageView ivForgotBack;
	private EditText etForgotUsername;
	private Button btnSend;
	private TextView tvForgotDescription;
	String email;
	LoadingDialog forgotLoading = null;
	private Handler myHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		initView();
		initData();
		// Creates myHandler before the send button can start a ForgotThread that posts to it.
		initAction();
		ivForgotBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ForgotActivity.this,
						LoginActivity.class));
				finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				email = etForgotUsername.getText().toString();
				// If this check fails, a toast is shown and no request is sent.
				if (StringUtils.isNullOrEmpty(email)) {
					ToastUtil.TextToast(ForgotActivity.this,
							getString(R.string.email_incorrect), 1000);
				} else {
					forgotLoading = new LoadingDialog(ForgotActivity.this);
					// Non-cancelable, so it stays up until myHandler dismisses it, which blocks
					// repeat taps while a request is running.
					forgotLoading.setCancelable(false);
					forgotLoading.show();
					new ForgotThread().start();
				}
			}
		});
	}
	/**
	 * 显示重置密码请求的结果
	 */
 private void initAction(){
      // Created on the main thread, so the toast and the dismiss run there. The dismiss happens
      // for every message, and resetting the field to null lets a later tap create a fresh dialog.
      myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if(msg.what == 1){
            ToastUtil.TextToast(ForgotActivity.this, msg.obj.toString(), 1000);
          }
          if(forgotLoading!=null){
            forgotLoading.dismiss();
            forgotLoading = null;
          }
        }
      };
 }
	private void initView() {
		tvForgotDescription = (TextView) findViewById(R.id.tvForgotDescription);
		ivForgotBack = (ImageView) findViewById(R.id.ivForgotBack);
		btnSend = (Button) findViewById(R.id.btnSend);
		etForgotUsername = (EditText) findViewById(R.id.etForgotUsername);
	}

	private void initData() {
		tvForgotDescription.setText(Html.fromHtml(getString(R.string.forgot_description_line_1) + "<br/>"
			+ getString(R.string.forgot_description_line_2)));
	}

	public class ForgotThread extends Thread {
		@Override
		public void run() {
			// Blocks this worker thread, not the UI, and reads the email field stored by the click
			// handler.
			String result = BankApp.bgserver.ForgotPassword(email);
			Message message = new Message();
			message.what = 1;
			// An empty or null reply is replaced by the request_fail text, so every request ends
			// in a toast.
			if (!StringUtils.isNullOrEmpty(result))
				message.obj = result;
			else
				message.obj = getString(R.string.request_fail);
			myHandler.sendMessage(message);
		}
	}

	@Override
	public void onBackPressed() {
		Intent mainIntent = new Intent(ForgotActivity.this, LoginActivity.class);
		ForgotActivity.this.startActivity(mainIntent);
		ForgotActivity.this.finish();
		// After starting LoginActivity and finishing, the default back handling still runs.
		super.onBackPressed();
	}
}
