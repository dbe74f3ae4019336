/*
 * Checks a remote service for a newer app version and, by default, shows an update dialog. start()
 * installs a default listener when none was set and runs an AppUpdateAsync, which reports back on
 * the UI thread through onSuccess or onFailed. The default onSuccess calls showUpdate, which
 * compares the installed version code with the server's, picks the page to display and builds an
 * UpdateDialog whose buttons use the inner click listeners. setListener must be called before
 * start() to take effect, and a custom listener replaces the dialog path unless it calls
 * showUpdate itself.
 */
package com.elmelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elmelin.util.appupdate.AppUpdateAsync;
import com.elmelin.util.appupdate.AppUpdateUtil;
import com.elmelin.util.appupdate.ContextManager;
import com.elmelin.util.appupdate.R;
import com.elmelin.util.appupdate.UpdateDialog;
import com.elmelin.util.appupdate.UpdateVersion;

public class AppUpdate {
    private ContextManager contextManager;
    private String url;
    private String syscode;
    private String appkey;
    private AppUpdateAsync task;

    /**
     * Stays null until setListener or start(); start() stores its default here, so later start()
     * calls reuse that default.
     */
    private Listener listener = null;

    public AppUpdate(Context context, String url, String syscode, String appkey) {
        contextManager = ContextManager.getInstance(context);
        this.url = url;
        this.syscode = syscode;
        this.appkey = appkey;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener == null) {
            listener = new Listener() {
                @Override
                public void onSuccess(UpdateVersion updateVersion) {
                    showUpdate(updateVersion);
                }

                @Override
                public void onFailed() {
                    Log.e("AppUpdate", "network failed");
                }
            };
        }
        // Each call builds a new task, because an AsyncTask instance can be executed only once;
        // the field keeps only the latest task.
        task = new AppUpdateAsync(contextManager, url, syscode, appkey, listener);
        task.execute();
    }

    public interface Listener {
        void onSuccess(UpdateVersion updateVersion);

        void onFailed();
    }

    /**
     * Public so a custom listener can reuse the dialog; a null version returns without doing
     * anything.
     */
    public void showUpdate(UpdateVersion updateVersion) {
        if (null == updateVersion) return;
        // 仅当有更新版本时提示；低于最小版本时不可取消，强制更新
        if (AppUpdateUtil.getAppInstalledVersionCode(contextManager.getContext()) < updateVersion.getVersionCode()) {

            // The page comes from the "update.page" system property or its default, and a
            // description beginning with "http" replaces it. For example, a description of "New
            // login screen" keeps the default page.
            String url = System.getProperty("update.page", "https://portal.vendor.example/html/bankTip/index.html");

            if (!TextUtils.isEmpty(updateVersion.getFunDescription()) && (updateVersion.getFunDescription().startsWith("http"))) {
                url = updateVersion.getFunDescription();
            }

            UpdateDialog updateDialog = new UpdateDialog(contextManager.getContext())
                    .setUrl(url)
                    .setPositiveButton(R.string.I18N_APP_UPDATE_DOWNLOAD, new PositiveClickListener(updateVersion))
                    .setNegativeButton(R.string.I18N_APP_UPDATE_DOWNLOAD, new NegativeClickListener());
            // Only explicitly created on Lollipop and later; on older versions show() creates the
            // dialog itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                updateDialog.create();
            }

            // Example: installed 5, server 7, minimum 6 gives a dialog that can't be cancelled and
            // has no close icon; installed 6 gives a cancellable one.
            updateDialog.setCancelable(AppUpdateUtil.getAppInstalledVersionCode(contextManager.getContext()) >= updateVersion.getMinVersionCode());
            // Dialog是否在有效的activity
            if (contextManager.getContext() instanceof Activity
                    && !((Activity) contextManager.getContext()).isFinishing())
                updateDialog.show();
        }
    }

    /**
     * Carries the version into intentToUpdate, which opens a store or download page; the dialog
     * itself is left open.
     */
    public class PositiveClickListener implements DialogInterface.OnClickListener {
        private UpdateVersion updateVersion;

        public PositiveClickListener(UpdateVersion updateVersion) {
            this.updateVersion = updateVersion;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AppUpdateUtil.intentToUpdate(contextManager.getContext(), updateVersion);
        }
    }

    public class NegativeClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }
}
