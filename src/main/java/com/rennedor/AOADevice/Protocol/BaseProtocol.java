package com.rennedor.AOADevice.Protocol;

/**
 * A fixed-size header. Fields are sent big-endian (network order).
 */
public abstract class BaseProtocol {

	/** Fills the fields from data, starting at startPos. */
	public abstract void build(byte[] data, int startPos);

	/** Writes the fields into outData, starting at startPos. */
	public abstract void extend(byte[] outData, int startPos);

	/** Size of the header in bytes. */
	public abstract int getHeaderLength();

	/** Reads a big-endian u32 at pos. */
	protected int u32BigEndian2Little(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16)
				| ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
	}

	/** Writes v as a big-endian u32 at pos. */
	protected void u32LittleEndian2BigBuf(int v, byte[] out, int pos) {
		out[pos] = (byte) (v >>> 24);
		out[pos + 1] = (byte) (v >>> 16);
		out[pos + 2] = (byte) (v >>> 8);
		out[pos + 3] = (byte) v;
	}

	/** Reads a big-endian u16 at pos, as 0 to 65535. */
	protected int u16BigEndian2Little(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
	}

	/** Writes the low 16 bits of v big-endian at pos. */
	protected void u16LittleEndian2BigBuf(int v, byte[] out, int pos) {
		out[pos] = (byte) (v >>> 8);
		out[pos + 1] = (byte) v;
	}
}
