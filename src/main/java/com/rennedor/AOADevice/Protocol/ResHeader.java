package com.rennedor.AOADevice.Protocol;

/**
 * The 8-byte body of a set-resolution frame: width, height, fps and reserve, each a big-endian
 * 16-bit value.
 */
public class ResHeader extends BaseProtocol {

	public short width;
	public short height;
	public short fps;
	public short reserve;

	@Override
	public void build(byte[] data, int startPos) {
		width = (short) u16BigEndian2Little(data, startPos);
		height = (short) u16BigEndian2Little(data, startPos + 2);
		fps = (short) u16BigEndian2Little(data, startPos + 4);
		reserve = (short) u16BigEndian2Little(data, startPos + 6);
	}

	@Override
	public void extend(byte[] outData, int startPos) {
		u16LittleEndian2BigBuf(width, outData, startPos);
		u16LittleEndian2BigBuf(height, outData, startPos + 2);
		u16LittleEndian2BigBuf(fps, outData, startPos + 4);
		u16LittleEndian2BigBuf(reserve, outData, startPos + 6);
	}

	@Override
	public int getHeaderLength() {
		return 4 * 2;
	}
}
