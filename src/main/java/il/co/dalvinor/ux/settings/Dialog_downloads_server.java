/*
 * Offers two choices in an expanded bottom sheet and reports each to the caller as a fixed string
 * key. onCreateView wires the two images to the OnSelectedItem callback. onCreateDialog forces the
 * sheet fully open when it is shown, and onResume narrows the window to half the screen width at
 * full height. The sheet does not dismiss itself after a choice.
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

public class Dialog_downloads_server extends BottomSheetDialogFragment {

    private ImageView IVGooglePlay,IVServer;
    /**
     * Supplied only through the constructor and called on every tap without a check, so it must be
     * non-null.
     */
    private OnSelectedItem callback;


    public Dialog_downloads_server (OnSelectedItem onSelectedItem){
        this.callback=onSelectedItem;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_downloads_server,container,false);
        init(view);

        // The keys "google_play" and "server" are the values Dialog_updating_information matches
        // in its switch, so changing one here means changing it there.
        IVGooglePlay.setOnClickListener(v -> callback.onSelected("google_play"));
        IVServer.setOnClickListener(v -> callback.onSelected("server"));

        return view;
    }

    private void init(View view) {
        IVGooglePlay = view.findViewById(R.id.iv_google_play);
        IVServer = view.findViewById(R.id.iv_downloads_server);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Keeps this instance across activity recreation, so the callback held from the
        // constructor survives.
        setRetainInstance(true);

        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            // design_bottom_sheet is the Material library's container for the sheet content;
            // STATE_EXPANDED opens it fully instead of at the peek height.
            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Get half of the screen width in pixels
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.50);

        // -1 is MATCH_PARENT, so the sheet spans the full height; a 1080 px wide screen gives a
        // width of 540.
        getDialog().getWindow().setLayout(width, -1);
    }

    @Override
    public int getTheme() {
        // Applies the app's bottom sheet style to the dialog this fragment creates.
        return R.style.BottomSheetDialogStyle;
    }

    public interface OnSelectedItem {
        public void onSelected(String key);
    }

}
