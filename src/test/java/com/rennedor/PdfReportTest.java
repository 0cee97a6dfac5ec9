/*
 * Builds a PDF report on the report screen and checks both the saved file and the screen's
 * refusals. setUp writes seven small JPEGs to DCIM/Photos, opens the report screen through the
 * preview's PDF button and waits until the photo grid has an adapter. Each test fills the fields,
 * sets the date with the dialog, taps grid items to toggle photos and presses the create button,
 * then lists the PDF folder. A saved report is read back with the PDF library to find its text,
 * count its images and measure where the title sits against the first table.
 */
package com.rennedor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.molink.john.scopecam.R;
import com.rennedor.activity.PDFActivity;
import com.rennedor.activity.ViewPageActivity;
import com.rennedor.config.PathConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.rennedor.TestCamera.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: the PDF report of chosen photos and entered fields, and the rules that refuse it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReportTest {
	private ActivityController<PDFActivity> controller;
	private PDFActivity activity;
	private File reports;

	@Before
	public void setUp() throws Exception {
		File photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Photos");
		// The folder is created before writing. Each photo comes from frame(64, 48, i) with its
		// own index.
		photos.mkdirs();
		for (int i = 0; i < 7; i++) {
			TestCamera.writeJpeg(new File(photos, "photo" + i + ".jpg"), TestCamera.frame(64, 48, i));
		}
		reports = new File(Environment.getExternalStorageDirectory(), "PDF");
		// the preview's PDF button opens the report screen
		System.setProperty(TestCamera.FRAMES, photos.getPath() + "/none");
		ActivityController<ViewPageActivity> home = Robolectric.buildActivity(ViewPageActivity.class).setup();
		home.get().findViewById(R.id.iv_Main_PDF).performClick();
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		home.pause().stop().destroy();

		// Started with the exact intent the PDF button produced, so the report screen sees
		// whatever the preview put in it.
		controller = Robolectric.buildActivity(PDFActivity.class, next).setup().visible();
		activity = controller.get();
		GridView grid = activity.findViewById(R.id.gd_Photos);
		// The grid gets its adapter only once the photo scan ends; picking before that would find
		// no items.
		await("the scan", () -> grid.getAdapter() != null);
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private void fill(String name, String phone, String info) {
		((EditText) activity.findViewById(R.id.edt_Name)).setText(name);
		((EditText) activity.findViewById(R.id.edt_Change_Phone)).setText(phone);
		((EditText) activity.findViewById(R.id.edt_Model)).setText(info);
		// the date comes from the date picker
		activity.findViewById(R.id.edt_Change_Info).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 11 appears as 12 in the field.
		picker.updateDate(2026, 11, 16);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the positive button's callback has filled the date field before
		// the test reads it.
		shadowOf(getMainLooper()).idle();
	}

	private void pick(int count) {
		GridView grid = activity.findViewById(R.id.gd_Photos);
		// a tap on each of the first photos, also those scrolled out of the small screen
		for (int i = 0; i < count; i++) {
			// Calls the item listener directly with a freshly built view, so items outside the
			// visible rows can be tapped too. Each call toggles that photo, which is why the other
			// test picks again to unpick.
			grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(i, null, grid), i, i);
		}
	}

	private List<String> createPdf() {
		activity.findViewById(R.id.btn_CreatePdf).performClick();
		// The folder is listed right after the click, so the PDF has to be written during the
		// click itself.
		return PathConfig.getPdfList(reports);
	}

	@Test
	public void reportHoldsTheFieldsAndPhotos() throws Exception {
		fill("张三 Zhang", "13800138000", "Engine check");
		// The date field shows year, two-digit month and two-digit day joined by hyphens.
		assertEquals("2026-12-16", ((EditText) activity.findViewById(R.id.edt_Change_Info)).getText().toString());
		pick(3);
		List<String> pdfs = createPdf();
		// Exactly one file is written, and the success toast is shown.
		assertEquals(1, pdfs.size());
		assertEquals(activity.getString(R.string.str_Saved_Success), ShadowToast.getTextOfLatestToast());

		PdfReader reader = new PdfReader(pdfs.get(0));
		// The text of page 1 must contain the title and each field after its label.
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		for (String expected : new String[] { "报告", "联系人:张三 Zhang", "电话:13800138000", "日期:2026-12-16",
				"信息:Engine check" }) {
			assertTrue(expected + " in " + text, text.contains(expected));
		}
		PdfDictionary images = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		int count = 0;
		for (PdfName key : images.getKeys()) {
			// Only XObjects whose subtype is Image are counted, so three picked photos must give
			// exactly three.
			if (PdfName.IMAGE.equals(images.getAsStream(key).getAsName(PdfName.SUBTYPE))) {
				count++;
			}
		}
		assertEquals(3, count);

		// the title's line, down to its font's descent, lies above the first table's top
		PdfContentParser parser = new PdfContentParser(new PRTokeniser(reader.getPageContent(1)));
		List<PdfObject> operands = new ArrayList<PdfObject>();
		float baseline = 0, tableTop = Float.NaN;
		boolean titleShown = false;
		// Walks the content stream until the first rectangle. Td moves are summed into the title's
		// baseline up to the first Tj, which marks the title as shown. The re operands give the
		// table's top as y plus height; for example, re at y 700 with height 60 gives 760.
		while (Float.isNaN(tableTop) && !parser.parse(operands).isEmpty()) {
			String operator = operands.get(operands.size() - 1).toString();
			if (operator.equals("Td") && !titleShown) {
				baseline += ((PdfNumber) operands.get(1)).floatValue();
			} else if (operator.equals("Tj")) {
				titleShown = true;
			} else if (operator.equals("re")) {
				tableTop = ((PdfNumber) operands.get(1)).floatValue() + ((PdfNumber) operands.get(3)).floatValue();
			}
		}
		// The descent is measured at 36 points, the title size this check assumes. It is negative,
		// so adding it lowers the baseline to the bottom of the glyphs, and 0.01 allows for
		// rounding.
		float descent = BaseFont.createFont("src/main/assets/adobesongstd_light.otf", BaseFont.IDENTITY_H, false)
				.getFontDescriptor(BaseFont.DESCENT, 36);
		assertTrue(baseline + " over " + tableTop, baseline + descent >= tableTop - 0.01f);
		reader.close();
	}

	@Test
	public void missingFieldsOrWrongPhotoCountWriteNothing() throws Exception {
		// Empty name and info with one photo: nothing is written, and the toast names the required
		// fields.
		fill("", "13800138000", "");
		pick(1);
		assertEquals(0, createPdf().size());
		assertEquals("姓名，电话，信息不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.edt_Name)).setText("Li");
		// Photo 0 is already on. pick(7) turns it off and photos 1 to 6 on, then pick(1) turns
		// photo 0 on again, leaving all seven picked.
		pick(7);
		pick(1);
		// seven photos picked
		assertEquals(0, createPdf().size());
		assertEquals("选择图片必须小于或等于6张图片", ShadowToast.getTextOfLatestToast());
		// Tapping all seven again turns every one off.
		pick(7);
		// Clears the earlier toast, so the same text has to come from this press.
		ShadowToast.reset();
		// none picked
		assertEquals(0, createPdf().size());
		assertEquals("选择图片必须小于或等于6张图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReturnsToThePreview() {
		activity.onBackPressed();
		// Back leads to the preview by starting it, not only by finishing this screen.
		assertEquals(ViewPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
