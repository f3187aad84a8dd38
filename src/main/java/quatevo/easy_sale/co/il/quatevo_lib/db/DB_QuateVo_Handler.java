/*
 * Wraps the app's SQLite tables behind typed methods. Reads run a query through select, which
 * turns each cursor row into an object with a Row mapper such as toItem or toBPCard. Writes turn
 * objects or server JSON replies into ContentValues rows and hand them to save or update. Each of
 * these helpers opens the database, does its work and closes it again, so no connection is held
 * between calls. Sync inserts parse a reply with a list class, replace or extend a table, then
 * report through finishSync, with -1 marking a reply that failed to parse or store.
 */
package quatevo.easy_sale.co.il.quatevo_lib.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCardList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ContactPersonList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CurrencyList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CustomerTypeList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Device_Contact_To_Mail;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentTypeList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ESObject;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ICredit_ChargeSample;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemHistory;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Logs;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListListObject;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListObject;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ServerImageList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ServerImageListeObject;
import quatevo.easy_sale.co.il.quatevo_lib.objects.StorageReport;
import quatevo.easy_sale.co.il.quatevo_lib.objects.TimeClock;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;
import quatevo.easy_sale.co.il.quatevo_lib.objects.WarehouseList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the main database built by DB_QuateVo_Helper. The insert methods run at once
 * on the calling thread; their callbacks are posted to the main thread, so they run after the
 * caller's current step. Built with a sync row's views, each insert also shows its result there
 * and stores the day under its "Sync_Date" key.
 */
public class DB_QuateVo_Handler
{
    private static final String TAG = "DB_QuateVo_Handler";
    private static final String DB_NAME = "QuateVo.db";
    /**
     * Passed with DB_NAME to DB_QuateVo_Helper by the constructor.
     */
    private static final int DB_VERSION = 37;

    /**
     * Implemented by a screen passed as the context; each method is posted only after its insert
     * stored a reply.
     */
    public interface DB_QuateVo_Run_Callback
    {
        void on_InsertBPCardsList_Finished();

        void on_InsertPriceListList_Finished();

        void on_InsertPriceList_Finished();

        void on_InsertItemsList_Finished();
    }

    /**
     * Implemented by a screen passed as the context to insertSinglePriceList.
     */
    public interface InsertSinglePriceList_Finished
    {
        void on_InsertSinglePriceList_Finished();
    }

    /**
     * Maps the cursor's current row to one object; select calls it once per row and moves the
     * cursor itself.
     */
    private interface Row<T>
    {
        T map(Cursor c);
    }

    /**
     * Built in the constructor; select, save and update open a database from it on every call.
     */
    private final DB_QuateVo_Helper helper;
    private final Context context;
    /**
     * Null when the one-argument constructor is used; finishSync checks each view before touching
     * it.
     */
    private ProgressBar bar;
    private ImageView img_success;
    private TextView tv_percent;

    public DB_QuateVo_Handler(Context context)
    {
        this.context = context;
        helper = new DB_QuateVo_Helper(context, DB_NAME, null, DB_VERSION);
    }

    public DB_QuateVo_Handler(Activity activity, ProgressBar bar, ImageView img_success, TextView tv_percent)
    {
        // Delegates so the helper and context are set the same way by both constructors.
        this(activity);
        this.bar = bar;
        this.img_success = img_success;
        this.tv_percent = tv_percent;
    }

    /* ------------------------------ Items ------------------------------ */

    public ItemList getAllItems(int sortMode)
    {
        // Example: sortMode 1 orders by itemCode, 2 by itemPrice read as a number, and anything
        // else by itemName.
        return new ItemList(select("SELECT * FROM Items ORDER BY " + itemOrder(sortMode, ""), this::toItem));
    }

    /**
     * Items of one price list, priced from it: with a discount the original price and the
     * discount, otherwise the list price. A null itemGroupId means every group.
     */
    public ItemList getAllItemsInnerJoinPrices(String itemGroupId, int sortType, String priceListCode)
    {
        // PriceList columns get pl_ aliases because i.* already brings Items' own PriceListCode
        // and itemPrice columns, which toItem reads first and the mapper below overwrites.
        String sql = "SELECT i.*, p.PriceListCode AS pl_code, p.itemPrice AS pl_price, p.original_price_nis AS pl_original,"
                + " p.discount_percent AS pl_discount FROM Items i INNER JOIN PriceList p ON i.itemCode = p.itemCode"
                + " WHERE p.PriceListCode = ?" + (itemGroupId != null ? " AND i.itemGroupId = ?" : "")
                + " ORDER BY " + itemOrder(sortType, "i.");
        // The argument order follows the placeholders: price list code, then the group when one is
        // given.
        String[] args = itemGroupId != null ? new String[]{priceListCode, itemGroupId} : new String[]{priceListCode};
        return new ItemList(select(sql, c -> {
            Item item = toItem(c);
            // Example: discount 10 with original "100" and list price "90" gives price "100" and
            // discount 10; discount 0 gives price "90" and discount 0, and a negative discount
            // also counts as 0.
            double discount = c.getDouble(c.getColumnIndexOrThrow("pl_discount"));
            item.setPriceListCode(str(c, "pl_code"));
            item.setItemPrice(discount > 0 ? str(c, "pl_original") : str(c, "pl_price"));
            item.setDiscountPrecent(discount > 0 ? discount : 0);
            return item;
        }, args));
    }

