/*
 * Loads the list once in onCreate and again each time the appointment dialog fragment is
 * destroyed, so changes saved in the dialog show without a manual refresh. The agent id from
 * settings_preferences is the request argument. The reply reaches onTaskFinished as a JSON string
 * that Gson turns into the adapter's rows. A row tap opens the dialog with that appointment as its
 * argument, while the button opens it with an empty bundle.
 */
package il.co.dalvinor.ux;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import quatevo.easy_sale.co.il.quatevo_lib.objects.tracks.AppointmentList;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.TaskGetAppointmentList;

import il.co.dalvinor.BaseActivity;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.AppointmentListAdapter;

import java.util.ArrayList;

/**
 * The agent's appointments ("tracks") from the server. A tap edits an appointment and the button
 * adds a new one, both through DialogAppointmentList; the list is reloaded when the dialog closes.
 */
public class AppointmentActivity extends BaseActivity implements TaskGetAppointmentList.Callback, AppointmentListAdapter.Callback {

    /**
     * One tag serves both adding and editing.
     */
    private static final String DIALOG_TAG = "appointment_dialog";

    /** Anchor of the snackbars DialogAppointmentList shows after saving. */
    public FloatingActionButton mFabAddNewAppointment;
    private AppointmentListAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mEmptyView = findViewById(R.id.appointment_empty_tv);
        RecyclerView recyclerView = findViewById(R.id.appointment_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AppointmentListAdapter(new ArrayList<>(), this);
        recyclerView.setAdapter(mAdapter);

        mFabAddNewAppointment = findViewById(R.id.appointment_fab_add);
        mFabAddNewAppointment.setOnClickListener(v -> openAppointmentDialog(new Bundle()));

        // Registered with recursive false, so only fragments added directly to this activity's
        // manager are seen. No reload runs while the activity is finishing or being recreated for
        // a configuration change, since the dialog is torn down with it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof DialogAppointmentList && !isFinishing() && !isChangingConfigurations()) loadAppointments();
            }
        }, false);

        loadAppointments();
    }

    private void loadAppointments() {
        // The CRM user of the appointments is the agent using the device.
        String agentId = getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("agent_id", "");
        new TaskGetAppointmentList(this, this).execute(agentId);
    }

    @Override
    public void onTaskFinished(String response) {
        try {
            // A null response makes Gson return null, which, like missing data, gives an empty
            // list.
            AppointmentList list = new Gson().fromJson(response, AppointmentList.class);
            mAdapter.setDataSet(list != null && list.data != null ? list.data : new ArrayList<>());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            mAdapter.setDataSet(new ArrayList<>());
        }
        // The empty text follows the row count after every reply, including a failed parse.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AppointmentList.Data data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("appointment", data);
        openAppointmentDialog(bundle);
    }

    private void openAppointmentDialog(Bundle args) {
        DialogAppointmentList dialog = DialogAppointmentList.getInstance();
        // The arguments are set before show; an empty bundle has no "appointment" entry.
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), DIALOG_TAG);
    }
}
