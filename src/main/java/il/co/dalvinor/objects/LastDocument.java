/*
 * Holds the document being built and, in other instances, its single item lines, so one class
 * plays both roles. An instance made with an Activity acts as the document. Its header setters
 * write each value through to the private "current_document" SharedPreferences file, init() reads
 * those values back and reloads the lines from DB_Handler, and addItem, addFreeItem, updateItem
 * and deleteItem change rows through that handler. Instances made with the other constructors have
 * no preferences or handler, so their setters only set fields, and they serve as entries in the
 * line list. createJsonObject turns the header and lines into a JSON string that
 * getContentValuesForSavedDocument stores, and loadJsonObject or loadSavedDocToJsonObject parse
 * such a string back into the fields and list.
 */
package il.co.dalvinor.objects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.db.DB_Handler;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields mix per-line values (item fields, quantity, lineTotal, db_id, currency) with document
 * header values (card, price list, documentType, comments, document totals). getContentValues
 * writes only the per-line values plus price_list_id, while createJsonObject writes both the
 * header and each entry of list.
 */
public class LastDocument {

    private Activity activity;
    /**
     * Null unless the Activity constructor ran. Every setter that persists a value checks it
     * first, so line-entry instances never write to the stored document. The lazy getters below
     * fetch it again from activity when it is null.
     */
    private SharedPreferences pref;
    /**
     * Row store for the document's lines. init, addItem, addFreeItem, updateItem, deleteItem and
     * both clear methods call it, so they all need an instance built with the Activity
     * constructor.
     */
    private DB_Handler handler;
    /**
     * Lines of the document. init replaces it with the handler's rows, while both load methods
     * append to it without clearing it first. It stays null for the two constructors that take no
     * Activity.
     */
    private ArrayList<LastDocument> list;
    private DB_QuateVo_Handler lib_handler;
    /**
     * Written to the "lineNum" column by getContentValues. addItem copies it from the item, and
     * addFreeItem sets it to one past the current line count.
     */
    private int lineNum;
    private int _id;
    /**
     * Id of the saved-document row. It becomes "_id" in getContentValuesForSavedDocument and is
     * the first key of the JSON, where it is read back as an int.
     */
    private int saved_document_db_id;
    /**
     * Per-line id written into each JSON line and restored by loadJsonObject. It is not part of
     * getContentValues, so the row store does not receive it from there.
     */
    private int db_id;
    private String itemCode;
    private String itemName;
    private String itemBarCode;
    /**
     * Stored as "doc_color" by getContentValuesForSavedDocument. It stays 0 unless a caller
     * assigns this public field.
     */
    public int color = 0;
    private double itemPriceBruto;
    private double itemPriceNeto;
    private double quantity;
    private double itemDiscount;
    private double lineTotal;
    private String itemImageLink;
    private String itemGroupId;
    private String date;
    private int documentType;
    private int priceListCode;
    private String priceListName;
    private String CardCode;
    private String CardName;
    private String CardType;
    private String comments;
    private String currency;
    private String itemCatalog;
    private double documentDiscount;
    private double documentTotalWanted;
    private double documentRealSum;
    /**
     * setRestorable updates this field, but isRestorable returns the stored preference instead.
     * The value in "current_document" is the one callers see.
     */
    private boolean restorable;
    private String closedDocumentType;
    private String closedDocumentNum;
    private String closedDocumentLine;
    private String itemCost;
    /**
     * Handle on the "settings_preferences" file. addItem and updateItem fetch it only when an item
     * has no currency, to look up "local_currency".
     */
    private SharedPreferences preferences;
    private int currency_id;
    private double sale_mtc;
    private boolean exempt_vat;

    /**
     * Public flag set only by the two-argument constructor. Nothing else in this class reads or
     * writes it.
     */
    public boolean section;

    /**
     * Builds a bare entry holding only a card name and the section flag. pref, handler and list
     * stay null, so only plain getters and setters are usable, and setCardName here does not reach
     * preferences.
     */
    public LastDocument(String cardName, boolean section) {
        CardName = cardName;
        this.section = section;
    }

