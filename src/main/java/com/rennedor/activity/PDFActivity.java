/*
 * Builds a PDF report from form fields and up to six photos picked from a grid. onCreate shows a
 * progress dialog and starts a worker thread that lists images under the DCIM/Photos folder; the
 * handler then dismisses the dialog and attaches the grid adapter on the main thread. Tapping grid
 * items while the adapter is in edit status adds or removes their paths in mSelectedphotosList.
 * The create button checks the fields and the selection count before createPdf writes the file
 * under the PDF folder and resets the form. The date field is filled from a date picker dialog.
 */
package com.rennedor.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.element.Text;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.itextpdf.layout.property.VerticalAlignment;
import com.molink.john.scopecam.R;
import com.rennedor.config.PathConfig;
import com.rennedor.images.PhotosAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PDFActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Folder under PathConfig's root where reports go; it carries both slashes so it joins the
     * root and the file name directly.
     */
    private static final String PDF_PATH = "/PDF/";
    private GridView gd_Photos;
    /**
     * Replaced whole by the worker thread in getPhotoVideoList, so the adapter is built only after
     * SCAN_OK arrives.
     */
    public List<String> photoList = new ArrayList<String>();
    private PhotosAdapter mPhotosAdapter;
    private Button btn_CreatePdf;
    private EditText edt_Name, edt_Change_Phone, edt_Change_Info, edt_Model;
    public static final String TAG = "LoadingActivity";
    private ProgressDialog mProgressDialog;
    private static final int SCAN_OK = 0;
    /**
     * Paths of the photos ticked for the next report, in tap order; createPdf lays them out in
     * this order and clears the list after a successful save.
     */
    private List<String> mSelectedphotosList = new ArrayList<String>();
    private static final int JUMP_MAIN = 0;
    private DatePickerDialog dateDialog;
    private int year, monthOfYear, dayOfMonth, hourOfDay, minute;
    private ImageView iv_Actionbar_Back;
    private int[] array = {0, 2, 3, 4, 5, 6, 7, 8, 9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        gd_Photos = (GridView) findViewById(R.id.gd_Photos);
        btn_CreatePdf = (Button) findViewById(R.id.btn_CreatePdf);
        edt_Name = (EditText) findViewById(R.id.edt_Name);
        edt_Change_Phone = (EditText) findViewById(R.id.edt_Change_Phone);
        edt_Change_Info = (EditText) findViewById(R.id.edt_Change_Info);
        edt_Model = (EditText) findViewById(R.id.edt_Model);
        iv_Actionbar_Back = (ImageView) findViewById(R.id.iv_playback_actionbar_back);
        iv_Actionbar_Back.setOnClickListener(clickListener);

        // Dismissed by the handler once the scan thread posts SCAN_OK.
        mProgressDialog = ProgressDialog.show(this, null, "Loading...");
        getPhotoVideoList(new File(PathConfig.getRootPath() + "/DCIM/Photos"));
        edt_Name.setOnTouchListener(this);
        edt_Change_Phone.setOnTouchListener(this);
        edt_Change_Info.setOnTouchListener(this);
        edt_Model.setOnTouchListener(this);
        // The current date, read once here, is where the picker opens.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                // month is zero-based, hence the +1; picking day 5 of month index 2 gives
                // "<year>-3-5", with no zero padding.
                String dateString2 = year + "-" + (month + 1) + "-" + day;
                edt_Change_Info.setText(dateString2);

            }
        }, year, monthOfYear, dayOfMonth);
        edt_Change_Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dateDialog.show();
            }
        });

        gd_Photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Taps do nothing until the handler has set the adapter's edit status to true.
                if (mPhotosAdapter.getEditStatus()) {

                    // k ends at the index of a matching path, or at size() when the path isn't
                    // selected yet; that decides add versus remove below. Tapping the same photo
                    // twice thus adds then removes it, while its checkbox toggles each time.
                    int k;
                    for (k = 0; k < mSelectedphotosList.size(); k++) {
                        if (photoList.get(position).equals(mSelectedphotosList.get(k))) {
                            break;
                        }
                    }
                    ((PhotosAdapter.ViewHolder) view.getTag()).mchecboxphotos.toggle();
                    if (k == mSelectedphotosList.size()) {
                        mSelectedphotosList.add(photoList.get(position));
                        Log.e(TAG, "add position:" + position + "mSelectedphotosList" + mSelectedphotosList.size());
                    } else {
                        mSelectedphotosList.remove(photoList.get(position));
                    }
                    Log.e(TAG, "add position:" + position + "mSelectedphotosList" + mSelectedphotosList.size());
                }
            }
        });

        btn_CreatePdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, phone and the date field must be non-empty; the model field may be left
                // empty.
                if ("".equals(edt_Name.getText().toString()) || "".equals(edt_Change_Info.getText().toString()) || "".equals(edt_Change_Phone.getText().toString())) {
                    Toast.makeText(PDFActivity.this, "姓名，电话，信息不能为空", Toast.LENGTH_SHORT).show();
                } else if (mSelectedphotosList.size() > 6 || mSelectedphotosList.size() == 0) {
                    Toast.makeText(PDFActivity.this, "选择图片必须小于或等于6张图片", Toast.LENGTH_SHORT).show();
                } else {
                    createPdf();

                }

            }
        });

    }

    private void testArray() {
        String a = "";
        for (int i = 0; i < array.length; i++) {
            int t = new Random().nextInt(array.length);

            if (a.contains("" + array[t])) {
                i--;
            } else {
                if (i == 4) {
                    a = a + " ";
                } else {
                    a = a + array[t];
                }
            }
        }

        Toast.makeText(this, a, Toast.LENGTH_SHORT).show();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_playback_actionbar_back:
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * super.onBackPressed already finishes this screen; a new ViewPageActivity is then started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        Intent intent = new Intent(this, ViewPageActivity.class);
        startActivity(intent);
    }

    private void createPdf() {
        // The 14-digit timestamp, year through second, becomes the file name, so report names sort
        // by creation time.
        SimpleDateFormat simpleLocalDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        long currentTime = System.currentTimeMillis();
        String strDate = simpleLocalDateFormat.format(new Date(currentTime));
        String strPdf = PathConfig.getRootPath() + PDF_PATH;
        File fileFilerPdfPath = new File(strPdf);
        // mkdirs also creates any missing parent folders.
        if (!fileFilerPdfPath.exists()) {
            //目标不存在
            fileFilerPdfPath.mkdirs();
        }
        strPdf = strPdf + strDate + ".pdf";
        Log.e("LoadingActivity", "pdf" + strPdf);
        FileOutputStream out = null;
        boolean saved = false;
        try {
            // out is assigned inside the constructor call so the finally block can close it and
            // delete the partial file if a later step throws. If opening the stream itself fails,
            // out stays null and nothing is deleted.
            PdfWriter writer = new PdfWriter(out = new FileOutputStream(strPdf));
            PdfDocument pdf = new PdfDocument(writer);
            // Loaded from the assets path and embedded with the Identity-H encoding, which
            // addresses glyphs by id and so covers the Chinese text; each paragraph below sets
            // this font explicitly.
            PdfFont font = PdfFontFactory.createFont("assets/adobesongstd_light.otf", "Identity-H", true);
            Document document = new Document(pdf);
            DeviceRgb blackColor = new DeviceRgb(0, 0, 0);
            Text title = new Text("报告").setFont(font).setFontSize(36).setFontColor(blackColor).setBold();
            Paragraph paragraph = new Paragraph(title).setTextAlignment(TextAlignment.CENTER);

            document.add(paragraph);
            // 创建一个表格，列数为3
            Table table1 = new Table(new float[]{3, 3, 3});
            // Three equal relative widths stretched to the full page width; formatData's three
            // cells fill exactly one row.
            table1.setWidth(UnitValue.createPercentValue(100));
            table1.setHorizontalAlignment(HorizontalAlignment.CENTER);
            formatData(table1, font);
            document.add(table1);

            // A single column at full width, holding the one cell from formatData1.
            Table table2 = new Table(1);
            table2.setWidth(UnitValue.createPercentValue(100));

            formatData1(table2, font);
            document.add(table2);
            // Two columns filled left to right, row by row, one photo per cell: five photos give
            // two full rows and one cell on a third.
            Table table4 = new Table(UnitValue.createPercentArray(2)).useAllAvailableWidth();
            for (int i = 0; i < mSelectedphotosList.size(); i++) {
                table4.addCell(createImageCell(mSelectedphotosList.get(i)));
            }

            document.add(table4);

            Table table5 = new Table(2);
            table5.setWidth(UnitValue.createPercentValue(100));
            table5.setBorder(Border.NO_BORDER);
            table5.setHorizontalAlignment(HorizontalAlignment.CENTER);

            // close writes out the PDF and closes the writer and its stream; saved is set only
            // after it returns, so any throw before here leads to the cleanup in finally.
            document.close();
            saved = true;
            // After a save the selection and form are reset. The adapter is notified between
            // turning edit status off and back on, and it ends on, so onItemClick keeps accepting
            // taps for the next report.
            mSelectedphotosList.clear();
            mPhotosAdapter.setEditStatus(false);
            mPhotosAdapter.notifyDataSetChanged();
            mPhotosAdapter.setEditStatus(true);
            edt_Change_Info.setText("");
            edt_Change_Info.setHint("基本信息");
            edt_Name.setText("");
            edt_Name.setHint("姓名");
            edt_Change_Phone.setText("");
            edt_Change_Phone.setHint("电话");
            Toast.makeText(this, R.string.str_Saved_Success, Toast.LENGTH_SHORT).show();

        } catch (FileNotFoundException e) {
            Log.e("LoadingActivity", "" + e.getLocalizedMessage());
            e.printStackTrace();

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Log.e("LoadingActivity", "" + e.getLocalizedMessage());

        } catch (MalformedURLException e) {
            Log.e("LoadingActivity", "" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (IOException | RuntimeException e) {
            Log.e("LoadingActivity", "" + e.getLocalizedMessage());
            e.printStackTrace();
        } finally {
            // A report that failed part-way, such as on an unreadable photo, is closed and
            // removed, and the user is told.
            if (!saved) {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                    new File(strPdf).delete();
                }
                Toast.makeText(this, R.string.str_Saved_Fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void manipulatePdf(String dest) throws Exception {

        PdfDocument pdfDoc = new PdfDocument(new PdfWriter(dest));
        Document doc = new Document(pdfDoc);

        Table table = new Table(UnitValue.createPercentArray(2)).useAllAvailableWidth();
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 2; c++) {
                if (c % 2 == 0) {
                    table.addCell(createImageCell(mSelectedphotosList.get(r)));
                } else {
                    table.addCell(createImageCell(mSelectedphotosList.get(r)));
                }
            }
        }
        doc.add(table);
        doc.close();
    }

    /**
     * Wraps one photo in a 100 by 100 point cell, centred both ways, with autoscaling so the image
     * fits the cell. ImageDataFactory loads the image from the given path, and a bad path surfaces
     * as MalformedURLException or a runtime exception.
     */
    private static Cell createImageCell(String imageFile) throws MalformedURLException {
        Image img = new Image(ImageDataFactory.create(imageFile));
        img.setHorizontalAlignment(HorizontalAlignment.CENTER);

        return new Cell().setVerticalAlignment(VerticalAlignment.MIDDLE).add(img.setAutoScale(true)).setWidth(100).setHeight(100).setVerticalAlignment(VerticalAlignment.MIDDLE);
    }

    /**
     * Three cells, one per column of table1: name, phone and the date text, each after its Chinese
     * label.
     */
    private void formatData(Table table, PdfFont font) {

        table.addCell(new Cell().add(new Paragraph("联系人:" + edt_Name.getText().toString()).setFont(font)));
        table.addCell(new Cell().add(new Paragraph("电话:" + edt_Change_Phone.getText().toString()).setFont(font)));
        table.addCell(new Cell().add(new Paragraph("日期:" + edt_Change_Info.getText().toString()).setFont(font)));

    }

    /**
     * One cell carrying the model field's text; it spans table2's single column.
     */
    private void formatData1(Table table, PdfFont font) {

        table.addCell(new Cell().add(new Paragraph("信息:" + edt_Model.getText().toString()).setFont(font)));

    }


    private void formatData3(Table table, PdfFont font) {

        table.addCell(new Cell().add(new Paragraph("签名:").setFont(font)).setBorder(Border.NO_BORDER));
        table.addCell(new Cell().add(new Paragraph("报告日期：").setFont(font).setMarginLeft(300)).setBorder(Border.NO_BORDER));

    }

    private void formatData2(Table table, PdfFont font) {

        table.addCell(new Cell().add(new Paragraph("内窥镜检查结果：\n" + "积炭情况：□轻度    □中度     □重度\n\n" + "使用建议：建议使用【\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t】燃油添加剂【\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t】瓶\n\n"
                + "注意事项：先加产品再加汽油，一瓶产品兑【\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t】升汽油\n\n" + "使用效果：降低油耗，提升动力，减少尾气").setFont(font)).setHorizontalAlignment(HorizontalAlignment.CENTER));

    }

    /**
     * Runs the folder scan off the main thread; the result replaces photoList, and SCAN_OK hands
     * control to the handler, which builds the adapter on the main thread where views may be
     * touched.
     */
    private void getPhotoVideoList(final File photoPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                photoList.clear();
                photoList = PathConfig.getImagesList(photoPath);

                handler.sendEmptyMessage(SCAN_OK);
            }

        }).start();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Created during construction on the main thread, so its callback runs on the main looper.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SCAN_OK:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // The adapter receives the list the scan produced; edit status is turned on
                    // right after, which enables selection in onItemClick.
                    mPhotosAdapter = new PhotosAdapter(PDFActivity.this, photoList, gd_Photos);
                    gd_Photos.setAdapter(mPhotosAdapter);
                    mPhotosAdapter.setEditStatus(true);
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
