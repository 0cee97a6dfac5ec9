// Stands in for iText's com.itextpdf.io.image.ImageData; hands the work on to OpenPDF.
package com.itextpdf.io.image;

import com.lowagie.text.Image;

/**
 * A picture read by {@link ImageDataFactory}, held as an OpenPDF image.
 */
public class ImageData {
	private final Image image;

	ImageData(Image image) {
		this.image = image;
	}

	/**
	 * The OpenPDF image; layout images take copies of it, so it is never changed.
	 */
	public Image getOpenPdfImage() {
		return image;
	}
}
