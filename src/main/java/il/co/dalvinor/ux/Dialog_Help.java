/*
 * Fills its text views in the constructor from BuildConfig and settings_preferences and wires
 * three actions. A tap on the support address opens a mail app. The update button replaces this
 * dialog with Dialog_updating_information, and close dismisses it.
 */
package il.co.dalvinor.ux;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import il.co.dalvinor.BuildConfig;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.settings.Dialog_updating_information;

/**
 * The About / help dialog: app version, licensed company, support e-mail and the way to update the
 * app.
 */
public class Dialog_Help extends Dialog {

    private final Activity mActivity;

    public Dialog_Help(Activity activity) {
        super(activity, R.style.CustomDialogStyle);
        mActivity = activity;
        setContentView(R.layout.dialog_help);
        getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;

        ((TextView) findViewById(R.id.dialog_help_version_tv)).setText(activity.getString(R.string.help_version, BuildConfig.VERSION_NAME));

        SharedPreferences settings = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        String companyNumber = settings.getString(Constants.LICENSE_COMPANY_NUMBER, "");
        TextView companyTv = findViewById(R.id.dialog_help_company_tv);
        // The demo flag is checked first, so a demo install shows the demo text even when a
        // company number is stored; with neither, the line is hidden.
        if (settings.getBoolean("demo_version", false))
            companyTv.setText(R.string.help_demo);
        else if (!companyNumber.isEmpty())
            companyTv.setText(activity.getString(R.string.help_company, companyNumber));
        else
            companyTv.setVisibility(View.GONE);

        TextView supportTv = findViewById(R.id.dialog_help_support_tv);
        supportTv.setText(Constants.SUPPORT_EMAIL);
        supportTv.setOnClickListener(v -> sendSupportMail());

        findViewById(R.id.dialog_help_update_btn).setOnClickListener(v -> {
            dismiss();
            // The activity, not this dialog, is the context of the next dialog, which is shown
            // after this one has been dismissed.
            new Dialog_updating_information(mActivity).show();
        });
        findViewById(R.id.dialog_help_close_btn).setOnClickListener(v -> dismiss());
    }

    private void sendSupportMail() {
        // ACTION_SENDTO with a mailto URI is handled only by mail apps; the subject carries the
        // app version.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.SUPPORT_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getString(R.string.help_version, BuildConfig.VERSION_NAME));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.help_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }
}
