/*
 * Keeps a set of on/off permission flags in the app's private preferences store named
 * "permissions_preferences", and moves 24 of them to and from JSON. The constructor opens the
 * store and an editor once. createJSONObject reads the flags into a new JSONObject, and
 * parcelJSONObject reads a JSON string back and stages the same flags through the shared editor.
 * Both methods use the same 24 keys, spelled identically, so an object built by createJSONObject
 * and passed on as a string can be parsed back by parcelJSONObject; the other key constants here
 * are not touched by either method.
 */
package il.co.dalvinor.objects;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public constants are the key strings under which values sit in the preferences store; the
 * two JSON methods also use their values as JSON field names.
 */
public class Permissions {
    /**
     * Read handle on the store; createJSONObject reads every flag through it.
     */
    private SharedPreferences shared_prefrences;
    /**
     * Editor kept for the object's whole lifetime; parcelJSONObject stages its writes here and
     * calls apply once at the end, so the flags from one call are committed together.
     */
    private SharedPreferences.Editor editor;
	/**
	 * Keys from here down to the client-mail key are not part of the JSON exchange below.
	 */
	public static final String ENABLE_ATTACH_BARCODE_TO_ITEM_NAME="enable_attach_barcode_to_item_name";
	public static final String ENABLE_EDIT_ITEM_PRICE_UNDER_P_LIST="enable_edit_item_price_under_p_list";
	public static final String PERMISSIONS_ENABLE_auto_send_mail="enable_send_auto_mail";
    public static final String PERMISSIONS_ENABLE_LIKUT ="permissions_enable_likut";
    public static final String PERMISSIONS_ENABLE_auto_send_mail_to_client ="enable_send_auto_mail_to_client";

    /**
     * These five import-report keys and the eight creating keys below are all written by
     * createJSONObject and read by parcelJSONObject.
     */
    public static final String PERMISSIONS_ENABLE_Import_general_ledger_report="enable_import_general_ledger_report";
    public static final String PERMISSIONS_ENABLE_Import_open_document_report="enable_import_open_document_report";
    public static final String PERMISSIONS_ENABLE_Import_document_copy_report="enable_import_document_copy_report";
    public static final String PERMISSIONS_ENABLE_Import_receipt_copy_report="enable_import_receipt_copy_report";
    public static final String PERMISSIONS_ENABLE_Import_sales_man_sales_report="enable_import_sales_man_sales_report";

    public static final String PERMISSIONS_ENABLE_Creating_invoices="enable_creating_invoices";
    public static final String PERMISSIONS_ENABLE_Creating_quotations="enable_creating_quotations";
    public static final String PERMISSIONS_ENABLE_Creating_orders="enable_creating_orders";
    public static final String PERMISSIONS_ENABLE_Creating_delivery_notes="enable_delivery_notes";
    public static final String PERMISSIONS_ENABLE_Creating_Returns="enable_creating_returns";
    public static final String PERMISSIONS_ENABLE_Creating_AR_credit="enable_creating_ar_credit";
    public static final String PERMISSIONS_ENABLE_Creating_Bill_Acount="enable_creating_bill_account";
    public static final String PERMISSIONS_ENABLE_Creating_receipts="enable_creating_receipts";

    /**
     * Of this group, only the Adobe Reader, sales-opportunity, sales-man settings, business
     * partner, item, upload and non-inventory keys go through the JSON methods; the price-list,
     * discount and open-documents keys do not.
     */
    public static final String PERMISSIONS_ENABLE_Watching_price_lists="enable_watching_price_lists";
    public static final String PERMISSIONS_ENABLE_Discount_document="enable_discount_document";
    public static final String PERMISSIONS_ENABLE_Final_Discount_document="enable_final_discount_document";
    public static final String PERMISSIONS_ENABLE_Force_opening_documents_in_adobe_reader="enable_force_opening_documents_in_adobe_reader";
    public static final String PERMISSIONS_ENABLE_View_Open_Documents="enable_view_open_documents";
    public static final String PERMISSIONS_ENABLE_Sales_opportunity="enable_sales_opportunity";
    public static final String PERMISSIONS_ENABLE_Sales_opportunity_add="enable_sales_opportunity_add";
    public static final String PERMISSIONS_ENABLE_Sales_opportunity_edit="enable_sales_opportunity_edit";
    public static final String PERMISSIONS_ENABLE_Sales_man_settings="enable_sales_man_settings";
    public static final String PERMISSIONS_ENABLE_Business_Partner_add="enable_bp_add";
    public static final String PERMISSIONS_ENABLE_Business_Partner_edit="enable_bp_edit";
    public static final String PERMISSIONS_ENABLE_Item_add="enable_item_add";
    public static final String PERMISSIONS_ENABLE_Item_edit="enable_item_edit";
    public static final String PERMISSIONS_ENABLE_Uploading_attached_file="enable_uploading_attached_file";
    public static final String PERMISSIONS_ENABLE_Display_non_inventory_managed_items="enable_non_inventory_managed_items";

