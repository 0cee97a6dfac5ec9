// Stands in for iText's com.itextpdf.layout.element.Image; hands the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.layout.property.HorizontalAlignment;

/**
 * A picture placed in the layout, at one point per pixel unless auto-scaled.
 */
public class Image {
	private final ImageData data;
	private HorizontalAlignment horizontalAlignment;
	private boolean autoScale;

	public Image(ImageData data) {
		this.data = data;
	}

	public Image setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
		return this;
	}

	/**
	 * With true the picture is scaled up or down, keeping its proportions, to fit the box of the cell
	 * that holds it.
	 */
	public Image setAutoScale(boolean autoScale) {
		this.autoScale = autoScale;
		return this;
	}

	/**
	 * A copy of the OpenPDF image; a box of maxWidth by maxHeight points is fitted only when both
	 * are positive.
	 */
	com.lowagie.text.Image toOpenPdf(float maxWidth, float maxHeight) {
		com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(data.getOpenPdfImage());
		if (horizontalAlignment == HorizontalAlignment.CENTER) {
			image.setAlignment(com.lowagie.text.Image.MIDDLE);
		}
		if (autoScale && maxWidth > 0 && maxHeight > 0) {
			image.scaleToFit(maxWidth, maxHeight);
		}
		return image;
	}
}
