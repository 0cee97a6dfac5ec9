// Stands in for iText's com.itextpdf.layout.borders.Border; hands the work on to OpenPDF.
package com.itextpdf.layout.borders;

/**
 * The border of a cell or table. Only "no border" is offered here.
 */
public final class Border {
	/**
	 * Nothing is drawn around the element.
	 */
	public static final Border NO_BORDER = new Border();

	private Border() {
	}
}
