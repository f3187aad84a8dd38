/*
 * Shows a dialog with a business partner's name and code and starts a background request for its
 * cumulative balance. The balance and obligo are filled later through the static
 * setBP_Cumulative_Balance, which also shows a deviation warning when needed. The views and
 * activity are static fields, so the static methods always write to the most recently constructed
 * dialog. Called before any dialog exists, they hit null views, and setBP_Cumulative_Balance
 * returns false.
 */
package il.co.dalvinor.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.BPCard;
import quatevo.easy_sale.co.il.quatevo_lib.tasks.Task_Get_BP_Cumulative_Balance;

import il.co.dalvinor.R;

public class BP_Payment_Notification_Dialog extends Dialog{


	/**
	 * Static, so every instance shares these; constructing a new dialog replaces the views the
	 * static methods update.
	 */
	private static BPCard passedBp;
	private static TextView obligo_tv, cumulative_balance_tv;
	private static TextView cumulative_balance_deviation_warning_tv;
	private static Activity activity;

	public BP_Payment_Notification_Dialog(Activity context_par, BPCard bp_card) {
		super(context_par);
		BP_Payment_Notification_Dialog.passedBp = 	bp_card;
		activity 				= 	context_par;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sales_dialog_payment_notifications);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView bp_name_tv = (TextView) 				findViewById(R.id.sales_payment_notifications_dialog_bp_name);
		TextView bp_code_tv = (TextView) 				findViewById(R.id.sales_payment_notifications_dialog_bp_code);
		obligo_tv = (TextView) 								findViewById(R.id.sales_dialog_payment_notifications_obligo_tv);
		cumulative_balance_tv = (TextView)  				findViewById(R.id.sales_dialog_payment_notifications_Cumulative_Balance);
		cumulative_balance_deviation_warning_tv = (TextView) findViewById(R.id.warning_minus_obligo);

		bp_name_tv.setText(passedBp.getCardName());
		bp_code_tv.setText(passedBp.getCardCode());
		// The request uses the card code; until the balance values arrive, the dialog shows only
		// name and code.
		new Task_Get_BP_Cumulative_Balance(activity, true).execute("token", passedBp.getCardCode());

		FloatingActionButton dismiss_button = (FloatingActionButton) 	findViewById(R.id.sales_payment_notifications_dialog_button_dissmis);;

		dismiss_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Any exception, such as views not yet assigned, yields false instead of propagating. Values
	 * are shown with String.valueOf, so 1500 appears as "1500.0".
	 */
	public static boolean setBP_Cumulative_Balance(double bp_cumulative_balance, double bp_obligo){
		try{
			String balance_str = String.valueOf(bp_cumulative_balance);
			String obligo_str = String.valueOf(bp_obligo);

			cumulative_balance_tv.setText(balance_str);
			obligo_tv.setText(obligo_str);

			check_BP_balance_deviation(bp_cumulative_balance, bp_obligo);

			return true;
		}catch (Exception e){
			return false;
		}
	}

	/**
	 * The test obligo < obligo − balance holds exactly when the balance is negative; with obligo
	 * 1000 and balance −200 the delta is 1200 and the warning shows 1200.0. It only makes the
	 * warning visible and never hides it.
	 */
	public static void check_BP_balance_deviation(double bp_cumulative_balance, double bp_obligo){
		double bp_deviation_delta = 0.0d;
		bp_deviation_delta = bp_obligo - bp_cumulative_balance;
		if(bp_obligo < bp_deviation_delta){
				// The delta is rounded to two places only for display in the warning.
				bp_deviation_delta = Const_Lib.roundDouble(bp_deviation_delta, 2);
				cumulative_balance_deviation_warning_tv.setVisibility(View.VISIBLE);
				cumulative_balance_deviation_warning_tv.setText(activity.getString(R.string.bp_details_dialog_Cumulative_Balance_deviation_warning) + "  " + bp_deviation_delta);
		}
	}

}
