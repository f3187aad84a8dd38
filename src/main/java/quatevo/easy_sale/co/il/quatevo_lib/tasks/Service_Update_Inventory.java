/*
 * IntentService that posts a token and a sync-from date as JSON to the "Inventory" endpoint under
 * a base URL held in the "Parameters" preferences. Callers go through
 * startActionGetInventoryUpdate, which packs its varargs into a string-array extra and starts the
 * service. onHandleIntent then runs on the service's worker thread, builds the body from that
 * array, sends it and reads the reply into a string. An IOException anywhere in the exchange ends
 * handling with no result reported.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Service_Update_Inventory extends IntentService {

    /**
     * Service_Update_Item_History uses the same action and extra strings; they do not clash
     * because each intent names its target class explicitly.
     */
    private static final String ACTION_UPDATE_INVENTORY_LIST = "quatevo.easy_sale.co.il.quatevo_lib.tasks.action.JSON";
    private static final String EXTRA_JSON_LIST = "quatevo.easy_sale.co.il.quatevo_lib.tasks.extra.JSON";
    private static Context con;

    public Service_Update_Inventory() {
        super("Service_Update_Inventory");
    }

    // API
    public static void startActionGetInventoryUpdate(Context context, String... param){
        con = context;
        Intent intent = new Intent(context, Service_Update_Inventory.class);
        intent.setAction(ACTION_UPDATE_INVENTORY_LIST);
        intent.putExtra(EXTRA_JSON_LIST, param);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences Parameters = getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        if (intent != null) {
            final String action = intent.getAction();
            // Intents carrying any other action are ignored.
            if (ACTION_UPDATE_INVENTORY_LIST.equals(action)) {
                String[] RequestParameters = intent.getStringArrayExtra(EXTRA_JSON_LIST);
                // 1st parameter - Token
                // 2nd parameter - SyncFromDate

                byte[] JSONByte;
                HttpURLConnection jsonConnection;
                URL url;
                try {
                    // The endpoint name is appended directly to the base URL, so a stored base
                    // must end with its own "/" separator.
                    url = new URL(Parameters.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/") + "Inventory");

                    jsonConnection = (HttpURLConnection) url.openConnection();
                    // Output must be enabled before getOutputStream is called, otherwise writing
                    // the body throws.
                    jsonConnection.setDoOutput(true);
                    jsonConnection.setRequestMethod("POST");
                    jsonConnection.setRequestProperty("Content-Type", "application/json");
                    jsonConnection.setRequestProperty("Accept", "application/json");
                    // 240000 ms is four minutes, applied separately to connecting and to each
                    // read.
                    jsonConnection.setConnectTimeout(240000);
                    jsonConnection.setReadTimeout(240000);

                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("Token", RequestParameters[0]);
                        jsonObj.put("Sync_From_Date", RequestParameters[1]);

                    } catch (JSONException ex) {
                    }

                    String jsonString = jsonObj.toString();

                    OutputStream stream = jsonConnection.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    JSONByte = jsonString.getBytes();
                    stream.write(JSONByte);
                    stream.flush();

                    // The status is not examined; for an error status getInputStream below throws
                    // IOException, which ends handling in the catch.
                    jsonConnection.getResponseCode();

                    BufferedReader in = new BufferedReader(new InputStreamReader(jsonConnection.getInputStream()));
                    String inputLine;
                    StringBuilder response = new StringBuilder();
                    // readLine strips line breaks, so a multi-line reply ends up joined into one
                    // line.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    jsonConnection.disconnect();
                } catch (IOException ex) {
                }
            }
        }
    }
}
