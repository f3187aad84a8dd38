/*
 * Holds the app-wide string keys and integer codes (preference keys, table and column names,
 * drawer and screen ids) together with static helpers that read them. initDrawerLayout builds a
 * fixed list of DrawerItem rows, and initializeDrawer attaches that list, the toolbar and an
 * ActionBarDrawerToggle to the calling activity. Theme handling reads one integer from the
 * settings preferences file: setUserTheme uses it to pick the activity style, and setUiElements
 * uses it to recolour specific views for a given screen id. The progress helpers share the static
 * pd field, so showProgressBar must run before dismissProgressBar has anything to close. The
 * document-type helpers convert between spinner positions, numeric types, display names and
 * per-type print-price flags, and the remaining helpers check connectivity, hide the keyboard,
 * compare dates and test numeric strings.
 */
package il.co.dalvinor.db;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.NavigationDrawerAdapter;
import il.co.dalvinor.objects.DrawerItem;
import il.co.dalvinor.objects.ItemViewObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every member is static. The integer constants act as ids that callers compare in switch
 * statements, so a value only has to be distinct among the constants compared in the same switch.
 * Several string keys share one value: USER_PREFRENCES_Printer_Type and PRINTER_TYPE are both
 * "printer_type", and DOCUMENT_HTML_ACTIVITY_DOCUMENT_URL_String_prefrences and
 * DOCUMENT_HTML_ACTIVITY_DOCUMENT_URL_String are both "document_url". Writing through either name
 * therefore touches the same entry of a given store.
 */
public class Constants {

    public static final String RIVHIT_LOCATION_TABLE_NAME = "rivhit_location";

    /**
     * The one dialog shared by showProgressBar and dismissProgressBar. Each show call replaces it
     * with a new dialog, so a dismiss only closes the most recently shown one. Nothing here sets
     * it back to null, so after the first show it keeps pointing at the last dialog created.
     */
    public static Dialog pd;
    public static final String ALLOW_SENDING_DOCUMENT_WITHOUT_INVENTORY = "AllowSendingDocumentWithOutInventory";
//-------- Reports  -------------------------------------//
    public static final String PREFERENCES_SELECTED_REPORT = "Selected_report";
//-------- Main activity const  -------------------------------------//
    /*Fragments names const */
    public static final String FRAGMENT_NAME_Items_Catalog = "itemCatalog";
    /**
     * Fragment names are stored and compared as these string values, so editing a value changes
     * what any previously saved name matches.
     */
    public static final String FRAGMENT_NAME_BusinessPartnerFragment = "bpFragment";
    public static final String FRAGMENT_NAME_GeneralLedgerFragment = "GeneralLedger";
    public static final String FRAGMENT_NAME_AgentReportFragment = "AgentReport";
    public static final String FRAGMENT_NAME_DocumentCopyFragment = "DocumentCopy";

    public static final String BROAD_CAST_RECIVER_Email = "il.co.quatevo.services.EmailBroadcastReceiver";
    public static final String DEVELOPER_EMAIL_Yossi = "dev4@mail.example";
    public static final String DEVELOPER_EMAIL_Galina = "dev2@mail.example";
    public static final String DEVELOPER_EMAIL_Tzur = "dev3@mail.example";
    public static final String DEVELOPER_EMAIL_Eden = "dev1@mail.example";
    public static final String LICENSE_REQUEST_FROM_NEW_SERVER = "request_from_new_server";
    public static final String DEMO_VERSION = "demo_version";
    public static final int LOG_TOTAL_ROWS_NUMBER_ALLOWED = 10000;
    public static final String ITEM_DETAIL_DIALOG_FLAG_Items_for_layout_transfer_storage = "Items_for_lauyout_transfer_storage";
    public static final String ITEM_DETAIL_DIALOG_FLAG_Items_for_transfer_storage = "Items_for_transfer_storage";
    public static final String ITEM_DETAIL_DIALOG_FLAG_Receipt = "receipt_details_dialog";
    //-------- Current receipt  -------------------------------------//
    public static final String CURRENT_RECEIPT_CardCode = "current_receipt_bp_card_code";
    public static final String CURRENT_RECEIPT_FULL_OBJECT = "current_receipt_full_object";
    public static final String CURRENT_RECEIPT_CardName = "current_receipt_bp_card_name";
    public static final String CURRENT_RECEIPT_CardImageLink = "current_receipt_bp_card_image_link";
    public static final String CURRENT_RECEIPT_Address = "current_receipt_bp_address";
    public static final String CURRENT_RECEIPT_JournalRemarks = "current_receipt_bp_jornal_remarks";
    public static final String CURRENT_RECEIPT_cash = "current_receipt_bp_cash";




    /* view const */
    public static final String LIST_WITH_PICTURE = "list_with_picture";
    public static final String LIST_WITH_PICTURE_DOUBLE_SIZE = "list_with_picture_double_size";
    public static final String LIST_DETAILS_ONLY = "list_details_only";
    public static final String GRID_PICTURE_ONLY = "grid_picture_only";
    public static final String CUSTOMIZED_CATALOG = "customized_catalog";
    public static final String CUSTOMIZED_PICTURES = "customized_pictures";
    public static final String GRID = "grid";
    public static final String LIST_AS_GRID = "list_as_grid";


    /**
     * Numeric view-mode ids that getViewMode_List pairs with titles. They are ids, not list
     * positions. GRID_NUMBER is 3 and LIST_AS_GRID_NUMBER is 7, and when every mode is enabled
     * getViewMode_List returns them in the order 0, 7, 1, 2, 3, 4, 5, 6. The position a user picks
     * in that list is therefore not the id, which has to be read from the chosen ItemViewObject.
     */
    public static final int LIST_WITH_PICTURE_NUMBER = 0;
    public static final int LIST_WITH_PICTURE_DOUBLE_SIZE_NUMBER = 1;
    public static final int LIST_DETAILS_ONLY_NUMBER = 2;
    public static final int GRID_PICTURE_ONLY_NUMBER = 4;
    /**
     * These ids carry no _NUMBER suffix but share the same number space as the view-mode ids
     * around them, continuing it with 5 and 6.
     */
    public static final int CUSTOMIZABLE_CATALOG = 5;
    public static final int CUSTOMIZABLE_PICTURES = 6;

    public static final int LIST_AS_GRID_NUMBER = 7;
    public static final int GRID_NUMBER = 3;

    /**
     * These are boolean keys in the SETTINGS_SHARED_PREFRENCES file, and getViewMode_List reads
     * each with a default of true. A mode stays offered until its key is explicitly saved as
     * false. The rows and columns keys in this group are not read by getViewMode_List.
     */
    public static final String USER_PREFRENCES_Prefered_display_List = "List";
    public static final String USER_PREFRENCES_Prefered_display_List_double_size = "List_double_size";
    public static final String USER_PREFRENCES_Prefered_display_List_details = "List_details";
    public static final String USER_PREFRENCES_Prefered_display_Catalog = "Catalog";
    public static final String USER_PREFRENCES_Prefered_display_Pictures_only = "Pictures_only";
    public static final String USER_PREFRENCES_Prefered_display_Customizable_catalog = "customizable_catalog";
    public static final String USER_PREFRENCES_Prefered_display_Customizable_catalog_rows = "customizable_catalog_rows";
    public static final String USER_PREFRENCES_Prefered_display_Customizable_catalog_columns = "customizable_catalog_column";
    public static final String USER_PREFRENCES_Prefered_display_Customizable_pictures = "customizable_pictures";
    public static final String USER_PREFRENCES_Prefered_display_Customizable_pictures_rows = "customizable_pictures_rows";
    public static final String USER_PREFRENCES_Prefered_display_Customizable_pictures_columns = "customizable_pictures_column";
    //view int for grid view in items catalog
    public static final int GRID_ADAPTER_COLUMN_NUMBER = 4;
    public static final int GRID_ADAPTER_COLUMN_NUMBER_Mobile = 2;
    //-------- Document html page activity   -------------------------------------//
    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_URL_String_prefrences = "document_url";

