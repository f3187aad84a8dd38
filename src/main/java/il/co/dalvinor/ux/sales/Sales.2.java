package il.co.dalvinor.ux.sales;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemGroupList;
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
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.objects.LastDocument;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class Sales extends BaseActivity implements View.OnDragListener, Task_Create_Document.Post_Run_Callback,
		Task_Get_Document_PDF.Post_Run_Callback, Task_Get_Item_History_List.Post_Run_Callback,
        Task_Download_Document_PDF.Post_Run_Callback, ItemsCatalog_ViewMode_Dialog.OnViewMode_Dialog,
		ItemsCatalog_SortType_Dialog.OnSortType_Dialog, ItemsCatalogGroupsDialogAdapter.OnGroups_Dialog_Adapter, Task_Get_BP_Cumulative_Balance.Post_Run_Callback,
		BPDetails_Dialog.OnBPDetails_Dialog, Task_Get_Price_List_List.Post_Run_Callback, Task_Get_Price_List_Single.Post_Run_Callback, DB_QuateVo_Handler.InsertSinglePriceList_Finished, Dialog_Update__Sale_Price.OnUpdate, CloseDocumentsAdapter.OnCheckBoxSelected, Dialog_Close_Documents.OnCloseDialog, ItemsCatalogGroupsDialogAdapter.ItemsViewHolder.SelectedPriceListSetting, Task_General_Ledger_Report.Post_Run_Callback, BPItemsAdapter.OnBPItemsAdapter {

    private BroadcastReceiver mReceiver;
    private BPDetails_Dialog bpDetails_dialog;
	private Dialog_Close_Documents dialog_close_documents;

	double total_save;
	/*Sales views*/
	private ArrayList<Item> destList, open_doc_arr;
    private ImageButton button_clear_receipt, button_custom_bpName, button_custom_setting;
	private ImageButton sales_close_documents_button;
	private ImageView btn_info_profit, bp_photo_iv;
	private Activity mActivity;
	private ReciteItemsAdapter reciteRecyclerAdapter;
	private RecyclerView reciteRecycler;
	private CardView reciteBPCard;
	private TextWatcher comments_watcher;
    private android.widget.Spinner spin_doc_type;
    private TextView subtotal_with_tax, tn, tSP, customer_balance, tv_maam, tv_s_total, total_text_quantity;
	private ProgressBar progress_balance;
	private Dialog dialog;
    private BPCard passedBp;
	private LinearLayout global_discount_tv_holder, totals, reciteLayout;
	private EditText ed_document_global_discount, ed_comments;
	private Double  document_global_discount;

	/*Sales Variables*/
	public static LastDocument lastDocument;
	public static boolean display_saved_document;
    private DB_QuateVo_Handler handler;
    private TextView tv_document_global_discount_converted_to;
    private ItemGroupList itemGroupList;
	private ArrayList<Item> openDocumentsArrayList;
    private ImageView collapse_totals;
    private FloatingActionButton expand_collapse_totals;
    Animation scale_up, shake;
	private TextWatcher ed_document_global_discount_watcher;
	private boolean orientationHappend, reciteIsOpen, canEnableEditPrice;
	private FrameLayout frameLayout;

	/*SharedPreferences*/
	private SharedPreferences permission_pref;
	private SharedPreferences pref;
    private SharedPreferences settingsPreferences;

    /*Misc*/
	private boolean temp_include_vat;
	private String temp_email_to;
	private int radioGroupSelectedAutoMailToClient;
    private String email_auto;
    private boolean dialog_mail_inserted;
	private DB_Handler local_handler;
	private FloatingActionMenu menu1;
    private String custom_bp_name;
    private String custom_bp_address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        /*get user 	preferences*/
		SharedPreferences setting_pref = getSharedPreferences("settings_preferences", MODE_PRIVATE);
		String prefered_language = setting_pref.getString("prefered_language", "en");
		Constants.setLanguage(prefered_language, this);
		Constants.setUserTheme(this);

		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		View salesView = inflater.inflate(R.layout.sales, null);
		setContentView(Constants.setUiElements(this, salesView, 1));
		Constants.initializeDrawer(this);

		handler = new DB_QuateVo_Handler(this);
		local_handler = new DB_Handler(this);
		frameLayout = findViewById(R.id.frame_layout_sales);
		reciteLayout = findViewById(R.id.recite_layout);
		mActivity = this;
		canEnableEditPrice = false;
		// This flag survives rotation through the saved state. It stops the saved-document intent
		// from being loaded a second time when the activity is recreated.
		if(savedInstanceState != null){
			orientationHappend = savedInstanceState.getBoolean("orientation_happend");
		}else {
			orientationHappend = false;
		}
		tn = findViewById(R.id.bp_name);
		tSP = findViewById(R.id.bp_SPropr);
		customer_balance = findViewById(R.id.customer_balance);
		bp_photo_iv = findViewById(R.id.bp_photo);
		// The receipt starts open. It is closed further down only when the small-device layout is
		// in use.
		reciteIsOpen = true;
		totals = findViewById(R.id.totals);
		subtotal_with_tax = findViewById(R.id.sub_total);
		tv_s_total = findViewById(R.id.tv_s_total);
		tv_maam	   = findViewById(R.id.tv_subTax);
		itemGroupList = handler.selectItemGroupsList();
		button_clear_receipt = findViewById(R.id.button_clear_receipt);
		button_custom_bpName = findViewById(R.id.button_custom_bpName);
		button_custom_setting = findViewById(R.id.button_custom_setting);
		sales_close_documents_button = findViewById(R.id.sales_close_documents_button);
		ed_comments = findViewById(R.id.ed_comments);
		global_discount_tv_holder = findViewById(R.id.sales_linear_layout_bottom_strip_receipt_global_discount_enabled);
		ed_document_global_discount =  findViewById(R.id.tv_receipt_global_discount_calculation);
		tv_document_global_discount_converted_to =  findViewById(R.id.tv_receipt_global_discount_percentage);
		progress_balance = findViewById(R.id.progress_balance);
		// A fresh LastDocument is created on every onCreate. The intent branches below may replace
		// it with a restored or loaded one.
		lastDocument = new LastDocument(Sales.this);
		display_saved_document = false;
		scale_up = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		openDocumentsArrayList = new ArrayList<Item>();
		total_text_quantity = findViewById(R.id.prod_quant);
		total_text_quantity.setText(String.format(getString(R.string.sales_total_quantity_text), 0.0));
		collapse_totals = findViewById(R.id.collapse_totals);
		expand_collapse_totals = findViewById(R.id.expand_collapse_totals);
        btn_info_profit = findViewById(R.id.iv_info_profit);
        pref = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
        settingsPreferences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        // The global discount strip is hidden by default. It is shown, and editing the sale price
        // is unlocked, only when the final-discount permission is set.
        global_discount_tv_holder.setVisibility(View.GONE);
        permission_pref = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        if(permission_pref.getBoolean("enable_final_discount_document",false)){
            global_discount_tv_holder.setVisibility(View.VISIBLE);
            canEnableEditPrice = true;
        }
		// The VAT choice is kept in a static field on Document, so every screen that reads it sees
		// the same value. The values are 0 for include VAT, 1 for include VAT Eilat and 2 for
		// exclude VAT.
		int radioGroupVatSelectedId = getRadioButtonIncludeTaxIndex();
		Document.radioGroupVatSelectedId = radioGroupVatSelectedId;
		radioGroupSelectedAutoMailToClient = getRadioButtonSendAutoMailToClient();

		/*setup the min floating action nav button*/
		menu1 = (FloatingActionMenu) findViewById(R.id.menu1);
		final FloatingActionButton button_sendDocument = (FloatingActionButton) findViewById(R.id.fab1);
		final FloatingActionButton button1 = (FloatingActionButton) findViewById(R.id.fab2);

		if (permission_pref.getBoolean("enable_gps_signature", false)) {
			getCurrentLocation();
		}

        // The menu button is hidden at once and shown again after 700 ms. The custom show and hide
        // animations are set only after that first show, so the first appearance uses the
        // library's default animation.
        menu1.hideMenuButton(true);
        Handler hdl = new Handler();
        hdl.postDelayed(new Runnable() {
            @Override
            public void run() {
                menu1.showMenuButton(true);
                menu1.setMenuButtonShowAnimation(AnimationUtils.loadAnimation(Sales.this, R.anim.show_from_bottom));
                menu1.setMenuButtonHideAnimation(AnimationUtils.loadAnimation(Sales.this, R.anim.hide_to_bottom));
            }
        }, 700);
        menu1.setClosedOnTouchOutside(true);

		//handling the floating action nav buttons events
		button_sendDocument.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				/*disable the button for few seconds to avoid users from clicking multiple times on the button and therfor creating multiple documents*/
				button_sendDocument.setEnabled(false);
				button_sendDocument.postDelayed(new Runnable() {
					@Override
					public void run() {
						button_sendDocument.setEnabled(true);
					}
				}, 2000);

				if (checkUserPermissions()) {
					boolean can_proceed = true;
					// A document needs at least one item and a selected customer. Otherwise a
					// toast is shown and nothing is created.
					if (destList.size() == 0 || passedBp == null) {
						can_proceed = false;
						Toast.makeText(Sales.this, getResources().getString(R.string.sales_toast_cant_create_empty_document), Toast.LENGTH_LONG).show();
					}
					if (can_proceed) {
						beforeCreateDocument(); //  creates the document
                        menu1.close(true);
					}
				}
			}
		});

        //setting onClick listener to button1 \ the save sales document fab button.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean can_proceed = true;
                if (destList.size() == 0 || passedBp == null) {
                    can_proceed = false;
                    Toast.makeText(Sales.this, getResources().getString(R.string.sales_toast_cant_save_empty_document), Toast.LENGTH_LONG).show();
                }
                if (can_proceed) {

                    // Saving builds a separate LastDocument from the current screen. This leaves
                    // the live lastDocument untouched.
                    LastDocument tempLastDocument = new LastDocument(Sales.this);
                    SharedPreferences current_doc_sp = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
                    tempLastDocument.setDocumentType(getDocumentTypeByPosition(spin_doc_type.getSelectedItemPosition()));
                    tempLastDocument.setBpCard(passedBp, tSP.getText().toString());
                    tempLastDocument.init();
                    // The saved-document id is a counter kept in preferences and incremented
                    // before use. For example, a stored value of 4 gives this row the id 5.
                    // commit() writes synchronously, so the next save reads the new value.
                    int global_id = current_doc_sp.getInt("global_id", 0);
                    global_id += 1;
                    SharedPreferences.Editor temp_save_edit = current_doc_sp.edit();
                    temp_save_edit.putInt("global_id", global_id);
                    temp_save_edit.commit();
                    tempLastDocument.setSaved_document_db_id(global_id);
                    local_handler.insertSavedDocumentRow(tempLastDocument);
                }
            }
        });

        //on click listener for te edit text comments
        ed_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(Sales.this);
                LayoutInflater inflater = getLayoutInflater();
                @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.sales_comment_dialog, null);
                builder.setView(dialogView);
                final EditText sale_dialog_editext_comment = dialogView.findViewById(R.id.sale_dialog_editext_comment);
                // The dialog starts from the stored comment, or from an empty string when none is
                // set.
                sale_dialog_editext_comment.setText(lastDocument.getComments() != null ? lastDocument.getComments() : "");
                AlertDialog dialog = builder.setIcon(R.drawable.ic_text_black_24dp).setTitle(R.string.sales_bottom_strip_comments)
                        .setPositiveButton(R.string.capture_signature_activity_btn_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The stored comment is trimmed, while the field shows the text as
                                // typed.
                                lastDocument.setComments(sale_dialog_editext_comment.getText().toString().trim());
                                ed_comments.setText(sale_dialog_editext_comment.getText().toString());
                            }
                        })
                        .create();
                dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
                dialog.show();
            }
        });

        /*check if to show the info button for the items profit*/
        if (permission_pref.getBoolean("enable_view_item_profit", false)) {
            btn_info_profit.setVisibility(View.VISIBLE);
        }
		btn_info_profit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The profit dialog opens only once the receipt adapter exists. It receives the
				// adapter's current item list as a Serializable argument.
				if (reciteRecyclerAdapter != null){
					Bundle args = new Bundle();
					args.putSerializable("itemList", (Serializable) reciteRecyclerAdapter.getList());

					DialogItemProfit newFragment = DialogItemProfit.getInstance();
					newFragment.setArguments(args);
					newFragment.show(getSupportFragmentManager(), DialogItemProfit.class.getSimpleName());
				}
			}
		});

        //checks if the bp fragment is already placed in the frame layout, if yes then dont place it again.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores the fragment by its tag. Adding it again
        // would stack a second customer fragment in the same frame.
        BPartnersFragment myFragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");

        if(myFragment == null){
            transaction.add(R.id.frame_layout_sales, new BPartnersFragment(), "bpFragment");
            transaction.addToBackStack("bpFragment");
            transaction.commit();
        }

        Constants.dismissProgressBar();

		// when the small device layout is used
		if(findViewById(R.id.main_small_device) != null){
			reciteIsOpen = false;
		}

        // destList is the receipt's backing list and is shared with the adapter. The sort and
        // totals code modify this same instance.
        destList = new ArrayList<>();
        reciteRecycler = findViewById(R.id.recite_recycler);
        menu1.setOnDragListener(this);
        menu1.setTag(menu1.getId());
        reciteRecycler.setHasFixedSize(true);
        LinearLayoutManager reciteLinearLayoutManager = new LinearLayoutManager(this);
        reciteRecycler.setLayoutManager(reciteLinearLayoutManager);
        reciteRecyclerAdapter = new ReciteItemsAdapter(this, destList);
        reciteRecycler.setAdapter(reciteRecyclerAdapter);
        Animation SlideDownAnimation = AnimationUtils.loadAnimation(Sales.this, R.anim.hide_to_bottom);
        SlideDownAnimation.setDuration(200);
        Animation SlideUpAnimation = AnimationUtils.loadAnimation(Sales.this, R.anim.show_from_bottom);
        SlideUpAnimation.setDuration(200);
        // When the slide-down animation ends, the totals panel becomes INVISIBLE rather than GONE,
        // so the layout keeps its space. The expand button is then shown.
        SlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                totals.setVisibility(View.INVISIBLE);
                expand_collapse_totals.setVisibility(View.VISIBLE);
                expand_collapse_totals.animate().rotation(0).setDuration(300).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        SlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                totals.setVisibility(View.VISIBLE);
                expand_collapse_totals.animate().rotation(180).setDuration(300).start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation totalsAnimationR = AnimationUtils.loadAnimation(this, R.anim.slide_right);
        Animation totalsAnimationL = AnimationUtils.loadAnimation(this, R.anim.left);
        collapse_totals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totals.startAnimation(totalsAnimationL);
                totals.setVisibility(View.INVISIBLE);
                expand_collapse_totals.setVisibility(View.VISIBLE);
                expand_collapse_totals.animate().rotation(0).setDuration(500).start();
            }
        });
        expand_collapse_totals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expand_collapse_totals.animate().rotation(180).start();
                expand_collapse_totals.setVisibility(View.GONE);
                menu1.showMenuButton(true);
                totals.startAnimation(totalsAnimationR);
                totals.setVisibility(View.VISIBLE);
            }
        });


        reciteRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Scroll steps of 5 px or less are ignored, so small jitters do not toggle the
                // menu. A positive dy scrolls the list down and hides the menu and totals. A
                // negative dy shows them again.
                if (Math.abs(dy) > 5) {

                    if(dy > 0){

                        //if scrolled more than 5 px at a time
                        menu1.hideMenuButton(true);
                        // The slide-down animation starts only when the totals are visible, and
                        // the slide-up only when they are not. This avoids replaying an animation
                        // on a panel already in that state.
                        if (totals.getVisibility() == View.VISIBLE) {
                            totals.startAnimation(SlideDownAnimation);
                        }
                    }else {
                        //scroll up
                        menu1.showMenuButton(true);
                        if (totals.getVisibility() != View.VISIBLE) {
                            totals.startAnimation(SlideUpAnimation);
                        }
                        expand_collapse_totals.setVisibility(View.GONE);
                    }

                }
            }
        });

        reciteBPCard = findViewById(R.id.bp_rc);
        reciteBPCard.setOnDragListener(this);
        reciteBPCard.setTag(reciteBPCard.getId());
        reciteBPCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passedBp != null) {
                    bpDetails_dialog = new BPDetails_Dialog(Sales.this, passedBp);
                    bpDetails_dialog.show();
                }
            }
        });

		final ArrayAdapter<CharSequence> spinner_adapter;

		// Users with the no-VAT document permission get the longer DocumentType array, which
		// includes the position-9 entry. Everyone else gets the array without it.
		if (permission_pref.getBoolean("permissions_doc_without_vat", false)) {
			spinner_adapter = ArrayAdapter.createFromResource(this, R.array.DocumentType, R.layout.simple_spinner_item);
		} else {
			spinner_adapter = ArrayAdapter.createFromResource(this, R.array.DocumentTypeWithoutVat, R.layout.simple_spinner_item);
		}
		spinner_adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spin_doc_type = (Spinner) findViewById(R.id.type_sppiner);
        spin_doc_type.setAdapter(spinner_adapter);
		SharedPreferences pref = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
		//handling the type spinner adapter events
		if (pref.getInt("document_type_preferences", 0) == 9 && !permission_pref.getBoolean("permissions_doc_without_vat", false)) {
			spin_doc_type.setSelection(0);
		} else {
			spin_doc_type.setSelection(pref.getInt("document_type_preferences", 0));
		}
		spin_doc_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

				/*check if the customer is permitted for creating such document*/
				if (!checkCustomerLimitation(position)) {
					SharedPreferences current_doc_sp = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
					SharedPreferences.Editor current_doc_e = current_doc_sp.edit();
					// The chosen spinner position is persisted, so the next opening of this screen
					// preselects it.
					current_doc_e.putInt("document_type_preferences", spin_doc_type.getSelectedItemPosition());
					current_doc_e.commit();

					// Spinner positions map to document type codes: 0→6, 1→7, 2→4, 3→1, 4→5, 5→3,
					// 6→2, 7→8, 8→13, 9→9. The intent switch further down uses the inverse
					// mapping. Keep both in step with the spinner arrays.
					switch (spin_doc_type.getSelectedItemPosition()) {

						case 0:
							lastDocument.setDocumentType(6);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_quotations));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 6).commit();
							break;
						case 1:
							lastDocument.setDocumentType(7);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_orders));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 7).commit();
							break;
						case 2:
							lastDocument.setDocumentType(4);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_delivery_notes));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 4).commit();
							break;
						case 3:
							lastDocument.setDocumentType(1);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_invoices));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 1).commit();
							break;
						case 4:
							lastDocument.setDocumentType(5);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_returns));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 5).commit();
							break;
						case 5:
							lastDocument.setDocumentType(3);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_AR_credit));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 3).commit();
							break;
						case 6:
							lastDocument.setDocumentType(2);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_invoice_receipt));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 2).commit();
							break;
						case 7:
							lastDocument.setDocumentType(8);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_billing_account));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							current_doc_e.putInt("selected_doc_type", 8).commit();
							break;
						case 8:
							// The supplier-order permission defaults to true when it is missing.
							if(permission_pref.getBoolean("enable_support_suppliers", true)){
								lastDocument.setDocumentType(13);
								button_sendDocument.setLabelText(getString(R.string.sales_doc_type_order_from_supplier));
								current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
								current_doc_e.commit();
								current_doc_e.putInt("selected_doc_type", 13).commit();
							}else {
								// Without the permission the selection is reset to 0, which
								// triggers this listener again for position 0. The return skips
								// the break and the preference writes for position 8.
								showSnackBar("אין הרשאה לתעודת הזמנה מספק");
								spin_doc_type.setSelection(0);
								return;
							}
							break;
						case 9:
							lastDocument.setDocumentType(9);
							button_sendDocument.setLabelText(getString(R.string.sales_doc_type_without_vet));
							current_doc_e.putBoolean("AllowSendingDocumentWithOutInventory", true);
							current_doc_e.commit();
							// For position 9, the stored type comes from the permission
							// preferences rather than a fixed code. It is -1 when that preference
							// is absent.
							current_doc_e.putInt("selected_doc_type", permission_pref.getInt("permissions_doc_type_without_vat", -1)).commit();
							break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

        //on click listener for clearing receipt
        button_clear_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = new Dialog(Sales.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View v = getLayoutInflater().inflate(R.layout.sales_clear_receipt_are_you_sure_dialog, null);
                dialog.setContentView(v);
                com.google.android.material.floatingactionbutton.FloatingActionButton button_delete = dialog.findViewById(R.id.sales_clear_receipt_button_delete);
                com.google.android.material.floatingactionbutton.FloatingActionButton button_cancel = dialog.findViewById(R.id.sales_clear_receipt_button_cancel);

                button_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The receipt is cleared before the dialog is dismissed. Cancel only
                        // closes the dialog.
                        Clear_Receipt();
                        dialog.dismiss();

                    }
                });

                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

		//getting the email address to send auto mail.
		if (permission_pref.getBoolean("enable_send_auto_mail", false)) {
			email_auto = settingsPreferences.getString("auto_address_to_send_mail", "");
		}
		// A customer email is taken only when it contains "@".
		if (passedBp != null && passedBp.getEMail() != null && passedBp.getEMail().contains("@")) {
			temp_email_to = passedBp.getEMail();
		}

		button_custom_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (passedBp != null) {
					final Dialog dialog = new Dialog(Sales.this,R.style.CustomDialogStyle);

					dialog.setContentView(R.layout.sales_dialog_custom_setting);
					final RelativeLayout relativeLayout_auto_mail = dialog.findViewById(R.id.relativeLayout_auto_mail);
					relativeLayout_auto_mail.setVisibility(View.VISIBLE);
					com.google.android.material.floatingactionbutton.FloatingActionButton confirm_vat_or_mail = dialog.findViewById(R.id.confirm_vat_or_mail);
					com.google.android.material.floatingactionbutton.FloatingActionButton dismiss_dialog = dialog.findViewById(R.id.dismiss_dialog);
					ImageButton img_btn_edit_auto_mail = dialog.findViewById(R.id.image_button_edit_auto_mail);
					final EditText email_to = dialog.findViewById(R.id.email_to);
					final EditText email_bcc = dialog.findViewById(R.id.email_bcc);
					final RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
					RadioButton include_vat = dialog.findViewById(R.id.include_vat);
					RadioButton include_vat_eilat = dialog.findViewById(R.id.include_vat_eilat);
					RadioButton exclude_vat = dialog.findViewById(R.id.exclude_vat);
					final SharedPreferences.Editor spe = getSharedPreferences("CurrentDoc", MODE_PRIVATE).edit();

					//check if to enable the buttons inclue vat...
					if (!permission_pref.getBoolean("enable_item_include_tax", false)) {
						include_vat.setEnabled(false);
						include_vat_eilat.setEnabled(false);
						exclude_vat.setEnabled(false);
						Document.radioGroupVatSelectedId = 2;
					}
					//if the customer is not registered for vat then dismiss it..
					if (!permission_pref.getBoolean("enable_item_include_tax", false) && passedBp.isExempt_vat() == true) {
						include_vat.setEnabled(false);
						include_vat_eilat.setEnabled(false);
						exclude_vat.setEnabled(false);
						Document.radioGroupVatSelectedId = 1;
					}
					//check if to enable the auto mail choosing
					if (!permission_pref.getBoolean("enable_send_auto_mail", false)) {
						relativeLayout_auto_mail.setVisibility(View.GONE);
					}

					// Any value other than 0, 1 or 2 shows include VAT as checked.
					switch (Document.radioGroupVatSelectedId) {
						case 0:
							include_vat.setChecked(true);
							break;
						case 1:
							include_vat_eilat.setChecked(true);
							break;
						case 2:
							exclude_vat.setChecked(true);
							break;
						default:
							include_vat.setChecked(true);
					}

					// On the first opening, the fields are filled from the settings address and
					// the customer's email. After a confirm, the values typed last time are shown
					// again.
					if (dialog_mail_inserted == false) {
						//inserting the default address from the settings...
						email_bcc.setText(email_auto);
						//inserting the bp address.
						if (passedBp != null && passedBp.getEMail() != null && passedBp.getEMail().contains("@")) {
							temp_email_to = passedBp.getEMail();
							if (temp_email_to != null) {
								email_to.setText(temp_email_to);
							}
						} else {
							email_to.setText(temp_email_to);
						}
					} else {
						email_to.setText(temp_email_to);
						email_bcc.setText(email_auto);
					}

					//auto mail edit button
					img_btn_edit_auto_mail.setOnClickListener(view1 -> {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						LayoutInflater inflater = getLayoutInflater();
						@SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_auto_send_mail, null);
						builder.setView(dialogView);
						EditText email_To = dialogView.findViewById(R.id.email_to);
						com.google.android.material.floatingactionbutton.FloatingActionButton dmsm_dis = dialogView.findViewById(R.id.dasm_dismiss_dialog);
						com.google.android.material.floatingactionbutton.FloatingActionButton dmsm_confirm = dialogView.findViewById(R.id.dasm_confirm_mail);

						final SharedPreferences prefs = mActivity.getSharedPreferences("settings_preferences", MODE_PRIVATE);

						//get the shared preferences and insert the value
						String temp_get_values = prefs.getString("auto_address_to_send_mail","");
						// A missing or empty stored address leaves the field blank.
						if (temp_get_values != null && !temp_get_values.equals("") ) {
							email_To.setText(temp_get_values);
						}else {
							email_To.setText("");
						}

						AlertDialog AutoMailDialog = builder.create();
						AutoMailDialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
						//confirm auto mail from sales
						dmsm_confirm.setOnClickListener(view2 -> {
							// The new auto address is used and saved only when it passes
							// isEmailValid. Otherwise the dialog stays open with a toast.
							if (isEmailValid(email_To.getText())) {
								email_auto = email_To.getText().toString();
								email_bcc.setText(email_auto);
								/*add the auto mail address to settings preferences*/
								prefs.edit().putString("auto_address_to_send_mail", email_To.getText().toString()).apply();
								AutoMailDialog.dismiss();
							} else {
								Toast.makeText(mActivity, "אנא הכנס כתובת מייל חוקית", Toast.LENGTH_LONG).show();
							}
						});

						//dismissing the dialog
						dmsm_dis.setOnClickListener(view2 -> AutoMailDialog.dismiss());
						AutoMailDialog.show();

					});
					//confirm the vat and mail settings
					confirm_vat_or_mail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							temp_email_to = email_to.getText().toString();
							email_auto = email_bcc.getText().toString();
							dialog_mail_inserted = true;
							spe.putInt("radio_button_tax", Document.radioGroupVatSelectedId);
							spe.commit();

							// getCheckedRadioButtonId returns a view id. The switch below turns it
							// back into the 0/1/2 code. Anything unexpected, including no
							// selection, becomes exclude VAT.
							Document.radioGroupVatSelectedId = radioGroup.getCheckedRadioButtonId();
							RadioButton rb = dialog.findViewById(Document.radioGroupVatSelectedId);
							Toast.makeText(Sales.this, rb.getText(), Toast.LENGTH_SHORT).show();

							switch (Document.radioGroupVatSelectedId){
								case R.id.include_vat:
									Document.radioGroupVatSelectedId = 0;
									temp_include_vat = true;
									break;
								case R.id.include_vat_eilat:
									Document.radioGroupVatSelectedId = 1;
									temp_include_vat = true;
									break;
								case R.id.exclude_vat:
									Document.radioGroupVatSelectedId = 2;
									temp_include_vat = false;
									break;
								default:
									Document.radioGroupVatSelectedId = 2;
									temp_include_vat = false;
									break;
							}
							//updating the total amount paid by client
							updateDocumentTotal(destList, document_global_discount);
							dialog.dismiss();
						}
					});

					dismiss_dialog.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//updating the total amount paid by client
							updateDocumentTotal(destList, document_global_discount);
							dialog.dismiss();
						}
					});
					dialog.show();

				}
			}
		});

        button_custom_bpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A custom name can be set only after a customer name is shown.
                if (tn.getText().toString().isEmpty()) {
                    showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
                    button_custom_bpName.startAnimation(shake);
                } else {

                    final Dialog dialog = new Dialog(Sales.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    View v = getLayoutInflater().inflate(R.layout.dialog_custom_bp_name, null);
                    dialog.setContentView(v);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }

                    com.google.android.material.floatingactionbutton.FloatingActionButton save_custom_bpName = dialog.findViewById(R.id.save_custom_bpName);
                    com.google.android.material.floatingactionbutton.FloatingActionButton cancel_custom_bpName = dialog.findViewById(R.id.cancel_custom_bpName);
                    com.google.android.material.floatingactionbutton.FloatingActionButton restore_custom_bpName = dialog.findViewById(R.id.restore_custom_bpName);
                    final EditText enter_custom_name = dialog.findViewById(R.id.enter_custom_name);
                    final EditText enter_custom_address = dialog.findViewById(R.id.enter_custom_address);

                    // The format appends a trailing space. When the field is null, the text shows
                    // "null ".
                    enter_custom_name.setText(String.format("%s ", custom_bp_name));
                    enter_custom_name.requestFocus();

                    enter_custom_address.setText(String.format("%s ", custom_bp_address));

                    save_custom_bpName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String cus_name = enter_custom_name.getText().toString().trim();
                            String cus_address = enter_custom_address.getText().toString().trim();
                            // An empty name or address falls back to the customer card's own
                            // value, so the header is never left blank.
                            if (cus_name.isEmpty() || cus_name.equals("")) {
                                enter_custom_name.setText(passedBp.getCardName());
                                cus_name = passedBp.getCardName();

                            }
                            if (cus_address.isEmpty() || cus_address.equals("")) {
                                enter_custom_address.setText(passedBp.getAddress());
                                cus_address = passedBp.getAddress();

                            }
                            tn.setText(cus_name);
                            tn.startAnimation(scale_up);
                            custom_bp_name = cus_name;
                            custom_bp_address = cus_address;
                            dialog.dismiss();
                        }
                    });

                    // Restore resets the custom values to the card's name, trimmed, and the card's
                    // address.
                    restore_custom_bpName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tn.setText(passedBp.getCardName().trim());
                            tn.startAnimation(scale_up);
                            custom_bp_name = passedBp.getCardName().trim();
                            custom_bp_address = passedBp.getAddress();
                            enter_custom_name.setText(custom_bp_name);
                            enter_custom_name.startAnimation(scale_up);
                            enter_custom_address.setText(custom_bp_address);
                        }
                    });


                    cancel_custom_bpName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });


                    dialog.show();
                }

            }
        });

        //on click listener to open 'close documents'
		sales_close_documents_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (passedBp != null && passedBp.getCardCode() != null) {
					// The close-documents dialog is built only while the field is null. It also
					// needs a network connection and a customer with a card code.
					if (dialog_close_documents == null) {
						if (Constants.has_connection(Sales.this)) {
							open_doc_arr = Dialog_Close_Documents.get_all_items();
							dialog_close_documents = new Dialog_Close_Documents(Sales.this, passedBp.getCardCode(), open_doc_arr);
							dialog_close_documents.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
							dialog_close_documents.show();
						} else {
							Toast.makeText(Sales.this, getString(R.string.global_no_internet_connection), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
				}
			}
		});

        //initiating the text watcher for the edit text comments
        comments_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // From 60 trimmed characters on, the stored comment is prefixed with the selected
                // document type's name and a space. For example, an order gets the prefix "<order
                // name> ". Shorter text is stored as is.
                if (ed_comments.getText().toString().trim().length() >= 60) {
                    String selectedDocument = "";
                    String doc_name = Constants.getDocumentTypeName(Constants.getDocumentType(spin_doc_type.getSelectedItemPosition()), Sales.this);
                    selectedDocument = selectedDocument + doc_name + " ";
                    String s1 = selectedDocument + ed_comments.getText().toString().trim();
                    lastDocument.setComments(s1);
                } else {
                    lastDocument.setComments(ed_comments.getText().toString().trim());
                }
            }
        };

        //adding the comments text watcher
        ed_comments.addTextChangedListener(comments_watcher);

        ed_document_global_discount_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

				// The shekel sign is stripped before parsing. Empty text counts as 0.0. Text that
				// is not a number makes Double.valueOf throw NumberFormatException.
				String temp = ed_document_global_discount.getText().toString().replace("₪", "");
				if (!temp.equals("")) {
					document_global_discount = Double.valueOf(temp);
				} else {
					document_global_discount = 0.0;
				}

				// The subtotal is parsed from its label the same way. The label must hold a plain
				// number once "₪" is removed.
				Double total_before_discount = Double.valueOf(tv_s_total.getText().toString().replace("₪",""));
				if (total_before_discount != null && total_before_discount != 0 && total_before_discount != 0.0 && document_global_discount != null && !document_global_discount.equals("")) {
					Double temp_tot = (document_global_discount * 100) / total_before_discount;
				}

				//update the document total including the global discount given by the user...
				updateDocumentTotal(destList, document_global_discount);
				//setting the on update lastDocument discount to last lastDocument object
				lastDocument.setDocumentDiscount(document_global_discount);
            }
        };

        //adding the global discount text watcher
        ed_document_global_discount.addTextChangedListener(ed_document_global_discount_watcher);

		/*on click listener to update sales price if enabled*/
		if (canEnableEditPrice) {
			subtotal_with_tax.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String temp = tv_document_global_discount_converted_to.getText().toString().replace("₪","");
					new Dialog_Update__Sale_Price(mActivity, total_save, Document.radioGroupVatSelectedId).show();
				}
			});
		}

        /*checking if the activity was called to show a saved activity to be edited*/
        Intent intent = getIntent();
        /*show saved document by the id passed to the intent*/
        if (intent.getBooleanExtra("show_saved_document_in_edit_text", false)) {

			// The "position" extra is used as the saved document's id and defaults to 0.
			int saved_documents_id = intent.getIntExtra("position", 0);

			JSONArray savedDocumentsList = local_handler.getSavedDocumentsList(saved_documents_id);
			lastDocument = new LastDocument(Sales.this);
			lastDocument.setRestorable(false);

			EditText editText = new EditText(this);
			editText.setBackgroundColor(Color.TRANSPARENT);
			// The saved document's JSON is shown in an editable field and also copied to the
			// clipboard.
			editText.setText(lastDocument.loadSavedDocToJsonObject(savedDocumentsList, 0).toString());

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setView(editText).setPositiveButton(android.R.string.ok, null)
					.show();

			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("", editText.getText().toString());
			if (clipboard != null) {
				clipboard.setPrimaryClip(clip);
				Toast.makeText(this, getString(R.string.text_copied_to_clipboard), Toast.LENGTH_SHORT).show();
			}

		}

		// Loading a saved document happens only on the first creation. After rotation, the
		// restored flag is true and this is skipped.
		if(!orientationHappend){


			if (intent.getBooleanExtra("show_saved_document", false)) {

				int saved_doc_id = intent.getIntExtra("position", 0);

				JSONArray savedDocumentsList = local_handler.getSavedDocumentsList(saved_doc_id);
				lastDocument = new LastDocument(Sales.this);
				// display_saved_document marks the screen as showing a saved document, which keeps
				// the restore prompt below from appearing.
				lastDocument.loadJsonObject(savedDocumentsList, 0);
				displaySavedDocument(lastDocument);

				//when a saved document is displayed to sales screen
				display_saved_document = true;
				button_clear_receipt.setVisibility(View.VISIBLE);
			}

			/*initiate the parameter orientation happend true*/
			orientationHappend = true;
		}

		/*an intent was sent to sales with a doc copy json string needed to be displayed in the app*/
		if(intent.getBooleanExtra("document_copy_to_sales_restore", false)){
			// The document copy is passed through the Temp_values preferences, not through the
			// intent. Only the flag travels in the intent.
			SharedPreferences temp_sp = getSharedPreferences("Temp_values", MODE_PRIVATE);
			int selection = temp_sp.getInt("doc_copy_document_type",0);
			spin_doc_type.setSelection(selection);
			String json_string = temp_sp.getString("document_copy_to_json","");
			if(json_string != null && !json_string.isEmpty()){
				loadDocumentCopy(json_string);
				display_saved_document = true;
				button_clear_receipt.setVisibility(View.VISIBLE);
			}
		}

        /*Set the document type passed in the intent*/
        if (intent.hasExtra("document_type")) {
            // A missing document type defaults to 6, the code for position 0. Type 16 selects
            // position 9.
            int doc_type = intent.getIntExtra("document_type", 6);

            switch (doc_type){
                case 6:
                    spin_doc_type.setSelection(0);
                    break;
                case 7:
                    spin_doc_type.setSelection(1);
                    break;
                case 4:
                    spin_doc_type.setSelection(2);
                    break;
                case 1:
                    spin_doc_type.setSelection(3);
                    break;
                case 5:
                    spin_doc_type.setSelection(4);
                    break;
                case 3:
                    spin_doc_type.setSelection(5);
                    break;
                case 2:
                    spin_doc_type.setSelection(6);
                    break;
				case 8:
					spin_doc_type.setSelection(7);
					break;
				case 13:
					spin_doc_type.setSelection(8);
					break;
                case 16:
                    spin_doc_type.setSelection(9);
                    break;
            }
			// The customer card is applied through the same callback the details dialog uses, so
			// the header and state are filled the same way.
			if (intent.hasExtra("bp_card")) {
                passedBp = (BPCard) intent.getSerializableExtra("bp_card");
                if(passedBp != null){
                	onBPDetails_Dialog_Dismissed(passedBp); //init the bp details
                }
                temp_email_to = passedBp.getEMail();
			}
        }

        //checking if there is a saved document and displaying it
        if (intent.getBooleanExtra("to_restore", true)) {
            if (lastDocument.isRestorable() && !display_saved_document) {

                // When the activity is recreated, the last document is restored directly without
                // asking.
                if (savedInstanceState != null && (pref.getBoolean("User_Requested_restore", false) || !display_saved_document)) {
                    /*check the boolean first if the user has requested to restore the last document*/
                    restoreLastDocument();
                } else {

                    //putting user request to restore the last lastDocument
                    SharedPreferences sp = getSharedPreferences("CurrentDoc", MODE_PRIVATE);
                    SharedPreferences.Editor sp_edit = sp.edit();
                    // The restore request is committed before the dialog is shown, so a recreation
                    // while the dialog is open restores instead of asking again.
                    sp_edit.putBoolean("User_Requested_restore", true);
                    sp_edit.commit();

                    //Show the dialog to ask whether to restore the last document
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    View v = getLayoutInflater().inflate(R.layout.sales_dialog_restore_last_doc, null);
                    dialog.setContentView(v);
                    com.google.android.material.floatingactionbutton.FloatingActionButton button_restore_last_doc = dialog.findViewById(R.id.button_dialog_restore);
                    com.google.android.material.floatingactionbutton.FloatingActionButton button_cancel_restore_last_doc = dialog.findViewById(R.id.button_dialog_cancel);

                    //set on click listeners to dialog object buttons
                    button_restore_last_doc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        	// The restored VAT choice comes from the tax code saved on confirm.
                        	// Without the include-tax permission it is forced to excluded (2).
                        	int radio_button_tax_selection = getSharedPreferences("CurrentDoc", MODE_PRIVATE).getInt("radio_button_tax", 0);
                        	Document.radioGroupVatSelectedId = radio_button_tax_selection;

                        	/*without the include tax permission the VAT is excluded*/
							if (!permission_pref.getBoolean("enable_item_include_tax", false)) {
								Document.radioGroupVatSelectedId = 2;
							}

							/*call the function to restore the last document*/
							restoreLastDocument();
							button_clear_receipt.setVisibility(View.VISIBLE);

							// The close-documents selection is cleared so it does not carry over
							// into the restored document.
							Dialog_Close_Documents.clear();
                            dialog.dismiss();
                            if (findViewById(R.id.main_small_device) != null) {
                                //animate recite to display
                                animateReciteIn();
                            }
                        }
                    });

                    button_cancel_restore_last_doc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Setting "0" triggers the discount watcher, which resets the totals
                            // and the stored discount.
                            ed_document_global_discount.setText("0");
                            //clear the last document and mark it as not restorable
                            LastDocument document = new LastDocument(Sales.this);
                            document.clearLastDocument();
                            document.setRestorable(false);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }

        } else {
            // When restoring is turned off, the last document is cleared unless the screen was
            // opened from "you can also".
            if (!intent.getBooleanExtra("from_you_can_also", false))
                lastDocument.clearLastDocument();
        }

		/*set on click listener for the sort items*/
		findViewById(R.id.sales_doc_sort_items).setOnClickListener(view -> {

			String[] items = new String[]{
					"מיין לפי שם",
					"מיין לפי קבוצה"
			};

			new AlertDialog.Builder(this).setItems(items, (dialog1, i) -> {
				// The receipt list is sorted in place by item name or by group id. The adapter
				// shares the list, so only a notify is needed. Null names or group ids would
				// throw.
				Collections.sort(destList, (I1, I2) -> {
					switch (i){
						case 0:
							return I1.getItemName().compareTo(I2.getItemName());
						case 1:
							return I1.getItemGroupId().compareTo(I2.getItemGroupId());
						default:
							return I1.getItemName().compareTo(I2.getItemName());
					}

				});
				if (reciteRecycler != null){
					if (reciteRecycler.getAdapter() != null) {
						reciteRecycler.getAdapter().notifyDataSetChanged();
					}
				}
			}).create().show();
		});

		/*register a local broadcast for when an image update has finished*/
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("update_image_finished"));
	}

}
