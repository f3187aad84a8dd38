/*
 * Binds a list of DrawerItem entries to a RecyclerView navigation drawer and turns a tap on a row
 * into an action picked by the item's numeric id. Each ViewHolder installs a click listener that
 * finds the tapped item in the shared list and then starts an activity, shows a toast or dialog,
 * or expands or collapses a group header. Expanding and collapsing insert or remove the header's
 * type-1 children in the same list the adapter renders, then notify the RecyclerView of the
 * changed range. Some entries are gated by a settings preference flag or by a password compared
 * against the permissions preferences.
 */
package il.co.dalvinor.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.dalvinor.Login;
import il.co.dalvinor.R;
import il.co.dalvinor.db.Constants;
import il.co.dalvinor.objects.DrawerItem;
import il.co.dalvinor.objects.HiddenPassTransformationMethod;
import il.co.dalvinor.ux.AppointmentActivity;
import il.co.dalvinor.ux.BPActivity;
import il.co.dalvinor.ux.Dialog_Help;
import il.co.dalvinor.ux.ItemsCatalogActivity;
import il.co.dalvinor.ux.SavedDocuments;
import il.co.dalvinor.ux.StockCountingActivity;
import il.co.dalvinor.ux.Syncronize;
import il.co.dalvinor.ux.TimeClockActivity;
import il.co.dalvinor.ux.WisdomActivity;
import il.co.dalvinor.ux.geographics.GoogleMapsActivity;
import il.co.dalvinor.ux.receipts.Receipt_iCredit;
import il.co.dalvinor.ux.receipts.ReceiptsActivity;
import il.co.dalvinor.ux.reports.ReceiptCopyActivity;
import il.co.dalvinor.ux.reports.Reports;
import il.co.dalvinor.ux.reports.ReportsOpenDocuments;
import il.co.dalvinor.ux.reports.StorageReportActivity;
import il.co.dalvinor.ux.reports.SummaryReportActivity;
import il.co.dalvinor.ux.sales.Sales;
import il.co.dalvinor.ux.sales.Sales_Store_Transfer;
import il.co.dalvinor.ux.settings.AgentSettings;
import il.co.dalvinor.ux.settings.PermissionsSettingsActivity;
import il.co.dalvinor.ux.settings.SystemSettings;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The list object passed to the constructor, not a copy, so the expand and collapse code
	 * inserts and removes rows in the caller's list as well.
	 */
	private List<DrawerItem> mDataSet;
	/**
	 * Holds whichever ViewHolder onCreateViewHolder built most recently. The expand and collapse
	 * code sets its arrow image.
	 */
	private ViewHolder mViewHolder;
	private Activity mActivity;
	/**
	 * Replaced with a new help dialog each time the help entry is tapped.
	 */
	private Dialog_Help dialogHelp;
	/**
	 * The "settings_preferences" file, read when warehouse entries are tapped to decide whether
	 * they may open.
	 */
	private SharedPreferences pref;
	
    
    /**
     * Row view holder; its click listener owns all the drawer navigation logic, dispatched by
     * DrawerItem id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView drawerName;
        ImageView drawerImage;
        ImageView expandHeadImage;
        ViewHolder(View v) {
            super(v);
            drawerName = (TextView) v.findViewById(R.id.drawer_name);
            drawerImage = (ImageView) v.findViewById(R.id.drawer_photo);
            expandHeadImage = (ImageView) v.findViewById(R.id.drawer_expand);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The layout position is used because expanding and collapsing shift rows; it
                    // indexes mDataSet as it is now laid out.
                    int clickPostion = getLayoutPosition();
                    DrawerItem drawerItem = mDataSet.get(clickPostion);
                    // Ids that match no case fall through the switch and do nothing.
                    switch (drawerItem.getId()) {
                        case 227:
                        	Toast.makeText(mActivity, mActivity.getString(R.string.agent_settings_activity_toast_coming_soon), Toast.LENGTH_LONG).show();
                        	break;
                        case 228:
                        	mActivity.startActivity(new Intent(mActivity, ReportsOpenDocuments.class));
                        	break;
                        case 201:
                        	// The progress bar is shown before starting Sales; the same happens
                        	// for ids 202 and 231.
                        	Constants.showProgressBar(mActivity);
                        	Intent intent = new Intent(mActivity, Sales.class);
                            mActivity.startActivity(intent);
                            break;
                        case 202:
                        	//BP
                        	Constants.showProgressBar(mActivity);
                        	mActivity.startActivity(new Intent(mActivity, BPActivity.class));
                            break;
                            
                        case 239: // Appointment
                        	mActivity.startActivity(new Intent(mActivity, AppointmentActivity.class));
                        	break;
                        // Ids 206, 207, 216 and 218 are group headers and only toggle their
                        // children in place.
                        case 206:
                        	// Group header - expand or collapse
                        	expandMinimizeHead(clickPostion);
                        	break;
                        case 207:  
                        	// Group header - expand or collapse
                        	expandMinimizeHead(clickPostion);
							break;
                        case 230:  
                        	mActivity.startActivity(new Intent(mActivity, Receipt_iCredit.class));
                        	break;  
                        case 229:  
                        	Intent makeReceiptIntent = new Intent(mActivity, ReceiptsActivity.class);
                        	mActivity.startActivity(makeReceiptIntent);
                        	break;    	
                        case 208: 
                        	Intent intent1 = new Intent(mActivity, Reports.class);
                        	// Reports receives the clicked id itself as "fragment_name", so ids
                        	// 208, 209, 210 and 212 open the same activity with different content.
                        	intent1.putExtra("fragment_name", 208);
                        	mActivity.startActivity(intent1);
							break;
                        case 209:  
                        	// Pushed Reports 
                        	Intent intent2 = new Intent(mActivity, Reports.class);
                        	intent2.putExtra("fragment_name", 209);
                        	mActivity.startActivity(intent2);
                        	break;
                        case 235:  
                        	// Wisdom
                        	mActivity.startActivity(new Intent(mActivity, WisdomActivity.class));
                        	break;
                        case 210:
                        	Intent intent3 = new Intent(mActivity, Reports.class);
                        	intent3.putExtra("fragment_name", 210);
                        	mActivity.startActivity(intent3);
                        	break;
                        case 211:
                        	// Pushed Receipt Copy 
                        	Intent receiptcopy_Intent = new Intent(mActivity, ReceiptCopyActivity.class);
                        	mActivity.startActivity(receiptcopy_Intent);
                        	break;
                        case 212: 
                        	mActivity.startActivity(new Intent(mActivity, Reports.class).putExtra("fragment_name", 212));
                        	break;
                        case 234:  
                        	// Summary report
                        	mActivity.startActivity(new Intent(mActivity, SummaryReportActivity.class));
                        	break;
                        case 213:
                        	Intent timeClockIntent = new Intent(mActivity, TimeClockActivity.class);
                        	mActivity.startActivity(timeClockIntent);
                        	break;
                        case 214:
                        	Intent intentSyn = new Intent(mActivity, Syncronize.class);
                            mActivity.startActivity(intentSyn);
							break;
                        case 215:
                        	Intent intentSaveBill = new Intent(mActivity, SavedDocuments.class);
                            mActivity.startActivity(intentSaveBill);
							break;
                        case 216:   
                            // Group header - expand or collapse
                        	expandMinimizeHead(clickPostion);
                            break;
                        
                        case 231:   
                           Constants.showProgressBar(mActivity);
                           startActivity(ItemsCatalogActivity.class);
                            break;
                        
                        case 232:   
                        	// The flag defaults to false, so when it was never saved the transfer
                        	// screen is blocked and an alert is shown instead.
                        	if(!pref.getBoolean("allow_manage_warehouses", false)){ // no warehouses then block
                        		autoDialog(mActivity, "מודול זה חסום למשתמש", "מודול זה חסום למשתמש. לפתיחה, היכנס להגדות סוכן וסמן 'אפשר ניהול מחסנים'");
                        		break;
                        	}
                           mActivity.startActivity(new Intent(mActivity, Sales_Store_Transfer.class));
                            break;
                        
                         case 233:   
                        	// Uses the same flag as 232 and 303, but refusal here is a short toast
                        	// rather than an alert dialog.
                        	if(pref.getBoolean("allow_manage_warehouses", false)){
                        		mActivity.startActivity(new Intent(mActivity, StorageReportActivity.class));
                        	}else
                        		Toast.makeText(mActivity, "אין הרשאה לפעולה זו",
                        							 Toast.LENGTH_SHORT).show();
                            break;
                            
                        case 217:
                        	// Pushed Help
                        	dialogHelp = new Dialog_Help(mActivity);
        					dialogHelp.show();
        					break;
        				case 218: 
        					// Group header - expand or collapse
                        	expandMinimizeHead(clickPostion);
                        	break;
                        case 219:
                        	// Pushed - Push to System Settings Tab
                        	mActivity.startActivity(new Intent(mActivity, SystemSettings.class));
                        	break;
                        case 220:
                        	// Pushed - Push to Agent Settings
                        	
                        	//Run Dialog Password
                        	final Dialog agent_permission_password_dialog = new Dialog(mActivity);
                        	
                        	agent_permission_password_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        				      
                        	agent_permission_password_dialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.permissions_pasword_dialog, null));
        				    
                        	FloatingActionButton permission_password_dialog_ok_button = (FloatingActionButton) agent_permission_password_dialog.findViewById(R.id.permission_password_dialog_ok);
                        	FloatingActionButton permission_password_dialog_cancle_button = (FloatingActionButton) agent_permission_password_dialog.findViewById(R.id.permission_password_dialog_cancle);

                        	final EditText et_password = (EditText) agent_permission_password_dialog.findViewById(R.id.permission_password_dialog_password_et);
                        	// The custom transformation method keeps the typed password from
                        	// showing as plain characters.
                        	et_password.setTransformationMethod(new HiddenPassTransformationMethod());
        				    
                        	permission_password_dialog_ok_button.setOnClickListener(new View.OnClickListener() {

        				    	@Override
        				    	public void onClick(View v) {
        				    		
        				    		//Load shared preferences 
        				    		SharedPreferences my_permission_pref = mActivity.getSharedPreferences("permissions_preferences", 0); 

        					    	// When "manager_password" has never been saved, the literal
        					    	// second argument is what the entry is compared to. The
        					    	// comparison is exact and case-sensitive.
        					    	if (et_password.getText().toString().equals(my_permission_pref.getString("manager_password", "955"))){
        					    		Intent intent = new Intent(mActivity, AgentSettings.class);
        					    		mActivity.startActivity(intent);
        					    	}
        						    
        						    // The dialog closes whether or not the password matched. A
        						    // wrong entry just closes it with no message.
        						    agent_permission_password_dialog.dismiss();
        				    	}
        				    });

        				    permission_password_dialog_cancle_button.setOnClickListener(new View.OnClickListener() {

        				    	@Override
        				    	public void onClick(View v) {
        						    agent_permission_password_dialog.dismiss();
        				    	}
        				    });
        				    
        				    agent_permission_password_dialog.show();
        				    
        					break;
        				case 221:
        					//Run Dialog Password
                        	final Dialog permission_password_dialog = new Dialog(mActivity);
                        	
                        	permission_password_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        				      
                        	permission_password_dialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.permissions_pasword_dialog, null));
        				    
                        	FloatingActionButton permission_password_dialog_ok_button_2 = (FloatingActionButton) permission_password_dialog.findViewById(R.id.permission_password_dialog_ok);
                        	FloatingActionButton permission_password_dialog_cancle_button_2 = (FloatingActionButton) permission_password_dialog.findViewById(R.id.permission_password_dialog_cancle);

                        	final EditText et_password_2 = (EditText) permission_password_dialog.findViewById(R.id.permission_password_dialog_password_et);
                        	et_password_2.setTransformationMethod(new HiddenPassTransformationMethod());
        				    
                        	permission_password_dialog_ok_button_2.setOnClickListener(new View.OnClickListener() {

        				    	@Override
        				    	public void onClick(View v) {
        				    		
        				    		//Load shared preferences 
        				    		SharedPreferences my_permission_pref = mActivity.getSharedPreferences("permissions_preferences", 0); 

        					    	if (et_password_2.getText().toString().equals(my_permission_pref.getString("manager_password", "955"))){
        					    		Intent intent = new Intent(mActivity, PermissionsSettingsActivity.class);
        					    		mActivity.startActivity(intent);
        					    	}
        						    
        						    permission_password_dialog.dismiss();
        				    	}
        				    });

        				    permission_password_dialog_cancle_button_2.setOnClickListener(new View.OnClickListener() {

        				    	@Override
        				    	public void onClick(View v) {
        				    		permission_password_dialog.dismiss();
        				    	}
        				    });
        				    
        				    permission_password_dialog.show();
        					
        					break;
        				case 222:
                        	// Exit from App
        					final Dialog dialog = new Dialog(mActivity);
                         	
                         	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
         				      
                         	dialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.exit_app_dialog, null));
         				     
                         	FloatingActionButton dialog_exit = (FloatingActionButton) dialog.findViewById(R.id.button_exit_dialog_exit);
                         	FloatingActionButton dialog_cancel = (FloatingActionButton) dialog.findViewById(R.id.button_exit_dialog_cancel);

                         	dialog_exit.setOnClickListener(new View.OnClickListener() {

         				    	@Override
         				    	public void onClick(View v) {
         				    		Intent intent_exit = new Intent(mActivity, Login.class);
         				    		intent_exit.putExtra("exit_app", true);
         				    		// CLEAR_TOP removes activities stacked above an existing Login
         				    		// in the task, so the exit request reaches Login rather than
         				    		// leaving screens behind it.
         				    		intent_exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         				    		
         				    		mActivity.startActivity(intent_exit);
         				    		
         				    		dialog.dismiss();
         				    	}
         				    });

                         	dialog_cancel.setOnClickListener(new View.OnClickListener() {

         				    	@Override
         				    	public void onClick(View v) {
         				    		dialog.dismiss();
         				    	}
         				    });
         				    
         				    dialog.show();
        					
                         	break;
        				case 223:
        					Intent googleMapsActivity_intent = new Intent(mActivity, GoogleMapsActivity.class);
        					mActivity.startActivity(googleMapsActivity_intent);
        					
        					break;
        				case 224:
        					Toast.makeText(mActivity, mActivity.getString(R.string.agent_settings_activity_toast_coming_soon), Toast.LENGTH_LONG).show();
        					break;
        				case 303:
        					// Stock counting is gated by the same warehouse flag as ids 232 and
        					// 233.
        					if (pref.getBoolean("allow_manage_warehouses", false)){
							startActivity(StockCountingActivity.class);
        					} else{
        						autoDialog(mActivity, "מודול זה חסום למשתמש", "מודול זה חסום למשתמש. לפתיחה, היכנס להגדות סוכן וסמן 'אפשר ניהול מחסנים'");
        					}	
        				
        					break;
                    }
                }
            });
        }
    }
    
    public NavigationDrawerAdapter(Activity mActivity,List<DrawerItem> mDataSet) {
        this.mDataSet = mDataSet;
        this.mActivity = mActivity;
        // Mode 0 is private mode. The preferences object is fetched once here and read later on
        // each gated click.
        this.pref = mActivity.getSharedPreferences("settings_preferences", 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row, header or child, inflates the same single-item
        // layout.
        mViewHolder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_single_item, parent, false));
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DrawerItem drawerItem = mDataSet.get(position);
        viewHolder.drawerName.setText(drawerItem.getName());
        viewHolder.drawerImage.setImageDrawable(drawerItem.getImage());
        // A header shows the arrow only when it both reports children and has a non-null child
        // list. The arrow is down while collapsed and up while expanded, from the item's own
        // images.
        if (drawerItem.getHas_children() && drawerItem.getChild_list() != null) {
            viewHolder.expandHeadImage.setVisibility(View.VISIBLE);
            if (!drawerItem.get_is_expanded_to_view_child()) {
                viewHolder.expandHeadImage.setImageDrawable(drawerItem.getExpand_image());
            } else {
                viewHolder.expandHeadImage.setImageDrawable(drawerItem.getMinimize_image());
            }
        }else if (drawerItem.getType() == 1) {

            // Child rows (type 1) get their icon indented.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels: 48 on the start side and 24 on the end side, so children
            // sit one extra 24-pixel step further in than the end margin.
            param.setMargins(2*24, 0, 24, 0);
            viewHolder.drawerImage.setLayoutParams(param);
            viewHolder.expandHeadImage.setVisibility(View.GONE);

        } else {
            // Plain entries with no children and a type other than 1 hide the arrow.
            viewHolder.expandHeadImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is reported to RecyclerView, which keeps separate recycling pools per
        // type even though all rows share one layout.
        return mDataSet.get(position).getType();
    }

    /**
     * Toggles a header: collapse removes its type-1 children from just after it, and expand
     * inserts them there. Children of any other type are skipped both ways, so the counts match.
     * Items without children are ignored.
     */
    private void expandMinimizeHead(int clickPostion) {
        if (mDataSet.get(clickPostion).getHas_children()) {
            if (mDataSet.get(clickPostion).get_is_expanded_to_view_child()) {
                // indexOf returns the first equal element, which is clickPostion when the header
                // appears once in the list.
                int startRange = mDataSet.indexOf(mDataSet.get(clickPostion)) + 1;
                int endRange = 0;
                // Each type-1 child removes whatever sits at startRange, so this assumes those
                // children are the rows right after the header. With three type-1 children and the
                // header at 3, rows 4, 5 and 6 go.
                for (int i = 0; i < mDataSet.get(clickPostion).getChild_list().size(); i++) {
                    if (mDataSet.get(clickPostion).getChild_list().get(i).getType() == 1) {
                        mDataSet.remove(startRange);
                        endRange++;
                    }
                }
                // Sets the arrow on mViewHolder, not on the clicked row's holder.
                // notifyItemChanged below rebinds the header, and onBindViewHolder then sets the
                // arrow from the item's own images.
                mViewHolder.expandHeadImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_drop_down));
                // endRange here is a count, not an end index. For the example above it gives
                // notifyItemRangeRemoved(4, 3).
                notifyItemRangeRemoved(startRange, endRange);
                mDataSet.get(clickPostion).set_is_expanded_to_view_child(false);
            } else {
                // startRange is the header's own index here, unlike in the collapse branch, so
                // children are inserted from startRange + 1.
                int startRange = mDataSet.indexOf(mDataSet.get(clickPostion));
                int endRange = startRange + 1;
                for (int i = 0; i < mDataSet.get(clickPostion).getChild_list().size(); i++) {
                    if (mDataSet.get(clickPostion).getChild_list().get(i).getType() == 1) {
                        // Inserting at the growing endRange keeps the children in their child-list
                        // order below the header. A header at 3 with three type-1 children fills
                        // rows 4, 5 and 6 and leaves endRange at 7.
                        mDataSet.add(endRange, mDataSet.get(clickPostion).getChild_list().get(i));
                        endRange++;
                    }
                }
                mViewHolder.expandHeadImage.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_arrow_drop_up));
                // With startRange 3 and endRange 7 this notifies an insert of 3 items starting at
                // 4.
                notifyItemRangeInserted(startRange + 1, (endRange - startRange) - 1);
                mDataSet.get(clickPostion).set_is_expanded_to_view_child(true);
            }
            // Rebinding the header lets onBindViewHolder pick the arrow from the updated expanded
            // flag.
            notifyItemChanged(clickPostion);
        }
    }
    
    /**
     * Shorthand that starts the given activity class from the stored activity with no extras.
     */
    private void startActivity(Class<?> cls) {
		
		Intent intent = new Intent(mActivity, cls);
		mActivity.startActivity(intent);
	}
    
    /**
     * Shows a one-button alert with the given title and message, used when a warehouse module is
     * blocked.
     */
    private void autoDialog(Activity conx, String txt_title, String txt_msg) {
		
		new AlertDialog.Builder(conx).setTitle(txt_title.toString())
				.setMessage(txt_msg.toString())
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							// The positive button does nothing itself. Pressing it only dismisses
							// the dialog, as AlertDialog buttons do by default.
							public void onClick(DialogInterface dialog,
									int which) {

							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();

	}
}
