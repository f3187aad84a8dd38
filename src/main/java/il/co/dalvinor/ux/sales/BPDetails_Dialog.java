/*
 * Shows a business partner's card in a dialog: local lookups for price list, customer type and
 * paying customer, a set of tabbed panels, and action buttons whose visibility depends on the host
 * activity. Tab clicks start background HTTP POSTs for balance, credit limit (obligo), company
 * details and the ledger report. Each request returns its JSON to the UI thread, which fills the
 * balance views; a ledger result passed to populateListWithDocuments becomes running-balance rows
 * in the recycler view. The static act and bp, the preference fields and mRecyclerView are shared
 * between the constructor, the handlers and the inner tasks, so the karteset handler's call order
 * matters.
 */
package il.co.dalvinor.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.CustomerTypeList;
import quatevo.easy_sale.co.il.quatevo_lib.objects.GeneralLedger;
import quatevo.easy_sale.co.il.quatevo_lib.objects.PriceListListObject;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_General_Ledger_Report;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.adapters.GeneralLedgerAdapter;
import il.co.dalvinor.ux.BPActivity;
import il.co.dalvinor.ux.geographics.GoogleMapsActivity;
import il.co.dalvinor.ux.reports.ReceiptCopyActivity;
import il.co.dalvinor.ux.reports.Reports;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog built entirely in its constructor; the host activity also acts as the callback target
 * through OnBPDetails_Dialog when it is a Sales or Sales_Store_Transfer screen.
 */
public class BPDetails_Dialog extends Dialog {

    /**
     * Static, so constructing another dialog replaces the activity that every instance's inner
     * tasks, spinner handler and ledger code read.
     */
    private static Activity act;

    private DB_QuateVo_Handler handler;
    /**
     * Static like act: the spinner, karteset tab and ledger adapter read this shared field, while
     * the constructor's own listeners capture the bpCard parameter instead.
     */
    private static BPCard bp;
    private Spinner mSpinnerYouCanAlso;
    private LinearLayout navigation_drawer_layout, main_details_view_btn_tv;

    /**
     * Ledger rows, replaced on each populateListWithDocuments call and handed to the adapter once
     * running balances are filled in.
     */
    private List<GeneralLedger> mDataSet;
    /**
     * Reset to empty before each company-details request and set only when that request returns
     * error_code 0 with all expected fields.
     */
    private String companyDetails = "";
    private RecyclerView mRecyclerView;
    private TextView customer_balance, obligo_tv, obligo_minus_balance, warning_minus_obligo;
    /**
     * Loads lookup data, binds every view, sets the actions shown for each host activity type,
     * registers all click handlers, and finally fills the spinner.
     */
    public BPDetails_Dialog(final Activity activity, BPCard bpCard) {
        super(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);

        act = activity;
        bp = bpCard;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bp_details_dialog);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // The three lookups below run synchronously on the calling thread before any view is
        // filled, so the text fields further down can use their results directly.
        handler = new DB_QuateVo_Handler(activity);
        priceListObject = handler.getPriceListName(String.valueOf(bpCard.getPriceListNum()));
        mCustomerTypeList = handler.getCustomerTypeList(String.valueOf(bpCard.getCardType()));
        // A paying-customer id of 0 means none; mPayingCustomer then stays null and the
        // paying-customer view shows an empty string.
        if (bpCard.getPaying_customer_id() != 0) {
            mPayingCustomer = handler.getBPCard(String.valueOf(bpCard.getPaying_customer_id()));
        }

