/*
 * Holds one business's settings as a mutable set of fields that other code fills through setters
 * and reads through getters, with no validation or derived values in between. Object fields start
 * null, the three percentage doubles start at 0.0 and every boolean starts false until a setter
 * runs. Lists and nested settings objects are stored and handed back by reference. A caller's
 * later edits to a list it passed in or got out therefore show through every reader of the same
 * instance.
 */
package io.jalrivik.basic.util.helper.dao;

import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.AddressDetails;
import io.jalrivik.basic.rest.domain.AddressTemplate;
import io.jalrivik.basic.rest.domain.BusinessAddOnActivation;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.ClientAppStatuses;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.domain.DeliveryProvider;
import io.jalrivik.basic.rest.domain.DeliverySettings;
import io.jalrivik.basic.rest.domain.LegalConfig;
import io.jalrivik.basic.rest.domain.PaymentProviders;
import io.jalrivik.basic.rest.domain.PickupSettings;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.rest.domain.PurchaseUnavailableDates;
import io.jalrivik.basic.rest.domain.SocialMediaLink;
import io.jalrivik.basic.rest.domain.SocialOauthProvider;
import io.jalrivik.basic.rest.domain.StoreFrontConfigurations;
import io.jalrivik.basic.rest.request.DeliverySupportedArea;
import io.jalrivik.basic.rest.response.OrderThrottlingConfig;
import io.jalrivik.basic.util.helper.StoreOpenTime;
import io.jalrivik.utils.calc.pricing.Duration;

import java.util.ArrayList;
import java.util.List;

public class BusinessInfo {
  private List<BusinessAddOnActivation> activatedAddOns;
  private AddressDetails addressDetails;
  private AddressTemplate addressTemplate;
  /**
   * Read through isAutoConsumerAccountCreationEnabled(). Like every other flag here it has no
   * unset state, so a value that was never set cannot be told apart from an explicit false.
   */
  private boolean autoConsumerAccountCreationEnabled;
  private String businessDomain;

  private String businessId;
  private String businessName;
  private BusinessTermConditionDetails businessTermConditionDetails;
  private ClientAppStatuses clientAppStatuses;
  /**
   * Kept exactly as given: no deduplication, ordering or format check is applied to the numbers.
   */
  private List<String> contactNumbers;
  private String country;
  private Currency currency;
  /**
   * Shares the BusinessOpenHours element type with openHours but is a separate list. Setting one
   * never changes the other.
   */
  private List<BusinessOpenHours> deliveryHours;
  private List<DeliveryProvider> deliveryProviders;
  private DeliverySettings deliverySettings;
  private List<DeliverySupportedArea> deliverySupportedAreas;
  /**
   * Stored as given with no range or scale check. Callers must agree on the scale, because both 10
   * and 0.1 are accepted and returned unchanged.
   */
  private double discountPercentage;

  /**
   * Declared as ArrayList rather than List, so its getter and setter work only with ArrayList
   * instances. Passing another List implementation to the setter will not compile.
   */
  private ArrayList<Duration> durationBasePriceGroups;
  private List<BusinessSpecialInformation> dynamicFields;
  /**
   * The six is-prefixed flags are read through getters of the same name, but their setters differ.
   * Cash-on-collect, delivery and pick-up use setIs..., group ordering and reservation drop the
   * Is, and purchasing has both forms.
   */
  private boolean isCashOnCollectEnabled;
  private boolean isDeliverySupported;
  private boolean isGroupOrderingEnabled;
  private boolean isPickUpSupported;
  /**
   * Written by both setIsPurchasingAllowed and setPurchasingAllowed, so whichever of the two runs
   * last decides the value.
   */
  private boolean isPurchasingAllowed;
  private boolean isReservationEnabled;
  private List<LegalConfig> legalConfigs;