    /**
     * Line-entry constructor used by both load methods for each parsed line. Like the two-argument
     * one, it leaves pref, handler and list null, so the setters it receives only fill fields.
     */
    public LastDocument() {

    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Document constructor. It binds the "current_document" preferences file in private mode and
     * creates the row handlers. After it runs, every persisting setter writes through, and init
     * can load the stored state.
     */
    public LastDocument(Activity activity) {
        this.activity = activity;
        pref = this.activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        handler = new DB_Handler(this.activity);
        lib_handler = new DB_QuateVo_Handler(this.activity);
        list = new ArrayList<>();
    }


    /**
     * Builds the saved-document JSON. All scalar values are stored as strings except the lines'
     * exempt_vat, and the lines go under "Item_list". The string is what loadJsonObject and
     * loadSavedDocToJsonObject expect inside a "saved_document" key.
     */
    public String createJsonObject() {
        JSONObject doc_object = new JSONObject();
        try {
            Calendar calendar = Calendar.getInstance();
            // The stored date is the moment of the call, not the date field. Calendar.MONTH is
            // zero-based, hence the +1: the fifth day of March (month index 2) gives "5/3/"
            // followed by the year. Day and month are not zero-padded.
            String doc_date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR);

            // String.valueOf on a null String yields the text "null". Unset text fields are
            // therefore saved as "null" and come back from the load methods as that literal
            // string, not as null.
            doc_object.put("saved_document_db_id", String.valueOf(saved_document_db_id));
            doc_object.put("date", doc_date);
            // Count of the lines in list at save time. Neither load method reads this key; they
            // loop over "Item_list" instead.
            doc_object.put("num_of_items", String.valueOf(list.size()));
            doc_object.put("itemCode", String.valueOf(itemCode));
            doc_object.put("itemName", String.valueOf(itemName));
            doc_object.put("itemBarCode", String.valueOf(itemBarCode));
            doc_object.put("itemCatalog", String.valueOf(itemCatalog));
            doc_object.put("itemCost", String.valueOf(itemCost));

            doc_object.put("itemPriceBruto", String.valueOf(itemPriceBruto));
            doc_object.put("itemPriceNeto", String.valueOf(itemPriceNeto));
            doc_object.put("quantity", String.valueOf(quantity));
            doc_object.put("discount", String.valueOf(itemDiscount));
            doc_object.put("lineTotal", String.valueOf(lineTotal));
            doc_object.put("itemGroupId", String.valueOf(itemGroupId));
            doc_object.put("itemImageLink", String.valueOf(itemImageLink));
            // an unset document type (0) is saved as type 6
            doc_object.put("documentType", String.valueOf((documentType == 0) ? 6 : documentType));
            doc_object.put("priceListCode", String.valueOf(priceListCode));
            doc_object.put("priceListName", String.valueOf(priceListName));
            doc_object.put("CardCode", String.valueOf(CardCode));
            doc_object.put("CardName", String.valueOf(CardName));
            doc_object.put("CardType", String.valueOf(CardType));
            doc_object.put("comments", String.valueOf(comments));
            JSONArray doc_array = new JSONArray();
            // One JSON object per entry in list, in list order. The load methods restore the
            // entries in that same order.
            for (int i = 0; i < list.size(); i++) {
                JSONObject item_object = new JSONObject();
                // db_id is included per line. Only loadJsonObject restores it;
                // loadSavedDocToJsonObject leaves it at 0.
                item_object.put("db_id", String.valueOf(list.get(i).getDb_id()));
                item_object.put("itemCode", String.valueOf(list.get(i).getItemCode()));
                item_object.put("itemName", String.valueOf(list.get(i).getItemName()));
                item_object.put("itemBarCode", String.valueOf(list.get(i).getItemBarCode()));
                item_object.put("itemCatalog", String.valueOf(list.get(i).getItemCatalog()));
                item_object.put("itemCost", String.valueOf(list.get(i).getItemCost()));
                // Unlike its neighbours, currency is put without String.valueOf. In Android's
                // org.json, putting a null value removes the key, so a line with no currency has
                // no "currency" key. loadJsonObject's getString("currency") then throws, and it
                // returns false.
                item_object.put("currency", list.get(i).getCurrency());
                item_object.put("itemPriceBruto", String.valueOf(list.get(i).getItemPriceBruto()));
                item_object.put("itemPriceNeto", String.valueOf(list.get(i).getItemPriceNeto()));
                item_object.put("quantity", String.valueOf(list.get(i).getQuantity()));
                item_object.put("discount", String.valueOf(list.get(i).getItemDiscount()));
                item_object.put("lineTotal", String.valueOf(list.get(i).getLineTotal()));
                item_object.put("itemGroupId", String.valueOf(list.get(i).getItemGroupId()));
                item_object.put("itemImageLink", String.valueOf(list.get(i).getItemImageLink()));
                item_object.put("documentType", String.valueOf(list.get(i).getDocumentType()));
                item_object.put("priceListCode", String.valueOf(list.get(i).getPriceListCode()));
                item_object.put("priceListName", String.valueOf(list.get(i).getPriceListName()));
                item_object.put("CardCode", String.valueOf(list.get(i).getCardCode()));
                item_object.put("CardName", String.valueOf(list.get(i).getCardName()));
                item_object.put("CardType", String.valueOf(list.get(i).getCardType()));

                item_object.put("comments", String.valueOf(list.get(i).getComments()));
                item_object.put("currency_id", String.valueOf(list.get(i).getCurrency_id()));
                item_object.put("sale_mtc", String.valueOf((list.get(i).getSale_mtc())));
                // Stored as a JSON boolean rather than a string. loadJsonObject reads it with
                // optBoolean, which also accepts documents saved without the key.
                item_object.put("exempt_vat", list.get(i).isExempt_vat());

                doc_array.put(item_object);
            }
            doc_object.put("Item_list", doc_array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return doc_object.toString();
    }


    /**
     * Parses the object at index in array, whose "saved_document" value is a JSON string from
     * createJsonObject. It fills the header fields and appends one new entry per line to list, so
     * list must be non-null. It returns false on a JSONException, with fields and lines read
     * before the failure kept. A non-numeric number string throws NumberFormatException, which is
     * not caught here.
     */
    public boolean loadJsonObject(JSONArray array, int index) {
        try {
            // The saved document is a string inside the outer object, so it is parsed a second
            // time into its own JSONObject.
            String saved_document = array.getJSONObject(index).getString("saved_document");
            JSONObject saved_document_object = new JSONObject(saved_document);
            saved_document_db_id = Integer.valueOf(saved_document_object.getString("saved_document_db_id"));
            date = saved_document_object.getString("date");
            itemCode = saved_document_object.getString("itemCode");
            itemName = saved_document_object.getString("itemName");
            itemBarCode = saved_document_object.getString("itemBarCode");
            itemCatalog = saved_document_object.getString("itemCatalog");
            itemCost = saved_document_object.getString("itemCost");
            itemPriceBruto = Double.valueOf(saved_document_object.getString("itemPriceBruto"));
            itemPriceNeto = Double.valueOf(saved_document_object.getString("itemPriceNeto"));
            quantity = Double.valueOf(saved_document_object.getString("quantity"));
            itemDiscount = Double.valueOf(saved_document_object.getString("discount"));
            lineTotal = Double.valueOf(saved_document_object.getString("lineTotal"));
            itemGroupId = saved_document_object.getString("itemGroupId");
            itemImageLink = saved_document_object.getString("itemImageLink");
            // Because createJsonObject saves a documentType of 0 as 6, a document saved without a
            // type comes back as 6, never 0.
            documentType = Integer.valueOf(saved_document_object.getString("documentType"));
            priceListCode = Integer.valueOf(saved_document_object.getString("priceListCode"));
            priceListName = saved_document_object.getString("priceListName");
            CardCode = saved_document_object.getString("CardCode");
            CardName = saved_document_object.getString("CardName");
            // isNull is true for both a JSON null and a missing key. Either case gives an empty
            // CardType instead of throwing.
            CardType = (!saved_document_object.isNull("CardType")) ? saved_document_object.getString("CardType") : "";
            comments = saved_document_object.getString("comments");

            JSONArray item_list_array = saved_document_object.getJSONArray("Item_list");
            for (int i = 0; i < item_list_array.length(); i++) {
                JSONObject item_object = item_list_array.getJSONObject(i);
                // Each line is a bare entry, so setCardCode, setComments and the other persisting
                // setters below only set its fields and leave the current document's preferences
                // untouched.
                LastDocument lastDocument = new LastDocument();
                lastDocument.setItemCode(item_object.getString("itemCode"));
                lastDocument.setItemName(item_object.getString("itemName"));
                lastDocument.setItemBarCode(item_object.getString("itemBarCode"));
                lastDocument.setItemCatalog(item_object.getString("itemCatalog"));
                lastDocument.setCurrency(item_object.getString("currency"));
                lastDocument.setItemCost(item_object.getString("itemCost"));
                lastDocument.setItemPriceBruto(Double.valueOf(item_object.getString("itemPriceBruto")));
                lastDocument.setItemPriceNeto(Double.valueOf(item_object.getString("itemPriceNeto")));
                lastDocument.setQuantity(Double.valueOf(item_object.getString("quantity")));
                lastDocument.setItemDiscount(Double.valueOf(item_object.getString("discount")));
                lastDocument.setLineTotal(Double.valueOf(item_object.getString("lineTotal")));
                lastDocument.setItemGroupId(item_object.getString("itemGroupId"));
                lastDocument.setItemImageLink(item_object.getString("itemImageLink"));
                lastDocument.setDocumentType(Integer.valueOf(item_object.getString("documentType")));
                lastDocument.setPriceListCode(Integer.valueOf(item_object.getString("priceListCode")));
                lastDocument.setPriceListName(item_object.getString("priceListName"));
                lastDocument.setCardCode(item_object.getString("CardCode"));
                lastDocument.setCardName(item_object.getString("CardName"));
                lastDocument.setCardType((!item_object.isNull("CardType")) ? item_object.getString("CardType") : "");
                lastDocument.setComments(item_object.getString("comments"));
                // createJsonObject wrote db_id as a string such as "3". Android's org.json getInt
                // coerces a numeric string, so this reads 3.
                lastDocument.setDb_id(item_object.getInt("db_id"));
                lastDocument.setCurrency_id(item_object.getInt("currency_id"));
                lastDocument.setSale_mtc(item_object.getDouble("sale_mtc"));
                // Documents saved without exempt_vat load with it set to false instead of failing
                // the whole parse.
                lastDocument.setExempt_vat(item_object.optBoolean("exempt_vat", false));
                list.add(lastDocument);
            }


        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Parses like loadJsonObject, but returns the parsed saved-document object instead of a flag.
     * It is null only when the outer lookup or parse fails. If a later field is missing, the
     * partly filled object is still returned, with the fields and lines read up to that point.
     */
    public JSONObject loadSavedDocToJsonObject(JSONArray array, int index) {
        JSONObject saved_document_object = null;
        try {
            String saved_document = array.getJSONObject(index).getString("saved_document");
            saved_document_object = new JSONObject(saved_document);
        } catch (JSONException e) {
            // saved_document_object is still null on this path, so callers must handle a null
            // return.
            return saved_document_object;
        }
        try {
            saved_document_db_id = Integer.valueOf(saved_document_object.getString("saved_document_db_id"));
            date = saved_document_object.getString("date");
            itemCode = saved_document_object.getString("itemCode");
            itemName = saved_document_object.getString("itemName");
            itemBarCode = saved_document_object.getString("itemBarCode");
            itemCatalog = saved_document_object.getString("itemCatalog");
            itemCost = saved_document_object.getString("itemCost");
            itemPriceBruto = Double.valueOf(saved_document_object.getString("itemPriceBruto"));
            itemPriceNeto = Double.valueOf(saved_document_object.getString("itemPriceNeto"));
            quantity = Double.valueOf(saved_document_object.getString("quantity"));
            itemDiscount = Double.valueOf(saved_document_object.getString("discount"));
            lineTotal = Double.valueOf(saved_document_object.getString("lineTotal"));
            itemGroupId = saved_document_object.getString("itemGroupId");
            itemImageLink = saved_document_object.getString("itemImageLink");
            documentType = Integer.valueOf(saved_document_object.getString("documentType"));
            priceListCode = Integer.valueOf(saved_document_object.getString("priceListCode"));
            priceListName = saved_document_object.getString("priceListName");
            CardCode = saved_document_object.getString("CardCode");
            CardName = saved_document_object.getString("CardName");
            // Unlike loadJsonObject, there is no isNull check here. A missing CardType key throws
            // and ends the parse at this point.
            CardType = saved_document_object.getString("CardType");
            comments = saved_document_object.getString("comments");

            JSONArray item_list_array = saved_document_object.getJSONArray("Item_list");
            for (int i = 0; i < item_list_array.length(); i++) {
                JSONObject item_object = item_list_array.getJSONObject(i);
                LastDocument lastDocument = new LastDocument();
                lastDocument.setItemCode(item_object.getString("itemCode"));
                lastDocument.setItemName(item_object.getString("itemName"));
                lastDocument.setItemBarCode(item_object.getString("itemBarCode"));
                lastDocument.setItemCatalog(item_object.getString("itemCatalog"));
                lastDocument.setCurrency(item_object.getString("currency"));
                lastDocument.setItemCost(item_object.getString("itemCost"));
                lastDocument.setItemPriceBruto(Double.valueOf(item_object.getString("itemPriceBruto")));
                lastDocument.setItemPriceNeto(Double.valueOf(item_object.getString("itemPriceNeto")));
                lastDocument.setQuantity(Double.valueOf(item_object.getString("quantity")));
                lastDocument.setItemDiscount(Double.valueOf(item_object.getString("discount")));
                lastDocument.setLineTotal(Double.valueOf(item_object.getString("lineTotal")));
                lastDocument.setItemGroupId(item_object.getString("itemGroupId"));
                lastDocument.setItemImageLink(item_object.getString("itemImageLink"));
                lastDocument.setDocumentType(Integer.valueOf(item_object.getString("documentType")));
                lastDocument.setPriceListCode(Integer.valueOf(item_object.getString("priceListCode")));
                lastDocument.setPriceListName(item_object.getString("priceListName"));
                lastDocument.setCardCode(item_object.getString("CardCode"));
                lastDocument.setCardName(item_object.getString("CardName"));
                // The same applies to each line: a line without CardType stops the loop, and only
                // earlier lines stay in list.
                lastDocument.setCardType(item_object.getString("CardType"));
                lastDocument.setComments(item_object.getString("comments"));
                lastDocument.setCurrency_id(item_object.getInt("currency_id"));
                lastDocument.setSale_mtc(item_object.getDouble("sale_mtc"));
                // db_id and exempt_vat are not read on this path, so the entries keep 0 and false.
                list.add(lastDocument);
            }

            return saved_document_object;
        } catch (JSONException e) {
            return saved_document_object;
        }

    }

    public double getDocumentDiscount() {
        return documentDiscount;
    }

    /**
     * The discount is stored as a string and read back by init through Double.valueOf. commit()
     * writes synchronously before returning, so a following init sees the new value.
     */
    public void setDocumentDiscount(double documentDiscount) {
        this.documentDiscount = documentDiscount;

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("document_discount", String.valueOf(documentDiscount));
            editor.commit();
        }

    }

    /**
     * Stored under "document_total_wanted" as a string. init restores it through
     * getDocumentTotalWanted_FromPrefrences, which defaults to "0".
     */
    public void setDocumentTotalWanted(double documentTotalWanted) {
        this.documentTotalWanted = documentTotalWanted;

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("document_total_wanted", String.valueOf(documentTotalWanted));
            editor.commit();
        }
    }


    /**
     * The key "document__real_sum", with two underscores, must match the one read in
     * getDocumentRealSum_FromPrefrences, or init would always see the default "0".
     */
    public void setDocumentRealSum(double documentRealSum) {
        this.documentRealSum = documentRealSum;

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("document__real_sum", String.valueOf(documentRealSum));
            editor.commit();
        }
    }


    /**
     * Reads the stored flag, defaulting to false. When pref is null it fetches the file from
     * activity, which needs an instance built with the Activity constructor.
     */
    public boolean isRestorable() {
        if (pref == null) {
            pref = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getBoolean("restorable", false);
    }

    /**
     * The flag is persisted only when pref is set. clearLastDocument removes it along with every
     * other key in the file.
     */
    public void setRestorable(boolean restorable) {
        this.restorable = restorable;

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("restorable", restorable);
            editor.commit();
        }
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public int getSaved_document_db_id() {
        return saved_document_db_id;
    }

    public void setSaved_document_db_id(int saved_document_db_id) {
        this.saved_document_db_id = saved_document_db_id;
    }

    public int getDb_id() {
        return db_id;
    }

    public void setDb_id(int db_id) {
        this.db_id = db_id;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemCost() {
        return itemCost;
    }

    public void setItemCost(String itemCost) {
        this.itemCost = itemCost;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemBarCode() {
        return itemBarCode;
    }

    public String getItemCatalog() {
        return itemCatalog;
    }

    public void setItemCatalog(String itemCatalog) {
        this.itemCatalog = itemCatalog;
    }

    public void setItemBarCode(String itemBarCode) {
        this.itemBarCode = itemBarCode;
    }

    public String getClosedDocumentType() {
        return closedDocumentType;
    }

    public void setClosedDocumentType(String closedDocumentType) {
        this.closedDocumentType = closedDocumentType;
    }

    public String getClosedDocumentNum() {
        return closedDocumentNum;
    }

    public void setClosedDocumentNum(String closedDocumentNum) {
        this.closedDocumentNum = closedDocumentNum;
    }

    public String getClosedDocumentLine() {
        return closedDocumentLine;
    }

    public void setClosedDocumentLine(String closedDocumentLine) {
        this.closedDocumentLine = closedDocumentLine;
    }

    public String getItemImageLink() {
        return itemImageLink;
    }

    public void setItemImageLink(String itemImageLink) {
        this.itemImageLink = itemImageLink;
    }

    public double getItemPriceBruto() {
        return itemPriceBruto;
    }

    public void setItemPriceBruto(double itemPriceBruto) {
        this.itemPriceBruto = itemPriceBruto;
    }

    public double getItemPriceNeto() {
        return itemPriceNeto;
    }

    public void setItemPriceNeto(double itemPriceNeto) {
        this.itemPriceNeto = itemPriceNeto;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public double getItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(double itemDiscount) {
        this.itemDiscount = itemDiscount;

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("document_discount", String.valueOf(documentDiscount));
            editor.commit();
        }

    }

    public double getLineTotal() {
        return lineTotal;
    }

    public void setLineTotal(double lineTotal) {
        this.lineTotal = lineTotal;
    }

    public int getDocumentType() {
        return documentType;
    }

    /**
     * Stored as an int under "document_type". getDocType_FromPrefrences reads it back with 0 as
     * the default.
     */
    public void setDocumentType(int documentType) {
        this.documentType = documentType;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("document_type", documentType);
            editor.commit();
        }
    }

    public int getPriceListCode() {
        return priceListCode;
    }

    /**
     * Stored as a string. getPriceListCode_FromPrefrences returns "0" when the key is absent,
     * which init turns into 0.
     */
    public void setPriceListCode(int priceListCode) {
        this.priceListCode = priceListCode;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("bp_price_list_code", String.valueOf(priceListCode));
            editor.commit();
        }
    }

    public String getPriceListName() {
        return priceListName;
    }

    public void setPriceListName(String priceListName) {
        this.priceListName = priceListName;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("bp_price_list_name", priceListName);
            editor.commit();
        }
    }

    public String getCardCode() {
        return CardCode;
    }

    /**
     * The card setters each commit on their own, so setBpCard performs five separate writes.
     */
    public void setCardCode(String cardCode) {
        CardCode = cardCode;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("bp_card_code", CardCode);
            editor.commit();
        }
    }

