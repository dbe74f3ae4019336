/*
 * Hosts the main screen as a TabHost whose tab strip is replaced by a row of radio buttons: each
 * checked button switches the host to the tab with the matching tag and sets the shared
 * AppConstant.PAUSE_FLAG. onCreate runs initView, initData and initAction in that order, because
 * tab creation and listener wiring need the intents, buttons and host that initView fills in. The
 * mode value in BankApp.bgserver decides which buttons are visible and whether the settings tab is
 * added at all. The share button opens a ShareSDK share sheet instead of a tab, and quitDialog
 * offers a way back to the login screen.
 */
package com.torverel.installer.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torverel.home.R;
import com.torverel.installer.activity.tabs.BasicActivity;
import com.torverel.installer.activity.tabs.ChartsActivity;
import com.torverel.installer.activity.tabs.HomeActivity;
import com.torverel.installer.activity.tabs.MoreActivity;
import com.torverel.installer.activity.tabs.MoresActivity;
import com.torverel.installer.activity.tabs.SettingsActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.common.AppConstant;

/**
 * 主页面，以Tab页显示Home,Charts,Settings,logout,
 */
public class MainTabActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {
	private static String LOG_TAG = "MainTabActivity";

	/**
	 * Tags link each radio button to its tab; onCheckedChanged must use the same strings that
	 * initData passes to buildTabSpec.
	 */
	private static final String HOME_TAB = "home_tab";
	private static final String CHARTS_TAB = "charts_tab";
	private static final String SETTINGS_TAB = "settings_tab";
	private static final String MORE_TAB = "more_tab";
	private static final String MORES_TAB = "mores_tab";
	private static final String Config_TAB = "config";
	private static final String Basic_TAB = "Basic";

