// Stands in for iText's com.itextpdf.layout.element.Text; hands the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.lowagie.text.Chunk;
import com.lowagie.text.Font;

/**
 * A run of text in one font, size and colour. Unset, the font is the paragraph's (else Helvetica),
 * the size 12 and the colour black, as in iText.
 */
public class Text {
	private final String text;
	private PdfFont font;
	private float fontSize = 12;
	private DeviceRgb fontColor;
	private boolean bold;

	public Text(String text) {
		this.text = text;
	}

	public Text setFont(PdfFont font) {
		this.font = font;
		return this;
	}

	public Text setFontSize(float fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public Text setFontColor(DeviceRgb fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	/**
	 * OpenPDF draws the glyphs stroked as well as filled, as iText does for a font without a bold face.
	 */
	public Text setBold() {
		bold = true;
		return this;
	}

	Chunk toOpenPdf(PdfFont paragraphFont) {
		PdfFont f = font != null ? font : paragraphFont;
		int style = bold ? Font.BOLD : Font.NORMAL;
		java.awt.Color color = fontColor != null ? fontColor.getOpenPdfColor() : null;
		Font pdfFont = f != null ? new Font(f.getBaseFont(), fontSize, style, color)
				: new Font(Font.HELVETICA, fontSize, style, color);
		return new Chunk(text, pdfFont);
	}
}
