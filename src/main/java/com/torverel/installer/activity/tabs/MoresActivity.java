/*
 * Menu screen on the activity_more layout with the version line, a single logout entry and a
 * logout button. Tapping the entry, pressing the button or pressing back all open quitDialog. On
 * Yes, quitDialog clears AppConstant.REQUEST_FLAG, opens LoginActivity and finishes this activity.
 */
package com.torverel.installer.activity.tabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.activity.LoginActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.util.AppUtil;

import java.util.ArrayList;

public class MoresActivity extends BaseActivity{
	private static String LOG_TAG = "MoreActivity";

	private TextView tvLogo;
	private TextView tvVersionInfo;
	
	private ListView lvMore;
	private ArrayAdapter<String> moreAdapter;
	
	private Button zhuxiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.AppBaseTheme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_more);
		
		initView();
		
		initData();
		
	}

	private void initView()
	{
		tvLogo = (TextView)findViewById(R.id.tvLogo);
		tvVersionInfo = (TextView)findViewById(R.id.tvVersionInfo);
		lvMore = (ListView)findViewById(R.id.lvMore);
		zhuxiao= (Button) findViewById(R.id.zhuxiao);
	}
	
	private void initData()
	{
		tvVersionInfo.setText(getString(R.string.version_info) + " " + AppUtil.getVersionName(getBaseContext()));
		
		// The click listener matches the tapped text against tab_logout; with one item, position 0
		// is the only one that can be tapped.
		final ArrayList<String> menuItems = getMenuItems();
		
        moreAdapter = new ArrayAdapter<String>(MoresActivity.this, R.layout.morelistitem, getMenuItems());
        
        lvMore.setAdapter(moreAdapter);
        
        lvMore.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
						
				// Only the logout string opens the dialog; any other text does nothing.
				if (getString(R.string.tab_logout).equals(menuItems.get(pos))) {
					
					quitDialog();
									
				}
			}
        	
        });
        
        
        
        zhuxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				quitDialog();
				
			}
		});
        
	}
	
	/**
	 * Cannot be cancelled by back or an outside touch. No just dismisses; Yes resets REQUEST_FLAG,
	 * goes to LoginActivity whatever nMode is, then finishes.
	 */
	private void quitDialog() {
		new AlertDialog.Builder(MoresActivity.this)
				.setIcon(null)
				.setCancelable(false)
				.setMessage(
						getString(R.string.alert_quit_confirm) + " "
								+ getString(R.string.app_name) + "?")
				.setPositiveButton(R.string.alert_yes_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								AppConstant.REQUEST_FLAG=false;
								if(BankApp.bgserver.nMode==2){
									Intent intent=new Intent(MoresActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{		
									Intent intent=new Intent(MoresActivity.this, LoginActivity.class);
									startActivity(intent);
								}
								
								finish();
							}
						})
				.setNegativeButton(R.string.alert_no_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

							}
						}).create().show();
	}
	
	/**
	 * A single-entry list; both the adapter and the listener's copy come from here, so they always
	 * agree.
	 */
	private ArrayList<String> getMenuItems() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.tab_logout));		
		return list;
	}
	
	
	/**
	 * Back never leaves directly; it always asks first through quitDialog.
	 */
	@Override
	public void onBackPressed() {
		
		quitDialog();
		
	}
	

}
