/*
 * Binds the lines of a sales document, held as Item objects, to card rows that show line number,
 * name, quantity, discount, net and gross price, line total and a circular item image. When the
 * close_document_setting_position_selected preference is not zero, an item carrying
 * closed-document data gets that document's type name and number appended to its name. Tapping a
 * row whose item has a code opens an ItemDetails_Dialog, tagged according to whether the host
 * activity is Sales or Sales_Store_Transfer. VAT-exempt items get a different card background.
 * Both preference files are read through the activity passed to the constructor.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.CircleTransform;
import il.co.dalvinor.ux.sales.ItemDetails_Dialog;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;

import java.util.ArrayList;

public class ReciteItemsAdapter extends RecyclerView.Adapter<ReciteItemsAdapter.ViewHolder> {

    /**
     * Public and also returned by getList, so callers can change it directly; only setList
     * notifies the RecyclerView.
     */
    public ArrayList<Item> mDataset;
    private Activity mActivity;
    private SharedPreferences mSettingsPreferences;
    private SharedPreferences permission_pref;
    /**
     * Read from settings_preferences, falling back to ILS when the key is absent.
     */
    private String local_currency;
    private double currency_rate = 0;

    public ReciteItemsAdapter(Activity activity, ArrayList<Item> itemList) {
        mActivity =activity;
        mDataset = itemList;
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        permission_pref = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);


        local_currency = mSettingsPreferences.getString("local_currency","ILS");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recite_single_item_new, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Shows a 1-based number with a leading dot: position 2 shows ".3".
        holder.line_number.setText("." + String.valueOf((position + 1)));
        if(permission_pref.getInt("close_document_setting_position_selected",0) == 0){
            holder.product_name.setText(mDataset.get(position).getItemName());
        }else {
            // A null result means the item lacks closed-document data and the name shows alone;
            // otherwise type 7 and number 55 give the name followed by "(<name for type 7> - 55)".
            String document_name = AdditionToStringFromClosedDocument(mDataset.get(position));
            holder.product_name.setText(mDataset.get(position).getItemName() +
                    (document_name == null ? "" : "(" + document_name + ")"));
        }

        holder.product_quantity.setText(
                mActivity.getString(R.string.receipt_single_item_quantity,mDataset.get(position).getQuantity())
        );

        // The discount percent is rounded to 2 decimal places by Const_Lib.roundDouble and given a
        // "%" suffix before it fills the string resource.
        holder.discount.setText(
                mActivity.getString(R.string.receipt_single_item_discount, String.valueOf(Const_Lib.roundDouble(mDataset.get(position).getDiscountPrecent(),2)) + "%")
        );

        holder.price_neto.setText(
                mActivity.getString(R.string.receipt_single_item_price_neto,mDataset.get(position).getItemNetoPrice())
        );

        holder.price_per_one.setText(
                mActivity.getString(R.string.receipt_single_item_price_bruto,mDataset.get(position).getItemPrice())
        );

        holder.total.setText(
                mActivity.getString(R.string.receipt_single_item_line_total,mDataset.get(position).getLineTotal())
        );


        Picasso.get().load("file://" +
                ((mDataset.get(position).getItemImageLink() != null && !mDataset.get(position).getItemImageLink().isEmpty()) ? mDataset.get(position).getItemImageLink() : Const_Lib.PATH_IMAGE_DEFAULT))
                .transform(new CircleTransform()).resize(100,100).centerCrop().into(holder.receipt_item_image);

        // The background is set in both branches because a recycled card keeps whatever color it
        // had before.
        if(mDataset.get(position).isExempt_vat())
            holder.cv.setCardBackgroundColor(0xFFD7F4FF);
        else
            holder.cv.setCardBackgroundColor(0xFFFFFFFF);
    }

    /**
     * All three closed-document fields must be present; if any is null this returns null and the
     * caller omits the suffix.
     */
    private String AdditionToStringFromClosedDocument(Item item) {
        if(item.getClosedDocumentNum() == null || item.getClosedDocumentLine() == null || item.getClosedDocumentType() == null) return null;
        return get_doc_name_by_type(item.getClosedDocumentType()) + " - " + item.getClosedDocumentNum();
    }

    private String get_doc_name_by_type(String doc_type) {
        String doc_name;
        // A non-numeric type string makes Integer.parseInt throw NumberFormatException, and
        // nothing here catches it.
        int doc_type_int = Integer.parseInt(doc_type);

        SharedPreferences permission = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        // The type stored as permissions_doc_type_without_vat takes precedence over the switch;
        // when that key is absent the default -1 matches only a type of -1.
        int permissions_doc_type_without_vat_int = permission.getInt("permissions_doc_type_without_vat", -1);
        if(doc_type_int == permissions_doc_type_without_vat_int)
            doc_name = "תעודה שאינה חייבת מע\"מ";
        else {
            switch (doc_type_int) {
                case 1:
                    doc_name = "חשבונית";
                    break;
                case 2:
                    doc_name = "ח. מס קבלה";
                    break;
                case 3:
                    doc_name = "חשבונית מס זיכוי";
                    break;
                case 4:
                    doc_name = "ת. משלוח";
                    break;
                case 5:
                    doc_name = "ת. החזרה";
                    break;
                case 6:
                    doc_name = "הצעת מחיר";
                    break;
                case 7:
                    doc_name = "הזמנה";
                    break;
                case 999:
                    doc_name = "ת. משלוח בין מחסנים";
                    break;
                // Any type not listed, and not the no-VAT type, is named "*".
                default:
                    doc_name = "*";
                    break;
            }
        }

        return doc_name;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public ArrayList<Item> getList() {
        return mDataset;
    }

    /**
     * Replaces the backing list and redraws all rows.
     */
    public void setList(ArrayList<Item> list){
        mDataset = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView line_number;
        TextView product_name;
        TextView product_quantity;
        TextView price_per_one;
        TextView discount;
        TextView price_neto;
        TextView total;
        ImageView receipt_item_image;
        CheckBox likut;
        TextView udf_item;

        double cost = 0;
        double profit = 0;
        double profit_percent = 0;

        /**
         * The likut checkbox is only ever made visible here, once per holder, when
         * permissions_enable_likut is true; otherwise its visibility comes from the layout.
         */
        public ViewHolder(View v) {
            super(v);
            cv = (CardView) v.findViewById(R.id.recite_card);
            line_number = (TextView) v.findViewById(R.id.line_number);
            product_name = (TextView) v.findViewById(R.id.product_name);
            product_quantity = (TextView)v.findViewById(R.id.product_quantity);
            price_per_one = (TextView) v.findViewById(R.id.price_per_one);
            discount = (TextView) v.findViewById(R.id.tv_singleitem_discount);
            price_neto = (TextView) v.findViewById(R.id.tv_singleitem_price_neto);
            total = (TextView) v.findViewById(R.id.total);
            receipt_item_image = (ImageView) v.findViewById(R.id.receipt_item_image);
            likut = (CheckBox) v.findViewById(R.id.chb_likut);
            if(permission_pref.getBoolean("permissions_enable_likut",false))
                likut.setVisibility(View.VISIBLE);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the position is pending or when the item has no code.
                    // The item is fetched by adapter position while the dialog receives the layout
                    // position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    if (mDataset.get(getAdapterPosition()).getItemCode() == null)
                        return;
                    // The two checks are independent, so a host activity that is neither Sales nor
                    // Sales_Store_Transfer opens no dialog.
                    if (mActivity instanceof Sales)
                        new ItemDetails_Dialog(mActivity, mDataset.get(getAdapterPosition()), "receipt_details_dialog", getLayoutPosition()).show();
                    if (mActivity instanceof Sales_Store_Transfer)
                        new ItemDetails_Dialog(mActivity, mDataset.get(getAdapterPosition()), "Items_for_transfer_storage", getLayoutPosition()).show();
                }
            });
        }
    }

    private String getItemCurrencySymbol (String item_currency_symbol){
        String return_item_currency_symbol = "";

        switch(item_currency_symbol)
        {
            case "\u20aa":
            case "ILS":
                return_item_currency_symbol = "\u20aa";
                break;
            case "$":
            case "USD":
                return_item_currency_symbol = "$";
                break;
            case "\u20ac":
            case "Eur":
                return_item_currency_symbol = "\u20ac";
                break;
            case "\u00a3":
            case "GBP":
                return_item_currency_symbol = "\u00a3";
                break;
            case "\u20a3":
            case "FR":
                return_item_currency_symbol = "\u20a3";
                break;
            case "\u00a5":
            case "JPY":
                return_item_currency_symbol = "\u00a5";
                break;
            default:
                return_item_currency_symbol = "\u20aa";
        }

        return return_item_currency_symbol;
    }

}