    public String getCardName() {
        return CardName;
    }

    public String getCardType() {
        return CardType;
    }

    public void setCardName(String cardName) {
        CardName = cardName;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("bp_name", CardName);
            editor.commit();
        }
    }

    public void setCardType(String cardType) {
        CardType = cardType;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("bp_type", CardType);
            editor.commit();
        }
    }


    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Comments are restored by init through getcomments_FromPrefrences, which gives null when the
     * key was never written.
     */
    public void setComments(String comments) {
        this.comments = comments;
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("comments", comments);
            editor.commit();
        }
    }

    /**
     * Unlike the getters further down, these four fetch pref lazily and return "0" by default.
     * init can therefore pass their results to Integer.valueOf or Double.valueOf on an empty file.
     */
    public String getPriceListCode_FromPrefrences() {
        if (pref == null) {
            pref = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getString("bp_price_list_code", "0");
    }

    public String getDocumentDiscount_FromPrefrences() {
        if (pref == null) {
            pref = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getString("document_discount", "0");
    }

    public String getDocumentTotalWanted_FromPrefrences() {
        if (pref == null) {
            pref = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getString("document_total_wanted", "0");
    }

    public String getDocumentRealSum_FromPrefrences() {
        if (pref == null) {
            pref = activity.getSharedPreferences("current_document", Context.MODE_PRIVATE);
        }
        return pref.getString("document__real_sum", "0");
    }


    /**
     * These getters return null, or 0 for the type, when pref is null, without fetching it. Their
     * defaults are also null, so init leaves the card fields null on an empty file.
     */
    public String getPriceListName_FromPrefrences() {
        return (pref != null) ? pref.getString("bp_price_list_name", null) : null;
    }

    public String getCardCode_FromPrefrences() {
        return (pref != null) ? pref.getString("bp_card_code", null) : null;
    }

    public int getDocType_FromPrefrences() {
        return (pref != null) ? pref.getInt("document_type", 0) : 0;
    }

    public String getCardName_FromPrefrences() {
        return (pref != null) ? pref.getString("bp_name", null) : null;
    }

    public String getCardType_FromPrefrences() {
        return (pref != null) ? pref.getString("bp_type", null) : null;
    }

    /**
     * No setter in this class writes "BP_Image_link", so the value comes from whatever else writes
     * to the "current_document" file.
     */
    public String getCardImageLink_FromPrefrences() {
        return (pref != null) ? pref.getString("BP_Image_link", null) : null;
    }

    public String getcomments_FromPrefrences() {
        return (pref != null) ? pref.getString("comments", null) : null;
    }

    public String getItemGroupId() {
        return itemGroupId;
    }

    public void setItemGroupId(String itemGroupId) {
        this.itemGroupId = itemGroupId;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCurrency_id() {
        return currency_id;
    }

    public void setCurrency_id(int currency_id) {
        this.currency_id = currency_id;
    }

    public double getSale_mtc() {
        return sale_mtc;
    }

    public void setSale_mtc(double sale_mtc) {
        this.sale_mtc = sale_mtc;
    }

    public boolean isExempt_vat() {
        return exempt_vat;
    }

    public void setExempt_vat(boolean exempt_vat) {
        this.exempt_vat = exempt_vat;
    }

    /**
     * Restores the header fields from preferences, then replaces list with the handler's stored
     * rows. It needs the Activity constructor. On an empty file it leaves priceListCode 0,
     * documentType 0, the three document totals 0.0, and the card fields, price list name and
     * comments null.
     */
    public void init() {
        priceListCode = Integer.valueOf(getPriceListCode_FromPrefrences());
        priceListName = getPriceListName_FromPrefrences();
        CardCode = getCardCode_FromPrefrences();
        documentType = getDocType_FromPrefrences();
        CardName = getCardName_FromPrefrences();
        CardType = getCardType_FromPrefrences();
        comments = getcomments_FromPrefrences();
        documentDiscount = Double.valueOf(getDocumentDiscount_FromPrefrences());
        documentTotalWanted = Double.valueOf(getDocumentTotalWanted_FromPrefrences());
        documentRealSum = Double.valueOf(getDocumentRealSum_FromPrefrences());
        // list becomes the handler's returned list, not a merge with existing entries. Lines
        // appended by an earlier load are dropped.
        list = handler.getLastDocumentItems();

    }

    /**
     * Copies the card's price list, code, name and type through the persisting setters. After this
     * call the chosen card is stored in preferences, as well as set on this instance.
     */
    public void setBpCard(BPCard card, String price_list_name) {
        setPriceListCode(card.getPriceListNum());
        setPriceListName(price_list_name);
        setCardCode(card.getCardCode());
        setCardName(card.getCardName());
        setCardType(card.getCardType());
    }

    /**
     * Reloads the document with init, copies the item's values into this instance and inserts it
     * as a row. The header fields loaded by init travel with the row. Any exception while copying,
     * such as a non-numeric quantity or price, returns -1.
     */
    public long addItem(Item item) {
        try {
            init();
            setLineNum(item.getLineNum());
            setItemCode(item.getItemCode());
            setItemName(item.getItemName());
            setItemBarCode(item.getItemBarCode());
            setItemCatalog(item.getItemPartNumber());
            // An item with a null or empty currency gets the "local_currency" setting, or "ILS"
            // when the setting is absent. The passed item is changed too, not only this instance.
            if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
                preferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                String currency_name = preferences.getString("local_currency", "ILS");
                item.setCurrency(currency_name);
            }
            setCurrency(item.getCurrency());
            setQuantity(Double.valueOf(item.getQuantity()));
            setItemDiscount(item.getDiscountPrecent());
            setLineTotal(Double.valueOf(item.getLineTotal()));
            setItemGroupId(item.getItemGroupId());
            setItemImageLink(item.getItemImageLink());
            // When the item has no price list code, the value init loaded from preferences is
            // kept. When it has one, setPriceListCode also stores it as the document's price list.
            if (item.getPriceListCode() != null) {
                setPriceListCode(Integer.valueOf(item.getPriceListCode()));
            }
            setItemCost(item.getItemCost());
            setItemPriceBruto(Double.valueOf(item.getItemBrutoPrice()));
            // Double.parseDouble throws NullPointerException on a null net price, and this is
            // caught below like the other failures.
            setItemPriceNeto(Double.parseDouble(item.getItemNetoPrice()));
            setClosedDocumentType(item.getClosedDocumentType());
            setClosedDocumentNum(item.getClosedDocumentNum());
            setClosedDocumentLine(item.getClosedDocumentLine());
            setCurrency_id(item.getCurrency_id());
            setSale_mtc(item.getSale_mtc());
            setExempt_vat(item.isExempt_vat());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // The insert is skipped, and -1 returned, when a step above threw.
        return handler.insertItemRow(this);
    }

    /**
     * Adds a line with only a name, quantity, totals and prices. Fields not set here keep whatever
     * this instance held before, for example the item code of a previous addItem. Exceptions are
     * printed and nothing is inserted.
     */
    public void addFreeItem(Item item) {
        try {
            init();
            // Numbering follows the rows init just loaded: with 3 stored lines, the item, lineNum
            // and db_id all become 4.
            item.setLineNum(list.size() + 1);
            setLineNum(list.size() + 1);
            setDb_id(list.size() + 1);
            setItemName(item.getItemName());
            setQuantity(Double.valueOf(item.getQuantity()));
            setLineTotal(Double.parseDouble(item.getLineTotal()));
            setItemPriceNeto(Double.parseDouble(item.getItemNetoPrice()));
            setItemPriceBruto(Double.parseDouble(item.getItemBrutoPrice()));
            // The handler's return value is ignored, so a failed insert is not reported to the
            // caller.
            handler.insertItemRow(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is chosen by the item's _id. This instance's fields are not used.
     */
    public void deleteItem(Item item) {
        handler.deleteItemRow(item.get_id());
    }

    /**
     * Wipes every key in "current_document", including restorable, and drops the stored lines.
     * pref must be non-null, which holds only for the Activity constructor.
     */
    public void clearLastDocument() {
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        handler.deleteLastDocumentTable();
    }

    /**
     * Drops the stored lines but keeps the header values in preferences. A later init therefore
     * restores the card and totals with an empty line list.
     */
    public void clearItemsTable() {
        handler.deleteLastDocumentTable();
    }

    /**
     * Copies the item into this instance and updates its row, located by item.get_id(). The net
     * price comes from item_price_neto; the other prices, quantity and total come from item. Any
     * exception is printed and the row is left unchanged.
     */
    public void updateItem(Item item, int item_quantity, String item_price_bruto, String item_price_neto) {
        try {
            setItemCode(item.getItemCode());
            setItemName(item.getItemName());
            setItemBarCode(item.getItemBarCode());
            setItemCatalog(item.getItemPartNumber());
            if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
                preferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                String currency_name = preferences.getString("local_currency", "ILS");
                item.setCurrency(currency_name);
            }
            setCurrency(item.getCurrency());
            setItemCost(item.getItemCost());
            setItemPriceBruto(Double.valueOf(item.getItemBrutoPrice()));
            // An empty net-price string gives 0. A null string throws NullPointerException, which
            // skips the update.
            setItemPriceNeto((!item_price_neto.isEmpty()) ? Double.valueOf(item_price_neto) : 0);
            setQuantity(Double.valueOf(item.getQuantity()));
            setItemImageLink(item.getItemImageLink());
            setItemDiscount(item.getDiscountPrecent());
            // A null line total is stored as 0 instead of failing the update.
            setLineTotal((item.getLineTotal() != null) ? Double.valueOf(item.getLineTotal()) : 0);
            setLineNum(item.getLineNum());
            setCurrency_id(item.getCurrency_id());
            setSale_mtc(item.getSale_mtc());
            setExempt_vat(item.isExempt_vat());

            handler.updateItemRow(item.get_id(), this.getContentValues());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so callers that change it change this document's lines.
     */
    public ArrayList<LastDocument> getList() {
        return list;
    }

    /**
     * Maps the per-line fields to the handler's column names. Of the header values, only
     * price_list_id is included. db_id, _id, date and the card fields are not written.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("lineNum", lineNum);
        values.put("item_code", itemCode);
        values.put("item_name", itemName);
        values.put("bar_code", itemBarCode);
        values.put("catalog", itemCatalog);
        values.put("currency", currency);
        values.put("item_cost", itemCost);
        values.put("item_price_bruto", itemPriceBruto);
        values.put("item_price_neto", itemPriceNeto);
        values.put("item_discount", itemDiscount);
        values.put("item_line_total", lineTotal);
        values.put("group_id", itemGroupId);
        values.put("item_image", itemImageLink);
        values.put("price_list_id", priceListCode);
        values.put("close_doc_type", closedDocumentType);
        values.put("close_doc_num", closedDocumentNum);
        values.put("close_doc_line", closedDocumentLine);
        values.put("currency_id", currency_id);
        values.put("sale_mtc", sale_mtc);
        values.put("exempt_vat", exempt_vat);
        values.put("item_quantity", quantity);
        return values;
    }

    /**
     * Builds the saved-document row. data_array calls createJsonObject each time, so its date is
     * the moment of this call.
     */
    public ContentValues getContentValuesForSavedDocument() {
        ContentValues values = new ContentValues();
        values.put("_id", saved_document_db_id);
        values.put("doc_color", color);
        values.put("data_array", createJsonObject());
        return values;
    }


}
