/*
 * Stores the business settings a server response carries and answers feature, text and display
 * questions from them. A BusinessInfoResponse is copied into a BusinessInfo, turned into JSON with
 * Gson and committed to the app's SharedPreferences under one of two keys, a base record and a
 * preferred record. Most readers load the preferred record first and fall back to the base one,
 * then scan its plugin summaries, order-head configs or store-front configs, which are lists of
 * name/value entries, for one name. Every read deserializes the stored JSON afresh, so a lookup
 * always sees the last committed write. The nested StoreFrontConfigs and OrderHeadConfigs classes
 * each wrap one shared lookup for their own list.
 */
package io.jalrivik.basic.util.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.AdditionalInfoMessage;
import io.jalrivik.basic.rest.AppUpdateInfo;
import io.jalrivik.basic.rest.Message;
import io.jalrivik.basic.rest.MidMigrationInfo;
import io.jalrivik.basic.rest.ProductGridStyle;
import io.jalrivik.basic.rest.RecommendationConfig;
import io.jalrivik.basic.rest.RewardsEntrollementData;
import io.jalrivik.basic.rest.domain.AdditionalInfo;
import io.jalrivik.basic.rest.domain.BusinessAddOnActivation;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.rest.domain.PurchaseDisabledValue;
import io.jalrivik.basic.rest.domain.StoreFrontConfigurations;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.OrderThrottlingConfig;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.PickupMethodSubType;

import app.util.CollectionUtils;
import app.util.AppPreferences;
import app.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceArray;

import app.config.TipPromptDisplay;

public class BusinessHelper {

    /**
     * Names of entries in the order-head or store-front config lists; the readers below match them
     * against AdditionalInfo names ignoring case, so the server may send these names in any case.
     */
    public static final String HOME_SCREEN_BANNER_URL = "HomeScreen.Banner.Urls";
    public static final String DELIVERYTIMEFIELD_VISIBILITY = "Delivery.Time.Disabled";
    public static final String ADDRESSFIELD_VISIBILITY = "Delivery.Address.Field.Disabled";
    public static final String KENBURNSVIEW_VISIBILITY = "ProductDetails.Kenburns.Disabled";
    public static final String PICKUP_COLLECTION_METHOD_SUB_TYPES = "PickUp.CollectionMethodSubTypes.Supported";
    private static final String TAG = "BusinessHelper";
    /**
     * Shared Gson used by the nested classes' parsers; the outer methods create their own Gson per
     * call instead, with the same default settings.
     */
    private static final Gson GSON = new Gson();
    /**
     * Preference key of the base record, written by saveBusinessInfo(Context, ...) and read by
     * getBusinessInfo and by the few readers that skip the preferred record.
     */
    private static String BUSINESS_INFO_PREF = "BUSINESS_INFO_PREF_1.0";
    /**
     * Preference key of the preferred record, written by savePreferredBusinessInfo and removed by
     * removePreferredBusinessInfo; while it is absent, every preferred-first reader falls back to
     * the base record.
     */
    private static String BUSINESS_PREFERRED_INFO_PREF = "BUSINESS_PREFERRED_INFO_PREF_1.0";
    /**
     * Plugin ids compared with PluginSummary ids. Some checks ignore case and some, such as
     * isBusinessAddOnActivated and isOrderAheadPluginEnabled, need an exact match, so a change in
     * the server's casing affects them differently.
     */
    public static final String ORDER_AHEAD_APPS_PLUGIN = "Applova-OrderAhead-Apps";
    public static final String BUSINESS_TIPPING_PLUGIN = "Jalrivik-Tipping";
    public static final String BUSINESS_STAMP_CARD_PLUGIN = "Jalrivik-Stamp-Cards";
    private static final String BUSINESS_REWARDS_PLUGIN = "Applova-Rewards";
    /**
     * Names of entries inside the rewards plugin's own additional infos, not inside the business
     * config lists; both are matched exactly.
     */
    private static final String REWARDS_SIGNUP_ENROLL_MESSAGE = "Enroll.SignUpCheckbox.Text";
    private static final String REWARDS_PROVIDER_NAME_ADDITIONAL_INFO = "rewards-provider";
    /**
     * Entry name read from the food-truck add-on's additional infos by getFoodTruckBannerUrl,
     * matched exactly.
     */
    private static final String BANNER_IMAGE_URL = "HomePage.Banner.Image.Url";
    public static final String BUSINESS_FOOD_TRUCK_PLUGIN = "Applova-Food-Truck";
    public static final String DELIVERY_TIME_ONLY = "Delivery.TimeOnly.Disabled";
    public static final String FACEBOOK_ANALYTICS_ENABLED = "Facebook.Analytics.Enabled";
    public static final String GOOGLE_ANALYTICS_ENABLED = "Google.Analytics.Enabled";
    /**
     * Order-head entry whose comma-separated value lists the language codes the business supports;
     * convertSupportedLanguageAsList shows how it is split.
     */
    public static final String SUPPORTED_LOCALES = "Supported.Locales";
    /**
     * Order-head entry naming the category page layout; categoryPageDisplayMode returns its value
     * unparsed.
     */
    public static final String CATEGORY_DISPLAY_MODE ="Product.Bundle.View.Mode";
    public static final String CATEGORY_DISPLAY_PRIORITY ="Category.Display.Priority";
    public static final String TAGLINE_PRIMARY = "Tagline.Primary";
    public static final String TAGLINE_SECONDARY = "Tagline.Secondary";
    private static final String ANNOUNCEMENTS_PLUGIN = "Applova-Announcements";
    public static final String CART_CHECKOUT_POPUP = "Cart.OnCheckout.Popup";
    public static final String RESTAURANT_BUSINESS_TYPE = "restaurant";
    public static final String SHOPPING_BUSINESS_TYPE = "shopping";
    public static final String PRODUCT_RECOMMENDATION_PLUGIN = "Applova-Product-Recommendation";

    /**
     * Turns a percentage string from the response into a double. Null, or a string
     * Double.parseDouble rejects, yields 0 instead of an exception after logging the message:
     * "12.5" gives 12.5, while "abc" and null both give 0, so a missing rate is stored as zero.
     */
    private static double parseToDouble(String parseString) {
        if (parseString != null) {
            try {
                return Double.parseDouble(parseString);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Builds the record with the other saveBusinessInfo overload and commits it under the base
     * key. commit() writes synchronously, so a getBusinessInfo call made right after already sees
     * the new record. The whole previous base record is replaced, not merged.
     */
    public static void saveBusinessInfo(Context context, BusinessInfoResponse businessInfoResponse) {
        Gson gson = new Gson();
        BusinessInfo businessInfo = saveBusinessInfo(businessInfoResponse);

        String json = gson.toJson(businessInfo);
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BUSINESS_INFO_PREF, json);
        editor.commit();
    }

    /**
     * Despite its name, this overload stores nothing: it only maps the response into a new
     * BusinessInfo and returns it, and both save methods call it before writing. A response field
     * that is not set here never reaches the stored JSON, so a new field must be added both here
     * and in BusinessInfo. The three percentage strings go through parseToDouble; every other
     * value is handed to its setter as the response returns it.
     */
    public static BusinessInfo saveBusinessInfo(BusinessInfoResponse businessInfoResponse) {

        BusinessInfo businessInfo = new BusinessInfo();

        // Example: a discount of "10" becomes 10.0, while a null or unparsable tax string becomes
        // 0.0 and is stored as a real zero.
        double discountPercentage = parseToDouble(businessInfoResponse.getDiscountPercentage());
        double taxPercentage = parseToDouble(businessInfoResponse.getTaxPercentage());
        double serviceCharge = parseToDouble(businessInfoResponse.getServiceChargePercentage());

        StoreOpenTime storeOpenTime = businessInfoResponse.getStoreOpenTime();
        businessInfo.setStoreOpenTime(storeOpenTime);

        businessInfo.setPurchasingAllowed(businessInfoResponse.isPurchaseAllowed());
        businessInfo.setIsDeliverySupported(businessInfoResponse.isDeliverySupported());
        businessInfo.setIsPickUpSupported(businessInfoResponse.isPickUpSupported());
        businessInfo.setIsCashOnCollectEnabled(businessInfoResponse.isCashOnCollectEnabled());
        businessInfo.setAutoConsumerAccountCreationEnabled(businessInfoResponse.isAutoConsumerAccountCreationEnabled());
        businessInfo.setPaypalClientId(businessInfoResponse.getPaypalClientId());
        businessInfo.setCurrency(businessInfoResponse.getCurrency());
        businessInfo.setDiscountPercentage(discountPercentage);
        businessInfo.setTaxPercentage(taxPercentage);
        businessInfo.setServiceChargePercentage(serviceCharge);
        businessInfo.setOpenHours(businessInfoResponse.getOpenHours());
        businessInfo.setTimezone(businessInfoResponse.getTimezone());
        businessInfo.setDeliveryHours(businessInfoResponse.getDeliveryHours());
        businessInfo.setDeliverySupportedAreas(businessInfoResponse.getDeliverySupportedAreas());
        businessInfo.setDeliverySettings(businessInfoResponse.getDeliverySettings());
        businessInfo.setPaymentProviders(businessInfoResponse.getPaymentProviders());
        businessInfo.setTermsAndConditionsUrl(businessInfoResponse.getTermsAndConditionsUrl());
        businessInfo.setConsumerMsisdnVerificationEnabled(businessInfoResponse.isConsumerMsisdnVerificationEnabled());
        businessInfo.setConsumerEmailVerificationEnabled(businessInfoResponse.isConsumerEmailVerificationEnabled());
        businessInfo.setContactNumbers(businessInfoResponse.getContactNumbers());
        businessInfo.setSocialMediaLinks(businessInfoResponse.getSocialMediaLinks());
        businessInfo.setCountry(businessInfoResponse.getCountry());
        businessInfo.setPromoCodeEnabled(businessInfoResponse.isPromoCodeEnabled());
        businessInfo.setPaypalLiveApp(businessInfoResponse.isPaypalLiveApp());
        businessInfo.setPickUpSetting(businessInfoResponse.getPickUpSetting());
        businessInfo.setStoreFrontConfigurations(businessInfoResponse.getStoreFrontConfigurations());
        businessInfo.setBusinessName(businessInfoResponse.getBusinessName());
        businessInfo.setPluginSummary(businessInfoResponse.getPluginSummary());
        businessInfo.setActivatedAddOns(businessInfoResponse.getActivatedAddOns());
        businessInfo.setBusinessId(businessInfoResponse.getBusinessId());
        businessInfo.setClientAppStatuses(businessInfoResponse.getClientAppStatuses());
        businessInfo.setOrderHeadConfigs(businessInfoResponse.getOrderHeadConfigs());
        businessInfo.setDynamicFields(businessInfoResponse.getDynamicFields());
        businessInfo.setOauthProviders(businessInfoResponse.getOauthProviders());
        businessInfo.setDurationBasePriceGroups(businessInfoResponse.getDurationBasePriceGroups());
        businessInfo.setTimezoneId(businessInfoResponse.getTimezoneId());
        businessInfo.setDeliveryProviders(businessInfoResponse.getDeliveryProviders());
        businessInfo.setOrderThrottlingEnabledTime(businessInfoResponse.getOrderThrottlingEnabledTime());
        businessInfo.setBusinessTermConditionDetails((businessInfoResponse.getBusinessTermConditionDetails()));
        businessInfo.setAddressDetails((businessInfoResponse.getAddressDetails()));
        businessInfo.setBusinessDomain((businessInfoResponse.getBusinessDomain()));
        businessInfo.setLegalConfigs((businessInfoResponse.getLegalConfigs()));
        businessInfo.setPurchaseUnavailableDates(businessInfoResponse.getPurchaseUnavailableDates());
        return businessInfo;
    }

    /**
     * Reads the preferred record; the empty-string default marks a missing key, which gives null.
     * Gson builds a new object on every call, so changes made to the returned object are not saved
     * unless it is written back.
     */
    public static BusinessInfo getPreferredBusinessInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, context.MODE_PRIVATE);
        String json = prefs.getString(BUSINESS_PREFERRED_INFO_PREF, "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            BusinessInfo businessInfo = gson.fromJson(json, BusinessInfo.class);
            return businessInfo;
        }
        return null;
    }

