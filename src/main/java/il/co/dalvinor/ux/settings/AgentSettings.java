/*
 * Lets the manager choose which agent uses the device and edit that agent's device settings, all
 * read from "settings_preferences" in onCreate. Switches write their key the moment they are
 * toggled. Picking a default warehouse or item-location document types also writes at once. The
 * agent row, password, signature PIN, iCredit token and currency are written only by save, so
 * leaving with Back drops those edits. The warehouse dialog calls set_warehouse_name_and_code back
 * on this activity, which stores the code and refreshes the label through showWarehouseName.
 */
package il.co.dalvinor.ux.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Warehouse;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.Dialog_Warehouse_List;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The agent's own settings (behind the manager password): which agent uses the device and his
 * login password, the default warehouse and warehouse rights, digital signature, iCredit token,
 * local currency and logging. Everything is written to "settings_preferences".
 */
public class AgentSettings extends BaseActivity {

    /** Document types offered for "add the item location to the document". */
    private static final int[] LOCATION_DOC_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 999};

    /**
     * Opened in onCreate before any view is bound; every read and write of this screen goes
     * through it.
     */
    private SharedPreferences settings;
    /**
     * Same order as the spinner rows, with the placeholder at index 0, so save can index it with
     * the selected position.
     */
    private ArrayList<BPCard> agents;
    private Spinner agentSpinner;
    private EditText passwordEt, dsPinEt, iCreditTokenEt, localCurrencyEt;
    private TextView warehouseTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_settings);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        settings = getSharedPreferences("settings_preferences", MODE_PRIVATE);

        // Must run after settings is set, because it reads agent_id to preselect a row.
        initAgentSpinner();

        passwordEt = findViewById(R.id.agent_settings_password_et);
        dsPinEt = findViewById(R.id.agent_settings_ds_pin_et);
        iCreditTokenEt = findViewById(R.id.agent_settings_icredit_token_et);
        localCurrencyEt = findViewById(R.id.agent_settings_local_currency_et);
        passwordEt.setText(settings.getString("agent_pass", ""));
        dsPinEt.setText(settings.getString(Constants.DIGITAL_SIGNATURE_PIN, ""));
        iCreditTokenEt.setText(settings.getString(Constants.TOKEN_iCREDIT, ""));
        // With no stored currency the field shows ILS, the same fallback save writes for a blank
        // field.
        localCurrencyEt.setText(settings.getString(Constants.USER_PREFRENCES_Local_currency, "ILS"));

        bindSwitch(R.id.agent_settings_allow_manage_warehouses_sw, "allow_manage_warehouses");
        bindSwitch(R.id.agent_settings_allow_agent_access_to_warehouses_sw, "allow_agent_access_to_warehouses");
        bindSwitch(R.id.agent_settings_show_only_default_warehouse_sw, "switch_show_only_default_warehouse_inventory");
        // This loads the stored state before the listener set below replaces the one bindSwitch
        // attached, so opening the screen does not pop the document-type dialog.
        bindSwitch(R.id.agent_settings_item_location_sw, "switch_add_item_location_in_warehouse_do_document");
        bindSwitch(R.id.agent_settings_digital_signature_sw, Constants.USER_PREFRENCES_ENABLE_DIGITAL_SIGNATURE);
        bindSwitch(R.id.agent_settings_enable_log_sw, "enable_log");
        bindSwitch(R.id.agent_settings_log_tracker_sw, Constants.USER_PREFRENCES_Prefered_Active_log_tracker);

        ((SwitchCompat) findViewById(R.id.agent_settings_item_location_sw)).setOnCheckedChangeListener((b, checked) -> {
            settings.edit().putBoolean("switch_add_item_location_in_warehouse_do_document", checked).apply();
            // Turning the switch on stores the flag and then asks for the document types; turning
            // it off keeps the stored type set as it is.
            if (checked) selectLocationDocTypes();
        });

        warehouseTv = findViewById(R.id.agent_settings_warehouse_tv);
        showWarehouseName();
        warehouseTv.setOnClickListener(v -> {
            // Read fresh on every tap so newly synced warehouses show up.
            ArrayList<Warehouse> warehouses = new DB_QuateVo_Handler(this).selectWarehouseList().getWhsList();
            if (warehouses == null || warehouses.isEmpty()) {
                Toast.makeText(this, R.string.agent_settings_no_warehouses, Toast.LENGTH_LONG).show();
                return;
            }
            // The "-1" row lets the agent clear the default warehouse.
            warehouses.add(0, new Warehouse("-1", getString(R.string.agent_settings_no_warehouse)));
            // Flag 0 routes the pick back to set_warehouse_name_and_code.
            new Dialog_Warehouse_List(this, warehouses, 0).show();
        });

        findViewById(R.id.agent_settings_save_btn).setOnClickListener(v -> save());
    }

    private void initAgentSpinner() {
        agents = new DB_QuateVo_Handler(this).get_agents_list();
        // A null list is replaced so the placeholder can still be added and the spinner is never
        // empty.
        if (agents == null) agents = new ArrayList<>();
        // Row 0 means "no agent": Login then asks for the default password.
        agents.add(0, new BPCard(getString(R.string.agent_settings_activity_agents_spinner_hint), "", ""));

        agentSpinner = findViewById(R.id.agent_settings_agent_spinner);
        ArrayAdapter<BPCard> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, agents);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        agentSpinner.setAdapter(adapter);

        String agentId = settings.getString("agent_id", "");
        // Starts at 1 so the placeholder's empty code can never match; an unknown or missing
        // agent_id leaves row 0 selected. Example: agent_id "7" with rows [placeholder, 3, 7]
        // selects row 2.
        for (int i = 1; i < agents.size(); i++) {
            if (agents.get(i).getCardCode().equals(agentId)) {
                agentSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Shows the stored value, false when absent, and stores every later toggle at once with apply.
     */
    private void bindSwitch(int id, final String key) {
        SwitchCompat sw = findViewById(id);
        sw.setChecked(settings.getBoolean(key, false));
        sw.setOnCheckedChangeListener((CompoundButton b, boolean checked) -> settings.edit().putBoolean(key, checked).apply());
    }

    /**
     * Called by WarehouseListAdapter (flag 0) when a warehouse is picked: it becomes the agent's
     * default warehouse ("-1" = none).
     */
    public void set_warehouse_name_and_code(Warehouse whs) {
        settings.edit().putString("storage_id", whs.getWhsCode()).apply();
        showWarehouseName();
    }

    private void showWarehouseName() {
        // A missing key counts as "-1", meaning no default warehouse.
        String storageId = settings.getString("storage_id", "-1");
        // An unknown code gives an empty name from getWarehouseName, so both "-1" and an unknown
        // code show the no-warehouse text.
        String name = storageId.equals("-1") ? null : new DB_QuateVo_Handler(this).getWarehouseName(storageId);
        warehouseTv.setText(name == null || name.isEmpty() ? getString(R.string.agent_settings_no_warehouse) : name);
    }

    private void selectLocationDocTypes() {
        // The set returned by getStringSet must not be changed in place, so the dialog edits a
        // copy and the stored set only decides the initial ticks.
        Set<String> selected = settings.getStringSet("warehouse_location_selected_set", new HashSet<>());
        final Set<String> result = new HashSet<>(selected);
        String[] names = new String[LOCATION_DOC_TYPES.length];
        boolean[] checked = new boolean[LOCATION_DOC_TYPES.length];
        for (int i = 0; i < LOCATION_DOC_TYPES.length; i++) {
            names[i] = Constants.getDocumentTypeName(LOCATION_DOC_TYPES[i], this);
            // Example: a stored set {"1", "999"} ticks the first and the last row.
            checked[i] = selected.contains(String.valueOf(LOCATION_DOC_TYPES[i]));
        }
        // Only OK writes the copy; cancelling leaves the stored set as it was.
        new AlertDialog.Builder(this)
                .setTitle(R.string.agent_settings_item_location)
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                    // which is the row index, mapped back to the document type number and stored
                    // as text.
                    if (isChecked) result.add(String.valueOf(LOCATION_DOC_TYPES[which]));
                    else result.remove(String.valueOf(LOCATION_DOC_TYPES[which]));
                })
                .setPositiveButton(android.R.string.ok, (d, w) -> settings.edit().putStringSet("warehouse_location_selected_set", result).apply())
                .show();
    }

    private void save() {
        SharedPreferences.Editor editor = settings.edit();
        int position = agentSpinner.getSelectedItemPosition();
        // Position 0 is the placeholder, so the agent keys are removed instead of being set to it.
        if (position > 0) {
            editor.putString("agent_id", agents.get(position).getCardCode());
            editor.putString("agent_name", agents.get(position).getCardName());
        } else {
            editor.remove("agent_id");
            editor.remove("agent_name");
        }
        // The password is kept exactly as typed, spaces included, unlike the trimmed fields below.
        editor.putString("agent_pass", passwordEt.getText().toString());
        editor.putString(Constants.DIGITAL_SIGNATURE_PIN, dsPinEt.getText().toString().trim());
        String token = iCreditTokenEt.getText().toString().trim();
        // A blank token removes the key instead of storing an empty string.
        if (token.isEmpty()) editor.remove(Constants.TOKEN_iCREDIT);
        else editor.putString(Constants.TOKEN_iCREDIT, token);
        // Example: " usd " is stored as "USD"; a blank field stores ILS.
        String currency = localCurrencyEt.getText().toString().trim().toUpperCase();
        editor.putString(Constants.USER_PREFRENCES_Local_currency, currency.isEmpty() ? "ILS" : currency);
        // All fields go out together through one editor, and finish then closes the screen.
        editor.apply();
        Toast.makeText(this, R.string.agent_settings_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
