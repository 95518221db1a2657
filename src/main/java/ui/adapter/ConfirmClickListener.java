/*
 * Handles the confirm button of the redeem dialog by passing the campaign, row buttons, applied
 * label and row position stored in the owning RedeemClickListener, plus the dialog, to
 * RewardsAdapter.applyRewardRule, which saves the rule and dismisses the dialog.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	
	final RedeemClickListener redeemListener;
	final AlertDialog dialog;
	
	ConfirmClickListener(RedeemClickListener redeemListener, AlertDialog dialog) {
		this.redeemListener = redeemListener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		redeemListener.adapter.applyRewardRule(redeemListener.campaign, redeemListener.redeemButton, 
				redeemListener.cancelButton, dialog, redeemListener.appliedText, redeemListener.position);
	}

}
