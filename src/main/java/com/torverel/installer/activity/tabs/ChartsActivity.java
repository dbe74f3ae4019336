/*
 * Shows a device's power and energy history as day, month, year and total charts, next to a side
 * panel with live power, device type, serial label and fault state, all read from
 * BankApp.bgserver. When nMode is 1, the charts are drawn on the main thread from arrays already
 * held in bgserver. When nMode is 2 or 3, a worker thread fetches a chart string through a
 * GetDevCurve call, and a build*Chart method parses it and posts the finished view back to the
 * main thread. The tab buttons, the date picker and horizontal flings (outside mode 1) move
 * currentCalendar and reload the chart inside vfCharts, which every load path empties first. A
 * polling thread started in initData sends messages to myHandler to refresh the side panel and, in
 * mode 1, to redraw the day chart, until the quit dialog clears AppConstant.REQUEST_FLAG.
 */
package com.torverel.installer.activity.tabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torverel.home.R;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.activity.LoginActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.bankhttp.model.Log;
import com.torverel.installer.bankhttp.model.URLString;
import com.torverel.installer.bankhttp.model.chat.Chart;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.listener.SimpleOnGestureListener;
import com.torverel.installer.util.DateTimeUtil;
import com.torverel.installer.util.DialogUtil;
import com.torverel.installer.util.ToastUtil;
import com.torverel.installer.util.charts.ChartsUtil;
import com.torverel.installer.util.charts.HistoryDateSimpleChartUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * @ClassName: ChartsActivity
 * @Description:  图表管理
 * 
 */
@SuppressWarnings("deprecation")
public class ChartsActivity extends BaseActivity implements OnClickListener{
	
	private static String LOG_TAG = "ChartsActivity";
	private Button btnDay,btnMonth,btnTotal,btnYear; //蓝色导航按钮
	private TextView  tvTitleDay,tvTitleMonth,tvTitleYear,tvTitleTotal,tvDay,tvMonth,tvYear,tvTotal; //蓝色导航按钮下方文字
	private ImageButton ibPickDate;//日期页面右上角选择日期按钮
	private ViewFlipper vfCharts;//容纳图表的容器
	private ProgressBar pbChartProgress;//加载数据转圈
	private RelativeLayout chartsContainer;//图表容器
	/**
	 * Each field holds the last chart view built for its tab. The build methods assign them inside
	 * runnables posted to the main thread and then return the field, so a caller on a worker
	 * thread may read a view from an earlier build, or null.
	 */
	private View lineTotalChart,lineChart,barChart,barCustomChart; //分别记录插入vfCharts中的view
	private ImageView ivSplitDay, ivSplitMonth, ivSplitYear, ivSplitTotal;
	private TextView tvChartsPageDeviceType,tvChartsActualPowerValue,tvChartsSN; //设备类型 设备功率
	private RelativeLayout rlChartsActualPower;
	private ImageView ivChartsActualPowerCircleBg;
	private Animation linearAniCircle;
	private LinearInterpolator liCircle;
	/**
	 * Read once, when the activity object is created. The remote year and total loaders pass it
	 * only to URLString helpers and key strings, whose result is printed.
	 */
	int pid=BankApp.bgserver.PlantID;
	/**
	 * Set by initRdbDate when WorkSt is non-zero, so that a later pass with WorkSt 0 knows to
	 * restore the normal power look.
	 */
	Boolean ifFault=false;
	/**
	 * Guards the circle animation, so a repeated refresh with positive power does not restart it
	 * on every pass.
	 */
	Boolean ifAnim=false;
	/**
	 * Delay in milliseconds that the swipe loaders wait on their worker thread before clearing the
	 * flipper again and fetching.
	 */
	protected static final int SLEEP_TIME = 400;
	/**
	 * Created with the activity on the main thread, so runnables posted here run on that thread.
	 * The remote loaders use it to clear the flipper before a build method adds the new chart.
	 */
	protected final Handler uiHandler = new Handler();
	
	
	/**
	 * A fling must cover more than 150 pixels horizontally and move faster than 80 pixels per
	 * second before a detector changes the date. For example, a fling from x 400 to x 200 covers
	 * 200 pixels and counts as leftward.
	 */
	private static final int FLING_MIN_DISTANCE = 150, FLING_MIN_VELOCITY = 80;
	/**
	 * Last view returned by the show* methods, which assign it on worker threads.
	 */
	View currentView = null;
	/**
	 * The date that the charts and the year, month and day labels refer to. Swipes and the date
	 * picker change it, and it is read and written from both the main thread and worker threads.
	 */
	private Calendar currentCalendar = Calendar.getInstance(); 
	/**
	 * The moment the activity was created. Forward swipes are held to it, so the newest day, month
	 * or year reached by swiping is the one containing it.
	 */
	final Calendar finalCalendar = Calendar.getInstance();
	
	/**
	 * Each tab effect method sets exactly one of these three flags true, and the total tab sets
	 * all three false. onTouchEvent feeds the detector of the first true flag. All start true, so
	 * until a tab is chosen the day detector wins.
	 */
	private Boolean isDayGlide=true; 
	private Boolean isMonthGlide=true; 
	private Boolean isYearGlide=true; 
	//绘制历史日期简单chart工具
	private HistoryDateSimpleChartUtils chartUtil = new HistoryDateSimpleChartUtils();
	
