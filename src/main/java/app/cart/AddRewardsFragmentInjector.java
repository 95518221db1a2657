package app.cart;

import app.service.CheckoutService;

import z7.a_2;

public final class AddRewardsFragmentInjector implements a_2<AddRewardsFragment> {

    /**
     * Writes the field directly, so viewModel must stay package-visible.
     */
    public static void injectViewModel(AddRewardsFragment instance, CheckoutService viewModel) {

        instance.viewModel = viewModel;
    }
}
