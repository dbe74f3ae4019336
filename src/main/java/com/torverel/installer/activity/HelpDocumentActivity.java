/*
 * Presents a help menu: tapping the download entry opens FirmwareDownloadActivity, tapping the
 * document entry opens DocumentActivity, and the back button closes this screen. Each listener
 * only launches or finishes, so no state is kept between taps.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torverel.home.R;

public class HelpDocumentActivity extends Activity {
    private Button btnBack;
    private View ly_document;
    private View ly_download;
    private TextView tvHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpdocument);

        // Both entries start a new activity on top of this one, so returning from either lands
        // back on this menu.
        ly_download = this.findViewById(R.id.ly_download);
        ly_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentActivity.this, FirmwareDownloadActivity.class);
                startActivity(intent);
            }
        });

        ly_document = this.findViewById(R.id.ly_document);
        ly_document.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpDocumentActivity.this, DocumentActivity.class);
                startActivity(intent);
            }
        });

        tvHead = (TextView) this.findViewById(R.id.tvHead);
        tvHead.setText(getString(R.string.BZ));

        // finish() closes this screen and returns to whatever started it.
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                finish();
            }
        });

    }

}