    /** Never null: an unknown code gives an empty Item. */
    public Item getItemByItemCode(String itemCode)
    {
        ArrayList<Item> list = select("SELECT * FROM Items WHERE itemCode = ?", this::toItem, itemCode);
        // When several rows share the code, the first one read is returned.
        return list.isEmpty() ? new Item() : list.get(0);
    }

    public Item getItemPriceByItemCode(String itemCode)
    {
        return getItemByItemCode(itemCode);
    }

    public String getBarcodeNumberByItemNumber(String itemCode)
    {
        return getItemByItemCode(itemCode).getItemBarCode();
    }

    /** Replaces the Items table with an Item.List reply. */
    public void insertItemsList(String json)
    {
        ItemList itemList = new ItemList();
        // A reply that does not parse skips the write and is reported as -1, so the table keeps
        // its old rows.
        boolean ok = itemList.parcelJSONObject(json);
        // clear with a null where empties the whole table in the same transaction as the inserts;
        // a parsed empty list therefore leaves the table empty with a count of 0.
        int count = ok ? save("Items", itemRows(itemList), true, null) : -1;
        finishSync("LAST_DATE_SYNC_Items", count);
        if (count >= 0)
            postRunCallback(c -> c.on_InsertItemsList_Finished());
    }

    /** Adds the items and image links of every per-group reply ("Fail" replies are skipped). */
    public void insertItemsListForGroups(ArrayList<String> jsons)
    {
        ItemList itemList = new ItemList();
        ItemList images = new ItemList();
        // Becomes true once any reply parsed for both items and images.
        boolean ok = false;
        for (String json : jsons)
        {
            // Both lists accumulate across the replies, so the writes below store the rows of
            // every parsed reply at once.
            if (itemList.parcelJSONObject(json) && images.parcelImagesFromJSONObject(json))
                ok = true;
        }
        // Items are added to the rows already stored; nothing is deleted first.
        int count = ok ? save("Items", itemRows(itemList), false, null) : -1;
        // The images table is replaced, so it holds only the links gathered from this batch.
        if (ok)
            save("images", imageRows(images), true, null);
        finishSync("LAST_DATE_SYNC_Items", count);
        if (count >= 0)
            postRunCallback(c -> c.on_InsertItemsList_Finished());
    }

    /** Replaces the images table with the server image links of an Item.List reply. */
    public void insetItemImagesURL(String json)
    {
        ItemList itemList = new ItemList();
        // Only a parsed reply touches the table; no sync row is updated here.
        if (itemList.parcelImagesFromJSONObject(json))
            save("images", imageRows(itemList), true, null);
    }

    /** Items whose server image is still to be downloaded (code and link only). */
    public ItemList getItemsImageListDownload()
    {
        // The <> '' test drops empty links and NULL ones too, since a comparison with NULL is
        // never true in SQL.
        return new ItemList(select("SELECT item_code, image_link FROM images WHERE image_link <> ''",
                c -> new Item(null, str(c, "item_code"), str(c, "image_link"))));
    }

    public boolean insertSingleItemRow(Item item)
    {
        // An Activity context selects the Activity overload of getContentValues, as itemRows does.
        ContentValues cv = context instanceof Activity ? item.getContentValues((Activity) context) : item.getContentValues();
        // True only for one inserted row; save returns -1 on failure.
        return save("Items", single(cv), false, null) == 1;
    }

    /** Writes the edited fields (name, codes, group, price, cost, image). */
    public boolean updateItemByItemCode(Item item)
    {
        // True when at least one row had this code.
        return update("Items", item.getContentValues(), "itemCode = ?", item.getItemCode()) > 0;
    }

    public void updateItemImageLink(String itemCode, String link)
    {
        update("Items", values("itemImageLink", link), "itemCode = ?", itemCode);
    }

