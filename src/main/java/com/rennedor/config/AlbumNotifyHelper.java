package com.rennedor.config;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/**
 * Registers a recorded video with the media store, so that galleries list it (below SDK 29).
 */
public class AlbumNotifyHelper {

	/**
	 * A createTime of 0 stands for now; a duration of 0 is left out.
	 */
	public static void insertVideoToMediaStore(Context context, String filePath, long createTime, long duration) {
		File file = new File(filePath);
		if (createTime == 0) {
			createTime = System.currentTimeMillis();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.TITLE, file.getName());
		values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Video.Media.DATA, filePath);
		values.put(MediaStore.Video.Media.DATE_TAKEN, createTime);
		values.put(MediaStore.Video.Media.DATE_MODIFIED, createTime / 1000);
		values.put(MediaStore.Video.Media.MIME_TYPE, filePath.endsWith(".avi") ? "video/avi" : "video/mp4");
		values.put(MediaStore.Video.Media.SIZE, file.length());
		if (duration > 0) {
			values.put(MediaStore.Video.Media.DURATION, duration);
		}
		context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}
}
