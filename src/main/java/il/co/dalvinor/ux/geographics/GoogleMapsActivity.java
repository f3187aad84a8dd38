package il.co.dalvinor.ux.geographics;

import android.app.ProgressDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCardList;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.db.DB_Handler;
import il.co.dalvinor.objects.SapMapMarker;
import il.co.dalvinor.ux.sales.BPDetails_Dialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Customers on a map. On the first visit, while no address is stored, or on refresh, the customers'
 * addresses are geocoded and stored in the location table; the stored addresses become markers,
 * and tapping a marker opens the customer's card.
 */
public class GoogleMapsActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private static final int MENU_REFRESH = 1;

    private DB_Handler local_handler;
    private GoogleMap mMap;
    private final List<MarkerOptions> markerOptions = new ArrayList<>();
    private final List<String> markerCardCodes = new ArrayList<>();
    private final ArrayList<SapMapMarker> sapMapMarkers = new ArrayList<>();
    private TextView countTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_maps);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        local_handler = new DB_Handler(this);
        countTv = findViewById(R.id.google_maps_count_tv);

        // The map itself only draws where Google Play services are installed.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_maps_container);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                getSupportFragmentManager().beginTransaction().replace(R.id.google_maps_container, mapFragment).commit();
            }
            mapFragment.getMapAsync(this);
        } else {
            findViewById(R.id.google_maps_unavailable_tv).setVisibility(View.VISIBLE);
        }

        if (mSettingsPreferences.getBoolean(Constants.SAP_MAP_FIRST_TIME_SYNC, true) || local_handler.getAllLocationAddresses().isEmpty())
            syncLocations();
        else
            loadMarkers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_REFRESH, 0, R.string.google_maps_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REFRESH) {
            syncLocations();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Geocodes the address of every customer of this agent and replaces the location table. */
    private void syncLocations() {
        if (!Geocoder.isPresent()) {
            Toast.makeText(this, R.string.google_maps_no_geocoder, Toast.LENGTH_LONG).show();
            loadMarkers();
            return;
        }
        String agentId = mSettingsPreferences.getString("agent_id", "WithoutAgent");
        BPCardList cardList = new DB_QuateVo_Handler(this).getAllCards(0, agentId);
        ArrayList<BPCard> cards = cardList == null ? null : cardList.getBp_list();
        new GeocodeTask(this).execute(cards == null ? new ArrayList<>() : cards);
    }

    private static class GeocodeTask extends AsyncTask<ArrayList<BPCard>, Integer, ArrayList<LocationAddress>> {

        private final WeakReference<GoogleMapsActivity> mActivity;
        private final Geocoder geocoder;
        private final ProgressDialog progressDialog;

        GeocodeTask(GoogleMapsActivity activity) {
            mActivity = new WeakReference<>(activity);
            geocoder = new Geocoder(activity, Locale.getDefault());
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(activity.getString(R.string.google_maps_locating));
            progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @SafeVarargs
        @Override
        protected final ArrayList<LocationAddress> doInBackground(ArrayList<BPCard>... params) {
            ArrayList<LocationAddress> result = new ArrayList<>();
            ArrayList<BPCard> cards = params[0];
            for (int i = 0; i < cards.size(); i++) {
                BPCard card = cards.get(i);
                publishProgress(i + 1, cards.size());
                String address = card.getAddress() == null ? "" : card.getAddress().trim();
                String city = card.getCity() == null ? "" : card.getCity().trim();
                String full = city.isEmpty() ? address : (address.isEmpty() ? city : address + ", " + city);
                if (full.isEmpty()) continue;
                try {
                    List<Address> found = geocoder.getFromLocationName(full, 1);
                    if (found != null && !found.isEmpty() && found.get(0).hasLatitude() && found.get(0).hasLongitude())
                        result.add(new LocationAddress(card.getCardCode(), card.getCardName(), full,
                                new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude())));
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setMax(values[1]);
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<LocationAddress> locationAddresses) {
            GoogleMapsActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                progressDialog.dismiss();
                return;
            }
            activity.local_handler.insertLocationAddresses(locationAddresses, progressDialog);
            if (progressDialog.isShowing()) progressDialog.dismiss();
            activity.loadMarkers();
        }
    }

    /** Builds a marker for every stored address and puts them on the map once it is ready. */
    private void loadMarkers() {
        markerOptions.clear();
        markerCardCodes.clear();
        for (LocationAddress la : local_handler.getAllLocationAddresses()) {
            markerOptions.add(new MarkerOptions().position(la.getLatLng()).title(la.getCustomerName()).snippet(la.getAddress()));
            markerCardCodes.add(la.getId());
        }
        countTv.setText(getString(R.string.google_maps_customers_count, markerOptions.size()));
        showMarkers();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMarkerClickListener(this);
        showMarkers();
    }

    private void showMarkers() {
        if (mMap == null) return;
        mMap.clear();
        sapMapMarkers.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (int i = 0; i < markerOptions.size(); i++) {
            Marker marker = mMap.addMarker(markerOptions.get(i));
            sapMapMarkers.add(new SapMapMarker(marker, markerCardCodes.get(i), marker.getId()));
            bounds.include(markerOptions.get(i).getPosition());
        }
        if (!markerOptions.isEmpty())
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels / 2, 100));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (SapMapMarker sapMapMarker : sapMapMarkers) {
            if (sapMapMarker.getId().equals(marker.getId())) {
                BPCard card = new DB_QuateVo_Handler(this).getBPCard(sapMapMarker.getCardCode());
                if (card != null && card.getCardCode() != null)
                    new BPDetails_Dialog(this, card).show();
                return true;
            }
        }
        return false;
    }
}
