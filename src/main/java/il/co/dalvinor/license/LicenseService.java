/*
 * A started, unbound service whose only job is to turn the daily alarm into a CHECK_LICENSE
 * broadcast for BootReceiver.
 */
package il.co.dalvinor.license;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LicenseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        sendBroadcast(new Intent(BootReceiver.CHECK_LICENSE));
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
