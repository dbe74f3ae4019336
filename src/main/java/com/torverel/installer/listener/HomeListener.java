/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS. The calls must come in order: construct, then
 * setOnHomePressedListener, which creates the receiver, then startWatch to register and stopWatch
 * to unregister. Without a listener set, startWatch and stopWatch do nothing. The receiver reads
 * the reason extra and calls the matching listener method, and it ignores any other reason.
 */
package com.torverel.installer.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the Home key: the system closes its dialogs with reason "homekey" (press) or
 * "recentapps" (long press) and this tells the listener between startWatch and stopWatch.
 */
public class HomeListener {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private HomeReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeListener(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Call this before startWatch and not between start and stop, because stopWatch
        // unregisters whichever receiver is current.
        mReceiver = new HomeReceiver();
    }

    public void startWatch() {
        if (mReceiver != null) {
            // Registers on the context given to the constructor, so that same context must later
            // be used to unregister.
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            // Needs an earlier startWatch, since Android throws IllegalArgumentException when
            // asked to unregister a receiver that was never registered.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    private class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast with no reason extra, or one arriving before a listener is set, is
            // dropped.
            if (mListener == null || reason == null) {
                return;
            }
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                mListener.onHomeLongPressed();
            }
        }
    }
}