	private RadioButton homeRb;
	private RadioButton chartsRb;
	private RadioButton settingsRb;
	private RadioButton moreRb;
	private RadioButton shareRb;
	private RadioButton configRb;
	private RadioButton basicRb;
	private Intent homeIntent;
	private Intent chartsIntent;
	private Intent settingsIntent;
	private Intent moreIntent;
	private Intent moresIntent;
	private Intent configIntent;
	private Intent basicIntent;
	private TabHost mainTabHost;
	private RadioButton moresRb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main_tab);

		initView();
		initData();
		initAction();

	}

	/**
	 * shareRb gets this click listener on top of the checked listener from initData; its id has no
	 * case in onCheckedChanged, so a tap opens the share sheet without changing tabs.
	 */
	private void initAction() {
		shareRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();

			}
		});
	}

	private void initView() {
		mainTabHost = getTabHost();
		homeIntent = new Intent(this, HomeActivity.class);
		chartsIntent = new Intent(this, ChartsActivity.class);
		settingsIntent = new Intent(this, SettingsActivity.class);
		// moreIntent targets MoresActivity and moresIntent targets MoreActivity, so the MORE_TAB
		// tab shows MoresActivity and the MORES_TAB tab shows MoreActivity.
		moreIntent = new Intent(this, MoresActivity.class);
		moresIntent = new Intent(this, MoreActivity.class);
		configIntent = new Intent(this, ConfigAC.class);
		basicIntent = new Intent(this, BasicActivity.class);
		homeRb = (RadioButton) findViewById(R.id.radio_home);
		chartsRb = (RadioButton) findViewById(R.id.radio_charts);
		settingsRb = (RadioButton) findViewById(R.id.radio_settings);
		moreRb = (RadioButton) findViewById(R.id.radio_logout);
		shareRb = (RadioButton) findViewById(R.id.radio_share);
		moresRb = (RadioButton) findViewById(R.id.tab_mores);
		configRb = (RadioButton) findViewById(R.id.radio_config);
		basicRb = (RadioButton) findViewById(R.id.radio_basic);

		// 按登录模式显示或隐藏Tab
		if (BankApp.bgserver.nMode == 2) {
			settingsRb.setVisibility(View.GONE);
			shareRb.setVisibility(View.GONE);
			moresRb.setVisibility(View.GONE);
			moreRb.setVisibility(View.VISIBLE);
		}

		if (BankApp.bgserver.nMode == 1) {
			settingsRb.setVisibility(View.GONE);
			shareRb.setVisibility(View.GONE);
			moresRb.setVisibility(View.VISIBLE);
			moreRb.setVisibility(View.GONE);
			configRb.setVisibility(View.GONE);
			basicRb.setVisibility(View.GONE);
		}

		if (BankApp.bgserver.nMode == 3) {
			settingsRb.setVisibility(View.GONE);
			shareRb.setVisibility(View.GONE);
			moresRb.setVisibility(View.GONE);
			moreRb.setVisibility(View.VISIBLE);
			configRb.setVisibility(View.GONE);
		}
	}

	private void initData() {
		homeRb.setOnCheckedChangeListener(this);
		chartsRb.setOnCheckedChangeListener(this);
		settingsRb.setOnCheckedChangeListener(this);
		moreRb.setOnCheckedChangeListener(this);
		shareRb.setOnCheckedChangeListener(this);
		moresRb.setOnCheckedChangeListener(this);
		configRb.setOnCheckedChangeListener(this);
		basicRb.setOnCheckedChangeListener(this);

		mainTabHost.addTab(buildTabSpec(HOME_TAB, homeIntent));
		mainTabHost.addTab(buildTabSpec(CHARTS_TAB, chartsIntent));
		// The settings tab is added only in mode 1; every other tab is added in all modes, even
		// when its button is hidden.
		if (BankApp.bgserver.nMode == 1)
			mainTabHost.addTab(buildTabSpec(SETTINGS_TAB, settingsIntent));
		mainTabHost.addTab(buildTabSpec(Config_TAB, configIntent));
		mainTabHost.addTab(buildTabSpec(MORE_TAB, moreIntent));
		mainTabHost.addTab(buildTabSpec(MORES_TAB, moresIntent));
		mainTabHost.addTab(buildTabSpec(Basic_TAB, basicIntent));
		// If homeRb was unchecked, checking it fires onCheckedChanged, which selects HOME_TAB and
		// sets PAUSE_FLAG to true; the explicit setCurrentTabByTag then repeats the selection.
		homeRb.setChecked(true);
		mainTabHost.setCurrentTabByTag(HOME_TAB);
	}

	private TabHost.TabSpec buildTabSpec(String tag, Intent intent) {
		TabHost.TabSpec spec = mainTabHost.newTabSpec(tag);
		// 不显示Tab指示器文字
		spec.setContent(intent).setIndicator("");
		return spec;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the uncheck event from the button being left is
		// ignored, so each switch runs one case.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_home:
				mainTabHost.setCurrentTabByTag(HOME_TAB);
				// PAUSE_FLAG is true only while the home or charts tab is selected; every other
				// tab sets it to false.
				AppConstant.PAUSE_FLAG = true;
				break;
			case R.id.radio_charts:
				mainTabHost.setCurrentTabByTag(CHARTS_TAB);
				AppConstant.PAUSE_FLAG = true;
				break;

			case R.id.radio_settings:
				mainTabHost.setCurrentTabByTag(SETTINGS_TAB);
				AppConstant.PAUSE_FLAG = false;
				break;
			case R.id.radio_logout:
				mainTabHost.setCurrentTabByTag(MORE_TAB);
				AppConstant.PAUSE_FLAG = false;
				break;

			case R.id.tab_mores:
				mainTabHost.setCurrentTabByTag(MORES_TAB);
				AppConstant.PAUSE_FLAG = false;
				break;
			case R.id.radio_config:
				mainTabHost.setCurrentTabByTag(Config_TAB);
				AppConstant.PAUSE_FLAG = false;
				break;
			case R.id.radio_basic:
				mainTabHost.setCurrentTabByTag(Basic_TAB);
				AppConstant.PAUSE_FLAG = false;
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds the share content from fixed title, text, image and links and shows the ShareSDK
	 * dialog; nothing here depends on the current tab.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享文本");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");// 确保带有此地址的文件存在！
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

	public void quitDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.alerm_title)
				.setIcon(null)
				.setCancelable(false)
				.setMessage(
						getString(R.string.alert_quit_confirm) + " "
								+ getString(R.string.app_name) + "?");

		dialog.setPositiveButton(R.string.alert_yes_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming clears REQUEST_FLAG, opens LoginActivity and finishes this
						// host along with its tabs; the dialog is not cancelable, so the user must
						// pick yes or no.
						AppConstant.REQUEST_FLAG = false;
						startActivity(new Intent(MainTabActivity.this,
								LoginActivity.class));
						MainTabActivity.this.finish();
					}

				});

		dialog.setNegativeButton(R.string.alert_no_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dlg = dialog.create();
		dlg.show();
	}

}
