/*
 * Base for the app's activities. onCreate applies the stored user theme, the slide-in transition,
 * a fixed window background and a status bar color picked from the preferred theme number, then
 * caches device flags and four SharedPreferences handles that subclasses read. Back navigation
 * closes the global drawer when it is open, and otherwise returns to the dashboard. A finishing
 * activity plays the reverse slide.
 */
package il.co.dalvinor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import il.co.dalvinor.db.Constants;
import il.co.dalvinor.ux.dashboard.DashboardActivity;

@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity {

    public SharedPreferences mSettingsPreferences, mPermissionsPreferences, mTempPreferences, mCurrentDocumentPreferences;
    public boolean isTablet, isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is in place before the base class sets up the
        // window and views.
        Constants.setUserTheme(this);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter_slide_in_animation, R.anim.activity_exit_slide_out_animation);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffeeeeee));
        // Calls this class's no-argument getColor, not Context.getColor(int), so the status bar
        // follows the saved theme number.
        getWindow().setStatusBarColor(getColor());
        init();

    }


    /**
     * Orientation is sampled once here, so it describes the configuration the activity was created
     * in.
     */
    void init() {
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mSettingsPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mTempPreferences = getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        mCurrentDocumentPreferences = getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
    }

    /**
     * Reads prefered_theme_number, defaulting to 1. The default label shares the case-1 branch, so
     * any unknown number, such as 7, gets the same color as theme 1.
     */
    public int getColor() {
        int themeNumber = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getInt("prefered_theme_number", 1);
        switch (themeNumber) {
            default:
            case 1:
                return 0xff63676a;
            case 2:
                return 0xff2196f3;
            case 3:
                return 0xff607d8b;
            case 4:
                return 0xffe91e63;
        }
    }


    @Override
    public void onBackPressed() {
        // Screens without drawer_layout_global keep the normal back behaviour.
        if (findViewById(R.id.drawer_layout_global) == null)
            super.onBackPressed();
        else {
            if (((DrawerLayout) findViewById(R.id.drawer_layout_global)).isDrawerOpen(GravityCompat.START))
                ((DrawerLayout) findViewById(R.id.drawer_layout_global)).closeDrawer(GravityCompat.START);
            else {
                // With a closed drawer, back does not pop to the previous activity. It opens the
                // dashboard and finishes this one.
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked so the exit slide plays only when the activity is leaving, not when another
        // screen merely covers it.
        if (isFinishing())
            overridePendingTransition(R.anim.activity_enter_slide_out_animation, R.anim.activity_exit_slide_in_animation);

    }
}
