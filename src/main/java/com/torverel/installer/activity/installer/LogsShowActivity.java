/*
 * Reads the device's upgrade log entries, shows them as HTML text and saves each one as a text
 * file. A ReadLog worker queries one entry per call, appends its fields to logTxt and writes its
 * file. After the last entry or a failed query, it sends message 1 to display the text and message
 * 3 to enable the refresh button again. readLogs disables that button first, so a read from the
 * button starts only after the previous read has finished.
 */
package com.torverel.installer.activity.installer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverel.home.R;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.util.FileHelper;
import com.torverel.installer.util.ModbusUpgradeUtil;
import com.torverel.installer.wifiudp.AppConstants;

import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

@ContentView(R.layout.logs_show)
public class LogsShowActivity extends BaseActivity {
    private String fromTag;
    private Handler msgHandler;
    /**
     * Raw response of the latest query; this field and the ones below are overwritten for each
     * entry.
     */
    private byte[] result;
    /**
     * Entries still to read; set from the first response and counted down once per entry.
     */
    private int logNum;
    private String sn;
    private int logSn;
    private String oldDeviceVersion, newDeviceVersion;
    private String logTime;
    private String logTimeShow;
    private String logUploadState;
    private String errorCode;
    private String logTxt;
    private FileHelper fileHelper;

