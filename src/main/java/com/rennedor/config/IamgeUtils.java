package com.rennedor.config;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class IamgeUtils {

	/**
	 * Returns the mirror image: left and right swapped.
	 */
	public static Bitmap convert(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
