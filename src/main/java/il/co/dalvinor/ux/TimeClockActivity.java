/*
 * Records a salesperson's entrance and exit: it turns the device position into a street address,
 * and each press of the entrance or exit card opens a mail chooser with a prefilled report and
 * then stores a TimeClock row in the local database. The address, city and country fields are
 * filled by the geocoding callback started in onCreate and read later by reportPresence. The
 * history list is rebuilt from handler.getAllTimes(), reversed, at startup and after each
 * successful insert. The GoogleApiClient is connected in onStart and disconnected in onStop.
 */
package il.co.dalvinor.ux;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.TimeClock;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.TimeClockAdapter;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.objects.MyLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TimeClockActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Request code passed to requestPermissions in getCurrentLocation and matched again in
     * onRequestPermissionsResult.
     */
    private final int PERMISSION_ACCESS_FINE_LOCATION = 57;
    private TextView address_tv;
    /**
     * Written by the geocoding callback and read by reportPresence when building the mail body;
     * they keep their previous value, null at first, until a geocode returns at least one address.
     */
    private String address, country, city;
    private CardView entrance_cv_btn, exit_cv_btn;
    /**
     * Source of the history rows shown in the list and in the mail, and the target of
     * insertTimeClock.
     */
    private DB_QuateVo_Handler handler;
    private DB_Handler local_handler;
    /**
     * May be null when the local database has no active salesman, in which case reportPresence
     * leaves the agent name empty.
     */
    private BPCard active_sales_man;
    private RecyclerView recycler_time_clock_history;
    private SharedPreferences preferences;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Language and theme are applied before super.onCreate and before the layout is inflated,
        // so the views below are built with them.
        SharedPreferences sharedPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        Constants.setLanguage(sharedPreferences.getString("prefered_language", "en"), this);
        Constants.setUserTheme(this);
        super.onCreate(savedInstanceState);

        // Inflate layout
        View layout = Constants.setUiElements(this, getLayoutInflater().inflate(R.layout.time_clock_activity, null), 20);

        setContentView(layout);

        // Initialize Drawer
        Constants.initializeDrawer(this);

        // Must run before getCurrentLocation, the click listeners and the history load, because it
        // creates handler and finds every view they use.
        initializeViews();

        // Starts the location lookup, or asks for the fine location permission if either location
        // permission is missing.
        getCurrentLocation();

        // Built once here; onStart calls connect on it, and onStart always follows onCreate, so it
        // exists by then.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }

        entrance_cv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportPresence(true);
            }
        });

        exit_cv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportPresence(false);
            }
        });

        // A null result leaves the list with no adapter; otherwise the rows are shown in the
        // reverse of the order getAllTimes returns them.
        ArrayList<TimeClock> array_time_clock = handler.getAllTimes();
        if (array_time_clock != null) {
            Collections.reverse(array_time_clock);
            recycler_time_clock_history.setAdapter(new TimeClockAdapter(this, array_time_clock));
        }
    }

    /**
     * Resolves the current position through MyLocation and, in its callback, geocodes it into the
     * address fields and the on-screen label.
     */
    private void getCurrentLocation() {
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                Location mCurrentLocation = location;
                if (mCurrentLocation != null) {

                    // The default locale makes the geocoder return street, city and country names
                    // in the device language.
                    Geocoder geocoder = new Geocoder(TimeClockActivity.this, Locale.getDefault());

                    try {
                        // Asks for at most one address; the first entry is read only when the
                        // list is not empty, and only IOException is caught here.
                        List<Address> addresses = geocoder.getFromLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            address = addresses.get(0).getAddressLine(0);
                            city = addresses.get(0).getLocality();
                            country = addresses.get(0).getCountryName();

                            // setLocation posts the label change through runOnUiThread, so it
                            // works on whatever thread MyLocation calls back on.
                            setLocation(address, city, country);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        MyLocation myLocation = new MyLocation();

        // Both fine and coarse access must already be granted to start the lookup; otherwise only
        // fine access is requested, and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myLocation.getLocation(this, locationResult);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_ACCESS_FINE_LOCATION);
        }
    }


    private void initializeViews() {
        handler = new DB_QuateVo_Handler(this);
        local_handler = new DB_Handler(this);
        active_sales_man = local_handler.getActiveSalesMan();
        address_tv = findViewById(R.id.time_clock_activity_current_address_tv);
        entrance_cv_btn = findViewById(R.id.time_clock_activity_entrance_cv_btn);
        exit_cv_btn = findViewById(R.id.time_clock_activity_exit_cv_btn);
        recycler_time_clock_history = findViewById(R.id.recycler_time_clock_history);
        recycler_time_clock_history.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_time_clock_history.setLayoutManager(mLayoutManager);

        // Mode 0 is MODE_PRIVATE, so this is the same settings file read in onCreate;
        // reportPresence reads the stored agent name from it.
        preferences = getSharedPreferences("settings_preferences", 0);
    }


    @Override
    protected void onStart() {
        // Connect here and disconnect in onStop keep the client tied to the visible lifetime of
        // the activity.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * The three connection callbacks are required by the implemented interfaces; their bodies are
     * empty, so connection state changes nothing in this activity.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Formats the label as address, two spaces, city, comma, country and a full stop, and skips
     * the update if the label view was not found.
     */
    private void setLocation(final String address, final String city, final String country) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (address_tv != null)
                    address_tv.setText(address + ",  " + city + ", " + country + ".");
            }
        });
    }

    /**
     * Reads the fused provider's last known location and, when it is not null, geocodes it into
     * the same three fields and writes the label from the task listener.
     */
    @SuppressWarnings("MissingPermission")
    private void getLocation() {
        fusedLocationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                Location location = task.getResult();
                if (location != null) {

                    Geocoder geocoder = new Geocoder(TimeClockActivity.this, Locale.getDefault());

                    try {
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        address = addresses.get(0).getAddressLine(0);
                        city = addresses.get(0).getLocality();
                        country = addresses.get(0).getCountryName();
                        address_tv.setText(address + ",  " + city + ", " + country + ".");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Opens a mail chooser with the report for the given direction, then saves a matching row and
     * refreshes the list when the insert succeeds; the row is saved whether or not a mail app was
     * found.
     */
    public void reportPresence(boolean isEntrance) {
        // Stays empty when there is no active salesman; falls back to the default salesman string
        // only when a salesman exists but has no card name.
        String agent_name = "";
        if (active_sales_man != null) {
            agent_name = active_sales_man.getCardName();
            if (agent_name == null)
                agent_name = getString(R.string.Time_Clock_Activity_default_salesman_name);
        }

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the first month gives 0 and the text shows 1. Parts are
        // not zero padded: a time of 9:05:07 is written as 9:5:7.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);

        // The two branches differ only in the subject string; the address, date, time and GPS
        // lines use the same labels in both.
        if (isEntrance) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            // The recipient list holds a single empty string, so the address is left to the user
            // in the mail app.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            i.putExtra(Intent.EXTRA_SUBJECT, agent_name + "  " + getString(R.string.Time_Clock_Activity_entrance_massage_subject));
            // getHistory reads the stored rows before this report's row is inserted below, so the
            // mailed history does not include the current report.
            i.putExtra(Intent.EXTRA_TEXT,
                    agent_name + "\n" +
                    getString(R.string.Time_Clock_Activity_entrance_massage_subject) + "\n" +
                    getString(R.string.Time_Clock_Activity_entrance_massage_address) + address + ",  " + city + ", " + country + ".\n" +
                    getString(R.string.Time_Clock_Activity_entrance_massage_date) + day + "/" + month + "/" + year + "\n" +
                    getString(R.string.Time_Clock_Activity_entrance_massage_time) + hour + ":" + minutes + ":" + seconds + "\n" +
                            getString(R.string.Time_Clock_Activity_entrance_massage_gps_notification) + "\n\n" +
                            getHistory());

            // If no app can handle the chooser, the ActivityNotFoundException is caught and a
            // toast is shown instead.
            try {
                startActivity(Intent.createChooser(i, getString(R.string.Time_Clock_Activity_entrance_massage_subject)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(TimeClockActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            i.putExtra(Intent.EXTRA_SUBJECT, agent_name + "  " + getString(R.string.Time_Clock_Activity_exit_massage_subject));
            i.putExtra(Intent.EXTRA_TEXT,
                    agent_name + "\n" +
                    getString(R.string.Time_Clock_Activity_exit_massage_subject) + "\n" +
                    getString(R.string.Time_Clock_Activity_entrance_massage_address) + address + ",  " + city + ", " + country + ".\n" +
                    getString(R.string.Time_Clock_Activity_entrance_massage_date) + day + "/" + month + "/" + year + "\n" +
                    getString(R.string.Time_Clock_Activity_entrance_massage_time) + hour + ":" + minutes + ":" + seconds + "\n" +
                            getString(R.string.Time_Clock_Activity_entrance_massage_gps_notification) + "\n\n" +
                            getHistory());
            try {
                startActivity(Intent.createChooser(i, getString(R.string.Time_Clock_Activity_exit_massage_subject)));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(TimeClockActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }

        // The stored status is one of two fixed strings chosen by isEntrance.
        String status = "כניסה";
        if (!isEntrance)
            status = "יציאה";
        // The stored name comes from the preference, with a fixed fallback, and not from
        // active_sales_man, so it can differ from the name in the mail.
        String user_name = preferences.getString("agent_name", "ללא סוכן");
        // Save TimeClock information on the device DB
        TimeClock time_clock = new TimeClock(user_name, hour + ":" + minutes, day + "/" + month + "/" + year, status);
        if (handler.insertTimeClock(time_clock)) {

            // Update time clock array list
            refreshAdapter();
        }
    }


    /**
     * Builds a header line followed by one line per stored row, each giving agent, date, time and
     * status, in the reverse of getAllTimes order; a null result yields the header alone.
     */
    private String getHistory() {
        ArrayList<TimeClock> timeClocks = handler.getAllTimes();

        String result = "הסטוריה:\n";

        if (timeClocks != null) {

            Collections.reverse(timeClocks);

            for (int i = 0; i < timeClocks.size(); i++) {
                String temp = "סוכן: " +
                        timeClocks.get(i).getAgentName() + ", " +
                        "תאריך: " +
                        timeClocks.get(i).getDate() + ", " +
                        "שעה: " +
                        timeClocks.get(i).getTime() + ", " +
                        "סטטוס: " +
                        timeClocks.get(i).getStatus() + "." + "\n";

                result = result + temp;
            }
        }

        return result;
    }

    /**
     * Replaces the adapter with a new one over a fresh query; a null result keeps the current
     * adapter and rows on screen.
     */
    private void refreshAdapter() {
        ArrayList<TimeClock> array_time_clock = handler.getAllTimes();
        if (array_time_clock != null) {
            Collections.reverse(array_time_clock);
            recycler_time_clock_history.setAdapter(new TimeClockAdapter(this, array_time_clock));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On grant a new instance of this activity is started, whose onCreate reruns
            // getCurrentLocation with the permission in place; this instance is not finished and
            // stays on the back stack.
            case PERMISSION_ACCESS_FINE_LOCATION: {
                // Only the first result is checked, which matches the single permission that
                // getCurrentLocation requests.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, TimeClockActivity.class));
                } else {
                    Toast.makeText(this, "Permission Location Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
