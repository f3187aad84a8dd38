/*
 * Holds one business-partner record and converts it between three forms: the JSON exchanged with
 * the server, a second JSON layout read from document payloads, and ContentValues rows for local
 * storage. createJSONObject reads and clears static flags on Task_Add_Card and Task_Update_Card.
 * Because of that, the add or update task must set its flag just before serializing, and the flag
 * applies to a single call. The parse methods fill fields in place and report success as a boolean
 * instead of throwing.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.content.ContentValues;

import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Add_Card;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Update_Card;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business Partner Card
 */
public class BPCard extends ESObject implements Serializable
{
	/**
	 * Server's customer_id kept as text: the parse methods read it as an int and store its decimal
	 * string, and update serialization sends it back as customer_id.
	 */
	private String CardCode;
	private String CardType;
	private String CardName;
	private String CardFirstName;
	private String CompanyId ;
	private String AgentId ;
	private String EMail;
	private int PriceListNum;
	private double DiscountPercent;
	/**
	 * Address, City and Phone1 start as empty strings, but their setters accept null, so their
	 * getters still map null to "".
	 */
	private String Address="";
	private String City="";
	private String ZipCode;
	private String Phone1="";
	private String Phone2;
	private String Fax;
	private String Notes;
	private boolean exempt_vat;
	private int paying_customer_id;
	private int vat_number;
	/**
	 * Held only in memory: neither the JSON output nor the ContentValues row includes it.
	 */
	private boolean isChecked;


	/**
	 * Leaves every field at its default, ready to be filled by a parse method, as BPCardList does.
	 */
	public BPCard(){}
	public BPCard(String name, String code, String cardType) {
		super();
		this.CardName = name;
		this.CardCode = code;
		this.CardType = cardType;
	}

	public String getCardName() {
		return CardName;
	}

	public void setCardName(String name) {
		this.CardName = name;
	}

	public String getCardCode() {
		return CardCode;
	}

	public void setCardCode(String id) {
		this.CardCode = id;
	}


	public String getCardType() {
		return CardType;
	}

	public void setCardType(String cardType) {
		this.CardType = cardType;
	}

	public String getCompanyId() {
		// CompanyId has no initializer, so it stays null until set or parsed; callers get ""
		// instead.
		return CompanyId==null?"":CompanyId;
	}

	public void setCompanyId(String companyId) {
		this.CompanyId = companyId;
	}

	public String getAgentId() {
		return AgentId;
	}

	public void setAgentId(String agent_id) {
		this.AgentId = agent_id;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String eMail) {
		EMail = eMail;
	}

	public int getPriceListNum() {
		return PriceListNum;
	}

	public void setPriceListNum(int priceListNum) {
		PriceListNum = priceListNum;
	}

	public double getDiscountPercent() {
		return DiscountPercent;
	}

	public void setDiscountPercent(double discountPercent) {
		DiscountPercent = discountPercent;
	}

