package app.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.consumer.ConsumerAccountService;
import app.errors.AppException;
import app.errors.BusinessErrorMapper;
import app.util.AppPreferences;
import app.util.OrderConfigKey;
import app.util.OrderHeadConfigHelper;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.RestClient;
import io.jalrivik.basic.rest.domain.ClientAppStatuses;
import io.jalrivik.basic.rest.domain.SocialOauthProvider;
import io.jalrivik.basic.rest.request.OrderThrottlingRequest;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.BusinessStoresResponse;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.OrderThrottlingResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.TimeZone;

import lombok.Builder;
import lombok.Getter;
import mappers.ContextErrorMapper;

/**
 * The business as the start, store-list, checkout and time-slot screens use it: loading the app's
 * business at start (StoreConfig), its stores, the preferred store, and order throttling. The
 * business state is kept in the preferences through app.consumer.BusinessService.
 */
public class BusinessService {

  private static final String FACEBOOK_PROVIDER = "FACEBOOK";
  private static final String GOOGLE_PROVIDER = "GOOGLE";

  private final Context context;
  private final app.consumer.BusinessService businessRepository;
  private final app.consumer.CheckoutService checkoutRepository;
  private final ConsumerAccountService accountService;
  private final OrderHeadConfigHelper configHelper;

  public BusinessService(Context context, app.consumer.BusinessService businessRepository,
      app.consumer.CheckoutService checkoutRepository, ConsumerAccountService accountService,
      OrderHeadConfigHelper configHelper) {
    this.context = context;
    this.businessRepository = businessRepository;
    this.checkoutRepository = checkoutRepository;
    this.accountService = accountService;
    this.configHelper = configHelper;
  }

  /**
   * What the start screen needs to know about the app's business and the user, read once the
   * business is loaded.
   */
  @Getter
  @Builder
  public static class StoreConfig {
    private final boolean autoLoginEnabled;
    private final boolean facebookLoginEnabled;
    private final boolean googleSignInEnabled;
    /** Guest mode is disabled for the business. */
    private final boolean signInRequired;
    /** The welcome text naming the business is turned off. */
    private final boolean welcomeTextHidden;
    private final boolean emailVerified;
    private final boolean orderAheadEnabled;
    private final boolean userLoggedIn;
  }

  /**
   * Loads the app's business (GET /business/{id}/details), stores it with its currency, country
   * and stores, and answers the start screen's StoreConfig. Fails with BIS-E-1001 (subscription
   * expired), BIS-E-1004 (terminated) or BIS-E-1002 (any other server error) from the server's
   * code, BIS-E-1003 when this app version is older than the business requires, and a network
   * error when the server can't be reached.
   */
  public Single<StoreConfig> getStoreConfig() {
    return Single.fromCallable(this::loadBusinessDetails)
        .flatMap(info -> businessRepository.findCountry(info.getCountry())
            .andThen(businessRepository.getBusinessStores())
            .map(stores -> saveBusiness(info, stores)));
  }

  public Single<BusinessStoresResponse> getBusinessStores() {
    return businessRepository.getBusinessStores();
  }

  /**
   * Same stores as getBusinessStores, for the store list of one state.
   */
  public Single<BusinessStoresResponse> getStores() {
    return getBusinessStores();
  }

  /**
   * Makes the store the one the app orders from. It is stored at once (the caller opens the store
   * without waiting); the returned Completable tells the server. Switching to another store empties
   * the cart and forces a full catalogue reload, since both belong to the previous store.
   */
  public Completable setPreferredBusiness(BusinessInfoResponse store) {
    if (!TextUtils.equals(store.getBusinessId(), AppPreferences.getPreferredStore(context))) {
      checkoutRepository.clearCheckoutCache();
      businessRepository.clearBusinessCache();
    }
    businessRepository.refreshBusiness(store);
    businessRepository.storeBusinessDetails(store);
    return businessRepository.getFilteredBusinessStores().ignoreElement();
  }

  /**
   * The state store list's name for setPreferredBusiness.
   */
  public Completable setPreferredStore(BusinessInfoResponse store) {
    return setPreferredBusiness(store);
  }

  public Single<OrderThrottlingResponse> getOrderThrottling(OrderThrottlingRequest request) {
    return businessRepository.getOrderThrottling(request);
  }

  /**
   * The time-slot picker's name for getOrderThrottling.
   */
  public Single<OrderThrottlingResponse> getOrderThrottlingAvailability(
      OrderThrottlingRequest request) {
    return getOrderThrottling(request);
  }

