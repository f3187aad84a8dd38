/*
 * Defines the app's local SQLite schema through SQLiteOpenHelper. onCreate builds six tables:
 * current document lines, saved documents, users, two location tables and salesperson passwords.
 * Every column except _id is TEXT. onUpgrade moves older schemas forward in steps, each guarded by
 * the old/new version pair, so an install that skips several versions runs every step in between
 * in ascending order. Each CREATE uses IF NOT EXISTS, so the upgrade steps can call onCreate again
 * to add missing tables without disturbing existing ones.
 */
package il.co.dalvinor.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DB_Helper extends SQLiteOpenHelper {


    /**
     * The name and version passed here decide which database file is used and whether onCreate or
     * onUpgrade runs when a database is first requested.
     */
    public DB_Helper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All six CREATE statements share one try, so a SQLiteException from one statement skips
        // the statements after it and is not rethrown.
        try {
            // AUTOINCREMENT keeps row ids from being reused after deletes. Prices, quantities and
            // totals are all stored as TEXT, so callers convert numbers themselves. currency_id,
            // sale_mtc and exempt_vat here match the columns onUpgrade adds by ALTER for older
            // installs.
            db.execSQL("CREATE TABLE IF NOT EXISTS  current_document(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "lineNum" + " TEXT," +
                    "item_code" + " TEXT," +
                    "item_name" + " TEXT," +
                    "bar_code" + " TEXT," +
                    "catalog" + " TEXT," +
                    "currency" + " TEXT," +
                    "item_cost" + " TEXT," +
                    "item_price_bruto" + " TEXT," +
                    "item_price_neto" + " TEXT," +
                    "item_quantity" + " TEXT," +
                    "item_discount" + " TEXT," +
                    "item_line_total" + " TEXT," +
                    "group_id" + " TEXT," +
                    "item_image" + " TEXT," +
                    "price_list_id" + " TEXT," +
                    "close_doc_type" + " TEXT," +
                    "close_doc_num" + " TEXT," +
                    "close_doc_line" + " TEXT," +
                    "currency_id" + " TEXT," +
                    "sale_mtc" + " TEXT," +
                    "exempt_vat" + " TEXT )");

            // doc_color here matches the column added by the version 23 step.
            db.execSQL("CREATE TABLE IF NOT EXISTS  saved_documents(_id INTEGER PRIMARY KEY," +
                    "data_array" + " TEXT," +
                    "doc_color" + " TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS  users(_id INTEGER PRIMARY KEY," +
                    "Department" + " TEXT," +
                    "EmployeeID" + " TEXT," +
                    "EmployeeNumber" + " TEXT," +
                    "firstName" + " TEXT," +
                    "jobTitle" + " TEXT," +
                    "lastName" + " TEXT," +
                    "password" + " TEXT," +
                    "currentlyActive" + " TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS  sapgeolocation(_id INTEGER PRIMARY KEY," +
                    "latitude" + " TEXT," +
                    "longitude" + " TEXT," +
                    "name" + " TEXT," +
                    "card_code" + " TEXT," +
                    "address_type" + " TEXT," +
                    "street" + " TEXT," +
                    "street_no" + " TEXT," +
                    "zip_code" + " TEXT," +
                    "city" + " TEXT," +
                    "country" + " TEXT," +
                    "complexAddress" + " TEXT," +
                    "location_type" + " TEXT," +
                    "image" + " TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS  sales_man_password(_id INTEGER PRIMARY KEY," +
                    "slpCode" + " TEXT," +
                    "slpName" + " TEXT," +
                    "Locked" + " TEXT," +
                    "activeUser" + " TEXT," +
                    "password" + " TEXT )");

            db.execSQL("CREATE TABLE IF NOT EXISTS  rivhit_location(_id INTEGER PRIMARY KEY," +
                    "customer_id" + " TEXT," +
                    "customer_name" + " TEXT," +
                    "address" + " TEXT," +
                    "lat" + " TEXT," +
                    "lon" + " TEXT )");


        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any install below 18 moving to 18 or later gets the currency column. For example, going
        // from 17 straight to 24 runs this step and every later step in turn.
        if (oldVersion < 18 && newVersion >= 18) {
            db.execSQL("ALTER TABLE current_document ADD COLUMN currency TEXT DEFAULT ''");
        }
        // Versions 19 and 20 each drop current_document and rebuild it through onCreate, so any
        // document lines in progress are lost. The rebuilt table already has currency and the
        // later columns.
        if (oldVersion < 19 && newVersion >= 19) {
            db.execSQL("DROP TABLE current_document");
            onCreate(db);
        }
        if (oldVersion < 20 && newVersion >= 20) {
            db.execSQL("DROP TABLE current_document");
            onCreate(db);
        }
        // Only reruns onCreate, which creates whichever of the six tables is still missing.
        if (oldVersion < 21 && newVersion >= 21) {
            onCreate(db);
        }
        // If the 19 or 20 step just rebuilt the table, currency_id already exists and the first
        // ALTER throws. The catch lets the upgrade continue, and the second ALTER is skipped, but
        // that column is already present too.
        if (oldVersion < 22 && newVersion >= 22) {
            try {
                db.execSQL("ALTER TABLE current_document ADD COLUMN " + "currency_id" + " TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE current_document ADD COLUMN " + "sale_mtc" + " TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same pattern as above: the ALTER fails without stopping the upgrade when saved_documents
        // already has the column.
        if (oldVersion < 23 && newVersion >= 23) {
            try {
                db.execSQL("ALTER TABLE saved_documents ADD COLUMN " + "doc_color" + " TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new column has to be added both in onCreate and in a new guarded step like this one;
        // otherwise existing installs would not get it.
        if (oldVersion < 24 && newVersion >= 24) {
            try {
                db.execSQL("ALTER TABLE current_document ADD COLUMN " + "exempt_vat" + " TEXT DEFAULT ''");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            try {
                onCreate(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
