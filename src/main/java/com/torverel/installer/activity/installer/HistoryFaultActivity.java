/*
 * Shows the device's stored fault history as a pull-to-refresh list, newest first. Creating the
 * screen shows a loading dialog, arms a 15 second timeout and starts a refresh. Each refresh waits
 * two seconds, then a worker thread queries the fault count, selects one or two pages, reads and
 * decodes the records into tempItems and sorts them. The worker reports through mHandler, which
 * copies tempItems into the list on the main thread and clears the busy flag so the next pull-down
 * can read again.
 */
package com.torverel.installer.activity.installer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.util.AppUtil;
import com.torverel.installer.view.LoadingDialog;
import com.torverel.installer.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as its own list listener, so pull-down gestures call onRefresh.
 */
public class HistoryFaultActivity extends BaseActivity implements XListView.IXListViewListener {
    private static final String TAG = "HistoryFaultActivity";
    TextView tvHead;
    Button btnBack;
    LoadingDialog loadingDialog = null;
    private Timer timer;
    /**
     * Fault count from the last query; it stays -1 until a query succeeds and is -1 again after a
     * query whose attempts all fail.
     */
    int faultCountSize = -1;
    int nowPage = 1;
    /**
     * Largest number of records read per page; with two pages at most, no more than twice this
     * many faults are read.
     */
    int pageSizeMax = 10;
    /**
     * True when no read is running; onRefresh clears it before starting a worker.
     */
    boolean readFaultFlag = true;
    /**
     * Number of attempts each bus read or write makes before giving up.
     */
    int resCount = 3;
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    /**
     * Filled by the worker thread and copied into items only on the main thread, so the adapter
     * never sees a list that is still being built.
     */
    private ArrayList<HashMap<String, Object>> tempItems = new ArrayList<>();
    private XListView mListView;
    private SimpleAdapter mAdapter;
    private Handler xUtilsHandle;
    private int start = 0;
    private Boolean loadingShown = false;
    private static String ITEM_FAULT_TIME = "faultTime";
    private static String ITEM_FAULT_CODE = "faultCode";
    private int readCount = 0;
    private static int refreshCnt = 0;

    private Handler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title request come before super.onCreate and setContentView,
        // because a window feature cannot be requested once content is set.
        setTheme(R.style.AppBaseTheme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_fault);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        timer = new Timer();

        tvHead = (TextView) findViewById(R.id.tvHead);
        btnBack = (Button) findViewById(R.id.btnBack);
        tvHead.setText(getString(R.string.History_Fault));

        mListView = (XListView) findViewById(R.id.FaultListView);
        // Only pull-down refresh is offered, so the list never triggers onLoadMore.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setDivider(null); //去掉分割线

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs on the main thread. Every message ends the pull-down state and closes the loading
        // dialog. A worker's result resets the read flag even if handling throws; the timeout
        // leaves it, as the worker is still running.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The value 10 comes only from the LoadingTimeout timer. It matches none of the
                    // HandleMsg codes below, so it only shows the toast and then falls through to
                    // the shared cleanup.
                    if (msg.what == 10) {
                        Toast.makeText(HistoryFaultActivity.this, R.string.timed_out, 1000).show();
                    }
                    if (msg.what == HandleMsg.ERROR) {
                        toastShort(getString(R.string.no_data));
                    } else if (msg.what == HandleMsg.NO_FAULTS) {
                        toastShort(getString(R.string.no_data));
                    } else if (msg.what == HandleMsg.SUCCESS) {
                        toastLong(getString(R.string.read_successfully));
                        // Clearing before addAll replaces the old list rather than appending a
                        // second copy of the same faults.
                        items.clear();
                        items.addAll(tempItems);
                        mAdapter = new SimpleAdapter(HistoryFaultActivity.this, items, R.layout.fault_list_item, new String[]{ITEM_FAULT_TIME, ITEM_FAULT_CODE},
                                new int[]{R.id.tvFaultTime, R.id.tvFaultCode});
                        mListView.setAdapter(mAdapter);
                    }

