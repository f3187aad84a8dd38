package il.co.dalvinor.ux;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.ux.sales.Sales;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the drafts saved from Sales. A tap reopens the draft in Sales; a long press offers to open
 * it, show its JSON, colour it or delete it.
 */
public class SavedDocuments extends BaseActivity {

    /** Colours a draft can be marked with; 0 = no colour. */
    private static final int[] COLORS = {0, 0xffef9a9a, 0xfffff59d, 0xffa5d6a7, 0xff90caf9};

    private DB_Handler local_handler;
    private RecyclerView recyclerView;
    private TextView emptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(this, getLayoutInflater().inflate(R.layout.activity_saved_documents, null), Constants.ACTIVITY_ID_Saved_Documents));

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        local_handler = new DB_Handler(this);
        emptyTv = findViewById(R.id.saved_documents_empty_tv);
        recyclerView = findViewById(R.id.saved_documents_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDocuments();
    }

    private void loadDocuments() {
        List<JSONObject> documents = new ArrayList<>();
        JSONArray array = local_handler.getSavedtDocumentsList();
        for (int i = 0; i < array.length(); i++) {
            try {
                documents.add(new JSONObject(array.getJSONObject(i).getString("saved_document")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        recyclerView.setAdapter(new SavedDocumentsAdapter(documents));
        emptyTv.setVisibility(documents.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openInSales(int id, boolean asText) {
        Intent intent = new Intent(this, Sales.class);
        intent.putExtra(asText ? "show_saved_document_in_edit_text" : "show_saved_document", true);
        intent.putExtra("position", id);
        startActivity(intent);
    }

    private void showOptions(View anchor, final int id) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.getMenu().add(0, 0, 0, R.string.saved_documents_open);
        menu.getMenu().add(0, 1, 1, R.string.saved_documents_show_json);
        menu.getMenu().add(0, 2, 2, R.string.saved_documents_color);
        menu.getMenu().add(0, 3, 3, R.string.saved_documents_delete);
        menu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    openInSales(id, false);
                    return true;
                case 1:
                    openInSales(id, true);
                    return true;
                case 2:
                    int current = local_handler.getSavedDocumentsColor(id);
                    int next = COLORS[0];
                    for (int i = 0; i < COLORS.length; i++)
                        if (COLORS[i] == current) next = COLORS[(i + 1) % COLORS.length];
                    local_handler.updateSavedDocColor(next, id);
                    loadDocuments();
                    return true;
                case 3:
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.saved_documents_delete_confirm)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, (d, w) -> {
                                local_handler.deleteSavedDocumentRow(id);
                                loadDocuments();
                            })
                            .show();
                    return true;
            }
            return false;
        });
        menu.show();
    }

    private static String docTypeName(int docType) {
        switch (docType) {
            case 1: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Invoices;
            case 2: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Invoise_With_Receipt;
            case 3: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_oA_R_Credit;
            case 4: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_DeliveryNotes;
            case 5: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Returns;
            case 6: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Quotations;
            case 7: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Orders;
            case 8: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_oBillAcount;
            default: return Constants.SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_WITHOUT_VAT;
        }
    }

    private class SavedDocumentsAdapter extends RecyclerView.Adapter<SavedDocumentsAdapter.ViewHolder> {

        private final List<JSONObject> mDataSet;

        SavedDocumentsAdapter(List<JSONObject> dataSet) {
            mDataSet = dataSet;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_saved_document, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            JSONObject doc = mDataSet.get(position);
            final int id = Integer.parseInt(doc.optString("saved_document_db_id", "0"));
            holder.number.setText(String.valueOf(id));
            holder.docType.setText(docTypeName(Integer.parseInt(doc.optString("documentType", "0"))));
            holder.cardName.setText(doc.optString("CardName"));
            holder.date.setText(doc.optString("date"));
            holder.items.setText(doc.optString("num_of_items"));
            int color = local_handler.getSavedDocumentsColor(id);
            holder.itemView.setBackgroundColor(color == -1 || color == 0 ? Color.TRANSPARENT : color);
            holder.itemView.setOnClickListener(v -> openInSales(id, false));
            holder.itemView.setOnLongClickListener(v -> {
                showOptions(v, id);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView number, docType, cardName, date, items;

            ViewHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.saved_document_number);
                docType = itemView.findViewById(R.id.saved_document_doc_type);
                cardName = itemView.findViewById(R.id.saved_document_card_name);
                date = itemView.findViewById(R.id.saved_document_date);
                items = itemView.findViewById(R.id.saved_document_items);
            }
        }
    }
}
