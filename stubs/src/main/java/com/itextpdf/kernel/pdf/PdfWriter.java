// Stands in for iText's com.itextpdf.kernel.pdf.PdfWriter; hands the work on to OpenPDF.
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Where a {@link PdfDocument} is written to. The stream is closed when the document is closed.
 */
public class PdfWriter {
	final OutputStream out;

	public PdfWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * Creates or truncates the file at filename.
	 */
	public PdfWriter(String filename) throws FileNotFoundException {
		this(new FileOutputStream(filename));
	}
}
