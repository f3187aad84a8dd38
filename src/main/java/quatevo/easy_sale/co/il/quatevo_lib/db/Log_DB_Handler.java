/*
 * Stores diagnostic log rows in a separate SQLite file, SAPremum_Log.db, in one Log table of time
 * stamp, message and device id. The inner Log_DB_Helper creates that table. Each public method
 * gets a database from it and runs one query, insert or delete on Log, and most of them close the
 * database in a finally block. deleteAllButLastHundred trims the table after inserts.
 */
package quatevo.easy_sale.co.il.quatevo_lib.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import quatevo.easy_sale.co.il.quatevo_lib.objects.LogObject;
import quatevo.easy_sale.co.il.quatevo_lib.objects.LogObjectList;

public class Log_DB_Handler
{

    private final static String TAG = "Log_Db_Handler";

    private Log_DB_Helper helper;

    private Activity activity;

    public Log_DB_Handler(Activity activity)
    {
        this.activity = activity;
        // Version is fixed at 1, so Log_DB_Helper.onUpgrade is not called until this number is
        // raised.
        this.helper = new Log_DB_Helper(this.activity, "SAPremum_Log.db", null, 1);
    }


    public int getCountRows()
    {

        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        int count = 0;

        try
        {
            // Reads every row just to count them; the method returns 0 when the table is empty or
            // the query throws.
            Cursor cursor = sqLiteDatabase.query("Log", null, null, null, null, null, null);
            count = cursor.getCount();
            cursor.close();

        } catch (SQLiteException e)
        {
            // on failure the count stays 0
        } finally
        {

            if (sqLiteDatabase.isOpen())
            {
                sqLiteDatabase.close();
            }
        }

        return count;
    }


    public boolean insertSingleLogRow(Context context, String message)
    {

        try
        {
            // Any exception outside the SQLite insert, such as from building this object or
            // opening the database, reaches the outer catch and also yields false.
            LogObject logObject = new LogObject(context, message);

            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            try
            {
                // insertOrThrow raises SQLiteException instead of returning -1, so the inner catch
                // returns false; the finally still closes the database first.
                sqLiteDatabase.insertOrThrow("Log", null, logObject.getContentValues());
            } catch (SQLiteException e)
            {
                Log.d(TAG, "Exeption=" + e.getMessage());
                return false;
            } finally
            {
                if (sqLiteDatabase.isOpen())
                {
                    sqLiteDatabase.close();
                }
            }

            return true;

        } catch (Exception e)
        {
            return false;
        }

    }


    public void deleteLogRow(int logID)
    {

        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            // Deletes by primary key; an id with no row deletes nothing and raises no error.
            db.delete("Log", "_id" + "=?", new String[]{Integer.toString(logID)});
        } catch (SQLiteException e)
        {
            Log.d(TAG, "Exeption=" + e.getMessage());
        } finally
        {
            if (db.isOpen())
            {
                db.close();
            }
        }
    }


    public void deleteLogTable()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            db.delete("Log", null, null);
        } catch (SQLiteException e)
        {
            Log.e(TAG, "Exeption=" + e.getMessage());
        } finally
        {
            if (db.isOpen())
            {
                db.close();
            }
        }
    }

    public LogObjectList getAllLogs()
    {
        LogObjectList logObjectList = new LogObjectList();
        // One object is filled per row, added, then replaced by a fresh one so each list entry is
        // distinct. _id is not read, and with no ORDER BY the row order is whatever SQLite
        // returns.
        LogObject logObject = new LogObject();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("Log", null, null, null, null, null, null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        // getColumnIndex returns -1 for a missing column, which makes getString
                        // throw; the catch below then leaves the rows read so far in the list.
                        logObject.setTime_stamp(cursor.getString(cursor.getColumnIndex("time_stamp")));
                        logObject.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                        logObject.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));


                        logObjectList.getLogObjectArrayList().add(logObject);
                        logObject = new LogObject();
                    }
                    while (cursor.moveToNext());
                }

            } catch (SQLiteException e)
            {
                Log.d(TAG, "Exeption=" + e.getMessage());
            } catch (Exception e)
            {
                Log.d(TAG, "Exeption=" + e.getMessage());
            }

        }

        return logObjectList;
    }

    public int getLogCount()
    {
        SQLiteDatabase db = helper.getReadableDatabase();
        // The query runs outside the try, so a failure there reaches the caller; only errors from
        // getCount fall through to the final 0.
        Cursor cursor = db.query("Log", null, null, null, null, null, null);

        try
        {
            return cursor.getCount();
        } catch (SQLiteException e)
        {
            Log.d(TAG, "Exeption=" + e.getMessage());
        } catch (Exception e)
        {
            Log.d(TAG, "Exeption=" + e.getMessage());
        } finally
        {
            cursor.close();
        }

        return 0;
    }


    public void deleteAllButLastHundred()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            // _id aliases the rowid, and SQLite normally gives a new row a larger id than any
            // existing one. Keeping the 100 highest ids therefore keeps the 100 most recent
            // inserts, and with 100 rows or fewer nothing is deleted.
            db.execSQL("delete from Log where _id not in ( select _id from Log order by _id desc  limit 100 )");
        } catch (SQLiteException e)
        {
            Log.e(TAG, "Exeption=" + e.getMessage());
        } finally
        {
            if (db.isOpen())
            {
                db.close();
            }
        }

    }

    public class Log_DB_Helper extends SQLiteOpenHelper
    {

        public Log_DB_Helper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, dbName, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            try
            {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS  Log(" +
                        "_id INTEGER PRIMARY KEY," +
                        "time_stamp TEXT," +
                        "message TEXT," +
                        "device_id TEXT " +
                        ")");

            } catch (SQLiteException e)
            {
                e.getMessage();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {

        }
    }
}
