// Stand-in for the QR-scan capture activity: no camera; the code is typed into a field and OK returns it as the extra "result".
package com.example.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MipcaActivityCapture extends Activity {
	private EditText etResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		etResult = new EditText(this);
		etResult.setHint("QR code text");
		Button btnOk = new Button(this);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", etResult.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(etResult);
		layout.addView(btnOk);
		setContentView(layout);
	}
}
