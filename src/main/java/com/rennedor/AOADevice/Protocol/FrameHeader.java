/*
 * Holds the five 4-byte fields of a frame header and converts them to and from a byte array at a
 * given offset. Fields sit at offsets 0, 4, 8, 12 and 16 from startPos, in declaration order, for
 * 20 bytes in all. UsbCommand fills these fields and serializes them after the muxd and TCP
 * headers.
 */
package com.rennedor.AOADevice.Protocol;

public class FrameHeader extends BaseProtocol {

	/**
	 * Codes written into the header fields: UsbCommand puts USB_FRAME_HEAD in frameHead and the
	 * resolution codes in frameType.
	 */
	public static final int USB_FRAME_HEAD = 66;
	public static final int USB_FRAME_TXT = 101;
	public static final int USB_FRAME_DATA = 104;
	public static final int USB_FRAME_SET_RESOLUTION = 105;
	public static final int USB_FRAME_GET_RESOLUTION = 106;
	public static final int USB_FRAME_GET_KEY = 107;
	public static final int USB_FRAME_YUV = 108;

	// u32_t
	public int frameHead;
	// u32_t
	public int frameType;
	// u32_t
	public int frameTag;
	// u32_t
	public int frameMsg;
	// u32_t
	public int frameLen;

	/**
	 * Reads bytes startPos through startPos+19, so data must hold at least 20 bytes from startPos;
	 * extend has the same requirement on outData.
	 */
	@Override
	public void build(byte[] data, int startPos) {
		frameHead = u32BigEndian2Little(data, startPos);
		frameType = u32BigEndian2Little(data, startPos + 4);
		frameTag = u32BigEndian2Little(data, startPos + 8);
		frameMsg = u32BigEndian2Little(data, startPos + 12);
		frameLen = u32BigEndian2Little(data, startPos + 16);
	}

	@Override
	public void extend(byte[] outData, int startPos) {
		u32LittleEndian2BigBuf(frameHead, outData, startPos);
		u32LittleEndian2BigBuf(frameType, outData, startPos + 4);
		u32LittleEndian2BigBuf(frameTag, outData, startPos + 8);
		u32LittleEndian2BigBuf(frameMsg, outData, startPos + 12);
		u32LittleEndian2BigBuf(frameLen, outData, startPos + 16);
	}

	@Override
	public int getHeaderLength() {
		return 5 * 4;
	}
}
