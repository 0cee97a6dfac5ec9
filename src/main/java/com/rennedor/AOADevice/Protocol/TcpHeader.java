package com.rennedor.AOADevice.Protocol;

/**
 * The 20-byte TCP header of a protocol 6 packet: sport, dport (u16), seq, ack (u32), x2off, flags
 * (u8), win, sum, urp (u16). u8 and u16 fields are held in chars.
 */
public class TcpHeader extends BaseProtocol {

	/** The port this app answers from. */
	public static final char TCP_PORT = 5555;
	public static final char TH_SYN = 0x02;
	public static final char TH_ACK = 0x10;

	/** The camera's port, kept by UsbCommand; not sent. */
	public char deviceId;
	// u16_t
	public char th_sport;
	// u16_t
	public char th_dport;
	// u32_t
	public int th_seq;
	// u32_t
	public int th_ack;
	// u8_t
	public char th_x2off;
	// u8_t
	public char th_flags;
	// u16_t
	public char th_win;
	// u16_t
	public char th_sum;
	// u16_t
	public char th_urp;

	@Override
	public void build(byte[] data, int startPos) {
		th_sport = (char) u16BigEndian2Little(data, startPos);
		th_dport = (char) u16BigEndian2Little(data, startPos + 2);
		th_seq = u32BigEndian2Little(data, startPos + 4);
		th_ack = u32BigEndian2Little(data, startPos + 8);
		th_x2off = (char) (data[startPos + 12] & 0xff);
		th_flags = (char) (data[startPos + 13] & 0xff);
		th_win = (char) u16BigEndian2Little(data, startPos + 14);
		th_sum = (char) u16BigEndian2Little(data, startPos + 16);
		th_urp = (char) u16BigEndian2Little(data, startPos + 18);
	}

	@Override
	public void extend(byte[] outData, int startPos) {
		u16LittleEndian2BigBuf(th_sport, outData, startPos);
		u16LittleEndian2BigBuf(th_dport, outData, startPos + 2);
		u32LittleEndian2BigBuf(th_seq, outData, startPos + 4);
		u32LittleEndian2BigBuf(th_ack, outData, startPos + 8);
		outData[startPos + 12] = (byte) th_x2off;
		outData[startPos + 13] = (byte) th_flags;
		u16LittleEndian2BigBuf(th_win, outData, startPos + 14);
		u16LittleEndian2BigBuf(th_sum, outData, startPos + 16);
		u16LittleEndian2BigBuf(th_urp, outData, startPos + 18);
	}

	@Override
	public int getHeaderLength() {
		return 20;
	}
}
