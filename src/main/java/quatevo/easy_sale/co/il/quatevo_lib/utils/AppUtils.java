/*
 * Static helpers shared across the app. They cover connectivity and layout-direction checks,
 * formatted time and date strings, toasts, snackbars and dialogs, keyboard hiding, and values read
 * from SharedPreferences (server base URL, API token, currency symbol). Further helpers handle dp
 * conversion, optional request logging to the local database, reverse-geocoding the last known
 * position, sharing files, opening the dialer, resetting a file path and switching the default
 * locale. The only shared state is the static density, which dp overwrites.
 */
package quatevo.easy_sale.co.il.quatevo_lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Logs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    /**
     * Starts at 1 and is overwritten on every dp call, so it holds the density of whichever
     * context was passed last.
     */
    public static float density = 1;

    /**
     * Returns true only when an active network exists and reports connected. A missing
     * ConnectivityManager or no active network both give false.
     */
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Direction follows the JVM default locale, so after setLocaleLanguage changes it, this
     * reflects the new language.
     */
    public static boolean isRTL() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 24-hour clock in the default locale, for example 14:05, or 14:05:09 when seconds is true.
     */
    public static String getCurrentTime(boolean seconds) {
        SimpleDateFormat timeFormat = new SimpleDateFormat(seconds ? "HH:mm:ss" : "HH:mm", Locale.getDefault());
        return timeFormat.format(Calendar.getInstance().getTime());
    }

    public static String getCurrentTime() {
        return getCurrentTime(false);
    }

    /**
     * Changes only the year and keeps day and month. Calendar is lenient by default, so a leap day
     * moved into a non-leap year rolls forward into March.
     */
    public static String getTodayDate(int addYearsToDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, c.get(Calendar.YEAR) + addYearsToDate);
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return df.format(c.getTime());
    }

    public static String getTodayDate() {
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return df.format(Calendar.getInstance().getTime());
    }

    /**
     * A null context is ignored instead of throwing.
     */
    public static void showToast(Context context, String message) {
        if (context == null)
            return;

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackBar(View view, String message) {
        if (view == null)
            return;
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // R here is the Material library's R, so this finds the snackbar's own message view and
        // forces its text to white.
        TextView mTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        mTextView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * An icon resource of 0, which the shorter overloads pass, shows no icon. The OK button has no
     * listener and only dismisses the dialog.
     */
    public static void showAlertDialog(@NonNull Context context, @DrawableRes int inconRes, String title, String message) {
        new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                .setIcon(inconRes).setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }


    public static void showAlertDialog(@NonNull Context context, String title, String message) {
        showAlertDialog(context, 0, title, message);
    }

    public static void showAlertDialog(@NonNull Context context, String message) {
        showAlertDialog(context, 0, null, message);
    }

    /**
     * Returns the builder unshown so callers can add their own buttons and call show themselves.
     */
    public static AlertDialog.Builder buildAlertDialog(@NonNull Context context, String message) {

        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                .setMessage(message);
    }

    public static void hideKeyboard(final View v) {
        hideKeyboard(v, false);

    }

    /**
     * With fast true the keyboard is hidden at once. Otherwise the same steps run 200 ms later
     * through v.postDelayed. Both paths stop early when the input method manager is not active,
     * and any exception is printed rather than thrown.
     */
    public static void hideKeyboard(final View v, boolean fast) {
        if (v == null) return;
        if (fast) {
            try {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && !imm.isActive()) return;
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            v.postDelayed(() -> {
                try {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && !imm.isActive()) return;
                    if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 200);
    }

    /**
     * A SERVER_BASE_URL stored in the Parameters preferences overrides the built-in default base
     * address.
     */
    public static String getServerURL(Context context) {
        SharedPreferences parameters = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        return parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
    }

    /**
     * Reads the token saved in settings_preferences under Const_Lib.API_TOKEN, or returns
     * Const_Lib.TOKEN when none is saved.
     */
    public static String getToken(Context context) {
        SharedPreferences settingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        return settingsPreferences.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    /**
     * Returns null for a null context, otherwise the Settings.Secure ANDROID_ID string.
     */
    public static String getDeviceID(Context context) {
        if (context == null)
            return null;
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The cast truncates. 64 dp at density 1.5 gives 96 px, and 1 dp at density 1.5 gives 1 px.
     */
    public static int dp2px(Context context, int dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    /**
     * Unlike dp2px this rounds up and stores the density. At density 1.5, 1 dp becomes ceil(1.5) =
     * 2 px, and 0 returns 0 early.
     */
    public static int dp(Context context, float dp) {
        density = context.getResources().getDisplayMetrics().density;
        if (dp == 0) {
            return 0;
        }
        return (int) Math.ceil(density * dp);
    }

    /**
     * Writes nothing unless the enable_log setting is true, which defaults to false. When it is
     * on, it stores the JSON, the time with seconds, today's date and the URL text through a new
     * DB_QuateVo_Handler, so actionURL must be non-null in that case.
     */
    public static void insertLog(@NonNull Context context, String JSON, URL actionURL) {
        SharedPreferences settingsBundle = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        if (settingsBundle.getBoolean("enable_log", false)) {
            Logs log = new Logs(JSON, AppUtils.getCurrentTime(true),
                    AppUtils.getTodayDate(), actionURL.toString());
            DB_QuateVo_Handler db_quatevo_handler = new DB_QuateVo_Handler(context);
            db_quatevo_handler.insertLog(log);
        }
    }


    /**
     * Returns the first address line for the last known position. It returns an empty string when
     * the context, the location service, an enabled GPS provider or any last fix is missing. An
     * exception returns its message in place of an address.
     */
    public static String getLocation(Context context) {

        if (context == null) {
            return "";
        }

        LocationManager mLocationManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        if (mLocationManager == null) {
            return "";
        }
        // Both providers are read only when GPS is enabled, so a usable network fix is ignored
        // while GPS is off.
        if (!mLocationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return "";
        } else {
            Location l = null;
            Location deviceLastLocation;
            try {
                deviceLastLocation = mLocationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                l = mLocationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);

            } catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }
            // Prefer the network location, fall back to GPS
            if (deviceLastLocation != null) l = deviceLastLocation;
            if (l == null)
                return "";
            else {
                Geocoder gcd = new Geocoder(context, Locale.getDefault());
                List<Address> addresses;
                try {
                    // Asks for at most one match. An empty result list falls through to the final
                    // empty string.
                    addresses = gcd.getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                    if (addresses.size() > 0) {
                        double Lat = l.getLatitude();
                        double Lng = l.getLongitude();

                        return String.format("%1$s", addresses.get(0).getAddressLine(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return e.getMessage();
                }

            }
        }
        return "";
    }

    /**
     * getUriForFile sits outside the try, so its exceptions reach the caller, while a failure to
     * start the share is only printed. The authority is the package name plus .provider.
     */
    public static void shareFile(Context context, String filePath) {
        File newFile = new File(filePath);
        Uri path = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
        try {
            Intent Sharingintent = new Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).setType("*/*");
            Sharingintent.putExtra(Intent.EXTRA_STREAM, path);
            // NEW_TASK allows starting the chooser from a context that is not an activity.
            Intent shareIntent = Intent.createChooser(Sharingintent, "Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. No call is placed, and having
     * no app to handle it is caught and printed.
     */
    public static void call(@NonNull Context context, String number) {
        try {
            context.startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel: " + number)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps the stored local_currency to a symbol, accepting either the code or the symbol itself
     * as the key, so USD or $ both give $. An unrecognized value keeps the symbol assigned first,
     * the same one returned for ILS.
     */
    public static String getCurrencySymbol(@NonNull Context context) {
        String symbol = "\u20aa";
        SharedPreferences prefs = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        String localCurrency = prefs.getString("local_currency", "ILS");
        switch (localCurrency) {
            case "ILS":
            case "\u20aa":
                symbol = "\u20aa";
                break;
            case "Eur":
            case "\u20ac":
                symbol = "\u20ac";
                break;
            case "USD":
            case "$":
                symbol = "$";
                break;
            case "FR":
            case "\u20A3":
                symbol = "\u20a3";
                break;
            case "GBP":
            case "\u00A3":
                symbol = "\u00a3";
                break;
            case "JPY":
            case "\u00A5":
                symbol = "\u00a5";
                break;
        }

        return symbol;
    }


    /**
     * Leaves an empty file at the path. An existing file is deleted, missing parent folders are
     * created and a new empty file is made. Returns false only when an IOException is thrown.
     */
    public static boolean CheckIfPathExists(File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            if (!file.exists())
                file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
     /**
      * Sets the JVM default locale, which isRTL and the date and time helpers read, and puts the
      * same locale on the activity's current resource Configuration.
      */
     public static void setLocaleLanguage(Activity context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        context.createConfigurationContext(config);
    }

}
