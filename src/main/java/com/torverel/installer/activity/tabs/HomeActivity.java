/*
 * Shows one device's home screen: live power, today's and total energy, a CO2 figure, serial
 * number, device type, fault or offline state and today's power curve. All values live in the
 * shared BankApp.bgserver object. In mode 1 GetWifiData fills it by polling the device. In modes 2
 * and 3 GetBankData, GetBankDataTiming and a RemoteChartTask timer fill it from remote calls.
 * Worker threads post "what" codes to myHandler, which refreshes views on the main thread, and the
 * chart builders pass view work to runOnUiThread. The loops run only while the static AppConstant
 * flags stay true, so onCreate must create myHandler before initData runs or any thread starts.
 */
package com.torverel.installer.activity.tabs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.activity.LoginActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.bankhttp.model.chat.Chart;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.util.StringUtils;
import com.torverel.installer.util.ToastUtil;
import com.torverel.installer.util.charts.ChartsUtil;
import com.torverel.installer.util.charts.HistoryDateSimpleChartUtils;
import com.torverel.installer.wifiudp.WifiUdp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class HomeActivity extends BaseActivity {

	private static String LOG_TAG = "HomeActivity";

	private TextView tvActualPowerValue;
	private RelativeLayout rlActualPower;
	private ImageButton ibEtoday, ibEtotal, ibCO2;
	private ProgressBar progressBar;
	private ImageView ivDeviceStatus;

	private TextView tvSN, tvHomePageDeviceType, tvETodayValue, tvETotalValue, tvCO2Value;
	private WifiManager mWifi;
	private WifiInfo wifiInfo;
	private ImageView ivActualPowerCircleBg;
	private Animation linearAniCircle;
	private String admin;
	private LinearInterpolator liCircle;
	private LinearLayout chartContainer;

	ProgressDialog MYpd = null;
	View _lineChart;
	public static Timer timer;
	public static WifiUdp udpwifi = new WifiUdp();
	int pid = BankApp.bgserver.PlantID;
	/**
	 * ifFault is set to true only by initRdbDate's fault branch and nothing here clears it, so
	 * after one fault every later normal refresh runs the restore branch. ifAnim keeps initRdbDate
	 * from restarting the spinning circle on each refresh.
	 */
	Boolean ifFault = false;
	Boolean ifAnim = false;
	/**
	 * Static, so it is shared by every instance. onCreate clears it, and checkSnChange sets it
	 * once a serial mismatch is found, so the change prompt and restart happen only once.
	 */
	public static boolean changeFlag;
	private Handler myHandler = null;
	private String[] strName = { "", "", "", "" };

	private Context context;

	// 电站呈现图
	private HistoryDateSimpleChartUtils chartUtil = new HistoryDateSimpleChartUtils();

	/**
	 * Filled by updateInfoTime with six two-byte values and read by its retry thread.
	 */
	private byte[] timeBytes;

	/**
	 * Looks through the running processes for one named like this package. Returns true only when
	 * that process's importance equals IMPORTANCE_BACKGROUND. Any other importance gives false,
	 * and so does finding no process with that name.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				}
				else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The polling loops test these static flags. A previous quit leaves REQUEST_FLAG false, so
		// without this reset any loop started below would end at once.
		AppConstant.REQUEST_FLAG = true;
		AppConstant.WifStop = true;
		AppConstant.PAUSE_FLAG = true;
		context = this;
		// 加载动画
		linearAniCircle = AnimationUtils.loadAnimation(this, R.anim.actual_power_loading);
		liCircle = new LinearInterpolator();
		linearAniCircle.setInterpolator(liCircle);
		// 再次登入后，会回到此界面，需要把变量中的值清空
		BankApp.bgserver.Serialnumber = "";
		changeFlag = false;
		// 初始化View
		initView();
		// 初始化行为
		initAction();

		// 异步方法
		myHandler = new Handler() {

			// The Handler was built in onCreate without a Looper argument, so this runs on the
			// main thread and may touch views. Several branches can do nothing for a code, but the
			// MYpd dismissal at the end still runs.
			@Override
			public void handleMessage(Message msg) {
				// 设备变更提示
				if (msg.what == 888) {
					Toast.makeText(HomeActivity.this, R.string.Change, Toast.LENGTH_LONG).show();
				}
				// 设备在线
				if (msg.what == 555) {
					ivDeviceStatus.setImageResource(R.drawable.xx);
				}
				// 设备离线
				if (msg.what == 666) {
					ivDeviceStatus.setImageResource(R.drawable.yy);

				}

				// 设备本地数据读完(设备信息和设备点数据)
				if (msg.what == 1) {
					// For code 1, obj is non-null only when GetWifiData saw a failed read while
					// errorTip was still true.
					if (msg.obj != null) {
						Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					initRdbDate();
				}

				// 本地读完发电量曲线
				if (msg.what == 2) {
					progressBar.setVisibility(View.VISIBLE);
					generateLocalChart();
				}
				if (msg.what == 3) {
					initRdbDate();
				}
				if (msg.what == 4) {
					progressBar.setVisibility(View.VISIBLE);
					generateLocalChart();

				}
				// 远程设备数据就绪（设备信息和实时总表数据）
				if (msg.what == 21) {
					if (msg.obj != null) {
						Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					initRdbDate();
				}
				// 远程图表数据就绪
				if (msg.what == 22) {
					if (msg.obj != null) {
						Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					}
					progressBar.setVisibility(View.VISIBLE);

					// Parsing can throw, for example on a non-numeric point, so the work runs off
					// the main thread and exceptions are only printed. generateRemoteChart posts
					// its own view changes back to the UI thread.
					new Thread() {
						@Override
						public void run() {
							try {
								generateRemoteChart();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				}

				// Every message, including ones with no branch above such as 999, dismisses and
				// clears MYpd.
				// 隐藏progress
				if (MYpd != null) {
					MYpd.dismiss();
					MYpd = null;
				}

			}
		};
		// After myHandler exists: initRdbDate and the threads send to it.
		initData();
		// A new Timer is put in the static field each time onCreate runs.
		timer = new Timer();
		// 根据模式设置刷新频率
		if (BankApp.bgserver.nMode == 1) {
			new GetWifiData().start();
		}
		// Mode 1 starts local polling. Modes 2 and 3 schedule the remote chart refresh, first
		// after 90 s and then every 90 s, and start the remote fetch. Any other mode starts
		// neither.
		if (BankApp.bgserver.nMode == 2 || BankApp.bgserver.nMode == 3) {
			// 定时刷新
			timer.scheduleAtFixedRate(new RemoteChartTask(this), 90000, 90000);
			// 开始获取bank数据
			new GetBankData().start();
		}
	}

	private void initData() {
		initRdbDate();
	}

	public class GetWifiData extends Thread {

		/**
		 * Each pass reads the serial and the live block and posts code 1, then sleeps 5 s. Every
		 * twelfth pass it also reads the day curve and the month, year and total blocks. Reads
		 * that return null leave the earlier values in bgserver.
		 */
		@Override
		public void run() {
			// 从11开始，第一次循环即读取曲线
			int passCount = 11;
			Log.v("AppConstant.WifStop", AppConstant.WifStop + "");
			// REQUEST_FLAG and WifStop are checked only at the top of each pass, so clearing one
			// ends the loop after the current pass and its sleep.
			for (; AppConstant.REQUEST_FLAG && AppConstant.WifStop;) {
				if (AppConstant.PAUSE_FLAG) {
					Log.v("发了", "发了");

					int areadFlagSN = 0;
					int areadFlagHome = 0;
					int areadFlagChart = 0;
					// 读取当地sn
					byte[] snData = Bgservice.readdata(0x04, 0x137D, 10);
					// 解析当地sn
					if (snData != null) {
						BankApp.bgserver.setLocalSNData(snData);
						areadFlagSN = 1;
					}
					// 读取实时数据
					byte[] homeData = Bgservice.readdata(0x04, 0x1387, 115);
					// 解析实时数据
					if (homeData != null) {
						BankApp.bgserver.setLocalHomeData(homeData);
						areadFlagHome = 1;
					}
					Message msgAll = new Message();
					msgAll.what = 1;
					msgAll.obj = null;
					// The failure text is built at most once per activity because errorTip is then
					// cleared. Example: SN read succeeds and live read fails, so obj becomes the
					// device title, a space, then the read-failed text.
					if ((areadFlagSN == 0 || areadFlagHome == 0) && errorTip) {
						msgAll.obj = "";
						if (areadFlagSN == 0) {
							msgAll.obj = msgAll.obj + getResourceString(R.string.sn_title) + " ";
						}
						if (areadFlagHome == 0) {
							msgAll.obj = msgAll.obj + getResourceString(R.string.device_title) + " ";
						}
						msgAll.obj = msgAll.obj + getResourceString(R.string.read_failed);
						errorTip = false;
					}
					myHandler.sendMessage(msgAll);

					// 每12次循环刷新一次曲线
					passCount++;
					// passCount starts at 11, so the first pass makes it 12 and reads the curve at
					// once. After the reset to 0, the next curve read is 12 passes later, about 60
					// s of sleeping.
					if (passCount == 12) {
						// 读取曲线
						byte[] dayChartData = Bgservice.readdata(0x04, 0x17d3, 96);
						// 解析曲线
						if (dayChartData != null) {
							BankApp.bgserver.setLocalPowerChartDate(dayChartData);
							areadFlagChart = 1;
						}
						Message msgChart = new Message();
						msgChart.what = 2;
						msgChart.obj = null;
						// This text is set on every failed curve read, but the what-2 branch of
						// myHandler does not show obj.
						if (areadFlagChart == 0) {
							msgChart.obj = getResourceString(R.string.chart_title) + " " + getResourceString(R.string.read_failed);
						}
						myHandler.sendMessage(msgChart);

						// 读取年月数据
						byte[] monthChartData = Bgservice.readdata(0x04, 0x1833, 31);
						// A failed month, year or total read is not reported and keeps the
						// previous values.
						if (monthChartData != null) {
							BankApp.bgserver.setLocalEn31(monthChartData);
						}
						// 读取历史年月数据
						byte[] yearChartData = Bgservice.readdata(0x04, 0x1852, 12);
						if (yearChartData != null) {
							BankApp.bgserver.setLocalEn12(yearChartData);
						}
						// 读取历史年月数据
						byte[] totalChartData = Bgservice.readdata(0x04, 0x185E, 5);
						if (totalChartData != null) {
							BankApp.bgserver.setLocalEn5(totalChartData);
						}

						passCount = 0;
					}

					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 刷新远程图数据
	 */
	private class RemoteChartTask extends TimerTask {

		private Activity context;

		RemoteChartTask(Activity context) {
			this.context = context;
		}

		/**
		 * Runs on the Timer thread. Both date strings use today in yyyyMMddHH form with only the
		 * hour replaced, so they differ only in their last two digits. A failed parse sets
		 * dayChart to null, which makes generateRemoteChart just hide the progress bar. Code 999
		 * has no branch in myHandler, so posting it only dismisses MYpd.
		 */
		@Override
		public void run() {
			Date date = new Date();
			DateFormat df0 = new SimpleDateFormat("yyyyMMddHH");
			date.setHours(AppConstant.DAY_CHART_START_TIME);
			// 起始时间 就是今天
			String sDate = df0.format(date);
			date.setHours(AppConstant.DAY_CHART_END_TIME);
			// 结束时间 就是今天
			String eDate = df0.format(date);
			String curveResult = BankApp.bgserver.GetDevCurveDay(sDate, eDate);
			try {
				dayChart = BankApp.dataServices._readCommonChatData(curveResult);

			} catch (Exception e) {
				e.printStackTrace();
				dayChart = null;
			}
			generateRemoteChart();
			Log.v("bbbb", "刷新+");
			Message msg = new Message();
			msg.what = 999;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * 检测当前登入设备SN与登入时设备SN是否一致
	 */
	private class SnCheckTask extends TimerTask {

		private Activity context;

		SnCheckTask(Activity context) {
			this.context = context;
		}

		/**
		 * Runs checkSnChange on the Timer thread that executes the task.
		 */
		@Override
		public void run() {

			checkSnChange();
		}
	}

	// 检测snCode一致性
	private void checkSnChange() {
		// Runs only while no change has been flagged. If the fresh SN read returns null, the
		// previous Serialnumber is compared instead. On a mismatch with firstLoginSN it shows the
		// change toast through code 888, opens login, stops the request loops by clearing
		// REQUEST_FLAG and restarts the application.
		if (!changeFlag) {
			byte[] snData = Bgservice.readdata(0x04, 0x137D, 10);

			if (snData != null) {
				BankApp.bgserver.setLocalSNData(snData);
			}
			if (!StringUtils.isNullOrEmpty(BankApp.bgserver.Serialnumber)) {
				mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				// 获取wifi信息
				wifiInfo = mWifi.getConnectionInfo();
				StringUtils.removeAnyTypeStr(wifiInfo.getSSID());// 获取wifi名称(也就是SN码)

				System.err.println("设备：" + BankApp.bgserver.Serialnumber + ",," + BankApp.bgserver.firstLoginSN + ",," + changeFlag);
				if (!BankApp.bgserver.Serialnumber.equals(BankApp.bgserver.firstLoginSN) && !changeFlag) {
					changeFlag = true;
					Message msgs = new Message();
					msgs.what = 888;
					myHandler.sendMessage(msgs);
					Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
					startActivity(intent);
					AppConstant.REQUEST_FLAG = false;
					restartApplication();

				}
				else {
					changeFlag = false;
				}
			}
		}
	}

	/** 读取失败只提示一次 */
	private boolean errorTip = true;

	/**
	 * Sorts a copy so yMax is the largest original value and the caller's order is untouched.
	 * Then, working back from the end, it replaces non-positive values with Double.MAX_VALUE until
	 * it meets the first positive one. It writes into the caller's array. Example: [0,3,5,0,0]
	 * becomes [0,3,5,MAX,MAX], and the leading zero stays. An all-non-positive array is fully
	 * replaced, and an empty one fails at the yMax lookup.
	 */
	@SuppressLint("NewApi")
	private View buildCustomLineChart(double[] yValues, String[] xData) {

		double[] tempYvalues = Arrays.copyOf(yValues, yValues.length);
		Arrays.sort(tempYvalues);

		double yMax = tempYvalues[tempYvalues.length - 1];

		// 截断的最小值
		double cutV = Double.MAX_VALUE;

		// 从末尾起把不大于0的值截断，直到遇到第一个正值
		boolean isAllNegativeOrZeroValue = true;
		for (int i = yValues.length - 1; i >= 0; i--) {
			if (!isAllNegativeOrZeroValue) {
				break;
			} else {
				// Double.MAX_VALUE is the same marker generateRemoteChart uses for blank points.
				if (yValues[i] <= 0) {
					yValues[i] = cutV;
				} else {
					isAllNegativeOrZeroValue = false;
				}
			}
		}

		// From the main thread, as in generateLocalChart, runOnUiThread runs this at once, so
		// _lineChart is set before the return. From another thread it would only be queued, and
		// the return would give the previous view.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				Context context = getApplicationContext();

				XYMultipleSeriesDataset dataset = null;

				XYMultipleSeriesRenderer renderer = null;
				dataset = chartUtil.buildBarDataset_new(getString(R.string.power_string) + "[W]", yValues);
				// The Y axis top adds a quarter of the peak plus 10, so a peak of 800 gives 1010.
				renderer = chartUtil.a_getDayDateRenderer_new_local(xData, yMax + yMax / 4 + 10.0, 0.0,
				// root x and y axis
						getResources().getColor(R.color.torverel_orange),
						// x y label
						getResources().getColor(R.color.description_txt_color),
						// x y axis
						getResources().getColor(R.color.description_txt_color));
				renderer.setXLabels(0);
				_lineChart = ChartFactory.getCubeLineChartView(context, dataset, renderer, 0.5f);
			}
		});
		return _lineChart;
	}

	private void initView() {

		/** 实时功率值 */
		tvActualPowerValue = (TextView) findViewById(R.id.tvActualPowerValue);

		tvHomePageDeviceType = (TextView) findViewById(R.id.tvHomePageDeviceType);
		/** 今日发电量 */
		tvETodayValue = (TextView) findViewById(R.id.tvETodayValue);
		/** 总发电量 */
		tvETotalValue = (TextView) findViewById(R.id.tvETotalValue);
		/** 当前CO2 */
		tvCO2Value = (TextView) findViewById(R.id.tvCO2Value);

		/** 今日发电量 Icon */
		ibEtoday = (ImageButton) findViewById(R.id.ibEtoday);
		/** 总发电量 Icon */
		ibEtotal = (ImageButton) findViewById(R.id.ibEtotal);
		/** 当前CO2 Icon */
		ibCO2 = (ImageButton) findViewById(R.id.ibCO2);

		chartContainer = (LinearLayout) findViewById(R.id.llHomeChartContainer);

		ivActualPowerCircleBg = (ImageView) findViewById(R.id.ivActualPowerCircleBg);

		tvSN = (TextView) findViewById(R.id.tvSN);

		rlActualPower = (RelativeLayout) findViewById(R.id.rlActualPower);

		progressBar = (ProgressBar) findViewById(R.id.pbHomeChartProgress);

		ivDeviceStatus = (ImageView) findViewById(R.id.jjj);

		admin = " Basic " + Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Copies bgserver fields into the views and must run on the main thread. It is called from
	 * onCreate through initData and from myHandler for codes 1, 3 and 21. CO2 is total energy
	 * times 0.7 with no decimals, so a total of 1234 shows 864.
	 */
	private void initRdbDate() {

		// 获取数据
		int power = BankApp.bgserver.nPower;
		tvActualPowerValue.setText(String.valueOf(power));
		tvETodayValue.setText(String.format("%.1f", BankApp.bgserver.fDayEn));
		tvETotalValue.setText(String.valueOf(BankApp.bgserver.nTotalEn));
		tvCO2Value.setText(String.format("%.0f", BankApp.bgserver.nTotalEn * 0.7));
		tvHomePageDeviceType.setText(BankApp.bgserver.sDevType);
		tvSN.setText(getString(R.string.sn_title) + ":" + BankApp.bgserver.UnitName);

		// 判断功率为0 不加入动画效果
		if (power > 0) {
			if (!ifAnim) {
				ivActualPowerCircleBg.startAnimation(linearAniCircle);
				ifAnim = true;
			}
		}
		else {
			if (ifAnim) {
				ivActualPowerCircleBg.clearAnimation();
			}
		}
		Log.v("故障", BankApp.bgserver.WorkSt + "");
		// Zero is the normal state. Any other value installs the tap handlers below. Only values
		// other than -1 also switch the circle to the fault look and hide the power number.
		if (BankApp.bgserver.WorkSt != 0) {
			if (BankApp.bgserver.WorkSt != -1) {
				rlActualPower.setBackgroundResource(R.drawable.fault_bg);
				ivActualPowerCircleBg.setImageResource(R.drawable.fault_flag);
				ivActualPowerCircleBg.clearAnimation();
				tvActualPowerValue.setVisibility(View.INVISIBLE);
				ifAnim = false;
				ifFault = true;
			}

			if (BankApp.bgserver.nMode == 1) {
				ivActualPowerCircleBg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The description is looked up by a resource name built from the prefix
						// and the code, so code 12 looks up the prefix followed by 12.
						showFaultAlert(getResourceString(R.string.fault_code), String.valueOf(BankApp.bgserver.WorkSt),
								getResourceString(R.string.fault_descrip), getResourceStringByVar(AppConstant.FAULT_STRING_PREFIX + BankApp.bgserver.WorkSt));

					}
				});
			}
			else
				if (BankApp.bgserver.nMode == 2 || BankApp.bgserver.nMode == 3) {
					// An offline device gets a tap handler on the status icon instead of the
					// circle. Code 666 is queued and handled after this method returns, and then
					// it swaps in the offline icon.
					if (BankApp.bgserver.bDevoff) {
						ivDeviceStatus.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showFaultAlert2(getResourceString(R.string.fault_device_statu), getResourceString(R.string.fault_device_offline),
										getResourceString(R.string.fault_lastupdate_time), BankApp.bgserver.lastupdatetime);
							}
						});
						Message msg = new Message();
						msg.what = 666;
						Log.v("离线", "666");
						myHandler.sendMessage(msg);
					}
					else {
						ivActualPowerCircleBg.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								showFaultAlert(getResourceString(R.string.fault_code), String.valueOf(BankApp.bgserver.WorkSt),
										getResourceString(R.string.fault_descrip), getResourceStringByVar(AppConstant.FAULT_STRING_PREFIX + BankApp.bgserver.WorkSt));
							}
						});
					}
				}
		}
		else {
			// 控制功率圆
			if (ifFault) {
				ivActualPowerCircleBg.setImageResource(R.drawable.actual_power_circle_bg);
				ivActualPowerCircleBg.startAnimation(linearAniCircle);
				tvActualPowerValue.setVisibility(View.VISIBLE);
				// 去掉故障背景色
				rlActualPower.setBackgroundResource(R.drawable.actual_power_bg);

				// 去掉故障点击事件
				ivActualPowerCircleBg.setOnClickListener(null);
				// 圆圈内的字
				tvActualPowerValue.setText(String.valueOf(power));
				// 启动功率圆动画
				ivActualPowerCircleBg.startAnimation(linearAniCircle);
			}

			// In remote modes a normal state sets the online icon directly instead of posting 555.
			if (BankApp.bgserver.nMode == 2 || BankApp.bgserver.nMode == 3) {
				ivDeviceStatus.setImageResource(R.drawable.xx);
			}
		}
	}

	/**
	 * 显示故障code提示信息
	 * 
	 * @param title
	 *            : 标题
	 * @param faultCode
	 *            故障code
	 * @param title2
	 *            详情
	 * @param faultCodeDescrip
	 *            :故障描述
	 */
	private void showFaultAlert(String title, String faultCode, String title2, String faultCodeDescrip) {
		LayoutInflater li = getLayoutInflater(); // 获得LayoutInflater解析项
		TableLayout tlFaultView = (TableLayout) li.inflate(R.layout.fault_view, null);
		// 获得对话框布局里的控件
		TextView tvFaultMethod = (TextView) tlFaultView.findViewById(R.id.tvFaultContent);
		TextView tvTitle1 = (TextView) tlFaultView.findViewById(R.id.tvFaultField1);
		TextView tvTitle1Value = (TextView) tlFaultView.findViewById(R.id.tvFaultField1Value);

		TextView tvTitle2 = (TextView) tlFaultView.findViewById(R.id.tvFaultField2);
		TextView tvTitle2Value = (TextView) tlFaultView.findViewById(R.id.tvFaultField2Value);

		// 给对话框布局控件添加数据
		tvTitle1.setText(title);
		tvTitle2.setText(title2);
		tvTitle1Value.setText(faultCode);
		tvTitle2Value.setText(faultCodeDescrip);
		// 彩色
		tvFaultMethod.setText(Html.fromHtml(getResourceString(R.string.fault_handle_method)));

		// 滚动
		tvFaultMethod.setMovementMethod(ScrollingMovementMethod.getInstance());

		AlertDialog.Builder it = new AlertDialog.Builder(this);
		it.setTitle("");
		it.setView(tlFaultView);
		it.setNegativeButton(getResourceString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		it.create().show();// 显示对话框
	}

	/**
	 * Uses the same layout as showFaultAlert, but the body is plain text made of two strings
	 * joined by a line break. initRdbDate uses it for the offline case, with the last update time
	 * as the second value.
	 */
	private void showFaultAlert2(String title, String faultCode, String title2, String faultCodeDescrip) {
		LayoutInflater li = getLayoutInflater(); // 获得LayoutInflater解析项
		TableLayout tlFaultView = (TableLayout) li.inflate(R.layout.fault_view, null);
		// 获得对话框布局里的控件
		TextView tvFaultMethod = (TextView) tlFaultView.findViewById(R.id.tvFaultContent);
		TextView tvTitle1 = (TextView) tlFaultView.findViewById(R.id.tvFaultField1);
		TextView tvTitle1Value = (TextView) tlFaultView.findViewById(R.id.tvFaultField1Value);

		TextView tvTitle2 = (TextView) tlFaultView.findViewById(R.id.tvFaultField2);
		TextView tvTitle2Value = (TextView) tlFaultView.findViewById(R.id.tvFaultField2Value);

		// 给对话框布局控件添加数据
		tvTitle1.setText(title);
		tvTitle2.setText(title2);
		tvTitle1Value.setText(faultCode);
		tvTitle2Value.setText(faultCodeDescrip);
		tvFaultMethod.setText(getString(R.string.equipment_operation1) + "\r\n" + getString(R.string.equipment_operation2));

		// 滚动
		tvFaultMethod.setMovementMethod(ScrollingMovementMethod.getInstance());

		AlertDialog.Builder it = new AlertDialog.Builder(this);
		it.setTitle("");
		it.setView(tlFaultView);
		it.setNegativeButton(getResourceString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		it.create().show();// 显示对话框
	}

	/**
	 * Each of the three energy icons plays the shared decelerating homeAnim when tapped. All three
	 * use one Animation instance.
	 */
	private void initAction() {

		final Animation actualAnim = AnimationUtils.loadAnimation(this, R.anim.actual_power_loading);

		final Animation homeAnim = AnimationUtils.loadAnimation(this, R.anim.home_round_loading);
		DecelerateInterpolator liHome = new DecelerateInterpolator();
		homeAnim.setInterpolator(liHome);

		ibEtoday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ibEtoday.startAnimation(homeAnim);
			}
		});

		ibEtotal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ibEtotal.startAnimation(homeAnim);
			}
		});

		ibCO2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ibCO2.startAnimation(homeAnim);
			}
		});
	}

	// 通过手机发电曲线
	private void generateLocalChart() {
		double[] yPowerValues = new double[96];
		double[] yPowerValues2 = new double[96];
		for (int i = 0; i < 96; i++) {
			yPowerValues[i] = BankApp.bgserver.nTodayPowerChart[0][i];
			yPowerValues2[i] = BankApp.bgserver.nTodayPowerChart[1][i];

		}
		buildCustomLineChart(yPowerValues2, ChartsUtil.getLocalTimeOfDay());
		// 渲染操作成功
		if (_lineChart != null) {
			// If _lineChart is still null, building failed and a short chart error toast is shown.
			progressBar.setVisibility(View.INVISIBLE);
			chartContainer.removeAllViews();
			chartContainer.addView(_lineChart);
		}
		else {
			progressBar.setVisibility(View.INVISIBLE);
			ToastUtil.TextToast(HomeActivity.this, getString(R.string.chart_error), 1000);
		}
	}

	/**
	 * Written by GetBankData and by the RemoteChartTask timer thread, and read by
	 * generateRemoteChart. Null means the fetch or parse failed.
	 */
	private Chart dayChart = null;

	private String showTime = "";

	/**
	 * Three outcomes. No chart only hides the progress bar. An errorDesc that is neither null nor
	 * the text "null" shows the no-data toast. Otherwise the points are converted and the chart is
	 * drawn on the UI thread.
	 */
	private void generateRemoteChart() {
		ArrayList<double[]> _yvalues = new ArrayList<double[]>();
		if (dayChart != null) {
			Log.v("1111", dayChart + "," + dayChart.errorDesc);
			String errDesc = dayChart.errorDesc;

			// 无数据
			if (errDesc != null && !errDesc.equals("null")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						System.out.println("这里");
						ToastUtil.TextToast(HomeActivity.this,
								getString(R.string.no_data), 1000);
					}
				});
			}
			else {
				// 解析得到图形数据并绘制曲线图
				String[] yValues = dayChart.series.data;
				String[] xValues = dayChart.categories;
				String[] yName1 = { dayChart.name };
				String[] _title = { dayChart.series.name };
				double yMax = dayChart.series.max;
				double yMin = dayChart.series.min;
				String[] units = dayChart.units;
				if (yValues != null && yValues.length > 0) {
					double _y[] = new double[yValues.length];
					for (int i = 0; i < yValues.length; i++) {
						// 把""变成空隙
						if (yValues[i] != null && !yValues[i].equals("")) {
							// Tiny values are raised so they still show. With yMax 2000, a point
							// of 10 gives 10/2000 = 0.005, below 0.015, so it is drawn at 30.
							// Negatives work the same way against yMin: with yMin -1000, a point
							// of -5 is drawn at -15. Null or empty strings become Double.MAX_VALUE
							// gaps.
							if (Double.parseDouble(yValues[i]) > 0 && (Double.parseDouble(yValues[i]) / yMax < 0.015)) {
								_y[i] = yMax * 0.015;
							}
							else if (Double.parseDouble(yValues[i]) < 0 && (Double.parseDouble(yValues[i]) / yMin < 0.015)) {
								_y[i] = yMin * 0.015;
							}
							else {
								_y[i] = Double.parseDouble(yValues[i]);
							}

						}
						else {
							_y[i] = Double.MAX_VALUE;
						}
					}
					_yvalues.add(_y);
				}
				// If units is null or empty, this line throws, and the chart thread catches it.
				String.valueOf(units[0]);
				yName1[0] = " " + yName1[0];
				// 绘制曲线图
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Drawn with the series' own max and min as the axis range. If there were
						// no points, _yvalues stays empty.
						_lineChart = ChartFactory.getLineChartView(getApplicationContext(),
								chartUtil.buildBarDataset(_title, _yvalues),
								chartUtil.getDayDateRenderer(xValues, yMax, yMin,
										// root x,y axies
										getResources().getColor(R.color.torverel_orange),
										// x,y label
										getResources().getColor(R.color.black)));

						if (_lineChart != null) {
							progressBar.setVisibility(View.INVISIBLE);
							chartContainer.removeAllViews();
							chartContainer.addView(_lineChart);
						}
					}
				});
			}
		}
		else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
					System.out.println("那里");
				}
			});
		}

	}

	public class GetBankData extends Thread {

		@Override
		public void run() {
			// 获取实时数据
			BankApp.bgserver.GetDevDate();
			Message msgAll1 = new Message();
			msgAll1.what = 21;
			msgAll1.obj = null;
			myHandler.sendMessage(msgAll1);

			// 获取图形
			Date date = new Date();
			DateFormat df0 = new SimpleDateFormat("yyyyMMddHH");
			date.setHours(AppConstant.DAY_CHART_START_TIME);
			// 起始时间 就是今天
			String sDate = df0.format(date);
			date.setHours(AppConstant.DAY_CHART_END_TIME);
			// 结束时间 就是今天
			String eDate = df0.format(date);
			String curveResult = BankApp.bgserver.GetDevCurveDay(sDate, eDate);
			try {
				dayChart = BankApp.dataServices._readCommonChatData(curveResult);
			} catch (Exception e) {
				e.printStackTrace();
				dayChart = null;
			}

			Message msgAll2 = new Message();
			msgAll2.what = 22;
			msgAll2.obj = null;
			myHandler.sendMessage(msgAll2);

			new GetBankDataTiming().start();
		}
	}

	public class GetBankDataTiming extends Thread {

		@Override
		public void run() {
			// 每5分钟获取实时数据
			while (AppConstant.REQUEST_FLAG) {
				try {
					Thread.sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				BankApp.bgserver.GetDevDate();
				Message msgAll1 = new Message();
				msgAll1.what = 21;
				msgAll1.obj = null;
				myHandler.sendMessage(msgAll1);
			}
		}
	}

	/**
	 * Packs the current time into six big-endian two-byte values. The year is split into a high
	 * and a low byte, for example 515 gives 2 and 3, and the other fields have a zero high byte.
	 * The seconds come from a separate Time read, so they can be one tick later than the Calendar
	 * fields.
	 */
	private void updateInfoTime() {
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);
		int month = ca.get(Calendar.MONTH) + 1;// 月份从0开始，取的时候要+1
		int date = ca.get(Calendar.DATE);
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		int minute = ca.get(Calendar.MINUTE);
		Time t = new Time("GMT+8"); // 加上Time Zone资料。
		t.setToNow(); // 取得系统时间。
		int second = t.second;
		// 把int转成byte,只保留低8位
		timeBytes = new byte[12];
		timeBytes[0] = (byte) (year / 256);
		timeBytes[1] = (byte) (year % 256);
		timeBytes[2] = (byte) 0x00;
		timeBytes[3] = (byte) month;
		timeBytes[4] = (byte) 0x00;
		timeBytes[5] = (byte) date;
		timeBytes[6] = (byte) 0x00;
		timeBytes[7] = (byte) hour;
		timeBytes[8] = (byte) 0x00;
		timeBytes[9] = (byte) minute;
		timeBytes[10] = (byte) 0x00;
		timeBytes[11] = (byte) second;

		showTime = year + "-" + month + "-" + date + "-" + hour + "-" + minute + "-" + second;
		new Thread(new Runnable() {// 开启线程联网
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 87;
						int r = 0;
						// 失败次数
						int fail = 0;
						try {
							// 失败继续，最多30次
							for (; r <= 0 && fail < 30; r = BankApp.bgserver.updateTime(timeBytes), fail++) {
								Thread.sleep(1500);
							}
							msg.obj = getResourceString(R.string.syn_device_time_success);
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = getResourceString(R.string.syn_device_time_fail);
						}
						myHandler.sendMessage(msg);
					}
				}).start();
	}

	/**
	 * Cannot be cancelled. Yes clears REQUEST_FLAG so the polling loops end, opens login in every
	 * mode, and finishes this activity. No only dismisses the dialog.
	 */
	private void quitDialog() {
		new AlertDialog.Builder(HomeActivity.this).setIcon(null).setCancelable(false).setMessage(getString(R.string.alert_quit_confirm) + " " + getString(R.string.app_name) + "?")
				.setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppConstant.REQUEST_FLAG = false;
						if (BankApp.bgserver.nMode == 2) {
							Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
							startActivity(intent);
						}
						else {
							Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
							startActivity(intent);
						}
						finish();
					}
				}).setNegativeButton(R.string.alert_no_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void onBackPressed() {
		quitDialog();
	}

	@Override
	public void onResume() {
		AppConstant.REQUEST_FLAG = true;
		AppConstant.WifStop = true;
		AppConstant.PAUSE_FLAG = true;
		super.onResume();

	}

}
