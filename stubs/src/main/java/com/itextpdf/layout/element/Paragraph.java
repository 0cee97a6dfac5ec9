// Stands in for iText's com.itextpdf.layout.element.Paragraph; hands the work on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of texts. "\n" in a text starts a new line.
 */
public class Paragraph {
	private final List<Text> texts = new ArrayList<Text>();
	private PdfFont font;
	private TextAlignment textAlignment;
	private float marginLeft;

	public Paragraph(String text) {
		texts.add(new Text(text));
	}

	public Paragraph(Text text) {
		texts.add(text);
	}

	/**
	 * The font of the texts that set none of their own.
	 */
	public Paragraph setFont(PdfFont font) {
		this.font = font;
		return this;
	}

	public Paragraph setTextAlignment(TextAlignment textAlignment) {
		this.textAlignment = textAlignment;
		return this;
	}

	public Paragraph setMarginLeft(float marginLeft) {
		this.marginLeft = marginLeft;
		return this;
	}

	/**
	 * The OpenPDF paragraph as the texts and settings are now. Lines are 1.5 times the largest font
	 * size apart, and the block holds its last line whole: the largest descent follows it.
	 */
	public com.lowagie.text.Paragraph toOpenPdf() {
		com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph();
		float leading = 0, descent = 0;
		for (Text text : texts) {
			Chunk chunk = text.toOpenPdf(font);
			Font f = chunk.getFont();
			leading = Math.max(leading, f.getCalculatedLeading(1.5f));
			descent = Math.max(descent,
					-f.getCalculatedBaseFont(false).getFontDescriptor(BaseFont.DESCENT, f.getCalculatedSize()));
			paragraph.add(chunk);
		}
		paragraph.setLeading(leading);
		paragraph.setSpacingAfter(descent);
		if (textAlignment == TextAlignment.CENTER) {
			paragraph.setAlignment(Element.ALIGN_CENTER);
		}
		paragraph.setIndentationLeft(marginLeft);
		return paragraph;
	}
}
