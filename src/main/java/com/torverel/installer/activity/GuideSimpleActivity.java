/*
 * Splash-style guide screen that shows its layout, then opens Config1Activity with a fade
 * transition after 4800 ms and closes itself.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torverel.home.R;

public class GuideSimpleActivity extends Activity {
	private static String LOG_TAG = "GuideSimpleActivity";
    private static final long SPLASH_DELAY_MILLIS = 4800;
    private static final int GO_CONFIG = 1000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_guide);
        initAction();
	}

    private void initAction() {
        // This delayed message is the only thing that leaves the screen; handleMessage acts on it
        // by matching GO_CONFIG.
        mHandler.sendEmptyMessageDelayed(GO_CONFIG, SPLASH_DELAY_MILLIS);
    }

    /**
     * Initialized with the activity on the main thread, so the delayed message is handled there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GO_CONFIG:
                    goConfig();
                    break;
           }
            super.handleMessage(msg);
        }
    };

    private void goConfig() {
        startActivity(new Intent(GuideSimpleActivity.this, Config1Activity.class));
        // Called right after startActivity so the custom enter and exit animations replace the
        // default transition; finish then takes the guide off the back stack.
        super.overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
        finish();
    }

}
