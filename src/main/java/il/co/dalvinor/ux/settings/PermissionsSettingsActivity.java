/*
 * Builds one switch per entry of KEYS at run time and binds it to "permissions_preferences",
 * writing each toggle at once. The profit limit, the document type for documents without VAT and
 * the manager password are held in a field and in the views. Only save writes these, after
 * checking the password and the number. The item-group dialog loads the groups into the groups
 * field. ItemGroupAdapter then calls set_groups_list_checked on every tap, which rewrites the
 * chosen group codes into "settings_preferences".
 */
package il.co.dalvinor.ux.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroup;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.ItemGroupAdapter;
import il.co.dalvinor.objects.Permissions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Manager screen (behind the manager password) for the flags in "permissions_preferences" that the
 * app reads, the profit limit, the document type used for documents without VAT, the manager
 * password itself, and the item groups that synchronisation downloads.
 */
public class PermissionsSettingsActivity extends BaseActivity {

    /** Boolean flags the app reads, with the default each reader uses; labels in R.array.permissions_settings_labels. */
    private static final String[] KEYS = {
            "enable_creating_invoices", "enable_creating_quotations", "enable_creating_orders",
            "enable_delivery_notes", "enable_creating_returns", "enable_creating_ar_credit",
            "enable_creating_bill_account", "enable_creating_receipts", "enable_bp_add", "enable_bp_edit",
            "enable_item_edit", "enable_edit_item_price_under_p_list", "enable_watching_price_lists",
            "enable_import_general_ledger_report", "enable_import_sales_man_sales_report",
            "enable_support_suppliers", "disable_access_to_all_agent_reports", "enable_all_card_general_ledger",
            "enable_attach_barcode_to_item_name", "enable_discount_document", "enable_final_discount_document",
            "enable_gps_signature", "enable_item_include_tax", "enable_pack_support", "enable_partial_item_vat",
            "enable_send_auto_mail", "enable_send_auto_mail_to_client", "enable_view_item_profit",
            "enable_limit_item_profit", "limited_customers", "permissions_doc_without_vat",
            "permissions_enable_likut", "permissions_prevent_edit_price_cost",
            "prevent_create_document_on_obligo_deviation", "show_item_discount",
            "permissions_view_dashboard", Permissions.PERMISSIONS_VIEW_NON_SALES_MAN_DASHBOARD};
    /** The first DEFAULT_TRUE_COUNT keys default to true, the rest to false. */
    private static final int DEFAULT_TRUE_COUNT = 16;

