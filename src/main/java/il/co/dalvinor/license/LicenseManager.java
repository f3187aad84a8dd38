/*
 * Schedules a daily alarm that starts LicenseService, and fetches and stores a license when asked.
 * Control runs from registerToAlarm through the alarm to LicenseService, then the CHECK_LICENSE
 * broadcast, then checkLicense. checkLicense runs Task_Get_License, which posts the device ID in
 * the background. Its onPostExecute, on the main thread, hands the reply to validateLicense.
 * validateLicense decodes the reply, parses it as JSON and writes the credentials, token and
 * device id into the settings preferences. The outcome of that parse is recorded as 0 or 1 under
 * "l_c" in the default preferences.
 */
package il.co.dalvinor.license;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;

import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.Esnecil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class LicenseManager {

    private Context mContext;
    private Calendar mCalendar;
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;
    private SharedPreferences mSettingsPreferences;
    /**
     * One editor is shared by every validateLicense call on this instance; staged values reach
     * storage only when it is committed.
     */
    SharedPreferences.Editor mSettingsPreferencesEditor;
    private SharedPreferences mPreferences;

    public LicenseManager(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The editor comes from a second lookup of the same "settings_preferences" name, so its
        // writes land in the file read through mSettingsPreferences.
        mSettingsPreferencesEditor = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit();
    }

    //This register in the OS to execute on particularly time everyday..
    public void registerToAlarm(int hour, int minute) {
        // Sets today's date to the given hour and minute with seconds at 0, then moves it to
        // tomorrow if that moment has passed. For example, a call at 14:30 with hour 9 gives 09:00
        // tomorrow, while hour 20 gives 20:00 today.
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mCalendar.getTimeInMillis());
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.set(Calendar.SECOND, 0);

        Calendar now = Calendar.getInstance();
        if (now.after(mCalendar))
            mCalendar.add(Calendar.DATE, 1);

        Intent licenseService_intent = new Intent(mContext, LicenseService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time, so
        // re-registering after a reboot replaces the earlier alarm instead of adding a second one.
        mPendingIntent = PendingIntent.getService(mContext, 0, licenseService_intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift delivery to batch alarms, so the check fires
        // roughly daily near the chosen time; RTC_WAKEUP wakes the device for it.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, mPendingIntent);

    }

    /**
     *  If the device is online and the app is not in demo mode, fetches the license from the server in the background.
     */
    public void checkLicense() {
        if (!Constants.isDeviceOnline(mContext))
            return;

        // demo_version defaults to true, so the server is contacted only after something has
        // stored false. validateLicense stores false on success, which keeps later daily checks
        // running.
        if (!mSettingsPreferences.getBoolean("demo_version", true)) {
            // This ANDROID_ID becomes the DeviceId field of the request body.
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            new Task_Get_License().execute(deviceId);
        }
    }

    /**
     * A null reply leaves preferences untouched. Each getString throws if its key is missing and
     * jumps to the catch before commit, so that call writes none of the staged settings.
     */
    private void validateLicense(String encryptedLicense) {
        if (encryptedLicense != null) {
            // We got the license key from the server - activate the app
            String s = Esnecil.decode(encryptedLicense);
            try {
                JSONObject jasonObject = new JSONObject(s);

                String companyUser = jasonObject.getString("r_user");
                mSettingsPreferencesEditor.putString("companyUser", companyUser);

                String companyPass = jasonObject.getString("r_password");
                mSettingsPreferencesEditor.putString("companyPass", companyPass);

                String companyNumber = jasonObject.getString("company_id");
                mSettingsPreferencesEditor.putString("companyNumber", companyNumber);

                String token = jasonObject.getString("token");
                mSettingsPreferencesEditor.putString(Const_Lib.API_TOKEN, token);

                String deviceId = jasonObject.getString("device_id");
                mSettingsPreferencesEditor.putString("local_deviceId", deviceId);

                // Required fields; a missing one makes the license invalid
                jasonObject.getString("end_date");

                // Neither date is stored.
                jasonObject.getString("start_date");

                mSettingsPreferencesEditor.putString("encrypted_license", encryptedLicense);
                mSettingsPreferencesEditor.putBoolean("demo_version", false);

                // commit writes synchronously, here on the main thread, since this is reached from
                // onPostExecute.
                mSettingsPreferencesEditor.commit();

                // "l_c" becomes 0 only after every required key was read.
                mPreferences.edit().putInt("l_c", 0).commit();

            } catch (JSONException e) {
                // Set to 1 when the decoded text is not JSON or lacks a required key.
                mPreferences.edit().putInt("l_c", 1).commit();
            }
        }
    }

    // Connect to server and get Companys information
    private class Task_Get_License extends AsyncTask<String, Void, String> {

        private String SERVER_URL = "http://license-server.example:8080/Easy_sale/";

        public Task_Get_License() {

        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection;
            try {
                // The request goes to the base address with "strl" appended.
                url = new URL(SERVER_URL + "strl");
                urlConnection = (HttpURLConnection) url.openConnection();
                // With output enabled and POST, the body sent is a JSON object holding only
                // DeviceId.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("DeviceId", params[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String postBody = jsonObject.toString();
                OutputStream os = urlConnection.getOutputStream();
                os.write(postBody.getBytes());
                os.flush();

                // A non-200 status, and any exception below, return the "Fail" sentinel, which
                // onPostExecute treats as nothing to do.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    return "Fail";
                }
                InputStream in = urlConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(in);
                // The buffer starts at 50 bytes and grows as chunks of up to 512 bytes are
                // appended, until read returns -1 at end of stream.
                ByteArrayBuffer baf = new ByteArrayBuffer(50);

                int read = 0;
                int bufSize = 512;
                byte[] buffer = new byte[bufSize];
                while (true) {
                    read = bis.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    baf.append(buffer, 0, read);
                }
                // The bytes are turned into text using the platform default charset.
                String result = new String(baf.toByteArray());
                urlConnection.disconnect();
                return result;

            } catch (Exception e) {
                return "Fail";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread; every reply other than the sentinel goes on to
            // validateLicense.
            if (result.equals("Fail"))
                return;
            validateLicense(result);
        }
    }
}
