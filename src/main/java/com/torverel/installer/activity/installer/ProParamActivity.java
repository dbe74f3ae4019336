/*
 * Shows and edits the grid-protection settings of a device whose registers are read and written
 * through Bgservice: a country code, a voltage level, a protection group word and twenty scaled
 * values, plus two optional switches and a 10-minute limit. On start and on Refresh a ReadThread
 * reads 25 registers from 30642 and posts message codes to the static mHandler, which decodes each
 * reply on the UI thread into the spinner, the radio groups and the edit fields. Button and switch
 * handlers stage a frame in wirtebuf, wirtelen and wirteaddr, then start a write thread that
 * copies that frame and reports back through the same handler. showzhushi fills range labels and
 * default values from the built-in tables according to the country code, the group choice and
 * gdsy, and the read path overwrites the edit fields with device values afterwards.
 */
package com.torverel.installer.activity.installer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.Bgservice.Bgservice;
import com.torverel.installer.activity.BaseActivity;
import com.torverel.installer.activity.LoginActivity;
import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.view.SlipButton;

/**
 * Keeps all screen state in instance fields shared by the UI thread and the worker threads.
 * wirtebuf, wirtelen and wirteaddr form one staging frame: every action overwrites it and then
 * creates a thread, whose field initializers copy it on the UI thread before start(), so two quick
 * taps cannot mix their frames. rbuf is replaced by each read and reaches the handler through the
 * message object.
 */
public class ProParamActivity extends BaseActivity {
	ArrayAdapter<CharSequence> adapter;

	private TextView tvDWGYKG;
	private TextView minDW_XXL;
	/**
	 * Switch for register 31409. Turning it on writes 0xaa and turning it off writes 0x55, the
	 * opposite codes to sb10minGY; the 103 handler decodes with this same pairing.
	 */
	private SlipButton sbDWGYKG;

	private TextView tv10minGY;
	/**
	 * Switch for register 5135: on writes 0x55 and off writes 0xaa. Its state is restored from
	 * message 101, which treats every value except 0xaa as on.
	 */
	private SlipButton sb10minGY;

	private EditText et10minDW;
	private Button btn10minDW;
	private WifiManager mWifi;
	private WifiInfo wifiInfo;
	/**
	 * Text of the 10-minute value, formatted by ReadThread from register 5127 and put into
	 * et10minDW only when message 102 is handled on the UI thread.
	 */
	private String st10minDW;

	Button btnBack;
	TextView tvHead;
	/**
	 * Latest reply buffer from ReadThread, reassigned by each of its reads. Message handling uses
	 * msg.obj instead of this field, because a later read may already have replaced it.
	 */
	byte[] rbuf = null;

	private Spinner spinner = null;
	private Button btncounty = null;
	/**
	 * Current country code. It is set from byte 10 of the block read and again by the spinner
	 * listener whenever a position is chosen; showzhushi, showdydj and the country button all read
	 * it.
	 */
	private int ncounty = 0;

	private Button bRefresh = null;
	private Button bSet = null;// 设置
	private Button bSetDY = null;// 电压等级设置

	/**
	 * Staging area for register writes: field k sits in bytes 2k (high) and 2k+1 (low) and goes to
	 * register wirteaddr + k. Only the first 42 bytes are ever filled, by the Set button.
	 */
	private byte[] wirtebuf = new byte[1024];// 写寄存器
	private int wirtelen = 0;// 寄存器长度
	private int wirteaddr = 0;// 写寄存器起始地址

	/**
	 * Voltage-level choice used by showzhushi: 0 until a radio is chosen, 1 for radiody (device
	 * code 5) and 2 for radiogy (any other code).
	 */
	private int gdsy = 0;// 高低压
	/**
	 * Raw country byte from the block read, taken without masking; ReadThread uses it to decide
	 * which follow-up registers to read.
	 */
	private int country = -1;

	/**
	 * Set on the read thread from LoginActivity.AcquireVersions(); it is only logged when a
	 * country write completes.
	 */
	private String SDP;
	private RadioGroup rgroup1;
	private RadioGroup rgroup2;

