// Stands in for iText's com.itextpdf.kernel.font.PdfFontFactory; hands the work on to OpenPDF.
package com.itextpdf.kernel.font;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PdfFontFactory {

	private PdfFontFactory() {
	}

	/**
	 * Loads a TrueType font (.ttf, or .otf with TrueType outlines). fontProgram is first looked up as
	 * a class-path resource (an app's "assets/x" is one in its APK), then as a file path. encoding is
	 * e.g. "Identity-H", which any Unicode text can use; embedded puts the used glyphs into the PDF.
	 */
	public static PdfFont createFont(String fontProgram, String encoding, boolean embedded) throws IOException {
		byte[] bytes = null;
		InputStream in = PdfFontFactory.class.getClassLoader().getResourceAsStream(fontProgram);
		if (in != null) {
			try {
				bytes = readAll(in);
			} finally {
				in.close();
			}
		}
		try {
			// null bytes: OpenPDF reads the file itself
			return new PdfFont(BaseFont.createFont(fontProgram, encoding, embedded, false, bytes, null));
		} catch (DocumentException e) {
			throw new IOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
