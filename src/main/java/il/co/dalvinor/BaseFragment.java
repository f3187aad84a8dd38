/*
 * Fragment counterpart of the base activity. onCreate caches the tablet and landscape flags plus
 * handles to the same named preference files the activities use, and adds layout_preferences.
 */
package il.co.dalvinor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public SharedPreferences mSettingsPreferences, mPermissionsPreferences, mTempPreferences, mCurrentDocumentPreferences, mLayoutPreferences;
    public boolean isTablet, isLandscape;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced. In onCreate the fragment
     * is already attached. The matching file names mean values written here are seen by activities
     * and the reverse.
     */
    void init() {
        isTablet = getResources().getBoolean(R.bool.is_tablet);
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mTempPreferences = getActivity().getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        mCurrentDocumentPreferences = getActivity().getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        mLayoutPreferences = getActivity().getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
    }
}
