package com.rennedor.config;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Where photos (DCIM/Photos), videos (DCIM/Videos) and reports (PDF) are kept: on the built-in
 * storage or on a removable SD card.
 */
public class PathConfig {
	private static final String TAG = "PathConfig";

	public enum SdcardSelector {
		BUILT_IN, EXTERNAL
	}

	public static SdcardSelector sdcardItem = SdcardSelector.BUILT_IN;

	/**
	 * The root of the chosen storage, or null when the external card is chosen and none is
	 * mounted.
	 */
	public static String getRootPath() {
		if (sdcardItem == SdcardSelector.EXTERNAL) {
			// A removable card is mounted under /storage beside the emulated built-in storage.
			File[] volumes = new File("/storage").listFiles();
			if (volumes != null) {
				for (File volume : volumes) {
					if (!volume.getName().equals("emulated") && !volume.getName().equals("self") && volume.canWrite()) {
						return volume.getPath();
					}
				}
			}
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Free space of the chosen storage in MB, 0 when it is absent.
	 */
	public static long getSdcardAvilibleSize() {
		String root = getRootPath();
		return root == null ? 0 : new File(root).getUsableSpace() / (1024 * 1024);
	}

	/**
	 * A new .mp4 path under DCIM/Videos, named by the time.
	 */
	public static String getVideoPath() {
		File dir = new File(getRootPath() + "/DCIM/Videos");
		dir.mkdirs();
		return dir.getPath() + "/" + timeStamp() + ".mp4";
	}

	/**
	 * Saves the picture as a JPEG under DCIM/Photos, named by the time to the millisecond.
	 */
	public static void savePhoto(Context context, Bitmap bitmap) {
		savePhotoBmp(context, getRootPath() + "/DCIM/Photos", timeStamp() + ".jpg", bitmap);
	}

	public static void savePhotoBmp(Context context, String dirPath, String fileName, Bitmap bitmap) {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "save " + file + ": " + e);
			return;
		}
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	public static List<String> getImagesList(File dir) {
		return listFiles(dir, ".jpg");
	}

	/**
	 * The .mp4 files, and for each AVI recording's folder the cover .jpg named like the folder.
	 */
	public static List<String> getVideosList(File dir) {
		List<String> list = listFiles(dir, ".mp4");
		File[] folders = dir.listFiles();
		if (folders != null) {
			for (File folder : folders) {
				File cover = new File(folder, folder.getName() + ".jpg");
				if (folder.isDirectory() && cover.exists()) {
					list.add(cover.getPath());
				}
			}
		}
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	public static List<String> getPdfList(File dir) {
		return listFiles(dir, ".pdf");
	}

	/**
	 * Deletes a folder with the files in it.
	 */
	public static void deleteFiles(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}

	/**
	 * The files of dir with the given ending, newest name first.
	 */
	private static List<String> listFiles(File dir, String ending) {
		List<String> list = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(ending)) {
					list.add(file.getPath());
				}
			}
		}
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}

	private static String timeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}
}
