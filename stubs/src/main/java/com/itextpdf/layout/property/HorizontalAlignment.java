// Stands in for iText's com.itextpdf.layout.property.HorizontalAlignment; hands the work on to OpenPDF.
package com.itextpdf.layout.property;

/**
 * Where a block sits across the width it is given.
 */
public enum HorizontalAlignment {
	CENTER
}
