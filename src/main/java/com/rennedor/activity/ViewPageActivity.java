/*
 * Runs a full-screen three-page ViewPager: a media picker, a live camera preview drawn on an
 * MLGLSurfaceView and fed by StreamSelf and DataEngine, and a settings page that sends CmdSocket
 * commands. One shared click listener handles every button by view id. A Handler receives numbered
 * messages from CmdSocket, StreamSelf, the recording timer and the USB callbacks, and updates the
 * UI from them. The preview size and rotation are saved in SharedPreferences so the next onCreate
 * can restore them. onResume starts the stream and both key threads, onStop stops them, and
 * onDestroy releases the stream, the USB link and the timer.
 */
package com.rennedor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.molink.john.scopecam.R;
import com.rennedor.AOADevice.DataEngine;
import com.rennedor.AOADevice.OnUsbRead;
import com.rennedor.config.Apps;
import com.rennedor.config.SwitchConfig;
import com.rennedor.images.PopupResolution;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.nativelibs.StreamSelf;
import com.rennedor.opengl.MLGLRenderer;
import com.rennedor.opengl.MLGLSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnUsbRead so that the DataEngine built in InitView can hand resolution packets and
 * remote key codes back to this activity, which turns them into handler messages.
 */
public class ViewPageActivity extends BaseActivity implements
		OnUsbRead {

private  ImageView tv_item_one;
	private  ImageView tv_item_two;
	private  ImageView tv_item_three;
	private ViewPager myViewPager;
	/**
	 * The three inflated pages in pager order: 0 is the picker, 1 is the live preview and 2 is
	 * settings. The adapter indexes this list directly by position.
	 */
	private List<View> viewList = new ArrayList<View>();
	private RelativeLayout iv_picture;// 图片
	private RelativeLayout iv_video;// 视频
	private RelativeLayout iv_pdf;// PDF
	private static final int PERMISSON_REQUESTCODE = 0;

	private static final String TAG = "SettingActivity";
	private ImageView iv_main_iamge;
	/**
	 * Backs spin_Resolution's adapter and is rebuilt on several paths. Every entry must have the
	 * form "W*H", because the resolution button splits it at the first '*'.
	 */
	private ArrayList<String> mResParams = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;
	private Spinner spin_Resolution;
	private Spinner spin_VideoFormat;
	private Button btn_Change_Name;
	private Button btn_Set_Channel;
	private LinearLayout layoutModifyChannel;
	private Button btn_Change_Password;
	private Button btn_Reboot;
	private Button btn_Clear_Password;
	private Button btn_Change_Resolution;
	private Button btn_Set_VideoFormat;
	private EditText edt_Change_Name;
	private EditText edt_Change_Password;
	private EditText edt_Change_Channel;
	/**
	 * Set to true only by a successful resolution change on the non-Series5 path. Nothing in this
	 * class resets it.
	 */
	public static boolean hasSetResolution = false;


	private Button btn_Jump_Setting;
	private Button iv_setlanguage;
	private TextView mLang;


	private ImageView iv_Return;
	/**
	 * A single command object reused by every settings button. Each click overwrites cmdType and
	 * its own fields, so fields set by earlier commands stay in place. It is built at construction
	 * time, so Apps.cmdSocket must already exist then. initSpinner swaps in a fresh instance.
	 */
	private CmdSocket.CmdParams mCmdParams = Apps.cmdSocket.new CmdParams();
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	/**
	 * Becomes true once message 35 delivers a non-empty resolution list. initSpinner's delayed
	 * retry checks it to decide whether to ask again.
	 */
	private  boolean hasGerResolution = false;
	private ImageView iv_Main_Setting;
	private ImageView iv_Main_TakePhoto;
	private ImageView iv_Main_TakeVideo;
	private ImageView iv_Main_Playback;
	private ImageView iv_Main_Rotate;
	private TextView txt_Main_RecordTime;
	private StreamSelf mStreamSelf;
	private LinearLayout layout_Left_Menubar;
	private MLGLSurfaceView glSurfaceView;
	private DataEngine mDataEngine;
	private Toast toast;
	private LinearLayout high_temperature_layout;
	private PopupWindow pWindow;
	private long version;

	/**
	 * Signed angle chosen by the rotate button (90 is stored as -270). Static, and reset to 0 in
	 * onStop.
	 */
	public static int degree =0;
	private boolean isStopGetHead = false;

	/**
	 * Last width and height parsed from the resolution spinner. Message 33 copies them into
	 * StreamSelf, so they must be set before the device's reply arrives.
	 */
	private int width=0;
	private  int height =0;
	private   boolean isCreated = false;
	/**
	 * Zoom step from 0 to 4. Messages 23 to 25 keep the scale at 1 + 0.5 × step, for example step
	 * 2 gives scale 2.0, and zoomx holds the toast label.
	 */
	private int zoom=0;
	private String zoomx ="Zoom 0";
	private float scalex =1f;
	private  float scaley=1f;

	private Timer showTimer;
	private ShowTimerTask showTimerTask;
	/**
	 * recTime counts recorded seconds. second holds the last wall-clock second that setTime saw,
	 * so that each second is counted once.
	 */
	private int recTime;
	private int second;
	public static boolean mirrored =false;
	private ImageView iv_Main_Background;
	/**
	 * Half-period in milliseconds of the warning blink: the layout is visible for 500 ms and
	 * hidden for 500 ms.
	 */
	private int mSecond =500;
	private int screenWidth, screenHeight;
	private TextView txt_Main_FPS;
	private ImageView iv_Main_PDF;
	private PopupResolution mPopupResolution;
	private Intent intent;
	private SwitchConfig mSwitchConfig;
	/**
	 * Used only by the two blink runnables, so removeCallbacks on it cannot cancel anything else.
	 */
	final Handler mViewHandler = new Handler();
	/**
	 * The title and full-screen flags are set before super.onCreate and setContentView, because
	 * Android accepts window features only before content is added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpage);
		Log.e("ViewPageActivity","OnCreate");
		// The manifest's dangerous permissions are asked for in one request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO }, PERMISSON_REQUESTCODE);
		}
		//设置屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Screen size captured once, in the orientation the activity was created in. The rotate
		// button, onConfigurationChanged and the saved-size defaults all scale from these values.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.d(TAG,screenWidth+"*****"+screenHeight);
		preferences = getSharedPreferences("lang", MODE_PRIVATE);
		editor = preferences.edit();
		mSwitchConfig = new SwitchConfig(this);
		isCreated = true;
		// Timer on which startShowTimer schedules recording ticks. It is cancelled in onDestroy.
		showTimer = new Timer();
		// Routes CmdSocket's replies, such as the resolution list (35) and the name (37), into
		// this activity's handler.
		Apps.cmdSocket.setHandler(handler);
		// InitView assigns the tab views, so it has to run before the listeners below are
		// attached.
		InitView();
		tv_item_one.setOnClickListener(onClickListener);
		tv_item_two.setOnClickListener(onClickListener);
		tv_item_three.setOnClickListener(onClickListener);

	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	/**
	 * Inflates the three pages, wires their views, builds the stream pipeline, restores the saved
	 * preview size and angle, and then installs the pager on the preview page.
	 */
	private void InitView() {

		tv_item_one = (ImageView) findViewById(R.id.tv_item_one);
		tv_item_two = (ImageView) findViewById(R.id.tv_item_two);
		tv_item_three = (ImageView) findViewById(R.id.tv_item_three);
		myViewPager = (ViewPager) findViewById(R.id.myViewPager);

		// 定义View
		View view1 = getLayoutInflater().inflate(R.layout.activity_select, null);
		// The pages are inflated without a parent. The pager adapter attaches them later, one at a
		// time.
		View view2 = getLayoutInflater().inflate(R.layout.activity_main, null);
		View view3 = getLayoutInflater().inflate(R.layout.activity_setting, null);



		iv_picture = (RelativeLayout) view1.findViewById(R.id.select_photo_layout);
		iv_video = (RelativeLayout) view1.findViewById(R.id.select_video_layuot);
		iv_pdf = (RelativeLayout) view1.findViewById(R.id.select_pdf_layuot);


		iv_picture.setOnClickListener(onClickListener);
		iv_video.setOnClickListener(onClickListener);
		iv_pdf.setOnClickListener(onClickListener);

		//设置界面

		iv_Return = (ImageView) view3.findViewById(R.id.iv_Return);
		iv_Return.setOnClickListener(onClickListener);

		btn_Change_Name = (Button) view3.findViewById(R.id.btn_Change_Name);
		btn_Change_Name.setOnClickListener(onClickListener);
		btn_Change_Password = (Button) view3.findViewById(R.id.btn_Change_Password);

		btn_Change_Password.setOnClickListener(onClickListener);
		btn_Reboot = (Button) view3.findViewById(R.id.btn_Reboot);
		btn_Reboot.setOnClickListener(onClickListener);
		btn_Clear_Password = (Button) view3.findViewById(R.id.btn_Clear_Password);
		btn_Clear_Password.setOnClickListener(onClickListener);
		edt_Change_Name = (EditText) view3.findViewById(R.id.edt_Change_Name);
		// Prefilled with CmdSocket's default name. Message 37 replaces it when the device reports
		// its name.
		edt_Change_Name.setText(Apps.cmdSocket.getDefaultWifiName());
		edt_Change_Password = (EditText) view3.findViewById(R.id.edt_Change_Password);
		spin_Resolution = (Spinner) view3.findViewById(R.id.spin_resolution);
		spin_VideoFormat = (Spinner) view3.findViewById(R.id.spin_video_format);

		btn_Change_Resolution = (Button) view3.findViewById(R.id.btn_Change_Resolution);
		btn_Change_Resolution.setOnClickListener(onClickListener);
		btn_Set_VideoFormat = (Button) view3.findViewById(R.id.btn_set_videoformat);
		btn_Set_VideoFormat.setOnClickListener(onClickListener);




		//判断多通道
		layoutModifyChannel = (LinearLayout) view3.findViewById(R.id.layout_channel);
		edt_Change_Channel = (EditText) view3.findViewById(R.id.edt_Change_Channel);
		btn_Set_Channel = (Button) view3.findViewById(R.id.btn_Change_Channel);
		btn_Set_Channel.setOnClickListener(onClickListener);
		iv_setlanguage= (Button) view3.findViewById(R.id.iv_setlanguage);
		iv_setlanguage.setOnClickListener(onClickListener);

		// The channel row is hidden unconditionally, so the channel button is never shown.
		layoutModifyChannel.setVisibility(View.GONE);

		btn_Jump_Setting = (Button) view3.findViewById(R.id.btn_jump_setting);
		btn_Jump_Setting.setOnClickListener(onClickListener);

		glSurfaceView = (MLGLSurfaceView) view2.findViewById(R.id.glSurfaceView);
		// StreamSelf draws into glSurfaceView and posts to handler. DataEngine shares StreamSelf's
		// NativeLibs and starts at once, so USB callbacks can arrive from this point on.
		mStreamSelf = new StreamSelf(this,glSurfaceView,handler);
		mDataEngine = new DataEngine(this, mStreamSelf.getmNativeLibs());
		mDataEngine.setOnUsbRead(this);
		mDataEngine.start();
		iv_Main_Background = (ImageView) view2.findViewById(R.id.iv_main_background);
		iv_Main_TakePhoto = (ImageView) view2.findViewById(R.id.iv_Main_TakePhoto);
		iv_Main_TakePhoto.setOnClickListener(onClickListener);
		iv_Main_TakeVideo = (ImageView) view2.findViewById(R.id.iv_Main_TakeVideo);
		iv_Main_TakeVideo.setOnClickListener(onClickListener);
		iv_Main_Playback = (ImageView) view2.findViewById(R.id.iv_Main_Playback);
		iv_Main_Playback.setOnClickListener(onClickListener);
		iv_Main_Rotate = (ImageView) view2.findViewById(R.id.iv_Main_Rotate);
		iv_Main_Rotate.setOnClickListener(onClickListener);
		iv_Main_Setting = (ImageView) view2.findViewById(R.id.iv_Main_Setting);
		iv_Main_PDF = (ImageView) view2.findViewById(R.id.iv_Main_PDF);
		iv_Main_PDF.setOnClickListener(onClickListener);
		iv_Main_Setting.setOnClickListener(onClickListener);
		iv_main_iamge = (ImageView) view2.findViewById(R.id.iv_main_iamge);
		iv_main_iamge.setOnClickListener(onClickListener);
		txt_Main_RecordTime = (TextView) view2.findViewById(R.id.txt_Record_Time);
		txt_Main_FPS = (TextView) view2.findViewById(R.id.txt_FPS);
		layout_Left_Menubar = (LinearLayout) view2.findViewById(R.id.layout_Left_Menubar);
		high_temperature_layout = (LinearLayout)view2.findViewById(R.id.high_temperature_layout);

		mPopupResolution = new PopupResolution(ViewPageActivity.this, mDataEngine);

		glSurfaceView.setLayout(layout_Left_Menubar);
		// Uses the saved size or a 4:3 default based on width. With screenWidth 1080 the default
		// is 1080 × 810.
		int k = getDefaultwidth();
		int j = getDefaultheight();
		Log.e(TAG,"k"+k+"****"+j);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				k, j);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		glSurfaceView.setLayoutParams(params);

		MLGLRenderer renderer = glSurfaceView.getRenderer();
		// Applies the saved angle only when it is exactly 0, 90, 180 or 270. Any other stored
		// value leaves the renderer's own default in place.
		if(renderer!=null){
			if(getDefaultRotate()==0){
				Log.e(TAG,"0");
				renderer.setDefaultAngle(0,0,0);
			}else if(getDefaultRotate()==90){
				Log.e(TAG,"90");
				renderer.setDefaultAngle(0,0,90);
			}else if(getDefaultRotate()==180){
				Log.e(TAG,"180");
				renderer.setDefaultAngle(0,0,180);
			}else if(getDefaultRotate()==270){
				Log.e(TAG,"270");
				renderer.setDefaultAngle(0,0,270);
			}
		}

		//将要分页显示的View装入数组中
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		//设置ViewPager的适配器
		myViewPager.setAdapter(pagerAdapter);
		//设置ViewPager的滑动监听

		myViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		// Opens on the live preview page rather than on page 0.
		myViewPager.setCurrentItem(1);
		// The orientation is allowed to follow the sensor only 300 ms after setup, once the
		// initial layout has been applied.
		glSurfaceView.postDelayed(new  Runnable(){
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		},300);
	}

	/**
	 * Android calls this only for changes the manifest declares as handled; otherwise the activity
	 * is recreated and onCreate restores the saved size. Both branches reset the angle to 0.
	 * Landscape fills the parent, while portrait uses width × width*480/640, for example 720 ×
	 * 540.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			MLGLRenderer renderer = glSurfaceView.getRenderer();
			if(renderer!=null){
				renderer.setDefaultAngle(0,0,0);
			}
			Log.e(TAG,"ORIENTATION_LANDSCAPE");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			glSurfaceView.setLayoutParams(params);
		} else {
			MLGLRenderer renderer = glSurfaceView.getRenderer();
			if(renderer!=null){
				renderer.setDefaultAngle(0,0,0);
			}
			Log.e(TAG,"ORIENTATION_portrait");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					screenWidth, screenWidth*480/640);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			glSurfaceView.setLayoutParams(params);
		}

	}

	// 点击事件
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Dispatches every click by view id. The tab cases repeat the icon updates in
		// onPageSelected, because setCurrentItem also fires that listener.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.tv_item_one:
				myViewPager.setCurrentItem(0);
				tv_item_one.setImageResource(R.drawable.home_iamge_h);
				tv_item_two.setImageResource(R.drawable.homepage);
				tv_item_three.setImageResource(R.drawable.home_seting);

				break;
			case R.id.tv_item_two:
				myViewPager.setCurrentItem(1);
				tv_item_one.setImageResource(R.drawable.home_gallery);
				tv_item_two.setImageResource(R.drawable.homepage_h);
				tv_item_three.setImageResource(R.drawable.home_seting);

				break;
			case R.id.tv_item_three:
				myViewPager.setCurrentItem(2);
				tv_item_one.setImageResource(R.drawable.home_gallery);
				tv_item_two.setImageResource(R.drawable.homepage);
				tv_item_three.setImageResource(R.drawable.home_seting_h);
				// The list is rebuilt only while USB is connected: the stored string comes first,
				// then four fixed sizes, so the stored size can appear twice.
				if(mDataEngine.getUsbConnected()){
					mResParams.clear();
					String str = SwitchConfig.readResolutionStr1(getApplicationContext());
					mResParams.add(str);
					mResParams.add("640*480");
					mResParams.add("1280*720");
					mResParams.add("1920*1080");
					mResParams.add("1600*1200");
					mAdapter = new ArrayAdapter<String>(ViewPageActivity.this, android.R.layout.simple_spinner_item, mResParams);
					mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_Resolution.setAdapter(mAdapter);

				}
				break;
			//照片
			case R.id.select_photo_layout:
				// MediaType is 1, 2 or 3 for the photo, video and PDF tiles. All three open
				// PlaybackActivity.
				intent = new Intent();
				intent.setClass(ViewPageActivity.this, PlaybackActivity.class);
				intent.putExtra("MediaType", 1);
				startActivity(intent);
				break;

			//视频
			case R.id.select_video_layuot:
				intent = new Intent();
				intent.setClass(ViewPageActivity.this, PlaybackActivity.class);
				intent.putExtra("MediaType", 2);
				startActivity(intent);
				break;

			//PDF
			case R.id.select_pdf_layuot:
				intent = new Intent();
				intent.setClass(ViewPageActivity.this, PlaybackActivity.class);
				intent.putExtra("MediaType", 3);
				startActivity(intent);
				break;

			case R.id.iv_Return:
				break;
			case R.id.iv_setlanguage:
				// Opens the language screen in a new task and finishes this activity, so the
				// preview is rebuilt on return.
				Intent intent = new Intent();
				intent.setClass(ViewPageActivity.this, LangugaeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_Change_Name:
				String name = edt_Change_Name.getText().toString();
				// An empty name shows a dialog instead of being sent. A non-empty name goes out
				// with cmdType 1.
				if (name.length() > 0) {
					mCmdParams.cmdType = 1;
					mCmdParams.wifiName = name;
					Apps.cmdSocket.sendCommand(mCmdParams);
				} else {
					WIFI_Dialog(getString(R.string.str_set_namenull));
				}
				break;
			case R.id.btn_Change_Channel:
				String str = edt_Change_Channel.getText().toString();
				if (str!=null&&str.length() > 0) {
					// A toast appears only when the native call returns a positive value; zero or
					// a negative result shows nothing.
					if(NativeLibs.nativeCmdSetChannel(Integer.valueOf(str))>0){
						Toast.makeText(ViewPageActivity.this, "Set channel ok.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ViewPageActivity.this, "Wrong channel!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_Change_Password:
				String password = edt_Change_Password.getText().toString();
				// Passwords shorter than 8 characters are rejected with a dialog before any
				// command is sent.
				if (password.length() >= 8) {
					mCmdParams.cmdType = 2;
					mCmdParams.wifiPass = password;
					Apps.cmdSocket.sendCommand(mCmdParams);
				} else {
					WIFI_Dialog(getString(R.string.str_set_lessthaneight));
				}
				break;
			// Reboot and clear-password send only cmdType 4 or 3, while the other fields keep
			// whatever earlier commands left in them.
			case R.id.btn_Reboot:
				mCmdParams.cmdType = 4;
				Apps.cmdSocket.sendCommand(mCmdParams);
				break;
			case R.id.btn_Clear_Password:
				mCmdParams.cmdType = 3;
				Apps.cmdSocket.sendCommand(mCmdParams);
				break;
			case R.id.btn_Change_Resolution:
				int position = spin_Resolution.getSelectedItemPosition();
				String res = spin_Resolution.getItemAtPosition(position).toString();
				// Splits at the first '*': "1280*720" gives width 1280 and height 720.
				int index = res.indexOf("*");
				width = Integer.parseInt(res.substring(0, index));
				height = Integer.parseInt(res.substring(index + 1, res.length()));
				Log.d(TAG,position+"  "+width+" "+height);
				// The Series5 path sends cmdType 8, and the result comes back later as message 33
				// or 34. The other path only stores the string, when StreamSelf.mVideoFormat is
				// positive, and pauses the UI thread for 300 ms before confirming.
				if(Apps.mIsSeries5){
					if ((width > 0 && height > 0)) {
						mCmdParams.cmdType = 8;
						mCmdParams.width = width;
						mCmdParams.height = height;
						Apps.cmdSocket.sendCommand(mCmdParams);
						SwitchConfig.writeResolution(ViewPageActivity.this, res);
					} else {
						WIFI_Dialog(getString(R.string.str_set_wrongres));
					}
				}else{
					if (StreamSelf.mVideoFormat > 0) {
						SwitchConfig.writeResolution1(ViewPageActivity.this, res);
						SystemClock.sleep(300);
						WIFI_Dialog(getString(R.string.str_set_setok));
						hasSetResolution = true;
					} else {
						WIFI_Dialog(getString(R.string.str_set_setfail));
					}
				}

				break;
		case R.id.btn_set_videoformat:
			// Spinner position 0 sends video_format 1 and any other position sends 4. Message 36
			// maps a reported 4 back to position 1.
			mCmdParams.cmdType = 4097;
			if( spin_VideoFormat.getSelectedItemPosition()==0){
				mCmdParams.video_format = 1;
			}else{
				mCmdParams.video_format = 4;
			}
			Apps.cmdSocket.sendCommand(mCmdParams);
			break;

			case R.id.iv_Main_TakePhoto:
				if (!Apps.mIsSeries5) {
					// Turns the stored resolution into a capture size: 720 gives 1280×720, 1200
					// gives 1600×1200, 1080 gives 1920×1080, and any other value gives 640×480.
					// The size is written into StreamSelf's statics before takePhoto reads them.
					int resolution = SwitchConfig.readResolution1(ViewPageActivity.this);
					int photoWidth;
					int photoHeight;
					if (resolution == 720) {
						photoWidth = 1280;
						photoHeight = 720;
					} else if (resolution == 1200) {
						photoWidth = 1600;
						photoHeight = 1200;
					} else if (resolution == 1080) {
						photoWidth = 1920;
						photoHeight = 1080;
					} else {
						photoWidth = 640;
						photoHeight = 480;
					}
					StreamSelf.mVideoWidth = photoWidth;
					StreamSelf.mVideoHeight = photoHeight;
				}
				mStreamSelf.takePhoto();
				break;
			case R.id.iv_Main_TakeVideo:
				mStreamSelf.takeRecord();
				break;
			case R.id.iv_Main_Rotate:
				MLGLRenderer renderer = glSurfaceView.getRenderer();
				if(renderer!=null){
					int k = screenWidth;
					int j = screenHeight;
					int rotate = 0;
					// Asks the renderer to turn by (0,0,90) and then reads back the resulting z
					// angle. At 0 or 180 the width fills the screen and the height is
					// width*480/640. At 90 or 270 the height fills the screen, for example 1920,
					// and the width becomes 1440.
					renderer.setAngle(0, 0, 90);
					int zAngle = glSurfaceView.getRenderer().getZAngle();
						switch (zAngle) {
						case 0:
							degree =0;
							k = screenWidth;
							j =  k*480/640;
							break;
						case 90:
							rotate = 90;
							degree =90-360;

							k = screenHeight*480/640;
							j = screenHeight;
							break;
						case 180:
							k = screenWidth;
							j =  k*480/640;
							degree =180;
							rotate = 180;
							break;
						case 270:
							degree =270;
							k = screenHeight*480/640;
							j = screenHeight;
							rotate = 270;
							break;
					}
					// The size and angle are persisted so that InitView can restore them on the
					// next create. An angle outside the four cases keeps the full screen size and
					// stores 0.
					setDefaultwidth(k);
					setDefaultheight(j);
					setDefaultRotate(rotate);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							k, j);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					glSurfaceView.setLayoutParams(params);

				}
				break;
			case R.id.iv_Main_Playback:
				// startIntent finishes this activity first, so the stream is stopped and destroyed
				// when the next screen opens.
				startIntent(ViewPageActivity.this, PlaybackActivity.class);
				break;
			case R.id.iv_main_iamge:
				// Flips the static mirrored flag. This class only writes it.
				if (!mirrored) {
					mirrored = true;

				} else if (mirrored) {
					mirrored = false;
				}
				break;
			case R.id.iv_Main_Setting:
				startIntent(ViewPageActivity.this, SetActivity.class);
				break;
				case R.id.btn_jump_setting:
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					break;
				case R.id.iv_Main_PDF:
					startIntent(ViewPageActivity.this,PDFActivity.class);
					break;
			}
		}
	};

	// 遍历数组中的View
	public PagerAdapter pagerAdapter = new PagerAdapter() {
		// Each page is its own key object: instantiateItem adds the view to the pager and returns
		// it, isViewFromObject compares by identity, and destroyItem removes it.
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			myViewPager.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			myViewPager.addView(viewList.get(position));
			return viewList.get(position);
		}
	};

	// 页卡切换监听
	public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Keeps the tab icons in step with swipes. Page 2 repeats the USB-only spinner rebuild of
		 * the third tab's click.
		 */
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:

				tv_item_one.setImageResource(R.drawable.home_iamge_h);
				tv_item_two.setImageResource(R.drawable.homepage);
				tv_item_three.setImageResource(R.drawable.home_seting);

				break;
			case 1:
				tv_item_one.setImageResource(R.drawable.home_gallery);
				tv_item_two.setImageResource(R.drawable.homepage_h);
				tv_item_three.setImageResource(R.drawable.home_seting);

				break;
			case 2:
				tv_item_one.setImageResource(R.drawable.home_gallery);
				tv_item_two.setImageResource(R.drawable.homepage);
				tv_item_three.setImageResource(R.drawable.home_seting_h);
				if(mDataEngine.getUsbConnected()){
					mResParams.clear();
					String str = SwitchConfig.readResolutionStr1(getApplicationContext());
					mResParams.add(str);
					mResParams.add("640*480");
					mResParams.add("1280*720");
					mResParams.add("1920*1080");
					mResParams.add("1600*1200");
					mAdapter = new ArrayAdapter<String>(ViewPageActivity.this, android.R.layout.simple_spinner_item, mResParams);
					mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spin_Resolution.setAdapter(mAdapter);
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Handles messages on the thread that built the activity. It returns true for every what,
	 * including codes it does not match.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 39:

				// Message 39 rebuilds the spinner only while USB is disconnected. Message 40
				// rebuilds it only when StreamSelf.version is 3022.
				if (!mDataEngine.getUsbConnected()){

					initSpinner();
				}

				break;
			case 40:
				//版本号 判断是否是V3022
				if(StreamSelf.version == 3022){
					initSpinner();
					}
				break;
			case 33:
				// Commits the size parsed by the resolution button into StreamSelf once the device
				// accepts it.
				StreamSelf.mVideoWidth = width;
				StreamSelf.mVideoHeight = height;
				WIFI_Dialog(getString(R.string.str_set_setok));
				break;
			case 34:
				WIFI_Dialog(getString(R.string.str_set_setfail));
				break;
			case 35:
				// Removes duplicates in place and keeps first occurrences, so
				// ["640*480","1280*720","640*480"] becomes ["640*480","1280*720"]. This changes
				// the sender's list. The current size is put first, and a saved index beyond the
				// list falls back to 0. mAdapter must already wrap mResParams, since only
				// notifyDataSetChanged is called here.
				ArrayList<String> resList = (ArrayList<String>) msg.obj;
				if (resList.size() > 0) {
					hasGerResolution = true;
					mResParams.clear();
					// 去掉重复的分辨率
					for (int i = 0; i < resList.size(); i++) {
						for (int n = resList.size() - 1; n > i; n--) {
							if (resList.get(i).equals(resList.get(n))) {
								resList.remove(n);
							}
						}
					}
					mResParams.add(StreamSelf.mVideoWidth + "*" + StreamSelf.mVideoHeight);
					for (int i = 0; i < resList.size(); i++) {
						mResParams.add(resList.get(i));
					}
					mAdapter.notifyDataSetChanged();
					int defaultIndex = getDefaultResolution();
					if (defaultIndex >= mResParams.size()) {
						spin_Resolution.setSelection(0);
					} else {
						spin_Resolution.setSelection(defaultIndex);
					}
				}
				break;
			case 37:
				edt_Change_Name.setText(msg.obj.toString());
				break;
				case 36:
					if(msg.arg1==4){
						spin_VideoFormat.setSelection(1);
					}else{
						spin_VideoFormat.setSelection(0);
					}
					break;
			case 19:
				setTime();
				break;
			case 16:
				// Message 16 starts recording: the counter resets, REC:00:00:00 is shown and the
				// ticking starts. Message 17 stops the ticks and hides the label, and message 19
				// is each tick.
				initTime();
				txt_Main_RecordTime.setVisibility(View.VISIBLE);
				iv_Main_TakeVideo.setImageResource(R.drawable.main_recording);
				txt_Main_RecordTime.setText("REC:" + String.format("%02d", 0) + ":" + String.format("%02d", 0) + ":"
					+ String.format("%02d", 0));
				startShowTimer();
				break;
			case 17:
				if (showTimerTask != null) {
					showTimerTask.cancel();
				}
				clearTime();
				iv_Main_TakeVideo.setImageResource(R.drawable.main_takevideo);
				txt_Main_RecordTime.setVisibility(View.INVISIBLE);
				break;
			case 18:
				Toast.makeText(ViewPageActivity.this, R.string.SD_card_full, Toast.LENGTH_LONG).show();
				break;
			case 20:
				iv_Main_Background.setVisibility(View.GONE);
				break;
			case 21:
					// Messages 21 and 22 come from remote keys 1 and 2. Recording is refused while
					// the video width is above 1280.
					mStreamSelf.takePhoto();
					break;

				case 22:
					if(mStreamSelf.getVideoWidth()>1280){
						Toast.makeText(ViewPageActivity.this,"Your video resolution is to big to record.",Toast.LENGTH_SHORT).show();
					}else{
						mStreamSelf.takeRecord();
					}
					break;
				case 23:
					Log.e(TAG,"缩小");
					MLGLRenderer	renderer = glSurfaceView.getRenderer();
					// Zoom-out stops at step 0. At step 0 the unchanged scale is still reapplied
					// and its label shown. Example: step 2 at scale 2.0 becomes step 1 at scale
					// 1.5.
					if (zoom > 0) {
						zoom = zoom - 1;
						scalex = (float) (scalex - 0.5);
						scaley = (float) (scaley - 0.5);
						switch (zoom) {
							case 4:
								zoomx = "Zoom Max";
								break;
							case 3:
								zoomx = "Zoom +3";
								break;
							case 2:
								zoomx = "Zoom +2";
								break;
							case 1:
								zoomx = "Zoom +1";
								break;
							case 0:
								zoomx = "Zoom 0";
								break;
						}
					}
					renderer.setScale(scalex, scaley);
					Toast.makeText(ViewPageActivity.this,zoomx,Toast.LENGTH_SHORT).show();
					break;
				case 24:
					Log.e(TAG,"放大");
					MLGLRenderer render = glSurfaceView.getRenderer();
					// Zoom-in is capped at step 4, which gives a scale of 3.0.
					if (zoom < 4) {
						zoom = zoom + 1;
						scalex = (float) (scalex + 0.5);
						scaley = (float) (scaley + 0.5);
						switch (zoom) {
							case 4:
								zoomx = "Zoom Max";
								break;
							case 3:
								zoomx = "Zoom +3";
								break;
							case 2:
								zoomx = "Zoom +2";
								break;
							case 1:
								zoomx = "Zoom +1";
								break;
							case 0:
								zoomx = "Zoom 0";
								Log.e(TAG,"zoom"+zoom);
								break;
						}
					}

					render.setScale(scalex, scaley);
					Toast.makeText(ViewPageActivity.this,zoomx,Toast.LENGTH_SHORT).show();
					break;
				case 25:
					Log.e(TAG,"放大");
					MLGLRenderer cycleRenderer = glSurfaceView.getRenderer();
					// Cycles 0→1→2→3→4→0. The scale goes 1.5, 2.0, 2.5, 3.0 and then resets to 1.
					// At step 4 the extra step is skipped if the scale already equals 3.
					if (zoom == 4) {
						zoom = 0;
					}else
					{
						zoom = zoom + 1 ;
					}

					switch (zoom) {
						case 4:
							zoomx = "Zoom Max";
							if(scalex!=3){
								scalex = (float) (scalex+0.5);
								scaley =  (float) (scaley+0.5);
							}

							break;
						case 3:
							zoomx = "Zoom +3";
							scalex = (float) (scalex+0.5);
							scaley =  (float) (scaley+0.5);
							break;
						case 2:
							zoomx = "Zoom +2";
							scalex = (float) (scalex+0.5);
							scaley =  (float) (scaley+0.5);
							break;
						case 1:
							zoomx = "Zoom +1";
							scalex = (float) (scalex+0.5);
							scaley =  (float) (scaley+0.5);
							break;
						case 0:
							zoomx = "Zoom 0";
							Log.e(TAG,"zoom"+zoom);
							scalex =1;
							scaley =1;
							break;
					}
					cycleRenderer.setScale(scalex, scaley);
					Toast.makeText(ViewPageActivity.this,zoomx,Toast.LENGTH_SHORT).show();
					break;

				case 97:
					// Message 97 is posted by gotResolution after the popup's list is loaded.
					// Message 38 shows the frame rate carried in arg1.
					mPopupResolution.show();
					break;
				case 38:
					txt_Main_FPS.setVisibility(View.VISIBLE);
					txt_Main_FPS.setText("FPS:"+msg.arg1);
					break;
			case 65793:
				// A value of 90 or more starts the blink loop after mSecond, and re-posting
				// restarts it. A lower value, or message 65794, cancels both runnables and hides
				// the layout.
				if((Double) msg.obj >= 90 ){
					mViewHandler.removeCallbacks(runnable);
					mViewHandler.postDelayed(runnable,mSecond);
				}else{
					mViewHandler.removeCallbacks(runnable);
					mViewHandler.removeCallbacks(runnable1);
					high_temperature_layout.setVisibility(View.GONE);
				}
					break;
				case 65794:
					mViewHandler.removeCallbacks(runnable);
					mViewHandler.removeCallbacks(runnable1);
					high_temperature_layout.setVisibility(View.GONE);
					break;
			}
			return true;
		}
	});

	/**
	 * runnable and runnable1 hand off to each other every mSecond, so the layout blinks with a 1 s
	 * period. Each one removes the other's pending post before posting, which keeps at most one
	 * post queued.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			high_temperature_layout.setVisibility(View.VISIBLE);
			mViewHandler.removeCallbacks(runnable1);
			mViewHandler.postDelayed(runnable1,mSecond);
		}
	};

	Runnable runnable1 = new Runnable() {

		@Override
		public void run() {
			high_temperature_layout.setVisibility(View.GONE);
			mViewHandler.removeCallbacks(runnable);
			mViewHandler.postDelayed(runnable,mSecond);
		}
	};



	/**
	 * Series5 with version 3022 offers only 1920*1080. Other Series5 devices show the stored
	 * string, request the list with cmdType 2457 and resend once after 300 ms if no list arrived;
	 * the reply comes back as message 35. Without Series5 the list is the stored string plus four
	 * fixed sizes.
	 */
	private void initSpinner() {
		mResParams.clear();
		String str = SwitchConfig.readResolutionStr(getApplicationContext());
		SwitchConfig.readResolution(getApplicationContext());
		Log.e(TAG,"设置分辨率");
		if (Apps.mIsSeries5) {
			if(StreamSelf.version == 3022){
				mResParams.clear();
				SwitchConfig.readResolutionStr2(getApplicationContext());
				mResParams.add("1920*1080");
			}else{
				mResParams.add(str);
				iv_Main_Setting.post(new Runnable() {
					@Override
					public void run() {
						mCmdParams = Apps.cmdSocket.new CmdParams();
						mCmdParams.cmdType = 2457;
						Apps.cmdSocket.sendCommand(mCmdParams);
						iv_Main_Setting.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!hasGerResolution) {
									mCmdParams.cmdType = 2457;
									Apps.cmdSocket.sendCommand(mCmdParams);
								}
							}
						}, 300);
					}
				});
			}
		} else {
			mResParams.clear();
			String str1 = SwitchConfig.readResolutionStr1(getApplicationContext());
			mResParams.add(str1);
			mResParams.add("640*480");
			mResParams.add("1280*720");
			mResParams.add("1920*1080");
			mResParams.add("1600*1200");
		}
		mAdapter = new ArrayAdapter<String>(ViewPageActivity.this, android.R.layout.simple_spinner_item, mResParams);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin_Resolution.setAdapter(mAdapter);
	}

	/**
	 * Shows an info dialog titled "Tips" with an OK button. The negative button has an empty
	 * label.
	 */
	private void WIFI_Dialog(String message) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ViewPageActivity.this).setTitle("Tips").setIcon(
			android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).setNegativeButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	/**
	 * Packet layout: byte 0 is the record count, followed by 5-byte records of width low/high,
	 * height low/high and frame rate. The count is clamped to the whole records copied, so a
	 * length of 16 allows (16-1)/5 = 3. A count byte above 127 reads as negative and no record is
	 * parsed. def_index ends as the last record whose width matches StreamSelf.mVideoWidth, or -1
	 * if none does.
	 */
	@Override
	public void gotResolution(byte[] data, int offset, int size) {
		byte[] bRes = new byte[1024];
		Log.e(TAG, "off:" + offset + "  size:" + size);
		if (data == null || offset < 0 || offset > data.length || size <= 0) {
			return;
		}
		int length = Math.min(size, Math.min(bRes.length, data.length - offset));
		if (length <= 0) {
			return;
		}
		System.arraycopy(data, offset, bRes, 0, length);
		int count = Math.min(bRes[0], (length - 1) / 5);
		int width = 0;
		int height = 0;
		byte framerate = 0;
		int def_index = -1;
		int index = 0;

		mPopupResolution.mResParams.clear();
		for (int i = 0; i < count; i++) {
			index = i * 5;
			width = CmdSocket.byteToInt(bRes[index + 1]) + (bRes[index + 2] << 8);
			height = CmdSocket.byteToInt(bRes[index + 3]) + (bRes[index + 4] << 8);
			framerate = bRes[index + 5];
			mPopupResolution.mResParams.add(width + "*" + height);
			Log.e(TAG, Integer.toString(width) + "*" + height + " " + framerate);
			if (width == StreamSelf.mVideoWidth) {
				def_index = i;
			}
		}
		mPopupResolution.loadData(def_index);
		handler.sendEmptyMessage(97);
	}

	/**
	 * Key codes 1 to 4 become messages 21 to 24. Any other code is only logged.
	 */
	@Override
	public void gotRemoteKey(int keycode) {
		Log.e(TAG, "Got remote key:" + keycode);
		if (keycode == 1) {
			handler.sendEmptyMessage(21);
		} else if (keycode == 2) {
			handler.sendEmptyMessage(22);
		} else if (keycode == 3) {
			handler.sendEmptyMessage(23);
		} else if (keycode == 4) {
			handler.sendEmptyMessage(24);
		}
	}

	/**
	 * Called about every 500 ms and counts a second only when the wall-clock second changes. For
	 * example, recTime 3725 displays as REC:01:02:05.
	 */
	private void setTime() {
		Time time = new Time();
		time.setToNow();
	int k = time.second;
		if (second != k) {
			second = k;
			recTime++;
			int hour = recTime / 3600;
			int minute = recTime % 3600 / 60;
			int second = recTime % 60;
			txt_Main_RecordTime.setText("REC:" + String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second));
		}
	}

	private void initTime() {
		recTime = 0;
		Time time = new Time();
		time.setToNow();
		second = time.second;
	}

	private void clearTime() {
		second = 0;
	}

	/**
	 * Cancels any earlier task so that only one ticks. A cancelled TimerTask cannot be scheduled
	 * again, so a new instance is made each time. The first tick comes after 500 ms and repeats
	 * every 500 ms.
	 */
	private void startShowTimer() {
		if (showTimer != null && showTimerTask != null) {
			showTimerTask.cancel();
		}
		showTimerTask = new ShowTimerTask();
		showTimer.schedule(showTimerTask, 500, 500);
	}

	private class ShowTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(19);
		}
	}

	/**
	 * Finishes this activity before starting the target, so returning from it recreates this
	 * screen.
	 */
	private void startIntent(Activity mActivity, Class<?> mClass) {
		ViewPageActivity.this.finish();
		startActivity(new Intent(mActivity, mClass));
	}

	/**
	 * Each setting lives in its own preferences file named after its key, and commit writes it
	 * synchronously.
	 */
	private void setDefaultResolution(String resolution) {
		SharedPreferences pref = getSharedPreferences("DefaultResolution", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("DefaultResolution", resolution);
		editor.commit();
	}

	private void setDefaultwidth(int resolution) {
		SharedPreferences pref = getSharedPreferences("Defaultwidth", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Defaultwidth", resolution);
		editor.commit();
	}

	private void setDefaultRotate(int resolution) {
		SharedPreferences pref = getSharedPreferences("DefaultRotate", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("DefaultRotate", resolution);
		editor.commit();
	}

	private int getDefaultRotate(){
		SharedPreferences sharedPreferences = getSharedPreferences("DefaultRotate", MODE_PRIVATE);
		int result = sharedPreferences.getInt("DefaultRotate", 0);
		return result;
	}

	private void setDefaultheight(int resolution) {
		SharedPreferences pref = getSharedPreferences("Defaultheight", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("Defaultheight", resolution);
		editor.commit();
	}

	/**
	 * Time of the last back press that armed the exit prompt.
	 */
	private long mKeyTime;
	private int getDefaultwidth(){
		SharedPreferences sharedPreferences = getSharedPreferences("Defaultwidth", MODE_PRIVATE);
		// Without a saved value the size defaults to screenWidth × screenWidth*480/640, and the
		// rotation defaults to 0.
		int result = sharedPreferences.getInt("Defaultwidth", screenWidth);
		return result;
	}
	private int getDefaultheight(){
		SharedPreferences sharedPreferences = getSharedPreferences("Defaultheight", MODE_PRIVATE);
		int result = sharedPreferences.getInt("Defaultheight", screenWidth*480/640);
		return result;
	}
	/**
	 * The first back press shows a prompt. A second press within 2000 ms finishes the activity.
	 * Back is always consumed; other keys return false without reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - mKeyTime > 2000) {
				mKeyTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.txt_select_onemorepress, Toast.LENGTH_SHORT).show();
			} else {
			finish();
			}
			return true;
		}
		return false;
	}
	/**
	 * Resets Apps.mIsSeries5 to false on every resume, so the photo and resolution handlers take
	 * the non-Series5 branch unless it is set again later. Then starts the GL view, the stream and
	 * both key threads.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Apps.mIsSeries5 = false;
		glSurfaceView.onResume();
		mStreamSelf.startStream();
		Apps.cmdSocket.startRunKeyThread();
		Apps.cmdSocket.startRunKeyThread1();
	}

	/**
	 * Only the GL view pauses here. The stream and key threads keep running until onStop.
	 */
	@Override
	public void onPause() {
		super.onPause();
		glSurfaceView.onPause();
		Log.e(TAG,"onPause");

	}

	/**
	 * Stops what onResume started and resets the static rotation degree to 0.
	 */
	@Override
	public void onStop() {
		super.onStop();

		isStopGetHead = true;
		degree = 0;
		mStreamSelf.stopStream();
		Apps.cmdSocket.stopRunKeyThread();
		Apps.cmdSocket.stopRunKeyThread1();
			}

	/**
	 * Releases the stream, the USB link and the timer. None of these is recreated in onResume.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mStreamSelf.destroy();
		mDataEngine.closeUSB();
		showTimer.cancel();
	}

	//分辨率


	private int getDefaultResolution() {
		// Index used by message 35 to preselect a spinner entry, defaulting to 0. An index beyond
		// the list falls back to 0 there.
		SharedPreferences sharedPreferences = getSharedPreferences("DefaultResolution", MODE_PRIVATE);
		int result = sharedPreferences.getInt("DefaultResolution", 0);
		return result;
	}

	private String getDefaultResolution1() {
		SharedPreferences sharedPreferences = getSharedPreferences("DefaultResolution", MODE_PRIVATE);
		// When nothing is saved the string defaults to "1280*720".
		String result = sharedPreferences.getString("DefaultResolution", "1280*720");
		return result;
	}

}
