/*
 * Shows a settings screen whose controls read their starting state from the "settings_preferences"
 * store and write each change straight back to it. Each keyed switch, number field and spinner
 * owns one preference key, so other screens see a change as soon as it is made. Choosing a theme
 * or language saves the choice and restarts the activity, and onCreate applies the stored language
 * and theme before the views are built. Turning on the Gmail switch starts a Google account flow:
 * Play Services is checked, the account picker is launched, and onActivityResult stores the chosen
 * account name. Two dialogs built here edit a stored set of document type codes and a stored
 * search character length.
 */
package il.co.dalvinor.ux.settings;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import quatevo.easy_sale.co.il.quatevo_lib.objects.DocTypes;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.SelectItemHistoryAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.printer.DialogPrinterOptions;
import il.co.dalvinor.ux.SeekBarView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SystemSettings extends BaseActivity
{
    Animation rotate, scale_up;
    /**
     * Every handler in this activity reads and writes this one store, "settings_preferences", and
     * all the keys are shared with the rest of the app. The history dialog's save button writes
     * through the editor in edit.
     */
    SharedPreferences setting_prefrences;
    SharedPreferences.Editor edit;

    private ImageView arrow_item_display_options;
    private Spinner languages_spinner;
    private Spinner theme_spinner;
    private DB_Handler local_handler;
    private Context context;
    private Switch show_payment_notifications_switch, item_display_settings_switch_List,
        item_display_settings_switch_List_double_size, item_display_settings_switch_List_details,
        item_display_settings_switch_Catalog, item_display_settings_switch_Pictures_only,
        item_display_settings_switch_Customizable_pictures, item_display_settings_switch_Customizable_catalog, set_gmail_account_switch, email_settings_switch;

    private LinearLayout layout_item_display_container, layout_item_display_options, email_settings_switch_container;
    private CardView select_item_history;
    /**
     * Holds the document types currently ticked in the history dialog. It is created fresh each
     * time the dialog opens and is changed through set_history_list_checked, so it is null until
     * the dialog has been opened once.
     */
    private ArrayList<DocTypes> arr_doc_types_checked;
    private EditText customizable_catalog_rows_et, customizable_catalog_columns_et, customizable_pictures_rows_et, customizable_pictures_columns_et;

    /**
     * Count calls to each spinner's onItemSelected. setSelection during setup fires one callback,
     * so only a count above 1 stands for a real user choice.
     */
    private int themeSelectionCount = 0, languageSelectionCount = 0;

    //Email Settings
    private GoogleAccountCredential mCredential;
    /**
     * OAuth scope list handed to GoogleAccountCredential.usingOAuth2 when the Gmail switch is
     * turned on.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.labels"};
    private Switch support_mobile_printer_switch;
    /**
     * Request codes that onActivityResult uses to tell apart the account picker, authorization and
     * Play Services results. Each must stay distinct from the others.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The language and theme must be applied before super.onCreate and before the layout is
        // inflated, or the screen would be built with the old locale and theme. The language
        // defaults to "en" when nothing is stored.
        Constants.setLanguage(getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).
            getString("prefered_language", "en"), this);
        Constants.setUserTheme(this);

        super.onCreate(savedInstanceState);
        View contentView = Constants.setUiElements(this, getLayoutInflater().inflate(
            R.layout.system_settings_activity, null), 10);

        // The drawer is set up only after setContentView, so the views it needs are already in the
        // activity.
        setContentView(contentView);
        Constants.initializeDrawer(this);

        // The application context lives longer than this activity, so it is not tied to a single
        // instance that finish() and the restart replace.
        context = this.getApplicationContext();
        setting_prefrences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        edit = setting_prefrences.edit();
        layout_item_display_options = (LinearLayout) findViewById(R.id.layout_item_display_options);
        layout_item_display_container = (LinearLayout) findViewById(R.id.layout_item_display_container);
        arrow_item_display_options = (ImageView) findViewById(R.id.arrow_item_display_options);
        rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        scale_up = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        item_display_settings_switch_List = (Switch) findViewById(R.id.ssa_ids_switch_List);
        item_display_settings_switch_List_double_size = (Switch) findViewById(R.id.ssa_ids_switch_List_double_size);
        item_display_settings_switch_List_details = (Switch) findViewById(R.id.ssa_ids_switch_List_details);
        item_display_settings_switch_Catalog = (Switch) findViewById(R.id.ssa_ids_switch_Catalog);
        item_display_settings_switch_Pictures_only = (Switch) findViewById(R.id.ssa_ids_switch_Pictures_only);
        item_display_settings_switch_Customizable_catalog = (Switch) findViewById(R.id.ssa_ids_switch_customizable_catalog);
        item_display_settings_switch_Customizable_pictures = (Switch)findViewById(R.id.ssa_ids_switch_customizable_image_only);
        show_payment_notifications_switch = (Switch) findViewById(R.id.ssa_switch_show_payment_notifications);
        set_gmail_account_switch = (Switch) findViewById(R.id.ssa_set_account_switch);
        email_settings_switch = (Switch)findViewById(R.id.ssa_gmail_settings_recipient_switch);
        support_mobile_printer_switch = (Switch)findViewById(R.id.ssa_support_support_mobile_switch);
        select_item_history = (CardView) findViewById(R.id.select_item_history);
        customizable_catalog_rows_et = (EditText) findViewById(R.id.customizable_catalog_row_et);
        customizable_catalog_columns_et = (EditText) findViewById(R.id.customizable_catalog_col_et);
        customizable_pictures_rows_et = (EditText) findViewById(R.id.customizable_pictures_only_row_et);
        customizable_pictures_columns_et = (EditText) findViewById(R.id.customizable_pictures_only_col_et);
        email_settings_switch_container = (LinearLayout) findViewById(R.id.ssa_show_email_settings_dialog_layout);

        // Collapsible panel. The toggle flag starts false, so the first tap shows the container
        // and turns the arrow to -90 degrees over 300 ms, and the second tap hides it and turns
        // the arrow back to 0.
        layout_item_display_options.setOnClickListener(new View.OnClickListener()
        {
            boolean toggle = false;

            @Override
            public void onClick(View v)
            {
                if (!toggle)
                {
                    layout_item_display_container.setVisibility(View.VISIBLE);
                    arrow_item_display_options.animate().rotation(-90).setDuration(300).start();
                }
                else
                {
                    layout_item_display_container.setVisibility(View.GONE);
                    arrow_item_display_options.animate().rotation(0).setDuration(300).start();
                }
                toggle = !toggle;
            }
        });

        select_item_history.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds the document history dialog each time the card is tapped, so its list and
                // checked state are always rebuilt from the stored preference.
                final Dialog dialog = new Dialog(SystemSettings.this, R.style.CustomDialogStyle);
                dialog.setContentView(R.layout.dialog_item_history_to_show);
                dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;

                ImageButton dismiss = (ImageButton) dialog.findViewById(R.id.dismiss_item_history_dialog);
                ImageButton save = (ImageButton) dialog.findViewById(R.id.save_item_history_dialog);
                RecyclerView myList = (RecyclerView) dialog.findViewById(R.id.recycler_item_history);
                myList.setHasFixedSize(true);
                myList.setLayoutManager(new LinearLayoutManager(SystemSettings.this));

                // The fixed list of document types, with numeric codes 1 to 7 and 999. The codes,
                // not the labels, are what get stored, as strings such as "4" or "999".
                final ArrayList<DocTypes> doc_types = new ArrayList<>();
                doc_types.add(new DocTypes(1, "חשבונית", true));
                doc_types.add(new DocTypes(2, "חשבונית מס קבלה", false));
                doc_types.add(new DocTypes(3, "חשבונית מס זיכוי", false));
                doc_types.add(new DocTypes(4, "תעודת משלוח", false));
                doc_types.add(new DocTypes(5, "תעודת החזרה", false));
                doc_types.add(new DocTypes(6, "הצעת מחיר", false));
                doc_types.add(new DocTypes(7, "הזמנה", false));
                doc_types.add(new DocTypes(999, "תעודת משלוח בין מחסנים", false));

                // Clears the working selection before loading. getStringSet returns null when
                // nothing has been saved yet; the empty HashSet created first is only a
                // placeholder that this call replaces.
                arr_doc_types_checked = new ArrayList<>();
                Set<String> hashset = new HashSet<>();
                hashset = setting_prefrences.getStringSet("item_history_selected", null) ;

                // With a saved set such as {"1","4"}, types 1 and 4 are ticked and added to
                // arr_doc_types_checked, and all other types are unticked. With no saved set, the
                // constructor flags stay as they are (only type 1 ticked), but
                // arr_doc_types_checked stays empty.
                if(hashset != null)
                {
                    for(int i = 0 ; i < doc_types.size() ; i++)
                        if(hashset.contains(String.valueOf(doc_types.get(i).getDoc_type())))
                        {
                            doc_types.get(i).setChecked(true);
                            arr_doc_types_checked.add(doc_types.get(i));
                        }
                        else
                            doc_types.get(i).setChecked(false);
                }

                // The adapter gets the same DocTypes objects, so ticks shown in the list match the
                // flags set above.
                SelectItemHistoryAdapter item_history_adapter = new SelectItemHistoryAdapter(SystemSettings.this, doc_types);
                myList.setAdapter(item_history_adapter);

                save.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A new set is built on every save, so types that were unticked disappear.
                        // The HashSet drops duplicates, so type 1 being added both here and from
                        // the list is stored once. For example, ticking 4 and 6 stores
                        // {"1","4","6"}.
                        Set<String> set = new HashSet<>();
                        set.add(String.valueOf(doc_types.get(0).getDoc_type())); //1 always will be shown
                        for(int i = 0 ; i < arr_doc_types_checked.size() ; i++)
                            set.add(String.valueOf(arr_doc_types_checked.get(i).getDoc_type()));

                        // commit writes synchronously, so the set is on disk before the dialog
                        // closes.
                        edit.putStringSet("item_history_selected", set).commit();

                        dialog.dismiss();
                    }
                });

                dismiss.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        theme_spinner = (Spinner) findViewById(R.id.ssa_spinner_theme_types);
        List<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.system_settings_activity_theme_spinner_first_item));
        list.add(getResources().getString(R.string.system_settings_activity_theme_name_sap));
        list.add(getResources().getString(R.string.system_settings_activity_theme_name_blue_yellow));
        list.add(getResources().getString(R.string.system_settings_activity_theme_name_grey_amber));
        list.add(getResources().getString(R.string.system_settings_activity_theme_name_pink));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        theme_spinner.setAdapter(dataAdapter);
        // Restores the stored theme index, or 0 (the first, prompt item) when none is stored. This
        // call triggers the first onItemSelected, which the counter below ignores.
        theme_spinner.setSelection(setting_prefrences.getInt("prefered_theme_number", 0));

        theme_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Skip the first callback, which fires when the spinner is set up
                themeSelectionCount++;
                if (themeSelectionCount > 1)
                {
                    // Re-reads the preference store and commits the index at once, because the
                    // restart that follows rebuilds the screen from it.
                    setting_prefrences = SystemSettings.this.getSharedPreferences("settings_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting_prefrences.edit();
                    editor.putInt("prefered_theme_number", position);
                    editor.commit();

                    // Finishing and then starting a new SystemSettings makes onCreate run again,
                    // where Constants.setUserTheme picks up the new index.
                    finish();
                    Intent intent = new Intent(SystemSettings.this, SystemSettings.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        languages_spinner = (Spinner) findViewById(R.id.ssa_spinner_languages);
        List<String> list2 = new ArrayList<>();
        list2.add(getResources().getString(R.string.system_settings_activity_select_language));
        list2.add("עברית");
        list2.add("English");

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list2);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languages_spinner.setAdapter(dataAdapter2);
        // Restores the stored language index, 0 when unset. As with the theme spinner, this fires
        // one callback that the counter skips.
        languages_spinner.setSelection(setting_prefrences.getInt("prefered_language_int", 0));

        languages_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The first callback comes from setSelection during setup; only later ones are
                // user choices.
                languageSelectionCount++;
                if (languageSelectionCount > 1)
                {
                    setting_prefrences = SystemSettings.this.getSharedPreferences("settings_preferences", MODE_PRIVATE);
                    SharedPreferences.Editor editor = setting_prefrences.edit();
                    // Position 0 is the prompt item and has no case, so choosing it saves nothing.
                    // Positions 1 and 2 store both the locale code (read in onCreate) and the
                    // index (read by setSelection above), and the commit runs before setLanguage
                    // restarts the activity.
                    switch (position)
                    {
                        case 1:
                            editor.putString("prefered_language", "iw");
                            editor.putInt("prefered_language_int", position);
                            editor.commit();
                            setLanguage("iw");
                            break;

                        case 2:
                            editor.putString("prefered_language", "en");
                            editor.putInt("prefered_language_int", position);
                            editor.commit();
                            setLanguage("en");
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The display switches default to on and payment notifications to off when no value is
        // stored. setChecked runs before the listeners are attached, so restoring the state writes
        // nothing back.
        item_display_settings_switch_List.setChecked(setting_prefrences.getBoolean("List", true));
        item_display_settings_switch_List_double_size.setChecked(setting_prefrences.getBoolean("List_double_size", true));
        item_display_settings_switch_List_details.setChecked(setting_prefrences.getBoolean("List_details", true));
        item_display_settings_switch_Catalog.setChecked(setting_prefrences.getBoolean("Catalog", true));
        item_display_settings_switch_Pictures_only.setChecked(setting_prefrences.getBoolean("Pictures_only", true));
        item_display_settings_switch_Customizable_catalog.setChecked(setting_prefrences.getBoolean("customizable_catalog", true));
        item_display_settings_switch_Customizable_pictures.setChecked(setting_prefrences.getBoolean("customizable_pictures", true));
        show_payment_notifications_switch.setChecked(setting_prefrences.getBoolean("show_payment_notifications", false));

        set_gmail_account_switch.setChecked(setting_prefrences.getBoolean("enable_gmail_settings", false));
        // The email settings container is shown only while this flag is false, so the switch and
        // the container are always in opposite states. The flag defaults to true.
        email_settings_switch.setChecked(setting_prefrences.getBoolean("show_email_settings_dialog", true));
        if(setting_prefrences.getBoolean("show_email_settings_dialog", true))
            email_settings_switch_container.setVisibility(View.GONE);
        else
            email_settings_switch_container.setVisibility(View.VISIBLE);

        support_mobile_printer_switch.setChecked(setting_prefrences.getBoolean("enable_support_mobile_numbers", false));

        // Each display switch writes its own boolean key and commits at once; the value stored is
        // always the switch's new checked state.
        item_display_settings_switch_List.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("List", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("List", false);
                    editor.commit();
                }
            }
        });

        item_display_settings_switch_List_double_size.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("List_double_size", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("List_double_size", false);
                    editor.commit();
                }
            }
        });

        item_display_settings_switch_List_details.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("List_details", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("List_details", false);
                    editor.commit();
                }
            }
        });

        item_display_settings_switch_Catalog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("Catalog", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("Catalog", false);
                    editor.commit();
                }
            }
        });

        item_display_settings_switch_Pictures_only.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("Pictures_only", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("Pictures_only", false);
                    editor.commit();
                }
            }
        });

        item_display_settings_switch_Customizable_catalog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("customizable_catalog", true);
                    editor.commit();

                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("customizable_catalog", false);
                    editor.commit();
                }
            }
        });

        item_display_settings_switch_Customizable_pictures.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("customizable_pictures", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("customizable_pictures", false);
                    editor.commit();
                }
            }
        });

        // Stores whether payment notifications are shown, under the "show_payment_notifications"
        // key.
        show_payment_notifications_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("show_payment_notifications", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("show_payment_notifications", false);
                    editor.commit();
                }
            }
        });

        // Turning the switch on saves the flag and then, only when no account name is stored yet,
        // starts the account setup. Turning it off only saves false; mCredential is kept as it is.
        set_gmail_account_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("enable_gmail_settings", true);
                    editor.commit();

                    //Init Google Method For Email Settings.
                    SharedPreferences settings = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                    // The credential is built from the account name saved by onActivityResult. The
                    // name is null on first use, which leads to the picker below.
                    mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff())
                            .setSelectedAccountName(settings.getString("accountName", null));

                    // When a name is already stored, no UI is shown. Otherwise the picker opens
                    // only if Play Services is available; a recoverable Play Services problem
                    // shows its own error dialog from isGooglePlayServicesAvailable, and any other
                    // failure shows this toast.
                    if(mCredential.getSelectedAccountName() == null)
                    {
                        if (isGooglePlayServicesAvailable())
                            chooseAccount();
                        else
                            Toast.makeText(SystemSettings.this, "Google Play Services required: " + "after installing, close and relaunch this app.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // Only the flag is cleared; the stored "accountName" stays, so turning the
                    // switch back on reuses it without opening the picker.
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("enable_gmail_settings", false);
                    editor.commit();
                }
            }
        });

        // The checked state is saved under "show_email_settings_dialog", and the container's
        // visibility is set to match, using the same rule as at startup.
        email_settings_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("show_email_settings_dialog", true);
                    editor.commit();
                    email_settings_switch_container.setVisibility(View.GONE);
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("show_email_settings_dialog", false);
                    editor.commit();
                    email_settings_switch_container.setVisibility(View.VISIBLE);
                }
            }
        });

        // Turning this on shows the printer options dialog and saves true straight away, whatever
        // is done in that dialog. Turning it off only saves false.
        support_mobile_printer_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked == true)
                {
                    final DialogPrinterOptions dialogPrinterOptions = new DialogPrinterOptions(SystemSettings.this);
                    dialogPrinterOptions.show();

                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("enable_support_mobile_numbers", true);
                    editor.commit();
                }
                else
                {
                    SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                    editor.putBoolean("enable_support_mobile_numbers", false);
                    editor.commit();
                }
            }
        });

        // Each grid size defaults to 2 when unset. The text is set before the watchers are added,
        // so filling the fields does not trigger a save.
        customizable_catalog_rows_et.setText(String.valueOf(setting_prefrences.getInt("customizable_catalog_rows", 2)));
        customizable_catalog_columns_et.setText(String.valueOf(setting_prefrences.getInt("customizable_catalog_column", 2)));
        customizable_pictures_rows_et.setText(String.valueOf(setting_prefrences.getInt("customizable_pictures_rows", 2)));
        customizable_pictures_columns_et.setText(String.valueOf(setting_prefrences.getInt("customizable_pictures_column", 2)));

        // Runs after every edit of the catalog rows field, so each keystroke stores a value.
        // Typing "9" stores 6, "3" stores 3, and "abc" throws NumberFormatException and stores 1.
        TextWatcher textWatcher_customizable_catalog_rows = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                String rows = customizable_catalog_rows_et.getText().toString();
                int row_number = 1;
                // Empty text, a single space or "0" saves 1, and values above 6 are capped at 6.
                // Anything else that is not a plain number, such as "-" or text too long for an
                // int, also saves 1.
                if(rows != null && !rows.isEmpty() && !rows.equals(" ") && !rows.equals("0"))
                {
                    try
                    {
                        // Integer.valueOf accepts a leading sign, so only the check above and this
                        // catch decide what counts as invalid.
                        row_number = Integer.valueOf(rows);
                    }
                    catch(NumberFormatException e)
                    {
                        row_number = 1;
                    }

                    //Cap the row number at 6
                    if(row_number > 6)
                    {
                        row_number = 6;
                    }
                }

                SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                editor.putInt("customizable_catalog_rows", row_number);
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        };

        // Same steps as the row watcher, but columns are capped at 4. For example, "5" stores 4,
        // "2" stores 2, and an empty field stores 1.
        TextWatcher textWatcher_customizable_catalog_column = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                String columns = customizable_catalog_columns_et.getText().toString();
                int column_number = 1;
                if(columns != null && !columns.isEmpty() && !columns.equals(" ") && !columns.equals("0"))
                {
                    try
                    {
                        column_number = Integer.valueOf(columns);
                    }
                    catch(NumberFormatException e)
                    {
                        column_number = 1;
                    }

                    //Cap the column number at 4
                    if(column_number > 4)
                    {
                        column_number = 4;
                    }
                }

                SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                editor.putInt("customizable_catalog_column", column_number);
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        };

        // Same parsing as the catalog rows watcher but for the pictures-only grid, and also capped
        // at 6. For example, "7" stores 6.
        TextWatcher textWatcher_customizable_pictures_row = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                String rows = customizable_pictures_rows_et.getText().toString();
                int row_number = 1;
                if(rows != null && !rows.isEmpty() && !rows.equals(" ") && !rows.equals("0"))
                {
                    try
                    {
                        row_number = Integer.valueOf(rows);
                    }
                    catch(NumberFormatException e)
                    {
                        row_number = 1;
                    }
                    //Cap the row number at 6
                    if(row_number > 6)
                    {
                        row_number = 6;
                    }
                }

                SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                editor.putInt("customizable_pictures_rows", row_number);
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        };

        // Pictures-only column watcher, capped at 4 like the catalog column. For example, "10"
        // stores 4, and "0" skips parsing and stores 1.
        TextWatcher textWatcher_customizable_pictures_column = new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                String columns = customizable_pictures_columns_et.getText().toString();
                int column_number = 1;
                if(columns != null && !columns.isEmpty() && !columns.equals(" ") && !columns.equals("0"))
                {
                    try
                    {
                        column_number = Integer.valueOf(columns);
                    }
                    catch(NumberFormatException e)
                    {
                        column_number = 1;
                    }

                    //Cap the column number at 4
                    if(column_number > 4)
                    {
                        column_number = 4;
                    }
                }

                SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", MODE_PRIVATE).edit();
                editor.putInt("customizable_pictures_column", column_number);
                editor.commit();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
        };

        // The watchers are added only after the fields are filled from the preferences, so loading
        // the screen does not overwrite the stored values.
        customizable_catalog_rows_et.addTextChangedListener(textWatcher_customizable_catalog_rows);
        customizable_catalog_columns_et.addTextChangedListener(textWatcher_customizable_catalog_column);
        customizable_pictures_rows_et.addTextChangedListener(textWatcher_customizable_pictures_row);
        customizable_pictures_columns_et.addTextChangedListener(textWatcher_customizable_pictures_column);

        // Opens the dialog that sets how many characters must be typed before an item search.
        findViewById(R.id.search_settings).setOnClickListener(view -> openSearchSettingsDialog());
    }

    /**
     * Opens the Google account picker for the Gmail credential.
     */
    private void chooseAccount() {
        // The result comes back in onActivityResult under REQUEST_ACCOUNT_PICKER, where the chosen
        // name is stored. mCredential must already be set; only the Gmail switch handler sets it.
        startActivityForResult(
                mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    /**
     * Handles the results of the Google account flow. A picked account is saved under
     * "accountName" so later credentials can reuse it. A failed Play Services result checks again,
     * and a failed authorization reopens the picker.
     */
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // The check is run again so that, if the problem is still recoverable, the Play
                // Services error dialog is shown again.
                if (resultCode != RESULT_OK) {
                    isGooglePlayServicesAvailable();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // The account name is read from the standard AccountManager extra. Both the intent
                // and its extras must be present, and a null name stores nothing.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        mCredential.setSelectedAccountName(accountName);
                        SharedPreferences settings =
                                getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("accountName", accountName);
                        // apply writes in the background, unlike the commits elsewhere; the
                        // in-memory store has the new value at once.
                        editor.apply();

                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled picker only shows this toast; mCredential keeps a null account
                    // name and the Gmail flag stays saved as true.
                    Toast.makeText(this, "Account unspecified.", Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_AUTHORIZATION:
                // Any failed authorization result sends the user back to the account picker.
                if (resultCode != RESULT_OK) {
                    chooseAccount();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
     * library's error dialog and returns false; any other failure code returns false without
     * showing UI.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        } else {
            return connectionStatusCode == ConnectionResult.SUCCESS;
        }
    }

    /**
     * The dialog is tied to REQUEST_GOOGLE_PLAY_SERVICES, so its result is handled by the first
     * case in onActivityResult.
     */
    void showGooglePlayServicesAvailabilityErrorDialog( final int connectionStatusCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog( connectionStatusCode, SystemSettings.this, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Sets the new locale on the current resources, then restarts the activity so the screen is
     * rebuilt with the new strings. The caller saves the choice first, because onCreate re-applies
     * the stored language on restart.
     */
    public void setLanguage(String lang)
    {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        // Restarting the activity resets both spinner counters, so the setSelection callback in
        // the new instance is again ignored.
        finish();
        Intent refresh = new Intent(this, SystemSettings.class);
        startActivity(refresh);
    }

    public Uri creatLogTextFileOnSD(String sFileName, String sBody)
    {
        try
        {
            // The folder is created on first use; mkdirs also creates any missing parent folders.
            File root = new File(Environment.getExternalStorageDirectory(), "SAPremum_logs");
            if (!root.exists())
                root.mkdirs();

            File gpxfile = new File(root, sFileName);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(sBody);
            writer.flush();
            writer.close();
            // The Uri is built from the File path, so it points at the file just written.
            Uri attachment = Uri.fromFile(gpxfile);

            return attachment;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps arr_doc_types_checked in step with the ticks in the history list, which the dialog's
     * save button reads. It must only run after the dialog has opened, because the list is created
     * there.
     */
    public void set_history_list_checked(DocTypes docTypes)
    {
            // A ticked item is always appended, even if it is already there. The save step stores
            // codes in a set, so repeated entries still give one stored code.
            if(docTypes.isChecked())
                arr_doc_types_checked.add(docTypes);
            else
            {
                // Only one matching entry is removed, found through DocTypes equality. An item
                // that is not in the list is skipped.
                if (arr_doc_types_checked.contains(docTypes))
                    arr_doc_types_checked.remove(docTypes);
            }
    }

    /**
     * Builds a dialog in code with a number label and a seek bar that sets the search character
     * length from 1 to 4. Each change is saved under "char_length" at once.
     */
    void openSearchSettingsDialog() {

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);

            // The dp values are turned into pixels so the padding and the 56 dp bar height look
            // the same on screens of any density.
            int padding = AppUtils.dp2px(this, 16);
            layout.setPadding(padding, 0, padding, padding);

            TextView charLengthView = new TextView(this);
            charLengthView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            charLengthView.setTextAppearance(this, android.R.style.TextAppearance_Medium);

            // Bounds of the stored value. The bar's 0 to 1 progress is mapped linearly between
            // them.
            final int minCharLength = 1;
            final int maxCharLength = 4;

            SeekBarView seekBarView = new SeekBarView(this);
            seekBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(this, 56)));
            // Lets the delegate below run on every change made while dragging, so the label and
            // the stored value update as the bar moves.
            seekBarView.setReportChanges(true);

            seekBarView.setDelegate(progress -> {
                // Maps progress to a whole number: progress 0 gives 1, 0.5 gives round(2.5) = 3,
                // and 1 gives 4.
                int charLength = Math.round(minCharLength + (maxCharLength - minCharLength) * progress);
                charLengthView.setText(String.format(Locale.getDefault(), "%d", charLength));
                // apply saves without blocking the UI thread, which matters here because this runs
                // on every report from the bar.
                setting_prefrences.edit().putInt("char_length", charLength).apply();
            });

            layout.addView(charLengthView);
            layout.addView(seekBarView);

            // The dialog has no buttons, because each change is already saved as it happens;
            // dismissing it just closes it.
            new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
            .setMessage("בחר את מספר התווים להקלדה בעת חיפוש פריטים")
            .setView(layout)
            .show();

            // Reads the saved length, with a default of 1 (the minimum) when none is stored.
            int charLength = setting_prefrences.getInt("char_length", 1);

            // Posting defers these calls until the current message finishes, after the dialog has
            // been shown. The reverse mapping puts the bar at the saved value; for example, 3
            // gives (3 - 1) / 3, about 0.67.
            new Handler().post(() -> {
            seekBarView.setProgress((float) (charLength - minCharLength) / (maxCharLength - minCharLength));
            charLengthView.setText(String.format(Locale.getDefault(), "%d", charLength));
            });
    }
}
