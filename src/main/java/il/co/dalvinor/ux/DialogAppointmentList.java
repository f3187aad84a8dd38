/*
 * Lets the user create a new appointment or edit an existing one in a dialog fragment.
 * onCreateView picks the mode from the "appointment" argument. onViewCreated wires the views and
 * fills them either from that record, with the partner looked up in the local database, or with
 * today's date and a 15-minute slot starting now. The date and time pickers only write formatted
 * text into the views; save() reads that text back, derives the duration in minutes, copies
 * everything into the record and sends it with TaskAppointmentNew or TaskAppointmentUpdate. On a
 * successful reply the host, which must be an AppointmentActivity, shows a snackbar and the dialog
 * closes.
 */
package il.co.dalvinor.ux;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.objects.tracks.AppointmentList;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.TaskAppointmentNew;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.TaskAppointmentUpdate;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.R;
import il.co.dalvinor.ux.reports.DialogSelectBPCard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class description: Shows single appointment data in details
 */
public class DialogAppointmentList extends DialogFragment {

    private EditText mAddressEditText, mDescriptionEditText;
    private TextView text_start_date;
    private TextView text_start_time;
    private TextView text_end_time;
    private TextView bp_name;
    private TextView bp_code;
    /**
     * Set once in onCreateView: true when no appointment argument was passed; save() uses it to
     * choose between the new and update tasks.
     */
    private boolean isNewAppointment;
    private TextView mAppointmentIdTextView;
    /**
     * Partner picked in this session only; stays null for an edited appointment until the user
     * picks one, so save() then keeps the stored customer_id.
     */
    private BPCard mSelectedBPCard;
    /**
     * Record shown and edited; for a new appointment save() creates it, and this same object is
     * handed to the task.
     */
    private AppointmentList.Data mAppointment;
    /**
     * Appointment length in minutes; save() recomputes it from the time texts before writing it
     * into the record.
     */
    private long mDiffInMinutes = 15 * 60 * 1000;
    /**
     * Captured in onCreate and used by every picker, database handler, preference read and task
     * below.
     */
    private Context mContext;

    /**
     * Returns a fresh instance with no arguments; unless the caller sets an "appointment" argument
     * before showing it, the dialog opens in new-appointment mode.
     */
    public static DialogAppointmentList getInstance() {
        return new DialogAppointmentList();
    }

