package io.jalrivik.basic.activity;

import app.service.RewardsService;

public final class CheckoutSuccessActivityInjector implements z7.a_2<CheckoutSuccessActivity> {
    public static void injectMembers(CheckoutSuccessActivity instance, RewardsService rewardsService) {
        instance.rewardsService = rewardsService;
    }
}
