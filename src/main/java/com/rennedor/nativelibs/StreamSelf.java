/*
 * Pulls camera frames from the native layer on a pool thread, shows each on the GL surface's
 * texture, and on request saves photos or records video. startStream polls the native side until
 * it reports a video format, then runs either the YUYV loop (native fills one reused Bitmap) or
 * the MJPEG loop (JPEG bytes decoded per frame) until stopStream clears isRunning. Photos and
 * recordings are requested by setting flags that the next frame in the loop acts on. takeRecord
 * starts an MP4 recording when the format is already known; otherwise the loop later starts an AVI
 * recording through startRecordThread. Finished files are added to the media store.
 */
package com.rennedor.nativelibs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.rennedor.Audio.AudioCapturer;
import com.rennedor.Audio.MediaVideoEncoder;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.AlbumNotifyHelper;
import com.rennedor.config.IamgeUtils;
import com.rennedor.config.Media;
import com.rennedor.config.PathConfig;
import com.rennedor.opengl.MLGLSurfaceView;
import com.rennedor.opengl.MLImage2DTexture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

public class StreamSelf {
	protected static final String TAG = StreamSelf.class.getSimpleName();
	private static final String VIDEO_BASE_URI = "content://media/external/video/media";
	private Context ctx;
	private NativeLibs mNativeLibs;
	private Media mMedia;
	/**
	 * Keeps the frame loop alive. The pool task sets it, and stopStream clears it, which ends the
	 * loop and lets stopPreview run.
	 */
	private boolean isRunning = false;
	/**
	 * Copied from mVideoParams once the format is known. version stays 0 until the MJPEG loop
	 * reads the remote version, and stopStream resets it to 0 so the next session reads it again.
	 */
	public static int mVideoWidth = 0;
	public static int mVideoHeight = 0;
	public static int mVideoFormat = 0;
	public static int version = 0;
	public static int index = 0;
	private Handler mHandler;

	private boolean isNeedTakePhoto = false;
	private boolean isNeedRecord = false;
	private boolean isRecording = false;
	/**
	 * Hands one frame from the frame loop to the AVI record thread. setRecordData stores a frame
	 * only while this is false, and the record thread clears it after writing, so frames that
	 * arrive while one is pending are dropped.
	 */
	private volatile boolean isNewFrame = false;

	private MLGLSurfaceView mSurfaceView;
	private byte[] recordData = null;
	private Bitmap recordBmp = null;
	private String timeString;

	private String mRecordFileName = null;

