/*
 * Wraps the app's local SQLite database, opened through DB_Helper, with read, insert, update and
 * delete operations for several tables: current document lines, saved documents, geolocation rows,
 * sales-man records and location addresses. Most methods get their own database handle from the
 * shared helper, run one statement or query, and close the handle and cursor in a finally block,
 * so callers need no open or close sequence. Most failures are caught as SQLiteException and
 * logged, and the method then returns a default such as 0, false, -1, an empty list or an empty
 * JSON array. Rows are mapped into LastDocument, BPCard and LocationAddress objects, and saved
 * documents are returned as JSON.
 */
package il.co.dalvinor.db;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ErrorDetails;

import il.co.dalvinor.objects.LastDocument;
import il.co.dalvinor.ux.geographics.LocationAddress;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance owns one DB_Helper. Both constructors pass the same file name and schema version,
 * so either constructor reaches the same database.
 */
public class DB_Handler{
	
	private DB_Helper dbhelper;
	private static final String TAG = "AppDbHandler";
	/**
	 * Only the Activity constructor sets this field, so it stays null under the Context
	 * constructor. insertSavedDocumentRow uses it for toasts and insertLocationAddresses uses it
	 * for shared preferences, so callers of those methods need the Activity constructor.
	 */
	private Activity activity;

	public DB_Handler(Activity activity) {
		dbhelper = new DB_Helper(activity,
				"last_document.db", null,
				24);
		this.activity=activity;
	}
	
	public DB_Handler(Context context) {
		dbhelper = new DB_Helper(context,
				"last_document.db", null,
				24);
	}
	
	/**
	 * delete every record in all the tables in DB
	 * @return ErrorDetails
	 */
	public ErrorDetails killDataBase() {
		// The result starts as success with code 0 and is overwritten with code 501 and the
		// exception message if a query or delete raises SQLiteException.
		ErrorDetails details = new ErrorDetails();
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		
		details.setErrorCode(0);
		details.setMassage("DB_Handler: DB deleted successfully");
		
		// All table names are read from sqlite_master into a list before any delete runs, so the
		// cursor is fully consumed first. Only rows are removed, and the tables themselves remain.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		
		ArrayList<String> tables = new ArrayList<String>();
		
		try {
			while (c.moveToNext()) {
				tables.add(c.getString(0));
			}
			
			for(String table : tables){
				db.execSQL("delete from " + table);
			}
			
		} catch (SQLiteException e) {
			Log.d(TAG,"Exeption=" + e.getMessage());
			details.setErrorCode(501);
			details.setMassage(e.getMessage());
		}
		return details;
		
	}
	
