/*
 * Runs the upload-then-upgrade cycle for a list of named files on a device at
 * AppConstants.wifiHost, port 502, and shows each file's state; the branches cover lists of one to
 * three files. onCreate reads and sorts the list, sends one order naming every file on a
 * background thread, and starts a worker that polls the device's status reply every 2 s through
 * UploadUpgradeResult. Worker threads report what they read to upgradeHandler as message codes,
 * and the handler updates the views and moves the flow on. Code 10 after an upload leads to
 * startUpgrade, whose polling thread ends with code 12; that deletes the local file, advances
 * currentIndex and, 5 s later, restarts the upload for the next file. The field result holds the
 * latest reply and is written by worker threads and read by the handler. The flags
 * readUpgradeProgressFlag, uploading and FtpLoopFlag stop the loops.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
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
import com.torverel.installer.util.StringUtils;
import com.torverel.installer.wifiudp.AppConstants;
import com.torverel.installer.wifiudp.WifiUdp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@ContentView(R.layout.update)
public class UpdateActiviy extends BaseActivity{
	private static final String TAG = "UpdateActiviy";
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	private FileInputStream inputStream = null;
	/**
	 * Cleared by both confirm dialogs before finish; notifyUploadSuccess reports success only
	 * while it is still true.
	 */
	private boolean FtpLoopFlag = true;
	private FTPFileUtils ftpUtils=null;
	//定义缓存一个脉冲的帧长度的数组
	private byte [] result = null;
	@ViewInject(R.id.ProcessTip) private TextView tvProcessTip;
	/**
	 * Holds the last HTML text passed to setTipMessage; each call replaces it rather than
	 * appending.
	 */
	private String uploadInfo;
	private int mTotalProgress;
	/**
	 * Percent from 0 to 100 taken from a reply byte masked with 0xff, so a byte such as -100 reads
	 * as 156 instead of going negative; the upload loop stops at 100.
	 */
	private int mCurrentProgress;

	private  int transferState ;//1：上传准备好了 2:上传   3:上传后处理
	private FileHelper fileHelper;
	/**
	 * The full archive name from the "name" extra, the same for every file in the list; it is the
	 * key passed to AppConstants.setFilesUploadSuccess.
	 */
	private String fileName;
	@ViewInject(R.id.Upload) private Button btnUpload;
	@ViewInject(R.id.btnBack) private Button btnBack;
	@ViewInject(R.id.btnForward)  private Button btnForward;
	//无线连接的WiiFi信息
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	@ViewInject(R.id.tvWarmReminder)  private TextView tvWarmReminder;
	/**
	 * The archive name cut at its first dot, used as the folder name under external storage.
	 */
	private String filename;
	/**
	 * Keeps readUpgradeProcess polling; cleared on an upgrade failure, on the final success and in
	 * onDestroy.
	 */
	private boolean readUpgradeProgressFlag = false;
	@ViewInject(R.id.ETodayValue)  private TextView ETodayValue ;
	@ViewInject(R.id.Etoday)  private ImageView Etoday;
	private String[] array;
	private String[] lists;
	/**
	 * Replaced in receive by the "put" extra and sorted descending; position 0, 1 and 2 map to the
	 * tv_sdsp, tv_mdsp and tv_lcd labels.
	 */
	private ArrayList list=new ArrayList();
	/**
	 * Index of the file being handled; only handler case 12 increments it.
	 */
	private int currentIndex = 0;
	@ViewInject(R.id.tv_mdsp) private TextView tv_mdsp;
	@ViewInject(R.id.tv_lcd) private TextView tv_lcd;
	@ViewInject(R.id.tv_sdsp) private TextView tv_sdsp;
	private String filePath;

	//bao 名称
	private String nameBao;
	//SGU名称
	private String nameSgu;
	/**
	 * Two weighted steps per file, upload and upgrade: three files give 6.
	 */
	private double totalWeight=0;
	/**
	 * Incremented once when an upload reaches 100 and once when an upgrade ends. With two files
	 * (weight 4), two steps done and a progress of 50, the logged total is (int)(100*(2/4.0) +
	 * 50/4.0) = 62.
	 */
	private double completedSteps=0;
	/**
	 * Set in startUpgrade to true when the current name starts with "MDSP_S".
	 */
	private boolean isSh5k=false;

	private int count=0;
	/**
	 * Keeps the upload polling loop running; cleared by a failed status reply and by quitDialog.
	 */
	private boolean uploading=true;
	private LinearInterpolator liCircle ;
	private Animation linearAniCircle;


	/**
	 * 删除目录
	 */
	public static void deleteDir(String dir) {
		// File.delete removes a directory only when it is empty, so this relies on handler case 12
		// deleting the files inside it first.
		File directory = new File(dir);
		directory.delete();
	}

	/**
	 * Selects UploadShow's mode: 1 writes the labels directly, for calls on the main thread, and 2
	 * posts a code 101 message, for calls from the upgrade polling thread.
	 */
	private int show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sets the layout from @ContentView and fills every @ViewInject field; the views are null
		// until this runs.
		ViewUtils.inject(this);
		linearAniCircle = AnimationUtils.loadAnimation(this,R.anim.update);
		liCircle = new LinearInterpolator();
		linearAniCircle.setInterpolator(liCircle);
		Etoday.startAnimation(linearAniCircle);
		// Stays true while work is under way; handler case 12 clears it once the last file has
		// upgraded.
		HomeActivity.changeFlag = true;
		// receive must run first, because SendUpgradeOrder and the handler read list and lists.
		// initAction must run before startUpload, because the upload thread posts to
		// upgradeHandler. An empty list throws in receive. The order goes out on its own thread,
		// ahead of the upload thread's first read 2.8 s later.
		receive();
		initView();
		initData();
		initAction();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SendUpgradeOrder();
			}
		}).start();
		startUpload();
	}

	public void receive(){
		// A missing "put" or "name" extra leaves a null that throws below, as does a name with no
		// dot, since indexOf then returns -1.
		Intent intent=getIntent();
		list=(ArrayList)getIntent().getSerializableExtra("put");
		Log.v(TAG,list.toString()+","+list.size());
		// The sort is done in place, so list and the returned value are the same object; lists
		// then receives the names in that order for SendUpgradeOrder.
		list=sortDescending();
		lists=new String[list.size()];
		for(int i=0;i<list.size();i++){
			lists[i]=list.get(i).toString();
		}
		nameBao=intent.getStringExtra("name");
		fileName=nameBao;
		// For example "pkg.zip" gives "pkg", and "a.b.zip" gives "a".
		filename=nameBao.substring(0,nameBao.indexOf("."));
		Log.v(TAG,filename+","+nameBao+","+ list.size()+",,,"+ list+",,,,"+list.get(0).toString());
		totalWeight=list.size()*2;
	}

	/**
	 * Uses reverse natural order, so the entries must be mutually comparable, such as Strings. For
	 * example ["A1","C3","B2"] becomes ["C3","B2","A1"].
	 */
	public ArrayList sortDescending(){
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	@OnClick(R.id.btnBack)
	public void  back(View v){
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.sureReUpload))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FtpLoopFlag = false;
						finish();

					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	private void initView(){
		//重新上传
		btnBack.setText(getString(R.string.uploadHardware).replace(" ", "\r\n"));
		tvWarmReminder.setSelected(true);
	}

	@OnClick(R.id.Upload)
	public void startUpload(View view){
		startUpload();
	}

	@OnClick(R.id.btnForward)
	public void readLogs(View view){
		Intent intent = new Intent(this, LogsShowActivity.class);
		intent.putExtra("from","UpgradeMainActivity");
		startActivity(intent);
		overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
	}


	/**
	 * Called on the main thread from handler case 10 once the current file's upload reports 100. A
	 * name shorter than six characters makes the substring below throw
	 * StringIndexOutOfBoundsException.
	 */
	private void startUpgrade(){
		setBackFalse();

		setTipMessage("<font color='green'>"+getString(R.string.send_upgrade_order)+"</font>");
		readUpgradeProgressFlag = true;
		Log.v(TAG,list.get(currentIndex).toString());
		String str=list.get(currentIndex).toString().substring(0,6);
		Log.v(TAG,str);
		if(str.equals("MDSP_S")){
			isSh5k=true;
		}else {
			isSh5k=false;
		}
		Log.v(TAG,isSh5k+","+str);
		// The polling thread waits 1 s and then reads every 2 s until it sees an end state.
		new Thread(new ReadUpgrade()).start();
		tvWarmReminder.setText(getString(R.string.warmReminderUpgradeing));
	}


	private void startUpload(){
		// The upload thread waits 2.8 s before its first read, off the main thread.
		setBackFalse();
		btnUpload.setVisibility(View.GONE);

		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		StringUtils.removeAnyTypeStr(wifiInfo.getSSID());
		uploadInfo = "";
		setTipMessage("<font color='green'>"+getString(R.string.ready_to_upload)+"</font>");
		// Each call starts a new polling thread; the handler's 5 s restart relies on this to begin
		// the next file.
		new Thread(new UploadProgressRunable()).start();
		tvWarmReminder.setText(getString(R.string.warmReminderUpload));
	}

	private void initData(){
		// Called again before each later file, so progress starts at 0 for every upload.
		fileHelper = new FileHelper(getBaseContext());
		mTotalProgress = 100;
		mCurrentProgress = 0;
	}

	private Handler upgradeHandler;

	private int UpNumber=1;

	private void initAction(){

		// The Handler is built on the main thread, so handleMessage runs there and may touch
		// views. Codes: 2 upload under way, 3 upload done, -1 upload error with text in obj, 0
		// ready, 10 upload loop ended, 11 device upgrading, 12 current file upgraded, -11 upgrade
		// failure with text, -9 reminder text, and 101 and 102 for per-file labels.
		upgradeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.v(TAG,msg.what+"hhh"+currentIndex);
				if(msg.what == 2){
					//准备文件传输和正在上传
					if(result[18]==1){
						ETodayValue.setText(getString(R.string.transferUploading2));
					}
					setTipMessage("</br><font color='green'>"+list.get(currentIndex).toString()+"</font></br><font color='green'> "+getString(R.string.transferUploading2)+"</font>");
					show=1;
					UploadShow(list.size(),currentIndex);
				}else if(msg.what == 3){
					//传输成功
					if(result[18]==1){
						ETodayValue.setText(getString(R.string.uploadSuccess));
					}

					setTipMessage("</br><font color='green'>"+list.get(currentIndex).toString()+"</font></br><font color='green'> "+getString(R.string.transferSuccess3)+"</font>");

				}else if(msg.what == -1){
					Etoday.clearAnimation();
					// When the current name's text is "null", only the message text is shown.
					if(list.get(currentIndex).toString() != null && !"null".equals(list.get(currentIndex).toString()) )
					{
						setTipMessage("</br><font color='red'>"+list.get(currentIndex).toString()+"</font></br><font color='red'> "+msg.obj.toString()+"</font>");
					}else
					{
						setTipMessage("</br><font color='red'>"+msg.obj.toString()+"</font>");
					}
					UploadErrorShow(list.size(),currentIndex);
					uploading=false;

				}else if(msg.what == 0){
					//"传输前准备好,文件不存在";
					setTipMessage("</br><font color='green'>"+list.get(currentIndex).toString()+"</font></br><font color='green'> "+getString(R.string.ready_to_upload)+"</font>");

				}else if(msg.what == 10){
					Log.v("result[10]",result[10]+"");
					//0：无文件传输 1：正在文件传输 2：传输成功 12：无升级文件
					if(result[10] == 2){
						tvWarmReminder.setText(getString(R.string.warmReminderUpgradeReady));
						Log.v(TAG,result[12]+",");
						if(result[12] == 100){
							completedSteps++;
							try {
								// The 500 ms sleep blocks the main thread before the upgrade
								// starts.
								Thread.sleep(500);
								startUpgrade();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}else{

						UploadErrorShow(list.size(),currentIndex);
						tvWarmReminder.setText(getString(R.string.warmReminderUploadFail));
					}
					setBackTrue();
					// showUploadFilesState does network reads, so it runs off the main thread and
					// posts its text back.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								showUploadFilesState();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}else if(msg.what == 11){
					ETodayValue.setText(getString(R.string.device_upgrading));
					setTipMessage("</br><font color='green'>"+getString(R.string.device_upgrading)+"</font>");
					setBackTrue();
				}else if(msg.what == 12){
					Log.v(TAG,"dddd");

					// The path is external storage, then AppConstants.SD_FILES_DIRECTORY_NAMESUN,
					// then the archive folder, then the current file name; for example
					// ".../pkg/C3".
					filePath = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.SD_FILES_DIRECTORY_NAMESUN + "/"+filename+"/"+list.get(currentIndex).toString();
					Log.v(TAG,filePath+","+ currentIndex +list.get(currentIndex).toString()+",,"+list.size());
					Log.v(TAG,filePath);
					delFile(filePath);
					currentIndex++;
					completedSteps++;
					UpNumber++;
					// The run ends when byte 18 minus one equals the list size, when the list has
					// one file, or when currentIndex has reached the size. With three files the
					// third upgrade raises currentIndex to 3 and ends it. With two files and byte
					// 18 reading 3, it ends after the first.
					if (list.size() == result[18] - 1 || list.size()== 1||list.size()==currentIndex) {
						Etoday.clearAnimation();
						readUpgradeProgressFlag=false;
						deleteDir(Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.SD_FILES_DIRECTORY_NAMESUN + "/"+filename);
						setTipMessage("</br><font color='green'>"+getString(R.string.device_upgrade_success)+"</font>");
						ETodayValue.setText(getString(R.string.device_upgrade_success));
						btnForward.setText(getString(R.string.readLogs));
						tvWarmReminder.setText(getString(R.string.device_upgrade_success));
						btnForward.setVisibility(View.VISIBLE);
						HomeActivity.changeFlag= false;
						setBackTrue();
						// Only the last file's label is set here; the 101 messages have already
						// marked earlier files as upgraded.
						if(list.size() == 1){
							tv_sdsp.setText(list.get(0).toString()+getString(R.string.upgradeSuccess));
						}else if(list.size() == 2){
							tv_mdsp.setText(list.get(1).toString()+getString(R.string.upgradeSuccess));
						}else if(list.size() == 3){
							tv_lcd.setText(list.get(2).toString()+getString(R.string.upgradeSuccess));
						}

					}else {
						if( currentIndex < list.size()){
							// 上传下一个
							upgradeHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									readUpgradeProgressFlag=true;
									initView();
									initData();
									initAction();
									startUpload();
								}
							}, 5000);
						}

					}

				}else if(msg.what == -11){
					Etoday.clearAnimation();
					setTipMessage(msg.obj.toString());
					btnForward.setText(getString(R.string.readLogs));
					btnForward.setVisibility(View.VISIBLE);
					UpgradeShow(list.size(),currentIndex);
					setBackTrue();

				}else if(msg.what == -9){
					tvWarmReminder.setText(msg.obj.toString());
					btnForward.setText(getString(R.string.readLogs));
				}
				if(msg.what==101){
					// The first digit is the file count and the second is the current index, with
					// "1" for a single file. Earlier files show as upgraded and the current one as
					// upgrading; for example "31" marks index 0 done and index 1 in progress.
					if(msg.obj.equals("1")){
						tv_sdsp.setText(list.get(0).toString()+getString(R.string.SJZ));
					}else if(msg.obj.equals("20")){
						tv_sdsp.setText(list.get(0).toString()+getString(R.string.SJZ));
					}else if(msg.obj.equals("21")){
						tv_mdsp.setText(list.get(1).toString()+getString(R.string.SJZ));
						tv_sdsp.setText(list.get(0).toString()+getString(R.string.upgradeSuccess));
					}else if(msg.obj.equals("30")){
						tv_sdsp.setText(list.get(0).toString()+getString(R.string.SJZ));
					}else if(msg.obj.equals("31")){
						tv_sdsp.setText(list.get(0).toString()+getString(R.string.upgradeSuccess));
						tv_mdsp.setText(list.get(1).toString()+getString(R.string.SJZ));
					}else if(msg.obj.equals("32")){
						tv_sdsp.setText(list.get(0).toString()+getString(R.string.upgradeSuccess));
						tv_mdsp.setText(list.get(1).toString()+getString(R.string.upgradeSuccess));
						tv_lcd.setText(list.get(2).toString()+getString(R.string.SJZ));
					}
				}
				if(msg.what==102){
					// The obj is the failed file's index plus one.
					if(msg.obj.equals("1")){
						tv_sdsp.setText(list.get(0).toString()+getString(R.string.SJSB));
					}else if(msg.obj.equals("2")){
						tv_mdsp.setText(list.get(1).toString()+getString(R.string.SJSB));
					}else if(msg.obj.equals("3")){
						tv_lcd.setText(list.get(2).toString()+getString(R.string.SJSB));
					}
				}
			}
		};
	}

	class ReadUpgrade implements Runnable {
		@Override
		public void run() {
			// The 1 s wait gives the device time after the upgrade order before the first read.
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				readUpgradeProcess();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取升级进度
	 */
	private void readUpgradeProcess() throws IOException {
		// Each pass waits 2 s, posts the label update, reads the status and branches on byte 14.
		// The states that end the loop are the finished signal, which sends 12, and 1 or 3, which
		// send -11 with an error text.
		while(readUpgradeProgressFlag){
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			show=2;
			UploadShow(list.size(),currentIndex);
			// The reply becomes the shared result, which the handler reads when it processes the
			// message.
			if((result=UploadUpgradeResult())==null){
				continue;
			}else {
				byte isFile=result[14];
				byte schedule=result[16];
				byte aa=result[18];
				Log.v("升级状态",isFile+"xx");
				Log.v("升级进度",schedule+"yy");
				// Completion is also taken from byte 18 equalling UpNumber + 1, with or without
				// progress. UpNumber starts at 1 and rises in case 12, so the first file ends on 2
				// and the second on 3.
				if(isFile == 4||aa==UpNumber+1){
					mCurrentProgress = schedule & 0xff;
					if (mCurrentProgress == 100||aa==UpNumber+1) {
						Message message = new Message();
						message.what = 12;
						upgradeHandler.sendMessage(message);
						break;
					}
				}else if(isFile == 2){
					// State 2 takes a second read, so the progress comes from a newer reply than
					// the state that was checked.
					if((result=UploadUpgradeResult())==null){
						continue;
					}else {
						byte sche=result[16];
						mCurrentProgress=sche & 0xff;
						Message message1 = new Message();
						message1.what = 11;
						upgradeHandler.sendMessage(message1);
						Log.v("升级的1",(int)(100*(completedSteps / totalWeight) + mCurrentProgress / totalWeight)+","+completedSteps+","+currentIndex+","+totalWeight+mCurrentProgress);
					}
				}else if(isFile == 1){
					Message message = new Message();
					message.what = -11;
					message.obj ="</br><font color='red'>" +getString(R.string.upgrade_not_exist) +"</font>";
					upgradeHandler.sendMessage(message);
					UpgradeShow(list.size(),currentIndex);
					readUpgradeProgressFlag=false;
					break;
				}else if(isFile == 3){
					Message message = new Message();
					message.what = -11;
					message.obj = "</br><font color='red'>" +getString(R.string.upgrade_error) + "</font>";
					upgradeHandler.sendMessage(message);
					UpgradeShow(list.size(),currentIndex);
					readUpgradeProgressFlag=false;
					break;
				}else {
					continue;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Lets readUpgradeProcess leave its loop at its next check; the upload loop depends on
		// uploading, which is not changed here.
		readUpgradeProgressFlag = false;
		super.onDestroy();
	}


	/**
	 * Waits 2.8 s and reads the status once. If byte 14 reads 2 before any step has been
	 * completed, it skips the upload and polls the upgrade progress directly. Otherwise it polls
	 * the upload every 2 s until the progress reaches 100 or uploading is cleared. It then waits
	 * 2.8 s and posts code 10.
	 */
	class UploadProgressRunable implements Runnable {
		@Override
		public void run() {
			boolean needReadUpgradeProcess = false; //是否需要读取升级进度值标志
			try {
				Thread.sleep(2800);
			}catch (Exception e){

			}
			try {
				if ((result=UploadUpgradeResult()) != null) {
					Log.v("result", result[14] + ","+result[12]);
					// completedSteps of 0 limits this shortcut to the first file.
					if(result[14]==2&&completedSteps==0){
						readUpgradeProgressFlag=true;
						needReadUpgradeProcess = true;
						Message message = new Message();
						message.what = -9;
						message.obj = getString(R.string.warmReminderUpgradeing);
						upgradeHandler.sendMessage(message);
						try {
							readUpgradeProcess();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else {
						if (result != null) {
							AppConstants.UPLOAD_FILES.entrySet().iterator();
							Log.v(TAG,AppConstants.UPLOAD_FILES+"");
							//这里需要从头开始读
							setCurrentProgress(0);
							//继续读进度条信息，不论读取结果成功和失败，都设置读进度条的标志，如果读取失败，在后续读取中会自动置false
							uploading=true;
							while (mCurrentProgress < 100&&uploading) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								readUploadState();
							}
						} else {
							Message message = new Message();
							message.what = -1;
							message.obj = getString(R.string.transfer_read_error) + "," +
									getString(R.string.upload_stop);
							upgradeHandler.sendMessage(message);
						}

					}
				} else {
					Message message = new Message();
					message.what = -1;
					message.obj = getString(R.string.transfer_read_error) + "," + getString(R.string.upload_stop);
					upgradeHandler.sendMessage(message);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			//判断是否需要读取升级进度值
			if (!needReadUpgradeProcess) {
				try {
					Thread.sleep(2800);
					Message message = new Message();
					message.what = 10;
					upgradeHandler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//上传文件读取读取传输返回 文件描述
	public static byte[] UploadUpgradeResult() throws IOException {
		// Each call opens a new socket with a 15 s read timeout, sends one request and takes one
		// read into a 135-byte buffer.
		String ip = AppConstants.wifiHost;
		int port = 502;
		Socket sock = null;
		byte[] startFileTran2 ={ 0, 0, 0, 0, 0, 6, (byte) 0xF7, 0x03, 0x52, 0x1C, 0x00, 0x05, 0x0A};  //定义发送指令内容
		// Thirteen bytes are copied into a 15-byte array, so the request ends with two zero bytes.
		byte[] order = new byte[15];// 根据发送的指令的长度确定定义数组长度
		byte[] returnOrder = new byte[135];// 根据回复的指令的长度定义数组长度

		for (int i = 0; i < startFileTran2.length; i++) {
			order[i] = startFileTran2[i];
		}
		OutputStream out = null;
		try {
			sock = new Socket(ip, port);
			sock.setSoTimeout(15000);
			out = sock.getOutputStream();
			out.write(order);
			Log.v("发送",APPUtil.toHex(order));
			InputStream inputStream = sock.getInputStream();

			// A single read may return fewer than 135 bytes; the unread tail stays zero.
			inputStream.read(returnOrder);
			Log.v("接受",APPUtil.toHex(returnOrder));
			// Closing a socket's stream also closes the socket.
			out.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (out != null) {
				out.close();
			}
		}
		// The buffer is returned even when the connect or the read fails, so callers get the
		// zero-filled array instead of null.
		return returnOrder;

	}

	/**
	 * 设置进度
	 */
	private void setCurrentProgress(int progress){
		mCurrentProgress = progress;
	}

	/**
	 *  如果单个文件上传成功，就更新 AppConstants的UPLOAD_FILES状态，判定文件是否上传成功
	 */
	private void notifyUploadSuccess(){
		// Sends code 3 only when the progress is exactly 100; the upload loop then exits on its
		// next check.
		if(FtpLoopFlag){
			if(mCurrentProgress == 100){
				AppConstants.setFilesUploadSuccess(fileName);
				Message message = new Message();
				message.what = 3;
				upgradeHandler.sendMessage(message);
			}
		}
	}

	/**
	 * 更新上传信息，显示更新提示
	 */
	private void setTipMessage(String upgradeInfo){
		// This touches a view, so it must run on the main thread; worker threads reach it through
		// the handler or runOnUiThread.
		this.uploadInfo = upgradeInfo;
		tvProcessTip.setText(Html.fromHtml(this.uploadInfo));
	}


	/**
	 * Each map entry triggers a fresh device read, and uploadInfo is replaced on each pass, so
	 * only the text for the last entry is shown. An empty map leaves the tip empty. Runs on a
	 * worker thread with its own reply buffer and text and posts the tip to the main thread.
	 */
	private void showUploadFilesState() throws IOException {
		String uploadInfo = "";
		for (Map.Entry<String,Boolean> entry : AppConstants.UPLOAD_FILES.entrySet()) {
			String key = entry.getKey();
			byte[] result = UploadUpgradeResult();
			uploadInfo = uploadInfo + "<br/>" + key + "&nbsp&nbsp&nbsp";
			if(result[10] == 2 ){
				uploadInfo = list.get(currentIndex).toString()+" " + getString(R.string.uploadSuccess);
			}else{
				uploadInfo =  list.get(currentIndex).toString()+" "+getString(R.string.uploadFail);
			}
		}
		Log.v(TAG,uploadInfo);
		final String info = uploadInfo;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTipMessage(info);
			}
		});

	}


	private void setBackTrue(){
		// backFlag belongs to BaseActivity; it is set false while a transfer step starts and true
		// at the points where the flow stops or waits.
		backFlag = true;
	}

	private void setBackFalse() {
		backFlag = false;
	}


	/**
	 * Makes up to three reads 1 s apart and stops early when byte 10 is 1, 2, or 0 with byte 8
	 * equal to 0x0A; otherwise it keeps the last reply. For example byte 10 = 1 with byte 12 = 40
	 * sets the progress to 40 and sends code 2. Byte 10 = 2 with byte 12 = 100 sends code 3. Byte
	 * 10 = 12 reports an error but leaves uploading set, so polling goes on. Any other value
	 * clears uploading.
	 */
	private void readUploadState() throws IOException {

		for(int i=0;i<3;i++){
			result=UploadUpgradeResult();
			if(result[10]==1){
				break;
			}else if(result[10]==0&&result[8]==0x0A){
				break;
			}else if(result[10]==2){
				break;
			}else {
				Log.v("上传异常次数",i + "次数");
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if(result==null){
			Message message = new Message();
			message.what = -1;
			message.obj = getString(R.string.transfer_read_error) + "," +
					getString(R.string.upload_stop);
			upgradeHandler.sendMessage(message);
		}else {
			Log.v(TAG,result+"，"+1);
			if (result != null) {
				Log.v(TAG,  result[12]+",,"+result[10]);
				//0：无文件传输 1：正在文件传输 2：传输成功 12：无升级文件
				if (result[10]==1||(result[10]==0&&result[8]==0x0A)) {
					mCurrentProgress = result[12] & 0xff;
					Message message = new Message();
					message.what = 2;
					upgradeHandler.sendMessage(message);
					Log.v("上传的",(int)(100*(completedSteps / totalWeight) + mCurrentProgress / totalWeight)+","+completedSteps+",,,"+currentIndex+",,,"+totalWeight+",,"+mCurrentProgress);
				} else if (result[10] == 2) {
					transferState = 3;
					mCurrentProgress = result[12] & 0xff;
					notifyUploadSuccess();
				}
				else if(result[10]==12) {
					transferState = 1;
					Message message = new Message();
					message.what = -1;
					message.obj = getString(R.string.transferNoUpdate1);
					upgradeHandler.sendMessage(message);
				}else {
					Log.v("上传状态",  result[10]+"");
					Message message = new Message();
					message.what = -1;
					uploading=false;
					message.obj = getString(R.string.transferTimeout4);
					upgradeHandler.sendMessage(message);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		quitDialog();
	}

	private void quitDialog(){
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.sureReUpload))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FtpLoopFlag = false;
						// Clearing uploading lets the upload loop exit within one 2 s pass.
						uploading=false;
						finish();
					}
				})
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * Builds a 135-byte order made of 11 fixed bytes, two length bytes chosen by the file count, a
	 * zero byte and then the count. After that come zero-padded 40-byte names at offsets 15, 55
	 * and 95, so three files fill the array exactly. The method returns true only when reply byte
	 * 7 is 0x10.
	 */
	private boolean SendUpgradeOrder(){
		byte[] order=new byte[135];
		byte[] returnOrder=new byte[256];

		byte[] sendInformation = {
				(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x06,(byte)0xF7,(byte)0x10,(byte)0x56,(byte)0x18,(byte)0x00};

		for(int i=0;i<sendInformation.length;i++){
			order[i]=sendInformation[i];
		}

		//按文件个数设置长度字段
		if(list.size()==1){
			order[11]=(byte)21;
			order[12]=(byte)42;
		}else if(list.size()==2){
			order[11]=(byte)41;
			order[12]=(byte)82;
		}else if(list.size()==3){
			order[11]=(byte)61;
			order[12]=(byte)122;
		}
		order[13]=(byte)0x00;
		order[14]=(byte)list.size() ;
		if(list.size()==1){
			Log.v("tempname",""+currentIndex);
			byte []namee0;
			namee0 = new byte[0x28];

			if(lists[0] != null && lists[0].getBytes().length> 0)
			{
				// getBytes uses the default charset; a name longer than 40 bytes makes arraycopy
				// throw, which is not caught here.
				System.arraycopy(lists[0].getBytes(), 0, namee0, 0, lists[0].getBytes().length);
			}

			// Each name is also copied into WifiUdp.g_wifistu at offset 1, so after the last copy
			// it holds the last name.
			System.arraycopy(namee0, 0, WifiUdp.g_wifistu, 1, 0x28);
			for(int i=0;i<40;i++){
				Log.v("tempname", "" + (int) namee0[i]);
				order[15+i] =namee0[i];
			}
		}else if(list.size()==2){
			byte []namee0;
			namee0 = new byte[0x28];
			if(lists[0] != null && lists[0].getBytes().length> 0)
			{
				System.arraycopy(lists[0].getBytes(), 0, namee0, 0, lists[0].getBytes().length);
			}
			System.arraycopy(namee0, 0, WifiUdp.g_wifistu, 1, 0x28);
			for(int i=0;i<40;i++){
				Log.v("tempname", "" + (int) namee0[i]);
				order[15+i] =namee0[i];
			}
			byte []namee1;
			namee1 = new byte[0x28];
			if(lists[1] != null && lists[1].getBytes().length> 0)
			{
				System.arraycopy(lists[1].getBytes(), 0, namee1, 0, lists[1].getBytes().length);
			}
			System.arraycopy(namee1, 0, WifiUdp.g_wifistu, 1, 0x28);
			for(int i=0;i<40;i++){
				Log.v("tempname1", "" + (int) namee1[i]);
				order[55+i] =namee1[i];
			}
		}else if(list.size()==3){
			byte []namee0;
			namee0 = new byte[0x28];
			if(lists[0] != null && lists[0].getBytes().length> 0)
			{
				System.arraycopy(lists[0].getBytes(), 0, namee0, 0, lists[0].getBytes().length);
			}
			System.arraycopy(namee0, 0, WifiUdp.g_wifistu, 1, 0x28);
			for(int i=0;i<40;i++){
				Log.v("tempname", "" + (int) namee0[i]);
				order[15+i] =namee0[i];
			}
			byte []namee1;
			namee1 = new byte[0x28];
			if(lists[1] != null && lists[1].getBytes().length> 0)
			{
				System.arraycopy(lists[1].getBytes(), 0, namee1, 0, lists[1].getBytes().length);
			}
			System.arraycopy(namee1, 0, WifiUdp.g_wifistu, 1, 0x28);
			for(int i=0;i<40;i++){
				Log.v("tempname1", "" + (int) namee1[i]);
				order[55+i] =namee1[i];
			}
			byte []namee2;
			namee2 = new byte[0x28];
			if(lists[2] != null && lists[2].getBytes().length> 0)
			{
				System.arraycopy(lists[2].getBytes(), 0, namee2, 0, lists[2].getBytes().length);
			}
			System.arraycopy(namee2, 0, WifiUdp.g_wifistu, 1, 0x28);
			for(int i=0;i<40;i++){
				Log.v("tempname2", "" + (int) namee2[i]);
				order[95+i] =namee2[i];
			}
		}
		OutputStream out = null;
		// The socket is closed by try-with-resources and uses a 2 s read timeout. Any exception
		// returns false.
		try (Socket sock = new Socket(AppConstants.wifiHost,502)) {
			sock.setSoTimeout(2 *1000);
			out = sock.getOutputStream();
			out.write(order);
			String msg1 = APPUtil.toHex(order);
			InputStream in = sock.getInputStream();
			in.read(returnOrder);
			String msg2 = APPUtil.toHex(returnOrder);
			Log.v("文件名",msg1);
			Log.v("返回文件名",   msg2 );
			out.close();
			in.close();
			if(returnOrder[7]==0x10){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}
		return false;
	}
	/**
	 * With show 1, called from handler case 2 on the main thread, it marks the current file as
	 * uploading and later files as waiting for the order. With show 2 it posts code 101 with the
	 * count and index joined as a string; for example 3 files at index 2 give "32".
	 */
	private void UploadShow(int fileCount, int fileIndex) {

		if(show==1){
			if(fileCount == 1){
				tv_sdsp.setText(list.get(0).toString() + getString(R.string.SCZ));
			}else 	if(fileCount == 2&&fileIndex==0){
				tv_sdsp.setText(list.get(0).toString() + getString(R.string.SCZ));
				tv_mdsp.setText(list.get(1).toString() + getString(R.string.send_upgrade_order));
			}else 	if(fileCount ==2&&fileIndex==1){
				tv_mdsp.setText(list.get(1).toString() + getString(R.string.SCZ));
			}else 	if(fileCount ==3&&fileIndex==0){
				tv_sdsp.setText(list.get(0).toString() + getString(R.string.SCZ));
				tv_mdsp.setText(list.get(1).toString() + getString(R.string.send_upgrade_order));
				tv_lcd.setText(list.get(2).toString() + getString(R.string.send_upgrade_order));
			}else 	if(fileCount ==3&&fileIndex==1){
				tv_mdsp.setText(list.get(1).toString() + getString(R.string.SCZ));
				tv_lcd.setText(list.get(2).toString() + getString(R.string.send_upgrade_order));
			}else 	if(fileCount ==3&&fileIndex==2){
				tv_lcd.setText(list.get(2).toString() + getString(R.string.SCZ));
			}
		}
		if(show==2){
			Message message1 = new Message();
			message1.what=101;
			if(fileCount == 1){
				message1.obj="1";
			}else 	if(fileCount == 2&&fileIndex==0){
				message1.obj="20";
			}else if(fileCount == 2&&fileIndex==1){
				message1.obj="21";
			}else 	if(fileCount ==3&&fileIndex==0){
				message1.obj="30";
			}
			else 	if(fileCount ==3&&fileIndex==1){
				message1.obj="31";
			}else 	if(fileCount ==3&&fileIndex==2){
				message1.obj="32";
			}
			upgradeHandler.sendMessage(message1);
		}

	}

	private void UploadErrorShow(int fileCount, int fileIndex) {

		if(fileCount ==1){
			tv_sdsp.setText(list.get(0).toString() + getString(R.string.uploadFail));
		}else 	if(fileCount == 2){
			(fileIndex == 0 ? tv_sdsp : tv_mdsp).setText(list.get(fileIndex).toString() + getString(R.string.uploadFail));
		}else 	if(fileCount ==3){
			(fileIndex == 0 ? tv_sdsp : fileIndex == 1 ? tv_mdsp : tv_lcd).setText(list.get(fileIndex).toString() + getString(R.string.uploadFail));
		}
		ETodayValue.setText(getString(R.string.uploadFail));

	}
	private void UpgradeShow(int fileCount, int fileIndex) {
		// It only sends a message, so worker threads may call it; the handler's code 102 updates
		// the label.
		Message message1 = new Message();
		message1.what=102;
		if(fileIndex==0){
			message1.obj="1";
		}else if(fileIndex==1){
			message1.obj="2";
		}else if(fileIndex==2){
			message1.obj="3";
		}
		upgradeHandler.sendMessage(message1);
	}


}