	private MediaVideoEncoder mVideoEncoder;
	private AudioCapturer mAudioCapturer = new AudioCapturer();
	private static final int CORE_POOL_SIZE = 3;
	private static final int MAX_POOL_SIZE = 5;
	private static final int KEEP_ALIVE_TIME = 10;
	/**
	 * With an unbounded queue, a ThreadPoolExecutor never grows past its core size, so at most 3
	 * tasks run at once: the frame loop, the AVI record thread and the convert thread. Any further
	 * task waits in the queue.
	 */
	protected static final ThreadPoolExecutor EXECUTER = new ThreadPoolExecutor(
			CORE_POOL_SIZE,
			MAX_POOL_SIZE,
			KEEP_ALIVE_TIME,
			TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * 视频参数
	 */
	public class VideoParams {
		/**
		 * Filled by mNativeLibs.getVideoFormat; a video_format of 0 or less means the stream is
		 * not ready yet.
		 */
		public int video_width;
		public int video_height;
		public int video_format;
		public int stream_pass_ok;
	}

	private VideoParams mVideoParams = new VideoParams();
	private AudioCapturer.OnAudioFrameCapturedListener onAudioFrameCapturedListener = new AudioCapturer.OnAudioFrameCapturedListener() {

		@Override
		public void onAudioFrameCaptured(byte[] audioData) {

			// Capture is started only in startRecordThread, so audio reaches only AVI recordings.
			NativeLibs.nativeAVIRecAddWav(audioData,
					audioData.length);
		}
	};

	public StreamSelf(Context ctx, MLGLSurfaceView mSurfaceView, Handler mHandler) {
		this.mSurfaceView = mSurfaceView;
		this.ctx = ctx;
		this.mHandler = mHandler;
		mMedia = new Media(ctx);
		mNativeLibs = new NativeLibs();
		mVideoEncoder = new MediaVideoEncoder();
		mAudioCapturer.setOnAudioFrameCapturedListener(onAudioFrameCapturedListener);
	}

	// 停止回传视频流
	public void stopStream() {
		version = 0;
		index = 0;

		// A running MP4 is finished and registered as by the record button.
		if (isRecording) {
			// Goes through takeRecord's stop branch, so an MP4 is finished and registered; for an
			// AVI it only clears isRecording, and the record thread finishes the file.
			takeRecord();
		}
		isRecording = false;
		isNeedRecord = false;
		isRunning = false;
		NativeLibs.nativeAVIRecStop();
	}

	public void destroy() {
		stopStream();
		mNativeLibs.destoryCamera();
	}

	public NativeLibs getmNativeLibs() {
		return mNativeLibs;
	}

	// 开始监测是否回传流
	public void startStream() {
		// isRunning is set inside the task, not here, so this check only stops a second start once
		// the loop has begun.
		if (isRunning) {
			return;
		}

		EXECUTER.execute(new Runnable() {
			@Override
			public void run() {
				isRunning = true;

				// 开启图传
				mNativeLibs.startPreview();
				// Polls every 200 ms with no timeout; the task stays in this loop for as long as
				// the native side reports no format.
				do {
					mVideoParams.video_format = mNativeLibs
							.getVideoFormat(mVideoParams);
					msleep(200);
				} while (mVideoParams.video_format <= 0);

				mVideoWidth = mVideoParams.video_width;
				mVideoHeight = mVideoParams.video_height;
				mVideoFormat = mVideoParams.video_format;

				// format 4 delivers raw YUYV frames, everything else is MJPEG
				if (mVideoParams.video_format == 4) {
					doExecuteYUYV();
				} else {
					doExecuteMJPEG();
				}

				// Reached only after the frame loop sees isRunning cleared.
				mNativeLibs.stopPreview();
			}
		});
	};

	public int getVideoWidth() {
		return mVideoParams.video_width;
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		mMedia.playShutter();
		// The photo is taken by the next decoded frame in the loop, which clears the flag. When
		// 100 or less is available, the flag stays false and message 18 is sent instead.
		if (PathConfig.getSdcardAvilibleSize() > 100)
			isNeedTakePhoto = true;
		else
			mHandler.sendEmptyMessage(18);
	}

	/**
	 * 录像
	 */
	public void takeRecord() {
		// Acts as a toggle. A null mRecordFileName marks an AVI recording; clearing isRecording
		// lets its record thread stop the file and register it.
		if (isRecording) {
			isRecording = false;
			// An AVI recording is finished by its own record thread.
			if (mRecordFileName == null) {
				return;
			}
			// The encoder is stopped before the native MP4 writer is closed.
			mVideoEncoder.stopEncode();
			NativeLibs.nativeStopMP4Record();

			// From Android Q, insertVideo copies the file into a new media-store row; older
			// versions use the helper.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				insertVideo(mRecordFileName, ctx);
			} else {
				AlbumNotifyHelper.insertVideoToMediaStore(ctx, mRecordFileName,
						0L, 0L);
			}
			mRecordFileName = null;
			mHandler.sendEmptyMessage(17);
		} else {
			if (PathConfig.getSdcardAvilibleSize() > 300) {
				// A known format means frames are already flowing, so MP4 recording starts now.
				// Otherwise isNeedRecord makes the first frame start an AVI through
				// startRecordThread.
				if (mVideoParams.video_format > 0) {
					// 开始录像
					isRecording = true;
					// 录像保存路径
					mRecordFileName = PathConfig.getVideoPath();
					// 开始录像文件
					NativeLibs.nativeStartMP4Record(mRecordFileName,
							mNativeLibs.getVideoFrameRate() - 1, 0);
					// Matches the MJPEG loop, which scales queued frames to 1280x720 for this
					// version.
					if (version == 3022) {
						mVideoEncoder.startEncode(1280, 720,
								mNativeLibs.getVideoFrameRate());
					} else {
						mVideoEncoder.startEncode(mVideoWidth, mVideoHeight,
								mNativeLibs.getVideoFrameRate());
					}

					// 开启bmp转换成yuv的线程
					doExecuteConvert();

					mHandler.sendEmptyMessage(16);

				} else {
					isNeedRecord = true;
				}

			} else {
				mHandler.sendEmptyMessage(18);
			}
		}
	}

