/*
 * Lets the user set the To, CC and BCC recipients for one card code and save them. The constructor
 * fills the fields from the stored last-contact row whose card code matches, and that match
 * decides whether OK inserts or updates the row. OK also writes the recipients to shared
 * preferences and then notifies the owning activity. Each contact button checks READ_CONTACTS,
 * loads device contacts once in the background into a static list, and opens a searchable picker.
 * The static set_email puts a picked address into the field named by its type and closes that
 * picker, which is why the fields and the picker are static.
 */
package il.co.dalvinor.services;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Device_Contact_To_Mail;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.DeviceContactsAdapter;
import il.co.dalvinor.objects.DeviceContacts;

import java.util.ArrayList;

public class EmailDetailsDialog extends Dialog {

    /**
     * These type codes name which recipient field a picked contact fills; set_email switches on
     * them, and they are passed to each contact adapter.
     */
    private final static int EDIT_TEXT_MAIL_TO = 1;
    private final static int EDIT_TEXT_MAIL_CC = 2;
    private final static int EDIT_TEXT_MAIL_BCC = 3;
    /**
     * Request code sent with the READ_CONTACTS request; the result is delivered to the activity,
     * not to this dialog.
     */
    private final static int PERMISSION_READ_CONTACT = 99;

    /**
     * This is the owning activity, cast in the constructor; it must implement OnEmailDetailsDialog
     * or construction throws ClassCastException.
     */
    private OnEmailDetailsDialog callback;
    private Activity activity;
    private String Card_code;
    private ImageButton btn_contact_to, btn_contact_cc, btn_contact_bcc , contact_close_dialog;
    /**
     * These are static so set_email can reach them without an instance; each new dialog overwrites
     * them with its own views, so set_email writes into the most recently built dialog.
     */
    private static EditText ed_mail_to, ed_cc_mail, ed_bcc_mail;
    private DB_QuateVo_Handler handler;
    private Device_Contact_To_Mail contact_to_mail;
    private ArrayList<Device_Contact_To_Mail> mDatast;
    /**
     * True when no stored row matches Card_code, so OK inserts instead of updating.
     */
    private boolean is_insert = false;
    private RecyclerView.Adapter mAdapter;
    private static Dialog dialog;
    /**
     * Device contacts are loaded once and kept across dialog instances; the list is null until the
     * first load starts, and later pickers reuse it without querying again.
     */
    private static ArrayList<DeviceContacts> contact_list;
    private ProgressDialog progress;
    /**
     * The field type is remembered for the background load, whose onPostExecute opens the picker
     * for that type.
     */
    private int e_type;
    private RecyclerView recycler_contact_list;
    private ArrayList<DeviceContacts> temp_search;
    private TextView not_found_contacts;
    private SearchView searchbox_contact_list;

    private String email_normal , email_cc , email_bcc;

    private int selected_edit_text;



    /**
     * Implemented by the owning activity; the dialog calls it with true after OK saves, while
     * cancel dismisses without calling it.
     */
    public interface OnEmailDetailsDialog {

        void OnEmailDetailsDialog_Dissmised(boolean isReturn);


    }

    /**
     * An unknown type leaves every field unchanged, but the picker is still dismissed; show_dialog
     * must have run first, because dialog is null before that.
     */
    public static void set_email(String email , int type)
    {
        switch (type)
        {
            case EDIT_TEXT_MAIL_TO:
                ed_mail_to.setText(email);
                break;
            case EDIT_TEXT_MAIL_CC:
                ed_cc_mail.setText(email);
                break;
            case EDIT_TEXT_MAIL_BCC:
                ed_bcc_mail.setText(email);
                break;
            default:
                break;
        }

        dialog.dismiss();
    }


    public EmailDetailsDialog(@NonNull Activity activity, String card_code) {
        super(activity);

        this.activity = activity;
        this.Card_code = card_code;

        callback = (OnEmailDetailsDialog) this.activity;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutInflater().inflate(R.layout.gmail_settings_dialog_layout, null));

        FloatingActionButton ok = (FloatingActionButton) findViewById(R.id.button_ssd_ok);
        FloatingActionButton cancle = (FloatingActionButton) findViewById(R.id.button_ssd_cancle);
        Switch not_show = findViewById(R.id.ssd_send_automatically_switch);
        ed_mail_to = (EditText) findViewById(R.id.gmail_settings_dialog_to_email_ed);
        ed_cc_mail = findViewById(R.id.gmail_settings_dialog_cc_email_ed);
        ed_bcc_mail = findViewById(R.id.gmail_settings_dialog_bcc_email_ed);


