/*
 * Plays the file named by the "videoPath" intent extra through one of two native paths. Files
 * ending in ".avi" go through NativeLibs: a video thread advances a wall-clock playhead
 * (videoPlayNowTime), and it and an audio thread fetch the frame and the sound at that time. Other
 * files go through VideoPlayer, which decodes in its own order and reports times in mVideoParams.
 * Both worker threads loop until stopVideo sets isThreadStop. They post GET_VIDEO_PARAMS,
 * UPDATE_FRAME and PLAYER_PAUSE to a main-thread Handler, which alone updates the seek bar, the
 * time label and the play button.
 */
package com.rennedor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.molink.john.scopecam.R;
import com.rennedor.Audio.AudioPlayer;
import com.rennedor.images.SurfaceView;
import com.rennedor.nativelibs.NativeLibs;
import com.rennedor.nativelibs.VideoParams;
import com.rennedor.nativelibs.VideoPlayer;

import java.io.File;

/**
 * 视频播放控制Activity
 */
public class PlayerActivity extends BaseActivity {
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Values of mVideoParams.streamType after VPDisplayImage; only STREAM_VIDEO packets are drawn
	 * and paced.
	 */
	public static final int STREAM_AUDIO = 1;
	public static final int STREAM_VIDEO = 2;

	private ImageView iv_Player_Play;
	private SeekBar seekBar_Player;
	private TextView tv_Player_Title;
	private TextView tv_Player_Time;
	private RelativeLayout layout_Top_Menubar;
	private RelativeLayout layout_Bottom_Menubar;

	/**
	 * Message codes that worker threads post to the Handler, which applies them on the UI thread.
	 */
	private final static int GET_VIDEO_PARAMS = 0;
	private final static int UPDATE_FRAME = 1;
	private final static int PLAYER_PAUSE = 2;

	private boolean isOptBarShow = true;

	/**
	 * Volatile because the UI thread writes it and the AVI threads poll it on every loop pass.
	 */
	private volatile boolean isPlaying = false;

	/**
	 * Checked by every worker loop; once set, each thread leaves its loop and releases its native
	 * file or audio player itself.
	 */
	private volatile boolean isThreadStop = false;

	private Thread playThread;
	private Thread audioThread;

	private VideoParams mVideoParams;
	private AudioPlayer mAudioPlayer;

