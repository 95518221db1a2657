/*
 * Carries a business's settings as a mutable bean, each set and read through a plain setter and
 * getter. These cover addresses and contact data, tax, service-charge and discount percentages,
 * opening and delivery hours, payment, delivery and pickup options, and a set of boolean feature
 * flags. No getter or setter copies, validates or defaults its value, so objects and lists pass in
 * and out by reference. Equality and hashing ignore every field except the state reported by
 * addressDetails, which both read through the shared helper stateOf. Because of this, responses
 * for different businesses in the same state compare equal. toString prints the flags first and
 * then most, but not all, of the other fields.
 */
package io.jalrivik.basic.rest.response;

import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.AddressDetails;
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
import io.jalrivik.basic.util.helper.StoreOpenTime;
import io.jalrivik.basic.util.helper.dao.BusinessSpecialInformation;
import io.jalrivik.basic.util.helper.dao.BusinessTermConditionDetails;
import io.jalrivik.utils.calc.pricing.Duration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BusinessInfoResponse {
    /**
     * This is a plain string address, separate from the structured addressDetails. Only
     * addressDetails takes part in equals and hashCode.
     */
    private String address;
    private String country;
    private String code;
    private String email;
    private String timezone;
    private String timezoneId;
    /**
     * Identifying fields such as businessId and businessName play no part in equality, so two
     * responses with different ids are still equal when their states match.
     */
    private String businessId;
    private Currency currency;
    private String businessName;
    /**
     * All three percentages are held as Strings, and this class does no parsing or range check.
     * Any text, including null, is stored as given.
     */
    private String taxPercentage;
    private String paypalClientId;
    private String serviceChargePercentage;
    private String discountPercentage;
    /**
     * Lists have no initializer, so they stay null rather than empty until a setter runs. Code
     * that iterates them needs a null check.
     */
    private List<String> deliveryAreas;
    private List<String> contactNumbers;
    private StoreOpenTime storeOpenTime;
    private String website;
    /**
     * Opening hours and delivery hours share the BusinessOpenHours type, but they are separate
     * lists that are set independently.
     */
    private List<BusinessOpenHours> openHours;
    private List<BusinessOpenHours> deliveryHours;
    /**
     * The boolean flags are primitives, so each reads false until it is set and can never be null.
     */
    private boolean deliverySupported;
    private boolean cashOnCollectEnabled;
    private boolean autoConsumerAccountCreationEnabled;
    private boolean consumerMsisdnVerificationEnabled;
    private boolean consumerEmailVerificationEnabled;
    private List<SocialMediaLink> socialMediaLinks;
    private List<PaymentProviders> paymentProviders;
    private List<LegalConfig> legalConfigs;
    private List<DeliverySupportedArea> deliverySupportedAreas;
    private String businessDomain;
    private StoreFrontConfigurations storeFrontConfigurations;
    private boolean pickUpSupported;
    private boolean purchaseAllowed;
    private boolean promoCodeEnabled;

    private List<OrderThrottlingConfig> orderThrottlingEnabledTime;
    private BusinessTermConditionDetails businessTermConditionDetails;
    private List<BusinessAddOnActivation> activatedAddOns;
    private List<PluginSummary> pluginSummary;
    private List<AdditionalInfo> orderHeadConfigs;
    private List<DeliveryProvider> deliveryProviders;
    private boolean paypalLiveApp;
    private DeliverySettings deliverySettings;
    private PickupSettings pickUpSetting;
    private String termsAndConditionsUrl;
    private ClientAppStatuses clientAppStatuses;
    /**
     * This is the only field that equals and hashCode read, and they read it only through stateOf.
     */
    private AddressDetails addressDetails;
    private List<BusinessSpecialInformation> dynamicFields;
    private List<SocialOauthProvider> oauthProviders;
    private List<PurchaseUnavailableDates> purchaseUnavailableDates;
    /**
     * The field is declared as ArrayList rather than List, so its setter accepts only an ArrayList
     * or a subclass of it.
     */
    private ArrayList<Duration> durationBasePriceGroups;

    /**
     * Businesses in the same state (or both without one) are equal: the store list by state keeps
     * one entry per state through a HashSet.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference short-cuts to true. The instanceof test returns false for null and
        // accepts subclasses.
        if (o == this) {
            return true;
        } else if (!(o instanceof BusinessInfoResponse)) {
            return false;
        }
        BusinessInfoResponse obj = (BusinessInfoResponse) o;
        // Only the state strings are compared. For example, A and B both in state S are equal, and
        // A in S against B without addressDetails is not. Two instances with null addressDetails,
        // or with null states, are also equal, because Objects.equals(null, null) is true.
        return Objects.equals(stateOf(addressDetails), stateOf(obj.getAddressDetails()));
    }

    /**
     * This is the null-safe state lookup shared by equals and hashCode. Both therefore treat a
     * missing addressDetails exactly like a null state and stay consistent with each other.
     */
    private static String stateOf(AddressDetails details) {
        return details == null ? null : details.getState();
    }

    /**
     * Like every getter in this class, this returns the stored reference itself. Changes a caller
     * makes to a returned list show up in this object.
     */
    public List<BusinessAddOnActivation> getActivatedAddOns() {
        return activatedAddOns;
    }

    public String getAddress() {
        return address;
    }

    public AddressDetails getAddressDetails() {
        return addressDetails;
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

    public String getCode() {
        return code;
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

    public List<String> getDeliveryAreas() {
        return deliveryAreas;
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

    public String getDiscountPercentage() {
        return discountPercentage;
    }

    public ArrayList<Duration> getDurationBasePriceGroups() {
        return durationBasePriceGroups;
    }

    public List<BusinessSpecialInformation> getDynamicFields() {
        return dynamicFields;
    }

    public String getEmail() {
        return email;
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

    public String getServiceChargePercentage() {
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

    public String getTaxPercentage() {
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

    public String getWebsite() {
        return website;
    }

    /**
     * Hashes the same state value that equals compares, so equal objects always get equal hashes.
     * Every instance without a state hashes to 0, since Objects.hashCode(null) is 0, so all such
     * instances fall into one bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(stateOf(addressDetails));
    }

    public boolean isAutoConsumerAccountCreationEnabled() {
        return autoConsumerAccountCreationEnabled;
    }

    public boolean isCashOnCollectEnabled() {
        return cashOnCollectEnabled;
    }

    public boolean isConsumerEmailVerificationEnabled() {
        return consumerEmailVerificationEnabled;
    }

    public boolean isConsumerMsisdnVerificationEnabled() {
        return consumerMsisdnVerificationEnabled;
    }

    public boolean isDeliverySupported() {
        return deliverySupported;
    }

    public boolean isPaypalLiveApp() {
        return paypalLiveApp;
    }

    public boolean isPickUpSupported() {
        return pickUpSupported;
    }

    public boolean isPromoCodeEnabled() {
        return promoCodeEnabled;
    }

    public boolean isPurchaseAllowed() {
        return purchaseAllowed;
    }

    /**
     * Like every setter here, this stores the argument reference without copying it or checking
     * for null. Later changes to the caller's list are visible through the getter.
     */
    public void setActivatedAddOns(List<BusinessAddOnActivation> activatedAddOns) {
        this.activatedAddOns = activatedAddOns;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * This changes what equals and hashCode see. If it is called while the object sits in a
     * HashSet or is a HashMap key, the stored hash goes stale and the entry can no longer be
     * found, so set it before insertion.
     */
    public void setAddressDetails(AddressDetails addressDetails) {
        this.addressDetails = addressDetails;
    }

    public void setAutoConsumerAccountCreationEnabled(boolean autoConsumerAccountCreationEnabled) {
        this.autoConsumerAccountCreationEnabled = autoConsumerAccountCreationEnabled;
    }

    public void setBusinessDomain(String domain) {
        businessDomain = domain;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setBusinessTermConditionDetails(BusinessTermConditionDetails businessTermConditionDetails) {
        this.businessTermConditionDetails = businessTermConditionDetails;
    }

    public void setCashOnCollectEnabled(boolean cashOnCollectEnabled) {
        this.cashOnCollectEnabled = cashOnCollectEnabled;
    }

    public void setClientAppStatuses(ClientAppStatuses clientAppStatuses) {
        this.clientAppStatuses = clientAppStatuses;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setDeliveryAreas(List<String> deliveryAreas) {
        this.deliveryAreas = deliveryAreas;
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

    public void setDeliverySupported(boolean deliverySupported) {
        this.deliverySupported = deliverySupported;
    }

    public void setDeliverySupportedAreas(List<DeliverySupportedArea> deliverySupportedAreas) {
        this.deliverySupportedAreas = deliverySupportedAreas;
    }

    public void setDiscountPercentage(String discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    /**
     * Only an ArrayList is accepted here. A List of another kind has to be wrapped, for example
     * with new ArrayList<>(list), before it can be set.
     */
    public void setDurationBasePriceGroups(ArrayList<Duration> durationBasePriceGroups) {
        this.durationBasePriceGroups = durationBasePriceGroups;
    }

    public void setDynamicFields(List<BusinessSpecialInformation> dynamicFields) {
        this.dynamicFields = dynamicFields;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setOrderThrottlingEnabledTime(List<OrderThrottlingConfig> orderThrottlingEnabledTime) {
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

    public void setPickUpSupported(boolean pickUpSupported) {
        this.pickUpSupported = pickUpSupported;
    }

    public void setPluginSummary(List<PluginSummary> pluginSummary) {
        this.pluginSummary = pluginSummary;
    }

    public void setPromoCodeEnabled(boolean promoCodeEnabled) {
        this.promoCodeEnabled = promoCodeEnabled;
    }

    public void setPurchaseAllowed(boolean purchaseAllowed) {
        this.purchaseAllowed = purchaseAllowed;
    }

    public void setPurchaseUnavailableDates(List<PurchaseUnavailableDates> purchaseUnavailableDates) {
        this.purchaseUnavailableDates = purchaseUnavailableDates;
    }

    public void setServiceChargePercentage(String serviceChargePercentage) {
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

    public void setTaxPercentage(String taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public void setTermsAndConditionsUrl(String termsAndConditionsUrl) {
        this.termsAndConditionsUrl = termsAndConditionsUrl;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Builds a readable dump that starts with the boolean flags. String fields appear in single
     * quotes, and other objects print through their own toString.
     */
    @Override
    public String toString() {
        // The output leaves out timezoneId, businessDomain, addressDetails, legalConfigs,
        // deliveryProviders, orderThrottlingEnabledTime, businessTermConditionDetails,
        // activatedAddOns and purchaseUnavailableDates. As a result, the printed text never shows
        // the state that decides equality. Null objects print as null, and a null string field
        // prints as 'null' in quotes.
        return "BusinessInfoResponse{" +
                "paypalLiveApp=" + paypalLiveApp +
                ", pickUpSupported=" + pickUpSupported +
                ", purchaseAllowed=" + purchaseAllowed +
                ", promoCodeEnabled=" + promoCodeEnabled +
                ", deliverySupported=" + deliverySupported +
                ", cashOnCollectEnabled=" + cashOnCollectEnabled +
                ", autoConsumerAccountCreationEnabled=" + autoConsumerAccountCreationEnabled +
                ", consumerMsisdnVerificationEnabled=" + consumerMsisdnVerificationEnabled +
                ", consumerEmailVerificationEnabled=" + consumerEmailVerificationEnabled +
                ", code='" + code + '\'' +
                ", address='" + address + '\'' +
                ", country='" + country + '\'' +
                ", email='" + email + '\'' +
                ", timezone='" + timezone + '\'' +
                ", businessId='" + businessId + '\'' +
                ", currency=" + currency +
                ", businessName='" + businessName + '\'' +
                ", taxPercentage='" + taxPercentage + '\'' +
                ", paypalClientId='" + paypalClientId + '\'' +
                ", discountPercentage='" + discountPercentage + '\'' +
                ", deliveryAreas=" + deliveryAreas +
                ", contactNumbers=" + contactNumbers +
                ", storeOpenTime=" + storeOpenTime +
                ", serviceChargePercentage='" + serviceChargePercentage + '\'' +
                ", pickUpSetting=" + pickUpSetting +
                ", termsAndConditionsUrl='" + termsAndConditionsUrl + '\'' +
                ", website='" + website + '\'' +
                ", openHours=" + openHours +
                ", deliverySettings=" + deliverySettings +
                ", deliveryHours=" + deliveryHours +
                ", socialMediaLinks=" + socialMediaLinks +
                ", paymentProviders=" + paymentProviders +
                ", oauthProviders=" + oauthProviders +
                ", storeFrontConfigurations=" + storeFrontConfigurations +
                ", deliverySupportedAreas=" + deliverySupportedAreas +
                ", orderHeadConfigs=" + orderHeadConfigs +
                ", clientAppStatuses=" + clientAppStatuses +
                ", dynamicFields=" + dynamicFields +
                ", durationBasePriceGroups=" + durationBasePriceGroups +
                ", pluginSummary=" + pluginSummary +
                '}';
    }
}
