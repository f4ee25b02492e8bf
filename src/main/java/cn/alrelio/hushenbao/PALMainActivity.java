/*
 * Runs the app's three-page main screen and the compose-and-send flow, keeping user state in many
 * public and static fields that worker threads and handlers share. onCreate reads the saved login
 * values from SharedPreferences, builds the pager, registers two receivers and fetches the head
 * picture, which then triggers a poll for new messages. Each network call runs a Runnable on a new
 * Thread, posts an HTTP form and hands the raw reply to a Handler on the main looper. That Handler
 * pulls the value out with GetXmlValue and updates the views. A send must go in order: shen
 * (review), then tongji or tongji_qx (count and confirm), then sendinfo, whose server replies
 * chain into GetDataNetWorkHandler_write_Sendrecords.
 */
package cn.alrelio.hushenbao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.util.Base64;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.alrelio.xmkx.R;

import com.example.circleme.MyAnimation;
import com.example.test.IfHasNet;
import com.tutor.update.UpdateManager;
import com.tutor.update.UpdateManagerAutoLogin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public  class PALMainActivity  extends Activity 
{
	/**
	 * Name of the private preferences file: onCreate reads the login values from it and
	 * GetDataHandler_newmes writes the "state" key back.
	 */
	public static final String FILE_NAME = "saveUserNamePwd_xmkx";
	/**
	 * Set to the live activity at the start of onCreate, so static code can reach it; it keeps
	 * pointing at the last created instance.
	 */
	public static PALMainActivity instance = null;
	
	
	/**
	 * Holds the three inflated pages; tab clicks and the start-up call move it with
	 * setCurrentItem.
	 */
	public NoScrollViewPager mTabPager;
	/**
	 * Tab indicator that onPageSelected slides under the selected tab; onCreate sets its width to
	 * half a tab.
	 */
	public ImageView mTabImg;// 动画图片
	public ImageView mTab1, mTab2, mTab3;
	/**
	 * Left x of the first tab slot for the indicator animation; nothing here changes it, so slot 0
	 * starts at x = 0.
	 */
	public int zero = 0;// 动画图片偏移量
	/**
	 * Page shown before the current change; onPageSelected reads it to choose the animation's
	 * start x and then overwrites it.
	 */
	public int currIndex = 0;// 当前页卡编号
	/**
	 * Only when this is true does onKeyDown dismiss menuWindow before opening the exit screen.
	 */
	public boolean menu_display = false;
	/**
	 * These views are static so the static GetDataHandler_nicheng can update tv_nc; each onCreate
	 * rebinds them to the new layout.
	 */
	public static FrameLayout fl_showmessage;
	public static FrameLayout fl_newmessage;
	public static TextView tv_newmessage;
	public static TextView tv_tip;
	public static TextView tv_jine;
	public static TextView tvstate;
	public static TextView tv_nc;
	/**
	 * Nickname shown on the settings page, appended to message text in 【】 and sent as the
	 * signature with send records.
	 */
	public static String snicheng;
	
	/**
	 * Replaced in onCreate by the saved "token" value, or "" if none; sent with the token check
	 * and routine requests.
	 */
	public String s_token = "default";	
	
	
	/**
	 * Count shown in tv_jine; starts from preferences and is replaced by the fourth field of each
	 * new-message reply.
	 */
	public String sdqts;
	
	/**
	 * Signature for the server channel: tongji_qx counts it toward the charge and both server
	 * senders post it as "qianming".
	 */
	public String sxuniname;
	
	
	public boolean isJP;
	
	public String sdt;
	public String slaa;
	public String sloo;

	/**
	 * Static so the static nickname fetch thread can read it; loaded from the "username"
	 * preference and used as the id in every request.
	 */
	public static String suserid; // 发出信息的用户
	public TextView tvpower;
    /**
     * Total charged units, computed by tongji or tongji_qx during review; -1 in group mode; posted
     * as "stiaoshu" when the send is logged.
     */
    public int ialltiaoshu;
    /**
     * Charged units per recipient from the last count; at least 1.
     */
    public int itiaoshu;
    
    public Uri photoUri;

	public RelativeLayout rl_main_menubottom;

	public  EditText et_phonenumber;
	public TextView txtview;
	public EditText et_neirong;
	public String sfromlocation;
	public Context mCon;
	public UpdateManager mUpdateManager;

	public Button bt_send;
	public String smes;
	public static String s_get_yue;
	public static String s_re;

	// 退出菜单按钮
	public Button btexit;
	
	public ImageView img_mx;
	public ImageView img_dx;
	public ImageView img_qx;
	//定时器	
	public AlarmManager am;
	public AlarmManager am2;
	
	/**
	 * A third of the display width in pixels; for example a 1080 px wide screen gives one = 360
	 * and two = 720, so the indicator is 180 px wide.
	 */
	public int one;// 单个水平动画位移
	public int two;
	/**
	 * Repeat interval, in seconds, for the alarm started by runa; defaults to 2 and is replaced by
	 * the "jiange" extra of a SET_RESULT reply.
	 */
	public int i_jiange;
	/**
	 * Selects the SET_RESULT branch: "1" reads a city and interval, "2" reads a routine and loads
	 * its picture.
	 */
	public String iwhois;
    
	/**
	 * Both receivers are MsgReceiver instances, each registered for one action; onDestroy must
	 * unregister both.
	 */
	public MsgReceiver msgReceiver_jiankong;   
    public MsgReceiver msgReceiver;
    public PopupWindow menuWindow;

    public Double La;
    public Double Lo;
    public MyAdapter adapter;
    public CheckBox ck_kx;
    public CheckBox ck_mx;
    public CheckBox ck_sms;
    public boolean isNETOK;
    public ImageView mMeHeadPic;
    public Handler pic_hdl_me;
    public String pla;
    public String plo;
    public String s_names;
    public String s_phonenumbers;
    public String s_selectnumbers;
    public String s_weixing_address;
    public String scityname;
    public String sla;
    public String slajson;
    public String slo;
    public String slojson;
    public String sr;
    public String sstate;
    public String syue;
    public TextView tv_phonenumber;
    public TextView tv_show;
    public TextView tv_title;
    /**
     * Initial longitude and latitude strings; nothing in this class changes them.
     */
    public String slgetlo = "1";
    public String slgetla = "0";
    boolean isFirstLoc = true;
    /**
     * Request code 2; all request codes in onActivityResult must stay distinct or the switch will
     * not compile.
     */
    public final int SET_RESULT = 2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Steps run in order: the views must be bound before any handler or thread that touches
		// them can run.
		super.onCreate(savedInstanceState);
		
		// Published first so that static helpers started later in this method can find the
		// activity.
		instance = this;
		mCon = this;
		smes = "";
		setContentView(R.layout.mymainbottom);
		// Clears all three channel flags; the messaging-channel flag is set again after the views
		// are bound, so that channel starts selected.
		bl_ck_dx=false;
		bl_ck_qx=false;
		bl_ck_mx=false;
        
        // The auto-login update check runs on every creation, before any saved state is read.
        UpdateManagerAutoLogin mUpdateManagerautologin;
        mUpdateManagerautologin = new UpdateManagerAutoLogin(this);
        mUpdateManagerautologin.checkUpdateInfo();
        
		// Each missing key yields "", so sstate, sdwid and the rest are never null after this
		// block.
		SharedPreferences	sharedPreferencesVersion = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
         suserid = sharedPreferencesVersion.getString("username", "");
         sstate = sharedPreferencesVersion.getString("state", "");
         s_token = sharedPreferencesVersion.getString("token", "");
         snicheng = sharedPreferencesVersion.getString("nicheng", "");
         sdwid = sharedPreferencesVersion.getString("dwid","");  //获取默认单位ID
         sxuniname = sharedPreferencesVersion.getString("xuniname","");
         sdqts =  sharedPreferencesVersion.getString("dqts","");
         // Publishes the nickname to PalData; onResume reads GET_NICHENG back, so a change made on
         // another screen shows here on return.
         PalData.SET_HeadNicheng(snicheng);
         PalData.SET_NICHENG(snicheng);
         syue = sharedPreferencesVersion.getString("yue","");
        
		// Resets the location-service and started-by-user flags in PalData each time the screen is
		// created.
		PalData.SET_LocServiceState("CLOSE");
		PalData.SET_StartByUser("0");
		iwhois="00";
		// susername is the id sent as "userid" by the routine request.
		susername = suserid;
		// Initial city name; a SET_RESULT reply with iwhois "1" replaces it, and it is posted as
		// "tolocation".
		scityname ="a";
		s_names="";
		s_phonenumbers="";
		
		// Default interval of 2 seconds, which runa turns into a repeating alarm of 2000 ms.
		i_jiange  = 2;
		mCon = this;
		fl_newmessage = (FrameLayout) findViewById(R.id.fl_newmessage);
		tv_newmessage=(TextView) findViewById(R.id.tv_mestip_bottom);
		PalData.setIfHasRun("STOP");
		PalData.setUserid(suserid);	
		mTabPager = (NoScrollViewPager) findViewById(R.id.tabpager);
		mTabPager.setOnPageChangeListener(new myOnPageChangeListener());

		// 每个页卡占屏幕宽度的三分之一
		one = getWindowManager().getDefaultDisplay().getWidth() / 3;
		// two is the left x of the third tab slot, used as a start or end x by onPageSelected.
		two = one * 2;

		mTabImg = (ImageView) findViewById(R.id.img_tab_now);
		ViewGroup.LayoutParams params = mTabImg.getLayoutParams();
		// The indicator is half a tab wide, so onPageSelected adds one/4 to a slot's x to centre
		// it.
		params.width = one / 2;
		mTabImg.setLayoutParams(params);
		mTab1 = (ImageView) findViewById(R.id.img_weixin);
		mTab2 = (ImageView) findViewById(R.id.img_sms);
		mTab3 = (ImageView) findViewById(R.id.img_friends);
		
		// The index given to each listener is the page it selects: 0, 1 and 2 from left to right.
		mTab1.setOnClickListener(new myOnClickListener(0));
		mTab2.setOnClickListener(new myOnClickListener(1));
		mTab3.setOnClickListener(new myOnClickListener(2));

		LayoutInflater inflater = LayoutInflater.from(this);

		// 获取按钮要连接的布局页面
		final View view1 = inflater.inflate(R.layout.palfind, null);
		final View view2 = inflater.inflate(R.layout.sendsms, null);
		final View view3 = inflater.inflate(R.layout.main_tab_settings, null);
		
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		// Child views are found on the inflated pages directly, which works before the pages are
		// attached to the pager.
		tv_tip=(TextView)view1.findViewById(R.id.tv_mestip);
		tv_jine=(TextView)view3.findViewById(R.id.jine);
		tv_phonenumber=(TextView) view3.findViewById(R.id.phonenumber);
		tv_phonenumber.setText(PalData.getUserid());
		// Shows the saved count until the first new-message reply replaces it.
		tv_jine.setText(sdqts);
        PalData.SET_YUE(syue);
		tvstate = (TextView) view3.findViewById(R.id.state);
		tvstate.setText("企信签名:\r\n【"+sxuniname+"】");
		tv_nc = (TextView)view3.findViewById(R.id.nicheng);
		tv_nc.setText(snicheng);
		et_phonenumber = (EditText) view2.findViewById(R.id.et_phonenumbers);
		et_neirong = (EditText) view2.findViewById(R.id.et_neirong);
		img_shen = (ImageView) view2.findViewById(R.id.img_shen);
		img_bianji = (ImageView) view2.findViewById(R.id.img_bianji);
		img_tijiao=(ImageView) view2.findViewById(R.id.img_tijiao);
		img_tijiao_gray=(ImageView)view2.findViewById(R.id.img_tijiao_gray);
		txtview=(TextView)view2.findViewById(R.id.tijiaotext);
		rl_main_menubottom = (RelativeLayout)view2.findViewById(R.id.main_menubottom);
		Img_ck_dx = (ImageView) view2.findViewById(R.id.img_ck_dx);
		Img_ck_dx_check = (ImageView) view2.findViewById(R.id.img_ck_dx_check);
		Img_ck_qx = (ImageView) view2.findViewById(R.id.img_ck_qx);
		Img_ck_qx_check = (ImageView) view2.findViewById(R.id.img_ck_qx_check);
		Img_ck_mx = (ImageView) view2.findViewById(R.id.img_ck_mx);
		Img_ck_mx_check = (ImageView) view2.findViewById(R.id.img_ck_mx_check);
	
		// setAlpha(100) out of 255 dims the review and edit images.
		img_shen.setAlpha(100);
		img_bianji.setAlpha(100);
		
		 bl_ck_mx=true;
		
 //register BroadCastReceiver
		   
	       msgReceiver = new MsgReceiver();
	      IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("cn.alrelio.hushenbao.RECEIVER");
	        registerReceiver(msgReceiver, intentFilter);
	        fl_showmessage =(FrameLayout) view1.findViewById(R.id.newshowmenssage);	  

	        msgReceiver_jiankong = new MsgReceiver();
		      IntentFilter intentFilter_jiankong = new IntentFilter();
		        intentFilter_jiankong.addAction("cn.alrelio.hushenbao.JianKongIntent");
		        registerReceiver(msgReceiver_jiankong, intentFilter_jiankong);
		        // am2 is used only to cancel sender2 when a JianKongIntent broadcast reports
		        // "end".
		        am2 = (AlarmManager) getSystemService(ALARM_SERVICE);
		  
		        
		// Placeholder location text kept in PalData until a real position is stored.
		PalData.setSosLocation("尚未获得位置信息.");
		
		GetNumbers.getNumber(this);		  	        
		        
		home = (ImageButton) view2.findViewById(R.id.home);
		menu = (ImageButton) view2.findViewById(R.id.menu);
		level2 = (RelativeLayout) view2.findViewById(R.id.level2);
		level3 = (RelativeLayout) view2.findViewById(R.id.level3);

		// Picks the in or out animation from the current flag, then flips the flag, so each tap
		// reverses the last state.
		menu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isLevel3Show) {
					MyAnimation.startAnimationOUT(level3, 500, 0);
				} else {
					MyAnimation.startAnimationIN(level3, 500);
				}
				if(isLevel3Show){
					isLevel3Show = false;
				}else{
					isLevel3Show = true;
				}
			}
		});
		// When hiding level2 while level3 is visible, level3 slides out at once and level2 follows
		// after 500 ms; both flags end false. Example: both true, tap: level3 out at 0 ms, level2
		// out at 500 ms.
		home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!isLevel2Show) {// 如果Level2已隐藏，则显示出来
					MyAnimation.startAnimationIN(level2, 500);
				} else {// 如果已经显示
					if (isLevel3Show) {// 并且level3也显示了
						MyAnimation.startAnimationOUT(level3, 500, 0);
						MyAnimation.startAnimationOUT(level2, 500, 500);
						isLevel3Show = !isLevel3Show;
					} else {// 直接隐藏
						MyAnimation.startAnimationOUT(level2, 500, 0);
					}
				}
				isLevel2Show = !isLevel2Show;
				}
		});
          
		   
		
		// Serves the fixed views list; isViewFromObject compares by identity because
		// instantiateItem returns the page view itself as its key.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);

			}
		};
		
		// 绑定适配器
		mTabPager.setAdapter(mPagerAdapter);
		 // Opens on the compose page.
		 mTabPager.setCurrentItem(1);
		 mMeHeadPic = (ImageView)view3.findViewById(R.id.me_head);
 		 // getCurrentNetType reports no connection as the string "null", which every network guard
 		 // in this class compares against.
 		 IfHasNet ifhasnet =  new IfHasNet();
		 snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		 if(snettype.equals("null")){
			 Toast.makeText(this,"亲，没联网哟.", Toast.LENGTH_LONG).show();
		 }else{	
		      // The dialog is shown and dismissed around the thread start only; it does not wait
		      // for the picture download to finish.
		      pd = new  ProgressDialog(this);  
              pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
               pd.setCancelable(true);
               pd.setMessage("加载中……");  
               pd.getWindow().setGravity(Gravity.BOTTOM);
               pd.show();  
               // pic_hdl_me must exist before LoadPicThread_me starts, because the thread posts
               // its bitmap through it.
               pic_hdl_me = new  PicHandler_me();
               new  LoadPicThread_me().start();
               pd.dismiss();
		 }
	}
	public void spandTimeMethod(){
	}
	/**
	 * Request code 0: the gallery-crop and camera-crop results both come back under this code.
	 */
	protected static final int CODE_REQUEST_CAPTURE_IMAGE = 0;
	/**
	 * Both panel flags start true, so the first home tap hides level2 and the first menu tap hides
	 * level3.
	 */
	public boolean isLevel2Show = true;
	public boolean isLevel3Show = true;
	public ImageButton home;
	public ImageButton menu;
	public RelativeLayout level2;
	public RelativeLayout level3;
	/**
	 * True once the content has passed review; shen does nothing while it is true, and bianji or a
	 * finished send clears it.
	 */
	public boolean bshen = false;
	/**
	 * Static entry point that refetches the nickname on a background thread;
	 * GetDataHandler_nicheng applies the result.
	 */
	public static void Test(){
		  Thread getdataThread_get_nicheng = new Thread(new GetDataNetWorkHandler_getnicheng());
		  getdataThread_get_nicheng.start();  	
	}

	/**
	 * Posts the static suserid; any reply other than HTTP 200 is passed on as null, while an
	 * exception is only printed and sends no message.
	 */
	public static class GetDataNetWorkHandler_getnicheng implements Runnable {
		public void run() {
			try {
				String url = "http://webservice.example/WebService/pal_get_nicheng.asmx/get_nicheng";

				HttpPost request = new HttpPost(url);

				// 把参数放到NameValuePair集合中
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("suserid", PALMainActivity.suserid));
				// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					s_re = EntityUtils.toString(response.getEntity());
					// 向其外部类发送一个消息
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", s_re);
					message.setData(bundle);
					GetDataHandler_nicheng.sendMessage(message);					
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_nicheng.sendMessage(message);					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created when the class is initialised, so it posts to the looper of the thread that first
	 * loads this class.
	 */
	static Handler GetDataHandler_nicheng = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			// A null or blank reply comes back from GetXmlValue as "orignal", which is ignored
			// like the "1" reply; any other value becomes the shown nickname.
			s_re = msg.getData().getString("sreturn");
			s_re = GetXmlValue(s_re);

			if (!s_re.equals("1") && !s_re.equals("orignal")) {
				snicheng =s_re;
				tv_nc.setText(snicheng);
			}
			
		}
	};
	//退出菜单处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (menu_display) {
				menuWindow.dismiss();// 取消菜单显示
				menu_display = false;
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.setClass(PALMainActivity.this, ExitActivity.class);
				PALMainActivity.this.startActivity(intent);
			}
		}

		return false;
    }
	
	//启动检查更新
	public void btn_update(View v){
		
		IfHasNet ifhasnet =  new IfHasNet();
		snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		if(snettype.equals("null")){
			 Toast.makeText(this,"亲，没联网哟.", Toast.LENGTH_LONG).show();
		 }else{	
		      mUpdateManager = new UpdateManager(mCon);
		      mUpdateManager.checkUpdateInfo();
		}
	}
	
	public void sel_qx(View v){
	}
	/**
	 * Counts charged units for the server channel. The signature and the two bracket characters
	 * count as text, and every 70 characters or part of 70 makes one unit. Example: 100 characters
	 * of content with an 8-character signature gives 110, ceil(110/70) = 2 units; with recipients
	 * "a,b,c" the total is 6.
	 */
	public void tongji_qx(){
		double dtiaoshu,dcount; 
		dcount=et_neirong.length()+sxuniname.length()+2;
		 // Any total under 70 is one unit; exactly 70 also gives ceil(1.0) = 1.
		 if(dcount<70){
			 dtiaoshu=1;	
		 }else{
			 dtiaoshu =  Math.ceil(dcount/70);
		 }
     	ialltiaoshu =0;
     	// Splitting an empty field still yields one element, so the count is never 0.
     	int icountphonenumber=(et_phonenumber.getText().toString()).split(",").length;
     	itiaoshu =(int)dtiaoshu;
     	// In group mode the field holds group names, not numbers, so the total cannot be counted
     	// here and -1 is recorded instead.
     	if(b_qxqf){
     		ialltiaoshu=-1;
     	}
     	else{
     	ialltiaoshu =itiaoshu*icountphonenumber;
     	}
     	ScrollView sc = new ScrollView(PALMainActivity.this);
        sc.setBackgroundColor(getResources().getColor(R.color.white));  
		final TextView tv =  new TextView(PALMainActivity.this);
		tv.setBackgroundColor(Color.BLACK);
	
		tv.setTextSize(12);		
		tv.setTextColor(Color.WHITE);
	    // The confirmation text shows the content with its signature, the character count and the
	    // total units.
	    tv.setText("亲,"+'\r'+'\n'+et_neirong.getText().toString()+"【"+sxuniname+"】"+'\r'+'\n'+"审核通过。"+"共"+ String.valueOf((int)dcount)+"字。此次发送计费条数合计为"+String.valueOf(ialltiaoshu)+"条.");
		sc.addView(tv);
		AlertDialog.Builder aler = new AlertDialog.Builder(PALMainActivity.this);
        	aler.setTitle("")
        	 .setView(sc).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 
             	@Override
         		public void onClick(DialogInterface dialog, int whichButton) {
                       // Confirming locks the content and enables the submit control, which puts
                       // the screen in the state sendinfo expects.
                       et_neirong.setEnabled(false);
                       img_tijiao.setVisibility(View.VISIBLE);
                       img_tijiao_gray.setVisibility(View.GONE);
                       txtview.setTextColor(getResources().getColor(R.color.black));
          	 }         
                                 
        }).create().show();		
	}
	/**
	 * Same count as tongji_qx but with the nickname as the signature and no group mode. Example:
	 * 60 characters plus a 4-character nickname plus 2 gives 66, which is under 70, so 1 unit per
	 * number.
	 */
	public void tongji(){
		double dtiaoshu,dcount; 
		dcount=et_neirong.length()+snicheng.length()+2;
		 if(dcount<70){
			 dtiaoshu=1;	
		 }else{
			 dtiaoshu =  Math.ceil(dcount/70);
		 }
     	ialltiaoshu =0;
     	int icountphonenumber=(et_phonenumber.getText().toString()).split(",").length;
     	itiaoshu =(int)dtiaoshu;
     	ialltiaoshu =itiaoshu*icountphonenumber;
     	ScrollView sc = new ScrollView(PALMainActivity.this);
        sc.setBackgroundColor(getResources().getColor(R.color.white));  
		final TextView tv =  new TextView(PALMainActivity.this);
		tv.setBackgroundColor(Color.BLACK);
	
		tv.setTextSize(12);		
		tv.setTextColor(Color.WHITE);
	    tv.setText("亲,"+'\r'+'\n'+et_neirong.getText().toString()+"【"+snicheng+"】"+'\r'+'\n'+"审核通过。"+"共"+ String.valueOf((int)dcount)+"字。此次发送计费条数合计为"+String.valueOf(ialltiaoshu)+"条.");
		sc.addView(tv);
		AlertDialog.Builder aler = new AlertDialog.Builder(PALMainActivity.this);
        	aler.setTitle("")
        	 .setView(sc).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 
             	@Override
         		public void onClick(DialogInterface dialog, int whichButton) {
                       et_neirong.setEnabled(false);
                       img_tijiao.setVisibility(View.VISIBLE);
                       img_tijiao_gray.setVisibility(View.GONE);
                       txtview.setTextColor(getResources().getColor(R.color.black));
          	 }         
                                 
        }).create().show();		
	}
	/**
	 * Returns to the editing state, the reverse of the confirm step, and clears bshen so the next
	 * shen runs review again.
	 */
	public void bianji(View v){
		et_neirong.setEnabled(true);
		img_tijiao.setVisibility(View.GONE);
		img_tijiao_gray.setVisibility(View.VISIBLE);
		img_bianji.setVisibility(View.GONE);
		img_shen.setVisibility(View.VISIBLE);
		txtview.setTextColor(getResources().getColor(R.color.gray));
		bshen=false;
	}
	/**
	 * Empty content is rejected before the dialog is built. When bshen is already true the method
	 * ends without doing anything; the server channel waits for the server's content check, and
	 * the other channels go straight to the local count.
	 */
	public void shen(View v){
		if(et_neirong.getText().length()==0){
			Toast.makeText(this, "亲，请输入内容", Toast.LENGTH_LONG).show();
			return;
		}
		pd = new  ProgressDialog(this,R.style.dialog);  
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         pd.setCancelable(true);
         pd.setMessage("审核中……");  
         pd.getWindow().setGravity(Gravity.BOTTOM);
         if(bshen!=true){
         if(bl_ck_qx){
     		  pd.show();
     		    
     		Thread getdataThread_nolawword = new Thread(new GetDataNetWorkHandler_Nolawword());
     		   	  getdataThread_nolawword.start();	 
         }
         else{
        	 bshen=true;
     		img_bianji.setVisibility(View.VISIBLE);
     		img_shen.setVisibility(View.GONE);
     		tongji();
         }
         }
         
	}
	/**
	 * Posts the trimmed content and user id for checking. An exception sends an empty message with
	 * no "sreturn", which the handler reads as null and so as "orignal".
	 */
	public class GetDataNetWorkHandler_Nolawword implements Runnable {
		public void run() {
			try {
				String url = "http://smsservice.example/SmsWebService/shenheneirong.asmx/CheckNeirong";

				HttpPost request = new HttpPost(url);

				// 把参数放到NameValuePair集合中
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("sneirong",et_neirong.getText().toString().trim()));
				params.add(new BasicNameValuePair("suserid", suserid));
				// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

				HttpResponse response = new DefaultHttpClient().execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String sreturn = EntityUtils.toString(response.getEntity());
					// 向其外部类发送一个消息
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", sreturn);
					message.setData(bundle);
					GetDataHandler_Nolawword.sendMessage(message);
					
				} else {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("sreturn", null);
					message.setData(bundle);
					GetDataHandler_Nolawword.sendMessage(message);					
				}

			} catch (Exception e) {
				e.printStackTrace();
				GetDataHandler_Nolawword.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * The reply "0" means the content passed: it sets bshen and bl_qx_shen and opens the count
	 * dialog. "orignal" (no usable reply) shows a busy message. Any other text is shown in a
	 * warning dialog.
	 */
	Handler GetDataHandler_Nolawword = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			sreturn = msg.getData().getString("sreturn");
			sreturn = GetXmlValue(sreturn);
			pd.dismiss();
			 if(sreturn.equals("0")){
				 bshen=true;
				 bl_qx_shen=true;
				 tongji_qx();
	     		img_bianji.setVisibility(View.VISIBLE);
	     		img_shen.setVisibility(View.GONE);
	     		
        }
        else if(sreturn.equals("orignal")){
        	Toast.makeText(PALMainActivity.this, "服务器繁忙，请稍后重新操作.", Toast.LENGTH_LONG).show();
        }
        else
        {
        	ScrollView sc = new ScrollView(PALMainActivity.this);
            sc.setBackgroundColor(getResources().getColor(R.color.white));  
    		final TextView tv =  new TextView(PALMainActivity.this);
    		tv.setBackgroundColor(Color.YELLOW);
    	
    		tv.setTextSize(20);		
    	    tv.setText(sreturn);
    		sc.addView(tv);
        	AlertDialog.Builder aler = new AlertDialog.Builder(PALMainActivity.this);
           	aler.setTitle("警示：")
           	 .setView(sc).setPositiveButton("确定", new DialogInterface.OnClickListener() {
           	      public void onClick(DialogInterface dialog, int whichButton) {
                    }
                                    
                 }).create().show();		

        }	
		}
	};
	
	
	/**
	 * Needs at least one recipient. The SMS, group-server, single-server and messaging branches
	 * are each guarded by their own flag; the channel click handlers keep only one flag set, so
	 * normally a single branch runs.
	 */
	public void sendinfo(View v){
		
		if(et_phonenumber.getText().toString().trim().length()<1){
			 Toast.makeText(this,"亲，请输入手机号码.", Toast.LENGTH_LONG).show();
		}
		else{
			     smes =et_neirong.getText().toString().trim();	     
			     pd = new  ProgressDialog(this,R.style.dialog); 
	             pd.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
	             pd.setCancelable(true);
	             pd.setMessage("发送中……");  
	             pd.getWindow().setGravity(Gravity.BOTTOM);
                 pd.show();
                 // Clears the server-review mark for the next message, so switching to the server
                 // channel afterwards asks for review again.
                 bl_qx_shen=false;
                 if(bl_ck_dx){
		                try{
		                	 SmsManager sms = SmsManager.getDefault();
		                	
		                	  int m = 0;
		                    Intent intent = new Intent(SENT_SMS_ACTION);
		                    PendingIntent sentPI = PendingIntent.getBroadcast(this, m,intent,PendingIntent.FLAG_UPDATE_CURRENT);

		                    ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();                    
		                    sentIntents.add(sentPI);
		                    // divideMessage cuts the text into SMS-sized parts, and each recipient
		                    // gets every part through one multipart send.
		                    ArrayList<String> msgs = sms.divideMessage(smes);// 短信分解
		                    
				              // Recipients are separated by commas only; spaces around a number
				              // are not trimmed before sending.
				              String[] sphonenumbers = et_phonenumber.getText().toString().trim().split(",");
		                      for (String sphone:sphonenumbers){
		                    	sms.sendMultipartTextMessage(sphone, null, msgs, sentIntents, null);
		                      }
		                  // After a device send the editor goes back to the editable, unreviewed
		                  // state, the same as bianji.
		                  et_neirong.setEnabled(true);
		                  img_tijiao.setVisibility(View.GONE);
		                  img_tijiao_gray.setVisibility(View.VISIBLE);
		                  txtview.setTextColor(getResources().getColor(R.color.gray));
                    img_bianji.setVisibility(View.GONE);
                    img_shen.setVisibility(View.VISIBLE);
                    bshen=false;
		                      
                   Toast.makeText(this,"短信发送完毕！", Toast.LENGTH_LONG).show();
                   pd.dismiss();
		           }		                    
		          catch(Exception ex) 
		          {
		              Toast.makeText(this,ex.toString(),  Toast.LENGTH_LONG).show();
		          }
		 }
		// In group mode the group ids go to the group sender; otherwise the typed numbers go to
		// the per-number sender.
		if(bl_ck_qx){
			if(b_qxqf){
				 Thread getdataThread_SendInfo_qz = new Thread(new GetDataNetWorkHandler_SendInfo_Qz());
			     getdataThread_SendInfo_qz.start();
	           }else{
			 Thread getdataThread_SendInfo = new Thread(new GetDataNetWorkHandler_SendInfo());
               getdataThread_SendInfo.start();
	         } 
		}
             if(bl_ck_mx){
			 Thread getdataThreadwritemessage = new Thread(new GetDataNetWorkHandler_write_message());
		     getdataThreadwritemessage.start();  
            } 
          }
	}
	
	 /**
	  * Action of the broadcast requested for each sent SMS.
	  */
	 public String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	
	 public String sSourceId;
	 public String sTargetId;
	 
	 public void startchat(View v){
	}
	public void btn_usernote(View v){
	}

	public void btn_askloc(View v){
		Intent intent = new Intent(PALMainActivity.this,AskLocActivity.class);
     	Bundle bundle = new Bundle();
     	bundle.putString("userid",suserid);
     	intent.putExtras(bundle);
       startActivity(intent);
	}
	
			public void set_ask_loc(View v){
				Intent intent = new Intent(PALMainActivity.this,Set_Ask_loc.class);
			     startActivity(intent);
			}
			public void chongzhi(View v){
				// When sdwid equals this fixed value, only a toast is shown and the payment screen
				// is not opened; get_qxtxl, ChongZhiRecords and img_ck_qx_click use the same
				// check.
				if(sdwid.equals("999999999")){
					Toast.makeText(this,"您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。", Toast.LENGTH_LONG).show();
				}
				else{
					Intent intent = new Intent(PALMainActivity.this,PayWay.class);
					startActivity(intent);
				}
			}

			public void btn_foruservice(View v){
				Intent intent = new Intent(PALMainActivity.this,ForUService.class);
				startActivity(intent);
			}
			
			public void btn_guijihuifang(View v){

			}
			public void xiugai_mima(View v){
				 Intent intent = new Intent(PALMainActivity.this,WangJiMiMa.class);
		          startActivity(intent);
			}
			 public void get_qxtxl(View v){
				 if(sdwid.equals("999999999")){
						Toast.makeText(this,"您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。", Toast.LENGTH_LONG).show();
					}
						else{
					 Intent intent = new Intent(PALMainActivity.this,ShowQzTxl.class);
					    // The selection returns under GET_QXTXL, which switches the screen into
					    // group mode.
					    startActivityForResult(intent,GET_QXTXL);
					}
			}
			 /**
			  * Shows who the message goes to. In normal mode it lists the picked names plus typed
			  * numbers that do not appear in the picked numbers; in group mode it lists the picked
			  * group ids.
			  */
			 public void showallphonenumbers(View v){
				
				 if(et_phonenumber.getText().toString().length()<1){
					 Toast.makeText(PALMainActivity.this, "请输入或从通讯录中选择手机号码！",Toast.LENGTH_LONG).show();
			     return;
				 }				 
				 if(!b_qxqf){
					 ScrollView sc = new ScrollView(PALMainActivity.this);
				        sc.setBackgroundColor(getResources().getColor(R.color.white));  
						final TextView  tv =  new TextView(PALMainActivity.this); 
						tv.setTextSize(15);
						String ss = s_names+","+s_phonenumbers;
						
						// 只列出未在通讯录选择结果中的手工输入号码
						String s_deal_ok = "";		
						String[] ed_numbers= et_phonenumber.getText().toString().split(",");
						for (int k=0;k<ed_numbers.length;k++){
		 					// The test is a substring match: with picked numbers "111,222", a
		 					// typed "333" is listed, but a typed "11" is treated as picked because
		 					// it occurs inside "111".
		 					if((s_phonenumbers.indexOf(ed_numbers[k].toString()))<=-1){
								s_deal_ok=s_deal_ok +ed_numbers[k].toString()+ ",";
							}
						}	
						// Example: names "A,B" and kept number "333," give "A,B,333," and then the
						// lines A, B and 333.
						tv.setText((s_names+","+s_deal_ok).replace(",", "\r\n"));
						sc.addView(tv);
						AlertDialog.Builder aler = new AlertDialog.Builder(PALMainActivity.this);
			        	aler.setTitle("至")
			        	 .setView(sc).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                 
			             	  		public void onClick(DialogInterface dialog, int whichButton) {
			             	  			
			          	 	}			                                           
			        }).create().show();	
					 return;				 
			 }
				 ScrollView sc = new ScrollView(PALMainActivity.this);
			        sc.setBackgroundColor(getResources().getColor(R.color.white));  
					final TextView  tv =  new TextView(PALMainActivity.this); 
					tv.setTextSize(15);

				    // In group mode s_phonenumbers holds the values returned by the group picker.
				    tv.setText(s_phonenumbers.replace(",", "\r\n"));
					sc.addView(tv);
					AlertDialog.Builder aler = new AlertDialog.Builder(PALMainActivity.this);
		        	aler.setTitle("至")
		        	 .setView(sc).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                 
		             	  		public void onClick(DialogInterface dialog, int whichButton) {
		             	  			
		          	 	}			                                           
		        }).create().show();	
				 
			}
	
			 public void xiugai_nicheng(View v){
				 Intent intent = new Intent(PALMainActivity.this,XiugaiNichengActivity.class);
			     	Bundle bundle = new Bundle();
			     	bundle.putString("userid",suserid);
			     	intent.putExtras(bundle);
			     	startActivity(intent);
			}
			 
			 /**
			  * Opens the same screen with the same user id as xiugai_nicheng.
			  */
			 public void selectgroup(View v){
				 Intent intent = new Intent(PALMainActivity.this,XiugaiNichengActivity.class);
			     	Bundle bundle = new Bundle();
			     	bundle.putString("userid",suserid);
			     	intent.putExtras(bundle);
			     	startActivity(intent);
			}
			 
			 /**
			  * The dialog's two choices route to doHandlerPhoto with the gallery or camera code;
			  * the title is centred at 25 dip.
			  */
			 public void xiugai_touxiang(View v){
				 
					ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(mCon) {

						@Override
						public void doGoToImg() {
							dismiss();
							doHandlerPhoto(PIC_FROM_LOCALPHOTO);

						}

						@Override
						public void doGoToPhone() {
							dismiss();
							doHandlerPhoto(PIC_FROM_CAMERA);
							
						}

						
					};
					
					AlignmentSpan span = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
					AbsoluteSizeSpan span_size = new AbsoluteSizeSpan(25, true);
					SpannableStringBuilder spannable = new SpannableStringBuilder();
					String dTitle =  getString(R.string.gl_choose_title);
					spannable.append(dTitle);
					spannable.setSpan(span, 0, dTitle.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannable.setSpan(span_size, 0, dTitle.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    modifyAvatarDialog.setTitle(spannable);
					modifyAvatarDialog.show();
				
			}
			/**
			 * Values 1 and 0 are also used as request codes, so they must not clash with the other
			 * codes in onActivityResult.
			 */
			public final int PIC_FROM_CAMERA = 1;
			public final int PIC_FROM_LOCALPHOTO = 0;
			  
			 /**
			  * Creates upload/upload.jpeg on external storage and points photoUri at it. The
			  * gallery path asks the picker to crop into that file; the camera path writes the
			  * photo there, and its result then starts a crop. Any exception is ignored, so
			  * nothing is started.
			  */
			 public void doHandlerPhoto(int type) {  
					try {
						// 创建存储图片的文件夹
						File pictureFileDir = new File(
								Environment.getExternalStorageDirectory(), "/upload");
						if (!pictureFileDir.exists()) {
							pictureFileDir.mkdirs();
						}
						File picFile = new File(pictureFileDir, "upload.jpeg");
						if (!picFile.exists()) {
							picFile.createNewFile();
						}
						photoUri = Uri.fromFile(picFile);
						if (type == PIC_FROM_LOCALPHOTO) {
							Intent intent = getCropImageIntent();
							startActivityForResult(intent, CODE_REQUEST_CAPTURE_IMAGE);
						} else {
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
						}
					} catch (Exception e) {
					

					}

					
				}
			 
			    /**
			     * The bitmap matches the drawable's intrinsic size, and RGB_565 is used only for
			     * opaque drawables, which saves half the memory of ARGB_8888.
			     */
			    public static Bitmap drawableToBitmap(Drawable drawable) {  
			        Bitmap bitmap = Bitmap.createBitmap(drawable  .getIntrinsicWidth(),drawable.getIntrinsicHeight(),drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);  
			        Canvas canvas = new Canvas(bitmap);  
			        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());  
			        drawable.draw(canvas);  
			        return bitmap;  
			    }  
			  
			    /**
			     * A content picker for images, carrying the same crop extras as the camera path.
			     */
			    public Intent getCropImageIntent() {  
			    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); 
			    	intent.setType("image/*"); 
			    	setIntentParams(intent); 
			    	return intent; 
			    } 
			    /**
			     * Crops the file the camera wrote; the result returns as
			     * CODE_REQUEST_CAPTURE_IMAGE, where it is decoded from photoUri.
			     */
			    public void cropImageUriByTakePhoto() {  
			        Intent intent = new Intent("com.android.camera.action.CROP");  
			        intent.setDataAndType(photoUri, "image/*");  
			        setIntentParams(intent);  
			        startActivityForResult(intent, CODE_REQUEST_CAPTURE_IMAGE); 
			    } 
			    
			    /**
			     * The crop asks for a square 600 by 600 JPEG written to photoUri; with return-data
			     * false the image is not carried back in the result Intent, so callers must read
			     * it from photoUri.
			     */
			    public void setIntentParams(Intent intent) {  
			        intent.putExtra("crop", "true");
			        intent.putExtra("aspectX", 1);// 宽高比  
			        intent.putExtra("aspectY", 1);  
			        intent.putExtra("outputX", 600);  
			        intent.putExtra("outputY", 600);  
			        intent.putExtra("noFaceDetection", true);  
			        intent.putExtra("scale", true);  
			        intent.putExtra("return-data", false);  
			        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
			        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
			    }  
			    /**
			     * PNG compression is lossless, so quality 100 has no effect. Base64.DEFAULT
			     * inserts line breaks, and the text is posted as the "image" form field.
			     */
			    public static String bitmaptoString(Bitmap bitmap){
			        String string = null;
			        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			        bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);
			        byte[] bytes = bStream.toByteArray();
			        string = Base64.encodeToString(bytes,Base64.DEFAULT);
			        return string;
			   }
			  
			    
			    /**
			     * Set in onActivityResult before GetDataNetWorkHandler_pic starts, and read by
			     * that thread.
			     */
			    public String uploadBuffer;
			    /**
			     * Returns null when the file cannot be opened, and also when decodeStream cannot
			     * decode the data.
			     */
			    public Bitmap decodeUriAsBitmap(Uri uri) {  
			        Bitmap bitmap = null;  
			        try {  
			            bitmap = BitmapFactory.decodeStream(getContentResolver()  .openInputStream(uri));  
			        } catch (FileNotFoundException e) {  
			            e.printStackTrace();  
			            return null;  
			        }  
			        return bitmap;  
			    } 
			 
			 
			 public void add_jianhu(View v){
			}
			 
			public void btn_aboutlufei(View v){
				Intent intent = new Intent(PALMainActivity.this,AboutLufei.class);
				startActivity(intent);
			}
			public void dealmessage(View v){
				Intent intent = new Intent(PALMainActivity.this,DealMessage.class);
				startActivity(intent);				  
			}
			public void ChongZhiRecords(View v){
				 if(sdwid.equals("999999999")){
						Toast.makeText(this,"您没有授权企业信息，请先注册我的企信，如果已经注册企信，请联系企信平台管理员从平台开通子账号并授权您的手机号码。", Toast.LENGTH_LONG).show();
					}else{
						
					    Intent intent = new Intent(PALMainActivity.this,ChongZhiRecordsActivity.class);
			     	Bundle bundle = new Bundle();
			     	bundle.putString("userid",  suserid);
			    	intent.putExtras(bundle);
    		    	startActivity(intent);
					}
			}
			
			public void settings_autolog(View v){
				Intent intent = new Intent(PALMainActivity.this,SetAutoLogin.class);
				startActivity(intent);				
			}
			
			//设置桌面SOS
			public void settings_desk_sos(View v){
				if(sstate.trim().equals("2")){
					Toast.makeText(this,"亲，鹿费不足15元了，请充值。",Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(PALMainActivity.this,Set_Desk_Sos.class);
				 startActivity(intent);
			}
			
			public void ShowBigHeadPic(View v){
				Intent intent = new Intent(PALMainActivity.this,ShowBigHeadPic.class);     	
			      startActivity(intent);
			}	
			
			public void exit_sys(View v){
				Intent intent = new Intent(PALMainActivity.this,ExitActivity.class);
				startActivity(intent);
			}
			
			/**
			 * The code is the user id followed by four random digits, each 0 to 9: for example id
			 * 13800000000 and digits 4, 0, 7, 1 give 138000000004071. The code is posted in the
			 * background while the share chooser opens.
			 */
			public void btn_fenxiang(View v){
			    Intent intent = new Intent(Intent.ACTION_SEND);
			    String s1= String.valueOf((int)(Math.random()*10));
			    String s2= String.valueOf((int)(Math.random()*10));
			    String s3= String.valueOf((int)(Math.random()*10));
			    String s4= String.valueOf((int)(Math.random()*10));
			    
			    stuijianma = suserid+s1+s2+s3+s4;
			    pd_tuijian = new  ProgressDialog(this);  
			    pd_tuijian.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    pd_tuijian.setCancelable(true);
			    pd_tuijian.setMessage("加载中……");  
			    pd_tuijian.show();
			    Thread getdataThread_tj = new Thread(new GetDataNetWorkHandler_tuijian());
			     	 getdataThread_tj.start();
			    intent.setType("text/plain");
			    intent.setType("image/*");
			    intent.putExtra(Intent.EXTRA_SUBJECT, "");
			    intent.putExtra(Intent.EXTRA_TEXT, "告诉你个事：小美快信，一次可群发数百上千人的信息发送，美信免费收发，不限数量！企信信息仅8分钱一条！注册企业群发还送免费发送3条企业信息！企事业单位非常适合，结婚信息通知、快递员发送到件通知，很适合！");
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(Intent.createChooser(intent, "分享"));
			}
			
			 
			/**
			 * Saves the window's drawing cache as a PNG at quality 90 to a fixed file on the card,
			 * overwriting the earlier capture.
			 */
			public void GetandSaveCurrentImage()
			{
				 //1.构建Bitmap  
				 WindowManager windowManager = getWindowManager();
				 Display display = windowManager.getDefaultDisplay();
				 int w = display.getWidth();
				 int h = display.getHeight();
				 Bitmap Bmp = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );                

				 //2.获取屏幕
				 View decorview = this.getWindow().getDecorView();
				 decorview.setDrawingCacheEnabled(true);
				 Bmp = decorview.getDrawingCache(); 
				 
				 String SavePath = getSDCardPath()+"/Demo/ScreenImages";

				 //3.保存Bitmap
				try {
					 File path = new File(SavePath);
					 //文件
					 String filepath = SavePath + "/Screen_1.png";
					 File file = new  File(filepath);
					 if(!path.exists()){
					  path.mkdirs();
					 }
					 if(!file.exists()){
					  file.createNewFile();
					 }
					 
					 FileOutputStream fos = null;
					 fos = new FileOutputStream(file);
					 if (null != fos) {
					  Bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
					  fos.flush();
					  fos.close();
					 }
					} catch (Exception e) {
					 e.printStackTrace();
					}		
				
			} 
			/**
			 * Returns the external storage directory when the card state is MEDIA_MOUNTED.
			 */
			public String getSDCardPath(){
				 File sdcardDir = null;
				 //判断SD卡是否存在
				 boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
				 if(sdcardExist)
				 {                              
				  sdcardDir = Environment.getExternalStorageDirectory();
				 }
				 return sdcardDir.toString();

				}
			
			public String sifend;
		    public String smessagecount;
		

			/**
			 * Refreshes the nickname from PalData and polls for new messages on every return to
			 * the screen; on first launch the head-picture handler starts a second poll.
			 */
			@Override
		    protected void onResume(){
				tv_nc.setText(PalData.GET_NICHENG());
		    	  IfHasNet ifhasnet =  new IfHasNet();
		          snettype = ifhasnet.getCurrentNetType(getApplicationContext());
		          if(snettype.equals("null")){
		        	  Toast.makeText(this,"亲，没联网哟.", Toast.LENGTH_LONG).show();
		        	  
		          }else{	
			           Thread getdataThread_newmes = new Thread(new GetDataNetWorkHandler_newmes());
		     		   	  getdataThread_newmes.start();
		          }
                  super.onResume();
                
               }
		    /**
		     * Unregisters the two receivers registered in onCreate; the alarm started by runa is
		     * not cancelled here.
		     */
		    @Override
		    protected void onDestroy(){
		    	unregisterReceiver(msgReceiver);
		    	unregisterReceiver(msgReceiver_jiankong);
		    	super.onDestroy();
           }
		    public final int PAY_RESULT=4;
			public final int GET_DXTXL = 5;
			public final int GET_MXTXL = 6;
			/**
			 * Set when the server review passes and cleared when a send starts; img_ck_qx_click
			 * keeps the reviewed state only while it is true.
			 */
			public boolean bl_qx_shen = false;
			@Override
			protected void onPause(){
				super.onPause();				
			}
	 /**
	  * Group mode: set by a GET_QXTXL result and cleared by showtxl and btn_txl; while it is true
	  * the SMS and messaging channels cannot be chosen.
	  */
	 public boolean b_qxqf;
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			    switch (requestCode) {                
		        // Decodes the cropped file, shows it, saves a copy, encodes it to Base64 and
		        // uploads it only when a connection exists.
		        case CODE_REQUEST_CAPTURE_IMAGE:
					try {
						if (photoUri != null) {
							Bitmap bitmap = decodeUriAsBitmap(photoUri);
							mMeHeadPic.setImageBitmap(bitmap);
							saveBitmap(bitmap, "myheadpic.jpg");
							uploadBuffer = bitmaptoString(bitmap);
							

							IfHasNet ifhasnet =  new IfHasNet();
						    snettype = ifhasnet.getCurrentNetType(getApplicationContext());
						    if(snettype.equals("null")){
						    	 Toast.makeText(this,"亲，没联网哟.", Toast.LENGTH_LONG).show();
						    	  return;
						      }	
						    
					          pd_savepic = new  ProgressDialog(this);  
					          pd_savepic.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                           pd_savepic.setCancelable(true);
			                   pd_savepic.setMessage("加载中……");  
			                   pd_savepic.show(); 
 					  Thread getdataThread_pic = new Thread(new GetDataNetWorkHandler_pic());
					                  getdataThread_pic.start();
						               
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
		          break;
		        // After the camera writes photoUri, the crop step runs and its result comes back
		        // under code 0.
		        case PIC_FROM_CAMERA:
		        	try {
		                cropImageUriByTakePhoto();
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            break; 
		        // With iwhois "1", a city name other than "N" also brings a routine id and an
		        // interval; "5" makes i_jiange 5, so the alarm repeats every 5000 ms. A
		        // non-numeric interval throws NumberFormatException.
		        case SET_RESULT:
		            Bundle extras = data.getExtras();
		           iwhois = extras.getString("iwhois");
		             if(iwhois.equals("1")){
		            	 scityname =extras.getString("cityname");
		            	 if(!scityname.equals("N")){
		            	    sroutineid = extras.getString("sroutineid");
		            	    PalData.setRoutineid(sroutineid);
		            	 	sjiange = extras.getString("jiange");
		            	 	i_jiange = Integer.valueOf(sjiange);
                           }	
		             }
		             // With iwhois "2", the routine fields are stored and the routine's picture is
		             // loaded through pic_hdl, which must be created before the thread starts.
		             if(iwhois.equals("2")){
		            	 sroutineid = extras.getString("sroutineid");
		            	 PalData.setRoutineid(sroutineid);
		            	 sroutinejj = extras.getString("sroutinejj");
		            	 sgetnicheng = extras.getString("getnicheng");
		            	 sjkid =  extras.getString("sjkid");
		            	 tv_title.setText(sroutinejj);
		                  pic_hdl= new PicHandler();	  
		            	 	
		          	    IfHasNet ifhasnet =  new IfHasNet();
		    		    snettype = ifhasnet.getCurrentNetType(getApplicationContext());
	    		         if(snettype.equals("null")){
	    	    	        Toast.makeText(this,"亲，没有联网哟", Toast.LENGTH_LONG).show();
	                         }	
	    		         else{
		    		          Thread t = new LoadPicThread();
		                      t.start();
		    		         }				    		         
		             }
	                break;
	        case PAY_RESULT:
	        	String  data_payway_status="";
	        	Bundle B_paywayback = data.getExtras();
	            data_payway_status = B_paywayback.getString("jine");
	            data_payway_status.equals("no");
		     break;
		     //短信通讯录返回值
		     case GET_DXTXL:
		    	 if (data == null) break; // 被系统关闭，没有选择
		    	 Bundle B_getdxtxl = data.getExtras();
		    	 s_phonenumbers=B_getdxtxl.getString("selectednumbers");
		    	 s_names= B_getdxtxl.getString("snames");
		    	 et_phonenumber.setText(s_phonenumbers);
		    	 et_phonenumber.setEnabled(true);
		    	 break;
		    	 //美信通讯录返回值
		     case GET_MXTXL:
		    	 if (data == null) break; // 被系统关闭，没有选择
		    	 Bundle B_getmxtxl = data.getExtras();
		    	 s_phonenumbers=B_getmxtxl.getString("selectednumbers");
		    	 s_names= B_getmxtxl.getString("snames");
		    	 et_phonenumber.setText(s_phonenumbers);
		    	 et_phonenumber.setEnabled(true);
		    	 break;
		     // The field shows group names and is locked, s_phonenumbers keeps the ids sent as
		     // "groupid", and the server channel is forced on with the other two off.
		     case GET_QXTXL:
		    	 if (data == null) break; // 被系统关闭，没有选择
		    	 Bundle B_getQxtxl = data.getExtras();
		    	 s_phonenumbers=B_getQxtxl.getString("selectednumbers");
		    	 s_names= B_getQxtxl.getString("snames");
		    	 et_phonenumber.setText(s_names);
		    	 et_phonenumber.setEnabled(false);
		    	 b_qxqf=true;
		    	 Img_ck_qx_check.setVisibility(View.VISIBLE);
		    	 bl_ck_qx=true;
		    	 Img_ck_qx.setVisibility(View.GONE);
	    		 Img_ck_dx.setVisibility(View.VISIBLE);
	    		 Img_ck_dx_check.setVisibility(View.GONE);
	    		 bl_ck_dx=false;
	    		 Img_ck_mx.setVisibility(View.VISIBLE);
	    		 Img_ck_mx_check.setVisibility(View.GONE);
	    		 bl_ck_mx=false;
		    	 break;
		    	 
		     }  
	   }
		
	    public ProgressDialog pd;  
	    public ProgressDialog pd_tuijian;	
	    public ProgressDialog pd_savepic;	
		public String sreturn; 
	    public String snettype; 	


	    
	    /**
	     * Returns the text of the last element named "string" (any case). A null or blank input,
	     * or a reply with no such element, returns "orignal"; a parse failure returns the
	     * exception text. Example: "<string>0</string>" gives "0".
	     */
	    public  static String GetXmlValue(String xmlStr)
		{
			String s = "orignal";
			InputStream tInputStringStream = null;
			if (xmlStr != null && !xmlStr.trim().equals("")) {
				tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
			} else return s;
			int eventType;
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(tInputStringStream, "UTF-8");
				eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("string")) {
							s = parser.nextText();
						}
						break;
					}
					eventType = parser.next();
				}
				tInputStringStream.close();
			} catch (XmlPullParserException e) {
				s = e.toString();
			} catch (IOException e) {
				s = e.toString();
			}
			return s;
		}
		
		/**
		 * Blocking download, run only from worker threads; connecting times out after 6 s, and any
		 * failure returns null.
		 */
		public Bitmap getUrlImage(String url) {
			Bitmap img = null;
			try {
				URL picurl = new URL(url);
				// 获得连接
				HttpURLConnection conn = (HttpURLConnection) picurl.openConnection();
				conn.setConnectTimeout(6000);//设置超时
				conn.setDoInput(true);
				conn.setUseCaches(false);//不缓存
				conn.connect();
				InputStream is = conn.getInputStream();//获得图片的数据流
				img = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return img;
		}
		
		/**
		 * The two existence checks together leave nothing at the path before the stream opens, so
		 * an old file is replaced.
		 */
		public void saveBitmap(Bitmap bm, String picName) {
			File f = new File(Environment.getExternalStorageDirectory(),picName);
			if (!f.exists()) {
				f.mkdirs();
			}
			if(f.exists()){
				f.delete();
			}
			try {
				FileOutputStream out = new FileOutputStream(f);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				Toast.makeText(getApplicationContext(), "save pic err:"+e.toString(), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "save pic err:"+e.toString(), Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * A time of 0 returns "0"; any other value becomes a 14-character timestamp string.
		 */
		public String gettimest(long time){
			String currTime="0";
			if (time != 0) {
				CharSequence cc = DateFormat.format("yyyyMMddkkmmss", time);
				currTime = cc.toString();
			} 
			return currTime;
		}
	    public String susername;

	    public Double dlatemp,dlotemp,dla,dlo;
  
	    public String la,lo;
	    public void InitLocation()
		{ 
	    } 

		/**
		 * Reply "3333" opens LoginYichangActivity and finishes this activity; any other reply is
		 * ignored.
		 */
		Handler GetDataHandler_get_token = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			    sreturn = msg.getData().getString("sreturn");
			    sreturn = GetXmlValue(sreturn);
			    if(sreturn.equals("3333"))
			    {
    					//切换到异常页面
    					Intent intent = new Intent(PALMainActivity.this,LoginYichangActivity.class );    
    			        startActivity(intent);
    			        PALMainActivity.this.finish();
			    }						            
			 }
		};

		/**
		 * Posts the user id with the saved token; an exception sends no message.
		 */
		public class GetDataNetWorkHandler_get_token implements Runnable {
			public void run() {
				try {
					String url = "http://webservice.example/WebService/xmkx_get_token.asmx/get_token";

					HttpPost request = new HttpPost(url);

					// 把参数放到NameValuePair集合中
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", suserid));
					params.add(new BasicNameValuePair("token", s_token));
					request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

					HttpResponse response = new DefaultHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						sreturn = EntityUtils.toString(response.getEntity());
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("sreturn", sreturn);
						message.setData(bundle);
						GetDataHandler_get_token.sendMessage(message);
					} else {
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("sreturn", null);
						message.setData(bundle);
						GetDataHandler_get_token.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		 /**
		  * Schedules a repeating wakeup broadcast to PALAutoReceiver every i_jiange seconds,
		  * starting now. sender2 holds the same PendingIntent so MsgReceiver can cancel it through
		  * am2. With flags 0, an existing matching PendingIntent is reused with its original
		  * extras.
		  */
		 public Runnable runa = new Runnable(){
	    	public void run() {
			Looper.prepare();
			Intent intent = new Intent("cn.alrelio.cn.alarm");
			intent.setClass(PALMainActivity.this, PALAutoReceiver.class);
            intent.setAction("PALTIMER");
			//传递内容
			intent.putExtra("userid", suserid);
			intent.putExtra("routineid", sroutineid);
			
			sender2 = sender = PendingIntent.getBroadcast(PALMainActivity.this, 0,intent, 0);
			am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// 间隔单位为秒
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime(), i_jiange*1000, sender);
	 	  }
		};
	   	 public String sjiange;	   	  	  	
	   	   public String sroutineid; 
		   
	       /**
	        * Posts the routine settings collected by the SET_RESULT branches and sends the reply
	        * to GetDataHandler_write_routine.
	        */
	       public class GetDataNetWorkHandler_write_routine implements Runnable {
			  public void run() {
				 try {
					 String url = "http://webservice.example/WebService/Set_Routine.asmx/set_routine";
					
					 HttpPost request = new HttpPost(url);
						
						// 把参数放到NameValuePair集合中
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userid", susername));
						params.add(new BasicNameValuePair("tolocation", scityname));
						params.add(new BasicNameValuePair("sroutineid", sroutineid));			
						params.add(new BasicNameValuePair("sjiange", sjiange));	//间隔		
						params.add(new BasicNameValuePair("fromlocation", sfromlocation));	
						
						params.add(new BasicNameValuePair("token", s_token));	
												
						// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

						HttpResponse response = new DefaultHttpClient().execute(request);
						if (response.getStatusLine().getStatusCode() == 200) {
							sreturn = EntityUtils.toString(response.getEntity());
							                                                             						
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("sreturn", sreturn);
							message.setData(bundle);
							GetDataHandler_write_routine.sendMessage(message);
							
						} else {
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("sreturn", null);
							message.setData(bundle);
							GetDataHandler_write_routine.sendMessage(message);
							
						}

					} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			
			/**
			 * Reply "3333" opens LoginYichangActivity without finishing this one; "0" starts runa
			 * on a new thread; "9" and other replies do nothing.
			 */
			Handler GetDataHandler_write_routine = new Handler() {
	    		@SuppressLint("HandlerLeak")
	    		public void handleMessage(android.os.Message msg) {
	    			sreturn = msg.getData().getString("sreturn");
	    			sreturn = GetXmlValue(sreturn);
	    			if(sreturn.trim().equals("3333")){
			    		Intent intent = new Intent(PALMainActivity.this,LoginYichangActivity.class);
			    		startActivity(intent);
	    			}
	        		else{
	    			if(sreturn.equals("0")){
	    				Toast.makeText(getApplicationContext(), "亲，开始运行", Toast.LENGTH_SHORT).show();
	    				//启动线程
	    				new Thread(PALMainActivity.this.runa).start();
	    			}else{
	    				if(sreturn.equals("9")){
	    				}  
	    			}
	    		}
	    		}
	    	};

		    /**
		     * Leaves group mode before opening the phone contact picker, whose result comes back
		     * under GET_DXTXL.
		     */
		    public void showtxl(View v){
		    	b_qxqf=false;
		    	Intent intent = new Intent();
		   		intent.setClass(PALMainActivity.this,ShowMobTxl.class);
		           startActivityForResult(intent,GET_DXTXL);
		    }
		    	   
		    public void btn_txl(View v){
		    	b_qxqf=false;
		    	Intent intent = new Intent();
		   		intent.setClass(PALMainActivity.this,ShowMexinTxl.class);
		           startActivityForResult(intent,GET_MXTXL);
		    }
		    public void btn_txl_mana(View v){
		    	Intent intent = new Intent();
		   		intent.setClass(PALMainActivity.this,MeixinTxl.class);
		           startActivity(intent);
		    }
		    public void ShowSendRecords(View v){
		    	Intent intent = new Intent();
		   		intent.setClass(PALMainActivity.this,ShowSendRecords.class);
		           startActivity(intent);
		    }

			
			public void img_ck_dx_check_click(View v){
			}
			
			/**
			 * The three channel images work as radio buttons: choosing one shows its checked image
			 * and clears the other two flags. In group mode the SMS channel is refused.
			 */
			public void img_ck_dx_click(View v){
				if(b_qxqf){
					Toast.makeText(this, "企信独占模式开启，请选择手机通讯录或美信通讯录关闭企信独占模式后再选择信息类别。", Toast.LENGTH_LONG).show();
				}
				else{
				Img_ck_dx_check.setVisibility(View.VISIBLE);
				bl_ck_dx=true;
				Img_ck_dx.setVisibility(View.GONE);
				Img_ck_qx.setVisibility(View.VISIBLE);
				Img_ck_qx_check.setVisibility(View.GONE);
				bl_ck_qx=false;
				Img_ck_mx.setVisibility(View.VISIBLE);
				Img_ck_mx_check.setVisibility(View.GONE);
				bl_ck_mx=false;
				}
			}
			public void img_ck_qx_check_click(View v){
				
			}
			/**
			 * Refused for the fixed sdwid value. If the content has not passed server review, the
			 * editor returns to the unreviewed state, because the server channel needs its own
			 * review before sending.
			 */
			public void img_ck_qx_click(View v){
				
				if(sdwid.equals("999999999")){
					Toast.makeText(this,"您没有授权企业信息，请联系贵单位企信平台管理员从平台开通子账号并授权您的手机号码。", Toast.LENGTH_LONG).show();
				}
				else{
					if(!bl_qx_shen){
					img_tijiao.setVisibility(View.GONE);
					img_tijiao_gray.setVisibility(View.VISIBLE);
					txtview.setTextColor(getResources().getColor(R.color.gray));
		    		bshen=false;
		    		img_bianji.setVisibility(View.GONE);
		    		img_shen.setVisibility(View.VISIBLE);
		    		et_neirong.setEnabled(true);
					}
			   		Img_ck_qx_check.setVisibility(View.VISIBLE);
					bl_ck_qx=true;
					Img_ck_qx.setVisibility(View.GONE);
					Img_ck_dx.setVisibility(View.VISIBLE);
					Img_ck_dx_check.setVisibility(View.GONE);
					bl_ck_dx=false;	
					Img_ck_mx.setVisibility(View.VISIBLE);
					Img_ck_mx_check.setVisibility(View.GONE);
					bl_ck_mx=false;
				}
			
			}
			public void img_ck_mx_check_click(View v){
				
			}
			/**
			 * Same exclusive selection as img_ck_dx_click, for the messaging channel.
			 */
			public void img_ck_mx_click(View v){
				if(b_qxqf){
					Toast.makeText(this, "企信独占模式开启，请选择手机通讯录或美信通讯录关闭企信独占模式后再选择信息类别。", Toast.LENGTH_LONG).show();
				}
				else{
				Img_ck_mx_check.setVisibility(View.VISIBLE);
				bl_ck_mx=true;
				Img_ck_mx.setVisibility(View.GONE);
                Img_ck_qx.setVisibility(View.VISIBLE);
				Img_ck_qx_check.setVisibility(View.GONE);
				bl_ck_qx=false;
				Img_ck_dx.setVisibility(View.VISIBLE);
				Img_ck_dx_check.setVisibility(View.GONE);
				bl_ck_dx=false;
				}
			}	
		    public void zhuceqixin(View v){
		    	Intent intent = new Intent();
		   		intent.setClass(PALMainActivity.this,ZhuceQixinActivity.class);
		           startActivity(intent);
		    }
		    
			/**
			 * 点击事件监听器
			 */
			public class myOnClickListener implements View.OnClickListener {
				int index = 0;

				public myOnClickListener(int i) {
					index = i;
				}

				public void onClick(View v) {
					mTabPager.setCurrentItem(index);
				}
			}

			/**
			 * 页卡切换监听器
			 */
			public class myOnPageChangeListener implements ViewPager.OnPageChangeListener {

				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				/**
				 * Slides the indicator from the previous slot's left x to the new slot's left x
				 * plus one/4, which centres the half-width indicator. Example with one = 360:
				 * selecting page 1 from page 0 moves it from 0 to 450, so it covers 450 to 630,
				 * centred at 540.
				 */
				public void onPageSelected(int arg0) {
					Animation anim = null;
					switch (arg0) {
					case 0:
						if (currIndex == 1) {
							anim = new TranslateAnimation(one, one / 4 + zero,
									0, 0);
						} else if (currIndex == 2) {
							anim = new TranslateAnimation(two, one / 4 + zero,
									0, 0);
						}
						break;
					case 1:
						if (currIndex == 0) {
							anim = new TranslateAnimation(zero, one + one / 4,
									0, 0);
						} else if (currIndex == 2) {
							anim = new TranslateAnimation(one, one + one / 4, 0,
									0);
						}
						break;
					case 2:
						if (currIndex == 0) {
							anim = new TranslateAnimation(zero, two + one / 4,
									0, 0);
						} else if (currIndex == 1) {
							anim = new TranslateAnimation(one, two + one / 4, 0,
									0);
						}
						break;
					}
					// currIndex must be updated here, because the next page change uses it as the
					// start point.
					currIndex = arg0;
					// Without fillAfter the indicator would jump back to its layout position when
					// the 150 ms animation ends.
					anim.setFillAfter(true);// True:图片停在动画结束位置
					anim.setDuration(150);
					mTabImg.startAnimation(anim);
					
					
				}

			}
			
			   public final int GET_QXTXL = 7;
			   public boolean bl_ck_mx;
			   public boolean bl_ck_qx;
			   public boolean bl_ck_dx;

			   public class MsgReceiver extends BroadcastReceiver{

			        @Override
			        public void onReceive(Context context, Intent intent) 
			        {
			    		
			        	// The "RECEIVER" action is accepted but does nothing; only the
			        	// JianKongIntent action changes state.
			        	if(intent.getAction().equals("cn.alrelio.hushenbao.RECEIVER")){
			        		
			        	}
			        	if(intent.getAction().equals("cn.alrelio.hushenbao.JianKongIntent")){
			            	sifend = intent.getStringExtra("ifend");
			            	// "end" cancels the repeating alarm through sender2 and adds an
			            	// arrival line to tv_title; any other value stores the reported
			            	// coordinates, time and texts in fields.
			            	if(sifend.equals("end")){
			            		am2.cancel(sender2); 
			            		tv_title.setText(tv_title.getText().toString()+'\r'+'\n'+"<亲，我到站了。>");
	        					Toast.makeText(getApplicationContext(), "亲，我到站了。", Toast.LENGTH_SHORT).show();
			            	}
			            	else{
			            		
			            		 slaa =  intent.getStringExtra("lao"); 
			   		             sloo =  intent.getStringExtra("loo"); 
			     		             String locationadd = intent.getStringExtra("locationadd");				    	       
			    		             sdt = intent.getStringExtra("sdt");
			    		             sr =  intent.getStringExtra("sr");
			    		             sreturn = intent.getStringExtra("sreturn");
			             	}
			        	}
			        }
			    }
			   /**
			    * Receives the routine picture bitmap but does nothing with it.
			    */
			   class PicHandler extends Handler{
		  			  
		  		    @Override
		  		    public void handleMessage(Message msg)
		  			{
		   						
		   			}
		  	}
			   public String sroutinejj;
				public String sgetnicheng;
				public String sjkid;
				public PendingIntent sender2;
			
			 /**
			  * Fetches the picture named by sjkid and posts it, possibly null, to pic_hdl with
			  * what = 0.
			  */
			 class LoadPicThread extends Thread{  
				  
			       @Override    
			       public void run(){  
			       	String afterURL;
			       	afterURL = "http://smsservice.example/SmsWebService/images/"+sjkid+".jpg";
			           Bitmap img = getUrlImage(afterURL);  
			           
			           Message msg = pic_hdl.obtainMessage();  
			           msg.what=0;  
			           msg.obj=img;  
			           pic_hdl.sendMessage(msg);  
			       } 
			 }
			
			  public Handler pic_hdl;

			 /**
			  * Fetches the user's own picture by user id and posts it, possibly null, to
			  * pic_hdl_me.
			  */
			 class LoadPicThread_me extends Thread{  
				  
			       @Override    
			       public void run(){  
			       	String afterURL;
			       	afterURL = "http://smsservice.example/SmsWebService/images/"+suserid+".jpg";
			           Bitmap img = getUrlImage(afterURL);  
			           
			           Message msg = pic_hdl_me.obtainMessage();  
			           msg.what=0;  
			           msg.obj=img;  
			           pic_hdl_me.sendMessage(msg);  
			       } 
			 }

			 /**
			  * A null bitmap clears the head image and is not saved. In every case the handler
			  * then starts the new-message poll, chaining the first poll onto the picture load.
			  */
			 class PicHandler_me extends Handler{

				 @Override
				 public void handleMessage(Message msg)
				 {
					 Bitmap myimg = (Bitmap) msg.obj;
					 mMeHeadPic.setImageBitmap(myimg);
					 if (myimg != null) {
						 saveBitmap(myimg, "myheadpic.jpg");
					 }
					 Thread getdataThread_newmes = new Thread(new GetDataNetWorkHandler_newmes());
					 getdataThread_newmes.start();
				 }
			 }

			 /**
			  * Shows a short "pic" toast when run.
			  */
			 class ShowHeadpic extends Thread{

				 @Override
				 public void run(){
					 Toast.makeText(PALMainActivity.this, "pic", Toast.LENGTH_LONG).show();
				 }
			 }
			
			
			 /**
			  * Posts the routine id held in PalData and ignores the reply; every failure is only
			  * printed.
			  */
			 public  Runnable runa_writestop = new Runnable(){
		    	public void run(){
		    		String url = "http://webservice.example/WebService/updatestop.asmx/UpdateStop";
					
					HttpPost request = new HttpPost(url);
					
					// 把参数放到NameValuePair集合中
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("sroutineid", PalData.getRoutineid()));				
					
					try {
						// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
						try {
							new DefaultHttpClient().execute(request);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		    	}
		    };
		    
		    
			/**
			 * 保存图片到服务器
			 */
			public class GetDataNetWorkHandler_pic implements Runnable {
				public void run() {
					try {
						String url = "http://smsservice.example/SmsWebService/Xmkx_receive_pics.asmx/receivepics";
						HttpPost request = new HttpPost(url);

						// 把参数放到NameValuePair集合中
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("ImagefileName", suserid));
						params.add(new BasicNameValuePair("image", uploadBuffer));
					
						// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

						HttpResponse response = new DefaultHttpClient().execute(request);
						if (response.getStatusLine().getStatusCode() == 200) {
							String sreturn = EntityUtils.toString(response.getEntity());																
						
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("sreturn", sreturn);
							message.setData(bundle);
							GetDataHandler_pic.sendMessage(message);
							
						} else {
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("sreturn", null);
							message.setData(bundle);
							GetDataHandler_pic.sendMessage(message);
						}

					} catch (Exception e) {
					e.printStackTrace();
					GetDataHandler_pic.sendEmptyMessage(0);
				}
			}
		}
		 /**
		  * Only closes the upload dialog; the reply is parsed but not checked.
		  */
		 Handler GetDataHandler_pic = new Handler() {
		    	@SuppressLint("HandlerLeak")
		    	public void handleMessage(android.os.Message msg) {
		    		sreturn = msg.getData().getString("sreturn");
		    		sreturn = GetXmlValue(sreturn);
		    		pd_savepic.dismiss();
		    	
		           }
		    	};		
		   public String stuijianma;
		   public ImageView img_tijiao_gray;
		   public ImageView img_tijiao;
		   public ImageView img_shen;
		   public ImageView img_bianji;

		   public ImageView Img_ck_dx;
		   public ImageView Img_ck_dx_check;
		   public ImageView Img_ck_mx;
		   public ImageView Img_ck_mx_check;
		   public ImageView Img_ck_qx;
		   public ImageView Img_ck_qx_check;

		   /**
		    * Reply "0" closes the dialog silently; any other value, including "orignal", is shown
		    * in a toast before the dialog closes.
		    */
		   Handler GetDataHandler_tuijian = new Handler() {
		    	@SuppressLint("HandlerLeak")
		    	public void handleMessage(android.os.Message msg) {
		    		sreturn = msg.getData().getString("sreturn");
		    		sreturn = GetXmlValue(sreturn);
		   		 if(sreturn.equals("0")){
		   			    pd_tuijian.dismiss();
					   
		   		 }else{
		    		Toast.makeText(PALMainActivity.this, "提交推荐码遇到了问题啦！"+sreturn, Toast.LENGTH_LONG).show();
		    		pd_tuijian.dismiss();
		    	}
		           }
		    	};
		    	
		    	/**
				 * 提交推荐码
				 */
				public class  GetDataNetWorkHandler_tuijian implements Runnable {
					public void run() {
						try {
							String url = "http://webservice.example/WebService/pal_insert_tuijianinfo.asmx/insert_tuijianinfo";
							HttpPost request = new HttpPost(url);

							// 把参数放到NameValuePair集合中
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid", suserid));
							params.add(new BasicNameValuePair("tuijianma", stuijianma));	
						
							// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
							request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

							HttpResponse response = new DefaultHttpClient().execute(request);
							if (response.getStatusLine().getStatusCode() == 200) {
								String sreturn = EntityUtils.toString(response.getEntity());																
							
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", sreturn);
								message.setData(bundle);
								GetDataHandler_tuijian.sendMessage(message);
								
							} else {
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", null);
								message.setData(bundle);
								GetDataHandler_tuijian.sendMessage(message);
							}

						} catch (Exception e) {
						e.printStackTrace();
						GetDataHandler_tuijian.sendEmptyMessage(0);
					}
				}
			}
		   
		   
    	/**
    	 * On "0" the editor is unlocked but bshen stays true, so shen does nothing until bianji
    	 * runs; the send is then logged as a group send. "1003" means a low balance. The dialog is
    	 * dismissed in every case.
    	 */
    	Handler GetDataHandler_SendInfo_Qz = new Handler() {
	    	@SuppressLint("HandlerLeak")
	    	public void handleMessage(android.os.Message msg) {
	    		sreturn = msg.getData().getString("sreturn");
	    		sreturn = GetXmlValue(sreturn);
	    	
	    		if(sreturn.equals("0")){
	    			et_neirong.setEnabled(true);
	                img_tijiao.setVisibility(View.GONE);
	                img_tijiao_gray.setVisibility(View.VISIBLE);
	                txtview.setTextColor(getResources().getColor(R.color.gray));
		    		img_bianji.setVisibility(View.GONE);
		    		img_shen.setVisibility(View.VISIBLE);
		    		bshen=true;
		    		Toast.makeText(PALMainActivity.this, "亲,企信组发提交发送成功。", Toast.LENGTH_LONG).show();
		     	    sinfotype="企信组发";
	    		    Thread getdataThread_write_sendrecords = new Thread(new GetDataNetWorkHandler_write_Sendrecords());
		     	    getdataThread_write_sendrecords.start();  
	    		}
	    		else  if(sreturn.equals("1003")){
	    			Toast.makeText(PALMainActivity.this, "余额不足，请充值。", Toast.LENGTH_LONG).show();
	    		}
	    		else {
	    		     Toast.makeText(PALMainActivity.this, "服务器繁忙，请稍后重新操作.", Toast.LENGTH_LONG).show();  
	    		}  
	    		pd.dismiss();
	           }
	    	};
	    	public String sinfotype;
    	/**
    	 * On "0" the progress dialog stays open until the record-writing handler closes it; on
    	 * other replies it is closed here.
    	 */
    	Handler GetDataHandler_SendInfo = new Handler() {
	    	@SuppressLint("HandlerLeak")
	    	public void handleMessage(android.os.Message msg) {
	    		sreturn = msg.getData().getString("sreturn");
	    		sreturn = GetXmlValue(sreturn);
	    		if(sreturn.equals("0")){
		    		    sinfotype="企信";
		    		    Thread getdataThread_write_sendrecords = new Thread(new GetDataNetWorkHandler_write_Sendrecords());
			     	    getdataThread_write_sendrecords.start();              		
	    		}
	    		else  if(sreturn.equals("1003")){
	    			pd.dismiss();
	    			Toast.makeText(PALMainActivity.this, "余额不足，请充值。", Toast.LENGTH_LONG).show();
	    		}
	    		else {
	    			pd.dismiss();
	    		     Toast.makeText(PALMainActivity.this, "服务器繁忙，请稍后重新操作.", Toast.LENGTH_LONG).show();  
	    		}  
	    	}
	    	};
			    /**
			     * Posts the trimmed numbers and content with the unit id and signature; an
			     * exception sends an empty message, which is read as a failure.
			     */
			    public class  GetDataNetWorkHandler_SendInfo implements Runnable {
					public void run() {
						try {
							String url = "http://smsservice.example/SmsWebService/SendInfo.asmx/sendinfo";
							HttpPost request = new HttpPost(url);

							// 把参数放到NameValuePair集合中
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid", suserid));
							params.add(new BasicNameValuePair("webormob","mob"));
							params.add(new BasicNameValuePair("phonenumbers", et_phonenumber.getText().toString().trim()));								
							params.add(new BasicNameValuePair("content", et_neirong.getText().toString().trim()));	
						    params.add(new BasicNameValuePair("dwid", sdwid));
						    params.add(new BasicNameValuePair("qianming", sxuniname));
							// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
							request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

							HttpResponse response = new DefaultHttpClient().execute(request);
							if (response.getStatusLine().getStatusCode() == 200) {
								String sreturn = EntityUtils.toString(response.getEntity());																
							
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", sreturn);
								message.setData(bundle);
								GetDataHandler_SendInfo.sendMessage(message);
								
							} else {
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", null);
								message.setData(bundle);
								GetDataHandler_SendInfo.sendMessage(message);
							}

						} catch (Exception e) {
						e.printStackTrace();
						GetDataHandler_SendInfo.sendEmptyMessage(0);
					}
				}
			}
			
		    
			
			     public String sdwid;
			    /**
			     * groupid carries the ids from the group picker, not the text shown in the field.
			     */
			    public class  GetDataNetWorkHandler_SendInfo_Qz implements Runnable {
					public void run() {
						try {
							String url = "http://smsservice.example/SmsWebService/SendSmsByGroup.asmx/sendsmsbygroup";

							HttpPost request = new HttpPost(url);

							// 把参数放到NameValuePair集合中
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid", suserid));
						    params.add(new BasicNameValuePair("groupid", s_phonenumbers));
							params.add(new BasicNameValuePair("content", et_neirong.getText().toString().trim()));	
							params.add(new BasicNameValuePair("dwid", sdwid));
							params.add(new BasicNameValuePair("qianming", sxuniname));
							// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
							request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

							HttpResponse response = new DefaultHttpClient().execute(request);
							if (response.getStatusLine().getStatusCode() == 200) {
								String sreturn = EntityUtils.toString(response.getEntity());																
							
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", sreturn);
								message.setData(bundle);
								GetDataHandler_SendInfo_Qz.sendMessage(message);
								
							} else {
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", null);
								message.setData(bundle);
								GetDataHandler_SendInfo_Qz.sendMessage(message);
							}

						} catch (Exception e) {
						e.printStackTrace();
						GetDataHandler_SendInfo_Qz.sendEmptyMessage(0);
					}
				}
			}
			
			
			/**
			 * The message text gets the nickname appended in 【】: "hello" with nickname "Nick"
			 * becomes "hello【Nick】"; the recipients are the field's trimmed text.
			 */
			public class  GetDataNetWorkHandler_write_message implements Runnable {
				public void run() {
					try {
						String url = "http://webservice.example/WebService/writemessage_xmkx.asmx/writemessage";
						HttpPost request = new HttpPost(url);
						
						// 把参数放到NameValuePair集合中
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("staskidm", "MXMOB"));
						params.add(new BasicNameValuePair("userid_from", suserid));
						params.add(new BasicNameValuePair("userid_to", et_phonenumber.getText().toString().trim()));
						String smestemp=smes;
						smestemp=smestemp+"【"+ snicheng+"】";
						params.add(new BasicNameValuePair("message", smestemp));		
						params.add(new BasicNameValuePair("messagetype", "手机美信"));
						params.add(new BasicNameValuePair("nicheng", snicheng));
						
						// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
						request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

						HttpResponse response = new DefaultHttpClient().execute(request);
						if (response.getStatusLine().getStatusCode() == 200) {
							String sreturn = EntityUtils.toString(response.getEntity());																
						
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("sreturn", sreturn);
							message.setData(bundle);
							GetDataHandler_write_message.sendMessage(message);
							
						} else {
							
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("sreturn", null);
							message.setData(bundle);
							GetDataHandler_write_message.sendMessage(message);
						}

					} catch (Exception e) {
					
					e.printStackTrace();
					GetDataHandler_write_message.sendEmptyMessage(0);
				}
			}
		}

	     
	 
	 static ByteArrayOutputStream  baos = null;
	 /**
	     * 处理发送status
	     */
    Handler GetDataHandler_write_message = new Handler() {
    	@SuppressLint("HandlerLeak")
    	public void handleMessage(android.os.Message msg) {
    		sreturn = msg.getData().getString("sreturn");
    		sreturn = GetXmlValue(sreturn);
    		if(sreturn.equals("0")){
	    		    sinfotype="美信";
	    		    Thread getdataThread_write_sendrecords = new Thread(new GetDataNetWorkHandler_write_Sendrecords());
		     	    getdataThread_write_sendrecords.start();              		
    		}
    		else {
   		     Toast.makeText(PALMainActivity.this, "服务器繁忙，请稍后重新操作.", Toast.LENGTH_LONG).show();
   		     pd.dismiss();
   		   }
    		   
           }
    	};	     
            
            /**
			    * 手机号码及发送内容写入云
			    */
			    public class  GetDataNetWorkHandler_write_Sendrecords implements Runnable {
					public void run() {
						try {
							String url = "http://smsservice.example/SmsWebService/WriteMobSendRecords.asmx/writemobsendrecords";
							HttpPost request = new HttpPost(url);

							// 把参数放到NameValuePair集合中
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("suserid", suserid));
							params.add(new BasicNameValuePair("smessage", smes));
							params.add(new BasicNameValuePair("sphonenumbers", et_phonenumber.getText().toString().trim()));
							params.add(new BasicNameValuePair("sinfotype", sinfotype));
							params.add(new BasicNameValuePair("sqianming", snicheng));
							params.add(new BasicNameValuePair("stiaoshu",String.valueOf(ialltiaoshu)));
							// 把NameValuePair集合传给UrlEncodedFormEntity类来自动编码
							request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

							HttpResponse response = new DefaultHttpClient().execute(request);
							if (response.getStatusLine().getStatusCode() == 200) {
								String sreturn = EntityUtils.toString(response.getEntity());																
							
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", sreturn);
								message.setData(bundle);
								GetDataHandler_write_Sendrecords.sendMessage(message);
								
							} else {
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", null);
								message.setData(bundle);
								GetDataHandler_write_Sendrecords.sendMessage(message);
							}

						} catch (Exception e) {
						e.printStackTrace();
						GetDataHandler_write_Sendrecords.sendEmptyMessage(0);
					}
				}
			}
	     
	 
	 /**
	  * On success the editor returns to the unreviewed, editable state with bshen cleared; either
	  * way the progress dialog closes.
	  */
	 Handler GetDataHandler_write_Sendrecords = new Handler() {
    	@SuppressLint("HandlerLeak")
    	public void handleMessage(android.os.Message msg) {
    		sreturn = msg.getData().getString("sreturn");
    		sreturn = GetXmlValue(sreturn);
    			
    		if(sreturn.equals("0")){
	    		 Toast.makeText(PALMainActivity.this, "发送成功.", Toast.LENGTH_LONG).show();
	    		 pd.dismiss();
	    		 et_neirong.setEnabled(true);
	             img_tijiao.setVisibility(View.GONE);
	             img_tijiao_gray.setVisibility(View.VISIBLE);
	             txtview.setTextColor(getResources().getColor(R.color.gray));
	    		 img_bianji.setVisibility(View.GONE);
	    		 img_shen.setVisibility(View.VISIBLE);
	    		 bshen=false;
    		   }  
    		else  {
    		     Toast.makeText(PALMainActivity.this, "服务器繁忙，请稍后重新操作.", Toast.LENGTH_LONG).show();
    		     pd.dismiss();
    		   }   
           }
    	};

			    /**
			     * Polls new-message data for the user; an exception sends nothing, so the screen
			     * keeps its last values.
			     */
			    public class  GetDataNetWorkHandler_newmes implements Runnable {
					public void run() {
						try {
							String url = "http://webservice.example/WebService/findnewmes_xmkx.asmx/findnewmes";
							HttpPost request = new HttpPost(url);

							// 把参数放到NameValuePair集合中
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("userid", suserid));
							request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

							HttpResponse response = new DefaultHttpClient().execute(request);
							if (response.getStatusLine().getStatusCode() == 200) {
								String sreturn = EntityUtils.toString(response.getEntity());

								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", sreturn);
								message.setData(bundle);
								GetDataHandler_newmes.sendMessage(message);

							} else {
								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("sreturn", null);
								message.setData(bundle);
								GetDataHandler_newmes.sendMessage(message);
							}

						} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

	 /**
	  * Expects "count;balance;state;units"; replies with fewer than four fields, such as
	  * "orignal", are ignored. A count above 0 shows both badges and the notification; 0 hides
	  * them and cancels notifications.
	  */
	 Handler GetDataHandler_newmes = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		sreturn = msg.getData().getString("sreturn");
    		sreturn = GetXmlValue(sreturn);
    		String[] items = sreturn.split(";");
    		if (items.length < 4) return; // 不是四项的答复（请求失败或出错文字）
    		smessagecount = items[0].toString();
    		if (Integer.parseInt(smessagecount) > 0) {
    			fl_showmessage.setVisibility(View.VISIBLE);
    			tv_tip.setText(smessagecount);
    			fl_newmessage.setVisibility(View.VISIBLE);
    			tv_newmessage.setText(smessagecount);
    			PALshowNotification(true);
    		} else {
    			fl_showmessage.setVisibility(View.INVISIBLE);
    			fl_newmessage.setVisibility(View.INVISIBLE);
    			PALshowNotification(false);
    		}
    		s_get_yue = items[1].toString();
    		PalData.SET_YUE(s_get_yue);
    		sstate = items[2].toString();
    		sdqts = items[3].toString();
    		tv_jine.setText(sdqts);
    		// 余额不低于15时状态置为0，低于15时置为2
    		if (!sstate.trim().equals("1")) {
    			if (Double.valueOf(items[1].toString()) >= 15) {
    				SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
    				SharedPreferences.Editor editor = sharedPreferences.edit();
    				editor.putString("state", "0");
    				sstate = "0";
    				editor.commit();
    			} else if (Double.valueOf(items[1].toString()) < 15) {
    				SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
    				SharedPreferences.Editor editor = sharedPreferences.edit();
    				editor.putString("state", "2");
    				sstate = "2";
    				editor.commit();
    			}
    		}
           }
    	};
		   
  		/**
		 * 获取系统中的联系人信息(电话本)
		 */
		public static ArrayList<ContactMember> getContact(Context context){
			ArrayList<ContactMember> listMembers = new ArrayList<ContactMember>();
				try{
						Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;  
					
						Cursor cs = context.getContentResolver().query(uri, 
								new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, SORT_KEY_PRIMARY, 
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID, 
								ContactsContract.CommonDataKinds.Phone.NUMBER }, 
								null, 
								null, 
								SORT_KEY_PRIMARY);
						if(cs.moveToFirst()){
							do{
								ContactMember contact = new ContactMember();
								String   contact_phone = cs.getString(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								String   name = cs.getString(0); 
								String sortKey = getSortKey(cs.getString(1));
								int contact_id = cs.getInt(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
								
								contact.contact_name = name;
								contact.sortKey = sortKey;
								contact.contact_phone = contact_phone;
								contact.contact_id =contact_id;
								if(name!=null){
		 							     listMembers.add(contact);
								   }
								}			
								while(cs.moveToNext());
							}
						
				}catch(Exception e){
						e.printStackTrace();
								
				}
			return listMembers;
		}
		public static final String SORT_KEY_PRIMARY = "sort_key";
		/**
		 * The first character, upper-cased, if it is A to Z, otherwise "#": "zoe" gives "Z" and
		 * "1abc" gives "#". The input must not be empty.
		 */
		public static String getSortKey(String sortKeyString){
				String key = sortKeyString.substring(0, 1).toUpperCase();
				if (key.matches("[A-Z]")) {
					return key;
				}
				return "#";
		 }
			
			/**
			 * false cancels all of this app's notifications. true posts under id 0, so repeated
			 * calls replace one entry; the random request code keeps each PendingIntent separate.
			 */
			public void PALshowNotification(Boolean bl){
				CharSequence contentTitle;
				CharSequence contentText;
				PALnotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
			    // 创建一个Notification对象  
				int icon = R.drawable.mxtmnotification;//通知栏图标  
			    CharSequence tickerText ="美信"; //通知栏Ticker  
			    long when = System.currentTimeMillis();
			    Notification notification = new Notification(icon, tickerText, when);  
			    if(!bl){
			    	PALnotificationManager.cancelAll(); 
			    	}	
			    else{ 	
			    	 notification.flags |= Notification.FLAG_ONGOING_EVENT;
			    	 notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			    	 notification.defaults = Notification.DEFAULT_LIGHTS;
			    	 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			    	 notification.defaults = Notification.DEFAULT_SOUND;
	                contentTitle = "美信";//通知栏标题  
			        contentText = "新美信";//通知栏内容  
			        Intent notificationIntent = new Intent(this, DealMessage.class); //点击该通知后要跳转的Activity  
			        Random ran = new Random();
			        int de = ran.nextInt();
			        PendingIntent contentItent = PendingIntent.getActivity(this,de, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);  
			        notification.contentIntent = contentItent; // setLatestEventInfo 已从 SDK 移除
			        notification.extras.putCharSequence(Notification.EXTRA_TITLE, contentTitle);
			        notification.extras.putCharSequence(Notification.EXTRA_TEXT, contentText);  
			        PALnotificationManager.notify(0, notification);  
			          }
			    }
		
		
		public NotificationManager PALnotificationManager;
		   
		public PendingIntent sender;
		
		/**
		 * Closes pd on any message.
		 */
		Handler handler = new Handler(){
			 @Override
			        public void handleMessage(Message msg) {
					 pd.dismiss();
			       }
		};

		/**
		 * Reports level*100/scale as a percentage: level 45 with scale 50 gives 90%; scale
		 * defaults to 100 when absent.
		 */
		public BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					int level = intent.getIntExtra("level", 0);
					int scale = intent.getIntExtra("scale", 100);
					tvpower.setText("Batttey level:" + String.valueOf(level * 100 / scale) + "%");
				}
			}
		};
				
				public void Exit(View v){
					Intent intent = new Intent();
					   intent.setClass(PALMainActivity.this, ExitActivity.class);
					   startActivity(intent);
				}
}
