/*
 * Holds three lists of summary rows, for documents, payment codes and receipts; each row type
 * parses its own counts and totals from a JSON object string. Each row also carries a Header
 * string and a Section flag that parsing never touches, and Documents and PayCodes each have a
 * constructor that sets only the header. The outer object only holds the lists and parses nothing
 * itself.
 */
package il.co.dalvinor.objects;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryObject {

    /**
     * The lists start empty rather than null, so getters return a usable list before any setter
     * runs. Getters hand back the list itself, so adding to it changes this object, and setters
     * keep the caller's list by reference.
     */
    private ArrayList<Documents> DocumentsArrayList=new ArrayList<>();
    private ArrayList<PayCodes> PayCodesArrayList=new ArrayList<>();
    private ArrayList<Receipts> ReceiptsArrayList=new ArrayList<>();

    public ArrayList<Documents> getDocumentsArrayList() {
        return DocumentsArrayList;
    }

    public void setDocumentsArrayList(ArrayList<Documents> documentsArrayList) {
        DocumentsArrayList = documentsArrayList;
    }

    public ArrayList<PayCodes> getPayCodesArrayList() {
        return PayCodesArrayList;
    }

    public void setPayCodesArrayList(ArrayList<PayCodes> payCodesArrayList) {
        PayCodesArrayList = payCodesArrayList;
    }

    public ArrayList<Receipts> getReceiptsArrayList() {
        return ReceiptsArrayList;
    }

    public void setReceiptsArrayList(ArrayList<Receipts> receiptsArrayList) {
        ReceiptsArrayList = receiptsArrayList;
    }


    public static class Documents {

        private int DocCount;
        private int DocType;
        private String DocTypeName;
        private double TotalDiscount;
        private double TotalVat;
        private double TotalWithVat;
        private double TotalWithoutVat;
        private String Header;
        /**
         * Defaults to false and is set only through setSection; parcelJsonObject leaves it and
         * Header unchanged.
         */
        private boolean Section;

        public Documents(){}

        /**
         * Sets only Header; every number stays 0 and DocTypeName stays null until parsed or set.
         */
        public Documents(String header) {
            Header = header;
        }

        public int getDocCount() {
            return DocCount;
        }

        public void setDocCount(int docCount) {
            DocCount = docCount;
        }

        public int getDocType() {
            return DocType;
        }

        public void setDocType(int docType) {
            DocType = docType;
        }

        public String getDocTypeName() {
            return DocTypeName;
        }

        public void setDocTypeName(String docTypeName) {
            DocTypeName = docTypeName;
        }

        public double getTotalDiscount() {
            return TotalDiscount;
        }

        public void setTotalDiscount(double totalDiscount) {
            TotalDiscount = totalDiscount;
        }

        public double getTotalVat() {
            return TotalVat;
        }

        public void setTotalVat(double totalVat) {
            TotalVat = totalVat;
        }

        public double getTotalWithVat() {
            return TotalWithVat;
        }

        public void setTotalWithVat(double totalWithVat) {
            TotalWithVat = totalWithVat;
        }

        public double getTotalWithoutVat() {
            return TotalWithoutVat;
        }

        public void setTotalWithoutVat(double totalWithoutVat) {
            TotalWithoutVat = totalWithoutVat;
        }

        public String getHeader() {
            return Header;
        }

        public void setHeader(String header) {
            Header = header;
        }

        public boolean isSection() {
            return Section;
        }

        public void setSection(boolean section) {
            Section = section;
        }

        /**
         * Parses the string and copies seven required fields in order. On the first missing or
         * unconvertible field it prints the trace and returns false, but fields assigned before it
         * keep their new values. For example, if TotalVat is missing, DocCount, DocType,
         * DocTypeName and TotalDiscount are already updated, while TotalVat and the two totals
         * keep their old values.
         */
        public boolean parcelJsonObject(String SummaryObjectJsonString){
            JSONObject DocumentsJsonObject;
            try {
                DocumentsJsonObject=new JSONObject(SummaryObjectJsonString);
                DocCount=DocumentsJsonObject.getInt("DocCount");
                DocType=DocumentsJsonObject.getInt("DocType");
                DocTypeName=DocumentsJsonObject.getString("DocTypeName");
                TotalDiscount=DocumentsJsonObject.getDouble("TotalDiscount");
                TotalVat=DocumentsJsonObject.getDouble("TotalVat");
                TotalWithVat=DocumentsJsonObject.getDouble("TotalWithVat");
                TotalWithoutVat=DocumentsJsonObject.getDouble("TotalWithoutVat");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

    }

    /**
     * One row of payment-code totals; it has the same shape as Documents but a single int
     * TotalAmount and no VAT or discount fields.
     */
    public static class PayCodes{
        private  int Count;
        private  int PayCodeType;
        private  String PayCodeTypeName;
        private  int TotalAmount;
        private String Header;
        private boolean Section;

        public PayCodes(){}

        public PayCodes(String header) {
            Header = header;
        }

        public int getCount() {
            return Count;
        }

        public void setCount(int count) {
            Count = count;
        }

        public int getPayCodeType() {
            return PayCodeType;
        }

        public void setPayCodeType(int payCodeType) {
            PayCodeType = payCodeType;
        }

        public String getPayCodeTypeName() {
            return PayCodeTypeName;
        }

        public void setPayCodeTypeName(String payCodeTypeName) {
            PayCodeTypeName = payCodeTypeName;
        }

        public int getTotalAmount() {
            return TotalAmount;
        }

        public void setTotalAmount(int totalAmount) {
            TotalAmount = totalAmount;
        }

        public String getHeader() {
            return Header;
        }

        public void setHeader(String header) {
            Header = header;
        }

        public boolean isSection() {
            return Section;
        }

        public void setSection(boolean section) {
            Section = section;
        }

        /**
         * Reads four required fields in the order Count, PayCodeType, PayCodeTypeName,
         * TotalAmount. A failure prints the trace and returns false, and any fields already read
         * stay updated.
         */
        public boolean parcelJsonObject(String SummaryObjectJsonString){
            JSONObject PayCodesJsonObject;
            try {
                PayCodesJsonObject=new JSONObject(SummaryObjectJsonString);
                Count=PayCodesJsonObject.getInt("Count");
                PayCodeType=PayCodesJsonObject.getInt("PayCodeType");
                PayCodeTypeName=PayCodesJsonObject.getString("PayCodeTypeName");
                // getInt coerces a numeric value to int by dropping the fraction, so a TotalAmount
                // of 150.75 is stored as 150.
                TotalAmount=PayCodesJsonObject.getInt("TotalAmount");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }
    }

    /**
     * Receipt totals row; unlike the other two row types it has only the implicit no-argument
     * constructor, so Header is set through setHeader.
     */
    public static class Receipts {


        private int ReceiptCount;
        private int ReceiptType;
        private String ReceiptTypeName;
        private int TotalAmount;
        private String Header;
        private boolean Section;

        public int getReceiptCount() {
            return ReceiptCount;
        }

        public void setReceiptCount(int receiptCount) {
            ReceiptCount = receiptCount;
        }

        public int getReceiptType() {
            return ReceiptType;
        }

        public void setReceiptType(int receiptType) {
            ReceiptType = receiptType;
        }

        public String getReceiptTypeName() {
            return ReceiptTypeName;
        }

        public void setReceiptTypeName(String receiptTypeName) {
            ReceiptTypeName = receiptTypeName;
        }

        public int getTotalAmount() {
            return TotalAmount;
        }

        public void setTotalAmount(int totalAmount) {
            TotalAmount = totalAmount;
        }

        public String getHeader() {
            return Header;
        }

        public void setHeader(String header) {
            Header = header;
        }

        public boolean isSection() {
            return Section;
        }

        public void setSection(boolean section) {
            Section = section;
        }

        /**
         * Follows the same rules as the PayCodes version, reading ReceiptCount, ReceiptType,
         * ReceiptTypeName and TotalAmount in that order; TotalAmount again loses any fraction
         * through getInt.
         */
        public boolean parcelJsonObject(String SummaryObjectJsonString){
            JSONObject ReceiptsJsonObject;
            try {
                ReceiptsJsonObject=new JSONObject(SummaryObjectJsonString);
                ReceiptCount=ReceiptsJsonObject.getInt("ReceiptCount");
                ReceiptType=ReceiptsJsonObject.getInt("ReceiptType");
                ReceiptTypeName=ReceiptsJsonObject.getString("ReceiptTypeName");
                TotalAmount=ReceiptsJsonObject.getInt("TotalAmount");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

        }
    }
}