    /**
     * Same as getPreferredBusinessInfo but for the base key; null means nothing is stored under
     * that key.
     */
    public static BusinessInfo getBusinessInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, context.MODE_PRIVATE);
        String json = prefs.getString(BUSINESS_INFO_PREF, "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            BusinessInfo businessInfo = gson.fromJson(json, BusinessInfo.class);
            return businessInfo;
        }
        return null;
    }

    /**
     * Drops only the preferred record. Afterwards the preferred-first readers answer from the base
     * record, and isFoodTruckBusiness(Context), which has no fallback, returns false.
     */
    public static void removePreferredBusinessInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(BUSINESS_PREFERRED_INFO_PREF);
        editor.commit();
    }

    /**
     * Maps the response, applies its language list through setLanguage, then commits the record
     * under the preferred key. The language list is taken from the response's order-head configs
     * directly, and the locale is switched before the record is written.
     */
    public static void savePreferredBusinessInfo(Context context, BusinessInfoResponse businessInfoResponse) {
        Gson gson = new Gson();
        BusinessInfo businessInfo = saveBusinessInfo(businessInfoResponse);
        List<String> supportedLanguages = getSupportedLanguagesFromOrderHeadConfigs(businessInfoResponse.getOrderHeadConfigs());
        setLanguage(context, supportedLanguages);
        String json = gson.toJson(businessInfo);
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(BUSINESS_PREFERRED_INFO_PREF, json);
        editor.commit();
    }

    /**
     * Switches the locale only when the business supports exactly one language; with zero or
     * several entries the current language stays. The display name is saved only for "en" and
     * "es", so a single "fr" entry changes the locale but leaves the saved language as it was.
     * Entries are not trimmed, so a value " en" matches neither branch and is passed to setLocale
     * unchanged.
     */
    private static void setLanguage(Context context, List<String> supportedLanguages) {
        if (supportedLanguages != null && supportedLanguages.size() == 1) {
            String language = supportedLanguages.get(0);
            LocaleUtils.setLocale(context, language);
            if(language.equals("en")){
                AppPreferences.saveLanguage(context, language, "English");
            }
            if(language.equals("es")){
                AppPreferences.saveLanguage(context, language, "Español");
            }
        }
    }

    /**
     * Reads only the base record, ignoring any preferred one, and matches the tipping plugin id
     * ignoring case. A stored base record with a non-null plugin list is a precondition of this
     * method.
     */
    public static boolean isTippingEnabledBusiness(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getBusinessInfo(context);
        for (PluginSummary pluginSummary : businessInfo.getPluginSummary()) {
            if (pluginSummary.getId().equalsIgnoreCase(BUSINESS_TIPPING_PLUGIN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Preferred record first, then the base one; with neither stored, purchasing counts as not
     * allowed.
     */
    public static boolean isPurchaseAllowed(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if(businessInfo != null){
        return businessInfo.isPurchasingAllowed();
        }
        return false;
    }

    /**
     * Lists the titles of the pickup sub-types to offer, in the app's current language. The lambda
     * cannot assign a local variable, so the parsed array is held in an AtomicReference; if
     * several config entries carry the sub-types name, each overwrites the previous one and the
     * final one wins. A sub-type is kept only when its type is not "NONE" in any case and it is
     * enabled for order ahead, and then only its message whose key equals the language code,
     * ignoring case, adds a title. Null configs give an empty list.
     */
    public static List<String> getAvailablePickUpTypes(StoreFrontConfigurations storeFrontConfigurations, Context context) {
        List<String> availableTypes = new ArrayList<>();
        AtomicReference<AtomicReferenceArray<PickupMethodSubType>> pickupMethodSubTypes = new AtomicReference<>(new AtomicReferenceArray<>(new PickupMethodSubType[]{}));
        if (storeFrontConfigurations.getConfigs() != null) {
            Stream.of(storeFrontConfigurations.getConfigs())
                    .forEach(additionalInfo -> {
                        if (additionalInfo.getName().equalsIgnoreCase(PICKUP_COLLECTION_METHOD_SUB_TYPES)) {
                            Gson gson = new Gson();
                            pickupMethodSubTypes.set(new AtomicReferenceArray<>(gson.fromJson(additionalInfo.getValue(), PickupMethodSubType[].class)));
                        }
                    });

            if (pickupMethodSubTypes.get().length() > 0) {
                // Example: sub-types A (enabled, messages for "en" and "es"), B (type "none") and
                // C (not enabled), with the language code "es", give one title, A's "es" title; an
                // enabled sub-type with no "es" message adds nothing.
                for (int i = 0; i < pickupMethodSubTypes.get().length(); i++) {
                    if (!pickupMethodSubTypes.get().get(i).getType().equalsIgnoreCase("NONE") && pickupMethodSubTypes.get().get(i).getAvailability().isEnabledForOrderAhead()) {
                        for (Map.Entry<String, PickupMethodSubType.MessageData> entry : pickupMethodSubTypes.get().get(i).getData().getMessages().entrySet()) {
                            if (entry.getKey().equalsIgnoreCase(AppPreferences.getLanguageCode(context))) {
                                availableTypes.add(entry.getValue().getTitle());
                            }
                        }
                    }
                }
            }
        }
        return availableTypes;
    }

    /**
     * The first order-head entry with the address-field name decides, and its value counts as true
     * in any case: "TRUE" and "true" give true, while "yes" or null give false. No record, no
     * configs or no such entry all give false.
     */
    public static boolean isDeliveryAddressDisabled(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null &&  businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
            for (AdditionalInfo info : businessInfo.getOrderHeadConfigs()) {
                if (info.getName().equalsIgnoreCase(ADDRESSFIELD_VISIBILITY)) {
                    return "TRUE".equalsIgnoreCase(info.getValue());
                }
            }
        }
     return false;
    }

    /**
     * Same lookup as isDeliveryAddressDisabled with the delivery-time name.
     * OrderHeadConfigs.isDeliveryTimeDisabled reads the same entry but needs an exact name and an
     * exact lowercase "true", so a value "TRUE" makes this method return true and that one false.
     */
    public static boolean isDeliveryTimeDisabled(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);

        }
        if (businessInfo != null &&  businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
            for (AdditionalInfo info : businessInfo.getOrderHeadConfigs()) {
                if (info.getName().equalsIgnoreCase(DELIVERYTIMEFIELD_VISIBILITY)) {
                    return "TRUE".equalsIgnoreCase(info.getValue());
                }
            }
        }
        return false;
    }

    /**
     * Same order-head scan and case-insensitive value test as the two methods above, for the
     * KENBURNSVIEW_VISIBILITY entry.
     */
    public static boolean isKenBurnsViewDisabled(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            if (businessInfo != null &&  businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
                for (AdditionalInfo info : businessInfo.getOrderHeadConfigs()) {
                    if (info.getName().equalsIgnoreCase(KENBURNSVIEW_VISIBILITY)) {
                        return "TRUE".equalsIgnoreCase(info.getValue());
                    }
                }
            }
        return false;
    }


    /**
     * Base record only; with no record stored the result is false.
     */
    public static boolean isEmailVerificationEnabled(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getBusinessInfo(context);
        if (businessInfo == null) return false;
        return businessInfo.isConsumerEmailVerificationEnabled();
    }

    /**
     * Unlike the other plugin checks, the id must match exactly, case included, and the caller
     * chooses which id to ask for. No record, or a null or empty plugin list, gives false.
     */
    public static boolean isBusinessAddOnActivated(String addOnId, Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            if (businessInfo != null && businessInfo.getPluginSummary() != null && !(businessInfo.getPluginSummary().isEmpty())) {
                return Stream.of(businessInfo.getPluginSummary()).anyMatch(pluginSummary -> pluginSummary.getId().equals(addOnId));
            }
        return false;
    }

    /**
     * Reads the base JSON itself rather than through getBusinessInfo, with the same effect; the
     * preferred record is never consulted. False when nothing is stored or the store-front
     * configurations are missing.
     */
    public static boolean isBusinessTaxInclusive(Context context) {
        BusinessInfo businessInfo;
        SharedPreferences prefs = context.getSharedPreferences(AppPreferences.PREFERENCES_NAME, context.MODE_PRIVATE);
        String json = prefs.getString(BUSINESS_INFO_PREF, "");
        if (!json.isEmpty()) {
            Gson gson = new Gson();
            businessInfo = gson.fromJson(json, BusinessInfo.class);
            if (businessInfo.getStoreFrontConfigurations() != null) {
                return businessInfo.getStoreFrontConfigurations().isShowTaxInclusiveProductPrices();
            }
        }
        return false;
    }

    /**
     * Works on a list the caller passes, not on stored data; the id is compared ignoring case, and
     * the list must not be null.
     */
    public static boolean isAnnouncementsEnabled(List<PluginSummary> pluginSummaries) {
        for (PluginSummary pluginSummary : pluginSummaries) {
            if (pluginSummary.getId().equalsIgnoreCase(ANNOUNCEMENTS_PLUGIN))
                return true;
        }
        return false;
    }

    /**
     * Preferred record first, then base; at least one must be stored and carry a plugin list. The
     * rewards id is matched ignoring case here, while the two rewards lookups below match it
     * exactly.
     */
    public static boolean isRewardsEnabledBusiness(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        for (PluginSummary pluginSummary : businessInfo.getPluginSummary()) {
            if (pluginSummary.getId().equalsIgnoreCase(BUSINESS_REWARDS_PLUGIN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same pattern as isRewardsEnabledBusiness, for the stamp-card plugin id.
     */
    public static boolean isStampCartEnabledBusiness(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        for (PluginSummary pluginSummary : businessInfo.getPluginSummary()) {
            if (pluginSummary.getId().equalsIgnoreCase(BUSINESS_STAMP_CARD_PLUGIN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first plugin whose id is exactly Applova-Rewards. If that plugin has additional
     * infos but none named Enroll.SignUpCheckbox.Text, the result is Optional.empty(), the same as when the
     * plugin is absent. The matching value is parsed as JSON.
     */
    public static Optional<RewardsEntrollementData> getSignUpModalRewardsEnrollementText(Context context) {
        // Preferred record first, then the base one; the rewards plugin is then found with an
        // exact id match.
        BusinessInfo businessInfo;
        businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            Optional<PluginSummary> pluginSummaryOptional = Stream.of(businessInfo.getPluginSummary()).filter(pluginSummary -> pluginSummary.getId().equals(BUSINESS_REWARDS_PLUGIN)).findFirst();
            if (pluginSummaryOptional.isPresent()) {
                List<PluginSummary.AdditionalInfo> additionalInfos = pluginSummaryOptional.get().getAdditionalInfos();
                // When the plugin carries no additional-info list, the method falls through to the
                // outer Optional.empty().
                if (additionalInfos != null) {
                    for (PluginSummary.AdditionalInfo templateKey : additionalInfos) {
                        if (templateKey.getName().equals(REWARDS_SIGNUP_ENROLL_MESSAGE)) {
                            String jsonString = templateKey.getValue();

                            // The value is JSON in RewardsEntrollementData's shape; a new Gson
                            // parses it rather than the shared GSON, with the same default
                            // behaviour.
                            return Optional.of(new Gson().fromJson(jsonString, RewardsEntrollementData.class));
                        }

                    }
                    return Optional.empty();
                }
            }
        return Optional.empty();
    }

    /**
     * Same plugin search and list walk as getSignUpModalRewardsEnrollementText, but returns the
     * provider-name value as plain text without parsing it. Only the first plugin with the exact
     * rewards id is searched, so a second copy further on is never read.
     */
    public static Optional<String> getRewardsProviderName(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            Optional<PluginSummary> pluginSummaryOptional = Stream.of(businessInfo.getPluginSummary()).filter(pluginSummary -> pluginSummary.getId().equals(BUSINESS_REWARDS_PLUGIN)).findFirst();
            if (pluginSummaryOptional.isPresent()) {
                List<PluginSummary.AdditionalInfo> additionalInfos = pluginSummaryOptional.get().getAdditionalInfos();
                if (additionalInfos != null) {
                    for (PluginSummary.AdditionalInfo templateKey : additionalInfos) {
                        if (templateKey.getName().equals(REWARDS_PROVIDER_NAME_ADDITIONAL_INFO)) {
                            return Optional.of(templateKey.getValue());
                        }

                    }
                    return Optional.empty();
                }

            }
        return Optional.empty();
    }

    /**
     * Takes the add-on activation list from the caller rather than from stored data, and matches
     * addOnId exactly. The first food-truck activation decides: the raw value of its banner-image
     * entry is returned, and a missing entry or a null info list gives Optional.empty().
     */
    public static Optional<String> getFoodTruckBannerUrl(List<BusinessAddOnActivation> activatedAddOns) {

        Optional<BusinessAddOnActivation> addOnsOptional = Stream.of(activatedAddOns)
                .filter(pluginSummary -> pluginSummary.getAddOnId()
                        .equals(BUSINESS_FOOD_TRUCK_PLUGIN))
                .findFirst();
        if (addOnsOptional.isPresent()) {
            List<AdditionalInfo> additionalInfos = addOnsOptional.get().getAdditionalInfos();
            if (additionalInfos != null) {
                for (AdditionalInfo templateKey : additionalInfos) {
                    if (templateKey.getName().equals(BANNER_IMAGE_URL)) {
                        return Optional.of(templateKey.getValue());
                    }

                }
                return Optional.empty();
            }

        }
        return Optional.empty();
    }

    /**
     * Reads the store-front configs, matching the name ignoring case but the value exactly: only
     * lowercase "true" gives true, so "TRUE" gives false here, unlike the two analytics checks
     * below, which ignore case.
     */
    public static boolean isOnlyDeliveryTimeDisabled(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            if (businessInfo != null && businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null && !(businessInfo.getStoreFrontConfigurations().getConfigs().isEmpty())) {
                for (AdditionalInfo additionalInfo : businessInfo.getStoreFrontConfigurations().getConfigs()) {
                    if (additionalInfo.getName().equalsIgnoreCase(DELIVERY_TIME_ONLY)) {
                        return "true".equals(additionalInfo.getValue());
                    }
                }
            }
        return false;
    }

    /**
     * Store-front flag whose value counts as true in any case; the first entry with a matching
     * name decides, even if a later one disagrees.
     */
    public static boolean isGoogleAnalyticsEnabled(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            if (businessInfo != null && businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null && !(businessInfo.getStoreFrontConfigurations().getConfigs().isEmpty())) {
                for (AdditionalInfo additionalInfo : businessInfo.getStoreFrontConfigurations().getConfigs()) {
                    if (additionalInfo.getName().equalsIgnoreCase(GOOGLE_ANALYTICS_ENABLED)) {
                        return "TRUE".equalsIgnoreCase(additionalInfo.getValue());
                    }
                }
            }
        return false;
    }

    /**
     * Same test as the method above, for the other analytics entry.
     */
    public static boolean isFacebookAnalyticsEnabled(Context context) {
        BusinessInfo businessInfo;
        businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            if (businessInfo != null && businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null && !(businessInfo.getStoreFrontConfigurations().getConfigs().isEmpty())) {
                for (AdditionalInfo additionalInfo : businessInfo.getStoreFrontConfigurations().getConfigs()) {
                    if (additionalInfo.getName().equalsIgnoreCase(FACEBOOK_ANALYTICS_ENABLED)) {
                        return "TRUE".equalsIgnoreCase(additionalInfo.getValue());
                    }
                }
            }
        return false;
    }

    /**
     * Null covers three cases: no record, empty order-head configs, and configs without the
     * locales entry. An entry that is present but blank gives an empty list instead, so callers
     * must handle both null and empty.
     */
    public static List<String> getSupportedLanguagesOfMerchant(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
            if (businessInfo != null && businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
                return getSupportedLanguagesFromOrderHeadConfigs(businessInfo.getOrderHeadConfigs());
            }
        return null;
    }

    /**
     * The same result, but from the base record only, even when a preferred record is stored.
     */
    public static List<String> getSupportedLanguagesOfParentBusiness(Context context) {
        BusinessInfo businessInfo = getBusinessInfo(context);
            if (businessInfo != null && businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
                return getSupportedLanguagesFromOrderHeadConfigs(businessInfo.getOrderHeadConfigs());
            }
        return null;
    }

    /**
     * Skips null entries and returns the parsed value of the first entry whose name matches
     * SUPPORTED_LOCALES ignoring case; later entries with that name are ignored.
     */
    private static List<String> getSupportedLanguagesFromOrderHeadConfigs(List<AdditionalInfo> orderHeadConfigs) {
        if (orderHeadConfigs != null) {
            for (AdditionalInfo flag : orderHeadConfigs) {
                if (flag != null && flag.getName().equalsIgnoreCase(SUPPORTED_LOCALES)) {
                    return convertSupportedLanguageAsList(flag.getValue());
                }
            }
        }
        return null;
    }

    /**
     * Splits on commas with no trimming: "en,es" gives [en, es], "en, es" gives "en" and " es"
     * with a leading space, and a null or whitespace-only value gives an empty list. The list from
     * Arrays.asList has a fixed size, so callers cannot add or remove entries.
     */
    private static List<String> convertSupportedLanguageAsList(String languagesString) {
        if (languagesString != null && !languagesString.trim().isEmpty()) {
            return Arrays.asList(languagesString.split(","));
        }
        return new ArrayList<>();
    }

    /**
     * Preferred record first, then base; with a record stored, its domain is wrapped with
     * Optional.of, and without one the result is empty.
     */
    public static Optional<String> getBusinessDomain(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null) {
      return Optional.of(businessInfo.getBusinessDomain());
        }
        return Optional.empty();
    }

    /**
     * Returns the raw value of the first matching order-head entry, or "DOUBLE_COLUMN_VIEW" when
     * there is no record, no configs or no such entry.
     */
    public static String categoryPageDisplayMode(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null && businessInfo.getOrderHeadConfigs() != null && businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
            for (AdditionalInfo info : businessInfo.getOrderHeadConfigs()) {
                if (info.getName().equalsIgnoreCase(CATEGORY_DISPLAY_MODE)) {
                    return info.getValue();
                }
            }
        }
        return "DOUBLE_COLUMN_VIEW";
    }

    /**
     * Same shape over the store-front configs, defaulting to "CATEGORY".
     */
    public static String categoryPageDisplayPriorityValue(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null && businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null && !(businessInfo.getStoreFrontConfigurations().getConfigs().isEmpty())) {
            for (AdditionalInfo info : businessInfo.getStoreFrontConfigurations().getConfigs()) {
                if (info.getName().equalsIgnoreCase(CATEGORY_DISPLAY_PRIORITY)) {
                    return info.getValue();
                }
            }
        }
        return "CATEGORY";
    }

    /**
     * Returns the banner value of the first matching order-head entry as stored, or null when
     * there is none; nothing is parsed or split here.
     */
    public static String changeHomeScreenBanner(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null && businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
            for (AdditionalInfo info : businessInfo.getOrderHeadConfigs()) {
                if (info.getName().equalsIgnoreCase(HOME_SCREEN_BANNER_URL)) {
                    return info.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Same order-head scan for the primary tagline; null when absent, as for the secondary tagline
     * below.
     */
    public static String changeTagLinePrimary(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null && businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
            for (AdditionalInfo info : businessInfo.getOrderHeadConfigs()) {
                if (info.getName().equalsIgnoreCase(TAGLINE_PRIMARY)) {
                    return info.getValue();
                }
            }
        }
        return null;
    }

    public static String changeTagLineSecondary(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null && businessInfo.getOrderHeadConfigs() != null && !(businessInfo.getOrderHeadConfigs().isEmpty())) {
            for (AdditionalInfo info : businessInfo.getOrderHeadConfigs()) {
                if (info.getName().equalsIgnoreCase(TAGLINE_SECONDARY)) {
                    return info.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Counts plugin entries, not businesses: each entry whose id equals ORDER_AHEAD_APPS_PLUGIN
     * exactly adds one. Example: three responses where two list the plugin once each give 2, and a
     * single response listing it twice also adds 2. An empty input gives 0.
     */
    public static int getActiveBusinessCount(List<BusinessInfoResponse> businessInfoResponses) {
        int count = 0;
        if (CollectionUtils.isEmpty(businessInfoResponses)) {
            return 0;
        }
        for (BusinessInfoResponse businessInfoResponse : businessInfoResponses) {
            List<PluginSummary> pluginSummaries = businessInfoResponse.getPluginSummary();
            if (!CollectionUtils.isEmpty(pluginSummaries)) {
                for (PluginSummary pluginSummary : pluginSummaries) {
                    if (ORDER_AHEAD_APPS_PLUGIN.equals(pluginSummary.getId())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the record's list itself, or null when no record is stored or the record holds none.
     */
    public static List<OrderThrottlingConfig> getOrderThrottlingConfigurations(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null) {
            return businessInfo.getOrderThrottlingEnabledTime();
        }
        return null;
    }

    /**
     * With a record stored, one fixed business domain always gets AFTER_PAYMENT_METHOD_SELECTION.
     * Otherwise the store-front setting is compared exactly with that constant's name: the name
     * itself selects it, while any other text, a lowercase spelling included, or no setting
     * selects AT_ORDER_SUMMARY_SCREEN. No record also gives AT_ORDER_SUMMARY_SCREEN. When a record
     * exists, its domain must not be null.
     */
    public static TipPromptDisplay getTipSelectionPromptDisplay(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo == null) {
            businessInfo = getBusinessInfo(context);
        }
        if (businessInfo != null) {
            if (businessInfo.getBusinessDomain().equals("clover")) {
                return TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION;
            }
            return StoreFrontConfigs.getTipSelectionPromptDisplay(context)
                    .map(display -> display.equals(TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION.name())
                            ? TipPromptDisplay.AFTER_PAYMENT_METHOD_SELECTION
                            : TipPromptDisplay.AT_ORDER_SUMMARY_SCREEN)
                    .orElse(TipPromptDisplay.AT_ORDER_SUMMARY_SCREEN);
        }
        return TipPromptDisplay.AT_ORDER_SUMMARY_SCREEN;
    }

    /**
     * Reads only the preferred record, with no fallback to the base one, so after
     * removePreferredBusinessInfo it returns false.
     */
    public static boolean isFoodTruckBusiness(Context context) {
        BusinessInfo businessInfo = getPreferredBusinessInfo(context);
        if (businessInfo != null && businessInfo.getPluginSummary() != null) {
            return isFoodTruckBusiness(businessInfo.getPluginSummary());
        }
        return false;
    }

    /**
     * Id match ignoring case over a caller-supplied, non-null list; returns true at the first
     * match.
     */
    public static boolean isFoodTruckBusiness(List<PluginSummary> pluginSummaries) {
        for (PluginSummary pluginSummary : pluginSummaries) {
            if (pluginSummary.getId().equalsIgnoreCase(BUSINESS_FOOD_TRUCK_PLUGIN))
                return true;
        }
        return false;
    }

    /**
     * Same case-insensitive test for ORDER_AHEAD_APPS_PLUGIN; the isOrderAheadPluginEnabled
     * overloads below test the same id but need an exact match.
     */
    public static boolean isOrderAheadAppsEnabled(List<PluginSummary> pluginSummaries) {
        for (PluginSummary pluginSummary : pluginSummaries) {
            if (pluginSummary.getId().equalsIgnoreCase(ORDER_AHEAD_APPS_PLUGIN))
                return true;
        }
        return false;
    }

    public static boolean isProductRecommendationEnabled(List<PluginSummary> pluginSummaries) {
        for (PluginSummary pluginSummary : pluginSummaries) {
            if (pluginSummary.getId().equalsIgnoreCase(PRODUCT_RECOMMENDATION_PLUGIN))
                return true;
        }
        return false;
    }

    /**
     * Exact id match on the response's plugins. The BusinessInfo overload below runs the same test
     * on a stored record.
     */
    public static boolean isOrderAheadPluginEnabled(BusinessInfoResponse businessInfoResponse) {
        List<PluginSummary> pluginSummaries = businessInfoResponse.getPluginSummary();
        if (CollectionUtils.isEmpty(pluginSummaries)) {
            return false;
        }
        return Stream.of(pluginSummaries).filter(pluginSummary -> pluginSummary.getId().equals(ORDER_AHEAD_APPS_PLUGIN)).findFirst().isPresent();
    }

    public static boolean isOrderAheadPluginEnabled(BusinessInfo businessInfo) {
        List<PluginSummary> pluginSummaries = businessInfo.getPluginSummary();
        if (CollectionUtils.isEmpty(pluginSummaries)) {
            return false;
        }
        return Stream.of(pluginSummaries).filter(pluginSummary -> pluginSummary.getId().equals(ORDER_AHEAD_APPS_PLUGIN)).findFirst().isPresent();
    }

    /**
     * Readers for the store-front config list. Most go through getStoreFrontAdditionalInfos, so
     * names match exactly and the preferred record wins; getSortingMethod alone reads only the
     * base record. Flags count as set only for an exact lowercase "true", except
     * isCustomTipAmountInputDisabled, which uses Boolean.parseBoolean and ignores case. Several
     * methods call the lookup twice, which loads and parses the stored record twice.
     */
    public static class StoreFrontConfigs {
        public static final String REWARDS_TAB_NAME = "Rewards.Menu.Title";
        private static final String STORE_LISTING_SORT = "StoreListing.Sort";
        private static final String USER_PROFILE_MOBILE_NO_EDIT_DISABLED = "UserProfile.MobileNum.Edit.Disabled";
        private static final String SIGNUP_BIRTHDAY_FIELD_ENABLED = "SignUp.Birthday.Field.Enabled";
        private static final String TERMS_CONDITIONS_REACCEPT_ENABLED = "TermsConditions.ReAccept.Enabled";

        public static final String STORE_LISTING_HEADER_TEXT = "StoreListing.Header.Text";
        public static final String PRODUCT_RECOMMENDATION_MESSAGES = "product.recommendation.message.config";
        public static final String CHECKOUT_PAYMENT_OPTIONS_PAY_NOW_PRIMARY_TEXT = "Checkout.PaymentOptions.PayNow.Primary.Text";
        public static final String CHECKOUT_PAYMENT_OPTIONS_PAY_NOW_SECONDARY_TEXT = "Checkout.PaymentOptions.PayNow.Secondary.Text";
        public static final String CHECKOUT_PAYMENT_OPTIONS_PAY_LATER_PRIMARY_TEXT = "Checkout.PaymentOptions.PayLater.Primary.Text";
        public static final String CHECKOUT_PAYMENT_OPTIONS_PAY_LATER_SECONDARY_TEXT = "Checkout.PaymentOptions.PayLater.Secondary.Text";
        public static final String COLLECTION_PROMPT_DELIVERY_TEXT = "Checkout.CollectionMethod.Prompt.Delivery.Text";
        public static final String COLLECTION_PROMPT_DELIVERY_SECONDARY_TEXT = "Checkout.CollectionMethod.Prompt.Delivery.Secondary.Text";
        public static final String COLLECTION_PROMPT_PICKUP_TEXT = "Checkout.CollectionMethod.Prompt.PickUp.Text";
        private static final String REWARDS_CHECKOUT_SUCCESS_PAY_NOW_MESSAGE = "Rewards.CheckoutSuccess.PayNow.Message";
        private static final String REWARDS_CHECKOUT_SUCCESS_PAY_LATER_MESSAGE = "Rewards.CheckoutSuccess.PayLater.Message";
        public static final String PURCHASE_RESTRICTED_PROMPT_MESSAGE = "PurchaseRestrictedAge.Prompt.Message";
        private static final String PURCHASE_DISABLED_MESSAGE_KEY = "Store.OrderAhead.PurchaseDisabled.Msg";
        private static final String COUNTRY_CODE_DISABLED = "PhoneNumber.CountryCode.Disabled";
        private static final String SCHEDULED_DELIVERY_ORDERS_DISABLED_KEY = "Delivery.ScheduledOrders.Disabled";
        private static final String SCHEDULED_PICKUP_ORDERS_DISABLED_KEY = "PickUp.ScheduledOrders.Disabled";
        private static final String CHECKOUT_SUCCESS_PAGE_DELIVERY_PAY_NOW_MESSAGE_KEY = "CheckoutSuccessPage.Delivery.PayNow.AdditionalMessage";
        private static final String CHECKOUT_SUCCESS_PAGE_DELIVERY_PAY_LATER_MESSAGE_KEY = "CheckoutSuccessPage.Delivery.PayLater.AdditionalMessage";
        private static final String CHECKOUT_SUCCESS_PAGE_PICK_UP_PAY_NOW_MESSAGE_KEY = "CheckoutSuccessPage.PickUp.PayNow.AdditionalMessage";
        private static final String CHECKOUT_SUCCESS_PAGE_PICK_UP_PAY_LATER_MESSAGE_KEY = "CheckoutSuccessPage.PickUp.PayLater.AdditionalMessage";
        private static final String CHECKOUT_PAGE_COLLECTOR_NAME_DISABLED_KEY = "CheckoutPage.Delivery.CollectorName.Disabled";
        private static final String CHECKOUT_PAGE_PICKER_NAME_DISABLED_KEY = "CheckoutPage.PickUp.CollectorName.Disabled";
        private static final String CHECKOUT_PAYMENT_OPTIONS_DISABLED_KEY = "Checkout.PaymentOptions.Prompt.Disabled";
        private static final String CHECKOUT_BILL_SUMMARY_DISABLED_KEY = "Checkout.BillSummary.Disabled";
        private static final String CURBSIDE_CONTACT_STORE_ENABLED_KEY = "Curbside.Contact.Store.On.Arrival.Enabled";
        private static final String LINE_ITEM_NOTE_ENABLED_KEY = "LineItem.CustomerNotes.Enabled";
        private static final String TIP_AUTO_APPLY_PERCENTAGE_KEY = "Tip.AutoApply.Percentage";
        private static final String TIP_CUSTOM_AMOUNT_INPUT_DISABLED_KEY = "Tip.CustomAmountInput.Disabled";
        private static final String TIP_SELECTION_PROMPT_DISPLAY_KEY = "Tip.SelectionPrompt.Display";
        private static final String TIP_SUGGESTED_PERCENTAGES_KEY = "Tip.SuggestedPercentages";

        /**
         * The value must be a whole number: "15" gives 15, while "15.5" or "" makes
         * Integer.parseInt throw NumberFormatException, which is not caught here. No entry gives
         * an empty Optional.
         */
        public static Optional<Integer> getAutoApplyTipPercentages(Context context) {
            return getStoreFrontAdditionalInfos(context, TIP_AUTO_APPLY_PERCENTAGE_KEY)
                    .map(Integer::parseInt);
        }

        /**
         * Like getStoreFrontAdditionalInfos, but reads only the base record and ignores a
         * preferred one; the first entry whose name equals the key exactly is returned.
         */
        private static Optional<String> getParentBusinessStoreFrontAdditionalInfo(Context context, String key) {
            BusinessInfo businessInfo;
            businessInfo = getBusinessInfo(context);
                if (businessInfo != null && businessInfo.getStoreFrontConfigurations() != null) {
                    List<AdditionalInfo> additionalInfos = businessInfo.getStoreFrontConfigurations().getConfigs();
                    if (additionalInfos != null) {
                        for (AdditionalInfo additionalInfo : additionalInfos) {
                            if (additionalInfo.getName().equals(key)) {
                                return Optional.of(additionalInfo.getValue());
                            }
                        }
                    }
                }
            return Optional.empty();
        }

        /**
         * Shared lookup: the preferred record first, then the base one, then the first store-front
         * entry whose name equals the key exactly, case included. Its value is wrapped with
         * Optional.of as stored.
         */
        private static Optional<String> getStoreFrontAdditionalInfos(Context context, String key) {
            BusinessInfo businessInfo = getPreferredBusinessInfo(context);
            if (businessInfo == null) {
                businessInfo = getBusinessInfo(context);
            }
            if (businessInfo != null && businessInfo.getStoreFrontConfigurations() != null) {
                List<AdditionalInfo> additionalInfos = businessInfo.getStoreFrontConfigurations().getConfigs();
                if (additionalInfos != null) {
                    for (AdditionalInfo additionalInfo : additionalInfos) {
                        if (additionalInfo.getName().equals(key)) {
                            return Optional.of(additionalInfo.getValue());
                        }
                    }
                }
            }
            return Optional.empty();
        }

        /**
         * Splits the value on commas and parses each piece: "15,18,20" gives [15.0, 18.0, 20.0].
         * Double.valueOf trims surrounding spaces, so "15, 18" works too, but an empty piece, as
         * in "15,,20", throws NumberFormatException. With no entry the result is a new empty list.
         */
        public static List<Double> getSuggestedTipPercentages(Context context) {
            return getStoreFrontAdditionalInfos(context, TIP_SUGGESTED_PERCENTAGES_KEY)
                    .map(value -> Stream.of(value.split(","))
                            .map(Double::valueOf)
                            .collect(Collectors.toList()))
                    .orElse(new ArrayList<>(0));
        }

        /**
         * Returns the raw setting; BusinessHelper.getTipSelectionPromptDisplay turns it into a
         * TipPromptDisplay.
         */
        public static Optional<String> getTipSelectionPromptDisplay(Context context) {
            return getStoreFrontAdditionalInfos(context, TIP_SELECTION_PROMPT_DISPLAY_KEY);
        }

        /**
         * Only the exact text "true" enables the field; "True", any other value or no entry gives
         * false.
         */
        public static boolean isSignUpBirthdayFieldEnabled(Context context)
        {
            Optional<String> isEnabledAdditionalInfos = getStoreFrontAdditionalInfos(context, SIGNUP_BIRTHDAY_FIELD_ENABLED);
            return isEnabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * Same exact "true" test, for the terms re-acceptance entry.
         */
        public static boolean isTermsConditionsReAcceptEnabled(Context context)
        {
            Optional<String> isEnabledAdditionalInfos = getStoreFrontAdditionalInfos(context, TERMS_CONDITIONS_REACCEPT_ENABLED);
            return isEnabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * Boolean.parseBoolean ignores case, so "TRUE" and "true" both give true here, unlike the
         * neighbouring flags.
         */
        public static boolean isCustomTipAmountInputDisabled(Context context) {
            return getStoreFrontAdditionalInfos(context, TIP_CUSTOM_AMOUNT_INPUT_DISABLED_KEY)
                    .map(Boolean::parseBoolean)
                    .orElse(false);
        }
        public static boolean isCurbsideContactStoreEnabled(Context context) {
            Optional<String> isEnabledAdditionalInfos = getStoreFrontAdditionalInfos(context, CURBSIDE_CONTACT_STORE_ENABLED_KEY);
            return isEnabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        public static boolean isBusinessItemNoteSupported(Context context) {
            Optional<String> isEnabledAdditionalInfos = getStoreFrontAdditionalInfos(context, LINE_ITEM_NOTE_ENABLED_KEY);
            return isEnabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * Exact "true" test on the delivery collector-name entry; isPickerNameDisabled reads the
         * pickup counterpart the same way.
         */
        public static boolean isCollectorNameDisabled(Context context) {
            Optional<String> isCollectorNameDisabledAdditionalInfos = getStoreFrontAdditionalInfos(context, CHECKOUT_PAGE_COLLECTOR_NAME_DISABLED_KEY);
            return isCollectorNameDisabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        public static boolean isScheduledPickUpDisabled(Context context) {
            Optional<String> isScheduledPickUpDisabledAdditionalInfos = getStoreFrontAdditionalInfos(context, SCHEDULED_PICKUP_ORDERS_DISABLED_KEY);
            return isScheduledPickUpDisabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        public static boolean isPickerNameDisabled(Context context) {
            Optional<String> isPickerNameDisabledAdditionalInfos = getStoreFrontAdditionalInfos(context, CHECKOUT_PAGE_PICKER_NAME_DISABLED_KEY);
            return isPickerNameDisabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * Each call to getStoreFrontAdditionalInfos reloads the record, so the presence check and
         * the read load it twice. The value is JSON in AdditionalInfoMessage's shape, parsed with
         * the shared GSON; the other three checkout-success getters below work the same way with
         * their own keys.
         */
        public static Optional<AdditionalInfoMessage> getCheckoutSuccessDeliveryPayNowMessage(Context context) {
            if (getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_DELIVERY_PAY_NOW_MESSAGE_KEY).isPresent()) {
                String jsonString = getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_DELIVERY_PAY_NOW_MESSAGE_KEY).get();
                return Optional.of(GSON.fromJson(jsonString, AdditionalInfoMessage.class));
            }
            return Optional.empty();
        }

        public static Optional<AdditionalInfoMessage> getCheckoutSuccessPickUpPayNowMessage(Context context) {
            if (getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_PICK_UP_PAY_NOW_MESSAGE_KEY).isPresent()) {
                String jsonString = getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_PICK_UP_PAY_NOW_MESSAGE_KEY).get();
                return Optional.of(GSON.fromJson(jsonString, AdditionalInfoMessage.class));
            }
            return Optional.empty();
        }

        public static Optional<AdditionalInfoMessage> getCheckoutSuccessDeliveryPayLaterMessage(Context context) {
            if (getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_DELIVERY_PAY_LATER_MESSAGE_KEY).isPresent()) {
                String jsonString = getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_DELIVERY_PAY_LATER_MESSAGE_KEY).get();
                return Optional.of(GSON.fromJson(jsonString, AdditionalInfoMessage.class));
            }
            return Optional.empty();
        }

        public static Optional<AdditionalInfoMessage> getCheckoutSuccessPickUpPayLaterMessage(Context context) {
            if (getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_PICK_UP_PAY_LATER_MESSAGE_KEY).isPresent()) {
                String jsonString = getStoreFrontAdditionalInfos(context, CHECKOUT_SUCCESS_PAGE_PICK_UP_PAY_LATER_MESSAGE_KEY).get();
                return Optional.of(GSON.fromJson(jsonString, AdditionalInfoMessage.class));
            }
            return Optional.empty();
        }

        public static boolean isScheduledDeliveryDisabled(Context context) {
            Optional<String> isScheduledDeliveryDisabledAdditionalInfos = getStoreFrontAdditionalInfos(context, SCHEDULED_DELIVERY_ORDERS_DISABLED_KEY);
            return isScheduledDeliveryDisabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * Exact "true" test on the country-code entry; no entry gives false.
         */
        public static boolean isCountryCodeDisabled(Context context) {
            Optional<String> isCountryCodeDisabledAdditionalInfos = getStoreFrontAdditionalInfos(context, COUNTRY_CODE_DISABLED);
            return isCountryCodeDisabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * An instance method, unlike its neighbours. Only the English text of the stored JSON is
         * used. An empty or missing setting gives Optional.empty().
         */
        public Optional<String> getPurchaseDisabledMessage(Context context) {
            String jsonString = null;
            if (getStoreFrontAdditionalInfos(context,PURCHASE_DISABLED_MESSAGE_KEY).isPresent()) {
                jsonString = getStoreFrontAdditionalInfos(context,PURCHASE_DISABLED_MESSAGE_KEY).get();
            }
            if (TextUtils.isEmpty(jsonString)) {
                return Optional.empty();
            }
            PurchaseDisabledValue message =GSON.fromJson(jsonString,PurchaseDisabledValue.class);
            Map<String, String> text = message.getText();
            if (text != null && text.get("en") != null) {
                return Optional.of(text.get("en"));
            }
            return Optional.empty();

        }

        public static boolean isCheckoutPaymentOptionsDisabled(Context context) {
            Optional<String> isCheckoutPaymentOptionsDisabledAdditionalInfos = getStoreFrontAdditionalInfos(context, CHECKOUT_PAYMENT_OPTIONS_DISABLED_KEY);
            return isCheckoutPaymentOptionsDisabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * Exact "true" test on the bill-summary entry; no entry gives false.
         */
        public static boolean isBillSummaryDisabled(Context context) {
            Optional<String> isBillSummaryDisabledAdditionalInfos = getStoreFrontAdditionalInfos(context, CHECKOUT_BILL_SUMMARY_DISABLED_KEY);
            return isBillSummaryDisabledAdditionalInfos.map("true"::equals).orElse(false);
        }

        /**
         * Always takes the "en" text, whatever the app language. An empty setting, missing text or
         * no "en" entry all give Optional.empty().
         */
        public static Optional<String> getDisplayTextFromConfig(Context context, String key) {
            String jsonString = null;
            if (getStoreFrontAdditionalInfos(context, key).isPresent()) {
                jsonString = getStoreFrontAdditionalInfos(context, key).get();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                // Any store-front name can be passed as key; its value must be JSON in Message's
                // shape, whose text map holds one string per language code.
                Message message =GSON.fromJson(jsonString,Message.class);
                Map<String, String> text = message.getText();
                if (text != null && text.get("en") != null) {
                    return Optional.ofNullable(text.get("en"));
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        /**
         * Same presence check, double load and AdditionalInfoMessage parse as the checkout-success
         * getters, for the rewards pay-later message.
         */
        public static Optional<AdditionalInfoMessage> getRewardsPayLaterCheckoutSuccessMessage(Context context) {
            if (getStoreFrontAdditionalInfos(context, REWARDS_CHECKOUT_SUCCESS_PAY_LATER_MESSAGE).isPresent()) {
                String jsonString = getStoreFrontAdditionalInfos(context, REWARDS_CHECKOUT_SUCCESS_PAY_LATER_MESSAGE).get();
                return Optional.of(GSON.fromJson(jsonString, AdditionalInfoMessage.class));
            }
            return Optional.empty();
        }

        public static Optional<AdditionalInfoMessage> getRewardsPayNowCheckoutSuccessMessage(Context context) {
            if (getStoreFrontAdditionalInfos(context, REWARDS_CHECKOUT_SUCCESS_PAY_NOW_MESSAGE).isPresent()) {
                String jsonString = getStoreFrontAdditionalInfos(context, REWARDS_CHECKOUT_SUCCESS_PAY_NOW_MESSAGE).get();
                return Optional.of(GSON.fromJson(jsonString, AdditionalInfoMessage.class));
            }
            return Optional.empty();
        }

        /**
         * Returns the raw domain list, or "" when no entry exists; an entry stored as "" also
         * gives "", and isEmailAddressAllowed treats both as no restriction.
         */
        public static String getAllowedEmailDomains(Context context) {

            if (getStoreFrontAdditionalInfos(context, "SignUp.Email.AllowedDomains").isPresent()) {
                return getStoreFrontAdditionalInfos(context, "SignUp.Email.AllowedDomains").get();
            }
            return "";
        }
        /**
         * The domain is everything after the first "@"; with no "@", indexOf gives -1 and the
         * whole string is used. The setting is split on commas with surrounding spaces removed,
         * and the -1 limit keeps trailing empty pieces. Domains compare ignoring case: with the
         * setting "a.test , b.test", an address whose domain is "B.TEST" is allowed and one with
         * "c.test" is not. An empty setting allows every address.
         */
        public static boolean isEmailAddressAllowed(Context context, String email) {
            String emailDomain = email.substring(email.indexOf("@") + 1);
            if (!getAllowedEmailDomains(context).equals("")){
                List<String> allowedDomains;
                String allowedEmails = getAllowedEmailDomains(context);
                allowedDomains = Arrays.asList(allowedEmails.split("\\s*,\\s*", -1));
                if (Stream.of(allowedDomains).anyMatch(domain -> domain.equalsIgnoreCase(emailDomain))) {
                    return true;
                }
                else return false;
            } else return true;
        }

        /**
         * Exact "true" test on the mobile-number edit entry; no entry gives false.
         */
        public static boolean isUserProfileMobileNumberFieldDisabled(Context context) {
            Optional<String> isUserProfileMobileNumberFieldDisabledInfos = getStoreFrontAdditionalInfos(context, USER_PROFILE_MOBILE_NO_EDIT_DISABLED);
            return isUserProfileMobileNumberFieldDisabledInfos.map("true"::equals).orElse(false);
        }

        /**
         * Same rules as getDisplayTextFromConfig, fixed to the rewards tab-name entry: its "en"
         * text or an empty Optional.
         */
        public static Optional<String> getRewardsTabName(Context context) {
            String jsonString = null;
            if (getStoreFrontAdditionalInfos(context, REWARDS_TAB_NAME).isPresent()) {
                jsonString = getStoreFrontAdditionalInfos(context, REWARDS_TAB_NAME).get();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                Message message =GSON.fromJson(jsonString,Message.class);
                Map<String, String> text = message.getText();
                if (text != null && text.get("en") != null) {
                    return Optional.ofNullable(text.get("en"));
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        /**
         * Reads the base record only, so a preferred record cannot change the sort; no entry gives
         * "".
         */
        public static String getSortingMethod(Context context) {
            if (getParentBusinessStoreFrontAdditionalInfo(context, STORE_LISTING_SORT).isPresent()) {
                return getParentBusinessStoreFrontAdditionalInfo(context, STORE_LISTING_SORT).get();
            }
            return "";
        }

        /**
         * The availability test uses the passed businessInfo, but the message list is read through
         * getStoreFrontAdditionalInfos, so it comes from the preferred record when one is stored
         * and may differ from businessInfo. Config types compare ignoring case. The break leaves
         * only the message loop, so each later matching config with a non-blank "en" title
         * replaces the earlier one: configs "X" with title "A" and "x" with title "B", asked for
         * "X", give "B". With no match the result is "".
         */
        public static String getRecommendationTitleConfig(BusinessInfo businessInfo, String recommendationType, Context context) {
            boolean isRecommendationConfigAvailable = businessInfo.getStoreFrontConfigurations() != null && businessInfo.getStoreFrontConfigurations().getConfigs() != null;
            AtomicReference<AtomicReferenceArray<RecommendationConfig>> recommendationMessages = new AtomicReference<>(new AtomicReferenceArray<>(new RecommendationConfig[]{}));
            String title = "";
            if (isRecommendationConfigAvailable) {
                if (getStoreFrontAdditionalInfos(context, PRODUCT_RECOMMENDATION_MESSAGES).isPresent()) {
                    Gson gson = new Gson();
                    // Gson turns the JSON array into RecommendationConfig objects; an empty array
                    // leaves the title as "".
                    recommendationMessages.set(new AtomicReferenceArray<>(gson.fromJson(getStoreFrontAdditionalInfos(context, PRODUCT_RECOMMENDATION_MESSAGES).get(), RecommendationConfig[].class)));
                }
                if (recommendationMessages.get().length() > 0) {
                    for (int i = 0; i < recommendationMessages.get().length(); i++) {
                        if (recommendationMessages.get().get(i).getType().equalsIgnoreCase(recommendationType)) {
                            // Take the first non-blank English title of each matching config
                            for (Map.Entry<String, RecommendationConfig.MessageData> entry : recommendationMessages.get().get(i).getMessages().entrySet()) {
                                if (entry.getKey().equalsIgnoreCase("en")) {
                                    if (!entry.getValue().getTitle().trim().equals("")) {
                                        title = entry.getValue().getTitle();
                                        break;
                                    }

                                }
                            }
                        }
                    }
                }
            }
            return title;
        }
    }

    /**
     * Readers for the order-head config list, all going through getAdditionalInfos: preferred
     * record first, exact name match, first entry wins. Flags need an exact lowercase "true"; text
     * getters parse JSON Message values and mostly take the "en" text, falling back to a string
     * resource or an empty Optional.
     */
    public static class OrderHeadConfigs{
        private static final String WELCOME_SCREEN_SIGN_UP_BUTTON_TEXT_KEY = "WelcomeScreen.SignUpButton.Text";
        private static final String WELCOME_SCREEN_CONTINUE_AS_GUEST_BUTTON_TEXT_KEY = "WelcomeScreen.ContinueAsGuestButton.Text";
        private static final String CART_PAGE_CHECKOUT_BTN_TEXT_KEY = "CartPage.CheckoutButton.Text";
        private static final String DELIVERY_HEADER_KEY = "Delivery.Header.Text";
        private static final String PICK_UP_HEADER_KEY = "PickUp.Header.Text";
        private static final String HOME_PAGE_MESSAGE_KEY = "HomePage.Message";
        private static final String DELIVERY_CHECKOUT_NOTES_HINT_KEY = "Delivery.CheckoutNotes.Hint";
        private static final String PICK_UP_CHECKOUT_NOTES_HINT_KEY = "PickUp.CheckoutNotes.Hint";
        private static final String DELIVERY_TIME_DISABLED_KEY = "Delivery.Time.Disabled";
        private static final String PICKUP_TIME_DISABLED_KEY = "Pickup.Time.Disabled";
        private static final String CART_PRICE_DISABLED_KEY = "CartPage.ProductPrice.Disabled";
        private static final String PRODUCT_LIST_PAGE_PRODUCT_PRICE_DISABLED_KEY = "ProductListPage.ProductPrice.Disabled";
        private static final String PRODUCT_DETAIL_PAGE_THEME_KEY = "ProductDetailPage.Theme";
        private static final String PRODUCT_DETAIL_PAGE_PRICE_DISABLED_KEY = "ProductDetailPage.ProductPrice.Disabled";
        private static final String PRODUCT_GRID_STYLE_KEY = "ProductListPage.ProductGrid.Style";
        private static final String WELCOME_SCREEN_BUSINESS_NAME_TEXT_DISABLED = "WelcomeScreen.BusinessNameText.Disabled";
        private static final String HOME_SCREEN_BANNER_TEXT_KEY = "HomeScreen.Banner.NoText";
        public static final String BUSINESS_MIGRATED_NEW_BUSINESS_ID = "Business.MigratedToNewBusinessId";
        private static final String APP_UPDATE_NOTIFICATION = "App.Update.Notifications";
        private static final String ORDER_HEAD_FUTURE_DATES_ALLOWED = "OrderAhead.NumberOf.FutureDates.Allowed";
        private static final String EXPAND_ALL_SUB_CATEGORIES = "ProductListPage.SubCategories.ExpandAll";
        private static final String EXPAND_ALL_PRODUCTS = "ProductListPage.SubCategories.ExpandAll";


        /**
         * Returns the first order-head entry whose name equals the key exactly, case included; a
         * missing record or list gives an empty Optional.
         */
        private static Optional<String> getAdditionalInfos(Context context, String key) {
            BusinessInfo businessInfo = getPreferredBusinessInfo(context);
            if (businessInfo == null) {
                businessInfo = getBusinessInfo(context);
            }
            List<AdditionalInfo> additionalInfos;
            if (businessInfo != null && businessInfo.getOrderHeadConfigs() != null) {
                additionalInfos = businessInfo.getOrderHeadConfigs();
                if (additionalInfos != null) {
                    for (AdditionalInfo additionalInfo : additionalInfos) {
                        if (additionalInfo.getName().equals(key)) {
                            return Optional.of(additionalInfo.getValue());
                        }
                    }
                }
            }
            return Optional.empty();
        }

        public static boolean isWelcomeScreenBusinessNameTextDisabled(Context context) {
            Optional<String> isWelcomeScreenBusinessNameTextDisabledInfos = getAdditionalInfos(context, WELCOME_SCREEN_BUSINESS_NAME_TEXT_DISABLED);
            return isWelcomeScreenBusinessNameTextDisabledInfos.map("true"::equals).orElse(false);
        }

        /**
         * Exact "true" test on the product-detail price entry; no entry gives false.
         */
        public static boolean isProductDetailPagePriceDisabled(Context context) {
           Optional<String> isProductDetailPricingDisabledInfos = getAdditionalInfos(context, PRODUCT_DETAIL_PAGE_PRICE_DISABLED_KEY);
            return isProductDetailPricingDisabledInfos.map("true"::equals).orElse(false);
        }

        public static boolean isExpandAllSubCategoriesEnabled(Context context) {
            Optional<String> expandAllSubCategoriesInfos = getAdditionalInfos(context, EXPAND_ALL_SUB_CATEGORIES);
            return expandAllSubCategoriesInfos.map("true"::equals).orElse(false);
        }

        public static boolean isExpandAllProductsEnabled(Context context) {
            Optional<String> expandAllProductsInfos = getAdditionalInfos(context, EXPAND_ALL_PRODUCTS);
            return expandAllProductsInfos.map("true"::equals).orElse(false);
        }

        /**
         * Exact "true" test; any other value or no entry gives false, as for every flag in this
         * class.
         */
        public static boolean isCartPriceDisabled(Context context) {
            Optional<String> isCartPriceDisabledInfos = getAdditionalInfos(context, CART_PRICE_DISABLED_KEY);
            return isCartPriceDisabledInfos.map("true"::equals).orElse(false);
        }

        public static boolean isProductListPagePricingDisabled(Context context){
            Optional<String> isProductListPagePricingDisabledInfos = getAdditionalInfos(context,PRODUCT_LIST_PAGE_PRODUCT_PRICE_DISABLED_KEY);
            return isProductListPagePricingDisabledInfos.map("true"::equals).orElse(false);
        }

        /**
         * Raw theme value, or "" when absent; nothing is parsed.
         */
        public static String getProductDetailPageTheme(Context context){
          return getAdditionalInfos(context, PRODUCT_DETAIL_PAGE_THEME_KEY).orElse("");
        }

        /**
         * Exact "true" test on the banner no-text entry; no entry gives false.
         */
        public static boolean isHomePageBannerTextHidden(Context context){
            Optional<String> isHomePageBannerTextHiddenInfos = getAdditionalInfos(context,HOME_SCREEN_BANNER_TEXT_KEY);
            return isHomePageBannerTextHiddenInfos.map("true"::equals).orElse(false);
        }

        /**
         * Parses the migration entry as MidMigrationInfo JSON when present; no entry gives an
         * empty Optional.
         */
        public static Optional<MidMigrationInfo> getMidMigrationInfo(Context context) {
            Optional<String> midMigrationInfoString = getAdditionalInfos(context, BUSINESS_MIGRATED_NEW_BUSINESS_ID);
            if (midMigrationInfoString.isPresent()) {
                return Optional.of(GSON.fromJson(midMigrationInfoString.get(), MidMigrationInfo.class));
            }
            return Optional.empty();
        }

        /**
         * The entry must hold a whole number such as "7", or Integer.parseInt throws. Without an
         * entry the count comes from the number_of_available_days integer resource. When the entry
         * is present the lookup runs twice, loading the record twice.
         */
        public static int getAllowedFutureDates(Context context){
            return getAdditionalInfos(context, ORDER_HEAD_FUTURE_DATES_ALLOWED).isPresent() ? Integer.parseInt(getAdditionalInfos(context, ORDER_HEAD_FUTURE_DATES_ALLOWED).get()) : context.getResources().getInteger(R.integer.number_of_available_days);
        }

        /**
         * Parsed only when the stored value is non-empty, so an empty value gives Optional.empty().
         */
        public static Optional<ProductGridStyle> getProductGridStyle(Context context){
            String jsonString = null;
            if (getAdditionalInfos(context,PRODUCT_GRID_STYLE_KEY).isPresent()) {
                jsonString = getAdditionalInfos(context,PRODUCT_GRID_STYLE_KEY).get();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                return Optional.of(GSON.fromJson(jsonString, ProductGridStyle.class));
            }
            return Optional.empty();

        }

        /**
         * Reads the same CART_PAGE_CHECKOUT_BTN_TEXT_KEY entry as getCartCheckoutButtonText, but
         * parses it as an AdditionalInfoMessage rather than a Message.
         */
        public static Optional<AdditionalInfoMessage> getPayNowPickUpAdditionalInfoMessage(Context context) {
            if (getAdditionalInfos(context, CART_PAGE_CHECKOUT_BTN_TEXT_KEY).isPresent()) {
                String jsonString = getAdditionalInfos(context,CART_PAGE_CHECKOUT_BTN_TEXT_KEY).get();
                return Optional.of(GSON.fromJson(jsonString, AdditionalInfoMessage.class));
            }
            return Optional.empty();
        }

        /**
         * A missing or empty entry, or JSON without an "en" text, falls back to the delivery
         * instructions string resource of the given context; the saved language is not consulted.
         */
        public static String getDeliveryHeaderMessage(Context context) {
            String jsonString = null;
            if (getAdditionalInfos(context,DELIVERY_HEADER_KEY).isPresent()) {
                jsonString = getAdditionalInfos(context,DELIVERY_HEADER_KEY).get();
            }
            if (TextUtils.isEmpty(jsonString)) {
                return context.getString(R.string.checkout_screen_instructions_delivery);
            }
            Message message =GSON.fromJson(jsonString,Message.class);
            Map<String, String> text = message.getText();
            if (text != null && text.get("en") != null) {
                return text.get("en");
            }
            return context.getString(R.string.checkout_screen_instructions_delivery);

        }

        /**
         * Despite the name, it returns the parsed AppUpdateInfo rather than a boolean; an empty
         * Optional means no entry.
         */
        public static Optional<AppUpdateInfo> isAppUpdateNotificationEnabled(Context context) {
            if (getAdditionalInfos(context, APP_UPDATE_NOTIFICATION).isPresent()) {
                String jsonString = getAdditionalInfos(context,APP_UPDATE_NOTIFICATION).get();
                return Optional.of(GSON.fromJson(jsonString, AppUpdateInfo.class));
            }
            return Optional.empty();
        }

        /**
         * A missing or empty entry yields the pickup instructions string resolved through a
         * context localized to the saved language code, while JSON without an "en" text yields the
         * same string from the plain context. Text taken from the entry is always the "en" one.
         */
        public static String getPickUpHeaderMessage(Context context) {
            String jsonString = null;
            if (getAdditionalInfos(context,PICK_UP_HEADER_KEY).isPresent()) {
                jsonString = getAdditionalInfos(context,PICK_UP_HEADER_KEY).get();
            }

            if (TextUtils.isEmpty(jsonString)) {
                return LocaleUtils.getLocalizedContext(context, AppPreferences.getLanguageCode(context)).getString(R.string.checkout_screen_instructions_pickup);
            }
            Message message =GSON.fromJson(jsonString,Message.class);
            Map<String, String> text = message.getText();
            if (text != null && text.get("en") != null) {
                return text.get("en");
            }
            return context.getString(R.string.checkout_screen_instructions_pickup);

        }

        /**
         * Picks the text for the current app language code. With JSON present but no text in that
         * language, the result is Optional.empty().
         */
        public static Optional<String> getHomePageMessage(Context context) {
            String jsonString = null;
            if (getAdditionalInfos(context,HOME_PAGE_MESSAGE_KEY).isPresent()) {
                jsonString = getAdditionalInfos(context,HOME_PAGE_MESSAGE_KEY).get();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                Message message =GSON.fromJson(jsonString,Message.class);
                // Example: a text map with "en" and "es" entries and a saved code "es" returns the
                // "es" text; a saved code absent from the map gives empty.
                String language = AppPreferences.getLanguageCode(context);
                Map<String, String> text = message.getText();
                if (text != null && text.get(language) != null) {
                    return Optional.ofNullable(text.get(language));
                }
                return Optional.empty();
            }
            return Optional.empty();
        }


        /**
         * Same "en" rule as the other hint and header getters, but with no resource fallback: a
         * missing, empty or English-less entry gives an empty Optional.
         */
        public static Optional<String> getDeliveryCheckoutNoteHint(Context context) {
            String jsonString = null;
            if (getAdditionalInfos(context,DELIVERY_CHECKOUT_NOTES_HINT_KEY).isPresent()) {
                jsonString = getAdditionalInfos(context,DELIVERY_CHECKOUT_NOTES_HINT_KEY).get();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                Message message =GSON.fromJson(jsonString,Message.class);
                Map<String, String> text = message.getText();
                if (text != null && text.get("en") != null) {
                    return Optional.ofNullable(text.get("en"));
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        /**
         * Pickup counterpart of getDeliveryCheckoutNoteHint, with the same empty results.
         */
        public static Optional<String> getPickupCheckoutNoteHint(Context context) {
            String jsonString = null;
            if (getAdditionalInfos(context,PICK_UP_CHECKOUT_NOTES_HINT_KEY).isPresent()) {
                jsonString = getAdditionalInfos(context,PICK_UP_CHECKOUT_NOTES_HINT_KEY).get();
            }
            if (!TextUtils.isEmpty(jsonString)) {
                Message message =GSON.fromJson(jsonString,Message.class);
                Map<String, String> text = message.getText();
                if (text != null && text.get("en") != null) {
                    return Optional.ofNullable(text.get("en"));
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        /**
         * Maps the two known button type names to entry names; any other value, null or empty
         * gives "", which getWelcomeScreenButtonText treats as no entry.
         */
        private static String getWelcomeScreenButtonKey(String buttonType){
            if(!TextUtils.isEmpty(buttonType)){
                if(buttonType.equals("WELCOME_SCREEN_SIGN_UP_BUTTON")){
                    return WELCOME_SCREEN_SIGN_UP_BUTTON_TEXT_KEY;
                }
                else if(buttonType.equals("WELCOME_SCREEN_CONTINUE_AS_GUEST_BUTTON")){
                    return WELCOME_SCREEN_CONTINUE_AS_GUEST_BUTTON_TEXT_KEY;
                }
            }
            return "";
        }

        /**
         * Uses the language passed in, not the saved one: with selectedLanguage "es" and a text
         * map holding only "en", the result is empty. An unknown button type, no entry, an empty
         * value or no text in that language all give an empty Optional.
         */
        public static Optional<String> getWelcomeScreenButtonText(Context context,String buttonType, String selectedLanguage) {
            String jsonString = null;
            String buttonKey = getWelcomeScreenButtonKey(buttonType);
            if(!TextUtils.isEmpty(buttonKey) && getAdditionalInfos(context,buttonKey).isPresent()){
                jsonString = getAdditionalInfos(context,buttonKey).get();
                if(!TextUtils.isEmpty(jsonString)){
                    Message message = GSON.fromJson(jsonString, Message.class);
                    Map<String, String> text = message.getText();
                    if (text != null && text.get(selectedLanguage) != null) {
                        return Optional.ofNullable(text.get(selectedLanguage));
                    }
                    return Optional.empty();
                }
                return Optional.empty();
            }
            return Optional.empty();
        }

        /**
         * Falls back to the proceed-to-checkout string resource when the entry is missing, empty
         * or has no "en" text.
         */
        public static String getCartCheckoutButtonText(Context context) {
            String jsonString = null;
            if (getAdditionalInfos(context,CART_PAGE_CHECKOUT_BTN_TEXT_KEY).isPresent()) {
                jsonString = getAdditionalInfos(context,CART_PAGE_CHECKOUT_BTN_TEXT_KEY).get();
            }
            if (TextUtils.isEmpty(jsonString)) {
                return context.getString(R.string.cart_list_screen_proceed_checkout);
            }
            Message message =GSON.fromJson(jsonString,Message.class);
            Map<String, String> text = message.getText();
            if (text != null && text.get("en") != null) {
                return text.get("en");
            }
            return context.getString(R.string.cart_list_screen_proceed_checkout);
        }

        /**
         * Exact name and exact lowercase "true", unlike the outer checks, which ignore case.
         */
        public static boolean isPickUpTimeDisabled(Context context){
            Optional<String> isPickUpTimeDisabledInfos = getAdditionalInfos(context, PICKUP_TIME_DISABLED_KEY);
            return isPickUpTimeDisabledInfos.map("true"::equals).orElse(false);
        }

        /**
         * Reads the same entry as BusinessHelper.isDeliveryTimeDisabled with stricter matching;
         * that method's comment shows how the two results can differ.
         */
        public static boolean isDeliveryTimeDisabled(Context context){
            Optional<String> isDeliveryTimeDisabledInfos = getAdditionalInfos(context, DELIVERY_TIME_DISABLED_KEY);
            return isDeliveryTimeDisabledInfos.map("true"::equals).orElse(false);
        }
    }
}