                    onLoad();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingShown = false;
                        loadingDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg.what != 10) {
                    readFaultFlag = true;//刷新完成后改成true
                }
            }
        };

        // loadingShown stays true while the first loading dialog is up. The handler clears it when it
        // dismisses the dialog, which turns the 15 second timeout into a no-op.
        xUtilsHandle = new Handler();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTipMsg(getString(R.string.read_History_Fault));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingShown = true;
        timer.schedule(new LoadingTimeout(), 15 * 1000);
        // The first read starts like a pull-down, after the same two second delay.
        onRefresh();
    }

    /**
     * Result codes the worker sends to mHandler; none of them equals 10, the timeout code.
     */
    static class HandleMsg {
        static int NO_FAULTS = 0;
        static int SUCCESS = 1;
        static int ERROR = -1;
    }


    @Override
    public void onRefresh() {
        // This waits 2 seconds, then starts the read only if no other read is running. The flag is
        // cleared before the worker starts and set back in mHandler after its result.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.err.println("请求下拉");
                //下拉刷新
                if (readFaultFlag) {
                    System.err.println("开始下拉");
                    readFaultFlag = false;
                    // Bus reads block, so they run off the main thread. handleReadFaults catches
                    // its own errors and sends one message on each path, which is what resets
                    // readFaultFlag.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                handleReadFaults();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Ends both list animations and stamps the header with the current time in dateFormat's
     * pattern.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(dateFormat.format(new Date()));
    }

    private void handleReadFaults() {
        // Cleared first so records from an earlier read are not shown again.
        tempItems.clear();
        Message msg = new Message();
        try {
            //查询故障数
            faultCountSize = queryFaults();
            if (faultCountSize > 0) {//有故障
                if (faultCountSize == 0) {
                    msg.what = HandleMsg.NO_FAULTS;
                    mHandler.sendMessage(msg);
                } else {
                    //第一包数据
                    if (faultCountSize > pageSizeMax) {
                        setQueryCount(1);
                        readFaults(pageSizeMax);
                        setQueryCount(2);
                        readFaults(Math.min(faultCountSize - pageSizeMax, pageSizeMax));
                    } else {
                        setQueryCount(1);
                        readFaults(faultCountSize);
                    }
                    orderByTimeFaults(tempItems);
                    msg.what = HandleMsg.SUCCESS;
                    mHandler.sendMessage(msg);
                }
            } else {
                // Reached for a count of 0 or for -1 after a failed query, so both show the
                // no-data toast.
                msg.what = HandleMsg.ERROR;
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = HandleMsg.ERROR;
            mHandler.sendMessage(msg);
        }
        // readCount counts the readFaults calls within one refresh and restarts at 0 for the next
        // one.
        readCount = 0;
    }

    /**
     * Reads the count with up to resCount attempts, retrying only while the response is null, and
     * returns byte 12 as an unsigned value from 0 to 255, or -1 if every attempt failed.
     */
    private int queryFaults() throws Exception {
        int count = 0;
        byte[] result = null;
        while (result == null && count < resCount) {
            result = Bgservice.readdata(4, 5503, 5);
            count++;
        }
        Log.v(TAG, APPUtil.toHex(result));
        if (result != null) {
            Log.v(TAG, result[12] + "");
            return result[12] & 0xFF;//换成无符号byte
        } else {
            return -1;
        }
    }

    /**
     * Selects which page the next readFaults returns by writing a six-byte block whose last byte
     * is 1 for page 1 and 2 for any other page; it retries up to resCount times until the write
     * reports success.
     */
    private boolean setQueryCount(int page) throws Exception {
        byte[] value = new byte[6];
        value[0] = 0x00;
        value[1] = 0x01;
        value[2] = 0x00;
        value[3] = 10;
        value[4] = 0x00;
        value[5] = (byte) (page == 1 ? 0x01 : 0x02);
        int count = 0;
        boolean result = false;
        while (result == false && count < resCount) {
            result = Bgservice.writedata(5507, 3, value);
            count++;
        }
        return result;
    }

    /**
     * Reads the selected page, retrying while the response is null, and decodes the first count
     * records; a null response or a count of 0 adds nothing and returns false.
     */
    private boolean readFaults(int count) throws Exception {
        readCount++;
        Log.v(TAG, readCount + ",1");
        byte[] result = null;
        int num = 0;
        while (result == null && num < resCount) {
            result = Bgservice.readdata(4, 5512, 16 * 5);
            num++;
        }
        Log.v("数据", APPUtil.toHex(result));
        if (result != null && count > 0) {
            handleFaults(result, count);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Records start after a 9-byte header and are 16 bytes each, so record i covers bytes 9 + 16*i
     * to 24 + 16*i; for count 3 that is bytes 9 to 56. Inside a record, bytes 2 to 15 hold seven
     * two-byte values for year, month, day, hour, minute, second and fault code.
     */
    private void handleFaults(byte[] result, int count) throws Exception {
        int in = 9;//前9位无用数据
        for (int i = 0; i < count; i++) {
            byte[] item = new byte[40];//每条记录16字节
            for (int j = 0; j < 16; j++) {
                item[j] = result[in + j];
            }
            in += 16;
            int year = AppUtil.doubleByteToInt(item[2], item[3]);
            int month = AppUtil.doubleByteToInt(item[4], item[5]);
            int day = AppUtil.doubleByteToInt(item[6], item[7]);
            int hour = AppUtil.doubleByteToInt(item[8], item[9]);
            int minute = AppUtil.doubleByteToInt(item[10], item[11]);
            int second = AppUtil.doubleByteToInt(item[12], item[13]);
            int faultCode = AppUtil.doubleByteToInt(item[14], item[15]);
            Log.v(TAG, faultCode + "..." + item[14] + "..." + item[15]);
            HashMap<String, Object> tempItem = new HashMap<>();
            Log.v(TAG, month + "," + day + "," + faultCode);
            // Slots with a zero month, day or fault code are skipped, so empty records never reach
            // the list.
            if (month != 0 && day != 0 && faultCode != 0) {//剔除无用故障报表
                // Hour, minute and second are padded to two digits but month and day are not; hour
                // 8, minute 3 and second 0 become 08:03:00.
                tempItem.put(ITEM_FAULT_TIME, new StringBuilder().append(year).append("-").append(month).append("-").append(day).append("  ").append(hour < 10 ? "0" + hour : hour).append(":").append(minute < 10 ? "0" + minute : minute).append(":")
                        .append(second < 10 ? "0" + second : second).toString());
                // The label is the string resource whose name is FAULT_STRING_PREFIX followed by
                // the decimal code.
                tempItem.put(ITEM_FAULT_CODE, getResourceStringByVar(AppConstant.FAULT_STRING_PREFIX + faultCode));//故障代码
                Log.v(TAG, count + "MM" + faultCode);
                tempItems.add(tempItem);
            }
        }
    }

    /*
     * 数据重新按发生故障时间排序
     * */
    private void orderByTimeFaults(ArrayList<HashMap<String, Object>> faultList) {
        ArrayList<HashMap<String, Object>> tempList = new ArrayList<>();//备份list
        tempList.addAll(faultList);
        try {
            // Bubble sort in place, newest first: each pass swaps neighbours when the later one
            // has the later time, which moves the oldest remaining entry to the end. Example:
            // times 1, 3, 2 become 3, 1, 2 after the first pass and stay 3, 2, 1 after it.
            for (int i = 0; i < faultList.size() - 1; i++) {
                for (int j = 1; j < faultList.size() - i; j++) {
                    HashMap<String, Object> fault1 = new HashMap<>();
                    long s1 = dateFormat.parse(faultList.get(j).get(ITEM_FAULT_TIME).toString()).getTime();
                    long s2 = dateFormat.parse(faultList.get(j - 1).get(ITEM_FAULT_TIME).toString()).getTime();
                    if (s1 > s2) {
                        fault1 = faultList.get(j - 1);
                        faultList.set(j - 1, faultList.get(j));
                        faultList.set(j, fault1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            faultList.clear();//数据处理失败，返回原数据
            faultList.addAll(tempList);
        }
    }

    /**
     * Runs on the Timer thread and only posts a message, so the dialog is closed on the main
     * thread.
     */
    private class LoadingTimeout extends TimerTask {
        public void run() {
            if (loadingShown) {
                loadingShown = false;
                Message msg = new Message();
                msg.what = 10;
                mHandler.sendMessage(msg);
            }
        }
    }
}
