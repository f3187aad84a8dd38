/*
 * Fetches the server date with a plain GET to getServerDate under a fixed base URL and passes the
 * raw response text, or null, to the launching activity. The reply is read line by line with a
 * newline appended to each, so the delivered string ends in "\n". Null means either an IO failure
 * or an empty body. The connection and the reader are closed in finally in both cases.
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

public class Task_Get_Server_Date  extends AsyncTask<String, Void, String> {

    /**
     * The activity given to the constructor must implement this, because it is cast to it.
     */
    public interface Post_Run_Callback
    {
        void on_Get_Server_Date_Finished(String result);
    }

    private Post_Run_Callback callback;
    private Activity activity;
    private String SERVER_URL;


    public Task_Get_Server_Date(Activity activity)
    {
        this.activity=activity;
        callback=(Post_Run_Callback) activity;
        // The base URL is fixed here rather than read from saved preferences, unlike the other
        // request tasks.
        SERVER_URL  = "http://server.example:8080/Easy_sale/";

    }


    @Override
    protected String doInBackground(String... strings) {



                BufferedReader reader=null;
                HttpURLConnection urlConnection = null;

                // Request the server date
                try
                {

                    // Defined URL  where to send the request
                    URL url = new URL(SERVER_URL + "getServerDate");

                    // Send GET request

                    urlConnection =  (HttpURLConnection) url.openConnection();

                    urlConnection.setRequestMethod("GET");
                    // Two-second connect and read limits make this call fail fast, compared with
                    // the 240000 ms limits on the API posts.
                    urlConnection.setConnectTimeout(2000);
                    urlConnection.setReadTimeout(2000);
                    urlConnection.setRequestProperty("Accept","text/html");
                    urlConnection.connect();

                    //Get Data from Server
                    InputStream inputStream = urlConnection.getInputStream();
                    StringBuffer buffer = new StringBuffer();
                    if (inputStream == null)
                    {
                        return null;
                    }

                    reader = new BufferedReader(new InputStreamReader(inputStream));


                    String line;
                    while ((line = reader.readLine()) != null)
                    {

                        // Each line keeps a trailing newline, so a one-line reply "abc" becomes
                        // "abc\n".
                        buffer.append(line + "\n");
                    }

                    // An empty body yields null, the same as an IOException, so the callback
                    // cannot tell the two apart.
                    if (buffer.length() == 0)
                    {
                        return null;
                    }
                    String preFromServerString=buffer.toString();
                    return preFromServerString;
                }

                catch (IOException e)
                {

                    return null;
                }
                finally
                {
                    // finally also runs after the returns above, so the connection is released on
                    // success, on an empty body and after an IOException.
                    if (urlConnection != null)
                    {
                        urlConnection.disconnect();

                    }
                    if (reader != null)
                    {
                        try
                        {
                            // A close failure is ignored because the result has already been
                            // decided.
                            reader.close();
                        }
                        catch (IOException e)
                        {
                        }
                    }
                }
           }


    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        // Receives null on failure; otherwise the text with its trailing newline.
        callback.on_Get_Server_Date_Finished(s);
    }

}
