/*
 * Dagger members injector that writes a RewardsService into RewardsV2Fragment's package-visible
 * field. Each injectMembers call takes a new value from the provider, so its scope decides whether
 * fragments share one service.
 */
package app.cart;

import app.service.RewardsService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class RewardsV2FragmentInjector implements MembersInjector<RewardsV2Fragment> {
    private final Provider<RewardsService> rewardsServiceProvider;

    public RewardsV2FragmentInjector(Provider<RewardsService> rewardsServiceProvider) {
        this.rewardsServiceProvider = rewardsServiceProvider;
    }

    public static MembersInjector<RewardsV2Fragment> create(Provider<RewardsService> rewardsServiceProvider) {
        return new RewardsV2FragmentInjector(rewardsServiceProvider);
    }

    @Override
    public void injectMembers(RewardsV2Fragment instance) {
        injectRewardsService(instance, rewardsServiceProvider.get());
    }

    /**
     * Direct assignment, which requires the field to be non-private and this class to share its
     * package.
     */
    public static void injectRewardsService(RewardsV2Fragment instance, RewardsService rewardsService) {
        instance.rewardsService = rewardsService;
    }
}
