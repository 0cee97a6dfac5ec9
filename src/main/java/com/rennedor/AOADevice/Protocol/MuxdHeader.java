package com.rennedor.AOADevice.Protocol;

/**
 * The 8-byte header in front of every packet: u32 length (the whole packet, this header included)
 * and u32 protocol (0 version, 6 TCP).
 */
public class MuxdHeader extends BaseProtocol {

	// u32_t
	public int length;
	// u32_t
	public int protocol;

	@Override
	public void build(byte[] data, int startPos) {
		length = u32BigEndian2Little(data, startPos);
		protocol = u32BigEndian2Little(data, startPos + 4);
	}

	@Override
	public void extend(byte[] outData, int startPos) {
		u32LittleEndian2BigBuf(length, outData, startPos);
		u32LittleEndian2BigBuf(protocol, outData, startPos + 4);
	}

	@Override
	public int getHeaderLength() {
		return 2 * 4;
	}
}
