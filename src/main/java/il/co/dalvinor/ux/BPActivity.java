/*
 * Hosts the business-partner list screen. It applies language and theme, builds the layout, and
 * puts one BPartnersFragment in the frame under the tag "bpFragment", which every later lookup
 * uses. Menu items open the add dialog (if a stored permission flag allows it), open a sort
 * dialog, or switch the fragment's view mode. Add and update results come back through the task
 * callbacks this activity implements. A successful server reply is written to the local database
 * through the shared DB_QuateVo_Handler before the list or screen is refreshed. Search intents
 * that reach onNewIntent are passed on to the fragment.
 */
package il.co.dalvinor.ux;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Add_Card;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_BP_Cumulative_Balance;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Update_Card;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.sales.BPartnersFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class BPActivity extends BaseActivity implements Task_Add_Card.Post_Run_Callback,
        Task_Get_BP_Cumulative_Balance.Post_Run_Callback, Task_Update_Card.Post_Run_Callback{

    /**
     * Anchor view for the permission snackbar; it is the frame that holds the fragment.
     */
    private FrameLayout frameLayout;
    /**
     * Holds the most recently opened add dialog, so on_Add_Card_Finished can dismiss it after a
     * successful insert; it stays null until a dialog is first opened.
     */
    private AddNewBP_Dialog addNewBPDialog;
    private LinearLayout sort_by_name, sort_by_code, sort_by_city;
    /**
     * Local database access shared by both task callbacks to store cards the server accepted.
     */
    private DB_QuateVo_Handler handler;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and theme are set before super.onCreate and before the layout is inflated, so
        // whatever they configure is in place when the views are built.
        Constants.setLanguage(getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).
                getString("prefered_language", "en"),
                this);
        Constants.setUserTheme(this);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = this.getLayoutInflater();
        setContentView(Constants.setUiElements(this, inflater.inflate(R.layout.bp_activity_layout, null), 2));
        Constants.initializeDrawer(this);

        frameLayout = findViewById(R.id.frame_layout_bp_activity);
        handler = new DB_QuateVo_Handler(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // After a configuration change the fragment manager restores the existing fragment under
        // its tag, so a second copy is added only when none is found.
        BPartnersFragment fragment = (BPartnersFragment) fragmentManager.findFragmentByTag("bpFragment");
        if (fragment == null){
            BPartnersFragment bpFragment = new BPartnersFragment();
            fragmentTransaction.add(R.id.frame_layout_bp_activity, bpFragment, "bpFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The transaction goes on the back stack under the same name as the tag.
            fragmentTransaction.addToBackStack("bpFragment");
            fragmentTransaction.commit();
        }
        Constants.dismissProgressBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.bp_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
        case R.id.button_add_business_partners:
            // If the preference was never written the default is true, so adding is allowed unless
            // the flag was explicitly turned off.
            if (getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).
                    getBoolean("enable_bp_add", true)) {
                //Open Add New BP - Dialog;
                addNewBPDialog = new AddNewBP_Dialog(this, null, false);
                addNewBPDialog.show();
            } else{
                // The snackbar stays until the user acts; the empty OK listener still gives it a
                // button, and tapping a Snackbar action dismisses it.
                snackbar = Snackbar.make(frameLayout,
                    getString(R.string.permissions_settings_activity_no_pemission_msg), Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) { }
                    });
                /* Change the color of the snackbar text. */
                View snackbarView = snackbar.getView();
                TextView snackbarText = snackbarView.findViewById(R.id.snackbar_text);
                snackbarText.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
            }
            break;

        case R.id.button_sort_business_partners:
            /* Launch Sorting Dialog. */
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_bp_sort);
            // These three rows are looked up in the dialog's own layout after setContentView, not
            // in the activity, so the dialog must have its content first.
            sort_by_name = dialog.findViewById(R.id.sort_by_name);
            sort_by_code = dialog.findViewById(R.id.sort_by_code);
            sort_by_city = dialog.findViewById(R.id.sort_by_city);

            sort_by_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row passes its own index to sort_by: name 0, code 1, city 2; the dialog
                    // closes whether or not the fragment was found.
                    BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
                    if (fragment != null)
                        fragment.sort_by(0);
                    dialog.dismiss();
                }
            });

            sort_by_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
                    if (fragment != null)
                        fragment.sort_by(1);
                    dialog.dismiss();
                }
            });

            sort_by_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
                    if (fragment != null)
                        fragment.sort_by(2);
                    dialog.dismiss();
                }
            });
            dialog.show();
            break;

        case R.id.button_view_mode_business_partners:
            /* Toggle view mode in Current Fragment. */
            BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
            /* Check nullability. */
            if (fragment != null)
                fragment.setViewMode();
            break;
        }
        // Handled items also fall through to the superclass, so the base activity still sees every
        // selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void on_Add_Card_Finished(String response, BPCard card) {
        // Any reply other than the literal "Fail" or an empty string is parsed as JSON; those two
        // values go straight to the generic failure dialog.
        if ( ! (response.equals("Fail") || response.isEmpty())){
            try {
                JSONObject joResponse          = new JSONObject(response);
                int errorCode                  = joResponse.getInt("error_code");

                // Only codes 0 and 500 have a branch here.
                switch(errorCode) {
                case 0:
                    // For example {"error_code":0,"data":{"customer_id":"C100"}} sets the card
                    // code to "C100", stores the card, and makes the fragment animate "C100".
                    JSONObject dataElement = joResponse.getJSONObject("data");
                    card.setCardCode(dataElement.getString("customer_id"));
                    // The dialog is dismissed and the list refreshed only when the local insert
                    // succeeds; otherwise the user sees the generic failure dialog and the add
                    // dialog stays open.
                    if (handler.insertSingleBPRow(card)){
                        if (addNewBPDialog != null)
                            addNewBPDialog.dismiss();
                        /* Refresh BP List ListView. */
                        BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
                        if (fragment != null) {
                            fragment.refreshBPAdapter();
                            fragment.animateCard(joResponse.getJSONObject("data").getString("customer_id"));
                        }
                        Toast.makeText(this, getString(R.string.bp_activity_toast_add_new_bp_success), Toast.LENGTH_SHORT).show();
                    }else
                        show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                                getString(R.string.bp_activity_add_new_dialog_title),
                                getString(R.string.bp_activity_add_new_dialog_message));
                    break;

                case 500:
                    // A 500 reply shows the server's client_message with no title.
                    show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                            null,
                            joResponse.getString("client_message"));
                    break;
                }
            } catch (JSONException e) {
                // A missing key, such as no "data" object, lands here and shows the same generic
                // failure dialog as a "Fail" reply.
                e.printStackTrace();
                show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                        getString(R.string.bp_activity_add_new_dialog_title),
                        getString(R.string.bp_activity_add_new_dialog_message));
            }
        }else
            show_alert_dialog(R.drawable.ic_info_outline_black_24dp,
                    getString(R.string.bp_activity_add_new_dialog_title),
                    getString(R.string.bp_activity_add_new_dialog_message));
    }

    /**
     * Builds a one-button alert with a custom window animation; the OK button has no listener, so
     * it only closes the alert. Any exception is printed and dropped, so a failure to show the
     * alert never reaches the calling callback.
     */
    private void show_alert_dialog(int res_id, String title, String message){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(res_id)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null);
            AlertDialog dialog = builder.create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.Custom_Dialog_Animation;
            dialog.show();
        }catch (Exception e){ e.printStackTrace(); }
    }

    @Override
    public void on_Get_BP_Cumulative_Balance_Finished(String response, String code, boolean status) {}

    @Override
    public void on_Update_Card_Finished(String response, BPCard card) {
        // Unlike the add callback, only "Fail" is caught here; other text, including an empty
        // string, goes to the JSON parser and ends in the JSONException branch.
        if (response.equals("Fail")){
            Toast.makeText(this, getResources().getString(R.string.bp_activity_toast_update_bp_fail), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject jObject = new JSONObject(response);
            if (jObject.getInt("error_code") == 0){
                // The card is matched by its code in the local database; on success a new instance
                // of this activity is started to redisplay the data.
                if ( handler.updateBPCardByCode(card)){
                    Toast.makeText(this, getResources().getString(R.string.bp_activity_toast_update_bp_success), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, getClass()));
                }else
                    Toast.makeText(this, getResources().getString(R.string.bp_activity_toast_update_bp_fail), Toast.LENGTH_LONG).show();
            }else{
                // A nonzero error_code shows the server's client_message in a plain alert.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(jObject.getString("client_message"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, getResources().getString(R.string.bp_activity_toast_update_bp_fail), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Search queries are sent to the fragment; any other intent finishes this instance and
        // starts a fresh BPActivity.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())){
            String query = intent.getStringExtra(SearchManager.QUERY);
            BPartnersFragment fragment = (BPartnersFragment) getSupportFragmentManager().findFragmentByTag("bpFragment");
            if (fragment != null)
                fragment.doSearch(query, true);
        }else{
            finish();
            startActivity(new Intent(this, BPActivity.class));
        }
    }

    /**
     * Public entry for opening the add dialog with an existing card and the flag set to true,
     * unlike the menu path, which passes null and false. It reuses the same field so the add
     * callback can dismiss it.
     */
    public void openAddBPDialog(BPCard card){
        /* Open Add New BP - Dialog. */
        addNewBPDialog = new AddNewBP_Dialog(this, card, true);
        addNewBPDialog.show();
    }
}
