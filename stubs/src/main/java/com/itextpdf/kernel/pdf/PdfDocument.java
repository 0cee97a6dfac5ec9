// Stands in for iText's com.itextpdf.kernel.pdf.PdfDocument; hands the work on to OpenPDF.
package com.itextpdf.kernel.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;

/**
 * A PDF written to a {@link PdfWriter}: an OpenPDF document with A4 pages and 36-point margins, as
 * in iText.
 */
public class PdfDocument {
	private final Document document = new Document();

	public PdfDocument(PdfWriter writer) {
		try {
			com.lowagie.text.pdf.PdfWriter.getInstance(document, writer.out);
		} catch (DocumentException e) {
			throw new ExceptionConverter(e);
		}
	}

	/**
	 * The OpenPDF document, not yet opened, that the layout {@code Document} fills.
	 */
	public Document getOpenPdfDocument() {
		return document;
	}
}