    public void updateItemQuantity(String itemCode, String quantity)
    {
        update("Items", values("quantity", quantity), "itemCode = ?", itemCode);
    }

    public void update_item_storage_report(ArrayList<StorageReport> storageReports)
    {
        // count totals the rows changed; a report for an item not in Items adds 0, and an empty
        // list still records today's date with 0 rows.
        int count = 0;
        for (StorageReport report : storageReports)
            count += update("Items", values("quantity", String.valueOf(report.getQuantity())), "itemCode = ?", String.valueOf(report.getItem_id()));
        finishSync("LAST_DATE_SYNC_Inventory", count);
    }

    public void deleteItemsTable()
    {
        // An empty row list with clear set deletes every row and inserts nothing.
        save("Items", new ArrayList<>(), true, null);
    }

    /* ------------------------------ Cards ------------------------------ */

    public BPCardList getAllCards(int sortMode, String agentId)
    {
        return getAllCards(sortMode, agentId, false);
    }

    /**
     * Sort modes: 2 by code, 5 by city, others by name. The cards of agentId only, unless allCards
     * is set or agentId is empty, "0" or "WithoutAgent".
     */
    public BPCardList getAllCards(int sortMode, String agentId, boolean allCards)
    {
        // Example: agentId "0", "" or null gives all cards, while "12" with allCards false gives
        // only agent 12's cards.
        boolean byAgent = !allCards && agentId != null && !agentId.isEmpty() && !agentId.equals("0") && !agentId.equals("WithoutAgent");
        // The cast makes codes compare as numbers, so "9" sorts before "10".
        String order = sortMode == 2 ? "CAST(card_code AS INTEGER)" : sortMode == 5 ? "city" : "card_name";
        String sql = "SELECT * FROM Cards" + (byAgent ? " WHERE agent_id = ?" : "") + " ORDER BY " + order;
        // The argument array is empty when the query has no placeholder.
        return new BPCardList(select(sql, this::toBPCard, byAgent ? new String[]{agentId} : new String[0]));
    }

    /** Never null: an unknown code gives an empty card. */
    public BPCard getBPCard(String cardCode)
    {
        ArrayList<BPCard> list = select("SELECT * FROM Cards WHERE card_code = ?", this::toBPCard, cardCode);
        return list.isEmpty() ? new BPCard() : list.get(0);
    }

    public String getCardNameByCardCode(String cardCode)
    {
        String name = getBPCard(cardCode).getCardName();
        // Turns the null name of an unknown code into an empty string.
        return name == null ? "" : name;
    }

    /** Replaces the Cards table with a Customer.List reply. */
    public void insertBPCardList(String json)
    {
        BPCardList list = new BPCardList();
        // A parse failure gives -1 without touching the table; otherwise the table is replaced.
        int count = list.parcelJSONObject(json) ? save("Cards", rows(list.getBp_list()), true, null) : -1;
        finishSync("LAST_DATE_SYNC_Cards", count);
        if (count >= 0)
            postRunCallback(c -> c.on_InsertBPCardsList_Finished());
    }

    public boolean insertSingleBPRow(BPCard card)
    {
        // True only when exactly one row was inserted.
        return save("Cards", single(card.getContentValues()), false, null) == 1;
    }

    public boolean updateBPCardByCode(BPCard card)
    {
        return update("Cards", card.getContentValues(), "card_code = ?", card.getCardCode()) > 0;
    }

    /** The price list codes found on the local cards, without names. */
    public ArrayList<PriceListListObject> getPriceListListTableForAgentLocalCards()
    {
        // DISTINCT returns one object per code; names stay null because only Cards is read.
        return select("SELECT DISTINCT price_list_num FROM Cards", c -> new PriceListListObject(str(c, "price_list_num"), null));
    }

    /* --------------------------- Price lists --------------------------- */

    public ArrayList<PriceListListObject> getPriceListListTable()
    {
        return select("SELECT * FROM PriceListList", c -> new PriceListListObject(str(c, "PriceListCode"), str(c, "PriceListName")));
    }

    /** Never null: an unknown code gives an object with that code and a null name. */
    public PriceListListObject getPriceListName(String priceListCode)
    {
        ArrayList<PriceListListObject> list = select("SELECT * FROM PriceListList WHERE PriceListCode = ?",
                c -> new PriceListListObject(str(c, "PriceListCode"), str(c, "PriceListName")), priceListCode);
        // A code with no row still returns an object, so callers must handle its null name.
        return list.isEmpty() ? new PriceListListObject(priceListCode, null) : list.get(0);
    }

