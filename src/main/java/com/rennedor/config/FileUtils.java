/*
 * Opens a file in another app: the MIME type comes from the lowercased extension, and the file is
 * shared as a content URI from the app's FileProvider with read permission granted to the viewer.
 */
package com.rennedor.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/**
	 * Opens the file in an app that views its type, handing it over through the FileProvider.
	 */
	public static void openFile(Context context, File file) {
		String name = file.getName();
		// With no dot in the name, lastIndexOf gives -1 and the whole name is taken, so "README"
		// yields "readme".
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
