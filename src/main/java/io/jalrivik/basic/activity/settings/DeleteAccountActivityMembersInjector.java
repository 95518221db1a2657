/*
 * Copies the given AccountRepository into the activity's apiService field.
 */
package io.jalrivik.basic.activity.settings;

import app.service.AccountRepository;

public final class DeleteAccountActivityMembersInjector {
  /**
   * Injects a value into {@code DeleteAccountActivity#apiService}
   */
  public static void injectApiService(DeleteAccountActivity instance, AccountRepository apiService) {
    instance.apiService = apiService;
  }
}