    /** Replaces the PriceListList table with a PriceList.List reply. */
    public void insertPriceListList(String json)
    {
        PriceListList list = new PriceListList();
        int count = list.parcelJSONObject(json) ? save("PriceListList", rows(list.getPrice_List()), true, null) : -1;
        finishSync("LAST_DATE_SYNC_Price_List_List", count);
        if (count >= 0)
            postRunCallback(c -> c.on_InsertPriceListList_Finished());
    }

    /**
     * Stores a PriceList.Items reply. With append the rows of other price lists stay and only this
     * list's rows are replaced; without it the whole table is replaced.
     */
    public void insertPriceList(String json, boolean append)
    {
        // With append, -1 or 0 from savePriceList skips the recount below.
        int count = savePriceList(json, append);
        if (append && count >= 0) // the row shows all lists stored so far, not this one only
            count = select("SELECT COUNT(*) FROM PriceList", c -> c.getInt(0)).get(0);
        finishSync("LAST_DATE_SYNC_Price_List", count);
        if (count >= 0)
            postRunCallback(c -> c.on_InsertPriceList_Finished());
    }

    /** As insertPriceList, then tells the calling screen (an InsertSinglePriceList_Finished). */
    public void insertSinglePriceList(String json, boolean append)
    {
        // The result is ignored: the screen's callback is posted whether or not the reply was
        // stored, and no sync row or date is updated.
        savePriceList(json, append);
        if (context instanceof InsertSinglePriceList_Finished)
            new Handler(Looper.getMainLooper()).post(((InsertSinglePriceList_Finished) context)::on_InsertSinglePriceList_Finished);
    }

    public void deletePriceListTable()
    {
        save("PriceList", new ArrayList<>(), true, null);
    }

