/*
 * Shows a list of open documents in a dialog and sizes the dialog to the device. onCreateView
 * reads a serialized OpenDocumentsList from the arguments. onViewCreated sets up the RecyclerView
 * with an empty adapter and then fills the adapter when the list has items. onResume makes the
 * dialog full screen on phones; on tablets it uses 80% of the screen width and 70% of the height,
 * or full height in landscape.
 */
package il.co.dalvinor.ux.receipts;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quatevo.easy_sale.co.il.quatevo_lib.objects.OpenDocumentsList;

import il.co.dalvinor.R;
import il.co.dalvinor.adapters.CreateReceiptActivityAdapter;
import il.co.dalvinor.adapters.CustomDividerDecoration;

import java.util.ArrayList;

public class DialogReceiptOpenInvoices extends DialogFragment {

    /**
     * Read from the "openDocumentsList" argument; stays null when no arguments were passed.
     */
    private OpenDocumentsList openDocumentsList;
    private RecyclerView mRecyclerView;

    public DialogReceiptOpenInvoices() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before inflation so that onViewCreated, which runs afterwards, already has the
        // data.
        if (getArguments() != null) {
            openDocumentsList = (OpenDocumentsList) getArguments().getSerializable("openDocumentsList");
        }

        return inflater.inflate(R.layout.dialog_receipt_open_invoices, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView =  view.findViewById(R.id.create_receipt_activity_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        CustomDividerDecoration dividerDecoration = new CustomDividerDecoration(getActivity());
        mRecyclerView.addItemDecoration(dividerDecoration);


        // specify an adapter
        mRecyclerView.setAdapter(new CreateReceiptActivityAdapter(getActivity(), new ArrayList<>()));

        view.findViewById(R.id.receipt_close_dialog).setOnClickListener(view1 -> { dismiss(); });

        // setDataSet runs only for a non-empty list; otherwise the empty adapter stays.
        if(openDocumentsList != null && openDocumentsList.getOpenDocuments() != null && !openDocumentsList.getOpenDocuments().isEmpty()){
            if(mRecyclerView.getAdapter() != null)
                ((CreateReceiptActivityAdapter)mRecyclerView.getAdapter()).setDataSet(openDocumentsList.getOpenDocuments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        if (window != null && getActivity() != null) {
            final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            final boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            if (!isTablet) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Example: a tablet with 800×1280 pixels in portrait gets a 640×896 dialog; in
                // landscape the height is MATCH_PARENT instead.
                int width = (int) (metrics.widthPixels * 0.8);
                int height = (int) (metrics.heightPixels * 0.7);
                window.setLayout(width, isLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : height);
            }
        }
    }
}