  private BusinessInfoResponse loadBusinessDetails() throws Exception {
    String path = String.format("/business/%s/details", context.getString(R.string.internal_app_id))
        + "?timezone=" + URLEncoder.encode(TimeZone.getDefault().getID(), "UTF-8");
    Object result;
    try {
      result = new RestClient(context).getObject(path, BusinessInfoResponse.class);
    } catch (IOException e) {
      throw (Exception) new ContextErrorMapper(context).mapError(e);
    }
    if (result instanceof BusinessInfoResponse) {
      BusinessInfoResponse info = (BusinessInfoResponse) result;
      if (isOutdatedApp(info.getClientAppStatuses())) {
        throw BusinessErrorMapper.appUpdateError(context);
      }
      return info;
    }
    if (result instanceof ErrorResponse && ((ErrorResponse) result).getCode() != null) {
      throw BusinessErrorMapper.businessErrorMapper(context).apply(null, (ErrorResponse) result);
    }
    throw BusinessErrorMapper.starterScreenError(context);
  }

  /**
   * A business with order-ahead stores of its own (other than itself) is a multi-store business:
   * the user picks the store later. Otherwise the business is the store.
   */
  private StoreConfig saveBusiness(BusinessInfoResponse info, BusinessStoresResponse stores) {
    businessRepository.storeBusinessInfo(info);
    if (info.getCurrency() != null) {
      businessRepository.storeCurrency(info.getCurrency());
    }
    List<BusinessInfoResponse> storeList = stores.getStoredSummaries();
    boolean multiStore = false;
    if (storeList != null) {
      for (BusinessInfoResponse store : storeList) {
        multiStore |= !TextUtils.equals(store.getBusinessId(), info.getBusinessId())
            && BusinessHelper.isOrderAheadPluginEnabled(store);
      }
    }
    businessRepository.setCheckoutEnabled(multiStore);
    businessRepository.storeBusinessStatus(BusinessHelper.getActiveBusinessCount(storeList));
    if (!multiStore) {
      businessRepository.refreshBusiness(info);
      businessRepository.storeBusinessDetails(info);
    }
    return buildStoreConfig(info);
  }

  private StoreConfig buildStoreConfig(BusinessInfoResponse info) {
    BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(context);
    return StoreConfig.builder()
        .autoLoginEnabled(info.isAutoConsumerAccountCreationEnabled())
        .facebookLoginEnabled(hasOauthProvider(info, FACEBOOK_PROVIDER))
        .googleSignInEnabled(hasOauthProvider(info, GOOGLE_PROVIDER))
        .signInRequired(configHelper.isConfigEnabled(OrderConfigKey.GUEST_MODE_DISABLED, businessInfo))
        .welcomeTextHidden(BusinessHelper.OrderHeadConfigs.isWelcomeScreenBusinessNameTextDisabled(context))
        .emailVerified(accountService.hasValidSession())
        .orderAheadEnabled(BusinessHelper.isOrderAheadPluginEnabled(info))
        .userLoggedIn(accountService.hasStoredDeviceId())
        .build();
  }

  private static boolean hasOauthProvider(BusinessInfoResponse info, String providerId) {
    if (info.getOauthProviders() == null) {
      return false;
    }
    for (SocialOauthProvider provider : info.getOauthProviders()) {
      if (provider != null && providerId.equalsIgnoreCase(provider.getId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the business names a minimum Android version above the installed one, compared
   * number by number ("1.10.0" is above "1.9.3"). No minimum, or an unreadable version, passes.
   */
  private boolean isOutdatedApp(ClientAppStatuses statuses) {
    if (statuses == null || statuses.getAndroid() == null
        || TextUtils.isEmpty(statuses.getAndroid().getMinimumVersion())) {
      return false;
    }
    String installed;
    try {
      installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
    if (installed == null) {
      return false;
    }
    String[] required = statuses.getAndroid().getMinimumVersion().split("\\.");
    String[] current = installed.split("\\.");
    for (int i = 0; i < Math.max(required.length, current.length); i++) {
      int need = versionPart(required, i);
      int have = versionPart(current, i);
      if (need != have) {
        return need > have;
      }
    }
    return false;
  }

  private static int versionPart(String[] parts, int index) {
    if (index >= parts.length) {
      return 0;
    }
    try {
      return Integer.parseInt(parts[index].replaceAll("[^0-9].*$", ""));
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
