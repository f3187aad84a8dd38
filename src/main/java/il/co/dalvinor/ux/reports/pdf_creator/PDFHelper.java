/*
 * Declares the page operations a PDF report relies on: header and footer drawing, numbered page
 * creation, page counting from rows per page, and saving.
 */
package il.co.dalvinor.ux.reports.pdf_creator;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.util.List;

public interface PDFHelper {

    void addHeader(Canvas canvas, String header_text, int pageNumber, int hHeader);
    void addFooter(Canvas canvas, String footer_text);
    void savePDF(PdfDocument pdfDocument);
    Canvas createNewPage(int pageNumber);
    int getTotalPages(List<?> mDataSet, int lineCount);


}
