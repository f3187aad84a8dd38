/*
 * Passes an error message carried by a broadcast to the receiving context. The context must
 * implement OnPostReceiveBroadcast, since onReceive casts it to that interface.
 */
package il.co.dalvinor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EmailBroadcastReceiver extends BroadcastReceiver
{
    public interface OnPostReceiveBroadcast {

        void OnEmailBroadcastReceiver_onReceive(String error);
    }

    private OnPostReceiveBroadcast callback;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        callback = (OnPostReceiveBroadcast) context;

        // This is null when the broadcast has no such extra, and it is passed on unchanged.
        String error = intent.getStringExtra("error_message");
        callback.OnEmailBroadcastReceiver_onReceive(error);

    }
}
