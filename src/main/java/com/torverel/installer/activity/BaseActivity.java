/*
 * Base class for the app's activities. Each one registers itself in a shared static list and
 * becomes the static context, can watch the Home key to exit the whole app, and reports resume and
 * pause to Umeng analytics. Subclasses inherit helpers for extracting or listing zip archives,
 * looking up resources by id or by name, checking network and Wi-Fi state, showing toasts,
 * checking SD-card directories, and keeping first-use and login values in SharedPreferences. The
 * static list and context link all open activities, so exitApp can finish each of them before it
 * kills the process.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.torverel.home.R;
import com.torverel.installer.bankhttp.model.StringUtils;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.listener.HomeListener;
import com.torverel.installer.util.FileHelper;
import com.torverel.installer.util.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 所有Activity 的基类，封装了一些常用功能
 *
 */
public class BaseActivity extends Activity {

    /**
     * Set to the newest activity in onCreate and cleared in exitApp; isWifiConnected and exitApp
     * use it instead of this.
     */
    protected static BaseActivity context;
    protected final DisplayMetrics metrics = new DisplayMetrics();
    protected Dialog progressDialog;
    /**
     * Activities are added in onCreate and removed only when finishAllActivity clears the list.
     */
    protected static LinkedList<Activity> allActivitys = new LinkedList<Activity>();

    /**
     * Read in both onCreate and onDestroy, so a subclass must set it before calling super.onCreate
     * and must not change it afterwards.
     */
    protected boolean ifHomeAction = true;              //默认按Home键退出系统
    private HomeListener mHomeWatcher;

    protected static final int LOADING_PG = 2313;
    /**
     * When false, onBackPressed ignores the Back key.
     */
    protected boolean backFlag = true;

