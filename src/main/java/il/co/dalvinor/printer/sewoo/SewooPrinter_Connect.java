/*
 * Forwards print requests to SewooPrinter_Formats and keeps the last command and its arguments in
 * fields. Each call builds a new SewooPrinter_Formats and passes it one of the command codes
 * declared here.
 */
package il.co.dalvinor.printer.sewoo;

import android.app.Activity;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.GeneralLedger;

import java.util.ArrayList;
import java.util.List;

public class SewooPrinter_Connect {

    /**
     * The field is static, so it holds the command from the most recent call on any instance.
     */
    private static int SEWOO_COMMAND;
    public static final int READ_MAGNETIC_CARD = 500;
    public static final int PRINT_DOCUMENT_2_inch = 501;
    public static final int PRINT_RECEIPT_4_inch = 505;
    public static final int PRINT_DOCUMENT_WITH_DISCOUNT_2_inch = 502;
    public static final int PRINT_RECEIPT_2_inch = 503;
    public static final int PRINT_DOCUMENT_4_inch = 504;

    public static final int PRINT_SEWOO_2_inch_printCreditCardEditor = 601;
    public static final int PRINT_SEWOO_2_inch_printDocumentCopy = 602;
    public static final int PRINT_SEWOO_2_inch_printDocumentSource = 603;
    public static final int PRINT_SEWOO_2_inch_printReceiptSource = 604;
    public static final int PRINT_SEWOO_2_inch_printReceiptCopy = 605;
    public static final int PRINT_SEWOO_2_inch_printSlipCustomerCopy = 606;

    private Activity activity;
    private boolean is_printable_makor;
    private ArrayList<String> parameters;
    public String lastConnAddr,doc_number,doc_type,json,slip;

    public SewooPrinter_Connect(Activity activity){
        this.activity = activity;
    }

    /**
     * Stores the JSON, document number, type and slip in the public fields. It then forwards
     * whatever parameters and is_printable_makor an earlier print call on this instance left, or
     * null and false if there was none, with -1 as the cash box value.
     */
    public void printSewoo2(int sewoo_command,String param1,String doc_number,String doc_type,String slip) {
        json = param1;
        this.doc_number = doc_number;
        this.doc_type = doc_type;
        this.slip = slip;
        SEWOO_COMMAND = sewoo_command;
        new SewooPrinter_Formats(activity).print(SEWOO_COMMAND,parameters,is_printable_makor,-1);
    }

    /**
     * open_cash_box is passed through unchanged to SewooPrinter_Formats.print.
     */
    public void print(int sewoo_command,ArrayList<String> parameters,boolean is_printable_makor,int open_cash_box){
        SEWOO_COMMAND = sewoo_command;
        this.parameters = parameters;
        this.is_printable_makor = is_printable_makor;
        new SewooPrinter_Formats(activity).print(SEWOO_COMMAND,parameters,is_printable_makor,open_cash_box);
    }

    /**
     * Sends glList and bpCard on to printKarteset instead of print.
     */
    public void print(int sewoo_command,ArrayList<String> parameters,boolean is_printable_makor,List<GeneralLedger> glList,BPCard bpCard){
        SEWOO_COMMAND = sewoo_command;
        this.parameters = parameters;
        this.is_printable_makor = is_printable_makor;
        new SewooPrinter_Formats(activity).printKarteset(SEWOO_COMMAND,parameters,is_printable_makor,glList,bpCard);
    }
}
