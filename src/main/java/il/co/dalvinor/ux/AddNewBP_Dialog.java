/*
 * The constructor fills the form from the card only in edit mode and sets the title to match. save
 * checks that the last name is filled in, builds a new BPCard from the form and starts the
 * matching server task. In edit mode, fields not shown on the form are copied from the original
 * card and the dialog closes at once. For a new customer, the dialog stays open while the task
 * runs.
 */
package il.co.dalvinor.ux;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Add_Card;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Update_Card;

import il.co.dalvinor.R;

/**
 * Form for a new customer, or for editing one. Saving posts the card to the server
 * (Customer.New / Customer.Update); BPActivity handles the reply, stores the card and closes this
 * dialog.
 */
public class AddNewBP_Dialog extends Dialog {

    private final BPActivity mActivity;
    private final BPCard mCard;
    private final boolean isEdit;
    private EditText lastName, firstName, companyId, phone1, phone2, fax, email, address, city, zipCode, notes;

    public AddNewBP_Dialog(BPActivity activity, BPCard card, boolean isEdit) {
        super(activity, R.style.CustomDialogStyle);
        mActivity = activity;
        mCard = card;
        // Edit mode needs a card to copy from, so a null card always opens an empty form for a new
        // customer.
        this.isEdit = isEdit && card != null;
        setContentView(R.layout.dialog_add_new_bp);
        getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;

        lastName = findViewById(R.id.add_bp_last_name_et);
        firstName = findViewById(R.id.add_bp_first_name_et);
        companyId = findViewById(R.id.add_bp_company_id_et);
        phone1 = findViewById(R.id.add_bp_phone1_et);
        phone2 = findViewById(R.id.add_bp_phone2_et);
        fax = findViewById(R.id.add_bp_fax_et);
        email = findViewById(R.id.add_bp_email_et);
        address = findViewById(R.id.add_bp_address_et);
        city = findViewById(R.id.add_bp_city_et);
        zipCode = findViewById(R.id.add_bp_zip_code_et);
        notes = findViewById(R.id.add_bp_notes_et);

        if (this.isEdit) {
            setText(lastName, card.getCardName());
            setText(firstName, card.getFirstName());
            setText(companyId, card.getCompanyId());
            setText(phone1, card.getPhone1());
            setText(phone2, card.getPhone2());
            setText(fax, card.getFax());
            setText(email, card.getEMail());
            setText(address, card.getAddress());
            setText(city, card.getCity());
            setText(zipCode, card.getZipCode());
            setText(notes, card.getNotes());
        }
        setTitle(this.isEdit ? R.string.add_bp_title_edit : R.string.add_bp_title_new);

        findViewById(R.id.add_bp_cancel_btn).setOnClickListener(v -> dismiss());
        findViewById(R.id.add_bp_save_btn).setOnClickListener(v -> save());
    }

    private static void setText(EditText et, String value) {
        // A null value and the text "null" both show as an empty field.
        et.setText(value == null || value.equals("null") ? "" : value);
    }

    private static String text(EditText et) {
        // Surrounding spaces are dropped before a field is checked or saved, so a last name of
        // only spaces counts as missing.
        return et.getText().toString().trim();
    }

    private void save() {
        // Only the last name is required; every other field may be saved empty.
        if (text(lastName).isEmpty()) {
            lastName.setError(mActivity.getString(R.string.add_bp_name_required));
            return;
        }
        // A fresh card is built rather than editing the original, so the form never changes mCard.
        BPCard card = new BPCard();
        if (isEdit) {
            // The server and the local row are updated by code; fields not on the form are kept.
            card.setCardCode(mCard.getCardCode());
            card.setCardType(mCard.getCardType());
            card.setAgentId(mCard.getAgentId());
            card.setPriceListNum(mCard.getPriceListNum());
            card.setDiscountPercent(mCard.getDiscountPercent());
            card.setExempt_vat(mCard.isExempt_vat());
            card.setPaying_customer_id(mCard.getPaying_customer_id());
            card.setVat_number(mCard.getVat_number());
        } else {
            // A new customer belongs to the agent using the device.
            String agentId = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("agent_id", "");
            // If the id is empty or "WithoutAgent", the new card gets no agent.
            if (!agentId.isEmpty() && !agentId.equals("WithoutAgent")) card.setAgentId(agentId);
        }
        card.setCardName(text(lastName));
        card.setFirstName(text(firstName));
        card.setCompanyId(text(companyId));
        card.setPhone1(text(phone1));
        card.setPhone2(text(phone2));
        card.setFax(text(fax));
        card.setEMail(text(email));
        card.setAddress(text(address));
        card.setCity(text(city));
        card.setZipCode(text(zipCode));
        card.setNotes(text(notes));

        if (isEdit) {
            // The dialog is dismissed right after the task starts, without waiting for the
            // server's answer.
            new Task_Update_Card(mActivity, card).execute();
            dismiss();
        } else {
            // BPCard.createJSONObject adds the API token only while this flag is set.
            Task_Add_Card.is_new_contact = true;
            new Task_Add_Card(mActivity, card).execute();
        }
    }
}
