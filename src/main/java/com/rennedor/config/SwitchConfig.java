package com.rennedor.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Saved switches and resolutions. Resolutions are kept as "W*H" strings: the series 5 camera's
 * under one key and the other cameras' under another. The int readers give the height.
 */
public class SwitchConfig {
	private static final String PREFS_NAME = "SwitchConfig";
	private static final String KEY_RESOLUTION = "resolution";
	private static final String KEY_RESOLUTION1 = "resolution1";
	private SharedPreferences mPreferences;

	public SwitchConfig(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * true puts the menu bar on the left side of the preview.
	 */
	public boolean readTurnLeftRight() {
		return mPreferences.getBoolean("turnLeftRight", true);
	}

	/**
	 * true chooses the external SD card, false the built-in storage.
	 */
	public void writeSdcardChoose(boolean external) {
		mPreferences.edit().putBoolean("sdcardChoose", external).commit();
	}

	public static void writeResolution(Context context, String resolution) {
		write(context, KEY_RESOLUTION, resolution);
	}

	public static int readResolution(Context context) {
		return height(readResolutionStr(context));
	}

	public static String readResolutionStr(Context context) {
		return read(context, KEY_RESOLUTION, "640*480");
	}

	/**
	 * The series 5 resolution of a version 3022 camera, which starts at 1920*1080.
	 */
	public static String readResolutionStr2(Context context) {
		return read(context, KEY_RESOLUTION, "1920*1080");
	}

	public static void writeResolution1(Context context, String resolution) {
		write(context, KEY_RESOLUTION1, resolution);
	}

	public static int readResolution1(Context context) {
		return height(readResolutionStr1(context));
	}

	public static String readResolutionStr1(Context context) {
		return read(context, KEY_RESOLUTION1, "640*480");
	}

	private static void write(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static String read(Context context, String key, String defValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * "1280*720" gives 720.
	 */
	private static int height(String resolution) {
		return Integer.parseInt(resolution.substring(resolution.indexOf("*") + 1));
	}
}
