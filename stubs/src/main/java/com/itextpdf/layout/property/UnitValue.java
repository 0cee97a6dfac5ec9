// Stands in for iText's com.itextpdf.layout.property.UnitValue; hands the work on to OpenPDF.
package com.itextpdf.layout.property;

/**
 * A width given as a percentage.
 */
public class UnitValue {
	private final float value;

	private UnitValue(float value) {
		this.value = value;
	}

	public static UnitValue createPercentValue(float value) {
		return new UnitValue(value);
	}

	/**
	 * size equal percentages that add up to 100.
	 */
	public static UnitValue[] createPercentArray(int size) {
		UnitValue[] values = new UnitValue[size];
		for (int i = 0; i < size; i++) {
			values[i] = new UnitValue(100f / size);
		}
		return values;
	}

	/**
	 * The percentage.
	 */
	public float getValue() {
		return value;
	}
}