	/**
	 * Built in initAction on the main thread. The pollers send message 3 to refresh the side panel
	 * and message 4 to redraw the day chart.
	 */
	private Handler myHandler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_charts);
		linearAniCircle = AnimationUtils.loadAnimation(this, R.anim.actual_power_loading);
		// A linear interpolator makes the loaded power-circle animation play at a constant rate,
		// with no easing at either end.
		liCircle = new LinearInterpolator();
		linearAniCircle.setInterpolator(liCircle);
		// The order matters: initView must find the widgets before initAction attaches listeners
		// to them, and initAction must create myHandler before initData starts the pollers that
		// send to it.
		initView();
		initAction();
		initData();

	}
	
	/**
	 * @Title: initView
	 * @Description:  初始化界面
	 * 
	 */
	private void initView(){
		// Binds every widget field from activity_charts. All later methods assume these lookups
		// returned views.
		btnDay = (Button) this.findViewById(R.id.btnDay);
		btnMonth = (Button) this.findViewById(R.id.btnMonth);
		btnYear  = (Button) this.findViewById(R.id.btnYear);
		btnTotal = (Button) this.findViewById(R.id.btnTotal);
		vfCharts = (ViewFlipper)this.findViewById(R.id.vfCharts);
		pbChartProgress=(ProgressBar)this.findViewById(R.id.pbChartProgress);
		chartsContainer=(RelativeLayout)this.findViewById(R.id.llChartsContainer);
		tvDay = (TextView) findViewById(R.id.tvDay);
		tvMonth = (TextView) findViewById(R.id.tvMonth);
		tvYear = (TextView) findViewById(R.id.tvYear);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		ibPickDate=(ImageButton)findViewById(R.id.ibPickDate);
		
		tvTitleDay=(TextView)this.findViewById(R.id.tvTitleDay);
		tvTitleMonth=(TextView)this.findViewById(R.id.tvTitleMonth);
		tvTitleYear=(TextView)this.findViewById(R.id.tvTitleYear);
		tvTitleTotal=(TextView)this.findViewById(R.id.tvTitleTotal);
		
		ivSplitDay = (ImageView) this.findViewById(R.id.ivSplitDay);
		ivSplitMonth = (ImageView) this.findViewById(R.id.ivSplitMonth);
		ivSplitYear = (ImageView) this.findViewById(R.id.ivSplitYear);
		ivSplitTotal = (ImageView) this.findViewById(R.id.ivSplitTotal);
		
		
		tvChartsPageDeviceType=(TextView)this.findViewById(R.id.tvChartsPageDeviceType);
		tvChartsActualPowerValue=(TextView)this.findViewById(R.id.tvChartsActualPowerValue);
		ivChartsActualPowerCircleBg=(ImageView)this.findViewById(R.id.ivChartsActualPowerCircleBg);
		rlChartsActualPower=(RelativeLayout)this.findViewById(R.id.rlChartsActualPower);
		tvChartsSN=(TextView)this.findViewById(R.id.tvChartsSN);
		
		 // Date picking is removed in mode 1, where the charts come from bgserver arrays and the
		 // picked date would not be used.
		 if (BankApp.bgserver.nMode==1) {
			 ibPickDate.setVisibility(View.GONE);//单机时，隐藏图表上的日期选择按钮
		}
		
	}
	
	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 * 
	 */
	private void initData(){
		// Opens the day tab first, which also selects the day detector for flings. In the remote
		// modes the chart arrives later from a worker thread.
		clickBtnDayRemote(); //先加载日数据图表
		// Fills the year, month and day labels from currentCalendar, which at this point still
		// holds the creation moment.
		setShowDate(AppConstant.DAYDATEFORMAT_YY_MM_DD.format(currentCalendar.getTime()));
		initRdbDate();//右侧菜单数据
		// The poller interval is 5 seconds in mode 1 and 60 seconds in modes 2 and 3. Any other
		// nMode starts no poller, so the side panel is filled only by the call just above.
		if (BankApp.bgserver.nMode==1) {
			//单机刷新
			new CycleChartsthread().start();
		}
		if (BankApp.bgserver.nMode==2||BankApp.bgserver.nMode==3) {
			//远程刷新
			new BankDataTimingShow().start();
		}
		
	}
	
	/**
	 * @Title: initRdbDate
	 * @Description:  右侧数据表
	 * 
	 */
	@SuppressLint("ResourceAsColor")
	private void initRdbDate(){
		// Runs once from initData and again for each message 3. Each pass redraws the panel from
		// the current nPower, sDevType, UnitName and WorkSt in bgserver.
		int power=BankApp.bgserver.nPower;
		tvChartsActualPowerValue.setText(String.valueOf(power));
		tvChartsPageDeviceType.setText(BankApp.bgserver.sDevType);
		tvChartsSN.setText(this.getString(R.string.sn_title)+":"+BankApp.bgserver.UnitName);
		// A positive power starts the circle animation once, guarded by ifAnim. Zero or negative
		// power clears the animation if ifAnim says it was started.
		if (power>0) {
			//play animation
			if (!ifAnim) {
				ivChartsActualPowerCircleBg.startAnimation(linearAniCircle);
				ifAnim=true;
			}
			
		}else {
			//stop animation
			if (ifAnim) {
				ivChartsActualPowerCircleBg.clearAnimation();
			}
		}
		// A non-zero WorkSt switches the panel to its fault background and flag image and hides
		// the power number. The tap handler chosen next depends on nMode and, in the remote modes,
		// on bDevoff.
		if (BankApp.bgserver.WorkSt!=0) {
			//设备故障信息
			rlChartsActualPower.setBackgroundResource(R.drawable.fault_bg);
			ivChartsActualPowerCircleBg.setImageResource(R.drawable.fault_flag);
			ivChartsActualPowerCircleBg.clearAnimation();
			tvChartsActualPowerValue.setVisibility(View.INVISIBLE);
			ifAnim=false;
			ifFault=true;
			// In mode 1, a tap on the flag always shows the fault code dialog.
			if (BankApp.bgserver.nMode==1) {
				ivChartsActualPowerCircleBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The description is looked up by resource name, built from
						// FAULT_STRING_PREFIX followed by the WorkSt number. Which text appears
						// therefore depends on a string resource named after the code.
						showFaultAlert(getResourceString(R.string.fault_code), 
									String.valueOf(BankApp.bgserver.WorkSt), 
									getResourceString(R.string.fault_descrip), 
									getResourceStringByVar(AppConstant.FAULT_STRING_PREFIX+BankApp.bgserver.WorkSt));
					}
				});
				
			}else if(BankApp.bgserver.nMode==2||BankApp.bgserver.nMode==3){	
				//设备掉线
				if (!BankApp.bgserver.bDevoff) {
					// A remote device that is still online shows the same fault code dialog as
					// mode 1.
					ivChartsActualPowerCircleBg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showFaultAlert(getResourceString(R.string.fault_code), 
										String.valueOf(BankApp.bgserver.WorkSt), 
										getResourceString(R.string.fault_descrip), 
										getResourceStringByVar(AppConstant.FAULT_STRING_PREFIX+BankApp.bgserver.WorkSt));
						}
					});
					
				}else {
					// A device reported offline (bDevoff true) shows its offline status and
					// lastupdatetime instead of a fault code.
					ivChartsActualPowerCircleBg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							 showFaultAlert(getResourceString(R.string.fault_device_statu), 
										getResourceString(R.string.fault_device_offline), 
										getResourceString(R.string.fault_lastupdate_time), 
										BankApp.bgserver.lastupdatetime);
							
						}
					});
					
					
				}
			}
		}else {
			// Runs only once an earlier pass has set ifFault. It restores the normal image,
			// background, visible value and animation, and removes the fault tap handler.
			if (ifFault) {
				ivChartsActualPowerCircleBg.setImageResource(R.drawable.actual_power_circle_bg);
				ivChartsActualPowerCircleBg.startAnimation(linearAniCircle);
				tvChartsActualPowerValue.setVisibility(View.VISIBLE);
				rlChartsActualPower.setBackgroundResource(R.drawable.actual_power_bg);
				ivChartsActualPowerCircleBg.setOnClickListener(null);
				tvChartsActualPowerValue.setText(String.valueOf(power));
				ivChartsActualPowerCircleBg.startAnimation(linearAniCircle);
			}

		}
	}
	
	/**
	 * @Title: showFaultAlert
	 * @Description: 设备故障代码
	 * @param faultCodeStr
	 * @param faultCode
	 * @param faultDesc
	 * @param bankdata   void
	 * @throws
	 */
	private void showFaultAlert(String faultCodeStr, String faultCode, String faultDesc,  String bankdata){
		// Fills a table inflated from fault_view. Row one pairs faultCodeStr with faultCode, row
		// two pairs faultDesc with bankdata, and below them sit the handling instructions rendered
		// from HTML.
		TableLayout table = (TableLayout) getLayoutInflater().inflate(R.layout.fault_view, null);
		TextView tvFaultContent = (TextView)table.findViewById(R.id.tvFaultContent);
		TextView tvFaultField1 = (TextView)table.findViewById(R.id.tvFaultField1);
		TextView tvFaultField1value = (TextView)table.findViewById(R.id.tvFaultField1Value);
		TextView   tvFaultField2=(TextView)table.findViewById(R.id.tvFaultField2);
		TextView   tvFaultField2value=(TextView)table.findViewById(R.id.tvFaultField2Value);
		tvFaultField1.setText(faultCodeStr);
		tvFaultField2.setText(faultDesc);
		tvFaultField1value.setText(faultCode);
		tvFaultField2value.setText(bankdata);
		tvFaultContent.setText(Html.fromHtml(getResourceString(R.string.fault_handle_method)));
		// ScrollingMovementMethod lets the TextView scroll its own text when the instructions are
		// taller than the dialog.
		tvFaultContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The single button has an empty handler, because AlertDialog already closes itself after
		// any button press.
		new AlertDialog.Builder(ChartsActivity.this)
        .setTitle("")
        .setView(table)
        .setNegativeButton(getResourceString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}
		)
        .create().show();	
	}

	/**
	 * @Title: initAction
	 * @Description:  初始化动作
	 * 
	 */
	private void initAction(){
		
		// The activity itself handles all five clicks, dispatching by view id in onClick.
		btnDay.setOnClickListener(this);
		btnMonth.setOnClickListener(this);
		btnYear.setOnClickListener(this);
		btnTotal.setOnClickListener(this);
		ibPickDate.setOnClickListener(this);
		// A Handler created here belongs to the main thread, so handleMessage already runs there,
		// and runOnUiThread then runs its body at once.
		myHandler = new Handler()	{
			@Override
			public void handleMessage(Message msg) {	
				if(msg.what ==3){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {									
							initRdbDate();//刷新右侧数据
						}
					});
				}
				// Message 4 comes only from CycleChartsthread, so this full day-chart redraw
				// happens only in mode 1.
				if (msg.what==4) {
					//当是日数据的时候，单机模式，刷新整个图形
					clickBtnDayRemote();
				}
		
			}
			
		};
	}
	
	/**
	 * Back opens the quit dialog instead of finishing the activity directly.
	 */
	@Override
	public void onBackPressed() {
		this.quitDialog();
	}
	
	/**
	 * @Title: quitDialog
	 * @Description:  退出登录或是退出应用对话框
	 * 
	 */
	private void quitDialog(){
		// Not cancelable, so back or a touch outside cannot close it; the user must press yes or
		// no.
		new AlertDialog.Builder(ChartsActivity.this)
			.setIcon(null)
			.setCancelable(false)
			.setMessage(this.getString(R.string.alert_quit_confirm) + " " + this.getString(R.string.app_name) + "?")			
			.setPositiveButton(R.string.alert_yes_button, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//停止刷新
					AppConstant.REQUEST_FLAG=false;
					// Clearing REQUEST_FLAG ends both polling loops after their current sleep.
					// LoginActivity is then started and this activity finished, in every mode.
					if(BankApp.bgserver.nMode==2){
						startActivity(new Intent(ChartsActivity.this, LoginActivity.class));
												
					}else{
						startActivity(new Intent(ChartsActivity.this, LoginActivity.class));
						
					}
					
					ChartsActivity.this.finish();
				}
			})
			.setNegativeButton(R.string.alert_no_button, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			})
			.create().show();
	}
	/**
	 * Poller for mode 1: every 5 seconds it asks for a side-panel refresh, and on every 180th pass
	 * also for a day-chart redraw.
	 */
	public class CycleChartsthread extends Thread{
		public void run(){
			int i = 0;
			// Checks the static REQUEST_FLAG on each pass, so the loop stops within one sleep
			// after quitDialog clears the flag.
			while(AppConstant.REQUEST_FLAG){  
				try {  
					// An interrupt only prints the trace; the loop still sends its message and
					// carries on.
					Thread.sleep(5000);         
				}   
				catch(InterruptedException e)   
				{
					e.printStackTrace();  
				}      
				// A new Message is built for each send, since a Message must not be reused while
				// the queue still holds it.
				Message msg = new Message();
				msg.what = 3; 	
				myHandler.sendMessage(msg);

				i = i+1;
				//5秒钟刷新一次数据 5*180=900秒
				if (i == 180) {
					Message msg1 = new Message();
					msg1.what = 4; 	
					myHandler.sendMessage(msg1);
				    // Resetting the counter makes the day redraw repeat every 180 passes rather
				    // than happen once.
				    i = 0;			
				} 		
			}
		}
	}
	
	
	
	/**
	 * Poller for modes 2 and 3: once a minute it refreshes only the side panel, leaving the chart
	 * as it is.
	 */
	public class BankDataTimingShow extends Thread{       
		public void run(){
			while(AppConstant.REQUEST_FLAG){  
				try {  
					Thread.sleep(60000);         
				}   
				catch(InterruptedException e)   
				{
					e.printStackTrace();  
				}      
				Message msg = new Message();
				msg.what = 3; 	
				myHandler.sendMessage(msg);			
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The date button is hidden in mode 1, so its case is only reached
		// in the remote modes.
		switch(v.getId()){
		case R.id.btnDay:
			clickBtnDayRemote();			
			break;
		case R.id.btnMonth:
			clickBtnMonthRemote();
			break;
		case R.id.btnYear:
			clickBtnYearRemote();
			break;
		case R.id.btnTotal:
			clickBtnTotalRemote();
			break;
		case R.id.ibPickDate:
			clickBtnDatePickerRemote();
			break;
		}
		
	}
	
	/**
	 * @Title: buildTotalChart
	 * @Description: 绘制总数据
	 * @param totalChartData
	 * @return
	 * @throws Exception
	 */
	private View buildTotalChart(String totalChartData) throws Exception{	
		// Parses the chart string on the calling worker thread. It shows a no-data toast when
		// parsing yields null or an error description, and otherwise posts a stacked bar chart
		// into vfCharts.
		List<double[]> _yvalues = new ArrayList<double[]>();
		Chart _totalChart = BankApp.dataServices._readCommonChatData(totalChartData);
		if(_totalChart == null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
				}
			});		
		}else if(_totalChart.errorDesc!=null && !_totalChart.errorDesc.equals("null")){
			// errorDesc may arrive as the literal text "null", which is treated as no error.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
				}
			});		
		}else{
			// categories supply the x labels and series.data the y values as strings; series.max
			// and series.min go to the renderer and also drive the small-value rule below.
			String[] _totalValues = _totalChart.series.data;//纵坐标
			String[] _xValue = _totalChart.categories;//横坐标
			String[] _units = {_totalChart.name};
			String[] _titles = {_totalChart.series.name};
			double _yMax = _totalChart.series.max;
			double _yMin = _totalChart.series.min;
			String[] _unitX = _totalChart.units;
			// With no values, _yvalues stays empty, but the chart is still built and posted.
			if (_totalValues == null || _totalValues.length <= 0) {
				
			} else {
				double[] _valueArray = new double[_totalValues.length];
				for (int i = 0; i < _totalValues.length; i++) {
					if (_totalValues[i] == null || _totalValues[i].equals("")) {
						// A null or empty entry becomes Double.MAX_VALUE, the same value the local
						// day chart uses to mark a point as not drawn.
						_valueArray[i] = Double.MAX_VALUE;
					} else {
						// Positive values under 1.5% of the maximum are raised to exactly 1.5%, so
						// short bars stay visible. With a maximum of 200, a value of 1 gives 1/200
						// = 0.005, below 0.015, and is drawn as 3.
						if(Double.parseDouble(_totalValues[i])>0 && (Double.parseDouble(_totalValues[i])/_yMax)<0.015){//正数时图像放大
							_valueArray[i] =_yMax*0.015;
						}else if(Double.parseDouble(_totalValues[i])<0 && (Double.parseDouble(_totalValues[i])/_yMin)<0.015){//负数时图像放大
							// The negative case mirrors this against the minimum. With a minimum
							// of -200, a value of -1 gives a ratio of 0.005 and is drawn as -3. A
							// non-numeric entry makes parseDouble throw out of the method.
							_valueArray[i] =_yMin*0.015;
						}else {
							_valueArray[i] = Double.parseDouble(_totalValues[i]);
						}
						
					}
				}
				_yvalues.add(_valueArray);
			}
			// Reading _unitX[0] throws if units is null or empty, which ends the build before any
			// view is posted; the caller's catch only prints it.
			String _unitStr = String.valueOf(_unitX[0]);
			final String _xAxisLabel = " " + _units[0];
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread because views may only be created and attached
					// there.
					lineTotalChart = ChartFactory.getBarChartView(ChartsActivity.this.getApplicationContext(), 
																chartUtil.buildBarDataset(_titles, _yvalues), 
																chartUtil.getTotalBarRenderer(_xValue,
																								_yMax, 
																								_yMin,
																								getResources().getColor(R.color.black),
																								getResources().getColor(R.color.torverel_orange)), 
																BarChart.Type.STACKED);
																vfCharts.addView(lineTotalChart);
				}
			});
	
		}	
		// Returns the field as it stands now. The new view is assigned only when the posted
		// runnable runs, so this may still be an earlier chart or null.
		return lineTotalChart;
	}
	
	/**
	 * @Title: buildDayChart
	 * @Description: 绘制日数据24小时图形
	 * @param totalData
	 * @return
	 * @throws Exception View
	 * @throws
	 */
	private View buildDayChart(String totalData) throws Exception{	
		// Follows the same parsing and small-value rules as buildTotalChart, but draws a line
		// chart with the day renderer. Its no-data, error and success branches all hide the
		// progress spinner.
		List<double[]> _yvalues = new ArrayList<double[]>();
		Chart _totalChart = BankApp.dataServices._readCommonChatData(totalData);
		if(_totalChart == null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
					// The date picker path never hides the spinner itself and relies on this
					// method to do it.
					pbChartProgress.setVisibility(View.GONE);		
				}
			});
		}else if(_totalChart.errorDesc!=null && !_totalChart.errorDesc.equals("null")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
					pbChartProgress.setVisibility(View.GONE);		
				}
			});
		}else{
			String[] _totalValues = _totalChart.series.data;//纵坐标
			final String[] _xValue = _totalChart.categories;//横坐标
			String[] _units = {_totalChart.name};
			String[] _titles = {_totalChart.series.name};
			double _yMax = _totalChart.series.max;
			double _yMin = _totalChart.series.min;
			String[] _unitX = _totalChart.units;
			if (_totalValues == null || _totalValues.length <= 0) {
				
			} else {
				double[] _valueArray = new double[_totalValues.length];
				for (int i = 0; i < _totalValues.length; i++) {
					if (_totalValues[i] == null || _totalValues[i].equals("")) {
						_valueArray[i] = Double.MAX_VALUE;
					} else {
						if(Double.parseDouble(_totalValues[i])>0 && (Double.parseDouble(_totalValues[i])/_yMax)<0.015){//正数时图像放大
							_valueArray[i] =_yMax*0.015;
						}else if(Double.parseDouble(_totalValues[i])<0 && (Double.parseDouble(_totalValues[i])/_yMin)<0.015){//负数时图像放大
							_valueArray[i] =_yMin*0.015;
						}else {
							_valueArray[i] = Double.parseDouble(_totalValues[i]);
						}
						
					}
				}
				_yvalues.add(_valueArray);
			}
			String _unitStr = String.valueOf(_unitX[0]);
			final String _xAxisLabel = " " + _units[0];
			runOnUiThread(new Runnable() {
				
				
				@Override
				public void run() {
					// The day values are drawn as a plain line, although the dataset comes from
					// the same helper the bar charts use.
					lineChart = ChartFactory.getLineChartView(ChartsActivity.this.getApplicationContext(),	
																chartUtil.buildBarDataset(_titles, _yvalues), 
																chartUtil.getDayDateRenderer(_xValue,
																							_yMax, 
																							_yMin,
																							getResources().getColor(R.color.torverel_orange),
																							getResources().getColor(R.color.black)));
					pbChartProgress.setVisibility(View.GONE);	
					vfCharts.addView(lineChart);														
				}
			});
	
		}	
		return lineChart;
	}
	
	
	/**
	 * @Title: buildMonthChart
	 * @Description: 绘制月数据图像
	 * @param totalData
	 * @return
	 * @throws Exception View
	 * @throws
	 */
	private View buildMonthChart(String totalData) throws Exception{	
		// Parses the month chart string and posts a stacked bar chart using the month renderer.
		// Null, error and small values are handled as in buildTotalChart.
		List<double[]> _yvalues = new ArrayList<double[]>();
		Chart _totalChart = BankApp.dataServices._readCommonChatData(totalData);
		if(_totalChart == null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
				}
			});		
		}else if(_totalChart.errorDesc!=null && !_totalChart.errorDesc.equals("null")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
				}
			});		
		}else{
			String[] _totalValues = _totalChart.series.data;//纵坐标
			String[] _units = {_totalChart.name};
			String[] _titles = {_totalChart.series.name};
			double _yMax = _totalChart.series.max;
			double _yMin = _totalChart.series.min;
			final String[] _xValue = _totalChart.categories;//横坐标
			String[] _unitX = _totalChart.units;
			if (_totalValues == null || _totalValues.length <= 0) {
				
			} else {
				double[] _valueArray = new double[_totalValues.length];
				for (int i = 0; i < _totalValues.length; i++) {
					if (_totalValues[i] == null || _totalValues[i].equals("")) {
						_valueArray[i] = Double.MAX_VALUE;
					} else {
						if(Double.parseDouble(_totalValues[i])>0 && (Double.parseDouble(_totalValues[i])/_yMax)<0.015){//正数时图像放大
							_valueArray[i] =_yMax*0.015;
						}else if(Double.parseDouble(_totalValues[i])<0 && (Double.parseDouble(_totalValues[i])/_yMin)<0.015){//负数时图像放大
							_valueArray[i] =_yMin*0.015;
						}else {
							_valueArray[i] = Double.parseDouble(_totalValues[i]);
						}
						
					}
				}
				_yvalues.add(_valueArray);
			}
			String _unitStr = String.valueOf(_unitX[0]);
			final String _xAxisLabel = " " + _units[0];
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					barChart = ChartFactory.getBarChartView(ChartsActivity.this.getApplicationContext(), 
																chartUtil.buildBarDataset(_titles, _yvalues), 
																chartUtil.getMonthBarRenderer(_xValue,
																								_yMax, 
																								_yMin,
																								getResources().getColor(R.color.black),
																								getResources().getColor(R.color.torverel_orange)), 
																BarChart.Type.STACKED);
																vfCharts.addView(barChart);
				}
			});
	
		}	
		return barChart;
	}
	
	/**
	 * @Title: buildYearChart
	 * @Description: 绘制年数据图形
	 * @param totalData
	 * @return
	 * @throws Exception View
	 * @throws
	 */
	private View buildYearChart(String totalData) throws Exception{	
		// Parses the year chart string and posts a stacked bar chart using the year renderer.
		// Null, error and small values are handled as in buildTotalChart.
		List<double[]> _yvalues = new ArrayList<double[]>();
		Chart _totalChart = BankApp.dataServices._readCommonChatData(totalData);
		if(_totalChart == null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
				}
			});		
		}else if(_totalChart.errorDesc!=null && !_totalChart.errorDesc.equals("null")){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.TextToast(ChartsActivity.this, getResourceString(R.string.no_data), 1000);
				}
			});
		}else{
			String[] _totalValues = _totalChart.series.data;//纵坐标
			String[] _xValue = _totalChart.categories;//横坐标
			String[] _units = {_totalChart.name};
			String[] _titles = {_totalChart.series.name};
			double _yMax = _totalChart.series.max;
			double _yMin = _totalChart.series.min;
			String[] _unitX = _totalChart.units;
			if (_totalValues == null || _totalValues.length <= 0) {
				
			} else {
				double[] _valueArray = new double[_totalValues.length];
				for (int i = 0; i < _totalValues.length; i++) {
					if (_totalValues[i] == null || _totalValues[i].equals("")) {
						_valueArray[i] = Double.MAX_VALUE;
					} else {
						if(Double.parseDouble(_totalValues[i])>0 && (Double.parseDouble(_totalValues[i])/_yMax)<0.015){//正数时图像放大
							_valueArray[i] =_yMax*0.015;
						}else if(Double.parseDouble(_totalValues[i])<0 && (Double.parseDouble(_totalValues[i])/_yMin)<0.015){//负数时图像放大
							_valueArray[i] =_yMin*0.015;
						}else {
							_valueArray[i] = Double.parseDouble(_totalValues[i]);
						}
						
					}
				}
				_yvalues.add(_valueArray);
			}
			String _unitStr = String.valueOf(_unitX[0]);
			final String _xAxisLabel = " " + _units[0];
			
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					barCustomChart = ChartFactory.getBarChartView(ChartsActivity.this.getApplicationContext(), 
																chartUtil.buildBarDataset(_titles, _yvalues), 
																chartUtil.getYearBarRenderer(_xValue,
																								_yMax, 
																								_yMin,
																								getResources().getColor(R.color.black),
																								getResources().getColor(R.color.torverel_orange)), 
																BarChart.Type.STACKED);	
					vfCharts.addView(barCustomChart);
				}
			});
	
		}	
		// showAfterYearChart reads this returned field to decide whether the earlier year loaded.
		return barCustomChart;
	}
	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Mode 1 returns false, so flings never reach a detector and the date cannot be paged.
		if (BankApp.bgserver.nMode==1) {
			return false;//单机不可以左右滑动
		}
		// Only the detector of the first true flag sees the event. With all three false, as on the
		// total tab, the touch is consumed but ignored.
		if(isDayGlide){
			dayGestureDetector.onTouchEvent(event);
		}else if(isMonthGlide){
			monthGestureDetector.onTouchEvent(event);
		}else if(isYearGlide){
			yearGestureDetector.onTouchEvent(event);
		}

	    // Returning true claims the gesture from its down event, which the detectors need in order
	    // to receive the later move and up events of a fling.
	    return true;
	}
	
	
	/**
	 * Day detector: a leftward fling calls beforeDayDate, which moves one day forward, and a
	 * rightward fling calls nextDayDate, which moves one day back.
	 */
	private GestureDetector dayGestureDetector = new GestureDetector(new SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Logs both x positions and the horizontal speed of each fling through the imported
			// Log class.
			Log.d("bbb", ">>>>>>>" + e1.getX() + ">>>>" + e2.getX() + ">>>" + velocityX);
			
			// Both directions require more than FLING_MIN_DISTANCE of travel and more than
			// FLING_MIN_VELOCITY of speed. A fling that passes neither test changes nothing.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				 //向左
				beforeDayDate();
		    }	
			else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				//向右
				nextDayDate();
		    }

			return true;
		}
	});
	

	/**
	 * Month detector: a leftward fling goes to the following month through beforeMonthDate, a
	 * rightward fling to the previous month.
	 */
	private GestureDetector monthGestureDetector = new GestureDetector(new SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				 //向左
				beforeMonthDate();
		    }
			
			else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				//向右
				nextMonthDate();
				
		    }

			return true;
		}
	});
	

	/**
	 * Year detector: a leftward fling moves one year forward, a rightward fling one year back.
	 */
	private GestureDetector yearGestureDetector = new GestureDetector(new SimpleOnGestureListener(){
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY ) {
				 //向左
				beforeYearDate();
		    }
			else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				nextYearDate();
		    }

			return true;
		}
	});
	
	/**
	 * On the main thread it sets the left-push animations, clears the flipper and shows the
	 * spinner. A worker thread then waits SLEEP_TIME, posts a second clear, and loads the
	 * following day through showDayBeforChart.
	 */
	private void beforeDayDate() {		
		vfCharts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		vfCharts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// This clear is queued on the main thread before showDayBeforChart posts its new
				// chart, so it cannot remove that chart.
				runOnUiThread(new Runnable() {											
					@Override
					public void run() {										
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
					}
				});
				try {
					// Any exception from the date math, the fetch or the parse is only printed,
					// leaving the flipper empty.
					showDayBeforChart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	
	/**
	 * Mirrors beforeDayDate with right-push animations, loading the previous day through
	 * showDayAfterChart.
	 */
	private void nextDayDate() {
		vfCharts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
		vfCharts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
		 if(vfCharts.getChildCount() > 0){   
			 vfCharts.removeAllViews();
		 }
		 pbChartProgress.setVisibility(View.VISIBLE);
		 new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {											
						@Override
						public void run() {										
							vfCharts.removeAllViews();
							pbChartProgress.setVisibility(View.GONE);
						}
					});
					try {
						showDayAfterChart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.start();	
	}

	/**
	 * Same sequence as beforeDayDate, loading the following month through showMonthBeforChart.
	 */
	private void beforeMonthDate(){
		vfCharts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		vfCharts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {											
					@Override
					public void run() {										
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
					}
				});
				try {
					showMonthBeforChart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	
	/**
	 * Same sequence as nextDayDate, loading the previous month through showMonthAfterChart.
	 */
	private void nextMonthDate() {
		vfCharts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
		vfCharts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {											
					@Override
					public void run() {										
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
					}
				});
				try {
					showMonthAfterChart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Same sequence as beforeDayDate, loading the following year through showBeforYearChart.
	 */
	private void beforeYearDate(){
		vfCharts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		vfCharts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {											
					@Override
					public void run() {										
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
					}
				});
				try {
					showBeforYearChart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	
	/**
	 * Same sequence as nextDayDate, loading the previous year through showAfterYearChart.
	 */
	private void nextYearDate() {
		vfCharts.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
		vfCharts.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {											
					@Override
					public void run() {										
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
					}
				});
				try {
					showAfterYearChart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	/**
	 *  Day chart line before date
	* @Title: showDayBeforChart
	* 向前滑动日图表
	 */
	private View showDayBeforChart() throws Exception {		
		// Moves one day forward. A day past finalCalendar is undone and the current day is
		// reloaded, so a forward swipe on the creation day redraws the same chart.
		currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
		//不超过今天；超过则退回并重新加载当前日期的图表
		if(currentCalendar.getTimeInMillis()<=finalCalendar.getTimeInMillis()){
			 // Fetches and builds on this worker thread; only the final addView is posted to the
			 // main thread.
			 currentView = getDayView(AppConstant.DATEFORMAT.format(currentCalendar.getTime()));
		}else{
			currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
			currentView = getDayView(AppConstant.DATEFORMAT.format(currentCalendar.getTime()));
		}
		
		// The labels change only after the fetch and build have returned.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setShowDate(AppConstant.DAYDATEFORMAT_YY_MM_DD.format(currentCalendar.getTime()));
			}
		});
		return currentView;
	}
	/**
	 * @Title: showDayAfterChart
	 * @Description: 向后滑动日图表
	 * @return
	 * @throws Exception
	 */
	private View showDayAfterChart() throws Exception {
		// Moves one day back with no lower limit, and updates the labels before fetching.
		currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setShowDate(AppConstant.DAYDATEFORMAT_YY_MM_DD.format(currentCalendar.getTime()));
			}
		});
		currentView = getDayView(AppConstant.DATEFORMAT.format(currentCalendar.getTime()));
		return currentView;
	}
	
	/**
	 *  Month chart
	 *  @Title: showMonthBeforChart
	 *  向前滑动 滑动月图表
	 */
	private View showMonthBeforChart() throws Exception {
		// Saves the day of month so it can be put back, clamped, after moving to day 1 of the
		// following month.
		int getDay = currentCalendar.get(Calendar.DAY_OF_MONTH); 
		// Calendar.add clamps the day when the target month is shorter, so day 31 plus one month
		// lands on that month's last day. The next step sets day 1 regardless.
		currentCalendar.add(Calendar.MONTH, 1);
		// Day 1 is the comparison point, so a month counts as reachable as soon as its first day
		// is not after finalCalendar.
		currentCalendar.set(Calendar.DATE, 1);
		//比较之前的月与今天的月哪个最大
		if(finalCalendar.getTimeInMillis() >= currentCalendar.getTimeInMillis()){
			int maxDayOfMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Clamps the saved day to the new month's length: day 31 moving into a 30-day month
			// becomes 30.
			getDay = (maxDayOfMonth < getDay?maxDayOfMonth:getDay);
			// The month string is formatted while the calendar still sits on day 1.
			currentView = getMonthView(AppConstant.DATEFORMAT.format(currentCalendar.getTime()));
		}else{
			// A month whose first day is after finalCalendar is undone and the current month
			// reloaded. The saved day came from this same month, so it needs no clamp.
			currentCalendar.add(Calendar.MONTH, -1);
			currentView = getMonthView(AppConstant.DATEFORMAT.format(currentCalendar.getTime()));
		}
		currentCalendar.set(Calendar.DATE, getDay);
		// A restored day past finalCalendar is pulled back to finalCalendar's day. Being on day 20
		// and reaching the creation month, whose current day is 12, gives day 12.
		if(finalCalendar.getTimeInMillis()<currentCalendar.getTimeInMillis()){
			int day = finalCalendar.get(Calendar.DAY_OF_MONTH);
			currentCalendar.set(Calendar.DAY_OF_MONTH, day);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setShowDate(AppConstant.DAYDATEFORMAT_YY_MM_DD.format(currentCalendar.getTime()));
			}
		});
		return  currentView;
	}
	/**
	* @Title: showMonthAfterChart
	* @Description:向后滑动月图表
	* @return
	* @throws Exception
	 */
	private View showMonthAfterChart() throws Exception {
		// Saves the day, steps one month back and clamps the day to that month's length, so day 31
		// moving into a 30-day month becomes 30.
		int getDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
		currentCalendar.add(Calendar.MONTH, -1);
		int maxDayOfMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
		getDay = (maxDayOfMonth < getDay?maxDayOfMonth:getDay);
		// The month string is taken on day 1, then the clamped day is restored for the labels.
		// Going back needs no upper bound.
		currentCalendar.set(Calendar.DATE, 1);
		currentView = getMonthView(AppConstant.DATEFORMAT.format(currentCalendar.getTime()));
		currentCalendar.set(Calendar.DATE, getDay);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setShowDate(AppConstant.DAYDATEFORMAT_YY_MM_DD.format(currentCalendar.getTime()));
			}
		});
		return currentView;
	}

	/**
	 * @Title: showBeforYearChart
	 * @Description: 向前滑动年图表
	 * @return
	 * @throws Exception
	 */
	private View showBeforYearChart() throws Exception {
		// Moves one year forward. A year after finalCalendar's year is undone and the current year
		// reloaded.
		currentCalendar.add(Calendar.YEAR, 1);
		// Compares year fields only, so finalCalendar's year is reachable even when the same month
		// and day in it lie later.
		if(currentCalendar.get(Calendar.YEAR) <= finalCalendar.get(Calendar.YEAR)){
			currentView = getPlantYearChartView(AppConstant.YEAR_FORMAT.format(currentCalendar.getTime()));
		}else{
			currentCalendar.add(Calendar.YEAR, -1);
			currentView = getPlantYearChartView(AppConstant.YEAR_FORMAT.format(currentCalendar.getTime()));
		}
		// Inside finalCalendar's year, a date past it is pulled back to finalCalendar's month and
		// day. Month 10 day 5 moved into a creation year whose date is month 3 day 12 becomes
		// month 3 day 12.
		if(finalCalendar.getTimeInMillis() < currentCalendar.getTimeInMillis()){
			int day = finalCalendar.get(Calendar.DAY_OF_MONTH);
			int month = finalCalendar.get(Calendar.MONTH);
			currentCalendar.set(Calendar.DAY_OF_MONTH, day);
			currentCalendar.set(Calendar.MONTH, month);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setShowDate(AppConstant.DAYDATEFORMAT_YY_MM_DD.format(currentCalendar.getTime()));
			}
		});
		return currentView;
	}
	
	/**
	 * @Title: showAfterYearChart
	 * @Description:向后滑动年图表
	 * @return
	 * @throws Exception
	 */
	private View showAfterYearChart() throws Exception {
		// Moves one year back and loads it. When the returned view is null or the load throws, the
		// year is moved forward again and reloaded.
		currentCalendar.add(Calendar.YEAR, -1);
		try {
			currentView = getPlantYearChartView(AppConstant.YEAR_FORMAT.format(currentCalendar.getTime()));
			// Only a non-null view updates the labels here, using MONTHFORMAT. The test sees
			// barCustomChart as it was when buildYearChart returned, before the posted assignment
			// ran.
			if(null != currentView) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setShowDate(AppConstant.MONTHFORMAT.format(currentCalendar.getTime()));
					}
				});
			}else{
				currentCalendar.add(Calendar.YEAR, 1);
				currentView = getPlantYearChartView(AppConstant.YEAR_FORMAT.format(currentCalendar.getTime()));
			}
		} catch (Exception e) {
			currentCalendar.add(Calendar.YEAR, 1);
			currentView = getPlantYearChartView(AppConstant.YEAR_FORMAT.format(currentCalendar.getTime()));
		}
		return currentView;
	}


	/**
	 * @Title: getMonthView
	 * @Description: 加载月chart 并返回
	 * @param year_and_month_str
	 * @return View
	 * @throws
	 */
	private View  getMonthView(String year_and_month_str) throws Exception{
		// Fetches from the given month string to that month's last day, as computed by
		// DateTimeUtil, then builds the chart on the calling thread.
		String last_day_of_month = DateTimeUtil.getLastDayOfMonth(year_and_month_str);
			return buildMonthChart(BankApp.bgserver.GetDevCurveMonth(year_and_month_str, last_day_of_month));
	}
	
	
	/**
	 * @Title: getPlantYearChartView
	 * @Description: 获取当前电站的今年已经过去月份中数据
	 * @param year_str
	 * @return 
	 */
	@SuppressWarnings("static-access")
	public View getPlantYearChartView(String year_str) throws Exception{
		// Requests months 01 through 12 by appending them to the year string.
		return buildYearChart(BankApp.bgserver.GetDevCurveYear(year_str+"01",year_str+"12"));
		
    }
	 
	
	/**
	 * @Title: getDayView
	 * @Description:  加载日图表 
	 * @param  showDateStr日  
	 * @return View 
	 * @throws
	 */
	@SuppressWarnings("static-access")
	private View getDayView(String showDateStr) throws Exception{
			// The start of the range is the date followed by a 0 and DAY_CHART_START_TIME; the end
			// is the date followed by DAY_CHART_END_TIME.
			return buildDayChart(BankApp.bgserver.GetDevCurveDay(showDateStr+"0"+AppConstant.DAY_CHART_START_TIME,showDateStr+AppConstant.DAY_CHART_END_TIME));
	}

	/**
	 * @Title: setShowDate
	 * @Description:  在图表上显示当前日期
	 * @param mydate 
	 */
	private void setShowDate(String mydate)
	{
		// Splits on "-" and writes the first three parts to the year, month and day labels in that
		// order. Extra parts are ignored, and a string with fewer parts leaves the remaining
		// labels unchanged.
		String[] dateParts = mydate.split("-");//输入日期
		for(int i =0; i < dateParts.length; i++)
		{	    			
			if(i == 0){
				this.tvYear.setText(dateParts[0]);
			}
			else if(i == 1)
				this.tvMonth.setText(dateParts[1]);
			else if(i == 2)
				this.tvDay.setText(dateParts[2]);

		}
	}
	/**
	 * btnDay effect 
	* @Title: btnDayEffect
	* @Description:按钮日效果
	* @return void
	* @throws
	 */
	private void btnDayEffect(){
		// Makes the day detector the one onTouchEvent uses, then styles the day tab as selected
		// and the other three as not.
		isDayGlide = true;
		isMonthGlide = false;
		isYearGlide = false;
		this.btnMonth.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnYear.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnTotal.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnDay.setBackgroundResource(R.drawable.btn_date_press);
		
		this.tvTitleDay.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
		this.ivSplitDay.setImageResource(R.drawable.date_split_press);
		this.tvDay.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
		
		this.tvTitleMonth.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitMonth.setImageResource(R.drawable.iv_date_split_press);
		this.tvMonth.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleYear.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitYear.setImageResource(R.drawable.iv_date_split_press);
		this.tvYear.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleTotal.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitTotal.setImageResource(R.drawable.iv_date_split_press);
		this.tvTotal.setTextColor(getResources().getColor(R.color.description_txt_color));
	}
	
	
	/**
	 * @Title: clickBtnDayRemote
	 * @Description: 日图标，日呈现方式的选择
	 */
	@SuppressLint("ResourceAsColor") 
	private void clickBtnDayRemote(){	
		// Called on the main thread from onClick, myHandler or initData. Mode 1 draws at once from
		// bgserver arrays; modes 2 and 3 fetch on a worker thread using the date captured just
		// below.
		btnDayEffect();
		
		//获取当前时间
		final String currentDate = AppConstant.DATEFORMAT.format(currentCalendar.getTime());
		
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		if (BankApp.bgserver.nMode==1) {
		   
			// The mode 1 day chart has 96 points, with y values from row 1 of nTodayPowerChart and
			// x labels from ChartsUtil.getLocalTimeOfDay.
			final   double[] yvalues=new double[96];
			double[] xvalues=new double[96];
			for(int i=0;i<yvalues.length;i++){
				xvalues[i]=BankApp.bgserver.nTodayPowerChart[0][i];
				yvalues[i]=BankApp.bgserver.nTodayPowerChart[1][i];
			}
			final String[] localtimeofday=ChartsUtil.getLocalTimeOfDay();
			// Sorting a copy finds the maximum without reordering the plotted values.
			double[] yValuestemp=Arrays.copyOf(yvalues, yvalues.length);
			Arrays.sort(yValuestemp);
			// Taken before the trailing-gap pass below, which would otherwise make
			// Double.MAX_VALUE the maximum.
			final double maxvalue=yValuestemp[yValuestemp.length-1];
			boolean isfirstnozeros=true;//是否仍在末尾的无功率区段
			//从后向前，把末尾的非正值设为不绘制
			for(int i=yvalues.length-1;i>=0&&isfirstnozeros;i--){
				// Walking back from the last point, each non-positive value becomes
				// Double.MAX_VALUE until the first positive one. Values ending 5, 0, 0 keep the 5
				// and turn the two zeros into gaps, while zeros before the 5 stay plotted. An
				// all-zero day becomes all gaps.
				if(yvalues[i]<=0){
					yvalues[i]=Double.MAX_VALUE;
				}else{
					isfirstnozeros=false;
				}
			} 
				
			
			// Already on the main thread, so this runs at once. The y range is 0 to max + max/4 +
			// 10: a peak of 400 gives 510, and a day with no power gives 10.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				
					Context context=ChartsActivity.this.getApplicationContext();
					//获取值数组，转换为dataset
					XYMultipleSeriesDataset xyseriesdataset=chartUtil.buildBarDataset_new(getString(R.string.power_string)+"[W]",yvalues);
					//获取渲染器
					XYMultipleSeriesRenderer renderer=ChartsActivity.this.chartUtil.a_getDayDateRenderer_new_local(
							localtimeofday, 
							maxvalue+maxvalue/4+10, 
							0, 
						getResources().getColor(R.color.torverel_orange),
						getResources().getColor(R.color.description_txt_color),
						getResources().getColor(R.color.description_txt_color));
					// setXLabels(0) turns off the renderer's numeric x labels.
					renderer.setXLabels(0);
					// A cubic line with smoothness 0.5 curves between the points.
					lineChart=ChartFactory.getCubeLineChartView(context, xyseriesdataset, renderer, 0.5f);
					// On a null view the spinner stays and only an error toast appears.
					if (lineChart != null) {
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
						vfCharts.addView(lineChart);
					}else{
					
						
						ToastUtil.TextToast(ChartsActivity.this,  getString(R.string.chart_error), 1000);
					}
					
				}
			});
		}
		if (BankApp.bgserver.nMode==2||BankApp.bgserver.nMode==3) {
			// Remote day load: fetch off the main thread, post the clear, then build.
			Thread dayDateChartThread=new Thread(){
				@Override
				public void run() {

					// A failed fetch leaves totalData null, and the build still runs with it.
					String totalData = null;
					try{
						 totalData= BankApp.bgserver.GetDevCurveDay(currentDate+"0"+AppConstant.DAY_CHART_START_TIME,currentDate+AppConstant.DAY_CHART_END_TIME) ;	
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The clear is posted to the main thread before buildDayChart posts its
					// addView, so the new chart is added after the old views are removed.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							vfCharts.removeAllViews();
							pbChartProgress.setVisibility(View.GONE);
						}
					});
					try {
						buildDayChart(totalData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			dayDateChartThread.start();
		}

	}
	
	/**
	 * btnMonth Effect
	* @Title: btnMonthEffect
	* @Description: 按钮月效果
	* @return void
	* @throws
	 */
	private void btnMonthEffect(){
		isDayGlide = false;
		isMonthGlide = true;
		isYearGlide = false;
		this.btnDay.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnYear.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnTotal.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnMonth.setBackgroundResource(R.drawable.btn_date_press);
		
		this.tvTitleDay.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitDay.setImageResource(R.drawable.iv_date_split_press);
		this.tvDay.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleMonth.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
		this.ivSplitMonth.setImageResource(R.drawable.date_split_press);
		this.tvMonth.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
		
		this.tvTitleYear.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitYear.setImageResource(R.drawable.iv_date_split_press);
		this.tvYear.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleTotal.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitTotal.setImageResource(R.drawable.iv_date_split_press);
		this.tvTotal.setTextColor(getResources().getColor(R.color.description_txt_color));
	}
	/**
	 * 
	 * @Title: clickBtnMonthRemote
	 * @Description:  月图表电站，月呈现方式的选择
	 * @return void
	 * @throws
	 */
	private void clickBtnMonthRemote(){
		// Clears the flipper and shows the spinner, then draws the month from nEn30 in mode 1, or
		// fetches it on a worker thread in modes 2 and 3.
		btnMonthEffect();
		
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		 
		//月图表时获取当前的天数 可以用于判断是否溢出数字月
		int getDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
		//弄成1号
		currentCalendar.set(Calendar.DATE, 1);
		// Formats the calendar on day 1 of its month and restores the original day right after, so
		// only the fetched string sees day 1.
		final String year_and_month_str =  AppConstant.DATEFORMAT.format(currentCalendar.getTime());
		//再给回去
		currentCalendar.set(Calendar.DATE, getDay);
		pbChartProgress.setVisibility(View.VISIBLE);
		if (BankApp.bgserver.nMode==1) {
			// The bar count comes from ChartsUtil.getMonthChartDaysNum. Row 0 of nEn30 gives the x
			// labels as whole numbers and row 1 gives the values.
			final String[] xValues=new String[ChartsUtil.getMonthChartDaysNum()];
			final double[] yValues=new double[ChartsUtil.getMonthChartDaysNum()];
			for(int i=0;i<yValues.length;i++){
				xValues[i]=String.valueOf((int)BankApp.bgserver.nEn30[0][i]);	
				yValues[i]=BankApp.bgserver.nEn30[1][i];
			}
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context context=ChartsActivity.this.getApplicationContext();
					//获取值数组，转换为dataset
					XYMultipleSeriesDataset xyseriesdataset=chartUtil.buildBarDataset_new(getString(R.string.energy_string)+"[kWh]",yValues);
					// The maximum is found by sorting yValues in place, after the dataset has been
					// built from it.
					double maxvalue=0;
					Arrays.sort(yValues);
					maxvalue=yValues[yValues.length-1];
					//获取渲染器
					XYMultipleSeriesRenderer renderer=ChartsActivity.this.chartUtil.a_getMonthBarRenderer(
							xValues,
							maxvalue+maxvalue/4, 
							0, 
							getResources().getColor(R.color.description_txt_color),
							getResources().getColor(R.color.torverel_orange),
							getResources().getColor(R.color.description_txt_color));
					// The y range here is 0 to max + max/4, with no +10: a largest day of 40 gives
					// 50. setXLabels(0) turns off the numeric x labels.
					renderer.setXLabels(0);
					barChart=ChartFactory.getBarChartView(context, xyseriesdataset, renderer, BarChart.Type.STACKED);
					if (barChart != null) {
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
						vfCharts.addView(barChart);
					}else{
						
						ToastUtil.TextToast(ChartsActivity.this,  getString(R.string.chart_error), 1000);
					}
					
				}
			}
);
		}
		
		if (BankApp.bgserver.nMode==2 || BankApp.bgserver.nMode==3) {
			Thread monthDatechartThread=new Thread(){
				@Override
				public void run() {

					// The worker computes the month's last day, fetches, posts the clear and then
					// builds, in the same order as the remote day load.
					String last_day_of_month = DateTimeUtil.getLastDayOfMonth(year_and_month_str);
				
					String totalData=null;
					try {
						totalData=BankApp.bgserver.GetDevCurveMonth(year_and_month_str, last_day_of_month);
					} catch (Exception e) {
						e.printStackTrace();
					}
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							vfCharts.removeAllViews();
							pbChartProgress.setVisibility(View.GONE);
						}
					});
					try {
						buildMonthChart(totalData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			monthDatechartThread.start();
		}


	}
	
	
	/**
	 * btnYear effect
	* @Title: btnYearEffect
	* @return void
	* @throws
	 */
	private void btnYearEffect(){
		isDayGlide = false;
		isMonthGlide = false;
		isYearGlide = true;
		this.btnDay.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnMonth.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnTotal.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnYear.setBackgroundResource(R.drawable.btn_date_press);
		
		this.tvTitleDay.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitDay.setImageResource(R.drawable.iv_date_split_press);
		this.tvDay.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleMonth.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitMonth.setImageResource(R.drawable.iv_date_split_press);
		this.tvMonth.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleYear.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
		this.ivSplitYear.setImageResource(R.drawable.date_split_press);
		this.tvYear.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
		
		this.tvTitleTotal.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitTotal.setImageResource(R.drawable.iv_date_split_press);
		this.tvTotal.setTextColor(getResources().getColor(R.color.description_txt_color));
	}
	
	/**
	 * @Title: clickBtnYearRemote
	 * @Description: 电站按年呈现的数据图形 
	 */
	private void clickBtnYearRemote(){
		btnYearEffect();
		
		// Only the year is used, and it is fixed before the worker starts, so later swipes do not
		// change what this load fetches.
		final String year = AppConstant.YEAR_FORMAT.format(currentCalendar.getTime());	
		
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		
		if (BankApp.bgserver.nMode==1) {
			// Mode 1 uses the 12 values in row 1 of nEn12, with month labels from
			// ChartsUtil.getMonthOfYear.
			double[] xvalues=new double[12];
			double[] yvalues=new double[12];
			for(int i=0;i<yvalues.length;i++){
				xvalues[i]=BankApp.bgserver.nEn12[0][i];
				yvalues[i]=BankApp.bgserver.nEn12[1][i];
			}
			final String[] localtimeofyear=ChartsUtil.getMonthOfYear();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context context=ChartsActivity.this.getApplicationContext();
					//获取值数组，转换为dataset
					XYMultipleSeriesDataset xyseriesdataset=chartUtil.buildBarDataset_new(getString(R.string.energy_string)+"[kWh]",yvalues);

					double maxvalue=0;
					// The y range is 0 to max + max/4 + 10: a best month of 800 gives 1010.
					Arrays.sort(yvalues);
					maxvalue=yvalues[yvalues.length-1];
					//获取渲染器
					XYMultipleSeriesRenderer renderer=ChartsActivity.this.chartUtil.a_getYearBarRenderer(
							localtimeofyear, 
							maxvalue+maxvalue/4+10, 
							0, 
							getResources().getColor(R.color.description_txt_color),
							getResources().getColor(R.color.torverel_orange),
							getResources().getColor(R.color.description_txt_color));
					renderer.setXLabels(0);
					barCustomChart=ChartFactory.getBarChartView(ChartsActivity.this.getApplicationContext(), xyseriesdataset, renderer, BarChart.Type.STACKED);
					if (barCustomChart != null) {
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
						vfCharts.addView(barCustomChart);
					}else{
						
						ToastUtil.TextToast(ChartsActivity.this,  getString(R.string.chart_error), 1000);
					}
					
				}
			});
		}
		
		if (BankApp.bgserver.nMode==2 || BankApp.bgserver.nMode==3) {
			Thread plantYearMMChartThread=new Thread(){
				@Override
				public void run() {

					// The URL and key are only written to standard output; the data comes from
					// GetDevCurveYear for months 01 to 12 of the year.
					String yearChartUrl = URLString.PlantYearMMChart(pid, year+"01", year+"12", "column");
					final String yearKey = "PlantYearMMChart" + pid + year + "01" + year + "12" + BankApp.DATA_LAN;
					System.out.println("eeeee,"+yearChartUrl+",,,,"+yearKey);
					String totalData=null;
					try {
						totalData=BankApp.bgserver.GetDevCurveYear(year+"01", year+"12");
						System.out.println("eeeee"+totalData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							vfCharts.removeAllViews();
							pbChartProgress.setVisibility(View.GONE);
						}
					});
					try {
						buildYearChart(totalData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			plantYearMMChartThread.start();
			
		}


	}
	
	/**
	 * btnTotal effect
	* @Title: btnTotalEffect
	* @return void
	* @throws
	 */
	private void btnTotalEffect(){
		// Only restyles the tabs; clickBtnTotalRemote clears the glide flags itself.
		this.btnDay.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnMonth.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnYear.setBackgroundResource(R.drawable.btn_date_selector);
		this.btnTotal.setBackgroundResource(R.drawable.btn_date_press);
		
		this.tvTitleDay.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitDay.setImageResource(R.drawable.iv_date_split_press);
		this.tvDay.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleMonth.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitMonth.setImageResource(R.drawable.iv_date_split_press);
		this.tvMonth.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleYear.setTextColor(getResources().getColor(R.color.description_txt_color));
		this.ivSplitYear.setImageResource(R.drawable.iv_date_split_press);
		this.tvYear.setTextColor(getResources().getColor(R.color.description_txt_color));
		
		this.tvTitleTotal.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
		this.ivSplitTotal.setImageResource(R.drawable.date_split_press);
		this.tvTotal.setTextColor(getResources().getColor(R.color.tab_txt_focus_color));
	}
	
	/**
	 * @Title: clickBtnTotalRemote
	 * @Description: 电站按在总共呈现的数据图形
	 */
	private void clickBtnTotalRemote(){
		btnTotalEffect();
		
		// With all three flags false, onTouchEvent passes flings to no detector, so the total
		// chart cannot be paged.
		isDayGlide = false;
		isMonthGlide = false;
		isYearGlide = false;
		
		if(vfCharts.getChildCount() > 0){   
			vfCharts.removeAllViews();
		}
		pbChartProgress.setVisibility(View.VISIBLE);
		
		if (BankApp.bgserver.nMode==1) {
			// Mode 1 uses five values from row 1 of nEn5, with labels from ChartsUtil.getYear, and
			// a y range of max + max/4 + 10.
			double[] xvalues=new double[5];
			double[] yvalues=new double[5];
			for(int i=0;i<yvalues.length;i++){
				xvalues[i]=BankApp.bgserver.nEn5[0][i];
				yvalues[i]=BankApp.bgserver.nEn5[1][i];
			}
			final String[] localyear=ChartsUtil.getYear();
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context context=ChartsActivity.this.getApplicationContext();
					//获取值数组，转换为dataset
					XYMultipleSeriesDataset xyseriesdataset=chartUtil.buildBarDataset_new(getString(R.string.energy_string)+"[kWh]", yvalues);

					double maxvalue=0;
					Arrays.sort(yvalues);
					maxvalue=yvalues[yvalues.length-1];
					//获取渲染器
					XYMultipleSeriesRenderer renderer=ChartsActivity.this.chartUtil.a_getTotalBarRenderer(
							localyear,
							maxvalue+maxvalue/4+10, 
							0, 
							getResources().getColor(R.color.description_txt_color),
							getResources().getColor(R.color.torverel_orange),
							getResources().getColor(R.color.description_txt_color));
					renderer.setXLabels(0);
					lineTotalChart=ChartFactory.getBarChartView(ChartsActivity.this.getApplicationContext(), xyseriesdataset, renderer, BarChart.Type.STACKED);
					if (lineTotalChart != null) {
						vfCharts.removeAllViews();
						pbChartProgress.setVisibility(View.GONE);
						vfCharts.addView(lineTotalChart);
					}else{
						
						ToastUtil.TextToast(ChartsActivity.this,  getString(R.string.chart_error), 1000);
					}
					
				}
			});
		}
		
		if (BankApp.bgserver.nMode==2 || BankApp.bgserver.nMode==3) {
			Thread plantYearChartThread=new Thread(){
				@Override
				public void run() {

					// As in the year load, the URL and key only go to standard output;
					// GetDevCurveTotal takes no range.
					String totalChartUrl = URLString.PlantYearChart(pid, "line");
					final String totalChartKey = "PlantYearChart" + pid + BankApp.DATA_LAN;
					String totalData=null;
					try {
						totalData=BankApp.bgserver.GetDevCurveTotal();
						System.out.println("ccccc"+totalData);
						System.out.println("ccccc,"+totalChartUrl+",,,,"+totalChartKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							vfCharts.removeAllViews();
							pbChartProgress.setVisibility(View.GONE);
						}
					});
					try {
						buildTotalChart(totalData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			plantYearChartThread.start();
			
		}

	}
	
	/**
	 * @Title: clickBtnDatePickerRemote
	 * @Description:  日期按键处理逻辑
	 */
	private void clickBtnDatePickerRemote(){
		// DialogUtil shows the picker, and the listener below runs on the main thread once a date
		// is set.
		new DialogUtil().showDatePickerDialog(ChartsActivity.this,new
				DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Picking a date always switches to the day tab, whatever tab was active.
				btnDayEffect();
				
				if(vfCharts.getChildCount() > 0){   
					vfCharts.removeAllViews();
				}
				pbChartProgress.setVisibility(View.VISIBLE);
				
				// monthOfYear counts from 0, hence the +1. Month and day are padded to two digits,
				// so month index 2 and day 5 give 03 and 05 after the year.
				String tm = String.valueOf(monthOfYear + 1);
				String td = String.valueOf(dayOfMonth);
				final String showDateStr= year + (tm.length() == 1?"0"  +tm:tm) + (td.length() == 1?"0"+ td:td);
				// set changes the year, month and day but keeps the calendar's time fields.
				currentCalendar.set(year, monthOfYear, dayOfMonth);
				setShowDate(AppConstant.DAYDATEFORMAT_YY_MM_DD.format(currentCalendar.getTime()));
				// Only getDayView runs on the worker. buildDayChart both hides the spinner and
				// adds the chart, since this path has no separate clear step.
				new Thread() {
					@Override
					public void run() {	
						try {
							getDayView(showDateStr);
						} catch (Exception e) {		
							e.printStackTrace();
						}
					}
				}.start();		
			}
		});
	}
}
