/*
 * Screen with six buttons, each sending one fixed value to the same register through
 * BankApp.bgserver on a worker thread and then reporting success or failure as a toast. A click
 * fills the shared fields wirtebuf, wirtelen and wirteaddr and starts a WriteThread, which reads
 * those fields when it runs. The thread posts a what-1 message whose obj is a success or error
 * string, and the main-thread Handler shows it.
 */
package com.torverel.installer.activity.installer;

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

public class DRMActivity extends Activity {
    private static final String TAG = "DRMActivity";

    private Button btnBack, drm0, drm5, drm6, drm7, drm8, drmth;
    private TextView tvHead;

    /**
     * Each button writes a single register: wirtelen is 1, the high byte goes in wirtebuf[0] and
     * the low byte in wirtebuf[1].
     */
    private byte[] wirtebuf = new byte[1024];
    private int wirtelen = 0;
    private int wirteaddr = 0;
    private Handler mHandler = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drm);
        drm0 = (Button) findViewById(R.id.drm0);
        drm5 = (Button) findViewById(R.id.drm5);
        drm6 = (Button) findViewById(R.id.drm6);
        drm7 = (Button) findViewById(R.id.drm7);
        drm8 = (Button) findViewById(R.id.drm8);
        drmth = (Button) findViewById(R.id.drmth);

        btnBack = (Button) findViewById(R.id.btnBack);
        tvHead = (TextView) findViewById(R.id.tvHead);
        tvHead.setText("DRM调度");
        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DRMActivity.this.finish();
            }
        });
        // Created on the main thread, so handleMessage runs there and may show toasts. Only what 1
        // is handled, and its obj is the resource string that WriteThread set.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                try {
                    if (msg.what == 1) {
                        Toast.makeText(DRMActivity.this,
                                msg.obj.toString(), 1000).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.handleMessage(msg);
            }
        };
        //DRM调度0
        drm0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The six buttons differ only in the low byte: 160, 165, 166, 167, 168 or 170,
                // each written with high byte 0 to address 31274. (byte)160 is stored as -96,
                // whose bits are still 0xA0.
                wirtebuf[0] = 0;
                wirtebuf[1] = (byte)160;
                wirtelen = 1;
                wirteaddr = 31274;
                new WriteThread().start();
            }
        });
        //DRM调度5
        drm5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wirtebuf[0] = 0;
                wirtebuf[1] = (byte)165;
                wirtelen = 1;
                wirteaddr = 31274;
                new WriteThread().start();
            }
        });
        //DRM调度6
        drm6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wirtebuf[0] = 0;
                wirtebuf[1] = (byte)166;
                wirtelen = 1;
                wirteaddr = 31274;
                new WriteThread().start();
            }
        });
        //DRM调度7
        drm7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wirtebuf[0] = 0;
                wirtebuf[1] = (byte)167;
                wirtelen = 1;
                wirteaddr = 31274;
                new WriteThread().start();
            }
        });
        //DRM调度8
        drm8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wirtebuf[0] = 0;
                wirtebuf[1] = (byte)168;
                wirtelen = 1;
                wirteaddr = 31274;
                new WriteThread().start();
            }
        });
        //DRMth
        drmth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wirtebuf[0] = 0;
                wirtebuf[1] = (byte)170;
                wirtelen = 1;
                wirteaddr = 31274;
                new WriteThread().start();
            }
        });
    }

    //write thread用于写入数据到逆变器
    public class WriteThread extends Thread {
        public void run() {

            try {
                // writedata runs off the main thread. A false return posts the error toast, while
                // a thrown exception is only printed, so in that case no toast appears.
                if (BankApp.bgserver.writedata(wirteaddr, wirtelen, wirtebuf)==true) {

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = getString(R.string.SET_SUCC);
                    Log.v(TAG,"1");
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = getString(R.string.SET_ERROR);
                    // Log tags "1" and "2" tell success and failure apart in the log.
                    Log.v(TAG,"2");
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


}
