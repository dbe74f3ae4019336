/*
 * Screen that reads three parameters from the device, shows them scaled in edit fields, and writes
 * a new value back when a Set button is pressed. ReadThread reads addresses 5127, 5133 and 5132 in
 * turn into the shared rbuf, posting what 0, 1 or 2 for each reply that is not null and then what
 * 88 to close the progress dialog. The Handler decodes bytes 9 and 10 of each reply into the
 * matching field. Each Set button validates and scales its text, fills the shared write fields and
 * starts a WriteThread, whose result comes back as a what-4 toast.
 */
package com.torverel.installer.activity.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.bankhttp.BankApp;

public class DebugParameterActivity extends Activity {
    private EditText etOF, etDerate, etSlope;
    private Button btnOF, btnDerate, btnSlope, btnDebugRefresh, btnBack;
    private TextView tvHead;

    byte[] rbuf = null;
    private Handler mHandler = null;

    /**
     * Static so that the static ClosePD can reach it. Refresh replaces it with a new dialog.
     */
    private static ProgressDialog pd;
    private byte[] wirtebuf = new byte[1024];
    private int wirtelen = 0;
    private int wirteaddr = 0;

    /**
     * Dismisses the dialog and clears the field, so a later what-88 message with pd already null
     * does nothing.
     */
    private static void ClosePD() {
        if (pd!=null)
        {
            pd.dismiss();
            pd = null;
            System.out.println("关闭");
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug);

        etOF = (EditText) findViewById(R.id.etOF);
        btnOF = (Button) findViewById(R.id.btnOF);
        etDerate = (EditText) findViewById(R.id.etDerate);
        btnDerate = (Button) findViewById(R.id.btnDerate);
        etSlope = (EditText) findViewById(R.id.etSlope);
        btnSlope = (Button) findViewById(R.id.btnSlope);
        btnDebugRefresh = (Button) findViewById(R.id.btnDebugRefresh);
        btnBack = (Button) findViewById(R.id.btnBack);
        tvHead = (TextView) findViewById(R.id.tvHead);
        tvHead.setText("调试参数");

        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DebugParameterActivity.this.finish();
            }
        });

        // Built on the main thread, so handleMessage may touch the edit fields while the worker
        // threads only post messages.
        mHandler = new Handler() {
            String sRet;
            float fRet = 0;
            int nRet = 0;

            // A worker's message takes along the reply it has just read, so that a later read
            // into rbuf cannot replace it before the message is handled.
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Write results already carry a String in obj and keep it; read results and the 88
                // message carry none and receive the current rbuf.
                if (msg.obj == null) {
                    msg.obj = rbuf;
                }
                return super.sendMessageAtTime(msg, uptimeMillis);
            }

            public void handleMessage(Message msg) {
                // A non-array obj, such as a write-result string, gives null here; what 4 and 88
                // never read rbuf, so this is harmless.
                byte[] rbuf = msg.obj instanceof byte[] ? (byte[]) msg.obj : null;
                try {
                    if (msg.what == 0) {
                        // The value is big-endian in bytes 9 and 10 of the reply: rbuf[9]=0x09 and
                        // rbuf[10]=0xC4 give 9*256+196 = 2500, shown as 250.0. A reply shorter
                        // than 11 bytes throws inside the try and leaves the field unchanged.
                        nRet = rbuf[10] & 0xff;
                        nRet = nRet + (rbuf[9] & 0xff)*256;
                        sRet = String.valueOf(nRet);
                        fRet = nRet * (float) (0.1);
                        sRet = String.format("%.1f", fRet);
                        etOF.setText(sRet);
                    }
                    if (msg.what == 1) {
                        nRet = rbuf[10] & 0xff;
                        nRet = nRet + (rbuf[9] & 0xff)*256;
                        sRet = String.valueOf(nRet);
                        // Scaled by 0.01 but shown with one decimal, so raw 5150 becomes 51.50 and
                        // displays as "51.5".
                        fRet = nRet * (float) (0.01);
                        sRet = String.format("%.1f", fRet);
                        etDerate.setText(sRet);
                    } if (msg.what == 2) {
                        nRet = rbuf[10] & 0xff;
                        nRet = nRet + (rbuf[9] & 0xff)*256;
                        sRet = String.valueOf(nRet);
                        // Two decimals here, so raw 2500 displays as "25.00".
                        fRet = nRet * (float) (0.01);
                        sRet = String.format("%.2f", fRet);
                        etSlope.setText(sRet);
                    }if (msg.what == 4) {
                        Toast.makeText(getApplicationContext(), msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    }
                    if (msg.what == 88) {
                        ClosePD();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.handleMessage(msg);
            }
        };
        // A cancelable dialog is shown before the first read and closes when the reader posts what
        // 88.
        pd = ProgressDialog.show(this, getString(R.string.RUN_TIT).toString(), "Loading…", true, true);
        new ReadThread().start();

        // 刷新
        btnDebugRefresh.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                //启动进度条重新读参数。
                pd = ProgressDialog.show(DebugParameterActivity.this, getString(R.string.RUN_TIT).toString(), "Loading…", true, true);
                // Each refresh shows a new dialog in pd and starts a full three-address read,
                // ending in its own what 88.
                new ReadThread().start();
            }
        });

        // OF
        btnOF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float f;
                String strT;
                strT = etOF.getText().toString();
                // Empty text does nothing. Unparsable text or a value outside 244–258 shows the
                // range dialog and writes nothing.
                if (strT.length() != 0) {
                    try {
                        f = Float.valueOf(strT);
                    } catch (NumberFormatException e) {
                        showdaginfo("输入值必须在244~258范围内");
                        return;
                    }
                    if (f > 258 || f < 244) {
                        showdaginfo("输入值必须在244~258范围内");
                        return;
                    }
                    // This inverts the display scale: 250.0 becomes 2500, split into high byte
                    // (byte)(2500/256) = 9 and low byte 2500%256 = 196, stored as -60 but sent as
                    // 0xC4.
                    f = f * 10;

                    wirtebuf[0] = (byte) (f / 256);
                    wirtebuf[1] = (byte) (f % 256);
                    wirtelen = 1;
                    wirteaddr = 5127;

                    new WriteThread().start();
                }
            }

        });

        // 降额率
        btnDerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float f;
                String strT;
                strT = etDerate.getText().toString();
                if (strT.length() != 0) {
                    try {
                        f = Float.valueOf(strT);
                    } catch (NumberFormatException e) {
                        showdaginfo("输入值必须在51~52范围内");
                        return;
                    }
                    if (f > 52 || f < 51) {
                        showdaginfo("输入值必须在51~52范围内");
                        return;
                    }
                    // 51.5 becomes 5150, sent as high byte 20 and low byte 30; read back, it
                    // displays as 51.5.
                    f = f * 100;

                    wirtebuf[0] = (byte) (f / 256);
                    wirtebuf[1] = (byte) (f % 256);
                    wirtelen = 1;
                    wirteaddr = 5133;

                    new WriteThread().start();
                }
            }

        });

        //斜率
        btnSlope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float f;
                String strT;
                strT = etSlope.getText().toString();
                if (strT.length() != 0) {
                    try {
                        f = Float.valueOf(strT);
                    } catch (NumberFormatException e) {
                        showdaginfo("输入值必须在0~100范围内");
                        return;
                    }
                    Log.v("ooooo",""+f);
                    // The accepted range is 5 to 100. 100 becomes 10000, split into 39 and 16,
                    // which still fits in two bytes.
                    if (f > 100 || f < 5) {
                        showdaginfo("输入值必须在0~100范围内");
                        return;
                    }
                    f = f * 100;

                    wirtebuf[0] = (byte) (f / 256);
                    wirtebuf[1] = (byte) (f % 256);
                    wirtelen = 1;
                    wirteaddr = 5132;

                    new WriteThread().start();
                }
            }

        });

    }

    /**
     * Builds an info dialog whose single OK button cancels it; every input error goes through it.
     */
    private void showdaginfo(String infor) {
        android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(
                DebugParameterActivity.this);

        build.setTitle(getString(R.string.GOL_TITEL).toString());
        build.setMessage(infor);
        build.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int id) {
                        dlg.cancel();
                    }
                });
        build.create().show();
    }


    //write thread用于写入数据到逆变器
    public class WriteThread extends Thread {
        // The frame as the button left it when it made this thread, so a later button cannot
        // change it.
        private final int wirteaddr = DebugParameterActivity.this.wirteaddr, wirtelen = DebugParameterActivity.this.wirtelen;
        private final byte[] wirtebuf = DebugParameterActivity.this.wirtebuf.clone();

        public void run() {

            try {
                // For what 4 the Handler toasts obj, so the success or error string set here is
                // what the user sees; an exception from writedata only prints and posts nothing.
                if (BankApp.bgserver.writedata(wirteaddr, wirtelen, wirtebuf)) {

                    Message msg = new Message();
                    msg.what = 4;
                    msg.arg1=1;
                    msg.obj=getString(R.string.SET_SUCC).toString();
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.arg1=2;
                    msg.obj=getString(R.string.SET_ERROR).toString();
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    //读取数据
    public class ReadThread extends Thread {
        public void run() {
            Message msg = new Message();
            try {
                // Each sendMessage right after rbuf is assigned lets sendMessageAtTime capture
                // that reply before the next readdata overwrites it. A null reply posts nothing,
                // so its field keeps its old text.
                rbuf = BankApp.bgserver.readdata(3, 5127, 1);
                if (rbuf != null) {
                    msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }

                rbuf = BankApp.bgserver.readdata(3, 5133, 1);
                if (rbuf != null) {
                    msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }

                rbuf = BankApp.bgserver.readdata(3, 5132, 1);
                if (rbuf != null) {
                    msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sent after the try, so the dialog closes even when a read throws. It is queued
            // behind the earlier messages, so the fields are filled before the dialog closes.
            msg = new Message();
            msg.what = 88;
            mHandler.sendMessage(msg);
        }
    }
}
