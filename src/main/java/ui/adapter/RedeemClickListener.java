/*
 * Opens a confirmation dialog when a reward row's redeem button is tapped. It keeps the adapter,
 * campaign, row views and position from bind time, and fills the dialog with the campaign's name,
 * points cost, minimum order value and optional disclaimer. It passes itself to both dialog button
 * listeners, so the confirm path can still reach those row views. Confirming continues in
 * RewardsAdapter.applyRewardRule, and cancelling only dismisses the dialog.
 */
package ui.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppPreferences;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.RewardsCampaign;

class RedeemClickListener implements View.OnClickListener {
	/**
	 * Also supplies the activity that builds the dialog and resolves its strings.
	 */
	final RewardsAdapter adapter;
	final RewardsCampaign campaign;
	final Button redeemButton;
	final Button cancelButton;
	final TextView appliedText;
	/**
	 * The adapter position at bind time, which applyRewardRule scrolls back to after it replaces
	 * the adapter.
	 */
	final int position;
	
	RedeemClickListener(RewardsAdapter adapter, RewardsCampaign campaign, Button redeemButton, 
	final Button cancelButton, final TextView appliedText, int position) {
		this.adapter = adapter;
		this.campaign = campaign;
		this.redeemButton = redeemButton;
		this.cancelButton = cancelButton;
		this.appliedText = appliedText;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.activity);
    	LayoutInflater inflater = adapter.activity.getLayoutInflater();
    	int dialogLayout = R.layout.add_rewards_dialog;
    	View dialogView = inflater.inflate(dialogLayout, null);

    	dialogBuilder.setView(dialogView);
    	// Created before the button listeners are set so both can capture this dialog.
    	final AlertDialog alertDialog = dialogBuilder.create();

    	
    	TextView rewardsCaption = dialogView.findViewById(R.id.rewardsModalCaption);
		TextView rewardsPoints = dialogView.findViewById(R.id.rewardsModalPoints);
		TextView minimumOrderValue = dialogView.findViewById(R.id.minimumOrderValue);
		final LinearLayout disclaimerLayout = dialogView.findViewById(R.id.disclaimerLayout);
		final TextView disclaimerText = dialogView.findViewById(R.id.disclaimerText);
		
		
		rewardsCaption.setText(campaign.getRuleName());
		// The points value is passed as a string, so the format resource has to take a string
		// placeholder for it.
		rewardsPoints.setText(String.format(adapter.activity.getResources().getString(
				R.string.rewards_page_points_detail), String.valueOf(campaign.getPoints())));
		// The minimum order amount is turned into a decimal string first and then formatted as
		// currency for the activity.
		minimumOrderValue.setText(AppPreferences.formatCurrency(adapter.activity, 
				AppPreferences.formatDecimal(String.valueOf(campaign.getMinimumOrderAmount()))));
		
		// A null or empty disclaimer hides the whole disclaimer block, not just its text.
		if (campaign.getDisclaimerText() != null && !campaign.getDisclaimerText().isEmpty()) {
			disclaimerLayout.setVisibility(View.VISIBLE);
			disclaimerText.setText(campaign.getDisclaimerText());
		} else {
			disclaimerLayout.setVisibility(View.GONE);
		}
		Button cancelAdd = (Button)dialogView.findViewById(R.id.rewardCancelButton);
    	Button confirmBtn = (Button)dialogView.findViewById(R.id.rewardConfirmBtn);


    	cancelAdd.setOnClickListener(new DismissClickListener(this, alertDialog));
    	confirmBtn.setOnClickListener(new ConfirmClickListener(this, alertDialog));

		alertDialog.show();
	}

}
