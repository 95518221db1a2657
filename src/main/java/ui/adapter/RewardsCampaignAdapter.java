/*
 * Shows the rewards campaigns a customer can use as a list of rows, each with the rule name and
 * the minimum order amount. The row whose rule id equals the selected id shows the remove button
 * and the added-to-cart layout, and every other row shows the add button and the valid-till
 * layout. Each position reports its own view type, and rows are filled only when first inflated,
 * so the list view builds a separate row for every campaign. getItem and getItemId both return the
 * position itself.
 */
package ui.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import io.applova.clermont.app.R;
import io.jalrivik.basic.rest.domain.RewardsCampaign;

import app.util.AppPreferences;

import java.util.List;

public class RewardsCampaignAdapter implements ListAdapter {

    private List<RewardsCampaign> campaigns;

    private Activity activity;

    /**
     * The id of the campaign already applied. It may be null, and then no row matches it.
     */
    private Long selectedRuleId;

    public RewardsCampaignAdapter(List<RewardsCampaign> campaigns, Activity activity, Long selectedRuleId) {
        this.campaigns = campaigns;
        this.activity = activity;
        this.selectedRuleId = selectedRuleId;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return campaigns.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RewardsCampaign item = this.campaigns.get(position);

        View v = convertView;

        // Every position has its own view type, so a view is only filled in when first created.
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(activity);
            v = vi.inflate(R.layout.eligible_reward_item, null);

            TextView eligibleRewardsName = v.findViewById(R.id.eligibleRewardsName);
            TextView eligibleRewardsMinimumOrderAmount = v.findViewById(R.id.eligibleRewardsMinimumOrderAmount);

            TextView addNowBtn = v.findViewById(R.id.addNowBtn);
            TextView removeNowBtn = v.findViewById(R.id.removeNowBtn);

            LinearLayout validTillOrderLayout = v.findViewById(R.id.validTillOrderLayout);
            LinearLayout addedToCartLayout = v.findViewById(R.id.addedToCartLayout);

            // equals compares the rule id objects by value. When selectedRuleId is null, equals
            // returns false for every campaign, so all rows show the add state.
            if (item.getRuleId().equals(selectedRuleId)) {
                addNowBtn.setVisibility(View.GONE);
                removeNowBtn.setVisibility(View.VISIBLE);

                validTillOrderLayout.setVisibility(View.GONE);
                addedToCartLayout.setVisibility(View.VISIBLE);
            } else {
                addNowBtn.setVisibility(View.VISIBLE);
                removeNowBtn.setVisibility(View.GONE);

                validTillOrderLayout.setVisibility(View.VISIBLE);
                addedToCartLayout.setVisibility(View.GONE);
            }

            eligibleRewardsName.setText(item.getRuleName());
            String text = activity.getResources().getString(R.string.eligible_rewards_item_valid_over_order_text);
            // The localized template is filled with the minimum order amount, after
            // String.valueOf, formatDecimal and then formatCurrency.
            eligibleRewardsMinimumOrderAmount.setText(String.format(text, String.valueOf(AppPreferences.formatCurrency(activity, AppPreferences.formatDecimal(String.valueOf(item.getMinimumOrderAmount()))))));
        }


        return v;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is used as the view type, so a row view is only ever reused for the same
        // position. For example, three campaigns give types 0, 1 and 2.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list view needs at least one view type, so an empty list still reports 1. Otherwise
        // the count equals the number of campaigns, which covers every type that getItemViewType
        // returns.
        return Math.max(1, campaigns.size());
    }

    @Override
    public boolean isEmpty() {
        return campaigns.isEmpty();
    }
}
