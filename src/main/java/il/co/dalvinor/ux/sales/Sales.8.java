package il.co.dalvinor.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCardList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Create_Document;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Download_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_General_Ledger_Report;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_BP_Cumulative_Balance;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Document_PDF;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Item_History_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Price_List_List;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Price_List_Single;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.BPItemsAdapter;
import il.co.dalvinor.adapters.CloseDocumentsAdapter;
import il.co.dalvinor.adapters.ItemsCatalogGroupsDialogAdapter;
import il.co.dalvinor.adapters.ReciteItemsAdapter;
import il.co.dalvinor.objects.LastDocument;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sales extends BaseActivity implements View.OnDragListener, Task_Create_Document.Post_Run_Callback, Task_Get_Document_PDF.Post_Run_Callback, Task_Get_Item_History_List.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback, ItemsCatalog_ViewMode_Dialog.OnViewMode_Dialog, ItemsCatalog_SortType_Dialog.OnSortType_Dialog, ItemsCatalogGroupsDialogAdapter.OnGroups_Dialog_Adapter,
        Task_Get_BP_Cumulative_Balance.Post_Run_Callback, BPDetails_Dialog.OnBPDetails_Dialog, Task_Get_Price_List_List.Post_Run_Callback, Task_Get_Price_List_Single.Post_Run_Callback,
        DB_QuateVo_Handler.InsertSinglePriceList_Finished, Dialog_Update__Sale_Price.OnUpdate, CloseDocumentsAdapter.OnCheckBoxSelected, Dialog_Close_Documents.OnCloseDialog, ItemsCatalogGroupsDialogAdapter.ItemsViewHolder.SelectedPriceListSetting
        , Task_General_Ledger_Report.Post_Run_Callback, BPItemsAdapter.OnBPItemsAdapter
{
    public static LastDocument lastDocument = null;


    private SharedPreferences pref;
    private SharedPreferences settingsPreferences;
    private SharedPreferences permission_pref;
    private DB_QuateVo_Handler handler;


    private Activity mActivity;

    private boolean sendMailToClient;

    private int radioGroupSelectedAutoMailToClient;
    private Double document_global_discount;

    private EditText ed_document_global_discount;
    private ImageButton button_clear_receipt;

    private ArrayList<Item> destList;
    private RecyclerView reciteRecycler;
    private ReciteItemsAdapter reciteRecyclerAdapter;

    public void addFastModeItem(Item item, final int line, double discount) {
        final Item mItem = new Item();
        mItem.setItemCode(item.getItemCode());
        mItem.setItemName(item.getItemName());
        mItem.setItemImageLink(item.getItemImageLink());
        mItem.setItemBarCode(item.getItemBarCode());
        mItem.setItemPartNumber(item.getItemPartNumber());
        mItem.setItemGroupId(item.getItemGroupId());
        mItem.setItemStoreNumber(item.getItemStoreNumber());
        mItem.setTaxCode(item.getTaxCode());
        mItem.setClosedDocumentLine(item.getClosedDocumentLine());
        mItem.setClosedDocumentNum(item.getClosedDocumentNum());
        mItem.setClosedDocumentType(item.getClosedDocumentType());
        mItem.setItemCost(item.getItemCost());
        mItem.setPriceListCode(item.getPriceListCode());
        mItem.setCurrency(item.getCurrency());
        mItem.setItemDescription(item.getItemDescription());
        mItem.setItemLocation(item.getItemLocation());
        mItem.setCurrency_id(item.getCurrency_id());
        mItem.setSale_mtc(item.getSale_mtc());
        mItem.setExempt_vat(item.isExempt_vat());


        if (permission_pref.getBoolean("enable_attach_barcode_to_item_name", false)) {
            mItem.setItemName(item.getItemBarCode() + " " + item.getItemName());
        } else {
            mItem.setItemName(item.getItemName());
        }

        if (settingsPreferences.getBoolean("switch_add_item_location_in_warehouse_do_document", false)) {
            Set<String> selectedDocSet = settingsPreferences.getStringSet("warehouse_location_selected_set", null);
            String selectedDocTypeValue = String.valueOf(pref.getInt("selected_doc_type", 0));
            if (selectedDocSet != null) {
                for (int i = 0; i < selectedDocSet.size(); i++) {
                    if (selectedDocSet.contains(selectedDocTypeValue)) {
                        if (item.getItemLocation() != null) {
                            if (!item.getItemLocation().isEmpty()) {
                                mItem.setItemName(item.getItemName() + " (" + item.getItemLocation() + ")");
                                break;
                            }
                        }
                    }
                }
            }
        }


        // Checked only after the name has been built, so the copy is discarded when there is no
        // destination list; nothing is added to the document in that case.
        if (destList == null) {
            return;
        }
        try {
            // Grosses the discounted price back up to its pre-discount value: price * 100 / (100 -
            // discount), rounded to 2 decimals. Example: price 90 with discount 10 gives 90 * 100
            // / 90 = 100.00. A discount of exactly 100 divides by zero and yields Infinity rather
            // than throwing; a non-numeric price throws and is swallowed by the catch, leaving
            // mItem without price fields.
            String price = String.valueOf(Const_Lib.roundDouble((((Double.valueOf(item.getItemPrice())) * 100d) / (100 - discount)), 2));//Round to 2 decimal  Item price
            mItem.setItemPrice(price);
            mItem.setItemNetoPrice(item.getItemBrutoPrice());
            mItem.setDiscountPrecent(discount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // if list include item with itemcode i want to update quantity inset of add
        if (listContainsItem(destList, mItem.getItemCode())) {
            int pos = -1;

            for (int i = 0; i < destList.size(); i++) {
                if (destList.get(i).getItemCode() != null) {
                    if (destList.get(i).getItemCode().equals(mItem.getItemCode())) {
                        pos = i;
                        break;
                    }
                }
            }
            if (pos > -1) {
                Double parseQuantity = Double.valueOf(destList.get(pos).getQuantity());
                destList.get(pos).setQuantity(String.valueOf(parseQuantity + 1));
                // Line total is recomputed from the updated quantity times the net price, both
                // parsed from strings; a non-numeric value here throws out of the method.
                Double lineTotal = Double.valueOf((destList.get(pos).getQuantity())) * Double.valueOf(destList.get(pos).getItemNetoPrice());
                destList.get(pos).setLineTotal(String.valueOf(lineTotal));
                mItem.setLineNum(destList.get(pos).getLineNum());
                if (reciteRecycler.getAdapter() != null) {
                    reciteRecycler.getAdapter().notifyItemChanged(pos);
                }
                // scroll the recycler view to the updated row
                int finalPos = pos;
                // Scrolling is posted with a short delay so it runs after the adapter has
                // processed the change notification.
                reciteRecycler.postDelayed(() -> reciteRecycler.scrollToPosition(finalPos), 10);

                if (lastDocument != null) {
                    // Keeps the persisted last document in step with the in-memory row, passing
                    // the caller's line and discount along with the row's net price.
                    lastDocument.updateItem(destList.get(pos), line, String.valueOf(discount), destList.get(pos).getItemNetoPrice());
                }
            }
        } else {
            // A new line always starts at quantity one; the line total then equals the net price.
            mItem.setQuantity("1.0");
            Double lineTotal = Double.valueOf((mItem.getQuantity())) * Double.valueOf(mItem.getItemNetoPrice());
            mItem.setLineTotal(String.valueOf(lineTotal));
            mItem.setItemNetoPrice(mItem.getItemNetoPrice());

            if (reciteRecycler.getAdapter() != null) {
                reciteRecycler.getAdapter().notifyDataSetChanged();
            }

            // The id returned by the persisted document is stored on the item so later updates and
            // deletes can address the same stored row. Here lastDocument is dereferenced without a
            // null check, unlike the update branch above.
            long _id = lastDocument.addItem(mItem);
            mItem.set_id(_id);

            // The item is appended after the persisted copy is created, so the in-memory list and
            // the stored document hold the same lines.
            destList.add(mItem);


            reciteRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1);
                }
            }, 10);

        }
        // Re-reads the global discount from the text field on every change; Double.valueOf never
        // returns null, so an empty or non-numeric field throws NumberFormatException rather than
        // falling back to 0.0.
        document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        if (document_global_discount != null) {
            updateDocumentTotal(destList, document_global_discount);
        } else {
            updateDocumentTotal(destList, 0.0);
        }
        // Any addition leaves at least one line on the document, so the clear button is shown.
        button_clear_receipt.setVisibility(View.VISIBLE);

    }

    /**
     * Counterpart of addFastModeItem: lowers the matching line's quantity by one and recomputes
     * its total. The line is never removed here, so the quantity can reach zero or go negative.
     */
    public void removeFastModeItem(Item item) {
        if (destList == null) {
            return;
        }
        if (listContainsItem(destList, item.getItemCode())) {
            int pos = -1;
            for (int i = 0; i < destList.size(); i++) {
                if (destList.get(i).getItemCode() != null) {
                    if (destList.get(i).getItemCode().equals(item.getItemCode())) {
                        pos = i;
                        break;
                    }
                }
            }
            if (pos > -1) {
                Double parseQuantity = Double.valueOf(destList.get(pos).getQuantity());
                destList.get(pos).setQuantity(String.valueOf(parseQuantity - 1));
                Double lineTotal = Double.valueOf((destList.get(pos).getQuantity())) * Double.valueOf(destList.get(pos).getItemNetoPrice());
                destList.get(pos).setLineTotal(String.valueOf(lineTotal));
                if (reciteRecycler.getAdapter() != null) {
                    reciteRecycler.getAdapter().notifyItemChanged(pos);
                }
                if (lastDocument != null) {
                    // The stored line is updated with line 0 and discount "0", regardless of the
                    // discount used when the line was added.
                    lastDocument.updateItem(destList.get(pos), 0, "0", destList.get(pos).getItemNetoPrice());
                }
            }
        }
        document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
        if (document_global_discount != null) {
            updateDocumentTotal(destList, document_global_discount);
        } else {
            updateDocumentTotal(destList, 0.0);
        }
    }

    /**
     * Syncs the document with a checkbox on a line from a closed document: checked adds the item,
     * unchecked removes every line matching its closed-document type, number and line.
     */
    private void add_item_to_document(Item item) {
        if (destList != null) {
            if (item.isChecked()) {
                lastDocument.addItem(item);
                item.setDb_id(lastDocument.getDb_id());
                destList.add(item);
                reciteRecyclerAdapter.setList(destList);
                reciteRecyclerAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < destList.size(); i++) {
                    try {
                        if (destList.get(i).getClosedDocumentType().equals(item.getClosedDocumentType()) && destList.get(i).getClosedDocumentNum().equals(item.getClosedDocumentNum())
                                && destList.get(i).getClosedDocumentLine().equals(item.getClosedDocumentLine())) {
                            lastDocument.deleteItem(item);
                            // Removing while iterating forward shifts the next element into index
                            // i, so that element is not examined in this pass. A line with a null
                            // closed-document field throws inside the try and is skipped.
                            destList.remove(i);
                            reciteRecyclerAdapter.notifyItemRemoved(i);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                reciteRecyclerAdapter.notifyDataSetChanged();
            }
            // The total is recomputed with a global discount of zero here, not the value in the
            // discount field.
            updateDocumentTotal(destList, 0d);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            BPartnersFragment BPartnersFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
            if (BPartnersFragment != null && BPartnersFragment.isAdded()) {
                BPartnersFragment.doSearch(query, true);
            } else {
                ItemsCataloge items_Catalog = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
                if (items_Catalog != null && items_Catalog.isAdded()) {
                    if (query != null) {
                        items_Catalog.doSearch(query, true);
                    }
                }
            }
        } else {
            finish();
            startActivity(new Intent(Sales.this, Sales.class));
        }
    }

    boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Without the include-tax permission the saved choice is ignored and index 2 is returned.
     */
    private int getRadioButtonIncludeTaxIndex() {

        if (permission_pref.getBoolean("enable_item_include_tax", false)) {
            return settingsPreferences.getInt("include_tax", 0);
        } else {
            return 2;
        }
    }

    /**
     * Without the auto-mail permission the saved choice is ignored and index 1 (do not send) is
     * returned.
     */
    private int getRadioButtonSendAutoMailToClient() {
        if (permission_pref.getBoolean("enable_send_auto_mail_to_client", false)) {
            return settingsPreferences.getInt("auto_address_to_send_mail_to_client", 0);
        } else {
            return 1;
        }
    }

    private void dialogSendMailToClient(Post_Callback_From_Mail_To_Client_Dialog post_callback_from_mail_to_client_dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = this.getLayoutInflater().inflate(R.layout.dialog_mail_to_client, null);
        builder.setView(view);
        MaterialButton cnc_btn = view.findViewById(R.id.dmtc_cancel_btn);
        MaterialButton iv_no_btn = view.findViewById(R.id.dmtc_ok_btn);

        AlertDialog show_docs_dialog = builder.create();
        show_docs_dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation; //style id
        iv_no_btn.setOnClickListener(view1 -> {
            post_callback_from_mail_to_client_dialog.onSelected(true);
            show_docs_dialog.dismiss();
        });

        cnc_btn.setOnClickListener(v -> {
            post_callback_from_mail_to_client_dialog.onSelected(false);
            show_docs_dialog.dismiss();
        });
        show_docs_dialog.show();
    }

    /**
     * Sets sendMailToClient before createDocument runs: 0 always sends, 1 never sends, 2 asks the
     * user first. Any other value creates no document at all. Without the permission the document
     * is created and the flag is left unchanged.
     */
    private void beforeCreateDocument() {
        if (permission_pref.getBoolean("enable_send_auto_mail_to_client", false)) {
            switch (this.radioGroupSelectedAutoMailToClient) {
                case 0:
                    sendMailToClient = true;
                    createDocument();
                    break;
                case 1:
                    sendMailToClient = false;
                    createDocument();
                    break;
                case 2:
                    dialogSendMailToClient(new Post_Callback_From_Mail_To_Client_Dialog() {
                        @Override
                        public void onSelected(boolean isTrue) {
                            if (isTrue) {
                                sendMailToClient = true;
                            } else {
                                sendMailToClient = false;
                            }
                            createDocument();
                        }
                    });

                    break;
                default:
                    break;
            }
        } else {
            createDocument();
        }
    }

    public interface Post_Callback_From_Mail_To_Client_Dialog {
        void onSelected(boolean isTrue);
    }

    /**
     * Looks up a card by code among all cards in the given currency. When none matches, the pre-N
     * branch returns an empty new BPCard, while the stream branch returns null, so callers see
     * different results by API level.
     */
    private BPCard getBpCardByCustomerID(String buyerCardCode, String currency) {
        BPCard bpCard = new BPCard();
        BPCardList allBuyers = handler.getAllCards(0, currency);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            for (int i = 0; i < allBuyers.getBp_list().size(); i++) {
                if (Objects.equals(allBuyers.getBp_list().get(i).getCardCode(), buyerCardCode)) {
                    bpCard = allBuyers.getBp_list().get(i);
                    break;
                }
            }
            return bpCard;
        } else {
            bpCard = allBuyers.getBp_list().stream()
                    .filter(exist_bp_card -> Objects.equals(exist_bp_card.getCardCode(), buyerCardCode)).findFirst().orElse(null);

        }
        return bpCard;
    }

    /**
     * Writes the current lines into the cached document JSON so they survive an orientation
     * change, and sets the flag marking that the change happened. The flag is set even when no
     * JSON could be produced. commit writes synchronously.
     */
    private void saveDocument() {

        SharedPreferences pref = getSharedPreferences("Temp_values", 0);
        SharedPreferences.Editor editor = pref.edit();

        String result = pref.getString("document_copy_to_json", null);
        String new_result = saveItemIntoJson(result);

        if (new_result != null) {
            editor.putString("document_copy_to_json", new_result);
        }
        editor.putBoolean("save_documents_preferences_orientation_happened", true);
        editor.commit();
    }

    /**
     * Returns null when the list is empty or there is no cached document, so the stored JSON is
     * left untouched in those cases.
     */
    private String saveItemIntoJson(String result) {
        List<Item> itemsList = new ArrayList<>();
        itemsList.addAll(destList);
        if (itemsList.size() > 0) {
            if (result != null) {
                JSONObject new_doc = createNewJsonObject(result, itemsList);
                return new_doc != null ? new_doc.toString() : null;
            }
        }
        return null;
    }

    /**
     * Only a cached response with error_code 0 is rewritten; its data.items array is replaced
     * wholesale by the current lines. Any other code, or unparsable JSON, yields null.
     */
    private JSONObject createNewJsonObject(String result, List<Item> destinationList) {

        try {
            JSONObject obj = new JSONObject(result);
            int error_code = obj.getInt("error_code");
            if (error_code == 0) {
                JSONObject new_obj = obj.getJSONObject("data");
                new_obj.remove("items");
                new_obj.put("items", createItemList(destinationList));
                return obj;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private JSONArray createItemList(List<Item> destinationList) {
        JSONArray result_item = new JSONArray();
        for (int k = 0; k < destinationList.size(); k++) {
            Item item = destinationList.get(k);
            // Line numbers in the saved JSON are 1-based and follow list order, not the items' own
            // line numbers.
            JSONObject new_item = createItemJSONObject(item, (k + 1));
            result_item.put(new_item);
        }
        return result_item;
    }

    /**
     * Maps an item to the cached JSON line shape. total_line is filled from the gross price rather
     * than the line total. A non-numeric price or quantity string throws NumberFormatException,
     * which is not caught here.
     */
    private JSONObject createItemJSONObject(Item item, int k) {
        JSONObject result = new JSONObject();
        try {
            result.put("bruto_price_nis", Double.parseDouble(item.getItemBrutoPrice()));
            result.put("catalog_number", null);
            result.put("description", item.getItemName());
            result.put("discount", item.getDiscountPrecent());
            result.put("item_id", item.getItemCode());
            result.put("line", k);
            result.put("mtc_code", item.getSale_mtc());
            result.put("price_mtc", 0);
            result.put("price_nis", Double.parseDouble(item.getItemPrice()));
            result.put("quantity", Double.parseDouble(item.getQuantity()));
            result.put("storage_id", item.getItemStoreNumber());
            result.put("total_line", Double.parseDouble(item.getItemBrutoPrice()));
        } catch (JSONException e) {
            return null;
        }

        return result;
    }


    @Override
    public void on_Get_PDF_Finished(boolean show_dialog) {
    }


    /**
     * Maps the selected capture position to a document type code. Position 9 reads the permitted
     * type, defaulting to -1. Position 8 needs the suppliers permission and otherwise shows a
     * message and returns 0. Any unlisted position gives 6.
     */
    private int getDocumentTypeByPosition(int selected_capture_pos) {
        switch (selected_capture_pos) {
            case 9:
                return permission_pref.getInt("permissions_doc_type_without_vat", -1);
            case 8:
                if (permission_pref.getBoolean("enable_support_suppliers", true)) {
                    return 13;
                } else {
                    showSnackBar("אין הרשאה לתעודת הזמנה מספק");
                }
                return 0;
            case 7:
                return 8;
            case 6:
                return 2;
            case 5:
                return 3;
            case 4:
                return 5;
            case 3:
                return 1;
            case 2:
                return 4;
            case 1:
                return 7;
            default:
                return 6;
        }
    }


    // Progress dialog that opens the items catalog once it gains window focus
    private class Open_ItemsFragment_Dialog extends Dialog {
        private boolean Is_Items_Catalog_run = false;
        private boolean IsPriceListSelected = false;


        public Open_ItemsFragment_Dialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.static_progress_dialog);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        }

        public Open_ItemsFragment_Dialog(Context context, boolean IsPriceListSelected) {
            super(context);
            this.IsPriceListSelected = IsPriceListSelected;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.static_progress_dialog);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            // Focus changes also fire on losing focus, so this runs on both gain and loss.
            if (!Is_Items_Catalog_run) {
                if (IsPriceListSelected) {
                    try {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ItemsCataloge items_Catalog = new ItemsCataloge();
                        Bundle args = new Bundle();
                        args.putBoolean("isPriceListSelected", IsPriceListSelected);
                        items_Catalog.setArguments(args);
                        // The flag is flipped after being written to the arguments, so the next
                        // focus change opens the catalog in history-icon mode instead.
                        IsPriceListSelected = !IsPriceListSelected;
                        ft.replace(R.id.frame_layout_sales, items_Catalog, "itemCatalog");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Added to the back stack under the same tag, so back returns to the
                        // previous fragment and onNewIntent can find the catalog by this tag.
                        ft.addToBackStack("itemCatalog");
                        ft.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ItemsCataloge items_Catalog = new ItemsCataloge();
                        Bundle args = new Bundle();
                        args.putBoolean("showIconHistory", true);
                        items_Catalog.setArguments(args);
                        ft.replace(R.id.frame_layout_sales, items_Catalog, "itemCatalog");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.addToBackStack("itemCatalog");
                        ft.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }


        }
    }


}
