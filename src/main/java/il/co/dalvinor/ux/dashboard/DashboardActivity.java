/*
 * Shows a sales-by-agent dashboard. loadAgentList fills mAgentsMap from the local database,
 * fetching and caching agents from the server when the table is empty, and only then calls
 * loadGraph. loadGraph asks GraphManager for document rows, sums the amounts per agent and shows
 * the totals both as pie slices and as rows in GraphAdapter. A spinning reload button shows that a
 * request is in progress, and the OnChangeDialog callbacks track whether the settings dialog is
 * open. On a fresh launch, startup also opens the navigation drawer and warns when the stored
 * license delta is below 30.
 */
package il.co.dalvinor.ux.dashboard;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.DocumentList;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_Agents;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.ApplicationLoader;
import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.EmptyView;
import il.co.dalvinor.Login;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.GraphAdapter;
import il.co.dalvinor.db.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class DashboardActivity extends BaseActivity implements Task_Get_Agents.Post_Run_Callback, DialogGraphSettings.OnChangeDialog {

    /**
     * Set by onOpen and cleared by onClose, so a second click cannot stack another settings dialog
     * on top of an open one.
     */
    private boolean graphDialogIsOpen;
    private ImageButton mReloadGraph;
    private PieChart mPieChart;
    private ObjectAnimator objectAnimator;
    private RecyclerView mRecyclerView;
    private List<DocumentList.Data.List> mDataSet;
    /**
     * Maps agent card code to card name; loadGraph looks it up with String.valueOf(agent_id), so
     * codes must be the numeric agent ids as text.
     */
    private HashMap<String, String> mAgentsMap = new HashMap<>();

    //variable for graph calculation
    double sumTotal, total;
    /**
     * -1 is a sentinel that no real agent_id is expected to match, so the first row always starts
     * a new group.
     */
    int lastAgentID = -1, agentID;
    /**
     * Only true when restored from saved state, because onSaveInstanceState always writes true.
     */
    private boolean isDashboardLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the drawer decision below sees the restored flag.
        if (savedInstanceState != null) {
            isDashboardLoaded = savedInstanceState.getBoolean("isDashboardLoaded");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);
        Constants.initializeDrawer(this);
        graphDialogIsOpen = false;
        // The drawer opens only on a fresh launch, not after a configuration change or process
        // restore.
        if (!isDashboardLoaded) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout_global);
            drawer.openDrawer(Gravity.LEFT);
        }
        SharedPreferences sharedPreferences = ApplicationLoader.context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        // When this permission flag is true, the graph is hidden and an empty-state view is shown;
        // otherwise the graph views are wired up.
        if (sharedPreferences.getBoolean("permissions_view_dashboard", false)) {
            findViewById(R.id.graph_layout).setVisibility(View.GONE);
            ConstraintLayout emptyView = findViewById(R.id.empty_view);
            emptyView.addView(new EmptyView(this, R.drawable.ic_chart_pie_black_24dp, "אין נתונים להצגה"));
        } else {
            findViewById(R.id.graph_layout).setVisibility(View.VISIBLE);
            // Looked up before loadAgentList, because that may call loadGraph, which animates this
            // button.
            mReloadGraph = findViewById(R.id.reload_graph_sales_by_agents_main);
            mRecyclerView = findViewById(R.id.graph_recycler_view);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            GraphAdapter mAdapter = new GraphAdapter(new ArrayList<>());
            mRecyclerView.setAdapter(mAdapter);
            loadAgentList();

            findViewById(R.id.btn_graph_sales_by_agents).setOnClickListener(v -> {
                if (!graphDialogIsOpen) {
                    DialogGraphSettings dialog = new DialogGraphSettings();
                    dialog.show(getSupportFragmentManager(), DialogGraphSettings.class.getSimpleName());
                }
            });
            mPieChart = findViewById(R.id.graphViewPie);
            mReloadGraph.setOnClickListener(v -> loadGraph());
        }

        // Defaults to 45 when nothing is stored, which is above the warning threshold, so no
        // dialog appears.
        checkLicenseExpiration(mSettingsPreferences.getInt("delta_int", 45));
    }

    private void loadAgentList() {
        DB_QuateVo_Handler dbHandler = new DB_QuateVo_Handler(this);
        List<BPCard> bpCardList = dbHandler.get_agents_list();
        // An empty table starts an async fetch; on_Get_Agents_Finished saves the result and calls
        // back here, and the graph loads on that second pass.
        if (bpCardList.isEmpty()) {
            new Task_Get_Agents(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            for (int i = 0; i < bpCardList.size(); i++) {
                mAgentsMap.put(bpCardList.get(i).getCardCode(), bpCardList.get(i).getCardName());
            }
            loadGraph();
        }
    }

    /**
     * load the graph form the server
     */
    protected void loadGraph() {
        // Offline requests return without feedback, so the spinner never starts.
        if (!AppUtils.isDeviceOnline(this)) {
            return;
        }
        // Cancels any spin from an earlier reload so that two animators do not fight over the
        // button rotation.
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        objectAnimator = ObjectAnimator.ofFloat(mReloadGraph, View.ROTATION, 0f, 360f);
        objectAnimator.setDuration(3000);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
        GraphManager graphManager = GraphManager.getInstance();
        graphManager.loadGraph(new GraphManager.Callback() {
            @Override
            public void onTaskFinished(String response, boolean blank) {
                mPieChart.clearChart();
                objectAnimator.cancel();
                // Animates from the current angle back to 0 so the icon does not snap when the
                // spin stops.
                ObjectAnimator.ofFloat(mReloadGraph, View.ROTATION, mReloadGraph.getRotation(), 0f).start();
                List<DocumentList.Data.List> calculate_list = new ArrayList<>();

                DocumentList mDocumentList;
                try {
                    mDocumentList = new Gson().fromJson(response, DocumentList.class);
                } catch (JsonParseException e) {
                    mDocumentList = null;
                }
                if (mDocumentList != null && mDocumentList.data != null && mDocumentList.data.document_list != null) {
                    mDataSet = mDocumentList.data.document_list;
                    checkDocType(mDataSet);
                    // Sorting by agent_id makes each agent's rows contiguous, which the grouping
                    // loop below depends on.
                    Collections.sort(mDataSet, (obj1, obj2) -> Integer.compare(obj1.agent_id, obj2.agent_id));

                    resetTheVariable();
                    // Folds each run of equal agent_id into its first row. Example: rows
                    // (3,100),(3,50),(5,20). At i=0, row0 is added and total=100. At i=1, total
                    // becomes 150 and is written to row0. At i=2, row2 is added, total is reset to
                    // 0, then becomes 20. The result is [agent 3: 150, agent 5: 20].
                    for (int i = 0; i < mDataSet.size(); i++) {
                        agentID = mDataSet.get(i).agent_id;
                        if (lastAgentID != agentID) {
                            lastAgentID = agentID;
                            calculate_list.add(mDataSet.get(i));

                            if (i == 0) {
                                total = mDataSet.get(i).amount;
                            } else {
                                total = 0;
                            }
                        }
                        // Skipped at i=0, since row 0's amount was already put into total above
                        // and must not be added twice.
                        if (calculate_list.size() > 0 && i > 0) {
                            total += mDataSet.get(i).amount;
                            DocumentList.Data.List data = calculate_list.get(calculate_list.size() - 1);
                            // This mutates the shared row object, so the first row of each agent
                            // in mDataSet also ends up holding the group sum.
                            data.amount = total;

                            calculate_list.set(calculate_list.size() - 1, data);
                        }
                    }
                }
                // Descending by amount, so index 0 is the largest agent and setCurrentItem(0)
                // below focuses it.
                Collections.sort(calculate_list, (obj1, obj2) -> Double.compare(obj2.amount, obj1.amount));
                for (int i = 0; i < calculate_list.size(); i++) {
                    int agentID = calculate_list.get(i).agent_id;
                    calculate_list.get(i).customer_name = mAgentsMap.get(String.valueOf(agentID));

                    // Agents missing from mAgentsMap get an empty name rather than null, for both
                    // the list and the slice label.
                    if (calculate_list.get(i).customer_name == null) {
                        calculate_list.get(i).customer_name = "";
                    }
                    String agentName = mAgentsMap.get(String.valueOf(agentID));
                    sumTotal += calculate_list.get(i).amount;
                    // Colors are random on every reload, so the same agent can change color
                    // between loads.
                    mPieChart.addPieSlice(new PieModel(agentName != null ? agentName : "", (float) calculate_list.get(i).amount, getRandomColor()));
                }
                TextView graphSumTV = findViewById(R.id.graph_total_sum);
                // Uses two decimals in the device locale, so the decimal separator follows the
                // user's region.
                graphSumTV.setText(String.format(Locale.getDefault(), "%s: %.2f", "סה\"כ", sumTotal));

                if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
                    ((GraphAdapter) mRecyclerView.getAdapter()).setDataSet(calculate_list);
                }
                mPieChart.startAnimation();
                mPieChart.setCurrentItem(0);

                // Keeps the list highlight in step with the slice the user rotates into focus.
                mPieChart.setOnItemFocusChangedListener(position -> {
                    if (mRecyclerView.getAdapter() != null) {
                        ((GraphAdapter) mRecyclerView.getAdapter()).setPosition(position);
                    }
                });
            }
        });
    }

    void checkDocType(List<DocumentList.Data.List> mDataSet) {
        SharedPreferences sharedPreferences = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        // Defaults to 7 when the setting was never saved.
        int docType = sharedPreferences.getInt("graph_doc_type", 7);

        // Only the value -123 triggers the relabel; any other doc type leaves the row names as the
        // server sent them.
        if (docType == -123) {
            setDocType(mDataSet, getString(R.string.dgs_Summary_invoice));
        }
    }

    /**
     * Overwrites document_type_name on every row with the given label.
     */
    private void setDocType(List<DocumentList.Data.List> mDataSet, String summaryInvoice) {
        for (int i = 0; i < mDataSet.size(); i++) {
            mDataSet.get(i).document_type_name = summaryInvoice;
        }
    }

    private void resetTheVariable() {
        sumTotal = 0;
        total = 0;
        lastAgentID = -1;
    }

    /**
     * set the position of the item you want to focus
     *
     * @param position int
     */
    public void setGraphPosition(int position) {
        // mPieChart is null when the dashboard permission branch hid the graph, so calls are
        // ignored then.
        if (mPieChart != null) {
            mPieChart.setCurrentItem(position);
        }
    }

    /**
     * Builds a fully opaque color with each RGB channel drawn from 0 to 255.
     */
    private int getRandomColor() {
        Random random = new Random();
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        return Color.argb(255, red, green, blue);
    }

    private void checkLicenseExpiration(int delta) {
        // A dialog is shown only when delta is below 30; its message places the delta value
        // between the two text resources.
        if (delta < 30) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = getLayoutInflater().inflate(R.layout.license_expiration_delta_dialog, null);
            dialog.setContentView(view);
            final FloatingActionButton leaveBtn = dialog.findViewById(R.id.license_expiration_delta_dialog_dismiss_btn);

            TextView massageTv = dialog.findViewById(R.id.license_expiration_delta_dialog_massage_tv);
            massageTv.setText(getString(R.string.feed_expiration_delta_massage) + " " + delta + " " + getString(R.string.feed_expiration_delta_massage_days));
            leaveBtn.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout_global);
        // Back first closes an open drawer; otherwise it returns to Login and finishes this
        // activity, rather than just finishing it.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the dashboard as already shown, so a recreated activity skips opening the drawer.
        outState.putBoolean("isDashboardLoaded", true);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void on_Get_Agents_Finished(ArrayList<BPCard> agentsArrayList) {
        // An empty server result changes nothing: the cached table is kept and no graph load is
        // started.
        if (agentsArrayList.size() != 0) {

            DB_QuateVo_Handler dbEsSapHandler = new DB_QuateVo_Handler(this);
            // Clears old agents before inserting, so the table holds only the latest server list,
            // then reloads through loadAgentList.
            dbEsSapHandler.delete_agent_table();
            for (int i = 0; i < agentsArrayList.size(); i++) {
                dbEsSapHandler.insert_agents_list(agentsArrayList.get(i));
            }
            loadAgentList();
        }
    }

    @Override
    public void onClose() {
        // Called through OnChangeDialog when the settings dialog closes, allowing the button to
        // open it again.
        graphDialogIsOpen = false;
    }

    @Override
    public void onOpen() {
        graphDialogIsOpen = true;
    }
}