    /**
     * Holds every flag and value this screen writes, except the item-group selection.
     */
    private SharedPreferences permissions;
    /**
     * Filled by openItemGroupsDialog and read by set_groups_list_checked, so the latter works only
     * after the dialog has loaded it.
     */
    private ArrayList<ItemGroup> groups;
    private EditText docTypeWithoutVatEt, managerPasswordEt;
    /**
     * Tracks the seek bar; it reaches the preferences only through save.
     */
    private int limitProfit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_settings);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        permissions = getSharedPreferences("permissions_preferences", MODE_PRIVATE);

        LinearLayout container = findViewById(R.id.permissions_settings_switches);
        // The labels array is indexed in step with KEYS, so it needs at least as many entries or
        // the loop throws ArrayIndexOutOfBoundsException.
        String[] labels = getResources().getStringArray(R.array.permissions_settings_labels);
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            SwitchCompat sw = new SwitchCompat(this);
            sw.setText(labels[i]);
            sw.setPadding(0, 16, 0, 16);
            // Example: index 15, enable_support_suppliers, defaults to on, while index 16,
            // disable_access_to_all_agent_reports, defaults to off.
            sw.setChecked(permissions.getBoolean(key, i < DEFAULT_TRUE_COUNT));
            // Each switch captures its own key, so a toggle writes only that flag, immediately and
            // without Save.
            sw.setOnCheckedChangeListener((b, checked) -> permissions.edit().putBoolean(key, checked).apply());
            container.addView(sw);
        }

        final TextView limitTv = findViewById(R.id.permissions_settings_limit_profit_tv);
        SeekBar limitSb = findViewById(R.id.permissions_settings_limit_profit_sb);
        limitProfit = permissions.getInt(Permissions.PERMISSIONS_seekbar_limit_profit, 0);
        // The limit runs from 0 to 100, and is 0 when nothing was stored.
        limitSb.setMax(100);
        limitSb.setProgress(limitProfit);
        limitTv.setText(getString(R.string.permissions_settings_limit_profit, limitProfit));
        limitSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Kept in the field so save stores the last position; leaving without saving drops
                // it.
                limitProfit = progress;
                limitTv.setText(getString(R.string.permissions_settings_limit_profit, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        docTypeWithoutVatEt = findViewById(R.id.permissions_settings_doc_type_without_vat_et);
        // -1 stands for no type and is shown as an empty field.
        int docType = permissions.getInt(Permissions.PERMISSIONS_DOC_TYPE_WITHOUT_VAT, -1);
        docTypeWithoutVatEt.setText(docType == -1 ? "" : String.valueOf(docType));

        managerPasswordEt = findViewById(R.id.permissions_settings_manager_password_et);
        // Shows the current manager password so save can write it back or change it.
        managerPasswordEt.setText(permissions.getString(Permissions.PERMISSIONS_ENABLE_Manager_password, "955"));

        findViewById(R.id.permissions_settings_item_groups_btn).setOnClickListener(v -> openItemGroupsDialog());
        findViewById(R.id.permissions_settings_save_btn).setOnClickListener(v -> save());
    }

    /**
     * Lists the synced item groups; a group is checked when it is in "item_group_selected" (all
     * are checked while no selection was ever saved).
     */
    private void openItemGroupsDialog() {
        // Reloaded each time so the dialog matches the last sync; this list is also what
        // set_groups_list_checked reads.
        groups = new DB_QuateVo_Handler(this).getItemGroupObject();
        if (groups == null || groups.isEmpty()) {
            Toast.makeText(this, R.string.permissions_settings_no_item_groups, Toast.LENGTH_LONG).show();
            return;
        }
        // A null set means no selection was ever saved, which ticks every group; a saved empty set
        // ticks none.
        Set<String> selected = getSharedPreferences("settings_preferences", MODE_PRIVATE).getStringSet("item_group_selected", null);
        for (ItemGroup group : groups)
            group.setChecked(selected == null || selected.contains(String.valueOf(group.getItmsGrpCod())));

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same list objects, so its checkbox toggles change the groups this
        // activity reads.
        recyclerView.setAdapter(new ItemGroupAdapter(this, groups));

        // The selection is already stored by the taps before OK is pressed.
        new AlertDialog.Builder(this)
                .setTitle(R.string.permissions_settings_item_groups)
                .setView(recyclerView)
                .setPositiveButton(android.R.string.ok, new PermissionsSettingsActivityClickListener(this))
                .show();
    }

    /**
     * Called by ItemGroupAdapter when a group's checkbox is tapped (the group is already toggled):
     * stores the codes of all checked groups as "item_group_selected".
     */
    public void set_groups_list_checked(ItemGroup itemGroup) {
        // The set is rebuilt from all groups on each tap rather than toggling one code, so the
        // stored set always mirrors the checkboxes. Example: groups 100 and 105 checked store
        // {"100", "105"}.
        Set<String> set = new HashSet<>();
        for (ItemGroup group : groups)
            if (group.isChecked()) set.add(String.valueOf(group.getItmsGrpCod()));
        // Written to the agent settings file, where openItemGroupsDialog reads it back.
        getSharedPreferences("settings_preferences", MODE_PRIVATE).edit().putStringSet("item_group_selected", set).apply();
    }

    private void save() {
        String password = managerPasswordEt.getText().toString().trim();
        // An empty password stops save before anything is written.
        if (password.isEmpty()) {
            managerPasswordEt.setError(getString(R.string.permissions_settings_password_required));
            return;
        }
        SharedPreferences.Editor editor = permissions.edit();
        editor.putInt(Permissions.PERMISSIONS_seekbar_limit_profit, limitProfit);
        editor.putString(Permissions.PERMISSIONS_ENABLE_Manager_password, password);
        // Example: "12" stores 12, a blank field stores -1, and "12a" throws
        // NumberFormatException.
        String docType = docTypeWithoutVatEt.getText().toString().trim();
        try {
            editor.putInt(Permissions.PERMISSIONS_DOC_TYPE_WITHOUT_VAT, docType.isEmpty() ? -1 : Integer.parseInt(docType));
        } catch (NumberFormatException e) {
            docTypeWithoutVatEt.setError(getString(R.string.permissions_settings_number_required));
            // Returning before apply discards the editor, so the limit and password put above are
            // not stored either.
            return;
        }
        // The profit limit, password and document type are applied together only here.
        editor.apply();
        Toast.makeText(this, R.string.agent_settings_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
