/*
 * Closes the redeem dialog without applying anything when its cancel button is tapped, so the
 * saved rewards and the row's buttons stay as they were.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
	
	final RedeemClickListener redeemListener;
	final AlertDialog dialog;
	
	DismissClickListener(RedeemClickListener redeemListener, AlertDialog dialog) {
		this.redeemListener = redeemListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}

}
