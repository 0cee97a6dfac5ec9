/*
 * Builds outgoing packets by serializing header objects back to back into one 1024-byte scratch
 * buffer, then writes the first muxdHeader.length bytes to the USB link through USBHelper. Each
 * send method sets fields on its own reusable header instances. It writes the muxd header at
 * offset 0 and each later header at the sum of the sizes before it. So sBuffer and the header
 * objects are shared state that every call overwrites. The TCP-carrying sends answer a received
 * TcpHeader by swapping its ports and sequence numbers.
 */
package com.rennedor.AOADevice.Protocol;

import android.util.Log;

import com.rennedor.AOADevice.USBHelper;

public class UsbCommand {
	private final String TAG = getClass().getSimpleName();
	/**
	 * Scratch buffer reused by every send; a whole packet must fit in its 1024 bytes.
	 */
	private byte[] sBuffer = new byte[1024];
	private USBHelper mUsbHelper;
	private MuxdHeader muxdHeader = new MuxdHeader();
	private VersionHeader versionHeader = new VersionHeader();
	private TcpHeader tcpHeader = new TcpHeader();
	private FrameHeader frameHeader = new FrameHeader();
	private ResHeader resHeader = new ResHeader();
	/**
	 * Sizes are read once from the header instances above; these fields must stay below those
	 * headers, because instance initializers run in textual order.
	 */
	private final int MUX_HEAD_SIZE = muxdHeader.getHeaderLength();
	private final int VER_HEAD_SIZE = versionHeader.getHeaderLength();
	private final int TCP_HEAD_SIZE = tcpHeader.getHeaderLength();
	private final int FRAME_HEAD_SIZE = frameHeader.getHeaderLength();
	private final int RES_HEAD_SIZE = resHeader.getHeaderLength();

	public UsbCommand(USBHelper usb) {
		mUsbHelper = usb;
	}

	public void sendUsbMuxd(MuxdHeader mh, VersionHeader vh) {
		muxdHeader.length = mh.length;
		muxdHeader.protocol = mh.protocol;

		versionHeader.major = vh.major;
		versionHeader.minor = vh.minor;
		versionHeader.padding = vh.padding;

		muxdHeader.extend(sBuffer, 0);
		versionHeader.extend(sBuffer, MUX_HEAD_SIZE);
		// Sends the caller's mh.length rather than a computed sum, so that length must cover both
		// the muxd and the version header.
		mUsbHelper.writeSyncToUSB(sBuffer, 0, muxdHeader.length);
	}

	public void sendTcpReply(MuxdHeader mh, TcpHeader th, char flag) {
		muxdHeader.protocol = mh.protocol;
		muxdHeader.length = (MUX_HEAD_SIZE + TCP_HEAD_SIZE);

		// The peer's source port becomes the destination and is also kept in deviceId; the source
		// port is the fixed TcpHeader.TCP_PORT.
		tcpHeader.deviceId = th.th_sport;
		tcpHeader.th_dport = tcpHeader.deviceId;
		tcpHeader.th_sport = TcpHeader.TCP_PORT;
		// Acknowledges by swapping: the peer's seq becomes the ack and its ack becomes the seq,
		// with no length added to either number.
		tcpHeader.th_ack = th.th_seq;
		tcpHeader.th_seq = th.th_ack;
		tcpHeader.th_flags = flag;
		tcpHeader.th_win = th.th_win;
		tcpHeader.th_x2off = th.th_x2off;
		tcpHeader.th_sum = th.th_sum;
		tcpHeader.th_urp = th.th_urp;

		muxdHeader.extend(sBuffer, 0);
		tcpHeader.extend(sBuffer, MUX_HEAD_SIZE);

		mUsbHelper.writeSyncToUSB(sBuffer, 0, muxdHeader.length);
	}

	public void sendGetResolution(TcpHeader th) {
		Log.e(TAG, "send get resolution:");
		// The protocol value 6 is set directly here, whereas sendTcpReply copies it from the
		// incoming muxd header.
		muxdHeader.protocol = 6;
		// With FRAME_HEAD_SIZE of 20, the packet is MUX_HEAD_SIZE + TCP_HEAD_SIZE + 20 bytes,
		// since this request carries no payload (frameLen 0).
		muxdHeader.length = (MUX_HEAD_SIZE + TCP_HEAD_SIZE + FRAME_HEAD_SIZE);

		tcpHeader.deviceId = th.th_sport;
		tcpHeader.th_dport = tcpHeader.deviceId;
		tcpHeader.th_sport = TcpHeader.TCP_PORT;
		tcpHeader.th_ack = th.th_seq;
		tcpHeader.th_seq = th.th_ack;
		tcpHeader.th_flags = TcpHeader.TH_ACK;
		tcpHeader.th_win = th.th_win;
		tcpHeader.th_x2off = th.th_x2off;
		tcpHeader.th_sum = th.th_sum;
		tcpHeader.th_urp = th.th_urp;

		frameHeader.frameHead = FrameHeader.USB_FRAME_HEAD;
		frameHeader.frameLen = 0;
		frameHeader.frameType = FrameHeader.USB_FRAME_GET_RESOLUTION;
		frameHeader.frameMsg = 0;
		frameHeader.frameTag = 0;

		muxdHeader.extend(sBuffer, 0);
		tcpHeader.extend(sBuffer, MUX_HEAD_SIZE);
		frameHeader.extend(sBuffer, MUX_HEAD_SIZE + TCP_HEAD_SIZE);

		mUsbHelper.writeSyncToUSB(sBuffer, 0, muxdHeader.length);
	}

	public void sendSetResolution(TcpHeader th, int width, int height) {
		Log.e(TAG, "send get resolution:");
		muxdHeader.protocol = 6;
		muxdHeader.length = (MUX_HEAD_SIZE + TCP_HEAD_SIZE + FRAME_HEAD_SIZE + RES_HEAD_SIZE);

		tcpHeader.deviceId = th.th_sport;
		tcpHeader.th_dport = tcpHeader.deviceId;
		tcpHeader.th_sport = TcpHeader.TCP_PORT;
		tcpHeader.th_ack = th.th_seq;
		tcpHeader.th_seq = th.th_ack;
		tcpHeader.th_flags = TcpHeader.TH_ACK;
		tcpHeader.th_win = th.th_win;
		tcpHeader.th_x2off = th.th_x2off;
		tcpHeader.th_sum = th.th_sum;
		tcpHeader.th_urp = th.th_urp;

		frameHeader.frameHead = FrameHeader.USB_FRAME_HEAD;
		// frameLen counts only the resolution payload that follows the frame header.
		frameHeader.frameLen = RES_HEAD_SIZE;
		frameHeader.frameType = FrameHeader.USB_FRAME_SET_RESOLUTION;
		frameHeader.frameMsg = 0;
		frameHeader.frameTag = 0;

		// Narrowing keeps the low 16 bits, so values above 32767 turn negative: a width of 40000
		// becomes -25536.
		resHeader.width = (short) width;
		resHeader.height = (short) height;
		resHeader.fps = 30;
		resHeader.reserve = 0;

		muxdHeader.extend(sBuffer, 0);
		tcpHeader.extend(sBuffer, MUX_HEAD_SIZE);
		frameHeader.extend(sBuffer, MUX_HEAD_SIZE + TCP_HEAD_SIZE);
		resHeader.extend(sBuffer, MUX_HEAD_SIZE + TCP_HEAD_SIZE + FRAME_HEAD_SIZE);

		mUsbHelper.writeSyncToUSB(sBuffer, 0, muxdHeader.length);
	}
}
