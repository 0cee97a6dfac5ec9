package com.rennedor.AOADevice;

import android.app.Activity;
import android.util.Log;

import com.rennedor.AOADevice.Protocol.FrameHeader;
import com.rennedor.AOADevice.Protocol.MuxdHeader;
import com.rennedor.AOADevice.Protocol.TcpHeader;
import com.rennedor.AOADevice.Protocol.UsbCommand;
import com.rennedor.AOADevice.Protocol.VersionHeader;
import com.rennedor.nativelibs.NativeLibs;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Talks to the USB camera over the accessory link. One read thread takes packets (one USB transfer
 * each), answers the version and TCP handshakes, and joins the TCP payloads into frames: pictures
 * go to NativeLibs, resolution lists and keys to OnUsbRead.
 */
public class DataEngine {
	private static final String TAG = "DataEngine";
	private static final int PROTOCOL_VERSION = 0;
	private static final int PROTOCOL_TCP = 6;

	private Activity mActivity;
	private NativeLibs mNativeLibs;
	private OnUsbRead mOnUsbRead;
	private USBHelper mUsbHelper;
	private UsbCommand mUsbCommand;
	private Thread mReadThread;
	private volatile boolean mConnected = false;
	/** The last TCP header from the camera; replies are built from it. */
	private volatile TcpHeader mTcpHeader;

	private final MuxdHeader mMuxdHeader = new MuxdHeader();
	private final VersionHeader mVersionHeader = new VersionHeader();
	private final FrameHeader mFrameHeader = new FrameHeader();
	private final int MUXD_LEN = mMuxdHeader.getHeaderLength();
	private final int TCP_LEN = new TcpHeader().getHeaderLength();
	private final int FRAME_LEN = mFrameHeader.getHeaderLength();
	/** The frame being joined, null between frames, and how many of its bytes have come. */
	private byte[] mFrameData;
	private int mFrameFilled;

	public DataEngine(Activity activity, NativeLibs nativeLibs) {
		mActivity = activity;
		mNativeLibs = nativeLibs;
	}

	public void setOnUsbRead(OnUsbRead onUsbRead) {
		mOnUsbRead = onUsbRead;
	}

	/**
	 * Opens the accessory (asking for permission if needed). The read thread starts once the link
	 * is open, which may be later, from the permission broadcast.
	 */
	public void start() {
		mUsbHelper = new USBHelper(mActivity);
		mUsbCommand = new UsbCommand(mUsbHelper);
		mUsbHelper.setOnDataTranPrepared(new USBHelper.OnDataTranPrepared() {
			@Override
			public void onDataTranPrepared(FileInputStream fis, FileOutputStream fos) {
				if (mConnected) {
					return;
				}
				mConnected = true;
				mReadThread = new Thread(new Runnable() {
					@Override
					public void run() {
						readLoop();
					}
				}, "UsbRead");
				mReadThread.start();
			}
		});
		mUsbHelper.requestPermission();
	}

	/** True while the accessory link is open. */
	public boolean getUsbConnected() {
		return mConnected;
	}

	/** Stops the read thread and closes the link for good. */
	public void closeUSB() {
		mConnected = false;
		if (mReadThread != null) {
			// A read on a real accessory can block until the camera sends; closing the link below
			// then ends it.
			try {
				mReadThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mReadThread = null;
		}
		if (mUsbHelper != null) {
			mUsbHelper.release();
		}
	}

	/** Asks the camera for a new picture size. Does nothing before the TCP handshake. */
	public void setResolution(int width, int height) {
		TcpHeader th = mTcpHeader;
		if (th == null) {
			return;
		}
		synchronized (mUsbCommand) {
			mUsbCommand.sendSetResolution(th, width, height);
		}
	}

	private void readLoop() {
		while (mConnected) {
			byte[] buf = mUsbHelper.readSyncFromUSB();
			int length = 0;
			if (buf.length >= MUXD_LEN) {
				mMuxdHeader.build(buf, 0);
				length = mMuxdHeader.length;
			}
			if (length <= 0 || length > buf.length) {
				// Nothing was read, or not a whole packet.
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
				continue;
			}
			handlePacket(buf, length);
		}
		Log.d(TAG, "read thread ends");
	}

	private void handlePacket(byte[] buf, int length) {
		if (mMuxdHeader.protocol == PROTOCOL_VERSION) {
			mVersionHeader.build(buf, MUXD_LEN);
			synchronized (mUsbCommand) {
				mUsbCommand.sendUsbMuxd(mMuxdHeader, mVersionHeader);
			}
		} else if (mMuxdHeader.protocol == PROTOCOL_TCP) {
			TcpHeader th = new TcpHeader();
			th.build(buf, MUXD_LEN);
			mTcpHeader = th;
			if ((th.th_flags & TcpHeader.TH_SYN) != 0) {
				synchronized (mUsbCommand) {
					mUsbCommand.sendTcpReply(mMuxdHeader, th, (char) (TcpHeader.TH_SYN | TcpHeader.TH_ACK));
					mUsbCommand.sendGetResolution(th);
				}
			} else {
				handlePayload(buf, MUXD_LEN + TCP_LEN, length - MUXD_LEN - TCP_LEN);
			}
		}
	}

	/**
	 * A frame starts at the start of a payload with a FrameHeader; its frameLen bytes follow in this
	 * and the next payloads.
	 */
	private void handlePayload(byte[] buf, int pos, int size) {
		if (size <= 0) {
			return;
		}
		if (mFrameData == null) {
			if (size < FRAME_LEN) {
				return;
			}
			mFrameHeader.build(buf, pos);
			if (mFrameHeader.frameHead != FrameHeader.USB_FRAME_HEAD || mFrameHeader.frameLen < 0) {
				return;
			}
			mFrameData = new byte[mFrameHeader.frameLen];
			mFrameFilled = 0;
			pos += FRAME_LEN;
			size -= FRAME_LEN;
		}
		int n = Math.min(size, mFrameData.length - mFrameFilled);
		System.arraycopy(buf, pos, mFrameData, mFrameFilled, n);
		mFrameFilled += n;
		if (mFrameFilled == mFrameData.length) {
			byte[] data = mFrameData;
			mFrameData = null;
			gotFrame(mFrameHeader, data);
		}
	}

	private void gotFrame(FrameHeader fh, byte[] data) {
		switch (fh.frameType) {
		case FrameHeader.USB_FRAME_DATA:
			// A JPEG picture.
			mNativeLibs.pushUsbFrame(data, 0, data.length);
			break;
		case FrameHeader.USB_FRAME_GET_RESOLUTION:
			if (mOnUsbRead != null) {
				mOnUsbRead.gotResolution(data, 0, data.length);
			}
			break;
		case FrameHeader.USB_FRAME_GET_KEY:
			if (mOnUsbRead != null) {
				mOnUsbRead.gotRemoteKey(fh.frameMsg);
			}
			break;
		default:
			break;
		}
	}
}
