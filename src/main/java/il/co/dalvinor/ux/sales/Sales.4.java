package il.co.dalvinor.ux.sales;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Document;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Service_Update_Inventory;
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
import il.co.dalvinor.objects.LastDocument;
import il.co.dalvinor.objects.PassObject;
import il.co.dalvinor.objects.PassObjectBP;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Sales extends BaseActivity implements
		View.OnDragListener,
		Task_Create_Document.Post_Run_Callback,
		Task_Get_Document_PDF.Post_Run_Callback,
		Task_Get_Item_History_List.Post_Run_Callback,
		Task_Download_Document_PDF.Post_Run_Callback,
		ItemsCatalog_ViewMode_Dialog.OnViewMode_Dialog, ItemsCatalog_SortType_Dialog.OnSortType_Dialog,
		ItemsCatalogGroupsDialogAdapter.OnGroups_Dialog_Adapter,
		Task_Get_BP_Cumulative_Balance.Post_Run_Callback,
		BPDetails_Dialog.OnBPDetails_Dialog, Task_Get_Price_List_List.Post_Run_Callback,
		Task_Get_Price_List_Single.Post_Run_Callback,
		DB_QuateVo_Handler.InsertSinglePriceList_Finished, Dialog_Update__Sale_Price.OnUpdate,
		CloseDocumentsAdapter.OnCheckBoxSelected, Dialog_Close_Documents.OnCloseDialog,
		ItemsCatalogGroupsDialogAdapter.ItemsViewHolder.SelectedPriceListSetting,
