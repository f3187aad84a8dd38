/*
 * Item holds one product, or one line of a sales document, and converts it between server JSON,
 * request bodies and ContentValues rows. Each parse method reads a different response shape into
 * its own subset of fields, and each output method writes its own subset under its own key names.
 * Shared state comes from the static result_item_id and from the static flags and tokens on
 * Task_Add_Item and Task_Update_Item, which createRequestJSONObject reads. Some methods write
 * defaults back into the fields: getQuantity, getContentValues(Activity) and the full parse.
 */
package quatevo.easy_sale.co.il.quatevo_lib.objects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Add_Item;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Update_Item;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Item extends ESObject implements Serializable {
    private long _id;
    private String itemCode, itemName;
    private String itemBarCode;
    private String itemPartNumber;
    private String itemNetoPrice;
    private String itemBrutoPrice;
    private String quantity;
    private String closedDocumentType;
    private String closedDocumentNum;
    private String closedDocumentLine;
    private String lineTotal;
    private int lineNum;
    private String itemImageLink;
    private String priceListCode;
    private String itemCost;
    private String itemDescription;
    private String itemLocation;
    private String currency;
    private String taxCode;
    private String itemStoreNumber;
    private int attachmentEntry;
    private double discountPrecent;
    /**
     * Static, so one value is shared by every Item; getContentValues(Activity) uses it as the code
     * for any item whose own itemCode is still null.
     */
    public static String result_item_id;
    private String itemGroupId;
    private boolean checked;
    private boolean section;
    private int document_type;
    private int document_number;
    private int currency_id;
    private double sale_mtc;
    private double currencyRate;
    private boolean exempt_vat;


    public boolean newImage;
    public boolean history;

    public Item() {
    }

    /**
     * Sets only the name and section flag; the code, bar code and description getters then return
     * "", getQuantity returns "0" and getItemGroupId returns "1".
     */
    public Item(String itemName, boolean section) {
        this.itemName = itemName;
        this.section = section;
    }

    public Item(String itemName, String itemCode, String itemImageLink) {
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.itemImageLink = itemImageLink;
    }

    /**
     * db_id is passed to setDb_id and is not stored in _id; the cost argument lands in itemCost,
     * and the group id is left null, so getItemGroupId reads "1" until it is set.
     */
    public Item(int db_id, String itemCode, String itemName, String itemBarCode, String itemBrutoPrice, String itemNetoPrice, String quantity, String itemDescription, String itemImageLink, String cost, String lineTotal, String itemPartNumber, String closedDocumentLine, String closedDocumentNum, String closedDocumentType, int lineNum) {
        setDb_id(db_id);
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.itemBarCode = itemBarCode;
        this.itemPartNumber = itemPartNumber;
        this.itemBrutoPrice = itemBrutoPrice;
        this.itemNetoPrice = itemNetoPrice;
        this.quantity = quantity;
        this.itemDescription = itemDescription;
        this.itemCost = cost;
        this.lineTotal = lineTotal;
        this.closedDocumentLine = closedDocumentLine;
        this.closedDocumentNum = closedDocumentNum;
        this.closedDocumentType = closedDocumentType;
        this.itemImageLink = itemImageLink;
        this.lineNum = lineNum;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public int getDocument_type() {
        return document_type;
    }

    public void setDocument_type(int document_type) {
        this.document_type = document_type;
    }

    public int getDocument_number() {
        return document_number;
    }

    public void setDocument_number(int document_number) {
        this.document_number = document_number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getItemCost() {
        return itemCost;
    }

    public void setItemCost(String itemCost) {
        this.itemCost = itemCost;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getLineNum() {
        return lineNum;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    /**
     * This getter, and those for name, bar code and description, map null to "", but only here;
     * the fields stay null, so createJSONObject and getContentValues write the raw values.
     */
    public String getItemCode() {
        return itemCode == null ? "" : itemCode;
    }

    public void setItemCode(String itemNumber) {
        this.itemCode = itemNumber;
    }

    public String getItemName() {
        return itemName == null ? "" : itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemBarCode() {
        return itemBarCode == null ? "" : itemBarCode;
    }

    public void setItemBarCode(String itemBarCode) {
        this.itemBarCode = itemBarCode;
    }

    /**
     * A null group reads as "1" only through this getter; every serialiser uses the field
     * directly.
     */
    public String getItemGroupId() {
        return itemGroupId == null ? "1" : itemGroupId;
    }

    public void setItemGroupId(String itemGroupId) {
        this.itemGroupId = itemGroupId;
    }

    public String getItemImageLink() {
        return itemImageLink;
    }

    public void setItemImageLink(String itemImageLink) {
        this.itemImageLink = itemImageLink;
    }


    public String getItemStoreNumber() {
        return itemStoreNumber;
    }

    public void setItemStoreNumber(String itemStoreNumber) {
        this.itemStoreNumber = itemStoreNumber;
    }

    public String getItemPartNumber() {
        return itemPartNumber;
    }

    public void setItemPartNumber(String barcode) {
        this.itemPartNumber = barcode;
    }

    public String getTaxCode() {
        return taxCode;
    }

    public void setTaxCode(String taxCode) {
        this.taxCode = taxCode;
    }

    public String getLineTotal() {
        return lineTotal;
    }

    public void setLineTotal(String lineTotal) {
        this.lineTotal = lineTotal;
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

    /**
     * Shares the itemBrutoPrice field with the bruto accessors; unlike getItemBrutoPrice it
     * returns the raw value, including null or a "₪" sign.
     */
    public String getItemPrice() {
        return itemBrutoPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemBrutoPrice = itemPrice;
    }

    public String getItemNetoPrice() {
        return itemNetoPrice;
    }

    /**
     * Null gives "0"; otherwise each "₪" is removed, so "₪12.50" becomes "12.50". The stored field
     * is not changed.
     */
    public String getItemBrutoPrice() {
        if (itemBrutoPrice == null)
            return "0";
        return itemBrutoPrice.replace("₪", "");
    }

    public void setItemBrutoPrice(String itemBrutoPrice) {
        this.itemBrutoPrice = itemBrutoPrice;
    }

    public void setItemNetoPrice(String itemNetoPrice) {
        this.itemNetoPrice = itemNetoPrice;
    }

    /**
     * Unlike the other getters, this one stores the default, so after one call a null quantity
     * stays "0" in the field that createRequestJSONObject and createCopy read.
     */
    public String getQuantity() {
        if (quantity == null)
            quantity = "0";
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPriceListCode() {
        return priceListCode;
    }

    public void setPriceListCode(String priceListCode) {
        this.priceListCode = priceListCode;
    }

    public double getDiscountPrecent() {
        return discountPrecent;
    }

    public void setDiscountPrecent(double discountPrecent) {
        this.discountPrecent = discountPrecent;
    }

    public String getItemDescription() {
        return itemDescription == null ? "" : itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getItemLocation() {
        return itemLocation;
    }

    public void setItemLocation(String itemLocation) {
        this.itemLocation = itemLocation;
    }

    public static String getResult_item_id() {
        return result_item_id;
    }

    public static void setResult_item_id(String result_item_id) {
        Item.result_item_id = result_item_id;
    }

    public double getCurrencyRate() {
        return currencyRate;
    }

    public void setCurrencyRate(double currency) {
        this.currencyRate = currency;
    }

    public int getAttachmentEntry() {
        return attachmentEntry;
    }

    public void setAttachmentEntry(int attachmentEntry) {
        this.attachmentEntry = attachmentEntry;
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
     * Android's JSONObject.put drops the key when the value is null, so unset fields are left out
     * rather than sent as null; on JSONException the method returns null instead of a partial
     * object.
     */
    @Override
    public JSONObject createJSONObject() {
        JSONObject jRoot = new JSONObject();

        try {
            jRoot.put("item_id", itemCode);
            jRoot.put("item_name", itemName);
            jRoot.put("barcode", itemBarCode);
            jRoot.put("item_part_num", itemPartNumber);
            jRoot.put("item_group_id", itemGroupId);
            jRoot.put("picture_link", itemImageLink);
            jRoot.put("sale_nis", itemBrutoPrice);
            jRoot.put("cost_nis", itemCost);

            return jRoot;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds the add or edit request body; the static flags on the two task classes choose whether
     * a token and item_id are added, and quantity is included here but not in createJSONObject.
     */
    public JSONObject createRequestJSONObject() {
        JSONObject jRoot = new JSONObject();

        try {

            // is_new_item is cleared here, so the add token goes only into the first request built
            // after the flag is set; is_edit_item is not cleared in this method. If both are set,
            // the second put replaces api_token with Task_Update_Item.TOKEN.
            if (Task_Add_Item.is_new_item) {
                jRoot.put("api_token", Task_Add_Item.TOKEN);
                Task_Add_Item.is_new_item = false;
            }
            if (Task_Update_Item.is_edit_item) {
                jRoot.put("api_token", Task_Update_Item.TOKEN);
                // The item code is sent only in edit mode, so an add request never carries
                // item_id.
                jRoot.put("item_id", itemCode);
            }
            jRoot.put("item_name", itemName);
            jRoot.put("barcode", itemBarCode);
            jRoot.put("item_part_num", itemPartNumber);
            jRoot.put("item_group_id", itemGroupId);
            jRoot.put("picture_link", itemImageLink);
            jRoot.put("sale_nis", itemBrutoPrice);
            jRoot.put("quantity", quantity);
            // A null or empty cost is left out of the
            // request instead of being sent as "".
            if (itemCost != null && !itemCost.equals(""))
                jRoot.put("cost_nis", itemCost);
            return jRoot;

        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Every key read with getString or getBoolean is required; a missing one throws, and the
     * method returns false with the fields before it already overwritten. attachmentEntry and
     * priceListCode are reset to fixed values, not read.
     */
    @Override
    public boolean parcelJSONObject(String input) {
        try {
            JSONObject jRoot = new JSONObject(input);

            itemCode = jRoot.getString("item_id");
            itemName = jRoot.getString("item_name");
            itemBarCode = jRoot.getString("barcode");
            itemPartNumber = jRoot.getString("item_part_num");
            itemGroupId = jRoot.getString("item_group_id");
            itemImageLink = jRoot.getString("picture_link");
            itemBrutoPrice = jRoot.getString("sale_nis");
            quantity = jRoot.getString("quantity");
            attachmentEntry = 0;
            priceListCode = "0";
            itemCost = jRoot.getString("cost_nis");
            itemDescription = jRoot.getString("item_extended_description");
            itemLocation = jRoot.getString("location");
            // currency_id falls back to 1 when the key is absent, and optDouble yields NaN when
            // sale_mtc is absent.
            currency_id = jRoot.optInt("currency_id", 1);
            sale_mtc = jRoot.optDouble("sale_mtc");
            exempt_vat = jRoot.getBoolean("exempt_vat");
            return true;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads only the code and image link, and leaves every other field as it was.
     */
    public boolean parcelImagesFromJSONObject(String input) {
        try {
            JSONObject jRoot = new JSONObject(input);

            itemCode = jRoot.getString("item_id");
            // A link is kept only when it is non-null, non-empty and contains "getItemPic"; a JSON
            // null, "" or any other link becomes "".
            itemImageLink = jRoot.isNull("picture_link") || jRoot.getString("picture_link").isEmpty() || !jRoot.getString("picture_link").contains("getItemPic") ? "" : jRoot.getString("picture_link");

            return true;

        } catch (JSONException e) {
            return false;
        }
    }


    /**
     * Document-line shape: description goes to itemDescription, line to lineNum as an int and
     * discount as a double. Every key except currency_id and sale_mtc is required.
     */
    public boolean parcelJSONObjectForCloseDocuments(String input) {
        try {
            JSONObject jRoot = new JSONObject(input);
            itemBrutoPrice = jRoot.getString("bruto_price_nis");
            itemPartNumber = jRoot.getString("catalog_number");
            itemDescription = jRoot.getString("description");
            discountPrecent = jRoot.getDouble("discount");
            itemCode = jRoot.getString("item_id");
            lineNum = jRoot.getInt("line");
            itemNetoPrice = jRoot.getString("price_nis");
            quantity = jRoot.getString("quantity");
            itemStoreNumber = jRoot.getString("storage_id");
            lineTotal = jRoot.getString("total_line");
            currency_id = jRoot.optInt("currency_id", 1);
            sale_mtc = jRoot.optDouble("sale_mtc");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Each key is optional, and an absent key leaves its field unchanged, so this can be applied
     * over an item that is already filled. Here description fills itemName, line goes as a string
     * to closedDocumentLine and LineNum as an int to lineNum.
     */
    public boolean parcelJSONObjectFromDocumentCopy(String input) {
        try {
            JSONObject jRoot = new JSONObject(input);

            if (jRoot.has("item_id")) {
                itemCode = jRoot.getString("item_id");
            }
            if (jRoot.has("description")) {
                itemName = jRoot.getString("description");
            }
            if (jRoot.has("quantity")) {
                quantity = jRoot.getString("quantity");
            }
            if (jRoot.has("bruto_price_nis")) {
                itemBrutoPrice = jRoot.getString("bruto_price_nis");
            }
            if (jRoot.has("price_nis")) {
                itemNetoPrice = jRoot.getString("price_nis");
            }
            if (jRoot.has("total_line")) {
                lineTotal = jRoot.getString("total_line");
            }
            if (jRoot.has("line")) {
                closedDocumentLine = jRoot.getString("line");
            }
            if (jRoot.has("LineNum")) {
                lineNum = jRoot.getInt("LineNum");
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Eight columns; the price goes under itemPrice and the cost under costNis, and quantity is
     * not written.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("itemCode", itemCode);
        cv.put("itemName", itemName);
        cv.put("itemBarCode", itemBarCode);
        cv.put("itemPartNumber", itemPartNumber);
        cv.put("itemGroupId", itemGroupId);
        cv.put("itemPrice", itemBrutoPrice);
        cv.put("costNis", itemCost);
        cv.put("itemImageLink", itemImageLink);

        return cv;
    }

    /**
     * Fuller row for the local table. It also writes back into itemCode, quantity and
     * priceListCode, and the Activity is needed only to read the settings preferences.
     */
    public ContentValues getContentValues(Activity activity) {
        ContentValues cv = new ContentValues();

        if (itemCode == null)
            itemCode = result_item_id;
        cv.put("itemCode", itemCode);
        cv.put("itemName", itemName);
        cv.put("itemBarCode", itemBarCode);
        cv.put("itemPartNumber", itemPartNumber);
        cv.put("itemGroupId", itemGroupId);
        // A link containing "c:" or an empty link becomes Const_Lib.PATH_IMAGE_DEFAULT, null
        // becomes "", and any other link is stored as it is.
        if (itemImageLink != null && itemImageLink.contains("c:"))
            cv.put("itemImageLink", Const_Lib.PATH_IMAGE_DEFAULT);
        else if (itemImageLink != null && itemImageLink.isEmpty())
            cv.put("itemImageLink", Const_Lib.PATH_IMAGE_DEFAULT);
        else
            cv.put("itemImageLink", itemImageLink == null ? "" : itemImageLink);
        cv.put("itemStoreNumber", itemStoreNumber);
        cv.put("taxCode", taxCode);
        cv.put("lineTotal", lineTotal);

        cv.put("itemPrice", itemBrutoPrice);
        // Any quantity that Const_Lib.isDecimal rejects, null included, is replaced in the field
        // by "0".
        if (!Const_Lib.isDecimal(quantity))
            quantity = "0";
        SharedPreferences sp = activity.getSharedPreferences(
                "settings_preferences", 0);
        // When the default-warehouse switch is on and a storage_id other than "-1" is saved,
        // quantity is stored as "0" whatever its value, and the field is overwritten too.
        if (sp.getBoolean("switch_show_only_default_warehouse_inventory", false) && !sp.getString("storage_id", "-1").equals("-1"))
            quantity = "0";
        cv.put("quantity", quantity);
        cv.put("attachmentEntry", attachmentEntry);
        if (priceListCode == null)
            priceListCode = "0";
        cv.put("PriceListCode", priceListCode);
        cv.put("costNis", itemCost);
        cv.put("description", itemDescription);
        cv.put("location", itemLocation);
        // The column is filled from the numeric currency_id, not from the currency string field.
        cv.put("currency", currency_id);
        cv.put("sale_mtc", sale_mtc);
        cv.put("exempt_vat", exempt_vat);
        return cv;
    }

    /**
     * Copies only the fields listed, and a null field is skipped so that the copy keeps its own
     * default. The id, cost, description, location, currency fields, sale_mtc, exempt_vat,
     * closed-document fields and the checked and section flags are not copied.
     */
    public Item createCopy() {
        Item item = new Item();
        try {
            if (itemCode != null)
                item.setItemCode(itemCode);
            if (itemName != null)
                item.setItemName(itemName);
            if (itemBarCode != null)
                item.setItemBarCode(itemBarCode);
            if (itemPartNumber != null)
                item.setItemPartNumber(itemPartNumber);
            if (itemGroupId != null)
                item.setItemGroupId(itemGroupId);
            if (itemImageLink != null)
                item.setItemImageLink(itemImageLink);
            if (itemStoreNumber != null)
                item.setItemStoreNumber(itemStoreNumber);
            if (taxCode != null)
                item.setTaxCode(taxCode);
            if (lineTotal != null)
                item.setLineTotal(lineTotal);

            item.setLineNum(lineNum);
            if (itemBrutoPrice != null)
                item.setItemPrice(itemBrutoPrice);
            if (itemNetoPrice != null)
                item.setItemNetoPrice(itemNetoPrice);
            if (quantity != null)
                item.setQuantity(quantity);
            if (priceListCode != null)
                item.setPriceListCode(priceListCode);
            item.setDiscountPrecent(discountPrecent);
            item.setAttachmentEntry(attachmentEntry);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Two items are equal when their names match through getItemName, so two unnamed items match
     * as "" and the item code is ignored.
     */
    @Override
    public boolean equals(Object o) {
        Item item = (Item) o;
        if (item.getItemName().equals(this.getItemName()))
            return true;
        else
            return false;
    }

    /**
     * A null name or code is printed as "null" by string concatenation.
     */
    @Override
    public String toString() {
        return itemName + "\n" + itemCode;
    }
}
