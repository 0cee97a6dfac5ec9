/*
 * Shows the live camera preview. It builds an OpenGL surface fed by a StreamSelf stream, wires
 * five image buttons (photo, video, playback, a resolution popup and rotation), and routes stream
 * and device events through one Handler. onResume starts the stream and the command socket's key
 * thread, and onStop stops both, so these calls must stay paired. The Handler is handed to
 * StreamSelf and to the command socket, and it turns their numbered messages and the local
 * recording ticks into UI changes on its looper thread. Resolution, box size and rotation are kept
 * in SharedPreferences: the popup and the rotate button write them, and they are read back when
 * the view is next built.
 */
package com.rennedor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.molink.john.scopecam.R;
import com.rennedor.config.Apps;
import com.rennedor.config.SwitchConfig;
import com.rennedor.nativelibs.CmdSocket;
import com.rennedor.nativelibs.StreamSelf;
import com.rennedor.opengl.MLGLRenderer;
import com.rennedor.opengl.MLGLSurfaceView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A Fragment, not an Activity: every preference, toast and navigation call goes through
 * getActivity(), so these members may only run while a host is attached.
 */
public class MainActivity extends Fragment {

    private Toast toast;

    private ImageView iv_Main_TakePhoto;
    private ImageView iv_Main_TakeVideo;
    private ImageView iv_Main_Playback;
    private ImageView iv_Main_Setting;
    private ImageView iv_Main_Rotate;
    private TextView txt_Main_RecordTime;
    private TextView txt_Main_FPS;
    private SwitchConfig mSwitchConfig;

    private CmdSocket.CmdParams mCmdParams;

    /**
     * Time in milliseconds of the last back press that showed the hint toast; onKeyDown compares
     * the next press against it with a 2000 ms window.
     */
    private long mKeyTime;

    private ImageView iv_Main_Background;

    private LinearLayout layout_Left_Menubar;

    private static final String TAG = "MainActivity";
    private int screenWidth;
    private int screenHeight;
    /**
     * Public and static, so any class can read it; the rotate button sets it from the renderer's z
     * angle (90 maps to -270) and onStop resets it to 0.
     */
    public static int degree;
    private PopupWindow pWindow;

    /**
     * Backing list of the popup's ArrayAdapter. Entries must be "W*H" strings, because the item
     * click splits on '*' and parses both sides as integers. Message 35 replaces its contents in
     * place.
     */
    private ArrayList<String> mResParams = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private boolean hasGerResolution = false;

    /**
     * Last parsed resolution, shared by the photo button, the popup item click and message 33,
     * which copies it into StreamSelf only when width is non-zero.
     */
    private int width = 0, height = 0;
    private MLGLSurfaceView glSurfaceView;
    private StreamSelf mStreamSelf;
    /**
     * Guards setUserVisibleHint, which can run before onViewCreated has assigned glSurfaceView.
     */
    private boolean surfaceReady = false;
    /**
     * Zoom step, held between 0 and 3 by the two zoom messages; zoomx holds its label.
     */
    private int zoom = 0;
    private String zoomx = "Zoom 0";


    public static Fragment newInstance() {
        MainActivity fragment = new MainActivity();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs first so the forced locale is in place for every later string lookup in this
        // fragment, such as the toasts.
        DefaultLanguage();
        // Keeps the host window's display awake during preview.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Screen size in pixels drives the default 4:3 box, the rotate sizes and the popup size.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d(TAG, screenWidth + "*" + screenHeight);
        mSwitchConfig = new SwitchConfig(getContext());
        glSurfaceView = (MLGLSurfaceView) view.findViewById(R.id.glSurfaceView);
        // StreamSelf gets the shared handler, so its events arrive as the numbered messages
        // handled below.
        mStreamSelf = new StreamSelf(getActivity(), glSurfaceView, handler);
        surfaceReady = true;
        widgetInit(view);
        // A new Timer per view: onDestroyView cancels it, and a cancelled Timer accepts no more
        // tasks, so it has to be recreated here.
        showTimer = new Timer();
        // Sends the command socket's replies to this fragment's handler.
        Apps.cmdSocket.setHandler(handler);
    }