  private List<SocialOauthProvider> oauthProviders;
  private List<BusinessOpenHours> openHours;
  private List<AdditionalInfo> orderHeadConfigs;
  private List<OrderThrottlingConfig> orderThrottlingEnabledTime;
  private List<PaymentProviders> paymentProviders;
  /**
   * Independent of paypalLiveApp: setting the client id does not check or change the live flag,
   * and the reverse is also true.
   */
  private String paypalClientId;
  private boolean paypalLiveApp;
  private PickupSettings pickUpSetting;
  private List<PluginSummary> pluginSummary;
  private boolean promoCodeEnabled;
  private List<PurchaseUnavailableDates> purchaseUnavailableDates;
  /**
   * Taken as is, like discountPercentage. For example, setting 12.5 reads back as 12.5, with no
   * rounding and no conversion to a fraction.
   */
  private double serviceChargePercentage;
  private List<SocialMediaLink> socialMediaLinks;
  private StoreFrontConfigurations storeFrontConfigurations;
  private StoreOpenTime storeOpenTime;
  private double taxPercentage;

  private String termsAndConditionsUrl;
  /**
   * Two separate strings for the zone. Nothing here keeps them consistent or checks that either
   * one names a valid time zone.
   */
  private String timezone;
  private String timezoneId;

  /**
   * The explicit false matches Java's default for boolean, so these two flags behave like the
   * others when never set.
   */
  private boolean consumerMsisdnVerificationEnabled = false;
  private boolean consumerEmailVerificationEnabled = false;


  /**
   * Returns the stored list itself rather than a copy, or null if it was never set. A caller that
   * modifies the result changes this object's state.
   */
  public List<BusinessAddOnActivation> getActivatedAddOns() {
    return activatedAddOns;
  }

  public AddressDetails getAddressDetails() {
    return addressDetails;
  }

  public AddressTemplate getAddressTemplate() {
    return addressTemplate;
  }

  public String getBusinessDomain() {
    return businessDomain;
  }

  public String getBusinessId() {
    return businessId;
  }

  public String getBusinessName() {
    return businessName;
  }

  public BusinessTermConditionDetails getBusinessTermConditionDetails() {
    return businessTermConditionDetails;
  }

  public ClientAppStatuses getClientAppStatuses() {
    return clientAppStatuses;
  }

  public List<String> getContactNumbers() {
    return contactNumbers;
  }

  public String getCountry() {
    return country;
  }

  public Currency getCurrency() {
    return currency;
  }

  public List<BusinessOpenHours> getDeliveryHours() {
    return deliveryHours;
  }

  public List<DeliveryProvider> getDeliveryProviders() {
    return deliveryProviders;
  }

  public DeliverySettings getDeliverySettings() {
    return deliverySettings;
  }

  public List<DeliverySupportedArea> getDeliverySupportedAreas() {
    return deliverySupportedAreas;
  }

  public double getDiscountPercentage() {
    return discountPercentage;
  }

  public ArrayList<Duration> getDurationBasePriceGroups() {
    return durationBasePriceGroups;
  }

  public List<BusinessSpecialInformation> getDynamicFields() {
    return dynamicFields;
  }

  public List<LegalConfig> getLegalConfigs() {
    return legalConfigs;
  }

  public List<SocialOauthProvider> getOauthProviders() {
    return oauthProviders;
  }

  public List<BusinessOpenHours> getOpenHours() {
    return openHours;
  }

  public List<AdditionalInfo> getOrderHeadConfigs() {
    return orderHeadConfigs;
  }

  public List<OrderThrottlingConfig> getOrderThrottlingEnabledTime() {
    return orderThrottlingEnabledTime;
  }

  public List<PaymentProviders> getPaymentProviders() {
    return paymentProviders;
  }

  public String getPaypalClientId() {
    return paypalClientId;
  }

  public PickupSettings getPickUpSetting() {
    return pickUpSetting;
  }

  public List<PluginSummary> getPluginSummary() {
    return pluginSummary;
  }

  public List<PurchaseUnavailableDates> getPurchaseUnavailableDates() {
    return purchaseUnavailableDates;
  }

  public double getServiceChargePercentage() {
    return serviceChargePercentage;
  }

  public List<SocialMediaLink> getSocialMediaLinks() {
    return socialMediaLinks;
  }

  public StoreFrontConfigurations getStoreFrontConfigurations() {
    return storeFrontConfigurations;
  }

