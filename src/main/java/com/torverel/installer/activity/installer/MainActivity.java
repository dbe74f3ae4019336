/*
 * Sets up the installer's main screen and a main-thread Handler that turns three message codes
 * into screen updates. Code 1 writes a version and serial line, code 3 closes any progress dialog
 * and shows a toast, and code 2 closes the dialog and fills up to five radio rows from the access
 * point results held statically in WifiUdp. Other code can reach the handler, the dialog and the
 * device values only through static fields, since they are class-level rather than per instance.
 * onCreate must assign mHandler before setvarsn runs, because setvarsn posts code 1 through it.
 */
package com.torverel.installer.activity.installer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.torverel.home.R;
import com.torverel.installer.wifiudp.AppConstants;
import com.torverel.installer.wifiudp.WifiUdp;

public class MainActivity extends Activity {
    /**
     * These public statics belong to the class, not to one activity instance, so they outlive
     * activity recreation; of them, only strSN is read in this class.
     */
    public static int strDevCountry=0;
    private TabHost mytabHost;
    private RadioGroup rgroupwifi ;
    private final static String wifiHOST = AppConstants.wifiHost;
    private final static int wifiPORT = 502;
    private static boolean binitwifi = false;
    /**
     * Codes 2 and 3 dismiss this dialog and then null it, so each null check lets those codes run
     * whether or not a dialog is showing.
     */
    private static ProgressDialog pd = null;

    public static int nDevTypex=1;
    public static int nDevType;
    public static int userrole=1;
    public static int sgsord;
    public static int intaddr=248;
    public static String devicePwd;
    public static String strDevName;
    public static String strSN;
    /**
     * Each onCreate replaces this static handler, so messages sent through it reach the handler
     * bound to the newest activity instance.
     */
    private static Handler mHandler;
    public static int tabnum = 1;
    