    public static final String TEMP_CHECK_ROW_CHECK_NUMBER = "check_num_string";
    public static final String TEMP_CHECK_ROW_DUE_DATE = "dueDate_string";
    public static final String TEMP_CHECK_ROW_DUE_DATE_COUNT = "dueDate_count";
    public static final String TEMP_CHECK_ROW_BRANCH = "branch_string";
    public static final String TEMP_CHECK_ACCOUNT_NUMBER = "accounttNum_string";
    public static final String TEMP_CARD_CODE = "temp_card_code";
    //-------- Item ITEM_DETAIL_DIALOG  InterFace compatibility constants   -------------------------------------//
    public static final String ITEM_DETAIL_DIALOG_CALLBACK_FLAG_Save_changes = "save_changes";
    public static final String ITEM_DETAIL_DIALOG_CALLBACK_FLAG_Add = "add";
    public static final String ITEM_DETAIL_DIALOG_FLAG_Items_catalog_activity = "Items_catalog_activity";
    //-------- Document html page activity   -------------------------------------//
    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_URL_String = "document_url";
    /**
     * "document_type" is also the value of CURRENT_DOCUMENT_SHARED_PREFRENCES_Document_type. Used
     * in the same store, the two names read and write one entry.
     */
    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_Type = "document_type";
    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_Number = "document_number";
    //-------- Document copy fragment activity   -------------------------------------//
    public static final String Reports_document_copy_saved_state = "document_copy_saved_state";
    public static final String DOCUMENT_COPY_TO_Json = "document_copy_to_json";
    public static final String DOCUMENT_COPY_TO_Sales_restore = "document_copy_to_sales_restore";
    public static final String DOCUMENT_COPY_PREFERED_DOCUMENT_TYPE = "doc_copy_document_type";
    public static final String REPORTS_SET_DATE_TO_FRAGMENT_id = "fragment_set_date_id";
    public static final String IS_PRINTABLE = "is_printable";
    public static final String HAS_SENT = "has_sent";
    //-------- Reciept consts set date to id  -------------------------------------//
    public static final String RECEIPT_ACTIVITY_SET_DATE_TO = "receipts_activity_set_date_to_fragment";
    public static final String PRINT_FOR_CATALOG = "print_for_catalog";
    //-------- global consts    -------------------------------------//
    public static final String LOG_TAG = "SAPremum_Log_Tag";
    /**
     * Name of the settings preferences file. setUserTheme, setUiElements and getViewMode_List all
     * open it with MODE_PRIVATE, so the theme number and the view-mode flags must be written to
     * this same file for those methods to see them.
     */
    public static final String SETTINGS_SHARED_PREFRENCES = "settings_preferences";
    public static final String USER_PREFRENCES_Prefered_Currency_json_object = "currency_json_object";
    public static final String USER_PREFRENCES_Prefered_last_updated_currency_date = "last_updated_currency_date";
    public static final String USER_PREFRENCES_ENABLE_DIGITAL_SIGNATURE = "enable_digital_signature";
    public static final String USER_PREFRENCES_Local_currency = "local_currency";
    public static final String USER_PREFRENCES_Prefered_Support_Sewoo_Printer = "enable_support_sewoo_numbers";
    //-------- Printer consts    -------------------------------------//
    public static final String PRINTER_SETTINGS = "printer_settings";
    //-------- GMAIL consts    -------------------------------------//
    public static final String PREF_GMAIL_USER_ACCOUNT_NAME = "accountName";
    public static final String USER_PREFRENCES_Prefered_enable_gmail_settings = "enable_gmail_settings";
    public static final String USER_PREFRENCES_Prefered_gmail_recipient = "gmail_recipient";
    public static final String USER_PREFRENCES_Prefered_gmail_recipient_cc = "gmail_recipient_cc";
    public static final String USER_PREFRENCES_Prefered_gmail_recipient_bcc = "gmail_recipient_bcc";
    public static final String USER_PREFRENCES_Prefered_gmail_send_copy_to_bp = "gmail_send_copy_to_bp";
    public static final String USER_PREFRENCES_Prefered_enable_gmail_recipient = "enable_gmail_recipient";
    public static final String USER_PREFRENCES_Prefered_show_email_settings_dialog = "show_email_settings_dialog";

    //-------- Documents consts    -------------------------------------//
    public static final String SELECTED_DOC_TYPE = "selected_doc_type";
    public static final String PRINT_FOR_BARCODE = "print_for_barcode";
    public static final String PRINT_WITHOUT_PRICE = "print_without_price";
    public static final String PRINT_WITH_DISCOUNT = "print_with_discount";
    public static final String TOKEN_iCREDIT = "iCredit_token";
    public static final String PRINT_CUSTOMER_BALANCE = "print_customer_balance";
    public static final String FAST_NEW_ITEM_MODE = "fast_new_item_mode";
    /*users table*/
    public static final String USERS_DB_TABLE_NAME = "users"; // table name constants
    /**
     * The value "_id" is the column name that Android's CursorAdapter requires for row ids.
     * Keeping it lets cursors over this table feed such adapters directly. The same value appears
     * for the other tables further down.
     */
    public static final String USERS_DB_COLUMN_NAME_Global_id = "_id"; //constants matching table column names
    public static final String USERS_DB_COLUMN_NAME_User_currently_active = "currentlyActive";
    public static final String USERS_DB_COLUMN_NAME_User_EmployeeID = "EmployeeID";
    public static final String USERS_DB_COLUMN_NAME_User_EmployeeNumber = "EmployeeNumber";
    public static final String USERS_DB_COLUMN_NAME_User_firstName = "firstName";
    public static final String USERS_DB_COLUMN_NAME_User_lastName = "lastName";
    public static final String USERS_DB_COLUMN_NAME_User_Department = "Department";
    public static final String USERS_DB_COLUMN_NAME_User_jobTitle = "jobTitle";
    public static final String USERS_DB_COLUMN_NAME_User_password = "password";
    /*shared prefrences user settings types*/

    public static final String USER_PREFRENCES_Prefered_theme_number = "prefered_theme_number";
    public static final String USER_PREFRENCES_Prefered_language = "prefered_language";
    public static final String USER_PREFRENCES_Prefered_language_int = "prefered_language_int";
    public static final String USER_PREFRENCES_Prefered_Support_Mobile_Printer = "enable_support_mobile_numbers";
    /**
     * This has the same value as PRINTER_TYPE further down, so the two constants name one
     * preference entry.
     */
    public static final String USER_PREFRENCES_Printer_Type = "printer_type";
    public static final String USER_PREFRENCES_Prefered_Active_log_tracker = "active_log_tracker";
    //--------sap map consts  -------------------------------------//
    public static final String SAP_GEOLOCATION_DB_TABLE_NAME = "sapgeolocation";
    public static final String COLUMN_NAME_SAPGeoLocation_LocationName = "name";
    public static final String COLUMN_NAME_SAPGeoLocation_CardCode = "card_code";
    public static final String COLUMN_NAME_SAPGeoLocation_Country = "country";
    public static final String COLUMN_NAME_SAPGeoLocation_ZipCode = "zip_code";
    public static final String COLUMN_NAME_SAPGeoLocation_City = "city";
    public static final String COLUMN_NAME_SAPGeoLocation_Street = "street";
    public static final String COLUMN_NAME_SAPGeoLocation_StreetNo = "street_no";
    public static final String COLUMN_NAME_SAPGeoLocation_ComplexAddress = "complexAddress";
    public static final String COLUMN_NAME_SAPGeoLocation_AddressType = "address_type";
    public static final String COLUMN_NAME_SAPGeoLocation_Latitude = "latitude";
    public static final String COLUMN_NAME_SAPGeoLocation_Longitude = "longitude";
    public static final String COLUMN_NAME_SAPGeoLocation_Locationtype = "location_type";
    public static final String COLUMN_NAME_SAPGeoLocation_ImagePath = "image";
    /*drawer consts*/
    public static final int DRAWER_ITEM_Sales = 201;
    public static final int DRAWER_ITEM_Customers = 202;
    public static final int DRAWER_ITEM_Items = 206;
    //manage items
    public static final int DRAWER_ITEM_MANAGE_ITEMS = 231;
    //stock counting
    public static final int DRAWER_ITEM_STOCK_COUNTING = 303;

    public static final int DRAWER_ITEM_Reports = 207;

    /**
     * Row type passed to DrawerItem: 0 for a top-level row and 1 for a row placed inside an
     * expandable head's sub-list.
     */
    public static final int DRAWER_ITEM_TYPE_Head = 0;
    public static final int DRAWER_ITEM_TYPE_Child = 1;
    public static final int DRAWER_ITEM_Receipts = 216;
    public static final int DRAWER_ITEM_TRACKS = 239;
    public static final int DRAWER_ITEM_About = 217;
    public static final int DRAWER_ITEM_Settings = 218;

