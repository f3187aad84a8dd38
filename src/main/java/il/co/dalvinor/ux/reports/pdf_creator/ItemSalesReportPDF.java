/*
 * Renders a list of item sales rows into a PDF of one or more pages and hands it to savePDF.
 * createPDF opens a PdfDocument and computes the page count from the data set and lineCount. Each
 * page then gets its header, column titles, optional three-line description and footer through
 * initPage. Up to lineCount rows follow per page, starting at y 200 and stepping 20. The Builder
 * fills mDataSet and description on the instance it returns, and both must be set before createPDF
 * runs. addTitle creates the shared mBounds that drawLine later reuses.
 */
package il.co.dalvinor.ux.reports.pdf_creator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import il.co.dalvinor.ux.reports.ItemsSalesReportFragment;

import java.util.List;
import java.util.Locale;

public class ItemSalesReportPDF extends CreatePDF<ItemsSalesReportFragment.DocumentDetails> {

    /**
     * Starts at 1 and is only ever incremented, so a second createPDF call on the same instance
     * continues the numbering from the last page.
     */
    private int mPageNumber = 1;
    /**
     * When non-null, addReportDescription reads indexes 0, 1 and 2, so it needs at least three
     * strings.
     */
    private String[] description;

    /**
     * Fixed y baselines in page units: header at 50, first description line at 90, column titles
     * at 160, first data row at 200.
     */
    private final int hHeader = 50;
    private final int hReportDescription = 90;
    private final int hTitle = 160;
    private final int hSpacing = 200;
    /**
     * Rows per page, used both for the page break in createPDF and for getTotalPages, so the two
     * stay in step.
     */
    private int lineCount = 29;

    public ItemSalesReportPDF(Context context) {
        this.mContext   = context;
    }

    public void createPDF() {

        pdfDocument     = new PdfDocument();
        // mTotalPages is set before the first page is created, so each page's header can show the
        // full count.
        mTotalPages     = getTotalPages(mDataSet, lineCount);
        Canvas canvas   = createNewPage(mPageNumber);

        initPage(canvas, mPageNumber);

        int hLine = hSpacing;
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        // Lines Details
        for (int i=0; i<mDataSet.size(); i++){
            // With lineCount 29, rows 0 to 28 land on page 1 and i = 29 finishes that page and
            // opens page 2; i = 0 is excluded so the first page is not closed empty.
            if((i != 0) && i%lineCount == 0){
                pdfDocument.finishPage(mPage);
                canvas = createNewPage(++mPageNumber);
                initPage(canvas, mPageNumber);
                // Each new page restarts rows at y 200 below its own title row.
                hLine = hSpacing;
            }
            drawLine(canvas, paint, mDataSet.get(i), hLine);
            // Rows are 20 units apart, so with 29 rows the last baseline on a page is 200 + 28 ×
            // 20 = 760.
            hLine += 20;
        }

        // The last open page is finished here; with an empty data set this is the single page
        // holding only header, titles, description and footer.
        pdfDocument.finishPage(mPage);
        savePDF(pdfDocument);

    }

    /**
     * The parameter shadows the field of the same name, so the page number passed in is the one
     * drawn.
     */
    private void initPage(Canvas canvas, int mPageNumber){
        // Header
        String mHeader_text = "דוח מכירות פריטים";
        addHeader(canvas,mHeader_text, mPageNumber, hHeader);

        // Title Line
        addTitle(canvas);

        // Report description
        addReportDescription(canvas);

        // Footer
        String mFooter_text = "הופק על ידי אפליקציית נובה מסופונים";
        addFooter(canvas, mFooter_text);

    }

    /**
     * Column titles are right-aligned by subtracting their measured width from a right edge (580,
     * 330, 250), while the total column is left-aligned at x 30; drawLine uses the same edges so
     * values sit under their titles.
     */
    private void addTitle(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(9);
        Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(bold);
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);


        // name
        String item_name_text = "שם פריט";
        // mBounds is created here, and drawLine reuses it. This works because initPage runs
        // addTitle before any row is drawn.
        mBounds = new Rect();
        paint.getTextBounds(item_name_text, 0, item_name_text.length(), mBounds);
        // A title 40 units wide starts at x 540, so its right end touches 580.
        int r_item_name_text = 580 - mBounds.width();
        int h_item_name_text = hTitle;
        canvas.drawText(item_name_text, r_item_name_text, h_item_name_text, paint);

        // code
        String item_code_text = "מס' פריט";
        paint.getTextBounds(item_code_text, 0, item_code_text.length(), mBounds);
        int r_item_code_text = 330 - mBounds.width();
        int h_item_code_text = hTitle;
        canvas.drawText(item_code_text, r_item_code_text, h_item_code_text, paint);

