/*
 * Lets the user pick a view mode from the list that Constants.getViewMode_List returns, or ask for
 * a new one. The list view shows only the names, in the same order as the objects, so a tapped
 * position maps straight back to its ItemViewObject. That object is handed to a Sales or
 * ItemsCatalogActivity host and the dialog closes. The new view mode button instead hands over a
 * sentinel object with code -999.
 */
package il.co.dalvinor.ux.sales;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.ItemViewObject;
import il.co.dalvinor.ux.ItemsCatalogActivity;

import java.util.ArrayList;

public class ItemsCatalog_ViewMode_Dialog extends DialogFragment {

    private Context context;
    private ListView view_mode_list_view;
    private TextView view_mode_title_tv;
    private ArrayAdapter adapter;
    private View v;
    private SharedPreferences preferences;
    private Button button_new_view_mode;
    private ArrayList<ItemViewObject> view_mode_list;

    //interface for passing the chosen view mode
    public interface OnViewMode_Dialog {
        /**
         * Receives either an entry from the view mode list or the sentinel with code -999 and name
         * "-999".
         */
        void onViewMode_Dialog_Dismissed(ItemViewObject view_mode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.items_catalog_view_mode_dialog, container, false);

        //removes the dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        context = getActivity().getApplicationContext();
        preferences = context.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
        view_mode_list_view = v.findViewById(R.id.items_catalog_view_mode_dialog_list_view);
        view_mode_title_tv = v.findViewById(R.id.items_catalog_view_mode_dialog_tv);

        button_new_view_mode = v.findViewById(R.id.button_new_view_mode);
        button_new_view_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //an object with code -999 tells the activity to create a new view mode
                if(getActivity() instanceof Sales) {
                    ((OnViewMode_Dialog) getActivity()).onViewMode_Dialog_Dismissed(new ItemViewObject(-999, "-999"));
                    dismiss();
                }
                //if the activity is search items activity
                else  if(getActivity() instanceof ItemsCatalogActivity) {
                    ((OnViewMode_Dialog) getActivity()).onViewMode_Dialog_Dismissed(new ItemViewObject(-999, "-999"));
                    dismiss();
                }
                // Reached for every host, so a host that is neither Sales nor ItemsCatalogActivity
                // still sees the dialog close, only without a callback.
                dismiss();
            }
        });

        //get from static
        view_mode_list = Constants.getViewMode_List(getActivity());

        //create the simple list for the dialog
        ArrayList<String> temp_list = new ArrayList<>();

        // temp_list keeps the same index order as view_mode_list, and the item click relies on
        // that to map a position back to its object.
        for (int i = 0; i < view_mode_list.size(); i++) {
            temp_list.add(view_mode_list.get(i).getName());
        }

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, temp_list);
        view_mode_list_view.setAdapter(adapter);

        view_mode_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Hosts other than Sales and ItemsCatalogActivity get no callback, and the dialog
            // stays open. The ItemsCatalogActivity branch calls that activity's method directly
            // rather than through the interface.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //pass the chosen view mode to the activity
                if(getActivity() instanceof Sales) {
                    ((OnViewMode_Dialog) getActivity()).onViewMode_Dialog_Dismissed(view_mode_list.get(position));
                    dismiss();
                }
                //if the activity is search items activity
                else  if(getActivity() instanceof ItemsCatalogActivity) {
                    ((ItemsCatalogActivity) getActivity()).onViewMode_Dialog_Dismissed(view_mode_list.get(position));
                    dismiss();
                }
            }
        });

        return v;
    }

}
