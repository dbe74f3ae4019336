/*
 * Holds the app's shared inverter and account state, and fills it either from a device reached
 * over Wi-Fi or from a remote data service. The static helpers open a fresh SocketClient to the
 * fixed host on port 502 for each request. They set the shared static SocketClient.gaddr unit
 * address, send a Modbus read or write, and close the socket before returning. The setLocal*
 * methods decode raw reply arrays whose register values start at byte 9 as big-endian 16-bit
 * pairs, writing them into the instance fields and chart arrays, and CleanData resets those
 * fields. The Wi-Fi module is configured over UDP through the static WifiUdp buffer, using bounded
 * retries and sleeps. The instance methods that talk to the server go through BankApp.dataServices
 * and the shared BankApp.bgserver instance.
 */
package com.torverel.installer.Bgservice;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import com.torverel.installer.bankhttp.BankApp;
import com.torverel.installer.bankhttp.model.AppException;
import com.torverel.installer.bankhttp.model.DeviceInfo1;
import com.torverel.installer.bankhttp.model.SimpleDevice;
import com.torverel.installer.bankhttp.model.SimplePlant;
import com.torverel.installer.bankhttp.model.SimpleUnit;
import com.torverel.installer.bankhttp.model.UserPlant;
import com.torverel.installer.common.AppConstant;
import com.torverel.installer.modbus.SocketClient;
import com.torverel.installer.util.charts.ChartsUtil;
import com.torverel.installer.wifiudp.AppConstants;
import com.torverel.installer.wifiudp.WifiUdp;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Bgservice {
	public int nMode = 1;
	
	/**
	 * Raw country code decoded by setLocalHomeData and remapped by TransformCountry.
	 */
	public int nCountry = 0;
	/**
	 * Country code that setcountry writes to the device; it also selects the Pro_Multi row.
	 */
	public int nSelCountry = 0;
	/**
	 * Device type code from setLocalHomeData; devtype turns it into a display string and
	 * setcountry checks it against AppConstant.ecDeviceTypes.
	 */
	public int nDevType = 0;
	public int nDevTypex = 1;
	public String sDevType = "";
	public int nPower = 0;
	public float  fDayEn = 0;
	public int  nTotalEn = 0;
	public int WorkSt = 0;
	/**
	 * Row 0 holds the slot index and row 1 the value, for 96 quarter-hour slots (24*60/15).
	 */
	public int [][] nTodayPowerChart = new int[2][24*60/15];//当天发电量图表数据
	/**
	 * Row 0 holds the day of month and row 1 the raw value scaled by 0.1, filled by setLocalEn31.
	 */
	public float [][] nEn30 = new float [2][ChartsUtil.getMonthChartDaysNum()];//30天发电量图表数据
	/**
	 * Row 0 holds the Calendar month index (0 for January) and row 1 the unscaled raw value.
	 */
	public float[][] nEn12 = new float[2][12];//12月发电量图表数据
	public float [][] nEn5 = new float[2][5];//5年发电量图表数据

	public String UserName = null;
	public String PassWord = null;
	public String Serialnumber = null;
	public String DevicePassword = null;
	/**
	 * Cleared at the start of Register and set to the AppException message when registration
	 * throws one.
	 */
	public String ErrorString = null;
	public String firstLoginSN= null;
	
	public boolean bCyclethread = false;
	public int PlantID = 0;
	public int DevID = 0;
	public String	UnitName="";
	/**
	 * Set true by GetDevDate when the server reports a negative work status.
	 */
	public boolean bDevoff=false;
	public String lastupdatetime = "";
	
	/**
	 * Shared UDP channel; readwifilist creates it on port 8089 before any Wi-Fi list request is
	 * sent.
	 */
	public static WifiUdp udpwifi = new WifiUdp();
	/**
	 * Last result of readWiFiStatus; readwifilist also updates it.
	 */
	public static boolean wifiStatu = false;
	
	//WIFI连接
	public static int wifiS = 2;
	
	//WIFI switch open or close
	public static boolean wifiSkip = true;
	
	//wifi name
	public static String  WifiName;
	
	//wifi password
	public static String  WifiPass;
	
	//子设备地址
	public static int intaddr = 0xf8;
	
	private static final String wifiHOST = AppConstants.wifiHost;

	private static final int wifiPORT = 502;
	
	/**
	 * Last 31-slot table that getDayLine returned; CleanData resets it to null.
	 */
	public double[] newMonthData;
	
	
	/**
	 * Reads registers with Modbus function 3 or 4 from the discovered unit and returns the raw
	 * reply, or null. Any other function code sends nothing and yields null after the ten
	 * attempts.
	 */
	public static byte[] readdata(int functionCode, int sstartAddr, int slenAddr) {
		int intcount = 0;
    	
    	//获取子设备地址
    	for (int i = 0; i < 2 && (intaddr == 0xf8 || intaddr == 0); i++) {
    		// At most two discovery attempts while intaddr is still the initial 0xf8 or zero; a
    		// failed discovery leaves intaddr unchanged, so the second attempt runs again.
    		getdevaddr();
    	}
    	
    	byte[] bRtn = null;
    	SocketClient socket = null;
		// Up to ten connect-and-send attempts, each on a new socket; the first non-null reply is
		// returned at once.
		while (intcount < 10) {
			
			try {
				socket = new SocketClient(wifiHOST, wifiPORT);
				if (socket != null) {
					
					boolean blnR = socket.getConnState();
					if (blnR) {
						// gaddr is static and shared by every SocketClient user, so it is set
						// right before each send.
						SocketClient.gaddr = (byte)intaddr;

						if (functionCode == 3) {
							bRtn = socket.send03(sstartAddr,slenAddr);
						}
						if (functionCode == 4) {

							bRtn = socket.send04(sstartAddr,slenAddr);
						}
					}
					socket.closeSocket();
					
					
					if (null != bRtn) {
						return bRtn;
					}
					socket = null;
					
				}
				intcount++;
			} catch (Exception ex) {
				// Any exception ends the loop with null instead of counting as another attempt.
				ex.printStackTrace();
				if (socket != null) {
					socket.closeSocket();
				}
				return null;
			}
		}
		return bRtn;
	}
	
	/**
	 * Same retry loop as readdata, but it addresses the fixed unit 0xF7 and never runs address
	 * discovery.
	 */
	public static byte[] readwifidata(int functionCode, int sstartAddr, int slenAddr) {
		int intcount = 0;
		byte[] bRtn = null;
    	SocketClient socket = null;
		while (intcount < 10) {
			try {
				socket = new SocketClient(wifiHOST, wifiPORT);
				if (socket != null) {
					boolean blnR = socket.getConnState();
					if (blnR) {
						SocketClient.gaddr = (byte) 0xF7;
						if (functionCode == 3) {
							bRtn = socket.send03(sstartAddr,slenAddr);
						}
						if (functionCode == 4) {
							bRtn = socket.send04(sstartAddr,slenAddr);
						}
					}
					socket.closeSocket();
					
					if (null != bRtn) {
						return bRtn;
					}
					socket = null;
				}
				intcount++;
			} catch (Exception ex) {
				ex.printStackTrace();
				if (socket != null) {
					socket.closeSocket();
				}
				return null;
			}
			
		}
		
		return bRtn;
	}
	
	
	/**
	 * Makes a single attempt at the send10ForProtect write and returns false if the connection
	 * fails or an exception is thrown. Discovery runs only while intaddr is 0xf8, not when it is
	 * 0.
	 */
	public static boolean writeDataForProtect(int address, int len, byte[] byWriteData){
		if(intaddr == 0xf8){
			//是否获取过设备地址
			getdevaddr();
		}
		
		SocketClient sock = null;
		boolean bRet = false;
		try {
			sock = new SocketClient(wifiHOST, wifiPORT);
			if (sock != null) {
				if (sock.getConnState()) {
					SocketClient.gaddr = (byte)intaddr;
					
					bRet = sock.send10ForProtect(address, len, byWriteData);
					
				}
				sock.closeSocket();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (sock != null) {
				sock.closeSocket();
			}	
		}
		
		return bRet;
	}
	
	/**
	 * Makes a single write attempt. A len of 1 uses function 6 and len above 1 uses function 16,
	 * while a len of 0 or less sends nothing and returns false.
	 */
	public static boolean writedata(int address, int len, byte[] byWriteData){
		if(intaddr == 0xf8) {
			//是否获取过设备地址
			getdevaddr();
		}
		
		SocketClient sock = null;
		boolean bRet = false;
		try {
			sock = new SocketClient(wifiHOST, wifiPORT);
			if (sock != null) {
				if (sock.getConnState()) {
					SocketClient.gaddr = (byte)intaddr;
					
					if (len == 1){
						bRet = sock.send06(address, byWriteData);
					} 
					if (len > 1) {
						bRet = sock.send10(address, len, byWriteData);
					}
				}
				sock.closeSocket();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (sock != null) {
				sock.closeSocket();
			}	
		}
		return bRet;
	}
	
    /**
     * Asks unit address 0 for one register at 0x7552 and stores the answer in intaddr. On failure
     * or an exception intaddr keeps its old value, so the callers that test for 0xf8 try again
     * later.
     */
    public static void  getdevaddr() {
		SocketClient socket = null;
		try {
			socket = new SocketClient(wifiHOST, wifiPORT);
			if (socket != null) {
				boolean blnR = socket.getConnState();
				if (blnR) {
					SocketClient.gaddr = 0x00;
					byte bRtn[] = socket.send03byaddr0(0x7552,0x0001);
					if(bRtn != null) {
						// Byte 10 is the low byte of the first returned register, the same layout
						// the setLocal* parsers use.
						intaddr = bRtn[10] & 0xff;
					}
				}
				socket.closeSocket();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (socket != null) {
				socket.closeSocket();
			}	
		}
	}
	
    public  static boolean readwifilist() {
		boolean bsuc = false;
		// The UDP channel must exist before any getwificonfig or readwifiap call.
		udpwifi.createudp(wifiHOST, 8089);
		// The logging call itself sends a getwificonfig request, so up to four config reads happen
		// in all.
		Log.v("fff", "" + udpwifi.getwificonfig());
		boolean bw = false;
		for(int i = 0; i< 3; i++ ) {
			if(udpwifi.getwificonfig()) {
				bw = true;
				break;
			}
		}
		// The access point list is requested only after a config read has succeeded, with up to
		// three tries.
		if(bw) {
			for(int i = 0; i<3; i++) {
				Log.v("sssss", "" + i);
				if(udpwifi.readwifiap()) {
					bsuc = true;
					break;
				}
			}
		}
		// The status is refreshed whatever the list result was, which can add up to about five
		// seconds; the return value reflects only the list read.
		wifiStatu = readWiFiStatus();
		return bsuc;
	}
	
	
	
	public static boolean setwifipass() {
		boolean bw = false;
		byte[] nameBytes = new byte[32];
		// getBytes() with no argument encodes with the platform default charset.
		if(WifiName != null && WifiName.getBytes().length > 0) {
			System.arraycopy(WifiName.getBytes(), 0, nameBytes, 0, WifiName.getBytes().length);
		}
		// The whole 32-byte buffer is copied, so a shorter or null name leaves zero padding over
		// any earlier name in g_wifistu bytes 1..32.
		System.arraycopy(nameBytes, 0, WifiUdp.g_wifistu, 1, 32);
		
		byte[] passBytes = new byte[32];
		// The config holds 32 password bytes, so a longer password (WPA allows 63) is refused.
		if(WifiPass != null && WifiPass.getBytes().length > 32) {
			return false;
		}
		if(WifiPass != null && WifiPass.getBytes().length > 0) {
			System.arraycopy(WifiPass.getBytes(), 0, passBytes, 0, WifiPass.getBytes().length);
		}
		// The password goes into g_wifistu bytes 127..158, zero-padded the same way.
		System.arraycopy(passBytes, 0, WifiUdp.g_wifistu, 127, 32);

		
		WifiUdp.g_wifistu[126] = 4;
		Log.v("00000", "aaa");
		for(int i = 0; i< 3; i++ ) {
			if(WifiUdp.setwificonfig()) {
				bw = true;
				break;
			}
		}
		Log.v("00000", "bbb" + bw);
		// The stop step runs whether or not the config write succeeded, and bw is true if either
		// of the two loops succeeded.
		for(int i = 0; i< 3; i++ ) {
			if(WifiUdp.wifistop()) {
				bw = true;
				break;
			}
		}
		Log.v("00000", "ccc" + bw);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// bw is reset here so that from this point it reflects only the startconfig result.
		if(bw) {
			bw = false;
			for(int i = 0; i< 3; i++ ) {
				if(WifiUdp.startconfig()) {
					bw = true;
					break;
				}
			}
		}
		Log.v("00000", "ddd" + bw);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// After the two-second pause, success finally depends on readWiFiStatus, which can take up
		// to five more seconds.
		if(bw) {
			bw = readWiFiStatus();
		}
		Log.v("00000", "eee" + bw);
		return bw;
	}
	
	/**
	 * Makes up to five readSTATUS attempts with a one-second sleep after each failure, then stores
	 * the result in wifiStatu as well as returning it.
	 */
	public static boolean readWiFiStatus() {
		boolean bw = false;
		for(int i = 0; i< 5; i++ ) {
			Log.v("ddee", "" + i);
			if(WifiUdp.readSTATUS()) {
				bw = true;
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		wifiStatu = bw;
		return bw;
	}

    /**
     * Serialnumber and DevicePassword become empty strings, not null. UserName, PassWord,
     * nSelCountry, nDevType and the static addresses are left as they are. The chart arrays are
     * replaced rather than zeroed.
     */
    public void CleanData()
    {
    	nCountry = 0;
    	sDevType = "";
    	nPower = 0;
    	fDayEn = 0;
    	nTotalEn = 0;
    	WorkSt = 0;
    	PlantID = 0;
    	DevID = 0;
    	UnitName="";
    	Serialnumber = "";
    	DevicePassword = "";
    	maxChartValue = 0;
    	newMonthData = null;
    	nTodayPowerChart = new int[2][24*60/15];//当天发电量图表数据
    	nEn30 = new float [2][ChartsUtil.getMonthChartDaysNum()];//30天发电量图表数据
    	nEn12 = new float[2][12];//12月发电量图表数据
    	nEn5 = new float [2][5];//5年发电量图表数据
    }
    
    public int TransformCountry()
    {
    	// Codes above 99 drop by 77 (100 gives 23), codes 60..99 drop by 40 (60 gives 20), 25
    	// becomes 19, and every other code is unchanged.
    	if(nCountry > 99)
    	{
    		return (nCountry - 77);
    	}	
    	else if(nCountry > 59){
    		return (nCountry - 40);
    	}
    	else if(nCountry == 25)
    	{
    		return 19;
    	}
    	else
    	{
    		return nCountry;
    	}
    }
    

	/**
	 * Returns the result of the country write, or 0 when the connection fails. A result of 1
	 * triggers the protection table write, which is skipped for types in ecDeviceTypes.
	 */
	public int setcountry() {
		if (intaddr == 0xf8) {
			// 是否获取过设备地址
			getdevaddr();
		}
		byte[] strwVal = new byte[256];
		int nret = 0;
		// The register value is big-endian: high byte 0, low byte the country code, so only codes
		// up to 255 survive the byte cast.
		strwVal[0] = 0;
		strwVal[1] = (byte) nSelCountry;
		SocketClient socket = null;
		try {
			socket = new SocketClient(wifiHOST, wifiPORT);
			if (socket == null || !socket.getConnState()) {
				return nret;
			}
			SocketClient.gaddr = (byte) intaddr;
			// Only a return of exactly 1 counts as success and leads on to the protection write.
			nret = socket.send10retint(0x77b2, 1, strwVal);
			socket.closeSocket();
			socket = null;
			if (nret == 1) {
				// binarySearch needs AppConstant.ecDeviceTypes sorted in ascending order,
				// otherwise a match can be missed.
				if (Arrays.binarySearch(AppConstant.ecDeviceTypes, nDevType) >= 0) {
					return nret;
				}

				int bNew;
				int Pos;
				// Picks the Pro_Multi row. 0 picks row 1 for types 272-274, otherwise row 0. 1..17
				// pick row nSelCountry+1, and 60..62 pick nSelCountry-41 (60 gives 19), the last
				// row being 21. 18..59 and codes above 62 fall back to row 0.
				if (nSelCountry == 0) {
					if (nDevType == 272 || nDevType == 273 || nDevType == 274) {
						bNew = 0;
						Pos = 1;
					} else {
						bNew = 1;
						Pos = 0;
					}
				} else if (nSelCountry < 18) {
					Pos = nSelCountry + 1;
					if (nSelCountry == 1 || nSelCountry == 9
							|| nSelCountry > 13) {
						bNew = 1;
					} else {
						bNew = 0;
					}
				} else if (nSelCountry > 59 && nSelCountry < 63) {
					Pos = nSelCountry - 41;
					bNew = 1;
				} else {
					bNew = 0;
					Pos = 0;
				}
				// Register 0 carries bNew, followed by 16 registers from the chosen row, each
				// split into high and low bytes; for example "2001" becomes 7 and 209. That makes
				// 17 registers, or 34 bytes of the buffer.
				strwVal[0] = 0;
				strwVal[1] = (byte) bNew;
				for (int n = 0; n < 16; n++) {
					strwVal[2 + n * 2] = (byte) (Integer
							.valueOf(Pro_Multi[Pos][n]) / 256);// 高
					strwVal[2 + n * 2 + 1] = (byte) (Integer
							.valueOf(Pro_Multi[Pos][n]) % 256);// 低
				}
				// Its result is not checked, so the returned nret reflects only the country write.
				writeDataForProtect(0x77b6, 17, strwVal);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			if (socket != null) {
				socket.closeSocket();
			}
		}
		return nret;
	}
		
	/**
	 * Decodes 20 bytes starting at offset 9 as UTF-8 and stores the text in both UnitName and
	 * Serialnumber; data needs at least 29 bytes.
	 */
	public void setLocalSNData(byte[] data){
		byte[] nameBytes=new byte[20];
		int i=0,textLen=0;
		// textLen counts non-zero bytes and the string takes the first textLen bytes, which matches the text
		// only when zeros are trailing padding.
		for(i=0;i<20;i++)
		{
			nameBytes[i]=data[i+9];
			if(data[i+9]!=0) textLen++;
		}
		try {
			UnitName=new String(nameBytes, 0,textLen, "utf-8");
			Serialnumber = UnitName;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void setLocalHomeData(byte[] data){
		// The fields are big-endian register pairs at offset 9 + 2*register, so data needs at
		// least 239 bytes; the country code is register 114.
		nCountry =  (data[238] & 0xff) + (data[237] & 0xff) * 256;
		
		nDevType =  (data[10] & 0xff) + (data[9] & 0xff) * 256;
		
		nPower = (data[72] & 0xff) + (data[71] & 0xff) * 256 ;
		
		// Day energy is register 3 scaled by 0.1; for example bytes 0x01 and 0x2C give 300, which
		// becomes 30.0.
		fDayEn  = data[16] & 0xff;
		fDayEn = fDayEn + (data[15] & 0xff) * 256;

		fDayEn = fDayEn * 0.1f;
		// This is a 32-bit value stored low word first; for example bytes 17..20 of 00 10 00 01
		// give 16 + 65536 = 65552.
		nTotalEn = (data[18] & 0xff) + (data[17] & 0xff) * 256 + (data[20] & 0xff) * 256 * 256 + (data[19] & 0xff) * 256 * 256 * 256;
		
		// Work state is register 45, in bytes 99..100.
		WorkSt =  data[99] & 0xff;
		WorkSt = WorkSt * 256  + (data[100] & 0xff);
		Log.v("故障", WorkSt + "，，" + nPower);
		sDevType = devtype(nDevType);
	}
	
	
	
	
	/**
	 * Maps a numeric device type code to its model display string and returns "Unknown" for any
	 * code not listed.
	 */
	public String devtype(int datatype){
		String typestr = "Unknown";
		switch(datatype){
		case 178: typestr = "SG5KTL-M";break;
		case 179: typestr = "SG2KTL";break;
		case 180: typestr = "SG3KTL-M";break;
		case 181: typestr = "SG4KTL-M";break;
		case 263: typestr = "SG5KTL-EC";break;
		case 264: typestr = "SG6KTL-EC";break;
		case 265: typestr = "SG8KTL-EC";break;
		case 266: typestr = "SG10KTL-EC";break;
		case 267: typestr = "SG15KTL-EC";break;
		case 268: typestr = "SG3KTL-EC";break;
		case 269: typestr = "SG4KTL-EC";break;
		case 272: typestr = "SG2K5TL-S";break;
		case 273: typestr = "SG3KTL-S";break;
		case 274: typestr = "SG3K6TL-S";break;
		case 275: typestr = "SG4KTL-S";break;
		case 276: typestr = "SG4K6TL-D";break;
		case 277: typestr = "SG5KTL-D";break;
		case 281: typestr = "SG3KTL-EC-V21";break;
		case 282: typestr = "SG4KTL-EC-V21";break;
		case 256: typestr = "SG12KTL-EC";break;
		case 284: typestr = "SG3KTL-D";break;
		case 285: typestr = "SG3K6TL-D";break;
		case 286: typestr = "SG2KTL-S";break;
		case 287: typestr = "SG2K-S";break;
		case 288: typestr = "SG2K5-S";break;
		case 289: typestr = "SG3K-S";break;
		case 290: typestr = "SG3K-D";break;
		case 291: typestr = "SG3K6-D";break;
		case 292: typestr = "SG4K-D";break;
		case 293: typestr = "SG4K6-D";break;
		case 294: typestr = "SG5K-D";break;
		case 295: typestr = "SG6K-D";break;
		case 119: typestr = "SG4K2TL-D";break;
		

		default:
		}
		return typestr;
	}
	
	
	
	
	public void setLocalEn31(byte[] data){
		Calendar calendar = Calendar.getInstance(); 
		// daycount is the length of the previous month; for example it is 28 when the previous
		// month is a 28-day February.
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DATE, 1);
		int daycount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int i = 0; i< daycount; i++) {
			Calendar calenday = Calendar.getInstance(); 
			// Slot i is today minus (daycount-1-i) days, so the last slot is today. Each value
			// comes from the register for that day of month, at offset 9+(day-1)*2. On the 10th
			// after a 28-day month, slot 0 is the 11th of the previous month and reads bytes 29
			// and 30.
			calenday.add(Calendar.DAY_OF_MONTH, i-(daycount-1));
			nEn30[0][i] = calenday.get(Calendar.DAY_OF_MONTH);
			nEn30[1][i] = ((data[9+(calenday.get(Calendar.DAY_OF_MONTH)-1)*2] & 0xff) * 256 +  (data[10+(calenday.get(Calendar.DAY_OF_MONTH)-1)*2] & 0xff));
			nEn30[1][i] *= 0.1;

		}
	}
	
	
	/**
	 * Fills 96 quarter-hour slots from registers at offset 9 + 2*slot, so data needs 201 bytes.
	 * The xTime labels built along the way are used only in the log output.
	 */
	public void setLocalPowerChartDate(byte[] data){
		int i=0;
		String[] xTime = new String[24*60/15];
		int hour = 0;
		int temp = 0;
		for (int j = 0; j < xTime.length; j++) {
			
			nTodayPowerChart[0][j] = i++;
			
			nTodayPowerChart[1][j] = (data[9+(j*2)] & 0xff) * 256 +  (data[10+(j*2)] & 0xff);
			// Slot indexes 0..4 are all stored as 0, so row 0 does not increase strictly in its
			// first five entries.
			if (nTodayPowerChart[0][j] < 5) {
				nTodayPowerChart[0][j] = 0;
			}
			
			// Labels are zero-padded "HH:MM"; for example slot 5 becomes "01:15".
			if (hour < 10) {
				if (temp < 10) {
					String shour = "0" + hour;
					String stemp = "0" + temp;
					xTime[j] = shour +":"+ stemp;
				}else{
					String shour = "0" + hour;
					xTime[j] = shour +":"+ temp;
				}
			}else{
				if (temp < 10) {
					String stemp = "0" + temp;
					xTime[j] = hour +":"+ stemp;
				}else{
					xTime[j] = hour +":"+ temp;
				}
			}
			temp += 15;//时间增加15分钟
			if (temp == 60) {
				temp = 0;
				hour += 1;
			}
			Log.i("settt", nTodayPowerChart[1][j] + "--" + xTime[j]);
			Log.i("gettt", nTodayPowerChart.length+"");
			// The check comes after logging, so the log shows the raw value while any value below
			// 5 is stored as 0.
			if (nTodayPowerChart[1][j] < 5) {
				nTodayPowerChart[1][j] = 0;
			}
		}
	}
	
	
	/**
	 * Uses the same 20-byte decode at offset 9 as setLocalSNData; if the charset lookup throws,
	 * DevicePassword becomes an empty string.
	 */
	public void setDevicePassword(byte[] data){
		byte[] bData=new byte[20];
		{
			int i=0,textLen=0;
			for(i=0;i<20;i++)
			{
				bData[i]=data[i+9];
				if(data[i+9]!=0) textLen++;
			}
			String password = "";
			try {
				password = new String(bData, 0,textLen, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			DevicePassword=password;
		}
	}



	public void setLocalEn12(byte[] data){
		for(int i=0;i<12;i++)
		{
			Calendar calendar = Calendar.getInstance(); 
			// Slot i is the month i-11 months from now, and each value is read from the register
			// indexed by that month. In June, slot 0 is July of the previous year and reads bytes
			// 21 and 22.
			calendar.add(Calendar.MONTH, (i - 11));
			nEn12[0][i] = calendar.get(Calendar.MONTH);
			nEn12 [1][i] =  (data[9 + (calendar.get(Calendar.MONTH)) * 2] & 0xff) * 256 + (data[10 + (calendar.get(Calendar.MONTH)) * 2] & 0xff);
		}
	}

	public void setLocalEn5(byte[] data){
		Calendar calendar = Calendar.getInstance(); int years = calendar.get(Calendar.YEAR);
		for(int i=0;i<5;i++)
		{
			// Slots run from oldest to newest, current year minus 4 up to the current year, and
			// read registers 0..4 in that order.
			nEn5 [0][i] = (years - 4 + i) ;
			nEn5[1][i] = (data[9 + (i) * 2] & 0xff) * 256 + (data[10 + (i) * 2] & 0xff);
		}
	}		
		
	
	
	public boolean isBackground (final Context context) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    // Returns true only when the app's own process has exactly IMPORTANCE_BACKGROUND, and
	    // false when that process is not in the list.
	    for (RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.processName.equals(context.getPackageName())) {
	            if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
	                return false; 
	            } else {
	                return true;
	            }
	        }
	    }
	    return false;
	}
	

	public boolean Register()
	{
		// 获取当前发布时间
		Date now = new Date();
		// Produces a 12-digit stamp down to the minute, in 24-hour time and the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");// 时分秒使用24小时制，单位分钟
		String createTime = simpleDateFormat.format(now);
		
		String strrtn = "";
		ErrorString = null;
		try {
			// UserName is passed twice, in the first and third positions.
			strrtn = BankApp.dataServices.register(UserName,PassWord,UserName,Serialnumber,DevicePassword,createTime);
			if(AppConstant.FUNCTION_RETURN_SUCCESS.equals(strrtn)){
				return true;
			}else{
				return false;
			}
			
			
		} catch (AppException e) {
			ErrorString = e.getMessage();
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns 1 for a user with the isHYUser flag, -2 when the host cannot be resolved, and -1 for
	 * any other failure. The parameters shadow the fields of the same names, so those fields are
	 * not updated.
	 */
	public int Login(String UserName,String PassWord) {
		
		int nrtn = -1;
		Map<String,Object> map = null;
		try {
			
			map = BankApp.dataServices.newLoginCall(UserName,PassWord);
		} catch (UnknownHostException ue) {
			ue.printStackTrace();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		
		if(map != null){
			UserPlant up = (UserPlant)map.get("success");
			if(up == null){
				nrtn = -1;
			}else{
				if(up.isHYUser){
					
					if(up.plantList != null && up.plantList.size() >0){
						SimplePlant plantinstance = up.plantList.get(0);
						// The plant id goes to the shared BankApp.bgserver instance, which
						// GetDevDate reads next.
						BankApp.bgserver.PlantID = plantinstance.id;
					}
					
					nrtn = 1;
				}else{
					nrtn = -1;
				}
			}
		}
		return nrtn;
			
	}
	
	
	public boolean GetDevDate(){
		try {
			
			// Follows a chain from the plant to its first unit, then to that unit's first device,
			// then to that device's info. An empty list or a failed parse throws, and the method
			// returns false with some fields possibly already updated.
			SimpleUnit su = BankApp.dataServices.readPlantUnitData(BankApp.bgserver.PlantID).units.get(0);
			int unitid = su.unitId;
			UnitName = su.name;
			
			SimpleDevice sd = BankApp.dataServices.readUnitDeviceData(unitid).units.get(0).devices.get(0);
			DeviceInfo1 deviceInfo =BankApp.dataServices.readDeviceInfoData(sd.deviceId);
			
			DevID = sd.deviceId;
			// displayField entries 0, 1 and 2 are parsed as day energy, total energy and power, in
			// that order.
			fDayEn = Float.parseFloat(deviceInfo.displayField.get(0).value);
			nTotalEn = Integer.valueOf(deviceInfo.displayField.get(1).value);
			nPower = Integer.valueOf(deviceInfo.displayField.get(2).value);
			
			sDevType = deviceInfo.deviceName;
			WorkSt = Integer.valueOf(deviceInfo.workStatus);
			// A positive status is replaced by faultdata1, while a negative one marks the device
			// off and keeps its last update time.
			if( WorkSt >  0 ){
				WorkSt = Integer.valueOf(deviceInfo.faultdata1);
				bDevoff = false;
			}else if( WorkSt <  0 ){
				bDevoff = true;
				lastupdatetime = deviceInfo.lastUpdateTime;
			}else{
				bDevoff = false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public boolean GetDevFault(){
		try {
			// The fault result is discarded, and the method returns false on both paths.
			BankApp.dataServices.getFaultInfo(PlantID,DevID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 根据设备ID、开始时间、结束时间获取设备的冰形日图数据
	 */
	public String GetDevCurveDay(String sdate,String edate) {
		// Needs DevID from GetDevDate, passes both dates through unchanged with an empty final
		// argument, and returns null on any exception.
		String strjson = null;
		try {
			strjson = BankApp.dataServices.readDeviceDayChartForJson(DevID, sdate, edate,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strjson;
	}
	/**
	 * 根据设备ID、开始时间、结束时间获取设备的冰形月图数据
	 */
	public String GetDevCurveMonth(String sdate,String edate){
		// Uses the same DevID and date handling as GetDevCurveDay, and also returns null on
		// failure.
		String strjson = null;
		try {
			strjson = BankApp.dataServices.readDeviceMonthDayChartForJson(DevID, sdate, edate,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strjson;
	}
	
	/**
	 * 根据设备ID、开始时间、结束时间获取设备的冰形年图数据
	 */
	public String GetDevCurveYear(String sdate,String edate){
		String strjson = null;
		try {
			strjson = BankApp.dataServices.readDeviceYearMMChartForJson(DevID, sdate, edate,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strjson;
	}
	
	/**
	 * 根据设备ID获取设备的冰形全图数据
	 */
	public String GetDevCurveTotal(){
		String strjson = null;
		// Needs only DevID, and returns null on failure.
		try {
			strjson = BankApp.dataServices.readDeviceYearChartForJson(DevID, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strjson;
	}
	/**
	 * 忘记密码 的方法
	 */
	public String ForgotPassword(String UserName) {
		// Returns the service's reply string, or null if the call throws.
		String strrtn = null;
		try {
			strrtn = BankApp.dataServices.ForgotPassword(UserName);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strrtn;
	}
	
	
  	public  int updateTime(byte [] bdata){
   		int irst = 0;
   		
		SocketClient socket = null;
		try {
			socket = new SocketClient(wifiHOST, wifiPORT);
			if (socket != null) {
				boolean blnR = socket.getConnState();
				if (blnR) {
					// When gaddr is still 0 it is discovered with at most two reads. The two reply
					// bytes are combined, but the byte cast keeps only the low byte; for example
					// 0x00 and 0x05 give 5.
					if (SocketClient.gaddr == 0) {
						byte bRtn[] = socket.send03by0(0x7552,0x0001);
						if(bRtn != null && bRtn.length > 10) {
			            	SocketClient.gaddr = (byte) ((bRtn[9] & 0xff) * 16 * 16 + (bRtn[10] & 0xff));
						}else {
							bRtn = socket.send03by0(0x7552,0x0001);
							if(bRtn != null && bRtn.length > 10) {
				            	SocketClient.gaddr = (byte) ((bRtn[9] & 0xff) * 16 * 16 + (bRtn[10] & 0xff));
							}
						}
					}
					if(SocketClient.gaddr == 0) {
						if (socket != null){
							  socket.closeSocket();	
							  socket = null;
						}				   
						return 0;
					}
					
					// Writes 6 registers from bdata, so bdata must hold at least 12 bytes; the
					// method returns 1 on success and 0 otherwise.
					Boolean bRet = socket.send10(4999, 6, bdata);
					if (bRet)
					{
						irst = 1;
					}
					else
					{
						irst = 0;
					}
				}
				socket.closeSocket();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			if (socket != null) {
				socket.closeSocket();
			}
		}
        return irst;
   }


  	/**
  	 * Largest scaled value seen by the last getDayLine parse.
  	 */
  	private double maxChartValue;
  	
  	/**
  	 * Reads 31 input registers for days 1..31 of the month and reorders them so today lands in the
  	 * last slot. Returns null if the connection fails, the unit address stays 0, or no reply comes
  	 * back.
  	 */
  	public double[] getDayLine(){
		SocketClient socket = null;
		byte reply[] = null;
		Calendar  calendar = Calendar.getInstance(); 
		// start and end are both 31 minus today's day of month, e.g. 21 on the 10th. dtable has
		// the 31 slots that the rotation below fills.
		int start = 31 - calendar.get(Calendar.DAY_OF_MONTH);
		int end = 31 - calendar.get(Calendar.DAY_OF_MONTH);
		if(start < 0){
			start = 0;
			end = 0;
		}
		double[] dtable = new double[31];
		int h = 0;
		try {
			try {
				socket = new SocketClient(wifiHOST, wifiPORT);
				if (socket.getConnState()) {
					// Uses the same gaddr discovery as updateTime, with at most two reads.
					if (SocketClient.gaddr == 0) {
						byte bRtn[] = socket.send03by0(0x7552,0x0001);
						if(bRtn != null && bRtn.length > 10) {
			            	SocketClient.gaddr = (byte) ((bRtn[9] & 0xff) * 16 * 16 + (bRtn[10] & 0xff));
			            	Log.e("address", "--->" + SocketClient.gaddr);
						}else {
							bRtn = socket.send03by0(0x7552,0x0001);
							if(bRtn != null && bRtn.length > 10) {
				            	SocketClient.gaddr = (byte) ((bRtn[9] & 0xff) * 16 * 16 + (bRtn[10] & 0xff));
				            	Log.e("address", "--->" + SocketClient.gaddr);
							}else {
								Log.e("address", "--->is nukk");
							}
						}
					}
					if(SocketClient.gaddr == 0) {
						if (socket != null){
							  socket.closeSocket();	
							  socket = null;
						}				  
						return null;
					}
					
					// One retry on the same socket if the first read gets no reply.
					reply = socket.send04(6195, 31);
					if(reply == null){
						reply = socket.send04(6195, 31);
					}
				}
				if(reply != null){
					maxChartValue = 0;
					// Registers 0..d-1 go to slots 31-d..30, then registers d..30 go to slots
					// 0..30-d. On the 10th, days 1..10 fill slots 21..30 and days 11..31 fill
					// slots 0..20, each scaled by 0.1.
					for(int i = 0; i < reply.length; i++){
						int n = i * 2 + 9;
						
						if(start >= 0 && start <= 30) {
							if((n + 1) < reply.length) {
								dtable[start]=((reply[n] & 0xff) * 16 * 16 + (reply[n + 1] & 0xff)) *0.1;
								if(dtable[start] > maxChartValue) {
									maxChartValue = dtable[start];
								}
							}
							start++;
							
						}else if(n >= -1) {
							if((n + 1) < reply.length) {
								if (h >= 0 && h < end) {
									dtable[h]=((reply[n] & 0xff) * 16 * 16 + (reply[n + 1] & 0xff)) *0.1;
								} else {
									continue;
								}
								
								if(dtable[h] > maxChartValue) {
									maxChartValue = dtable[h];
								}
								h++;
							}
						}
					}
			
					if (maxChartValue < 0) {
						maxChartValue = 100;
					}
					if (socket != null){
						  socket.closeSocket();	
						  socket = null;
					}				  
					newMonthData = dtable;
					return dtable;
				} else {
					for (int i = 0; i < 31; i++) {
						dtable[i] = 0;
					}
					if (socket != null){
						  socket.closeSocket();	
						  socket = null;
					}
					return null;
				}
			} catch (Exception ex) {
				// a failure part-way falls through and reuses whatever was read
			}
			
			// Uses the same rotation as the normal path, run on whatever reply was obtained before
			// the exception.
			if(reply != null){
				maxChartValue = 0;
				for(int i = 0; i < reply.length; i++){
					int n = i * 2 + 9;
					
					if(start >= 0 && start <= 30) {
						if((n + 1) < reply.length) {
							dtable[start]=((reply[n] & 0xff) * 16 * 16 + (reply[n + 1] & 0xff)) *0.1;
							if(dtable[start] > maxChartValue) {
								maxChartValue = dtable[start];
							}
						}
						start++;
						
					}else if(n >= -1) {
						if((n + 1) < reply.length) {
							if (h >= 0 && h < end) {
								dtable[h]=((reply[n] & 0xff) * 16 * 16 + (reply[n + 1] & 0xff)) *0.1;
							} else {
								continue;
							}
							
							if(dtable[h] > maxChartValue) {
								maxChartValue = dtable[h];
							}
							h++;
						}
					}
				}
				if (socket != null){
					  socket.closeSocket();	
					  socket = null;
				}				  
				newMonthData = dtable;
				return dtable;
			}
			for (int i = 0; i < 31; i++) {
				dtable[i] = 0;
			}
			// After a failure with no reply, a maximum that is not positive is replaced by 100.
			if (maxChartValue <= 0) {
				maxChartValue = 100;
			}
			if (socket != null){
				  socket.closeSocket();	
				  socket = null;
			}
			return null;
		} finally {
			// Closes the socket on any path that left it open; the other paths set it to null
			// after closing it.
			if (socket != null){
				  socket.closeSocket();
			}
		}
    }
  	
  	// protection parameters per country setting, 16 values each, in register units (volts x10,
  	// seconds and hertz x100)
  	private String[][] Pro_Multi = {
  			{"2001","250","1840","50","2622","100","2737","50","4750","2000","4700","50","5150","9000","5200","50"},
  			{"2070","0","0","0","2640","0","0","0","4700","0","0","0","5050","0","0","0"},
  			{"1840","10","1840","10","2530","10","2645","10","4750","10","4750","10","5150","10","5150","10"},
  			{"2090","240","1920","40","2640","90","2760","40","4750","2100","4700","40","5150","9100","5200","40"},
  			{"1955","40","920","20","2530","300","2645","20","4950","10","4750","100","5050","10","5150","100"},
  			{"2090","240","1920","40","2640","90","2760","40","4750","2100","4700","40","5150","9100","5200","40"},
  			{"2090","240","1920","40","2640","90","2760","40","4750","2100","4700","40","5150","9100","5200","40"},
  			{"2090","200","1920","200","2640","200","2760","200","4750","200","4700","200","5150","200","5200","200"},
  			{"2090","240","1920","40","2640","90","2760","40","4750","2100","4700","40","5150","9100","5200","40"},
  			{"2090","240","1920","40","2640","90","2760","40","4750","2100","4700","40","5150","9100","5200","40"},
  			{"2070","1000","2070","1000","2530","4000","2645","20","4700","20","4700","20","5300","20","5300","20"},
  			{"1840","0","0","0","2645","0","0","0","4950","0","0","0","5050","0","0","0"},
  			{"1840","0","0","0","2645","0","0","0","4750","0","0","0","5100","0","0","0"},
  			{"2090","240","1920","40","2640","90","2760","40","4750","2100","4700","40","5150","9100","5200","40"},
  			{"1955","0","0","0","2645","0","0","0","4700","0","0","0","5100","0","0","0"},
  			{"1955","200","1150","10","2530","200","3105","5","4950","60000","4800","20","5020","12000","5050","20"},
  			{"2070","6000","1955","20","2438","6000","2645","20","4700","50","4700","50","5100","50","5100","50"},
  			{"1300","240","1300","40","2760","90","2760","40","4500","2100","4500","40","5500","9100","5500","40"},
  			{"1990","150","1140","8","2410","150","3110","4","4890","8","4890","8","5110","8","5110","8"},
  			{"2437","200","1385","16","3047","100","3324","16","5980","16","5700","16","6050","16","6050","16"},
  			{"2110","200","1200","16","2640","100","2880","16","5930","16","5930","16","6050","16","6050","16"},
  			{"1840","90","1840","40","2760","240","2760","40","5500","2100","5500","40","6500","9100","6500","40"}
  	};

}
