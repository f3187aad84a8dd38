/*
 * Renders a list of document copies as a paged agent report PDF, then saves and shares it through
 * the base class. A Builder fills in the items, the description lines and an optional total text.
 * createPDF opens the first page and draws the repeated page parts through initPage. It then
 * writes one row per item, starting a new page every 29 rows, and draws the total text below the
 * last row of the final page.
 */
package il.co.dalvinor.ux.reports.pdf_creator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentCopy;

import java.util.List;

public class AgentReportPDF extends CreatePDF<DocumentCopy> {
    /**
     * Optional text centred below the last row of the final page; when null, no total line is
     * drawn.
     */
    private String footerTotal;
    /**
     * When set, this needs at least three entries because indexes 0 to 2 are read; any further
     * entries are not drawn.
     */
    private String[] description;
    private int mPageNumber = 1;
    /**
     * Baselines in points from the top of the page: title at 50, description lines at 90, 110 and
     * 130, column titles at 160 and the first data row at 200.
     */
    private final int hHeader = 50, hReportDescription = 90, hTitle = 160, hSpacing = 200;
    /**
     * Rows per page: with the first row at 200 and 20 points per row, the 29th row sits at 760,
     * above the footer at 822.
     */
    private int lineCount = 29;

    /**
     * Each setter writes straight into one report instance, and build returns that instance
     * without checks, so the items must be supplied before createPDF reads their size.
     */
    public static class Builder {
        private AgentReportPDF agentReportPDF;

        public Builder(Context context) {
            agentReportPDF = new AgentReportPDF(context);
        }

        public Builder agentReport(List<DocumentCopy> agentReportItems) {
            agentReportPDF.mDataSet = agentReportItems;
            return this;
        }

        public Builder description(String... description) {
            agentReportPDF.description = description;
            return this;
        }

        public Builder footerTotal(String footerTotal) {
            agentReportPDF.footerTotal = footerTotal;
            return this;
        }

        public AgentReportPDF build() {
            return agentReportPDF;
        }
    }

    public AgentReportPDF(Context context) {
        this.mContext = context;
    }

    /**
     * The page-break test here matches getTotalPages, so the page count in the header agrees with
     * the pages made; for 60 items, breaks come before items 29 and 58, giving three pages.
     */
    public void createPDF() {
        pdfDocument = new PdfDocument();
        mTotalPages = getTotalPages(mDataSet, lineCount);
        Canvas canvas = createNewPage(mPageNumber);
        initPage(canvas, mPageNumber);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        int nextLineY = hSpacing;
        for (int i = 0; i < mDataSet.size(); i++) {
            // The current page is finished before the next is started, because createNewPage
            // replaces mPage.
            if (i != 0 && i % lineCount == 0) {
                pdfDocument.finishPage(mPage);
                canvas = createNewPage(++mPageNumber);
                initPage(canvas, mPageNumber);
                nextLineY = hSpacing;
            }

            drawLine(canvas, paint, mDataSet.get(i), nextLineY);
            nextLineY += lineSpacing;
        }

        // Places the total one row step below the last row; for example, 5 rows on the last page
        // leave nextLineY at 200 + 5 * 20 = 300.
        if (mPageNumber == mTotalPages)
            addTotalFooter(canvas, nextLineY);

        // The open page is finished even when there are no items, so an empty list still yields
        // one page with headings only.
        pdfDocument.finishPage(mPage);
        savePDF(pdfDocument);
    }

    /**
     * Besides drawing the parts repeated on every page, these calls leave mBounds holding a Rect,
     * which drawLine measures into without creating its own.
     */
    private void initPage(Canvas canvas, int pageNumber) {
        addHeader(canvas, "דוח סוכן", pageNumber, hHeader);
        addTitle(canvas);
        addReportDescription(canvas);
        addFooter(canvas, "הופק על ידי אפליקציית דוגמית מסופונים");
    }

    /**
     * Title right edges at 580, 410, 330 and 250 are the same edges drawLine uses, so each title
     * is right-aligned over its values; only the total title is left-aligned at 30.
     */
    private void addTitle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(9);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Data titles
        float customerNameX = 580;
        float customerIdX = 410;
        float documentNumberX = 330;
        float documentDateX = 250;
        float totalX = 30;

        mBounds = new Rect();

