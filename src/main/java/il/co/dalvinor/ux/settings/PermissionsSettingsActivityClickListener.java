package il.co.dalvinor.ux.settings;

import android.content.DialogInterface;

/**
 * Button listener for a dialog owned by PermissionsSettingsActivity; the activity is kept but
 * unused.
 */
class PermissionsSettingsActivityClickListener implements DialogInterface.OnClickListener {

    final PermissionsSettingsActivity activity;

    PermissionsSettingsActivityClickListener(
            PermissionsSettingsActivity activity) {

        this.activity = activity;

    }// constructor

    // The click does nothing besides letting the dialog close
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}// class
