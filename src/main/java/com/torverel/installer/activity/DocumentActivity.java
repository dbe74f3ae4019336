/*
 * Shows the documents screen under the ZLZX title. Tapping the ly_shuom entry opens
 * HelpWebViewActivity, and the back button closes this screen.
 */
package com.torverel.installer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torverel.home.R;

public class DocumentActivity extends Activity {

	private Button btnBack;
	private TextView tvHead;
	private View ly_shuom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document);
		ly_shuom=findViewById(R.id.ly_shuom);
		// Each tap starts a new HelpWebViewActivity while this screen stays open underneath.
		ly_shuom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DocumentActivity.this, HelpWebViewActivity.class));
			}
		});
		tvHead=(TextView)findViewById(R.id.tvHead);
		tvHead.setText(getString(R.string.ZLZX));
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		
	}

	

}