    private int savePriceList(String json, boolean append)
    {
        PriceList priceList = new PriceList();
        // -1 for a reply that does not parse, which callers report as a failure.
        if (!priceList.parcelJSONObject(json))
            return -1;
        ArrayList<PriceListObject> list = priceList.getItem_list();
        // With append and no rows there is no code to delete by, so nothing is written and 0 is
        // returned.
        if (append && list.isEmpty())
            return 0;
        // Append deletes only rows with the first object's PriceListCode before inserting, so
        // other lists stay; that one code is used for the whole reply.
        int count = append ? save("PriceList", rows(list), true, "PriceListCode = ?", list.get(0).getPriceListCode())
                : save("PriceList", rows(list), true, null);
        // The key ends in the list code, for example last_sync_price_list_id_3, and holds the day
        // as dd-MM-yyyy.
        if (count > 0) // read by the customer dialog in Sales
            context.getSharedPreferences("Sync_Date", Context.MODE_PRIVATE).edit().putString("last_sync_price_list_id_"
                    + list.get(0).getPriceListCode(), new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date())).apply();
        return count;
    }

    /* ---------------------------- Warehouses --------------------------- */

    /** Stores a storage_list reply; without append it replaces the table. */
    public void insertWarehouseList(String json, boolean append)
    {
        WarehouseList list = new WarehouseList();
        // Without append the table is cleared first; with append the rows are added to those
        // already stored.
        int count = list.parcelJSONObject(json) ? save("WarehouseList", rows(list.getWhsList()), !append, null) : -1;
        finishSync("LAST_DATE_SYNC_Warehose_List", count);
    }

    public WarehouseList selectWarehouseList()
    {
        return new WarehouseList(select("SELECT * FROM WarehouseList", c -> new Warehouse(str(c, "whsCode"), str(c, "whs_Name"))));
    }

    public String getWarehouseName(String whsCode)
    {
        ArrayList<String> list = select("SELECT whs_Name FROM WarehouseList WHERE whsCode = ?", c -> c.getString(0), whsCode);
        // An unknown code and a NULL name both give "", which AgentSettings shows as no warehouse.
        return list.isEmpty() || list.get(0) == null ? "" : list.get(0);
    }

    /* ---------------------------- Item groups -------------------------- */

    public void insertItemGroupsList(String json)
    {
        ItemGroupList list = new ItemGroupList();
        // A parse failure gives -1 and leaves the table; otherwise the table is replaced.
        int count = list.parcelJSONObject(json) ? save("ItemGroups", rows(list.getItemGroupsList()), true, null) : -1;
        finishSync("LAST_DATE_SYNC_Items_Group", count);
    }

    public ArrayList<ItemGroup> getItemGroupObject()
    {
        return select("SELECT * FROM ItemGroups", this::toItemGroup);
    }

    /** Never null: an unknown id gives an empty group. */
    public ItemGroup getItemGroupObject(String itemGroupId)
    {
        ArrayList<ItemGroup> list = select("SELECT * FROM ItemGroups WHERE item_group_id = ?", this::toItemGroup, itemGroupId);
        return list.isEmpty() ? new ItemGroup() : list.get(0);
    }

    public ItemGroupList selectItemGroupsList()
    {
        // The same rows as getItemGroupObject(), wrapped in an ItemGroupList.
        return new ItemGroupList(getItemGroupObject());
    }

    /** The groups that have items in the local Items table. */
    public ItemGroupList selectItemGroupsListForGroups()
    {
        // The subquery casts each item's itemGroupId to INTEGER so it matches item_group_id as a
        // number; groups with no items are left out.
        return new ItemGroupList(select("SELECT * FROM ItemGroups WHERE item_group_id IN (SELECT CAST(itemGroupId AS INTEGER) FROM Items)", this::toItemGroup));
    }

    /* ---------------------------- Item history ------------------------- */

    /** Replaces the stored history with an Item.History reply (one customer at a time). */
    public void insertItemHistoryList(String json)
    {
        ArrayList<ItemHistory> list = ItemHistory.parcelJSONObjectList(json);
        // A null result leaves the stored history untouched.
        if (list != null)
            save("ItemHistory", rows(list), true, null);
    }

    public ArrayList<ItemHistory> selectItemHistoryListByItemCode(String itemCode, String customerId)
    {
        // _id order is insertion order, so rows come back in the order they were stored; the
        // arguments bind the item code first, then the customer.
        return select("SELECT * FROM ItemHistory WHERE item_id = ? AND customer_id = ? ORDER BY _id",
                c -> new ItemHistory(integer(c, "customer_id"), integer(c, "document_type"), integer(c, "document_number"),
                        str(c, "document_date"), integer(c, "item_id"), real(c, "quantity"), real(c, "price_nis"),
                        real(c, "bruto_price_nis"), real(c, "discount_percent")), itemCode, customerId);
    }

    /* ------------------------------ Others ----------------------------- */

    public ServerImageList getServerImageList()
    {
        return new ServerImageList(select("SELECT * FROM last_img_list", c -> {
            ServerImageListeObject o = new ServerImageListeObject(integer(c, "_id"), str(c, "image_name"),
                    str(c, "create_date"), integer(c, "file_length"), str(c, "extention"));
            o.setItemCode(str(c, "item_code"));
            return o;
        }));
    }

    /** Logs a card transaction; the card number is kept as its last 4 digits and the CVV masked. */
    public void add_to_iCredit_log(ICredit_ChargeSample sample)
    {
        // A null card number becomes "" so the substring below cannot fail on it.
        String cardNum = sample.getCardNum() == null ? "" : sample.getCardNum();
        ContentValues cv = new ContentValues();
        cv.put("transaction_date", sample.getTransaction_date());
        cv.put("transaction_time", sample.getTransaction_time());
        cv.put("transaction_type", sample.getTransactionType());
        cv.put("total_amount", sample.getAmount());
        cv.put("number_of_payment", sample.getNumOfPayment());
        cv.put("first_payment", sample.getFirstAmount());
        // Example: "4580123412341234" stores "1234"; a number shorter than 4 characters is kept
        // whole.
        cv.put("last_4_digits", cardNum.substring(Math.max(0, cardNum.length() - 4)));
        cv.put("card_expiration", sample.getExpDate_YYMM());
        // Only whether a CVV was given is kept: null gives "", anything else "***".
        cv.put("cvv", sample.getCvv2() == null ? "" : "***");
        cv.put("customer_id", sample.getId());
        cv.put("branch_number", sample.getBranch_number());
        cv.put("is_success", sample.getSuccess());
        cv.put("sent_json", sample.getSent_json());
        // Appended; no earlier log row is deleted.
        save("iCredit_log", single(cv), false, null);
    }

    public ArrayList<ICredit_ChargeSample> getFullTransactions()
    {
        return select("SELECT * FROM iCredit_log", c -> new ICredit_ChargeSample(integer(c, "_id"), str(c, "transaction_date"),
                str(c, "transaction_time"), integer(c, "transaction_type"), real(c, "total_amount"), integer(c, "number_of_payment"),
                real(c, "first_payment"), str(c, "last_4_digits"), str(c, "card_expiration"), str(c, "cvv"), str(c, "customer_id"),
                str(c, "branch_number"), str(c, "is_success"), str(c, "sent_json")));
    }

    public ArrayList<Device_Contact_To_Mail> get_last_contact()
    {
        return select("SELECT * FROM last_cnt", c -> {
            Device_Contact_To_Mail d = new Device_Contact_To_Mail();
            d.setCard_code(str(c, "card_code"));
            d.setEmail(str(c, "email"));
            d.setEmail_bc(str(c, "email_bc"));
            d.setEmail_bcc(str(c, "email_bcc"));
            return d;
        });
    }

    public void insert_last_contact(Device_Contact_To_Mail contact)
    {
        save("last_cnt", single(contact.getContentValues()), false, null);
    }

    public void update_last_contact(Device_Contact_To_Mail contact)
    {
        update("last_cnt", contact.getContentValues(), "card_code = ?", contact.getCard_code());
    }

    /** Agents as cards: code and name only. */
    public ArrayList<BPCard> get_agents_list()
    {
        // The agent code goes into the card-code slot, which AgentSettings reads as the agent id.
        return select("SELECT * FROM agents", c -> new BPCard(str(c, "agent_name"), str(c, "agent_code"), null));
    }

    public void insert_agents_list(BPCard agent)
    {
        ContentValues cv = values("agent_name", agent.getCardName());
        cv.put("agent_code", agent.getCardCode());
        save("agents", single(cv), false, null);
    }

    public void delete_agent_table()
    {
        // Empties the agents table without inserting anything.
        save("agents", new ArrayList<>(), true, null);
    }

    public boolean insertTimeClock(TimeClock timeClock)
    {
        ContentValues cv = values("agentName", timeClock.getAgentName());
        cv.put("time", timeClock.getTime());
        cv.put("date", timeClock.getDate());
        cv.put("status", timeClock.getStatus());
        // True only when the row was inserted.
        return save("times", single(cv), false, null) == 1;
    }

    /** Oldest first. */
    public ArrayList<TimeClock> getAllTimes()
    {
        return select("SELECT * FROM times ORDER BY _id",
                c -> new TimeClock(str(c, "agentName"), str(c, "time"), str(c, "date"), str(c, "status")));
    }

    public void insertLog(Logs log)
    {
        ContentValues cv = values("data", log.getData());
        cv.put("time", log.getTime());
        cv.put("date", log.getDate());
        cv.put("url", log.getUrl());
        save("logs", single(cv), false, null);
    }

    public List<DocumentTypeList> getDocumentTypeLists()
    {
        return select("SELECT * FROM document_type_list", c -> {
            DocumentTypeList d = new DocumentTypeList(integer(c, "document_type"), str(c, "document_name"));
            d.setDocument_english_name(str(c, "document_english_name"));
            // > 0 turns the stored integer flags into booleans.
            d.setIs_invoice_receipt(integer(c, "is_invoice_receipt") > 0);
            d.setIs_accounting(integer(c, "is_accounting") > 0);
            d.setPrice_include_vat(integer(c, "price_include_vat") > 0);
            return d;
        });
    }

    public void insertCurrencyList(ArrayList<CurrencyList> currencies)
    {
        // The insert count goes straight to finishSync, so a failed write is shown as a failure
        // and records no new date.
        finishSync("LAST_DATE_SYNC_Currency_List", save("currencyList", rows(currencies), true, null));
    }

    /** Null when the id is unknown. */
    public CurrencyList getCurrencyList(int currencyId)
    {
        // The id is bound as text, because rawQuery takes only string arguments.
        ArrayList<CurrencyList> list = select("SELECT * FROM currencyList WHERE currency_id = ?", c -> {
            CurrencyList currency = new CurrencyList();
            currency.setCurrency_id(integer(c, "currency_id"));
            currency.setCurrency_name(str(c, "currency_name"));
            currency.setIso_code(str(c, "iso_code"));
            currency.setExchange_rate(real(c, "exchange_rate"));
            return currency;
        }, String.valueOf(currencyId));
        return list.isEmpty() ? null : list.get(0);
    }

    public void insertCustomerTypeList(ArrayList<CustomerTypeList> customerTypes)
    {
        // Replaced with no sync row report and no date.
        save("customerTypeList", rows(customerTypes), true, null);
    }

    /** Null when the type is unknown. */
    public CustomerTypeList getCustomerTypeList(String customerType)
    {
        ArrayList<CustomerTypeList> list = select("SELECT * FROM customerTypeList WHERE customer_type = ?",
                c -> new CustomerTypeList(integer(c, "customer_type"), str(c, "customer_type_name")), customerType);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Replaces the ContactPerson table with a ContactPersonList reply. */
    public void insertContactsList(String json)
    {
        ContactPersonList list = new ContactPersonList();
        // A parse failure gives -1 without touching the table; otherwise the table is replaced.
        int count = list.parcelJSONObject(json) ? save("ContactPerson", rows(list.getContactPersonList()), true, null) : -1;
        finishSync("LAST_DATE_SYNC_Contact_Person", count);
    }

    /* ------------------------------ Helpers ---------------------------- */

    private <T> ArrayList<T> select(String sql, Row<T> row, String... args)
    {
        // Returned even on error, so callers get an empty or partial list, never null.
        ArrayList<T> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try
        {
            // args binds to the ? placeholders in order; an empty array binds none.
            c = db.rawQuery(sql, args);
            while (c.moveToNext())
                list.add(row.map(c));
        } catch (SQLiteException e)
        {
            // Query errors are only logged. An absent column makes getColumnIndexOrThrow throw
            // IllegalArgumentException, which is not caught here but still runs the finally block.
            Log.d(TAG, "Exeption=" + e.getMessage());
        } finally
        {
            // The cursor and database are closed in every case, so each call opens and releases
            // its own connection.
            if (c != null)
                c.close();
            db.close();
        }
        return list;
    }

    /**
     * Inserts the rows in one transaction, after deleting the rows that match where (all rows for
     * null) when clear is set. Returns the number of rows inserted, or -1 if it failed.
     */
    private int save(String table, List<ContentValues> rows, boolean clear, String where, String... args)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        // The delete and the inserts share one transaction, so a failing insert also undoes the
        // delete.
        db.beginTransaction();
        try
        {
            if (clear)
                db.delete(table, where, args);
            for (ContentValues cv : rows)
            {
                // insertOrThrow throws instead of returning -1, so the first bad row ends the loop
                // and falls to the catch.
                db.insertOrThrow(table, null, cv);
                count++;
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e)
        {
            Log.d(TAG, "Exeption=" + e.getMessage());
            // Example: three rows with the second failing give -1, and the table keeps the rows it
            // had before the call.
            count = -1;
        } finally
        {
            // Commits only if setTransactionSuccessful was reached; otherwise the changes are
            // rolled back.
            db.endTransaction();
            db.close();
        }
        return count;
    }

    private int update(String table, ContentValues cv, String where, String... args)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            // Returns the number of rows changed, 0 when none matched.
            return db.update(table, cv, where, args);
        } catch (SQLiteException e)
        {
            Log.d(TAG, "Exeption=" + e.getMessage());
            // An error is logged and reported as 0 rows.
            return 0;
        } finally
        {
            db.close();
        }
    }

    /**
     * Shows the result on the sync row (when there is one) and, on success, stores today's date
     * under the row's Sync_Date key. count is -1 for a reply that could not be stored.
     */
    private void finishSync(String syncDateKey, int count)
    {
        // Locale.US keeps the digits ASCII; the same dd-MM-yyyy day goes into both the stored key
        // and the shown text.
        String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        // Only success moves the row's sync date; a failure keeps the previous one.
        if (count >= 0)
            context.getSharedPreferences("Sync_Date", Context.MODE_PRIVATE).edit().putString(syncDateKey, date).apply();
        if (bar != null)
            bar.setVisibility(View.GONE);
        if (img_success != null)
            img_success.setVisibility(count >= 0 ? View.VISIBLE : View.GONE);
        if (tv_percent != null)
        {
            // The success text carries the date and the row count and is shown in dark green; the
            // failure text is shown in red.
            tv_percent.setText(count >= 0 ? " הסנכרון בוצע בהצלחה : " + date + " סה\"כ " + count + " רשומות עודכנו " : " הסנכרון נכשל ");
            tv_percent.setTextColor(count >= 0 ? Color.rgb(0x1B, 0x5E, 0x20) : Color.RED);
        }
    }

    /**
     * Picks which callback method postRunCallback invokes.
     */
    private interface RunCall
    {
        void call(DB_QuateVo_Run_Callback callback);
    }

    private void postRunCallback(RunCall call)
    {
        // A context that does not implement the interface gets no call.
        if (context instanceof DB_QuateVo_Run_Callback)
            new Handler(Looper.getMainLooper()).post(() -> call.call((DB_QuateVo_Run_Callback) context));
    }

    private List<ContentValues> itemRows(ItemList itemList)
    {
        List<ContentValues> rows = new ArrayList<>();
        // Each item becomes one row through the same getContentValues choice as
        // insertSingleItemRow.
        for (Item item : itemList.getItem_list())
            rows.add(context instanceof Activity ? item.getContentValues((Activity) context) : item.getContentValues());
        return rows;
    }

    private static List<ContentValues> imageRows(ItemList itemList)
    {
        List<ContentValues> rows = new ArrayList<>();
        for (Item item : itemList.getItem_list())
        {
            // Items without a link produce no images row.
            if (item.getItemImageLink() != null && !item.getItemImageLink().isEmpty())
            {
                ContentValues cv = values("item_code", item.getItemCode());
                cv.put("image_link", item.getItemImageLink());
                rows.add(cv);
            }
        }
        return rows;
    }

    private static List<ContentValues> rows(List<? extends ESObject> objects)
    {
        List<ContentValues> rows = new ArrayList<>();
        // Each object supplies its own row through getContentValues.
        for (ESObject o : objects)
            rows.add(o.getContentValues());
        return rows;
    }

    private static List<ContentValues> single(ContentValues cv)
    {
        List<ContentValues> rows = new ArrayList<>();
        rows.add(cv);
        return rows;
    }

    private static ContentValues values(String key, String value)
    {
        ContentValues cv = new ContentValues();
        cv.put(key, value);
        return cv;
    }

    /**
     * Example: sortMode 2 with prefix "i." gives CAST(i.itemPrice AS REAL), so prices sort as
     * numbers, not as text.
     */
    private static String itemOrder(int sortMode, String prefix)
    {
        switch (sortMode)
        {
            case 1:
                return prefix + "itemCode";
            case 2:
                return "CAST(" + prefix + "itemPrice AS REAL)";
            default:
                return prefix + "itemName";
        }
    }

    private static String str(Cursor c, String column)
    {
        // Throws IllegalArgumentException when the column is absent from the query.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int integer(Cursor c, String column)
    {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    private static double real(Cursor c, String column)
    {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    private Item toItem(Cursor c)
    {
        Item item = new Item();
        // Every Items column is read by name, so a query feeding toItem must select all of them,
        // as SELECT * and i.* do.
        item.set_id(c.getLong(c.getColumnIndexOrThrow("_id")));
        item.setItemCode(str(c, "itemCode"));
        item.setItemName(str(c, "itemName"));
        item.setItemBarCode(str(c, "itemBarCode"));
        item.setItemPartNumber(str(c, "itemPartNumber"));
        item.setItemGroupId(str(c, "itemGroupId"));
        item.setItemImageLink(str(c, "itemImageLink"));
        item.setItemStoreNumber(str(c, "itemStoreNumber"));
        item.setTaxCode(str(c, "taxCode"));
        item.setLineTotal(str(c, "lineTotal"));
        item.setItemPrice(str(c, "itemPrice"));
        item.setQuantity(str(c, "quantity"));
        item.setPriceListCode(str(c, "PriceListCode"));
        item.setAttachmentEntry(integer(c, "attachmentEntry"));
        // The cost is read from the costNis column.
        item.setItemCost(str(c, "costNis"));
        item.setItemDescription(str(c, "description"));
        item.setItemLocation(str(c, "location"));
        item.setSale_mtc(real(c, "sale_mtc"));
        item.setCurrency_id(integer(c, "currency"));
        // Stored as an integer flag; any positive value means exempt.
        item.setExempt_vat(integer(c, "exempt_vat") > 0);
        return item;
    }

    private BPCard toBPCard(Cursor c)
    {
        // The constructor takes name, code and type in that order.
        BPCard card = new BPCard(str(c, "card_name"), str(c, "card_code"), str(c, "card_type"));
        card.setDb_id(integer(c, "_id"));
        card.setFirstName(str(c, "card_first_name"));
        card.setCompanyId(str(c, "company_id"));
        card.setAgentId(str(c, "agent_id"));
        card.setEMail(str(c, "email"));
        card.setPriceListNum(integer(c, "price_list_num"));
        card.setDiscountPercent(real(c, "discount_percent"));
        card.setAddress(str(c, "address"));
        card.setCity(str(c, "city"));
        card.setZipCode(str(c, "zip_code"));
        card.setPhone1(str(c, "phone_1"));
        card.setPhone2(str(c, "phone_2"));
        card.setFax(str(c, "fax"));
        card.setNotes(str(c, "notes"));
        card.setPaying_customer_id(integer(c, "paying_customer_id"));
        card.setVat_number(integer(c, "vat_number"));
        card.setExempt_vat(integer(c, "exempt_vat") > 0);
        return card;
    }

    private ItemGroup toItemGroup(Cursor c)
    {
        return new ItemGroup(integer(c, "_id"), integer(c, "item_group_id"), str(c, "item_group_name"));
    }
}