	public ArrayList<LastDocument> getLastDocumentItems(){
		ArrayList<LastDocument> itemsArray = new ArrayList<LastDocument>();

		SQLiteDatabase db = dbhelper.getReadableDatabase();

		// Rows are ordered by lineNum ascending, so the returned list follows the document's line
		// order.
		Cursor cursor = db.query("current_document",
				null, null, null, null, null,
				"lineNum" + " ASC");

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						LastDocument item = new LastDocument();
						item.setDb_id(cursor.getInt(cursor
								.getColumnIndex("_id")));
						// lineNum and price_list_id are read as text and parsed with
						// Integer.valueOf. A null or non-numeric value raises
						// NumberFormatException, which is not an SQLiteException and so is not
						// caught here.
						item.setLineNum(Integer.valueOf(cursor.getString(cursor.getColumnIndex("lineNum"))));                            
						item.setItemCode(cursor.getString(cursor.getColumnIndex("item_code")));                            
						item.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));                            
						item.setItemBarCode(cursor.getString(cursor.getColumnIndex("bar_code")));                            
						item.setItemCatalog(cursor.getString(cursor.getColumnIndex("catalog")));                            
						item.setCurrency(cursor.getString(cursor.getColumnIndex("currency")));                            
						item.setItemCost(cursor.getString(cursor.getColumnIndex("item_cost")));                            
						item.setItemPriceBruto(cursor.getDouble(cursor.getColumnIndex("item_price_bruto")));                            
						item.setItemPriceNeto(cursor.getDouble(cursor.getColumnIndex("item_price_neto")));                            
						item.setQuantity(cursor.getDouble(cursor.getColumnIndex("item_quantity")));                            
						item.setItemDiscount(cursor.getDouble(cursor.getColumnIndex("item_discount")));                            
						item.setLineTotal(cursor.getDouble(cursor.getColumnIndex("item_line_total")));                            
						item.setItemGroupId(cursor.getString(cursor.getColumnIndex("group_id")));                            
						item.setItemImageLink(cursor.getString(cursor.getColumnIndex("item_image")));
						// For example, a stored price_list_id of "3" becomes the integer 3 on the
						// item.
						item.setPriceListCode(Integer.valueOf(cursor.getString(cursor.getColumnIndex("price_list_id"))));
						item.setClosedDocumentType(cursor.getString(cursor.getColumnIndex("close_doc_type")));                            
						item.setClosedDocumentNum(cursor.getString(cursor.getColumnIndex("close_doc_num")));                            
						item.setClosedDocumentLine(cursor.getString(cursor.getColumnIndex("close_doc_line")));
						item.setCurrency_id(cursor.getInt(cursor.getColumnIndex("currency_id")));
						item.setSale_mtc(cursor.getDouble(cursor.getColumnIndex("sale_mtc")));
						// exempt_vat is stored as an integer. Any value above zero maps to true,
						// and zero or a negative value maps to false.
						item.setExempt_vat(cursor.getInt(cursor.getColumnIndex("exempt_vat"))>0);
						itemsArray.add(item);
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			// The finally block closes the cursor and the database even when mapping a row throws,
			// and only the rows mapped before the failure are returned.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return itemsArray;
	}
	
	public long insertItemRow(LastDocument item) {

		SQLiteDatabase db = null;
		long id = 0;

		try {
			db = dbhelper.getWritableDatabase();
			// Returns the new row id from insertOrThrow. If the insert raises SQLiteException, id
			// keeps its initial 0.
			id = db.insertOrThrow("current_document", null,
					item.getContentValues());

		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}

		return id;
	}
	
	public boolean deleteItemRow(long db_id) {
		SQLiteDatabase db = null;
		boolean deleteSuccessful = false;

		try {
			db = dbhelper.getWritableDatabase();
			String where = "_id" + "=?";
			String whereArgs[] = { String.valueOf(db_id) };

			int deleteRc = db.delete("current_document", where,
					whereArgs);

			// Success means exactly one row was removed. A missing _id returns false.
			if (deleteRc == 1) {
				deleteSuccessful = true;
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
		return deleteSuccessful;
	}
	
	public void deleteLastDocumentTable() {

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			db.delete("current_document", null, null);
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}
	
	public void updateItemRow(long db_id, ContentValues item) {
		SQLiteDatabase db = null;

		try {
			db = dbhelper.getWritableDatabase();

			// The id is concatenated into the where clause instead of being bound. Since db_id is
			// a long, it can only render as digits. Nothing is returned, so an update that matches
			// no row goes unnoticed.
			db.update("current_document", item,
					"_id" + "=" + db_id, null);

		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());

		} finally {

			if (db != null && db.isOpen())
				db.close();
		}

	}
	
/////////////////////////////SAVED DOCUMENTS//////////////////////////////////
	
	public long insertSavedDocumentRow(LastDocument item) {

		SQLiteDatabase db = dbhelper.getWritableDatabase();
		long id = 0;

		try {
			// Saved documents use getContentValuesForSavedDocument, a different column mapping
			// from the one used for current_document rows.
			id = db.insertOrThrow("saved_documents", null, item.getContentValuesForSavedDocument());
			// On success a long toast shows the new row id, and on failure a different toast is
			// shown. Either way the id (0 on failure) is returned after the database is closed.
			Toast.makeText(activity, "תעודה מספר: " + id +  " נשמרה בהצלחה", Toast.LENGTH_LONG).show();
			
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
			Toast.makeText(activity, "נסיון נכשל", Toast.LENGTH_LONG).show();
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

		return id;
	}
	
	public JSONArray getSavedDocumentsList(int db_id) {

		JSONArray documentsArray = new JSONArray();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		// Filters on _id, so the array holds only the rows whose _id equals db_id. Each element is
		// an object whose saved_document key holds the row's data_array text as a string.
		Cursor cursor = db.query("saved_documents",
				null, "_id" + "=?", 
				new String[]{ String.valueOf(db_id) }, null, null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						JSONObject item = new JSONObject();
						// A JSONException on one row skips only that row, and the loop continues
						// with the next.
						try {
							item.put("saved_document",
	                              	cursor.getString(cursor.getColumnIndex("data_array")));
							documentsArray.put(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} while (cursor.moveToNext());
				}
			}
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return documentsArray;
	}
	
	public JSONArray getSavedtDocumentsList() {

		JSONArray documentsArray = new JSONArray();
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		
		// Same mapping as the filtered variant, but with no where clause, so every saved document
		// row is returned.
		Cursor cursor = db.query("saved_documents",
				null, null,
				null, null, null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						JSONObject item = new JSONObject();
						try {
							item.put("saved_document",
	                              	cursor.getString(cursor.getColumnIndex("data_array")));
							documentsArray.put(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} while (cursor.moveToNext());
				}
			}
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return documentsArray;
	}
	
	public int getSavedDocumentsColor(int db_id) {

		// Stays -1 when no row matches or the query fails. Otherwise it takes doc_color from the
		// first matching row.
		int documents_color = -1;
		SQLiteDatabase sqliteDb = dbhelper.getReadableDatabase();
		Cursor cursor = sqliteDb.query("saved_documents", null,
					"_id" + "=?", new String[]{ String.valueOf(db_id) }, null, null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					documents_color = cursor.getInt(cursor.getColumnIndex("doc_color"));
				}
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (sqliteDb != null && sqliteDb.isOpen())
				sqliteDb.close();
		}

		return documents_color;
	}
	
	public void updateSavedDocColor(int color,int db_id) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("doc_color", color);
			// Writes only the doc_color column of the row whose _id equals db_id, and leaves its
			// other columns untouched.
			db.update("saved_documents", values,
					"_id" + "=" + db_id, null);

		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());

		} finally {
			if (db != null && db.isOpen())
				db.close();
		}

	}
	
	public void deleteSavedDocumentRow(int id) {

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			// The id is bound as a string argument. Deleting an _id that does not exist removes
			// nothing and raises no error.
			db.delete("saved_documents", "_id" + "=?", new String[] { Integer.toString(id) });
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}
	
	public void deleteGeoLocationRow(int id) {

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			db.delete("sapgeolocation",
					"_id" + "=?", new String[] { Integer.toString(id) });
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}
	
	public void deleteGeoLocationsTable() {

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			// Passing a null where clause removes every row in sapgeolocation.
			db.delete("sapgeolocation", null, null);
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}
	
	public void updateGeoLocationRow(int id, ContentValues item) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			// Overwrites the columns in item for the row whose _id equals id. The id is
			// concatenated as an int, so it renders as digits.
			db.update("sapgeolocation", item,	"_id" + "=" + id, null);
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}
	
	public boolean geoLocationExists(String originalCode) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();

		// Looks up rows whose card_code equals originalCode, and returns true when at least one
		// exists. This method has no catch block, so a query exception reaches the caller.
		Cursor cursor = db.query("sapgeolocation",
				null, "card_code" + "=?", new String[] { originalCode }, 
				null, null, null);
		int resultCount = 0;
		if (cursor != null) {
			resultCount = cursor.getCount();
			cursor.close();
		}
		if (db.isOpen())
			db.close();

		return resultCount > 0;
	}

	
