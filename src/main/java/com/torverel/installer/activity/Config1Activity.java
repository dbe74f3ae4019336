/*
 * First setup screen, where two slide switches choose the next screen. With the Wi-Fi switch off,
 * the phone must already be joined to a network whose SSID contains
 * AppConstant.LOCAL_WIFI_SSID_PREFIX before SettingsActivity opens; otherwise a toast asks the
 * user to join it. With the switch on, the account switch chooses between registration and login.
 */
package com.torverel.installer.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.activity.tabs.SettingsActivity;
import com.torverel.installer.bankhttp.model.StringUtils;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.util.ToastUtil;
import com.torverel.installer.view.SlipButton;

public class Config1Activity extends BaseActivity {
    private static String LOG_TAG = "Config1Activity";

    private Button btnConfig1Next;
    private SlipButton btnIfWiFiConfig;
    private SlipButton btnIfHasAccount;         //控件，是否已经拥有公司账号

    private TextView tvThanksContent;

    private WifiManager mWifi;
    private WifiInfo wifiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads it, so this screen neither watches the Home key
        // nor exits on it.
        ifHomeAction = false;           //关闭Home键退出
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config1);

        initView();
        initData();
    }

    private void initView() {
        btnIfWiFiConfig = (SlipButton) findViewById(R.id.btnIfWiFiConfig);
        btnIfHasAccount = (SlipButton) findViewById(R.id.btnIfHasAccount);
        tvThanksContent = (TextView) findViewById(R.id.tvThanksContent);
        tvThanksContent.setText(Html.fromHtml(getString(R.string.config1_thanks_content_text_line1)
                + "<br/>"
                + getString(R.string.config1_thanks_content_text_line2)));

        btnConfig1Next = (Button) findViewById(R.id.btnConfig1Next);
        btnConfig1Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!btnIfWiFiConfig.getCheck()) {
                    //配置使用本地 WiFi
                    mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    wifiInfo = mWifi.getConnectionInfo();

                    // The SSID goes through StringUtils.removeAnyTypeStr before the prefix check;
                    // an SSID that doesn't match leaves the user on this screen with a toast.
                    if (StringUtils.removeAnyTypeStr(wifiInfo.getSSID()).contains(AppConstant.LOCAL_WIFI_SSID_PREFIX)) {
                        //已连接本地WiFi，进入配置界面
                        Intent intent = new Intent(Config1Activity.this, SettingsActivity.class);
                        intent.putExtra(AppConstant.FROM_ACTIVITY, "ConfigActivity");
                        startActivity(intent);
                        finish();

                        // Calling startActivity and finish does not end this method, so the flag
                        // is still set. This code only ever sets it to true and never clears it.
                        if (btnIfHasAccount.getCheck()) {
                            //如果已经拥有账号了，就不需要采集注册信息
                            AppConstant.IfExistAccount = true;
                        }
                    } else {
                        //#Toast 提示连接本地WIFI
                        ToastUtil.TextToast(getBaseContext(), getResourceString(R.string.local_sg_wifi_toast), 1000);
                    }

                } else {
                    if (!btnIfHasAccount.getCheck()) {
                        //不具备账号，需要到注册界面进行必要的信息采集
                        Intent intent = new Intent(Config1Activity.this, RegisterActivity.class);
                        intent.putExtra("fromConfig", "config1");        //由配置界面来进入，即不需要使用下级安装商码来注册
                        startActivity(intent);
                        finish();
                    } else {
                        //否则，需要去登陆界面登陆
                        setNoFirstUse();                                //设置非首次使用app
                        startActivity(new Intent(Config1Activity.this, LoginActivity.class));
                        finish();
                    }
                }
            }
        });
    }

    private void initData() {
    }
}