        final SharedPreferences sp = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        final String last_email_to = sp.getString("gmail_recipient" , "");
        final String last_email_cc = sp.getString("gmail_recipient_cc" , "");
        final String last_email_bcc = sp.getString("gmail_recipient_bcc" , "");
        final boolean show_email_dialog = sp.getBoolean("show_email_settings_dialog", true);

        btn_contact_to = findViewById(R.id.btn_contact_to);
        btn_contact_cc = findViewById(R.id.btn_contact_cc);
        btn_contact_bcc = findViewById(R.id.btn_contact_bcc);

        // The switch means "do not show", so it starts as the inverse of the stored flag, which
        // defaults to true. This runs before the listener is attached, so setting the initial
        // state writes nothing back.
        if (show_email_dialog) {
            not_show.setChecked(false);
        } else {
            not_show.setChecked(true);
        }

        handler = new DB_QuateVo_Handler(activity);

        contact_to_mail = new Device_Contact_To_Mail();

        mDatast = new ArrayList<>();
        mDatast = handler.get_last_contact();



        if(mDatast.size() != 0){

            // Each non-matching row sets is_insert to true, and a match sets it to false and stops
            // the loop, so only whether some row matches matters. For example, with rows for card
            // codes A and B and Card_code B, the loop sets true, then false and breaks, so OK
            // updates. Rows with a null card code never match.
            for (int i = 0; i < mDatast.size(); i++) {
                if (mDatast.get(i).getCard_code() != null && mDatast.get(i).getCard_code().equals(Card_code)) {
                    ed_mail_to.setText(mDatast.get(i).getEmail());
                    ed_cc_mail.setText(mDatast.get(i).getEmail_bc());
                    ed_bcc_mail.setText(mDatast.get(i).getEmail_bcc());
                    is_insert = false;
                    break;
                } else {
                    is_insert = true;

                }
            }

        }else{
            // With no stored rows, the fields stay empty and OK inserts.
            is_insert = true;
        }




