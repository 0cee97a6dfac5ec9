// Stands in for iText's com.itextpdf.layout.property.TextAlignment; hands the work on to OpenPDF.
package com.itextpdf.layout.property;

/**
 * How the lines of a paragraph are aligned.
 */
public enum TextAlignment {
	CENTER
}
