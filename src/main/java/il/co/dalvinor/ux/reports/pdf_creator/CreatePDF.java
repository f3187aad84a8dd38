/*
 * Provides the page size, the shared page header and footer, and the save-and-share step for the
 * report PDFs. Subclasses fill mDataSet and pdfDocument, set mTotalPages from getTotalPages, and
 * open each page with createNewPage, which keeps the open page in mPage. They draw addHeader and
 * addFooter on each page, then pass the document to savePDF. savePDF writes a timestamped file,
 * offers it through a share chooser and closes the document. mBounds is a scratch rectangle that
 * every measuring step writes into.
 */
package il.co.dalvinor.ux.reports.pdf_creator;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CreatePDF<T> implements PDFHelper {

    /**
     * A4 size in points; each page canvas takes these dimensions, so the canvas.getWidth() used
     * for centring is 595.
     */
    protected static final int mPageWidth = 595;
    protected static final int mPageHeight = 842;
    public final static int lineSpacing = 20;

    protected Context mContext;
    protected List<T> mDataSet;
    protected PdfDocument pdfDocument;
    protected PdfDocument.Page mPage;
    protected Rect mBounds;
    protected int mTotalPages;
    private String pathSaveOnPDF;

    @Override
    public Canvas createNewPage(int pageNumber) {
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, pageNumber).create();
        mPage = pdfDocument.startPage(pageInfo);
        return mPage.getCanvas();
    }

    @Override
    public int getTotalPages(List<?> mDataSet, int lineCount) {
        // Always at least one page
        int totalPages = 1;
        for (int i = 0; i < mDataSet.size(); i++) {
            if (i != 0 && i % lineCount == 0)
                totalPages++;
        }

        return totalPages;
    }

    @Override
    public void addHeader(Canvas canvas, String docTitle, int pageNumber, int hHeader) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(18);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Document title
        mBounds = new Rect();
        paint.getTextBounds(docTitle, 0, docTitle.length(), mBounds);
        int x = (canvas.getWidth() / 2) - (mBounds.width() / 2);
        int midY = canvas.getHeight() / 2;
        int textHeight = mBounds.height() / 2;
        canvas.drawText(docTitle, x, hHeader, paint);

        Paint pageNumberPaint = new Paint();
        pageNumberPaint.setColor(Color.BLACK);
        String pageString = "דף " + pageNumber + " מתוך " + mTotalPages;
        canvas.drawText(pageString, 30, hHeader, pageNumberPaint);
    }

    @Override
    public void addFooter(Canvas canvas, String footerTitle) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(mContext, R.color.primary_light_sap));
        mBounds = new Rect();
        paint.getTextBounds(footerTitle, 0, footerTitle.length(), mBounds);
        int footerX = (canvas.getWidth() / 2) - (mBounds.width() / 2);
        int footerY = mPageHeight - 20;
        canvas.drawText(footerTitle, footerX, footerY, paint);
    }

    @Override
    public void savePDF(PdfDocument pdfDocument) {
        // The file path is this root string followed directly by the file name, with no separator
        // inserted.
        String root = Const_Lib.PATH_ROOT_FOR_PDF;
        File filesFolder = new File(root);
        if (!filesFolder.exists())
            filesFolder.mkdirs();

        // Date stamp on the file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_kkmmss", Locale.getDefault()).format(Calendar.getInstance().getTime());

        String path = root + "report_" + timeStamp + ".pdf";
        // Only the bare file name is kept for getPathSaveOnPDF, not the full path.
        pathSaveOnPDF = "report_" + timeStamp + ".pdf";
        File file = new File(path);

        // A failed path check is thrown into the same catch as a write failure, so both show one
        // error toast and skip sharing, while the document is still closed afterwards.
        try {
            if (!AppUtils.CheckIfPathExists(file))
                throw new IOException();

            pdfDocument.writeTo(new FileOutputStream(file));
            shareFile(file);

        } catch (IOException ioException) {
            AppUtils.showToast(mContext, "לא ניתן לייצא קובץ");
        }

        // Clean up
        pdfDocument.close();
    }

    private void shareFile(File file) {
        if (file.exists()) {
            try {
                // The authority is the package name plus .provider and must match a FileProvider
                // declared by the app; otherwise getUriForFile throws and the catch shows a toast.
                Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", file);

                // The content URI is attached as a stream with a wildcard type, so the chooser can
                // offer any app that accepts a shared stream.
                Intent intent = new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Intent chooser = Intent.createChooser(intent, "Open with");
                mContext.startActivity(chooser);

            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(mContext, "לא ניתן לשתף קובץ");
            }
        }
    }

    public String getPathSaveOnPDF() {
        return pathSaveOnPDF;
    }
}
