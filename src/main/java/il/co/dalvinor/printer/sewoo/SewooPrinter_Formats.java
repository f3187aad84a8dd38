/*
 * Maps a command code to a routine of Sewoo_Printer_4_Inch and runs it on a new instance for each
 * call. Both print and printKarteset act only on PRINT_DOCUMENT_4_inch and PRINT_RECEIPT_4_inch,
 * and any other code does nothing. IOExceptions from printing are logged and not reported to the
 * caller.
 */
package il.co.dalvinor.printer.sewoo;

import android.app.Activity;

import com.sewoo.jpos.printer.ESCPOSPrinter;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.GeneralLedger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SewooPrinter_Formats {

    private Activity activity;
    private char ESC = 0x1B;
    private char LF = '\n';
    private ESCPOSPrinter posPtr = new ESCPOSPrinter();
    private Sewoo_Printer_2_Inch sewoo_printer_2_inch;

    public SewooPrinter_Formats(Activity activity) {
        this.activity = activity;
    }

    /**
     * parameters must hold at least two entries, because index 0 and index 1 are passed by
     * position. A shorter list throws IndexOutOfBoundsException and a null list throws
     * NullPointerException, and neither is caught.
     */
    public void print(int operation,ArrayList<String> parameters,boolean is_printable_makor,int open_cash_box) {
        switch (operation) {
            case SewooPrinter_Connect.PRINT_DOCUMENT_4_inch:
                try {
                    new Sewoo_Printer_4_Inch(activity).printDocumentCopy(parameters.get(0),parameters.get(1),is_printable_makor,open_cash_box);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case SewooPrinter_Connect.PRINT_RECEIPT_4_inch:
                try {
                    new Sewoo_Printer_4_Inch(activity).printReceiptCopy(parameters.get(0),parameters.get(1),is_printable_makor);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    public void printKarteset(int operation,ArrayList<String> parameters,boolean is_printable_makor,List<GeneralLedger> glList,BPCard bpCard) {
        switch (operation) {
            case SewooPrinter_Connect.PRINT_DOCUMENT_4_inch:
                try {
                    new Sewoo_Printer_4_Inch(activity).printKartesetDocument(parameters.get(0),parameters.get(1),is_printable_makor,glList,bpCard);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            // The receipt path is the same as in print, and glList and bpCard are not used for it.
            case SewooPrinter_Connect.PRINT_RECEIPT_4_inch:
                try {
                    new Sewoo_Printer_4_Inch(activity).printReceiptCopy(parameters.get(0),parameters.get(1),is_printable_makor);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * The instance is created on first use and then cached, so repeated calls on one
     * SewooPrinter_Formats share a single Sewoo_Printer_2_Inch.
     */
    public Sewoo_Printer_2_Inch getSewoo_Printer_2_Inch()
    {
        if(sewoo_printer_2_inch == null)
            sewoo_printer_2_inch = new Sewoo_Printer_2_Inch(activity);
        return sewoo_printer_2_inch;
    }
}
