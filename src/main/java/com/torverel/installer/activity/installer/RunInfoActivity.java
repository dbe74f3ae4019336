/*
 * Shows an inverter's running data as a two-column list of labels and values, read through
 * Bgservice. onCreate fills 21 rows with labels and blank values and starts VersionReadThread to
 * fetch four version strings into static fields. It also starts ReadThread behind a progress
 * dialog, and each refresh click starts ReadThread again. ReadThread stores the data block in rbuf
 * and posts message 0, and the handler then rebuilds the rows on the UI thread through getValue,
 * which decodes big-endian words from rbuf and uses devtype and getrunst to turn codes into text.
 * Message 88, posted at the end of each ReadThread run, dismisses the dialog.
 */
package com.torverel.installer.activity.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class RunInfoActivity extends Activity {
	private static final String TAG = "RunInfoActivity";

	private TextView  tvDiscoverMore;
	private final String raw_user_name = "user_name";
	private final String raw_user_id = "user_id";
	/**
	 * Latest data block from Bgservice.readdata, written by ReadThread and decoded by getValue on
	 * the UI thread; it is null before any read and after a read that returns null, and getValue
	 * then yields "0" for every row.
	 */
	byte[] rbuf = null;
	ProgressDialog pd = null;
	private Button btnBack;
	private TextView tvHead;

	/**
	 * Row labels indexed by row number; only indices 0 to 20 become rows, and index 0 keeps its
	 * blank label.
	 */
	private String[] user_name_array = {"  ","  ","  ","  ","  ","  ","  ","  ","  ","  ",
										"  ","  ","  ","  ","  ","  ","  ","  ","  ","  ",
										"  ","  ","  ","  "," "};// textview的标题
	private SimpleAdapter mSchedule;
	private ArrayList<HashMap<String, String>> mylistArray;
	private ListView listView1;
	private Handler mHandler = null;
	/**
	 * Index of the last row in mylistArray; the handler removes rows from this index down to 0, so
	 * it must equal the list size minus one (20 for 21 rows, 18 after two rows are dropped).
	 */
	private int shownum = 0;
	
	/**
	 * Holds device fields that devtype and getValue write and that the handler reads to decide
	 * whether to drop rows.
	 */
	private MainActivity mymain = new MainActivity();
	private Button bRefresh = null; 
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.title);
		tvHead = (TextView) findViewById(R.id.tvHead);
		 
		
		tvHead.setText(getString(R.string.run_info));		
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		 
		 
		
		// Started before mHandler is assigned; this thread never touches mHandler and only fills
		// the static version strings.
		VersionReadThread versionReadThread = new VersionReadThread();
		versionReadThread.start();
		
		
		
		
		
		
		
		
		
		
		// 先初始化一个简单的adapter		 
		listView1 = (ListView) findViewById(R.id.listView1);
		mylistArray = new ArrayList<HashMap<String, String>>();	
		user_name_array[1] = getString(R.string.YX_XBLX);
		user_name_array[2] = getString(R.string.YX_DQGL);
		user_name_array[3] = getString(R.string.YX_RFDL);
		user_name_array[4] = getString(R.string.YX_ZFDL);
		user_name_array[5] = getString(R.string.YX_GZZT);
		user_name_array[6] = getString(R.string.YX_ZZLGL);		
		user_name_array[7] = getString(R.string.YX_PV1V);
		user_name_array[8] = getString(R.string.YX_PV1I);		
		user_name_array[9] = getString(R.string.YX_PV2V);
		user_name_array[10] = getString(R.string.YX_PV2I);				
		user_name_array[11] = getString(R.string.YX_DWDY);
		user_name_array[12] = getString(R.string.YX_DWDL);
		user_name_array[13] = getString(R.string.YX_DWPL);
		user_name_array[14] = getString(R.string.YX_JNWD);
		
		user_name_array[15] = getString(R.string.YX_RYXSJ);
		user_name_array[16] = getString(R.string.YX_ZYXSJ);
		
		user_name_array[17] = getString(R.string.YX_WFSFW);
		user_name_array[18] = getString(R.string.YX_MDSPFW);
		user_name_array[19] = getString(R.string.YX_SDSPFW);
		user_name_array[20] = "G2-LCD";
		
		// Row i shows label i; every value stays blank until the first message 0 replaces all
		// rows.
		for (int i = 0; i < 21; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(raw_user_name, user_name_array[i]);
			map.put(raw_user_id, " ");
			mylistArray.add(map);
		}
		
		shownum = 20;//防止未修改前的原始参数出现在修改以后
		
		mSchedule = new SimpleAdapter(this, 
				mylistArray, 
				R.layout.titlelist, 
				new String[] {
						raw_user_name, 
						raw_user_id
						}, 
				new int[] {
						R.id.user_name, 
						R.id.user_id 
						});
		listView1.setAdapter(mSchedule);		
		
		
		bRefresh = (Button) findViewById(R.id.button1);
		bRefresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Each click opens a cancelable indeterminate dialog and starts a new ReadThread,
				// whose final message 88 closes it.
				pd = ProgressDialog.show(RunInfoActivity.this, getString(R.string.run_info), getString(R.string.loading), true, true);
				ReadThread mThread = new ReadThread();
				mThread.start();
			}
			
		});
		
		
		// Created on the main thread in onCreate, so messages from the worker threads are handled
		// on the UI thread, where the adapter's list may be changed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0)// 显示数据
				{  
					// Removes from the last index downward so that lower indices stay valid during
					// removal; with shownum 20 this clears all 21 rows.
					for (int i = shownum; i >= 0; i--) {
						mylistArray.remove(i);
					}					
					// getValue(1) calls devtype, which sets mymain.nDevTypex before the check
					// below reads it in the same pass.
					for (int i = 0; i < 21; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(raw_user_name, user_name_array[i]);						
						String tempv = getValue(i);
						Log.v("参数", i+".."+tempv);
						map.put(raw_user_id, tempv);
						mylistArray.add(i, map);						
					}	
					
					// Types 2 and 3 drop rows 10 and 9 (labels YX_PV2I and YX_PV2V); 10 is removed
					// first so the row at index 9 has not shifted, leaving 19 rows and shownum 18.
					if(mymain.nDevTypex == 2 || mymain.nDevTypex == 3){
						mylistArray.remove(10);
						mylistArray.remove(9);							
						shownum = 18;										
					}else{	
						shownum = 20;		
					}
					mSchedule.notifyDataSetChanged();

				}			
				if(msg.what == 1){
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();					
				}
				if(msg.what == 10){//提示何时没获取到数据
					Toast.makeText(RunInfoActivity.this, R.string.timed_out, 1000).show();
				}
				
				// Posted at the end of each ReadThread run, after both read loops or after a
				// caught exception, so the dialog opened for that run is closed.
				if(msg.what == 88){
					if(pd!=null){
						pd.dismiss();
						pd = null;
					}
				}				

			};
		};

		
		
		
		// Placed after mHandler is assigned because ReadThread posts its messages to it.
		pd = ProgressDialog.show(RunInfoActivity.this, getString(R.string.run_info), getString(R.string.loading), true, true);
		ReadThread mThread = new ReadThread();
		mThread.start();
		
		
		tvDiscoverMore = (TextView) findViewById(R.id.tvDiscoverMore);
		tvDiscoverMore.setVisibility(View.GONE);
	}

	/**
	 * Worker that loads the data block, posts message 0 on success, then rereads the version
	 * strings and finally posts 88.
	 */
	public class ReadThread extends Thread {
		@Override
		public void run() {
			int readAttempts = 0;
			try {			 
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
	
				// Up to three reads with no pause between them; if all three return null, no
				// message 0 is sent and the list keeps its previous values.
				while (readAttempts < 3) {
					rbuf = Bgservice.readdata(4, 4999, 115);
					readAttempts++;	
					if (rbuf != null) {
						Message msg = new Message();
						msg.what = 0;
						// Message 0 is posted before the version read below. The WIFI/MDSP/SDSP
						// rows shown for it therefore use strings already stored by VersionReadThread or by an
						// earlier refresh.
						mHandler.sendMessage(msg);
						break;
					}					
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
				
				String retStr = "";				
				int versionAttempts = 0;
				byte[] pStr = new byte[30];
				// Up to four version reads; each field is copied until a zero byte or 30 bytes,
				// and lLen counts the bytes before the zero. Example: bytes 'V','1',0 at offsets
				// 11 to 13 give lLen 2 and the string "V1".
				while ((versionAttempts < 4)) {
					versionRbuf = Bgservice.readwifidata(4, 2580, 91);// 装置信息
					versionAttempts++;
					if (versionRbuf != null) {
						int lLen = 0;						
						for (int i = 0; i < 30; i++) {
							pStr[i] = versionRbuf[i+11];
							if (versionRbuf[i+11] == 0) {
								break;
							}
							lLen++;
						}
						try {
							retStr = new String(pStr, 0, lLen, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// Static field shared with getValue and with VersionReadThread, which
						// writes the same field.
						wifisRet = retStr;	
						
						lLen = 0;
						byte[] pStr1 = new byte[30];
						for (int i = 0; i < 30; i++) {
							pStr1[i] = versionRbuf[i+41];
							if (versionRbuf[i+41] == 0) {
								break;
							}
							lLen++;
						}
						try {
							retStr = new String(pStr1, 0, lLen, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						MDSPsRet = retStr;		
						
						lLen = 0;
						byte[] pStr2 = new byte[30];
						for (int i = 0; i < 30; i++) {
							pStr2[i] = versionRbuf[i+71];
							if (versionRbuf[i+71] == 0) {
								break;
							}
							lLen++;
						}
						try {
							retStr = new String(pStr2, 0, lLen, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						SDSPsRet = retStr;	
						
						lLen = 0;
						byte[] pStr3 = new byte[30];
						for (int i = 0; i < 30; i++) {
							pStr3[i] = versionRbuf[i+101];
							if (versionRbuf[i+101] == 0) {
								break;
							}
							lLen++;
						}
						try {
							retStr = new String(pStr3, 0, lLen, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						String G2LCDString1 = retStr;	
						Log.v(TAG, wifisRet+","+MDSPsRet+","+SDSPsRet+","+G2LCDString1+",1111");
						break;
						
					}
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			} catch (Exception e) {
				 e.printStackTrace();
			}
			
			
			Message msg = new Message();
			msg.what = 88;
			mHandler.sendMessage(msg);	
			 
		}
	}
	
	
	










	
	@Override
	public void onResume(){
		super.onResume();
		 
	}
	
	 
	 
	 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 
	}
	
	
	/**
	 * 设备类型显示需要使用两个参数 nDevType nDevTypex （1,2,3）
	 * 
	 * @param devtype 设备类型
	 */
	public String devtype(int devtype) {
		// Writes the raw code to mymain.nDevType and resets nDevTypex to 1 before the switch, so
		// any code without its own assignment leaves nDevTypex at 1.
		String retvalue = "";
		mymain.nDevType = devtype;
		mymain.nDevTypex = 1;// 定义nDevTypex
		switch (devtype) {
			case 178:// 0XB2=SG5KTL-M
				retvalue = "SG5KTL-M";
				break;
			case 179:// 0XB3=SG2KTL
				retvalue = "SG2KTL";
				break;
			case 180:// 0XB4=SG3KTL-M
				retvalue = "SG3KTL-M";
				break;
			case 181:// 0XB5=SG4KTL-M
				retvalue = "SG4KTL-M";
				break;							
			case 119: //SG4.2KTL-D
				retvalue = "SG4K2TL-D";
				break;			
			case 256:// SG12KTL-EC
				retvalue = "SG12KTL-EC";
				// nDevTypex 2 marks the -EC codes 256 and 263 to 269, and 3 marks the -S codes 272
				// to 275 and 286; for either value the handler drops the two PV2 rows.
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;		
			case 263:// SG5KTL-EC
				retvalue = "SG5KTL-EC";
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;
			case 264:// SG6KTL-EC
				retvalue = "SG6KTL-EC";
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;
			case 265:// SG8KTL-EC OK
				retvalue = "SG8KTL-EC";
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;
			case 266:// SG10KTL-EC
				retvalue = "SG10KTL-EC";
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;
			case 267:// SG15KTL-EC
				retvalue = "SG15KTL-EC";
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;
			case 268:// SG3KTL-EC
				retvalue = "SG3KTL-EC";
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;
			case 269:// SG4KTL-EC
				retvalue = "SG4KTL-EC";
				mymain.nDevTypex = 2;// 定义nDevTypex
				break;
				
			case 272:// SG2k5TL-S
				retvalue = "SG2K5TL-S";
				mymain.nDevTypex = 3;// 定义nDevTypex
				break;	
			case 273:// SG3KTL-S
				retvalue = "SG3KTL-S";
				mymain.nDevTypex = 3;// 定义nDevTypex
				break;	
			case 274:// SG3K6TL-S
				retvalue = "SG3K6TL-S";
				mymain.nDevTypex = 3;// 定义nDevTypex
				break;	
			case 275:// SG4KTL-S
				retvalue = "SG4KTL-S";
				mymain.nDevTypex = 3;// 定义nDevTypex
				break;				
			case 276:// SG4K6TL-D
				retvalue = "SG4K6TL-D";
				break;	
				
			case 277:// SG5kTL-D
				retvalue = "SG5KTL-D";
				break;

			case 281:// SG3KTL-EC2.1
				retvalue = "SG3KTL-EC-V21";
				// These two codes overwrite nDevType with 2 in place of the raw code and leave
				// nDevTypex at 1, so the handler keeps all 21 rows.
				mymain.nDevType = 2;
				break;
			case 282:// SG4KTL-EC2.1
				retvalue = "SG4KTL-EC-V21";
				mymain.nDevType = 2;
				break;
			case 284:// SG3KTL-D
				retvalue = "SG3KTL-D";
				break;
			case 285:// SG3K6TL-D
				retvalue = "SG3K6TL-D";
				break;		
			case 286:// SG2KTL-S
				retvalue = "SG2KTL-S";
				mymain.nDevTypex = 3;// 定义nDevTypex
				break;
				
			case 287:// SG2k-S
				retvalue = "SG2K-S";
				break;	
			case 288:// SG2K5-S
				retvalue = "SG2K5-S";
				break;	
			case 289:// SG3K-S
				retvalue = "SG3K-S";
				break;
			case 290:// SG3k-D
				retvalue = "SG3K-D";
				break;	
			case 291:// SG3K6-D
				retvalue = "SG3K6-D";
				break;	
			case 292:// SG4k-D
				retvalue = "SG4K-D";
				break;	
			case 293:// SG4K6-D
				retvalue = "SG4K6-D";
				break;
			case 294:// SG5k-D
				retvalue = "SG5K-D";
				break;	
			case 295:// SG6k-D
				retvalue = "SG6K-D";
				break;					
				
			// Any unlisted code gives "Unknown" with nDevTypex 1.
			default:
				retvalue = "Unknown";
				break;
		}
		return retvalue;
	}

	/**
	 * 运行状态
	 * 
	 * @param runstnum 状态值
	 */
	public String getrunst(int runstnum) {
		// Matches 0 and single-bit values; any other value, such as 3 (bits 1 and 2), 256 or 8192,
		// falls to the default and shows the same text as 0.
		String runstresult = "";
		switch (runstnum) {
		case 0:
			runstresult = getString(R.string.GZ_0);
			break;
		case 1:
			runstresult = getString(R.string.GZ_1);
			break;
		case 2:
			runstresult = getString(R.string.GZ_2);
			break;
		case 4:
			runstresult = getString(R.string.GZ_4);
			break;
		case 8:
			runstresult = getString(R.string.GZ_8);
			break;
		case 16:
			runstresult = getString(R.string.GZ_16);
			break;
		case 32:
			runstresult = getString(R.string.GZ_32);
			break;
		case 64:
			runstresult = getString(R.string.GZ_64);
			break;
		case 128:
			runstresult = getString(R.string.GZ_128);
			break;
		case 512:
			runstresult = getString(R.string.GZ_512);
			break;
		case 1024:
			runstresult = getString(R.string.GZ_1024);
			break;
		case 2048:
			runstresult = getString(R.string.GZ_2048);
			break;
		case 4096:
			runstresult = getString(R.string.GZ_4096);
			break;
		case 16384:
			runstresult = getString(R.string.GZ_16384);
			break;
		case 32768:
			runstresult = getString(R.string.GZ_32768);
			break;
		default:
			runstresult = getString(R.string.GZ_0);
			break;
		}
		return runstresult;
	}

	/**
	 * 获取取的值
	 */
	public String getValue(int number) {
		// Starts as "0", which is what gets returned when rbuf is null or too short for this row.
		String getvalueString = "";
		float f = 0;
		getvalueString = String.valueOf(0);
		if (rbuf != null) {//一定要判断是否为空。
			// Requires 2 bytes per position up to number+4, so row 20 needs 50 bytes; the switch
			// works on number+4, so row i is decoded by case i+4.
			if (rbuf.length >= (number + 4 + 1) * 2) {
				switch (number + 4) {				
				case 4:// 型号§	
					byte a = rbuf[72];
					byte b = rbuf[71];
					getvalueString = "";// #fmb
					break;
				case 5:// 机型§	
					// A signed high byte times 256 plus an unsigned low byte, e.g. 0x01,0x08 gives
					// 264 ("SG6KTL-EC"); devtype also sets the device fields.
					int decddx = rbuf[9] * 256 + (0xFF & rbuf[10]);
					getvalueString = devtype(decddx);
					mymain.strDevName = getvalueString;
					break;					
				case 6:// 软件版本@ 
					// rbuf[71] is the high byte here: 71=0x01 and 72=0x02 give 258.
					getvalueString = String.valueOf((0xFF & rbuf[72]) + (0xFF & rbuf[71]) * 256);							
					break;
				case 7: // 时钟§ r/w 100
					APPUtil.toHex(rbuf);
					// Most cases read a big-endian unsigned word and scale it by 0.1: bytes
					// 0x01,0x2C give 300 and "30.0".
					f = 0.1f * ((0xFF & rbuf[15]) * 256 + (0xFF & rbuf[16]));
					getvalueString = String.format("%.1f", f);					
					break;				
				case 8: // SN号§	
					int t1 = (0xFF & rbuf[17]) * 256 + (0xFF & rbuf[18]);
					// rbuf[19..20] form the high word, shifted by 65536, and rbuf[17..18] the low
					// word: bytes 0x00,0x01,0x00,0x02 at 17 to 20 give 1 + 131072 = 131073.
					int t2 = (0xFF & rbuf[19]) * 256 *256*256 + (0xFF & rbuf[20]) * 256 * 256;
					getvalueString = String.valueOf(t1 + t2);					
					break;
				case 9: // 运行状态§
					// The status word at 171..172 becomes text through getrunst; a nonzero word at
					// 99..100 is appended after three spaces, e.g. "<status>   12".
					int valnum = (0xFF & rbuf[171]) * 256 + (0xFF & rbuf[172]);
					String valuecz = getrunst(valnum);
					int gz = (0xFF & rbuf[99]) * 256 + (0xFF & rbuf[100]);//报错
					if (gz != 0) {
						valuecz = valuecz + "   " + String.valueOf(gz);//和报错一起
					}
					getvalueString = valuecz;
					break;
				case 10: // 内部温度§r 45
					getvalueString = String.valueOf((0xFF & rbuf[43]) * 256 + (0xFF & rbuf[44]));//没有保留1位小数
					break;
				case 11: // 相电压A r 4	
					f =  (0xFF & rbuf[31]) * 256 + (0xFF & rbuf[32]);
					f = 0.1f * f;
					getvalueString = String.format("%.1f", f);
					break;
				case 12: // 相电流A r 5	
					f =  (0xFF & rbuf[33]) * 256 + (0xFF & rbuf[34]);
					f = 0.1f * f;
					getvalueString = String.format("%.1f", f);
					break;
				case 13: // 电网频率A r 6	
					f =  (0xFF & rbuf[35]) * 256 + (0xFF & rbuf[36]);
					f = 0.1f * f;
					getvalueString = String.format("%.1f", f);
					// 读数接近 0xFFFF 时 sgsord 置 1，否则置 2
					if(f>=6553){
						mymain.sgsord = 1;
					}else{
						mymain.sgsord = 2;
					}	
					break;
				case 14: // 每日总电量§r 7
					f =  (0xFF & rbuf[37]) * 256 + (0xFF & rbuf[38]);
					f = 0.1f * f;
					getvalueString = String.format("%.1f", f);
					break;
				case 15: // 总发电量§	r 8
					f = (0xFF & rbuf[47]) * 256 + (0xFF & rbuf[48]);
					f = 0.1f * f;
					getvalueString = String.format("%.1f", f);
					break;
				case 16: // 总运行时间§	r 8
					f = (0xFF & rbuf[53]) * 256 + (0xFF & rbuf[54]);				
					f = 0.1f * f;
					getvalueString = String.format("%.1f", f);
					break;
				case 17: // 总CO2 减排§	r/w 14
					f = (0xFF & rbuf[81]) * 256 + (0xFF & rbuf[82]);
					f = 0.1f * f;
					getvalueString = String.format("%.1f", f);
					break;
				case 18: // 温度补偿值  11		
					int v = (0xFF & rbuf[25]) * 256 + (0xFF & rbuf[26]);
					// Treats words above 32768 as negative: 65526 becomes -10 and shows "-1.0".
					if (v > 32768){
						v = v - 65536;
					}
					f = 0.1f * v;
					getvalueString =  String.format("%.1f", f);
					break;
				case 19: // 逆变器ID(PV1) r 29		
					int invID = (0xFF & rbuf[235]) * 256 + (0xFF & rbuf[236]);
					getvalueString = String.valueOf(invID);
					break;
				case 20: // 逆变器ID(PV2) r 30
					int pv1id = (0xFF & rbuf[21]) * 256 + (0xFF & rbuf[22]);					
					System.err.println(pv1id);
					int pv2id = (0xFF & rbuf[23]) * 256 + (0xFF & rbuf[24]);					
					System.err.println(pv2id);
					// Integer.toHexString yields lowercase digits, which formatting accepts;
					// appending "0000" and parsing in base 16 multiplies pv2id by 65536, so pv2id
					// 0x12 gives "120000", 1179648, plus pv1id.
					String pv2str = Integer.toHexString(pv2id) + "0000";
					int pv2dec = toD(pv2str, 16);
					getvalueString = String.valueOf(pv2dec + pv1id);
					System.err.println(pv2dec+","+pv1id);
					break;	
				case 21: // WIFI				
					getvalueString = wifisRet;
					break;
				case 22: // MDSP				
					getvalueString = MDSPsRet;
					break;
				case 23: // SDSP				
					getvalueString = SDSPsRet;
					break;
				case 24: // G2-LCD	
					Log.v("SDSPsRet", SDSPsRet);
					if(SDSPsRet.contains("G2") || MDSPsRet.contains("G2")){					
						// G2_LCD is filled only by VersionReadThread. ReadThread keeps its fourth field in a
						// local variable.
						getvalueString = G2_LCD;
					}else{
						getvalueString = getString(R.string.errorCodeNone);
					}
					break;				
				default:
					break;
				}
			}
			return getvalueString;
		} else {
			return getvalueString;
		}
	}

	// parse 0-9 a-f
	/**
	 * 十六进制字符转数值
	 * @param ss 字符
	 */
	public int formatting(String ss) {
		// Accepts one lowercase hex digit; uppercase letters, longer strings and anything else
		// give 0, the same as "0". The strings are distinct, so at most one test matches.
		int f = 0;
		if (ss.equals("0")) {
			f = 0;
		}
		if (ss.equals("1")) {
			f = 1;
		}
		if (ss.equals("2")) {
			f = 2;
		}
		if (ss.equals("3")) {
			f = 3;
		}
		if (ss.equals("4")) {
			f = 4;
		}
		if (ss.equals("5")) {
			f = 5;
		}
		if (ss.equals("6")) {
			f = 6;
		}
		if (ss.equals("7")) {
			f = 7;
		}
		if (ss.equals("8")) {
			f = 8;
		}
		if (ss.equals("9")) {
			f = 9;
		}
		if (ss.equals("a")) {
			f = 10;
		}
		if (ss.equals("b")) {
			f = 11;
		}
		if (ss.equals("c")) {
			f = 12;
		}
		if (ss.equals("d")) {
			f = 13;
		}
		if (ss.equals("e")) {
			f = 14;
		}
		if (ss.equals("f")) {
			f = 15;
		}
		return f;
	}
	
	//字符转十进制
	/**
	 *  转化十进制
	 * @param string 待转换的字符串
	 * @param format 进制标准
	 */

	public int toD(String string, int format) {
		// Adds each digit times format raised to its place: "1a" in base 16 gives 1*16 + 10 = 26.
		// Math.pow returns a double, and the compound assignment narrows each sum back to int.
		String str = string;
		int f = format;
		int temp = 0;
		for (int k = 0; k < str.length(); k++) {
			int j = formatting(str.substring(k, k + 1));
			temp += j	* Math.pow(f, str.length() - k - 1);
		}
		return temp;
	}

	
	/**
	 * Version strings shared by both threads and getValue; being static, they keep the last values
	 * read across instances of this activity in the same process, and start as a single space
	 * until a version read succeeds.
	 */
	private static String wifisRet = " ";
	private static String MDSPsRet = " ";
	private static String SDSPsRet = " ";
	private static String G2_LCD = " ";
	/**
	 * Raw version block, written by both ReadThread and VersionReadThread.
	 */
	private static byte[] versionRbuf;

	/**
	 * Reads the version block once, 500 ms after onCreate starts it, and parses the same four
	 * fields as ReadThread, storing the fourth in G2_LCD. It posts no message, so the rows show
	 * these strings only when a later message 0 rebuilds them.
	 */
	public class VersionReadThread extends Thread{
		public void run() {
			super.run();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			
			
			String retStr = "";
			int versionAttempts = 0;
			byte[] pStr = new byte[30];
			// No delay between attempts; if all four return null, the static strings keep their
			// previous values.
			while ((versionAttempts < 4)) {
				versionRbuf = Bgservice.readwifidata(4, 2580, 91);// 装置信息
				versionAttempts++;
				if (versionRbuf != null) {
					int lLen = 0;
					for (int i = 0; i < 30; i++) {
						pStr[i] = versionRbuf[i+11];
						if (versionRbuf[i+11] == 0) {
							break;
						}
						lLen++;
					}
					try {
						retStr = new String(pStr, 0, lLen, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					wifisRet = retStr;	
					
					lLen = 0;
					byte[] pStr1 = new byte[30];
					for (int i = 0; i < 30; i++) {
						pStr1[i] = versionRbuf[i+41];
						if (versionRbuf[i+41] == 0) {
							break;
						}
						lLen++;
					}
					try {
						retStr = new String(pStr1, 0, lLen, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					MDSPsRet = retStr;		
					
					lLen = 0;
					byte[] pStr2 = new byte[30];
					for (int i = 0; i < 30; i++) {
						pStr2[i] = versionRbuf[i+71];
						if (versionRbuf[i+71] == 0) {
							break;
						}
						lLen++;
					}
					try {
						retStr = new String(pStr2, 0, lLen, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					SDSPsRet = retStr;	
					
					lLen = 0;
					byte[] pStr3 = new byte[30];
					for (int i = 0; i < 30; i++) {
						pStr3[i] = versionRbuf[i+101];
						if (versionRbuf[i+101] == 0) {
							break;
						}
						lLen++;
					}
					try {
						retStr = new String(pStr3, 0, lLen, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					G2_LCD = retStr;		
					Log.v(TAG, wifisRet+","+MDSPsRet+","+SDSPsRet+","+G2_LCD+",1111");
					break;
				} 
			}
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
		}
	}
}
