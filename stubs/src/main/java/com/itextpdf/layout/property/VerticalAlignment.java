// Stands in for iText's com.itextpdf.layout.property.VerticalAlignment; hands the work on to OpenPDF.
package com.itextpdf.layout.property;

/**
 * Where the content of a cell sits in its height.
 */
public enum VerticalAlignment {
	MIDDLE
}
