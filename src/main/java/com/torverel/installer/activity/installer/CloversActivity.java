/*
 * Hub screen that opens the other installer screens. Once the layout is inflated and initView has
 * bound the views, each tappable row or button starts one activity. The back button finishes this
 * one. The Update row and the back button also write the shared flag AppConstant.WifStop, setting
 * it to false and true respectively.
 */
package com.torverel.installer.activity.installer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.common.AppConstant;

public class CloversActivity extends BaseActivity {
    private Button btnBack, run_info, btnHistoryFault, btnProParam, btnupdate_dev, btnRunParam,btnDRM ;
    private View ly_Run_info, ly_ProParam, ly_RunParam, ly_HistoryFault, ly_Update_dev;
    private TextView tvHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature are set before super.onCreate and setContentView,
        // because window features must be requested before any content is added.
        this.setTheme(R.style.AppBaseTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉title
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clovers);
        // initView must run before the listeners are attached; otherwise the view fields are still
        // null and each setOnClickListener call throws.
        initView();

        ly_Update_dev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloversActivity.this, FilesListActivity.class);
                CloversActivity.this.startActivity(intent);
                // The flag is cleared only after the file list activity has been started; leaving
                // through the back button sets it to true again.
                AppConstant.WifStop = false;
            }
        });

        ly_Run_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CloversActivity.this, RunInfoActivity.class);
                CloversActivity.this.startActivity(intent);
            }
        });

        ly_ProParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloversActivity.this, ProParamActivity.class);
                CloversActivity.this.startActivity(intent);
            }
        });

        ly_RunParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloversActivity.this, RunParamActivity.class);
                CloversActivity.this.startActivity(intent);
            }
        });

        ly_HistoryFault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloversActivity.this, HistoryFaultActivity.class);
                CloversActivity.this.startActivity(intent);
            }
        });

        // Unlike the rows, DRM is a Button, and it starts its screen with the plain startActivity
        // call on this activity.
        btnDRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloversActivity.this, DRMActivity.class);
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before finish, so it is already true when this screen closes.
                AppConstant.WifStop = true;
                CloversActivity.this.finish();
            }
        });

    }

    /**
     * Binds every view field that onCreate uses and sets the header and back-button labels from
     * string resources.
     */
    private void initView() {
        tvHead = (TextView) findViewById(R.id.tvHead);
        btnBack = (Button) findViewById(R.id.btnBack);

        ly_ProParam = findViewById(R.id.ly_ProParam);
        ly_RunParam = findViewById(R.id.ly_RunParam);
        ly_HistoryFault = findViewById(R.id.ly_HistoryFault);
        ly_Update_dev = findViewById(R.id.ly_Update_dev);
        ly_Run_info = findViewById(R.id.ly_run_info);

        tvHead.setText(getString(R.string.advancedSettings));
        btnBack.setText(getString(R.string.tab_more));

        btnDRM = (Button) findViewById(R.id.drm);
    }


}
