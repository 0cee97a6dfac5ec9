// Stands in for iText's com.itextpdf.layout.Document; hands the work on to OpenPDF.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;

/**
 * Lays paragraphs and tables out one below the other on the pages of a {@link PdfDocument}.
 */
public class Document {
	private final com.lowagie.text.Document document;

	public Document(PdfDocument pdfDoc) {
		document = pdfDoc.getOpenPdfDocument();
		document.open();
	}

	public Document add(Paragraph paragraph) {
		return addElement(paragraph.toOpenPdf());
	}

	public Document add(Table table) {
		return addElement(table.toOpenPdf());
	}

	/**
	 * Finishes the PDF and closes the writer's stream.
	 */
	public void close() {
		document.close();
	}

	private Document addElement(Element element) {
		try {
			document.add(element);
		} catch (DocumentException e) {
			throw new ExceptionConverter(e);
		}
		return this;
	}
}
