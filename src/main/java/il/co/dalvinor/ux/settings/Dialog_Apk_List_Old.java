/*
 * Shows the Apk list passed in the "apkList" argument inside a DialogFragment and forwards the
 * entry the user confirms to an OnSelected listener. onCreate resolves the activity, the callback
 * and the list, and only then does onViewCreated build the RecyclerView and its ApkAdapter. The
 * arguments must therefore be set before the fragment is shown. onStart sizes the window to 65% by
 * 55% of the screen.
 */
package il.co.dalvinor.ux.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CustomDividerDecoration;
import il.co.dalvinor.objects.Apk;

import java.util.List;

public class Dialog_Apk_List_Old extends DialogFragment {


    private RecyclerView mRecyclerView;
    private List<Apk> mDataSet;
    private MaterialButton closeBtn;
    private Context mContext;
    private Activity mActivity;
    private OnSelected callback;

    /**
     * Used when the system recreates the fragment; the activity and the callback then come from
     * onCreate.
     */
    public Dialog_Apk_List_Old() {
    }

    public Dialog_Apk_List_Old (Activity activity, OnSelected onSelected){
        this.mActivity=activity;
        this.callback=onSelected;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Keeps an activity passed to the constructor and falls back to the host only when none
        // was given.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // Without a constructor callback, the host becomes the listener only if it implements
        // OnSelected; otherwise selections go nowhere.
        if (callback == null && getActivity() instanceof OnSelected) {
            callback = (OnSelected) getActivity();
        }
        // Without arguments mDataSet stays null, and the adapter then shows an empty list.
        if (getArguments() != null) {
            mDataSet = (List<Apk>) getArguments().getSerializable("apkList");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_apk_list_old, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Grab the window of the dialog, and change the width and height
        if (getDialog() == null) {
            return;
        }
        // For example, a 1080×1920 screen gives a window of 702×1056 pixels.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
        int dialogHeight = (int)(getResources().getDisplayMetrics().heightPixels*0.55);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogBottomSheetAnimation;
        }
        initializeView(view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(view.getContext()));

        // Bridges the adapter's OnSelected to this class's own interface; the null check lets a
        // fragment without a listener still show the list.
        ApkAdapter adapter = new ApkAdapter(mActivity,mDataSet,apk -> {
            if (callback != null) {
                callback.onApkSelected(apk);
            }
        });
        mRecyclerView.setAdapter(adapter);

        closeBtn.setOnClickListener(v -> dismiss());
    }

    private void initializeView(View view) {
        mRecyclerView = view.findViewById(R.id.dip_recycler_view);
        closeBtn = view.findViewById(R.id.dip_close_btn);
    }

    /**
     * Receives the Apk confirmed in the adapter's row dialog.
     */
    public interface OnSelected {
        void onApkSelected(Apk apk);
    }
}
