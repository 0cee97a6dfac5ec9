// Stands in for iText's com.itextpdf.io.image.ImageDataFactory; hands the work on to OpenPDF.
package com.itextpdf.io.image;

import com.lowagie.text.BadElementException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;

public final class ImageDataFactory {

	private ImageDataFactory() {
	}

	/**
	 * Reads the picture (JPEG, PNG, GIF, BMP, TIFF) at filename, a file path or a URL. A file that
	 * cannot be read throws an unchecked exception, as in iText.
	 */
	public static ImageData create(String filename) throws MalformedURLException {
		try {
			return new ImageData(Image.getInstance(filename));
		} catch (MalformedURLException e) {
			throw e;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (BadElementException e) {
			throw new ExceptionConverter(e);
		}
	}
}
