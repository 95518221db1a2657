package app.cart;

import app.service.RewardsService;

import app.inject.MembersInjector;

public final class RewardsV2FragmentInjector implements MembersInjector<RewardsV2Fragment> {
    /**
     * Assigns the field directly, so rewardsService must stay package-visible.
     */
    public static void injectRewardsService(RewardsV2Fragment instance, RewardsService rewardsService) {
        instance.rewardsService = rewardsService;
    }
}