	private String videoName;
	private SurfaceView mySurfaceView;
	private String videoTimeString;
	private int videotime1;
	private boolean isPlayAVI = false;
	/**
	 * AVI playhead in seconds: the video thread advances it, a seek sets it, and end of file
	 * resets it to 0 under the activity lock.
	 */
	private double videoPlayNowTime = 0;
	/**
	 * For AVI this holds the total seconds and is the end-of-file threshold in UPDATE_FRAME; a
	 * non-AVI seek sets it to 0.
	 */
	private int mLastTimestamp = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_player);
		videoName = getIntent().getStringExtra("videoPath");
		// The choice rests only on a case-sensitive suffix test, so a name ending in ".AVI" takes
		// the VideoPlayer path.
		if (videoName.endsWith(".avi")) {
			isPlayAVI = true;
		}
		Log.e(TAG, "isPlayAVI"+isPlayAVI);
		mAudioPlayer = new AudioPlayer();
		initWidget();
		// Runs after initWidget because initVideo sets the play button image.
		initVideo();
	}

	private void initWidget() {
		mySurfaceView = (SurfaceView) findViewById(R.id.playSurfaceView);
		mySurfaceView.setOnClickListener(clickListener);

		layout_Top_Menubar = (RelativeLayout) findViewById(R.id.layout_player_top_menubar);
		layout_Bottom_Menubar = (RelativeLayout) findViewById(R.id.layout_player_bottom_menubar);
		iv_Player_Play = (ImageView) findViewById(R.id.iv_player_play);
		iv_Player_Play.setOnClickListener(clickListener);
		tv_Player_Time = (TextView) findViewById(R.id.tv_player_bottom_time);
		tv_Player_Title = (TextView) findViewById(R.id.tv_player_top_title);
		tv_Player_Title.setText(new File(videoName).getName());

		seekBar_Player = (SeekBar) findViewById(R.id.seekbar_player_play);
		seekBar_Player.setOnSeekBarChangeListener(seekBarChangeListener);
	}

	private void initVideo() {
		mVideoParams = new VideoParams();

		// Cleared before any thread starts, since every worker loop exits as soon as it reads
		// true.
		isThreadStop = false;
		if (videoName != null) {
			if (isPlayAVI) {
				playVideoAVI();
				playAudioAVI();
			} else {
				playVideo();
				playAudio();
			}
			isPlaying = true;
			iv_Player_Play.setImageResource(R.drawable.player_pause);
		}
	}

	private void playAudio() {
		if (audioThread == null || audioThread.isAlive()) {
			audioThread = new Thread(new Runnable() {

				@Override
				public void run() {

					long time1 = System.currentTimeMillis();
					mAudioPlayer.startPlayer();
					long time2 = System.currentTimeMillis();

					// Each pass pulls decoded audio, feeds it to the player and reports aCurrtime
					// / 1000 as the playback time; with no data it sleeps 1 ms instead.
					while (!isThreadStop) {
						time1 = System.currentTimeMillis();
						byte[] data = VideoPlayer.VPDisplayAudio(mVideoParams);
						time2 = System.currentTimeMillis();

						if (data != null && data.length > 0) {
							time1 = System.currentTimeMillis();
							mAudioPlayer.setAudioData(data, data.length);
							time2 = System.currentTimeMillis();
							sendHandleMsg(UPDATE_FRAME,
									mVideoParams.aCurrtime / 1000);
						} else {
							SystemClock.sleep(1);
						}
					}
					mAudioPlayer.stopPlayer();
				}
			});
			audioThread.start();
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.playSurfaceView:
				if (isOptBarShow) {
					isOptBarShow = false;
					layout_Top_Menubar.setVisibility(View.GONE);
					layout_Bottom_Menubar.setVisibility(View.GONE);
				} else {
					isOptBarShow = true;
					layout_Top_Menubar.setVisibility(View.VISIBLE);
					layout_Bottom_Menubar.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.iv_player_play:
				// For AVI, pausing only flips isPlaying, which both AVI threads poll; other files
				// are paused inside VideoPlayer.
				if (isPlaying) {
					isPlaying = false;
					iv_Player_Play.setImageResource(R.drawable.player_play);
					if (!isPlayAVI) {
						VideoPlayer.VPPause();
					}
				} else {
					isPlaying = true;
					iv_Player_Play.setImageResource(R.drawable.player_pause);
					if (!isPlayAVI) {
						VideoPlayer.VPPlay();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int time;
			// For AVI, progress is in seconds, because the bar's max is the total seconds; it
			// becomes the new playhead and playback resumes.
			if (isPlayAVI) {
				time = seekBar.getProgress();
				if (isPlayAVI) {
					videoPlayNowTime = time;
					isPlaying = true;
					iv_Player_Play.setImageResource(R.drawable.player_pause);
				} else {
					VideoPlayer.VPSeekTime(time);
					VideoPlayer.VPPlay();
				}
			} else {
				// For other files, progress is in mVideoParams.time units and is divided by 1000
				// before seeking.
				time = seekBar.getProgress() / 1000;
				mLastTimestamp = 0;
				if (isPlayAVI) {
					videoPlayNowTime = time;
					isPlaying = true;
					Log.d(TAG, "videoPlayNowTime:" + videoPlayNowTime
							+ "mVideoParams.time" + mVideoParams.time);
				} else {
					Log.e(TAG, "videoPlayNowTime:" + videoPlayNowTime
							+ "mVideoParams.time" + mVideoParams.time);
					isPlaying = true;
					iv_Player_Play.setImageResource(R.drawable.player_pause);
					// A release in the last second rewinds and pauses instead of seeking. For
					// example, with time 10500 and progress 10000, the value is 10, 10500 - 10000
					// = 500 < 1000, so playback seeks to 0 and pauses.
					if ((mVideoParams.time - time * 1000) < 1000) {
						iv_Player_Play.setImageResource(R.drawable.player_play);
						VideoPlayer.VPSeekTime(0);
						VideoPlayer.VPPause();
						tv_Player_Time
								.setText(doFormatTimeString(time) + "/" + videoTimeString);
						isPlaying = false;
					} else {
						VideoPlayer.VPSeekTime(time);
						VideoPlayer.VPPlay();
					}
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pausing while the thumb is dragged keeps incoming frame updates from moving the bar
			// under the finger.
			if (isPlayAVI) {
				isPlaying = false;
			} else {
				VideoPlayer.VPPause(); // 暂停
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {

		}
	};

	/**
	 * Converts seconds to mm:ss, or to hh:mm:ss from one hour up. For example, 125 gives 02:05 and
	 * 3725 gives 01:02:05.
	 */
	private String doFormatTimeString(int time) {
		int hh, mm, ss;

		hh = time / 3600;
		mm = time % 3600 / 60;
		ss = (time % 3600) % 60;
		if (hh > 0) {
			return String.format("%02d", hh) + ":"
					+ String.format("%02d", mm) + ":"
					+ String.format("%02d", ss);
		} else {
			return String.format("%02d", mm) + ":"
					+ String.format("%02d", ss);
		}
	}

	/**
	 * Lets worker threads hand an int to the UI thread; it is boxed to Integer and unboxed by the
	 * casts in the Handler.
	 */
	private void sendHandleMsg(int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * Built as the activity is constructed on the main thread, so every message below runs on that
	 * thread's looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int time = 0;
			switch (msg.what) {

			case GET_VIDEO_PARAMS:
				time = (int) msg.obj;
				videotime1 = time;
				seekBar_Player.setProgress(0);
				// The maximum is the duration in the path's own units: seconds for AVI, and
				// mVideoParams.time for other files.
				seekBar_Player.setMax(time);
				break;

			case UPDATE_FRAME:

				time = (int) msg.obj;
				Log.e(TAG, "timestamp ===" + time + ">=mVideoParams.time ===" + mVideoParams.time + "max" + seekBar_Player.getMax());
				if (isPlayAVI) {
					seekBar_Player.setProgress(time);
					tv_Player_Time.setText(doFormatTimeString(time)
							+ "/" + videoTimeString);
					// For AVI, end of file is reached when the playhead reaches the total seconds.
					// The bar is then filled, playback paused, and the playhead reset to 0 under
					// the same lock the video thread uses to advance it.
					if (time >= mLastTimestamp) {
						tv_Player_Time.setText(videoTimeString + "/"
								+ videoTimeString);
						seekBar_Player.setProgress(seekBar_Player.getMax());
						Log.e(TAG, "videoPlayNowTime ===" + videoPlayNowTime + ">=mLastTimestamp ===" + mLastTimestamp);
						isPlaying = false;
						iv_Player_Play.setImageResource(R.drawable.player_play);
						synchronized (PlayerActivity.this) {
							videoPlayNowTime = 0;
						}
					}

				} else {
					seekBar_Player.setProgress(time);
					tv_Player_Time.setText(doFormatTimeString(time / 1000)
							+ "/" + videoTimeString);
					// 200 is added before the comparison, so end of file is reached within 200
					// units of the duration. For example, 9850 with a duration of 10000 gives
					// 10050 > 10000, so playback rewinds to 0 and pauses.
					time += 200;
					if (time > mVideoParams.time) {
						tv_Player_Time.setText(videoTimeString + "/"
								+ videoTimeString);
						seekBar_Player.setProgress(seekBar_Player.getMax());
						isPlaying = false;
						iv_Player_Play.setImageResource(R.drawable.player_play);
						VideoPlayer.VPSeekTime(0);
						VideoPlayer.VPPause();
					}
				}
				break;

			case PLAYER_PAUSE:
				isPlaying = false;
				iv_Player_Play.setImageResource(R.drawable.player_play);
				break;
			}
			return true;
		}
	});

/**
 * Show Video
 */
	private void playVideo() {
		// Only one video thread is started while a previous one is still alive.
		if (playThread == null || !playThread.isAlive()) {
			playThread = new Thread(new Runnable() {

				@Override
				public void run() {

					// VPOpenFile fills mVideoParams; a result of 0 or less stops here and sets the
					// UI to paused.
					int flag = VideoPlayer
							.VPOpenFile(videoName, mVideoParams);
					if (flag <= 0) {
						handler.sendEmptyMessage(PLAYER_PAUSE);
						return;
					}
					Log.d(TAG, "time:" + mVideoParams.time + " width:"
							+ mVideoParams.width + " height:" + mVideoParams.height
							+ " bitrate:" + mVideoParams.bitrate + " frameRate:"
							+ mVideoParams.frameRate);

					// Written before GET_VIDEO_PARAMS is posted, so the Handler reads the finished
					// string.
					videoTimeString = doFormatTimeString(mVideoParams.time / 1000);
					sendHandleMsg(GET_VIDEO_PARAMS, mVideoParams.time);

					// Frame interval in ms, for example 25 fps gives 40 ms; a frameRate of 0 would
					// throw ArithmeticException.
					int updateTime = 1000 / mVideoParams.frameRate;

					// One bitmap, sized from the opened stream, is reused; VPDisplayImage writes
					// each frame into it.
					Bitmap bitmap = Bitmap.createBitmap(mVideoParams.width,
							mVideoParams.height, Bitmap.Config.ARGB_8888);
					long time1;
					while (!isThreadStop) {
						time1 = System.currentTimeMillis();
						flag = VideoPlayer.VPDisplayImage(bitmap, mVideoParams);

						if (flag > 0) {
							if (mVideoParams.streamType == STREAM_AUDIO) {
								// 音频帧不做帧间隔等待
								continue;
							} else if (mVideoParams.streamType == STREAM_VIDEO) {
								mySurfaceView.SetBitmap(bitmap);

								sendHandleMsg(UPDATE_FRAME,
										mVideoParams.currtime);
							}
						} else {
							msleep(20);
						}

						// Sleeps for what remains of the frame interval. For example, a 15 ms
						// decode at 40 ms per frame sleeps 25 ms.
						time1 = System.currentTimeMillis() - time1;
						if (time1 < updateTime) {
							msleep((int) (updateTime - time1));
						}
					}

					VideoPlayer.VPCloseFile();
				}
			});
			playThread.start();
		}
	}


/**
 * show  AVI Video
 */
	private void playVideoAVI() {
		if (playThread == null || !playThread.isAlive()) {
			playThread = new Thread(new Runnable() {

				@Override
				public void run() {
					boolean flag = false;
					flag = NativeLibs.nativeAVIOpen(videoName);
					if (!flag) {
						handler.sendEmptyMessage(PLAYER_PAUSE);
						return;
					}

					// The total time is in seconds, as it is formatted directly; starttime is
					// wall-clock seconds, the base for advancing the playhead.
					double totaltime = NativeLibs.nativeAVIGetTotalTime();
					double starttime = (double) System.currentTimeMillis()/1000;
					videoTimeString = doFormatTimeString((int) totaltime);
					sendHandleMsg(GET_VIDEO_PARAMS, (int) totaltime);
					mLastTimestamp = (int) totaltime;

					while (!isThreadStop) {
						if (isPlaying) {
							// Out-of-range playheads wait 2 s before fetching; the Handler's
							// end-of-file reset is what brings the playhead back to 0.
							if (videoPlayNowTime >= totaltime || videoPlayNowTime < 0) {
								msleep(2000);
							}

							byte[] data = NativeLibs
									.nativeAVIGetFrameAtTime(videoPlayNowTime);

							// Frames arrive as encoded image bytes; a frame that does not decode
							// is skipped without a UI update.
							Bitmap bitmap = BitmapFactory.decodeByteArray(data,
									0, data.length);

							if (bitmap != null) {
								mySurfaceView.SetBitmap(bitmap);
								sendHandleMsg(UPDATE_FRAME, (int) videoPlayNowTime);
							}

							// The playhead advances by the real time since the last pass, decode
							// time included, so playback follows the wall clock. For example, a
							// 0.04 s pass adds 0.04.
							double temp2 = (double) System.currentTimeMillis()/1000;
							double temp = temp2 - starttime;
							starttime = temp2;
							// Locked with the end-of-file reset, which it must not overwrite.
							synchronized (PlayerActivity.this) {
								videoPlayNowTime = videoPlayNowTime + temp;
							}
							msleep(25);
						} else {
							msleep(25);
							// starttime is refreshed while paused, so resuming does not jump the
							// playhead forward by the length of the pause.
							starttime = (double) System.currentTimeMillis()/1000 ;
						}
					}

					NativeLibs.nativeAVIClose();
				}
			});
			playThread.start();
		}
	}

	private void playAudioAVI() {
		if (audioThread == null || audioThread.isAlive()) {
			audioThread = new Thread(new Runnable() {
				@Override
				public void run() {
					byte[] data;
					mAudioPlayer.startPlayer();
					while (!isThreadStop) {
						// AVI audio is fetched at the video playhead, so sound follows the video
						// clock, and none while paused.
						data = isPlaying ? NativeLibs.nativeAVIGetVoiceAtTime(videoPlayNowTime) : null;
							if (data != null && data.length > 0) {
								mAudioPlayer.setAudioData(data, data.length);
							} else {
								// Sleeps 10 ms when paused or when no sound exists at the
								// playhead.
								SystemClock.sleep(10);
							}
					}

					mAudioPlayer.stopPlayer();
				}
			});
			audioThread.start();
		}

	}

	/**
	 * Only raises the flag; each thread closes its native file or stops its audio player after its
	 * current pass.
	 */
	private void stopVideo() {
		isThreadStop = true;
	}

	private void msleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void onBackButtonClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		stopVideo();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also stops the threads when the activity is destroyed without going through the back
		// button.
		stopVideo();
	}
}
