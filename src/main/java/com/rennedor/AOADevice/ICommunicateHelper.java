package com.rennedor.AOADevice;

/**
 * A byte link to the camera. Reads and writes are synchronous.
 */
public interface ICommunicateHelper {

	/** Closes the link; it can be opened again. */
	void close();

	/** Closes the link and frees everything the helper registered. Called once, at the end. */
	void release();

	/** Reads what is available and returns the bytes read: none at the end or after an error. */
	byte[] readSyncFromUSB();

	void writeSyncToUSB(byte[] data);

	void writeSyncToUSB(byte[] data, int offset, int length);
}
