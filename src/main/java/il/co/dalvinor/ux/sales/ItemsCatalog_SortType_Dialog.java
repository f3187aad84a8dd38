/*
 * Lets the user pick a sort option from the labels in the sortBy string array. A tap passes the
 * zero-based position of the chosen label to the host activity through OnSortType_Dialog and then
 * closes the dialog. The host must implement that interface, or the cast throws a
 * ClassCastException.
 */
package il.co.dalvinor.ux.sales;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import il.co.dalvinor.R;

public class ItemsCatalog_SortType_Dialog extends DialogFragment {

    private Context context;
    private ListView sort_type_list_view;
    private TextView sort_type_title_tv;
    private ArrayAdapter<String> adapter;
    private View v;

    //interface for passing the chosen sort type
    public interface OnSortType_Dialog {
        /**
         * i is the position of the tapped label in the sortBy array, so its meaning follows the
         * order of that array.
         */
        void onSortType_Dialog_Dismissed(int i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.items_catalog_sort_type_dialog, container, false);

        //removes the dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        context = getActivity().getApplicationContext();

        sort_type_list_view = v.findViewById(R.id.items_catalog_sort_type_dialog_list_view);
        sort_type_title_tv = v.findViewById(R.id.items_catalog_sort_type_dialog_tv);

        //sort options
        String[] sortBy = getResources().getStringArray(R.array.sortBy);

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, sortBy);
        sort_type_list_view.setAdapter(adapter);

        sort_type_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //pass the chosen sort type to the activity
                ((OnSortType_Dialog)getActivity()).onSortType_Dialog_Dismissed(position);
                // Closes the dialog only after the host has received the choice.
                dismiss();
            }
        });

        return v;
    }

}
