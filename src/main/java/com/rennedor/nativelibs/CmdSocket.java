package com.rennedor.nativelibs;

import android.os.Handler;

import com.rennedor.config.Apps;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The WiFi camera's command channel. Commands go to the camera through the native library; the
 * camera's keys and reports are polled on two threads. Replies and events reach the handler as
 * messages: 33/34 resolution set or refused, 35 the resolution list, 36 the video format, 37 the
 * WiFi name, 39 camera connected, 20 first picture, 21-25 keys, 38 frame rate, 65793 temperature,
 * 65794 no temperature.
 */
public class CmdSocket {
	private static final int KEY_POLL_MS = 50;
	private static final int REPORT_POLL_MS = 1000;
	private Handler mHandler;
	private volatile Thread mKeyThread;
	private volatile Thread mKeyThread1;

	public class CmdParams {
		public int cmdType;
		public String wifiName;
		public String wifiPass;
		public int width;
		public int height;
		public int video_format;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public String getDefaultWifiName() {
		return NativeLibs.nativeCmdGetWifiName();
	}

	/**
	 * A byte read as unsigned: (byte) 0x80 gives 128.
	 */
	public static int byteToInt(byte b) {
		return b & 0xff;
	}

	/**
	 * 1 WiFi name, 2 password, 3 clear password, 4 reboot, 8 resolution, 2457 resolution list,
	 * 4097 video format.
	 */
	public void sendCommand(CmdParams params) {
		switch (params.cmdType) {
		case 1:
			if (NativeLibs.nativeCmdSetWifiName(params.wifiName) > 0) {
				send(37, 0, NativeLibs.nativeCmdGetWifiName());
			}
			break;
		case 2:
			NativeLibs.nativeCmdSetWifiPassword(params.wifiPass);
			break;
		case 3:
			NativeLibs.nativeCmdClearPassword();
			break;
		case 4:
			NativeLibs.nativeCmdReboot();
			break;
		case 8:
			send(NativeLibs.nativeCmdSetResolution(params.width, params.height) > 0 ? 33 : 34, 0, null);
			break;
		case 2457:
			send(35, 0, new ArrayList<String>(Arrays.asList(NativeLibs.nativeCmdGetResolutionList())));
			break;
		case 4097:
			send(36, NativeLibs.nativeCmdSetVideoFormat(params.video_format), null);
			break;
		}
	}

	/**
	 * Watches for the camera to connect (it then says whether it is series 5 and gives its WiFi
	 * name), for its first picture and for its keys: 1 photo, 2 record, 3 zoom out, 4 zoom in,
	 * 5 zoom step become messages 21 to 25.
	 */
	public void startRunKeyThread() {
		mKeyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean connected = false;
				boolean hasPicture = false;
				while (mKeyThread == Thread.currentThread()) {
					if (!connected && NativeLibs.nativeCmdIsConnected()) {
						connected = true;
						Apps.mIsSeries5 = NativeLibs.nativeCmdGetSeries() == 5;
						send(37, 0, NativeLibs.nativeCmdGetWifiName());
						send(39, 0, null);
					}
					if (!hasPicture && NativeLibs.nativeGetFrameCount() > 0) {
						hasPicture = true;
						send(20, 0, null);
					}
					int key = NativeLibs.nativeCmdGetKey();
					if (key >= 1 && key <= 5) {
						send(20 + key, 0, null);
					}
					msleep(KEY_POLL_MS);
				}
			}
		});
		mKeyThread.start();
	}

	public void stopRunKeyThread() {
		mKeyThread = null;
	}

	/**
	 * Reports the frame rate while pictures arrive, and the camera's temperature once a second.
	 */
	public void startRunKeyThread1() {
		mKeyThread1 = new Thread(new Runnable() {
			@Override
			public void run() {
				while (mKeyThread1 == Thread.currentThread()) {
					int fps = NativeLibs.nativeCmdGetFps();
					if (fps > 0) {
						send(38, fps, null);
					}
					double temperature = NativeLibs.nativeCmdGetTemperature();
					if (Double.isNaN(temperature)) {
						send(65794, 0, null);
					} else {
						send(65793, 0, Double.valueOf(temperature));
					}
					msleep(REPORT_POLL_MS);
				}
			}
		});
		mKeyThread1.start();
	}

	public void stopRunKeyThread1() {
		mKeyThread1 = null;
	}

	private static void msleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void send(int what, int arg1, Object obj) {
		Handler handler = mHandler;
		if (handler != null) {
			handler.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}
}
