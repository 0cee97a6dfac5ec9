package com.rennedor.nativelibs;

/**
 * Parameters and playback state of a video opened with {@link VideoPlayer}. Times are in
 * milliseconds.
 */
public class VideoParams {
	/** length of the video */
	public int time;
	public int width;
	public int height;
	/** bits per second */
	public int bitrate;
	public int frameRate;
	/** kind of the last frame VPDisplayImage delivered: 1 audio, 2 video */
	public int streamType;
	/** time of the last video frame */
	public int currtime;
	/** time of the last audio chunk */
	public int aCurrtime;
}
