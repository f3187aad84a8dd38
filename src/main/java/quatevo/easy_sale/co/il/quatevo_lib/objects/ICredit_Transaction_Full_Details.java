/*
 * Holds the full details of one processed card transaction as read from JSON text.
 * parcelJSONObject parses the text and copies each of its 38 keys into the field of the same name,
 * returning true only when every key was present and readable. The getters return values as
 * stored, except getTransactionDatetime, which turns the raw date text into a plain digit string
 * on each call. An instance from the empty constructor holds null strings and zero numbers until
 * parcelJSONObject or the setters fill it.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ICredit_Transaction_Full_Details
{
    /**
     * Kept exactly as received; the setter stores text unchanged and only the getter reformats it.
     */
    private String TransactionDatetime ;
    private String Token ;
    private String TerminalNum ;
    private String CardHolderId ;
    private String CardName ;
    private String CardNum ;
    private String ExpDate_MMYY ;
    private String TransactionCurrency ;
    private String ClubCode  ;
    private String CustomerTransactionId  ;
    private String Version ;
    private String UniqueNum ;
    private String TerminalName ;
    private String AuthNum ;
    private String AddData ;
    private String SolekSapak ;
    private String FileNum ;
    private String ExtraInformation  ;
    private String ApprovalReason ;
    /**
     * The int fields below are read with getInt, which also accepts numeric strings and cuts a
     * fractional number to its whole part, e.g. 3.7 becomes 3.
     */
    private int CardProducer ;
    private int CochavAmount ;
    private int SerialNum ;
    private int DefrayelCompany ;
    private int CardLabel ;
    private int ParamJ ;
    private int ForeignSign ;
    private int NumOfPayment ;
    private int TransactionType ;
    private int CreditTerms  ;
    private int RegisterNum ;
    private int ApprovalBy ;
    private int Currency ;
    private int Code  ;
    private int Status ;
    /**
     * Money values are read with getDouble and kept as double, so a fraction survives here unlike
     * in the int fields above.
     */
    private double Amount ;
    private double FirstAmount ;
    private double NonFirstAmount ;



    /**
     * Leaves every field at its default; nothing is valid until parcelJSONObject returns true or
     * the setters are called.
     */
    public ICredit_Transaction_Full_Details()
    {

    }

    public String getAddData() {
        return AddData;
    }

    public void setAddData(String addData) {
        AddData = addData;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public int getApprovalBy() {
        return ApprovalBy;
    }

    public void setApprovalBy(int approvalBy) {
        ApprovalBy = approvalBy;
    }

    public String getApprovalReason() {
        return ApprovalReason;
    }

    public void setApprovalReason(String approvalReason) {
        ApprovalReason = approvalReason;
    }

    public String getAuthNum() {
        return AuthNum;
    }

    public void setAuthNum(String authNum) {
        AuthNum = authNum;
    }

    public String getCardHolderId() {
        return CardHolderId;
    }

    public void setCardHolderId(String cardHolderId) {
        CardHolderId = cardHolderId;
    }

    public int getCardLabel() {
        return CardLabel;
    }

    public void setCardLabel(int cardLabel) {
        CardLabel = cardLabel;
    }

    public String getCardName() {
        return CardName;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
    }

    public String getCardNum() {
        return CardNum;
    }

    public void setCardNum(String cardNum) {
        CardNum = cardNum;
    }

    public int getCardProducer() {
        return CardProducer;
    }

    public void setCardProducer(int cardProducer) {
        CardProducer = cardProducer;
    }

    public String getClubCode() {
        return ClubCode;
    }

    public void setClubCode(String clubCode) {
        ClubCode = clubCode;
    }

    public int getCochavAmount() {
        return CochavAmount;
    }

    public void setCochavAmount(int cochavAmount) {
        CochavAmount = cochavAmount;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public int getCreditTerms() {
        return CreditTerms;
    }

    public void setCreditTerms(int creditTerms) {
        CreditTerms = creditTerms;
    }

    public int getCurrency() {
        return Currency;
    }

    public void setCurrency(int currency) {
        Currency = currency;
    }

    public String getCustomerTransactionId() {
        return CustomerTransactionId;
    }

    public void setCustomerTransactionId(String customerTransactionId) {
        CustomerTransactionId = customerTransactionId;
    }

    public int getDefrayelCompany() {
        return DefrayelCompany;
    }

    public void setDefrayelCompany(int defrayelCompany) {
        DefrayelCompany = defrayelCompany;
    }

    /**
     * Filled from the "ErrorMessage" key like every other field, even though its declaration sits
     * after the accessors.
     */
    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getExpDate_MMYY() {
        return ExpDate_MMYY;
    }

    public void setExpDate_MMYY(String expDate_MMYY) {
        ExpDate_MMYY = expDate_MMYY;
    }

    public String getExtraInformation() {
        return ExtraInformation;
    }

    public void setExtraInformation(String extraInformation) {
        ExtraInformation = extraInformation;
    }

    public String getFileNum() {
        return FileNum;
    }

    public void setFileNum(String fileNum) {
        FileNum = fileNum;
    }

    public double getFirstAmount() {
        return FirstAmount;
    }

    public void setFirstAmount(double firstAmount) {
        FirstAmount = firstAmount;
    }

    public int getForeignSign() {
        return ForeignSign;
    }

    public void setForeignSign(int foreignSign) {
        ForeignSign = foreignSign;
    }

    /**
     * Read from "NonFirstAmount" independently of Amount and FirstAmount; no total is checked
     * between them.
     */
    public double getNonFirstAmount() {
        return NonFirstAmount;
    }

    public void setNonFirstAmount(double nonFirstAmount) {
        NonFirstAmount = nonFirstAmount;
    }

    public int getNumOfPayment() {
        return NumOfPayment;
    }

    public void setNumOfPayment(int numOfPayment) {
        NumOfPayment = numOfPayment;
    }

    public int getParamJ() {
        return ParamJ;
    }

    public void setParamJ(int paramJ) {
        ParamJ = paramJ;
    }

    public int getRegisterNum() {
        return RegisterNum;
    }

    public void setRegisterNum(int registerNum) {
        RegisterNum = registerNum;
    }

    public int getSerialNum() {
        return SerialNum;
    }

    public void setSerialNum(int serialNum) {
        SerialNum = serialNum;
    }

    public String getSolekSapak() {
        return SolekSapak;
    }

    public void setSolekSapak(String solekSapak) {
        SolekSapak = solekSapak;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getTerminalName() {
        return TerminalName;
    }

    public void setTerminalName(String terminalName) {
        TerminalName = terminalName;
    }

    public String getTerminalNum() {
        return TerminalNum;
    }

    public void setTerminalNum(String terminalNum) {
        TerminalNum = terminalNum;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getTransactionCurrency() {
        return TransactionCurrency;
    }

    public void setTransactionCurrency(String transactionCurrency) {
        TransactionCurrency = transactionCurrency;
    }

    /**
     * The character class removes each '/', 'D', 'a', 't', 'e', '(', ')' and '+' anywhere in the
     * text, so "/Date(1500000000000+0300)/" becomes "15000000000000300", and dropping the last
     * four characters leaves "1500000000000".
     */
    public String getTransactionDatetime() {
        String datetime;
        try {
            // strips the "/Date(...)/" wrapper and "+", then drops the last four characters

            datetime= TransactionDatetime.replaceAll("[/Date()+]","");
            // A null date, or fewer than four characters left after removal, throws here or on the
            // line above, and the catch returns "0" instead of passing the error on.
            datetime=datetime.substring(0,datetime.length()-4);
        } catch (Exception e) {
            e.printStackTrace();
            datetime = "0";
        }

        return datetime;
    }

    /**
     * No checking or cleaning happens here; a value in another layout is only found wrong when the
     * getter runs.
     */
    public void setTransactionDatetime(String transactionDatetime) {
        TransactionDatetime = transactionDatetime;
    }

    public int getTransactionType() {
        return TransactionType;
    }

    public void setTransactionType(int transactionType) {
        TransactionType = transactionType;
    }

    public String getUniqueNum() {
        return UniqueNum;
    }

    public void setUniqueNum(String uniqueNum) {
        UniqueNum = uniqueNum;
    }

    public String getVersion() {
        return Version;
    }

    public void setVersion(String version) {
        Version = version;
    }

    /**
     * Read from JSON by parcelJSONObject and exposed through getErrorMessage like the other text
     * fields.
     */
    private String ErrorMessage ;



    /**
     * Each getString, getInt or getDouble throws when its key is missing or cannot be converted,
     * so one absent key makes the whole call return false; fields are assigned in order, so after
     * such a failure those before the bad key hold new values and the rest keep their old ones.
     */
    public boolean parcelJSONObject(String jsonData)
    {
        try
        {
            // Malformed text fails here, before any field is changed, and the result is false.
            JSONObject jsonObj = new JSONObject( jsonData);

            // getString also accepts a number or boolean value and stores its text form, so text
            // fields such as AuthNum or UniqueNum take either kind of value.
            this.AddData = jsonObj.getString("AddData");
            this.Amount = jsonObj.getDouble("Amount");
            this.ApprovalBy = jsonObj.getInt("ApprovalBy");
            this.ApprovalReason = jsonObj.getString("ApprovalReason");
            this.AuthNum = jsonObj.getString("AuthNum");
            this.CardHolderId = jsonObj.getString("CardHolderId");
            this.CardLabel = jsonObj.getInt("CardLabel");
            this.CardName = jsonObj.getString("CardName");
            this.CardNum = jsonObj.getString("CardNum");
            this.CardProducer = jsonObj.getInt("CardProducer");
            this.ClubCode = jsonObj.getString("ClubCode");
            this.CochavAmount = jsonObj.getInt("CochavAmount");
            this.Code = jsonObj.getInt("Code");
            this.CreditTerms = jsonObj.getInt("CreditTerms");
            this.Currency = jsonObj.getInt("Currency");
            this.CustomerTransactionId = jsonObj.getString("CustomerTransactionId");
            this.DefrayelCompany = jsonObj.getInt("DefrayelCompany");
            this.ErrorMessage = jsonObj.getString("ErrorMessage");
            this.ExpDate_MMYY = jsonObj.getString("ExpDate_MMYY");
            this.ExtraInformation = jsonObj.getString("ExtraInformation");
            this.FileNum = jsonObj.getString("FileNum");
            this.FirstAmount = jsonObj.getDouble("FirstAmount");
            this.ForeignSign = jsonObj.getInt("ForeignSign");
            this.NonFirstAmount = jsonObj.getDouble("NonFirstAmount");
            this.NumOfPayment = jsonObj.getInt("NumOfPayment");
            this.ParamJ = jsonObj.getInt("ParamJ");
            this.RegisterNum = jsonObj.getInt("RegisterNum");
            this.SerialNum = jsonObj.getInt("SerialNum");
            this.SolekSapak = jsonObj.getString("SolekSapak");
            this.Status = jsonObj.getInt("Status");
            this.TerminalName = jsonObj.getString("TerminalName");
            this.TerminalNum = jsonObj.getString("TerminalNum");
            this.Token = jsonObj.getString("Token");
            this.TransactionCurrency = jsonObj.getString("TransactionCurrency");
            this.TransactionDatetime = jsonObj.getString("TransactionDatetime");
            this.TransactionType = jsonObj.getInt("TransactionType");
            this.UniqueNum = jsonObj.getString("UniqueNum");
            this.Version = jsonObj.getString("Version");


            // Reached only after all 38 keys were read and stored.
            return true;

        }
        catch (JSONException e)
        {
            // The error is only logged; the caller learns of it solely through the false result,
            // and the object may hold a mix of old and new values.
            e.printStackTrace();
            return false;
        }
    }
}
