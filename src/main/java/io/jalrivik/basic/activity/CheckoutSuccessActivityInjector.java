/*
 * Assigns the given RewardsService to the rewardsService field of a CheckoutSuccessActivity.
 */
package io.jalrivik.basic.activity;

import app.service.RewardsService;

public final class CheckoutSuccessActivityInjector {
    public static void injectMembers(CheckoutSuccessActivity instance, RewardsService rewardsService) {
        instance.rewardsService = rewardsService;
    }
}