////////////////////////////SALES MAN PASS TABLE//////////////////////////
	public ArrayList<BPCard> getSalesManPasswordList() {
		ArrayList<BPCard> empArray = new ArrayList<BPCard>();

		SQLiteDatabase db = dbhelper.getReadableDatabase();

		Cursor cursor = db.query("sales_man_password",
				null, null, null, null, null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Only the database id and the card name from slpName are set on each
						// BPCard. Other card fields keep whatever BPCard's constructor leaves.
						BPCard emp = new BPCard();
						emp.setDb_id(cursor.getInt(cursor
								.getColumnIndex("_id")));
						emp.setCardName(cursor.getString(cursor
										.getColumnIndex("slpName")));
						// the active flag is parsed but not stored on the card
						Integer.valueOf(cursor.getString(cursor
								.getColumnIndex("activeUser")));
						empArray.add(emp);
					} while (cursor.moveToNext());
				}
			}
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return empArray;
	}
	
	public boolean insertSalesManPasswordRow(BPCard emp) {

		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {

			db.insertOrThrow("sales_man_password", null,
					emp.getContentValues());

		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
			// Returning from inside the catch still runs finally, so the database is closed before
			// false reaches the caller.
			return false;
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

		return true;
	}
	
	public boolean deleteSalesManPasswordRow(int db_id) {

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {

			// The delete count is not checked, so true is returned even when no row had this _id.
			// False comes back only when SQLiteException is raised.
			db.delete("sales_man_password", "_id" + "=?", new String[] { Integer.toString(db_id) });

		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
			return false;
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

		return true;
	}
	
	public void deleteSalesManPasswordTable() {

		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			db.delete("sales_man_password", null, null);
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}
	
	public boolean updateSalesManPasswordRow(int db_id,ContentValues item) {
		SQLiteDatabase db = dbhelper.getWritableDatabase();
		try {
			// Returns true whether or not a row matched db_id. Only an SQLiteException yields
			// false.
			db.update("sales_man_password", item,
					"_id" + "=" + db_id, null);
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
			return false;
		} finally {

			if (db.isOpen())
				db.close();
		}

		return true;

	}
	
	public BPCard getActiveSalesMan() {
		
		// Never returns null. If no row has activeUser equal to "1", the caller gets this fresh
		// card with no id set.
		BPCard activeUser = new BPCard();
		SQLiteDatabase db = dbhelper.getReadableDatabase();

		Cursor cursor = db.query("sales_man_password",
				null, "activeUser"+"=?", new String[]{"1"}, null, null, null);

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					activeUser.setDb_id(cursor.getInt(cursor.getColumnIndex("_id")));
					// the active flag is parsed but not stored on the card
					Integer.valueOf(cursor.getString(cursor.getColumnIndex("activeUser")));
				}
			}
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}

		return activeUser;
	}
	
	
	/////////////////Location////////////////
	
    public void deleteLocationAddressesTable() {
		
		SQLiteDatabase db = dbhelper.getWritableDatabase();

		try {
			db.delete("rivhit_location", null, null);
		} catch (SQLiteException e) {
			Log.d(TAG, "Exeption=" + e.getMessage());
		} finally {
			if (db.isOpen()) {
				db.close();
			}
		}

	}
    
    public void insertLocationAddresses(ArrayList<LocationAddress> array, ProgressDialog progressDialog) {
		// The dialog's maximum is the number of addresses and its progress counts inserted rows.
		// For example, with 3 addresses the progress goes 1, 2, 3.
		progressDialog.setProgress(0);
		progressDialog.setMax(array.size());
		
		// The table is cleared in a separate open-and-close before the transaction begins. If an
		// insert later fails, the rollback cannot restore the old rows, and the table is left
		// empty.
		deleteLocationAddressesTable(); 
		
		SQLiteDatabase db = null;

		try {
			db = dbhelper.getWritableDatabase();
			// All inserts share one transaction, so either every address is committed or none is.
			db.beginTransaction();
		
			for (int i = 0; i < array.size(); i++) {
				progressDialog.setProgress(i + 1);
				db.insertOrThrow("rivhit_location", null, array.get(i).getContentValues());
			}
			
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			// The sap_map_first_sync flag is cleared only after every insert has succeeded and
			// before the transaction is marked successful. A failed insert therefore leaves the
			// flag unchanged.
			activity.getSharedPreferences("settings_preferences", 0).edit().putBoolean("sap_map_first_sync", false).commit();
			
			db.setTransactionSuccessful();

		} catch (SQLiteException e) {
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		} finally {
			
			// endTransaction commits only if setTransactionSuccessful ran. Otherwise it rolls back
			// every insert made in this call.
			if(db != null)
				db.endTransaction();
			
			if (db != null && db.isOpen())
				db.close();
		}

	}
    
    public ArrayList<LocationAddress> getAllLocationAddresses() {
		ArrayList<LocationAddress> location_addresses = new ArrayList<LocationAddress>();
		Cursor cursor = null;

		try {
			SQLiteDatabase db = dbhelper.getReadableDatabase();

			// If the query raises SQLiteException, cursor stays null and the method returns an
			// empty list.
			cursor = db.query("rivhit_location", null,
					null, null, null, null, null, null);

		} catch (SQLiteException e) {
			e.getCause();
		}

		if (cursor != null) {
			
	        while (cursor.moveToNext()) 
	        {
	        	String id = cursor.getString(cursor.getColumnIndex("customer_id"));
	        	String customerName = cursor.getString(cursor.getColumnIndex("customer_name"));
	        	String address = cursor.getString(cursor.getColumnIndex("address"));
	        	// lat and lon are stored as text and parsed to double. For example, "32.08"
	        	// becomes 32.08. A null or malformed value raises an exception that is not caught
	        	// here.
	        	double lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lat")));
	        	double lng = Double.parseDouble(cursor.getString(cursor.getColumnIndex("lon")));
	        	
	        	// Each row becomes a LocationAddress carrying the customer id, name, address and a
	        	// LatLng built from the parsed coordinates.
	        	LocationAddress la = new LocationAddress(id, customerName, address, new LatLng(lat, lng));

	        	location_addresses.add(la);
	        }
	        // Only the cursor is closed here. The database handle opened inside the try block is
	        // not closed in this method.
	        cursor.close();
	    }
		return location_addresses;
	}

}
