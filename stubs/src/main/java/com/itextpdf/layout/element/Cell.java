// Stands in for iText's com.itextpdf.layout.element.Cell; hands the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.VerticalAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A table cell holding paragraphs and images one below the other. By default it has a thin black
 * border and 2 points of padding, in both iText and OpenPDF. Its width is that of its column; a
 * width set here only bounds auto-scaled images.
 */
public class Cell {
	private static final float PADDING = 2;
	private final List<Object> content = new ArrayList<Object>();
	private float width;
	private float height;
	private VerticalAlignment verticalAlignment;
	private HorizontalAlignment horizontalAlignment;
	private Border border;

	public Cell add(Paragraph paragraph) {
		content.add(paragraph);
		return this;
	}

	public Cell add(Image image) {
		content.add(image);
		return this;
	}

	public Cell setWidth(float width) {
		this.width = width;
		return this;
	}

	/**
	 * Fixes the height; content that does not fit is cut off.
	 */
	public Cell setHeight(float height) {
		this.height = height;
		return this;
	}

	public Cell setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		return this;
	}

	public Cell setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
		return this;
	}

	public Cell setBorder(Border border) {
		this.border = border;
		return this;
	}

	PdfPCell toOpenPdf() {
		PdfPCell cell = new PdfPCell();
		cell.setPadding(PADDING);
		if (height > 0) {
			cell.setFixedHeight(height);
		}
		if (verticalAlignment == VerticalAlignment.MIDDLE) {
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		}
		if (horizontalAlignment == HorizontalAlignment.CENTER) {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		}
		if (border == Border.NO_BORDER) {
			cell.setBorder(Rectangle.NO_BORDER);
		}
		for (Object element : content) {
			if (element instanceof Paragraph) {
				cell.addElement(((Paragraph) element).toOpenPdf());
			} else {
				cell.addElement(((Image) element).toOpenPdf(width - 2 * PADDING, height - 2 * PADDING));
			}
		}
		return cell;
	}
}
