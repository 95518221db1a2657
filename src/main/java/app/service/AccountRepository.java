package app.service;

import android.content.Context;

import com.google.gson.JsonArray;

import app.consumer.ConsumerAccountService;

import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.request.ChangePasswordRequest;
import io.jalrivik.basic.rest.request.ConsumerDeactivateRequest;
import io.jalrivik.basic.rest.request.UpdateConsumerTermsRequest;
import io.jalrivik.basic.rest.response.CofManagementLinkResponse;
import io.jalrivik.basic.rest.response.ConsumerTermsResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The signed-in consumer's account as the settings, sign-up and start screens use it: terms,
 * profile, password, deactivation and the card-on-file management link. Each method returns the
 * ConsumerAccountService call, which also keeps the stored SessionAccount in step.
 */
public class AccountRepository {

  private final Context context;
  private final ConsumerAccountService accountService;

  public AccountRepository(Context context, ConsumerAccountService accountService) {
    this.context = context;
    this.accountService = accountService;
  }

  /**
   * Whether the signed-in consumer has agreed to the latest terms.
   */
  public Single<ConsumerTermsResponse> getConsumerTermsStatus() {
    return accountService.fetchConsumerTerms();
  }

  /**
   * Records the consumer's agreement to the latest terms; the reply says whether they now are.
   */
  public Single<ConsumerTermsResponse> acceptConsumerTerms(UpdateConsumerTermsRequest request) {
    return accountService.updateConsumerTerms(request);
  }

  /**
   * Sign-up's name for acceptConsumerTerms: a new account agrees to the terms shown on the form.
   */
  public Single<ConsumerTermsResponse> fetchConsumerTerms(UpdateConsumerTermsRequest request) {
    return acceptConsumerTerms(request);
  }

  public Single<ConsumerUserEntry> getUserDetails() {
    return accountService.fetchConsumerAccount();
  }

  /**
   * The JSON Patch operations (e.g. replace /firstName) are sent as given.
   */
  public Single<ConsumerUserEntry> updateUserDetails(JsonArray patch) {
    return accountService.updateAccountFromPayload(patch);
  }

  /**
   * The settings screen's name for updateUserDetails (consent switches).
   */
  public Single<ConsumerUserEntry> patchUserEntry(JsonArray patch) {
    return updateUserDetails(patch);
  }

  public Completable changePassword(ChangePasswordRequest request) {
    return accountService.changePassword(request);
  }

  public Single<ConsumerUserEntry> deactivateAccount(ConsumerDeactivateRequest request) {
    return accountService.deactivateConsumer(request);
  }

  public Single<CofManagementLinkResponse> getCofManagementLink() {
    return accountService.getCofManagementLink();
  }
}
