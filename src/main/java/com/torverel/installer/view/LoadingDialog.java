/*
 * Inflates a title-less dialog from loading_dialog and keeps its tip TextView so setTipMsg can
 * replace the text.
 */
package com.torverel.installer.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.torverel.home.R;

/**
 * Wait dialog: a spinner and a tip text (default "Loading…").
 */
public class LoadingDialog extends Dialog {

    private TextView tvTip;

    public LoadingDialog(Context context) {
        super(context);
        // Requested before setContentView, since Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        tvTip = (TextView) findViewById(R.id.loading_dialog_tip);
    }

    public void setTipMsg(String msg) {
        tvTip.setText(msg);
    }
}
