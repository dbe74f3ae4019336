/*
 * Shows one device's live readings. onCreate builds the request URL from the language suffix and
 * BankApp.bgserver.UnitName, shows a progress dialog and starts a DeviceInfoThread. The thread
 * POSTs to the deviceinfov4 endpoint. If the reply's deviceId equals BankApp.bgserver.DevID, it
 * stores lastUpdateTime and every monitorValue of the datas array, in order, into the shared
 * fields time and monitorValues. It then sends message 1 to myHandler, which on the main thread
 * copies fixed list positions into the TextViews and closes the dialog. The refresh icon repeats
 * the dialog-and-thread step, and back asks before returning to LoginActivity.
 */
package com.torverel.installer.activity.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverel.home.R;
import com.torverel.installer.activity.LoginActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.bankhttp.model.URLString;
import com.torverel.installer.common.AppConstant;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicActivity extends Activity {
	
	private Handler myHandler = null;
	/**
	 * onCreate appends the lan and sn parameters after the trailing '?', and the thread reads this
	 * field, so it must be complete before any thread starts.
	 */
	private String URL = URLString.BASE_URL + "/openapi/deviceinfov4?";
	private TextView tv_SBZT,tv_DWDY,tv_YGGL,tv_ZLGL,tv_DWDL,tv_DWPL,tv_JNWD,tv_ZLDW1,tv_ZLDL1,last_time;
	private ProgressDialog MYpd = null;
	/**
	 * Written by the background thread and read by the handler by position; since the handler
	 * reads up to index 17, a matched reply needs at least 18 datas entries.
	 */
	private ArrayList monitorValues;
	private ImageView img_refresh;
	/**
	 * Set by the thread from the reply; time is shown in last_time by the handler.
	 */
	private String time,name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_basic);
		
		initView();
		
		initClick();
		 
		// The result is BASE_URL + "/openapi/deviceinfov4?lan=X&sn=Y", with X taken from
		// R.string.country_suffix and Y from BankApp.bgserver.UnitName.
		URL = URL+"lan="+(getString(R.string.country_suffix) + "&sn=" +BankApp.bgserver.UnitName);
		Log.v("路径",URL);
		
		 // Created on the main thread, so handleMessage runs there and may update views; only what
		 // == 1 is acted on.
		 myHandler= new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what==1){
						// monitorValues stays null when the cloud's device is not bgserver.DevID.
						if(monitorValues!=null){
						last_time.setText(time);
						// Positions follow the order of the reply's datas array: index 3 goes to
						// tv_SBZT, 16 to tv_DWDY, 8 to tv_YGGL, and index 2 gets a "°C" suffix in
						// tv_JNWD.
						tv_SBZT.setText(monitorValues.get(3).toString());
						tv_DWDY.setText(monitorValues.get(16).toString());
						tv_YGGL.setText(monitorValues.get(8).toString());
						tv_ZLGL.setText(monitorValues.get(7).toString());
						tv_DWDL.setText(monitorValues.get(17).toString());
						tv_DWPL.setText(monitorValues.get(9).toString());
						tv_JNWD.setText(monitorValues.get(2).toString()+"°C");
						tv_ZLDW1.setText(monitorValues.get(11).toString());
						tv_ZLDL1.setText(monitorValues.get(13).toString());
						}
						// A refresh tapped before the last reply came leaves one reply without a dialog.
						if(MYpd!=null){
						MYpd.dismiss();
						MYpd=null;
						}
						
					
					}
				}
			};
		// The thread sends to myHandler, so it starts after it.
		showProgressDialog();
		DeviceInfoThread m = new DeviceInfoThread();
		m.start();
		
	}
	
	
	private void initClick()
	{
		img_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				showProgressDialog();
				
				DeviceInfoThread m = new DeviceInfoThread();
				 m.start();
				
			}
		});
		
		
	}

	/**
	 * Replaces MYpd with a new dialog that the user can cancel; the handler dismisses whichever
	 * dialog MYpd holds when a reply arrives.
	 */
	private void showProgressDialog() {

		
		MYpd = new ProgressDialog(this);
		MYpd.setCancelable(true);
		MYpd.show();
	}


	private void initView() {	
		
		tv_SBZT = (TextView) findViewById(R.id.tv_SBZT);
		tv_DWDY= (TextView) findViewById(R.id.tv_DWDY);
		tv_YGGL = (TextView) findViewById(R.id.tv_YGGL);
		tv_ZLGL = (TextView) findViewById(R.id.tv_ZLGL);
		tv_DWDL= (TextView) findViewById(R.id.tv_DWDL);
		tv_DWPL = (TextView) findViewById(R.id.tv_DWPL);
		tv_JNWD= (TextView) findViewById(R.id.tv_JNWD);
		tv_ZLDW1= (TextView) findViewById(R.id.tv_ZLDW1);
		tv_ZLDL1= (TextView) findViewById(R.id.tv_ZLDL1);
		img_refresh= (ImageView)findViewById(R.id.img_refresh);
		last_time= (TextView) findViewById(R.id.last_time);
		
		
		
		
	}

	/**
	 * Runs one fetch off the main thread. A status other than 200, a null entity, or a JSON or IO
	 * error ends the thread without messaging the handler, so the dialog stays open until the user
	 * cancels it.
	 */
	public class DeviceInfoThread extends Thread {
		@Override
		public void run() {
			
					HttpClient httpClient = new DefaultHttpClient();
					try {
						HttpPost request = new HttpPost(new URI(URL));

						Log.v("返回",request+"");
						HttpResponse response = httpClient.execute(request);
						if (response.getStatusLine().getStatusCode() == 200) {
							HttpEntity entity = response.getEntity();
							if (entity != null) {
								String result = EntityUtils.toString(entity);
								
								try {
									JSONObject jsonObject = new JSONObject(result);
									// deviceId is read as a string and parsed to an int for
									// comparison with BankApp.bgserver.DevID.
									int	deviceId=Integer.parseInt(jsonObject.getString("deviceId"));
									Log.v("did", deviceId+"=="+BankApp.bgserver.DevID);
									
									if(BankApp.bgserver.DevID==deviceId){
										
										JSONArray datas = jsonObject.getJSONArray("datas");
										time=jsonObject.getString("lastUpdateTime");
										name=jsonObject.getString("deviceName");
										
										// A fresh list is built for each matched reply, so values
										// from an earlier fetch are replaced, not appended.
										monitorValues=new ArrayList();
										
										for (int i = 0; i < datas.length(); i++) {
											JSONObject object=(JSONObject) datas.get(i);
											String monitorName=object.getString("monitorName");
											String monitorValue=object.getString("monitorValue");
											
											monitorValues.add(monitorValue);
											
											Log.v("monitorName", i+"monitorName:"+monitorName+",,monitorValue:"+monitorValue);
										
											
										}

												System.out.println(monitorValues);
																			
									}
									// Sent whether or not the ids matched, so the dialog closes
									// even when the displayed values do not change.
									Message m=new Message();
									
									m.what=1;
									myHandler.sendMessage(m);
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		
		
		// Not cancelable, so only Yes or No closes the confirmation.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(null)
				.setCancelable(false)
				.setMessage(
						getString(R.string.alert_quit_confirm) + " "
								+ getString(R.string.app_name) + "?")
				.setPositiveButton(R.string.alert_yes_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Yes clears AppConstant.REQUEST_FLAG, opens LoginActivity in both
								// nMode branches, then finishes this activity.
								AppConstant.REQUEST_FLAG=false;
								if(BankApp.bgserver.nMode==2){
									Intent intent=new Intent(BasicActivity.this, LoginActivity.class);
									startActivity(intent);
								}else{
									Intent intent=new Intent(BasicActivity.this, LoginActivity.class);
									startActivity(intent);
								}
								
								finish();
							}
						})
				.setNegativeButton(R.string.alert_no_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

							}
						});		
				builder.create().show();		
		
	}

}