    public static final String SERVER_VERSION_NAME = "SERVER Ver: 1.0";
    /*drawer consts*/
    public static final int DRAWER_ITEM_Settings_system = 219;
    public static final int DRAWER_ITEM_Settings_agnet = 220;
    public static final int DRAWER_ITEM_Settings_permissions = 221;
    public static final int DRAWER_ITEM_Reports_agent = 208;
    //Document Copy in report activity
    public static final int DRAWER_ITEM_Reports_documentCopy = 210;
    public static final int DRAWER_ITEM_Reports_open_documents = 228;
    public static final int DRAWER_ITEM_Reports_items_sales = 212;
    public static final int DRAWER_ITEM_Reports_karteset = 209;
    /*drawer consts*/
    public static final int DRAWER_ITEM_Reports_receipt_copy = 211;
    public static final int DRAWER_ITEM_Synchronize = 214;
    public static final int DRAWER_ITEM_Time_Clock = 213;
    public static final int DRAWER_ITEM_Saved_Documents = 215;
    public static final int DRAWER_ITEM_Exit = 222;
    public static final int DRAWER_ITEM_Activities = 224;
    public static final int DRAWER_ITEM_Calendar_Activity = 225;
    public static final int DRAWER_ITEM_Calendar_Activity_List = 226;
    public static final int DRAWER_ITEM_ServiceCalls_Activity = 227;
    public static final int DRAWER_ITEM_Receipts_iCredit = 230;
    public static final int DRAWER_ITEM_Geographics = 223;
    public static final int DRAWER_ITEM_STORAGE_TRANSFER = 232;
    public static final int DRAWER_ITEM_REPORTS_STORAGE_REPORT = 233;
    public static final int DRAWER_ITEM_REPORTS_SUMMARY = 234;
    public static final int DRAWER_ITEM_WISDOM_OF_THE_CROWD = 235;
    //fire base clud
    public static final String FIREBASE_ACTION_Kill_client_device_license = "1";
    /**
     * The separators in this identifier are non-ASCII combining marks, not underscores. A
     * reference typed with underscores will not resolve; the name has to be copied exactly.
     */
    public static final String FIREBASEֹCLIENTֹToken = "fire_base_client_token";
    public static final String COLUMN_AUTO_SEND_MAIL = "auto_address_to_send_mail";

    public static final String COLUMN_AUTO_SEND_MAIL_TO_CLIENT = "auto_address_to_send_mail_to_client";
    public static final String LICENSE_COMPANY_USER = "companyUser";
    public static final String LICENSE_COMPANY_PASS = "companyPass";
    public static final String COLUMN_ITEMS_CATALOG_GROUP_SELECTED = "items_catalog_group_selected";
    public static final int CUSTOM_MANAGER_ROW_NUMBER = 2;
    /**
     * Printer_Type_Sewoo_2_inch and PRINTER_SEWOO_4 are both 2, and Printer_Type_Sewoo_4_inch and
     * PRINTER_UNIVERSAL are both 4. Together with PRINTER_SEWOO_2 (1) and PRINTER_HP_MOBILE_100
     * (3) below, these form two numbering schemes. A stored printer value is only meaningful
     * against the scheme that wrote it.
     */
    public static final int Printer_Type_Sewoo_2_inch = 2;
    public static final int Printer_Type_Sewoo_4_inch = 4;
    public static final int PRINTER_STAR = 0;
    public static final int PRINTER_SEWOO_4 = 2;
    public static final int PRINTER_UNIVERSAL = 4;
    /**
     * This request code joins RECEIPT_ACTIVITY_SET_EXPIRATION_DATE_TO_CREDIT_CARD_FRAGMENT (80)
     * and RECEIPT_ACTIVITY_SET_DUE_DATE_TO_CHECK_FRAGMENT (81) further down. The three must stay
     * distinct so a returned date can be told apart by its code.
     */
    public static final int RECEIPT_ACTIVITY_SET_TRANSFER_DATE_TO_BANK_TRANSFER_FRAGMENT = 82;
    //  License consts
    public static final String LICENSE_DISABLED = "license_disabled";
    public static final String LICENSE_LOCAL_DEVICE_ID = "local_deviceId";
    public static final String LICENSE_Time_stamp_created = "license_time_stamp_created";
    public static final int LICENSE_EXPIRATION_DELTA = 45;
    public static final String LICENSE_EXPIRATION_DELTA_Massage = "expiration_delta_massage";
    public static final String LICENSE_EXPIRATION_DELTA_Int = "delta_int";
    public static final String LICENSE_Encrypted_license = "encrypted_license";
    public static final String COLUMN_NAME_MONTH = "months";
    public static final String SAP_MAP_RADIUS_SEARCH_NUMBER = "radius_search_number";

    //-------- Activity ID's for menu clicks activity */
    public final static int ACTIVITY_ID_Sales = 1;
    public final static int ACTIVITY_ID_Customers = 2;
    public final static int ACTIVITY_ID_Items_catalog = 3;
    public final static int ACTIVITY_ID_Reports = 4;
    //activity for time clock
    public static final int ACTIVITY_ID_Time_Clock = 5;
    public static final int ACTIVITY_ID_Synchronize = 6;


    public static final int ACTIVITY_ID_Saved_Documents = 7;
    public static final int ACTIVITY_ID_Receipts = 8;
    public final static int ACTIVITY_ID_About = 9;
    public static final int ACTIVITY_ID_Settings_system = 10;
    public static final int ACTIVITY_ID_Settings_agnet = 11;
    public static final int ACTIVITY_ID_Settings_permissions = 12;
    public static final int ACTIVITY_ID_Login = 13;
    public static final int ACTIVITY_ID_Receipt_activity = 18;
    public static final int DRAWER_ITEM_Receipts_sub = 229;


    public static final int ACTIVITY_ID_Document_HTML = 15;
    public static final int ACTIVITY_ID_Time_clock_activity = 20;
    public static final int ACTIVITY_ID_Signature_activity = 21;
    public static final int ACTIVITY_ID_License_activity = 22;
    public static final int ACTIVITY_ID_Sales_opportunities = 24;
    public static final int ACTIVITY_ID_Receipt_copy = 17;
    public static final int ACTIVITY_ID_ServiceCalls_Activity = 28;
    public static final String BANK_SPINNER = "bank_spinner";
    //----Preference Key-Value constance---//
    public static final String COLUMN_RADIO_BUTTON_INCLUDE_TAX = "include_tax";
    public static final String COLUMN_RADIO_BUTTON_SORT_BY = "sort_by";
    public static final String COLUMN_RADIO_BUTTON_PRICE_LIST_SPECIFIC = "price_list_specific";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Document_real_sum = "document__real_sum";
    //-------- discount & total after discount   -------------------------------------//
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Document_discount = "document_discount";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Document_total_wanted = "document_total_wanted";
    //-------- User process document data   -------------------------------------//

    public static final String CURRENT_DOCUMENT_DATA_BASE_NAME = "last_document.db";
    /**
     * Schema version paired with CURRENT_DOCUMENT_DATA_BASE_NAME above. The table and column names
     * below describe one row per document line.
     */
    public static final int CURRENT_DOCUMENT_DB_DATABASE_VERSION = 24;
    public static final String CURRENT_DOCUMENT_DB_TABLE_NAME = "current_document";
    public static final String CURRENT_DOCUMENT_DB_COLUMN_NAME_Global_id = "_id";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Code = "item_code";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Name = "item_name";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Quantity = "item_quantity";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Price_Bruto = "item_price_bruto";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Price_Neto = "item_price_neto";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Discount = "item_discount";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Line_total = "item_line_total";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Cost = "item_cost";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Image_link = "item_image";
    public static final String CURRENT_DOCUMENT_DB_ITEM_BarCode = "bar_code";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Catalog = "catalog";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Group_id = "group_id";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Price_list_id = "price_list_id";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Currency = "currency";
    public static final String CURRENT_DOCUMENT_DB_ITEM_CURRENCY_ID = "currency_id";
    public static final String CURRENT_DOCUMENT_DB_ITEM_EXEMPT_VAT = "exempt_vat";
    public static final String CURRENT_DOCUMENT_DB_ITEM_LineNum = "lineNum";
    public static final String CURRENT_DOCUMENT_DB_ITEM_CLOSE_DOC_TYPE = "close_doc_type";
    public static final String CURRENT_DOCUMENT_DB_ITEM_CLOSE_DOC_NUM = "close_doc_num";
    public static final String CURRENT_DOCUMENT_DB_ITEM_CLOSE_DOC_LINE = "close_doc_line";
    public static final String CURRENT_DOCUMENT_DB_ITEM_SALE_MTC = "sale_mtc";