	/**
	 * The MJPEG path passes JPEG bytes and a null bitmap; the YUYV path passes null bytes and the
	 * bitmap. A watermark is added only when the Wi-Fi SSID, with its quotes stripped, starts with
	 * "EDL".
	 */
	private void setRecordData(byte[] jpegData, Bitmap recordBmp) {
		String RESULT = "";
		String SSID = getConnectWifiSsid();
		RESULT = SSID.replace("\"", "");
		// the watermark is drawn on the JPEG frame, so it needs frame bytes
		if (jpegData != null && RESULT.startsWith("EDL")) {
			Bitmap bm1 = Bytes2Bimap(jpegData);
			// Text size is 20 for 640-wide frames, 10 for 320-wide frames, and 30 otherwise.
			int textSize = 30;
			int x01 = bm1.getHeight() / 2;
			if (bm1.getWidth() == 640) {
				textSize = 20;
				x01 = (bm1.getHeight()) / 2;
			} else if (bm1.getWidth() == 320) {
				textSize = 10;
				x01 = (bm1.getHeight()) / 2;
			} else if (bm1.getWidth() == 1024) {
				x01 = (bm1.getHeight()) / 2;
			} else if (bm1.getWidth() == 1280) {
				x01 = (bm1.getHeight());
			}
			SimpleDateFormat sdf = new SimpleDateFormat("MM:dd:yyyy",
					Locale.getDefault());
			long times = System.currentTimeMillis();
			Date d1 = new Date(times);
			String t1 = sdf.format(d1);

			// 获取当前系统时间
			SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss",
					Locale.getDefault());
			long times1 = System.currentTimeMillis();
			Date d2 = new Date(times1);
			String t2 = sdf1.format(d2);
			// Three lines are drawn at baselines of about 0.85, 0.9 and 0.95 of the height. For a
			// 640x480 frame: x = (640/4)*0.1 = 16, and y = 240*1.7 = 408, then 432 and 456. Each
			// call recycles its input, so only m survives, and it is re-encoded at quality 100.
			Bitmap q = addTextWatermark(bm1, "EDL", textSize, Color.WHITE,
					(float) ((bm1.getWidth() / 4) * 0.1),
					(float) ((bm1.getHeight() / 2) * 1.7), true);
			Bitmap n = addTextWatermark(q, t1, textSize, Color.WHITE,
					(float) ((q.getWidth() / 4) * 0.1),
					(float) ((q.getHeight() / 2) * 1.8), true);
			Bitmap m = addTextWatermark(n, t2, textSize, Color.WHITE,
					(float) ((n.getWidth() / 4) * 0.1),
					(float) ((n.getHeight() / 2) * 1.9), true);

			jpegData = Bitmap2Bytes(m);

		}

