/*
 * Shows the login screen: it applies the saved language and theme before the layout is built,
 * seeds default preferences on first run, asks for overlay and contacts permissions, and opens
 * DashboardActivity when the password check passes. Almost all state lives in SharedPreferences.
 * The "settings_preferences" file holds language, agent credentials and the demo and license
 * flags, "Parameters" holds the server address, "CurrentDoc" holds a display flag, and the default
 * preferences file holds the "l_c" flag. onCreate wires the views and listeners, then calls
 * initApp, which may restart the activity to apply a language change. onActivityResult and
 * onRequestPermissionsResult handle the prompts started here, and onResume checks Google Play
 * services each time the screen comes back.
 */
package il.co.dalvinor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.Log_DB_Handler;

import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.Esnecil;
import il.co.dalvinor.ux.Dialog_Help;
import il.co.dalvinor.ux.dashboard.DashboardActivity;

import java.util.Locale;

public class Login extends BaseActivity {
    /**
     * Request code used by the contacts and storage request in initApp and matched in
     * onRequestPermissionsResult; the two must agree for the denial toast to appear.
     */
    private static final int PERMISSION_REQUEST_READ_CONTACTS = 55;
    /**
     * Request code passed to startActivityForResult for the overlay settings screen;
     * onActivityResult uses it to decide when to re-check the overlay permission.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 54;
    private TextView tv_ver;
    private TextView company_id;
    private FloatingActionButton login;
    private EditText password_et;
    private TextView employee_names_login;
    /**
     * Refers to the same "settings_preferences" file as settings_prefrences; it is reassigned on
     * every login click before it is read.
     */
    private SharedPreferences pref;
    /**
     * A new instance is created on each login click, so nothing carries over between attempts
     * here.
     */
    private Esnecil esnecil;
    private LinearLayout activity_container_layout;
    private SharedPreferences settings_prefrences;
    private TextView rinhit_link_tv;
    private Dialog_Help dialogHelp;
    /**
     * Only created in initApp when "active_log_tracker" is true; otherwise it stays null.
     */
    private Log_DB_Handler log_db_handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language must be applied before super.onCreate and setContentView so the inflated
        // layout uses the localized resources; "en" is used when nothing has been saved yet.
        String lang_str = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("prefered_language", "en");
        Constants.setLanguage(lang_str, this);
        Constants.setUserTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(this, getLayoutInflater().inflate(R.layout.login_layout, null), 13));
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFF63676A));

        checkDrawOnTopPermission();

        // An "exit_app" extra sends the user to the home screen. The activity is not finished, so
        // the setup below still runs and the screen is in place when the user returns.
        if (getIntent().getBooleanExtra("exit_app", false)) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }


        activity_container_layout = (LinearLayout) findViewById(R.id.login_linear_layout);
        tv_ver = findViewById(R.id.textView_login_ver);
        String version;
        try {
            // Falls back to "1.0" only if the package lookup fails. The version text shown on
            // tv_ver also opens the help dialog when tapped.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "1.0";
        }

        tv_ver.setText("Ver: " + version);
        rinhit_link_tv = (TextView) findViewById(R.id.rinhit_link_tv);
        settings_prefrences = getSharedPreferences("settings_preferences",
                Context.MODE_PRIVATE);
        getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        company_id = (TextView) findViewById(R.id.company_id);

        // When no company number is saved, the line is hidden entirely rather than shown with an
        // empty value.
        if (!settings_prefrences.getString("companyNumber", "").isEmpty())
            company_id.setText("ע.מ/ ח.פ: " + settings_prefrences.getString("companyNumber", ""));
        else
            company_id.setVisibility(View.GONE);

        password_et = (EditText) findViewById(R.id.editText_login_pass);
        employee_names_login = (TextView) findViewById(R.id.employee_name_login);
        password_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        password_et.setSingleLine();

        // Enter on a hardware keyboard or Done on the soft keyboard takes the same path as tapping
        // the login button. login is assigned further down, but this listener only fires after
        // onCreate has finished, so it is set by then.
        password_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || id == EditorInfo.IME_ACTION_DONE) {
                    login.performClick();
                }
                // Returning false lets the default editor handling continue after the click is
                // triggered.
                return false;
            }
        });
        password_et.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        );

        pref = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // Shows the saved agent name, or a localized placeholder when none is stored.
        employee_names_login.setText(pref.getString("agent_name", getString(R.string.login_agent)));
        login = (FloatingActionButton) findViewById(R.id.login_button);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the field and reads the default preferences file, not
                // "settings_preferences", so the "l_c" flag is stored apart from the other login
                // settings. A value of 1 stops the login before any license or password check.
                SharedPreferences settings_prefrences = PreferenceManager.getDefaultSharedPreferences(Login.this);
                int lic_cancl = settings_prefrences.getInt("l_c", 0);
                if (lic_cancl == 1) {
                    new AlertDialog.Builder(Login.this)
                            .setTitle("אין רישיון בתוקף למכשיר")
                            .setMessage("אנא צור קשר עם הספק")
                            .setPositiveButton("אישור", null)
                            .show();
                    return;
                }
                esnecil = new Esnecil(Login.this);
                String password = password_et.getText().toString();
                pref = getSharedPreferences(
                        "settings_preferences", Context.MODE_PRIVATE);

                // Entry requires validateLicense to pass or the demo flag to be set. On a first
                // run onCreate stores demo_version as true, so while no agent_id exists the demo
                // branch below opens the dashboard without checking the password.
                if (esnecil.validateLicense(activity_container_layout) || pref.getBoolean("demo_version", false)) {
                    // Check if an agent is assigned to the device.
                    if (pref.getString("agent_id", "").equals("")) {
                        if (pref.getBoolean("demo_version", false)) {
                            Intent intent = new Intent(Login.this, DashboardActivity.class);
                            startActivity(intent);
                            return;
                        } else {
                            // validateLicense is called a second time here. Because demo_version
                            // is false in this branch, the default password is checked only when
                            // that second call returns false.
                            if (!esnecil.validateLicense(activity_container_layout) || (pref.getBoolean("demo_version", false) && pref.getString("agent_id", "").equals("")))
                                if (esnecil.checkDefaultPassword(password_et.getText().toString())) {
                                    Intent intent = new Intent(Login.this, DashboardActivity.class);
                                    startActivity(intent);
                                }
                        }
                    }
                    // With an agent assigned, the typed password must equal the stored
                    // "agent_pass" exactly; otherwise a toast is shown and the screen stays.
                    // Without an agent, the typed text goes to checkDefaultPassword instead.
                    if (!pref.getString("agent_id", "").equals("")) {
                        if (pref.getString("agent_pass", "").equals(password)) {
                            Intent intent = new Intent(Login.this, DashboardActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Login.this, getResources().getString(R.string.login_pass_agent_not_match), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (esnecil.checkDefaultPassword(password_et.getText().toString())) {
                            Intent intent = new Intent(Login.this, DashboardActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        // Hides the soft keyboard if a view already holds focus when the screen is built.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // initApp may call setLanguage, which finishes this instance and starts a new one. finish
        // does not end onCreate, so this instance still writes the demo_version default below.
        initApp();
        // Default demo_version to true when it has never been set.
        if (!getSharedPreferences("settings_preferences",
                Context.MODE_PRIVATE).contains("demo_version")) {
            SharedPreferences.Editor editor2 = getSharedPreferences("settings_preferences",
                    Context.MODE_PRIVATE).edit();
            editor2.putBoolean("demo_version", true);
            // commit writes synchronously, so the flag is stored before any login click reads it.
            editor2.commit();
        }

        tv_ver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new help dialog is built on each tap of the version text.
                dialogHelp = new Dialog_Help(Login.this);
                dialogHelp.show();
            }
        });


    }

    /**
     * Checks whether a package with the fixed name is installed and, if so, starts the system
     * uninstall screen for it. When the package is absent, the lookup throws and only the stack
     * trace is printed.
     */
    private void checkIfOldRivhitInstalled() {
        try {
            getPackageManager().getPackageInfo("bookkeeping.easysale", PackageManager.GET_ACTIVITIES);
            startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                    Uri.parse("package:" + "bookkeeping.easysale")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initApp() {
        // Sets the "Price_Text_Red" flag in "CurrentDoc" back to true on every launch, whatever
        // value it held before.
        SharedPreferences.Editor editCurrentDoc = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
        editCurrentDoc.putBoolean("Price_Text_Red", true);
        editCurrentDoc.commit();
        SharedPreferences parameters = getSharedPreferences(
                "Parameters", Context.MODE_PRIVATE);


        // Writes the default server address only when none is stored, so an address saved earlier
        // is kept.
        if (parameters.getString("SERVER_BASE_URL", "").isEmpty()) {
            SharedPreferences.Editor edit = parameters.edit();
            edit.putString("SERVER_BASE_URL", "https://api.vendor.example/online/OnlineAPI.svc/");
            edit.commit();
        }
        SharedPreferences settings_prefrences = getSharedPreferences("settings_preferences", MODE_PRIVATE);
        boolean active_log_tracker = settings_prefrences.getBoolean("active_log_tracker", false);
        if (active_log_tracker) {
            log_db_handler = new Log_DB_Handler(this);
            int logCount = log_db_handler.getLogCount();
            // When the log table holds more than 10000 rows it is trimmed through
            // deleteAllButLastHundred; at 10000 or fewer, nothing is removed.
            if (logCount > 10000) {
                log_db_handler.deleteAllButLastHundred();
            }
        }
        // An empty language is rewritten to "en" with index 2 and applied through setLanguage,
        // which restarts the activity. Example: on first install onCreate already applied "en" as
        // a default, so this block stores it and restarts. The restarted instance reads "en", so
        // neither block fires again and the restarts do not loop.
        if (settings_prefrences.getString("prefered_language", "").isEmpty()) {
            SharedPreferences.Editor edit = settings_prefrences.edit();
            edit.putString("prefered_language", "en");
            edit.putInt("prefered_language_int", 2);

            edit.commit();
            setLanguage("en");
        }
        // A stored "iw" gets the same rewrite. If the block above already wrote "en", this check
        // is false, so setLanguage runs at most once per pass.
        if (settings_prefrences.getString("prefered_language", "").equals("iw")) {
            SharedPreferences.Editor edit = settings_prefrences.edit();
            edit.putString("prefered_language", "en");
            edit.putInt("prefered_language_int", 2);
            edit.commit();
            setLanguage("en");
        }


        SharedPreferences.Editor editor = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();

        // The default login password is written only once, guarded by
        // "defult_login_password_is_set", so a later change to "defult_login_password" is not
        // overwritten on the next launch.
        if (!settings_prefrences.getBoolean("defult_login_password_is_set", false)) {

            editor.putString("defult_login_password", "1111");
            editor.putBoolean("defult_login_password_is_set", true);
            editor.commit();
        }


        // Both the permission request and the disabled-license handling sit inside this API 23
        // check, so on lower levels neither runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS);
                // Contacts and storage are requested together under one code.
                // onRequestPermissionsResult looks only at the first result, which belongs to
                // READ_CONTACTS.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_READ_CONTACTS);
            }
            // When "license_disabled" is set, the login button is hidden and a dialog is shown
            // that cannot be closed by touching outside it. initApp runs after login is assigned
            // in onCreate, so the button is found here.
            if (settings_prefrences.getBoolean("license_disabled", false)) {
                if (login != null)
                    login.setVisibility(View.GONE);
                showDisabledLicenseDialog(Login.this);
            }
        }
    }

    /**
     * Sets the locale on the app resources, then finishes this instance and starts a fresh Login
     * so the layout is inflated again in the new language. Callers must expect the current
     * activity to end after this call.
     */
    public void setLanguage(String language) {

        Locale myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        // Restart the activity so the new locale takes effect
        finish();
        Intent refresh = new Intent(this, Login.class);
        startActivity(refresh);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a confirmation dialog. There is no super call, so
        // back never finishes this activity on its own.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View exit_dialog_layout = getLayoutInflater().inflate(R.layout.exit_app_dialog, null);
        dialog.setContentView(exit_dialog_layout);
        FloatingActionButton exit = (FloatingActionButton) dialog.findViewById(R.id.button_exit_dialog_exit);
        FloatingActionButton cancel = (FloatingActionButton) dialog.findViewById(R.id.button_exit_dialog_cancel);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit brings up the home screen instead of finishing, which leaves Login in the
                // task.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds a title-less dialog from the disabled-license layout that keeps the screen on and
     * ignores outside touches; no button handlers are attached here.
     */
    public void showDisabledLicenseDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View disabled_licaense_dialog = activity.getLayoutInflater().inflate(R.layout.disabled_license_dialog_layout, null);
        dialog.setContentView(disabled_licaense_dialog);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code falls through the switch with no effect.
        switch (requestCode) {
            case PERMISSION_REQUEST_READ_CONTACTS: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.login_permission_contact_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * On API 23 and up, shows a non-cancelable prompt while overlay drawing is not allowed. Allow
     * opens the system overlay settings for this package and waits for a result, while Ignore only
     * closes the prompt. Below API 23 nothing is shown.
     */
    public void checkDrawOnTopPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.login_app_draw_on_top))
                        .setMessage(getString(R.string.login_app_draw_on_top_message))
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_settings_black_24dp)
                        .setPositiveButton(getString(R.string.login_app_draw_on_top_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Create the intent to open the application draw over the settings page
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton(getString(R.string.login_app_draw_on_top_ignore), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                builder.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Together with checkDrawOnTopPermission this forms a cycle: each return without the
        // permission shows the prompt again, ending only when access is granted or Ignore is
        // chosen.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                // Permission was not granted, ask again.
                checkDrawOnTopPermission();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just at start. Any status other than SUCCESS shows the Play
        // services error dialog with request code 0, and a failure to build or show that dialog is
        // only printed.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            try {
                googleApiAvailability.getErrorDialog(this, resultCode, 0).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
