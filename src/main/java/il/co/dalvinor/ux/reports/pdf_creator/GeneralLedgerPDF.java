/*
 * Renders general ledger entries for one business partner as a paged PDF and hands it to the base
 * class to save and share. A Builder supplies the entries, the partner card and a company details
 * line. createPDF opens the first page and draws the repeated page parts through initPage. It then
 * writes one line per entry, starting a new page every 29 entries. Each entry is drawn either as a
 * bold section heading or as a row of seven columns.
 */
package il.co.dalvinor.ux.reports.pdf_creator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import androidx.core.content.ContextCompat;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.GeneralLedger;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;

import java.util.List;
import java.util.Locale;

public class GeneralLedgerPDF extends CreatePDF<GeneralLedger> {
    /**
     * Optional; when null, the customer line is left out of every page.
     */
    private BPCard mSelectedBP;
    /**
     * Must be set before createPDF, because addCompany measures its length on every page.
     */
    private String companyDetails;
    private int mPageNumber = 1;
    /**
     * Baselines from the top of the page: company line at 40, report title at 80, customer line at
     * 120, column titles at 160 and the first entry at 200.
     */
    private final int hCompany = 40, hHeader = 80, hCustomer = 120, hTitle = 160, hSpacing = 200;
    /**
     * Entries per page: the 29th entry lands at 200 + 28 * 20 = 760, above the warning at 802 and
     * the footer at 822.
     */
    private int lineCount = 29;

    /**
     * Setters write directly into one instance, and build returns it unchecked; entries and
     * company details are read by createPDF, so both must be given.
     */
    public static class Builder {
        private GeneralLedgerPDF generalLedgerPDF;

        public Builder(Context context) {
            generalLedgerPDF = new GeneralLedgerPDF(context);
        }

        public Builder generalLedger(List<GeneralLedger> generalLedgerItems) {
            generalLedgerPDF.mDataSet = generalLedgerItems;
            return this;
        }

        public Builder bpCard(BPCard bpCard) {
            generalLedgerPDF.mSelectedBP = bpCard;
            return this;
        }

        public Builder companyDetails(String companyDetails) {
            generalLedgerPDF.companyDetails = companyDetails;
            return this;
        }

        public GeneralLedgerPDF build() {
            return generalLedgerPDF;
        }
    }

    public GeneralLedgerPDF(Context context) {
        this.mContext = context;
    }

    /**
     * Uses the same page-break test as getTotalPages so that the header count matches; 58 entries
     * break only before entry 29, which gives two pages.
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
            // The open page is finished before the next one starts, since createNewPage overwrites
            // mPage.
            if (i != 0 && i % lineCount == 0) {
                pdfDocument.finishPage(mPage);
                canvas = createNewPage(++mPageNumber);
                initPage(canvas, mPageNumber);
                nextLineY = hSpacing;
            }

            drawLine(canvas, paint, mDataSet.get(i), nextLineY);
            nextLineY += lineSpacing;
        }

        // The last page is finished here even when there are no entries, so the PDF always has at
        // least one page.
        pdfDocument.finishPage(mPage);
        savePDF(pdfDocument);
    }

    /**
     * Order matters: addFooter creates a fresh mBounds just before addWarning, which measures into
     * mBounds without creating one, and addTitle leaves a Rect for drawLine to reuse.
     */
    private void initPage(Canvas canvas, int pageNumber) {
        addCompany(canvas, companyDetails);
        addHeader(canvas, "דוח כרטסת הנהלת חשבונות", pageNumber, hHeader);
        addCustomer(canvas);
        addTitle(canvas);
        addFooter(canvas, "הופק על ידי אפליקציית דוגמית מסופונים");
        addWarning(canvas, "דו\"ח זה נמצא בשלבי פיתוח ומשמש כטיוטא בלבד");
    }

    /**
     * The company text is right-aligned to 580 and the current date and time start at 30, both on
     * the baseline at 40, and both are drawn on every page.
     */
    private void addCompany(Canvas canvas, String companyDetails) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        mBounds = new Rect();
        paint.getTextBounds(companyDetails, 0, companyDetails.length(), mBounds);
        canvas.drawText(companyDetails, 580 - mBounds.width(), hCompany, paint);

