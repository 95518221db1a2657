/*
 * Dagger members injector for AddRewardsFragment. injectMembers asks the provider for a
 * CheckoutService on each call and assigns it straight to the fragment's package-private viewModel
 * field.
 */
package app.cart;

import app.service.CheckoutService;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class AddRewardsFragmentInjector implements MembersInjector<AddRewardsFragment> {
    private final Provider<CheckoutService> viewModelProvider;

    public AddRewardsFragmentInjector(Provider<CheckoutService> viewModelProvider) {
        this.viewModelProvider = viewModelProvider;
    }

    public static MembersInjector<AddRewardsFragment> create(Provider<CheckoutService> viewModelProvider) {
        return new AddRewardsFragmentInjector(viewModelProvider);
    }

    @Override
    public void injectMembers(AddRewardsFragment instance) {
        injectViewModel(instance, viewModelProvider.get());
    }

    public static void injectViewModel(AddRewardsFragment instance, CheckoutService viewModel) {

        // This direct field write compiles only because both classes share the app.cart package.
        instance.viewModel = viewModel;
    }
}