        // Customer name
        paint.getTextBounds("לקוח", 0, "לקוח".length(), mBounds);
        canvas.drawText("לקוח", customerNameX - mBounds.width(), hTitle, paint);

        // Customer ID
        paint.getTextBounds("קוד לקוח", 0, "קוד לקוח".length(), mBounds);
        canvas.drawText("קוד לקוח", customerIdX - mBounds.width(), hTitle, paint);

        // Document number
        paint.getTextBounds("מס' מסמך", 0, "מס' מסמך".length(), mBounds);
        canvas.drawText("מס' מסמך", documentNumberX - mBounds.width(), hTitle, paint);

        // Document date
        paint.getTextBounds("תאריך", 0, "תאריך".length(), mBounds);
        canvas.drawText("תאריך", documentDateX - mBounds.width(), hTitle, paint);

        // Total
        canvas.drawText("סה\"כ", totalX, hTitle, paint);
    }

    /**
     * Right-aligns each text column by subtracting its measured width from that column's right
     * edge, so a name 120 points wide starts at 460; the amount is left-aligned at 30.
     */
    private void drawLine(Canvas canvas, Paint paint, DocumentCopy agentReportItem, int nextLineY) {
        // The size is set again on each row because createPDF passes one Paint for the whole
        // document.
        paint.setTextSize(9);

        // Customer name
        String customerName = agentReportItem.getCustomer_name().trim();
        // A name over 30 characters keeps its first 29 and gains a tilde, so a 40-character name
        // is shown as 30 characters.
        if (customerName.length() > 30) {
            customerName = customerName.substring(0, 29) + "~";
        }
        paint.getTextBounds(customerName, 0, customerName.length(), mBounds);
        float customerNameX = 580 - mBounds.width();
        canvas.drawText(customerName, customerNameX, nextLineY, paint);

        // Customer ID
        String customerID = String.valueOf(agentReportItem.getCustomer_id());
        paint.getTextBounds(customerID, 0, customerID.length(), mBounds);
        float customerIdX = 410 - mBounds.width();
        canvas.drawText(customerID, customerIdX, nextLineY, paint);

        // Document number
        String documentNumber = String.valueOf(agentReportItem.getDocument_number());
        paint.getTextBounds(documentNumber, 0, documentNumber.length(), mBounds);
        float documentNumberX = 330 - mBounds.width();
        canvas.drawText(documentNumber, documentNumberX, nextLineY, paint);

        // Document date
        String documentDate = agentReportItem.getDocument_date();
        paint.getTextBounds(documentDate, 0, documentDate.length(), mBounds);
        float documentDateX = 250 - mBounds.width();
        canvas.drawText(documentDate, documentDateX, nextLineY, paint);

        // Total
        String amount = String.valueOf(agentReportItem.getAmount());
        canvas.drawText(amount, 30, nextLineY, paint);
    }

    private void addTotalFooter(Canvas canvas, int nextLineY) {
        Paint paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        if (footerTotal != null) {
            mBounds = new Rect();
            paint.getTextBounds(footerTotal, 0, footerTotal.length(), mBounds);
            // Centres on the 595-point page: a total 200 points wide starts at 297 - 100 = 197.
            int warningX = (canvas.getWidth() / 2) - (mBounds.width() / 2);
            canvas.drawText(footerTotal, warningX, nextLineY, paint);
        }
    }

    private void addReportDescription(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        if (description != null) {
            mBounds = new Rect();
            // Each line is measured on its own so that it is centred on its own width; the three
            // lines are then drawn 20 points apart.
            paint.getTextBounds(description[0], 0, description[0].length(), mBounds);
            int firstLineDescriptionX = (canvas.getWidth() / 2) - (mBounds.width() / 2);

            paint.getTextBounds(description[1], 0, description[1].length(), mBounds);
            int secondLineDescriptionX = (canvas.getWidth() / 2) - (mBounds.width() / 2);

            paint.getTextBounds(description[2], 0, description[2].length(), mBounds);
            int thirdLineDescriptionX = (canvas.getWidth() / 2) - (mBounds.width() / 2);

            canvas.drawText(description[0], firstLineDescriptionX, hReportDescription, paint);
            canvas.drawText(description[1], secondLineDescriptionX, hReportDescription + 20, paint);
            canvas.drawText(description[2], thirdLineDescriptionX, hReportDescription + 40, paint);
        }
    }
}