  public StoreOpenTime getStoreOpenTime() {
    return storeOpenTime;
  }

  public double getTaxPercentage() {
    return taxPercentage;
  }

  public String getTermsAndConditionsUrl() {
    return termsAndConditionsUrl;
  }

  public String getTimezone() {
    return timezone;
  }

  public String getTimezoneId() {
    return timezoneId;
  }

  public boolean isAutoConsumerAccountCreationEnabled() {
    return autoConsumerAccountCreationEnabled;
  }

  public boolean isCashOnCollectEnabled() {
    return isCashOnCollectEnabled;
  }

  public boolean isConsumerEmailVerificationEnabled() {
    return consumerEmailVerificationEnabled;
  }

  public boolean isConsumerMsisdnVerificationEnabled() {
    return consumerMsisdnVerificationEnabled;
  }

  public boolean isDeliverySupported() {
    return isDeliverySupported;
  }

  public boolean isGroupOrderingEnabled() {
    return isGroupOrderingEnabled;
  }

  public boolean isPaypalLiveApp() {
    return paypalLiveApp;
  }

  public boolean isPickUpSupported() {
    return isPickUpSupported;
  }

  public boolean isPromoCodeEnabled() {
    return promoCodeEnabled;
  }

  public boolean isPurchasingAllowed() {
    return isPurchasingAllowed;
  }

  public boolean isReservationEnabled() {
    return isReservationEnabled;
  }

  /**
   * Keeps the caller's list reference. A null argument puts the field back to its initial null.
   */
  public void setActivatedAddOns(List<BusinessAddOnActivation> activatedAddOns) {
    this.activatedAddOns = activatedAddOns;
  }

  public void setAddressDetails(AddressDetails addressDetails) {
    this.addressDetails = addressDetails;
  }

  public void setAddressTemplate(AddressTemplate addressTemplate) {
    this.addressTemplate = addressTemplate;
  }

  public void setAutoConsumerAccountCreationEnabled(boolean autoConsumerAccountCreationEnabled) {
    this.autoConsumerAccountCreationEnabled = autoConsumerAccountCreationEnabled;
  }

  public void setBusinessDomain(String businessDomain) {
    this.businessDomain = businessDomain;
  }

  public void setBusinessId(String businessId) {
    this.businessId = businessId;
  }

  public void setBusinessName(String businessName) {
    this.businessName = businessName;
  }

  public void setBusinessTermConditionDetails(
      BusinessTermConditionDetails businessTermConditionDetails) {
    this.businessTermConditionDetails = businessTermConditionDetails;
  }

  public void setClientAppStatuses(ClientAppStatuses clientAppStatuses) {
    this.clientAppStatuses = clientAppStatuses;
  }

  public void setConsumerEmailVerificationEnabled(boolean consumerEmailVerificationEnabled) {
    this.consumerEmailVerificationEnabled = consumerEmailVerificationEnabled;
  }

  public void setConsumerMsisdnVerificationEnabled(boolean consumerMsisdnVerificationEnabled) {
    this.consumerMsisdnVerificationEnabled = consumerMsisdnVerificationEnabled;
  }