        TextView CardCode = findViewById(R.id.CardCode);
        final TextView Address = findViewById(R.id.bp_address);
        TextView ZipCode = findViewById(R.id.ZipCode);
        final TextView EMail = findViewById(R.id.EMail);
        final TextView Phone1 = findViewById(R.id.Phone1);
        final TextView Phone2 = findViewById(R.id.Phone2);
        TextView Fax = findViewById(R.id.Fax);
        TextView Notes = findViewById(R.id.Notes);
        TextView City = findViewById(R.id.City);
        TextView ListNum = findViewById(R.id.ListNum);
        TextView CardFName = findViewById(R.id.CardFName);
        TextView Card_fist_Name = findViewById(R.id.Card_fist_Name);
        TextView companyID = findViewById(R.id.companyID);
        TextView customer_type = findViewById(R.id.customer_type);
        TextView paying_customer = findViewById(R.id.paying_customer);
        TextView vat_number_tv = findViewById(R.id.vat_number);
        CheckBox exempt_vat_checkbox = findViewById(R.id.exempt_vat);
        customer_balance = findViewById(R.id.sales_dialog_payment_notifications_Cumulative_Balance);
        obligo_tv = findViewById(R.id.sales_dialog_payment_notifications_obligo_tv);
        obligo_minus_balance = findViewById(R.id.obligo_minus_balance);
        warning_minus_obligo = findViewById(R.id.warning_minus_obligo);

        mSpinnerYouCanAlso = findViewById(R.id.bp_spinner_you_can_also);

        navigation_drawer_layout = findViewById(R.id.bp_dialog_navigation_buttons_container);
        final LinearLayout main_details_layout = findViewById(R.id.bp_dialog_main_details_layout);
        final LinearLayout payment_terms_layout = findViewById(R.id.bp_dialog_payment_terms_layout);
        final LinearLayout address_layout = findViewById(R.id.bp_dialog_address_layout);
        final LinearLayout karteset_layout = findViewById(R.id.bp_dialog_karteset_layout);

        main_details_view_btn_tv = findViewById(R.id.main_details_view_tv_btn);
        LinearLayout payment_terms_view_btn_tv = findViewById(R.id.payment_terms_view_tv_btn);
        LinearLayout address_view_btn_tv = findViewById(R.id.address_view_tv_btn);
        LinearLayout karteset_view_tv_btn = findViewById(R.id.karteset_view_tv_btn);

        ImageButton drawer_image_btn = findViewById(R.id.bp_dialog_toggle_drawer_btn);
        ImageButton close_image_btn = findViewById(R.id.bp_dialog_close_dialog);
        FloatingActionButton edit_fab = findViewById(R.id.button_bp_dialog_edit);
        FloatingActionButton add_to_cart_fab = findViewById(R.id.button_bp_dialog_add_to_cart);
        ImageView button_waze = findViewById(R.id.button_bp_dialog_waze);

        // These checks run in order and later ones override earlier ones; a host that matches none
        // keeps the layout's default visibility for both buttons.
        if (activity instanceof Sales) {
            add_to_cart_fab.setVisibility(View.VISIBLE);
            edit_fab.setVisibility(View.GONE);
            karteset_view_tv_btn.setVisibility(View.VISIBLE);
        }
        if (activity instanceof Sales_Store_Transfer) {
            add_to_cart_fab.setVisibility(View.VISIBLE);
            edit_fab.setVisibility(View.GONE);
        }
        // Waze is offered only for a non-null, non-empty address; a city alone is not enough.
        if (bpCard.getAddress() != null) {
            if (!bpCard.getAddress().isEmpty()) {
                button_waze.setVisibility(View.VISIBLE);
            }
        }
        if (activity instanceof ReceiptCopyActivity) {
            add_to_cart_fab.setVisibility(View.GONE);
            edit_fab.setVisibility(View.GONE);
        }
        if (activity instanceof GoogleMapsActivity) {
            add_to_cart_fab.setVisibility(View.GONE);
            edit_fab.setVisibility(View.GONE);
        }