	public String getAddress() {
		return Address==null?"":Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCity() {
		return City==null?"":City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public String getPhone1() {
		return Phone1==null?"":Phone1;
	}

	public void setPhone1(String phone1) {
		Phone1 = phone1;
	}

	public String getPhone2() {
		return Phone2;
	}

	public void setPhone2(String phone2) {
		Phone2 = phone2;
	}

	public String getFax() {
		return Fax;
	}

	public void setFax(String fax) {
		Fax = fax;
	}

	public String getNotes() {
		return Notes;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}

	public boolean isExempt_vat() {
		return exempt_vat;
	}

	public void setExempt_vat(boolean exempt_vat) {
		this.exempt_vat = exempt_vat;
	}

	public int getPaying_customer_id() {
		return paying_customer_id;
	}

	public void setPaying_customer_id(int paying_customer_id) {
		this.paying_customer_id = paying_customer_id;
	}

	public int getVat_number() {
		return vat_number;
	}

	public void setVat_number(int vat_number) {
		this.vat_number = vat_number;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public String getFirstName() {
		return CardFirstName;
	}

	public void setFirstName(String firstName) {
		CardFirstName = firstName;
	}

	@Override
	public JSONObject createJSONObject() {
		JSONObject ret = new JSONObject();
		try
		{
			// Each flag is consumed once. The add flag adds only the token, while the update flag
			// also adds customer_id, and each is reset here so the next card serialized carries
			// neither. If both flags are set, the update token overwrites the add token under the
			// same key.
			if(Task_Add_Card.is_new_contact){
				ret.put("api_token",Task_Add_Card.TOKEN);
				Task_Add_Card.is_new_contact=false;
			}
			if(Task_Update_Card.is_edit_contact){
				ret.put("api_token",Task_Update_Card.TOKEN);
				ret.put("customer_id",CardCode);
				Task_Update_Card.is_edit_contact=false;
			}
			// JSONObject.put with a null value removes the key, so unset String fields such as
			// Phone2 or Fax are left out rather than sent as null.
			ret.put("first_name",CardFirstName);

			ret.put("last_name",CardName);
			// Address goes out under "address" but parcelJSONObject reads it back from "street";
			// DiscountPercent is never sent.
			ret.put("address",Address);
			ret.put("city",City);
			ret.put("id_number",CompanyId);
			ret.put("customer_type",CardType);
			ret.put("zipcode",ZipCode);
			ret.put("agent_id",AgentId);
			ret.put("price_list_id",PriceListNum);
			ret.put("email",EMail);
			ret.put("phone",Phone1);
			ret.put("phone2",Phone2);
			ret.put("fax",Fax);
			ret.put("comments",Notes);
			ret.put("paying_customer_id",paying_customer_id);
			ret.put("vat_number",vat_number);
			ret.put("exempt_vat",exempt_vat);

		}
		catch (JSONException e)
		{e.printStackTrace();}
		// On a JSONException the partly filled object is still returned.
		return ret;
	}

	@Override
	public boolean parcelJSONObject(String jsonObject) {
		try
		{	
			JSONObject o = new JSONObject(jsonObject);
			// optString yields "" when last_name is absent, so CardName is replaced on every
			// successful parse, while guarded fields keep their previous values when their key is
			// missing.
			CardName=o.optString("last_name");
			if(o.has("first_name")) CardFirstName=String.valueOf(o.getString("first_name"));
			// customer_id, id_number and customer_type go through getInt, so 42 becomes "42". A
			// value that cannot be read as a number throws, the method returns false, and fields
			// assigned before it stay set.
			if(o.has("customer_id")) CardCode=String.valueOf(o.getInt("customer_id"));
			if(o.has("id_number")) CompanyId=String.valueOf(o.getInt("id_number"));
			if(o.has("customer_type")) CardType=String.valueOf(o.getInt("customer_type"));
			if(o.has("agent_id")) AgentId=o.getString("agent_id");
			if(o.has("street")) Address=o.getString("street");
			if(o.has("zipcode")) ZipCode=o.getString("zipcode");
			if(o.has("email")) EMail=o.getString("email");
			if(o.has("phone")) Phone1=o.getString("phone");
			if(o.has("phone2")) Phone2=o.getString("phone2");
			if(o.has("fax")) Fax=o.getString("fax");
			if(o.has("comments")) Notes=o.getString("comments");
			if(o.has("city")) City=o.getString("city");
			if(o.has("price_list_id")) PriceListNum=o.getInt("price_list_id");
			if(o.has("discount_percent")) DiscountPercent=o.getDouble("discount_percent");

			// Missing keys give 0, 0 and false here, so these three fields are reset on every
			// parse rather than kept.
			paying_customer_id=o.optInt("paying_customer_id");
			vat_number=o.optInt("vat_number");
			exempt_vat=o.optBoolean("exempt_vat",false);

			return true;
		} catch (JSONException e)
		{
			return false;
		}
	}

	/**
	 * Reads the customer block embedded in a document, where most keys carry a customer_ prefix,
	 * and customer_name fills both CardName and CardFirstName. Otherwise it follows
	 * parcelJSONObject, including the numeric reads and the reset of the last three fields.
	 */
	public boolean parcelJSONObjectFromDocument(String jsonObject) {
		try
		{
			JSONObject o = new JSONObject(jsonObject);
			CardName=o.optString("customer_name");
			if(o.has("customer_name")) CardFirstName=String.valueOf(o.getString("customer_name"));
			if(o.has("agent_id")) AgentId=o.getString("agent_id");
			if(o.has("customer_id")) CardCode=String.valueOf(o.getInt("customer_id"));
			if(o.has("customer_id_number")) CompanyId=String.valueOf(o.getInt("customer_id_number"));
			if(o.has("customer_type")) CardType=String.valueOf(o.getInt("customer_type"));
			if(o.has("customer_address")) Address=o.getString("customer_address");
			if(o.has("customer_zipcode")) ZipCode=o.getString("customer_zipcode");
			if(o.has("email")) EMail=o.getString("email");
			if(o.has("phone")) Phone1=o.getString("phone");
			if(o.has("phone2")) Phone2=o.getString("phone2");
			if(o.has("fax")) Fax=o.getString("fax");
			if(o.has("comments")) Notes=o.getString("comments");
			if(o.has("city")) City=o.getString("city");
			if(o.has("price_list_id")) PriceListNum=o.getInt("price_list_id");
			if(o.has("discount_percent")) DiscountPercent=o.getDouble("discount_percent");

			paying_customer_id=o.optInt("paying_customer_id");
			vat_number=o.optInt("vat_number");
			exempt_vat=o.optBoolean("exempt_vat",false);

			return true;
		} catch (JSONException e)
		{
			return false;
		}
	}
	
	@Override
	public ContentValues getContentValues()
	{
		// Column names differ from the JSON keys, and unlike the JSON this row includes
		// discount_percent and keeps null Strings as null columns.
		ContentValues cv = new ContentValues();
		cv.put("card_name", CardName);
		cv.put("card_first_name", CardFirstName);
		cv.put("card_code", CardCode);
		cv.put("card_type", CardType);
		cv.put("company_id", CompanyId);
		cv.put("agent_id", AgentId);
		cv.put("email", EMail);
		cv.put("price_list_num", PriceListNum);
		cv.put("discount_percent", DiscountPercent);
		cv.put("address", Address);
		cv.put("city", City);
		cv.put("zip_code", ZipCode);
		cv.put("phone_1", Phone1);
		cv.put("phone_2", Phone2);
		cv.put("fax", Fax);
		cv.put("notes", Notes);
		cv.put("paying_customer_id",paying_customer_id);
		cv.put("vat_number",vat_number);
		cv.put("exempt_vat",exempt_vat);

		return cv;
	}
	
	@Override
	public String toString() {
		// Returns the card name, which is null for a card built with the no-argument constructor
		// and never parsed or set.
		return CardName;
	}
}
