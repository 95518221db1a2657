/*
 * Provides three independent setters for StarterActivity fields: the BusinessService goes into
 * storeRepository, the AccountRepository into termsRepository, and the AppSecurityChecker into
 * connectivityHelper. Each one only assigns its argument, so a null passed in is stored as null.
 */
package io.jalrivik.basic.activity;

import app.service.AccountRepository;
import app.service.BusinessService;
import app.util.AppSecurityChecker;

public final class StarterActivityInjector {
    public static void injectMembersPrimary(StarterActivity instance,
            BusinessService businessService) {
        instance.storeRepository = businessService;
    }

    public static void injectMembersHelper(StarterActivity instance,
            AccountRepository accountRepository) {
        instance.termsRepository = accountRepository;
    }

    public static void injectMembersConfig(StarterActivity instance,
            AppSecurityChecker appSecurityChecker) {
        instance.connectivityHelper = appSecurityChecker;
    }
}
