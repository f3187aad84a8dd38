/*
 * Builds a one-row report screen. onCreate reads the summary JSON from the launching intent, and
 * parse turns its three arrays into one SummaryObject. The RecyclerView then shows that object
 * through SummaryReportAdapter. Without the extra the list stays empty. A malformed payload still
 * yields an object holding whatever rows were read before parsing stopped.
 */
package il.co.dalvinor.ux.reports;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.SummaryReportAdapter;
import il.co.dalvinor.objects.SummaryObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summary report: documents, pay codes and receipts totals. The summary comes in the extra
 * "summary_json" as {Documents:[..], PayCodes:[..], Receipts:[..]}.
 */
public class SummaryReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_report);
        setSupportActionBar((Toolbar) findViewById(R.id.summary_report_toolbar));

        // The list holds at most one element. The adapter always receives it, so a missing extra
        // gives an empty list rather than a null.
        ArrayList<SummaryObject> data = new ArrayList<>();
        String json = getIntent().getStringExtra("summary_json");
        if (json != null) {
            data.add(parse(json));
        }
        RecyclerView recyclerView = findViewById(R.id.summary_report_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SummaryReportAdapter(this, data));
    }

    private static SummaryObject parse(String json) {
        SummaryObject summary = new SummaryObject();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray documents = object.optJSONArray("Documents");
            // optJSONArray returns null for an absent or non-array key, so the null test in the
            // loop condition skips that section. A row is added only when its own parcelJsonObject
            // reports success, so a rejected row is dropped without notice.
            for (int i = 0; documents != null && i < documents.length(); i++) {
                SummaryObject.Documents row = new SummaryObject.Documents();
                if (row.parcelJsonObject(documents.getJSONObject(i).toString())) summary.getDocumentsArrayList().add(row);
            }
            JSONArray payCodes = object.optJSONArray("PayCodes");
            for (int i = 0; payCodes != null && i < payCodes.length(); i++) {
                SummaryObject.PayCodes row = new SummaryObject.PayCodes();
                if (row.parcelJsonObject(payCodes.getJSONObject(i).toString())) summary.getPayCodesArrayList().add(row);
            }
            JSONArray receipts = object.optJSONArray("Receipts");
            for (int i = 0; receipts != null && i < receipts.length(); i++) {
                SummaryObject.Receipts row = new SummaryObject.Receipts();
                if (row.parcelJsonObject(receipts.getJSONObject(i).toString())) summary.getReceiptsArrayList().add(row);
            }
        } catch (JSONException e) {
            // A JSONException, from invalid top-level text or a non-object array entry, stops
            // parsing at that point. Sections already filled are kept, and the partial summary is
            // returned.
            e.printStackTrace();
        }
        return summary;
    }
}
