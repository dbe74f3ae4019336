/*
 * Drives device settings from an Android screen by writing values through BankApp.bgserver and
 * reporting each outcome as a toast. The refresh button, fault button and slip switch each fill
 * the shared fields wirteaddr, wirtelen and wirtebuf on the UI thread, then start a worker thread
 * that passes those fields to writedata. Each worker posts a numbered message to mHandler, which
 * dismisses any loading dialog and shows the result. The fields must be set before the thread
 * starts, because the thread reads them only when it runs.
 */
package com.torverel.installer.activity.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.view.LoadingDialog;
import com.torverel.installer.view.SlipButton;

import java.util.Arrays;

public class ARCSettingActivity extends Activity {

	private Button btnBack;
	private TextView tvHead;

	private Handler myHandler = null;
	private Handler mHandler = null;

	private Button refresh;
	private Button fault;
	private SlipButton slip;
	private TextView text;

	/**
	 * Static so both the click handlers and mHandler reach the same dialog; it is set to null
	 * after dismissal so a later message skips the dismiss.
	 */
	public static LoadingDialog MYpd;

	public static Boolean enabled = false;
	/**
	 * Holds the value RefreshThread reads back; static so mHandler can inspect it after a what 1
	 * message.
	 */
	public static int buffer;
	/**
	 * Every action fills only bytes 0 and 1 and sets wirtelen to 1.
	 */
	private byte[] wirtebuf = new byte[1024];
	private int wirtelen = 0;
	private int wirteaddr = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arcset);

		tvHead = (TextView) findViewById(R.id.tvHead);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText(this.getString(R.string.tab_more));

		refresh = (Button) findViewById(R.id.refresh);
		fault = (Button) findViewById(R.id.fault);

		slip = (SlipButton) findViewById(R.id.slip);
		// Starts checked, matching the initial label text set below.
		slip.setCheck(true);
		tvHead.setText(getString(R.string.setting_aaa));

		text = (TextView) findViewById(R.id.text);
		text.setText("开启");

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ARCSettingActivity.this.finish();

			}
		});
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes 0xA8 0xA9 to address 7028; RefreshThread then reads a value back.
				wirteaddr = 7028;
				wirtelen = 1;
				wirtebuf[0] = (byte) 0xA8;
				wirtebuf[1] = (byte) 0xA9;
				MYpd = new LoadingDialog(ARCSettingActivity.this);
				MYpd.setCancelable(false);
				MYpd.show();
				new RefreshThread().start();

			}
		});
		fault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MYpd = new LoadingDialog(ARCSettingActivity.this);
				MYpd.setCancelable(false);
				MYpd.show();
				// Fault writes the same two bytes to address 7025.
				wirteaddr = 7025;
				wirtelen = 1;
				wirtebuf[0] = (byte) 0xA8;
				wirtebuf[1] = (byte) 0xA9;
				new ClearFaultThread().start();
			}
		});
		// Checked writes 0xA8 0xA9 and unchecked writes 0x55 0x55, both to address 7029; no
		// loading dialog is opened on this path, so MYpd may be null when the reply arrives.
		slip.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {

				if (CheckState) {
					wirtebuf[0] = (byte) 0xA8;
					wirtebuf[1] = (byte) 0xA9;
					text.setText("开启");
				} else {
					wirtebuf[0] = (byte) 0x55;
					wirtebuf[1] = (byte) 0x55;
					text.setText("关闭");
				}
				wirtelen = 1;
				wirteaddr = 7029;
				new SwitchThread().start();
			}
		});

		/**
		 * 消息接收
		 */
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (MYpd != null) {
						MYpd.dismiss();
						MYpd = null;
					}
					// Codes: 1 means refresh read back, 2 carries failure text, 5 and 6 mean
					// switch success or failure, and 7 and 8 mean fault success or failure. A what
					// of 1 shows no toast and only logs when buffer is zero.
					if (msg.what == 1) {
						if (buffer == 0x0000) {
							Log.v("TAG", "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC");
						}
					} else if (msg.what == 2) {
						Log.v("TAG", "DDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
						Toast.makeText(ARCSettingActivity.this,
								msg.obj.toString(), 1000).show();
					} else if (msg.what < 5 || msg.what > 8) {
						Toast.makeText(ARCSettingActivity.this, "已经爆炸", 1000)
								.show();
					}
					if (msg.what == 7) {
						Toast.makeText(ARCSettingActivity.this,
								msg.obj.toString(), 1000).show();
					}
					if (msg.what == 8) {
						Toast.makeText(ARCSettingActivity.this,
								msg.obj.toString(), 1000).show();
					}
					if (msg.what == 5) {
						Toast.makeText(ARCSettingActivity.this,
								msg.obj.toString(), 1000).show();
					}
					if (msg.what == 6) {
						Toast.makeText(ARCSettingActivity.this,
								msg.obj.toString(), 1000).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};

	}

	public class RefreshThread extends Thread {
		@Override
		public void run() {

			try {
				boolean w = BankApp.bgserver.writedata(wirteaddr, wirtelen,
						wirtebuf);
				if (w) {
					Message m = new Message();
					m.what = 1;
					Log.v("TAG", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");

					// Reads after a successful write; the reply must hold at least 11 bytes for
					// the indexing below.
					byte[] reply = BankApp.bgserver.readdata(4, 5044, 1);

					// A null reply sends what 2 with the read failure.
					if (reply != null) {
						// Combines bytes 9 and 10 high byte first, e.g. 1 and 44 give 1*256+44 =
						// 300.
						buffer = reply[9] * 256 + reply[10];
						Log.v("TAG", buffer + "cccccccccccccccccccccccccccccccccc"); 
						System.out.println(buffer
								+"dddddddddddddddddddddd");
						Log.v("TAG", Arrays.toString(reply) + "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");

						// Sent only after buffer is assigned, so the handler sees the new value.
						mHandler.sendMessage(m);
					} else {
						m.what = 2;
						m.obj = getString(R.string.read_failed);
						mHandler.sendMessage(m);
					}
				} else {
					Message m = new Message();
					m.what = 2;
					m.obj = getString(R.string.SET_ERROR);
					Log.v("TAG", "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB");
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports what 7 on a successful write and 8 otherwise, each with a string resource text.
	 */
	public class ClearFaultThread extends Thread {
		@Override
		public void run() {

			try {
				boolean w = BankApp.bgserver.writedata(wirteaddr, wirtelen,
						wirtebuf);
				if (w) {
					Message m = new Message();
					m.what = 7;
					m.obj = getString(R.string.SET_SUCC);
					mHandler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 8;
					m.obj = getString(R.string.SET_ERROR);
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports what 5 on a successful write and 6 otherwise.
	 */
	public class SwitchThread extends Thread {
		@Override
		public void run() {
			try {
				boolean w = BankApp.bgserver.writedata(wirteaddr, wirtelen,
						wirtebuf);
				if (w) {
					Message m = new Message();
					m.what = 5;
					m.obj = getString(R.string.SET_SUCC);
					mHandler.sendMessage(m);

				} else {
					Message m = new Message();
					m.what = 6;
					m.obj = getString(R.string.SET_ERROR);
					mHandler.sendMessage(m);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
