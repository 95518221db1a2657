/*
 * Lists reward campaigns and lets the user reserve one against their points balance. Each bind
 * re-reads the reserved rewards bundle from AppPreferences and puts the row in one of three
 * states: not enough points, already reserved, or redeemable. Redeeming goes through
 * RedeemClickListener into applyRewardRule, which stores a bundle holding one rule. It then sets a
 * new adapter on the RecyclerView, so every row binds again against the new bundle. Cancelling
 * asks for confirmation and then clears the stored bundle.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.util.AppPreferences;
import com.annimon.stream.Stream;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.RewardsCampaign;

import java.util.ArrayList;
import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder> {

	/**
	 * Kept by reference and handed unchanged to the adapter that applyRewardRule creates.
	 */
	private List<RewardsCampaign> rewards;
	/**
	 * Replaced from preferences on every bind, and its items are overwritten with the new rule in
	 * applyRewardRule.
	 */
	private RewardsBundle rewardsBundle = new RewardsBundle();
	/**
	 * Package-private so RedeemClickListener can build its dialog from it.
	 */
	Activity activity;
	/**
	 * The user's balance, fixed for this adapter's life and compared against each campaign's
	 * points cost.
	 */
	private int points;
	/**
	 * The list this adapter is attached to, kept so applyRewardRule can put a new adapter on it.
	 */
	private RecyclerView recyclerView;

	public RewardsAdapter(List<RewardsCampaign> rewards, Activity activity, 
			int points, RecyclerView recyclerView) {
		this.rewards = rewards;
		this.activity = activity;
		this.points = points;
		this.recyclerView = recyclerView;
	}

	 /**
	  * Holds no view references, so onBindViewHolder looks up every row view on each bind.
	  */
	 public static class RewardViewHolder extends RecyclerView.ViewHolder {
			public RewardViewHolder(View v) {
				super(v);
			}
	 }
	 
	 private static boolean matchesRule(RewardsCampaign campaign, RewardsRule item) {
		// The campaign's boxed id is unboxed before the comparison, so ids are compared by value
		// rather than by object identity.
		return item.getRuleId() == campaign.getRuleId().longValue();
	 }

	@Override
	public void onBindViewHolder(final RewardViewHolder holder, int position) {
		
		// When nothing is stored, an empty bundle is used so that no rule shows as applied.
		if (AppPreferences.getReservedRewardsList(activity) != null) {
			rewardsBundle = AppPreferences.getReservedRewardsList(activity);
		} else {
			rewardsBundle = new RewardsBundle();
		}
		
		final RewardsCampaign campaign = rewards.get(position);
		TextView rewardsCaption = holder.itemView.findViewById(R.id.rewardsCaption);
		TextView rewardsPoints = holder.itemView.findViewById(R.id.rewardsPoints);
		
		rewardsCaption.setText(campaign.getRuleName());
		rewardsPoints.setText(String.format(activity.getResources().getString(R.string.rewards_page_points_detail), 
				String.valueOf(campaign.getPoints())));
		
		final Button redeemButton = holder.itemView.findViewById(R.id.redeemNowBtn);
		final Button moreButton = holder.itemView.findViewById(R.id.pointsMoreBtn);
		final Button cancelButton = holder.itemView.findViewById(R.id.cancelRedeemLaterBtn);
		final TextView appliedText = holder.itemView.findViewById(R.id.currentlyAppliedToCart);
		final FloatingActionButton active = holder.itemView.findViewById(R.id.activeRewards);
		final FloatingActionButton disabled = holder.itemView.findViewById(R.id.disabledRewards);
		
		// ofNullable treats a null item list as empty, so a bundle with no items gives false.
		boolean alreadyHasRule = Stream.ofNullable(rewardsBundle.getItems())
				.anyMatch(item -> matchesRule(campaign, item));

		// Affordability is checked before reservation, so a reserved campaign the balance no
		// longer covers still shows as unaffordable.
		if (points < campaign.getPoints()) {
			moreButton.setVisibility(View.VISIBLE);
			redeemButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			appliedText.setVisibility(View.GONE);
			
			// A balance of 120 against a cost of 200 gives 80, which picks the plural form and
			// fills in the number. A balance of 200 or more takes the else branch.
			int pointsTo = campaign.getPoints() - points;
			moreButton.setText(activity.getResources().getQuantityString(
					R.plurals.rewards_points_more_btn_text,
					pointsTo, pointsTo));
			
			// Swaps the active marker for the disabled one so the row reads as out of reach.
			active.hide();
			disabled.show();
		} else {
			if (alreadyHasRule) {
				appliedText.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				redeemButton.setVisibility(View.GONE);
				moreButton.setVisibility(View.GONE);
			} else {
				redeemButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				moreButton.setVisibility(View.GONE);
				appliedText.setVisibility(View.GONE);
			}
			moreButton.setVisibility(View.GONE);
			active.show();
			disabled.hide();
		}
		
		// Cancel goes through a confirmation dialog, and only its remove button changes anything.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		        	LayoutInflater inflater = activity.getLayoutInflater();
		        	int dialogLayout = R.layout.clear_rewards_cart_dialog;
		        	View dialogView = inflater.inflate(dialogLayout, null);

		        	dialogBuilder.setView(dialogView);
		        	final AlertDialog alertDialog = dialogBuilder.create();

		        	ImageView removeItemDialogClose = (ImageView) dialogView.findViewById(R.id.removeItemDialogClose);
		        	final TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
		        	TextView removeItemMessage = (TextView) dialogView.findViewById(R.id.removeItemMessage);
		        	final Button removeItemBtn = (Button) dialogView.findViewById(R.id.removeItemButton);
		        	final LinearLayout progressCircleArea = (LinearLayout) dialogView.findViewById(R.id.progressCircleArea);
		        	
		        	removeItemDialogClose.setOnClickListener(new View.OnClickListener() {
		        		@Override
		        		public void onClick(View closeView) {
		        			alertDialog.dismiss();
		        		}
		        	});

		        	removeItemBtn.setOnClickListener(new View.OnClickListener() {
		        		@Override
		        		public void onClick(View removeView) {
		        			// Clears the whole stored bundle, not just this campaign's rule. Only
		        			// this row's buttons are reset here, and other rows change on their
		        			// next bind.
		        			AppPreferences.clearReservedRewardsList(activity);
		        			redeemButton.setVisibility(View.VISIBLE);
		        			cancelButton.setVisibility(View.GONE);
		        			appliedText.setVisibility(View.GONE);
		        			alertDialog.dismiss();
		        		}
		        	});

					alertDialog.show();
				
			}
			
		});
		
		// A new listener on each bind captures this row's current campaign, views and position, so
		// a recycled view never acts on a campaign it showed earlier.
		redeemButton.setOnClickListener(new RedeemClickListener(this, campaign, redeemButton, 
				cancelButton, appliedText, position));

	}

	@Override
	public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.rewards_item, parent, false);
		return new RewardViewHolder(itemView);
	}

	@Override
	public int getItemCount() {
		return rewards.size();
	}
	
	
	/**
	 * Builds a rule from the campaign, with its rule id, its name as code, its minimum order as
	 * threshold, its external id as label and its type. It stores that rule as the only reserved
	 * reward, updates the tapped row and rebuilds the list.
	 */
	final void applyRewardRule(RewardsCampaign campaign, final Button redeemButton, 
			final Button cancelButton, final AlertDialog alertDialog, 
			final TextView appliedText, int position) {
		RewardsRule rule = new RewardsRule();
		rule.setRuleId(campaign.getRuleId());
		rule.setCode(campaign.getRuleName());
		
		// The enum names are compared ignoring case, and only amount-based discount rules with
		// discount data get an amount.
		if (campaign.getRewardsRuleType().name().equalsIgnoreCase(
				RewardsCampaign.RewardsRuleType.AMOUNT_BASED_DISCOUNT_RULE.name())) {
			if (campaign.getDiscountRuleData() != null) {
				rule.setAmount(campaign.getDiscountRuleData().getAmount());
			}
		}
		
		rule.setThreshold(campaign.getMinimumOrderAmount());
		rule.setLabel(campaign.getExternalThirdPartyId());
		rule.setRuleType(campaign.getRewardsRuleType());
		
		List<RewardsRule> items = new ArrayList<>();
		items.add(rule);
		// Replaces any earlier items, so reserving one campaign drops whatever was reserved
		// before.
		rewardsBundle.setItems(items);
		if (rewardsBundle.getItems() != null && !rewardsBundle.getItems().isEmpty()) {
			AppPreferences.setReservedRewardsList(activity, rewardsBundle);
		} else {
			AppPreferences.clearReservedRewardsList(activity);
		}
		
		// The tapped row is switched to the applied state at once, before the rebuild below binds
		// it again from the saved bundle.
		redeemButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		appliedText.setVisibility(View.VISIBLE);
		
		// The new adapter shares the same list, balance and RecyclerView. Setting it makes every
		// row bind again, so a row reserved earlier goes back to showing redeem.
		RewardsAdapter adapter = new RewardsAdapter(rewards, activity, points, recyclerView);
    	recyclerView.setAdapter(adapter);
		// Scrolls back to the tapped row's position after the adapter swap.
		recyclerView.scrollToPosition(position);
		

		// Dismissed last, after the rule is saved and the list rebuilt.
		alertDialog.dismiss();
	}
}
