package com.rennedor.AOADevice.Protocol;

/**
 * The 12-byte body of a version packet (protocol 0): u32 major, minor and padding.
 */
public class VersionHeader extends BaseProtocol {

	// u32_t
	public int major;
	// u32_t
	public int minor;
	// u32_t
	public int padding;

	@Override
	public void build(byte[] data, int startPos) {
		major = u32BigEndian2Little(data, startPos);
		minor = u32BigEndian2Little(data, startPos + 4);
		padding = u32BigEndian2Little(data, startPos + 8);
	}

	@Override
	public void extend(byte[] outData, int startPos) {
		u32LittleEndian2BigBuf(major, outData, startPos);
		u32LittleEndian2BigBuf(minor, outData, startPos + 4);
		u32LittleEndian2BigBuf(padding, outData, startPos + 8);
	}

	@Override
	public int getHeaderLength() {
		return 3 * 4;
	}
}