    /**
     * Gets context
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the context is ready before any view or listener
        // uses it.
        mContext = getContext();
    }

    /**
     * Inflates custom layout and sets dialog window attrs
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set dialog attrs
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Keeps the keyboard hidden on open, lets the layout draw its own frame on a
            // transparent background, and removes the title bar; window features must be requested
            // before the dialog gets its content, which is why this happens while the view is
            // still being created.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        if (getArguments() != null) {
            // Expects an AppointmentList.Data stored as a Serializable under the key
            // "appointment".
            mAppointment = (AppointmentList.Data) getArguments().getSerializable("appointment");
        }
        // A missing "appointment" argument, or no arguments at all, means the dialog creates a
        // new record on save instead of updating one.
        isNewAppointment = (mAppointment == null);

        return inflater.inflate(R.layout.dialog_appointment_details, container, false);
    }

    /**
     * Calls initializeViews() and sets appointment details
     *
     * @param view               inflated view
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before either branch below writes into them.
        initializeViews(view);

        if (mAppointment != null) {
            setAppointmentDetails();
        } else {
            // New appointment: when opened, the date picker parses this text as dd/MM/yyyy and
            // falls back to the current date if it does not match.
            text_start_date.setText(AppUtils.getTodayDate());

            Date mStartDate = new Date(System.currentTimeMillis());
            // Default slot is 15 minutes, e.g. opened at 14:05 it shows 14:05 to 14:20.
            Date mEndDate = new Date(System.currentTimeMillis() + 15 * 60 * 1000);

            // get diff in milli seconds
            long diff = mEndDate.getTime() - mStartDate.getTime();

            // 900000 ms becomes 15 minutes; toMinutes truncates any leftover milliseconds.
            mDiffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

            // 24-hour HH:mm is the same pattern the time pickers write and save() parses.
            text_start_time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(mStartDate.getTime()));
            text_end_time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(mEndDate.getTime()));
        }
    }

    /**
     * Initialize dialog views and view triggers
     *
     * @param view root view
     */
    private void initializeViews(View view) {
        view.findViewById(R.id.dismiss).setOnClickListener(view1 -> dismiss());

        mAppointmentIdTextView = view.findViewById(R.id.appointment_id);
        // INVISIBLE rather than GONE keeps the id's space in the layout; an id exists only for an
        // appointment passed in.
        mAppointmentIdTextView.setVisibility(mAppointment != null ? View.VISIBLE : View.INVISIBLE);

        mAddressEditText = view.findViewById(R.id.edit_text_address);
        mDescriptionEditText = view.findViewById(R.id.edit_text_description);
        text_start_date = view.findViewById(R.id.text_start_date);
        text_start_time = view.findViewById(R.id.text_start_time);
        text_end_time = view.findViewById(R.id.text_end_time);
        bp_name = view.findViewById(R.id.bp_name);
        bp_code = view.findViewById(R.id.bp_code);

        // The selection callback can deliver null; the labels then keep their old text while
        // mSelectedBPCard becomes null, so save() uses -1 for a new appointment or the stored
        // customer_id for an existing one.
        view.findViewById(R.id.select_bp_card).setOnClickListener(view1 -> {
            // select partner dialog
            new DialogSelectBPCard(mContext, bpCard -> {
                mSelectedBPCard = bpCard;

                if (bpCard != null) {
                    bp_name.setText(bpCard.getCardName());
                    bp_code.setText(bpCard.getCardCode());
                }
            }).show();
        });

        view.findViewById(R.id.select_start_date).setOnClickListener(view1 -> {
            // Disabling the button for one second stops a quick double tap from opening two
            // pickers.
            view1.setEnabled(false);
            view1.postDelayed(() -> view1.setEnabled(true), 1000);

            final Calendar cldr = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // Seeds the picker with the date currently shown; if the text does not parse, the
            // calendar keeps the current date.
            try {
                cldr.setTime(dateFormat.parse(text_start_date.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // date picker dialog
            DatePickerDialog picker = new DatePickerDialog(mContext, (view2, year, monthOfYear, dayOfMonth) -> {
                cldr.set(Calendar.YEAR, year);
                cldr.set(Calendar.MONTH, monthOfYear);
                cldr.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                text_start_date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cldr.getTime()));
            }, cldr.get(Calendar.YEAR), cldr.get(Calendar.MONTH), cldr.get(Calendar.DAY_OF_MONTH));
            picker.show();
        });

        view.findViewById(R.id.select_start_time).setOnClickListener(view1 -> {
            view1.setEnabled(false);
            view1.postDelayed(() -> view1.setEnabled(true), 1000);

            final Calendar cldr = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Parsing only HH:mm yields a time on the epoch day; just the hour and minute are read
            // below, so the date part does not matter.
            try {
                cldr.setTime(dateFormat.parse(text_start_time.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // time picker dialog
            TimePickerDialog picker = new TimePickerDialog(mContext,
                    (TimePickerDialog.OnTimeSetListener) (tp, sHour, sMinute) -> text_start_time.setText(String.format(Locale.getDefault(), "%02d:%02d", sHour, sMinute)), cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE), DateFormat.is24HourFormat(mContext));
            picker.show();
        });

        // Works like the start time picker, but for the end time; neither picker compares the two
        // times.
        view.findViewById(R.id.select_end_time).setOnClickListener(view1 -> {
            view1.setEnabled(false);
            view1.postDelayed(() -> view1.setEnabled(true), 1000);

            final Calendar cldr = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            try {
                cldr.setTime(dateFormat.parse(text_end_time.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // time picker dialog
            TimePickerDialog picker = new TimePickerDialog(mContext,
                    (TimePickerDialog.OnTimeSetListener) (tp, sHour, sMinute) -> text_end_time.setText(String.format(Locale.getDefault(), "%02d:%02d", sHour, sMinute)), cldr.get(Calendar.HOUR_OF_DAY), cldr.get(Calendar.MINUTE), DateFormat.is24HourFormat(mContext));
            picker.show();
        });

        // save() works from whatever text the views hold at the moment of the tap.
        view.findViewById(R.id.save).setOnClickListener(view1 -> save());
    }

    /**
     * Sets appointment details in UI
     */
    private void setAppointmentDetails() {
        // The id view was made visible in initializeViews for this case.
        mAppointmentIdTextView.setText(String.valueOf(mAppointment.appointment_id));
        mAddressEditText.setText(mAppointment.address);
        mDescriptionEditText.setText(mAppointment.description);
        text_start_date.setText(mAppointment.start_date);
        text_start_time.setText(mAppointment.start_time);
        text_end_time.setText(mAppointment.end_time);

        // The record holds only customer_id, so the partner's name and code come from the local
        // database, looked up with the id as a string.
        DB_QuateVo_Handler handler = new DB_QuateVo_Handler(mContext);
        BPCard bpCard = handler.getBPCard(String.valueOf(mAppointment.customer_id));

        bp_name.setText(bpCard.getCardName());
        bp_code.setText(bpCard.getCardCode());
    }

    /**
     * On save button click listener
     */
    private void save() {
        // Address and description are trimmed; the date and time texts are used exactly as the
        // pickers or defaults wrote them.
        String address = mAddressEditText.getText().toString().trim();
        String description = mDescriptionEditText.getText().toString().trim();
        String mStartDateString = text_start_date.getText().toString();
        String mStartTime = text_start_time.getText().toString();
        String mEndTime = text_end_time.getText().toString();

        // Fallbacks used only when a time text fails to parse; if both fail, the duration works
        // out to 15 minutes.
        Date mStartDate = new Date(System.currentTimeMillis());
        Date mEndDate = new Date(System.currentTimeMillis() + 15 * 60 * 1000);

        try {
            // Both times parse onto the same epoch day, so their difference is the span within a
            // day, e.g. 09:00 to 10:30 gives 5400000 ms.
            mStartDate = new Date(new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(mStartTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            mEndDate = new Date(new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(mEndTime).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // get diff in milli seconds
        long diff = mEndDate.getTime() - mStartDate.getTime();

        // 5400000 ms gives 90 minutes; leftover seconds are truncated.
        mDiffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        if (isNewAppointment) {
            // isNewAppointment stays true after a send, so pressing save again builds and sends
            // another fresh record.
            mAppointment = new AppointmentList.Data();

            mAppointment.address = address;
            // The CRM user is the agent using the device, the one AppointmentActivity lists by.
            String agentId = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getString("agent_id", "");
            mAppointment.crm_user_id = agentId.matches("\\d+") ? Integer.parseInt(agentId) : 0;
            // -1 marks that no partner was picked; otherwise the card code is parsed as an
            // integer.
            mAppointment.customer_id = (mSelectedBPCard != null) ? Integer.valueOf(mSelectedBPCard.getCardCode()) : -1;
            mAppointment.description = description;
            mAppointment.duration = mDiffInMinutes;
            mAppointment.end_time = mEndTime;
            mAppointment.start_date = mStartDateString;
            mAppointment.start_time = mStartTime;

            // Runs on the thread pool rather than waiting behind other AsyncTasks; the callback
            // expects JSON with a data object holding appointment_id, and any JSONException is
            // printed and leaves the dialog open.
            new TaskAppointmentNew(mContext, result -> {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    int appointmentId = jsonResult.getJSONObject("data").getInt("appointment_id");

                    // show success msg
                    String successMsg = "נוסף בהצלחה";
                    // The host context must be an AppointmentActivity, because the snackbar is
                    // anchored to its add button.
                    AppUtils.showSnackBar(((AppointmentActivity) mContext).mFabAddNewAppointment, successMsg);

                    // dismiss dialog
                    DialogAppointmentList.this.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAppointment);
        } else {
            // Updating keeps crm_user_id as loaded, and keeps the stored customer_id unless a
            // partner was picked in this session.
            mAppointment.address = address;
            mAppointment.customer_id = (mSelectedBPCard != null) ? Integer.valueOf(mSelectedBPCard.getCardCode()) : mAppointment.customer_id;
            mAppointment.description = description;
            mAppointment.duration = mDiffInMinutes;
            mAppointment.end_time = mEndTime;
            mAppointment.start_date = mStartDateString;
            mAppointment.start_time = mStartTime;

            new TaskAppointmentUpdate(mContext, result -> {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // Only status 1 counts as success; any other status, like a JSON error, leaves
                    // the dialog open with no message.
                    int resultStatus = jsonResult.getJSONObject("data").getInt("status");

                    if (resultStatus == 1) {
                        // show success msg
                        String successMsg = "נשמר בהצלחה";
                        AppUtils.showSnackBar(((AppointmentActivity) mContext).mFabAddNewAppointment, successMsg);

                        // dismiss dialog
                        DialogAppointmentList.this.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAppointment);
        }
    }
}
