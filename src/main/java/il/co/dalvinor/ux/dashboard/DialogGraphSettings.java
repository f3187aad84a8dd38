/*
 * Shows a bottom sheet where the user chooses which document type, date range and agents the
 * dashboard graph covers, storing each choice in the settings_preferences SharedPreferences file.
 * setupDialog builds the sheet, sizes its side margins and wires the hide and slide effects, then
 * hands off to initializeViews. initializeViews restores saved choices into the widgets and
 * attaches listeners that write them back. Document type and dates are saved as soon as they
 * change, while the agent set is written only by the save button, which then asks the host
 * activity to reload the graph. A card flip switches between the main settings face and the agent
 * list, and the host hears through OnChangeDialog when the sheet opens and closes.
 */
package il.co.dalvinor.ux.dashboard;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;

import quatevo.easy_sale.co.il.quatevo_lib.db.DB_QuateVo_Handler;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.utils.AppUtils;

import il.co.dalvinor.ApplicationLoader;
import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.adapters.GraphAgentsAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DialogGraphSettings extends BottomSheetDialogFragment {

    private Context mContext;

    private DB_QuateVo_Handler handler;
    private RecyclerView mRecyclerView;
    private GraphAgentsAdapter mAdapter;
    /**
     * Agent cards loaded from the database; each card's checked flag holds the current selection,
     * and the same list is handed to the adapter.
     */
    private List<BPCard> agents;
    private CheckBox allAgentCB;

    private View mCardFrontLayout;
    private View mCardBackLayout;
    private MaterialCardView mSelectAgentsLayout;
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;
    /**
     * True while the agent-list face is showing; flip reads it to pick the direction, and the
     * animation end listener reads it to set which face stays visible.
     */
    private boolean mIsBackVisible = false;

    private boolean isTablet;
    private boolean isLandscape;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching context must implement OnChangeDialog, or this cast throws
        // ClassCastException; the reference is cleared again in onDetach.
        callback = (OnChangeDialog) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    OnChangeDialog callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The context and database handler are set here because setupDialog and initializeViews
        // run later and use both.
        mContext = getContext();
        handler = new DB_QuateVo_Handler(mContext);
        callback.onOpen();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            // Applies the custom enter and exit animation style to the dialog window; skipped when
            // the dialog has no window.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBottomSheetAnimation;
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Device class and orientation are read first because they pick the side margin below.
        isTablet = mContext.getResources().getBoolean(R.bool.is_tablet);
        isLandscape = mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_graph_settings, null);
        dialog.setContentView(contentView);
        // The content view's parent is the bottom sheet container, whose CoordinatorLayout params
        // carry the BottomSheetBehavior used in the show listener.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams()).getBehavior();

        initFlipAnimation(contentView);

        // Peek height is set when the dialog is shown because contentView has a measured height
        // only after layout; before that getHeight returns 0.
        dialog.setOnShowListener(dialog1 -> {
            if (behavior != null) {
                ((BottomSheetBehavior) behavior).setPeekHeight(contentView.getHeight());
                ((BottomSheetBehavior) behavior).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Swiping the sheet fully down hides it, which is handled like the dismiss
                        // button: notify the host and close.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            callback.onClose();
                            dismiss();
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        // BottomSheetBehavior reports offsets from 0 down to -1 as the sheet moves
                        // from collapsed toward hidden, so the sheet fades and shrinks as it
                        // leaves; an offset of -0.5 gives alpha 0.5 and scale 0.75.
                        if (slideOffset < 0) {
                            ((View) contentView.getParent()).setAlpha(1 - Math.abs(slideOffset));
                            ((View) contentView.getParent()).setScaleX(1 - (Math.abs(slideOffset) / 2));
                            ((View) contentView.getParent()).setScaleY(1 - (Math.abs(slideOffset) / 2));
                        }
                    }
                });
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            double margin = 0;
            // Margin fraction per side: 0 on a phone in portrait, 0.15 when exactly one of tablet
            // or landscape holds, 0.25 on a tablet in landscape.
            if ((isTablet || isLandscape) && !(isTablet && isLandscape)) {
                margin = 0.15;
            } else if (isTablet && isLandscape) {
                margin = 0.25;
            }

            // For example, a 1080-pixel-wide screen with 0.15 gives 162 pixels on each side,
            // leaving the sheet 756 pixels wide.
            int marginPixel = (int) (displayMetrics.widthPixels * margin);

            View parent = (View) contentView.getParent();

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            layoutParams.setMargins(marginPixel, 0, marginPixel, 0);
            parent.setLayoutParams(layoutParams);
        }

        ((View) contentView.getParent()).setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));

        initializeViews(contentView);
    }

    private void initializeViews(View view) {
        mSelectAgentsLayout = view.findViewById(R.id.graph_select_agents);

        final RadioButton rb_quotations = view.findViewById(R.id.rb_quotations);
        final RadioButton rb_order = view.findViewById(R.id.rb_order);
        final RadioButton rb_invoice = view.findViewById(R.id.rb_invoice);
        final RadioButton rb_delivery_note = view.findViewById(R.id.rb_delivery_note);
        final RadioButton rb_invoice_after_all_calculate = view.findViewById(R.id.rb_invoice_after_all_calculate);

        final TextView fromDateText = view.findViewById(R.id.text_from_date);
        final TextView toDateText = view.findViewById(R.id.text_to_date);

        allAgentCB = view.findViewById(R.id.dgs_all_agent_checkBox);
        agents = handler.get_agents_list();

        // Runs before the listener below is attached, so setting the box from saved state neither
        // overwrites each agent's flag nor touches mAdapter, which is still null here.
        initAllAgentCheckBox();

        allAgentCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Marks or unmarks every agent, then hands the list back to the adapter so the
                // rows redraw.
                setSelectedAllAgents(agents, b);
                mAdapter.setDataSet(agents);
            }
        });

        SharedPreferences preferences = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        // Stored document type: 6 quotation, 7 order, 1 invoice, 4 delivery note, -123 invoice after all calculations
        switch (preferences.getInt("graph_doc_type", 7)) {
            case -123:
                rb_invoice_after_all_calculate.setChecked(true);
                break;
            case 1:
                rb_invoice.setChecked(true);
                break;
            case 4:
                rb_delivery_note.setChecked(true);
                break;
            case 6:
                rb_quotations.setChecked(true);
                break;
            // Any other stored value, including the default 7 when nothing is saved, selects
            // order.
            default:
                rb_order.setChecked(true);
                break;
        }

        // These listeners are attached after the switch above, so restoring the saved type writes
        // nothing back. Each one writes only when its button becomes checked, so unchecking a
        // button stores nothing.
        rb_quotations.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreferences prefs = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                prefs.edit().putInt("graph_doc_type", 6).apply();
            }
        });

        rb_order.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreferences prefs = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                prefs.edit().putInt("graph_doc_type", 7).apply();
            }
        });

        rb_invoice.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreferences prefs = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                prefs.edit().putInt("graph_doc_type", 1).apply();
            }
        });

        rb_delivery_note.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreferences prefs = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                prefs.edit().putInt("graph_doc_type", 4).apply();
            }
        });

        rb_invoice_after_all_calculate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreferences prefs = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                prefs.edit().putInt("graph_doc_type", -123).apply();
            }
        });

        // Saved dates are shown as stored text, and the pickers below parse that text back with
        // dd/MM/yyyy, so a value in another format is not picked up by the picker.
        fromDateText.setText(ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getString("graph_from_date", AppUtils.getTodayDate(-1)));

        toDateText.setText(ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getString("graph_to_date", AppUtils.getTodayDate()));

        view.findViewById(R.id.graph_select_from_date).setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                // If the text does not parse, the exception is logged and the calendar stays at
                // the current time, so the picker opens on today.
                c.setTime(sdf.parse(fromDateText.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePicker = new DatePickerDialog(mContext, (view1, year, monthOfYear, dayOfMonth) -> {
                // DatePickerDialog gives a zero-based month, the same base Calendar.MONTH uses, so
                // it is set without adjustment.
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String date = sdf1.format(c.getTime());
                fromDateText.setText(date);
                // The new start date is saved at once, whether or not the user later presses save.
                ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                        .edit().putString("graph_from_date", date).apply();
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        });

        view.findViewById(R.id.graph_select_to_date).setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                // Same parse-or-today fallback as the start picker, applied to the end date text.
                c.setTime(sdf.parse(toDateText.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            DatePickerDialog datePicker = new DatePickerDialog(mContext, (view12, year, monthOfYear, dayOfMonth) -> {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String date = sdf1.format(c.getTime());
                toDateText.setText(date);
                // Saved at once, like the start date.
                ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                        .edit().putString("graph_to_date", date).apply();
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        });

        // When the agent list could not be loaded, no selection is restored and the adapter is
        // later built with null.
        if (agents != null) {
            // With this permission flag set and a concrete agent_id stored (neither empty nor
            // WithoutAgent), the user is limited to one agent: only that card is marked and the
            // agent picker is disabled. In every other case the saved selection is restored.
            if (ApplicationLoader.context
                    .getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE)
                    .getBoolean("permissions_view_non_sales_man_dashboard ", false)) {

                String agentId = ApplicationLoader.context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                        .getString("agent_id", "");

                if (!agentId.equals("") && !agentId.equals("WithoutAgent")) {
                    for (int i = 0; i < agents.size(); i++) {
                        // Stops at the first card whose code matches; if none matches, no card is
                        // marked.
                        if (agents.get(i).getCardCode().equals(agentId)) {
                            agents.get(i).setChecked(true);
                            break;
                        }
                    }

                    // A disabled view does not deliver clicks, so the flip listener set below
                    // never opens the agent list here; the label is replaced with a fixed message.
                    mSelectAgentsLayout.setEnabled(false);
                    TextView graphTv = view.findViewById(R.id.text_agent_graph);
                    graphTv.setText("אין הרשאה לבחירת סוכנים");
                } else {
                    setSelectedAgents(agents);
                }

            } else {
                setSelectedAgents(agents);
            }
        }

        mRecyclerView = view.findViewById(R.id.recycler_view_select_graph_agents);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        int bottom = 16;
        int left = 16;

        CustomDividerDecoration customDividerDecoration =
                new CustomDividerDecoration(mContext, bottom, left);
        mRecyclerView.addItemDecoration(customDividerDecoration);

        // Deferred to the first global layout so the content view has a real height, and the
        // listener removes itself so this runs once. The list takes the whole sheet's height, and
        // the adapter is created only then, so until this runs mAdapter is null and
        // saveSelectedAgents returns without writing.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                int height = view.getHeight();

                params.height = height;

                mRecyclerView.setLayoutParams(params);

                mAdapter = new GraphAgentsAdapter(agents);
                mRecyclerView.setAdapter(mAdapter);
            }
        });

        // Tapping the agent card flips to the list; go_back_to_front flips back.
        mSelectAgentsLayout.setOnClickListener(view1 -> flip());

        view.findViewById(R.id.dismiss).setOnClickListener(v -> {
            callback.onClose();
            dismiss();
        });

        view.findViewById(R.id.go_back_to_front).setOnClickListener(v -> flip());

        // The agent selection is stored only here. The host is then asked to reload the graph, so
        // mContext must be a DashboardActivity or the cast throws.
        view.findViewById(R.id.save).setOnClickListener(v -> {
            saveSelectedAgents();
            callback.onClose();
            dismiss();
            ((DashboardActivity) mContext).loadGraph();
        });
    }

    private void initAllAgentCheckBox() {
        Set<String> set = ApplicationLoader.context
                .getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getStringSet("graph_agent_set", null);

        // The box starts checked only when a saved set exists and holds as many codes as there are
        // agents, such as 5 agents and 5 saved codes; an absent set leaves it unchecked. Only
        // sizes are compared, not the codes.
        boolean isChecked = (set != null && agents.size() == set.size());
        allAgentCB.setChecked(isChecked);
    }

    /**
     * Sets each card's flag to whether its code is in the saved set; with no saved set, flags stay
     * as they are. Exceptions are logged and swallowed, so a failure part way leaves earlier cards
     * updated and later ones not.
     */
    private void setSelectedAgents(List<BPCard> agents) {

        try {

            Set<String> set = ApplicationLoader.context
                    .getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                    .getStringSet("graph_agent_set", null);

            if (set != null) {
                for (int i = 0; i < agents.size(); i++) {
                    agents.get(i).setChecked(set.contains(agents.get(i).getCardCode()));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one flag to every card; any exception inside the loop is only logged.
     */
    private void setSelectedAllAgents(List<BPCard> agents, boolean isChecked) {
        try {
            for (int i = 0; i < agents.size(); i++) {
                agents.get(i).setChecked(isChecked);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the codes of checked cards from the adapter's list and stores them, replacing the
     * previous set. If nothing is checked, saveAllAgents overwrites the empty set with every code,
     * so an empty choice is saved as all agents; for example, 4 agents with none checked stores 4
     * codes.
     */
    private void saveSelectedAgents() {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            return;
        }

        List<BPCard> agents = ((GraphAgentsAdapter) mRecyclerView.getAdapter()).getDataSet();
        // The loop walks getItemCount entries of getDataSet, so the two must agree in size.
        int n = ((GraphAgentsAdapter) mRecyclerView.getAdapter()).getItemCount();

        if (agents == null) {
            return;
        }

        Set<String> set = new HashSet<>();
        for (int i = 0; i < n; i++) {
            if (agents.get(i).isChecked()) {
                set.add(agents.get(i).getCardCode());
            }
        }

        ApplicationLoader.context
                .getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("graph_agent_set", set)
                .apply();

        if (set.size() == 0) {
            saveAllAgents();
        }
    }

    /**
     * Same guards as saveSelectedAgents, but stores every card's code regardless of its flag.
     */
    private void saveAllAgents() {
        if (mRecyclerView == null || mRecyclerView.getAdapter() == null) {
            return;
        }

        List<BPCard> agents = ((GraphAgentsAdapter) mRecyclerView.getAdapter()).getDataSet();
        int n = ((GraphAgentsAdapter) mRecyclerView.getAdapter()).getItemCount();

        if (agents == null) {
            return;
        }

        Set<String> set = new HashSet<>();
        for (int i = 0; i < n; i++) {
            set.add(agents.get(i).getCardCode());
        }

        ApplicationLoader.context
                .getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("graph_agent_set", set)
                .apply();
    }

    /**
     * Looks up both card faces and loads the out and in animators once; flip retargets them on
     * each call.
     */
    private void initFlipAnimation(View view) {
        mCardFrontLayout = view.findViewById(R.id.card_front);
        mCardBackLayout = view.findViewById(R.id.card_back);

        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.flip_out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.animator.flip_in_animation);

        // Camera distance scales with screen density; at density 2.0 it becomes 16000.
        float scale = getResources().getDisplayMetrics().density;
        int distance = 8000;

        mCardFrontLayout.setCameraDistance(scale * distance);
        mCardBackLayout.setCameraDistance(scale * distance);
    }

    private void flip() {
        // The out animator runs on the face being shown and the in animator on the face being
        // revealed, then the flag is toggled.
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(mCardFrontLayout);
            mSetLeftIn.setTarget(mCardBackLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(mCardBackLayout);
            mSetLeftIn.setTarget(mCardFrontLayout);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }

        // Both faces are visible while the animation runs; at its end the flag, already toggled
        // above, decides which face stays visible.
        mSetRightOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mCardFrontLayout.setVisibility(View.VISIBLE);
                mCardBackLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (mIsBackVisible) {
                    mCardFrontLayout.setVisibility(View.INVISIBLE);
                    mCardBackLayout.setVisibility(View.VISIBLE);
                } else {
                    mCardFrontLayout.setVisibility(View.VISIBLE);
                    mCardBackLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Runs on every dismissal, including those from the hide callback, the dismiss button and
     * save, which already called onClose, so on those paths onClose runs twice. The keyboard is
     * hidden using whichever view holds focus in the activity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        callback.onClose();
        if (getActivity() != null) {
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    /**
     * Lets the host react to the sheet: onOpen comes from onCreate, and onClose from hiding, the
     * dismiss button, save and onDismiss.
     */
    public interface OnChangeDialog {
        void onClose();

        void onOpen();
    }
}
