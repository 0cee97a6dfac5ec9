// Stands in for iText's com.itextpdf.kernel.colors.DeviceRgb; hands the work on to OpenPDF.
package com.itextpdf.kernel.colors;

import java.awt.Color;

/**
 * An RGB colour, as OpenPDF takes it.
 */
public class DeviceRgb {
	private final Color color;

	/**
	 * Components from 0 to 255.
	 */
	public DeviceRgb(int red, int green, int blue) {
		color = new Color(red, green, blue);
	}

	/**
	 * The colour for OpenPDF fonts.
	 */
	public Color getOpenPdfColor() {
		return color;
	}
}
