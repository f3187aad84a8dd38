/*
 * Geocodes a free-text address by sending it in a GET query to the Google geocoding endpoint, then
 * passes the JSON text, or null, to the activity through Post_Run_Callback. doInBackground builds
 * the URL from its first argument and reads the whole body. Its finally block disconnects and
 * closes the reader on every path, and onPostExecute then invokes the callback.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Task_Get_Location_Coordinates extends AsyncTask<String, Void, String> {
    private String SERVER_URL;
    private Post_Run_Callback callback;
    private Activity activity;

    public interface Post_Run_Callback {
        void on_Get_Location_Coordinates_Finished(String result);
    }//Post_Run_Callback

    public Task_Get_Location_Coordinates(Activity activity) {
        this.activity = activity;
        // Because of this cast, an activity without Post_Run_Callback fails at construction.
        callback = (Post_Run_Callback)this.activity;
    }

    @Override
    protected String doInBackground(String... strings) {
        String Output_Result;

        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try{
            // The address is URL encoded as UTF-8 before it is inserted into the query.
            SERVER_URL = "https://maps.googleapis.com/maps/api/geocode/json?address="+ URLEncoder.encode(strings[0], "UTF-8") +"&key=YOUR_API_KEY";
            // SERVER_URL is rebuilt on every run from strings[0]; this task reads no base address
            // from preferences.
            URL url = new URL(SERVER_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            conn.setRequestProperty("Accept", "application/json");

            conn.connect();

            // getInputStream throws IOException for status codes of 400 and above, so those
            // responses end in the catch and return null.
            InputStream getStream = conn.getInputStream();

            final StringBuffer json = new StringBuffer();

            if(getStream != null) {

                reader = new BufferedReader(new InputStreamReader(getStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Unlike the other tasks, line breaks are kept by appending "\n" after each
                    // line.
                    json.append(line + "\n");
                }
                // An empty body returns null, the same as a failure, so the callback must handle
                // null.
                if(json.length() == 0){
                    return null;
                }else {
                    Output_Result = json.toString();
                    return Output_Result;
                }

            }else{
                return null;
            }
        }catch(IOException ex){
            return null;
        }finally{
            if(conn != null) {
                conn.disconnect();
            }
            // Close errors are swallowed, so they cannot replace the value already being returned.
            try{
                if(reader!= null) {
                    reader.close();
                }
            }catch (IOException e){

            }
        }

    }
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.on_Get_Location_Coordinates_Finished(result);

    }

}
