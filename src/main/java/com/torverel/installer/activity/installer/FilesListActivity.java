/*
 * Lists the update archives stored on external storage, lets the user tick one, and on upload
 * works out which of that archive's files still need to go to the connected device. A row click
 * records the chosen name, derives the extraction folder used as document root and binds
 * ServerService, so a row must be checked before an upload can start a server. Uploading needs a
 * Wi-Fi network whose SSID contains "SG-". It extracts the archive and, for two- or three-entry
 * archives, reads the device's version strings through Bgservice and drops entries whose names
 * already match. The remaining names go as the "put" extra to UpgradeMainActivity when
 * Bgservice.wifiS is 1. When it is 2, a local server is started and a worker thread exchanges
 * commands with the device before UpdateActiviy opens.
 */
package com.torverel.installer.activity.installer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.activity.ConfigAC;
import com.torverel.installer.activity.tabs.HomeActivity;
import com.torverel.installer.adapter.ListCheckAdapter;
import com.torverel.installer.util.FileHelper;
import com.torverel.installer.util.StringUtils;
import com.torverel.installer.wifiudp.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.sql.Date;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

/**
 * The layout comes from this annotation; ViewUtils.inject in onCreate applies it and fills the
 * ViewInject fields, which stay null until then.
 */
@ContentView(R.layout.files_list)
public class FilesListActivity extends BaseActivity {
    private static final String TAG = "FilesListActivity";
    @ViewInject(R.id.lvFilesList)
    private ListView lvFileList;
    @ViewInject(R.id.tvFilesDrectoryTip)
    private TextView tvFilesDrectoryTip;
    @ViewInject(R.id.btnUploadFiles)
    private Button btnUploadFiles;
    @ViewInject(R.id.btnBack)
    private Button btnBack;
    @ViewInject(R.id.btnForward)
    private Button btnForward;
    @ViewInject(R.id.tvWarmReminder)
    private TextView tvWarmReminder;
    private FileHelper fileHelper;
    /**
     * File names shown in the list, in adapter order, so a row position indexes straight into it.
     */
    private ArrayList<String> filesList;
    private ListCheckAdapter lcAdapter;
    /**
     * Snapshot of filesList taken in initData; the click handler maps a row position to its file
     * name through this array.
     */
    private String[] array;
    private int checkNum = 0;// 记录选中的条目数量
    /**
     * Name of the currently checked archive; set by the click handler and sent with every upgrade
     * intent as the "name" extra.
     */
    private String name;
    /**
     * Part of the checked name before its first dot; getDocRoot builds the server's folder from
     * it.
     */
    private String zipBaseName;
    /**
     * Passed to startServer as the server's message handler; handleMessage reads the message data
     * and takes no further step.
     */
    final Handler serverHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            msg.getData();
        }

    };
    /**
     * Archive entries returned by GetFileList for the last upload; their count chooses the
     * comparison branch in uploadJump.
     */
    private ArrayList list = new ArrayList();
    /**
     * Names still to be sent, built by getList; the worker thread reads it when it starts
     * UpdateActiviy.
     */
    private ArrayList arraylist = new ArrayList();
    private byte[] wirtebuf = new byte[1024];
    private int wirtelen = 0;
    private int wirteaddr = 0;
    private Handler mHandler = null;

    /**
     * Set in onServiceConnected; null before the first connection and again after a disconnect.
     */
    private ServerService mBoundService;
    private String documentRoot;
    /**
     * Parsed with Integer.valueOf on every server start, so it must stay a plain number.
     */
    private String port = "1234";
    private String lastMessage = "";
    /**
     * True once this screen has started the server; later uploads stop it and start it again.
     */
    private boolean web = false;
    private String getip;
    /**
     * Static, so shared by every instance of this activity; each upload allocates these arrays
     * again at its branch's size.
     */
    private static String[] contrast;
    private static String[] delt;
    private static String[] deviceVersions;
    private WifiManager wifiManager;
    private WifiInfo wifiInfo;
    private String versionPrefix = "";
    /**
     * Reply from UpdateActiviy.UploadUpgradeResult, written and read on the worker thread; its
     * byte 14 decides whether IpPort runs.
     */
    private byte[] result = null;
    private int resumeCount = 0;
    /**
     * -1 means no row has been checked yet; together with checkedView it lets the click handler
     * uncheck the previous row.
     */
    private int checkedPosition = -1;
    private View checkedView;

    private ConfigAC configAC;

    /**
     * 求两个字符串数组的差集（只出现在其中一个数组里的元素）
     */
    public static String[] minus(String[] base, String[] substract) {

        // Builds the result in baseArray. The shorter array's distinct values seed it, then each
        // value of the longer array either cancels a match, which sbtArray remembers so a later
        // copy is not re-added, or is appended. Example: delt {"a.sgu", null, null} and contrast
        // {"a.sgu", "b.sgu", "c.sgu"} have equal lengths, so there is no swap. The seed is
        // ["a.sgu", null], "a.sgu" cancels, and the result is [null, "b.sgu", "c.sgu"].
        LinkedList baseArray = new LinkedList();

        LinkedList sbtArray = new LinkedList();

        String[] baseStr = base;

        String[] substractStr = substract;

        String[] reStr;



        // 先处理长短两个数组，较短的作为基准

        if (baseStr.length > substractStr.length) {

            reStr = substractStr;

            substractStr = baseStr;

            baseStr = reStr;

        }



        // null counts as a value here; LinkedList.contains and remove both accept it, so null
        // slots of delt survive as one null.
        for (String e : baseStr) {

            if (!baseArray.contains(e)) {

                baseArray.add(e);

            }

        }



        // A value that appears twice in the longer array but not in the shorter one is added on
        // its first visit and cancelled on its second, so it ends up absent.
        for (String e : substractStr) {

            if (baseArray.contains(e)) {

                sbtArray.add(e);

                baseArray.remove(e);

            } else if (!sbtArray.contains(e)) {

                baseArray.add(e);

            }

        }



        return (String[]) baseArray.toArray(new String[0]);

    }

    public static String intToIp(int i) {

        int d1 = i & 0xFF;

        int d2 = (i >> 8) & 0xFF;

        int d3 = (i >> 16) & 0xFF;

        int d4 = (i >> 24) & 0xFF;

        Log.v("ip地址", d1 + "." + d2 + "." + d3 + "." + d4);


        return d1 + "." + d2 + "." + d3 + "." + d4;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewUtils.inject(this);
        // The thread policy only logs disk and network use on the main thread. The VM policy's
        // penaltyDeath ends the process when a leaked SQLite object or unclosed Closeable is
        // detected, so every stream opened here must be closed.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites()
                .detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmPolicy);

        // initAction reads array, which initData fills, so this order must hold.
        initView();
        initData();
        initAction();
    }

    private void initView() {
        //显示查看日志按钮
        btnForward.setVisibility(View.VISIBLE);
        btnForward.setText(getString(R.string.readLogs));
        tvWarmReminder.setText(getString(R.string.warmReminderSelectFiles));
        tvWarmReminder.setSelected(true);
    }

    @OnClick(R.id.btnUploadFiles)
    public void uploadJump(View view) throws IOException {
        // Stops here unless exactly the checked files were copied into AppConstants.UPLOAD_FILES.
        if (handleFilesSelect()) {
            // When checkDiskDirectory2 reports false for the extraction folder, filesList is
            // rebuilt from that folder's files with the hardware suffix.
            if (!checkDiskDirectory2(AppConstants.SD_FILES_DIRECTORY_NAMESUN)) {
                filesList = filterHardware(fileHelper.getFilesNameFromDirectory(fileHelper.getSDPATH() + AppConstants.SD_FILES_DIRECTORY_NAMESUN));
            }
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiInfo = wifiManager.getConnectionInfo();
            // The SSID is cleaned with StringUtils.removeAnyTypeStr before the "SG-" test; any
            // other network only gets the toast at the end.
            String SSID = StringUtils.removeAnyTypeStr(wifiInfo.getSSID());
            if (SSID.contains("SG-")) {
                try {
                    String dest = fileHelper.getSDPATH() + AppConstants.SD_FILES_DIRECTORY_NAME + "/" + name;

                    // A count of 0 or above 3 matches none of the branches below and leaves
                    // arraylist as it was.
                    list = GetFileList(dest, false, true);

                    // Extraction happens before the comparison so that delFile can remove matching
                    // files from the extracted copy.
                    UnZipFolder(fileHelper.getSDPATH() + AppConstants.SD_FILES_DIRECTORY_NAME + "/" + name, fileHelper.getSDPATH()
                            + AppConstants.SD_FILES_DIRECTORY_NAMESUN);

                    Log.v(TAG, list.size() + ".");
                    // Branch on the number of archive entries. The device versions in deviceVersions come
                    // sorted and the entries are compared by position, so list must be in the same
                    // order.
                    if (list.size() == 3) {

                        contrast = new String[3];
                        deviceVersions = new String[3];
                        delt = new String[3];
                        // AcquireVersions writes slots 0-2 of this fresh array only when a read
                        // succeeds; otherwise they stay null and equals below throws into the
                        // catch.
                        AcquireVersions();
                        int j = 0;
                        Log.v(TAG, 1 + "");
                        for (int i = 0; i < list.size(); i++) {
                            Log.v(TAG, "2," + list.get(i).toString());

                            // Keeps the text after the first '/', so "pkg/a.sgu" becomes "a.sgu";
                            // without a '/' indexOf is -1 and the whole entry is kept.
                            contrast[i] = list.get(i).toString().substring(list.get(i).toString().indexOf("/") + 1, list.get(i).toString().length());

                            Log.v(TAG, contrast[i] + "," + deviceVersions[i]);


                            if (deviceVersions[i].equals(contrast[i])) {
                                // 设备上已有的版本不再上传，删除解压出来的文件
                                delFile(fileHelper.getSDPATH() + AppConstants.SD_FILES_DIRECTORY_NAMESUN + "/" + list.get(i));
                                Log.v(TAG, contrast[i] + "4");
                                // j fills delt from index 0, so matched names sit at the front and
                                // unused slots stay null, which minus and getList both accept.
                                delt[j] = deviceVersions[i];
                                Log.v(TAG, delt[j] + "5");
                                j++;
                                Log.v(TAG, 6 + "");
                            }

                        }
                        // delt holds the matched names and contrast all names, so the difference
                        // is the unmatched entries plus one null when any slot of delt is empty.
                        // For example, one match out of three leaves two names and a null, and
                        // getList drops the null.
                        String[] difference = minus(delt, contrast);
                        System.out.println("求差集的结果如下：");
                        int i = 0;
                        for (String s : difference) {
                            difference[i] = s;
                            System.out.println(difference[i] + i);
                            i++;
                        }
                        arraylist = getList(difference);
                        System.out.println(arraylist.size());
                    } else if (list.size() == 2) {
                        contrast = new String[2];
                        // deviceVersions needs three slots because AcquireVersions always writes indices
                        // 0-2; the two entries are compared with the last two sorted device
                        // versions, hence i + 1.
                        deviceVersions = new String[3];
                        delt = new String[2];
                        AcquireVersions();
                        int j = 0;
                        Log.v(TAG, 1 + "");
                        for (int i = 0; i < list.size(); i++) {
                            Log.v(TAG, "2," + i + "," + list.get(i).toString() + "," + list.get(i).toString().indexOf("/") + "1," + list.get(i).toString().length());

                            // Same extraction as the three-entry case; each entry is compared
                            // against the device version one slot further on.
                            contrast[i] = list.get(i).toString().substring(list.get(i).toString().indexOf("/") + 1, list.get(i).toString().length());

                            Log.v(TAG, contrast[i] + "," + deviceVersions[i + 1]);


                            if (deviceVersions[i + 1].equals(contrast[i])) {
                                // 设备上已有的版本不再上传，删除解压出来的文件
                                delFile(fileHelper.getSDPATH() + AppConstants.SD_FILES_DIRECTORY_NAMESUN + "/" + list.get(i));
                                Log.v(TAG, contrast[i] + "4");
                                delt[j] = deviceVersions[i + 1];
                                Log.v(TAG, delt[j] + "5");
                                j++;
                                Log.v(TAG, 6 + "");
                            }

                        }
                        String[] difference = minus(delt, contrast);
                        System.out.println("求差集的结果如下：");
                        int i = 0;
                        for (String s : difference) {
                            difference[i] = s;
                            System.out.println(difference[i] + i);
                            i++;
                        }
                        arraylist = getList(difference);
                        System.out.println(arraylist.size());
                    } else if (list.size() == 1) {
                        // A single entry is sent without any comparison: AcquireVersions is not
                        // called, so deviceVersions[0] stays null and only appears in the log.
                        contrast = new String[1];
                        deviceVersions = new String[1];
                        delt = new String[1];

                        Log.v(TAG, 1 + "");
                        for (int i = 0; i < list.size(); i++) {
                            Log.v(TAG, "2," + i + "," + list.get(i).toString() + "," + list.get(i).toString().indexOf("/") + "1," + list.get(i).toString().length());

                            contrast[i] = list.get(i).toString().substring(list.get(i).toString().indexOf("/") + 1, list.get(i).toString().length());

                            Log.v(TAG, contrast[i] + "," + deviceVersions[i]);


                        }
                        System.out.println("求差集的结果如下：");
                        arraylist = getList(contrast);
                        System.out.println(arraylist.size());
                    }

                } catch (Exception e) {
                    // e.g. no device versions read: nothing is sent, rather than an earlier list
                    e.printStackTrace();
                    toastShort(getString(R.string.read_failed));
                    return;
                }

                // An empty entry list means nothing to offer. Otherwise Bgservice.wifiS picks the
                // transport, and values other than 1 and 2 lead to nothing beyond the transition
                // below.
                if (list.size() == 0) {
                    Toast.makeText(this, getString(R.string.transferNoUpdate1), 1000).show();
                } else {
                    Intent intent = new Intent();
                    if (Bgservice.wifiS == 1) {
                        if (arraylist.size() == 0) {
                            Toast.makeText(this, getString(R.string.transferNoUpdate1), 1000).show();
                        } else {

                            // Mode 1 hands the names to UpgradeMainActivity at once, with the
                            // archive name alongside.
                            intent = new Intent(this, UpgradeMainActivity.class);
                            Log.v("arraylist", arraylist.size() + "," + name);
                            intent.putStringArrayListExtra("put", arraylist);
                            intent.putExtra("name", name);
                            startActivity(intent);
                        }
                    } else if (Bgservice.wifiS == 2) {
                        if (arraylist.size() == 0) {
                            Toast.makeText(this, getString(R.string.transferNoUpdate1), 1000).show();
                        } else {

                            Log.v("documentRoot", documentRoot + port);
                            // Binding starts in the row click and completes asynchronously, so if
                            // ServerService is not connected yet both paths only show a toast and
                            // no server runs.
                            if (web == false) {
                                startServer(serverHandler, documentRoot, Integer.valueOf(port));
                                web = true;
                            } else {
                                stopServer();
                                startServer(serverHandler, documentRoot, Integer.valueOf(port));
                            }
                            // The device exchanges run on a worker thread; what they decide is
                            // posted to the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        result = UpdateActiviy.UploadUpgradeResult();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // result is never null. Byte 14 equal to 2 skips the address
                                    // command; any other value needs IpPort to succeed.
                                    if (result[14] == 2) {
                                        // Activities are started from the main thread, hence
                                        // runOnUiThread; both success paths build the same intent
                                        // as mode 1 but target UpdateActiviy.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(FilesListActivity.this, UpdateActiviy.class);
                                                Log.v("arraylist", arraylist.size() + "," + name);
                                                intent.putStringArrayListExtra("put", arraylist);
                                                intent.putExtra("name", name);
                                                startActivity(intent);
                                            }
                                        });
                                    } else if (IpPort()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(FilesListActivity.this, UpdateActiviy.class);
                                                Log.v("arraylist", arraylist.size() + "," + name);
                                                intent.putStringArrayListExtra("put", arraylist);
                                                intent.putExtra("name", name);
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                toastShort(getString(R.string.send_upgrade_order_failed));
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                }
                // Runs for every upload on an SG- network, whether or not an activity was started
                // above.
                this.overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            } else {
                Toast.makeText(this, getString(R.string.local_sg_wifi_toast), 1000).show();
            }
        }
    }


    /**
     * Copies the non-null values of b in order, so {null, "b.sgu", "c.sgu"} becomes ["b.sgu",
     * "c.sgu"]. An empty or all-null array gives an empty list, which uploadJump treats as nothing
     * to update.
     */
    public ArrayList getList(String[] b) throws Exception {

        ArrayList list = new ArrayList();
        //转换
        for (int i = 0; i < b.length; i++) {
            System.out.println("开始" + b[i]);
            if (b[i] == null) {
                System.out.println("已经跳过" + i);
                continue;
            } else {
                list.add(b[i]);
            }
        }
        return list;
    }

    @OnClick(R.id.btnForward)
    public void showLogs(View view) {
        // Tags the launch with this screen's name under "from", then applies the same fade
        // transition as uploads.
        Intent intent = new Intent(this, LogsShowActivity.class);
        intent.putExtra("from", "FilesListActivity");
        startActivity(intent);
        overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
    }

    @OnClick(R.id.btnBack)
    public void back(View view) {
        // Stops the server before finishing; when no service is bound, stopServer only shows a
        // toast.
        stopServer();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same path as btnBack.
        stopServer();
        finish();
    }


    /**
     * Does nothing but toast while mBoundService is null, which is the case until
     * onServiceConnected runs and again after a disconnect.
     */
    private void stopServer() {
        if (mBoundService == null) {
            Toast.makeText(this, "Service not connected", Toast.LENGTH_SHORT).show();
        } else {
            mBoundService.stopServer();
        }
    }

    /**
     * Turns the checked rows into entries of the shared AppConstants.UPLOAD_FILES map, keyed by
     * file name with value false, and reports whether at least one was added.
     */
    private boolean handleFilesSelect() {
        // Cleared first so names from an earlier upload are not carried over.
        AppConstants.UPLOAD_FILES.clear();
        if (filesList == null || filesList.size() == 0) {
            toastShort(getString(R.string.sd_files_not_exists));
            return false;
        }
        if (checkNum == 0) {
            toastShort(getString(R.string.tip_text_select_file));
            return false;
        }
        try {
            // getIsSelected is static and keyed by row position. A position past the end of
            // filesList throws here and stops the loop, keeping the entries added so far, and the
            // emptiness check below decides the outcome.
            for (Map.Entry<Integer, Boolean> entry : ListCheckAdapter.getIsSelected().entrySet()) {
                int id = entry.getKey();
                if (entry.getValue()) {
                    AppConstants.UPLOAD_FILES.put(filesList.get(id), false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AppConstants.UPLOAD_FILES == null || AppConstants.UPLOAD_FILES.size() == 0) {
            toastLong(getString(R.string.file_read_error));
            return false;
        }
        return true;
    }

    /**
     * Reloads the list from storage on each call; a missing folder yields an empty list instead of
     * null, so the adapter and array stay usable.
     */
    public void initData() {
        fileHelper = new FileHelper(getBaseContext());
        filesList = getHardwareFiles();
        if (filesList == null) {
            filesList = new ArrayList<String>();
        }
        array = filesList.toArray(new String[]{});
        System.out.println(filesList + "dddddddd");
        // A new adapter is built each time, replacing any earlier one on the ListView.
        lcAdapter = new ListCheckAdapter(filesList, this);
        lvFileList.setAdapter(lcAdapter);
        tvFilesDrectoryTip.setText("");
    }

    private void initAction() {
        // 列表item中的checkbox可以不获取焦点，所以直接监听item也可以
        lvFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps one row checked: tapping a different row while one is checked first
                // unchecks the remembered row through its saved view. Example: check row 0
                // (checkNum 1, checkedPosition 0), then tap row 2; row 0 is toggled off (checkNum
                // 0) and row 2 on (checkNum 1, checkedPosition 2).
                if (checkNum > 0 && position != checkedPosition) {
                    ListCheckAdapter.ViewHolder holder = (ListCheckAdapter.ViewHolder) checkedView.getTag();
                    // 改变CheckBox的状态
                    holder.cb.toggle();
                    // 将CheckBox的选中状况记录下来
                    ListCheckAdapter.getIsSelected().put(checkedPosition, holder.cb.isChecked());
                    checkNum--;
                }
                // The adapter stores a ViewHolder as each row view's tag, which gives access to
                // the row's CheckBox.
                ListCheckAdapter.ViewHolder holder = (ListCheckAdapter.ViewHolder) view.getTag();
                // 改变CheckBox的状态
                holder.cb.toggle();
                // 将CheckBox的选中状况记录下来
                ListCheckAdapter.getIsSelected().put(position, holder.cb.isChecked());
                Log.v("checkNum", checkNum + "," + position + "," + checkedPosition);
                if (holder.cb.isChecked()) {
                    checkNum++;
                    if (checkNum > 0) {
                        checkedPosition = position;
                        checkedView = view;
                    }

                    // name must contain a '.', otherwise indexOf is -1 and substring throws. zipBaseName
                    // is the part before the first dot, e.g. "pkg.v2.zip" gives "pkg" and a
                    // document root ending in "/sun/pkg/".
                    name = array[position];
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + AppConstants.SD_FILES_DIRECTORY_NAME + "/" + name);

                    // lastModified returns 0 for a file that does not exist, so the tip would then
                    // show the start of the epoch.
                    long time1 = file.lastModified();//获得该文件最近的被修改日期

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    String time = sdf.format(new Date(time1));

                    System.out.println(file + "时间：" + time);
                    zipBaseName = name.substring(0, name.indexOf("."));
                    // documentRoot is derived from zipBaseName, so it must follow the assignment
                    // above.
                    documentRoot = getDocRoot();
                    // Binds again on every check; the service arrives later in mConnection, and
                    // only mode 2 uploads use it.
                    doBindService();
                    configAC = new ConfigAC();
                    configAC.new ReadVersionThread().start();
                    System.out.println(name + "," + zipBaseName);
                    tvFilesDrectoryTip.setText(name + ":" + time);
                } else {
                    // Tapping the checked row again unchecks it and clears the tip;
                    // checkedPosition keeps its old value but is only consulted while checkNum is
                    // above 0.
                    checkNum--;
                    tvFilesDrectoryTip.setText("");
                }
            }
        });
    }

    /**
     * 判断文件夹及文件在SD卡中是否存在
     *
     * @return
     */
    private ArrayList<String> getHardwareFiles() {
        // Also assigns the filesList field. Returns null when checkDiskDirectory reports the
        // folder missing, otherwise the filtered list, which is never null, with a toast when it
        // is empty.
        if (!checkDiskDirectory(AppConstants.SD_FILES_DIRECTORY_NAME)) {
            filesList = null;
        } else {
            filesList = filterHardware(fileHelper.getFilesNameFromDirectory(fileHelper.getSDPATH()
                    + AppConstants.SD_FILES_DIRECTORY_NAME));
            if (filesList == null || filesList.size() == 0) {
                toastShort(getString(R.string.sd_files_not_exists));
            }
        }
        return filesList;
    }

    /**
     * Keeps names ending with LOCAL_HARDWARE_FILE_SUFFIX; null or empty input gives an empty list,
     * never null.
     */
    private ArrayList<String> filterHardware(ArrayList<String> filesList) {
        ArrayList<String> filesReturnList = new ArrayList<String>();
        if (filesList != null && filesList.size() > 0) {
            for (String file : filesList) {
                if (file.endsWith(AppConstants.LOCAL_HARDWARE_FILE_SUFFIX)) {
                    filesReturnList.add(file);
                } else {
                    continue;
                }
            }
        }
        return filesReturnList;
    }

    /**
     * Tries the read up to three times and stops at the first non-null reply. If all three fail,
     * deviceVersions keeps its previous contents. The caller must size it to at least 3, since indices
     * 0-2 are always written.
     */
    public void AcquireVersions() {

        // i is shared by the three copy loops and the log loop below; each loop resets it.
        int i = 0;

        for (int j = 0; j < 3; j++) {

            byte[] verModel = new byte[30];
            byte[] verProtocol = new byte[30];
            byte[] verConfig = new byte[30];

            String verMode = " ";
            String verProto = " ";
            String verCon = " ";

            byte[] versionRbuf = Bgservice.readwifidata(0x04, 0x0a14, 0x5B);
            //版本
            if (versionRbuf != null) {
                Log.v("versionRbuf", versionRbuf + "");
                int verModelLen = 0;

                // Each field is copied from a fixed offset of the reply (0x29, 0x47, 0x65) until a
                // zero byte or 30 bytes. Example: 'V', '1', 0 at 0x29 gives verModelLen 2 and
                // verMode "V1"; thirty non-zero bytes give a 30-byte string.
                for (i = 0; i < 30; i++) {
                    verModel[i] = versionRbuf[0x29 + i];
                    if (versionRbuf[0x29 + i] == 0) {
                        break;
                    } else {
                        verModelLen++;
                    }
                }
                try {
                    verMode = new String(verModel, 0, verModelLen, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                int verProtocolLen = 0;

                for (i = 0; i < 30; i++) {
                    verProtocol[i] = versionRbuf[0x47 + i];
                    if (versionRbuf[0x47 + i] == 0) {
                        break;
                    } else {
                        verProtocolLen++;
                    }
                }
                try {
                    verProto = new String(verProtocol, 0, verProtocolLen, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    verProto = verMode;
                }


                int verConfigLen = 0;

                for (i = 0; i < 30; i++) {
                    verConfig[i] = versionRbuf[0x65 + i];
                    if (versionRbuf[0x65 + i] == 0) {
                        break;
                    } else {
                        verConfigLen++;
                    }
                }
                try {
                    verCon = new String(verConfig, 0, verConfigLen, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    verCon = verProto;
                }

                Log.v(TAG, verCon + "," + verMode + "," + verProto);

                Log.v(TAG, "," + verMode + "," + verProto + "," + verCon);

                // The first three characters of a non-empty config string become versionPrefix. A
                // one- or two-character string makes substring throw, and uploadJump's catch then
                // reports a read failure.
                if (verCon.length() != 0) {
                    versionPrefix = verCon.substring(0, 3);

                }
                Log.v(TAG, "" + versionPrefix);

                // Without a config string the third slot gets the fixed name "aaa.sgu" so three
                // names are still sorted. Every name gets the .sgu suffix so it compares directly
                // with archive entry names.
                if (verCon.length() == 0) {
                    deviceVersions[0] = verMode + ".sgu";
                    deviceVersions[1] = verProto + ".sgu";
                    deviceVersions[2] = "aaa.sgu";

                    // A Chinese-locale Collator sets the order, which can differ from
                    // String.compareTo; uploadJump compares entries against slots of this sorted
                    // order.
                    Collator cmp = Collator.getInstance(Locale.CHINA);
                    Arrays.sort(deviceVersions, cmp);
                    for (i = 0; i < deviceVersions.length; i++) {
                        Log.v(TAG, deviceVersions[i]);
                    }

                } else {

                    deviceVersions[0] = verMode + ".sgu";
                    deviceVersions[1] = verProto + ".sgu";
                    deviceVersions[2] = verCon + ".sgu";
                    Collator cmp = Collator.getInstance(Locale.CHINA);
                    Arrays.sort(deviceVersions, cmp);

                }
                // Leaves the retry loop after the first reply that is not null.
                break;
            }
        }

    }


    private void startServer(Handler ht, String documentRoot, int port) {
        Log.v(TAG, web + "");
        if (mBoundService == null) {
            Toast.makeText(this, "Service not connected", Toast.LENGTH_SHORT).show();
        } else {
            // The handler, folder and port are handed to the bound service; nothing is started
            // while it is unbound.
            mBoundService.startServer(ht, documentRoot, port);
        }
    }

    private String getDocRoot() {
        Log.v(TAG, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.SD_FILES_DIRECTORY_NAMESUN + "/"
                + zipBaseName + "/");
        // zipBaseName must be set by a row click first; otherwise string concatenation puts
        // "null/" at the end of the path.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AppConstants.SD_FILES_DIRECTORY_NAMESUN + "/"
                + zipBaseName + "/";
    }

    private void doBindService() {
        Log.v(TAG, "0.0");
        // BIND_AUTO_CREATE creates ServerService when needed; the connection arrives later through
        // mConnection, not on return from this call.
        bindService(new Intent(this, ServerService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Owns the link to ServerService for this activity; mBoundService is only valid between its
     * two callbacks.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service runs in this process, so the binder can be cast to its local class.
            mBoundService = ((ServerService.LocalBinder) service).getService();

            Toast.makeText(FilesListActivity.this, "Service connected", Toast.LENGTH_SHORT).show();

            // Pushes lastMessage to the service's notification as soon as the link exists.
            mBoundService.updateNotifiction(lastMessage);
            mBoundService.isRunning();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With the reference cleared, startServer and stopServer fall back to the toast and
            // doUnbindService skips unbinding.
            mBoundService = null;
            Toast.makeText(FilesListActivity.this, "Service disconnected", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding when the activity goes away so ServiceConnection is not kept after
        // destruction.
        doUnbindService();
    }

    private void doUnbindService() {
        // Unbinding is attempted only while a service is connected.
        if (mBoundService != null) {
            // Detach our existing connection.
            unbindService(mConnection);
        }
    }

    /**
     * Builds a 55-byte command carrying the last part of the phone's Wi-Fi address, sends it to
     * AppConstants.wifiHost on TCP port 502 and reports whether the reply confirms it; every
     * failure path returns false.
     */
    private boolean IpPort() {
        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        if (ip.length() > 9) {
            String last = ip.substring(9, ip.length());
            int lastOctet = Integer.parseInt(last);
            byte[] write = new byte[55];
            byte[] read = new byte[256];
            write[0x00] = (byte) 0x00;
            write[0x01] = (byte) 0x00;
            write[0x02] = (byte) 0x00;
            write[0x03] = (byte) 0x00;
            write[0x04] = (byte) 0x00;
            write[0x05] = (byte) 0x06; //length
            write[0x06] = (byte) 0xf7; //id
            write[0x07] = (byte) 0x10;//code

            write[0x08] = (byte) 0x55;//地址
            write[0x09] = (byte) 0xef;

            write[0x0a] = (byte) 0x00;//长度
            write[0x0b] = (byte) 0x15;

            write[0x0c] = (byte) 0x2a;

            write[0x0d] = (byte) 0x0b;
            write[0x0e] = (byte) 0x0b;
            write[0x0f] = (byte) 0x0b;
            // Byte 0x10 carries the parsed number; index 0x36 is the last slot of the 55-byte
            // array.
            write[0x10] = (byte) lastOctet;
            for (int i = 0; i < 36; i++) {
                write[17 + i] = 0;
            }
            write[0x35] = 0x04;
            write[0x36] = (byte) 0xd2;
            // try-with-resources closes the socket on every path, including the early return
            // inside.
            try (Socket socket = new Socket(AppConstants.wifiHost, 502)) {

                // A silent device makes read time out after 5 s, which lands in the catch and
                // returns false; the socket is closed on every path.
                socket.setSoTimeout(5 * 1000);
                OutputStream os = socket.getOutputStream();
                os.write(write);
                Log.v("发送", APPUtil.toHex(write));
                InputStream ins = socket.getInputStream();

                // read starts zeroed, so a reply shorter than eight bytes leaves byte 7 at 0 and
                // the result false.
                ins.read(read);
                Log.v("接受", APPUtil.toHex(read));
                os.close();
                ins.close();

                // 第七个字节为返回标志，为0x10则为成功
                return read[0x07] == 0x10;
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }

        }
        return false;
    }

    @Override
    public void onResume() {
        // resumeCount skips the first resume, which directly follows onCreate's own setup; every
        // later return to this screen reloads the file list and sets the click handler again.
        super.onResume();
        // Clears the static flag on HomeActivity on every resume, including the first.
        HomeActivity.changeFlag = false;
        resumeCount++;
        System.err.println("重启" + resumeCount);
        if (resumeCount > 1) {
            initView();
            initData();
            initAction();
        }

    }

}