    /**
     * No key from here to the end of the constants is used by the JSON methods.
     */
    public static final String PERMISSIONS_ENABLE_Manager_password="manager_password";
    public static final String PERMISSIONS_Disable_agent_access_to_all_document_copys ="disable_access_to_all_document_copys";
    public static final String PERMISSIONS_PREVENT_CREATE_DOCUMENT_ON_OBLIGO_DEVIATION="prevent_create_document_on_obligo_deviation";

    public static final String PERMISSIONS_SHOW_ITEM_DISCOUNT="show_item_discount";
    public static final String PERMISSIONS_PREVENT_EDIT_PRICE_COST="permissions_prevent_edit_price_cost";

    public static final String PERMISSIONS_ENABLE_VIEW_ITEM_PROFIT="enable_view_item_profit";

    public static final String PERMISSIONS_enable_limit_item_profit="enable_limit_item_profit";
    public static final String PERMISSIONS_seekbar_limit_profit="seekbar_limit_profit";

    public static final String PERMISSIONS_DOC_TYPE_WITHOUT_VAT="permissions_doc_type_without_vat";
    public static final String PERMISSIONS_DOC_WITHOUT_VAT="permissions_doc_without_vat";
    public static final String PERMISSIONS_ENABLE_SUPPORT_SUPPLIERS="enable_support_suppliers";

    public static final String PERMISSIONS_VIEW_DASHBOARD="permissions_view_dashboard";
    public static final String PERMISSIONS_VIEW_NON_SALES_MAN_DASHBOARD="permissions_view_non_sales_man_dashboard ";