        close_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        edit_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing enable_bp_edit key counts as permitted because the default is true;
                // even then the edit only happens when the host is a BPActivity.
                SharedPreferences permissionsPreferences = activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
                if (permissionsPreferences.getBoolean("enable_bp_edit", true)) {
                    if (activity instanceof BPActivity) {
                        ((BPActivity) activity).openAddBPDialog(bpCard);
                        dismiss();
                    }
                } else {
                    // The snackbar is anchored to the main-details tab button so it has a view
                    // inside this dialog's window to attach to.
                    Snackbar snackbar = Snackbar.make(
                            main_details_view_btn_tv,
                            activity.getString(R.string.permissions_settings_activity_no_pemission_msg),
                            Snackbar.LENGTH_LONG
                    );
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    snackbar.setActionTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });

        // The host must implement OnBPDetails_Dialog whenever it is a Sales or
        // Sales_Store_Transfer, otherwise the cast throws ClassCastException; any other host makes
        // this button do nothing.
        add_to_cart_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For Sales the card is passed back first and its e-mail second, then the dialog
                // closes; the store-transfer branch passes only the card.
                if (activity instanceof Sales) {
                    OnBPDetails_Dialog listener = (OnBPDetails_Dialog) activity;
                    listener.onBPDetails_Dialog_Dismissed(bpCard);
                    listener.setEmail_to_send_in_document(bpCard.getEMail());
                    dismiss();
                }
                if (activity instanceof Sales_Store_Transfer) {
                    OnBPDetails_Dialog listener = (OnBPDetails_Dialog) activity;
                    listener.onBPDetails_Dialog_Dismissed(bpCard);
                    dismiss();
                }
            }
        });

        drawer_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });

        // The four tab handlers each show one panel and hide the other three, so exactly one panel
        // is visible after any tab click.
        main_details_view_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_details_layout.setVisibility(View.VISIBLE);
                payment_terms_layout.setVisibility(View.GONE);
                address_layout.setVisibility(View.GONE);
                karteset_layout.setVisibility(View.GONE);
            }
        });

        payment_terms_view_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payment_terms_layout.setVisibility(View.VISIBLE);
                main_details_layout.setVisibility(View.GONE);
                address_layout.setVisibility(View.GONE);
                karteset_layout.setVisibility(View.GONE);
                // The placeholder string fills index 0 because the task reads the card code from
                // index 1.
                new Task_Get_BP_Cumulative_Balance().execute("token", bpCard.getCardCode());
            }
        });

        address_view_btn_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                address_layout.setVisibility(View.VISIBLE);
                main_details_layout.setVisibility(View.GONE);
                payment_terms_layout.setVisibility(View.GONE);
                karteset_layout.setVisibility(View.GONE);
            }
        });

        // This tab is made visible only when the host is Sales; it starts three parallel tasks on
        // the thread pool and then sets up the recycler view that setSectionList later fills.
        karteset_view_tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                karteset_layout.setVisibility(View.VISIBLE);
                address_layout.setVisibility(View.GONE);
                main_details_layout.setVisibility(View.GONE);
                payment_terms_layout.setVisibility(View.GONE);
                new Task_General_Ledger_Report(act).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp.getCardCode());
                // This task must be constructed before Task_Get_Company_Details, because its
                // constructor assigns the two preference fields that the company task's field
                // initializers read.
                new Task_Get_Customer_Balance().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp.getCardCode());
                companyDetails = "";
                new Task_Get_Company_Details().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Recycler View
                mRecyclerView = findViewById(R.id.general_ledger_recycler);
                // Set here, after the tasks start; setSectionList uses mRecyclerView, so ledger
                // rows can only be shown after this tab has been opened at least once.
                mRecyclerView.setHasFixedSize(true);
                //use a linear layout manager
                mRecyclerView.setLayoutManager(
                        new LinearLayoutManager(act)
                );
            }
        });

        button_waze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Address and city are joined with a space and placed in the query as they
                    // are, without URL encoding.
                    String url = "waze://?q="+bpCard.getAddress() + " " + bpCard.getCity();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch ( ActivityNotFoundException ex  ) {
                    // When no app handles the waze scheme, the same click opens the app-store
                    // listing instead.
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.waze" ) );
                    activity.startActivity(intent);
                }
            }
        });

        CardFName.setText(bpCard.getCardName());
        Card_fist_Name.setText(bpCard.getFirstName());
        CardCode.setText(bpCard.getCardCode());
        companyID.setText(bp.getCompanyId());
        Address.setText(bpCard.getAddress());
        ZipCode.setText(bpCard.getZipCode());
        EMail.setText(bpCard.getEMail());
        Notes.setText(bpCard.getNotes());
        City.setText(bpCard.getCity());
        ListNum.setText(priceListObject.getPriceListName());
        // Missing lookups show as empty text rather than throwing; the price-list lookup above has
        // no such guard.
        customer_type.setText((mCustomerTypeList != null) ? mCustomerTypeList.getCustomer_type_name() : "");
        paying_customer.setText((mPayingCustomer != null && mPayingCustomer.getCardName() != null) ? mPayingCustomer.getCardName() : "");
        vat_number_tv.setText(String.valueOf(bpCard.getVat_number()));
        exempt_vat_checkbox.setChecked(bpCard.isExempt_vat());

        Phone1.setText(bpCard.getPhone1());
        Phone2.setText(bpCard.getPhone2());
        Fax.setText(bpCard.getFax());

        final LinearLayout email_layout = findViewById(R.id.bp_layout_email);
        final ImageView icon_email = findViewById(R.id.bp_icon_mail);
        final LinearLayout phone_layout = findViewById(R.id.bp_layout_phone);
        final ImageView icon_phone = findViewById(R.id.bp_icon_phone);
        final LinearLayout phone2_layout = findViewById(R.id.bp_layout_phone2);
        final ImageView icon_phone2 = findViewById(R.id.bp_icon_phone2);

        // Icons are hidden when the trimmed text is empty; the click handlers below check the text
        // again when tapped.
        icon_email.setVisibility(EMail.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
        icon_phone.setVisibility(Phone1.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);
        icon_phone2.setVisibility(Phone2.getText().toString().trim().isEmpty() ? View.GONE : View.VISIBLE);

        // Opens a chooser for a mailto: intent; it needs FLAG_ACTIVITY_NEW_TASK and is started
        // through the activity, and any failure is only logged.
        email_layout.setOnClickListener(v -> {
            if (!EMail.getText().toString().trim().isEmpty()) {
                try {
                    activity.startActivity(
                            Intent.createChooser(
                            new Intent(Intent.ACTION_SENDTO)
                                    .setData(Uri.parse("mailto:" + EMail.getText().toString().trim()))
                            , "Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both phone rows hand the trimmed number to AppUtils.call and ignore taps while the field
        // is blank.
        phone_layout.setOnClickListener(v -> {
            if (!Phone1.getText().toString().trim().isEmpty()) {
                AppUtils.call(activity, Phone1.getText().toString().trim());
            }
        });

        phone2_layout.setOnClickListener(v -> {
            if (!Phone2.getText().toString().trim().isEmpty()) {
                AppUtils.call(activity, Phone2.getText().toString().trim());
            }
        });

        // Runs last, after all views are bound, because the spinner handler relies on act and bp
        // being set.
        setYouCanAlsoSpinner();
    }

    /**
     * Visibility is the toggle state: only VISIBLE counts as open, so a tap while the slide-in is
     * still running (view INVISIBLE) starts another slide-in rather than closing.
     */
    public void toggleDrawer() {
        // Closing plays the out animation and sets GONE only when it ends, so the panel stays on
        // screen while it animates away.
        if (navigation_drawer_layout.getVisibility() == View.VISIBLE) {
            final Animation anim_out = AnimationUtils.loadAnimation(act, R.anim.drawer_out);
            anim_out.setAnimationListener(new Animation.AnimationListener()
            {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(final Animation animation) {
                    navigation_drawer_layout.setVisibility(View.GONE);
                }
            });
            navigation_drawer_layout.startAnimation(anim_out);
        }
        else {
            final Animation slide_in = AnimationUtils.loadAnimation(act, R.anim.drawer_in);
            slide_in.setAnimationListener(new Animation.AnimationListener()
            {
                // On opening the panel is INVISIBLE for the length of the animation and becomes
                // VISIBLE only when it ends.
                @Override public void onAnimationStart(Animation animation) {
                    navigation_drawer_layout.setVisibility(View.INVISIBLE);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(final Animation animation) {
                    navigation_drawer_layout.setVisibility(View.VISIBLE);
                }
            });
            navigation_drawer_layout.startAnimation(slide_in);
        }
    }

    /**
     * Filled by the constructor's database lookups; only mCustomerTypeList and mPayingCustomer may
     * stay null.
     */
    private PriceListListObject priceListObject;
    private CustomerTypeList mCustomerTypeList;
    private BPCard mPayingCustomer;
    private SharedPreferences mPermissionsPreferences;
    /**
     * Assigned by Task_Get_Customer_Balance's constructor and read by Task_Get_Company_Details'
     * field initializers, which is why that creation order matters.
     */
    private SharedPreferences mParametersPreferences;
    private SharedPreferences mSettingsPreferences;

    /**
     * Builds the action menu; list position, not label, decides the action in the switch below.
     */
    private void setYouCanAlsoSpinner() {
        List<String> mDocumentTypes = new ArrayList<>();

        // Index 0 is a header entry with no case in the switch, so selecting it, including the
        // spinner's initial selection, does nothing.
        mDocumentTypes.add(0, "ניתן גם");
        mDocumentTypes.add(1, "צפה בכרטסת");
        mDocumentTypes.add(2, "הפק הצעת מחיר");
        mDocumentTypes.add(3, "הפק הזמנה");
        mDocumentTypes.add(4, "הפק תעודת משלוח");
        mDocumentTypes.add(5, "הפק חשבונית");
        mDocumentTypes.add(6, "הפק תעודת החזרה");
        mDocumentTypes.add(7, "הפק חשבונית מס זיכוי");
        mDocumentTypes.add(8, "הפק חשבונית מס קבלה");
        mDocumentTypes.add(9, "הפק תעודת חשבון חיוב");

        // The closed spinner uses simple_list_item_1 and the opened list uses the dropdown item
        // layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, mDocumentTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerYouCanAlso.setAdapter(adapter);
        mSpinnerYouCanAlso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 2 to 9 map to openSales codes that differ from their positions, for
                // example position 2 passes 6 and position 5 passes 1, so the labels and this
                // table must be edited together.
                switch (position) {
                    // Opens the reports screen for the card with fragment code 209 instead of a
                    // sales document.
                    case 1:
                        if (bp != null) {
                            act.startActivity(
                                    new Intent(act, Reports.class)
                                            .putExtra("bp_card", bp)
                                            .putExtra("fragment_name", 209)
                            );
                        }
                        break;
                    case 2:
                        openSales(6);
                        break;
                    case 3:
                        openSales(7);
                        break;
                    case 4:
                        openSales(4);
                        break;
                    case 5:
                        openSales(1);
                        break;
                    case 6:
                        openSales(5);
                        break;
                    case 7:
                        openSales(3);
                        break;
                    case 8:
                        openSales(2);
                        break;
                    case 9:
                        openSales(8);
                        break;
                }
            }

            // Casts act to AppCompatActivity, so the host must be one; a host that is already
            // Sales finishes first, so the new Sales screen replaces it instead of stacking on
            // top.
            private void openSales(int documentType) {
                AppCompatActivity activity = (AppCompatActivity) act;
                if (activity instanceof Sales) {
                    activity.finish();
                }
                // The intent carries the document code, the card and the two restore flags; with
                // no card nothing opens, though a Sales host has already been finished.
                if (bp != null) {
                    act.startActivity(
                            new Intent(act, Sales.class)
                                    .putExtra("document_type", documentType)
                                    .putExtra("from_you_can_also", true)
                                    .putExtra("bp_card", bp)
                                    .putExtra("to_restore", true)
                    );
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Parses a ledger response of the form data.customer_journal and rebuilds mDataSet; when no
     * entries are kept, the recycler view is left as it was.
     */
    public void populateListWithDocuments(String result) {
        JSONArray jsonArray = null;
        try {
            JSONObject object = new JSONObject(result);
            // A missing journal throws a JSONException here, before the list is replaced.
            jsonArray = object.getJSONObject("data").getJSONArray("customer_journal");
            mDataSet = new ArrayList<>();

            // Each entry parses itself, and its boolean result decides whether it is kept, so the
            // server's order is preserved among the kept rows.
            for (int i = 0; i < jsonArray.length(); i++){
                GeneralLedger customerJournal = new GeneralLedger();
                boolean toAddToList;
                toAddToList = customerJournal.parcelJSONObject(jsonArray.get(i).toString());
                if (toAddToList) mDataSet.add(customerJournal);
            }

            // Returns without touching the recycler view when no entry was kept, even though
            // mDataSet is already the new empty list.
            if (mDataSet == null || mDataSet.isEmpty()) return;

            setSectionList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the per-row debit and credit into a running balance, then gives the rows to a new
     * adapter; needs a non-empty mDataSet and the recycler view from the karteset tab.
     */
    private void setSectionList() {
        // A fresh GeneralLedger is put at index 0 as a seed whose balance starts the running
        // total, so the first real row also has a predecessor.
        mDataSet.add(0, new GeneralLedger());
        // balance[i] = balance[i-1] + debit - credit; with a seed balance of 0, rows (debit 100,
        // credit 0) and (debit 0, credit 30) get 100 and then 70.
        for (int i = 0; i < mDataSet.size(); i++) {
            GeneralLedger cj = mDataSet.get(i);
            if (i != 0) {
                double pervious_balance = mDataSet.get(i - 1).getBalance();
                cj.setBalance(pervious_balance + (cj.getDebit_amount() - cj.getCredit_amount()));
                mDataSet.set(i, cj);
            }
        }
        // The seed is removed again, so only real rows reach the adapter.
        mDataSet.remove(0);

        // Copies the rows into a new list, so the adapter receives a different list object from
        // the one built during parsing.
        List<GeneralLedger> mSectionDataSet = new ArrayList<>();
        for (int i = 0; i < mDataSet.size(); i++) {
            mSectionDataSet.add(mDataSet.get(i));
        }
        mDataSet = mSectionDataSet;

        // Adds one more divider decoration on each call, skipped when no activity is stored.
        if (act != null) {

            mRecyclerView.addItemDecoration(new CustomDividerDecoration(act));
        }

        // A new adapter is set on every call, with the card code and false passed through to it.
        mRecyclerView.setAdapter(new GeneralLedgerAdapter(act, mDataSet, bp.getCardCode(), false));
    }

    /**
     * Host callback used by the add-to-cart button: the chosen card goes back first, then for
     * Sales its e-mail address.
     */
    public interface OnBPDetails_Dialog {

        void onBPDetails_Dialog_Dismissed(BPCard  bp);

        void setEmail_to_send_in_document(String email);
    }

    /**
     * Posts the API token to Company.Details and, on success, builds companyDetails from the
     * company name, street and id.
     */
    private class Task_Get_Company_Details extends AsyncTask<String, Void, String> {

        /**
         * These initializers run when the task is created and read mParametersPreferences and
         * mSettingsPreferences, so both must already be assigned; the URL default applies only
         * when the key is missing.
         */
        private String SERVER_URL = mParametersPreferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        private String TOKEN      = mSettingsPreferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        public Task_Get_Company_Details() {}

        /**
         * Returns the response body, the error body when the status is not 200, or the exception
         * message, so onPostExecute always receives text that may not be JSON.
         */
        @Override
        protected String doInBackground(String... strings) {
            StringBuilder output = new StringBuilder();
            BufferedReader bufferedReader;

            try {
                String CONTROLLER = "Company.Details";
                URL url = new URL(SERVER_URL + CONTROLLER);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                // Both timeouts are 4 * 60000 ms, that is 240000 ms or four minutes.
                urlConnection.setConnectTimeout(4*60000);
                urlConnection.setReadTimeout(4*60000);

                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("api_token", TOKEN);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The request body is just {"api_token": TOKEN}; no parameters come from the
                // caller.
                OutputStream out = urlConnection.getOutputStream();
                out.write(jsonParam.toString().getBytes());
                int HttpResult = urlConnection.getResponseCode();

                // Any non-200 status still reads a body: the error stream when there is one,
                // otherwise the normal input stream.
                if (HttpResult == HttpURLConnection.HTTP_OK) {

                    bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null)
                        output.append(responseLine);
                } else {
                    InputStream es = urlConnection.getErrorStream();
                    if (es != null)
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                    else
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null)
                        output.append(responseLine);
                }

                urlConnection.disconnect();
            } catch (Exception e) {
                output.append(e.getMessage());
            }
            return output.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // Empty text means nothing was read; non-JSON text, such as an exception message, ends
            // in the JSONException catch below.
            if (s.isEmpty()) return;
            try {
                JSONObject object = new JSONObject(s);
                if (object.getInt("error_code") == 0) {
                    String company_name     = object.getJSONObject("data").getString("name");
                    String company_id       = object.getJSONObject("data").getString("company_id");
                    // The phone and fax values are fetched and discarded, but getString throws
                    // when a key is absent, so companyDetails is set only when both keys exist.
                    object.getJSONObject("data").getString("phone");
                    object.getJSONObject("data").getString("fax");
                    String company_street   = object.getJSONObject("data").getString("street");

                    // Format: name, street, a Hebrew company-number label, then the id, separated
                    // by single spaces.
                    companyDetails = company_name + " " + company_street + " ע.מ/ח.פ " + company_id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the token and a customer id to Customer.Balance; its constructor also loads the shared
     * preference fields that the company-details task relies on.
     */
    private class Task_Get_Customer_Balance extends AsyncTask<String, Void, String> {

        private String SERVER_URL, TOKEN;

        /**
         * Runs on the UI thread at creation, so act must be non-null; the URL and token are taken
         * at that moment.
         */
        public Task_Get_Customer_Balance() {
            mParametersPreferences = act.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            mSettingsPreferences = act.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            SERVER_URL = mParametersPreferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
            TOKEN = mSettingsPreferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
        }

        /**
         * Expects the customer id at index 0, unlike Task_Get_BP_Cumulative_Balance, which reads
         * index 1.
         */
        @Override
        protected String doInBackground(String... strings) {
            StringBuilder output = new StringBuilder();
            BufferedReader bufferedReader;

            try {
                String CONTROLLER = "Customer.Balance";
                URL url = new URL(SERVER_URL + CONTROLLER);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(4*60000);
                urlConnection.setReadTimeout(4*60000);

                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("api_token", TOKEN);
                    // If putting a value fails, the exception is logged and the body is sent with
                    // whatever keys were already added.
                    jsonParam.put("customer_id",  strings[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                OutputStream out = urlConnection.getOutputStream();
                out.write(jsonParam.toString().getBytes());
                int HttpResult = urlConnection.getResponseCode();

                if (HttpResult == HttpURLConnection.HTTP_OK) {

                    bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null)
                        output.append(responseLine);
                } else {
                    // The error stream is taken twice, once to test for null and once to read it;
                    // when it is null the normal input stream is read instead.
                    InputStream es = urlConnection.getErrorStream();
                    if (es != null)
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                    else
                        bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String responseLine;
                    while ((responseLine = bufferedReader.readLine()) != null)
                        output.append(responseLine);
                }

                urlConnection.disconnect();
            } catch (Exception e) {
                output.append(e.getMessage());
            }
            return output.toString();
        }

        /**
         * Reads data.balance only when error_code is 0; non-JSON input is caught and logged.
         */
        @Override
        protected void onPostExecute(String s) {
            if (s.isEmpty()) return;
            try {
                JSONObject object = new JSONObject(s);
                if (object.getInt("error_code") == 0) {
                    double balance = object.getJSONObject("data").getDouble("balance");
                    // The sign is -1, 0 or 1 (for example -5.0 gives -1) and is held only in this
                    // local variable; no view is updated here.
                    int customer_balance_sign  = (balance < 0) ? -1 : ((balance == 0) ? 0 : 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads balance and obligo for one customer in a single background run and fills the
     * payment-terms views with the balance, the limit and what is left of it.
     */
    public class Task_Get_BP_Cumulative_Balance extends AsyncTask<String, Integer, String> {


        /**
         * Reads the preference files directly instead of the shared fields, so this task does not
         * depend on Task_Get_Customer_Balance having run.
         */
        private String SERVER_URL = act.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        private String TOKEN = act.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);

        private String balance;
        private String obligo;

        /**
         * The two requests run one after the other on the same worker thread; their raw text is
         * kept in fields and the returned value is unused by onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            balance = getBalance(strings[1]);
            obligo = getObligo(strings[1]);
            return "";
        }

        /**
         * Returns the raw JSON text, or "Fail" on JSON, I/O or non-200 errors; "Fail" is not JSON,
         * so onPostExecute falls into its catch.
         */
        private String getBalance(String BP_Id) {
            StringBuilder result = new StringBuilder();
            try {
                String CONTROLLER = "Customer.Balance";
                URL url = new URL(SERVER_URL + CONTROLLER);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setConnectTimeout(240000);
                connection.setReadTimeout(240000);

                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("api_token", TOKEN);
                    jsonParam.put("customer_id", BP_Id);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream wr = connection.getOutputStream();
                wr.write(jsonParam.toString().getBytes());
                // The body is flushed before getResponseCode, which is what sends the request and
                // waits for the status.
                wr.flush();
                int HttpResult = connection.getResponseCode();

                if (HttpResult != HttpURLConnection.HTTP_OK)
                    return "Fail";


                BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream())
                );
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);

                result = sb;
                connection.disconnect();
            } catch (IOException e) {
                return "Fail";
            }
            return result.toString();
        }

        /**
         * Same request as getBalance but against Customer.Obligo; the response is expected to hold
         * data.obligo_value.
         */
        private String getObligo(String BP_Id) {
            StringBuilder result = new StringBuilder();
            try {
                String CONTROLLER = "Customer.Obligo";
                URL url = new URL(SERVER_URL + CONTROLLER);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setConnectTimeout(240000);
                connection.setReadTimeout(240000);

                JSONObject jsonParam = new JSONObject();
                try {
                    jsonParam.put("api_token", TOKEN);
                    jsonParam.put("customer_id", BP_Id);
                } catch (JSONException e) {
                    return "Fail";
                }

                OutputStream wr = connection.getOutputStream();
                wr.write(jsonParam.toString().getBytes());
                wr.flush();
                int HttpResult = connection.getResponseCode();

                if (HttpResult != HttpURLConnection.HTTP_OK)
                    return "Fail";


                BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream())
                );
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null)
                    sb.append(line);

                result = sb;
                connection.disconnect();
            } catch (IOException e) {
                return "Fail";
            }
            return result.toString();
        }

        /**
         * Runs on the UI thread; the result argument is ignored and the two fields set in
         * doInBackground are used instead.
         */
        @Override
        protected void onPostExecute(String result) {
            double balance = 0;
            double obligo;

            try {
                // Balance is parsed before obligo, so when only the obligo response fails the real
                // balance is kept and obligo falls back to 0.
                JSONObject jsonBalance = new JSONObject(this.balance);
                JSONObject jsonObligo = new JSONObject(this.obligo);
                balance = jsonBalance.getJSONObject("data").getDouble("balance");
                obligo = jsonObligo.getJSONObject("data").getDouble("obligo_value");
            } catch (Exception e) {
                e.printStackTrace();
                obligo = 0;
            }

            // The balance is shown without its sign, and a negative balance is wrapped in
            // parentheses, so -250.0 displays as (250.0).
            double absolute_balance = (balance < 0) ? balance * -1 : balance;

            try {
                customer_balance.setText(String.valueOf(absolute_balance));
                if (balance < 0) customer_balance.setText("(" + absolute_balance + ")");
                obligo_tv.setText(String.valueOf(obligo));
                // With a negative balance and a positive limit the two are added: obligo 1000 and
                // balance -200 give 800. Otherwise balance is subtracted: obligo 1000 and balance
                // 300 give 700; obligo 0 and balance -200 give 200.
                double obligo_minus = (balance < 0 && obligo > 0) ? obligo + balance : obligo - balance;
                obligo_minus_balance.setText(String.valueOf(obligo_minus));
                // A negative remainder, such as obligo 1000 with balance 1500 giving -500, shows
                // the over-limit warning; nothing here hides it again in a later run.
                if (obligo_minus < 0) {
                    warning_minus_obligo.setVisibility(View.VISIBLE);
                    warning_minus_obligo.setText("הערה - לקוח בחריגה!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

}