        btn_contact_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_edit_text = EDIT_TEXT_MAIL_TO;
                show_contact_list_dialog(EDIT_TEXT_MAIL_TO);
            }
        });

        btn_contact_cc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_edit_text = EDIT_TEXT_MAIL_CC;
                show_contact_list_dialog(EDIT_TEXT_MAIL_CC);
            }
        });

        btn_contact_bcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_edit_text = EDIT_TEXT_MAIL_BCC;
                show_contact_list_dialog(EDIT_TEXT_MAIL_BCC);
            }
        });


        not_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores false under show_email_settings_dialog and unchecked stores true;
                // commit writes synchronously before the listener returns.
                if (isChecked) {

                    SharedPreferences.Editor spe = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
                    spe.putBoolean("show_email_settings_dialog", false);
                    spe.commit();

                } else {

                    SharedPreferences.Editor spe = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
                    spe.putBoolean("show_email_settings_dialog", true);
                    spe.commit();

                }
            }
        });


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The trimmed values go to the database row, while the preference writes below
                // read the fields again untrimmed.
                email_normal = ed_mail_to.getText().toString().trim();
                email_cc = ed_cc_mail.getText().toString().trim();
                email_bcc = ed_bcc_mail.getText().toString().trim();

                contact_to_mail.setEmail(email_normal);
                contact_to_mail.setEmail_bc(email_cc);
                contact_to_mail.setEmail_bcc(email_bcc);
                contact_to_mail.setCard_code(Card_code);

                if(is_insert){
                    handler.insert_last_contact(contact_to_mail);
                }else{
                    handler.update_last_contact(contact_to_mail);
                }


                SharedPreferences.Editor spe = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
                String e_normal = ed_mail_to.getText().toString();
                String e_mail_cc = ed_cc_mail.getText().toString();
                String e_mail_bcc = ed_bcc_mail.getText().toString();
                // An empty CC or BCC is stored as null, which removes the key, so the
                // constructor's getString with default "" reads it back as empty. The To address
                // is stored even when empty.
                spe.putString("gmail_recipient_cc", e_mail_cc.isEmpty() ? null : e_mail_cc);
                spe.putString("gmail_recipient_bcc", e_mail_bcc.isEmpty() ? null : e_mail_bcc);
                spe.putString("gmail_recipient", e_normal);
                spe.commit();

                // The activity is told before the dialog closes, and this is the only place the
                // callback is made.
                callback.OnEmailDetailsDialog_Dissmised(true);

                dismiss();

            }
        });


        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes without saving anything and without notifying the activity.
                dismiss();
            }
        });

    }

    private void show_contact_list_dialog(int type) {



        // Both branches make the same request. Its result arrives later through the activity, so
        // the check below sees a new grant only on a later tap.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_CONTACTS)) {

                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSION_READ_CONTACT);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_CONTACTS},
                        PERMISSION_READ_CONTACT);

            }
        }


        if(ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED){


            // The first call after a grant loads contacts in the background and opens the picker
            // when the load is done. Later calls build an adapter over the cached list and open
            // the picker straight away.
            if(contact_list == null){

                e_type = type;
                Task_Show_Contact_List task = new Task_Show_Contact_List();
                task.execute();

            }else{

                mAdapter = new DeviceContactsAdapter(activity , contact_list, null,type);

                show_dialog(type);

            }



        }



    }

    /**
     * Builds a new picker dialog on every call and stores it in the static dialog so set_email can
     * close it.
     */
    private void show_dialog(int type){

        int email_type = type;

        dialog = new Dialog(activity, R.style.CustomDialogStyle);

        dialog.setContentView(R.layout.dialog_contact_list);

        not_found_contacts = (TextView) dialog.findViewById(R.id.not_found_contacts);

        contact_close_dialog = (ImageButton) dialog.findViewById(R.id.contact_close_dialog);

        recycler_contact_list = (RecyclerView) dialog.findViewById(R.id.recycler_contact_list);
        recycler_contact_list.setHasFixedSize(true);
//using a linear layout manager for my recycler view
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recycler_contact_list.setLayoutManager(mLayoutManager);
        // mAdapter was built by the caller or by the background load, and it starts with the full
        // list and no query.
        recycler_contact_list.setAdapter(mAdapter);
        
        not_found_contacts.setVisibility(View.GONE);

        contact_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        searchbox_contact_list = (SearchView) dialog.findViewById(R.id.searchbox_contact_list);
        searchbox_contact_list.setFocusable(false);
        searchbox_contact_list.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The filter runs over the whole cached contact_list, not the previous result, so
                // deleting characters widens the match again.
                temp_search = new ArrayList<DeviceContacts>();

                for (int i = 0 ;i < contact_list.size() ; i++){

                    // This is a case-insensitive substring match on name or email. For example,
                    // the query "ANN" keeps a contact named "Joanne", and an empty query keeps
                    // everyone, because every string contains "".
                    if(contact_list.get(i).getContact_name().toLowerCase().contains(newText.toLowerCase()) || contact_list.get(i).getContact_email().toLowerCase().contains(newText.toLowerCase())){
                        temp_search.add(contact_list.get(i));
                    }

                }

                // A fresh adapter is built on every text change, carrying the query text and the
                // same field type as the picker.
                mAdapter = new DeviceContactsAdapter(activity , temp_search, newText, email_type);
                recycler_contact_list.setAdapter(mAdapter);

                if (temp_search.isEmpty()){
                    not_found_contacts.setVisibility(View.VISIBLE);
                }else{
                    not_found_contacts.setVisibility(View.GONE);
                }

                return false;
            }
        });
        
        // If showing the picker throws, the exception is printed and swallowed, and the picker
        // stays hidden.
        try
        {
            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Shows a progress dialog, reads device contacts off the main thread, then opens the picker
     * for e_type.
     */
    private class Task_Show_Contact_List extends AsyncTask<Object , Object , Void>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress = new ProgressDialog(activity);
            progress.setMessage(activity.getString(R.string.dialog_contact_list_loading_message));
            progress.show();

        }

        @Override
        protected Void doInBackground(Object... objects) {

                // The static list is created at the start of the load, so any later
                // show_contact_list_dialog call sees it as non-null and skips loading.
                contact_list = new ArrayList<>();

                // The adapter wraps the same list object that the loop below fills, so the picker
                // shows the loaded contacts.
                mAdapter = new DeviceContactsAdapter(activity , contact_list, null, e_type);

                ContentResolver contentResolver = activity.getContentResolver();
                Cursor contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                if (contactCursor != null) {
                    if (contactCursor.moveToFirst()) {
                        do {
                            String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                            String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // Queries the email rows for this contact's id and keeps only the
                            // first one; contacts without any email are left out of the list.
                            Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                            if (emailCursor != null) {
                                if (emailCursor.moveToFirst()) {
                                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                    contact_list.add(new DeviceContacts(name , email));
                                }
                                emailCursor.close();
                            }
                        } while (contactCursor.moveToNext());
                    }
                    contactCursor.close();
                }




            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // onPostExecute runs on the main thread, so the progress dialog is closed and the
            // picker opened there.
            progress.dismiss();

            show_dialog(e_type);
        }
    }


}