    /**
     * This has the same text as CURRENT_DOCUMENT_DB_TABLE_NAME, but one names a preferences file
     * and the other a table. Because they live in different stores, the values do not clash.
     */
    public static final String CURRENT_DOCUMENT_SHARED_PREFERENCE_NAME = "current_document";

    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Document_type = "document_type";
    //-------- The users last restorable document   -------------------------------------//
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Price_list_name = "bp_price_list_name";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Image_link = "BP_Image_link";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Price_list_code = "bp_price_list_code";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Name = "bp_name";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Card_code = "bp_card_code";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_TYPE = "bp_type";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Comments = "comments";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Restorable = "restorable";
    public static final String CURRENT_DOCUMENT_USER_ASKED_TO_RESTORE_DOCUMENT = "User_Requested_restore";
    public static final String SAVED_DOCUMENTS_PREFRENCES_LAST_RADIOBUTTON_TAX = "radio_button_tax";
    public static final String SALES_CAME_FROM_RESTORE = "came_from_restore";
    public static final String ITEMS_CATALOG_USER_VIEW_Preferences = "view_preferences";
    /**
     * Hebrew display names of document types. printPriceByDocType matches its argument against
     * these exact texts after trimming. A value equal to this constant selects array index 3,
     * which is the price_doc_type_1 flag. Editing the text here without editing that switch sends
     * such names to its default of false.
     */
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Invoices = "חשבונית מס";
    public static final String ITEMS_CATALOG_USER_SORT_Preferences = "sort_preferences";
    public static final String PERMISSIONS_SHARED_PREFRENCES = "permissions_preferences";
    public static final String LICENSE_ACTIVITY_Agent_name = "license_agent_name";
    public static final String LICENSE_ACTIVITY_Company_id = "license_company_id";
    //license activity
    public static final String LICENSE_ACTIVITY_Agent_password = "license_agent_password";
    public static final String LICENSE_ACTIVITY_Agent_phone = "license_agent_phone";
    public static final String LICENSE_COMPANY_NUMBER = "companyNumber";
    public static final String LICENSE_ACTIVITY_Company_name = "license_company_name";

    /**
     * Theme numbers read by setUserTheme and setUiElements, with 1 as the default.
     * THEME_NUMBER_GREY_AMBER (3) and THEME_NUMBER_PINK (4) further down complete the set. Any
     * stored value outside 1 to 4 leaves the manifest theme in place and the views uncoloured.
     */
    public final static int THEME_NUMBER_SAP_COLORS = 1;
    public final static int THEME_NUMBER_BLUE_YELLOW = 2;
    public final static int FAST_NEW_ITEM = 8;
    public static final String SHARED_PREFERENCE_CURRENT_RECEIPT_NAME = "current_receipt";


    public static final String DEFAULT_LOGIN_PASSWORD = "defult_login_password";
    public static final String DEFAULT_LOGIN_PASSWORD_IS_SET = "defult_login_password_is_set";
    public static final String DEFAULT_LOGIN_PASSWORD_STRING = "1111";
    public final static int THEME_NUMBER_GREY_AMBER = 3;
    public final static int THEME_NUMBER_PINK = 4;
    public static final String PRINTER_TYPE = "printer_type";

    /**
     * Sort keys numbered 1 to 5. Because 0 is not among them, 0 can mean that no sort type is
     * chosen.
     */
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp = 1;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp_code = 2;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_number = 3;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Date = 4;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_sub_total = 5;
    /**
     * These report selections continue with REPORTS_SET_DATE_TO_GENERAL_Ledger (303) on the next
     * lines.
     */
    public static final int PREFRENCES_VALUE_REPORT_Agent_report = 301;
    public static final int PREFRENCES_VALUE_REPORT_Documents_copy = 302;
    public static final int REPORTS_SET_DATE_TO_GENERAL_Ledger = 303;
    /**
     * These codes tell a date picker's result apart: 101 for the from-date and 202 for the
     * till-date of the same report.
     */
    public static final int REPORTS_SET_DATE_TO_SALES_MAN_REPORT_From_date = 101;
    public static final int REPORTS_SET_DATE_TO_SALES_MAN_REPORT_Till_date = 202;
    public static final int ROUND_DIGITS_NUMBER = 2;


    public static final String SUPPORT_EMAIL = "support@mail.example";

    public static final String SAP_MAP_FIRST_TIME_SYNC = "sap_map_first_sync";

    public static final String COLUMN_NAME_MAP_CUSTOMER_ID = "customer_id";


    public static final String COLUMN_NAME_MAP_CUSTOMER_NAME = "customer_name";
    public static final String RECEIPT_ACTIVITY_TEMP_CHECK_ROW = "temp_check_row";
    public static final String CLOSE_DOCUMENT_SETTING_POSITION_SELECTED = "close_document_setting_position_selected";
    public static final String SALES_OPPORTUNITY_ACTIVITY_SET_DATE_TO_DIALOG = "sales_opp_set_date_to_dialog";
    public static final String SALES_MAN_DB_TABLE_NAME = "sales_man_password";
    public static final int ACTIVITY_ID_Calendar_Activity = 26;
    public static final int ACTIVITY_ID_Calendar_Activity_List = 27;
    public static final int ACTIVITY_ID_STORE_TRANSFER = 30;
    public static final int ACTIVITY_ID_iCredit = 29;
    public static final int ACTIVITY_ID_STORAGE_REPORT = 31;


    public static final int RECEIPT_ACTIVITY_SET_DUE_DATE_TO_CHECK_FRAGMENT = 81;
    public static final int RECEIPT_ACTIVITY_SET_EXPIRATION_DATE_TO_CREDIT_CARD_FRAGMENT = 80;


    public static final String DIGITAL_SIGNATURE_PIN = "ds_pin";

    public static final String LICENSE_COUNTER = "l_c";

    public static final String PRINTER_DOC_TYPE = "doc_type";
    public static final String PRINTER_DOC_NUMBER = "doc_number";
    public static final String PRINTER_ACTION = "print_action";
    public static final String PRINTER_IS_RECEIPT = "is_receipt";
    public static final String COLUMN_NAME_MAP_ADDRESS = "address";
    public static final String COLUMN_NAME_MAP_LAT = "lat";
    public static final String COLUMN_NAME_MAP_LON = "lon";
    public static final int PRINTER_SEWOO_2 = 1;
    /*location consts*/
    public static final String COLUMN_NAME_SAPGeoLocation_Global_id = "_id";
    public static final int PRINTER_HP_MOBILE_100 = 3;
    /**
     * The default price list is stored as the string "0", not the int 0, so it is compared as
     * text.
     */
    public static final String DEFAULT_PRICE_LIST_NUMBER = "0";

