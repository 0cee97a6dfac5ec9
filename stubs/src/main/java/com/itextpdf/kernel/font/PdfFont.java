// Stands in for iText's com.itextpdf.kernel.font.PdfFont; hands the work on to OpenPDF.
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

/**
 * A font made by {@link PdfFontFactory}, held as an OpenPDF base font.
 */
public class PdfFont {
	private final BaseFont baseFont;

	PdfFont(BaseFont baseFont) {
		this.baseFont = baseFont;
	}

	/**
	 * The OpenPDF font that texts are written with.
	 */
	public BaseFont getBaseFont() {
		return baseFont;
	}
}
