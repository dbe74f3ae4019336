/*
 * Shows an untitled, centred dialog whose body is a WebView page, with an update text and a close
 * icon. Taps on these two views go through onClick to the positive and negative listeners set by
 * the chained setters. The constructor finds the views, so every setter can use them straight
 * away. setCancelable also shows or hides the close icon, so a dialog that can't be cancelled
 * offers no way to close it.
 */
package com.elmelin.util.appupdate;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    private TextView tvUpdate;
    private ImageView ivClose;
    private WebView wvContent;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public UpdateDialog(Context context) {
        super(context);
        //注意：要在setContentView()之前
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        setContentView(R.layout.dialog_update);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        tvUpdate = (TextView) findViewById(R.id.tv_update);
        ivClose = (ImageView) findViewById(R.id.ib_close);
        wvContent = (WebView) findViewById(R.id.wv_content);

        tvUpdate.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by id, and the listeners receive 0 as the button value; this class
        // never dismisses the dialog itself.
        if (view.getId() == tvUpdate.getId()) {
            if (positiveListener != null)
                positiveListener.onClick(UpdateDialog.this, 0);
        } else if (view.getId() == ivClose.getId()) {
            if (negativeListener != null)
                negativeListener.onClick(UpdateDialog.this, 0);
        }
    }

    public UpdateDialog setPositiveButton(int stringID, OnClickListener listener) {
        tvUpdate.setText(stringID);
        positiveListener = listener;
        return this;
    }

    /**
     * Only the listener is stored; the close icon shows no text.
     */
    public UpdateDialog setNegativeButton(int stringID, OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public UpdateDialog setUrl(String url) {
        // JavaScript and DOM storage are enabled before loading, so the page can rely on them.
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setDomStorageEnabled(true);
        // The language string from resources is added as the lang query parameter, so a page
        // ending in "index.html" loads as "index.html?lang=" plus that value.
        wvContent.loadUrl(url + "?lang=" + getContext().getString(R.string.I18N_APP_UPDATE_LANG));
        return this;
    }

    @Override
    public void setCancelable(boolean flag) {
        // Keeps the close icon in step with cancelability: it is visible only when back or outside
        // taps can also dismiss.
        super.setCancelable(flag);
        ivClose.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}
