/*
 * Holds the receipt being built: customer details, a list of Payment_Rivhit payments, and assorted
 * transfer, card and check fields. Customer name, code and address are written through to the
 * "current_receipt" SharedPreferences as they are set, and init reads them back. createJSONObject
 * assembles the request body and saves its text under "current_receipt_full_object". The body is
 * built from the customer code, an agent id from "settings_preferences", the payments list,
 * remarks, signature settings and email target. parcelJSONObject later reads that text back to
 * recover the customer code, and clearLastReceipt blanks it. The remaining sum, card, check and
 * list fields are only read and written through their accessors in this class.
 */
package il.co.dalvinor.objects;

import android.app.Activity;
import android.content.SharedPreferences;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.OpenInvoice;
import quatevo.easy_sale.co.il.quatevo_lib.objects.payment.Payment_Rivhit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastReceipt {
    private Activity activity;
    /**
     * Backing store named "current_receipt", opened in the constructor; createJSONObject and
     * parcelJSONObject reopen it if it is null.
     */
    private SharedPreferences pref;
    /**
     * Payments that form the JSON payments array, kept in insertion order and managed through
     * setPayment_rivhit.
     */
    public ArrayList<Payment_Rivhit> payment_rivhit_List;
    /**
     * The most recently set payment of any type; a payment whose type is not 1 to 6 or 9 is held
     * here but never added to the list.
     */
    public Payment_Rivhit payment_rivhit;
    public String CardName, CardCode, Address, JournalRemarks;
    private ArrayList<OpenInvoice> openInvoiceArrayList;
    private int CreditCard, NumOfPayments, FirstPaymentSum, InvoiceType, DocEntry, CheckNumber;
    private ArrayList<Payment_Rivhit> creditCardArrayList;
    private ArrayList<Payment_Rivhit> bankTransferArrayList;
    private double TransferSum, CreditSum, CashSum, SumApplied, CheckSum;
    private String TransferDate, CreditCardNumber, OwnerIdNum, CardValidUntil, OwnerPhone, TransferAccount, AccounttNum, VoucherNum
            , CountryCode, Branch, Details, DueDate, BankCode;


    private String email_to;

    public LastReceipt(Activity activity) {
        this.activity = activity;
        // Mode 0 is Context.MODE_PRIVATE; nothing is loaded here, so call init to restore the
        // customer details.
        pref = activity.getSharedPreferences("current_receipt", 0);


        payment_rivhit_List = new ArrayList<>();
        // Starts with an empty Payment_Rivhit so getPayment_rivhit() returns an object before any
        // payment is set.
        payment_rivhit = new Payment_Rivhit();
    }

    public Payment_Rivhit getPayment_rivhit() {
        return payment_rivhit;
    }

    /**
     * Throws IndexOutOfBoundsException when pos is outside the list.
     */
    public Payment_Rivhit getPayment_rivhit(int pos) {
        return payment_rivhit_List.get(pos);
    }

    // Type 1 payments accumulate; other types replace the existing payment of the same kind.
    public void setPayment_rivhit(Payment_Rivhit payment_rivhit) {
        this.payment_rivhit = payment_rivhit;
        // Types 4, 5 and 6 share one slot, so adding any of them takes out earlier entries of
        // those three types; for example, [type 1, type 4] plus a type 5 payment ends as [type 1,
        // type 5]. An unlisted type matches no case and is not listed.
        switch (payment_rivhit.getPayment_type()) {
            case 1:
                payment_rivhit_List.add(payment_rivhit);
                break;
            case 2:
                for (int i = 0; i < payment_rivhit_List.size(); i++) {
                    if (payment_rivhit_List.get(i).getPayment_type() == 2) {
                        payment_rivhit_List.remove(i);
                    }
                }
                payment_rivhit_List.add(payment_rivhit);
                break;
            case 3:
                for (int i = 0; i < payment_rivhit_List.size(); i++) {
                    if (payment_rivhit_List.get(i).getPayment_type() == 3) {
                        payment_rivhit_List.remove(i);
                    }
                }
                payment_rivhit_List.add(payment_rivhit);
                break;
            case 4:
            case 5:
            case 6:
                for (int i = 0; i < payment_rivhit_List.size(); i++) {
                    if (payment_rivhit_List.get(i).getPayment_type() == 4
                            || payment_rivhit_List.get(i).getPayment_type() == 5
                            || payment_rivhit_List.get(i).getPayment_type() == 6) {
                        payment_rivhit_List.remove(i);
                    }
                }
                payment_rivhit_List.add(payment_rivhit);
                break;
            case 9:
                for (int i = 0; i < payment_rivhit_List.size(); i++) {
                    if (payment_rivhit_List.get(i).getPayment_type() == 9) {
                        payment_rivhit_List.remove(i);
                    }
                }
                payment_rivhit_List.add(payment_rivhit);
                break;
        }
    }

    /**
     * Adding doubles can carry binary error (10.1 + 20.2 gives 30.299999999999997), which is why
     * the sum goes through Const_Lib.roundDouble with 2 places before it is returned.
     */
    public double getPaymentTotal_LastReceipt() {
        double paymentTotal = 0;
        for (int i = 0; i < payment_rivhit_List.size(); i++) {
            paymentTotal += payment_rivhit_List.get(i).getAmount_nis();
        }
        paymentTotal = Const_Lib.roundDouble(paymentTotal, 2);
        return paymentTotal;
    }

    public ArrayList<Payment_Rivhit> getPayment_rivhit_List() {
        return payment_rivhit_List;
    }

    /**
     * Each setter commits to preferences first; createJSONObject must come after setCardCode,
     * because it reads CardCode to fill customer_id in the saved object.
     */
    public void setBusinessPartner(BPCard bpCard) {
        setCardName(bpCard.getCardName());
        setCardCode(bpCard.getCardCode());
        setAddress(bpCard.getAddress());
        createJSONObject();

    }

    /**
     * Overwrites the in-memory name, code and address with the stored values, giving null for any
     * key never written; it returns nothing.
     */
    public void getBusinessPartner_from_Prefrences() {
        CardName = getCardName_from_Prefrences();
        CardCode = getCardCode_from_Prefrences();
        Address = getAddress_from_Prefrences();
    }

    public void init() {
        getBusinessPartner_from_Prefrences();
    }

    public String getAddress() {
        return Address;
    }

    public String getAddress_from_Prefrences() {
        if (pref != null) {
            return pref.getString("current_receipt_bp_address", null);
        }
        return null;
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is on disk when this
     * returns; the card-code and card-name setters work the same way.
     */
    public void setAddress(String address) {
        Address = address;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("current_receipt_bp_address", Address);
            editor.commit();
        }
    }

    public String getCardCode() {
        return CardCode;
    }

    public String getCardCode_from_Prefrences() {
        if (pref != null) {
            return pref.getString("current_receipt_bp_card_code", null);
        }
        return null;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("current_receipt_bp_card_code", CardCode);
            editor.commit();
        }
    }

    public String getCardName() {
        return CardName;
    }

    public String getCardName_from_Prefrences() {
        if (pref != null) {
            return pref.getString("current_receipt_bp_card_name", null);
        }
        return null;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("current_receipt_bp_card_name", CardName);
            editor.commit();
        }
    }

    /**
     * Nothing in this class writes this key, so the result depends on what else stores it.
     */
    public String getCardImageLink_from_Prefrences() {
        if (pref != null) {
            return pref.getString("current_receipt_bp_card_image_link", null);
        }
        return null;
    }

    public String getJournalRemarks() {
        return JournalRemarks;
    }

    /**
     * Nothing in this class writes this key; setJournalRemarks keeps remarks only in memory and in
     * the JSON saved by createJSONObject.
     */
    public String getJournalRemarks_from_Prefrences() {
        if (pref != null)
            return pref.getString("current_receipt_bp_jornal_remarks", null);
        return null;
    }

    public void setJournalRemarks(String journalRemarks) {
        // Rebuilds and saves the JSON at once, so the stored object carries the new remarks.
        this.JournalRemarks = journalRemarks;
        createJSONObject();

    }

    public ArrayList<OpenInvoice> getOpenInvoiceArrayList() {
        return openInvoiceArrayList;
    }

    public void setOpenInvoiceArrayList(ArrayList<OpenInvoice> openInvoiceArrayList) {
        this.openInvoiceArrayList = openInvoiceArrayList;
    }

    public ArrayList<Payment_Rivhit> getCreditCardArrayList() {
        return creditCardArrayList;
    }

    public void setCreditCardArrayList(ArrayList<Payment_Rivhit> creditCardArrayList) {
        this.creditCardArrayList = creditCardArrayList;
    }

    public ArrayList<Payment_Rivhit> getBankTransferArrayList() {
        return bankTransferArrayList;
    }

    public void setBankTransferArrayList(ArrayList<Payment_Rivhit> bankTransferArrayList) {
        this.bankTransferArrayList = bankTransferArrayList;
    }

    public String getTransferAccount() {
        return TransferAccount;
    }

    public void setTransferAccount(String transferAccount) {
        TransferAccount = transferAccount;
    }

    public String getTransferDate() {
        return TransferDate;
    }

    public void setTransferDate(String transferDate) {
        TransferDate = transferDate;
    }

    public double getTransferSum() {
        return TransferSum;
    }

    public void setTransferSum(double transferSum) {
        TransferSum = transferSum;
    }

    public String getCreditCardNumber() {
        return CreditCardNumber;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        CreditCardNumber = creditCardNumber;
    }

    public String getCardValidUntil() {
        return CardValidUntil;
    }

    public void setCardValidUntil(String cardValidUntil) {
        CardValidUntil = cardValidUntil;
    }

    public String getOwnerIdNum() {
        return OwnerIdNum;
    }

    public void setOwnerIdNum(String ownerIdNum) {
        OwnerIdNum = ownerIdNum;
    }

    public String getOwnerPhone() {
        return OwnerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        OwnerPhone = ownerPhone;
    }

    public int getCreditCard() {
        return CreditCard;
    }

    public void setCreditCard(int creditCard) {
        CreditCard = creditCard;
    }

    public double getCreditSum() {
        return CreditSum;
    }

    public void setCreditSum(double creditSum) {
        CreditSum = creditSum;
    }

    public int getNumOfPayments() {
        return NumOfPayments;
    }

    public void setNumOfPayments(int numOfPayments) {
        NumOfPayments = numOfPayments;
    }

    public int getFirstPaymentSum() {
        return FirstPaymentSum;
    }

    public void setFirstPaymentSum(int firstPaymentSum) {
        FirstPaymentSum = firstPaymentSum;
    }

    public String getVoucherNum() {
        return VoucherNum;
    }

    public void setVoucherNum(String voucherNum) {
        VoucherNum = voucherNum;
    }

    public String getAccounttNum() {
        return AccounttNum;
    }

    public void setAccounttNum(String accounttNum) {
        AccounttNum = accounttNum;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getBankCode() {
        return BankCode;
    }

    public void setBankCode(String bankCode) {
        BankCode = bankCode;
    }

    public String getBranch() {
        return Branch;
    }

    public void setBranch(String branch) {
        Branch = branch;
    }

    public int getCheckNumber() {
        return CheckNumber;
    }

    public void setCheckNumber(int checkNumber) {
        CheckNumber = checkNumber;
    }

    public double getCheckSum() {
        return CheckSum;
    }

    public void setCheckSum(double checkSum) {
        CheckSum = checkSum;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public double getCashSum() {
        return CashSum;
    }

    public void setCashSum(double cashSum) {
        CashSum = cashSum;
    }

    public int getInvoiceType() {
        return InvoiceType;
    }

    public void setInvoiceType(int invoiceType) {
        InvoiceType = invoiceType;
    }

    public int getDocEntry() {
        return DocEntry;
    }

    public void setDocEntry(int docEntry) {
        DocEntry = docEntry;
    }

    public double getSumApplied() {
        return SumApplied;
    }

    public void setSumApplied(double sumApplied) {
        SumApplied = sumApplied;
    }

    public String getEmail_to() {
        return email_to;
    }

    public void setEmail_to(String email_to) {
        this.email_to = email_to;
    }

    /**
     * Builds the request body from the current fields and saves its text, returning the object
     * even when the save is skipped by an exception.
     */
    public JSONObject createJSONObject() {
        JSONObject result = new JSONObject();

        try {
            // Integer.valueOf throws for a null or non-numeric CardCode; the catch below swallows
            // it, so an empty object comes back and nothing is saved. customer_id is stored as a
            // number.
            result.put("customer_id", Integer.valueOf(this.CardCode));
            // Android's JSONObject.put removes the key when the value is null, so a missing agent
            // id, null remarks or null email_to leave those keys out.
            result.put("agent_id", getAgentID());
            result.put("receipt_type", 1);
            // Each entry comes from Payment_Rivhit.createJSONObject, in list order.
            result.put("payments", createPaymentRivhitJson());
            result.put("comments", getJournalRemarks());
            SharedPreferences sharedPreferences =
                    activity.getSharedPreferences("settings_preferences", 0);
            // The signature keys are added only when this setting is on; ds_pin falls back to
            // empty text when it was never stored.
            if (sharedPreferences.getBoolean("enable_digital_signature", false)) {
                result.put("digital_signature", true);
                String ds_pin = sharedPreferences.getString("ds_pin", "");
                result.put("signature_pin", ds_pin);
            }
            result.put("email_to", email_to);

            // Both branches save the same text; the else branch first reopens the preferences
            // because pref was null.
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("current_receipt_full_object", result.toString());
                editor.commit();
            } else {
                pref = activity.getSharedPreferences("current_receipt", 0);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("current_receipt_full_object", result.toString());
                editor.commit();
            }
        } catch (Exception ex) {
            // Any exception ends the build at that point, keeping the keys already put, and skips
            // the save.
            ex.getCause();
        }
        return result;
    }
    /**
     * Returns the stored agent id, or null when the key is absent or holds "WithoutAgent".
     */
    private String getAgentID(){

        SharedPreferences pref =
                activity.getSharedPreferences("settings_preferences", 0);
        if (pref.contains("agent_id")){
            if (!pref.getString("agent_id", "").equals("WithoutAgent")){
                return pref.getString("agent_id",null);
            }
        }
        return null;
    }

    public JSONArray createPaymentRivhitJson() {

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < payment_rivhit_List.size(); i++) {
            Payment_Rivhit payment_rivhit = payment_rivhit_List.get(i);
            jsonArray.put(payment_rivhit.createJSONObject());
        }

        return jsonArray;
    }

    /**
     * Restores only CardCode from the saved JSON, leaving payments, remarks and the other fields
     * untouched. Returns false, with CardCode unchanged, when the stored text does not parse as a
     * JSON object or lacks customer_id.
     */
    public boolean parcelJSONObject() {
        String current_receipt = "";
        if (pref != null) {
            current_receipt = pref.getString("current_receipt_full_object", "");
        } else {
            pref = activity.getSharedPreferences("current_receipt", 0);
            current_receipt = pref.getString("current_receipt_full_object", "");
        }
        JSONObject result = null;
        try {
            result = new JSONObject(current_receipt);
            // getString turns the numeric customer_id written by createJSONObject into decimal
            // text; for example, 1042 becomes "1042".
            CardCode =result.getString("customer_id");

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Overwrites only the saved JSON text with empty text, leaving the customer keys and in-memory
     * fields as they are; it does nothing when pref is null.
     */
    public void clearLastReceipt() {

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("current_receipt_full_object", "");
            editor.commit();
        }
    }

}
