/*
 * Displays the activity_config1 layout when created and adds no views, listeners or data of its
 * own.
 */
package com.torverel.installer.activity.tabs;

import android.app.Activity;
import android.os.Bundle;

import com.torverel.home.R;

public class LogoutActivity extends Activity {
	private static String LOG_TAG = "ChartsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_config1);
		
		
	}
}
