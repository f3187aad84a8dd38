/*
 * Takes a license string returned by a server, turns it into JSON either with the key-appended XOR
 * scheme in decode or with AES keyed by this device's ANDROID_ID in decrypt, stores its
 * credentials, token and device id in the "settings_preferences" file, and reports the outcome in
 * a dialog. validateLicense later reads the stored encrypted license back, picks the decoder by
 * the "request_from_new_server" flag, compares the stored device id with this device and the end
 * date with today, and records the days left through checkLicenseExpirationDelta. The result
 * handlers and the validator share that preferences file, so the keys one writes must match what
 * the other reads. checkDefaultPassword compares input against a stored or built-in default
 * password.
 */
package il.co.dalvinor.objects;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.Login;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 Decodes, stores and validates the license received from the license server.
 */
public class Esnecil {

    /**
     * Host activity used to open preferences, inflate dialogs, look up strings and start Login;
     * after a successful license whose date check passes, dismissing the dialog finishes it.
     */
    private Activity activity;

    /**
     * The "settings_preferences" file opened in mode 0 (MODE_PRIVATE); the handlers read
     * companyNumber from it for the success message, and validateLicense reads the encrypted
     * license from it.
     */
    private SharedPreferences setting_prefrences;
    private  String ip;
    private String port ;
    private String subFolder ;
    private  String urlPath ;

    /**
     * ANDROID_ID read once at construction; validateLicense requires the stored license device id
     * to equal it, and decryptFromDotNET builds its AES key and IV from it.
     */
    private String local_deviceId;



    public Esnecil(Activity activity) {

        this.activity=activity;

        setting_prefrences=activity.getSharedPreferences("settings_preferences",0);

        local_deviceId=Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Handles the older license format: decode it, read the snake_case fields, save them with the
     * raw encrypted string, clear demo_version, reset l_c and show a success dialog. A null input,
     * or text that is not JSON or lacks a field, ends in the failure dialog instead.
     */
    public void on_Get_License_Finished(final String encry_license){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.get_license_result_dialog,null);
        dialog.setContentView(dialogView);

         FloatingActionButton  dismiss_btn=(FloatingActionButton) dialog.findViewById(R.id.get_license_result_dialog_dismiss_btn);
        TextView message_tv=(TextView) dialog.findViewById(R.id.get_license_result_dialog_massage_tv);

         String decry_license="";
        if (encry_license!=null) {
            // Another handle on the same file as setting_prefrences, so values committed through
            // it are visible when the message below reads companyNumber.
            SharedPreferences.Editor editor=activity.getSharedPreferences("settings_preferences",0).edit();
            decry_license = decode(encry_license);

         try{
                JSONObject license_json = new JSONObject(decry_license);
                editor.putString("companyUser",license_json.getString("r_user"));
                editor.putString("companyPass",license_json.getString("r_password"));
                editor.putString("companyNumber",license_json.getString("company_id"));
                editor.putString(Const_Lib.API_TOKEN,license_json.getString("token"));
                editor.putString("local_deviceId",license_json.getString("device_id"));
                 String end_date=license_json.getString("end_date");

                String start_date=license_json.getString("start_date");

                // The still-encrypted form is stored, not the decoded JSON; validateLicense
                // decodes it again on every check.
                editor.putString("encrypted_license",encry_license);

                editor.putBoolean("demo_version", false);


                // commit() writes synchronously, so the companyNumber read for the message just
                // below already holds the new value.
                editor.commit();


                // Resets the integer l_c to 0 in the default preferences, a separate file from
                // settings_preferences.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("l_c",0).commit();

                message_tv.setText(activity.getString(R.string.License_Activity_get_license_result_dialog_success)+  "\n" + activity.getString(R.string.License_Activity_get_license_result_dialog_for) + "  "
                        + setting_prefrences.getString("companyNumber", "")+  "\n" + activity.getString(R.string.License_Activity_get_license_result_dialog_start_date) + "  "
                        + start_date+  "\n" + activity.getString(R.string.License_Activity_get_license_result_dialog_end_date) + "  "
                        + end_date);



                dismiss_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            dialog.dismiss();
                    }
                });

                dialog.show();