    private void widgetInit(View view) {
        iv_Main_Background = (ImageView) view.findViewById(R.id.iv_main_background);
        iv_Main_TakePhoto = (ImageView) view.findViewById(R.id.iv_Main_TakePhoto);
        iv_Main_TakePhoto.setOnClickListener(clickListener);

        iv_Main_TakeVideo = (ImageView) view.findViewById(R.id.iv_Main_TakeVideo);
        iv_Main_TakeVideo.setOnClickListener(clickListener);

        iv_Main_Playback = (ImageView) view.findViewById(R.id.iv_Main_Playback);
        iv_Main_Playback.setOnClickListener(clickListener);

        iv_Main_Rotate = (ImageView) view.findViewById(R.id.iv_Main_Rotate);
        iv_Main_Rotate.setOnClickListener(clickListener);

        iv_Main_Setting = (ImageView) view.findViewById(R.id.iv_Main_Setting);
        iv_Main_Setting.setOnClickListener(clickListener);

        txt_Main_RecordTime = (TextView) view.findViewById(R.id.txt_Record_Time);
        txt_Main_FPS = (TextView) view.findViewById(R.id.txt_FPS);
        layout_Left_Menubar = (LinearLayout) view.findViewById(R.id.layout_Left_Menubar);
        glSurfaceView.setLayout(layout_Left_Menubar);
        RelativeLayout.LayoutParams leftparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (mSwitchConfig.readTurnLeftRight()) {
            leftparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            leftparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Saved box size from the last rotation; with nothing saved this is the full screen width
        // and a 4:3 height.
        int wd = getDefaultwidth();
        int ht = getDefaultheight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wd,
                ht);
        // Centres the box in the parent so any bars fall evenly on both sides.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        glSurfaceView.setLayoutParams(params);
        MLGLRenderer renderer = glSurfaceView.getRenderer();
        // Restores the saved rotation. Only exactly 0, 90, 180 or 270 is applied; any other stored
        // value leaves the renderer's own default angle.
        if (renderer != null) {
            //旋转
            if (getDefaultRotate() == 0) {
                Log.e(TAG, "0");
                renderer.setDefaultAngle(0, 0, 0);
            } else if (getDefaultRotate() == 90) {
                Log.e(TAG, "90");
                renderer.setDefaultAngle(0, 0, 90);
            } else if (getDefaultRotate() == 180) {
                Log.e(TAG, "180");
                renderer.setDefaultAngle(0, 0, 180);
            } else if (getDefaultRotate() == 270) {
                Log.e(TAG, "270");
                renderer.setDefaultAngle(0, 0, 270);
            }
        }

    }