Task_General_Ledger_Report.Post_Run_Callback, BPItemsAdapter.OnBPItemsAdapter {

	public static LastDocument lastDocument;
	public static Open_ItemsFragment_Dialog dialog_progress;

	private boolean dialog_mail_inserted;
	private SharedPreferences permission_pref;
	private ImageButton button_clear_receipt;
	private FloatingActionButton button_showDocument;
	private FloatingActionMenu menu1;
	private Dialog dialog;
	private TextView tn;
	private TextView tSP;
	private String custom_bp_name;
	private String custom_bp_address;
	private RecyclerView reciteRecycler;
	private ReciteItemsAdapter reciteRecyclerAdapter;
	private DB_QuateVo_Handler handler;
	private ArrayList<Item> destList;
	private ImageView bp_photo_iv;
	private Item passedItem;
	private CardView reciteBPCard;
	private ItemDetails_Dialog itemDetails_dialog;
	private String temp_email_to;
	private boolean temp_include_vat;
	private boolean reciteIsOpen;
	private LinearLayout reciteLayout;
	private FrameLayout frameLayout;
	private String email_auto;
	private BPCard passedBp;
	private EditText ed_document_global_discount;
	private Double document_global_discount;
	private String SERVER_URL;
	private String TOKEN;
	private TextView total_text_quantity;
	private Spinner spin_doc_type;
	private double balance;
	private String pdfNUMBER;
	private int customerPriceListCode;

	// Drag & Drop of items and of the BP card
	@Override
	public boolean onDrag(View v, DragEvent event) {
		final int action = event.getAction();

		switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
			case DragEvent.ACTION_DRAG_EXITED:
				break;
			case DragEvent.ACTION_DRAG_LOCATION:
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				// On small devices the receipt panel slides away after every drag ends, whether or
				// not the drop was accepted.
				if (findViewById(R.id.main_small_device)!=null) {
					animateReciteOut();
				} else if (findViewById(R.id.main_larg_land)!=null) {
				}
				break;
			case DragEvent.ACTION_DROP:
				Dialog_Close_Documents.clear();
				// if local state is Item then do this ...

				try {
					button_clear_receipt.setVisibility(View.VISIBLE);

					// The drop handler tries both payload types in turn; a BPCard drag makes this
					// cast throw, the exception is swallowed, and the BPCard block below then
					// runs. An item drag fails the same way in the second block.
					PassObject p = (PassObject) event.getLocalState();
					passedItem = p.item;

					List<Item> sourceItems = p.srcList;
					View view = p.view;
					int position = p.position;

					// Items are accepted only when dropped on a FloatingActionMenu; any other drop
					// target throws here and the item branch is skipped.
					FloatingActionMenu dropTarget = (FloatingActionMenu) v;
					dropTarget.setTag(v.getId());
					// The tag was just set to this view's id on line 154, so this compares boxed
					// Integers by reference; it matches only when menu1's tag holds the same
					// Integer object, which for small ids comes from the Integer cache.
					if (dropTarget.getTag() == menu1.getTag()) {
						destList = reciteRecyclerAdapter.getList();

						// Every dropped item is priced with the price list of the customer chosen
						// last; before any customer is chosen the field is still 0.
						passedItem.setPriceListCode(String.valueOf(customerPriceListCode));

						// An item can be added only after a customer with a non-empty name and
						// code was dropped on the receipt card.
						if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {
							itemDetails_dialog = new ItemDetails_Dialog(this, passedItem, "", position);
							itemDetails_dialog.show();
						} else {
							showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
						}
					}
				} catch (Exception ex) {
					ex.getCause();
				}

				// if local state is BPCard then do this ...
				try {
					// Reached for every drop; for an item payload the cast fails and nothing below
					// changes.
					PassObjectBP passObjectBP = (PassObjectBP) event.getLocalState();
					passedBp = passObjectBP.bpCard;

					int price_list_code = passedBp.getPriceListNum();
					// A VAT-exempt customer forces the shared VAT selection to index 1 and marks
					// the document to include VAT; a non-exempt one leaves the shared selection as
					// it was.
					if (passedBp.isExempt_vat()) {
						Document.radioGroupVatSelectedId = 1;
						temp_include_vat = true;
					} else temp_include_vat = false;
					List<BPCard> sourceItems = passObjectBP.bpCardList;
					View view = passObjectBP.view;
					int position = passObjectBP.position;

					CardView dropTarget = (CardView) v;
					dropTarget.setTag(v.getId());
					LinearLayout sourceBP = (LinearLayout) view;
					if (dropTarget.getTag() == reciteBPCard.getTag()) {
						// The progress dialog is static so that the item-history, price and
						// balance callbacks started next can dismiss it when they finish.
						dialog_progress = new Open_ItemsFragment_Dialog(Sales.this);
						dialog_progress.show();

						syncItemHistory(passedBp.getCardCode());
						check_discout_percent(passedBp);
						updatePricesByBP(String.valueOf(price_list_code));
						check_customer_balance();
						bp_photo_iv = findViewById(R.id.bp_photo);

						tn.setText(passedBp.getCardName().trim());
						custom_bp_name = passedBp.getCardName().trim();
						custom_bp_address = passedBp.getAddress();

						// Looks the price list up twice; when no name is found the default label
						// is shown, while the customer's code is still kept on line 206.
						if (handler.getPriceListName(String.valueOf(price_list_code)).getPriceListName() != null) {
							tSP.setText(getString(R.string.item_catalog_price_list) + " " + handler.getPriceListName(String.valueOf(price_list_code)).getPriceListName() );
						}
						else tSP.setText(getString(R.string.item_catalog_price_list_default));
						customerPriceListCode = price_list_code;
						// Stores the customer with the price list label just shown, so the label
						// must be set before this call.
						lastDocument.setBpCard(passedBp, tSP.getText().toString());
						lastDocument.setRestorable(true);
						temp_email_to = passedBp.getEMail();
						// A new customer takes the card's e-mail and clears the flag, so a mail
						// address entered for the previous customer is not reused.
						dialog_mail_inserted = false;
					}
				} catch (Exception ex) {
					ex.getCause();
				}
				break;
		}
		return true;
	}

	private void syncItemHistory(String cardCode) {
		JSONObject jsonObject = new JSONObject();
		SharedPreferences sp = getSharedPreferences("Parameters", MODE_PRIVATE);
		SharedPreferences SP = getSharedPreferences("settings_preferences", MODE_PRIVATE);
		// The server address and token are read again on each call and kept in fields, so later
		// requests use the values current at the last customer drop.
		SERVER_URL = sp.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
		TOKEN = SP.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
		try {
			jsonObject.put("api_token", TOKEN);
			jsonObject.put("customer_id", cardCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs through the default AsyncTask executor; the result comes back through this
		// activity's item-history callback.
		Task_Get_Item_History_List task_get_item_history_list = new Task_Get_Item_History_List(this, true);
		task_get_item_history_list.execute(jsonObject.toString());
	}

	@Override
	public void on_Create_Document_Finished(String json_result, String customer_id) {
		// The task reports a transport failure with the literal string "Fail" instead of JSON;
		// anything else is parsed below.
		if (json_result.equals("Fail")) {
			Toast.makeText(this, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject myData = new JSONObject(json_result);
			int code = myData.getInt("error_code");
			// in case of server report an error
			if (code != 0) {
				new AlertDialog.Builder(this)
						.setTitle(" שגיאה " + code + " בהפקת תעודה ")
						.setMessage(myData.getString("client_message"))
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
			// in case everything is ok - server report success to create document
			else if (myData.getJSONObject("data").has("document_number")) {

				pdfNUMBER = myData.getJSONObject("data").getString("document_number");
				int doc_type = Constants.getDocumentType(spin_doc_type.getSelectedItemPosition());

				Toast.makeText(this, getResources().getString(R.string.sales_toast_document_number_created) + pdfNUMBER, Toast.LENGTH_LONG).show();

				String link = myData.getJSONObject("data").getString("document_link");//for Download PDF Version To Document

				final String finalLink = link;
				final int finalDoc_type = doc_type;

				/**
				 * Add display document button to the FAB menu
				 */
				Clear_Receipt();
				// The show-document button is created once and only its listener is replaced, so
				// it always opens the latest document.
				if (button_showDocument == null) {
					button_showDocument = new FloatingActionButton(this);
					button_showDocument.setColorNormal(getResources().getColor(R.color.purple_400));
					button_showDocument.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_receipt_white_18dp));
					button_showDocument.setButtonSize(FloatingActionButton.SIZE_MINI);
					button_showDocument.setLabelText(getResources().getString(R.string.sales_button_show_document_lable));
					menu1.addMenuButton(button_showDocument);
				}
				button_showDocument.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent i = new Intent(Sales.this, DocumentHTML.class);
						// Reads the field when clicked, so it opens the number of the most
						// recently created document, not the one current when this listener was
						// set.
						i.putExtra("document_number", pdfNUMBER);
						i.putExtra("document_type", finalDoc_type);
						i.putExtra("show_document_button_pressed", true);
						i.putExtra("customer_balance", String.valueOf(balance));
						i.putExtra("customer_id", customer_id);
						startActivity(i);
					}
				});

				dialog = new Dialog(this);//ShowWatch_Document_Dialog
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				View dialogview = getLayoutInflater().inflate(R.layout.sales_watch_document_dialog, null);
				dialog.setContentView(dialogview);
				dialog.setCancelable(false);
				com.google.android.material.floatingactionbutton.FloatingActionButton fab_watch = dialog.findViewById(R.id.button_swdd_watch_doc);
				com.google.android.material.floatingactionbutton.FloatingActionButton fab_cancel = dialog.findViewById(R.id.button_swdd_cancel);
				TextView tv = dialog.findViewById(R.id.tv_swdd_massage);
				tv.setText(Constants.getDocumentTypeName(doc_type, this) + " " + getString(R.string.sales_document_generated_successfully_show_document_string_number) + " " +
						pdfNUMBER + " " + getString(R.string.sales_document_generated_successfully_show_document_string_question));

/**If "enable_send_auto_mail" is set in the permissions, the address
 * for the automatic mail is read from the settings preferences.
 * */

				Document.radioGroupVatSelectedId = getRadioButtonIncludeTaxIndex();
				if (permission_pref.getBoolean("enable_send_auto_mail", false)) {

					SharedPreferences get_defaults = Sales.this.getSharedPreferences("settings_preferences", MODE_PRIVATE);
					email_auto = get_defaults.getString("auto_address_to_send_mail", "");

				}
				fab_watch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {


						String document_name = Constants.getDocumentTypeName(finalDoc_type, Sales.this);
						String document_number = String.valueOf(pdfNUMBER);
						String link = finalLink;
						String customerId = customer_id;
						Task_Download_Document_PDF task_download_document_pdf =
								new Task_Download_Document_PDF(Sales.this, document_name, document_number,null, customerId);//for Download PDF Version To Document
						task_download_document_pdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, link);// link for Download PDF Version To Document
						dialog.dismiss();

					}
				});

				fab_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

				// SYNC ITEMS INVENTORY

				Calendar c = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
				String default_date = sdf.format(c.getTime());
				SharedPreferences getDate = getSharedPreferences("Sync_Date",
						MODE_PRIVATE);
				// With no sync stored, the inventory update starts from today's date as
				// dd-MM-yyyy.
				String dateStr = getDate.getString("LAST_DATE_SYNC_Inventory", default_date);
				String token = "token";
				Service_Update_Inventory.startActionGetInventoryUpdate(this, token, dateStr);

				// Once the server has created the document, the draft can no longer be offered for
				// restore.
				lastDocument.setRestorable(false);
			}
		} catch (JSONException e) {
			// Log and Show error msg to user
			Log.e("SAPremum_Log_Tag", "Class Sales Method on_Create_Document_Finished - JSONException 100 " + e.getMessage() + " Data { " + json_result.toString() + " } ");
			Toast.makeText(this, getResources().getString(R.string.sales_toast_failed_to_creat_document), Toast.LENGTH_LONG).show();

			// Never true here, because "Fail" already returned at the top.
			if (json_result.equals("Fail")) {
				Constants.networkConnectionAvailable(this);
			}
		} catch (Exception ex) {
		}
	}


	// Adds a new item to the document or saves changes to an existing line
	public void addOrUpdateItem(Item item, int position, String action) {
		double total_quantity = 0;
		getDestList();

		switch (action) {
			case "add":
				try {
					if (passedBp != null && !passedBp.getCardName().isEmpty() && !passedBp.getCardCode().isEmpty()) {

						Item newItem = new Item();

						newItem.set_id(item.get_id());
						newItem.setItemCode(item.getItemCode());
						newItem.setItemName(item.getItemName());

						newItem.setItemBarCode(item.getItemBarCode());
						newItem.setItemPartNumber(item.getItemPartNumber());
						newItem.setItemGroupId(item.getItemGroupId());
						newItem.setItemImageLink(item.getItemImageLink());
						newItem.setItemStoreNumber(item.getItemStoreNumber());
						newItem.setTaxCode(item.getTaxCode());
						newItem.setLineTotal(item.getLineTotal());
						newItem.setItemPrice(item.getItemPrice());
						newItem.setItemNetoPrice(item.getItemNetoPrice());
						newItem.setItemBrutoPrice(item.getItemBrutoPrice());
						newItem.setItemCost(item.getItemCost());

						if (item.getCurrency() == null || item.getCurrency().isEmpty()) {
							SharedPreferences settings_pref = getSharedPreferences("settings_preferences", MODE_PRIVATE);
							item.setCurrency(settings_pref.getString("local_currency", "ILS"));
						}
						newItem.setCurrency(item.getCurrency());
						newItem.setPriceListCode(item.getPriceListCode());
						newItem.setDiscountPrecent(item.getDiscountPrecent());

						// Line numbers count from 1, so the first line is 1 and an item added to
						// three lines gets 4.
						newItem.setLineNum(destList.size() + 1);

						newItem.setQuantity(item.getQuantity());

						newItem.setCurrency_id(item.getCurrency_id());
						newItem.setSale_mtc(item.getSale_mtc());
						newItem.setExempt_vat(item.isExempt_vat());

						button_clear_receipt.setVisibility(View.VISIBLE);

						destList.add(newItem);
						reciteRecyclerAdapter.notifyDataSetChanged();

						// An empty or non-numeric discount field throws NumberFormatException; in
						// the add case this is caught below, so the total is not recalculated.
						document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
						if (document_global_discount != null) {
							updateDocumentTotal(destList, document_global_discount);
						} else {
							updateDocumentTotal(destList, 0.0);
						}

					} else {
						showSnackBar(getString(R.string.sales_snack_bar_select_bp_first));
					}
					// Scrolls after a 10 ms delay so the adapter has laid out the new last row
					// first.
					reciteRecycler.postDelayed(new Runnable() {
						@Override
						public void run() {
							reciteRecycler.scrollToPosition(reciteRecyclerAdapter.getItemCount() - 1);
						}
					}, 10);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case "save_changes":
				// Assumes the position is inside destList; only these five fields change, so price
				// and price list stay as they were when the item was added.
				destList.get(position).setItemName(item.getItemName());
				destList.get(position).setQuantity(item.getQuantity());
				destList.get(position).setLineTotal(item.getLineTotal());
				destList.get(position).setDiscountPrecent(item.getDiscountPrecent());
				destList.get(position).setExempt_vat(item.isExempt_vat());

				reciteRecyclerAdapter.setList(destList);
				reciteRecyclerAdapter.notifyDataSetChanged();

				document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
				if (document_global_discount != null) {
					updateDocumentTotal(destList, document_global_discount);
				} else {
					updateDocumentTotal(destList, 0.0);
				}
				break;
		}
		if (destList != null) {

			for (int x = 0; x < destList.size(); x++) {
				// Each quantity is stored as text and must parse as a number; for example "2" and
				// "1.5" give a total of 3.5.
				total_quantity += Double.parseDouble(destList.get(x).getQuantity());
			}
			total_text_quantity.setText(String.format(getString(R.string.sales_total_quantity_text), total_quantity));

		}
		// The catalog fragment is refreshed only when it is attached under the tag "itemCatalog".
		ItemsCataloge fragmentCamera = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
		if (fragmentCamera != null) {
			fragmentCamera.refreshPosition(item.getItemCode());
		}
	}

	public void deleteItemFromDocument(Item item, int position) {
		// Removal by index must come before the totals are recalculated, and the same item is then
		// also removed from the restorable draft.
		destList.remove(position);
		reciteRecyclerAdapter.notifyDataSetChanged();
		document_global_discount = Double.valueOf(ed_document_global_discount.getText().toString());
		if (document_global_discount != null) {
			updateDocumentTotal(destList, document_global_discount);
		} else {
			updateDocumentTotal(destList, 0.0);
		}

		lastDocument.deleteItem(item);

		/*
		 * Hide button_clear_receipt (Clear Receipt)
		 * if destList is empty
		 * */
		if (destList.isEmpty()) {
			button_clear_receipt.setVisibility(View.GONE);
		}

		ItemsCataloge fragmentCamera = (ItemsCataloge) getSupportFragmentManager().findFragmentByTag("itemCatalog");
		if (fragmentCamera != null) {
			fragmentCamera.refreshPosition(item.getItemCode());
		}
	}

	public void animateReciteIn() {
		if (findViewById(R.id.main_small_device)!=null) {
			reciteIsOpen = true;
			Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_right);
			Animation slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_from_right);
			// On small devices the receipt and the catalog frame slide in opposite directions, and
			// their visibility is swapped only when the receipt animation ends.
			reciteLayout.startAnimation(slideLeft);
			frameLayout.startAnimation(slideRight);
			slideLeft.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					frameLayout.setVisibility(View.GONE);
					reciteLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		else if (findViewById(R.id.main_larg_land)!=null) {
			reciteIsOpen = true;
			// Slides up from its own height; the height is 0 before the first layout, so the first
			// opening may not move.
			TranslateAnimation slideUp = new TranslateAnimation(0, 0, reciteLayout.getHeight(), 0);
			slideUp.setDuration(400);
			reciteLayout.startAnimation(slideUp);
			slideUp.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					reciteLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}

	public void animateReciteOut() {
		if (findViewById(R.id.main_small_device)!=null) {
			reciteIsOpen = false;
			Animation slideRight = AnimationUtils.loadAnimation(this, R.anim.slide_left);
			Animation slideLeft = AnimationUtils.loadAnimation(this, R.anim.slide_from_left);
			reciteLayout.startAnimation(slideLeft);
			frameLayout.startAnimation(slideRight);
			slideRight.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					reciteLayout.setVisibility(View.GONE);
					frameLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		else if (findViewById(R.id.main_larg_land)!=null) {
			reciteIsOpen = false;
			// Hidden before the slide-down starts, unlike the small-device branch, which hides
			// only when the animation ends.
			reciteLayout.setVisibility(View.GONE);
			TranslateAnimation slideDown = new TranslateAnimation(0, 0, 0, reciteLayout.getHeight());
			slideDown.setDuration(400);
			reciteLayout.startAnimation(slideDown);
			slideDown.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					reciteLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
	}
}
