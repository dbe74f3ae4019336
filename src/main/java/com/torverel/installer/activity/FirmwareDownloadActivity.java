/*
 * Shows a screen whose back button closes it and whose panel, when tapped, sends one POST to the
 * logger host's parameter.cgi that sets the socket B destination address and port, using a Basic
 * authorization value built in onCreate.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.wifiudp.AppConstants;

public class FirmwareDownloadActivity extends Activity{

	private TextView tvHead;
	private Button btnBack;
	private String admin;
	private View ly_plus_g2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firmware);
		tvHead = (TextView)findViewById(R.id.tvHead);
		tvHead.setText(getString(R.string.GJXZ));
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FirmwareDownloadActivity.this.finish();
			}
		});
		// NO_WRAP keeps the encoded value on one line; the leading space and "Basic" become part
		// of the string passed to GetPost.
		admin = " Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(),Base64.NO_WRAP);
		ly_plus_g2 = findViewById(R.id.ly_plus_g2);
		ly_plus_g2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs on a new thread because Android rejects network calls on the
				// main thread; the reply is only printed to stderr.
				new Thread() {
					public void run() {
						String results = ScanConfigAC.GetPost("http://" + AppConstants.loggerHost + "/parameter.cgi", "socketB_destip=data1.example&socketB_destport=9999", admin, "POST");
						System.err.println("POST:"+results);
					}
				}.start();
			}
		});
	}

}
