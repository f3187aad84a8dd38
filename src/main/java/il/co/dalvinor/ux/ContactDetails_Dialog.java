/*
 * Shows one contact person's details in a dialog. It sizes the window from the display, replaces
 * null or "null" fields with empty strings, fills the text views, and wires action buttons. The
 * actions open a Waze search for the address, the dialer for each phone number, or a mail chooser
 * for the email address; the floating button only closes the dialog. The normalization writes back
 * into the ContactPerson passed in.
 */
package il.co.dalvinor.ux;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.objects.ContactPerson;

import il.co.dalvinor.R;

public class ContactDetails_Dialog extends Dialog {
    
    /**
     * The activity is kept so that the click listeners can start intents from it and use its
     * window manager and views.
     */
    public ContactDetails_Dialog(final Activity activity, final ContactPerson contactPerson){
        super(activity);
        /* Remove Popup Title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /* Resources Assignment */
        setContentView(R.layout.contact_person_details_dialog);
        /* keyboard behavior */
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /* Set Dialog Dimensions based on display size */
        /* Get the size of the current device's display in pixels */
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width, height;

        // The marker view is looked up in the calling activity's layout, not in the dialog. When
        // it is there the dialog takes the full display width; otherwise it takes three quarters.
        if (activity.findViewById(R.id.main_small_device) != null){
            width = size.x;
            height = size.y;
        }else{
            // Division happens before multiplication. With size.x 1082 this gives 1082/4=270, then
            // 270*3=810, not 811.
            width = size.x/4*3 ;
            height = size.y/4 ;
        }

        /* Set the dialog width */
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // Only the width is written back into the window attributes.
        layoutParams.width = width;
        this.getWindow().setAttributes(layoutParams);

        // These lookups depend on setContentView above; before it, findViewById would find nothing
        // in this dialog.
        final TextView cardCode_tv                              = (TextView) findViewById(R.id.contact_person_details_dialog_CardCode);
        TextView name_tv                                        = (TextView) findViewById(R.id.contact_person_details_dialog_Name);
        TextView position_tv                                    = (TextView) findViewById(R.id.contact_person_details_dialog_Position);
        final TextView Tel1_tv                                  = (TextView) findViewById(R.id.contact_person_details_dialog_Tel1);
        final TextView Tel2_tv                                  = (TextView) findViewById(R.id.contact_person_details_dialog_Tel2);
        final TextView Cellolar_tv                              = (TextView) findViewById(R.id.contact_person_details_dialog_Cellolar);
        final TextView E_mail_tv                                = (TextView) findViewById(R.id.contact_person_details_dialog_E_mail);
        TextView fax_tv                              = (TextView) findViewById(R.id.contact_person_details_dialog_Fax);
        final TextView Address_tv                               = (TextView) findViewById(R.id.contact_person_details_dialog_Address);
        TextView Notes1_tv                                      = (TextView) findViewById(R.id.contact_person_details_dialog_Notes1);
        TextView Notes2_tv                                      = (TextView) findViewById(R.id.contact_person_details_dialog_Notes2);
        TextView GCreateDate_tv                                 = (TextView) findViewById(R.id.contact_person_details_dialog_CreateDate);
        TextView UpdateDate_tv                                  = (TextView) findViewById(R.id.contact_person_details_dialog_UpdateDate);
        final FloatingActionButton addCard_btn                           = (FloatingActionButton) findViewById(R.id.contact_person_details_dialog_button_dismiss);
        final ImageButton wazeBTN                               = (ImageButton) findViewById(R.id.contact_person_details_dialog_waze_btn);
        final ImageButton callTel1BTN                           = (ImageButton) findViewById(R.id.contact_person_details_dialog_call_tel1_btn);
        final ImageButton callTel2BTN                           = (ImageButton) findViewById(R.id.contact_person_details_dialog_call_tel2_btn);
        final ImageButton callCellBTN                           = (ImageButton) findViewById(R.id.contact_person_details_dialog_call_cell_btn);
        final ImageButton gmailBTN                              = (ImageButton) findViewById(R.id.contact_person_details_dialog_gmail_btn);

        // Both a real null and the literal text "null" become an empty string, and setters change
        // the caller's object, so the caller sees the cleaned values afterwards.
        if (contactPerson.getCardCode() == null || contactPerson.getCardCode().equals("null"))
            contactPerson.setCardCode("");
        if (contactPerson.getName() == null || contactPerson.getName().equals("null"))
            contactPerson.setName("");
        if (contactPerson.getPosition() == null || contactPerson.getPosition().equals("null"))
            contactPerson.setPosition("");
        if (contactPerson.getTel1() == null || contactPerson.getTel1().equals("null"))
            contactPerson.setTel1("");
        if (contactPerson.getTel2() == null || contactPerson.getTel2().equals("null"))
            contactPerson.setTel2("");
        if (contactPerson.getCellolar() == null || contactPerson.getCellolar().equals("null"))
            contactPerson.setCellolar("");
        if (contactPerson.getE_mail() == null || contactPerson.getE_mail().equals("null"))
            contactPerson.setE_mail("");
        if (contactPerson.getFax() == null || contactPerson.getFax().equals("null"))
            contactPerson.setFax("");
        if (contactPerson.getAddress() == null || contactPerson.getAddress().equals("null"))
            contactPerson.setAddress("");
        if (contactPerson.getNotes1() == null || contactPerson.getNotes1().equals("null"))
            contactPerson.setNotes1("");
        if (contactPerson.getNotes2() == null || contactPerson.getNotes2().equals("null"))
            contactPerson.setNotes2("");
        if (contactPerson.getCreateDate() == null || contactPerson.getCreateDate().equals("null"))
            contactPerson.setCreateDate("");
        if (contactPerson.getUpdateDate() == null || contactPerson.getUpdateDate().equals("null"))
            contactPerson.setUpdateDate("");

        // The views show the normalized values, so no field displays the word "null".
        cardCode_tv.setText(contactPerson.getCardCode());
        name_tv.setText(contactPerson.getName());
        position_tv.setText(contactPerson.getPosition());
        Tel1_tv.setText(contactPerson.getTel1());
        Tel2_tv.setText(contactPerson.getTel2());
        Cellolar_tv.setText(contactPerson.getCellolar());
        E_mail_tv.setText(contactPerson.getE_mail());
        fax_tv.setText(contactPerson.getFax());
        Address_tv.setText(contactPerson.getAddress());
        Notes1_tv.setText(contactPerson.getNotes1());
        Notes2_tv.setText(contactPerson.getNotes2());
        GCreateDate_tv.setText(contactPerson.getCreateDate());
        UpdateDate_tv.setText(contactPerson.getUpdateDate());

        /* Contact Menu Click Listeners [WAZE ; CALL ; GMAIL]. */
        wazeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check reads the displayed address text, and the Waze URI is built from the
                // same normalized address on the object.
                if ( ! Address_tv.getText().equals("")){
                    try{
                        String url = "waze://?q=" + contactPerson.getAddress();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    }catch (ActivityNotFoundException ex){
                        // If nothing handles the waze: URI, the store page for the Waze package
                        // opens instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        activity.startActivity(intent);
                    }
                }
            }
        });

        callTel1BTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( ! Tel1_tv.getText().equals("")){
                    // ACTION_DIAL only opens the dialer with the number filled in and places no
                    // call, so no call permission is involved.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + Tel1_tv.getText().toString()));
                    activity.startActivity(callIntent);
                }
            }
        });

        callTel2BTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( ! Tel2_tv.getText().equals("")){
                    // Same dial flow as the first phone, using the second phone field.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + Tel2_tv.getText().toString()));
                    activity.startActivity(callIntent);
                }
            }
        });

        callCellBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( ! Cellolar_tv.getText().equals("")){
                    // Same dial flow, using the mobile number field.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + Cellolar_tv.getText().toString()));
                    activity.startActivity(callIntent);
                }
            }
        });

        gmailBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( ! E_mail_tv.getText().equals("")){
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle email, and
                    // EXTRA_EMAIL takes an array of addresses, here holding the one shown address.
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{E_mail_tv.getText().toString()});
                    try{
                        // The chooser lets the user pick a mail app each time; if no activity can
                        // take it, the exception is caught and nothing happens.
                        activity.startActivity(Intent.createChooser(emailIntent, "Send Mail"));
                    }catch (ActivityNotFoundException ex){
                        /* No mail client available; ignore. */
                    }
                }
            }
        });

        // Despite its name, this button only closes the dialog.
        addCard_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                /* Dismiss Dialog. */
                dismiss();
            }
        });
    }
}
