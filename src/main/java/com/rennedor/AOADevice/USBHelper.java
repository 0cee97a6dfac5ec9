/*
 * Opens an Android USB accessory and exposes its single file descriptor as input and output
 * streams for blocking reads and writes. The constructor registers a receiver for permission
 * results and detach events, and reopens an accessory kept across a configuration change.
 * requestPermission either opens the first listed accessory at once or asks for permission; the
 * permission broadcast then opens it. Opening passes both streams to the OnDataTranPrepared
 * listener. A detach or release closes and clears the descriptor and streams, after which reads
 * return empty arrays and writes do nothing.
 */
package com.rennedor.AOADevice;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class USBHelper implements ICommunicateHelper {

	private static final String ACTION_USB_PERMISSION = "com.ml.android.app.helloadk.action.USB_PERMISSION";
	private static final String TAG = "USBHelper";

	private Activity mActivity = null;
	private UsbManager mUsbManager;
	private PendingIntent mPermissionIntent;
	private boolean mPermissionRequestPending;

	private UsbAccessory mAccessory;
	private ParcelFileDescriptor mFileDescriptor;
	private FileInputStream mInputStream;
	private FileOutputStream mOutputStream;

	private OnDataTranPrepared mOnDataTranPrepared = null;
	private static final int RECIVE_BUF_SIZE = 10 * 1024;
	private static final int SEND_BUF_SIZE = 10 * 1024;
	/**
	 * Reused by every read, so a single read returns at most 10240 bytes.
	 */
	private byte[] mReciveBuffer = new byte[RECIVE_BUF_SIZE];

	public USBHelper(Activity activity) {
		mActivity = activity;
		mUsbManager = (UsbManager) activity
				.getSystemService(Context.USB_SERVICE);
		registerUSBBroadcast();
	}

	private void registerUSBBroadcast() {
		mPermissionIntent = PendingIntent.getBroadcast(mActivity, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
		mActivity.registerReceiver(mUsbReceiver, filter);

		mUsbManager = (UsbManager) mActivity
				.getSystemService(Context.USB_SERVICE);
		// An accessory returned by getLastNonConfigurationInstance is reopened without a
		// permission check. No listener can be set yet during construction, so none is told of
		// this open.
		if (mActivity.getLastNonConfigurationInstance() != null) {
			mAccessory = (UsbAccessory) mActivity
					.getLastNonConfigurationInstance();
			openAccessory(mAccessory);
		}
	}

	public void requestPermission() {
		UsbAccessory[] accessories = mUsbManager.getAccessoryList();
		// Only the first listed accessory is considered.
		UsbAccessory accessory = (accessories == null ? null : accessories[0]);
		if (accessory != null) {
			if (mUsbManager.hasPermission(accessory)) {
				openAccessory(accessory);
			} else {
				// Locks the receiver object, the same monitor its onReceive takes with
				// synchronized(this), so setting and resetting the pending flag do not interleave.
				// The flag stops repeated calls from issuing another request until the result
				// arrives.
				synchronized (mUsbReceiver) {
					if (!mPermissionRequestPending) {
						mUsbManager.requestPermission(accessory,
								mPermissionIntent);
						mPermissionRequestPending = true;
					}
				}
			}
		} else {
			Log.d(TAG, "mAccessory is null");
		}
	}

	private void openAccessory(UsbAccessory accessory) {
		mFileDescriptor = mUsbManager.openAccessory(accessory);
		if (mFileDescriptor != null) {
			mAccessory = accessory;
			FileDescriptor fd = mFileDescriptor.getFileDescriptor();
			// Input and output streams share the one descriptor.
			mInputStream = new FileInputStream(fd);
			mOutputStream = new FileOutputStream(fd);
			if (mOnDataTranPrepared != null) {
				Log.d(TAG, "accessory opened DataTranPrepared");
				mOnDataTranPrepared.onDataTranPrepared(mInputStream,
						mOutputStream);
			}
			Log.d(TAG, "accessory opened");
		} else {
			Log.d(TAG, "accessory open fail");
		}
	}

	private void closeAccessory() {
		try {
			// The finally clears the descriptor and accessory even when close throws, so a later
			// detach matches only a newly opened accessory.
			if (mFileDescriptor != null) {
				synchronized (mFileDescriptor) {
					mFileDescriptor.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mFileDescriptor = null;
			mAccessory = null;
		}

		if (null != mInputStream) {
			try {
				// A stream is set to null only when its close succeeds.
				synchronized (mInputStream) {
					mInputStream.close();
					mInputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (null != mOutputStream) {
			try {
				synchronized (mOutputStream) {
					mOutputStream.close();
					mOutputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "accessory closed ...");
	}

	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.e(TAG, "Action:" + action);
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbAccessory accessory = intent
							.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
							false)) {
						openAccessory(accessory);
					} else {
						Log.d(TAG, "permission denied for accessory " + accessory);
					}
					// Cleared whether permission was granted or denied, so requestPermission can
					// ask again.
					mPermissionRequestPending = false;
				}
			} else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
				// The activity is finished on any accessory detach, but the descriptor and streams
				// are closed only when the detached accessory equals the one opened here.
				mActivity.finish();
				UsbAccessory accessory = intent
						.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
				if (accessory != null && accessory.equals(mAccessory)) {
					closeAccessory();
				}
			}
		}
	};

	@Override
	public void close() {
		closeAccessory();
	}

	@Override
	public void release() {
		closeAccessory();
		// After release no permission or detach broadcast reaches this helper; close, by contrast,
		// leaves the receiver registered.
		mActivity.unregisterReceiver(mUsbReceiver);
	}

	@Override
	public byte[] readSyncFromUSB() {
		if (mInputStream != null) {
			try {
				int iret;
				Log.i(TAG, "read pending...... ");
				// Blocks until data arrives. At end of stream read returns -1, which Math.max
				// turns into an empty array; reading 512 bytes gives a 512-byte copy, so the
				// shared buffer is never handed out. An IOException or an unopened accessory also
				// yields an empty array, so callers cannot tell these cases from end of stream.
				iret = mInputStream.read(mReciveBuffer);
				Log.i(TAG + "usbread", iret + "");
				return Arrays.copyOf(mReciveBuffer, Math.max(iret, 0));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new byte[0];
	}

	@Override
	public void writeSyncToUSB(byte[] data) {
		// Writes are dropped silently when no accessory is open, and an IOException is only
		// printed, so callers get no failure signal.
		if (mOutputStream != null) {
			try {
				mOutputStream.write(data);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeSyncToUSB(byte[] data, int offset, int length) {
		if (mOutputStream != null) {
			try {
				mOutputStream.write(data, offset, length);
				mOutputStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called from openAccessory each time an accessory opens while a listener is set, with the two
	 * streams on its descriptor.
	 */
	public interface OnDataTranPrepared {
		void onDataTranPrepared(FileInputStream fis, FileOutputStream fos);
	}

	public void setOnDataTranPrepared(OnDataTranPrepared onDataTranPrepared) {
		mOnDataTranPrepared = onDataTranPrepared;
	}

}
