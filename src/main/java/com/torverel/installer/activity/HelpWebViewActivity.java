/*
 * Shows the bundled help page with a title and a back button that finishes the activity. onCreate
 * sets the layout before looking up views, since findViewById searches the content view.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torverel.home.R;

/**
 * Help page: the local help document (assets/help.html) in a ProgressWebView.
 */
public class HelpWebViewActivity extends Activity {

	private Button btnBack;
	private TextView tvHead;
	private ProgressWebView wvHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_webview);
		tvHead = (TextView) findViewById(R.id.tvHead);
		tvHead.setText(getString(R.string.help_webview_title));
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wvHelp = (ProgressWebView) findViewById(R.id.wvHelp);
		wvHelp.loadUrl("file:///android_asset/help.html");
	}
}
