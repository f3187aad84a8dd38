/*
 * Fetches the document list from the server's "Document.List" endpoint on a background thread and
 * passes the JSON text to a registered callback. loadGraph stores the listener, cancels a task
 * that is still running and starts a new TaskGetDocumentList. If settings hold a set of agent ids,
 * the task sends one request per id through getDocumentList and createRequest and merges the
 * returned arrays with concatArray into one success response; otherwise it sends a single request
 * for agent id 0. onPostExecute reads the shared mListener field, so the result goes to whichever
 * listener was registered last, and only when error_code is 0.
 */
package il.co.dalvinor.ux.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.ApplicationLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphManager {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static GraphManager sInstance;

    /**
     * Kept so that a new loadGraph call can cancel a task that is still running.
     */
    private TaskGetDocumentList taskGetDocumentList;

    private Callback mListener;
    private String SERVER_URL;
    private String TOKEN;
    private GraphManager() {
    }

    public interface Callback {
        void onTaskFinished(String result, boolean canceled);
    }

    public static GraphManager getInstance() {
        if (sInstance == null) {
            synchronized (GraphManager.class) {
                sInstance = new GraphManager();
            }
        }
        return sInstance;
    }

    /**
     * The listener is replaced before the new task starts. The empty request array is enough
     * because doInBackground builds its own requests and never reads its arguments.
     */
    public void loadGraph(Callback listener) {
        mListener = listener;
        // Only a RUNNING task is cancelled. AsyncTask skips onPostExecute for a cancelled task, so
        // its result is never delivered.
        if (taskGetDocumentList != null && taskGetDocumentList.getStatus() == AsyncTask.Status.RUNNING) {
            taskGetDocumentList.cancel(true);
        }
        taskGetDocumentList = new TaskGetDocumentList();
        taskGetDocumentList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new DocumentListRequest[0]);
    }

    public class TaskGetDocumentList extends AsyncTask<DocumentListRequest, Integer, String> {
        /**
         * Agent ids stored as strings. It is null when the preference is missing or reading it
         * threw, and then doInBackground falls back to a single request for agent 0.
         */
        private Set mSet;

        public TaskGetDocumentList() {
            try {
                SharedPreferences mPreferences = ApplicationLoader.context.getSharedPreferences("settings_preferences",
                        Context.MODE_PRIVATE);
                mSet = mPreferences.getStringSet("graph_agent_set", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(DocumentListRequest... documentListRequest) {
            List<JSONArray> jsonArrays = new ArrayList();
            JSONObject result = new JSONObject();
            if (mSet != null && mSet.size() > 0) {
                Iterator iterator = mSet.iterator();
                while (iterator.hasNext()) {
                    try {
                        String s = iterator.next().toString();
                        // If the request threw, getDocumentList returns the exception message
                        // instead of JSON, so this parse throws and the entry is dropped.
                        JSONObject temp = new JSONObject(getDocumentList(Integer.parseInt(s)));
                        jsonArrays.add(temp.getJSONObject("data").getJSONArray("document_list"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {

                    }
                }

                try {
                    JSONArray array = concatArray(jsonArrays);
                    // The merged response reports error_code 0 even when every request for an
                    // agent failed; document_list is then empty.
                    result.put("error_code", 0);
                    result.put("client_message", "");
                    result.put("debug_message", "");
                    JSONObject data = new JSONObject();
                    data.put("document_list", array);
                    result.put("data", data);
                    return result.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result.toString();
                }
            } else {
                // Agent id 0 is sent to the server without an agent filter, unless createRequest
                // replaces it with the saved agent_id.
                return getDocumentList(0);
            }
        }

        @Override
        protected void onPostExecute(String jsonInput) {
            // An empty response body ends here without calling the listener.
            if (jsonInput.isEmpty())
                return;

            try {
                JSONObject getResponse = new JSONObject(jsonInput);
                int error_code = getResponse.getInt("error_code");
                // A non-zero error_code or an unparsable response is dropped without telling the
                // listener, and the canceled flag passed is always false.
                if (error_code == 0) {
                    if (mListener != null)
                        mListener.onTaskFinished(jsonInput, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the dashboard permission flag is set and settings hold a numeric agent_id other than
     * "WithoutAgent", that id replaces the argument; for example, agent_id "42" turns a request
     * for 0 or 15 into one for 42. If the stored value is not a number, it is logged and the
     * argument is kept.
     */
    private DocumentListRequest createRequest(int agentId) {
        SharedPreferences mPermissions = ApplicationLoader.context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        if (mPermissions.getBoolean("permissions_view_non_sales_man_dashboard ", false)) {
            SharedPreferences mPreferences = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            String agent_id = mPreferences.getString("agent_id", "");
            if (!agent_id.equals("") && !agent_id.equals("WithoutAgent"))
                try {
                    agentId = Integer.parseInt(agent_id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
        }
        SharedPreferences mPreferences = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The default is 7. The value -123 asks for document types 1 through 3; any other value is
        // used for both ends of the range.
        int graph_doc_type = mPreferences.getInt("graph_doc_type", 7);

        return new DocumentListRequest.Builder()
                .api_token(AppUtils.getToken(ApplicationLoader.context))
                .from_document_type(graph_doc_type==-123?1:graph_doc_type)
                .to_document_type(graph_doc_type==-123?3:graph_doc_type)
                .from_date(ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("graph_from_date", AppUtils.getTodayDate(-1)))
                .to_date(ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("graph_to_date", AppUtils.getTodayDate()))
                .from_agent_id(agentId)
                .to_agent_id(agentId)
                .build();
    }

    /**
     * Appends the elements of each array in list order and skips null arrays; for example, [a,b]
     * and [c] give [a,b,c]. An empty list gives an empty array.
     */
    private JSONArray concatArray(List<JSONArray> jsonArrayList) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONArray arr : jsonArrayList) {
            if (arr == null) continue;
            for (int i = 0; i < arr.length(); i++) {
                result.put(arr.get(i));
            }
        }
        return result;
    }

    /**
     * Posts the request as JSON and returns the response body with its lines joined and no
     * newlines. For a non-200 status it reads the error stream when there is one, so an error body
     * comes back as ordinary text. Callers must check its error_code.
     */
    private String getDocumentList(int agentId) {
        StringBuilder stringBuilder = new StringBuilder();
        DocumentListRequest documentListRequest = createRequest(agentId);
        try {
            URL url = new URL(AppUtils.getServerURL(ApplicationLoader.context) + "Document.List");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setDoOutput(true);
            con.setDoInput(true);

            con.setConnectTimeout(240000); //240 seconds
            con.setReadTimeout(240000); //240 seconds

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("api_token", documentListRequest.api_token);
                jsonObject.put("from_document_type", documentListRequest.from_document_type);
                jsonObject.put("to_document_type", documentListRequest.to_document_type);
                jsonObject.put("from_date", documentListRequest.from_date);
                jsonObject.put("to_date", documentListRequest.to_date);
                // An agent id of 0 means no filter. org.json's put with a null value removes the
                // key, so the field is left out of the body.
                jsonObject.put("from_agent_id", documentListRequest.from_agent_id != 0 ? documentListRequest.from_agent_id : null);
                jsonObject.put("to_agent_id", documentListRequest.to_agent_id != 0 ? documentListRequest.to_agent_id : null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body has to be written before getResponseCode, which sends the request and waits
            // for the reply.
            OutputStream os = con.getOutputStream();
            os.write(jsonObject.toString().getBytes());

            InputStream inputStream;
            // get stream
            if (con.getResponseCode() == 200) {
                inputStream = con.getInputStream();
            } else {
                inputStream = con.getErrorStream() != null ? con.getErrorStream() : con.getInputStream();
            }
            // parse stream
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String temp;
            while ((temp = bufferedReader.readLine()) != null) {
                stringBuilder.append(temp);
            }
            con.disconnect();

        } catch (Exception ex) {
            // On any exception the caller gets the message text instead of JSON. onPostExecute or
            // the JSON parsing in doInBackground then rejects it.
            stringBuilder.append(ex.getMessage());
        }

        return stringBuilder.toString();
    }
}
