/*
 * Fetches an item's details from the server, downloads the picture they link to into the images
 * directory, and stores the resulting local path on the given Item, or the default image path on
 * any failure. All network and file work runs in doInBackground, which calls getItemDetails,
 * parses the reply with Gson, then calls downloadImage. onPostExecute only tells the listener that
 * the Item has been updated. The constructor reads the URL and token straight from two
 * SharedPreferences files, with a built-in default base URL. The item id is passed as the first
 * argument to execute.
 */
package quatevo.easy_sale.co.il.quatevo_lib.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;
import quatevo.easy_sale.co.il.quatevo_lib.objects.ItemDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetItemDetails extends AsyncTask<String, Void, String> {

    private WeakReference<Context> mWeakReference;
    private Callback               mListener;
    /**
     * Changed from the background thread in doInBackground; the caller reads the new image link
     * after the callback.
     */
    private Item                   mItem;

    private String SERVER_URL;
    private String TOKEN;

    /**
     * Size in bytes of the copy buffer used when saving the image.
     */
    private static final int READ_BUFFER_SIZE = 1026;

    public TaskGetItemDetails(Context context, Item item, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        mItem = item;

        SharedPreferences sharedPreferences = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences1 = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The default base URL is used when the preference is absent; it ends in a slash so
        // endpoint names can be appended to it.
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", "https://api.rivhit.co.il/online/RivhitOnlineAPI.svc/");
        TOKEN = sharedPreferences1.getString(Const_Lib.API_TOKEN, Const_Lib.TOKEN);
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = getItemDetails(strings[0]);
        ItemDetails itemDetails;
        try {
            // The reply may be an exception message rather than JSON; a parse failure gives null,
            // as does an empty reply, and downloadImage then returns null.
            itemDetails = new Gson().fromJson(result, ItemDetails.class);
        } catch (JsonParseException e) {
            itemDetails = null;
        }
        String resultImage = downloadImage(itemDetails, strings[0]);
        // Every failure falls back to the default image path, so the item's link is set on every
        // path through here.
        if (resultImage == null) resultImage = Const_Lib.PATH_IMAGE_DEFAULT;
        mItem.setItemImageLink(resultImage);
        // onPostExecute does not use this returned path.
        return mItem.getItemImageLink();
    }

    @Override
    protected void onPostExecute(String s) {

        Context context = mWeakReference.get();
        // If the context is gone the listener is not called, even though mItem has already been
        // updated.
        if (context == null) return;

        if (mListener != null) {
            mListener.OnGetItemDetailsFinishListener();
        }

    }

    //region get_data
    private String getItemDetails(String itemId) {
        HttpURLConnection urlConnection;
        StringBuilder result = new StringBuilder();

        try {
            URL url = new URL(SERVER_URL + "Item.Details");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("api_token", TOKEN);
                requestBody.put("item_id", itemId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(requestBody.toString().getBytes());

            BufferedReader bufferedReader;
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            } else {
                bufferedReader = urlConnection.getErrorStream() != null ?
                        new BufferedReader(new InputStreamReader(urlConnection.getErrorStream())) :
                        new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            }
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }

            urlConnection.disconnect();
        } catch (Exception e) {
            result.append(e.getMessage());
        }
        return result.toString();
    }

    private String downloadImage(ItemDetails itemDetails, String itemId) {
        if (itemDetails == null) return null;

        File file;
        try {
            // If data or picture_link is missing, the resulting exception is caught below and the
            // method returns null.
            URL url = new URL(itemDetails.data.picture_link);
            HttpURLConnection httpURLConnection = getHttpConnection(url);
            httpURLConnection.connect();

            File directory = new File(Const_Lib.PATH_IMAGES);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // One file per item id, so a later download for the same item overwrites the earlier
            // file.
            file = new File(directory + "/item_" + itemId + ".jpg");

            InputStream inputStream = httpURLConnection.getInputStream();
            FileOutputStream fileOutputStream = new FileOutputStream(file);

            byte[] bytes = new byte[READ_BUFFER_SIZE];
            int currentBytes;
            // Copies in READ_BUFFER_SIZE chunks until read reports the end of the stream.
            while ((currentBytes = inputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, currentBytes);
            }

            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Opens the connection with default settings: a GET request, with no timeouts set here.
     */
    private HttpURLConnection getHttpConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
    //endregion get_data

    public interface Callback {
        /**
         * Carries no data; the result is read from the Item passed to the constructor.
         */
        void OnGetItemDetailsFinishListener();
    }
}
