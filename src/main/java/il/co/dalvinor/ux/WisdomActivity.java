/*
 * Collects feedback through a form, made of a subject chosen in a spinner, free text, a name and a
 * phone number, and hands it to a mail app through a chooser. The send button checks subject,
 * body, name and phone in that order and stops at the first failure with a snackbar. Only when all
 * pass does sendEmail prefix the subject, add the contact details and any company fields saved in
 * the settings preferences, and fire an ACTION_SENDTO intent. mSpinnerPosition is kept in step by
 * the spinner's selection listener and read by the button handler.
 */
package il.co.dalvinor.ux;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;

public class WisdomActivity extends BaseActivity {

    private FloatingActionButton mFabSendMail;
    private Spinner mSpinner;
    /**
     * Position 0 is the placeholder entry, which the send handler rejects.
     */
    private int mSpinnerPosition;
    private EditText mEditTextBody, mEditTextName, mEditTextPhone;
    private SharedPreferences mSettingsPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wisdom);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // The action bar is not null here because the toolbar was just installed; its up arrow is
        // routed to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keep the keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Read only in sendEmail, for the optional company name and number lines.
        mSettingsPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        initializeView();

        mFabSendMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mSpinnerPosition == 0) {
                    showSnackBar(view, "אנא בחר נושא");
                    return;
                }

                if (mEditTextBody.getText().toString().trim().isEmpty()) {
                    showSnackBar(view, "שדה טקסט אינו יכול להיות ריק");
                    return;
                }

                if (mEditTextName.getText().toString().trim().isEmpty()) {
                    showSnackBar(view, "אנא הכנס שם");
                    return;
                }

                if (mEditTextPhone.getText().toString().trim().isEmpty()) {
                    showSnackBar(view, "אנא הכנס מספר טלפון");
                    return;
                }

                // The subject is the spinner label at the recorded position, which is never the
                // placeholder by this point.
                String subject = mSpinner.getItemAtPosition(mSpinnerPosition).toString();
                String message = mEditTextBody.getText().toString().trim();
                String name = mEditTextName.getText().toString().trim();
                String phone = mEditTextPhone.getText().toString().trim();

                sendEmail(subject, message, name, phone);
            }
        });
    }

    private void sendEmail(String subject, String message, String name, String phone) {
        subject = "חוכמת ההמונים: " + subject;

        // Either value may be missing; each line is added only when its value is non-null. With
        // only a company set, the body is the name and phone line, the company line, a blank line,
        // then the typed text.
        String company = mSettingsPreferences.getString("companyUser", null);
        String id = mSettingsPreferences.getString("companyNumber", null);

        message = "שם: " + name + ". " +
                "טלפון: " + phone
                + "\n"
                + ((company != null) ? "שם חברה: " + company + "\n" : "")
                + ((id != null) ? "ח.פ: " + id : "")
                + "\n\n" + message;

        try {
            // The mailto URI limits the chooser to mail handlers, and any exception raised while
            // starting it is caught and shown as a toast.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")); // Email
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact1@mail.example", "contact2@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(intent, ""));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "אירעה שגיאה בעת שליחת מייל", Toast.LENGTH_SHORT).show();
        }
    }

    private void initializeView() {
        mFabSendMail = (FloatingActionButton) findViewById(R.id.fab_send_mail);

        mSpinner = (Spinner) findViewById(R.id.spinner_wisdom);

        mEditTextBody = (EditText) findViewById(R.id.edit_text_wisdom);

        mEditTextName = (EditText) findViewById(R.id.edit_text_name);

        mEditTextPhone = (EditText) findViewById(R.id.edit_text_phone);

        initializeSpinner();
    }

    private void initializeSpinner() {
        // Index 0 is the placeholder shown before a choice; the send handler refuses to send while
        // it is selected.
        String[] subjects = new String[]{"בחר נושא", "חווית משתמש", "מכירות", "מחסנים", "מפות גוגל", "מלאים", "מסלולים", "עבודות מול ספקים", "שעון נוכחות", "אחר..."};

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, subjects);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mSpinner.setAdapter(spinnerArrayAdapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the index is kept; onNothingSelected leaves the last recorded position
                // unchanged.
                mSpinnerPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Shows a long snackbar anchored to the given view, with its message text forced to white.
     */
    private void showSnackBar(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);

        // Changing message text color
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // Change action text color
        snackbar.setActionTextColor(Color.WHITE);

        snackbar.show();
    }
}
