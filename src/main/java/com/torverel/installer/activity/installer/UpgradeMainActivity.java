/*
 * Drives an upgrade of a connected device, one package file at a time: each file is sent over FTP,
 * then the device is told to install it, with progress read back over Modbus. onCreate reads the
 * file list and package name, then startUpload runs UploadProgressRunable on a worker thread,
 * which starts FtpProgressRunable for the transfer and polls readUploadState until the transfer
 * ends. Worker threads report to upgradeHandler by message code, and code 10 leads to
 * startUpgrade, whose ReadUpgrade thread sends the upgrade command and polls readUpgradeProcess.
 * Code 12 advances listIndex and, after 30 seconds, restarts the cycle for the next file. The
 * workers and the handler share result, mCurrentProgress, listIndex and the two loop flags.
 */
package com.torverel.installer.activity.installer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverel.home.R;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.activity.tabs.HomeActivity;
import com.torverel.installer.util.FTPFileUtils;
import com.torverel.installer.util.FileHelper;
import com.torverel.installer.util.ModbusUpgradeUtil;
import com.torverel.installer.util.StringUtils;
import com.torverel.installer.view.TasksCompletedView;
import com.torverel.installer.wifiudp.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

@ContentView(R.layout.upgrade_main)
public class UpgradeMainActivity extends BaseActivity {
	private static final String TAG = "UpgradeMainActivity";
	private String filename;
	
	private String[] array;
	
	/**
	 * Names of the files to send, replaced in receive by the "put" extra and sorted descending;
	 * listIndex selects the file currently handled.
	 */
	private ArrayList list = new ArrayList();
	private int listIndex=0;
	/**
	 * Overall progress counts two units per file, one for its upload and one for its upgrade;
	 * completedUnits counts those done. The ring shows 100*completedUnits/totalUnits +
	 * mCurrentProgress/totalUnits, so with 2 files (4 units), one upload done and the upgrade at
	 * 50 this gives 25 + 12.5, shown as 37.
	 */
	private double totalUnits = 0;
	private double completedUnits = 0;
	
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	@ViewInject(R.id.progress)
	private ProgressBar progressbar;
	private FileHelper fileHelper;
	
    private String filePath;
    private String nameBao;
	
