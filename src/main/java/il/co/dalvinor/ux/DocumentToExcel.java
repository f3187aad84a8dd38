/*
 * Turns a JSON document response into an .xls sheet, saves it in the shared Download folder and
 * opens a share chooser for it. All the work runs from the constructor: Gson parses the response,
 * createXLSFile builds the workbook from the parsed header data and items using two cell styles,
 * and saveFile writes it and then calls shareExcelFile, which offers it to other apps through a
 * FileProvider URI. Errors along the way are printed and swallowed, so the caller gets no signal
 * whether a file was written or shared.
 */
package il.co.dalvinor.ux;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;

public class DocumentToExcel {

    private DocumentDetails mDocumentDetails;
    /**
     * Items of the parsed document, one per sheet row from row 3 onward.
     */
    private List<DocumentDetails.Data.Items> mItemList;
    /**
     * Built once in the constructor and read by saveFile.
     */
    private HSSFWorkbook mWorkbook;
    private Context mContext;

    public DocumentToExcel(Context context, String json_response) {
        mContext = context;
        Gson gSon = new Gson();
        mDocumentDetails = gSon.fromJson(json_response, DocumentDetails.class);
        // A null parse result skips building, saving and sharing; mItemList and mWorkbook then
        // stay null.
        if (mDocumentDetails != null) {
            mItemList = mDocumentDetails.data.items;
            mWorkbook = createXLSFile();
            saveFile();
        }
    }

    /**
     * Row 0 holds a title and row 1 a recipient line, both in column 2; row 2 is the styled
     * header; each item then gets its own row.
     */
    private HSSFWorkbook createXLSFile() {
        HSSFWorkbook hwb = new HSSFWorkbook();
        HSSFSheet sheet = hwb.createSheet("Documents");
        HSSFCellStyle headerCellStyle = createHeaderStyle(hwb);
        HSSFCellStyle rowCellStyle = createRowStyle(hwb);

        HSSFRow row = sheet.createRow(0);
        HSSFCell cell = row.createCell(2);
        String header = String.format("%s מספר %s", mDocumentDetails.data.document_type, mDocumentDetails.data.document_number);
        cell.setCellValue(header);
        // POI column widths are in 1/256 of a character, so 500 per character gives roughly two
        // characters of room each; column 2 is set again below, and the last call, 30 * 500 =
        // 15000, is the width that remains.
        sheet.setColumnWidth(2, cell.getStringCellValue().length() * 500);

        row = sheet.createRow(1);
        cell = row.createCell(2);
        String name = String.format("לכבוד: %s", mDocumentDetails.data.customer_name);
        cell.setCellValue(name);
        sheet.setColumnWidth(2, 15 * 500);

        row = sheet.createRow(2);
        cell = row.createCell(0);
        cell.setCellValue("מחיר");
        cell.setCellStyle(headerCellStyle);
        // Example: the four-letter price label gives 4 * 2 * 500 = 4000 units.
        sheet.setColumnWidth(0, cell.getStringCellValue().length() * 2 * 500);

        cell = row.createCell(1);
        cell.setCellValue("כמות");
        cell.setCellStyle(headerCellStyle);
        sheet.setColumnWidth(1, cell.getStringCellValue().length() * 500);

        cell = row.createCell(2);
        cell.setCellValue("תיאור פריט");
        cell.setCellStyle(headerCellStyle);
        sheet.setColumnWidth(2, 30 * 500);

        cell = row.createCell(3);
        cell.setCellValue("מס' קטלוג");
        cell.setCellStyle(headerCellStyle);
        sheet.setColumnWidth(3, cell.getStringCellValue().length() * 500);

        cell = row.createCell(4);
        cell.setCellValue("מס' פריט");
        cell.setCellStyle(headerCellStyle);
        sheet.setColumnWidth(4, cell.getStringCellValue().length() * 500);

        cell = row.createCell(5);
        cell.setCellValue("#");
        cell.setCellStyle(headerCellStyle);
        // The running-number column is doubled like price, so its one-character label still gets 1
        // * 2 * 500 = 1000 units.
        sheet.setColumnWidth(5, cell.getStringCellValue().length() * 2 * 500);

        for (int i = 0; i < mItemList.size(); i++) {
            // Item i goes to row i + 3, below the three top rows, and column 5 shows i + 1, so the
            // first item is numbered 1.
            row = sheet.createRow(i + 3);
            cell = row.createCell(0);
            cell.setCellValue(mItemList.get(i).price_nis);
            cell.setCellStyle(rowCellStyle);

            cell = row.createCell(1);
            cell.setCellValue(mItemList.get(i).quantity);
            cell.setCellStyle(rowCellStyle);

            cell = row.createCell(2);
            cell.setCellValue(mItemList.get(i).description);
            cell.setCellStyle(rowCellStyle);

            cell = row.createCell(3);
            cell.setCellValue(mItemList.get(i).catalog_number);
            cell.setCellStyle(rowCellStyle);

            cell = row.createCell(4);
            cell.setCellValue(mItemList.get(i).item_id);
            cell.setCellStyle(rowCellStyle);

            cell = row.createCell(5);
            cell.setCellValue(i + 1);
            cell.setCellStyle(rowCellStyle);
        }
        return hwb;
    }

    /**
     * Header style: white bold 16-point text on a solid black fill, centred both ways, with thin
     * borders on all four sides; the solid fill pattern is what makes the foreground colour show.
     */
    private HSSFCellStyle createHeaderStyle(HSSFWorkbook wb) {
        HSSFCellStyle cellStyle = wb.createCellStyle();
        cellStyle.setFillForegroundColor(IndexedColors.BLACK.getIndex());
        cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        Font headerFont = wb.createFont();
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        headerFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        headerFont.setFontHeightInPoints((short) 16);
        cellStyle.setFont(headerFont);
        return cellStyle;
    }

    /**
     * Same alignment and borders as the header, but with no fill and a 10-point font in the
     * automatic colour.
     */
    private HSSFCellStyle createRowStyle(HSSFWorkbook workbook) {
        HSSFCellStyle cellStyle = workbook.createCellStyle();
        cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        cellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        Font cellFont = workbook.createFont();
        cellFont.setColor(IndexedColors.AUTOMATIC.getIndex());
        cellFont.setFontHeightInPoints((short) 10);
        cellStyle.setFont(cellFont);
        return cellStyle;
    }

    /**
     * The file name is fixed, so each export overwrites the previous document.xls in Download.
     */
    private void saveFile() {
        String fName = "document.xls";
        String exitPath = Environment.getExternalStorageDirectory() + "/Download/" + fName;
        File file = new File(exitPath);
        // A createNewFile failure is only printed; the FileOutputStream below still tries to open
        // the path.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            mWorkbook.write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                    // Sharing runs inside finally whenever a stream was opened and then closes
                    // without throwing.
                    shareExcelFile(exitPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Only an existing file is shared; the authority is the package name plus ".provider", which
     * has to match the FileProvider declared for the app or getUriForFile throws.
     */
    private void shareExcelFile(String path) {
        File file = new File(path);

        if (file.exists()) {
            try {
                Uri fileUri = FileProvider.getUriForFile(
                        mContext,
                        mContext.getPackageName() + ".provider",
                        file);

                Intent shareIntent = new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .setType("*/*")
                        .putExtra(Intent.EXTRA_STREAM, fileUri)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity;
                // setFlags replaces any flags already on the chooser intent.
                Intent chooser = Intent.createChooser(shareIntent, "Open with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(chooser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
