/*
 * Handles boot, package replacement and its own CHECK_LICENSE action. The first two schedule a
 * daily license check at a random hour; the last runs the check right away through LicenseManager.
 */
package il.co.dalvinor.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Random;

public class BootReceiver extends BroadcastReceiver {

    public static final String CHECK_LICENSE = "CHECK_LICENSE";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null)
            return;

        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_PACKAGE_REPLACED:
                //Random again the hour every reboot.
                Random random = new Random();
                // nextInt(23) yields 0 through 22, so the check is scheduled for minute 0 of one
                // of those hours.
                int hour = random.nextInt(23);
                new LicenseManager(context).registerToAlarm(hour, 0);
                break;
            case CHECK_LICENSE:
                new LicenseManager(context).checkLicense();
                break;
        }

    }

}