		// Even when the previous frame is still pending, the watermark work is done and then
		// discarded.
		if (!isNewFrame) {
			this.recordData = jpegData;
			this.recordBmp = recordBmp;
			isNewFrame = true;
		}
	}

	/**
	 * The folder and file names use a yyyyMMddHHmmss timestamp. The first frame is saved as a JPG
	 * in the same folder as the AVI. The AVI is set to the frame's size and a fixed 15 fps,
	 * whatever rate the camera gives.
	 */
	private void startRecordThread(Bitmap firstFrame) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());
		long times = System.currentTimeMillis();
		Date d1 = new Date(times);
		String t1 = sdf.format(d1);
		timeString = "" + t1;
		String photoName = timeString + ".jpg";
		String videoName = timeString + ".avi";
		PathConfig.savePhotoBmp(ctx, PathConfig.getRootPath() + "//DCIM/Videos/"
				+ timeString, photoName, firstFrame);
		final String videoPath = PathConfig.getRootPath()
				+ "//DCIM/Videos/" + timeString + "/" + videoName;
		mHandler.sendEmptyMessage(16);
		NativeLibs.nativeAVIRecSetParams(firstFrame.getWidth(),
				firstFrame.getHeight(), 15);
		NativeLibs.nativeAVIRecStart(videoPath);
		// A null name is what tells takeRecord that this recording is an AVI.
		mRecordFileName = null;
		mAudioCapturer.startCapture();

		EXECUTER.execute(new Runnable() {
			@Override
			public void run() {
				// Polls every 5 ms and exits once takeRecord or stopStream clears isRecording.
				while (isRecording) {
					if (isNewFrame) {
						// JPEG bytes (the MJPEG path) are written directly. A held Bitmap (the
						// YUYV path) is encoded as JPEG at quality 85.
						if (recordData != null) {
							NativeLibs.nativeAVIRecAddData(recordData,
									recordData.length);
						} else {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							recordBmp.compress(Bitmap.CompressFormat.JPEG, 85,
									baos);
							byte[] jpegData = baos.toByteArray();
							NativeLibs.nativeAVIRecAddData(jpegData,
									jpegData.length);
						}

						isNewFrame = false;
					}

					msleep(5);
				}

				// 停止录像
				mAudioCapturer.stopCapture();
				NativeLibs.nativeAVIRecStop();

				// 通知相册刷新
				mHandler.sendEmptyMessage(17);
				// Waits 50 ms after stopping before the file's metadata is read.
				msleep(50);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					insertVideo(videoPath, ctx);
				} else {
					AlbumNotifyHelper.insertVideoToMediaStore(ctx, videoPath,
							0L, 0L);
				}
			}
		});
	}

	// byte[]数组转换成bitmap
	public Bitmap Bytes2Bimap(byte[] bfile) {
		// An empty array returns null; a null array throws a NullPointerException on the length
		// read.
		if (bfile.length != 0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(bfile, 0,
					bfile.length);// 图片解码
			return bitmap;
		} else {
			return null;
		}
	}

	// bitmap转换byte[]数组
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100, so re-encoding keeps as much detail as JPEG allows.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] bye = baos.toByteArray();
		return bye;
	}

	/**
	 * The interrupt is swallowed and Thread.sleep has already cleared the thread's interrupt
	 * status, so the calling loops simply go on.
	 */
	private void msleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缩放图片
	 * 
	 * @param related
	 *            要缩放的图片
	 * @param newWidth
	 *            新图片的宽
	 * @param newHeight
	 *            新图片的高
	 * @return 缩放后的图片
	 */
	private Bitmap scaleBitmap(Bitmap related, int newWidth, int newHeight) {
		// Scales each axis separately. For example, 640x480 to 1280x720 gives factors 2.0 and 1.5,
		// so the aspect ratio is not kept.
		int width = related.getWidth();
		int height = related.getHeight();
		// 计算压缩比
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 创建矩阵对象
		Matrix matrix = new Matrix();
		// 进行缩放
		matrix.postScale(scaleWidth, scaleHeight);
		// 创建压缩后的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(related, 0, 0, width,
				height, matrix, true);
		return resizedBitmap;
	}

	private void doExecuteYUYV() {
		Bitmap bitmap = null;

		Log.d(TAG, "create a bitmap size:" + mVideoParams.video_width + "x"
				+ mVideoParams.video_height);
		// One bitmap of the stream size is allocated per session, and the native side draws each
		// frame into it.
		bitmap = Bitmap.createBitmap(mVideoParams.video_width,
				mVideoParams.video_height, Bitmap.Config.ARGB_8888);

		while (isRunning) {
			int res = mNativeLibs.drawYUV2ARGB(bitmap);

			// A result of 0 or less means no frame yet. Small positive results (up to 5575) show
			// the native error image instead of the frame.
			if (res <= 0) {
				msleep(5);
				continue;
			}

			if (res <= 5575) {
				byte[] PassErrorBuf = NativeLibs.nativeGetPassErrorBuf();
				Bitmap errorBitmap = BitmapFactory.decodeByteArray(PassErrorBuf, 0,
						PassErrorBuf.length);// 图片解码
				MLImage2DTexture texture = mSurfaceView.getRenderer()
						.getTexture();
				if (ViewPageActivity.mirrored) {
					errorBitmap = IamgeUtils.convert(errorBitmap);
				}
				if (texture != null) {
					texture.setBitmapFrame(errorBitmap);
				}
				msleep(5);
			} else {
				MLImage2DTexture texture = mSurfaceView.getRenderer()
						.getTexture();
				if (ViewPageActivity.mirrored) {
					bitmap = IamgeUtils.convert(bitmap);
				}
				if (texture != null) {
					texture.setBitmapFrame(bitmap);
				}
				if (isNeedTakePhoto) {
					PathConfig.savePhoto(ctx, bitmap);
					isNeedTakePhoto = false;
				}
				if (isNeedRecord) {
					isNeedRecord = false;
					isRecording = true;

					startRecordThread(bitmap);
				}

				if (isRecording) {
					// Only the bitmap is handed over; the AVI thread compresses it to JPEG when it
					// writes the frame.
					setRecordData(null, bitmap);
				}
			}
		}

		if (bitmap != null)
			bitmap.recycle();
	}

	private void doExecuteMJPEG() {
		byte[] frame_buffer = null;
		Bitmap bitmap = null;
		while (isRunning) {
			frame_buffer = mNativeLibs.getOneFrameBuffer();
			if (frame_buffer == null) {
				msleep(5);
				continue;
			}
			// Read once per session. Only a value with more than 4 decimal digits is used, and its
			// first 4 digits are kept (123456 becomes 1234). Message 40 is sent once.
			if (version == 0) {
				String result = String.valueOf(NativeLibs
						.nativeCmdGetRemoteVersion());
				if (result.length() > 4) {
					version = Integer.parseInt(result.substring(0, 4));
					Message msg = mHandler.obtainMessage();
					msg.what = 40;
					mHandler.sendMessage(msg);
				}
			}

			bitmap = BitmapFactory.decodeByteArray(frame_buffer, 0,
					frame_buffer.length);// 图片解码
			MLImage2DTexture texture = mSurfaceView.getRenderer().getTexture();

			if (ViewPageActivity.mirrored) {
				bitmap = IamgeUtils.convert(bitmap);
			}

			if (texture != null) {
				texture.setBitmapFrame(bitmap);
			}

			// Frames are queued to the native side for the MP4 path; the convert thread pulls YUV
			// from mNativeLibs while isRecording holds.
			if (isRecording) {
				if (version == 3022) {
					mNativeLibs.pushBmpDataQueue(scaleBitmap(bitmap, 1280, 720));
				} else {
					mNativeLibs.pushBmpDataQueue(bitmap);
				}
			}
			// The photo is scaled to the stream size, or to 1920x1080 for version 3022. It is then
			// rotated by ViewPageActivity.degree and scaled back to the unrotated size. For
			// example, a 90° rotation turns 1920x1080 into 1080x1920, and setImgSize stretches
			// that back to 1920x1080.
			if (isNeedTakePhoto) {
				Bitmap photoBitmap = null;
				Bitmap scaledBitmap;
				if (version == 3022) {
					// 1920*1080
					scaledBitmap = scaleBitmap(bitmap, 1920, 1080);

				} else {
					scaledBitmap = scaleBitmap(bitmap, mVideoWidth, mVideoHeight);
				}
				if (ViewPageActivity.degree != 0) {
					Matrix matrixRotate = new Matrix();
					matrixRotate.setRotate(ViewPageActivity.degree);
					photoBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
							scaledBitmap.getWidth(), scaledBitmap.getHeight(),
							matrixRotate, true);
					PathConfig.savePhoto(ctx, setImgSize(photoBitmap,
							scaledBitmap.getWidth(), scaledBitmap.getHeight()));
				} else {
					photoBitmap = scaledBitmap;
					PathConfig.savePhoto(ctx, photoBitmap);
				}

				isNeedTakePhoto = false;
			}

			// Reached only when takeRecord was called before the format was known; the decoded
			// frame becomes the AVI's thumbnail and sets its size.
			if (isNeedRecord) {
				isNeedRecord = false;
				isRecording = true;

				startRecordThread(bitmap);
			}

			if (isRecording) {

				setRecordData(frame_buffer, null);
			}
		}

		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Same scaling as scaleBitmap: each axis is scaled on its own, so the aspect ratio can change.
	 */
	public Bitmap setImgSize(Bitmap bitmap, int newWidth, int newHeight) {
		// 获得图片的宽高.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 设置想要的大小
		// 计算缩放比例.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数.
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片.
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	private boolean write = false;

	private void doExecuteConvert() {
		EXECUTER.execute(new Runnable() {
			@Override
			public void run() {
				// Runs until isRecording is cleared. A null or empty result means no YUV is ready,
				// and the thread waits 5 ms before asking again.
				while (isRecording) {
					byte[] yuv = mNativeLibs.convertBMP2YUV(MediaVideoEncoder
							.getPixelFormat());
					if (yuv != null && yuv.length > 0) {
						mVideoEncoder.queueYUVData(yuv);
						// When set, exactly one YUV frame is written raw, to a new video path with
						// "mp4" replaced by "yuv". The flag is cleared before the write, so a
						// failed write is not retried.
						if (write) {
							write = false;
							String file = PathConfig.getVideoPath().replace(
									"mp4", "yuv");
							File f = new File(file);
							try {
								f.createNewFile();
								FileOutputStream fos = new FileOutputStream(f);
								fos.write(yuv);
								fos.close();
							} catch (IOException e) {
								// the raw dump is optional, failures are ignored
							}

						}
					} else {
						SystemClock.sleep(5);
					}
				}
			}
		});
	}

	/**
	 * Draws on a mutable copy, at baseline (x, y). Returns null for a null, zero-width or
	 * zero-height source, or for null content. When recycle is true, the source is recycled, so
	 * callers must use only the returned bitmap.
	 */
	public static Bitmap addTextWatermark(Bitmap src, String content,
			int textSize, int color, float x, float y, boolean recycle) {
		if (isEmptyBitmap(src) || content == null) {
			return null;
		}
		Bitmap ret = src.copy(src.getConfig(), true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas canvas = new Canvas(ret);
		paint.setColor(color);
		paint.setTextSize(textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(content, 0, content.length(), bounds);
		canvas.drawText(content, x, y, paint);
		if (recycle && !src.isRecycled())
			src.recycle();
		return ret;
	}

	/**
	 * 判断bitmap对象是否为空
	 * 
	 * @param src
	 *            源图片
	 * @return 是否是空
	 */
	public static boolean isEmptyBitmap(Bitmap src) {
		return src == null || src.getWidth() == 0 || src.getHeight() == 0;
	}

	private String getConnectWifiSsid() {
		Context appContext = ctx.getApplicationContext();
		WifiManager wifiManager = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);
		// WifiManager reports UTF-8 SSIDs wrapped in double quotes, which is why setRecordData
		// strips them.
		return wifiManager.getConnectionInfo().getSSID();
	}

	/**
	 * Width, height and duration come from the file's own metadata; Integer.parseInt throws if any
	 * of them is missing. The row is placed under a fixed folder in Movies, and its MIME type is
	 * chosen from the file extension.
	 */
	private void insertVideo(String path, Context ctx) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(path);
		int videoWidth = Integer
				.parseInt(mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		int videoHeight = Integer
				.parseInt(mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		int duration = Integer
				.parseInt(mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

		long dateTaken = System.currentTimeMillis();
		String title = new File(path).getName();
		String fileName = new File(path).getName();
		ContentValues videoValues = new ContentValues(9);
		videoValues.put(MediaStore.Video.Media.TITLE, title);
		videoValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
		videoValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		videoValues.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
		videoValues.put(MediaStore.Video.Media.MIME_TYPE, path.endsWith(".avi") ? "video/avi" : "video/mp4");
		videoValues.put(MediaStore.Video.Media.DATA, path);

		videoValues.put(MediaStore.Video.Media.WIDTH, videoWidth);
		videoValues.put(MediaStore.Video.Media.HEIGHT, videoHeight);
		videoValues.put(MediaStore.Video.Media.RESOLUTION,
				Integer.toString(videoWidth) + "x"
						+ Integer.toString(videoHeight));
		videoValues.put(MediaStore.Video.Media.SIZE, new File(path).length());
		videoValues.put(MediaStore.Video.Media.DURATION, duration);
		videoValues.put(MediaStore.Video.Media.RELATIVE_PATH,
				Environment.DIRECTORY_MOVIES + "/" + "ScopeCam" + "/"
						+ "Videos");

		ContentResolver resolver = ctx.getContentResolver();
		Uri videoTable = Uri.parse(VIDEO_BASE_URI);
		// insert returns the new row's Uri, and writeFile then copies the file's bytes into it.
		Uri uri = resolver.insert(videoTable, videoValues);
		writeFile(path, videoValues, resolver, uri);
	}

	private void writeFile(String path, ContentValues videoValues,
			ContentResolver resolver, Uri uri) {
		OutputStream out = null;
		try {
			out = resolver.openOutputStream(uri, "rw");
			Sink sink = Okio.sink(out);
			// readAll copies every byte of the source file into the row's stream before the row is
			// updated.
			try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
				source.readAll(sink);
			}
			// Clearing IS_PENDING publishes the row. This column exists only from Android Q, which
			// is the only case in which insertVideo calls this method.
			videoValues.put(MediaStore.Video.Media.IS_PENDING, 0);
			resolver.update(uri, videoValues, null, null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Cursor cursor = ctx.getContentResolver().query(uri, null, null,
						null);
				if (cursor != null) {
					Log.e("writeFile",
							"writeFile result :" + cursor.getCount());
					cursor.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