  public void setContactNumbers(List<String> contactNumbers) {
    this.contactNumbers = contactNumbers;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public void setDeliveryHours(List<BusinessOpenHours> deliveryHours) {
    this.deliveryHours = deliveryHours;
  }

  public void setDeliveryProviders(List<DeliveryProvider> deliveryProviders) {
    this.deliveryProviders = deliveryProviders;
  }

  public void setDeliverySettings(DeliverySettings deliverySettings) {
    this.deliverySettings = deliverySettings;
  }

  public void setDeliverySupportedAreas(List<DeliverySupportedArea> deliverySupportedAreas) {
    this.deliverySupportedAreas = deliverySupportedAreas;
  }

  public void setDiscountPercentage(double discountPercentage) {
    this.discountPercentage = discountPercentage;
  }

  public void setDurationBasePriceGroups(ArrayList<Duration> durationBasePriceGroups) {
    this.durationBasePriceGroups = durationBasePriceGroups;
  }

  public void setDynamicFields(List<BusinessSpecialInformation> dynamicFields) {
    this.dynamicFields = dynamicFields;
  }

  public void setGroupOrderingEnabled(boolean isGroupOrderingEnabled) {
    this.isGroupOrderingEnabled = isGroupOrderingEnabled;
  }

  public void setIsCashOnCollectEnabled(boolean isCashOnCollectEnabled) {
    this.isCashOnCollectEnabled = isCashOnCollectEnabled;
  }

  public void setIsDeliverySupported(boolean isDeliverySupported) {
    this.isDeliverySupported = isDeliverySupported;
  }

  public void setIsPickUpSupported(boolean isPickUpSupported) {
    this.isPickUpSupported = isPickUpSupported;
  }

  public void setIsPurchasingAllowed(boolean isPurchasingAllowed) {
    this.isPurchasingAllowed = isPurchasingAllowed;
  }

  public void setLegalConfigs(List<LegalConfig> legalConfigs) {
    this.legalConfigs = legalConfigs;
  }

  public void setOauthProviders(List<SocialOauthProvider> oauthProviders) {
    this.oauthProviders = oauthProviders;
  }

  public void setOpenHours(List<BusinessOpenHours> openHours) {
    this.openHours = openHours;
  }

  public void setOrderHeadConfigs(List<AdditionalInfo> orderHeadConfigs) {
    this.orderHeadConfigs = orderHeadConfigs;
  }

  public void setOrderThrottlingEnabledTime(
      List<OrderThrottlingConfig> orderThrottlingEnabledTime) {
    this.orderThrottlingEnabledTime = orderThrottlingEnabledTime;
  }

  public void setPaymentProviders(List<PaymentProviders> paymentProviders) {
    this.paymentProviders = paymentProviders;
  }

  public void setPaypalClientId(String paypalClientId) {
    this.paypalClientId = paypalClientId;
  }

  public void setPaypalLiveApp(boolean paypalLiveApp) {
    this.paypalLiveApp = paypalLiveApp;
  }

  public void setPickUpSetting(PickupSettings pickUpSetting) {
    this.pickUpSetting = pickUpSetting;
  }

  public void setPluginSummary(List<PluginSummary> pluginSummary) {
    this.pluginSummary = pluginSummary;
  }

  public void setPromoCodeEnabled(boolean promoCodeEnabled) {
    this.promoCodeEnabled = promoCodeEnabled;
  }

  public void setPurchaseUnavailableDates(
      List<PurchaseUnavailableDates> purchaseUnavailableDates) {
    this.purchaseUnavailableDates = purchaseUnavailableDates;
  }

  /**
   * The second writer of isPurchasingAllowed, with the same effect as setIsPurchasingAllowed.
   */
  public void setPurchasingAllowed(boolean isPurchasingAllowed) {
    this.isPurchasingAllowed = isPurchasingAllowed;
  }

  public void setReservationEnabled(boolean isReservationEnabled) {
    this.isReservationEnabled = isReservationEnabled;
  }

  public void setServiceChargePercentage(double serviceChargePercentage) {
    this.serviceChargePercentage = serviceChargePercentage;
  }

  public void setSocialMediaLinks(List<SocialMediaLink> socialMediaLinks) {
    this.socialMediaLinks = socialMediaLinks;
  }

  public void setStoreFrontConfigurations(StoreFrontConfigurations storeFrontConfigurations) {
    this.storeFrontConfigurations = storeFrontConfigurations;
  }

  public void setStoreOpenTime(StoreOpenTime storeOpenTime) {
    this.storeOpenTime = storeOpenTime;
  }

  /**
   * No check for negative values or values above 100, so a value such as -5 is stored and returned
   * unchanged.
   */
  public void setTaxPercentage(double taxPercentage) {
    this.taxPercentage = taxPercentage;
  }

  public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
    this.termsAndConditionsUrl = termsAndConditionsUrl;
  }

  public void setTimezone(String timezone) {
    this.timezone = timezone;
  }

  /**
   * Independent of setTimezone: updating one leaves the other holding its previous value.
   */
  public void setTimezoneId(String timezoneId) {
    this.timezoneId = timezoneId;
  }
}
