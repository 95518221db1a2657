package app.rewards.adapter;

import io.jalrivik.basic.rest.domain.rewards.RewardCartItem;

import java.util.ArrayList;

/**
 * Receives the whole selection of RewardsListAdapter after every pick: one entry per reward unit
 * picked so far, in list order.
 */
public interface RewardsSelectedListener {
    void onRewardsSelected(ArrayList<RewardCartItem> selectedRewardsList);
}