	@ViewInject(R.id.tvWarmReminder)
	private TextView tvWarmReminder;
	@ViewInject(R.id.tvprogress)
	private TextView tvprogress;

	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.btnForward)
	private Button btnForward;
	private int transferState;

	private String nameSgu;
	
	/** 当前进度 */
	private int mCurrentProgress;
	/** 圆圈总进度 */
	private int mTotalProgress;
	/** ready to upload and upload details **/
	@ViewInject(R.id.tvProcessTip)
	private TextView tvProcessTip;
	private String uploadInfo;
	
	
	
	@ViewInject(R.id.btnUpload)
	private Button btnUpload;
	
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	
	private Handler upgradeHandler;

	private String fileName;
	
	
	@ViewInject(R.id.tasks_view)
	private TasksCompletedView mTasksView;

	/** file input stream **/
	private FileInputStream inputStream = null;

	/**
	 * Cleared only by the confirm dialogs; it ends the FTP file loop and the polling loop, and
	 * blocks notifyUploadSuccess.
	 */
	private boolean FtpLoopFlag = true;
	private FTPFileUtils ftpUtils = null;
	/**
	 * Last Modbus reply, overwritten by whichever thread queried last; in upload replies byte 12
	 * is the transfer state and 14 the percent, in upgrade replies byte 38 is the state and 10 the
	 * percent.
	 */
	private byte[] result = null;
	
	/**
	 * Keeps readUpgradeProcess polling; cleared on a final state and in onDestroy.
	 */
	private boolean readUpgradeProgressFlag = true;
	
	/**
	 * Set by startUpgrade for files whose name starts with "MDSP_S". waitLoopDone becomes 1 once
	 * the timed count in readUpgradeProcess reaches 99, and nothing here resets it, so that count
	 * runs at most once per activity.
	 */
	private boolean isSh5kDevice = false;
	private int waitLoopDone = 0;
	
    /**
     * File.delete removes a directory only when it is empty, and its boolean result is ignored, so
     * a directory still holding files stays.
     */
    public static void deleteDir(String path) {  
        File dir = new File(path);  
        dir.delete();  
    }
    
	/**
	 * changeFlag stays true until every file has been upgraded (see code 12). The order matters:
	 * receive fills list and filename, initAction creates upgradeHandler, and only then does
	 * startUpload start the worker that posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.inject(this); // 注入view和事件

		HomeActivity.changeFlag = true;
		
		progressbar.setIndeterminate(false);//设置进度条是否不明确  
        progressbar.setMax(100);//设置进度条最大值
		
		receive();
		initView();
		initData();
		initAction();
		startUpload();

	}
	 
	//接收上一界面传过来的数据
	 public void receive() {
	    	 // Throws if the list is empty (list.get(0) in the log) or the name has no "."
	    	 // (indexOf gives -1). For "pack.zip", filename becomes "pack", the folder under which
	    	 // the files are looked up.
	    	 Intent intent = getIntent();
	    	 list = (ArrayList) getIntent().getSerializableExtra("put");
	    	 
	 	     Log.v(TAG, list.toString()+","+list.size());
	         list = sortDescending();//降序
	         
	         
			 nameBao= intent.getStringExtra("name");  
			 filename = nameBao.substring(0, nameBao.indexOf("."));     
			 Log.v(TAG, filename+","+nameBao+","+list.size()+",,,"+list+",,,,"+list.get(0).toString()); 
	         totalUnits = list.size()*2;
	         
	 }
	 
	   /**
	    * Sorts the list field in place by reverse natural order and returns that same list, e.g.
	    * ["A1","B2"] becomes ["B2","A1"].
	    */
	   public ArrayList sortDescending(){
	        Collections.sort(list, Collections.reverseOrder());
	        return list;
	}
	
	/**
	 * Same confirm as the back key: confirming stops the FTP loop and closes the activity; the
	 * upgrade poll then stops through onDestroy.
	 */
	@OnClick(R.id.btnBack)
	public void back(View v){
		new AlertDialog.Builder(this)
        .setMessage(getString(R.string.sureReUpload))
        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	FtpLoopFlag = false;
            	finish();
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
	}
	
	private void initView(){
		btnBack.setText(getString(R.string.uploadHardware).replace(" ", "\r\n"));
		tvWarmReminder.setSelected(true);
	}
	
	@OnClick(R.id.btnUpload)
	public void startUpload(View view){
		startUpload();
	}
	
	@OnClick(R.id.btnForward)
	public void readLogs(View view){
		
		Intent it = new Intent(this,LogsShowActivity.class);
		it.putExtra("from","UpgradeMainActivity");
		startActivity(it);
		overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
		
	}


	/**
	 * Only the first six characters of the current file name pick the mode, so a name shorter than
	 * six characters throws. The command and polling run on a ReadUpgrade thread.
	 */
	private void startUpgrade(){
		setBackFalse();
		/*
		 * 启动升级
		 */
		tvprogress.setText("0/100%");
		progressbar.setProgress(0);
		readUpgradeProgressFlag = true;	
		Log.v(TAG, list.get(listIndex).toString());
		String prefix =list.get(listIndex).toString().substring(0, 6);
		Log.v(TAG, prefix);
		if(prefix.equals("MDSP_S")){
			isSh5kDevice = true;
		}else{
			isSh5kDevice = false;
		}
		Log.v(TAG, isSh5kDevice+","+prefix);
		new Thread(new ReadUpgrade()).start();	
		tvWarmReminder.setText(getString(R.string.warmReminderUpgradeing));
	}
	
	class ReadUpgrade implements Runnable{

		/**
		 * Waits 2 s, sends the upgrade command, and on success polls progress on this same thread;
		 * a failed send becomes code -11, which shows the logs button.
		 */
		@Override
		public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
		  	if(ModbusUpgradeUtil.handleUpgrade()){
		  		Log.v("有数据", "为出");
		  		try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		  		
		  		readUpgradeProcess();
		  	}else{
		  		//发送失败
				Message msg = new Message();
				msg.what = -11;
		  		msg.obj = "</br><font color='red'>"+getString(R.string.send_upgrade_order_failed)+"</font>";
		  		upgradeHandler.sendMessage(msg);
		  	}
		  	
		}
		
	}

	/**
	 * The upload button leads back here through startUpload(View); the real work runs on an
	 * UploadProgressRunable thread.
	 */
	private void startUpload(){
		/*
		 * 上传开始前禁止返回，
		 * 上传结束或失败后再恢复该标识
		 */
		setBackFalse();
		
		fileName = null;
		tvprogress.setText("0/100%");
		btnUpload.setVisibility(View.GONE);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        wifiInfo = wifiManager.getConnectionInfo();
        StringUtils.removeAnyTypeStr(wifiInfo.getSSID());
        
        uploadInfo = "";		
		setTipMessage("<font color='green'>"+getString(R.string.ready_to_upload)+"</font>");        
		
		new Thread(new UploadProgressRunable()).start();
		tvWarmReminder.setText(getString(R.string.warmReminderUpload));
	}

	private void initData() {
		fileHelper = new FileHelper(getBaseContext());
		
		/** 设置progressbar圆圈总进度*/
		mTotalProgress=100;
		mCurrentProgress=0;
		
	}

	private void initAction() {
		// Runs on the thread that called initAction and turns worker messages into UI: 0 ready, 2
		// uploading, 3 uploaded, -1 upload error, 10 upload thread finished, 11 upgrade progress,
		// 12 upgrade done, -11 upgrade failure, -9 device already upgrading. initAction runs again
		// for each following file, replacing this handler.
		upgradeHandler = new Handler(){
    		@Override
            public void handleMessage(Message msg){
    			Log.v(TAG,msg.what+"hhh");
    			if (msg.what==2) {
    				progressbar.setProgress(mCurrentProgress);
    				setTipMessage("</br><font color='green'>"+list.get(listIndex).toString()+"</font></br><font color='green'> "+getString(R.string.transferUploading2)+"</font>");
    				tvprogress.setText(mCurrentProgress+"/100%");
				}else if (msg.what==3) {
					progressbar.setProgress(mCurrentProgress);
					setTipMessage("</br><font color='green'>"+list.get(listIndex).toString()+"</font></br><font color='green'> "+getString(R.string.transferSuccess3)+"</font>");
					tvprogress.setText(mCurrentProgress+"/100%");
				}else if (msg.what==-1) {
					// When the current entry reads "null", only the error text is shown.
					if(list.get(listIndex).toString()==null||"null".equals(list.get(listIndex).toString())){
						setTipMessage("</br><font color='red'>"+msg.obj.toString()+"</font>");
					}else{
						setTipMessage("</br><font color='red'>"+list.get(listIndex).toString()+"</font></br><font color='red'> "+msg.obj.toString()+"</font>");
					}
					
				}else if (msg.what==0) {
					setTipMessage("</br><font color='green'>"+list.get(listIndex).toString()+"</font></br><font color='green'> "+getString(R.string.ready_to_upload)+"</font>");        
				}else if (msg.what==10) {
					
					if (AppConstants.ifAllUploadSuccess()) {//升级前查询升级状态看是否可以进行升级
						tvWarmReminder.setText(getString(R.string.warmReminderUpgradeReady));
						// The upgrade starts only if byte 12 of the upgrade reply is 0; otherwise,
						// or with no reply, nothing starts and only the back key is re-enabled.
						// The 2 s sleep runs inside handleMessage, before startUpgrade.
						result = ModbusUpgradeUtil.queryUpgrade();
						if(result != null && result[12] == 0){
							completedUnits++;//当实施性的上传成功后，completedUnits加1
							try {
								Thread.sleep(2000);
								startUpgrade();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else{
						tvWarmReminder.setText(getString(R.string.warmReminderUploadFail));
					}
					setBackTrue();
					// The result summary is built on a separate thread, since each table entry
					// makes its own device query.
					new Thread(new Runnable() {
						@Override
						public void run() {
							showUploadFilesState();
						}
					}).start();
			  }else if (msg.what==11) {
					progressbar.setProgress(mCurrentProgress);
					// A zero reading keeps the previous tip.
					if (mCurrentProgress>0) {
						setTipMessage("</br><font color='green'>"+getString(R.string.device_upgrading)+"</font>");
					}
					tvprogress.setText(mCurrentProgress+"/100%");
					setBackTrue();
			  }else if(msg.what==12){
					Log.v(TAG, "dddd");
					tvprogress.setText("100"+"/100%");
					setTipMessage("</br><font color='green'>"+getString(R.string.device_upgrade_success)+"</font>");
					Log.v(TAG, "0.0");
					// filePath was set by FtpProgressRunable for the file just upgraded.
					delFile(filePath);
					
					// Counting the upgrade unit here moves the ring base, with 2 files, from 25 to
					// 50 before the next upload.
					listIndex++;
					completedUnits++;
					if (listIndex<list.size()) {
						
						// The next file starts 30 s later by repeating the start-up steps, which
						// also creates a new upgradeHandler.
						upgradeHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								initView();
								initData();
								initAction();
								startUpload();
							}
						}, 30000);
					}else{
						// After the last file the package folder is removed and the logs button is
						// offered.
						deleteDir(Environment.getExternalStorageDirectory().getPath()+"/"+ AppConstants.SD_FILES_DIRECTORY_NAMESUN+"/"+filename);
						tvprogress.setText("100"+"/100%");
						mTasksView.setProgress(100);
						btnForward.setText(getString(R.string.readLogs));
						tvWarmReminder.setText(getString(R.string.device_upgrade_success));
						btnForward.setVisibility(View.VISIBLE);
						HomeActivity.changeFlag = false;
						setBackTrue();
						}	
				}else if(msg.what==-11){
					setTipMessage(msg.obj.toString());	
					btnForward.setText(getString(R.string.readLogs));
					btnForward.setVisibility(View.VISIBLE);
					setBackTrue();
				}else if(msg.what==-9){
					tvWarmReminder.setText(msg.obj.toString());
					btnForward.setText(getString(R.string.readLogs));
					btnForward.setVisibility(View.VISIBLE);
					setBackTrue();
				}
    		}
        };
	}

	/*
	 * 循环读取升级状态，状态为2时读取升级进度
	 */
	private void readUpgradeProcess(){
		// Polls once per second on the calling worker thread. A missing reply just retries; states
		// 1 and 3 end with code -11, state 4 ends with code 12 only at 100 percent, and state 2
		// sends code 11 with the device's percent. Any other state keeps polling.
		byte upgradeState = 0;
		byte progressOrder = 0;
		while(readUpgradeProgressFlag){
			try {
				Thread.sleep(1000);} 
			catch (InterruptedException e) {
				e.printStackTrace();}
			result = ModbusUpgradeUtil.queryUpgrade();
			if(result==null){
				continue;}
			upgradeState = result[38];
			progressOrder = result[10];
			Log.v("升级状态", upgradeState+"xx");
			Log.v("升级进度", progressOrder+"yy");
			if (upgradeState==2) {
				
				// For "MDSP_S" files the device percent is not read at first: up to 100 checks,
				// 1.25 s apart, report the loop index as progress while the state stays 2, and any
				// other state ends the count early. A missing reply skips that index.
				if (isSh5kDevice&&waitLoopDone==0){
					for (int i = 0; i < 100; i++) {
					try {
						Thread.sleep(1250);
					} catch (Exception e) {
						e.printStackTrace();
					}
					result = ModbusUpgradeUtil.queryUpgrade();
					if(result==null){
						continue;}
					upgradeState = result[38];
					
					Log.v("升级的真", (int)(( completedUnits/ totalUnits*100)+( mCurrentProgress / totalUnits))+","+completedUnits+","+listIndex+","+totalUnits+mCurrentProgress);
					if(upgradeState==2){
						
	    				mCurrentProgress = i;	
						Message progressMsg =new Message();
						progressMsg.what = 11;
						upgradeHandler.sendMessage(progressMsg);
						Log.v("升级的假", (int)(( completedUnits/ totalUnits*100)+( mCurrentProgress / totalUnits))+","+completedUnits+","+listIndex+","+totalUnits+mCurrentProgress);
						mTasksView.setProgress((int)((100.00 * ( completedUnits/ totalUnits))+( mCurrentProgress / totalUnits)));
						if (i==99) {
							waitLoopDone = 1;
						}
					}else{
		    			break;
		    		}
			   }
				}
				
				result = ModbusUpgradeUtil.queryUpgrade();
				if(result==null){
					continue;}
				upgradeState = result[38];
				progressOrder = result[10];
    			// Masking reads the byte as unsigned, 0 to 255, so a byte of -56 becomes 200.
    			mCurrentProgress = progressOrder&0xff;	
				Message progressMsg =new Message();
				progressMsg.what = 11;
				upgradeHandler.sendMessage(progressMsg);
				Log.v("升级的1", (int)((100.00 * ( completedUnits/ totalUnits))+( mCurrentProgress / totalUnits))+","+completedUnits+","+listIndex+","+totalUnits+mCurrentProgress);
				mTasksView.setProgress((int)((100.00 * ( completedUnits/ totalUnits))+( mCurrentProgress / totalUnits)));
				continue;
			}else if(upgradeState==1){
				//没有升级包
				Message psMsg =new Message();
				psMsg.what = -11;
				psMsg.obj = "</br><font color='red'>"+getString(R.string.upgrade_not_exist)+"</font>";
				upgradeHandler.sendMessage(psMsg);
				readUpgradeProgressFlag = false;
				break;
			}else if(upgradeState==3){
				//升级出错
				Message psMsg =new Message();
				psMsg.what = -11;
				psMsg.obj = "</br><font color='red'>"+getString(R.string.upgrade_error)+"</font>";
				upgradeHandler.sendMessage(psMsg);
				readUpgradeProgressFlag = false;
				break;
			}else if(upgradeState==4){
				// State 4 below 100 percent keeps polling.
				mCurrentProgress = progressOrder&0xff;	
				if(mCurrentProgress==100){				
				progressbar.setProgress(mCurrentProgress);
				Message progressMsg =new Message();
				progressMsg.what = 12;
				upgradeHandler.sendMessage(progressMsg);
				readUpgradeProgressFlag = false;
				break;
				}else{
					continue;
				}
			}
				
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the upgrade poll at its next check; FtpLoopFlag is left as it is.
		readUpgradeProgressFlag = false;
		super.onDestroy();
	}

	/**
	 * Reads the transfer state, then re-reads up to five times, 1 s apart, while it is 1 (no
	 * update) or 4 (time-out), so those are reported only if they persist. A missing first reply
	 * sends a read error; a reply lost during the retries sends nothing.
	 */
	private void readUploadState(){
		
		result =  ModbusUpgradeUtil.queryUpload();
		if(result==null){
			Message errMsg = new Message();
			errMsg.what = -1;
			errMsg.obj = getString(R.string.transfer_read_error)+","+getString(R.string.upload_stop);
			upgradeHandler.sendMessage(errMsg);
		}else{
		int k =0;
		
		while(k<5&&result!=null&&(result[12] == 1||result[12] == 4)){
			try {
				Thread.sleep(1000);
				} catch (Exception e) {
				e.printStackTrace();
				}
			result =  ModbusUpgradeUtil.queryUpload();	
			k++;
		}
		if(result!=null){
			Log.v(TAG, result[12]+"，，"+result[14]);
			
		if (result[12] == 2){
			// Progress is shown only while the FTP helper reports a positive state.
			if( ftpUtils.FTP_STATE > 0){
				mCurrentProgress = result[14]&0xff;
				Message progressMsg =new Message();
				progressMsg.what = 2;
				upgradeHandler.sendMessage(progressMsg);
				Log.v("上传的", (int)(( completedUnits/ totalUnits*100)+( mCurrentProgress / totalUnits))+","+completedUnits+","+listIndex+","+totalUnits+mCurrentProgress);
				mTasksView.setProgress((int)((100.00 * ( completedUnits/ totalUnits))+( mCurrentProgress / totalUnits)));
			}
		}else if (result[12] == 3) {
			transferState = 3;
			// The ring uses the percent from the previous read before mCurrentProgress takes the
			// new one.
			mTasksView.setProgress((int)((100.00 * ( completedUnits/ totalUnits))+( mCurrentProgress / totalUnits)));
			mCurrentProgress = result[14]&0xff;
			notifyUploadSuccess();
		}else if (result[12] == 4) {
			Log.v(TAG,result[12]+"");
			transferState = 4;
			Message timeOutMsg = new Message();
			timeOutMsg.what = -1;
			timeOutMsg.obj = getString(R.string.transferTimeout4);
			upgradeHandler.sendMessage(timeOutMsg);
		}else if (result[12] == 1) {
			transferState = 1;
			Log.v(TAG,"2");
			Message timeOutMsg = new Message();
			timeOutMsg.what = -1;
			timeOutMsg.obj = getString(R.string.transferNoUpdate1);
			upgradeHandler.sendMessage(timeOutMsg);
		}
		}
	}
	}
	private void setCurrentProgress(int progress){
		mCurrentProgress = progress;
		progressbar.setProgress(mCurrentProgress);
	}

	/**
	 * Marks the file uploaded and sends code 3 only while the loop is allowed, the FTP helper
	 * reports success and the device percent is exactly 100; the entry is recorded under fileName,
	 * the package name.
	 */
	private void notifyUploadSuccess(){
		
		if( FtpLoopFlag && ftpUtils.ifFtpUploadSuccess()&& mCurrentProgress==100){
			
			AppConstants.setFilesUploadSuccess(fileName);

			Message successMsg = new Message();
			successMsg.what = 3;
    		upgradeHandler.sendMessage(successMsg);
		}
	}
	/*
	 *  sets and shows the tip message
	 */
	private void setTipMessage(String s){
		// Keeps the HTML in uploadInfo and renders it with Html.fromHtml so the font colours show;
		// worker threads reach it through the handler or runOnUiThread.
		uploadInfo = s;
		tvProcessTip.setText(Html.fromHtml(uploadInfo));
	}
	
	/*
	 *  显示文件上传情况 (on a worker thread, with its own reply buffer and text; the tip is
	 *  posted to the main thread)
	 */
	private void showUploadFilesState(){
		String uploadInfo = "";
		for(Map.Entry<String, Boolean> element : AppConstants.UPLOAD_FILES.entrySet()){
			String fileKey = element.getKey();
			
			// queryUpload takes no file argument, so every entry is checked against the same
			// device status.
			byte[] result =  ModbusUpgradeUtil.queryUpload();
			
			uploadInfo += "<br/>" + fileKey + "&nbsp&nbsp&nbsp";
			// Each pass replaces uploadInfo instead of appending to it, so the text reflects the
			// last table entry. It also reports success only if the device reads state 3; an
			// unanswered query counts as a failed upload.
			if(element.getValue()&& result != null && result[12] == 3){	
				uploadInfo = list.get(listIndex).toString()+" "+getString(R.string.uploadSuccess);
			}else{
				uploadInfo = list.get(listIndex).toString()+" "+getString(R.string.uploadFail);
			}
		}
		Log.v(TAG, uploadInfo);
		final String info = uploadInfo;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTipMessage(info);
			}
		});
	}
	/**
	 * Checks the device first: an upgrade already running (state 2) is followed with
	 * readUpgradeProcess, a transfer already running (upload state 2) stops with an error, and a
	 * missing reply stops with a read error. Otherwise each UPLOAD_FILES entry is sent over FTP.
	 * Unless an upgrade was found, code 10 is sent 2.8 s after the end so the handler can check
	 * the results.
	 */
	class UploadProgressRunable implements Runnable{

		
		@Override
		public void run() {
			
			boolean upgrading = false;
			
			result =  ModbusUpgradeUtil.queryUpgrade();
			if(result!=null){
			Log.v("result", result[38]+","+result[12]);
			if (result[38] == 2){
				Message upgradeMsg = new Message();
				upgradeMsg.what = -9;
				upgradeMsg.obj = getString(R.string.warmReminderUpgradeing);
				upgradeHandler.sendMessage(upgradeMsg);
				upgrading = true;
				readUpgradeProcess();
			}else{
				result = ModbusUpgradeUtil.queryUpload();
				if(result!=null){

				if (result[12] == 2) {
					Message digUploadMsg = new Message();
					digUploadMsg.what = -1;
					digUploadMsg.obj = getString(R.string.device_already_upload)+","+getString(R.string.upload_stop);
					upgradeHandler.sendMessage(digUploadMsg);
					
				}else{
					ftpUtils = new FTPFileUtils();
					// Connects to the logger host on FTP port 21; a failed connection sends the
					// ftpUploadError1 text.
					if(ftpUtils.initFTPSetting(AppConstants.loggerHost, 21, "test", "FTP_PASSWORD")){//创建ftp
						
					Iterator iter = AppConstants.UPLOAD_FILES.entrySet().iterator();
					Log.v(TAG, ""+AppConstants.UPLOAD_FILES);
					for (; FtpLoopFlag
				    && iter.hasNext();) {
				    Map.Entry<String, Boolean> element = (Map.Entry<String, Boolean>) iter.next();
				    
				    		if(Boolean.valueOf(false)){
				    			continue;
				    		}
				    		// Every entry uploads the file at list[listIndex] under the package
				    		// name, so the entry key plays no part in naming.
				    		fileName = nameBao;
				    		/**
						     * 开始上传
						     * 通知上传状态，进入等待获取进度通知状态
						     */
				    		Message digBeginMsg = new Message();
				    		digBeginMsg.what = 0;
		            		upgradeHandler.sendMessage(digBeginMsg);

				    		try {
				    			Thread.sleep(3000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// setFtpBegin is called before the transfer thread starts so the loop
							// below already sees the begin state.
							ftpUtils.setFtpBegin();
							new Thread( new FtpProgressRunable()).start();
							transferState = 0;
							/** if uploading begins,set current progress as 0 */
							setCurrentProgress(0);

							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							e.printStackTrace();
							}	
							/**
						     * loop check for uploading process
						     * 1)FtpLoopFlag must be true;
						     * 2)If FTP is uploading or connecting or uploaded success;
						     */
						    Log.v("while",FtpLoopFlag+","+ftpUtils.ifFtpUploading()+","+
						    		ftpUtils.ifFtpBegin()+","+ftpUtils.ifFtpUploadSuccess()+","+mCurrentProgress);
				            // && binds tighter than ||, so the loop runs while the transfer is in
				            // progress or starting, or has succeeded while the device percent is
				            // still below 100.
				            while(FtpLoopFlag && (ftpUtils.ifFtpUploading() || ftpUtils.ifFtpBegin() ||
				            		ftpUtils.ifFtpUploadSuccess() && mCurrentProgress < 100) ){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								/**
							     * 读取上传进度、状态
							     */
				            	readUploadState();
				            }
							
							/**
						     * showing error message if FTP has error
						     */
				            if(ftpUtils.FTP_STATE<0){
								Message digErrMsg = new Message();
								digErrMsg.what = -1;
								// Reply code 521 shows the no-update text; any other negative
								// state maps to a string resource by name, e.g. state -3 looks up
								// "ftpUploadError3".
								if(521 == ftpUtils.getReplyCode()){
									Log.v(TAG, "111");
						    		digErrMsg.obj = getString(R.string.transferNoUpdate1);
								}else{
									digErrMsg.obj = getResourceStringByVar("ftpUploadError"+ftpUtils.FTP_STATE*-1);
								}
								upgradeHandler.sendMessage(digErrMsg);
							}
						    
						    
							try {
								Thread.sleep(1600);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
		                }
					}else{
						/*
						 * 没有连接上FTP
						 */
						Message psMsg =new Message();
						psMsg.what = -1;
						psMsg.obj = getString(R.string.ftpUploadError1);
						upgradeHandler.sendMessage(psMsg);
					}
					// closeFtp runs both after the file loop and after a failed connection.
					ftpUtils.closeFtp();
				}
				}else{
					Message digUploadMsg = new Message();
					digUploadMsg.what = -1;
					digUploadMsg.obj = getString(R.string.transfer_read_error)+","+getString(R.string.upload_stop);
					upgradeHandler.sendMessage(digUploadMsg);
				}
			}
					}else{
					Message digUploadMsg = new Message();
					digUploadMsg.what = -1;
					digUploadMsg.obj = getString(R.string.transfer_read_error)+","+getString(R.string.upload_stop);
					upgradeHandler.sendMessage(digUploadMsg);
				}
			
			if(!upgrading){
				
				try {
					Thread.sleep(2800);
					
					Message notifier = new Message();
		    		notifier.what = 10;
		    		upgradeHandler.sendMessage(notifier);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	/**
	 * backFlag is inherited from BaseActivity; it is cleared as an upload or upgrade starts and
	 * set again when a stage ends or fails.
	 */
	private void setBackTrue(){
		backFlag = true;
	}
	private void setBackFalse(){
		backFlag = false;
	}
	/**
	 * Always asks for confirmation, whatever backFlag holds.
	 */
	@Override
	public void onBackPressed() {
		quitDialog();
	}
	
	private void quitDialog(){
		new AlertDialog.Builder(this)
        .setMessage(getString(R.string.sureReUpload))
        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	FtpLoopFlag = false;
            	finish();
            }
        })
        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
	}
    /**
     * begin to upload files
     */
    class FtpProgressRunable implements Runnable{

		/**
		 * Builds the local path as external storage / SD_FILES_DIRECTORY_NAMESUN / filename /
		 * current list entry and uploads it under fileName; filePath is kept so code 12 can delete
		 * the file after its upgrade.
		 */
		@Override
		public void run() {
				filePath = Environment.getExternalStorageDirectory().getPath()+"/"+ AppConstants.SD_FILES_DIRECTORY_NAMESUN+"/"+filename+"/"+list.get(listIndex).toString();
				Log.v(TAG,filePath+","+listIndex+list.get(listIndex).toString());
				ftpUtils.uploadFile(filePath,fileName);
		}

	}
}
