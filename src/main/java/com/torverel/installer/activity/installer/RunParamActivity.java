/*
 * Reads and edits device parameters kept in 16-bit registers, using Bgservice.readdata and
 * Bgservice.writedata from worker threads and showing the values on one screen. ReadThread runs
 * from onCreate and from the refresh button. It reads the version text and a country code register
 * first, then register blocks picked by those two, and posts one numbered message per reply;
 * mHandler decodes each reply on the main thread into fields, switches, radio groups and panel
 * visibility. Each edit control fills the shared wirtebuf, wirtelen and wirteaddr, then starts
 * WriteThread, which writes and re-reads two parameter blocks, or WriteOnlyThread, which only
 * writes; both post a SET_RESULT message whose toast reports the outcome. The frame must be
 * complete before the thread object is created, because the thread copies it at construction. The
 * static pd and start track the loading dialog of a read pass, which message 88 closes.
 */
package com.torverel.installer.activity.installer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.LoginActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.view.SlipButton;
import com.torverel.installer.view.SlipButton.OnChangedListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class RunParamActivity extends Activity{
	
	/**
	 * Date and time fields: a click or gaining focus opens the matching picker dialog, whose
	 * dialog id is the field's own view id (see onCreateDialog).
	 */
	private EditText mydate, mytime;
	private Button btnDJSJ,btnGZHFSJ, btnXGLZ;
	private Button butGJ,butKJ;
	
	private Button bu_BNT_GPJE;	
	private TextView tvQPJE;
	
    /**
     * Set true when a read pass starts (in onCreate and by bRefresh) and cleared by ClosePD or
     * LoadingTimeout, whichever runs first.
     */
    private static Boolean start = false;
	/**
	 * Loading dialog of the current read pass; being static, it is one reference for every
	 * instance of this activity, and a new pass replaces it.
	 */
	private static android.app.ProgressDialog pd;
	private Timer timer;
		/**
		 * Each switch writes a single-byte register as soon as it is flipped and is set back from
		 * the device by its read message through setCheck. The on and off bytes differ between
		 * switches, so check each listener's bytes before copying one.
		 */
		private SlipButton  sbDRM,sbQPJE,sbXGLKG,sbHSHJ, sbLGLKW,sbGYJE,sbDXJC;
		
		/**
		 * Labels beside the switches, set to YX_KQ or YX_GB both by the switch listeners and by
		 * the read messages.
		 */
		private TextView tvDRM,tv_RUN_XGLZ,tvXGLKG,tvHSHJ,tvLGLKW,tvGYJE,tvDXJC;
		private Button btnModbus, btnGPJE0,btnGZHQXL, btnGPJE ,btnGPJEX;
		private Button btnFDLBC; 
		private Button btnKWBL;
		
		/**
		 * Entry fields, each paired with a button that parses, scales and writes one register;
		 * their values come back through messages posted by ReadThread.
		 */
		private EditText etModbus,etGZHQXL,etGPJE0,etKWBL, etFDLBC,etGPJE;
		private EditText etGPJEX;
		
		
		private EditText editText18,editText50_5,etGZHFSJ,etXGLZ,etDJSJ;
		private TextView editText505;
		private TextView textView11,textView12,textView13,textView15,textView16,textView40;

		private RadioGroup radio;
		private RadioGroup radio_Italy;
		
	/**
	 * Last reply from Bgservice.readdata, or null when that read failed. The handler reads
	 * register k of a reply from bytes 9+2k (high) and 10+2k (low). For example, in the
	 * four-register read at 31268, register 31270 sits at bytes 13 and 14. Worker threads store
	 * the reply here, and the message they post carries it to the handler (see mHandler).
	 */
	byte[] rbuf = null;
	private Spinner spinner = null;
	private Handler mHandler = null;
	// reactive power mode: 0x55 off, 0xA1..0xA4 follow the spinner positions 1..4
	private byte wgtj = 0;
	/**
	 * bRefresh starts a read pass, bglys writes the factor at 31270, bwgtj asks before sending the
	 * reactive mode and bwgbl writes 31271.
	 */
	private Button bRefresh = null;
	private Button bglys = null;
	private Button bwgtj = null;
	private Button bwgbl = null;
	/**
	 * Shared between the dialogs. 1 or 2 picks the command byte in showselectshutorstart. 65535
	 * makes showselectdlg write the reactive mode. Any other value is the power limit ×10, which
	 * is at most 1100 and so never reaches 65535.
	 */
	private int inputvar = 0;
	Button btnBack;
	TextView tvHead;
	/**
	 * Outgoing register values, two bytes per register, high byte first. Every action fills this
	 * buffer together with wirtelen (register count) and wirteaddr (first register), then makes a
	 * thread that copies all three, so a later action cannot change its frame. The 77 block in
	 * mHandler looks at the copied wirteaddr and wirtebuf[1], which the result message carries, to
	 * decide which panels to show.
	 */
	private byte[] wirtebuf = new byte[1024];
	private int wirtelen = 0, wirteaddr = 0;
	private boolean firstSpinner = true;
	/**
	 * bre asks for the write to 30042, bdata and btime send the date/time frame, bbok sends the
	 * value panel chosen by wgtj.
	 */
	private Button bre = null;
	private Button bdata = null;
	private Button btime = null;
	private Button bbok = null;
	/**
	 * Captured once when the activity is built; the date and time fields below start from it.
	 */
	private Calendar cdar = Calendar.getInstance();
	/**
	 * mMonth is 1-based because Calendar.MONTH counts from 0; the pickers, message 99 and the
	 * date/time buttons all use this 1-based value.
	 */
	private int mYear = cdar.get(Calendar.YEAR),
			mMonth = cdar.get(Calendar.MONTH) + 1,
			mDay = cdar.get(Calendar.DAY_OF_MONTH),
			hourOfDay = cdar.get(Calendar.HOUR_OF_DAY),
			minute = cdar.get(Calendar.MINUTE), sec = cdar.get(Calendar.SECOND);
	/**
	 * Made with new rather than started by the system; this class uses only its fields
	 * strDevCountry, nDevTypex and intaddr.
	 */
	private MainActivity mymain = new MainActivity();
	/**
	 * Stays -1 until ReadThread takes the low byte of register 30642. That byte is a signed Java
	 * byte, so raw values 0x80 to 0xFF become negative codes. Any code outside the lists tested in
	 * ReadThread, bbok and message 3, -1 included, follows their default branches.
	 */
	private int country = -1;
	// false while the radio group is set from read data, so that no write is triggered
	private boolean xy = true;

	/**
	 * Writes register 30240 from the radio5K_D group: radio4600 sends 0xA2 and radio4990 sends
	 * 0xA1, the reverse pairing of what message 106 uses when it checks the group from read data.
	 */
	private RadioGroup.OnCheckedChangeListener listen = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Uses the group's current checked id rather than checkedId; this listener is set on
			// radio only, so both name the same button.
			int radioId = radio.getCheckedRadioButtonId();
			if (xy) {
				switch (radioId) {
				case R.id.radio4600:
					wirtebuf[0] = 0;
					wirtebuf[1] = (byte) 0xA2;
					wirtelen = 1;
					wirteaddr = 30240;
					new WriteThread().start();
					break;
				case R.id.radio4990:
					wirtebuf[0] = 0;
					wirtebuf[1] = (byte) 0xA1;
					wirtelen = 1;
					wirteaddr = 30240;
					new WriteThread().start();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Writes 0 or 1 to register 5104, the eighth register of the 5097 block that message 7 reads,
	 * whose last value checks radio0 or radio1. There is no xy guard here, so when message 7
	 * checks a button other than the current one, this listener runs and writes the value just
	 * read back to 5104.
	 */
	private RadioGroup.OnCheckedChangeListener listen_Italy = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (radio_Italy.getCheckedRadioButtonId()) {
			case R.id.radio0:
				wirtebuf[0] = 0;
				wirtebuf[1] = 0;
				wirtelen = 1;
				wirteaddr = 5104;
				new WriteThread().start();
				break;
			case R.id.radio1:
				wirtebuf[0] = 0;
				wirtebuf[1] = 1;
				wirtelen = 1;
				wirteaddr = 5104;
				new WriteThread().start();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * pd and start are static, shared by every instance of this activity. Clearing start tells
	 * LoadingTimeout the load has finished. Clearing pd makes a second call do nothing.
	 */
	private static void ClosePD() {
		if (pd != null) {
			pd.dismiss();
			start = false;
			pd = null;
			System.out.println("关闭");
		}
	}

	// cuts the text so that the dot is followed by at most decimals - 1 digits
	public static void setPricePoint(EditText editText, final int decimals) {
		// Example with decimals 2: typing "12.345" gives posDot 2, and 2 + 2 < 6, so the text
		// becomes "12.3" with the cursor at its end. That setText runs this watcher once more with
		// the shorter text, which now passes the check, so the re-entry stops after one step.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String temp = s.toString();
				// Text without a dot is never trimmed, so whole numbers of any length pass
				// through.
				if (temp.contains(".")) {
					int posDot = temp.indexOf(".");
					if (decimals + posDot < temp.length()) {
						s = temp.substring(0, posDot + decimals);
						editText.setText(s);
						editText.setSelection(s.length());
					}
					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int start) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * Rounds half-up to one decimal and prints exactly one decimal: 12.34 gives "12.3", 2.25 gives
	 * "2.3" and 7 gives "7.0". new BigDecimal(double) takes the binary value exactly, so a value
	 * stored just below a half in binary rounds down.
	 */
	public static String totalMoney(double b) {
		BigDecimal bigDecimal = new BigDecimal(b);
		double dBalance = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
		DecimalFormat df = new DecimalFormat("0.0");
		return df.format(dBalance);
	}

	// writes the prepared registers, then reads the parameter blocks back
	public class WriteThread extends Thread {
		// The frame as the action left it when it made this thread; the result message carries
		// it to the handler.
		private final int wirteaddr = RunParamActivity.this.wirteaddr, wirtelen = RunParamActivity.this.wirtelen;
		private final byte[] wirtebuf = RunParamActivity.this.wirtebuf.clone();

		/**
		 * Order of work: the write, a 600 ms pause, the read-back of the 31292 or 5115 block,
		 * another pause, then the read-back of the 31352 block. Each result is posted as it
		 * arrives; a read-back that fails twice is dropped without a message.
		 */
		@Override
		public void run() {
			try {
				Log.v("tag111", "" + Bgservice.writedata(wirteaddr, wirtelen, wirtebuf));

				// Either outcome posts SET_RESULT with the copied frame, so the handler can toast
				// and toggle panels for this exact write.
				if (Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)) {
					// The outcome goes in arg1 here (1 success, 2 failure). WriteOnlyThread uses arg2
					// instead.
					Message msg = new Message();
					msg.what = HandleMsg.SET_RESULT;
					msg.arg1 = 1;
					msg.obj = getString(R.string.SET_SUCC).toString();
					msg.getData().putInt("wirteaddr", wirteaddr);
					msg.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(msg);
				} else {
					Log.v("tag111","" +wirteaddr);
					
					Message msg = new Message();
					msg.what = HandleMsg.SET_RESULT;
					msg.arg1 = 2;
					msg.obj = getString(R.string.SET_ERROR).toString();
					msg.getData().putInt("wirteaddr", wirteaddr);
					msg.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(msg);
				}
				
				
				try {
					// Pause between the write and the read-back; an interrupt only prints its
					// trace and the reads still run.
					sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// With nDevTypex 2 the 18-register block at 5115 is read, otherwise the
				// 15-register block at 31292. Both replies go to message 3, which decodes bytes 9
				// to 38 the same way whatever block they came from. Each read is tried twice.
				if (MainActivity.nDevTypex==2) {
					if ((rbuf = Bgservice.readdata(0x03, 5115, 18)) != null) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else if ((rbuf = Bgservice.readdata(0x03, 5115, 18 )) != null) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}else {
					if ((rbuf = Bgservice.readdata(0x03, 31292, 15)) != null) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					} else if ((rbuf = Bgservice.readdata(0x03, 31292, 15)) != null) {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}
				
				try {
					sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Message 4 fills editText18 to editText26 from this ten-register block, so values
				// just written through bbok reappear as the device now holds them.
				if ((rbuf = Bgservice.readdata(0x03, 31352, 10)) != null) {
					Message msg = new Message();
					msg.what = 4;
					mHandler.sendMessage(msg);
				} else if ((rbuf = Bgservice.readdata(0x03, 31352, 10)) != null) {
					Message msg = new Message();
					msg.what = 4;
					mHandler.sendMessage(msg);
				}

			} catch (Exception ex) {
				// An exception from a read ends this thread; messages already posted stay queued
				// and are still handled.
				ex.printStackTrace();
			}

		}

	}



	/**
	 * One read pass over the whole screen. It reads the version text and the country code first,
	 * since every later step branches on them, then reads each register block with pauses of 580
	 * or 600 ms between groups and posts one message per successful reply. It ends by posting 88
	 * to close the loading dialog, plus 120 if none of the reads that set showMsg succeeded.
	 */
	public class ReadThread extends Thread {

		@Override
		public void run() {
			// A fresh Message is made before every send below, because Android refuses to queue a
			// Message object that is already in use.
			Message msg = new Message();
			// Set by the function-4 block read and by the MODBUS, DJHF, XGLZ, DXJC and message-2
			// reads; the other reads do not count toward it.
			boolean showMsg = false;
			try {
				// SDP is set on this thread and tested later by the handler (messages 38, 520,
				// 444, LGLKW and the 31366 write result), so it is read before any message that
				// needs it is posted.
				SDP = LoginActivity.AcquireVersions();
				// The low byte of register 30642 is the country code; a failed read leaves country
				// at its previous value, which is -1 on the first pass.
				if ((rbuf = Bgservice.readdata(0x03, 30642, 1)) != null) {
					country= rbuf[10];					
					}
					// Message 30 makes the button bre visible; this test does not depend on the
					// country read.
					if (SDP.contains("G2")) {
						msg = new Message();
						msg.what = 30;
						mHandler.sendMessage(msg);
					}
					
				
				Log.v("国家", country+".");
				// Codes 6, 99 and 100 to 105 get the extra panels of message 38 and the reads for
				// HSHJ, GZHQXL, GPJE0, DRM, the 30240 radio group, GYJE (G2 only) and the four
				// 31362 values.
				if(country==6||country==100||country==101||country==102||country==103||country==104||country==105||country==99){
					msg = new Message();
					msg.what = 38;
					mHandler.sendMessage(msg);					
					// Message 103 sets sbHSHJ from this single register; the reply reaches the
					// handler inside the message, not through the rbuf field.
					if ((rbuf = Bgservice.readdata(0x03, 5136, 1)) != null) {
						msg = new Message();
						msg.what = 103;
						mHandler.sendMessage(msg);					
						}
					
					
						
						if ((rbuf = Bgservice.readdata(0x03, 5132, 1)) != null) {							
														
							// Decoded here into the string field GZHQXL, which message 109 only
							// copies: bytes 0x00 0x4B give 75 × 0.01 = 0.75, shown as "0.75".
							// btnGZHQXL writes the value back × 100.
							float gzhqxl = (float) (((0xff&rbuf[9])*256 + (0xff&rbuf[10])) * 0.01);
							GZHQXL =  String.valueOf(gzhqxl);
							
							msg = new Message();
							msg.what = 109;								
							mHandler.sendMessage(msg);
						}
						
						if ((rbuf = Bgservice.readdata(0x03, 5133, 1)) != null) {							
														
							// Same scale as GZHQXL: register value × 0.01 into GPJEQ0, shown by
							// message 104 and written back by btnGPJE0 × 100.
							float gpje0 = (float) (((0xff&rbuf[9])*256 + (0xff&rbuf[10])) * 0.01);
							GPJEQ0 =  String.valueOf(gpje0);
							
							msg = new Message();
							msg.what = 104;								
							mHandler.sendMessage(msg);
						}
						
						// Register 31275 sets sbDRM through message 105.
						if ((rbuf = Bgservice.readdata(0x03, 31275, 1)) != null) {							
										
							msg = new Message();
							msg.what = 105;	
							mHandler.sendMessage(msg);
						}						
						
						// Register 30240 checks the radio5K_D group through message 106.
						if ((rbuf = Bgservice.readdata(0x03, 30240, 1)) != null) {														
							msg = new Message();
							msg.what = 106;	
							
							mHandler.sendMessage(msg);
						}
						if (SDP.contains("G2")) {
							if ((rbuf = Bgservice.readdata(0x03, 31366, 1)) != null) {														
								msg = new Message();
								msg.what = 107;	
								mHandler.sendMessage(msg);
						}
						}
						
						
						// The four registers from 31362 fill tvwActiveVoltV2i and the three
						// etwActiveVolt fields through message 108, in the order bu_BNT_GPJE
						// writes them back.
						if ((rbuf = Bgservice.readdata(0x03, 31362, 4)) != null) {														
							msg = new Message();
							msg.what = 108;		
							mHandler.sendMessage(msg);
						}
					
						
				}
				
				// For code 14, message 14 picks the label of the XGLZ field: "110" for a G2
				// version, "100" for a Crystal version or any other. The choice travels in obj, so
				// the handler's local rbuf is null for this message.
				if(country==14){
					Log.v("软件版本", SDP+"");					
					 msg = new Message();
					if (SDP.contains("Crystal")) {
						Log.v("截取版本", Integer.parseInt(SDP.substring(SDP.length()-2, SDP.length())) + "");
						msg.obj = "100";
	
						msg.what = 14;	
						mHandler.sendMessage(msg);
						 } else if(SDP.contains("G2")){								
						msg.obj = "110";						
						msg.what = 14;	
						mHandler.sendMessage(msg);	
						
					}else{
						msg.obj = "100";
						msg.what = 14;	
						mHandler.sendMessage(msg);
					}
					}
				
				// Codes 1, 72 and 2 get message 888, which rewrites the six range labels of the
				// 31292 fields.
				if(country == 1||country == 72||country == 2){
					msg = new Message();
					msg.what = 888;	
					mHandler.sendMessage(msg);	
					
				}

				// Register 5134 is decoded × 0.01 into GPJE for codes 12, 8, 6 and 100 to 105;
				// message 520 shows it only on a G2 version. Code 99 takes part in the block above
				// but not in this one.
				if(country==12||country==8||country==6||country==100||country==101||country==102||country==103||country==104||country==105){
					if ((rbuf = Bgservice.readdata(0x03, 5134, 1)) != null) {
						float gpje = (float) (((0xff&rbuf[9])*256 + (0xff&rbuf[10])) * 0.01);
						GPJE = String.valueOf(gpje);
						System.err.println(gpje+","+GPJE);

						msg = new Message();
						msg.what = 520;
						mHandler.sendMessage(msg);
					}
				}

				// Code 3 switches the layout to its own field set through message 777; its value
				// reads come near the end of this pass.
				if(country == 3){
					msg = new Message();
					msg.what = 777;
					mHandler.sendMessage(msg);
				}

				// Code 5 switches the layout to its own field set through message 666; its value
				// read comes near the end of this pass.
				if(country == 5){
					msg = new Message();
					msg.what = 666;
					mHandler.sendMessage(msg);
				}

				// Code 12 on a G2 version reads 31169 into GPJEX, rounded to one decimal by
				// totalMoney; message 444 then shows it with the code-12 range labels, and message
				// 111 sets sbQPJE from 5137. Without G2 it posts 222 instead.
				if(country == 12){
					if (SDP.contains("G2")) {
						if ((rbuf = Bgservice.readdata(0x03, 31169, 1)) != null) {
							Log.v("接受", APPUtil.toHex(rbuf));
							// Example: bytes 0x01 0x0A give 266, times 0.01 is 2.66, and
							// totalMoney turns that into "2.7".
							double dGPJEX =(0xff&rbuf[9])*256 + (0xff&rbuf[10]);
							dGPJEX = dGPJEX * 0.01;
							GPJEX = String.valueOf(totalMoney(dGPJEX));							
							System.err.println(dGPJEX+","+GPJEX);
						}
						msg = new Message();
						msg.what = 444;	
						mHandler.sendMessage(msg);	
						if ((rbuf = Bgservice.readdata(0x03, 5137, 1)) != null) {
						msg = new Message();
						msg.what = 111;	
						mHandler.sendMessage(msg);	
						}
											
					}else{
						msg = new Message();
				        msg.what = 222;	
				        mHandler.sendMessage(msg);
					}
				
					
					}


		
			
			// Function code 4 rather than 3, for 115 registers from 4999, tried up to three times.
			// The handler has no block for message 0, so a success here only sets showMsg.
			for (int icnt = 0; icnt < 3; icnt++) {
				if ((rbuf = Bgservice.readdata(4, 4999, 115)) != null) {
					msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
					showMsg = true;
					break;
				}
			}
			// Pauses of 580 ms separate the groups of reads; an interrupt only prints its trace
			// and the pass goes on.
			try {
				sleep(580);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			
			// Register 5009 goes to etKWBL at × 0.1 through message KWBL; btnKWBL writes it back ×
			// 10.
			if ((rbuf = Bgservice.readdata(0x03, 5009, 1)) != null) {
				msg = new Message();
				msg.what = HandleMsg.KWBL;
				mHandler.sendMessage(msg);
			}
				
			
				
			// Register 5008 sets sbLGLKW and the ly_KWBL panel through message LGLKW.
			if ((rbuf = Bgservice.readdata(0x03, 5008, 1)) != null) {	
				
				Log.v("馈网", rbuf[10]+"");
				msg = new Message();
				msg.what = HandleMsg.LGLKW;
				mHandler.sendMessage(msg);
			}
			// Register 31167 sets sbXGLKG and the ly_XGLZ panel through message XGLKG.
			if ((rbuf = Bgservice.readdata(0x03, 31167, 1)) != null) {
				msg = new Message();
				msg.what = HandleMsg.XGLKG;
				mHandler.sendMessage(msg);
			}
			
			// Two registers are read at 30034, but message MODBUS shows only the first, in
			// etModbus.
			if ((rbuf = Bgservice.readdata(0x03, 30034, 2)) != null) {
								
				msg = new Message();
				msg.what = HandleMsg.MODBUS;
				mHandler.sendMessage(msg);
				showMsg = true;
				
			}

			// Two registers at 30644: the first fills etDJSJ, the second etGZHFSJ (message DJHF).
			// Tried twice.
			if ((rbuf = Bgservice.readdata(0x03, 30644, 2)) != null) {
				msg = new Message();
				msg.what = HandleMsg.DJHF;
				mHandler.sendMessage(msg);
				showMsg = true;
			}else if ((rbuf = Bgservice.readdata(0x03, 30644, 2)) != null) {
				msg = new Message();
				msg.what = HandleMsg.DJHF;
				mHandler.sendMessage(msg);
				showMsg = true;
			}
			// Six registers at 4999 hold year, month, day, hour, minute and second; message 99
			// takes the year from both bytes and the next four from their low bytes only. Tried
			// twice.
			if ((rbuf = Bgservice.readdata(0x03, 4999, 6)) != null) {
				msg = new Message();
				msg.what = 99;
				mHandler.sendMessage(msg);
			}else if((rbuf = Bgservice.readdata(0x03, 4999, 6)) != null) {
				msg = new Message();
				msg.what = 99;
				mHandler.sendMessage(msg);
			}
			try {
				sleep(580);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Three registers at 31166, the block showselectdlg writes; message XGLZ shows only
			// the third, × 0.1, in etXGLZ. Tried twice.
			if ((rbuf = Bgservice.readdata(0x03, 31166, 3)) != null) {
				msg = new Message();
				msg.what = HandleMsg.XGLZ;
				mHandler.sendMessage(msg);
				showMsg = true;
				
			}else if ((rbuf = Bgservice.readdata(0x03, 31166, 3)) != null) {
				msg = new Message();
				msg.what = HandleMsg.XGLZ;
				mHandler.sendMessage(msg);
				showMsg = true;
			}
			try {
				sleep(580);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Register 30442 sets sbDXJC through message DXJC.
			if ((rbuf = Bgservice.readdata(0x03, 30442, 1)) != null) {
				msg = new Message();
				msg.what = HandleMsg.DXJC;
				mHandler.sendMessage(msg);
				showMsg = true;
				
			}
			try {
				sleep(580);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			// Four registers at 31268: the second holds the reactive mode byte, the third the
			// signed factor for etRUN_S_GLYS, the fourth the signed value for editText52 (message
			// 2). Tried twice.
			if ((rbuf = Bgservice.readdata(0x03, 31268, 4)) != null) {
				msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
				showMsg = true;
			}else if ((rbuf = Bgservice.readdata(0x03, 31268, 4)) != null) {
				msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
				showMsg = true;
			}
			try {
				sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The first value panel depends on the code: 3 reads eight registers at 5097 (message
			// 7), 5 reads eight at 5115 (message 5), and any other code reads the 15 registers at
			// 31292 (message 3, tried twice). These are the blocks bbok writes in mode 0xA4 for
			// the same code.
			if(country == 3){
			if ((rbuf = Bgservice.readdata(0x03, 5097, 8)) != null) {
				msg = new Message();
				msg.what = 7;
				mHandler.sendMessage(msg);
			}}else if(country == 5){
				if ((rbuf = Bgservice.readdata(0x03, 5115, 8)) != null) {
					msg = new Message();
					msg.what = 5;
					mHandler.sendMessage(msg);
				}
			}else{
				if ((rbuf = Bgservice.readdata(0x03, 31292, 15)) != null) {
					msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				} else if ((rbuf = Bgservice.readdata(0x03, 31292, 15)) != null) {
					msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}
			
			try {
				sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
					// Second value panel: code 3 reads six registers at 5064 (message 6), any
					// other code ten at 31352 (message 4, tried twice); bbok writes these in mode
					// 0xA3.
					if(country ==3){
						if ((rbuf = Bgservice.readdata(0x03, 5064, 6)) != null) {
							msg = new Message();
							msg.what = 6;
							mHandler.sendMessage(msg);
						}	
					}else {
						if ((rbuf = Bgservice.readdata(0x03, 31352, 10)) != null) {
							msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						} else if ((rbuf = Bgservice.readdata(0x03, 31352, 10)) != null) {
							msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					}
					
			} catch (Exception e) {
				// An exception ends the reads early, but the pass still reaches the closing
				// messages below.
				e.printStackTrace();

			}
			// Posted after the try, so the loading dialog closes on every pass, including one cut
			// short by an exception.
			msg = new Message();
			msg.what = 88;
			mHandler.sendMessage(msg);
			// Only when none of the showMsg reads succeeded does the user see read_failed; a pass
			// where only reads such as KWBL, LGLKW, XGLKG or the date succeed still shows it.
			if (showMsg == false) {
				Message msgerr = new Message();
				msgerr.what = 120;
				mHandler.sendMessage(msgerr);
			}
		}
	}

	

	protected static final String RadioGroup = null;

	/**
	 * Version text from LoginActivity.AcquireVersions, set at the start of each read pass and
	 * tested for "G2" and "Crystal".
	 */
	private String SDP;

	/**
	 * Values that ReadThread decodes and formats itself; the handler only copies them into fields
	 * (messages 104, 109, 520 and 444).
	 */
	private String GPJEQ0;
	private String GZHQXL;
	private String GPJE;
	private String GPJEX;
	
	/**
	 * Finds the views and attaches one listener per control, then builds mHandler. Only after that
	 * does it show the loading dialog and start the first ReadThread, whose messages need mHandler
	 * to exist.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and window feature are set before super.onCreate and setContentView; Android
		// requires requestWindowFeature before the content view is set.
		setTheme(R.style.AppBaseTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
		
	
		setContentView(R.layout.activity_runparam);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		timer = new Timer();	
			spinner = (Spinner) findViewById(R.id.spinnerGLYS);
			bRefresh = (Button) findViewById(R.id.btnRunParamRefresh);
			bglys = (Button) findViewById(R.id.btnGLYS);
			bwgtj = (Button) findViewById(R.id.btnWGXZ);
			btnBack = (Button) this.findViewById(R.id.btnBack);
			tvHead = (TextView) this.findViewById(R.id.tvHead);
			tvHead.setText(getString(R.string.T_RUNPARAM));
			sbDXJC = (SlipButton) findViewById(R.id.sbDXJC);
			tvDXJC = (TextView) findViewById(R.id.tvDXJC);
			etDJSJ = (EditText) findViewById(R.id.etDJSJ);
			btnDJSJ = (Button) findViewById(R.id.btnDJSJ);
			etGZHFSJ =  (EditText) findViewById(R.id.etGZHFSJ);
			btnGZHFSJ =  (Button) findViewById(R.id.btnGZHFSJ);
			etXGLZ = (EditText) findViewById(R.id.etXGLZ);
			btnXGLZ = (Button) findViewById(R.id.btnXGLZ);
			
			
			
			mydate = (EditText) findViewById(R.id.editText4);
			mytime = (EditText) findViewById(R.id.editText5);
			bre = (Button) findViewById(R.id.button7);
			bwgbl = (Button) findViewById(R.id.button9);
			tv_RUN_XGLZ = (TextView) findViewById(R.id.tv_RUN_XGLZ);
		
			
			editText50_5 = (EditText) findViewById(R.id.editText50_5);			
			editText505 = (TextView) findViewById(R.id.editText505);
			
			tvQPJE =  (TextView) findViewById(R.id.tvQPJE);
			sbQPJE = (SlipButton) findViewById(R.id.sbQPJE);
			etGPJE = (EditText) findViewById(R.id.etGPJE);
			btnGPJE = (Button) findViewById(R.id.btnGPJE);
			
			etGPJEX = (EditText) findViewById(R.id.etGPJEX);
			btnGPJEX = (Button) findViewById(R.id.btnGPJEX);
			
			textView11 = (TextView) findViewById(R.id.textView11);
			textView12 = (TextView) findViewById(R.id.textView12);
			textView40 = (TextView) findViewById(R.id.textView40);
			textView13 = (TextView) findViewById(R.id.textView13);
			textView15 = (TextView) findViewById(R.id.textView15);
			textView16 = (TextView) findViewById(R.id.textView16);
			
			editText18 = (EditText) findViewById(R.id.editText18);
			// Caps the decimals while typing: editText18, etXGLZ and etGPJEX keep one digit after
			// the dot, etGPJE keeps two.
			setPricePoint(editText18, 2);
			setPricePoint(etXGLZ, 2);
			setPricePoint(etGPJE, 3);
			setPricePoint(etGPJEX, 2);
			// Both a click and gaining focus open the picker, and hideIM closes the soft keyboard
			// first.
			mydate.setOnClickListener(new MyOnClickListener(mydate.getId()));
			mytime.setOnClickListener(new MyOnClickListener(mytime.getId()));
			
			mydate.setOnFocusChangeListener(new MyOnFocusChangeListener(mydate
					.getId()));
			mytime.setOnFocusChangeListener(new MyOnFocusChangeListener(mytime
					.getId()));
			
			
			bdata = (Button) findViewById(R.id.button5);
			btime = (Button) findViewById(R.id.button6);
			
			bbok = (Button) findViewById(R.id.button53);
			
			etKWBL =  (EditText) findViewById(R.id.etKWBL);
			btnKWBL =  (Button) findViewById(R.id.btnKWBL);
			// Value × 10 truncated to an int: "12.5" gives 125, sent as 0x00 0x7D to 5009 through
			// WriteThread, which then re-reads the parameter blocks. Empty or unparsable text
			// shows INPUT_ERROR and sends nothing.
			btnKWBL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strKWBL = etKWBL.getText().toString();
					if (strKWBL.length() != 0) {
						float fRet;
						try {
							fRet = Float.parseFloat(strKWBL);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						int iRet=(int) (fRet*10);
						Log.v("数值",fRet+","+iRet);
						wirtebuf[0] = (byte) (iRet / 256);
						wirtebuf[1] = (byte) (iRet % 256);

						wirtelen = 1;
						wirteaddr = 5009;
						new WriteThread().start();

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}
				}
			});
			
			tvLGLKW = (TextView) findViewById(R.id.tvLGLKW);
			sbLGLKW = (SlipButton) findViewById(R.id.sbLGLKW);
			// Checked writes 0xAA and unchecked 0x55 to 5008. The label changes at once; ly_KWBL
			// changes only when SET_RESULT arrives, shown after a successful 0x55 write and hidden
			// for an 0xAA frame.
			sbLGLKW.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						tvLGLKW.setText(getString(R.string.YX_KQ));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xAA;							
					} else {
						tvLGLKW.setText(getString(R.string.YX_GB));
						wirtebuf[0] = 0;
						wirtebuf[1] = 0x55;
					}
					
					wirtelen = 1;
					wirteaddr = 5008;
					new WriteThread().start();
					
				}
			});

			tvXGLKG = (TextView) findViewById(R.id.tvXGLKG);
			sbXGLKG = (SlipButton) findViewById(R.id.sbXGLKG);
			// Same bytes as sbLGLKW, but on 31167, the second register of the 31166 block.
			// SET_RESULT hides ly_XGLZ after a successful 0x55 write and shows it for 0xAA.
			sbXGLKG.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						tvXGLKG.setText(getString(R.string.YX_KQ));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xAA;							
					} else {
						tvXGLKG.setText(getString(R.string.YX_GB));
						wirtebuf[0] = 0;
						wirtebuf[1] = 0x55;
					}
					
					wirtelen = 1;
					wirteaddr = 31167;
					new WriteThread().start();
					
				}
			});
			butKJ = (Button) findViewById(R.id.butKJ);
			butKJ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inputvar = 2;
					showselectshutorstart(getString(R.string.btnTextOK).toString() + getString(R.string.RUN_KJ).toString() + "?");
					
				}
			});	
			
			
			butGJ = (Button) findViewById(R.id.butGJ);
			butGJ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inputvar = 1;
					showselectshutorstart(getString(R.string.btnTextOK).toString() + getString(R.string.RUN_KJ).toString() + "?");
				}
			});	
			etFDLBC =  (EditText) findViewById(R.id.etFDLBC);
									
			btnFDLBC =  (Button) findViewById(R.id.btnFDLBC);
			// Signed whole numbers go out in two's complement: -5 becomes 65531, sent as 0xFF
			// 0xFB, and 300 goes out as 0x01 0x2C. Written to 30036 through WriteOnlyThread, so
			// nothing is read back.
			btnFDLBC.setOnClickListener(new Button.OnClickListener() {
				String sRet;

				@Override
				public void onClick(View arg0) {
					
					sRet = ((EditText) findViewById(R.id.etFDLBC)).getText().toString();
					if (sRet.length() != 0) {
						int iRet;
						try {
							iRet = Integer.parseInt(sRet);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						if(iRet>=0) {
							wirtebuf[0] = (byte) (iRet / 256);
							wirtebuf[1] = (byte) (iRet % 256);
						}
						else {
							iRet=iRet+65536;
							wirtebuf[0] = (byte) (iRet / 256);
							wirtebuf[1] = (byte) (iRet % 256);
						}

						wirtelen = 1;
						wirteaddr = 30036;
						new WriteOnlyThread().start();

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}
				
			});
			etModbus =  (EditText) findViewById(R.id.etModbus);
			btnModbus =  (Button) findViewById(R.id.btnModbus);
			// Sends the entered number as the low byte of 30034 with a zero high byte. Its
			// WriteOnlyThread result reaches the second SET_RESULT block, which on success stores
			// that byte in mymain.intaddr.
			btnModbus.setOnClickListener(new Button.OnClickListener() {
				String sRet;

				@Override
				public void onClick(View arg0) {
					
					sRet = ((EditText) findViewById(R.id.etModbus)).getText().toString();
					if (sRet.length() != 0) {
						int iRet = Integer.parseInt(sRet);
						
						wirtebuf[0] = (byte) 0;
						wirtebuf[1] = (byte) iRet;

						wirtelen = 1;
						wirteaddr = 30034;
						new WriteOnlyThread().start();

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}
				
			});
			
			tvHSHJ = (TextView) findViewById(R.id.tvHSHJ);
			sbHSHJ = (SlipButton) findViewById(R.id.sbHSHJ);
			// The on and off bytes are reversed here: checked sends 0x55 to 5136, unchecked 0xAA,
			// and message 103 reads 0xAA as off to match.
			sbHSHJ.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						tvHSHJ.setText(getString(R.string.YX_KQ));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0x55;							
					} else {
						tvHSHJ.setText(getString(R.string.YX_GB));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xAA;
					}
					
					wirtelen = 1;
					wirteaddr = 5136;
					new WriteThread().start();
					
				}
			});	
			etGZHQXL = (EditText) findViewById(R.id.etGZHQXL);
			btnGZHQXL = (Button) findViewById(R.id.btnGZHQXL);
			// Value × 100 truncated: "0.75" gives 75, written to 5132, which ReadThread shows at ×
			// 0.01.
			btnGZHQXL.setOnClickListener(new Button.OnClickListener() {
				String sRet;

				@Override
				public void onClick(View arg0) {
					
					sRet = etGZHQXL.getText().toString();
					if (sRet.length() != 0) {
						float fRet;
						try {
							fRet = Float.parseFloat(sRet);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						int iRet=(int) (fRet*100);
						Log.v("数值",fRet+","+iRet);
						
						wirtebuf[0] = (byte) (iRet / 256);
						wirtebuf[1] = (byte) (iRet % 256);

						wirtelen = 1;
						wirteaddr = 5132;
						new WriteThread().start();

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}
				
			});
			etGPJE0 = (EditText) findViewById(R.id.etGPJE0);
			btnGPJE0 = (Button) findViewById(R.id.btnGPJE0);
			// Same scaling as btnGZHQXL, for register 5133.
			btnGPJE0.setOnClickListener(new Button.OnClickListener() {
				String sRet;

				@Override
				public void onClick(View arg0) {
					
					sRet = etGPJE0.getText().toString();
					if (sRet.length() != 0) {
						float fRet;
						try {
							fRet = Float.parseFloat(sRet);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						int iRet=(int) (fRet*100);
						Log.v("数值",fRet+","+iRet);
						
						wirtebuf[0] = (byte) (iRet / 256);
						wirtebuf[1] = (byte) (iRet % 256);

						wirtelen = 1;
						wirteaddr = 5133;
						new WriteThread().start();

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}
			});

			tvDRM = (TextView) findViewById(R.id.tvDRM);
			sbDRM = (SlipButton) findViewById(R.id.sbDRM);
			// Checked sends 0x55 to 31275 and unchecked 0xAA, the same polarity as sbHSHJ; message
			// 105 treats 0xAA as off.
			sbDRM.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						tvDRM.setText(getString(R.string.YX_KQ));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0x55;							
					} else {
						tvDRM.setText(getString(R.string.YX_GB));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xAA;
					}
					
					wirtelen = 1;
					wirteaddr = 31275;
					new WriteThread().start();
					
				}
			});

			// The listeners are attached before any read, so later checks from message 106 or
			// message 7 reach them; message 106 guards its check with xy.
			radio = (RadioGroup) findViewById(R.id.radio5K_D);
			radio.setOnCheckedChangeListener(listen);
			radio_Italy = (RadioGroup) findViewById(R.id.radio_Italy);
			radio_Italy.setOnCheckedChangeListener(listen_Italy);

			tvGYJE = (TextView) findViewById(R.id.tvGYJE);
			sbGYJE = (SlipButton) findViewById(R.id.sbGYJE);
			// Checked sends 0x55 to 31366. SET_RESULT shows the four voltage panels and
			// ly_BNT_GPJE after a successful 0x55 write on a G2 version, and hides them for any
			// other byte.
			sbGYJE.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						tvGYJE.setText(getString(R.string.YX_KQ));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0x55;							
					} else {
						tvGYJE.setText(getString(R.string.YX_GB));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xAA;
					}
					
					wirtelen = 1;
					wirteaddr = 31366;
					new WriteThread().start();
					
				}
			});
			
			bu_BNT_GPJE =  (Button) findViewById(R.id.bu_BNT_GPJE);
			// Packs the four values × 10 into registers 0 to 3 for 31362, in the order message 108
			// reads them. One unparsable field stops the click before the thread starts, so
			// nothing is sent.
			bu_BNT_GPJE.setOnClickListener(new Button.OnClickListener() {
				String sRet;

				@Override
				public void onClick(View arg0) {
					
					try {
						sRet = ((TextView) findViewById(R.id.tvwActiveVoltV2i)).getText().toString();
						setvalue(sRet, 0, 10);
						sRet = ((EditText) findViewById(R.id.etwActiveVoltV1i)).getText().toString();
						setvalue(sRet, 1, 10);
						sRet = ((EditText) findViewById(R.id.etwActiveVoltV1S)).getText().toString();
						setvalue(sRet, 2, 10);
						sRet = ((EditText) findViewById(R.id.etwActiveVoltV2S)).getText().toString();
						setvalue(sRet, 3, 10);
					} catch (NumberFormatException e) {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
						return;
					}
					wirtelen = 4;
					wirteaddr = 31362;
					new WriteOnlyThread().start();
				}
				
			});
			
			
			// Value × 100 truncated, written to 31169: "2.5" gives 250, sent as 0x00 0xFA.
			// ReadThread shows this register through GPJEX at × 0.01.
			btnGPJEX.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strGPJEX = etGPJEX.getText().toString();
					if (strGPJEX.length() != 0) {
						float fRet;
						try {
							fRet = Float.parseFloat(strGPJEX);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						int iRet=(int) (fRet*100);
						Log.v("数值",fRet+","+iRet);								
						wirtebuf[0] = (byte) (iRet / 256);
						wirtebuf[1] = (byte) (iRet % 256);
						
						wirtelen = 1;
						wirteaddr = 31169;
                        new WriteThread().start();
						
					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}
					
				}
				
			});
			
			
			// Accepts only values whose × 100 truncation lies in 5020 to 5050: "50.2" gives 5020,
			// sent as 0x13 0x9C to 5134. Anything outside shows GPJEFW and sends nothing.
			btnGPJE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String strGPJE = etGPJE.getText().toString();
					if (strGPJE.length() != 0) {
						float fRet;
						try {
							fRet = Float.parseFloat(strGPJE)*100;
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						int iRet=(int) fRet;
						if (iRet<=5050&&iRet>=5020) {
							wirtebuf[0] = (byte) (iRet / 256);
							wirtebuf[1] = (byte) (iRet % 256);
							
							wirtelen = 1;
							wirteaddr = 5134;
	                        new WriteThread().start();

						}else {
							showdaginfo(getString(R.string.GPJEFW).toString());
						}
						

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}
					
				}
				
			});
			
						
			bbok.setOnClickListener(new View.OnClickListener() {
				String sRet;
				
				@Override
				public void onClick(View v) {
					// 163 is 0xA3 and 164 is 0xA4, the spinner's last two modes. The mode in wgtj
					// decides which fields are written and to which registers.
					// Text that does not parse shows the input error and sends nothing.
					try {
						if(((wgtj & 0xff) == 163) ){
							// Code 3 has its own six-register block at 5064 (powerA, powerB,
							// powerC, pf at × 1000, Uin, Uout), the one message 6 shows; other
							// codes use ten registers at 31352, shown by message 4.
							if(country == 3){
							sRet = ((EditText) findViewById(R.id.editText_powerA))
									.getText().toString();
							setvalue(sRet, 0, 10);
						
							sRet = ((EditText) findViewById(R.id.editText_powerB))
									.getText().toString();
							setvalue(sRet, 1, 10);
						
							sRet = ((EditText) findViewById(R.id.editText_powerC))
									.getText().toString();
							setvalue(sRet, 2, 10);
						
							sRet = ((EditText) findViewById(R.id.editText_pf))
									.getText().toString();
							setvalue(sRet, 3, 1000);
						
							sRet = ((EditText) findViewById(R.id.editText_Uin))
									.getText().toString();
							setvalue(sRet, 4, 10);
						
							sRet = ((EditText) findViewById(R.id.editText_Uout))
									.getText().toString();
							setvalue(sRet, 5, 10);
						
							wirtelen = 6;
							wirteaddr = 5064;
						}else {
							sRet = ((EditText) findViewById(R.id.editText18))
									.getText().toString();
							setvalue(sRet, 0, 10);
						
							sRet = ((EditText) findViewById(R.id.editText19))
									.getText().toString();
							setvalue(sRet, 1, 10);
						
							sRet = ((EditText) findViewById(R.id.editText20))
									.getText().toString();
							setvalue(sRet, 2, 1000);
						
							sRet = ((EditText) findViewById(R.id.editText30))
									.getText().toString();
							setvalue(sRet, 3, 1000);
						
							sRet = ((EditText) findViewById(R.id.editText21))
									.getText().toString();
							setvalue(sRet, 4, 10);
						
							sRet = ((EditText) findViewById(R.id.editText22))
									.getText().toString();
							setvalue(sRet, 5, 10);
						
							sRet = ((EditText) findViewById(R.id.editText23))
									.getText().toString();
							setvalue(sRet, 6, 10);
						
							sRet = ((EditText) findViewById(R.id.editText24))
									.getText().toString();
							setvalue(sRet, 7, 1000);
						
							sRet = ((EditText) findViewById(R.id.editText25))
									.getText().toString();
							setvalue(sRet, 8, 10);
						
							sRet = ((EditText) findViewById(R.id.editText26))
									.getText().toString();
							setvalue(sRet, 9, 10);
						
							wirtelen = 10;
							wirteaddr = 31352;
						
						
						}
						}
					
						if(((wgtj & 0xff) == 164) ){
							// Code 3 writes seven registers at 5097; the eighth register of that
							// block, which message 7 also reads, is written on its own by
							// listen_Italy.
							if (country == 3) {
								sRet = ((EditText) findViewById(R.id.editText_V1i))
										.getText().toString();
								setvalue(sRet, 0, 1000);
							
								sRet = ((EditText) findViewById(R.id.editText_V2i))
										.getText().toString();
								setvalue(sRet, 1, 1000);
							
								sRet = ((EditText) findViewById(R.id.editText_V1s))
										.getText().toString();
								setvalue(sRet, 2, 1000);
							
								sRet = ((EditText) findViewById(R.id.editText_V2s))
										.getText().toString();
								setvalue(sRet, 3, 1000);
							
								sRet = ((EditText) findViewById(R.id.editText_qu_max))
										.getText().toString();
								setvalue(sRet, 4, 1000);
							
								sRet = ((EditText) findViewById(R.id.editText_qu_Pin))
										.getText().toString();
								setvalue(sRet, 5, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_qu_Pout))
										.getText().toString();
								setvalue(sRet, 6, 10);
							
								wirtelen = 7;
								wirteaddr = 5097;
							
							}
							else if(country == 5){
								// Code 5 writes eight registers at 5115, all × 10, in the order
								// message 5 reads them.
								sRet = ((EditText) findViewById(R.id.editText_Lower))
										.getText().toString();
								setvalue(sRet, 0, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_Upper))
										.getText().toString();
								setvalue(sRet, 1, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_U1Limit))
										.getText().toString();
								setvalue(sRet, 2, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_U2Limit))
										.getText().toString();
								setvalue(sRet, 3, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_Hysteresis))
										.getText().toString();
								setvalue(sRet, 4, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_Ind))
										.getText().toString();
								setvalue(sRet, 5, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_Cap))
										.getText().toString();
								setvalue(sRet, 6, 10);
							
								sRet = ((EditText) findViewById(R.id.editText_QMAX))
										.getText().toString();
								setvalue(sRet, 7, 10);
							
								wirtelen = 8;
								wirteaddr = 5115;
							
							}
							else if(country == 12){
								// Code 12 writes seven registers at 5088, with editText6 placed
								// before editText40 and editText7, unlike the 31292 layout used
								// below.
								Log.v("国家", "荷兰");
								// The visibility swap puts editText50_5 in front before its text
								// is read as register 0.
								editText505.setVisibility(View.INVISIBLE);
								editText50_5.setVisibility(View.VISIBLE);
								
									sRet = editText50_5.getText().toString();
									setvalue(sRet, 0, 10);
								
									sRet = ((EditText) findViewById(R.id.editText6))
									.getText().toString();
							        setvalue(sRet, 1, 10);
								
								
									sRet = ((EditText) findViewById(R.id.editText40))
											.getText().toString();
									setvalue(sRet, 2, 10);
		
									sRet = ((EditText) findViewById(R.id.editText7))
											.getText().toString();
									setvalue(sRet, 3, 10);
								
									sRet = ((EditText) findViewById(R.id.editText8))
											.getText().toString();
									setvalue(sRet, 4, 10);
								
									sRet = ((EditText) findViewById(R.id.editText9))
											.getText().toString();
									setvalue(sRet, 5, 10);
								
									sRet = ((EditText) findViewById(R.id.editText10))
											.getText().toString();
									setvalue(sRet, 6, 10);
								
									RadioGroup group = (RadioGroup)findViewById(R.id.radioGroupqx);
								
								
									if (group.getCheckedRadioButtonId() ==  R.id.radioA) {
									
										wirtebuf[28] = 0;
										wirtebuf[29] = 0;
									}else{
										wirtebuf[28] = 0;
										wirtebuf[29] = 1;
									}
								
									wirtelen = 7;
									wirteaddr = 5088;								
							
							}
							else if((country == 1)||(country == 72)||(country == 2)){
								// Codes 1, 72 and 2 write all 15 registers at 31292 in the order
								// message 3 reads them; editText15 is the only × 1000 value.
								Log.v("国家","德国,卢森堡");
								editText505.setVisibility(View.INVISIBLE);
								editText50_5.setVisibility(View.VISIBLE);
								
									sRet = editText50_5.getText().toString();
									setvalue(sRet, 0, 10);
								
									sRet = ((EditText) findViewById(R.id.editText40))
											.getText().toString();
									setvalue(sRet, 1, 10);
								
									sRet = ((EditText) findViewById(R.id.editText7))
											.getText().toString();
									setvalue(sRet, 2, 10);
								
									sRet = ((EditText) findViewById(R.id.editText6))
											.getText().toString();
									setvalue(sRet, 3, 10);
								
									sRet = ((EditText) findViewById(R.id.editText8))
											.getText().toString();
									setvalue(sRet, 4, 10);
									sRet = ((EditText) findViewById(R.id.editText9))
											.getText().toString();
									setvalue(sRet, 5, 10);
									sRet = ((EditText) findViewById(R.id.editText10))
											.getText().toString();
									setvalue(sRet, 6, 10);

									sRet = ((EditText) findViewById(R.id.editText11))
											.getText().toString();
									setvalue(sRet, 7, 10);

									sRet = ((EditText) findViewById(R.id.editText12))
											.getText().toString();
									setvalue(sRet, 8, 10);

									sRet = ((EditText) findViewById(R.id.editText13))
											.getText().toString();
									setvalue(sRet, 9, 10);

									sRet = ((EditText) findViewById(R.id.editText14))
											.getText().toString();
									setvalue(sRet, 10, 10);

									sRet = ((EditText) findViewById(R.id.editText15))
											.getText().toString();
									setvalue(sRet, 11, 1000);

									sRet = ((EditText) findViewById(R.id.editText16))
											.getText().toString();
									setvalue(sRet, 12, 10);

									sRet = ((EditText) findViewById(R.id.editText17))
											.getText().toString();
									setvalue(sRet, 13, 10);
								
									// Register 14 of the frame, bytes 28 and 29, is 0 for radioA
									// and 1 otherwise; message 3 checks radioA when the low byte
									// of that register reads 0.
									RadioGroup group = (RadioGroup)findViewById(R.id.radioGroupqx);
									
									if (group.getCheckedRadioButtonId() ==  R.id.radioA) {
										
										wirtebuf[28] = 0;
										wirtebuf[29] = 0;
									}else{
										wirtebuf[28] = 0;
										wirtebuf[29] = 1;
									}										
									wirtelen = 15;
									wirteaddr = 31292;	
							
							
							}
						
							else {
								// Any other code writes the same 15-register layout, taking
								// register 0 from the TextView editText505 instead of
								// editText50_5.
								Log.v("国家","其他");
								editText505.setVisibility(View.VISIBLE);
								editText50_5.setVisibility(View.INVISIBLE);
							
								sRet = editText505.getText().toString();
								setvalue(sRet, 0, 10);
							
								sRet = ((EditText) findViewById(R.id.editText40))
										.getText().toString();
								setvalue(sRet, 1, 10);
							
								sRet = ((EditText) findViewById(R.id.editText7))
										.getText().toString();
								setvalue(sRet, 2, 10);
							
								sRet = ((EditText) findViewById(R.id.editText6))
										.getText().toString();
								setvalue(sRet, 3, 10);
							
								sRet = ((EditText) findViewById(R.id.editText8))
										.getText().toString();
								setvalue(sRet, 4, 10);
								sRet = ((EditText) findViewById(R.id.editText9))
											.getText().toString();
								setvalue(sRet, 5, 10);
								sRet = ((EditText) findViewById(R.id.editText10))
											.getText().toString();
								setvalue(sRet, 6, 10);
							
								sRet = ((EditText) findViewById(R.id.editText11))
										.getText().toString();
								setvalue(sRet, 7, 10);
							
								sRet = ((EditText) findViewById(R.id.editText12))
										.getText().toString();
								setvalue(sRet, 8, 10);
							
								sRet = ((EditText) findViewById(R.id.editText13))
										.getText().toString();
								setvalue(sRet, 9, 10);
							
								sRet = ((EditText) findViewById(R.id.editText14))
										.getText().toString();
								setvalue(sRet, 10, 10);
							
							
								sRet = ((EditText) findViewById(R.id.editText15))
										.getText().toString();
								setvalue(sRet, 11, 1000);
							
								sRet = ((EditText) findViewById(R.id.editText16))
										.getText().toString();
								setvalue(sRet, 12, 10);
							
								sRet = ((EditText) findViewById(R.id.editText17))
										.getText().toString();
								setvalue(sRet, 13, 10);
							
								RadioGroup group = (RadioGroup)findViewById(R.id.radioGroupqx);
							
							
								if (group.getCheckedRadioButtonId() ==  R.id.radioA) {
								
									wirtebuf[28] = 0;
									wirtebuf[29] = 0;
								}else{
									wirtebuf[28] = 0;
									wirtebuf[29] = 1;
								}
							
								wirtelen = 15;
								wirteaddr = 31292;	
							}
					
							}
					} catch (NumberFormatException e) {
						// A field that does not parse ends the whole click here, before any thread
						// is made.
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
						return;
					}
					
					// Only modes 0xA3 and 0xA4 prepare a frame; the others have nothing to write.
					if (((wgtj & 0xff) == 163) || ((wgtj & 0xff) == 164)) {
						new WriteOnlyThread().start();
					}
					
				}

			});
			
			// Accepts -60 to 60 and sends value × 10 in two's complement to 31271: -10 becomes
			// -100 + 65536 = 65436, sent as 0xFF 0x9C, which message 2 reads back as -10.0. Zero
			// takes the same branch and still sends 0x00 0x00, because the byte casts drop the
			// extra 65536.
			bwgbl.setOnClickListener(new Button.OnClickListener() {
				String sRet;

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					
					EditText qpu = (EditText) findViewById(R.id.editText52);
					sRet = qpu.getText().toString();
					if (sRet.length() != 0) {
						float fRet = 0;
						try {
							fRet = Float.valueOf(sRet);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						if (fRet > 60  || fRet < -60  ) {
							showdaginfo(getString(R.string.RUN_WGBL).toString());
							return;
						}
							
						if (fRet<=0) {
							fRet = fRet* 10 + 65536;
						}else {
							fRet = fRet* 10;
						}

						wirtebuf[0] = (byte)(fRet/256);
						wirtebuf[1] = (byte)(fRet%256);
					

						wirtelen = 1;
						wirteaddr = 31271;

						new WriteOnlyThread().start();

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}

			});			
			
			
			
			// Asks for confirmation; the write to 30042 happens in showselectreset.
			bre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					inputvar = 2;
					showselectreset(getString(R.string.Factory_Reset).toString() + "?");
				}
			});
			
			// Sends six registers at 4999 from the date/time fields: year, month, day, hour,
			// minute, and a second taken from cdar. btime builds the identical frame.
			bdata.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// One register per value, high byte first: minute 45 becomes 0x00 0x2D.
					wirtebuf[0] = (byte) (mYear / 256);
					wirtebuf[1] = (byte) (mYear % 256);
					
					wirtebuf[2] = (byte) (mMonth / 256);
					wirtebuf[3] = (byte) (mMonth % 256);
					
					wirtebuf[4] = (byte) (mDay / 256);
					wirtebuf[5] = (byte) (mDay % 256);
					
					wirtebuf[6] = (byte) (hourOfDay / 256);
					wirtebuf[7] = (byte) (hourOfDay % 256);
					
					wirtebuf[8] = (byte) (minute / 256);
					wirtebuf[9] = (byte) (minute % 256);
					
					// sec comes from cdar, the Calendar captured when the activity was built, not
					// from a picker.
					sec = cdar.get(Calendar.SECOND);
					wirtebuf[10] = (byte) (sec / 256);
					wirtebuf[11] = (byte) (sec % 256);
					
					
					wirtelen = 6;
					wirteaddr = 4999;
					
					new WriteOnlyThread().start();
				}
			});
			
			// Same frame as bdata.
			btime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					wirtebuf[0] = (byte) (mYear / 256);
					wirtebuf[1] = (byte) (mYear % 256);
					
					wirtebuf[2] = (byte) (mMonth / 256);
					wirtebuf[3] = (byte) (mMonth % 256);
					
					wirtebuf[4] = (byte) (mDay / 256);
					wirtebuf[5] = (byte) (mDay % 256);
					
					wirtebuf[6] = (byte) (hourOfDay / 256);
					wirtebuf[7] = (byte) (hourOfDay % 256);
					
					wirtebuf[8] = (byte) (minute / 256);
					wirtebuf[9] = (byte) (minute % 256);
					
					sec = cdar.get(Calendar.SECOND);
					wirtebuf[10] = (byte) (sec / 256);
					wirtebuf[11] = (byte) (sec % 256);
					
					
					wirtelen = 6;
					wirteaddr = 4999;
					
					new WriteOnlyThread().start();
				}
			});
			

			// Checks the range before asking: code 14 allows 0 to 100 on an SG6K-D device and 0 to
			// 110 on others, every other code 0 to 100. The value × 10 goes into inputvar, which
			// showselectdlg sends as the third register at 31166.
			btnXGLZ.setOnClickListener(new Button.OnClickListener() {
				String sRet;

				@Override
				public void onClick(View arg0) {					
					sRet = etXGLZ.getText().toString();
					if (sRet.length() != 0) {
						float fRet;
						try {
							fRet = Float.valueOf(sRet);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						
						if (country == 14) {
							if (BankApp.bgserver.sDevType.equals("SG6K-D")) {	
								if (fRet > 100 || fRet < 0) 
								{
									showdaginfo(getString(R.string.RUN_XGL).toString()); 
									return;
								} 
							}else if (fRet > 110 || fRet < 0) 
							{
								showdaginfo(getString(R.string.RUN_XGLZ_ZH).toString()); 
								return;
							} 
							
						}else if (fRet > 100 || fRet < 0) 
						{
							showdaginfo(getString(R.string.RUN_XGL).toString()); 
							return;
						} 
										
						// 55.5 gives 555; a fraction below one tenth is dropped by the cast, so
						// 55.55 also gives 555.
						inputvar = (int) (fRet*10);						
						showselectdlg(getString(R.string.RUN_YGDDBC).toString());

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}

			});
			
			
			// Accepts 0 to 900 and writes it to 30645, the second register of the block DJHF shows
			// in etGZHFSJ.
			btnGZHFSJ.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {					
					String sRet = etGZHFSJ.getText().toString();
					
					if (sRet.length() != 0) {						
						int nGZHFSJ = Integer.parseInt(sRet);
						if (nGZHFSJ > 900 || nGZHFSJ < 0 ) 
						{
							showdaginfo(getString(R.string.RUN_GZHFSJ).toString()); 
						} 
						else{
								wirtebuf[0] = (byte) (nGZHFSJ / 256);
								wirtebuf[1] = (byte) (nGZHFSJ % 256);
								wirtelen = 1;
								wirteaddr = 30645;
								
								new WriteThread().start();
						}

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}

			});
			
			
			// Accepts 10 to 255 and writes it to 30644, the first register of the same block.
			btnDJSJ.setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {					
					String sRet = etDJSJ.getText().toString();
					
					if (sRet.length() != 0) {						
						int nDJSJ = Integer.parseInt(sRet);
						if (nDJSJ > 255 || nDJSJ < 10 ) 
						{
							showdaginfo(getString(R.string.RUN_DJHFSJ).toString()); 
						} 
						else{
								wirtebuf[0] = (byte) (nDJSJ / 256);
								wirtebuf[1] = (byte) (nDJSJ % 256);
								wirtelen = 1;
								wirteaddr = 30644;
								
								new WriteThread().start();
						}

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}

			});
			

			// Checked sends 0xAA to 30442 and unchecked 0x55; message DXJC reads 0x55 as off.
			sbDXJC.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						
						tvDXJC.setText(getString(R.string.YX_KQ));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xAA;							
					} else {
						
						tvDXJC.setText(getString(R.string.YX_GB));
						wirtebuf[0] = 0;
						wirtebuf[1] = 0x55;
					}
					
					wirtelen = 1;
					wirteaddr = 30442;
					new WriteThread().start();
					
				}
			});
			
			// Checked sends 0xAA to 5137 and unchecked 0x55; message 111 reads 0x55 as off.
			sbQPJE.SetOnChangedListener(new OnChangedListener() {
				
				@Override
				public void OnChanged(boolean CheckState) {
					if (CheckState) {
						tvQPJE.setText(getString(R.string.YX_KQ));
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xAA;
						
					} else {
						
						tvQPJE.setText(getString(R.string.YX_GB));
						wirtebuf[0] = 0;
						wirtebuf[1] = 0x55;
					}
					 
					wirtelen = 1;
					wirteaddr = 5137;
					new WriteThread().start();
					
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});

			// Selecting only stores the mode in wgtj; nothing is sent until bwgtj's dialog is
			// answered, and bbok reads wgtj to choose its fields. Message 2 calls setSelection,
			// which can run this listener again with the same mode.
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long idd) {
					if (position == 0) {
						wgtj = 0x55;
					}
					if (position == 1) {
						wgtj = (byte) 0xA1;
					}
					if (position == 2) {
						wgtj = (byte) 0xA2;
					}
					if (position == 3) {
						wgtj = (byte) 0xA3;
					}
					if (position == 4) {
						wgtj = (byte) 0xA4;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// Asks Yes or No before sending the spinner's mode; showselectdlg builds the frame.
			bwgtj.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					inputvar = 65535;
					showselectdlg(getString(R.string.RUN_WGDDBC).toString());
				}
			});
			
			
			// Accepts 0.7999 to 1 or -1 to -0.7999 and sends value × 1000 to 31270, negatives in
			// two's complement. -0.8 becomes -800 + 65536 = 64736, sent as 0xFC 0xE0, which
			// message 2 reads back as -0.800; 0.95 becomes 950, sent as 0x03 0xB6.
			bglys.setOnClickListener(new Button.OnClickListener() {
				String sRet;
				float fGLYS;

				@Override
				public void onClick(View v) {
					EditText etRUN_S_GLYS = (EditText) findViewById(R.id.etRUN_S_GLYS);
					sRet = etRUN_S_GLYS.getText().toString();
					if (sRet.length() != 0) {
						try {
							fGLYS = Float.valueOf(sRet);
						} catch (NumberFormatException e) {
							showdaginfo(getString(R.string.INPUT_ERROR).toString());
							return;
						}
						if (fGLYS < 0) {
							if (fGLYS > -0.7999||fGLYS < -1)
							{
								showdaginfo(getString(R.string.RUN_GLYS)
										.toString());
								return;
							} else {
								float fRet = fGLYS * 1000 + 65536;
								wirtebuf[0] = (byte) (fRet / 256);
								wirtebuf[1] = (byte) (fRet % 256);
							}
						} else {
							if (fGLYS > 1 || fGLYS < 0.7999)
							{
								showdaginfo(getString(R.string.RUN_GLYS)
										.toString());
								return;
							} else {
								float fRet = fGLYS * 1000;

								wirtebuf[0] = (byte) (fRet / 256);
								wirtebuf[1] = (byte) (fRet % 256);
							}
						}

						wirtelen = 1;
						wirteaddr = 31270;

						new WriteThread().start();

					} else {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
					}

				}

			});

			// Starts a full read pass with its own loading dialog; a pass already running keeps
			// going alongside it.
			bRefresh.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					// start marks a running load for LoadingTimeout. ReadThread's final message 88
					// clears it through ClosePD.
					pd = ProgressDialog
							.show(RunParamActivity.this, getString(
									R.string.RUN_TIT).toString(),
									getString(R.string.loading), true, true);
					start = true;
					new ReadThread().start();
				}
			});

			// Built without a Looper argument on the main thread, so every handleMessage runs
			// there and may touch views; the workers only send to it.
			mHandler = new Handler() {
				// Scratch values shared by all message blocks; only the main thread touches them.
				int nRet = 0;
				String sRet;
				float fRet=0;

				// A worker's message takes along the reply it has just read, so that a later read
				// into rbuf cannot replace it before the message is handled.
				@Override
				public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
					if (msg.obj == null) {
						msg.obj = rbuf;
					}
					return super.sendMessageAtTime(msg, uptimeMillis);
				}

				@Override
				public void handleMessage(Message msg) {
					// Write results and message 14 carry a String in obj, so rbuf is null for
					// them; each block that reads rbuf belongs to a read message.
					byte[] rbuf = msg.obj instanceof byte[] ? (byte[]) msg.obj : null;
					// A write result carries the frame of the write that sent it.
					int wirteaddr = msg.getData().getInt("wirteaddr");
					// Read messages carry no such data: wirteaddr is then 0 and wirtebuf null, and
					// only the SET_RESULT blocks use them.
					byte[] wirtebuf = msg.getData().getByteArray("wirtebuf");
					// Each code is tested by its own if, so a message runs every block whose code
					// matches it; an exception in one block skips the remaining blocks for that
					// message only.
					try{
					// Shows the button bre on a G2 version.
					if (msg.what == 30) {
						bre.setVisibility(View.VISIBLE);
						
					}
					// Shows the extra panels only on a G2 version; ly_5K_D also needs a device
					// type containing both "5K" and "-D".
					if (msg.what == 38) {
						if (SDP.contains("G2")) {
							
							LinearLayout hshj = (LinearLayout) findViewById(R.id.ly_HSHJ);
							hshj.setVisibility(View.VISIBLE);
							
							LinearLayout ly_drm = (LinearLayout) findViewById(R.id.ly_DRM);
							ly_drm.setVisibility(View.VISIBLE);
							
							LinearLayout ly_gpje0 = (LinearLayout) findViewById(R.id.ly_GPJE0);
							ly_gpje0.setVisibility(View.VISIBLE);
							
							if (BankApp.bgserver.sDevType.contains("5K")&&BankApp.bgserver.sDevType.contains("-D")) {
								
								LinearLayout ly_5k_d = (LinearLayout) findViewById(R.id.ly_5K_D);
								ly_5k_d.setVisibility(View.VISIBLE);
							}
							
							LinearLayout ly_GYJE = (LinearLayout) findViewById(R.id.ly_GYJE);
							ly_GYJE.setVisibility(View.VISIBLE);
							
							LinearLayout ly_wActiveVoltV2i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2i);
							ly_wActiveVoltV2i.setVisibility(View.VISIBLE);
							
							LinearLayout ly_wActiveVoltV1i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1i);
							ly_wActiveVoltV1i.setVisibility(View.VISIBLE);
							LinearLayout ly_wActiveVoltV1S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1S);
							ly_wActiveVoltV1S.setVisibility(View.VISIBLE);
							LinearLayout ly_wActiveVoltV2S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2S);
							ly_wActiveVoltV2S.setVisibility(View.VISIBLE);
							
						
						}
					}
					
					// GZHQXL was decoded on the worker thread; this only copies the string.
					if (msg.what == 109) {
						etGZHQXL.setText(GZHQXL);											
					}
					
					// 0xAA means off for 5136: the switch clears and ly_GZHQXL hides. Any other
					// byte checks the switch and shows the panel.
					if (msg.what == 103) {
						
						if ((rbuf[10]&0xff) == 0xAA)
                        {
                                   sbHSHJ.setCheck(false);
                               tvHSHJ.setText(getString(R.string.YX_GB));
                               LinearLayout ly_gzhqxl = (LinearLayout) findViewById(R.id.ly_GZHQXL);
   							  ly_gzhqxl.setVisibility(View.GONE);
                        }
                        else
                        {
                               sbHSHJ.setCheck(true);
                               tvHSHJ.setText(getString(R.string.YX_KQ));
                               LinearLayout ly_gzhqxl = (LinearLayout) findViewById(R.id.ly_GZHQXL);
     						  ly_gzhqxl.setVisibility(View.VISIBLE);
                        } 						
						
					}
					
					if (msg.what == 104) {
						etGPJE0.setText(GPJEQ0);											
					}
					// 0xAA reads as off for 31275; any other value, 0x00 included, reads as on.
					if (msg.what == 105) {
                        int nRetDRM = (rbuf[10]&0xff) ;
                       Log.v("nRetLLL", ""+nRetDRM);
                        if (nRetDRM == 0xAA)
                        {
                               sbDRM.setCheck(false);
                               tvDRM.setText(getString(R.string.YX_GB));
                        }
                        else
                        {
                               sbDRM.setCheck(true);
                               tvDRM.setText(getString(R.string.YX_KQ));
                        }
						
					}
					

					// 0xA1 checks radio4990 and 0xA2 radio4600; any other byte leaves the group as
					// it is. xy ends up true again whichever branch ran.
					if (msg.what == 106) {
						
						int nRet4600 = (rbuf[10]&0xff);
						
						xy = true;
						Log.v("4600",""+nRet4600);
						if (nRet4600 == 0xA1)
                        {
							xy = false;
                               radio.check(R.id.radio4990);
                        }
						else if ((nRet4600 == 0xA2)) {
							xy = false;
							radio.check(R.id.radio4600);
						}
						xy = true;
					}
					
					// 0xAA reads as off and hides the four voltage panels and ly_BNT_GPJE; any
					// other byte shows them.
					if (msg.what == 107) {
						if ((rbuf[10]&0xff) == 0xAA)
                        {
								sbGYJE.setCheck(false);
                               tvGYJE.setText(getString(R.string.YX_GB));
                               
                               LinearLayout ly_wActiveVoltV1i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1i);
                               ly_wActiveVoltV1i.setVisibility(View.GONE);
                               LinearLayout ly_wActiveVoltV1S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1S);
                               ly_wActiveVoltV1S.setVisibility(View.GONE);
                               LinearLayout ly_wActiveVoltV2i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2i);
                               ly_wActiveVoltV2i.setVisibility(View.GONE);
                               LinearLayout ly_wActiveVoltV2S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2S);
                               ly_wActiveVoltV2S.setVisibility(View.GONE);
                               LinearLayout ly_bntv_ePmaxC = (LinearLayout) findViewById(R.id.ly_BNT_GPJE);
                               ly_bntv_ePmaxC.setVisibility(View.GONE);
                        }
                        else
                        {
                               sbGYJE.setCheck(true);
                               tvGYJE.setText(getString(R.string.YX_KQ));
                               LinearLayout ly_wActiveVoltV1i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1i);
                               ly_wActiveVoltV1i.setVisibility(View.VISIBLE);
                               LinearLayout ly_wActiveVoltV1S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1S);
                               ly_wActiveVoltV1S.setVisibility(View.VISIBLE);
                               LinearLayout ly_wActiveVoltV2i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2i);
                               ly_wActiveVoltV2i.setVisibility(View.VISIBLE);
                               LinearLayout ly_wActiveVoltV2S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2S);
                               ly_wActiveVoltV2S.setVisibility(View.VISIBLE);
                               LinearLayout ly_bntv_ePmaxC = (LinearLayout) findViewById(R.id.ly_BNT_GPJE);
                               ly_bntv_ePmaxC.setVisibility(View.VISIBLE);
                        }
						
					}
					
					// Four registers × 0.1 from bytes 9 to 16: bytes 0x08 0xFC give 2300, shown as
					// "230.0".
					if (msg.what == 108) {

						nRet = rbuf[9] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[10] & 0xff);

						sRet = String.valueOf((float) (nRet * 0.1));
						((TextView) findViewById(R.id.tvwActiveVoltV2i)).setText(sRet);
						System.out.println(sRet);

						nRet = rbuf[11] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[12] & 0xff);
						
						sRet = String.valueOf((float) (nRet * 0.1));
						
						((EditText) findViewById(R.id.etwActiveVoltV1i)).setText(sRet);
						System.out.println(sRet);
						
						nRet = rbuf[13] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[14] & 0xff);

						sRet = String.valueOf((float) (nRet * 0.1));

						((EditText) findViewById(R.id.etwActiveVoltV1S)).setText(sRet);
						System.out.println(sRet);
						
						nRet = rbuf[15] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[16] & 0xff);

						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.etwActiveVoltV2S)).setText(sRet);
						System.out.println(sRet);
					}
					
					// Shows ly_GPJE and the decoded GPJE only on a G2 version.
					if (msg.what == 520) {
                        if (SDP.contains("G2")) 
                        {
                               LinearLayout ly_gpjex = (LinearLayout) findViewById(R.id.ly_GPJE);
                               ly_gpjex.setVisibility(View.VISIBLE);
                               
        						etGPJE.setText(GPJE);
                        }	
                        
					}	
					
					
					// "110" selects RUN_XGLZ for an SG6K-D device and RUN_XGLZ_ZH for others;
					// "100" always selects RUN_XGLZ.
					if (msg.what == 14) {						
						String ecsConfig = (String) msg.obj;
						if (ecsConfig.equals("110")) {
							if (BankApp.bgserver.sDevType.equals("SG6K-D")) {	
								tv_RUN_XGLZ.setText(getString(R.string.RUN_XGLZ));								
							}else {
								
								tv_RUN_XGLZ.setText(getString(R.string.RUN_XGLZ_ZH));
							}							
					}else if (ecsConfig.equals("100")) {
						tv_RUN_XGLZ.setText(getString(R.string.RUN_XGLZ));
					}
					}
					
					// Posted by LoadingTimeout when a read pass is still marked running.
					if (msg.what == 9999) {
						Toast.makeText(RunParamActivity.this, R.string.timed_out,
                                1000).show();
					}
					
					
					// Range labels for codes 1, 72 and 2; message 444 writes a different set for
					// code 12.
					if (msg.what == 888) {
						textView11.setText("Lower U Limit(80~90)%");
						textView12.setText("Upper U Limit(110.0~120.0)%");
						textView40.setText("U1 Limit(95.0~100.0)%");
						textView13.setText("U2 Limit(100.0~105.0)%");
						textView15.setText("Lower Q/Sn(0.0-60.0)%");
						textView16.setText("Upper Q/Sn(0.0-60.0)%");
					}
					
					// Code 3 layout: shows the six 5064 fields, the seven 5097 fields and the
					// ly_Italy row, and hides the qp rows, ly_505, listLinearLayout 8, 9, 10, 11
					// and 13, and ly_10.
					if (msg.what == 777) {
						LinearLayout ly_powerA   = (LinearLayout) findViewById(R.id.ly_powerA);
						ly_powerA.setVisibility(View.VISIBLE);
						LinearLayout ly_powerB   = (LinearLayout) findViewById(R.id.ly_powerB);
						ly_powerB.setVisibility(View.VISIBLE);
						LinearLayout ly_powerC   = (LinearLayout) findViewById(R.id.ly_powerC);
						ly_powerC.setVisibility(View.VISIBLE);
						LinearLayout ly_pf  = (LinearLayout) findViewById(R.id.ly_pf);
						ly_pf.setVisibility(View.VISIBLE);
						LinearLayout ly_Uin  = (LinearLayout) findViewById(R.id.ly_Uin);
						ly_Uin.setVisibility(View.VISIBLE);
						LinearLayout ly_Uout  = (LinearLayout) findViewById(R.id.ly_Uout);
						ly_Uout.setVisibility(View.VISIBLE);
						
						LinearLayout ly_qp_lower   = (LinearLayout) findViewById(R.id.ly_qp_lower);
						ly_qp_lower.setVisibility(View.GONE);
						LinearLayout ly_qp_upper   = (LinearLayout) findViewById(R.id.ly_qp_upper);
						ly_qp_upper.setVisibility(View.GONE);
						LinearLayout ly_qp_uppf   = (LinearLayout) findViewById(R.id.ly_qp_uppf);
						ly_qp_uppf.setVisibility(View.GONE);
						LinearLayout ly_qp_lwpf   = (LinearLayout) findViewById(R.id.ly_qp_lwpf);
						ly_qp_lwpf.setVisibility(View.GONE);
						
						LinearLayout  ly_V1i  = (LinearLayout) findViewById(R.id.ly_V1i);
						ly_V1i.setVisibility(View.VISIBLE);
						LinearLayout  ly_V2i  = (LinearLayout) findViewById(R.id.ly_V2i);
						ly_V2i.setVisibility(View.VISIBLE);
						LinearLayout  ly_V1s  = (LinearLayout) findViewById(R.id.ly_V1s);
						ly_V1s.setVisibility(View.VISIBLE);
						LinearLayout  ly_V2s  = (LinearLayout) findViewById(R.id.ly_V2s);
						ly_V2s.setVisibility(View.VISIBLE);
						LinearLayout  ly_qu_max  = (LinearLayout) findViewById(R.id.ly_qu_max);
						ly_qu_max.setVisibility(View.VISIBLE);
						LinearLayout  ly_qu_Pin  = (LinearLayout) findViewById(R.id.ly_qu_Pin);
						ly_qu_Pin.setVisibility(View.VISIBLE);
						LinearLayout  ly_qu_Pout  = (LinearLayout) findViewById(R.id.ly_qu_Pout);
						ly_qu_Pout.setVisibility(View.VISIBLE);	
						
						LinearLayout ly_Italy = (LinearLayout) findViewById(R.id.ly_Italy);
						ly_Italy.setVisibility(View.VISIBLE);
						
						LinearLayout ly_505 = (LinearLayout) findViewById(R.id.ly_505);
						ly_505.setVisibility(View.GONE);
						
						LinearLayout listLinearLayout8 = (LinearLayout) findViewById(R.id.listLinearLayout8);
						listLinearLayout8.setVisibility(View.GONE);
						
						LinearLayout listLinearLayout13 = (LinearLayout) findViewById(R.id.listLinearLayout13);
						listLinearLayout13.setVisibility(View.GONE);						
						
						LinearLayout listLinearLayout9 = (LinearLayout) findViewById(R.id.listLinearLayout9);
						listLinearLayout9.setVisibility(View.GONE);
						LinearLayout listLinearLayout10 = (LinearLayout) findViewById(R.id.listLinearLayout10);
						listLinearLayout10.setVisibility(View.GONE);
						LinearLayout listLinearLayout11 = (LinearLayout) findViewById(R.id.listLinearLayout11);
						listLinearLayout11.setVisibility(View.GONE);
						
						LinearLayout ly_10 = (LinearLayout)findViewById(R.id.ly_10);
						ly_10.setVisibility(View.GONE);
						
					}
					
					// Code 5 layout: shows the eight 5115 fields and hides ly_505,
					// listLinearLayout 8, 9, 10, 11 and 13, and ly_10.
					if (msg.what == 666) {
						LinearLayout ly_qmax   = (LinearLayout) findViewById(R.id.ly_QMAX);
						ly_qmax.setVisibility(View.VISIBLE);
						LinearLayout  ly_Ind  = (LinearLayout) findViewById(R.id.ly_Ind);
						ly_Ind.setVisibility(View.VISIBLE);
						LinearLayout ly_Cap  = (LinearLayout) findViewById(R.id.ly_Cap);
						ly_Cap.setVisibility(View.VISIBLE);
						
						LinearLayout ly_Lower   = (LinearLayout) findViewById(R.id.ly_Lower);
						ly_Lower.setVisibility(View.VISIBLE);
						LinearLayout  ly_Upper  = (LinearLayout) findViewById(R.id.ly_Upper);
						ly_Upper.setVisibility(View.VISIBLE);
						
						LinearLayout  ly_U1Limit  = (LinearLayout) findViewById(R.id.ly_U1Limit);
						ly_U1Limit.setVisibility(View.VISIBLE);
						LinearLayout  ly_U2Limit  = (LinearLayout) findViewById(R.id.ly_U2Limit);
						ly_U2Limit.setVisibility(View.VISIBLE);
						
						LinearLayout  ly_Hysteresis  = (LinearLayout) findViewById(R.id.ly_Hysteresis);
						ly_Hysteresis.setVisibility(View.VISIBLE);
						
						LinearLayout ly_505 = (LinearLayout) findViewById(R.id.ly_505);
						ly_505.setVisibility(View.GONE);
						
						LinearLayout listLinearLayout8 = (LinearLayout) findViewById(R.id.listLinearLayout8);
						listLinearLayout8.setVisibility(View.GONE);
						
						LinearLayout listLinearLayout13 = (LinearLayout) findViewById(R.id.listLinearLayout13);
						listLinearLayout13.setVisibility(View.GONE);
						
						LinearLayout listLinearLayout9 = (LinearLayout) findViewById(R.id.listLinearLayout9);
						listLinearLayout9.setVisibility(View.GONE);
						LinearLayout listLinearLayout10 = (LinearLayout) findViewById(R.id.listLinearLayout10);
						listLinearLayout10.setVisibility(View.GONE);
						LinearLayout listLinearLayout11 = (LinearLayout) findViewById(R.id.listLinearLayout11);
						listLinearLayout11.setVisibility(View.GONE);
						
						LinearLayout ly_10 = (LinearLayout)findViewById(R.id.ly_10);
						ly_10.setVisibility(View.GONE);
					}
					
					if (msg.what == 333) {
						 if (SDP.contains("G2")) 
	                        {
	                               LinearLayout ly_gpjex = (LinearLayout) findViewById(R.id.ly_GPJE);
	                               ly_gpjex.setVisibility(View.VISIBLE);
	                        }	
					}
					
					// Shows ly_QPJE and ly_GPJEX only on a G2 version, then fills etGPJEX and the
					// code-12 range labels.
					if (msg.what == 444) {
						 if (SDP.contains("G2")) 
	                        {
							 
	                        LinearLayout  ly_qpje = (LinearLayout) findViewById(R.id.ly_QPJE);
	                        ly_qpje.setVisibility(View.VISIBLE);
	                        
	                        LinearLayout  ly_gpjex = (LinearLayout) findViewById(R.id.ly_GPJEX);
	                        ly_gpjex.setVisibility(View.VISIBLE);
	                        }
						 etGPJEX.setText(GPJEX);							 
						 
						textView11.setText("Lower U Limit(90-92)%");
						textView12.setText("Upper U Limit(108-110)%");
						textView40.setText("U1 Limit(92-100)%");
						textView13.setText("U2 Limit(100-108)%");
						textView15.setText("Lower Q/Sn(0-60)%");
						textView16.setText("Upper Q/Sn(0-60)%");
						
					}
					
					
					
					if (msg.what == 555) {				
						etGPJE.setText(GPJE);
					}
					// For 5137, 0x55 reads as off and any other byte as on.
					if (msg.what == 111) {
						if ((rbuf[10]&0xff) == 0x55)
                        {
							sbQPJE.setCheck(false);
                               tvQPJE.setText(getString(R.string.YX_GB));
                               
                        }
                        else
                        {
                               sbQPJE.setCheck(true);
                               tvQPJE.setText(getString(R.string.YX_KQ));
                        } 
					}
					
					// Bytes 13 and 14 hold the signed factor: 0xFC 0xE0 is 64736, above 32768, so
					// 64736 - 65536 = -800, and × 0.001 gives "-0.800".
					if (msg.what == 2) {
						nRet = rbuf[14] & 0xff;
						nRet = (rbuf[13] & 0xff )* 256 + nRet;
						if (nRet > 32768) {
							nRet = nRet - 65536;
						}
						
						fRet = nRet * 0.001f;
						sRet =String.format("%.3f", fRet);
						((EditText) findViewById(R.id.etRUN_S_GLYS)).setText(sRet);

						
						// Bytes 15 and 16 decode the same way at × 0.1: 0xFF 0x9C is 65436, so
						// -100 and "-10.0".
						nRet = rbuf[16] & 0xff;
						nRet = (rbuf[15] & 0xff) * 256 + nRet;


						if (nRet > 32768) {
							nRet = nRet - 65536;
						}

						fRet = nRet * 0.1f;
						sRet =String.format("%.1f", fRet);
						
						EditText qpu = (EditText) findViewById(R.id.editText52);
						qpu.setText(sRet);

						// The mode byte, the low byte of 31269, sets panel visibility first, then
						// wgtj and the spinner, so bbok and bwgtj start from the device's mode. A
						// byte outside 0x55 and 0xA1 to 0xA4 still goes into wgtj but leaves the
						// spinner where it was.
						showorhideWG(rbuf[12]);

						wgtj = rbuf[12];
						if (wgtj == 0x55) {
							spinner.setSelection(0, true);
						}
						if (wgtj == (byte) 0xA1) {
							spinner.setSelection(1, true);
						}
						if (wgtj == (byte) 0xA2) {
							spinner.setSelection(2, true);
						}
						if (wgtj == (byte) 0xA3) {
							spinner.setSelection(3, true);
						}
						if (wgtj == (byte) 0xA4) {
							spinner.setSelection(4, true);
						}

					}
					
					// 15 registers × 0.1 from bytes 9 to 38, in the register order bbok writes at
					// 31292; editText15 alone uses × 0.001. Register 0 is shown only for codes 12,
					// 1, 72 and 2.
					if (msg.what == 3) {
						nRet = rbuf[9] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[10] & 0xff);
						
						sRet = String.valueOf((float) (nRet * 0.1));
						
						if (country == 12) {
							editText505.setVisibility(View.INVISIBLE);
							editText50_5.setVisibility(View.VISIBLE);
							editText50_5.setText(sRet);
							
							
						}else if((country==1||country == 72||country == 2))
						{
							editText505.setVisibility(View.INVISIBLE);
							editText50_5.setVisibility(View.VISIBLE);
							editText50_5.setText(sRet);
							
							
						}

						
						nRet = rbuf[11] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[12] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText40)).setText(sRet);

						nRet = rbuf[13] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[14] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText7)).setText(sRet);

						nRet = rbuf[15] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[16] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText6)).setText(sRet);

						nRet = rbuf[17] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[18] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText8)).setText(sRet);
						
						nRet = rbuf[19] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText9)).setText(sRet);
						
						nRet = rbuf[21] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[22] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText10)).setText(sRet);
						
						nRet = rbuf[23] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[24] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText11)).setText(sRet);
						
						nRet = rbuf[25] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[26] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText12)).setText(sRet);

						nRet = rbuf[27] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[28] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText13)).setText(sRet);

						nRet = rbuf[29] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[30] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText14)).setText(sRet);
						
						nRet = rbuf[31] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[32] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText15)).setText(sRet);
						
						nRet = rbuf[33] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[34] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText16)).setText(sRet);
						
						nRet = rbuf[35] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[36] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText17)).setText(sRet);
						
						// The low byte of the last register, byte 38, picks the radio: 0 checks
						// radioA, anything else radioB.
						nRet = rbuf[37] & 0xff;
						nRet = nRet * 256;
						
						if (rbuf[38] == 0) {							
							((RadioGroup) findViewById(R.id.radioGroupqx)).check(R.id.radioA);
						}else{
							((RadioGroup) findViewById(R.id.radioGroupqx)).check(R.id.radioB);
						}
					}
					
					// Ten registers from 31352 in bbok's mode-0xA3 order; editText20, editText30
					// and editText24 use × 0.001, the rest × 0.1.
					if (msg.what == 4) {
						nRet = rbuf[9] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[10] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText18)).setText(sRet);

						nRet = rbuf[11] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[12] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText19)).setText(sRet);

						nRet = rbuf[13] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[14] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText20)).setText(sRet);
						
						nRet = rbuf[15] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[16] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText30)).setText(sRet);
						
						nRet = rbuf[17] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[18] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText21)).setText(sRet);
						
						nRet = rbuf[19] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText22)).setText(sRet);
						
						nRet = rbuf[21] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[22] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText23)).setText(sRet);
						
						nRet = rbuf[23] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[24] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText24)).setText(sRet);
						
						nRet = rbuf[25] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[26] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText25)).setText(sRet);
						
						nRet = rbuf[27] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[28] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText26)).setText(sRet);

					}
					// Eight registers from 5115, all × 0.1, in the order bbok writes them for code
					// 5.
					if (msg.what == 5) {
					
						nRet = rbuf[9] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[10] & 0xff);					
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_Lower)).setText(sRet);
						
						nRet = rbuf[11] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[12] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_Upper)).setText(sRet);
						
						nRet = rbuf[13] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[14] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_U1Limit)).setText(sRet);
						
						nRet = rbuf[15] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[16] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_U2Limit)).setText(sRet);
						
						nRet = rbuf[17] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[18] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_Hysteresis)).setText(sRet);
				
						nRet = rbuf[19] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_Ind)).setText(sRet);
					
						nRet = rbuf[21] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[22] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_Cap)).setText(sRet);
						
						nRet = rbuf[23] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[24] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_QMAX)).setText(sRet);
						
					}
					// Six registers from 5064; editText_pf alone uses × 0.001.
					if(msg.what == 6){
						nRet = rbuf[9] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[10] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_powerA)).setText(sRet);
						
						nRet = rbuf[11] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[12] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_powerB)).setText(sRet);
						
						nRet = rbuf[13] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[14] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_powerC)).setText(sRet);
						
						nRet = rbuf[15] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[16] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText_pf)).setText(sRet);
						
						nRet = rbuf[17] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[18] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_Uin)).setText(sRet);
						
						nRet = rbuf[19] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_Uout)).setText(sRet);
					}
					// Eight registers from 5097: five × 0.001, two × 0.1, and the eighth, 0 or 1,
					// checks radio0 or radio1; other values leave radio_Italy unchanged.
					if (msg.what == 7) {
						nRet = rbuf[9] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[10] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText_V1i)).setText(sRet);
						
						nRet = rbuf[11] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[12] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText_V2i)).setText(sRet);
						
						nRet = rbuf[13] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[14] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText_V1s)).setText(sRet);
						
						nRet = rbuf[15] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[16] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText_V2s)).setText(sRet);
						
						nRet = rbuf[17] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[18] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.001));
						((EditText) findViewById(R.id.editText_qu_max)).setText(sRet);
						
						nRet = rbuf[19] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_qu_Pin)).setText(sRet);
					
						nRet = rbuf[21] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[22] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.editText_qu_Pout)).setText(sRet);
						
						nRet = rbuf[23] & 0xff;
						nRet = nRet * 256;
						nRet = nRet + (rbuf[24] & 0xff);
						
						Log.v("意大利", nRet+"");
						
						
						if (nRet ==0) {
							radio_Italy.check(R.id.radio0);
						}else if(nRet== 1){
							radio_Italy.check(R.id.radio1);
						}
						
					}

					// For 30442, 0x55 reads as off and any other byte as on.
					if (msg.what == HandleMsg.DXJC) {
						if ((rbuf[10]&0xff) == 0x55)
                        {
							sbDXJC.setCheck(false);
							tvDXJC.setText(getString(R.string.YX_GB));                               
                        }
                        else
                        {
                               sbDXJC.setCheck(true);
                               tvDXJC.setText(getString(R.string.YX_KQ));
                        } 
					}

					// SET_RESULT (77) is also the code WriteOnlyThread posts. Every write result
					// therefore reaches both this block and the second SET_RESULT block below.
					if (msg.what == HandleMsg.SET_RESULT) {
						// arg1 is 1 only for a successful WriteThread. In the 31268 frame
						// wirtebuf[3] is the mode byte, so a confirmed mode change updates the
						// panels at once; in the 31166 frame it is 0xAA, which showorhideWG
						// ignores. The buffer is reused, so in a one-register frame byte 3 holds
						// whatever an earlier action left there.
						if (msg.arg1 == 1) {
							showorhideWG(wirtebuf[3]);

						}
					}

					// ly_KWBL is shown on a G2 version, then the register decides: 0x55 unchecks
					// the switch and shows the panel, 0xAA checks it and hides the panel, any
					// other byte changes nothing.
					if (msg.what == HandleMsg.LGLKW) {
						if (SDP.contains("G2")) 
                        {
						LinearLayout li = (LinearLayout) findViewById(R.id.ly_KWBL);
						li.setVisibility(View.VISIBLE);
                        }
						int nRetLGL =  (rbuf[10]&0xff);
						Log.v("馈网", nRetLGL+"");
						  if (nRetLGL == 0x55)
		                        {
									sbLGLKW.setCheck(false);
		                               tvLGLKW.setText(getString(R.string.YX_GB));
		                               LinearLayout li = (LinearLayout) findViewById(R.id.ly_KWBL);
		       						   li.setVisibility(View.VISIBLE);
		       						   
		                        }
		                        else if(nRetLGL == 0xAA)
		                        {
		                               sbLGLKW.setCheck(true);
		                               tvLGLKW.setText(getString(R.string.YX_KQ));
		                               LinearLayout li = (LinearLayout) findViewById(R.id.ly_KWBL);
		       						  li.setVisibility(View.GONE); 						  
		                        }
					}
					
					// etKWBL shows register 5009 × 0.1 as a double: 125 gives "12.5".
					if (msg.what == HandleMsg.KWBL) {
						
						nRet = rbuf[10] & 0xff;
						nRet = nRet + (rbuf[9] & 0xff)* 256;
                       
						sRet = String.valueOf( nRet*0.1); 
                        
						etKWBL.setText(sRet);
						
					}
					
					// 0x55 unchecks the switch and hides ly_XGLZ, 0xAA checks it and shows the
					// panel, any other byte changes nothing.
					if (msg.what == HandleMsg.XGLKG) {
					
						int nRetXGL =  (rbuf[10]&0xff);
						Log.v("限功率", nRetXGL+"");
						  if (nRetXGL == 0x55)
		                        {
									sbXGLKG.setCheck(false);
		                               tvXGLKG.setText(getString(R.string.YX_GB));
		                               LinearLayout ly_XGLZ = (LinearLayout) findViewById(R.id.ly_XGLZ);
		       						  ly_XGLZ.setVisibility(View.GONE);
		       						   
		                        }
		                        else if(nRetXGL == 0xAA)
		                        {
		                               sbXGLKG.setCheck(true);
		                               tvXGLKG.setText(getString(R.string.YX_KQ));
		                               LinearLayout ly_XGLZ = (LinearLayout) findViewById(R.id.ly_XGLZ);
		       						  ly_XGLZ.setVisibility(View.VISIBLE); 						  
		                        }
					}

					// First register of 30034, shown as a plain unsigned integer.
					if (msg.what == HandleMsg.MODBUS) {

						nRet = rbuf[10] & 0xff;
                        nRet = nRet +(rbuf[9] & 0xff)* 256;
                        
                         sRet = String.valueOf(nRet); 
                        
						etModbus.setText(sRet);						
					}
					
					// Both registers are unsigned whole numbers: bytes 0x00 0x3C give "60" in
					// etDJSJ.
					if (msg.what == HandleMsg.DJHF) {
						 sRet = String.valueOf((rbuf[10] & 0xff)+(rbuf[9] & 0xff)* 256); 
                        
						etDJSJ.setText(sRet);
						 sRet = String.valueOf((rbuf[12] & 0xff)+(rbuf[11] & 0xff)* 256); 
	                        
						etGZHFSJ.setText(sRet);
						
					}
					// Bytes 13 and 14 are the third register of the 31166 block: 0x02 0x2B is 555,
					// shown as "55.5".
					if (msg.what == HandleMsg.XGLZ) {
						sRet = String.valueOf((float) (((rbuf[14] & 0xff)+(rbuf[13] & 0xff)* 256)*0.1)); 
                        
						etXGLZ.setText(sRet);						
					}

					if (msg.what == HandleMsg.SET_RESULT) {
						// Only a successful WriteOnlyThread write to 30034 (arg2 == 1) updates the
						// stored address. The new address is the single byte that was sent.
						if(wirteaddr == 30034){
							if (msg.arg2 == 1) {
								mymain.intaddr=(wirtebuf[1]&0xff);
								sRet = ((EditText) findViewById(R.id.etModbus))
										.getText().toString();
								Bgservice.intaddr=248;
							}
						}
						
						Log.v("wirtebuf[1] ",wirtebuf[1]+",,"+wirteaddr+",,"+msg.arg1);
						
						// The panel toggles below look at the frame this message carries, that of
						// the write that produced it.
						if (wirteaddr==5008) {
							// 0x55 shows ly_KWBL only when a WriteThread succeeded; any other byte
							// hides it, whatever the outcome.
							if (wirtebuf[1] == 0x55) {
								if (msg.arg1 == 1) {
									LinearLayout ly_kwbl = (LinearLayout) findViewById(R.id.ly_KWBL);
									ly_kwbl.setVisibility(View.VISIBLE);
									
								}
								
							} else {
								LinearLayout ly_kwbl = (LinearLayout) findViewById(R.id.ly_KWBL);
								ly_kwbl.setVisibility(View.GONE);
							}
						}
						
						// For 31167 the panel logic is reversed: a successful 0x55 write hides
						// ly_XGLZ, any other byte shows it.
						if (wirteaddr==31167) {
							if (wirtebuf[1] == 0x55) {
								if (msg.arg1 == 1) {
									LinearLayout ly_XGLZ = (LinearLayout) findViewById(R.id.ly_XGLZ);
									ly_XGLZ.setVisibility(View.GONE);
									
								}
								
							} else {
								
								LinearLayout ly_XGLZ = (LinearLayout) findViewById(R.id.ly_XGLZ);
								ly_XGLZ.setVisibility(View.VISIBLE);
							}
						}
						
						if (wirteaddr==5135) {
							if (wirtebuf[1] == 0x55) {
								if (msg.arg1 == 1) {
									LinearLayout ly_10minDW = (LinearLayout) findViewById(R.id.ly_10minDW);
									ly_10minDW.setVisibility(View.VISIBLE);									
								}								
							} else {								
								LinearLayout ly_10minDW = (LinearLayout) findViewById(R.id.ly_10minDW);
								ly_10minDW.setVisibility(View.GONE);
							}
						}
						
						// For 5136 a successful 0x55 write shows ly_GZHQXL and any other byte
						// hides it, matching message 103.
						if (wirteaddr==5136) {
							if (wirtebuf[1] == 0x55) {
								if (msg.arg1 == 1) {
									LinearLayout ly_gzhqxl = (LinearLayout) findViewById(R.id.ly_GZHQXL);
									ly_gzhqxl.setVisibility(View.VISIBLE);									
								}								
							} else {								
								LinearLayout ly_gzhqxl = (LinearLayout) findViewById(R.id.ly_GZHQXL);
								ly_gzhqxl.setVisibility(View.GONE);
							}
						}
						
						// For 31366 a successful 0x55 write on a G2 version shows the four voltage
						// panels and ly_BNT_GPJE; any other byte hides them.
						if (wirteaddr==31366) {
							if (wirtebuf[1] == 0x55) {
								Log.v("wirtebuf[1] ",wirtebuf[1]+",,"+wirteaddr+",,"+msg.arg2);
								if (msg.arg1 == 1) {
                                    if (SDP.contains("G2")) 
                                    {
                                           LinearLayout ly_wActiveVoltV1i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1i);
                                           ly_wActiveVoltV1i.setVisibility(View.VISIBLE);
                                           LinearLayout ly_wActiveVoltV1S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1S);
                                           ly_wActiveVoltV1S.setVisibility(View.VISIBLE);
                                           LinearLayout ly_wActiveVoltV2i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2i);
                                           ly_wActiveVoltV2i.setVisibility(View.VISIBLE);
                                           LinearLayout ly_wActiveVoltV2S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2S);
                                           ly_wActiveVoltV2S.setVisibility(View.VISIBLE);
                                           LinearLayout ly_bntv_ePmaxC = (LinearLayout) findViewById(R.id.ly_BNT_GPJE);
                                           ly_bntv_ePmaxC.setVisibility(View.VISIBLE);
                                    }
								}								
							} else {								
								LinearLayout ly_wActiveVoltV1i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1i);
                                ly_wActiveVoltV1i.setVisibility(View.GONE);
                                LinearLayout ly_wActiveVoltV1S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV1S);
                                ly_wActiveVoltV1S.setVisibility(View.GONE);
                                LinearLayout ly_wActiveVoltV2i = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2i);
                                ly_wActiveVoltV2i.setVisibility(View.GONE);
                                LinearLayout ly_wActiveVoltV2S = (LinearLayout) findViewById(R.id.ly_wActiveVoltV2S);
                                ly_wActiveVoltV2S.setVisibility(View.GONE);
                                LinearLayout ly_bntv_ePmaxC = (LinearLayout) findViewById(R.id.ly_BNT_GPJE);
                                ly_bntv_ePmaxC.setVisibility(View.GONE);
							}
						}					
						
						
						Log.v("tagfff","??");						
						// obj holds the SET_SUCC or SET_ERROR text from the thread, since
						// sendMessageAtTime leaves a non-null obj alone.
						Toast.makeText(getApplicationContext(),
								msg.obj.toString(), 1000).show();
					}
					// End of a read pass; ReadThread posts it after all its value messages, so the
					// dialog stays up until every reply is queued.
					if (msg.what == 88) {
						ClosePD();
						
					}
					// Posted by ReadThread when none of its counted reads succeeded.
					if (msg.what == 120) {
						Toast.makeText(RunParamActivity.this,
								getString(R.string.read_failed), Toast.LENGTH_LONG).show();
					}
					// Year from both bytes of the first register, the rest from low bytes only;
					// seconds are not read. These values feed the displays and are what bdata and
					// btime send next.
					if(msg.what == 99){
						mYear = (rbuf[10]&0xff);
						mYear = mYear+((rbuf[9]&0xff)*256);
						
						mMonth = (rbuf[12]&0xff);
						mDay = rbuf[14]&0xff;
						hourOfDay = rbuf[16]&0xff;
						minute = rbuf[18]&0xff;
						
						updateDateDisplay();
						updateTimeDisplay();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				}

			};

			// The first read pass starts here, after every listener and mHandler exist; start
			// marks it for LoadingTimeout.
			pd=ProgressDialog.show(this,
					getString(R.string.RUN_TIT).toString(),
					getString(R.string.loading), true, true);
			start = true;				
			
			new ReadThread().start();

		}
	
	// puts the scaled value as a 16-bit register at index i of the write buffer
	private void setvalue(String sValue, int i, int scale){
		// Register i sits in bytes 2i and 2i + 1. Empty text writes zero into both, so an empty
		// field sends 0 rather than keeping the device's value.
		if (sValue.length() != 0) {
			float fRet;
			// Scaling example: "230.5" with scale 10 gives 2305, stored as 0x09 then 0x01. The byte
			// casts truncate any fraction left after scaling. A non-numeric entry makes
			// Float.valueOf throw NumberFormatException, which the click handlers catch.
			fRet = Float.valueOf(sValue)* scale;
			wirtebuf[i*2] = (byte)(fRet/256);
			wirtebuf[i*2+1] = (byte)(fRet%256);
		}else{
			wirtebuf[i*2] = 0;
			wirtebuf[i*2+1] = 0;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	

	/**
	 * Shows year-month-day with month and day padded to two digits; the year is printed as it is.
	 */
	private void updateDateDisplay() {
	    ((EditText) findViewById(R.id.editText4)).setText(new StringBuilder().append(mYear).append("-")  
	      .append((mMonth < 10) ? ("0" + mMonth):mMonth).append("-")
	      .append((mDay < 10) ? ("0" + mDay) : mDay));
	  }
	 
	 /**
	  * Shows hour:minute with the minute padded to two digits and the hour not padded, so 9 and 5
	  * give "9:05".
	  */
	 private void updateTimeDisplay() {  
		 ((EditText) findViewById(R.id.editText5)).setText(
				 new StringBuilder().append(hourOfDay).append(":").append((minute < 10) ? ("0" + minute) : minute));
	 }
	 

	 /**
	  * Hides the soft keyboard for the view's window before a picker opens; a view with no window
	  * token is skipped.
	  */
	 private void hideIM(View v) {  
		 try {  
			 InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			 IBinder windowToken = v.getWindowToken();  
			 if (windowToken != null) {  
				 im. hideSoftInputFromWindow(windowToken,0);
			 }  
		 } catch (Exception e) {  
			 e.printStackTrace();  
		 }  
	 } 
	 
	 /**
	  * Builds the picker for the field whose view id was passed to showDialog. Out-of-range values
	  * are reset first, the year to 2000 and month, day, hour or minute to 1, so the picker gets
	  * valid numbers. Activity keeps one managed dialog per id, so this runs once per id and later
	  * openings show the same dialog.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {
		 switch (id) {

		 case R.id.editText4:

			 if (mYear > 2100 || mYear < 2000) {
				mYear = 2000;
			}
			 if (mMonth > 12 || mMonth < 1) {
				mMonth = 1;
			}
			 if (mDay > 31 || mDay < 1) {
				mDay = 1;
			}
			 // DatePickerDialog counts months from 0, hence mMonth - 1.
			 return new DatePickerDialog(this,	new MyOnDateSetListener(id),mYear, mMonth-1, mDay);

		 case R.id.editText5:
			 if (hourOfDay > 24 || hourOfDay < 0) {
				hourOfDay = 1;
			}
			 if (minute > 60 || minute < 0) {
				minute = 1;
			}

			 return new TimePickerDialog(this, new MyOnTimeSetListener(id),hourOfDay, minute, true);

		 }

		 return null;
	 }
	 

				
		/**
		 * Stores the picked time in hourOfDay and minute and refreshes the display; the values are
		 * sent only when bdata or btime is pressed.
		 */
		private final class MyOnTimeSetListener implements OnTimeSetListener {

			private int pointId;

			public MyOnTimeSetListener(int pointId) {
				this.pointId = pointId;
			}

			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				hourOfDay = hour;
				// The parameter shadows the field, so the field is reached through
				// RunParamActivity.this.
				RunParamActivity.this.minute = minute;
				updateTimeDisplay();

			}

		}
		

	
		/**
		 * monthOfYear is 0-based, so 1 is added to keep mMonth 1-based.
		 */
		private final class MyOnDateSetListener implements OnDateSetListener {

			private int pointId;

			public MyOnDateSetListener(int pointId) {
				this.pointId = pointId;
			}

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;
				updateDateDisplay();

			}
		}
		

		/**
		 * pointId is the field's view id, reused as the dialog id for showDialog.
		 */
		private final class MyOnClickListener implements OnClickListener {
			private int pointId;

			public MyOnClickListener(int pointId) {
				this.pointId = pointId;
			}

			@Override
			public void onClick(View v) {
				hideIM(v);
				showDialog(pointId);

			}
		}
		
		
				/**
				 * Opens the picker only when the field gains focus, not when it loses it.
				 */
				private final class MyOnFocusChangeListener implements
						OnFocusChangeListener {

					private int pointId;

					public MyOnFocusChangeListener(int pointId) {
						this.pointId = pointId;
					}

					@Override
					public void onFocusChange(View v, boolean hasFocus) {

						if (hasFocus) {
							hideIM(v);
							showDialog(pointId);
						}

					}
				}

			
	
	

	/**
	 * Shows the panel set for one reactive mode byte: 0x55 hides all six mode rows, 0xA1 shows
	 * llGLYS, 0xA2 listLinearLayout66, 0xA3 rows 101 and 103, and 0xA4 row 104 (nDevTypex 2) or
	 * row 100 plus row 103, each also hiding rows of the other modes. Any other byte changes
	 * nothing.
	 */
	private void showorhideWG(byte gljbwtj) {
		int nMode = gljbwtj & 0xff;
		
		if (nMode == 0x55) {
			LinearLayout liGLYS = (LinearLayout) findViewById(R.id.llGLYS);
			liGLYS.setVisibility(View.GONE);
			
			LinearLayout li66 = (LinearLayout) findViewById(R.id.listLinearLayout66);
			li66.setVisibility(View.GONE);

			LinearLayout li100 = (LinearLayout) findViewById(R.id.listLinearLayout100);
			li100.setVisibility(View.GONE);

			LinearLayout li101 = (LinearLayout) findViewById(R.id.listLinearLayout101);
			li101.setVisibility(View.GONE);

			LinearLayout li103 = (LinearLayout) findViewById(R.id.listLinearLayout103);
			li103.setVisibility(View.GONE);

			LinearLayout li104 = (LinearLayout) findViewById(R.id.listLinearLayout104);
			li104.setVisibility(View.GONE);
			
		}
		if(nMode ==  0xA1)
		{
			try{
				 LinearLayout liGLYS = (LinearLayout) findViewById(R.id.llGLYS);
					liGLYS.setVisibility(View.VISIBLE);
					
					LinearLayout li66 = (LinearLayout) findViewById(R.id.listLinearLayout66);
					li66.setVisibility(View.GONE);

					LinearLayout li100 = (LinearLayout) findViewById(R.id.listLinearLayout100);
					li100.setVisibility(View.GONE);

					LinearLayout li101 = (LinearLayout) findViewById(R.id.listLinearLayout101);
					li101.setVisibility(View.GONE);

					LinearLayout li103 = (LinearLayout) findViewById(R.id.listLinearLayout103);
					li103.setVisibility(View.GONE);

					LinearLayout li104 = (LinearLayout) findViewById(R.id.listLinearLayout104);
					li104.setVisibility(View.GONE);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			 
		}
		if(nMode ==  0xA2)
		{
			LinearLayout li66 = (LinearLayout) findViewById(R.id.listLinearLayout66);
			li66.setVisibility(View.INVISIBLE);
			li66.setVisibility(View.VISIBLE);

			LinearLayout liGLYS = (LinearLayout)findViewById(R.id.llGLYS);
			liGLYS.setVisibility(View.GONE);
			
			LinearLayout li100 = (LinearLayout) findViewById(R.id.listLinearLayout100);
			li100.setVisibility(View.GONE);

			LinearLayout li101 = (LinearLayout) findViewById(R.id.listLinearLayout101);
			li101.setVisibility(View.GONE);

			LinearLayout li103 = (LinearLayout) findViewById(R.id.listLinearLayout103);
			li103.setVisibility(View.GONE);

			LinearLayout li104 = (LinearLayout) findViewById(R.id.listLinearLayout104);
			li104.setVisibility(View.GONE);
		}
		
		if(nMode ==  0xA3)
		{
			LinearLayout li101 = (LinearLayout) findViewById(R.id.listLinearLayout101);
			li101.setVisibility(View.INVISIBLE);
			li101.setVisibility(View.VISIBLE);
			
			LinearLayout li103 = (LinearLayout) findViewById(R.id.listLinearLayout103);
			li103.setVisibility(View.INVISIBLE);
			li103.setVisibility(View.VISIBLE);
			

			// Rows 98 (mode 0xA3) and 102 (mode 0xA4) are hidden unless mymain.strDevCountry is 3;
			// nothing in this method shows them again.
			if (mymain.strDevCountry!= 3) {
				LinearLayout li98 = (LinearLayout) findViewById(R.id.listLinearLayout98);
				li98.setVisibility(View.GONE);
			}
			
			LinearLayout liGLYS = (LinearLayout)findViewById(R.id.llGLYS);
			liGLYS.setVisibility(View.GONE);
			
			LinearLayout li66 = (LinearLayout) findViewById(R.id.listLinearLayout66);
			li66.setVisibility(View.GONE);

			LinearLayout li100 = (LinearLayout) findViewById(R.id.listLinearLayout100);
			li100.setVisibility(View.GONE);

			LinearLayout li104 = (LinearLayout) findViewById(R.id.listLinearLayout104);
			li104.setVisibility(View.GONE);

			
		}
	
		if(nMode ==  0xA4){
			
			
				if ( mymain.nDevTypex==2) {
					LinearLayout li104 = (LinearLayout) findViewById(R.id.listLinearLayout104);
					li104.setVisibility(View.INVISIBLE);
					li104.setVisibility(View.VISIBLE);
																		
					
				}else {
					LinearLayout li100 = (LinearLayout) findViewById(R.id.listLinearLayout100);
					li100.setVisibility(View.INVISIBLE);
					li100.setVisibility(View.VISIBLE);
				}
				
			LinearLayout li103 = (LinearLayout) findViewById(R.id.listLinearLayout103);
			li103.setVisibility(View.INVISIBLE);
			li103.setVisibility(View.VISIBLE);
			
			if (mymain.strDevCountry!= 3) {
				LinearLayout li102 = (LinearLayout) findViewById(R.id.listLinearLayout102);
				li102.setVisibility(View.GONE);
			}
			
			LinearLayout liGLYS = (LinearLayout)findViewById(R.id.llGLYS);
			liGLYS.setVisibility(View.GONE);
			
			LinearLayout li66 = (LinearLayout) findViewById(R.id.listLinearLayout66);
			li66.setVisibility(View.GONE);

			LinearLayout li101 = (LinearLayout) findViewById(R.id.listLinearLayout101);
			li101.setVisibility(View.GONE);
			
		}
	}

	

	/**
	 * Plain notice with a single OK button that only closes it; used for every input error.
	 */
	private void showdaginfo(String infotext) {
		AlertDialog.Builder info = new AlertDialog.Builder(this);
		info.setTitle(getString(R.string.GOL_TITEL).toString());
		info.setMessage( infotext);
		info.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});
		info.create().show();
	}

	/**
	 * Both buttons write: Yes sends 0xAA as the first register and No sends 0x55, the rest of the
	 * frame being the same. With inputvar 65535 the frame is two registers at 31268 carrying wgtj;
	 * otherwise three at 31166 with 0xAA in the second and inputvar in the third. Either goes
	 * through WriteThread, so the blocks are read back.
	 */
	private void showselectdlg(String infotext) {
		AlertDialog.Builder dlg2;
		dlg2 = new AlertDialog.Builder(RunParamActivity.this);
		dlg2.setTitle(getString(R.string.GOL_TITEL).toString());
		dlg2.setMessage( infotext);
		dlg2.setPositiveButton(R.string.alert_yes_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

						// inputvar / 256 and % 256 split the limit into high and low byte: 555
						// becomes 0x02 0x2B.
						if (inputvar != 65535) {
							wirtebuf[0] = 0;
							wirtebuf[1] = (byte) 0xAA;
							wirtebuf[2] = 0;
							wirtebuf[3] = (byte) 0xAA;
							wirtebuf[4] = (byte) (inputvar / 256);
							wirtebuf[5] = (byte) (inputvar % 256);

							wirtelen = 3;
							wirteaddr = 31166;
						} else {
							wirtebuf[0] = 0;
							wirtebuf[1] = (byte) 0xAA;
							wirtebuf[2] = 0;
							wirtebuf[3] = (byte) wgtj;

							wirtelen = 2;
							wirteaddr = 31268;
						}

						new WriteThread().start();

					}
				});

		dlg2.setNegativeButton(R.string.alert_no_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (inputvar != 65535) {
							wirtebuf[0] = 0;
							wirtebuf[1] = 0x55;
							wirtebuf[2] = 0;
							wirtebuf[3] = (byte) 0xAA;
							wirtebuf[4] = (byte) (inputvar / 256);
							wirtebuf[5] = (byte) (inputvar % 256);

							wirtelen = 3;
							wirteaddr = 31166;
						} else {
							wirtebuf[0] = 0;
							wirtebuf[1] = 0x55;
							wirtebuf[2] = 0;
							wirtebuf[3] = (byte) wgtj;

							wirtelen = 2;
							wirteaddr = 31268;
						}
						
						new WriteThread().start();

					}
				});

		dlg2.create().show();
	}

	
	
		/**
		 * Only Yes writes: 0xAA to 30042 through WriteOnlyThread, so nothing is read back
		 * afterwards.
		 */
		private void showselectreset(String infotext) {

			AlertDialog.Builder dlg2;
			dlg2 = new AlertDialog.Builder(RunParamActivity.this);
			dlg2.setTitle(getString(R.string.GOL_TITEL).toString());
			dlg2.setMessage( infotext);

			dlg2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					wirtebuf[0] = 0;
					wirtebuf[1] = (byte) 0xAA;

					wirtelen = 1;
					wirteaddr = 30042;

					new WriteOnlyThread().start();

				}
			});

			dlg2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			dlg2.create().show();
		}	
		/**
		 * Only YES writes to 5005: 0xCE when inputvar is 1 (set by butGJ) and 0xCF for any other
		 * value (butKJ sets 2).
		 */
		private void showselectshutorstart(String infotext) {

			AlertDialog.Builder dlg2;
			dlg2 = new AlertDialog.Builder(RunParamActivity.this);
			dlg2.setTitle(getString(R.string.GOL_TITEL).toString());
			dlg2.setMessage( infotext);

			dlg2.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					if (inputvar == 1) {
						
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xCE;

						wirtelen = 1;
						wirteaddr = 5005;

						new WriteOnlyThread().start();
					}else {
						wirtebuf[0] = 0;
						wirtebuf[1] = (byte) 0xCF;

						wirtelen = 1;
						wirteaddr = 5005;

						new WriteOnlyThread().start();
					}

				}
			});

			dlg2.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			dlg2.create().show();
		}
		
		
	/**
	 * Writes the frame once and posts SET_RESULT with the outcome in arg2 (1 success, 2 failure),
	 * leaving arg1 at 0, so the first SET_RESULT block and the panel toggles that need arg1 == 1
	 * skip it. No read-back follows.
	 */
	public class WriteOnlyThread extends Thread {
		// The frame as the action left it when it made this thread; the result message carries
		// it to the handler.
		private final int wirteaddr = RunParamActivity.this.wirteaddr, wirtelen = RunParamActivity.this.wirtelen;
		private final byte[] wirtebuf = RunParamActivity.this.wirtebuf.clone();

		@Override
		public void run() {
			try {				
						
				// The boolean from writedata alone picks the message; an exception posts nothing,
				// so the user then sees no toast.
				if (Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)) {
					Message msg = new Message();
					msg.what = HandleMsg.SET_RESULT;
					msg.arg2 = 1;
					msg.obj = getString(R.string.SET_SUCC).toString();
					msg.getData().putInt("wirteaddr", wirteaddr);
					msg.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = HandleMsg.SET_RESULT;
					msg.arg2 = 2;
					msg.obj = getString(R.string.SET_ERROR).toString();
					msg.getData().putInt("wirteaddr", wirteaddr);
					msg.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(msg);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}
		

	/**
	 * Closes the screen; worker threads already running go on and still post to mHandler.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	

	/**
	 * Runs on a Timer thread: if a read pass is still marked running, it clears start, dismisses
	 * pd and posts 9999 for the timed_out toast.
	 */
	private class LoadingTimeout extends TimerTask {

		@Override
		public void run() {
			if (start == true) {
				start=false;
				Message message = new Message();
				pd.dismiss();
				 message.what = 9999;
				 mHandler.sendMessage(message);

			}
		}

	}

	// message codes handled by mHandler
	static class HandleMsg {
		/**
		 * Static but not final, so these cannot serve as case labels and the handler compares them
		 * with if. A new code must differ from these and from the numeric codes mHandler tests, or
		 * one message would run two blocks.
		 */
		static int DJHF = 1;
		static int DXJC = 805;
		static int FDLBC = 801;
		static int KWBL = 804;
		static int LGLKW = 803;
		static int MODBUS = 800;
		/**
		 * Posted by both WriteThread and WriteOnlyThread.
		 */
		static int SET_RESULT = 77;
		static int XGLKG = 802;
		static int XGLZ = 806;
	}
	
}