                // When compareBetweenTwoDates(end_date, today) returns true, dismissing the dialog
                // opens Login and finishes this activity; when false, dismissing only closes the
                // dialog.
                if( Constants.compareBetweenTwoDates(end_date, AppUtils.getTodayDate())){
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.startActivity( new Intent( activity, Login.class ) );
                            activity.finish();
                        }
                    });


                }

            } catch (JSONException e) {

                // A JSONException is thrown before commit(), so the puts already made are
                // discarded and the stored settings stay as they were.
                message_tv.setText(activity.getString(R.string.License_Activity_get_license_result_dialog_fail));
                dismiss_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                dialog.show();


            }
        }
        else{

            // A null license never touches the preferences; only the failure message is shown.
            message_tv.setText(activity.getString(R.string.License_Activity_get_license_result_dialog_fail));
            dismiss_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }


    }




    /**
     * Same flow as on_Get_License_Finished for the newer format: the string is AES-decrypted with
     * decrypt and fields use PascalCase keys. A decryption failure yields an empty string, which
     * JSONObject rejects, so it lands in the failure dialog. The "request_from_new_server" flag
     * that makes validateLicense choose decrypt is not written here.
     */
    public void on_Get_License_Finished_new_server(final String encry_license){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.get_license_result_dialog,null);
        dialog.setContentView(dialogView);

        FloatingActionButton  dismiss_btn=(FloatingActionButton) dialog.findViewById(R.id.get_license_result_dialog_dismiss_btn);
        TextView message_tv=(TextView) dialog.findViewById(R.id.get_license_result_dialog_massage_tv);

        String decry_license="";
        if (encry_license!=null) {
            SharedPreferences.Editor editor=activity.getSharedPreferences("settings_preferences",0).edit();

            // decrypt returns an empty string on any error rather than throwing, so failures
            // surface as a JSONException on the next line.
            decry_license   = decrypt(encry_license);

            try{
                JSONObject license_json = new JSONObject(decry_license);

                // fail early if any required field is missing
                license_json.getString("RUser");
                license_json.getString("RPassword");
                license_json.getString("CompanyId");
                license_json.getString("StartDate");
                license_json.getString("EndDate");
                // DocType must be present but its value is never stored.
                license_json.getString("DocType");

                license_json.getString("Token");

                editor.putString("companyUser",license_json.getString("RUser"));
                editor.putString("companyPass",license_json.getString("RPassword"));
                editor.putString("companyNumber",license_json.getString("CompanyId"));
                editor.putString(Const_Lib.API_TOKEN,license_json.getString("Token"));
                // DeviceId is not in the checks above, but getString still throws if it is absent,
                // and that happens before commit().
                editor.putString("local_deviceId",license_json.getString("DeviceId"));
                String end_date=license_json.getString("EndDate");

                String start_date=license_json.getString("StartDate");

                editor.putString("encrypted_license",encry_license);

                editor.putBoolean("demo_version", false);


                editor.commit();


                // Same reset of l_c as in the older handler.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("l_c",0).commit();

                message_tv.setText(activity.getString(R.string.License_Activity_get_license_result_dialog_success)+  "\n" + activity.getString(R.string.License_Activity_get_license_result_dialog_for) + "  "
                        + setting_prefrences.getString("companyNumber", "")+  "\n" + activity.getString(R.string.License_Activity_get_license_result_dialog_start_date) + "  "
                        + start_date+  "\n" + activity.getString(R.string.License_Activity_get_license_result_dialog_end_date) + "  "
                        + end_date);



                dismiss_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();


                if( Constants.compareBetweenTwoDates(end_date, AppUtils.getTodayDate())){
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.startActivity( new Intent( activity, Login.class ) );
                            activity.finish();
                        }
                    });


                }

            } catch (JSONException e) {

                message_tv.setText(activity.getString(R.string.License_Activity_get_license_result_dialog_fail));
                dismiss_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


                dialog.show();


            }
        }
        else{

            message_tv.setText(activity.getString(R.string.License_Activity_get_license_result_dialog_fail));
            dismiss_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }


    }




    /**
     * Returns false when no license is stored, when decoding or reading the end date throws, on a
     * device-id mismatch (with a Snackbar on root_view), or when today is after the end date (with
     * an expired dialog). In other cases it returns true, and when today's date parses it first
     * stores the remaining days.
     */
    public boolean validateLicense(LinearLayout root_view){



        // Same file as setting_prefrences, opened again under a local name.
        SharedPreferences prefs = activity.getSharedPreferences("settings_preferences", 0);



        String distro_date;
        Calendar cal =  Calendar.getInstance();


        // Today is built from Calendar fields without zero padding, so one-digit days and months
        // stay one digit; the dd-MM-yyyy parse below accepts them because numeric fields are not
        // held to a fixed width when parsing.
        distro_date=(cal.get(Calendar.DATE))+"-"+ (cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.YEAR);


        String encry_license_string=setting_prefrences.getString("encrypted_license", "");

        // No license stored: fails silently, with no dialog or Snackbar.
        if(encry_license_string.isEmpty()){
            return false;
        }



        String end_date=null;
        try {

            String decry_license_string;
            String device_id;

            // The flag picks both the decoder and the end-date key; if it does not match the
            // format the license was saved in, decoding or getString throws and the outer catch
            // returns false.
            if(prefs.getBoolean("request_from_new_server",false)) {

                decry_license_string = decrypt(encry_license_string);

                JSONObject old_license_json = new JSONObject(decry_license_string);
                end_date = old_license_json.getString("EndDate");

                // The device id comes from the value saved with the license, not from the decoded
                // JSON.
                device_id = prefs.getString("local_deviceId", "");

            }else {

                decry_license_string=decode(encry_license_string);

                JSONObject old_license_json = new JSONObject(decry_license_string);
                end_date = old_license_json.getString("end_date");

                device_id = prefs.getString("local_deviceId", "");
            }



            if(device_id.equals(local_deviceId)) {


                /*
                * These two variables store the dates. end_date derives from the license and the distro_date the actual date
                * that is the day its called.
                * */
                Date end_date_dd = null;
                Date distro_date_dd = null;

                // The license end date is expected with slashes, while today's date was built with
                // dashes, hence two formats.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat sdf1
                        = new SimpleDateFormat("dd/MM/yyyy");

                try {
                    end_date_dd = sdf1.parse(end_date);

                    distro_date_dd = sdf.parse(distro_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (distro_date_dd != null) {
                    // license expired
                    if (distro_date_dd.after(end_date_dd)) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater layoutInflater = activity.getLayoutInflater();
                        View dialogView = layoutInflater.inflate(R.layout.license_expired_dialog, null);
                        dialog.setContentView(dialogView);

                        FloatingActionButton cancel = (FloatingActionButton) dialog.findViewById(R.id.license_expired_dialog_cancel_btn);


                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                dialog.dismiss();

                            }
                        });

                        dialog.show();

                        // Returns right after showing the dialog, so the caller already sees the
                        // license as invalid while the dialog is open.
                        return false;
                    }
                    // Only records delta_int; its boolean result is not used.
                    checkLicenseExpirationDelta(distro_date_dd, end_date_dd);
                }
            }
            else{

                // A duration of 0 equals Snackbar.LENGTH_LONG.
                Snackbar.make(root_view,activity.getString(R.string.login_activity_license_device_id_missmatch) , 0).setAction("Action", null).show();
                return false;

            }

        }
        catch (Exception e) {
            // Any runtime failure in decoding, JSON reading or date comparison is treated as an
            // invalid license.
            return false;
        }
        return true;


    }





    /**
     * Stores in delta_int the whole days from distroDate to end_date_dd, truncated toward zero,
     * and always returns false. Example: an end date exactly 10 days later gives 864000000 ms /
     * 86400000 = 10; an end date in the past gives a negative count.
     */
    public boolean checkLicenseExpirationDelta(Date distroDate, Date end_date_dd)
    {
        Date today =  distroDate;

        long diffTime = end_date_dd.getTime() - today.getTime();
        // 1000*60*60*24 = 86400000 fits in an int; diffTime is a long, so the division is done in
        // long.
        long diffDays = diffTime / (1000 * 60 * 60 * 24);

        SharedPreferences prefs = activity.getSharedPreferences("settings_preferences", 0);
        SharedPreferences.Editor editor=prefs.edit();

        editor.putInt("delta_int", (int) diffDays);

        editor.commit();

        return false;
    }








    /**
     * Returns true when checkpass equals the password under defult_login_password, or a built-in
     * default when that key is absent; otherwise shows a long Snackbar with white text over the
     * activity's content view and returns false. A null checkpass never matches.
     */
    public boolean checkDefaultPassword(String checkpass) {
        SharedPreferences prefs = activity.getSharedPreferences("settings_preferences", 0);
        String defaultpassword = "1111";
        defaultpassword = prefs.getString("defult_login_password", defaultpassword);

        if (defaultpassword.equals(checkpass)) {
            return true;
        } else {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.login_activity_license_wrong_default_password), Snackbar.LENGTH_LONG);

            snackbar.setAction("Action", null);

            View view = snackbar.getView();
            TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            snackbar.show();
        }
        return false;
    }







    /**
     * Input layout: a leading decimal number, one separator character, the XOR-ed payload, then a
     * key whose length findNumberForDecode derives from that number. Example: leading number 120
     * gives 120 - 13 - 8 - 82 + 32 = 49 and sqrt(49) = 7, so the last 7 characters are the key.
     * Bytes use the platform default charset both ways.
     */
    public static String decode(String hash)
    {
        // Strip off the first characters

        int[] num = findNumberForDecode(hash);

        int n1 = num[0];
        int n2 = num[1];
        // Digit count of the leading number; the substring below skips these digits plus the one
        // character after them.
        int startposition = String.valueOf(n1).length();

        // Retrieve the key
        String key = hash.substring(hash.length() - n2, hash.length());
        // strip the leading number and the character after it
        hash = hash.substring(startposition + 1, hash.length() - key.length());
        // convert to bytes and decode (xor)
        byte[] hashBytes = hash.getBytes(), decodedBytes = new byte[hashBytes.length];
        byte[] keyBytes = key.getBytes();
        for (int i = 0; i < hashBytes.length; i++)
        {
            // The key repeats across the payload: payload byte i is paired with key byte i modulo
            // key length.
            decodedBytes[i] = (byte) (hashBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        // convert everything back to a string
        return new String(decodedBytes);
    }




    /**
     * Returns {leading number, floor(sqrt(leading number - 13 - 8 - 82 + 32))}, where the leading
     * number is the run of decimal digits at the start of str. With no leading digits, or more
     * than an int can hold, the parse throws and {0, 0} is returned.
     */
    public static int[] findNumberForDecode(String str)  {
        int decodestringLegth = str.length();

        String welename = "";
        String sign = "";
        int i = 0;
        // collect the leading digits
        while(i < decodestringLegth){
            try {
                // parseInt of one character throws for any non-digit, and that exception is how
                // the loop stops at the end of the digit run.
                int value = Integer.parseInt(String.valueOf(str.charAt(i)));

                sign = String.valueOf(value);

                i += 1;
                welename = welename + sign;

            } catch (Exception e) {
                break;
            }
        }

        int[] arr=new int[0];
        try {
            // Allocated before the parse, so a NumberFormatException still leaves a two-element
            // array of zeros.
            arr= new int[2];
            int n1 = Integer.valueOf(welename) - 13 - 8 - 82 + 32;

            // The cast floors the root; a negative argument gives NaN, which casts to 0.
            int n2 = (int) Math.sqrt(n1);


            arr[0]=Integer.valueOf(welename);
            arr[1]=n2;

        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }

        return arr;
    }




    public String decrypt(String toBeDecrypted){
        return decryptFromDotNET(toBeDecrypted);
    }


    /**
     * Decodes Base64 text (flag 0 is DEFAULT) and decrypts it with AES/CBC/PKCS5Padding, using the
     * same 16 bytes derived from the ANDROID_ID as both key and IV; the result is read as UTF-8.
     */
    public  String decryptFromDotNET(String toBeDecrypted) {
        String result = "";
        String cipherText = toBeDecrypted;
        try {
            byte[] desKey = local_deviceId.getBytes("UTF8");

            DESKeySpec keySpec = new DESKeySpec(desKey);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            skf.generateSecret(keySpec);
        }
        catch (Exception e){
            e.getCause();
        }
        try {
            byte[] encrypted = Base64.decode(cipherText, 0);
            byte[] desKey2 = new byte[16];
            byte[] deviceKeyBytes = local_deviceId.getBytes("UTF-8");
            // Copies at most 16 bytes: a longer ID is cut off and a shorter one leaves trailing
            // zero bytes, so the key is always 128 bits.
            System.arraycopy(deviceKeyBytes, 0, desKey2, 0, Math.min(deviceKeyBytes.length, 16));


            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec2 = new SecretKeySpec(desKey2, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(desKey2);
            cipher.init(Cipher.DECRYPT_MODE, keySpec2, ivSpec);

            byte[] plainTextBytes = cipher.doFinal(encrypted);
            result = new String(plainTextBytes, "UTF-8");
            return result;
        }
        catch (Exception e){
            e.printStackTrace();
            // The empty-string result makes callers fail at JSON parsing rather than here.
            return "";
        }
    }


}
