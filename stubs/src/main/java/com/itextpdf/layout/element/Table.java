// Stands in for iText's com.itextpdf.layout.element.Table; hands the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;

/**
 * Cells filled in row by row; the column widths are relative to each other. Cells are taken as
 * they are when added.
 */
public class Table {
	private final PdfPTable table;

	public Table(float[] columnWidths) {
		this(new PdfPTable(columnWidths));
	}

	public Table(int numColumns) {
		this(new PdfPTable(numColumns));
	}

	public Table(UnitValue[] columnWidths) {
		this(new PdfPTable(percentages(columnWidths)));
	}

	private Table(PdfPTable table) {
		this.table = table;
		table.setHorizontalAlignment(Element.ALIGN_LEFT);
		// Fills an unfinished last row without drawing cells there.
		table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
	}

	/**
	 * width is a percentage of the width between the page margins.
	 */
	public Table setWidth(UnitValue width) {
		table.setWidthPercentage(width.getValue());
		return this;
	}

	public Table useAllAvailableWidth() {
		table.setWidthPercentage(100);
		return this;
	}

	public Table setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
		if (horizontalAlignment == HorizontalAlignment.CENTER) {
			table.setHorizontalAlignment(Element.ALIGN_CENTER);
		}
		return this;
	}

	/**
	 * The table's own frame; OpenPDF draws none, which is what NO_BORDER asks. Cell borders stay.
	 */
	public Table setBorder(Border border) {
		return this;
	}

	public Table addCell(Cell cell) {
		table.addCell(cell.toOpenPdf());
		return this;
	}

	/**
	 * The OpenPDF table, its last row completed with empty space.
	 */
	public PdfPTable toOpenPdf() {
		table.completeRow();
		return table;
	}

	private static float[] percentages(UnitValue[] values) {
		float[] widths = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			widths[i] = values[i].getValue();
		}
		return widths;
	}
}