    public static final String SAVED_DOCUMENTS_DB_TABLE_NAME = "saved_documents";
    //-------- Saved Documents const  -------------------------------------//
    public static final String SAVED_DOCUMENTS_DB_COLUMN_NAME_Global_id = "_id";
    public static final String SAVED_DOCUMENTS_DB_COLUMN_NAME_Data_array = "data_array";
    public static final String SAVED_DOCUMENTS_DB_COLUMN_NAME_Doc_Color = "doc_color";
    public static final String SAVED_DOCUMENTS_PREFERENCES_ORIENTATION_HAPPENED = "save_documents_preferences_orientation_happened";
    public static final String SAVED_DOCUMENTS_PREFRENCES_LAST_SAVED_DOCUMENT_Global_id = "global_id";
    /**
     * These display names are the same Hebrew texts that printPriceByDocType switches on. For
     * example, this constant's value maps to index 0 there, which is the price_doc_type_6 flag.
     */
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Quotations = "הצעת מחיר";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Orders = "הזמנה";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_DeliveryNotes = "תעודת משלוח";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Returns = "תעודת החזרה";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Invoise_With_Receipt = "חשבונית מס קבלה";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_oA_R_Credit = "חשבונית מס זיכוי";
    //this is for user prefrences
    public static final String USER_PREFRENCES_Prefered_show_payment_notifications = "show_payment_notifications";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_WITHOUT_VAT = "תעודה שאינה חייבת מע\"מ";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_oBillAcount = "חשבונית חיוב";
    public static final int ACTIVITY_ID_Geo_Activity = 25;
    public static final int ACTIVITY_ID_Customers_Contacts = 23;
    //-------- Sales Opportunity Activity   -------------------------------------//
    public static final int SALES_OPPORTUNITY_ACTIVITY_SET_OPEN_DATE_TO_DIALOG_OPP_Details = 10;
    public static final int SALES_OPPORTUNITY_ACTIVITY_SET_OPEN_DATE_TO_DIALOG_OPP_STAGE_Details = 20;
    public static final int SALES_OPPORTUNITY_ACTIVITY_SET_CLOSE_DATE_TO_DIALOG_OPP_STAGE_Details = 30;
    public static final String COLUMN_NAME_SALES_MAN_Global_id = "_id";
    public static final String COLUMN_NAME_SALES_MAN_Locked = "Locked";
    public static final String COLUMN_NAME_SALES_MAN_Name = "slpName";
    public static final String COLUMN_NAME_SALES_MAN_Code = "slpCode";
    public static final String COLUMN_NAME_SALES_MAN_Password = "password";
    public static final String COLUMN_NAME_SALES_MAN_activeUser = "activeUser";
    public static final String CALENDAR_ACTIVITY_SET_DATE_TO = "calendar_activity_set_date_to";
    /**
     * Codes 90 to 93 choose which calendar field a picked date or time goes to. The add, update
     * and delete dialog actions below use 33 to 35.
     */
    public static final int CALENDAR_ACTIVITY_SET_DATE_TO_Start_date = 90;
    public static final int CALENDAR_ACTIVITY_SET_DATE_TO_End_date = 91;
    public static final int CALENDAR_ACTIVITY_SET_TIME_TO_Start_time = 92;
    public static final int CALENDAR_ACTIVITY_SET_TIME_TO_End_time = 93;
    public static final String CALENDAR_ACTIVITY_SET_TIME_TO = "calendar_activity_set_time_to";
    public static final String CALENDAR_ACTIVITY_SET_TIME_TO_Start_hour = "start_hour";
    public static final String CALENDAR_ACTIVITY_SET_TIME_TO_Start_minute = "start_minute";
    public static final String CALENDAR_ACTIVITY_SET_TIME_Start_is_empty = "start_is_empty";
    public static final int CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add = 33;
    public static final int CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update = 34;
    public static final int CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete = 35;
    public static final String SERVICE_CALLS_ACTIVITY_SET_DATE_TO = "service_calls_activity_set_date_to";
    /**
     * Codes 400 to 405 choose which service-call field a picked date or time fills. They are
     * separate from the calendar codes 90 to 93.
     */
    public static final int SERVICE_CALLS_ACTIVITY_SET_DATE_TO_Start_date = 400;
    public static final int SERVICE_CALLS_ACTIVITY_SET_DATE_TO_End_date = 401;
    public static final int SERVICE_CALLS_ACTIVITY_SET_DATE_TO_Create_date = 402;
    public static final int SERVICE_CALLS_ACTIVITY_SET_DATE_TO_Close_date = 403;
    public static final int SERVICE_CALLS_ACTIVITY_SET_TIME_TO_Start_time = 404;
    public static final int SERVICE_CALLS_ACTIVITY_SET_TIME_TO_End_time = 405;
    public static final String SERVICE_CALLS_ACTIVITY_SET_DATE_TO_Activity_dialog = "service_calls_activity_set_date_to_activity_dialog";


    public static final String USER_PREFRENCES_Prefered_display_Customizable_fast_mode_columns = "customizable_fast_mode_column";
    public static final String USER_PREFRENCES_Prefered_display_Customizable_fast_mode_rows = "customizable_fast_mode_rows";
    public static final String ITEMS_CATALOG_USER_DOCUMENT_TYPE_Preferences = "document_type_preferences";

    public static final String GROUPS_SPINNER_FIRST_ITEM = "כל הפריטים";

    public static final String PREFERENCE_SEWOO_2_PRINTER_BT_ID = "sewoo_2_printer_bt_id";

    /**
     * Wires the shared navigation drawer into an activity whose layout contains
     * drawer_layout_global, drawer_recycler_global and tool_bar. findViewById returns null for any
     * missing id, and the first use of a missing RecyclerView throws a NullPointerException. The
     * rows come from initDrawerLayout. The toolbar becomes the support action bar, and a drawer
     * toggle is registered as the drawer listener.
     */
    public static void initializeDrawer(Activity mActivity){



        // The drawer layout found here is the one that the toggle below opens and closes.
        DrawerLayout mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout_global);

