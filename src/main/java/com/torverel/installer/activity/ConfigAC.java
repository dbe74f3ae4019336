/*
 * Entry screen for device configuration, with a swipeable set of pages (SwitchLayout) and one
 * indicator image per page, kept in sync by setCurPoint. The next button checks whether the
 * phone's current Wi-Fi name contains "SG-". If it does, the button reads the Wi-Fi module's
 * version on a thread, waits for it with join, and opens SettingsActivity or ScanConfigAC based on
 * BankApp.bgserver.wifiS. If it does not, the user is sent to system Wi-Fi settings and wifiSkip
 * is set, so onResume runs the same check on return. With nMode 2, one section is hidden and back
 * asks before returning to login.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.tabs.OnViewChangeListener;
import com.torverel.installer.activity.tabs.SettingsActivity;
import com.torverel.installer.activity.tabs.SwitchLayout;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.bankhttp.model.StringUtils;
import com.torverel.installer.common.AppConstant;

import java.io.UnsupportedEncodingException;

public class ConfigAC extends Activity {
	private Button btnBack;
	private TextView jump_wifi;
	private Button next_ap;
	private TextView tvHead;
	int mViewCount;
	int mCurSel;
	
	SwitchLayout switchLayout;
	LinearLayout linearLayout;
	ImageView[] mImageView;
	private WifiManager mWifi;
	private WifiInfo wifiInfo;
	private Handler handler;
	/**
	 * Both are static and are written by ReadVersionThread.
	 */
	private static byte[] versionRbuf;
	private static String wifisRet=" ";
	private View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_config_device);
		
		next_ap = (Button) findViewById(R.id.next_ap);
		
		tvHead = (TextView) findViewById(R.id.tvHead);
		tvHead.setText(R.string.Config);
		btnBack = (Button) findViewById(R.id.btnBack);
		
		layout = findViewById(R.id.gone);
		
		// In mode 2, the view with id gone is hidden.
		if (BankApp.bgserver.nMode == 2)
			layout.setVisibility(View.GONE);
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					Toast.makeText(ConfigAC.this, R.string.local_sg_wifi_toast, 1000).show();
				}
			}
			
		};
		
		next_ap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			    wifiInfo = mWifi.getConnectionInfo(); 
			    // The SSID is cleaned by StringUtils.removeAnyTypeStr and then tested for "SG-".
			    // Only such networks lead to the version read.
			    if(StringUtils.removeAnyTypeStr(wifiInfo.getSSID()).contains("SG-")){
			    	ReadVersionThread mt=new ReadVersionThread();
					mt.start();
					try{
						// Waits for ReadVersionThread to set wifiS from the version read. Only 1 and 2
						// open a screen, and any other value leaves the user here.
						mt.join();
							}
					catch(Exception e)
					{
					}
					Log.v("BankApp.bgserver.wifiS", ""+BankApp.bgserver.wifiS);
					if(BankApp.bgserver.wifiS==1)
					{
						startActivity(new Intent(ConfigAC.this, SettingsActivity.class));
					}
					else if(BankApp.bgserver.wifiS==2)
					{
						startActivity(new Intent(ConfigAC.this, ScanConfigAC.class));
					}
			    }else{
			    	final AlertDialog notice = new AlertDialog.Builder(ConfigAC.this).setMessage(R.string.connect_device_wifi)
							.setCancelable(false)
							.setPositiveButton(R.string.Setwifi,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
											// Makes onResume repeat the SSID check when the user
											// comes back from Wi-Fi settings.
											BankApp.bgserver.wifiSkip=true;
											startActivity(new Intent(
													Settings.ACTION_WIFI_SETTINGS));
										}
									}).create();
					notice.show();
			    }
			}
		});
		
		init();
			
		
	}
	
	@Override
	protected void onResume() {
		// onResume also runs on first display, but it acts only after wifiSkip has been set by the
		// settings dialog.
		if(BankApp.bgserver.wifiSkip)
		{
			mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		    wifiInfo = mWifi.getConnectionInfo(); 
		    if(StringUtils.removeAnyTypeStr(wifiInfo.getSSID()).contains("SG-")){
		    	ReadVersionThread mt=new ReadVersionThread();
				mt.start();
				try{
					// Waits for ReadVersionThread before wifiS is read.
					mt.join();
						}
				catch(Exception e)
				{
				}
				Log.v("BankApp.bgserver.wifiS", ""+BankApp.bgserver.wifiS);
				if(BankApp.bgserver.wifiS==1)
				{
					startActivity(new Intent(ConfigAC.this, SettingsActivity.class));
				}
				else if(BankApp.bgserver.wifiS==2)
				{
					startActivity(new Intent(ConfigAC.this, ScanConfigAC.class));
				}
		    }
		}
		System.err.println("笑看风云");
		super.onResume();
	}
	
	/**
	 * Pairs each child page of switchLayout with the ImageView at the same position in
	 * linearLayout. The tag holds the page index, and a disabled image marks the current page,
	 * which starts at 0.
	 */
	private void init() {
		switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		
		mViewCount = switchLayout.getChildCount();
		mImageView = new ImageView[mViewCount];
		
		for(int i=0; i<mViewCount; i++){
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			mImageView[i].setTag(i);
		}
		
		mCurSel = 0;
		mImageView[mCurSel].setEnabled(false);
		
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
		
	}
	
	private class MOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is the page index set in init.
			int pos = (Integer)v.getTag();
            System.out.println("pos:--" + pos);
            setCurPoint(pos);
            
            switchLayout.snapToScreen(pos);
			
		}
		
	}
	
	private void setCurPoint(int index){
		// Out-of-range and unchanged indexes are ignored. With 3 pages, index 3 or -1 leaves the
		// indicators as they are.
		if(index < 0 || index > mViewCount -1 || mCurSel ==index){
			return;
		}
		mImageView[mCurSel].setEnabled(true);
		mImageView[index].setEnabled(false);
		
		mCurSel = index;
	}
	
	private class MOnViewChangeListener implements OnViewChangeListener {

		public void onViewChange(int view) {
			   System.out.println("view:--" + view);
		       if(view<0 || mCurSel ==view){
		           return;
		       }
		        
		       // A swipe past the last page closes the screen. The setCurPoint call that follows
		       // ignores that index because it is out of range.
		       if (view > mViewCount - 1 ) {
		    	   finish();
		       }

		       setCurPoint(view);
			
		}
		
	}
	/**
	 * Reads the Wi-Fi module's version text (function 0x04, start 0xA14, count 0x5b) and sets
	 * BankApp.bgserver.wifiS from it. A null read leaves wifiS unchanged.
	 */
	public class ReadVersionThread extends Thread{

		@Override
		public void run() {

			byte[] rxBuf = new byte[120];

			versionRbuf = Bgservice.readwifidata( 0x04,0xA14, 0x5b);
			
			if (versionRbuf == null) //通讯失败
			{
			}
			else //通讯成功
			{
				String wifis="";
				int  k=0;
				// The text starts at byte 11, with at most 30 bytes, and stops at the first zero.
				// For example, bytes 'V','2','2',0 give k = 3 and the text "V22".
				for(int i=0;i<30;i++){
					rxBuf[i]=versionRbuf[11+i];
					if(versionRbuf[11+i]==0){
						break;
					}
					k++;
				}
				
				try {
					wifis=new String(rxBuf,0,k,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				wifisRet=wifis;
				// Takes the two characters after the first "V". For text containing "V22", wifiv
				// is "22" and wifiS becomes 1. With no "V", the first two characters are used.
				// Text too short for that or non-digit text leaves wifiS at its earlier value.
				String wifiv;
				int versionNumber;
				try {
					wifiv=wifisRet.substring(wifisRet.indexOf("V")+1, wifisRet.indexOf("V")+3);
					versionNumber=Integer.parseInt(wifiv);
				} catch (IndexOutOfBoundsException | NumberFormatException e) {
					return;
				}
				if(versionNumber<23)
				{
					BankApp.bgserver.wifiS=1;
				}
				else{
					BankApp.bgserver.wifiS=2;
				}
				Log.v("wifi版本", wifisRet+","+wifiv+","+BankApp.bgserver.wifiS);
			}
		}
		
	}
	
	//返回键处理
		@Override
		public void onBackPressed() {
			// In mode 2, back asks to quit. Yes clears REQUEST_FLAG, opens LoginActivity, resets
			// nMode to 1 and finishes. In any other mode, back simply finishes.
			if (BankApp.bgserver.nMode == 2) {
				new AlertDialog.Builder(ConfigAC.this).setIcon(null).setCancelable(false)
				.setMessage(getString(R.string.alert_quit_confirm) + " "
								+ getString(R.string.app_name) + "?")
								.setPositiveButton(R.string.alert_yes_button,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int id) {
												AppConstant.REQUEST_FLAG = false;
												ConfigAC.this.startActivity(new Intent(
														ConfigAC.this,
														LoginActivity.class));
												
												BankApp.bgserver.nMode = 1;
												ConfigAC.this.finish();
											}
										})
								.setNegativeButton(R.string.alert_no_button,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog, int id) {
												dialog.dismiss();
											}

										}).create().show();
			}else {
				finish();
			}
		}


}