    /**
     * 解压文件
     *
     * @param zipFileString 需要解压文件的路径
     * @param outPathString 存放地址
     * @return void
     * @throws Exception
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        // Walks the entries in archive order. A directory entry loses its trailing slash and is
        // created; a file entry gets its parent folders created and its bytes copied in 1024-byte
        // chunks. Every path passes through resolveZipEntry first, so an entry that would land
        // outside outPathString stops extraction with an IOException.
        Log.v("XZip", "UnZipFolder(String, String)");
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = resolveZipEntry(outPathString, szName);
                folder.mkdirs();
            } else {
                File file = resolveZipEntry(outPathString, szName);
                file.getParentFile().mkdirs();
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }

    /**
     * Compares canonical paths, which resolve .. segments. The base gets a trailing separator
     * before the prefix test, so with base /out an entry resolving to /output/a is rejected
     * instead of matching /out, while the base itself is allowed. For example, ../a.txt under /out
     * resolves to /a.txt and throws.
     */
    private static File resolveZipEntry(String outPathString, String szName) throws IOException {
        String basePath = new File(outPathString + File.separator).getCanonicalPath();
        File target = new File(outPathString + File.separator + szName);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target folder: " + szName);
        }
        return target;
    }

    /**
     * Deletes only a regular file; a directory or missing path is left alone, and the result of
     * the delete is not returned.
     */
    public static void delFile(String fileName) {
        File file = new File(fileName);
        if (file.isFile()) {
            file.delete();
        }
        file.exists();
    }

    /**
     * 获取压缩文件中的文件路径链表
     *
     * @param zipFileString 需要解压文件的路径
     * @param bContainFolder 是否包含文件夹
     * @param bContainFile 是否包含文件
     * @return 文件列表
     * @throws Exception
     */
    public static ArrayList GetFileList(String zipFileString, boolean bContainFolder,
                                        boolean bContainFile) throws Exception {
        // Reads only entry names, never contents, and returns File objects built from those
        // relative names without resolving them against any folder. Directory names lose their
        // trailing slash, and the two flags choose whether folders, files or both are listed, so
        // passing both false gives an empty list.
        Log.v("XxZip", "GetFileList(String)");
        ArrayList fileList = new ArrayList();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
            	// 获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (bContainFolder) {
                    fileList.add(folder);
                }
            } else {
                File file = new File(szName);
                if (bContainFile) {
                    fileList.add(file);
                }
            }
        }
        inZip.close();
        Log.v("fileList", "" + fileList);
        return fileList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The newest activity replaces the shared context and joins allActivitys; the LogUtils
        // settings are global, and each activity sets them to the same values.
        context = this;
        LogUtils.customTagPrefix = "installer";
        LogUtils.allowI = false;
        if (ifHomeAction) {
            initHomeAction();
        }
        allActivitys.add(this);
    }

    //#初始化 Home键监听
    private void initHomeAction() {
        // Pressing Home calls exitApp, which ends the whole process; a long press does nothing.
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                exitApp();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });

        mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ifHomeAction) {
            mHomeWatcher.stopWatch(); // 为防止多次解注册，仅在注册时才解注册
        }
    }

    /**
     * The analytics session is saved and the refresh flag cleared before the activities are
     * finished and the process is killed.
     */
    protected void exitApp() {
        MobclickAgent.onKillProcess(context); //调用杀死进程方法来保存session
        context = null;
        AppConstant.REQUEST_FLAG = false; //设置刷新线程爆出异常，退出线程
        finish();
        finishAllActivity();

        android.os.Process.killProcess(android.os.Process.myPid());
        System.gc();

        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        am.killBackgroundProcesses(getPackageName());
        am.restartPackage(getPackageName());
    }

    protected String getResourceString(int resourceId) {
        return getResources().getString(resourceId);
    }

    protected String getResourceStringByVar(String varName) {
        // Looks up a string resource by its R.string field name through reflection; the field is
        // static, so the instance passed to getInt plays no part in the value. An unknown name
        // throws inside the try and ends as null.
        R.string string = new R.string();
        try {
            Field field = R.string.class.getField(varName);
            if (field == null) return null;
            int resourceId = field.getInt(string);
            return getString(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected int getResourceColor(int resourceId) {
        return getResources().getColor(resourceId);
    }

    /**
     * 检查是否有网络连接，其中包括 wifi, 2g, 3g, ...
     *
     * @return 如果有网络连接， 那么返回true, 否者返回false
     */
    protected boolean checkInternet() {
        // Returns false when there is no active network. A connected network counts if it is
        // roaming, without checking isAvailable; otherwise it must also be available.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();

        if (netinfo == null) {
            return false;
        }

        if (netinfo.isConnected()) {
            if (netinfo.isRoaming()) {
                return true;
            }
            if (!netinfo.isAvailable()) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * 判断当前手机是否已连接WiFi
     */
    protected boolean isWifiConnected() {
        // Uses the static context rather than this, so it depends on a BaseActivity having been
        // created and not yet cleared by exitApp.
        ConnectivityManager wifiManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = wifiManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.isConnected())
            return true;
        else
            return false;
    }

    // 判断activity是否在栈顶
    protected boolean isTopActivity(String activityClassName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Checks only the top activity of the top task, and matches by substring, so MainActivity
        // also matches com.x.OtherMainActivity.
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        return tasksInfo.get(0).topActivity.getClassName().contains(activityClassName);
    }

    /**
     * 自定义的长期显示 Toast
     *
     * @param show Toast指定的消息内容
     */
    protected void toastLong(String show) {
        Toast.makeText(getBaseContext(), show, Toast.LENGTH_LONG).show();
    }

    /**
     * 自定义的短暂显示 Toast
     *
     * @param show Toast指定的消息内容
     */
    protected void toastShort(String show) {
        Toast.makeText(getBaseContext(), show, Toast.LENGTH_SHORT).show();
    }

    /**
     * 菜单、返回键响应
     */
    @Override
    public void onBackPressed() {
        // With backFlag false, Back does nothing; otherwise the activity is finished before the
        // default handling runs.
        if (backFlag) {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * 检查 SDCARD 目录是否存在
     * @param savePathStr
     */
    protected boolean checkDiskDirectory(String savePathStr) {
        // Returns true only when the directory already exists. A missing one is created if
        // possible, with toasts, but the method still returns false, as it does when there is no
        // SD card.
        FileHelper fileHelper = new FileHelper(this);
        if (!fileHelper.SDCardState()) {
            // 无sd卡
            toastShort(getString(R.string.sd_not_exists));
        } else if (fileHelper.isFileExist(savePathStr)) {
            // 文件存在
            return true;
        } else {
            toastShort(savePathStr + getString(R.string.directory_not_exists));
            if (fileHelper.createSDDir(savePathStr)) {
                toastShort(getString(R.string.auto_create_file) + " " + savePathStr);
            }
        }
        return false;
    }

    /**
     * Same checks as checkDiskDirectory, without toasts: true only for an existing directory,
     * while a missing one is created and false is returned.
     */
    protected boolean checkDiskDirectory2(String savePathStr) {
        FileHelper fileHelper = new FileHelper(this);
        if (!fileHelper.SDCardState()) {
            // 无sd卡
        } else if (fileHelper.isFileExist(savePathStr)) {
            // 文件存在
            return true;
        } else {
            fileHelper.createSDDir(savePathStr);
        }
        return false;
    }

    /**
     * 判断是否是第一次进入程序  安装完应用后，第一次进入<br/>
     * 卸载后，再次安装进入，为第一次使用
     * @return
     */
    protected boolean ifFirstUse() {
        // A missing preference gives the default true, so a fresh install reports first use until
        // setNoFirstUse stores false.
        return (Boolean) SharedPreferencesUtils.getParam(getBaseContext(), AppConstant.getIsFirstUseConstant(getBaseContext()), true);
    }

    /**
     * 设置非第一次使用，以便在登陆失败时，能够在登陆界面进行登陆
     */
    protected void setNoFirstUse() {
        SharedPreferencesUtils.setParam(getBaseContext(), AppConstant.getIsFirstUseConstant(getBaseContext()), false);
    }

    /**
     * 修复历史记录中出现空记录（空字符串）
     * @param loginedNames
     */
    protected void repairHisotyLoginsLog(List<String> loginedNames) {
        // Each kept name is preceded by a comma and the stored list is overwritten, so names a and
        // b are saved as ",a,b".
        String loginedNamesNew = "";

        for (int i = 0; i < loginedNames.size(); i++) {
            if (!StringUtils.isNullOrEmpty(loginedNames.get(i))) {
                loginedNamesNew += "," + loginedNames.get(i);
            }
        }
        SharedPreferencesUtils.setParam(getBaseContext(), AppConstant.getLoginedNames(getBaseContext()), loginedNamesNew);
    }

    /**
     * 保存用户名和密码到本地
     * @param usernameStr 登陆成功的用户名
     * @param passwordStr 登陆成功的密码
     */
    protected void saveUsernameAndPwd(String usernameStr, String passwordStr) {
        SharedPreferencesUtils.setParam(getBaseContext(), AppConstant.getIsRememberUsername(getBaseContext()), usernameStr);
        SharedPreferencesUtils.setParam(getBaseContext(), AppConstant.getIsRememberPassword(getBaseContext()), passwordStr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume here and pause below are reported in pairs so Umeng can track each activity's
        // session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 重启应用程序
     */
    protected void restartApplication() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        am.restartPackage(getPackageName());
    }

    protected void finishAllActivity() {
        // Finishes every tracked activity, including any that already finished themselves, then
        // empties the list.
        for (Activity activity : allActivitys) {
            activity.finish();
        }
        allActivitys.clear();
    }
}