        // qty
        String qty_text = "כמות";
        paint.getTextBounds(qty_text, 0, qty_text.length(), mBounds);
        int r_qty_text = 250 - mBounds.width();
        int h_qty_text = hTitle;
        canvas.drawText(qty_text, r_qty_text, h_qty_text, paint);

        // Total
        String total_text = "סה\"כ";
        int l_qty_text = 30;
        int h_total_text = hTitle;
        canvas.drawText(total_text, l_qty_text, h_total_text, paint);
    }

    /**
     * Reuses the caller's paint, so the text size is set again each row; mBounds must already
     * exist from addTitle.
     */
    private void drawLine(Canvas canvas, Paint paint, ItemsSalesReportFragment.DocumentDetails itemSalesReport, int hLine){
        paint.setTextSize(9);

        // Name
            String item_name_text = itemSalesReport.getItem_name().trim();
        // Names over 50 characters are cut to their first 49 and given a "~": a 60-character name
        // becomes 50 characters, while one of exactly 50 stays whole.
        if(item_name_text.length() > 50){
            item_name_text = item_name_text.substring(0, 49);
            item_name_text+= "~";
        }
        paint.getTextBounds(item_name_text, 0, item_name_text.length(), mBounds);
        int r_item_name_text = 580 - mBounds.width();
        int h_item_name_text = hLine;
        canvas.drawText(item_name_text, r_item_name_text, h_item_name_text, paint);

        // Code
        String item_code_text = String.valueOf(itemSalesReport.getItem_id());
        paint.getTextBounds(item_code_text, 0, item_code_text.length(), mBounds);
        int r_item_code_text = 330 - mBounds.width();
        int h_item_code_text = hLine;
        canvas.drawText(item_code_text, r_item_code_text, h_item_code_text, paint);

        // QTY
        String qty_text = String.valueOf(itemSalesReport.getQuantity());
        paint.getTextBounds(qty_text, 0, qty_text.length(), mBounds);
        int r_qty_text = 250 - mBounds.width();
        int h_qty_text = hLine;
        canvas.drawText(qty_text, r_qty_text, h_qty_text, paint);

        // Total
        String total_text = String.format(Locale.getDefault(), "%.2f", itemSalesReport.getTotal_line());
        int l_total_text = 30;
        int h_total_text = hLine;
        canvas.drawText(total_text, l_total_text, h_total_text, paint);
    }

    /**
     * Each line is centred with x = canvas width / 2 − text width / 2; on a 600-unit page a
     * 100-unit line starts at 250.
     */
    private void addReportDescription(Canvas canvas){
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);

        String description_text = null;
        // With no description set, nothing is drawn and the area between header and titles stays
        // empty.
        if(description != null) {
            mBounds = new Rect();
            // 1st line
            description_text = description[0];
            paint.getTextBounds(description_text, 0, description_text.length(), mBounds);
            int r_report_description_text = (canvas.getWidth() / 2) - (mBounds.width() / 2);

            // 2nd line
            description_text = description[1];
            paint.getTextBounds(description_text, 0, description_text.length(), mBounds);
            int r_report_description_text_2 = (canvas.getWidth() / 2) - (mBounds.width() / 2);

            // 3rd line
            description_text = description[2];
            paint.getTextBounds(description_text, 0, description_text.length(), mBounds);
            int r_report_description_text_3 = (canvas.getWidth() / 2) - (mBounds.width() / 2);

            // The three lines go at y 90, 110 and 130, above the column titles at 160.
            int h_report_description_text = hReportDescription;
            canvas.drawText(this.description[0], r_report_description_text, h_report_description_text, paint);
            canvas.drawText(this.description[1], r_report_description_text_2, h_report_description_text + 20, paint);
            canvas.drawText(this.description[2], r_report_description_text_3, h_report_description_text + 40, paint);
        }
    }

    /**
     * The builder creates its report in the constructor and its setters write straight into it;
     * build returns that same object, so calling setters after build still changes it.
     */
    public static class Builder {

        private ItemSalesReportPDF salesReportPDF;

        public Builder(Context context){
            salesReportPDF = new ItemSalesReportPDF(context);
        }

        public Builder itemsReport(List<ItemsSalesReportFragment.DocumentDetails> mDataSet){
            salesReportPDF.mDataSet = mDataSet;
            return this;
        }

        public Builder description(String... strings){
            salesReportPDF.description = strings;
            return this;
        }

        public ItemSalesReportPDF build(){
            return salesReportPDF;
        }


    }



}