    /**
     * Runs on the thread of iv_Main_Setting's handler. It sends the resolution-list request and,
     * 300 ms later, sends it once more unless hasGerResolution is already set. Only a non-empty
     * message 35 sets that flag, and nothing here clears it. mCmdParams is created here and reused
     * by the list click, so the series-5 click path needs this to have run first.
     */
    private void initSpinner() {

        iv_Main_Setting.post(new Runnable() {
            @Override
            public void run() {
                mCmdParams = Apps.cmdSocket.new CmdParams();
                // request the list of supported resolutions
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

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so initPopupPhotoinfo takes the fixed-list branch and the photo
        // button parses the saved default, unless the flag is set again after this.
        Apps.mIsSeries5 = false;
        glSurfaceView.onResume();
        // Restarts the stream on each resume; onStop stops it together with the socket key thread.
        mStreamSelf.startStream();
        Apps.cmdSocket.startRunKeyThread();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the GL surface is paused here; the stream keeps running until onStop.
        glSurfaceView.onPause();
        Log.e(TAG, "onPause");
    }

    /**
     * Picks a zoom factor from the saved video width: 720 gives 1.1, 1200 gives 1.2, and other
     * widths keep 1.0. With SetActivity.hasSetResolution set, other widths get an immediate 1.1;
     * then, 500 ms later, the chosen factor is applied and the flag is cleared. Without the flag
     * the renderer goes straight to 1.0. In both cases renderer.reset() runs after 800 ms.
     */
    private void scaleSurfaceView() {
        int videoWidth = SwitchConfig.readResolution(getActivity());
        final MLGLRenderer renderer = glSurfaceView.getRenderer();
        float scale = 1.0f;
        if (renderer != null) {
            if (videoWidth == 720) {
                scale = 1.1f;
            } else if (videoWidth == 1200) {
                scale = 1.2f;
            } else {
                if (SetActivity.hasSetResolution) {
                    renderer.setScale(1.1f, 1.1f);
                }
            }
            if (!SetActivity.hasSetResolution) {
                renderer.setScale(1.0f, 1.0f);
            }
            final float finalScale = scale;
            if (SetActivity.hasSetResolution) {
                glSurfaceView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        renderer.setScale(finalScale, finalScale);
                        SetActivity.hasSetResolution = false;
                    }
                }, 500);
            }
            glSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderer.reset();
                }
            }, 800);
        }
    }

    /**
     * Rebuilds the list source, the PopupWindow and the adapter on every Setting click. With
     * Apps.mIsSeries5 the list is left as it is and initSpinner queries the device; message 35
     * later refills mResParams and notifies mAdapter, so the adapter must wrap that same list.
     * Otherwise the saved default comes first, followed by four fixed sizes.
     */
    private void initPopupPhotoinfo() {
        if (Apps.mIsSeries5) {
            initSpinner();
        } else {
            mResParams.clear();
            mResParams.add(getDefaultResolution());
            mResParams.add("640*480");
            mResParams.add("1280*720");
            mResParams.add("1920*1080");
            mResParams.add("1600*1200");
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pw_photoinfo = layoutInflater.inflate(R.layout.popup_resolution, null);

        // The popup takes 3/5 of the screen width and 2/5 of its height; for example, 1080x1920
        // gives 648x768.
        pWindow = new PopupWindow(pw_photoinfo, screenWidth * 3 / 5, screenHeight * 2 / 5);

        ListView lv_photoinfo = (ListView) pw_photoinfo.findViewById(R.id.listview_Popup_Photoinfo);
        lv_photoinfo.setOnItemClickListener(itemClickListener);
        mAdapter = new ArrayAdapter<>(getActivity(), R.layout.list_item_resolution, R.id.content, mResParams);
        lv_photoinfo.setAdapter(mAdapter);
    }

    /**
     * Must follow initPopupPhotoinfo, which creates pWindow. Focus, a background drawable and
     * outside touch together let a tap outside the popup close it.
     */
    private void popupWindowPhotoinfo() {

        pWindow.setFocusable(true);

        pWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.popup_shape));
        pWindow.setOutsideTouchable(true);

        // glSurfaceView only supplies the window token; Gravity.CENTER with zero offsets centres
        // the popup on screen.
        pWindow.showAtLocation(glSurfaceView, Gravity.CENTER, 0, 0);

        pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * One listener shared by the five buttons, dispatching on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_Main_TakePhoto:
                    // In the fixed-list mode, the saved default sets StreamSelf's static capture
                    // width and height before the photo is taken.
                    if (!Apps.mIsSeries5) {
                        // The saved resolution must have the form "W*H" with integers on both
                        // sides. Otherwise parsing throws. Example: "1280*720" gives index 4, width
                        // 1280, height 720.
                        String def = getDefaultResolution();
                        int index = def.indexOf("*");
                        width = Integer.parseInt(def.substring(0, index));
                        height = Integer.parseInt(def.substring(index + 1, def.length()));
                        StreamSelf.mVideoWidth = width;
                        StreamSelf.mVideoHeight = height;
                    }
                    mStreamSelf.takePhoto();
                    break;
                case R.id.iv_Main_TakeVideo:
                    mStreamSelf.takeRecord();
                    break;
                case R.id.iv_Main_Playback:
                    // startIntent finishes the host activity before starting playback, so this
                    // instance is not left on the back stack.
                    startIntent(getActivity(), PlaybackActivity.class);
                    break;
                case R.id.iv_Main_Setting:
                    // Fills the list and builds a new popup, then shows it.
                    initPopupPhotoinfo();
                    popupWindowPhotoinfo();
                    break;
                case R.id.iv_Main_Rotate:
                    // Passes 90 to setAngle, then reads back the renderer's z angle and sizes a
                    // centred 4:3 box. Angles 0 and 180 use the full screen width with height
                    // width*480/640; angles 90 and 270 use the full screen height with width
                    // height*480/640. On a 1080x1920 screen, angle 0 gives 1080x810 and angle 90
                    // gives 1440x1920.
                    MLGLRenderer renderer = glSurfaceView.getRenderer();
                    if (renderer != null) {
                        //旋转

                        int wd = screenWidth;
                        int ht = screenHeight;
                        // If the angle is none of the four, the box stays at the screen size and
                        // ro stays 0.
                        int ro = 0;
                        renderer.setAngle(0, 0, 90);
                        int zAngle = glSurfaceView.getRenderer().getZAngle();

                        switch (zAngle) {
                            case 0:
                                degree = 0;
                                wd = screenWidth;
                                ht = screenWidth * 480 / 640;
                                ro = 0;
                                break;
                            case 90:
                                // 90 is stored as -270 in degree, the same turn measured the other
                                // way.
                                degree = -270;
                                wd = screenHeight * 480 / 640;
                                ht = screenHeight;
                                ro = 90;
                                break;
                            case 180:
                                degree = 180;
                                wd = screenWidth;
                                ht = screenWidth * 480 / 640;
                                ro = 180;
                                break;
                            case 270:
                                degree = 270;
                                wd = screenHeight * 480 / 640;
                                ht = screenHeight;
                                ro = 270;
                                break;

                        }

                        // Saved so that widgetInit restores the same box and rotation the next
                        // time the view is built.
                        setDefaultwidth(wd);
                        setDefaultheight(ht);
                        setDefaultRotate(ro);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wd,
                                ht);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        glSurfaceView.setLayoutParams(params);
                    }

                    break;
                case R.id.glSurfaceView:
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Parses the chosen "W*H" entry. An entry without '*', or with a non-integer side, throws
     * here, before the popup is dismissed.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View itemView,
                                final int position, long id) {
            Log.e(TAG, "You click the item " + position + " Resolution:" + mResParams.get(position));
            String res = mResParams.get(position);
            int index = res.indexOf("*");
            width = Integer.parseInt(res.substring(0, index));
            height = Integer.parseInt(res.substring(index + 1, res.length()));


            // In Apps.mIsSeries5 mode the size is sent to the device and saved, and the outcome
            // arrives later as message 33 or 34. A non-positive size only shows an error toast.
            if (Apps.mIsSeries5) {

                if (width > 0 && height > 0) {
                    // set resolution command
                    mCmdParams.cmdType = 8;
                    mCmdParams.width = width;
                    mCmdParams.height = height;
                    Apps.cmdSocket.sendCommand(mCmdParams);
                    SwitchConfig.writeResolution(getActivity(), res);
                } else {
                    toast = Toast.makeText(getActivity(), R.string.str_set_wrongres, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {


                // Otherwise the change is applied locally, but only when StreamSelf.mVideoFormat
                // is positive; if not, a failure toast is shown and nothing is stored.
                if (StreamSelf.mVideoFormat > 0) {

                    SwitchConfig.writeResolution(getActivity(), res);
                    StreamSelf.mVideoWidth = width;
                    StreamSelf.mVideoHeight = height;
                    // The view is briefly zoomed to 1.1 and reset to 1.0 after 500 ms; the success
                    // toast appears at 300 ms, between the two.
                    glSurfaceView.setScaleX(1.1f);
                    glSurfaceView.setScaleY(1.1f);
                    // Also stored as the default that heads the fixed list and sizes the next
                    // photo.
                    setDefaultResolution(mResParams.get(position));
                    glSurfaceView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toast = Toast.makeText(glSurfaceView.getContext(),
                                    R.string.str_set_setok, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }, 300);
                    glSurfaceView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            glSurfaceView.setScaleX(1.0f);
                            glSurfaceView.setScaleY(1.0f);
                        }
                    }, 500);
                } else {
                    toast = Toast.makeText(getActivity(),
                            R.string.str_set_setfail, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            // Closes the popup after every parse that succeeds, whatever the outcome of the set.
            if (pWindow != null && pWindow.isShowing()) {

                pWindow.dismiss();
            }
        }
    };


    /**
     * Built with the fragment, so it binds to the looper of the constructing thread. The timer
     * task, StreamSelf and the command socket all post here, and every case returns true as
     * handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 20:   // hide the background image
                    iv_Main_Background.setVisibility(View.GONE);
                    break;
                case 21:   // take photo
                    mStreamSelf.takePhoto();
                    break;
                case 22:   // take record
                    // Widths above 1280 are refused for recording: 1920 shows the warning, while
                    // 1280 records.
                    if (mStreamSelf.getVideoWidth() > 1280) {
                        Toast.makeText(getActivity(), "Your video resolution is to big to record.", Toast.LENGTH_SHORT).show();
                    } else {
                        mStreamSelf.takeRecord();
                    }

                    break;
                // Recording has started: the counter resets to 00:00:00 and the half-second task
                // that sends SHOW_TIMER begins.
                case CMD_RECORD_STARTING:
                    initTime();
                    txt_Main_RecordTime.setVisibility(View.VISIBLE);
                    iv_Main_TakeVideo.setImageResource(R.drawable.main_recording);
                    txt_Main_RecordTime.setText("REC:" + String.format("%02d", 0) + ":"
                            + String.format("%02d", 0) + ":" + String.format("%02d", 0));
                    startShowTimer();
                    break;
                case 17:   // recording stopped
                    // Null until the first recording starts; cancelling it stops further
                    // SHOW_TIMER ticks.
                    if (showTimerTask != null) {
                        showTimerTask.cancel();
                    }
                    clearTime();
                    iv_Main_TakeVideo.setImageResource(R.drawable.main_takevideo);
                    txt_Main_RecordTime.setVisibility(View.INVISIBLE);
                    break;
                case 18:   // storage full
                    Toast.makeText(getActivity(), R.string.SD_card_full, Toast.LENGTH_LONG).show();
                    break;
                case SHOW_TIMER:   //计时器
                    setTime();
                    break;
                case SHOW_FPS:   //显示帧率
                    txt_Main_FPS.setVisibility(View.VISIBLE);
                    // arg1 carries the frames-per-second value to show.
                    int fps = msg.arg1;
                    txt_Main_FPS.setText("FPS:" + fps);
                    break;

                case 35:   // list of supported resolutions
                    // The list arrives as msg.obj. An empty list leaves the old entries and
                    // hasGerResolution untouched, so the 300 ms retry in initSpinner can still
                    // fire.
                    ArrayList<String> Params = (ArrayList<String>) msg.obj;
                    if (Params.size() > 0) {
                        hasGerResolution = true;
                        mResParams.clear();
                        // Removes later duplicates and keeps the first of each. j scans downward
                        // so a removal never shifts an index still to be checked. Example:
                        // [640*480, 1280*720, 640*480] becomes [640*480, 1280*720].
                        for (int i = 0; i < Params.size(); i++) {
                            for (int j = Params.size() - 1; j > i; j--) {
                                if (Params.get(i).equals(Params.get(j))) {
                                    Params.remove(j);
                                }
                            }
                        }
                        Log.e(TAG, "www" + StreamSelf.mVideoWidth + "*" + StreamSelf.mVideoHeight);
                        // The current stream size goes first, followed by the device's entries;
                        // then the adapter redraws.
                        mResParams.add(StreamSelf.mVideoWidth + "*" + StreamSelf.mVideoHeight);
                        for (int i = 0; i < Params.size(); i++) {
                            mResParams.add(Params.get(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case 33:   // resolution set successfully
                    // width is non-zero only after a list item was parsed or the photo button ran,
                    // so the reported success is copied into StreamSelf's size.
                    if (width != 0) {
                        StreamSelf.mVideoWidth = width;
                        StreamSelf.mVideoHeight = height;
                    }
                    Toast.makeText(getActivity(), R.string.str_set_setok, Toast.LENGTH_LONG).show();
                    break;

                case 34:   // setting resolution failed
                    Toast.makeText(getActivity(), R.string.str_set_setfail, Toast.LENGTH_LONG).show();
                    break;
                // Steps down toward 0 and refreshes the label; at 0, further messages change
                // nothing.
                case KEY_ZOOMIN:
                    Log.e(TAG, "缩小");
                    if (zoom > 0) {
                        zoom -= 1;
                        switch (zoom) {
                            case 0:
                                zoomx = "Zoom 0";
                                break;
                            case -1:
                                zoomx = "Zoom -1";
                                break;
                            case -2:
                                zoomx = "Zoom -2";
                                break;
                            case 1:
                                zoomx = "Zoom +1";
                                break;
                            case 2:
                                zoomx = "Zoom +2";
                                break;
                            case 3:
                                zoomx = "Zoom Max";
                                break;
                            case -3:
                                zoomx = "Zoom Min";
                                break;
                        }
                    }

                    break;
                // Steps up to at most 3, labelled "Zoom Max"; at 3, further messages change
                // nothing.
                case KEY_ZOOMOUT:
                    Log.e(TAG, "放大");
                    if (zoom < 3) {
                        zoom += 1;
                        switch (zoom) {
                            case 0:
                                zoomx = "Zoom 0";
                                break;
                            case -1:
                                zoomx = "Zoom -1";
                                break;
                            case -2:
                                zoomx = "Zoom -2";
                                break;
                            case 1:
                                zoomx = "Zoom +1";
                                break;
                            case 2:
                                zoomx = "Zoom +2";
                                break;
                            case 3:
                                zoomx = "Zoom Max";
                                break;
                            case -3:
                                zoomx = "Zoom Min";
                                break;
                        }
                    }
                    break;

            }
            return true;
        }
    });

    private int recTime;
    private int second;

    /**
     * Called on each SHOW_TIMER tick, every 500 ms. recTime grows by one only when the wall-clock
     * second differs from the last one seen, so two ticks within the same second count once.
     * Example: recTime 3725 shows REC:01:02:05.
     */
    private void setTime() {

        Time t = new Time();
        t.setToNow();
        int sec = t.second;
        if (second != sec) {
            second = sec;
            recTime++;
            int h = recTime / 3600;
            int m = recTime % 3600 / 60;
            int s = recTime % 60;
            txt_Main_RecordTime.setText("REC:" + String.format("%02d", h) + ":"
                    + String.format("%02d", m) + ":" + String.format("%02d", s));
        }

    }

    /**
     * Seeds second with the current clock second, so a first tick within that same second does not
     * count.
     */
    private void initTime() {
        recTime = 0;
        Time t = new Time();
        t.setToNow();
        second = t.second;

    }

    /**
     * Resets only the remembered second; initTime resets recTime at the next start.
     */
    private void clearTime() {
        second = 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            Log.e(TAG, "kejian");
        } else {
            if (surfaceReady) {
                glSurfaceView.onPause();
            }
            Log.e(TAG, "BUKEJIAN");
        }
    }

    private Timer showTimer;
    private static final int SHOW_TIMER = 19;
    private static final int SHOW_FPS = 38;
    private static final int CMD_RECORD_STARTING = 16;
    private static final int KEY_ZOOMIN = 23;
    private static final int KEY_ZOOMOUT = 24;
    private ShowTimerTask showTimerTask;

    /**
     * Cancels any running tick task before scheduling a new one, so a second start does not double
     * the SHOW_TIMER rate. The first tick comes after 500 ms, then one every 500 ms.
     */
    private void startShowTimer() {
        if (showTimer != null) {
            if (showTimerTask != null) {
                showTimerTask.cancel();
            }
        }
        showTimerTask = new ShowTimerTask();
        showTimer.schedule(showTimerTask, 500, 500); // every half second
    }

    /**
     * Runs on the Timer's background thread and only posts SHOW_TIMER, so the text update happens
     * on the handler's thread.
     */
    private class ShowTimerTask extends TimerTask {

        @Override
        public void run() {
            handler.sendEmptyMessage(SHOW_TIMER);
        }
    }

    /**
     * The activity argument serves only as the Intent's context; the host is finished before the
     * new activity starts.
     */
    private void startIntent(Activity activity, Class<?> cls) {
        getActivity().finish();
        startActivity(new Intent(activity, cls));
    }

    /**
     * Forces one of two locales by updating this Resources' configuration in place: Simplified
     * Chinese if the system's first preferred language is zh, otherwise English.
     */
    private void DefaultLanguage() {

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if ("zh".equals(getSystemPreferredLanguage().getLanguage())) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(config, dm);
        } else {
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * On Android N and later, reads the first entry of the system LocaleList; on older versions,
     * uses Locale.getDefault().
     */
    public Locale getSystemPreferredLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Each value lives in its own preferences file named after its key; commit writes
     * synchronously before returning.
     */
    private void setDefaultResolution(String resolution) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DefaultResolution", resolution);
        editor.commit();

    }

    private void setDefaultwidth(int wid) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Defaultwidth", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Defaultwidth", wid);
        editor.commit();

    }

    private void setDefaultRotate(int rot) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DefaultRotate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("DefaultRotate", rot);
        editor.commit();

    }

    private int getDefaultRotate() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DefaultRotate", Context.MODE_PRIVATE);
        int ro = sharedPreferences.getInt("DefaultRotate", 0);
        return ro;
    }

    private void setDefaultheight(int het) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Defaultheight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Defaultheight", het);
        editor.commit();

    }

    private int getDefaultwidth() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Defaultwidth", Context.MODE_PRIVATE);
        // The default is the full screen width, matching the upright 4:3 box.
        int wd = sharedPreferences.getInt("Defaultwidth", screenWidth);
        return wd;
    }

    private int getDefaultheight() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Defaultheight", Context.MODE_PRIVATE);
        // The default is the 4:3 height of the screen width; for example, 1080 gives 810.
        int ht = sharedPreferences.getInt("Defaultheight", screenWidth * 480 / 640);
        return ht;
    }

    private String getDefaultResolution() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("DefaultResolution", Context.MODE_PRIVATE);
        // Falls back to 1280*720 when nothing is saved; callers split the value on '*'.
        String res = sharedPreferences.getString("DefaultResolution", "1280*720");
        return res;
    }

    /**
     * Fragment has no onKeyDown of its own, so this runs only when called directly. A first back
     * press shows a hint and records the time; a second within 2000 ms finishes the host. Presses
     * at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the hint twice. Back is always
     * consumed, and other keys return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mKeyTime > 2000) {
                mKeyTime = System.currentTimeMillis();
                Toast.makeText(getActivity(), R.string.txt_select_onemorepress, Toast.LENGTH_SHORT).show();
            } else {
                getActivity().finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // degree returns to 0 whenever the fragment stops, while the saved rotation is kept.
        degree = 0;
        mStreamSelf.stopStream();
        Apps.cmdSocket.stopRunKeyThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the tick Timer's thread; onViewCreated builds a fresh Timer.
        showTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the stream after onStop has already stopped it.
        mStreamSelf.destroy();
    }
}