    @ViewInject(R.id.tvLogs)
    private TextView tvLogs;
    @ViewInject(R.id.tvLogsNum)
    private TextView tvLogsNum;
    @ViewInject(R.id.btnLogRefresh)
    private Button btnLogRefresh;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request comes before ViewUtils.inject, which sets the content view; the
        // views can be used only after the inject.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        fromTag = getIntent().getStringExtra("from");
        fileHelper = new FileHelper(getBaseContext());
        initView();
        initAction();
        readLogs();
    }

    private void initView() {
        // The back button label depends on which screen opened this one, and its spaces become
        // line breaks so the label wraps.
        if ("FilesListActivity".equals(fromTag)) {
            btnBack.setText(getString(R.string.uploadHardware).replace(" ", "\r\n"));
        } else {
            btnBack.setText(getString(R.string.upgradeHardware).replace(" ", "\r\n"));
        }
    }

    @OnClick(R.id.btnLogRefresh)
    public void refreshLog(View view) {
        readLogs();
    }

    @OnClick(R.id.btnBack)
    public void back(View view) {
        finish();
    }

    private void initAction() {
        msgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the main thread, where the views may be touched; ReadLog sends -1 for a
                // failed query, 1 to show the text and 3 to enable refresh again.
                switch (msg.what) {
                    case -1:
                        toastLong(getString(R.string.logs_read_error));
                        break;
                    case 1:
                        // An empty logTxt, as when the first response reports no entries, shows
                        // the no-logs string instead of blank text.
                        tvLogs.setText("".equals(logTxt) ? getString(R.string.logReadNull) : Html.fromHtml(logTxt));
                        break;
                    case 2:
                        toastLong(getString(R.string.logs_not_exist));
                        break;
                    case 3:
                        btnLogRefresh.setEnabled(true);
                        btnLogRefresh.setTextColor(getResourceColor(R.color.white));
                        break;
                }
            }
        };
    }

    private void readLogs() {
        // Stays disabled until ReadLog sends message 3, so a second worker cannot run over the
        // shared fields.
        btnLogRefresh.setEnabled(false);
        btnLogRefresh.setTextColor(getResourceColor(R.color.brown));
        // The directory must exist before saveLog creates files in it.
        if (!fileHelper.isDataFileExist(AppConstants.SD_LOGS_PRIVATE_DIRECTORY_NAME)) {
            fileHelper.creatDataDir(AppConstants.SD_LOGS_PRIVATE_DIRECTORY_NAME);
        }
        new Thread(new ReadLog()).start();
    }

    class ReadLog implements Runnable {

        @Override
        public void run() {
            // Reset so that a refresh rebuilds the text instead of appending to the previous read.
            logTxt = "";
            logNum = 0;
            do {
                result = ModbusUpgradeUtil.queryUpgradeLogs();
                // A null response (after the query's own retries) ends the read with the error
                // toast; the entries read so far are still shown.
                if (result != null) {
                    APPUtil.toHex(result);
                    // Only the first response gives the count, from byte 10; later passes just
                    // count it down, so a first count of 0 ends the loop after one pass with no
                    // entry shown.
                    if (logNum == 0) {
                        logNum = result[10] & 0xFF;
                    }
                    if (logNum > 0) {
                        APPUtil.toHex(result);
                        logSn = result[12] & 0xFF;
                        // Byte 14 selects a string resource by name; for example, value 2 gives
                        // uploadState2.
                        logUploadState = getResourceStringByVar("uploadState" + (result[14] & 0xFF));
                        String year = handleTimeStr(result[15] & 0xFF);
                        String month = handleTimeStr(result[16] & 0xFF);
                        String day = handleTimeStr(result[17] & 0xFF);
                        String hour = handleTimeStr(result[18] & 0xFF);
                        String minute = handleTimeStr(result[19] & 0xFF);
                        String second = handleTimeStr(result[20] & 0xFF);
                        // Each time part is padded by handleTimeStr and the shown year gets a 20
                        // prefix; logTime joins the same six parts with no separators, which gives
                        // a 12-digit name prefix when each value is below 100.
                        logTimeShow = "20" + year + "-" + month + "-" + day + "   " + hour + ":" + minute + ":" + second;
                        logTime = year + month + day + hour + minute + second;
                        try {
                            // The serial number is the 20 bytes at 21 to 40, and the two versions
                            // are the 30 bytes at 41 to 70 and at 71 to 100, decoded as UTF-8 with
                            // any padding kept.
                            sn = new String(result, 21, 20, "utf-8");
                        } catch (UnsupportedEncodingException e1) {
                            sn = "*******";
                            e1.printStackTrace();
                        }
                        try {
                            oldDeviceVersion = new String(result, 41, 30, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            oldDeviceVersion = "*******";
                            e.printStackTrace();
                        }
                        try {
                            newDeviceVersion = new String(result, 71, 30, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            newDeviceVersion = "*******";
                            e.printStackTrace();
                        }
                        try {
                            // The error code takes bytes 103 and 104, then 101 and 102, so the
                            // second two-byte word is printed first.
                            byte[] byteArrErr = new byte[4];
                            byteArrErr[0] = result[103];
                            byteArrErr[1] = result[104];
                            byteArrErr[2] = result[101];
                            byteArrErr[3] = result[102];
                            errorCode = "0x" + APPUtil.toHex(byteArrErr).replaceAll(" ", "");
                        } catch (Exception e) {
                            errorCode = "*******";
                            e.printStackTrace();
                        }

                        logTxt += "SN:" + sn + "<br/>" + getString(R.string.oldDeviceVersion)
                                + ":" + oldDeviceVersion + "<br/>" + getString(R.string.newDeviceVersion)
                                + ":" + newDeviceVersion + "<br/>" + getString(R.string.logTime)
                                + ":" + logTimeShow + "<br/>" + getString(R.string.errorCode)
                                + ":" + ("0x00000000".equals(errorCode) ? getString(R.string.errorCodeNone) : errorCode) + "<br/><br/>";
                        String txt = "Before Update:" + oldDeviceVersion + "\r\n" +
                                "After Update:" + newDeviceVersion + "\r\n" +
                                "Result:" + errorCode;
                        // The file name is the time prefix, then -SN-, then the serial, then .txt.
                        saveLog(logTime + "-SN-" + sn + ".txt", txt);
                        logNum--;
                    }
                } else {
                    msgHandler.sendEmptyMessage(-1);
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (logNum > 0);
            // Both messages are sent on every exit, including after a failed query, so the text
            // read so far is shown and the refresh button comes back.
            Message msg = new Message();
            msg.what = 1;
            msgHandler.sendMessage(msg);
            Message msg2 = new Message();
            msg2.what = 3;
            msgHandler.sendMessage(msg2);
        }
    }

    /**
     * Failures are only printed; the display text in logTxt is kept either way.
     */
    private void saveLog(String fileName, String fileContent) {
        try {
            // Slashes and backslashes in the name, which holds serial text from the device, become
            // underscores so the name stays a single file inside the logs directory.
            String fullPath = AppConstants.SD_LOGS_PRIVATE_DIRECTORY_NAME + "/" + fileName.replace('/', '_').replace('\\', '_');
            fileHelper.creatDataFile(fullPath);
            OutputStreamWriter osw = fileHelper.wirteDataDirFile(fullPath);
            osw.write(fileContent);
            osw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads one-digit values with a leading zero: 7 gives 07, 12 stays 12, and 123 keeps three
     * digits.
     */
    private String handleTimeStr(int value) {
        String str = String.valueOf(value);
        return str.length() == 1 ? "0" + str : str;
    }
}
