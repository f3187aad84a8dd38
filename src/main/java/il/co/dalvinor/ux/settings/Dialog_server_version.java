/*
 * Presents a bottom sheet with two choices, listing versions or taking the latest, and reports the
 * tapped one to the caller as a string key. The layout is inflated and wired in onCreateView, and
 * the sheet is expanded as soon as it is shown. onResume limits the width to half the screen while
 * keeping full height. Closing the sheet is left to the caller or the user.
 */
package il.co.dalvinor.ux.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import il.co.dalvinor.R;

public class Dialog_server_version extends BottomSheetDialogFragment {

    private ImageView IVVersionsList,IVLastVersion;

    /**
     * Set only by the constructor and called on every tap, so a null listener would fail on click.
     */
    private OnSelectedItem callback;


    public Dialog_server_version (OnSelectedItem onSelectedItem){
        this.callback=onSelectedItem;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_server_version,container,false);
        init(view);

        // Dialog_updating_information matches these exact keys, "versions_list" and
        // "last_version", in its switch.
        IVVersionsList.setOnClickListener(v -> callback.onSelected("versions_list"));
        IVLastVersion.setOnClickListener(v -> callback.onSelected("last_version"));

        return view;
    }

    private void init(View view) {
        IVVersionsList = view.findViewById(R.id.iv_version_list);
        IVLastVersion = view.findViewById(R.id.iv_last_version);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Retaining the instance keeps the callback held from the constructor when the activity is
        // recreated.
        setRetainInstance(true);

        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            // Opens the sheet fully rather than at its collapsed peek height.
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get half of the screen width in pixels
        int screenWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.50);

        // The width is half the screen, for example 540 px on a 1080 px screen; -1 is MATCH_PARENT
        // for the height.
        getDialog().getWindow().setLayout(screenWidth, -1);
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogStyle;
    }

    public interface OnSelectedItem {
        public void onSelected(String key);
    }

}
