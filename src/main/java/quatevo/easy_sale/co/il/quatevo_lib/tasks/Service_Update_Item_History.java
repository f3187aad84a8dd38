/*
 * IntentService that saves item history JSON through DB_QuateVo_Handler.
 * startAction_Update_Item_History writes the JSON under "json_for_item_history" in the
 * "Temp_values" preferences and then starts the service, and onHandleIntent reads that value back
 * on the worker thread and passes it to insertItemHistoryList. The key is a single slot, so if a
 * second call comes before the first intent is handled, the JSON is overwritten and both runs read
 * the later value.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;

public class Service_Update_Item_History extends IntentService {

    private static final String ACTION_UPDATE_ServerImageList = "quatevo.easy_sale.co.il.quatevo_lib.tasks.action.JSON";
    private static final String EXTRA_JSON_LIST = "quatevo.easy_sale.co.il.quatevo_lib.tasks.extra.JSON";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Service_Update_Item_History() {
        super("Service_Update_Item_History");
    }

    public static void startAction_Update_Item_History(Context context, String param){
        Intent intent = new Intent(context, Service_Update_Item_History.class);
        intent.setAction(ACTION_UPDATE_ServerImageList);
        // the JSON is handed over through preferences rather than the intent extras
        SharedPreferences prefs = context.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit finishes the write before the service is started, so the handler reads this
        // value.
        editor.putString("json_for_item_history", param).commit();
        try {
            // A failure to start the service is only printed; the JSON stays stored under the key.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPDATE_ServerImageList.equals(action)) {
                String JSON_String = "";
                prefs = getSharedPreferences("Temp_values" , Context.MODE_PRIVATE);
                // If nothing was stored, the empty default string is what goes to
                // insertItemHistoryList.
                JSON_String = prefs.getString("json_for_item_history", "");

                DB_QuateVo_Handler dbHandler = new DB_QuateVo_Handler(getApplicationContext());
                dbHandler.insertItemHistoryList(JSON_String);
            }
        }
    }
}
