package io.jalrivik.basic.util.helper.dao;

/**
 * A reserved promo code kept in preferences as Gson JSON: the code typed by the user and the id of
 * its reservation, which is needed to release it.
 */
public class PromoCodeSaveItem {

  public PromoCodeSaveItem() {
  }

  public PromoCodeSaveItem(String promoCode, String promoReservationId) {
    this.promoCode = promoCode;
    this.promoReservationId = promoReservationId;
  }

  private String promoCode;
  private String promoReservationId;

  public String getPromoCode() {
    return promoCode;
  }

  public String getPromoReservationId() {
    return promoReservationId;
  }

  public void setPromoCode(String promoCode) {
    this.promoCode = promoCode;
  }

  public void setPromoReservationId(String promoReservationId) {
    this.promoReservationId = promoReservationId;
  }

}
