/*
 * Defines the schema of the app's main SQLite database and migrates older copies of it.
 * SQLiteOpenHelper calls onCreate when the database file is first created, and onUpgrade when the
 * stored version is lower than the version passed to the constructor. Every table is created with
 * CREATE TABLE IF NOT EXISTS. This lets onUpgrade call onCreate after its own changes to add any
 * tables an older database lacks, without touching existing ones. Columns reach existing tables
 * only through the ALTER TABLE statements in onUpgrade.
 */
package quatevo.easy_sale.co.il.quatevo_lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_QuateVo_Helper extends SQLiteOpenHelper
{

    /**
     * The version given here is the one SQLiteOpenHelper compares with the stored version; raising
     * it past 37 runs no onUpgrade branch unless a new one is added.
     */
    public DB_QuateVo_Helper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, databaseName, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // All statements share one try, so if one CREATE fails, the tables after it in this method
        // are not created. The exception is caught here rather than passed back to
        // SQLiteOpenHelper.
        try
        {

            // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so it is filled in automatically
            // when an insert leaves it out. Prices, quantities and totals are stored as TEXT, so
            // SQL compares and sorts them as text unless a query casts them; for example "10"
            // sorts before "9".
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  Items(" +
                    "_id INTEGER PRIMARY KEY," +
                    "itemCode TEXT," +
                    "itemName TEXT," +
                    "itemBarCode TEXT," +
                    "itemPartNumber TEXT," +
                    "itemGroupId TEXT," +
                    "itemImageLink TEXT," +
                    "itemStoreNumber TEXT," +
                    "taxCode TEXT," +
                    "lineTotal TEXT," +
                    "itemPrice TEXT," +
                    "quantity TEXT," +
                    "PriceListCode TEXT," +
                    "attachmentEntry TEXT," +
                    "costNis TEXT," +
                    "description TEXT," +
                    "location TEXT," +
                    "sale_mtc TEXT," +
                    "currency TEXT," +
                    "exempt_vat TEXT " +
                    ")");

            // Cards and Items both carry exempt_vat; onUpgrade adds it to existing Items tables at
            // version 33 and to existing Cards tables at version 36.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  Cards(" +
                    "_id INTEGER PRIMARY KEY," +
                    "card_name TEXT," +
                    "card_first_name TEXT," +
                    "card_code TEXT," +
                    "card_type TEXT," +
                    "company_id TEXT," +
                    "agent_id TEXT," +
                    "email TEXT," +
                    "price_list_num TEXT," +
                    "discount_percent TEXT," +
                    "address TEXT," +
                    "city TEXT," +
                    "zip_code TEXT," +
                    "phone_1 TEXT," +
                    "phone_2 TEXT," +
                    "fax TEXT," +
                    "notes TEXT," +
                    "paying_customer_id TEXT," +
                    "vat_number TEXT," +
                    "exempt_vat TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  CurrentDocument(" +
                    "_id INTEGER PRIMARY KEY," +
                    "item_code TEXT," +
                    "item_name TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  WarehouseList(" +
                    "_id INTEGER PRIMARY KEY," +
                    "whsCode TEXT," +
                    "whs_Name TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  Currency(" +
                    "_id INTEGER PRIMARY KEY," +
                    "ExchangeRate TEXT," +
                    "ISOCurrCod TEXT," +
                    "Date TEXT," +
                    "LocalCurrency TEXT," +
                    "Rate TEXT," +
                    "SystemCurrency TEXT," +
                    "UpdateCurrent TEXT," +
                    "ErrorCode TEXT," +
                    "ErrorMessage TEXT," +
                    "TimeMili TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  PriceListList(" +
                    "_id INTEGER PRIMARY KEY," +
                    "PriceListCode TEXT," +
                    "PriceListName TEXT " +
                    ")");

            // original_price_nis, discount_percent and quantity also reach existing PriceList
            // tables through the version 33 step of onUpgrade.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  PriceList(" +
                    "_id INTEGER PRIMARY KEY," +
                    "PriceListCode TEXT," +
                    "itemPrice TEXT," +
                    "itemCode TEXT," +
                    "currency TEXT," +
                    "price_mtc TEXT," +
                    "original_price_nis TEXT," +
                    "discount_percent TEXT," +
                    "quantity TEXT " +
                    ")");

            // Unlike most tables, extraDays and extraMonth are declared INTEGER, so values stored
            // here compare and sort as numbers.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  CreditLimit(" +
                    "_id INTEGER PRIMARY KEY," +
                    "extraDays INTEGER," +
                    "extraMonth INTEGER," +
                    "payDuMonth TEXT," +
                    "paymentTermsGroupName TEXT," +
                    "paymentTermsGroupNum TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  ItemGroups(" +
                    "_id INTEGER PRIMARY KEY," +
                    "item_group_id INTEGER," +
                    "item_group_name TEXT " +
                    ")");

            // onUpgrade drops and recreates this table at version 24, so rows stored in it before
            // that step are lost.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  ItemHistory(" +
                    "_id INTEGER PRIMARY KEY," +
                    "customer_id TEXT," +
                    "document_type TEXT," +
                    "document_number TEXT," +
                    "document_date TEXT," +
                    "item_id TEXT," +
                    "quantity TEXT," +
                    "price_nis TEXT," +
                    "bruto_price_nis TEXT," +
                    "discount_percent TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  last_img_list(" +
                    "_id INTEGER PRIMARY KEY," +
                    "item_code TEXT," +
                    "image_name TEXT," +
                    "file_length TEXT," +
                    "create_date TEXT," +
                    "extention TEXT " +
                    ")");


            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  iCredit_log(" +
                    "_id INTEGER PRIMARY KEY," +
                    "transaction_date TEXT," +
                    "transaction_time TEXT," +
                    "transaction_type TEXT," +
                    "total_amount TEXT," +
                    "number_of_payment TEXT," +
                    "first_payment TEXT," +
                    "last_4_digits TEXT," +
                    "card_expiration TEXT," +
                    "cvv TEXT," +
                    "customer_id TEXT," +
                    "branch_number TEXT," +
                    "is_success TEXT," +
                    "sent_json TEXT " +
                    ")");


            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  last_cnt(" +
                    "_id INTEGER PRIMARY KEY," +
                    "card_code TEXT," +
                    "email TEXT," +
                    "email_bc TEXT," +
                    "email_bcc TEXT " +
                    ")");


            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  agents(" +
                    "_id INTEGER PRIMARY KEY," +
                    "agent_name TEXT," +
                    "agent_code TEXT " +
                    ")");


            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  images(" +
                    "_id INTEGER PRIMARY KEY," +
                    "item_code TEXT," +
                    "image_link TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  times(" +
                    "_id INTEGER PRIMARY KEY," +
                    "agentName TEXT," +
                    "time TEXT," +
                    "date TEXT," +
                    "status TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  logs(" +
                    "_id INTEGER PRIMARY KEY," +
                    "data TEXT," +
                    "time TEXT," +
                    "date TEXT," +
                    "url TEXT " +
                    ")");


            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  document_type_list(" +
                    "_id INTEGER PRIMARY KEY," +
                    "document_type TEXT," +
                    "document_name TEXT," +
                    "document_english_name TEXT," +
                    "is_invoice_receipt TEXT," +
                    "is_accounting TEXT," +
                    "price_include_vat TEXT " +
                    ")");


            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  currencyList(" +
                    "_id INTEGER PRIMARY KEY," +
                    "currency_id TEXT," +
                    "currency_name TEXT," +
                    "iso_code TEXT," +
                    "exchange_rate TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  customerTypeList(" +
                    "_id INTEGER PRIMARY KEY," +
                    "customer_type TEXT," +
                    "customer_type_name TEXT " +
                    ")");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  ContactPerson(" +
                    "_id INTEGER PRIMARY KEY," +
                    "ContactCode INTEGER," +
                    "card_code TEXT," +
                    "cardName TEXT," +
                    "Name TEXT," +
                    "Position TEXT," +
                    "Tel1 TEXT," +
                    "Tel2 TEXT," +
                    "Cellolar TEXT," +
                    "E_mail TEXT," +
                    "Fax TEXT," +
                    "Address TEXT," +
                    "Notes1 TEXT," +
                    "Notes2 TEXT," +
                    "CreateDate TEXT," +
                    "UpdateDate TEXT " +
                    ")");
        }
        catch (SQLiteException e)
        {
            // Only reads the message; the exception is neither logged nor rethrown, so the caller
            // of onCreate sees no error.
            e.getMessage();
        }
    }

    /**
     * Each branch runs when the upgrade passes its version, so an install that skips versions
     * still gets every intermediate step in order. Columns
     * added to the CREATE statements reach only fresh installs or the branch that adds them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        try
        {
            // Each condition tests oldVersion < N && newVersion >= N. For an upgrade from 21 to
            // 33, the branches for 22, 23, 24 and 33 run in that order, and those for 20, 36 and
            // 37 do not.
            if (oldVersion < 20 && newVersion >= 20)
            {
                // This ALTER and the one at version 22 have no inner try. If either throws, for
                // example because the column already exists, control goes to the outer catch and
                // none of the later branches run.
                sqLiteDatabase.execSQL("ALTER TABLE Items ADD COLUMN description TEXT DEFAULT ''");
                onCreate(sqLiteDatabase);
            }
            if (oldVersion < 21 && newVersion >= 21)
            {
                // Makes no column change; this step only creates tables that are missing.
                onCreate(sqLiteDatabase);
            }
            if (oldVersion < 22 && newVersion >= 22)
            {
                sqLiteDatabase.execSQL("ALTER TABLE Items ADD COLUMN location TEXT DEFAULT ''");
                onCreate(sqLiteDatabase);
            }
            if (oldVersion < 23 && newVersion >= 23)
            {
                onCreate(sqLiteDatabase);
            }
            if (oldVersion < 24 && newVersion >= 24)
            {
                try
                {
                    // DROP TABLE without IF EXISTS throws when ItemHistory is absent, which skips
                    // the onCreate call below. A later branch's onCreate recreates the table when
                    // the upgrade goes past 24.
                    sqLiteDatabase.execSQL("DROP TABLE ItemHistory");
                    // Recreates ItemHistory empty with the current column list, which is how this
                    // table gets its columns rather than by ALTER.
                    onCreate(sqLiteDatabase);
                }
                catch (SQLiteException e)
                {
                    e.getCause();
                }
            }

            if (oldVersion < 33 && newVersion >= 33)
            {
                try
                {
                    // The three PriceList ALTERs share one try, so if the first fails, for
                    // instance because the column already exists, the other two are skipped. The
                    // Items ALTER below has its own try and still runs.
                    sqLiteDatabase.execSQL("ALTER TABLE PriceList ADD COLUMN original_price_nis TEXT DEFAULT ''");
                    sqLiteDatabase.execSQL("ALTER TABLE PriceList ADD COLUMN discount_percent TEXT DEFAULT ''");
                    sqLiteDatabase.execSQL("ALTER TABLE PriceList ADD COLUMN quantity TEXT DEFAULT ''");
                }
                catch (SQLiteException e)
                {
                    e.getCause();
                }

                try
                {
                    sqLiteDatabase.execSQL("ALTER TABLE Items ADD COLUMN exempt_vat TEXT DEFAULT ''");
                }
                catch (SQLiteException e)
                {
                    e.getCause();
                }

                try
                {
                    // Kept in its own try so that a failed ALTER above does not stop missing
                    // tables from being created.
                    onCreate(sqLiteDatabase);
                }
                catch (SQLiteException e)
                {
                    e.getCause();
                }
            }
            if (oldVersion < 36 && newVersion >= 36)
            {
                try
                {
                    // If card_first_name already exists, this ALTER throws and the onCreate call
                    // in the same try is skipped. The next block runs onCreate anyway.
                    sqLiteDatabase.execSQL("ALTER TABLE Cards ADD COLUMN card_first_name TEXT DEFAULT ''");
                    onCreate(sqLiteDatabase);
                }
                catch (SQLiteException e)
                {
                    e.getCause();
                }
            }

            // Same condition as the block above, so both run together, this one second. exempt_vat
            // is added in its own try, so a failure adding card_first_name does not prevent it.
            if (oldVersion < 36 && newVersion >= 36)
            {

                try
                {
                    sqLiteDatabase.execSQL("ALTER TABLE Cards ADD COLUMN exempt_vat TEXT DEFAULT ''");
                }
                catch (SQLiteException e)
                {
                    e.getCause();
                }

                try
                {
                    onCreate(sqLiteDatabase);
                }
                catch (SQLiteException e)
                {
                    e.getCause();
                }
            }
            if (oldVersion < 37 && newVersion >= 37)
            {
                // Version 37 makes no column change; it only creates tables that an older database
                // lacks.
                onCreate(sqLiteDatabase);
            }
        } catch (Exception e)
        {
            // Catches failures from the unguarded steps. Everything after the failing step is
            // skipped, and the method returns normally, so SQLiteOpenHelper still records the new
            // version.
            e.printStackTrace();
        }

    }

}