        String currentDateTime = AppUtils.getTodayDate() + " " + AppUtils.getCurrentTime();
        canvas.drawText(currentDateTime, 30, hCompany, paint);
    }

    private void addCustomer(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        if (mSelectedBP != null) {
            // The partner name and code are joined into one string, so they are centred together
            // as a single line.
            String text = "עבור לקוח: " + mSelectedBP.getCardName() + ", קוד לקוח: " + mSelectedBP.getCardCode();
            mBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), mBounds);
            int midLine = (canvas.getWidth() / 2) - (mBounds.width() / 2);
            canvas.drawText(text, midLine, hCustomer, paint);
        }
    }

    /**
     * Right edges step down by 62 points, from 580 to 270, for the six value columns, the same
     * edges drawLine uses; the details title starts at 30.
     */
    private void addTitle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(9);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Data titles
        float debitX = 580;
        float creditX = 518;
        float balanceX = 456;
        float dueDateX = 394;
        float referenceDateX = 332;
        float reference1X = 270;
        float detailsX = 30;

        mBounds = new Rect();

        // Debit
        paint.getTextBounds("חובה", 0, "חובה".length(), mBounds);
        canvas.drawText("חובה", debitX - mBounds.width(), hTitle, paint);

        // Credit
        paint.getTextBounds("זכות", 0, "זכות".length(), mBounds);
        canvas.drawText("זכות", creditX - mBounds.width(), hTitle, paint);

        // Balance
        paint.getTextBounds("יתרה", 0, "יתרה".length(), mBounds);
        canvas.drawText("יתרה", balanceX - mBounds.width(), hTitle, paint);

        // Due date
        paint.getTextBounds("ת. אסמכתא", 0, "ת. אסמכתא".length(), mBounds);
        canvas.drawText("ת. אסמכתא", dueDateX - mBounds.width(), hTitle, paint);

        // Reference date
        paint.getTextBounds("ת. ערך", 0, "ת. ערך".length(), mBounds);
        canvas.drawText("ת. ערך", referenceDateX - mBounds.width(), hTitle, paint);

        // Reference 1
        paint.getTextBounds("אסמכתא 1", 0, "אסמכתא 1".length(), mBounds);
        canvas.drawText("אסמכתא 1", reference1X - mBounds.width(), hTitle, paint);

        // Details
        canvas.drawText("פרטים", detailsX, hTitle, paint);
    }

    private void addWarning(Canvas canvas, String warning) {
        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(mContext, R.color.primary_light_sap));
        paint.getTextBounds(warning, 0, warning.length(), mBounds);
        int warningX = (canvas.getWidth() / 2) - (mBounds.width() / 2);
        // Drawn 40 points above the bottom edge, at 802, which is 20 points above the footer line.
        int warningY = mPageHeight - 40;
        canvas.drawText(warning, warningX, warningY, paint);
    }

    private void drawLine(Canvas canvas, Paint paint, GeneralLedger generalLedgerItem, int nextLineY) {
        // A section entry carries its heading text in the due-date field; it is drawn bold at the
        // default size against the right edge at 580, with no other columns.
        if (generalLedgerItem.isSection()) {
            Paint sectionPaint = new Paint();
            sectionPaint.setColor(Color.BLACK);
            sectionPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            sectionPaint.getTextBounds(generalLedgerItem.getDue_date(), 0, generalLedgerItem.getDue_date().length(), mBounds);
            float sectionX = 580 - mBounds.width();
            canvas.drawText(generalLedgerItem.getDue_date(), sectionX, nextLineY, sectionPaint);

        } else {
            // The size is reset on each row because one Paint from createPDF serves every entry.
            paint.setTextSize(9);

            // Debit
            String debit = String.valueOf(generalLedgerItem.getDebit_amount());
            paint.getTextBounds(debit, 0, debit.length(), mBounds);
            float debitLeftX = 580 - mBounds.width();
            canvas.drawText(debit, debitLeftX, nextLineY, paint);

            // Credit
            String credit = String.valueOf(generalLedgerItem.getCredit_amount());
            paint.getTextBounds(credit, 0, credit.length(), mBounds);
            float creditLeftX = 518 - mBounds.width();
            canvas.drawText(credit, creditLeftX, nextLineY, paint);

            // Balance
            String balance = String.format(Locale.getDefault(), "%.2f", generalLedgerItem.getBalance());
            paint.getTextBounds(balance, 0, balance.length(), mBounds);
            float balanceLeftX = 456 - mBounds.width();
            canvas.drawText(balance, balanceLeftX, nextLineY, paint);

            // Due date
            String dueDate = generalLedgerItem.getDue_date();
            // For a date 40 points wide, the text starts at 394 - 40 = 354 and ends at the column
            // edge.
            paint.getTextBounds(dueDate, 0, dueDate.length(), mBounds);
            float dueDateLeftX = 394 - mBounds.width();
            canvas.drawText(dueDate, dueDateLeftX, nextLineY, paint);

            // Reference date
            String referenceDate = generalLedgerItem.getReference_date();
            paint.getTextBounds(referenceDate, 0, referenceDate.length(), mBounds);
            float referenceDateLeftX = 332 - mBounds.width();
            canvas.drawText(referenceDate, referenceDateLeftX, nextLineY, paint);

            // Reference 1
            String reference1 = generalLedgerItem.getReference1();
            paint.getTextBounds(reference1, 0, reference1.length(), mBounds);
            float reference1LeftX = 270 - mBounds.width();
            canvas.drawText(reference1, reference1LeftX, nextLineY, paint);

            // Details
            String details = generalLedgerItem.getDetails().replaceAll("[\r\n]", ""); // remove enter characters
            // No marker is added when details are cut, so a 50-character detail simply shows its
            // first 35 characters.
            if (details.length() > 35) // shorten
                details = details.substring(0, 35);

            // Details are left-aligned at 30 and run rightward, unlike the other columns, which
            // end at fixed right edges.
            canvas.drawText(details, 30, nextLineY, paint);
        }
    }
}
