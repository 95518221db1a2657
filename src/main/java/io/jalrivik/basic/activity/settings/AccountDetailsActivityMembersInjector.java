/*
 * Copies the given AccountRepository into the activity's accountRepository field, even though the
 * method is named injectApiService.
 */
package io.jalrivik.basic.activity.settings;

import app.service.AccountRepository;

public final class AccountDetailsActivityMembersInjector {
  /**
   * Injects a value into {@code AccountDetailsActivity#accountRepository}
   */
  public static void injectApiService(AccountDetailsActivity instance, AccountRepository apiService) {
    instance.accountRepository = apiService;
  }
}
