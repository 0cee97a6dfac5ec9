package com.rennedor.config;

import android.app.Application;

import com.rennedor.nativelibs.CmdSocket;

/**
 * Holds the camera's command socket for every screen, made before the first activity, and
 * whether the connected camera says it is a series 5 model.
 */
public class Apps extends Application {
	public static CmdSocket cmdSocket;
	public static boolean mIsSeries5 = false;

	@Override
	public void onCreate() {
		super.onCreate();
		cmdSocket = new CmdSocket();
	}
}
