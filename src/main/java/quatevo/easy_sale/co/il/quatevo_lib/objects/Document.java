/*
 * Builds a sales document (customer card, item lines, discount, comment, emails and VAT mode) into
 * the JSON request that Task_Create_Document sends, and can also rebuild a card and items from a
 * copied-document reply. sendDocument and createJSONObjectForReceipt first load the
 * SharedPreferences files that createDocumentJSON reads, so createDocumentJSON must run only after
 * one of them, with a BPCard set. Two static fields, from_store_transfer and
 * radioGroupVatSelectedId, are set from outside and shared by every instance; the transfer flag is
 * cleared after each build.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Create_Document;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document extends ESObject
{
    private BPCard BPCard;
    private BPCard slp;
    private String Comment;
    private String DocCurrency;
    private int vatID;
    private double DiscountPrecent;
    /**
     * Starts empty and grows only through setItem, loadDocumentCopy or a replacement list from
     * setItemList.
     */
    private ArrayList<Item> itemList = new ArrayList<>();
    private SharedPreferences setting_pref, currentDoc;
    /**
     * Sent as document_type; stays 7 unless setDocumentType changes it.
     */
    private int DocumentType = 7;
    private int ContactPersonCode;
    private int NumAtCard;
    private SharedPreferences pref, permission_pref, preferences;
    private String email_to;
    private String email_bbc;
    private String custom_bp_name;
    private String custom_bp_address;
    private String DatePosting, DateDelivery;


    /**
     * Being static, setting it for one document affects the next build by any instance until
     * createDocumentJSON clears it.
     */
    public static Boolean from_store_transfer = false;
    /**
     * Static VAT choice read by createDocumentJSON: 0, 1 and 2 each add a different key, and the
     * default -1 adds none.
     */
    public static int radioGroupVatSelectedId = -1;

    public int getVatID() {
        return vatID;
    }

    public void setVatID(int vatID) {
        this.vatID = vatID;
    }

    public String getEmail_to() {
        return email_to;
    }

    public void setEmail_to(String email_to) {
        this.email_to = email_to;
    }

    public String getEmail_bbc()
    {
        return email_bbc;
    }

    public void setEmail_bbc(String email_bbc)
    {
        this.email_bbc = email_bbc;
    }

    public String getCustom_bp_name()
    {
        return custom_bp_name;
    }

    public void setCustom_bp_name(String custom_bp_name)
    {
        this.custom_bp_name = custom_bp_name;
    }

    public String getCustom_bp_address() {
        return custom_bp_address;
    }

    public void setCustom_bp_address(String custom_bp_address) {
        this.custom_bp_address = custom_bp_address;
    }

    public BPCard getSlp() {
        return slp;
    }

    public void setSlp(BPCard slp) {
        this.slp = slp;
    }

    public int getDocumentType() {
        return DocumentType;
    }

    public void setDocumentType(int documentType) {
        this.DocumentType = documentType;
    }

    public int getContactPersonCode() {
        return ContactPersonCode;
    }

    public void setContactPersonCode(int contactPersonCode) {
        this.ContactPersonCode = contactPersonCode;
    }

    public int getNumAtCard() {
        return NumAtCard;
    }

    public void setNumAtCard(int numAtCard) {
        this.NumAtCard = numAtCard;
    }


    public Document()
    {
    }

    public String getDatePosting() {
        return DatePosting;
    }

    public void setDatePosting(String datePosting) {
        DatePosting = datePosting;
    }

    public String getDateDelivery() {
        return DateDelivery;
    }

    public void setDateDelivery(String dateDelivery) {
        DateDelivery = dateDelivery;
    }

    public String getDocCurrency() {
        return DocCurrency;
    }

    public void setDocCurrency(String docCurrency) {
        DocCurrency = docCurrency;
    }

    public double getDiscountPrecent()
    {
        return DiscountPrecent;
    }

    public void setDiscountPrecent(double discountPrecent)
    {
        DiscountPrecent = discountPrecent;
    }

    public String getComment()
    {
        // Returns "" for an unset comment, though createDocumentJSON reads the field directly.
        if(Comment == null)
            return "";
        else
            return Comment;
    }

    public void setComment(String comment)
    {
        Comment = comment;
    }

    public BPCard getBPCard()
    {
        return BPCard;
    }

    public void setBPCard(BPCard BPCard) {
        this.BPCard = BPCard;
    }

    public ArrayList<Item> getItemList()
    {
        return itemList;
    }

    public void setItemList(ArrayList<Item> itemList)
    {
        this.itemList = itemList;
    }

    public Item getItem(int i)
    {
        return itemList.get(i);
    }

    /**
     * Appends one item instead of replacing the list.
     */
    public void setItem(Item itemList)
    {
        this.itemList.add(itemList);
    }


    /**
     * The preference files are loaded first because createDocumentJSON reads them. The request
     * then runs on the shared thread pool, so this returns before the server replies. BPCard must
     * be set, since its card code is passed to the task.
     */
    public void sendDocument(Activity act)
    {
        permission_pref = act.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        pref = act.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        preferences = act.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        setting_pref = act.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        currentDoc = act.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);

        Task_Create_Document t = new Task_Create_Document(act, BPCard.getCardCode());
        String doc = createDocumentJSON().toString();
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, doc);
    }

    /**
     * Produces the request body: top-level document fields plus an items array with one object per
     * item, in list order. A JSONException stops filling at the failing key and is only logged, so
     * the partly filled object is still returned.
     */
    public JSONObject createDocumentJSON()
    {
        // Fills the address from the customer card when none was given, before it is written under
        // the address key.
        setValuesToDocument();
        JSONObject j_object = new JSONObject();
        JSONObject j_sub_object = new JSONObject();
        JSONObject j_object_sub_array = new JSONObject();
        final JSONArray j_array_sub = new JSONArray();
        try
        {
            // The current time in milliseconds, as text, is the request reference, sent with
            // prevent_duplicates; builds made in different milliseconds get different references.
            j_object.put("request_reference",String.valueOf(System.currentTimeMillis()));
            j_object.put("prevent_duplicates",true);

            j_object_sub_array.put("CardCode", BPCard.getCardCode());
            j_object_sub_array.put("CardName", BPCard.getCardName());
            j_object_sub_array.put("CardType", BPCard.getCardType());


            for (int i=0; i < itemList.size(); i++)
            {
                String storage_id;
                JSONObject j_object_sub_item = new JSONObject();
                j_object_sub_item.put("item_id", itemList.get(i).getItemCode());
                j_object_sub_item.put("description", itemList.get(i).getItemName());
                j_object_sub_item.put("bruto_price_nis", itemList.get(i).getItemBrutoPrice());
                j_object_sub_item.put("price_nis", itemList.get(i).getItemNetoPrice());
                j_object_sub_item.put("exempt_vat", itemList.get(i).isExempt_vat());


                // For ordinary documents with warehouse management on, each line first gets the
                // storage_id from settings unless it is the "-1" default. The item's own store
                // number below then replaces it when set. E.g. settings "2" with item store "5"
                // sends "5", while item store "-1" keeps "2".
                if(!from_store_transfer) //Only from Store Number
                {
                    if(setting_pref.getBoolean("allow_manage_warehouses", false))
                    {
                        storage_id = "";
                        if(!setting_pref.getString("storage_id", "-1").equals("-1"))
                        {
                            storage_id = setting_pref.getString("storage_id", "-1");
                        }
                        if(!storage_id.isEmpty())
                            j_object_sub_item.put("storage_id", storage_id);
                    }
                }


                // For transfers only the item's store number counts; null, empty or "-1" leaves
                // storage_id out.
                if(from_store_transfer) //Only from Warehouse Number
                {
                    String warehouseCode = itemList.get(i).getItemStoreNumber();
                    // A null store number sends no storage id, as in the branch below.
                    if(warehouseCode != null && !warehouseCode.isEmpty())
                    {
                        if(!warehouseCode.equals("-1"))
                        {
                            j_object_sub_item.put("storage_id", warehouseCode);
                        }
                    }
                }

                if(!from_store_transfer)
                {
                    String warehouseCode = itemList.get(i).getItemStoreNumber();
                    if(warehouseCode != null)
                    {
                        if(!warehouseCode.isEmpty())
                        {
                            if(!warehouseCode.equals("-1"))
                            {
                                j_object_sub_item.put("storage_id", warehouseCode);
                            }
                        }
                    }
                }

                j_object_sub_item.put("quantity", itemList.get(i).getQuantity());
                // Closed-document references are sent only when all three are non-null, never
                // partially.
                if(itemList.get(i).getClosedDocumentType() != null && itemList.get(i).getClosedDocumentNum() != null && itemList.get(i).getClosedDocumentLine() != null)
                {
                    j_object_sub_item.put("closed_document_type", itemList.get(i).getClosedDocumentType());
                    j_object_sub_item.put("closed_document_num", itemList.get(i).getClosedDocumentNum());
                    j_object_sub_item.put("closed_document_line", itemList.get(i).getClosedDocumentLine());
                }

                // With pack support on, items whose currency_id is above 1 also send that id and
                // their price_mtc. Ids of 1 or less send only the price fields above.
                if(permission_pref.getBoolean("enable_pack_support",false)) //Get Currency & Rate.
                {
                    if (itemList.get(i).getCurrency_id() > 1)
                    {
                        j_object_sub_item.put("currency_id", itemList.get(i).getCurrency_id());
                        j_object_sub_item.put("price_mtc", itemList.get(i).getSale_mtc());
                    }
                }

                j_array_sub.put(j_object_sub_item);
            }

            j_object.put("api_token",Const_Lib.TOKEN);

            j_object.put("customer_id",BPCard.getCardCode());

            // Transfers take the reference from the CurrentDoc file and then reset the static
            // flag, so the next document is built as an ordinary one unless the flag is set again.
            if(from_store_transfer) //Only from Warehouse Number
            {
                String warehouseCode = currentDoc.getString("reference_to_storage_id", "");
                if(!warehouseCode.isEmpty())
                {
                    j_object.put("reference",warehouseCode);
                }
                from_store_transfer = false;
            }

            j_object.put("document_type",DocumentType);

            // agent_id is sent as an integer unless it is missing or "WithoutAgent"; a stored "12"
            // becomes 12.
            if (setting_pref.contains("agent_id") && !setting_pref.getString("agent_id", "").equals("WithoutAgent"))
            {
                j_object.put("agent_id", Integer.parseInt(setting_pref.getString("agent_id", "")));
            }

            // Uses the field, not getComment. Because put with a null value removes the key, an
            // unset comment (and likewise an unset name, address or email below) is left out of
            // the request.
            j_object.put("comments",Comment);
            j_object.put("discount_type","1");
            j_object.put("discount_value",DiscountPrecent);

            // Selection 0 sends price_include_vat true whether or not enable_item_include_tax is
            // on. Selection 1 sends sort_code 150 with no price_include_vat, 2 sends false, and
            // any other value, including the default -1, sends neither key.
            if(permission_pref.getBoolean("enable_item_include_tax", false) && radioGroupVatSelectedId == 0) //With vat
            {
                j_object.put("price_include_vat",true);
            }
            else if(radioGroupVatSelectedId == 0)
            {
                j_object.put("price_include_vat",true);
            }
            else if(radioGroupVatSelectedId == 1)
            {
                j_object.put("sort_code", 150);
            }
            else if(radioGroupVatSelectedId == 2)
            {
                j_object.put("price_include_vat", false);
            }

            j_object.put("last_name",custom_bp_name);
            j_object.put("address",custom_bp_address);

            j_object.put("email_to",email_to);
            j_object.put("email_bcc",email_bbc);


            //If Digital Signature is enabled
            if(setting_pref.getBoolean("enable_digital_signature",false))
            {
                // signature_pin falls back to an empty string when the setting is on but no pin is
                // stored.
                j_object.put("digital_signature",true);
                j_object.put("signature_pin",setting_pref.getString("ds_pin",""));
            }

            // Items are added last, so if an earlier put failed this key is never set.
            j_object.put("items",j_array_sub);
        }
        catch (JSONException e)
        {
            Log.e("SAPremum_Log_Tag", "Class Document Method createDocumentJSON 100 " + e.getMessage());
        }

        return j_object;
    }



    /**
     * Accepts a reply only when error_code is 0. When data is present, it replaces the customer
     * card with one parsed from data and appends each entry of data.items to the existing item
     * list. It returns true even when data or items are absent. A missing error_code or a
     * malformed entry returns false, with items parsed before it already added.
     */
    public boolean loadDocumentCopy(String jSon)
    {
        try
        {
            JSONObject j = new JSONObject(jSon);
            if(j.getInt("error_code") == 0)
            {
                if(j.has("data"))
                {
                    JSONObject j_data = j.getJSONObject("data");
                    //Set Customer Data

                    BPCard = new BPCard();
                    BPCard.parcelJSONObjectFromDocument(j.getJSONObject("data").toString());
                    if(j_data.has("items"))
                    {
                        JSONArray jSubArr = j_data.getJSONArray("items");
                        for (int i = 0; i < jSubArr.length(); i++)
                        {
                            Item item = new Item();
                            item.parcelJSONObjectFromDocumentCopy(jSubArr.getJSONObject(i).toString());
                            itemList.add(item);
                        }
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (JSONException e)
        {
            return false;
        }
    }


    /**
     * Loads the same preference files as sendDocument and returns the request JSON without sending
     * it.
     */
    public JSONObject createJSONObjectForReceipt(Activity act)
    {
        permission_pref = act.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        pref = act.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        preferences = act.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        setting_pref = act.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        currentDoc = act.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);

        JSONObject jsonObject = createDocumentJSON();

        return jsonObject;
    }

    /**
     * A caller-supplied address is kept; only a null or empty one is replaced by the card's
     * address, which needs BPCard set.
     */
    private void setValuesToDocument()
    {
        if(custom_bp_address == null || custom_bp_address.isEmpty())
        {
            custom_bp_address = BPCard.getAddress();
        }
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jSon) {
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