	/**
	 * Needs the Activity only to reach its preferences; mode 0 makes the store private to the app.
	 */
	public Permissions(Activity aA){
        shared_prefrences = aA.getSharedPreferences("permissions_preferences",0);
        // Fetches the store again by the same name to get the editor, so the editor writes to the
        // store that shared_prefrences reads.
        editor = aA.getSharedPreferences("permissions_preferences",0).edit();
	}
    /**
     * Builds a fresh JSONObject with 24 boolean fields, one per permission, each read with a
     * default of true, so a flag never saved comes out enabled. For example, with an empty store
     * every field is true; after parcelJSONObject has saved enable_creating_invoices as false,
     * that field alone reads false.
     */
    public JSONObject createJSONObject(){
        JSONObject JSONPermissionsObject =new JSONObject();
        try {
            // The literal field names equal the constant values, which lets parcelJSONObject look
            // each one up by constant; renaming one side without the other breaks the round trip.
            JSONPermissionsObject.put("enable_import_general_ledger_report",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Import_general_ledger_report,true));
            JSONPermissionsObject.put("enable_import_open_document_report",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Import_open_document_report,true));
            JSONPermissionsObject.put("enable_import_document_copy_report",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Import_document_copy_report,true));
            JSONPermissionsObject.put("enable_import_receipt_copy_report",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Import_receipt_copy_report,true));
            JSONPermissionsObject.put("enable_import_sales_man_sales_report",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Import_sales_man_sales_report,true));

            JSONPermissionsObject.put("enable_creating_invoices",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_invoices,true));
            JSONPermissionsObject.put("enable_creating_quotations",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_quotations,true));
            JSONPermissionsObject.put("enable_creating_orders",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_orders,true));
            // The field name is enable_delivery_notes, without the word creating, because it
            // follows the constant's value rather than its name.
            JSONPermissionsObject.put("enable_delivery_notes",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_delivery_notes,true));
            JSONPermissionsObject.put("enable_creating_returns",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_Returns,true));
            JSONPermissionsObject.put("enable_creating_ar_credit",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_AR_credit,true));
            JSONPermissionsObject.put("enable_creating_bill_account",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_Bill_Acount,true));
            JSONPermissionsObject.put("enable_creating_receipts",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Creating_receipts,true));

            JSONPermissionsObject.put("enable_force_opening_documents_in_adobe_reader",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Force_opening_documents_in_adobe_reader,true));
            JSONPermissionsObject.put("enable_sales_opportunity",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Sales_opportunity,true));
            JSONPermissionsObject.put("enable_sales_opportunity_add",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Sales_opportunity_add,true));
            JSONPermissionsObject.put("enable_sales_opportunity_edit",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Sales_opportunity_edit,true));
            JSONPermissionsObject.put("enable_sales_man_settings",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Sales_man_settings,true));

            JSONPermissionsObject.put("enable_bp_add",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Business_Partner_add,true));
            JSONPermissionsObject.put("enable_bp_edit",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Business_Partner_edit,true));

            JSONPermissionsObject.put("enable_item_add",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Item_add,true));
            JSONPermissionsObject.put("enable_item_edit",shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Item_edit ,true));

            JSONPermissionsObject.put("enable_uploading_attached_file", shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Uploading_attached_file, true));
            JSONPermissionsObject.put("enable_non_inventory_managed_items", shared_prefrences.getBoolean(PERMISSIONS_ENABLE_Display_non_inventory_managed_items, true));

        } catch (JSONException e) {
            // If a put fails, the trace is printed and the object is still returned, holding only
            // the fields added before the failure.
            e.printStackTrace();
        }

        return JSONPermissionsObject;
    }

    /**
     * Parses JSONString and stages each of the 24 flags from it into the editor, then applies
     * them. Returns false when the string is not valid JSON or any of the 24 fields is missing or
     * not readable as a boolean; getBoolean also accepts the strings "true" and "false". Returns
     * true after apply, which updates the in-memory store at once and writes to disk in the
     * background.
     */
    public boolean parcelJSONObject(String JSONString){
        JSONObject JSONPermissionsObjectTemp;
        try {
            // Malformed text throws here, landing in the catch before any flag is staged.
            JSONPermissionsObjectTemp = new JSONObject(JSONString);
            // Fields are looked up by the constant values, the same names createJSONObject writes;
            // any extra fields in the input are ignored.
            editor.putBoolean(PERMISSIONS_ENABLE_Import_general_ledger_report, JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Import_general_ledger_report));
            editor.putBoolean(PERMISSIONS_ENABLE_Import_open_document_report,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Import_open_document_report));
            editor.putBoolean(PERMISSIONS_ENABLE_Import_document_copy_report,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Import_document_copy_report));
            editor.putBoolean(PERMISSIONS_ENABLE_Import_receipt_copy_report,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Import_receipt_copy_report));
            editor.putBoolean(PERMISSIONS_ENABLE_Import_sales_man_sales_report,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Import_sales_man_sales_report));

            editor.putBoolean(PERMISSIONS_ENABLE_Creating_invoices,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_invoices));
            editor.putBoolean(PERMISSIONS_ENABLE_Creating_quotations,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_quotations));
            editor.putBoolean(PERMISSIONS_ENABLE_Creating_orders,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_orders));
            editor.putBoolean(PERMISSIONS_ENABLE_Creating_delivery_notes,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_delivery_notes));
            editor.putBoolean(PERMISSIONS_ENABLE_Creating_Returns,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_Returns));
            editor.putBoolean(PERMISSIONS_ENABLE_Creating_AR_credit,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_AR_credit));
            editor.putBoolean(PERMISSIONS_ENABLE_Creating_Bill_Acount,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_Bill_Acount));
            editor.putBoolean(PERMISSIONS_ENABLE_Creating_receipts,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Creating_receipts));

            editor.putBoolean(PERMISSIONS_ENABLE_Force_opening_documents_in_adobe_reader,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Force_opening_documents_in_adobe_reader));
            editor.putBoolean(PERMISSIONS_ENABLE_Sales_opportunity,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Sales_opportunity));
            editor.putBoolean(PERMISSIONS_ENABLE_Sales_opportunity_add,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Sales_opportunity_add));
            editor.putBoolean(PERMISSIONS_ENABLE_Sales_opportunity_edit,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Sales_opportunity_edit));
            editor.putBoolean(PERMISSIONS_ENABLE_Sales_man_settings,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Sales_man_settings));

            editor.putBoolean(PERMISSIONS_ENABLE_Business_Partner_add,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Business_Partner_add));
            editor.putBoolean(PERMISSIONS_ENABLE_Business_Partner_edit, JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Business_Partner_edit));

            editor.putBoolean(PERMISSIONS_ENABLE_Item_add,JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Item_add));
            editor.putBoolean(PERMISSIONS_ENABLE_Item_edit, JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Item_edit));

            editor.putBoolean(PERMISSIONS_ENABLE_Uploading_attached_file, JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Uploading_attached_file));
            editor.putBoolean(PERMISSIONS_ENABLE_Display_non_inventory_managed_items, JSONPermissionsObjectTemp.getBoolean(PERMISSIONS_ENABLE_Display_non_inventory_managed_items));
            // Reached only when all 24 reads above succeeded; an exception on any of them skips
            // apply and goes straight to return false.
            editor.apply();
        } catch (JSONException e) {
            // The failure is reported only through the false result, with no trace printed.
            return false;
        }
        return true;

    }
}
