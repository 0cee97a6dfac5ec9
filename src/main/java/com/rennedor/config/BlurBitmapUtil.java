package com.rennedor.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur of a bitmap with RenderScript.
 */
public class BlurBitmapUtil {

	/**
	 * ScriptIntrinsicBlur accepts radii in 0 < r <= 25.
	 */
	private static final float MIN_RADIUS = 0.1f;
	private static final float MAX_RADIUS = 25.0f;

	/**
	 * Returns a new ARGB_8888 bitmap of the same size holding image blurred by blurRadius pixels,
	 * clamped to the range the blur script accepts. image must be ARGB_8888 and is not changed.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap image, float blurRadius) {
		float radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, blurRadius));
		Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
				Bitmap.Config.ARGB_8888);

		RenderScript rs = RenderScript.create(context);
		try {
			ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			Allocation tmpIn = Allocation.createFromBitmap(rs, image);
			Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
			blurScript.setRadius(radius);
			blurScript.setInput(tmpIn);
			blurScript.forEach(tmpOut);
			tmpOut.copyTo(outputBitmap);
			tmpIn.destroy();
			tmpOut.destroy();
			blurScript.destroy();
		} finally {
			rs.destroy();
		}
		return outputBitmap;
	}
}