        /*Begin RecyclerView*/
        RecyclerView rvDrawer = (RecyclerView) mActivity.findViewById(R.id.drawer_recycler_global);
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.tool_bar);

        final TextView drawerAgentName = (TextView) mActivity.findViewById(R.id.drawer_agent_name_global);
        mActivity.getTitle();

        // this setting improves performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rvDrawer.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        rvDrawer.setLayoutManager(layoutManager);

        // specify an adapter

        List<DrawerItem> rowList = Constants.initDrawerLayout(mActivity);


        // The adapter receives the full list from initDrawerLayout, including the sub-lists nested
        // inside the expandable heads.
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(mActivity, rowList);

        rvDrawer.setAdapter(adapter);

        // setup toolbar and status bar //
        try {
            ((AppCompatActivity) mActivity).setSupportActionBar(toolbar);
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) mActivity).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) mActivity).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        } catch (Exception ex) {
            // Three failures land here. A ClassCastException occurs when the activity is not an
            // AppCompatActivity. An IllegalStateException occurs when it already has a window
            // action bar. A NullPointerException occurs when a missing tool_bar leaves no support
            // action bar. The error is only printed, and the toggle below is still created.
            ex.printStackTrace();
        }
        // setting up an indicator for the drawer //
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating makes the activity rebuild its options menu on the next display, so
                // the menu can change while the drawer is open.
                mActivity.invalidateOptionsMenu();
                // This hides the soft keyboard using whatever view holds focus when the drawer
                // opens.
                AppUtils.hideKeyboard(mActivity.getCurrentFocus());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // This rebuilds the menu again on close, so it can return to its normal state.
                mActivity.invalidateOptionsMenu();
            }
        };

        // keep listening to state changes of the drawer //
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * Builds the drawer rows in display order: Sales, Customers, Items, Reports, Receipts, Tracks,
     * Geographics, Time Clock, Synchronize, Saved Documents, Settings, the
     * DRAWER_ITEM_WISDOM_OF_THE_CROWD row, About and Exit. That is 14 top-level rows. Child rows
     * are not added to the returned list; they travel inside the sub-list of their expandable
     * head. Titles come from string resources of the given activity, except two literal Hebrew
     * titles.
     */
    public static List<DrawerItem> initDrawerLayout(Activity activity) {

        List<DrawerItem> items_List = new ArrayList<>();

        // Simple heads use the four-argument constructor: id, type, title and icon.
        items_List.add(new DrawerItem(DRAWER_ITEM_Sales, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Sales), activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp)));
        items_List.add(new DrawerItem(DRAWER_ITEM_Customers, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Customers), activity.getResources().getDrawable(R.drawable.ic_account_circle_24dp)));

        /**instance of drawer items sub list  **/
        ArrayList<DrawerItem> drawerItemsSubList = new ArrayList<>();
        // Child rows are built with DRAWER_ITEM_TYPE_Child and collected into a separate list,
        // which the Items head below takes over.
        drawerItemsSubList.add(new DrawerItem(DRAWER_ITEM_MANAGE_ITEMS, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Manage_Items), activity.getResources().getDrawable(R.drawable.ic_shopping_cart_orange_24dp)));
        drawerItemsSubList.add(new DrawerItem(DRAWER_ITEM_STORAGE_TRANSFER, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Store_transfer), activity.getResources().getDrawable(R.drawable.ic_shopping_cart_orange_24dp)));
        drawerItemsSubList.add(new DrawerItem(DRAWER_ITEM_STOCK_COUNTING, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_COUNTING), activity.getResources().getDrawable(R.drawable.ic_counter_24dp)));
        // Expandable heads use the longer constructor, which takes true, the drop-down and drop-up
        // arrow drawables, and the child list. The Items head reuses the same cart icon as its
        // first two children.
        items_List.add(new DrawerItem(DRAWER_ITEM_Items, DRAWER_ITEM_TYPE_Head, true, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Items), activity.getResources().getDrawable(R.drawable.ic_shopping_cart_orange_24dp), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), drawerItemsSubList));

        /**instance of reports sub list  **/
        ArrayList<DrawerItem> reportsSubList = new ArrayList<>();
        // There are seven report children. All of them share the same chart icon, and only the
        // title resource tells them apart.
        reportsSubList.add(new DrawerItem(DRAWER_ITEM_Reports_karteset, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_General_ledger), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp)));
        reportsSubList.add(new DrawerItem(DRAWER_ITEM_Reports_documentCopy, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Document_copy), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp)));
        reportsSubList.add(new DrawerItem(DRAWER_ITEM_Reports_receipt_copy, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Receipt_copy), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp)));
        reportsSubList.add(new DrawerItem(DRAWER_ITEM_Reports_agent, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Agent_report), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp)));
        reportsSubList.add(new DrawerItem(DRAWER_ITEM_Reports_items_sales, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Items_sales), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp)));
        reportsSubList.add(new DrawerItem(DRAWER_ITEM_Reports_open_documents, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Open_documents), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp)));
        reportsSubList.add(new DrawerItem(DRAWER_ITEM_REPORTS_STORAGE_REPORT, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.title_activity_storage_report), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp)));

        // This Reports head is built the same way as the Items head, with the reportsSubList
        // collected above as its children.
        items_List.add(new DrawerItem(DRAWER_ITEM_Reports, DRAWER_ITEM_TYPE_Head, true, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports), activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), reportsSubList));


        /**instance of receipts sub list  **/
        ArrayList<DrawerItem> receiptsSubList = new ArrayList<>();
        // DRAWER_ITEM_Receipts_sub (229) uses the same title resource as the Receipts head (216),
        // so the two rows differ only by id.
        receiptsSubList.add(new DrawerItem(DRAWER_ITEM_Receipts_sub, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Receipts), activity.getResources().getDrawable(R.drawable.ic_receipt_black_24dp)));
        receiptsSubList.add(new DrawerItem(DRAWER_ITEM_Receipts_iCredit, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Receipts_iCredit), activity.getResources().getDrawable(R.drawable.ic_payment_black_24dp)));


        items_List.add(new DrawerItem(DRAWER_ITEM_Receipts, DRAWER_ITEM_TYPE_Head, true, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Receipts), activity.getResources().getDrawable(R.drawable.ic_receipt_black_24dp), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), receiptsSubList));
        // The title here is a literal Hebrew string, not a resource. It does not follow
        // setLanguage and stays the same in every locale.
        items_List.add(new DrawerItem(DRAWER_ITEM_TRACKS, DRAWER_ITEM_TYPE_Head, "מסלולים", activity.getResources().getDrawable(R.drawable.ic_map_black_24dp)));
        items_List.add(new DrawerItem(DRAWER_ITEM_Geographics, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Geographics), activity.getResources().getDrawable(R.drawable.ic_place_black_24dp)));
        items_List.add(new DrawerItem(DRAWER_ITEM_Time_Clock, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Time_Clock), activity.getResources().getDrawable(R.drawable.ic_watch_later_yellow_24dp)));
        items_List.add(new DrawerItem(DRAWER_ITEM_Synchronize, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Synchronize), activity.getResources().getDrawable(R.drawable.syncsmall)));
        // This is the last simple head before the expandable Settings entry.
        items_List.add(new DrawerItem(DRAWER_ITEM_Saved_Documents, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Saved_Documents), activity.getResources().getDrawable(R.drawable.ic_clipboard_text_24dp)));

        /**instance of settings sub list  **/
        ArrayList<DrawerItem> settingsSubList = new ArrayList<>();
        // There are three settings children: system, agent and permissions. Each has its own icon.
        settingsSubList.add(new DrawerItem(DRAWER_ITEM_Settings_system, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings_system), activity.getResources().getDrawable(R.drawable.ic_settings_black_24dp)));
        settingsSubList.add(new DrawerItem(DRAWER_ITEM_Settings_agnet, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings_agnet), activity.getResources().getDrawable(R.drawable.ic_account_settings_variant_24dp)));
        settingsSubList.add(new DrawerItem(DRAWER_ITEM_Settings_permissions, DRAWER_ITEM_TYPE_Child, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings_permissions), activity.getResources().getDrawable(R.drawable.ic_tune_24dp)));

        items_List.add(new DrawerItem(DRAWER_ITEM_Settings, DRAWER_ITEM_TYPE_Head, true, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings), activity.getResources().getDrawable(R.drawable.ic_settings_black_24dp), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), settingsSubList));
        // This is another literal Hebrew title, so it also ignores the configured locale.
        items_List.add(new DrawerItem(DRAWER_ITEM_WISDOM_OF_THE_CROWD, DRAWER_ITEM_TYPE_Head, "חכמת ההמונים", activity.getResources().getDrawable(R.drawable.ic_account_group_black_24dp)));
        items_List.add(new DrawerItem(DRAWER_ITEM_About, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_About), activity.getResources().getDrawable(R.drawable.ic_info_outline_black_24dp)));
        // Exit is added last, so it appears at the bottom of the drawer.
        items_List.add(new DrawerItem(DRAWER_ITEM_Exit, DRAWER_ITEM_TYPE_Head, activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Exit), activity.getResources().getDrawable(R.drawable.ic_exit_to_app_black_24dp)));
        return items_List;
    }

    /**
     * Maps a numeric document type to a display name. Some branches use string resources from the
     * given context and others use literal Hebrew text. Unknown types return an empty string, not
     * null. For example, 16, which getDocumentType returns for spinner position 9, has no case
     * here and yields "".
     */
    public static String getDocumentTypeName(int documentType, Context context) {
        String docType;

        switch (documentType) {
            // -123 is a combined entry whose literal name joins three document kinds into one
            // label.
            case -123:
                docType = "חשבונית + זיכוי + חש' מס קבלה";
                break;
            case 1:
                docType = context.getString(R.string.document_html_doc_type_name_Invoices);
                break;
            case 2:
                // Type 2 reuses a receipts-screen string resource, not one of the document_html
                // names.
                docType = context.getString(R.string.receipts_activity_receipt_created);
                break;
            case 3:
                docType = context.getString(R.string.document_html_doc_type_name_A_R_Credit);
                break;
            case 4:
                docType = context.getString(R.string.document_html_doc_type_name_DeliveryNotes);
                break;
            case 5:
                docType = context.getString(R.string.document_html_doc_type_name_Returns);
                break;
            case 6:
                docType = context.getString(R.string.document_html_doc_type_name_Quotations);
                break;
            case 7:
                docType = context.getString(R.string.document_html_doc_type_name_Orders);
                break;
            case 8:
                // Type 8 uses this literal text. It is the same text that printPriceByDocType maps
                // to its index 7 flag.
                docType = "חשבון חיוב";
                break;
            // Types 13, 12 and 100 have only literal Hebrew names, so they are not localized
            // through resources.
            case 13:
                docType = "הזמנה מספק";
                break;
            case 12:
                docType = "חשבונית קליטה מפנקס";
                break;
            case 100:
                docType = "תעודת משלוח קליטה מפנקס";
                break;
            default:
                // An empty name is the signal for an unmapped type. Callers that show the result
                // see a blank label.
                docType = "";
                break;
        }

        return docType;
    }

    /**
     * Applies the saved theme to the activity. setTheme only affects views inflated after it runs,
     * so this has to happen before the activity sets its content view.
     */
    public static void setUserTheme(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHARED_PREFRENCES, Activity.MODE_PRIVATE);
        // Reads from the settings file with a default of 1. A user who never chose a theme still
        // gets AppTheme_SAP_colors applied explicitly.
        int themeNumber = sharedPreferences.getInt(USER_PREFRENCES_Prefered_theme_number, THEME_NUMBER_SAP_COLORS);

        // A stored number other than 1 to 4 matches no case, so setTheme is not called and the
        // manifest theme stays in effect.
        switch (themeNumber) {
            case THEME_NUMBER_SAP_COLORS:
                activity.setTheme(R.style.AppTheme_SAP_colors);
                break;
            case THEME_NUMBER_BLUE_YELLOW:
                activity.setTheme(R.style.AppTheme_Blue_Yellow_colors);
                break;
            case THEME_NUMBER_GREY_AMBER:
                activity.setTheme(R.style.AppTheme_Grey_Amber);
                break;
            case THEME_NUMBER_PINK:
                activity.setTheme(R.style.AppTheme_Pink_colors);
                break;
        }
    }

    // colors the screen identified by activityId according to the user's theme
    public static View setUiElements(Activity activity, View view, int activityId) {
        // Reads the same key and default as setUserTheme, so the view colours match the applied
        // style. The method returns the same view object it was given after recolouring some of
        // its children in place.
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHARED_PREFRENCES, Activity.MODE_PRIVATE);
        int themeNumber = sharedPreferences.getInt(USER_PREFRENCES_Prefered_theme_number, THEME_NUMBER_SAP_COLORS);

        // Each theme has its own method. A theme number outside 1 to 4 skips them all and returns
        // the view as it was passed in.
        switch (themeNumber) {
            case THEME_NUMBER_SAP_COLORS:
                view = setUiElements_SAP_COLORS(activity, view, activityId);
                break;
            case THEME_NUMBER_BLUE_YELLOW:
                view = setUiElements_BLUE_YELLOW_COLORS(activity, view, activityId);
                break;
            case THEME_NUMBER_GREY_AMBER:
                view = setUiElements_GREY_AMBER_COLORS(activity, view, activityId);
                break;
            case THEME_NUMBER_PINK:
                view = setUiElements_PINK_COLORS(activity, view, activityId);
                break;
        }
        return view;
    }

    /**
     * Recolours the views for the SAP theme. For ACTIVITY_ID_Sales, the view must contain menu1,
     * totals and sales_receipt_recycler_header, or the calls on the missing view throw a
     * NullPointerException. This is the only variant that also tints the login button.
     */
    public static View setUiElements_SAP_COLORS(Activity activity, View view, int activityId) {
        switch (activityId) {
            case ACTIVITY_ID_Sales:
                // All three lookups run before any colour is set. A missing id therefore fails
                // before anything changes on screen.
                FloatingActionMenu menu = (FloatingActionMenu) view.findViewById(R.id.menu1);
                LinearLayout totalsLayout = (LinearLayout) view.findViewById(R.id.totals);
                LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.sales_receipt_recycler_header);
                menu.setMenuButtonColorNormal(activity.getResources().getColor(R.color.accent_sap));
                menu.setMenuButtonColorPressed(activity.getResources().getColor(R.color.accent_pressed_sap));
                totalsLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));
                headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));
                break;
            case ACTIVITY_ID_Saved_Documents:
                ((LinearLayout) view.findViewById(R.id.sda_recycler_header_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));
                break;
            case ACTIVITY_ID_Login:
                ((LinearLayout) view.findViewById(R.id.login_linear_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_sap));
                ((FloatingActionButton) view.findViewById(R.id.login_button)).setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.primary_dark_sap)));
                break;
            case ACTIVITY_ID_Receipt_copy:
                ((LinearLayout) view.findViewById(R.id.rca_recycler_header_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));
                break;
        }
        return view;
    }

    /**
     * Same screens as the SAP variant, but the totals and header use the light primary colour. The
     * login screen only gets its background changed, not its button.
     */
    public static View setUiElements_BLUE_YELLOW_COLORS(Activity activity, View view, int activityId) {
        switch (activityId) {
            case ACTIVITY_ID_Sales:
                FloatingActionMenu menu = (FloatingActionMenu) view.findViewById(R.id.menu1);
                LinearLayout totalsLayout = (LinearLayout) view.findViewById(R.id.totals);
                LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.sales_receipt_recycler_header);
                menu.setMenuButtonColorNormal(activity.getResources().getColor(R.color.accent_blue_yellow));
                menu.setMenuButtonColorPressed(activity.getResources().getColor(R.color.accent_pressed_blue_yellow));
                totalsLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_blue_yellow));
                headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_blue_yellow));
                break;
            case ACTIVITY_ID_Saved_Documents:
                ((LinearLayout) view.findViewById(R.id.sda_recycler_header_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_light_blue_yellow));
                break;
            case ACTIVITY_ID_Login:
                ((LinearLayout) view.findViewById(R.id.login_linear_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_blue_yellow));
                break;
            case ACTIVITY_ID_Receipt_copy:
                ((LinearLayout) view.findViewById(R.id.rca_recycler_header_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_light_blue_yellow));
                break;
        }
        return view;
    }

    /**
     * This theme recolours less than the others. On the sales screen only the floating menu button
     * changes, so totals and sales_receipt_recycler_header need not exist. There is no
     * Receipt_copy case, and its colours come from the general palette (accent, primary and
     * blue_300), not theme-specific ones.
     */
    public static View setUiElements_GREY_AMBER_COLORS(Activity activity, View view, int activityId) {
        switch (activityId) {
            case ACTIVITY_ID_Sales:
                FloatingActionMenu menu = (FloatingActionMenu) view.findViewById(R.id.menu1);
                menu.setMenuButtonColorNormal(activity.getResources().getColor(R.color.accent));
                menu.setMenuButtonColorPressed(activity.getResources().getColor(R.color.accent_pressed));
                break;
            case ACTIVITY_ID_Saved_Documents:
                ((LinearLayout) view.findViewById(R.id.sda_recycler_header_layout)).setBackgroundColor(activity.getResources().getColor(R.color.blue_300));
                break;
            case ACTIVITY_ID_Login:
                ((LinearLayout) view.findViewById(R.id.login_linear_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary));
                break;
        }
        return view;
    }

    /**
     * This follows the same layout requirements and screen cases as the blue-yellow variant, with
     * pink colour resources.
     */
    public static View setUiElements_PINK_COLORS(Activity activity, View view, int activityId) {
        switch (activityId) {
            case ACTIVITY_ID_Sales:
                FloatingActionMenu menu = (FloatingActionMenu) view.findViewById(R.id.menu1);
                LinearLayout totalsLayout = (LinearLayout) view.findViewById(R.id.totals);
                LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.sales_receipt_recycler_header);
                menu.setMenuButtonColorNormal(activity.getResources().getColor(R.color.accent_pink));
                menu.setMenuButtonColorPressed(activity.getResources().getColor(R.color.accent_pressed_pink));
                totalsLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));
                headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));
                break;
            case ACTIVITY_ID_Saved_Documents:
                ((LinearLayout) view.findViewById(R.id.sda_recycler_header_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));
                break;
            case ACTIVITY_ID_Login:
                ((LinearLayout) view.findViewById(R.id.login_linear_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_pink));
                break;
            case ACTIVITY_ID_Receipt_copy:
                ((LinearLayout) view.findViewById(R.id.rca_recycler_header_layout)).setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));
                break;
        }
        return view;
    }

    /**
     * Switches the activity's resources to the given language code, for example "en". Only later
     * resource lookups see the change. Text already shown keeps its old language until the views
     * are inflated again.
     */
    public static void setLanguage(String language, Activity activity) {
        Locale locale = new Locale(language);
        Resources resources = activity.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // The locale is written directly into the configuration object that updateConfiguration
        // pushes back to the resources on the next line.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    // view modes of the items catalog that the user enabled in the settings
    public static ArrayList<ItemViewObject> getViewMode_List(Activity activity) {
        // Builds the catalog view modes offered to the user. Every flag defaults to true, so with
        // nothing saved all eight modes appear. The result is never empty, because the
        // list-as-grid mode is added unconditionally.
        ArrayList<ItemViewObject> viewModes = new ArrayList<>();
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SETTINGS_SHARED_PREFRENCES, Activity.MODE_PRIVATE);

        // List mode comes first when enabled. The list-as-grid entry on the next line is always
        // second or first, ahead of the remaining modes.
        if (sharedPreferences.getBoolean(USER_PREFRENCES_Prefered_display_List, true)) {
            viewModes.add(new ItemViewObject(LIST_WITH_PICTURE_NUMBER, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_List)));
        }
        // There is no preference check here. This mode cannot be hidden from the settings.
        viewModes.add(new ItemViewObject(LIST_AS_GRID_NUMBER, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_List_as_grid)));
        if (sharedPreferences.getBoolean(USER_PREFRENCES_Prefered_display_List_double_size, true)) {
            viewModes.add(new ItemViewObject(LIST_WITH_PICTURE_DOUBLE_SIZE_NUMBER, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_List_double_size)));
        }
        if (sharedPreferences.getBoolean(USER_PREFRENCES_Prefered_display_List_details, true)) {
            viewModes.add(new ItemViewObject(LIST_DETAILS_ONLY_NUMBER, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_List_details)));
        }
        if (sharedPreferences.getBoolean(USER_PREFRENCES_Prefered_display_Catalog, true)) {
            viewModes.add(new ItemViewObject(GRID_NUMBER, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_Catalog)));
        }
        if (sharedPreferences.getBoolean(USER_PREFRENCES_Prefered_display_Pictures_only, true)) {
            viewModes.add(new ItemViewObject(GRID_PICTURE_ONLY_NUMBER, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_Pictures_only)));
        }
        if (sharedPreferences.getBoolean(USER_PREFRENCES_Prefered_display_Customizable_catalog, true)) {
            viewModes.add(new ItemViewObject(CUSTOMIZABLE_CATALOG, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_Customizable_Catalog)));
        }
        if (sharedPreferences.getBoolean(USER_PREFRENCES_Prefered_display_Customizable_pictures, true)) {
            viewModes.add(new ItemViewObject(CUSTOMIZABLE_PICTURES, activity.getResources().getString(R.string.item_catalog_fragment_view_mode_name_Customizable_Pictures_only)));
        }
        return viewModes;
    }


    /**
     * Reports whether Double.valueOf accepts the text. Besides plain decimals it also accepts
     * exponents like "1e3", "NaN", "Infinity", a trailing "d" or "f", and surrounding whitespace.
     * Null and empty strings throw inside the try and return false.
     */
    public static boolean isDoubleNumber(String number) {
        try {
            Double.valueOf(number);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true only when there is an active network and it is already connected. A network
     * still connecting counts as offline.
     */
    public static boolean isDeviceOnline(Activity mActivity) {
        ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * This overload takes any Context, so services and other non-activity callers can use the same
     * check.
     */
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Testing for network connection from current network manager.
     *
     * @param mActivity - the activity who calling the check connection
     */
    public static boolean networkConnectionAvailable(Activity mActivity) {

        // Unlike the other checks, this one counts a network that is still connecting as
        // available.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean networkConnectionAvailable = netInfo != null && netInfo.isConnectedOrConnecting();


        // When no connection is available, an indefinite snackbar is shown on the root of the
        // window's decor view. It stays visible until the user taps its OK action, because
        // Snackbar dismisses itself after an action click.
        if (!networkConnectionAvailable) {
            // The action listener is empty on purpose. Its only role is to give the snackbar a
            // button whose click dismisses it.
            final Snackbar snackbar = Snackbar.make(mActivity.getWindow().getDecorView().getRootView(), mActivity.getResources().getString(R.string.login_alert_no_connection) + ", " + mActivity.getResources().getString(R.string.login_alert_no_internet_connection), Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            View snackView = snackbar.getView();
            // snackbar_text is the id of the message TextView inside the snackbar's layout.
            // Colouring it white keeps the message readable on the dark snackbar background.
            TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.setActionTextColor(Color.WHITE);

            snackbar.show();
        }

        return networkConnectionAvailable;
    }

    /**
     * Shows a modal, untitled spinner dialog using the static_progress_dialog layout. It must be
     * called on the UI thread, and the dialog stays up until dismissProgressBar runs.
     */
    public static void showProgressBar(Activity mActivity) {

        //Show Progress Bar
        pd = new Dialog(mActivity);
        // requestWindowFeature must come before setContentView. The platform rejects feature
        // requests made after content has been added.
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflating with a null parent means layout parameters on the layout's root are ignored.
        // The dialog window decides the size.
        View view = mActivity.getLayoutInflater().inflate(R.layout.static_progress_dialog, null);
        pd.setContentView(view);
        // The transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Touching outside the dialog does not close it. setCancelable is not called, so the back
        // key can still cancel it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    /**
     * The null check covers a call made before any dialog was shown. The reference itself is kept
     * after dismissing.
     */
    public static void dismissProgressBar() {
        if (pd != null) {
            pd.dismiss();
        }
    }


    /**
     * Testing for network connection.
     * this method test for internet connection
     *
     * @param mActivity - the activity who calling the check connection
     */
    public static boolean has_connection(Activity mActivity) {

        // Performs the same check as isDeviceOnline: an active network that is already connected,
        // not merely connecting.
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ((ni != null) && (ni.isConnected()));
    }

    /**
     * Hides the soft keyboard for the activity's window. It falls back to a new view when nothing
     * has focus, as the comments below explain.
     */
    public static void closeKeyboard(Activity mActivity) {
        InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Find the currently focused view, so we can grab the correct window token from it.
        View view = mActivity.getCurrentFocus();
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(mActivity);
        }
        if (manager != null) {
            // Passing 0 as the flags hides the keyboard with no extra hide conditions.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Returns true when startDate is strictly earlier than endDate. Both dates are in dd/MM/yyyy
     * form. The same date on both sides returns false, as does an end date before the start.
     */
    public static boolean compareBetweenTwoDates(String startDate, String endDate) {


        try {

            // The pattern is parsed with the default locale and, since setLenient is not called,
            // leniently. An out-of-range day or month rolls over into the next month or year
            // instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            Date strDate = sdf.parse(startDate);
            Date edDate = sdf.parse(endDate);

            if (strDate.before(edDate)) {
                return true;

            }
        } catch (ParseException e) {
            // An unparseable string returns true, the same answer as a valid range, so callers
            // cannot tell bad input from a correct ordering.
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Decides whether prices are printed for a document, given its display name. docType must not
     * be null, because trim is called on it. Each known name reads one boolean from
     * PRINTER_SETTINGS, which defaults to true when never saved. A name that matches no case
     * returns false.
     */
    public static boolean printPriceByDocType(Context context, String docType) {

        boolean shouldPrint;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PRINTER_SETTINGS, Activity.MODE_PRIVATE);

        // Index i holds the flag for the type that getDocumentType returns for spinner position i.
        // For example, index 1 reads "price_doc_type_7", and getDocumentType(1) is 7. Index 8 does
        // not follow this pattern; it reads a separate "price_doc_type_999" key.
        boolean[] pricePreferenses = new boolean[9];
        pricePreferenses[0] = sharedPreferences.getBoolean("price_doc_type_6", true);
        pricePreferenses[1] = sharedPreferences.getBoolean("price_doc_type_7", true);
        pricePreferenses[2] = sharedPreferences.getBoolean("price_doc_type_4", true);
        pricePreferenses[3] = sharedPreferences.getBoolean("price_doc_type_1", true);
        pricePreferenses[4] = sharedPreferences.getBoolean("price_doc_type_5", true);
        pricePreferenses[5] = sharedPreferences.getBoolean("price_doc_type_3", true);
        pricePreferenses[6] = sharedPreferences.getBoolean("price_doc_type_2", true);
        pricePreferenses[7] = sharedPreferences.getBoolean("price_doc_type_8", true);
        // Key 999 is read only for the first case below, the name that no other helper in this
        // class produces.
        pricePreferenses[8] = sharedPreferences.getBoolean("price_doc_type_999", true);


        // Matching is exact after trimming. For example, a value equal to
        // SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Orders with surrounding spaces selects index 1, so
        // the result is the "price_doc_type_7" flag.
        switch (docType.trim()) {
            case "ת.משלוח בין מחסנים":
                shouldPrint = pricePreferenses[8];
                break;
            case "חשבון חיוב":
                shouldPrint = pricePreferenses[7];
                break;
            case "חשבונית מס קבלה":
                shouldPrint = pricePreferenses[6];
                break;
            case "חשבונית מס זיכוי":
                shouldPrint = pricePreferenses[5];
                break;
            case "תעודת החזרה":
                shouldPrint = pricePreferenses[4];
                break;
            case "חשבונית מס":
                shouldPrint = pricePreferenses[3];
                break;
            case "תעודת משלוח":
                shouldPrint = pricePreferenses[2];
                break;
            case "הזמנה":
                shouldPrint = pricePreferenses[1];
                break;
            case "הצעת מחיר":
                shouldPrint = pricePreferenses[0];
                break;
            // An unmatched name yields false, which is the opposite of an unset flag for a known
            // name.
            default:
                shouldPrint = false;
                break;
        }

        return shouldPrint;
    }

    /**
     * Converts a document-type spinner position into the numeric type used by getDocumentTypeName
     * and the price_doc_type_N keys. The mapping is 0→6, 1→7, 2→4, 3→1, 4→5, 5→3, 6→2, 7→8, 8→13
     * and 9→16.
     */
    public static int getDocumentType(int position) {
        // Any position outside 0 to 9, including -1, returns 0. getDocumentTypeName has no case
        // for 0, so that position shows an empty name.
        int type = 0;
        switch (position) {
            case 0:
                type = 6;
                break;
            case 1:
                type = 7;
                break;
            case 2:
                type = 4;
                break;
            case 3:
                type = 1;
                break;
            case 4:
                type = 5;
                break;
            case 5:
                type = 3;
                break;
            case 6:
                type = 2;
                break;
            case 7:
                type = 8;
                break;
            case 8:
                // Positions 8 and 9 have no matching index in the price flag array of
                // printPriceByDocType, which only covers positions 0 to 7 plus its separate 999
                // key.
                type = 13;
                break;
            case 9:
                type = 16;
                break;
        }

        return type;

    }


}