    public TextView textview1 = null;
    private Button btg   = null;
    private Button bwifi = null;
    private Button bt1 = null;
    private Button bt2 = null;
    private Button bt3 = null;
    private Button bt4 = null;
    private Button bt5 = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The no-argument Handler constructor binds to the current thread's Looper, here the main
        // thread, so handleMessage may touch views directly; that constructor's deprecation is why
        // onCreate carries SuppressWarnings.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Code 1 writes the version and serial; for example strSN "A1" gives "V1.5 SN:A1",
                // and a null strSN prints as "null" through string concatenation.
                if(msg.what == 1){
                    TextView txt_v = (TextView) findViewById(R.id.textView1);
                    txt_v.setText("V1.5" + " " + "SN:"+strSN);
                }
                // Code 3 reports a result without touching the list; msg.obj must be non-null, or
                // toString throws.
                if(msg.what == 3){
                    if(null != pd){
                        pd.dismiss();
                        pd = null;
                    }
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
    
                // Code 2 runs after a scan has filled WifiUdp.g_APnum and WifiUdp.g_strarray; the
                // list and title are rebuilt from those statics, not from the message.
                if(msg.what == 2){
                    if(null != pd){
                        pd.dismiss();
                        pd = null;
                    }

                    TextView txt_v = null;
                    
                    txt_v = (TextView) findViewById(R.id.textView_tit);
                    // The title carries the raw count, so with 7 APs it reads "title(7)" even
                    // though only five rows exist.
                    txt_v.setText(getString(R.string.config2_step2_title) + "(" + Integer.toString(WifiUdp.g_APnum) + ")");

                    String _name = "";
                    byte[] b0 = null;
                    String strlvl="";

                    // g_strarray holds pairs: AP name, then AP signal level in the first byte
                    for(int i=0;i<WifiUdp.g_APnum;i++){
                        //AP level
                        b0 = WifiUdp.g_strarray[i*2+1].getBytes();
                        // Java bytes are signed, so masking with 0xff maps the first byte into 0
                        // to 255; a byte of -56 becomes 200 and the row shows "(200%)". getBytes
                        // uses the platform default charset.
                        strlvl = Integer.toString(b0[0]&0xff);
                        //AP name
                        _name = WifiUdp.g_strarray[i*2] +"(" + strlvl + "%)";

                        // Only indices 0 to 4 have rows, so APs past the fifth are counted in the
                        // title but never displayed.
                        if(i==0){
                            txt_v = (TextView) findViewById(R.id.radiolist_1);
                            txt_v.setText(_name);
                        }
                        if(i==1){
                            txt_v = (TextView) findViewById(R.id.radiolist_2);
                            txt_v.setText(_name);
                        }
                        if(i==2){
                            txt_v = (TextView) findViewById(R.id.radiolist_3);
                            txt_v.setText(_name);
                        }
                        if(i==3){
                            txt_v = (TextView) findViewById(R.id.radiolist_4);
                            txt_v.setText(_name);
                        }
                        if(i==4){
                            txt_v = (TextView) findViewById(R.id.radiolist_5);
                            txt_v.setText(_name);
                        }
                    }

                    //update layout
                    LinearLayout listLayout = null;
                    listLayout = (LinearLayout) findViewById(R.id.listLinearLayout_100);
                    // Setting INVISIBLE and then VISIBLE leaves the container VISIBLE whatever its
                    // previous state; the same pair is used for the rows below.
                    listLayout.setVisibility(View.INVISIBLE);
                    listLayout.setVisibility(View.VISIBLE);

                    //select the first AP and refresh the list
                    if(WifiUdp.g_APnum>0){

                        RadioGroup apGroup = null;
                        apGroup = (RadioGroup) findViewById(R.id.radiowifilist);
                        // The first row is checked only when at least one AP exists, so an empty
                        // scan leaves the group's selection as it was.
                        apGroup.check(R.id.radiolist_1);

                        listLayout = (LinearLayout) findViewById(R.id.listLinearLayout_1);
                        listLayout.setVisibility(View.INVISIBLE);
                        listLayout.setVisibility(View.VISIBLE);

                    }
                    RadioButton ap1=null;
                    RadioButton ap2=null;
                    RadioButton ap3=null;
                    RadioButton ap4=null;
                    RadioButton ap5=null;
                    // Rows up to g_APnum stay shown and the rest become GONE so they take no
                    // space. From 5 APs on, all five rows are shown.
                    if(WifiUdp.g_APnum>=4){
                         ap1 = (RadioButton) findViewById(R.id.radiolist_1);
                         ap1.setVisibility(View.INVISIBLE);
                         ap1.setVisibility(View.VISIBLE);
                         ap2 = (RadioButton) findViewById(R.id.radiolist_2);
                         ap2.setVisibility(View.INVISIBLE);
                         ap2.setVisibility(View.VISIBLE);
                         ap3 = (RadioButton) findViewById(R.id.radiolist_3);
                         ap3.setVisibility(View.INVISIBLE);
                         ap3.setVisibility(View.VISIBLE);
                         ap4 = (RadioButton) findViewById(R.id.radiolist_4);
                         ap4.setVisibility(View.INVISIBLE);
                         ap4.setVisibility(View.VISIBLE);
                         ap5 = (RadioButton) findViewById(R.id.radiolist_5);
                         // For exactly 4 APs the fifth row becomes GONE, so no empty row keeps its
                         // space.
                         ap5.setVisibility(WifiUdp.g_APnum==4 ? View.GONE : View.VISIBLE);
                    }
                    // With 3 APs, rows 4 and 5 become GONE.
                    if(WifiUdp.g_APnum==3){
                        ap1 = (RadioButton) findViewById(R.id.radiolist_1);
                        ap1.setVisibility(View.INVISIBLE);
                        ap1.setVisibility(View.VISIBLE);
                        ap2 = (RadioButton) findViewById(R.id.radiolist_2);
                        ap2.setVisibility(View.INVISIBLE);
                        ap2.setVisibility(View.VISIBLE);
                        ap3 = (RadioButton) findViewById(R.id.radiolist_3);
                        ap3.setVisibility(View.INVISIBLE);
                        ap3.setVisibility(View.VISIBLE);
                        ap4 = (RadioButton) findViewById(R.id.radiolist_4);
                        ap4.setVisibility(View.GONE);
                        ap5 = (RadioButton) findViewById(R.id.radiolist_5);
                        ap5.setVisibility(View.GONE);
                    }
                    // With 2 APs, rows 3 to 5 become GONE.
                    if(WifiUdp.g_APnum==2){
                        ap1 = (RadioButton) findViewById(R.id.radiolist_1);
                        ap1.setVisibility(View.INVISIBLE);
                        ap1.setVisibility(View.VISIBLE);
                        ap2 = (RadioButton) findViewById(R.id.radiolist_2);
                        ap2.setVisibility(View.INVISIBLE);
                        ap2.setVisibility(View.VISIBLE);
                        ap3 = (RadioButton) findViewById(R.id.radiolist_3);
                        ap3.setVisibility(View.GONE);
                        ap4 = (RadioButton) findViewById(R.id.radiolist_4);
                        ap4.setVisibility(View.GONE);
                        ap5 = (RadioButton) findViewById(R.id.radiolist_5);
                        ap5.setVisibility(View.GONE);
                    }
                    // With 1 AP, only the first row stays shown.
                    if(WifiUdp.g_APnum==1){
                        ap1 = (RadioButton) findViewById(R.id.radiolist_1);
                        ap1.setVisibility(View.INVISIBLE);
                        ap1.setVisibility(View.VISIBLE);
                        ap2 = (RadioButton) findViewById(R.id.radiolist_2);
                        ap2.setVisibility(View.GONE);
                        ap3 = (RadioButton) findViewById(R.id.radiolist_3);
                        ap3.setVisibility(View.GONE);
                        ap4 = (RadioButton) findViewById(R.id.radiolist_4);
                        ap4.setVisibility(View.GONE);
                        ap5 = (RadioButton) findViewById(R.id.radiolist_5);
                        ap5.setVisibility(View.GONE);
                    }
                    // With no APs every row becomes GONE, leaving only the title with "(0)".
                    if(WifiUdp.g_APnum==0){
                        ap1 = (RadioButton) findViewById(R.id.radiolist_1);
                        ap1.setVisibility(View.GONE);
                        ap2 = (RadioButton) findViewById(R.id.radiolist_2);
                        ap2.setVisibility(View.GONE);
                        ap3 = (RadioButton) findViewById(R.id.radiolist_3);
                        ap3.setVisibility(View.GONE);
                        ap4 = (RadioButton) findViewById(R.id.radiolist_4);
                        ap4.setVisibility(View.GONE);
                        ap5 = (RadioButton) findViewById(R.id.radiolist_5);
                        ap5.setVisibility(View.GONE);
                    }

                    // The toast comes after the list is rebuilt, and like code 3 it needs a
                    // non-null msg.obj.
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        };

        // This call must follow the handler assignment above, since setvarsn sends through
        // mHandler and would throw on a null handler.
        setvarsn();
    }


    /**
     * sendMessage only queues code 1 on the main Looper, so the version text is set after onCreate
     * returns, once the queue reaches it; new Message() is used here instead of a pooled message.
     */
    public void setvarsn(){
        Message msg = new Message();
        msg.what = 1;
        mHandler.sendMessage(msg);
    }
}
