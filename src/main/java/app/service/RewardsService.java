/*
 * Exposes reward operations as Single results from the injected repository: customer creation,
 * reward lists, the points balance, and draft or awarded points for a sale.
 */
package app.service;

import android.content.Context;

import io.jalrivik.basic.rest.response.AwardPointsForSaleResponse;
import io.jalrivik.basic.rest.response.CustomerPointsResponse;
import io.jalrivik.basic.rest.response.DraftPointsForSaleResponse;
import io.jalrivik.basic.rest.response.RewardsCustomerCreationResponse;
import io.jalrivik.basic.rest.response.RewardsListResponse;

import io.reactivex.Single;

/**
 * Each method returns the app.consumer.RewardsService Single unchanged. No validation, caching or
 * threading is added here, so callers get the repository's behaviour directly.
 */
public class RewardsService {

  private final Context context;
  private final app.consumer.RewardsService rewardsRepository;

  public RewardsService(Context context, app.consumer.RewardsService rewardsRepository) {
    this.context = context;
    this.rewardsRepository = rewardsRepository;
  }

  /**
   * Takes no customer argument; which customer is created is left to the repository.
   */
  public Single<RewardsCustomerCreationResponse> createCustomer() {
    return rewardsRepository.createRewardsCustomer();
  }

  public Single<RewardsListResponse> getRewardsList() {
    return rewardsRepository.getRewardsList();
  }

  public Single<CustomerPointsResponse> getCustomerPoints() {
    return rewardsRepository.getCustomerPoints();
  }

  /**
   * The sale id is forwarded without any check, so a null or empty id reaches the repository as
   * is.
   */
  public Single<DraftPointsForSaleResponse> getDraftPointsForSale(String saleId) {
    return rewardsRepository.getDraftPointsForSale(saleId);
  }

  /**
   * Fetches the reward list for a given amount; the double reaches the repository without rounding
   * or range checks.
   */
  public Single<RewardsListResponse> getRewardsForAmount(double amount) {
    return rewardsRepository.getRewardsListForAmount(amount);
  }

  /**
   * Awards points keyed by a cart id, whereas the draft lookup takes a sale id; each is passed
   * through unchanged.
   */
  public Single<AwardPointsForSaleResponse> awardPointsForSale(String cartId) {
    return rewardsRepository.awardPointsForSale(cartId);
  }
}