	// 设备保护参数
	// --多组保护参数
	private String[][][] Pro_Multi = {
			{ { "(23~230)v", "200.1", "0", "0" },
					{ "(0~600)s", "2.5", "0", "0" },
					{ "(23~230)v", "184", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" },
					{ "(230~299)v", "262.2", "0", "0" },
					{ "(0~600)s", "1", "0", "0" },
					{ "(230~299)v", "273.7", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0~600)s", "20", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" },
					{ "Hz(50~51.5)Hz", "51.5", "0", "0" },
					{ "(0~600)s", "90", "0", "0" },
					{ "(50~52)Hz", "52", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" } },

			{ { "(23~230)v", "184", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(23~230)v", "184", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(230~299)v", "253", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(230~299)v", "264.5", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(50~53)Hz", "51.5", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(50~53)Hz", "51.5", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" } },

			{ { "(23~230)v", "209", "0", "0" },
					{ "(0~600)s", "2.4", "0", "0" },
					{ "(23~230)v", "192", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(220~299)v", "264", "0", "0" },
					{ "(0~600)s", "0.9", "0", "0" },
					{ "(220~299)v", "276", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0~600)s", "21", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(50~53)Hz", "51.5", "0", "0" },
					{ "(0~600)s", "91", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" } },

			{ { "(23~230)v", "195.5", "0", "0" },
					{ "(0.02~5)s", "0.4", "0", "0" },
					{ "(23~230)v", "92", "0", "0" },
					{ "(0.02~5)s", "0.2", "0", "0" },
					{ "(230~299)v", "253", "0", "0" },
					{ "(0.02~10)s", "3", "0", "0" },
					{ "(230~299)v", "264.5", "0", "0" },
					{ "(0.02~1)s", "0.2", "0", "0" },
					{ "(47~50)Hz", "49.5", "0", "0" },
					{ "(0.02~5)s", "0.1", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0.02~5)s", "1", "0", "0" },
					{ "(50~52)Hz", "50.5", "0", "0" },
					{ "(0.02~5)s", "0.1", "0", "0" },
					{ "(50~52)Hz", "51.5", "0", "0" },
					{ "S(0.02~5)", "1", "0", "0" } },

			{ { "(23~230)v", "209", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(23~230)v", "192", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(220~299)v", "264", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(220~299)v", "276", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(50~53)Hz", "51.5", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "2", "0", "0" } },

			{ { "(23~230)v", "207", "0", "0" },
					{ "(0~600)s", "9.5", "0", "0" },
					{ "(23~230)v", "207", "0", "0" },
					{ "(0~600)s", "9.5", "0", "0 " },
					{ "(220~299)v", "253", "0", "0" },
					{ "(0~600)s", "35", "0", "0" },
					{ "(220~299)v", "264.5", "0", "0" },
					{ "(0~600)s", "0.18", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "0.18", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "0.18", "0", "0" },
					{ "(50~53)Hz", "53", "0", "0" },
					{ "(0~600)s", "0.18", "0", "0" },
					{ "(50~53)Hz", "53", "0", "0" },
					{ "(0~600)s", "0.18", "0", "0" } },

			{ { "(23~230)v", "195.5", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(23~230)v", "115", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(230~299)v", "253", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(230~320)v", "310.5", "0", "0" },
					{ "(0~600)s", "0.05", "0", "0" },
					{ "(45~50)Hz", "49.5", "0", "0" },
					{ "(0~600)s", "600", "0", "0" },
					{ "(45~50)Hz", "48", "0", "0" },
					{ "(0~600)s", "0.2", "0", "0" },
					{ "(50~55)Hz", "50.2", "0", "0" },
					{ "(0~600)s", "120", "0", "0" },
					{ "(50~55)Hz", "50.5", "0", "0" },
					{ "(0~600)s", "0.2", "0", "0" } },

			{ { "(23~230)v", "207", "0", "0" },
					{ "(0~600)s", "60", "0", "0" },
					{ "(23~230)v", "195.5", "0", "0" },
					{ "(0~600)s", "0.2", "0", "0" },
					{ "(220~299)v", "243.8", "0", "0" },
					{ "(0~600)s", "60", "0", "0" },
					{ "(220~299)v", "264.5", "0", "0" },
					{ "(0~600)s", "0.2", "0", "0" },
					{ "(45~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" },
					{ "(45~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" },
					{ "(50~55)Hz", "51", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" },
					{ "(50~55)Hz", "51", "0", "0" },
					{ "(0~600)s", "0.5", "0", "0" } },

			{ { "(23~230)v", "130", "0", "0" }, { "(0~600)s", "2.4", "0", "0" },
					{ "(23~230)v", "130", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(220~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.9", "0", "0" },
					{ "(220~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(45~50)Hz", "45", "0", "0" },
					{ "(0~600)s", "21", "0", "0" }, { "(45~50)Hz", "45", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" }, { "(50~55)Hz", "55", "0", "0" },
					{ "(0~600)s", "91", "0", "0" }, { "(50~55)Hz", "55", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" } },

			{ { "(23~230)v", "184", "0", "0" }, { "(0~600)s", "3.2", "0", "0" },
					{ "(23~230)v", "34.5", "0", "0" },
					{ "(0~600)s", "0.8", "0", "0" },
					{ "(230~299)v", "276", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(220~299)v", "276", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(47~50)Hz", "47.5", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" },
					{ "(50~53)Hz", "50", "0", "0" },
					{ "(0~600)s", "0.1", "0", "0" } },

			{ { "(23~230)v", "198", "V(23~230)", "199" },
					{ "(0~600)s", "1.5", "S(0~600)", "1.5" },
					{ "(23~230)v", "110", "V(23~230)", "114" },
					{ "(0~600)s", "0.25", "S(0~600)", "0.08" },
					{ "(220~320)v", "242", "V(220~320)", "241" },
					{ "(0~600)s", "0.8", "S(0~600)", "1.5" },
					{ "(220~320)v", "264", "V(220~320)", "311" },
					{ "(0~600)s", "0.14", "S(0~600)", "0.04" },
					{ "(47~50)Hz", "48", "Hz(47~50)", "48.9" },
					{ "(0~600)s", "0.08", "S(0~600)", "0.08" },
					{ "(47~50)Hz", "48", "Hz(47~50)", "48.9" },
					{ "(0~600)s", "0.08", "S(0~600)", "0.08" },
					{ "(50~53)Hz", "51", "Hz(50~53)", "51.1" },
					{ "(0~600)s", "0.08", "S(0~600)", "0.08" },
					{ "(50~53)Hz", "51", "Hz(50~53)", "51.1" },
					{ "(0~600)s", "0.08", "S(0~600)", "0.08" } },

			{ { "(23~230)v", "184", "0", "0" },
					{ "(0~600)s", "2.4", "0", "0" },
					{ "(23~230)v", "184", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(230~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.9", "0", "0" },
					{ "(220~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(45~50)Hz", "45", "0", "0" },
					{ "(0~600)s", "21", "0", "0" },
					{ "(45~50)Hz", "45", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(50~55)Hz", "55", "0", "0" },
					{ "(0~600)s", "91", "0", "0" },
					{ "(50~55)Hz", "55", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" } },

			{ { "(27.6~277)v", "243.7", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(27.6~277)v", "138.5", "0", "0" },
					{ "(0~600)s", "0.16", "0", "0" },
					{ "(220~340)v", "304.7", "0", "0" },
					{ "(0~600)s", "1", "0", "0" },
					{ "(220~340)v", "332.4", "0", "0" },
					{ "(0~600)s", "0.16", "0", "0" },
					{ "(57~60)Hz", "59.8", "0", "0" },
					{ "(0~600)s", "0.16", "0", "0" },
					{ "(57~60)Hz", "57", "0", "0" },
					{ "(0~600)s", "0.16", "0", "0" },
					{ "(60~63)Hz", "60.5", "0", "0" },
					{ "(0~600)s", "0.16", "0", "0" },
					{ "(60~63)Hz", "60.5", "0", "0" },
					{ "(0~600)s", "0.16", "0", "0" } },

			{ { "(23~230)v", "130", "0", "0" }, { "(0~600)s", "2.4", "0", "0" },
					{ "(23~230)v", "130", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(220~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.9", "0", "0" },
					{ "(220~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(55~60)Hz", "55", "0", "0" },
					{ "(0~600)s", "21", "0", "0" }, { "(55~60)Hz", "55", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" }, { "(60~65)Hz", "65", "0", "0" },
					{ "(0~600)s", "91", "0", "0" }, { "(60~65)Hz", "65", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" } },

			{ { "(23~230)v", "210", "0", "0" }, { "(0~600)s", "2", "0", "0" },
					{ "(23~230)v", "210", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(220~299)v", "255", "0", "0" },
					{ "(0~600)s", "600", "0", "0" },
					{ "(220~299)v", "260", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "2", "0", "0" } },

			{ { "(23~230)v", "210", "0", "0" }, { "(0~600)s", "2", "0", "0" },
					{ "(23~230)v", "210", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(220~299)v", "257", "0", "0" },
					{ "(0~600)s", "600", "0", "0" },
					{ "(220~299)v", "260", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(47~50)Hz", "47", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "2", "0", "0" } },

			{ { "(23~230)v", "184", "0", "0" }, { "(0~600)s", "2.4", "0", "0" },
					{ "(23~230)v", "184", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(220~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.9", "0", "0" },
					{ "(220~320)v", "276", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" },
					{ "(55~60)Hz", "55", "0", "0" },
					{ "(0~600)s", "21", "0", "0" }, { "(55~60)Hz", "55", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" }, { "(60~65)Hz", "65", "0", "0" },
					{ "(0~600)s", "91", "0", "0" }, { "(60~65)Hz", "65", "0", "0" },
					{ "(0~600)s", "0.4", "0", "0" } },

			{ { "(179~230)v", "180", "0", "0" }, { "(0~600)s", "2", "0", "0" },
					{ "(179~230)v", "190", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(230~277)v", "260", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(230~277)v", "265", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(44.5~50)Hz", "45", "0", "0" },
					{ "(0~600)s", "15", "0", "0" },
					{ "(44.5~50)Hz", "45", "0", "0" },
					{ "(0~600)s", "15", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "2", "0", "0" },
					{ "(50~53)Hz", "52", "0", "0" },
					{ "(0~600)s", "2", "0", "0" } } };

	// --普通保护参数
	private String[][] Pro_Single = {
			{ "(23~230)v", "207", "(220~299)v", "264", "(45~50)Hz", "47",
					"(50~55)Hz", "50.5" },
			{ "(23~230)v", "207", "(220~299)v", "264", "(45~50)Hz", "47",
					"(50~55)Hz", "50.5" },
			{ "(23~230)v", "184", "(220~299)v", "264.5", "(45~50)Hz", "47.5",
					"(50~55)Hz", "50.2" },
			{ "(23~230)v", "184", "(220~299)v", "264.5", "(45~50)Hz", "47.5",
					"(50~55)Hz", "51.2" },
			{ "(23~230)v", "195.5", "(220~299)v", "253", "(45~50)Hz", "47.5",
					"(50~55)Hz", "51.5" },
			{ "(23~230)v", "195.5", "(220~299)v", "253", "(45~50)Hz", "48",
					"(50~55)Hz", "51" },
			{ "(23~230)v0", "195.5", "(220~299)v", "255.3", "(45~50)Hz",
					"47", "(50~55)Hz", "51" },
			{ "(23~230)v", "200", "(220~299)v", "270", "(45~50)Hz", "49",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "195.5", "(220~299)v", "264.5", "(45~50)Hz", "49.5",
					"(50~55)Hz", "50.5" },
			{ "(23~230)v", "184", "(220~299)v", "264.5", "(45~50)Hz", "47.5",
					"(50~55)Hz", "51.5" },
			{ "(23~230)v", "207", "(220~299)v", "253", "(45~50)Hz", "47",
					"(50~55)Hz", "53" },
			{ "(23~230)v", "184", "(220~299)v", "264.5", "(45~50)Hz", "49.5",
					"(50~55)Hz", "50.5" },
			{ "(23~230)v", "184", "(220~299)v", "264.5", "(45~50)Hz", "47.5",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "184", "(220~299)v", "253", "(45~50)Hz", "48",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "195.5", "(220~299)v", "264.5", "(45~50)Hz", "47",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "186", "(220~299)v", "243", "(45~50)Hz", "49",
					"(50~55)Hz", "50.4" },
			{ "(23~230)v", "195.5", "(220~299)v", "264.5", "(45~50)Hz", "47",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "130", "(220~320)v", "276", "(45~50)Hz", "45",
					"(50~55)Hz", "55" },
			{ "(23~230)v", "184", "(220~299)v", "276", "(45~50)Hz", "47.5",
					"(50~55)Hz", "52" },
			{ "(23~230)v", "198", "(220~320)v", "242", "(45~50)Hz", "48",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "184", "(220~320)v", "276", "(45~50)Hz", "45",
					"(50~55)Hz", "55" },
			{ "(27.6~277)v", "138.5", "(220~340)v", "332.4", "(55~60)Hz",
					"59.3", "(60~65)Hz", "60.5" },
			{ "(27.6~277)v", "138.5", "(220~340)v", "332.4", "(55~60)Hz",
					"59.3", "(60~65)Hz", "60.5" },
			{ "(23~230)v", "130", "(220~320)v", "276", "(55~60)Hz", "55", "(60~65)Hz", "65" },

			{ "(23~230)v", "200", "(220~299)v", "260", "(45~50)Hz", "48",
					"(50~55)Hz", "52" },
			{ "(23~230)v", "200", "(220~299)v", "270", "(45~50)Hz", "49",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "200", "(220~299)v", "257", "(45~50)Hz", "48",
					"(50~55)Hz", "52" },
			{ "(23~230)v", "220", "(220~299)v", "255", "(45~50)Hz", "47.5",
					"(50~55)Hz", "52" },
			{ "(23~230)v", "226", "(220~299)v", "265", "(45~50)Hz", "47.5",
					"(50~55)Hz", "52" },
			{ "(23~230)v", "200", "(220~299)v", "270", "(45~50)Hz", "49",
					"(50~55)Hz", "51" },
			{ "(23~230)v", "193.6", "(220~320)v", "242", "(55~60)Hz", "59.3",
					"(60~65)Hz", "60.5" },

			{ "(23~230)v", "199", "(220~299)v", "241", "(45~50)Hz", "48.9",
					"(50~55)Hz", "51.1" },
			{ "(23~230)v", "200", "(220~299)v", "270", "(45~50)Hz", "45",
					"(50~55)Hz", "51" }, };

	/**
	 * Eight strings per row like Pro_Single, a label and then a default for each of the four
	 * fields, but the labels carry no units; 18 rows, read only by SetSingleProValue_3.
	 */
	private String[][] Pro_Single_3 = {
			{ "23~230", "210", "220~299", "260", "47~50", "47.1", "50~53", "50.4" },
			{ "23~230", "184", "220~299", "264", "47~50", "47", "50~53", "52" },
			{ "23~230", "184", "220~299", "264.5", "47~50", "47.5", "50~53",
					"51.5" },
			{ "23~230", "184", "220~299", "264", "47~50", "47.5", "50~53",
					"50.2" },
			{ "23~230", "195.5", "220~299", "253", "47~50", "47.5", "50~53",
					"51.5" },
			{ "23~230", "195.5", "220~299", "253", "47~50", "48", "50~53",
					"50.5" },
			{ "23~230", "195", "220~299", "253", "47~50", "47", "50~53", "51" },
			{ "23~230", "210", "220~299", "260", "47~50", "47.5", "50~53",
					"50.5" },
			{ "23~230", "195.5", "220~299", "264", "47~50", "49.5", "50~53",
					"50.5" },
			{ "23~230", "196", "220~299", "264", "47~50", "47.5", "50~53",
					"51.5" },
			{ "23~230", "207", "220~299", "253", "47~50", "47", "50~53", "53" },
			{ "23~230", "184", "220~299", "264", "47~50", "49.5", "50~53",
					"50.5" },
			{ "23~230", "184", "220~299", "264", "47~50", "47.5", "50~53", "51" },
			{ "23~230", "184", "220~299", "253", "47~50", "48", "50~53", "51" },
			{ "23~230", "195.5", "220~299", "264", "47~50", "47", "50~53", "51" },
			{ "23~230", "186", "220~299", "243", "47~50", "49", "50~53", "50.4" },
			{ "23~230", "184", "220~299", "264", "47~50", "47", "50~53", "51" },
			{ "23~230", "184", "220~299", "264", "47~50", "47.5", "50~53", "51.5" } };

	/**
	 * Binds the views, wires every listener and creates mHandler, and only then shows the progress
	 * dialog and starts the first ReadThread, so no worker message can arrive before the handler
	 * exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Theme and the no-title feature are set before super.onCreate and setContentView:
		// requestWindowFeature throws once content has been added, and the inflated views pick up
		// the theme only if it is set first.
		setTheme(R.style.AppBaseTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proparam);
		// 锁屏在竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 刷新按钮
		bRefresh = (Button) findViewById(R.id.btnProRefresh);
		// 设置按钮
		bSet = (Button) findViewById(R.id.button3);
		bSetDY = (Button) findViewById(R.id.button2);

		btnBack = (Button) findViewById(R.id.btnBack);
		tvHead = (TextView) findViewById(R.id.tvHead);
		spinner = (Spinner) findViewById(R.id.spinner1);

		// 确定按钮
		btncounty = (Button) findViewById(R.id.btnProSetCountry);
		// Spinner items come from R.array.arrys. Their positions are not device codes; the
		// conversion in both directions lives in the selection listener and in message 0.
		adapter = ArrayAdapter.createFromResource(ProParamActivity.this,
				R.array.arrys, android.R.layout.simple_spinner_item);// 绑定Adapter
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// 高低压
		rgroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		// Changing the voltage-level radio updates gdsy and refreshes the defaults; the handler of
		// message 0 also triggers this through check().
		rgroup1.setOnCheckedChangeListener(listenDY);

		// 自定保护参数
		rgroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
		// Changing the group radio shows or hides the second-level rows and refills labels and
		// defaults, replacing any values that were read from the device.
		rgroup2.setOnCheckedChangeListener(listenBH);

		// 10分钟滑动按钮

		tv10minGY = (TextView) findViewById(R.id.tv10minGY);
		sb10minGY = (SlipButton) findViewById(R.id.sb10minGY);
		// Each change stages a one-register write to 5135 with high byte 0 and low byte 0x55 (on)
		// or 0xaa (off), then starts a WriteThread whose message 10 result toggles the limit row.
		sb10minGY.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					tv10minGY.setText(getString(R.string.YX_KQ));
					wirtebuf[0] = (byte) ((0) & 0xFF);
					wirtebuf[1] = (byte) ((0x55) & 0xFF);
				} else {
					tv10minGY.setText(getString(R.string.YX_GB));
					wirtebuf[0] = (byte) ((0) & 0xFF);
					wirtebuf[1] = (byte) ((0xaa) & 0xFF);
				}
				wirtelen = 1;
				wirteaddr = 5135;
				new WriteThread().start();
			}
		});

		minDW_XXL = (TextView) findViewById(R.id.minDW_XXL);
		et10minDW = (EditText) findViewById(R.id.et10minDW);
		btn10minDW = (Button) findViewById(R.id.btn10minDW);

		RunParamActivity.setPricePoint(et10minDW, 2);
		// Writes the 10-minute value to register 5127; an empty field shows the input error
		// instead.
		btn10minDW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String st = et10minDW.getText().toString();
				if (st.length() != 0) {

					// Register 5127 holds the value in 0.1 units, matching the read in ReadThread.
					// 253.5 becomes 2535, sent as bytes 9 and 231, and extra decimals are cut off
					// by the cast. Text that does not parse shows the input error and sends
					// nothing.
					float fV;
					try {
						fV = Float.parseFloat(st);
					} catch (NumberFormatException e) {
						showdaginfo(getString(R.string.INPUT_ERROR).toString());
						return;
					}

					int nV = (int) (fV * 10);
					Log.v("数值", fV + "," + nV);
					wirtebuf[0] = (byte) ((nV / 256) & 0xFF);
					wirtebuf[1] = (byte) ((nV % 256) & 0xFF);
					wirtelen = 1;
					wirteaddr = 5127;
					new WriteThread().start();

				} else {
					showdaginfo(getString(R.string.INPUT_ERROR).toString());
				}
			}
		});

		tvDWGYKG = (TextView) findViewById(R.id.tvDWGYKG);
		sbDWGYKG = (SlipButton) findViewById(R.id.sbDWGYKG);
		// Stages a one-register write to 31409 with low byte 0xaa for on and 0x55 for off; the
		// result arrives as message 10 and, for this address, only raises a toast.
		sbDWGYKG.SetOnChangedListener(new SlipButton.OnChangedListener() {
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					tvDWGYKG.setText(getString(R.string.YX_KQ));
					wirtebuf[0] = (byte) ((0) & 0xFF);
					wirtebuf[1] = (byte) ((0xaa) & 0xFF);
				} else {
					tvDWGYKG.setText(getString(R.string.YX_GB));
					wirtebuf[0] = (byte) ((0) & 0xFF);
					wirtebuf[1] = (byte) ((0x55) & 0xFF);
				}
				wirtelen = 1;
				wirteaddr = 31409;
				new WriteThread().start();
			}
		});

		// 顶部
		tvHead.setText(getString(R.string.T_PROPARAM));

		// 返回 按钮
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();

			}

		});

		// Message codes from the worker threads: 0 block read done; 14 and 103 country 14 and its
		// 31409 register; 38, 101 and 102 the 10-minute rows and registers 5135 and 5127; 10
		// WriteThread result (arg1 1 ok, 2 failed); 77 result of CountryWriteThread or ParamWriteThread; 88 close
		// the progress dialog; 120 read failed. The handler is created before any thread starts,
		// because the threads post to it through the static field.
		mHandler = new Handler() {
			// Scratch values reused across messages; each branch assigns them before use.
			String sRet = null;
			int nRet = 0;

			// A worker's message takes along the reply it has just read, so that a later read
			// into rbuf cannot replace it before the message is handled.
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (msg.obj == null) {
					msg.obj = rbuf;
				}
				return super.sendMessageAtTime(msg, uptimeMillis);
			}

			public void handleMessage(Message msg) {
				// This local shadows the field. For read messages it is the buffer attached when
				// the message was sent; for write results obj is a String, so it is null.
				byte[] rbuf = msg.obj instanceof byte[] ? (byte[]) msg.obj : null;
				// A write result carries the frame of the write that sent it.
				int wirteaddr = msg.getData().getInt("wirteaddr");
				byte[] wirtebuf = msg.getData().getByteArray("wirtebuf");
				// Any exception, such as a reply shorter than the indices used, ends handling of
				// this message with a stack trace and leaves the later widgets unchanged.
				try {
					// ReadThread posts 14 before it reads 31409, so the switch row shows even if
					// that read then fails.
					if (msg.what == 14) {
						((LinearLayout) findViewById(R.id.ly_DWGYKG))
								.setVisibility(View.VISIBLE);
					}
					if (msg.what == 103) {
						((LinearLayout) findViewById(R.id.ly_DWGYKG))
								.setVisibility(View.VISIBLE);

						// Byte 10 is the low byte of the single register 31409. Values other than
						// 0x55 and 0xaa leave the switch and its text as they were.
						nRet = rbuf[10] & 0xff;
						Log.v("馈网", nRet + "");

						if (nRet == 0x55) {
							sbDWGYKG.setCheck(false);
							tvDWGYKG.setText(getString(R.string.YX_GB));

						} else if (nRet == 0xaa) {
							sbDWGYKG.setCheck(true);
							tvDWGYKG.setText(getString(R.string.YX_KQ));
						}
					}

					if (msg.what == 38) {
						// Codes in ReadThread's 10-minute set show the switch row; the limit row
						// under it is decided by message 101.
						minDW_XXL.setText(R.string.minGY_XXL);
						((LinearLayout) findViewById(R.id.ly_10minZKG))
								.setVisibility(View.VISIBLE);

					}

					if (msg.what == 101) {
						// Low byte of register 5135. Only 0xaa counts as off; any other value,
						// including 0, shows the switch on and reveals the limit row.
						nRet = rbuf[10] & 0xff;
						if (nRet == 0xaa) {
							sb10minGY.setCheck(false);
							tv10minGY.setText(getString(R.string.YX_GB));
							((LinearLayout) findViewById(R.id.ly_10minDW))
									.setVisibility(View.GONE);
						} else {
							sb10minGY.setCheck(true);
							tv10minGY.setText(getString(R.string.YX_KQ));
							((LinearLayout) findViewById(R.id.ly_10minDW))
									.setVisibility(View.VISIBLE);
						}
						// 显示10分钟过压开关值

					}
					if (msg.what == 102) {
						// st10minDW was written by ReadThread before it sent this message, so the
						// text is ready when the message is handled.
						et10minDW.setText(st10minDW);

					}

					if (msg.what == 10) {
						// wirteaddr and wirtebuf are the frame this message carries, that of the
						// write that sent it. The limit row is shown only when the enable value 0x55
						// was written and arg1 reports success, and it is hidden after any disable
						// write. 0x55 (85) fits in a signed byte, so this compare works without
						// masking; a test for 0xaa would need & 0xff.
						if (wirteaddr == 5135) {
							// 10分钟过压开关
							if (wirtebuf[1] == 0x55) {
								if (msg.arg1 == 1)
									((LinearLayout) findViewById(R.id.ly_10minDW))
											.setVisibility(View.VISIBLE);
							} else {
								((LinearLayout) findViewById(R.id.ly_10minDW))
										.setVisibility(View.GONE);
							}

						}
						Toast.makeText(getApplicationContext(),
								msg.obj.toString(), 1000).show();
					}

					if (msg.what == 0) {// 获取国家值
						// Byte 10 is the low byte of register 30642. ncounty is assigned before
						// the check() calls below so that the listeners' showzhushi calls use the
						// new country.
						ncounty = rbuf[10] & 0xff;

						nRet = rbuf[10] & 0xff;
						Log.v("rbuf", APPUtil.toHex(rbuf));
						Log.v("nRet", nRet + "");
						// Converts the code to a spinner position, the reverse of the selection
						// listener. For example, 101 goes to 24 by the first branch, 61 to 21 by
						// the nRet - 40 branch and 7 to 7 by the last. For codes 0 to 18, 25, 60
						// to 63, 72, 99 and 100 to 105 the listener maps the position back to the
						// same code.
						if (nRet > 99) {

							spinner.setSelection(nRet - 77, true);
						} else if (nRet == 63) {
							spinner.setSelection(29, true);
						} else if (nRet > 59 && nRet != 63 && nRet != 72
								&& nRet != 99) {

							spinner.setSelection(nRet - 40, true);
						} else if (nRet == 25) {

							spinner.setSelection(19, true);

						} else if (nRet == 72) {

							spinner.setSelection(30, true);

						} else if (nRet == 99) {

							spinner.setSelection(31, true);

						} else {

							spinner.setSelection(nRet, true);

						}

						// 高低压定值
						nRet = rbuf[32 - 20];
						// rbuf[12] is the low byte of 30643, the register the voltage-level button
						// writes. Calling check() notifies listenDY, which sets gdsy and calls
						// showzhushi itself.
						if (rbuf[32 - 20] == 5) {
							rgroup1.check(R.id.radiody);
							// RadioGroup.check notifies listenDY only when the checked button
							// changes, so gdsy is also set here for the case where the right
							// button was already checked.
							gdsy = 1;

						} else {
							rgroup1.check(R.id.radiogy);
							gdsy = 2;
						}
						// The visibility of the voltage-level rows and of rows 17 to 20 depends on
						// the country just read.
						showdydj(ncounty);
						showorhideBH(ncounty);

						// 保护参数组1 2
						nRet = rbuf[38 - 20] & 0xff;
						// Low byte of 30646, the same register whose word the Set button puts in
						// wirtebuf[0..1]. 0 selects the single group and any other value the multi
						// group. check() fires listenBH, which shows or hides the group rows and
						// refills the fields.
						if (nRet == 0) {
							rgroup2.check(R.id.radioMale1);
						} else {
							rgroup2.check(R.id.radioFemale);
						}

						// The raw low byte is passed, so any nonzero value shows the second-level
						// rows, in line with the radio choice above.
						showorhideBH12(nRet);
						// Called directly because check() skips listenBH when the radio is already
						// checked. It fills the range labels and table defaults first; the lines
						// below then overwrite every edit field with the device's values, so this
						// call must stay before them.
						showzhushi();

						// （1级）电网电压下限
						nRet = rbuf[39 - 20] & 0xff;
						// Register 30647 (field 1) sits in bytes 19 and 20, high byte first; field
						// k sits in bytes 17 + 2k and 18 + 2k. Bytes 0x08 and 0xFC give 8 × 256 +
						// 252 = 2300, shown as 230.0 at 0.1 per unit.
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[40 - 20] & 0xff);
						// The double product is narrowed to float before formatting, which drops
						// rounding residue: 3 × 0.1 is 0.30000000000000004 as a double but prints
						// as 0.3 after the cast.
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.etBH_QY1J)).setText(sRet);
						Log.v("222", "" + sRet);

						// （1级）电网电压下限时间
						nRet = rbuf[41 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[42 - 20] & 0xff);
						// Times use 0.01 per unit: bytes 0x00 and 0xC8 give 200, shown as 2.0. The
						// Set button writes these fields back with scale 100.
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_QY1JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);
						// （2级）电网电压下限

						nRet = rbuf[43 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[44 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.etBH_QY2J)).setText(sRet);
						Log.v("222", "" + sRet);

						// （2级）电网电压下限时间
						nRet = rbuf[45 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[46 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_QY2JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);

						// （1级）电网电压上限
						nRet = rbuf[47 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[48 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.etBH_GY1J)).setText(sRet);
						Log.v("222", "" + sRet);
						// （1级）电网电压上限时间
						nRet = rbuf[49 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[50 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_GY1JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);
						// （2级）电网电压上限

						nRet = rbuf[51 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[52 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.etBH_GY2J)).setText(sRet);
						Log.v("222", "" + sRet);
						// （2级）电网电压上限时间

						nRet = rbuf[53 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[54 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_GY2JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);

						// （1级）电网频率下限
						nRet = rbuf[55 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[56 - 20] & 0xff);
						// Frequencies also use 0.01 per unit: bytes 0x13 and 0x88 give 19 × 256 +
						// 136 = 5000, shown as 50.0.
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_QP1J)).setText(sRet);
						Log.v("222", "" + sRet);
						// （1级）电网频率下限时间

						nRet = rbuf[57 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[58 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_QP1JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);

						// （2级）电网频率下限

						nRet = rbuf[59 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[60 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_QP2J)).setText(sRet);
						Log.v("222", "" + sRet);
						// （2级）电网频率下限时间

						nRet = rbuf[61 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[62 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_QP2JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);

						// （1级）电网频率上限
						nRet = rbuf[63 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[64 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_GP1J)).setText(sRet);
						Log.v("222", "" + sRet);
						// （1级）电网频率上限时间

						nRet = rbuf[65 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[66 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_GP1JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);
						// （2级）电网频率上限

						nRet = rbuf[67 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[68 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_GP2J)).setText(sRet);
						Log.v("222", "" + sRet);
						// （2级）电网频率上限时间

						nRet = rbuf[69 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[70 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_GP2JSJ))
								.setText(sRet);
						Log.v("222", "" + sRet);

						// 过压恢复值
						nRet = rbuf[71 - 20] & 0xff;
						// Fields 17 to 20 are registers 30663 to 30666 in bytes 51 to 58, the last
						// ones covered by the 25-register read. The first two use 0.1 units and
						// the last two 0.01, matching how the Set button scales them.
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[72 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.etBH_GYHF)).setText(sRet);
						Log.v("222", "" + sRet);
						// 欠压恢复值
						nRet = rbuf[73 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[74 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.1));
						((EditText) findViewById(R.id.etBH_QYHF)).setText(sRet);
						Log.v("222", "" + sRet);
						// 过频恢复值

						nRet = rbuf[75 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[76 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_GPHF)).setText(sRet);
						Log.v("222", "" + sRet);
						// 欠频恢复值

						nRet = rbuf[77 - 20] & 0xff;
						nRet = nRet * 256;
						nRet = nRet
								+ (rbuf[78 - 20] & 0xff);
						sRet = String.valueOf((float) (nRet * 0.01));
						((EditText) findViewById(R.id.etBH_QPHF)).setText(sRet);
						Log.v("222", "" + sRet);

						Log.v("222", "" + ncounty);
						Log.v("222", "" + nRet);

					}

					if (msg.what == 77) {
						// Country write: the written code, not a device reply, drives the voltage
						// rows and the defaults. ncounty already holds the same code because the
						// button copied it into the frame.
						if (wirteaddr == 30642) {
							// wirtebuf[1] is a signed byte, which works for the codes the spinner
							// produces, all below 128.
							showdydj(wirtebuf[1]);// 显示低压或者高压
							showzhushi();// 保护参数
							// The row for register 31409 follows the code alone and is shown even
							// when the write failed.
							if (wirtebuf[1] == 14) {
								Log.v("中国", wirtebuf[1] + "," + SDP);

								((LinearLayout) findViewById(R.id.ly_DWGYKG))
										.setVisibility(View.VISIBLE);

							} else {
								((LinearLayout) findViewById(R.id.ly_DWGYKG))
										.setVisibility(View.GONE);
							}

							// Same code set as ReadThread's 10-minute reads. The row appears only
							// when msg.obj is the success text, so a failed write hides it.
							if (wirtebuf[1] == 6
									|| wirtebuf[1] == 100
									|| wirtebuf[1] == 101
									|| wirtebuf[1] == 102
									|| wirtebuf[1] == 103
									|| wirtebuf[1] == 104
									|| wirtebuf[1] == 105
									|| wirtebuf[1] == 99) {
								if (getString(R.string.SET_SUCC).toString()
										.equals(msg.obj)) {

									((LinearLayout) findViewById(R.id.ly_10minZKG))
											.setVisibility(View.VISIBLE);

								} else {
									((LinearLayout) findViewById(R.id.ly_10minZKG))
											.setVisibility(View.GONE);
								}
							} else {
								((LinearLayout) findViewById(R.id.ly_10minZKG))
										.setVisibility(View.GONE);
							}

						}
						// Voltage-level write: gdsy follows the written code, 5 meaning 1 and
						// anything else 2, whether or not the write succeeded; the defaults are
						// not refreshed here.
						if (wirteaddr == 30643) {
							if (wirtebuf[1] == 5) {
								gdsy = 1;
							} else {
								gdsy = 2;
							}

						}
						Toast.makeText(getApplicationContext(),
								msg.obj.toString(), Toast.LENGTH_SHORT).show();

					}
					if (msg.what == 88) {
						// Closes the dialog shown by onCreate or Refresh; ReadThread sends this
						// exactly once per run.
						ClosePD();
					}
					if (msg.what == 120) {
						// Sent when the block read returned nothing on both tries or threw before
						// a reply arrived.
						Toast.makeText(ProParamActivity.this,
								getString(R.string.read_failed),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		// The listener only updates ncounty. Nothing is written until the country button is
		// pressed, and the defaults are not refreshed on selection.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tv = (TextView) view;
				Log.v("ncounty", ncounty + "gg" + position);

				// Reverse of the mapping in case 0: position 29 -> 63, 23 to 28 -> 100 to 105, 19
				// -> 25, 20 to 22 -> 60 to 62, and below 19 the position itself.
				if (position == 29)
					ncounty = 0x3f;
				if (position > 22 && position != 29) {
					ncounty = position + 77;
				} else if (position == 19) {
					ncounty = 0x19;
				} else if (position < 19) {
					ncounty = position;
				} else if (position < 23) {
					ncounty = position + 40;
				}
				// Positions 30 and 31 first get position + 77 (107 and 108) from the branch above;
				// these two tests replace that with 72 and 99.
				if (position == 30)
					ncounty = 0x48;
				if (position == 31)
					ncounty = 0x63;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btncounty.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 设置国家

				// One-register write to 30642: high byte 0 and low byte the code, so a code must
				// fit in one byte. The result comes back as message 77 carrying this address.
				wirtebuf[0] = (byte) 0;
				wirtebuf[1] = (byte) (ncounty);
				Log.v("ppp", ncounty + "");

				wirtelen = 1;
				wirteaddr = 30642;

				new CountryWriteThread().start();// 国家
			}
		});

		bRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This dialog is not cancelable, unlike the one in onCreate; it stays until
				// ReadThread posts 88.
				pd = ProgressDialog.show(ProParamActivity.this,
						getString(R.string.BH_TIT).toString(),
						getString(R.string.loading));
				new ReadThread().start();// 启动线程获取国家
			}
		});

		bSetDY.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {// 设置电压

				// Writes 5 to 30643 for radiody and 90 otherwise; the read maps 5 back to radiody
				// and every other value to radiogy.
				RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
				if (rg.getCheckedRadioButtonId() == R.id.radiody) {

					wirtebuf[0] = (byte) 0;
					wirtebuf[1] = (byte) ((5) & 0xFF);

				} else {

					wirtebuf[0] = (byte) 0;
					wirtebuf[1] = (byte) ((90) & 0xFF);
				}
				wirtelen = 1;
				wirteaddr = 30643;

				new CountryWriteThread().start();
			}

		});

		// 设置线程
		bSet.setOnClickListener(new View.OnClickListener() {
			// Both fields are kept in the listener object between clicks; text only feeds a log
			// line.
			String sRet;// 返回值
			String text = null;// 提取idvalue字符串存放地方

			public void onClick(View v) {// 设置参数
				text = findViewById(R.id.tvBH_QP1J).toString();
				Log.v("tag", text);

				// 获取保护 参数组别
				if (rgroup2.getCheckedRadioButtonId() == R.id.radioMale1) {

					// Word 0 of the frame carries the group choice: 0 for radioMale1 and 1 for
					// radioFemale.
					wirtebuf[0] = (byte) (0 & 0xFF);
					wirtebuf[1] = (byte) (0 & 0xFF);
				} else {
					wirtebuf[0] = (byte) (0 & 0xFF);
					wirtebuf[1] = (byte) (1 & 0xFF);
				}

				// Text that does not parse shows the input error and sends nothing.
				try {
					// Each field k goes to register 30646 + k, in the order the read decodes them.
					// Voltage fields use scale 10, and times and frequencies use 100, so a time of
					// 2.5 becomes 250 and a frequency of 50 becomes 5000, sent as bytes 19 and
					// 136.
					sRet = ((EditText) findViewById(R.id.etBH_QY1J)).getText()
							.toString();
					setvalue(sRet, 1, 10);

					sRet = ((EditText) findViewById(R.id.etBH_QY1JSJ)).getText()
							.toString();
					setvalue(sRet, 2, 100);

					sRet = ((EditText) findViewById(R.id.etBH_QY2J)).getText()
							.toString();
					setvalue(sRet, 3, 10);

					sRet = ((EditText) findViewById(R.id.etBH_QY2JSJ)).getText()
							.toString();
					setvalue(sRet, 4, 100);

					sRet = ((EditText) findViewById(R.id.etBH_GY1J)).getText()
							.toString();
					setvalue(sRet, 5, 10);

					sRet = ((EditText) findViewById(R.id.etBH_GY1JSJ)).getText()
							.toString();
					setvalue(sRet, 6, 100);

					sRet = ((EditText) findViewById(R.id.etBH_GY2J)).getText()
							.toString();
					setvalue(sRet, 7, 10);

					sRet = ((EditText) findViewById(R.id.etBH_GY2JSJ)).getText()
							.toString();
					setvalue(sRet, 8, 100);

					sRet = ((EditText) findViewById(R.id.etBH_QP1J)).getText()
							.toString();
					setvalue(sRet, 9, 100);

					sRet = ((EditText) findViewById(R.id.etBH_QP1JSJ)).getText()
							.toString();
					setvalue(sRet, 10, 100);

					sRet = ((EditText) findViewById(R.id.etBH_QP2J)).getText()
							.toString();
					setvalue(sRet, 11, 100);

					sRet = ((EditText) findViewById(R.id.etBH_QP2JSJ)).getText()
							.toString();
					setvalue(sRet, 12, 100);

					sRet = ((EditText) findViewById(R.id.etBH_GP1J)).getText()
							.toString();
					setvalue(sRet, 13, 100);

					sRet = ((EditText) findViewById(R.id.etBH_GP1JSJ)).getText()
							.toString();
					setvalue(sRet, 14, 100);

					sRet = ((EditText) findViewById(R.id.etBH_GP2J)).getText()
							.toString();
					setvalue(sRet, 15, 100);

					sRet = ((EditText) findViewById(R.id.etBH_GP2JSJ)).getText()
							.toString();
					setvalue(sRet, 16, 100);

					sRet = ((EditText) findViewById(R.id.etBH_GYHF)).getText()
							.toString();
					setvalue(sRet, 17, 10);

					sRet = ((EditText) findViewById(R.id.etBH_QYHF)).getText()
							.toString();
					setvalue(sRet, 18, 10);

					sRet = ((EditText) findViewById(R.id.etBH_GPHF)).getText()
							.toString();
					setvalue(sRet, 19, 100);

					sRet = ((EditText) findViewById(R.id.etBH_QPHF)).getText()
							.toString();
					setvalue(sRet, 20, 100);
				} catch (NumberFormatException e) {
					showdaginfo(getString(R.string.INPUT_ERROR).toString());
					return;
				}
				// wirtelen is a register count; the single writes use 1 for their two bytes. 21
				// registers from 30646 end at 30666 and span wirtebuf[0..41]: the group word plus
				// k = 1 to 20, the recovery values included.
				wirtelen = 21;
				wirteaddr = 30646;
				new ParamWriteThread().start();// 开启线程
			}

		});

		// Fills the labels before any read, with ncounty 0 and gdsy 0. If the layout checks no
		// button in rgroup2, getCheckedRadioButtonId returns -1 and showzhushi fills nothing.
		showzhushi();
		// This dialog is cancelable; ReadThread closes it through message 88 when the block read
		// ends.
		pd = ProgressDialog.show(this, getString(R.string.BH_TIT).toString(),
				getString(R.string.loading), true, true);
		new ReadThread().start();// 启动线程获取国家
	}

	/**
	 * Modal alert with a single OK button, used for input errors from the 10-minute field and the
	 * Set button.
	 */
	private void showdaginfo(String sMsg) {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
		dlgAlert.setTitle(getString(R.string.GOL_TITEL).toString());
		dlgAlert.setMessage(sMsg);

		dlgAlert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		dlgAlert.create().show();
	}

	// 将编辑框里的值转换成字节数组
	private void setvalue(String s, int k, int scale) {

		// Big-endian split after scaling. "230" with scale = 10 gives 2300, stored as bytes 8 (2300 /
		// 256) and 252 (2300 % 256). The cast truncates, so 0.155 with scale = 100 becomes 15. An
		// empty field writes 0. Text that is not a number makes Float.valueOf throw
		// NumberFormatException; the click handler then shows the input error, and wirtebuf is
		// partly filled but no thread is started.
		if (s.length() != 0) {
			float fV = Float.valueOf(s);
			float V = 0;
			Log.v("tag", fV + "+" + s);
			V = fV * scale;
			// Field k lands after the group word in bytes 0 and 1: k = 1 fills bytes 2 and 3, and
			// k = 20 fills bytes 40 and 41.
			wirtebuf[k * 2] = (byte) (V / 256);
			wirtebuf[k * 2 + 1] = (byte) (V % 256);

		} else {
			wirtebuf[k * 2] = (byte) (0 & 0xFF);
			wirtebuf[k * 2 + 1] = (byte) (0 & 0xFF);
		}

	}

	/**
	 * Group radio listener. It reads the group's current id; the default branch, reached when
	 * nothing is checked, behaves like the single group.
	 */
	private RadioGroup.OnCheckedChangeListener listenBH = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			int id = rgroup2.getCheckedRadioButtonId();
			switch (id) {
			case R.id.radioMale1:

				showorhideBH12(0);
				showzhushi();
				break;
			case R.id.radioFemale:

				showorhideBH12(1);
				showzhushi();

				break;

			default:
				showorhideBH12(0);
				showzhushi();
				break;
			}

		}
	};

	// 显示高低压设置
	private RadioGroup.OnCheckedChangeListener listenDY = new RadioGroup.OnCheckedChangeListener() {
		// Voltage-level listener. It sets gdsy and refreshes the defaults, which resets the edit
		// fields to table values. With no button checked, gdsy keeps its value.
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			int id = rgroup1.getCheckedRadioButtonId();
			switch (id) {

			case R.id.radiody:
				gdsy = 1;
				// 保护参数组1 2
				showzhushi();

				break;
			case R.id.radiogy:
				gdsy = 2;
				// 保护参数组1 2
				showzhushi();

				break;

			default:
				showzhushi();

				break;
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * This field is static, so every instance shares one handler: the latest onCreate replaces it,
	 * and a thread started earlier posts to that newest handler.
	 */
	private static Handler mHandler;
	private static ProgressDialog pd;

	// 关闭进度框
	private static void ClosePD() {
		// ClosePD sets the dialog to null, so a second close request does nothing.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}

	}

	// 写线程
	public class WriteThread extends Thread {
		// The frame as the action left it when it made this thread; the result message carries
		// it to the handler.
		private final int wirteaddr = ProParamActivity.this.wirteaddr, wirtelen = ProParamActivity.this.wirtelen;
		private final byte[] wirtebuf = ProParamActivity.this.wirtebuf.clone();

		/**
		 * Sends the copied frame through Bgservice.writedata and posts message 10 with arg1 1 and
		 * the success text, or arg1 2 and the error text, plus the address and bytes in the data
		 * bundle. An exception posts nothing, so the screen then shows no result.
		 */
		public void run() {
			try {
				Message m = new Message();
				
				Log.v("tag111", Bgservice.writedata(wirteaddr, wirtelen, wirtebuf) + "");

				if (Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)) {
					m.what = 10;
					m.arg1 = 1;// 标示写寄存器成功
					m.obj = getString(R.string.SET_SUCC).toString();
					m.getData().putInt("wirteaddr", wirteaddr);
					m.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(m);
				} else {
					Log.v("tag111", wirteaddr + "");
					m.what = 10;
					m.arg1 = 2;// 标示写寄存器失败
					m.obj = getString(R.string.SET_ERROR).toString();
					m.getData().putInt("wirteaddr", wirteaddr);
					m.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(m);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the 21-register parameter block staged by the Set button and reports message 77 with
	 * the success or error text, the address and the bytes, in the same way as CountryWriteThread.
	 */
	public class ParamWriteThread extends Thread {
		// The frame as the action left it when it made this thread; the result message carries
		// it to the handler.
		private final int wirteaddr = ProParamActivity.this.wirteaddr, wirtelen = ProParamActivity.this.wirtelen;
		private final byte[] wirtebuf = ProParamActivity.this.wirtebuf.clone();

		public void run() {
			try {
				Looper.prepare();
				ConnectivityManager cm;
				cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				Log.v("eee", Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)
						+ "'");
				Log.v("eee", wirteaddr + "," + wirtelen + "," + wirtebuf + "'");

				if (Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)) {
					Message m = new Message();
					m.what = 77;
					m.obj = getString(R.string.SET_SUCC).toString();
					m.getData().putInt("wirteaddr", wirteaddr);
					m.getData().putByteArray("wirtebuf", wirtebuf);
					Log.v("tag", Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)
							+ "if");
					mHandler.sendMessage(m);
				} else {
					Message m = new Message();
					m.what = 77;
					m.obj = getString(R.string.SET_ERROR).toString();
					m.getData().putInt("wirteaddr", wirteaddr);
					m.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(m);
				}
				Looper.loop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used for both the country write (30642) and the voltage-level write (30643); message 77
	 * carries the address so the handler can tell them apart.
	 */
	public class CountryWriteThread extends Thread {
		// The frame as the action left it when it made this thread; the result message carries
		// it to the handler.
		private final int wirteaddr = ProParamActivity.this.wirteaddr, wirtelen = ProParamActivity.this.wirtelen;
		private final byte[] wirtebuf = ProParamActivity.this.wirtebuf.clone();

		public void run() {

			try {
				Looper.prepare();
				if (Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)) {
					Message m = new Message();
					m.what = 77;
					Log.v("ppp", "1");
					m.obj = getString(R.string.SET_SUCC).toString();
					m.getData().putInt("wirteaddr", wirteaddr);
					m.getData().putByteArray("wirtebuf", wirtebuf);
					Log.v("tag", Bgservice.writedata(wirteaddr, wirtelen, wirtebuf)
							+ "if");
					mHandler.sendMessage(m);
				} else {
					Message m = new Message();
					Log.v("ppp", "2");

					m.what = 77;
					m.obj = getString(R.string.SET_ERROR).toString();
					m.getData().putInt("wirteaddr", wirteaddr);
					m.getData().putByteArray("wirtebuf", wirtebuf);
					mHandler.sendMessage(m);
				}
				Looper.loop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保护参数
	 */
	public class ReadThread extends Thread {
		/**
		 * Reads the 30642 block, retrying once on null, and posts 0, then 88, then 120 if nothing
		 * was read. With a reply, it checks the country byte and reads 5135 and 5127 for the
		 * 10-minute set (posting 38, 101 and 102), or reads 31409 for country 14 (posting 14 and
		 * 103).
		 */
		public void run() {

			boolean bReadOk = false;
			try {
				SDP = LoginActivity.AcquireVersions();

				// Asks for 25 registers, 30642 to 30666, going by the byte positions message 0
				// uses: register 30642 + n is in reply bytes 9 + 2n (high) and 10 + 2n (low), so
				// field 20 ends at byte 58.
				rbuf = Bgservice.readdata(3, 30642, 25);
				if (rbuf != null) {
					bReadOk = true;
					Message m = new Message();
					m.what = 0;
					mHandler.sendMessage(m);
				} else {
					// The retry happens only when the first call returns null; an exception in the
					// first call skips it.
					rbuf = Bgservice.readdata(3, 30642, 25);
					if (rbuf != null) {
						bReadOk = true;
						Message m = new Message();
						m.what = 0;
						mHandler.sendMessage(m);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sent whether or not the read worked, and before the follow-up reads, so the dialog
			// closes while those reads are still running.
			Message mClose = new Message();
			mClose.what = 88;
			mHandler.sendMessage(mClose);

			if (!bReadOk) {
				Message m = new Message();
				m.what = 120;
				mHandler.sendMessage(m);
			}

			// Stops without follow-up reads when both tries failed; 88 and 120 have already been
			// sent.
			if (rbuf == null) {
				return;
			}

			// country uses the signed byte, while message 0 masks it with 0xff; the two agree for
			// codes below 128.
			country = rbuf[10];
			Log.v("tagtag",  ""+country);

			if (country == 6 || country == 100 || country == 101
					|| country == 102 || country == 103 || country == 104
					|| country == 105 || country == 99) {
				Message m = new Message();
				m.what = 38;
				mHandler.sendMessage(m);
				// rbuf is reused for the one-register reply, and message 101 takes it via msg.obj;
				// reassigning the field afterwards does not change the reference the message
				// holds. A null reply skips 101 but 5127 is still read.
				rbuf = Bgservice.readdata(3, 5135, 1);
				if (rbuf != null) {
					Message m10minGY = new Message();
					m10minGY.what = 101;
					mHandler.sendMessage(m10minGY);
				}
				rbuf = Bgservice.readdata(3, 5127, 1);
				if (rbuf != null) {
					// High byte in 9, low byte in 10, then 0.1 per unit: bytes 0x0A and 0x28 give
					// 2600, stored as 260.0. The string is built here so the handler only copies
					// it.
					float f10minDW = (rbuf[9] & 0xff) * 256 + (rbuf[10] & 0xff);
					f10minDW = (float) (f10minDW * 0.1);
					st10minDW = String.valueOf(f10minDW);
					System.err.println(f10minDW + "," + st10minDW);
					Message m10minDW = new Message();
					m10minDW.what = 102;
					mHandler.sendMessage(m10minDW);
				}
			}

			// Country 14 posts 14 to show the switch row, then reads 31409 and posts 103 with that
			// reply.
			if (country == 14) {
				Message m = new Message();
				m.what = 14;
				mHandler.sendMessage(m);
				System.out.println("电网" + rbuf);
				rbuf = Bgservice.readdata(3, 31409, 1);
				if (rbuf != null) {
					System.out.println("电压" + rbuf);
					Message mDWGYKG = new Message();
					mDWGYKG.what = 103;
					mHandler.sendMessage(mDWGYKG);
				}
			}

		}
	}

	/**
	 * Pro_Multi holds 18 tables of 16 rows each; row r feeds the r-th label and field below,
	 * alternating a threshold and its time. Each row holds two label/value pairs, and iIndex picks
	 * one: 0 uses columns 0 and 1, and 1 uses columns 2 and 3. Only table 10 has a second pair
	 * other than "0"; its first row gives label V(23~230) with 199. Each label is the string
	 * resource, a line break and the range text.
	 */
	public void SetMultiProValue(int iPos, int iIndex) {
		String text = getString(R.string.BH_QY1J).toString() + "\r\n"
				+ Pro_Multi[iPos][0][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QY1J)).setText(text);
		((EditText) findViewById(R.id.etBH_QY1J))
				.setText(Pro_Multi[iPos][0][iIndex * 2 + 1]);

		text = getString(R.string.BH_QY1JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][1][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QY1JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_QY1JSJ))
				.setText(Pro_Multi[iPos][1][iIndex * 2 + 1]);

		text = getString(R.string.BH_QY2J).toString() + "\r\n"
				+ Pro_Multi[iPos][2][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QY2J)).setText(text);
		((EditText) findViewById(R.id.etBH_QY2J))
				.setText(Pro_Multi[iPos][2][iIndex * 2 + 1]);

		text = getString(R.string.BH_QY2JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][3][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QY2JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_QY2JSJ))
				.setText(Pro_Multi[iPos][3][iIndex * 2 + 1]);

		text = getString(R.string.BH_GY1J).toString() + "\r\n"
				+ Pro_Multi[iPos][4][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GY1J)).setText(text);
		((EditText) findViewById(R.id.etBH_GY1J))
				.setText(Pro_Multi[iPos][4][iIndex * 2 + 1]);

		text = getString(R.string.BH_GY1JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][5][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GY1JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_GY1JSJ))
				.setText(Pro_Multi[iPos][5][iIndex * 2 + 1]);

		text = getString(R.string.BH_GY2J).toString() + "\r\n"
				+ Pro_Multi[iPos][6][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GY2J)).setText(text);
		((EditText) findViewById(R.id.etBH_GY2J))
				.setText(Pro_Multi[iPos][6][iIndex * 2 + 1]);

		text = getString(R.string.BH_GY2JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][7][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GY2JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_GY2JSJ))
				.setText(Pro_Multi[iPos][7][iIndex * 2 + 1]);

		text = getString(R.string.BH_QP1J).toString() + "\r\n"
				+ Pro_Multi[iPos][8][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QP1J)).setText(text);
		((EditText) findViewById(R.id.etBH_QP1J))
				.setText(Pro_Multi[iPos][8][iIndex * 2 + 1]);

		text = getString(R.string.BH_QP1JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][9][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QP1JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_QP1JSJ))
				.setText(Pro_Multi[iPos][9][iIndex * 2 + 1]);

		text = getString(R.string.BH_QP2J).toString() + "\r\n"
				+ Pro_Multi[iPos][10][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QP2J)).setText(text);
		((EditText) findViewById(R.id.etBH_QP2J))
				.setText(Pro_Multi[iPos][10][iIndex * 2 + 1]);

		text = getString(R.string.BH_QP2JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][11][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_QP2JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_QP2JSJ))
				.setText(Pro_Multi[iPos][11][iIndex * 2 + 1]);

		text = getString(R.string.BH_GP1J).toString() + "\r\n"
				+ Pro_Multi[iPos][12][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GP1J)).setText(text);
		((EditText) findViewById(R.id.etBH_GP1J))
				.setText(Pro_Multi[iPos][12][iIndex * 2 + 1]);

		text = getString(R.string.BH_GP1JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][13][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GP1JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_GP1JSJ))
				.setText(Pro_Multi[iPos][13][iIndex * 2 + 1]);

		text = getString(R.string.BH_GP2J).toString() + "\r\n"
				+ Pro_Multi[iPos][14][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GP2J)).setText(text);
		((EditText) findViewById(R.id.etBH_GP2J))
				.setText(Pro_Multi[iPos][14][iIndex * 2 + 1]);

		text = getString(R.string.BH_GP2JSJ).toString() + "\r\n"
				+ Pro_Multi[iPos][15][iIndex * 2 + 0];
		((TextView) findViewById(R.id.tvBH_GP2JSJ)).setText(text);
		((EditText) findViewById(R.id.etBH_GP2JSJ))
				.setText(Pro_Multi[iPos][15][iIndex * 2 + 1]);

	}

	/**
	 * Pro_Single rows hold ranges and defaults for two voltage fields and two frequency fields, 33
	 * rows with indices 0 to 32. Only these four fields change; the time and second-level fields
	 * keep whatever text they had.
	 */
	public void SetSingleProValue(int iIndex) {

		String text = getString(R.string.BH_QY1J).toString() + "\r\n"
				+ Pro_Single[iIndex][0];
		((TextView) findViewById(R.id.tvBH_QY1J)).setText(text);
		((EditText) findViewById(R.id.etBH_QY1J)).setText(Pro_Single[iIndex][1]);

		text = getString(R.string.BH_GY1J).toString() + "\r\n"
				+ Pro_Single[iIndex][2];
		((TextView) findViewById(R.id.tvBH_GY1J)).setText(text);
		((EditText) findViewById(R.id.etBH_GY1J)).setText(Pro_Single[iIndex][3]);

		text = getString(R.string.BH_QP1J).toString() + "\r\n"
				+ Pro_Single[iIndex][4];
		((TextView) findViewById(R.id.tvBH_QP1J)).setText(text);
		((EditText) findViewById(R.id.etBH_QP1J)).setText(Pro_Single[iIndex][5]);

		text = getString(R.string.BH_GP1J).toString() + "\r\n"
				+ Pro_Single[iIndex][6];
		((TextView) findViewById(R.id.tvBH_GP1J)).setText(text);
		((EditText) findViewById(R.id.etBH_GP1J)).setText(Pro_Single[iIndex][7]);

	}

	/**
	 * Fills the same four fields as SetSingleProValue, taken from Pro_Single_3, whose 18 rows
	 * allow indices 0 to 17.
	 */
	public void SetSingleProValue_3(int iIndex) {

		String text = getString(R.string.BH_QY1J).toString() + "\r\n"
				+ Pro_Single_3[iIndex][0];
		((TextView) findViewById(R.id.tvBH_QY1J)).setText(text);
		((EditText) findViewById(R.id.etBH_QY1J))
				.setText(Pro_Single_3[iIndex][1]);

		text = getString(R.string.BH_GY1J).toString() + "\r\n"
				+ Pro_Single_3[iIndex][2];
		((TextView) findViewById(R.id.tvBH_GY1J)).setText(text);
		((EditText) findViewById(R.id.etBH_GY1J))
				.setText(Pro_Single_3[iIndex][3]);

		text = getString(R.string.BH_QP1J).toString() + "\r\n"
				+ Pro_Single_3[iIndex][4];
		((TextView) findViewById(R.id.tvBH_QP1J)).setText(text);
		((EditText) findViewById(R.id.etBH_QP1J))
				.setText(Pro_Single_3[iIndex][5]);

		text = getString(R.string.BH_GP1J).toString() + "\r\n"
				+ Pro_Single_3[iIndex][6];
		((TextView) findViewById(R.id.tvBH_GP1J)).setText(text);
		((EditText) findViewById(R.id.etBH_GP1J))
				.setText(Pro_Single_3[iIndex][7]);

	}

	// 显示低压高压
	private void showdydj(int nSet) {
		// Only codes 18, 60 and 61 can show the voltage-level rows, and only when
		// MainActivity.nDevTypex is neither 2 nor 3. Setting INVISIBLE and then VISIBLE leaves the
		// rows visible.
		if (nSet == 0x12 || nSet == 0x3c || nSet == 0x3d) {
			if (MainActivity.nDevTypex == 2
					|| MainActivity.nDevTypex == 3) {
				((LinearLayout) findViewById(R.id.listLinearLayout50))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.listLinearLayout51))
						.setVisibility(View.GONE);

			} else {
				((LinearLayout) findViewById(R.id.listLinearLayout50))
						.setVisibility(View.INVISIBLE);
				((LinearLayout) findViewById(R.id.listLinearLayout50))
						.setVisibility(View.VISIBLE);

				((LinearLayout) findViewById(R.id.listLinearLayout51))
						.setVisibility(View.INVISIBLE);
				((LinearLayout) findViewById(R.id.listLinearLayout51))
						.setVisibility(View.VISIBLE);

				// Code 18 labels the radios 220 and 230, while 60 and 61 label them 208 and 240.
				// Only the labels change; the written values stay 5 and 90.
				if (nSet == 0x12) {
					((RadioButton) findViewById(R.id.radiody)).setText("220");
					((RadioButton) findViewById(R.id.radiogy)).setText("230");
				} else {
					((RadioButton) findViewById(R.id.radiody)).setText("208");
					((RadioButton) findViewById(R.id.radiogy)).setText("240");
				}

			}
		} else {

			((LinearLayout) findViewById(R.id.listLinearLayout50))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout51))
					.setVisibility(View.GONE);
		}

	}

	// 国家为3时显示保护项17-20，否则隐藏
	private void showorhideBH(int ncounty) {
		// Only country 3 shows rows 17 to 20; every other code removes them from the layout with
		// GONE.
		if (ncounty == 3) {

			((LinearLayout) findViewById(R.id.listLinearLayout17))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout17))
					.setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.listLinearLayout18))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout18))
					.setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.listLinearLayout19))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout19))
					.setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.listLinearLayout20))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout20))
					.setVisibility(View.VISIBLE);

		} else {
			((LinearLayout) findViewById(R.id.listLinearLayout17))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout18))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout19))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout20))
					.setVisibility(View.GONE);
		}

	}

	private void showorhideBH12(int BHds) {
		// 0 (the single group) hides the twelve rows 2 to 4, 6 to 8, 10 to 12 and 14 to 16 with
		// GONE; any other value shows them.
		if (BHds == 0) {

			((LinearLayout) findViewById(R.id.listLinearLayout2))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout3))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout4))
					.setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.listLinearLayout6))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout7))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout8))
					.setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.listLinearLayout10))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout11))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout12))
					.setVisibility(View.GONE);

			((LinearLayout) findViewById(R.id.listLinearLayout14))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout15))
					.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.listLinearLayout16))
					.setVisibility(View.GONE);
		} else {
			((LinearLayout) findViewById(R.id.listLinearLayout2))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout2))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout3))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout3))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout4))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout4))
					.setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.listLinearLayout6))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout6))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout7))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout7))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout8))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout8))
					.setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.listLinearLayout10))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout10))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout11))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout11))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout12))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout12))
					.setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.listLinearLayout14))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout14))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout15))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout15))
					.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout16))
					.setVisibility(View.INVISIBLE);
			((LinearLayout) findViewById(R.id.listLinearLayout16))
					.setVisibility(View.VISIBLE);
		}

	}

	// 作用：保护参数默认显示值
	private void showzhushi() {

		// 取出保护参数组别
		int BHds = 0;
		// BHds is a view id compared with R.id values below, not the 0/1 group word.
		BHds = rgroup2.getCheckedRadioButtonId();

		// 取出设置电压新
		int iddy = 0;
		iddy = gdsy;

		// Both branches map codes to the same table rows and differ only in one log line. In each,
		// the group radio picks the table, ncounty picks the row, and gdsy decides between two
		// rows for code 18 and, in the single group, for 60 and 61.
		if (MainActivity.nDevTypex == 2) {
			if (BHds == R.id.radioMale1) {

				switch (ncounty) {
				case 0:
					// Country 0 picks row 0 for device types 268, 179 and 180 from
					// BankApp.bgserver and row 1 otherwise.
					if (BankApp.bgserver.nDevType == 268
							|| BankApp.bgserver.nDevType == 179
							|| BankApp.bgserver.nDevType == 180) {
						SetSingleProValue(0);
					} else {
						SetSingleProValue(1);

					}
					break;

				// Codes 1 to 17 use row code + 1.
				case 1:
					SetSingleProValue(2);

					break;

				case 2:
					SetSingleProValue(3);

					break;

				case 3:
					SetSingleProValue(4);
					break;
				case 4:
					SetSingleProValue(5);

					break;

				case 5:
					SetSingleProValue(6);

					break;

				case 6:
					SetSingleProValue(7);

					break;

				case 7:
					SetSingleProValue(8);

					break;

				case 8:
					SetSingleProValue(9);
					break;

				case 9:
					SetSingleProValue(10);
					break;

				case 10:
					SetSingleProValue(11);
					break;

				case 11:
					SetSingleProValue(12);
					break;

				case 12:
					SetSingleProValue(13);
					break;

				case 13:
					SetSingleProValue(14);

					break;

				case 14:
					SetSingleProValue(15);

					break;

				case 15:
					SetSingleProValue(16);

					break;

				case 16:
					SetSingleProValue(17);
					break;

				case 17:
					SetSingleProValue(18);

					break;

				case 18:
					// Code 18 uses row 19 (198, 242, 48, 51) for gdsy 1 and row 31 (199, 241,
					// 48.9, 51.1) otherwise, including 0 before any choice. These match table 10's
					// two column pairs in the multi group.
					if (iddy == 1) {
						SetSingleProValue(19);
					} else {
						SetSingleProValue(31);
					}
					Log.v("iddy", iddy + "");

					break;

				case 25:
					SetSingleProValue(20);
					break;

				case 72:
					SetSingleProValue(2);
					break;

				default:
					// Codes not matched above land here: 99 goes to row 32, 100 to row 24, and 101
					// to 105 map to rows 25 to 29; any unlisted code falls back to row 10.
					switch (ncounty) {
					case 99:
						SetSingleProValue(32);
						break;
					case 100:
						SetSingleProValue(24);
						break;
					case 60:
					case 61:
						// 60 and 61 pick row 21 for gdsy 1 and row 22 otherwise; the two rows hold
						// the same values.
						if (iddy == 1) {
							SetSingleProValue(21);
						} else {
							SetSingleProValue(22);
						}

						break;

					case 62:
						SetSingleProValue(23);
						break;

					case 63:
						SetSingleProValue(30);
						break;

					case 101:
						SetSingleProValue(25);
						break;
					case 102:
						SetSingleProValue(26);
						break;
					case 103:
						SetSingleProValue(27);
						break;
					case 104:
						SetSingleProValue(28);
						break;
					case 105:
						SetSingleProValue(29);
						break;
					default:
						SetSingleProValue(10);
						break;

					}

				}

			}
			// Multi group: the code picks a Pro_Multi table and column pair 0, except code 18 with
			// gdsy other than 1, which uses pair 1.
			if (BHds == R.id.radioFemale) {

				switch (ncounty) {

				case 0:
					SetMultiProValue(0, 0);
					break;

				case 1:
				case 72:
					SetMultiProValue(1, 0);
					break;

				case 3:
					SetMultiProValue(3, 0);
					break;

				case 6:
				case 100:
				case 102:
				case 103:
				case 104:
					SetMultiProValue(4, 0);
					break;

				case 9:
					SetMultiProValue(5, 0);
					break;

				case 14:
					SetMultiProValue(6, 0);
					break;

				case 15:
					SetMultiProValue(7, 0);
					break;

				case 16:
					SetMultiProValue(8, 0);
					break;

				case 17:
					SetMultiProValue(9, 0);
					break;

				case 18:
					if (iddy == 1) {
						SetMultiProValue(10, 0);
					} else {
						SetMultiProValue(10, 1);
					}
					break;

				case 25:
					SetMultiProValue(11, 0);
					break;

				case 60:
				case 61:
					SetMultiProValue(12, 0);
					break;

				case 62:
					SetMultiProValue(13, 0);
					break;

				case 63:
					SetMultiProValue(16, 0);
					break;

				case 99:
					SetMultiProValue(17, 0);
					break;

				case 101:
					SetMultiProValue(14, 0);
					break;

				case 105:
					SetMultiProValue(15, 0);
					break;

				// Codes without a case, such as 2, 4, 5 or 7, use table 2.
				default:
					SetMultiProValue(2, 0);
					break;
				}
			}

		} else {

			// Same mapping as the nDevTypex 2 branch above.
			if (BHds == R.id.radioMale1) {

				switch (ncounty) {
				case 0:
					if (BankApp.bgserver.nDevType == 268
							|| BankApp.bgserver.nDevType == 179
							|| BankApp.bgserver.nDevType == 180) {
						SetSingleProValue(0);
					} else {
						SetSingleProValue(1);

					}
					break;

				case 1:
					SetSingleProValue(2);

					break;

				case 2:
					SetSingleProValue(3);

					break;

				case 3:
					SetSingleProValue(4);
					break;
				case 4:
					SetSingleProValue(5);

					break;

				case 5:
					SetSingleProValue(6);

					break;

				case 6:
					SetSingleProValue(7);

					break;

				case 7:
					SetSingleProValue(8);

					break;

				case 8:
					SetSingleProValue(9);
					break;

				case 9:
					SetSingleProValue(10);
					break;

				case 10:
					SetSingleProValue(11);
					break;

				case 11:
					SetSingleProValue(12);
					break;

				case 12:
					SetSingleProValue(13);
					break;

				case 13:
					SetSingleProValue(14);

					break;

				case 14:
					SetSingleProValue(15);

					break;

				case 15:
					SetSingleProValue(16);

					break;

				case 16:
					SetSingleProValue(17);
					break;

				case 17:
					SetSingleProValue(18);

					break;

				case 18:
					if (iddy == 1) {
						SetSingleProValue(19);
					} else {
						SetSingleProValue(31);
					}

					break;

				case 25:
					SetSingleProValue(20);
					break;

				case 72:
					SetSingleProValue(2);
					break;

				default:
					switch (ncounty) {
					case 99:
						SetSingleProValue(32);
						break;
					case 100:
						SetSingleProValue(24);
						break;
					case 60:
					case 61:
						if (iddy == 1) {
							SetSingleProValue(21);
						} else {
							SetSingleProValue(22);
						}

						break;

					case 62:
						SetSingleProValue(23);
						break;
					case 63:
						SetSingleProValue(30);
						break;

					case 101:
						SetSingleProValue(25);
						break;
					case 102:
						SetSingleProValue(26);
						break;
					case 103:
						SetSingleProValue(27);
						break;
					case 104:
						SetSingleProValue(28);
						break;
					case 105:
						SetSingleProValue(29);
						break;
					default:
						SetSingleProValue(10);
						break;

					}

				}

			}

			if (BHds == R.id.radioFemale) {
				switch (ncounty) {

				case 0:
					SetMultiProValue(0, 0);
					break;

				case 1:
				case 72:
					SetMultiProValue(1, 0);
					break;

				case 3:
					SetMultiProValue(3, 0);
					break;

				case 6:
				case 100:
				case 102:
				case 103:
				case 104:
					SetMultiProValue(4, 0);
					break;

				case 9:
					SetMultiProValue(5, 0);
					break;

				case 14:
					SetMultiProValue(6, 0);
					break;

				case 15:
					SetMultiProValue(7, 0);
					break;

				case 16:
					SetMultiProValue(8, 0);
					break;

				case 17:
					SetMultiProValue(9, 0);
					break;

				case 18:
					if (iddy == 1) {
						SetMultiProValue(10, 0);
					} else {
						SetMultiProValue(10, 1);
					}
					break;

				case 25:
					SetMultiProValue(11, 0);
					break;

				case 60:
				case 61:
					SetMultiProValue(12, 0);
					break;

				case 62:
					SetMultiProValue(13, 0);
					break;

				case 63:
					SetMultiProValue(16, 0);
					break;

				case 99:
					SetMultiProValue(17, 0);
					break;

				case 101:
					SetMultiProValue(14, 0);
					break;

				case 105:
					SetMultiProValue(15, 0);
					break;

				default:
					SetMultiProValue(2, 0);
					break;
				}

			}

		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}
