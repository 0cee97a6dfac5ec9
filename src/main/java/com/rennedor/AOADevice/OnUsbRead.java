package com.rennedor.AOADevice;

/**
 * Receives what DataEngine reads from the USB camera. Both methods are called on the read thread.
 */
public interface OnUsbRead {

	/**
	 * The camera's resolution list: a count byte, then 5 bytes per entry (width low, width high,
	 * height low, height high, frame rate).
	 */
	void gotResolution(byte[] data, int offset, int size);

	/** A key pressed on the camera, 1 to 4. */
	void gotRemoteKey(int keycode);
}
