/*
 * Builds the application's object graph by hand with Dagger runtime helpers. The builder takes an
 * Android Context, the constructor fills one provider field after another in initialize, and the
 * ten factory methods hand out injector components that read those shared providers. Data flows
 * from two OkHttp clients through Retrofit to API objects, then to data sources, then to services
 * that also take the session and settings sources. Providers wrapped in DoubleCheck create their
 * value on the first get and return that object afterwards, so every injector sees the same API,
 * data source and service objects. Each inner injector class adds its own cached wrappers and
 * copies values into activities and fragments through member-injector helpers.
 */
package app.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import app.cart.AddRewardsFragment;
import app.cart.AddRewardsFragmentInjector;
import app.cart.AppSettingsFragment;
import app.cart.AppSettingsFragment_MembersInjector;
import app.cart.CategoryListFragment;
import app.cart.RewardsV2Fragment;
import app.cart.RewardsV2FragmentInjector;
import app.cart.ServiceMembersInjector;

import app.checkout.CheckoutActivity2;
import app.checkout.CheckoutActivity2Injector;

import app.checkout.CartFieldInjector;
import app.checkout.CheckoutAdditionalInfoDeliveryFragment;
import app.checkout.OrderFieldInjector;
import app.checkout.OrderSummaryFragment;

import app.consumer.AnnouncementServiceFactory;
import app.consumer.AppIntegrityService;
import app.consumer.AppIntegrityServiceFactory;
import app.consumer.AnnouncementService;
import app.consumer.AuthService;
import app.consumer.AuthServiceFactory;
import app.consumer.BusinessService;
import app.consumer.BusinessServiceFactory;
import app.consumer.CheckoutService;
import app.consumer.CheckoutServiceFactory;
import app.consumer.ConsumerAccountService;
import app.consumer.ConsumerAccountServiceFactory;
import app.consumer.RewardsService;
import app.consumer.RewardsServiceFactory;

import app.data.source.AnnouncementRemoteDataSource;
import app.data.source.AnnouncementRemoteDataSourceProvider;
import app.data.source.AppSecRemoteDataSource;
import app.data.source.AppSecRemoteDataSourceProvider;
import app.data.source.AuthRemoteDataSource;
import app.data.source.AuthRemoteDataSourceProvider;
import app.data.source.CheckoutRemoteDataSource;
import app.data.source.CheckoutRemoteDataSourceProvider;
import app.data.source.ConsumerApi;
import app.data.source.ConsumerApi_Factory;
import app.data.source.LocalCartDataSource;
import app.data.source.LocalCartDataSourceProvider;
import app.data.source.RewardsApi;
import app.data.source.RewardsApi_Factory;
import app.data.source.SessionManager;
import app.data.source.SessionManager_Factory;
import app.data.source.SettingsLocalDataSource;
import app.data.source.SettingsLocalDataSourceProvider;
import app.data.source.StoreApi;
import app.data.source.StoreApi_Factory;

import app.network.AnnouncementApi;
import app.network.AppIntegrityApi;
import app.network.AuthApi;
import app.network.CheckoutApi;
import app.network.DeviceIdInterceptor;
import app.network.DeviceIdInterceptorFactory;
import app.network.PromoCodeApi;
import app.network.ProtocolVersionInterceptorFactory;
import app.network.StoreThrottlingApi;
import app.network.TokenAuthInterceptor;
import app.network.TokenAuthInterceptorFactory;
import app.network.TokenRefreshAuthenticator;
import app.network.TokenRefreshAuthenticatorFactory;

import app.util.AppSecurityChecker;
import app.util.AppSecurityCheckerFactory;
import app.util.DeviceSerialProvider;
import app.util.DeviceSerialProviderFactory;
import app.util.OrderHeadConfigHelper;

import okhttp3.logging.HttpLoggingInterceptor;

import io.jalrivik.basic.activity.JalrivikPgwPaymentCompleteActivity;
import io.jalrivik.basic.activity.JalrivikPgwPaymentCompleteActivityInjector;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.BusinessStoresActivityInjector;
import io.jalrivik.basic.activity.BusinessStoresSortedActivity;
import io.jalrivik.basic.activity.BusinessStoresSortedActivityInjector;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivityInjector;
import io.jalrivik.basic.activity.EmailVerificationActivity;
import io.jalrivik.basic.activity.EmailVerificationActivityInjector;
import io.jalrivik.basic.activity.EmailVerificationConfirmActivity;
import io.jalrivik.basic.activity.EmailVerificationConfirmActivityInjector;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.MainActivityInjector;
import io.jalrivik.basic.activity.MobileNumberVerificationActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationActivityInjector;
import io.jalrivik.basic.activity.MobileNumberVerificationConfirmActivity;
import io.jalrivik.basic.activity.MobileNumberVerificationConfirmActivityInjector;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivityInjector;
import io.jalrivik.basic.activity.RecoverAccountActivity;
import io.jalrivik.basic.activity.RecoverAccountActivityInjector;
import io.jalrivik.basic.activity.RecoverAccountV2Activity;
import io.jalrivik.basic.activity.RecoverAccountV2ActivityInjector;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.SignInActivityInjector;
import io.jalrivik.basic.activity.SignOutActivity;
import io.jalrivik.basic.activity.SignOutActivityInjector;
import io.jalrivik.basic.activity.SignUpActivity;
import io.jalrivik.basic.activity.SignUpActivityInjector;
import io.jalrivik.basic.activity.StarterActivity;
import io.jalrivik.basic.activity.StarterActivityInjector;
import io.jalrivik.basic.activity.settings.AccountDetailsActivity;
import io.jalrivik.basic.activity.settings.AccountDetailsActivityMembersInjector;
import io.jalrivik.basic.activity.settings.ChangePasswordActivity;
import io.jalrivik.basic.activity.settings.ChangePasswordActivityMembersInjector;
import io.jalrivik.basic.activity.settings.DeleteAccountActivity;
import io.jalrivik.basic.activity.settings.DeleteAccountActivityMembersInjector;
import io.jalrivik.basic.util.helper.OrderThrottlingHelper;
import io.jalrivik.basic.util.helper.OrderThrottlingHelper_MembersInjector;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import javax.inject.Provider;
import app.errorhandling.ErrorMapper;

public final class AppComponentImpl implements AppComponent {
  /**
   * Holds the Context given to the builder; InstanceFactory returns that same object on each get,
   * and it feeds the device serial, session, settings, local cart and data-source factories.
   */
  private Provider<Context> contextProvider;

  private Provider<Gson> gsonProvider;

  /**
   * Logging interceptor, cached once and handed to both OkHttp clients built in initialize.
   */
  private Provider<HttpLoggingInterceptor> tokenStoreProvider;

  /**
   * Device serial source built from the context; it is not wrapped in DoubleCheck, and in this
   * class only the device id interceptor factory reads it.
   */
  private Provider<DeviceSerialProvider> httpClientProvider;

  /**
   * Device id interceptor for the first client; like the serial source, it gets no DoubleCheck
   * caching here.
   */
  private Provider<DeviceIdInterceptor> cookieProvider;

  /**
   * First OkHttp client, built from the logging, protocol version and device id interceptors; it
   * backs retrofitProvider.
   */
  private Provider<OkHttpClient> apiProvider;

  /**
   * Retrofit over the first client; of the API providers here, only AuthApi and AppIntegrityApi
   * are created from it.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * AuthApi sits on the first client, so the chain behind the second client's refresh
   * authenticator (auth service, auth data source, AuthApi) never leads back to the second client
   * and the providers form no cycle.
   */
  private Provider<AuthApi> appStateProvider;

  /**
   * Error mapper from ContextServiceFactory, given to each data source that talks to an API,
   * always paired with networkProvider.
   */
  private Provider<ErrorMapper> cacheProvider;

  /**
   * Error mapper from RepositoryModule_ProvideFactory, which yields the module's no-op mapper; one
   * cached instance is passed to each of those data sources.
   */
  private Provider<ErrorMapper> networkProvider;

  /**
   * Auth data source over AuthApi plus both error mappers; its only reader here is the auth
   * service.
   */
  private Provider<AuthRemoteDataSource> orderFlowProvider;

  /**
   * Session store built from the context alone; read by the token interceptor, the refresh
   * authenticator, the auth service and the consumer account service.
   */
  private Provider<SessionManager> prefsProvider;

  /**
   * Local settings source; passed to every service created in initialize.
   */
  private Provider<SettingsLocalDataSource> databaseProvider;

  /**
   * Consumer AuthService from the auth data source, session and settings. Inner classes that
   * declare a field with this same name reach this one only through AppComponentImpl.this.
   */
  private Provider<AuthService> accountRepositoryProvider;

  /**
   * Token interceptor for the second client, built from the session and not cached here.
   */
  private Provider<TokenAuthInterceptor> dataSourceProvider;

  /**
   * Refresh authenticator for the second client, built from the auth service and session and not
   * cached here.
   */
  private Provider<TokenRefreshAuthenticator> viewModelProvider;

  /**
   * Second OkHttp client: the shared logging interceptor plus the token interceptor and refresh
   * authenticator.
   */
  private Provider<OkHttpClient> apiServiceProvider;

  /**
   * Retrofit over the second client; the consumer, store throttling, checkout, promo code, rewards
   * and announcement APIs are all created from it.
   */
  private Provider<Retrofit> authProvider;

  /**
   * Network-level ConsumerApi; the data-source type imported as ConsumerApi has the same simple
   * name, so this field spells out its package.
   */
  private Provider<app.network.ConsumerApi> checkoutRepositoryProvider;

  private Provider<ConsumerApi> cartRepositoryProvider;

  /**
   * Consumer account service from the session, the consumer data source and settings; read by the
   * main, sign-out, email and mobile injectors, by the account repository factories and by every
   * hand-built BusinessService.
   */
  private Provider<ConsumerAccountService> sessionManagerProvider;

  private Provider<AppIntegrityApi> servicesProvider;

  private Provider<AppSecRemoteDataSource> storeRepositoryProvider;

  /**
   * App integrity service; the AppSecurityChecker providers in the settings and store injectors
   * are built on it.
   */
  private Provider<AppIntegrityService> storeViewModelProvider;

  private Provider<StoreThrottlingApi> orderViewModelProvider;

  private Provider<StoreApi> signInViewModelProvider;

  /**
   * Business service from settings and the StoreApi data source; each hand-built
   * app.service.BusinessService receives it as its second argument.
   */
  private Provider<BusinessService> cartProvider;

  private Provider<LocalCartDataSource> couponProvider;

  private Provider<CheckoutApi> orderProvider;

  private Provider<PromoCodeApi> addressProvider;

  private Provider<CheckoutRemoteDataSource> checkoutProvider;

  /**
   * Checkout service from the local cart source, the checkout remote source and settings; wrapped
   * by the checkout wrapper factories and passed to each hand-built BusinessService.
   */
  private Provider<CheckoutService> userRepositoryProvider;

  private Provider<app.network.RewardsApi> storeProvider;

  private Provider<RewardsApi> profileProvider;

  /**
   * Rewards service from the rewards data source and settings; two injectors wrap it through
   * app.service.RewardsServiceFactory.
   */
  private Provider<RewardsService> sessionProvider;

  private Provider<AnnouncementApi> paymentProvider;

  private Provider<AnnouncementRemoteDataSource> tokenProvider;

  /**
   * Announcement service; the CategoryListFragment injector wraps it.
   */
  private Provider<AnnouncementService> loginProvider;

  /**
   * Same Context as contextProvider, kept as a plain field so the createBusinessService helpers
   * can pass it straight to the BusinessService constructor.
   */
  private final Context appContext;

  /**
   * Private, so instances come only from Builder.build, which also creates the three modules.
   */
  private AppComponentImpl(NetworkModule networkModuleParam,
      RepositoryModule repositoryModuleParam, GsonModule gsonModuleParam,
      Context context) {
    this.appContext = context;
    // Runs inside the constructor, so all provider fields are set before any factory method can be
    // called on the finished component.
    initialize(networkModuleParam,repositoryModuleParam,gsonModuleParam,context);
  }

  /**
   * Callers must call setContext before build, or build throws.
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  // Wires the application graph; most providers are wrapped so their instance is created once.
  @SuppressWarnings("unchecked")
  private void initialize(final NetworkModule networkModuleParam,
      final RepositoryModule repositoryModuleParam, final GsonModule gsonModuleParam,
      final Context context) {
    // Order matters in this method: each create call receives the current value of the fields it
    // names, so a provider must be assigned above its first use or its factory would receive null.
    this.contextProvider = InstanceFactory.create(context);
    // GsonModule makes a new Gson per call; DoubleCheck keeps the first one, so both Retrofit
    // instances share it.
    this.gsonProvider = DoubleCheck.provider(GsonModule_ProvideGsonFactory.create(gsonModuleParam));
    this.tokenStoreProvider = DoubleCheck.provider(LoggingInterceptorFactory.create(networkModuleParam));
    // The serial source and device id interceptor stay uncached here; the cached client built next
    // keeps whatever it obtained from them.
    this.httpClientProvider = DeviceSerialProviderFactory.create(contextProvider);
    this.cookieProvider = DeviceIdInterceptorFactory.create(httpClientProvider);
    // The protocol version interceptor is passed as
    // ProtocolVersionInterceptorFactory.getInstance() directly, not through a field.
    this.apiProvider = DoubleCheck.provider(HttpClientWithInterceptorsFactory.create(networkModuleParam, tokenStoreProvider, ProtocolVersionInterceptorFactory.getInstance(), cookieProvider));
    this.retrofitProvider = DoubleCheck.provider(Retrofit2Factory.create(networkModuleParam, gsonProvider, apiProvider));
    // Built from retrofitProvider, not authProvider, which keeps the auth chain independent of the
    // token-handling client.
    this.appStateProvider = DoubleCheck.provider(AuthApiFactory.create(networkModuleParam, retrofitProvider));
    this.cacheProvider = DoubleCheck.provider(ContextServiceFactory.create(repositoryModuleParam, contextProvider));
    // The module is called through RepositoryModule_ProvideFactory, whose get returns the no-op
    // mapper.
    this.networkProvider = DoubleCheck.provider(RepositoryModule_ProvideFactory.create(repositoryModuleParam));
    this.orderFlowProvider = DoubleCheck.provider(AuthRemoteDataSourceProvider.create(contextProvider, appStateProvider, cacheProvider, networkProvider));
    this.prefsProvider = DoubleCheck.provider(SessionManager_Factory.create(contextProvider));
    this.databaseProvider = DoubleCheck.provider(SettingsLocalDataSourceProvider.create(contextProvider));
    // The auth service needs the auth data source, session and settings, so it can only be built
    // after all three.
    this.accountRepositoryProvider = DoubleCheck.provider(AuthServiceFactory.create(orderFlowProvider, prefsProvider, databaseProvider));
    // Token interceptor and refresh authenticator are plain providers, not DoubleCheck; the second
    // client below is what gets cached.
    this.dataSourceProvider = TokenAuthInterceptorFactory.create(prefsProvider);
    this.viewModelProvider = TokenRefreshAuthenticatorFactory.create(accountRepositoryProvider, prefsProvider);
    // Reuses the logging interceptor of the first client, so both clients share one instance.
    this.apiServiceProvider = DoubleCheck.provider(HttpClientFactory.create(networkModuleParam, tokenStoreProvider, dataSourceProvider, viewModelProvider));
    this.authProvider = DoubleCheck.provider(RetrofitFactory.create(networkModuleParam, gsonProvider, apiServiceProvider));
    // From here on, each network API is created from authProvider and then wrapped by a data
    // source that also takes both error mappers.
    this.checkoutRepositoryProvider = DoubleCheck.provider(ConsumerServiceFactory.create(networkModuleParam, authProvider));
    this.cartRepositoryProvider = DoubleCheck.provider(ConsumerApi_Factory.create(contextProvider, checkoutRepositoryProvider, cacheProvider, networkProvider));
    this.sessionManagerProvider = DoubleCheck.provider(ConsumerAccountServiceFactory.create(prefsProvider, cartRepositoryProvider, databaseProvider));
    this.servicesProvider = DoubleCheck.provider(AppIntegrityApiFactory.create(networkModuleParam, retrofitProvider));
    this.storeRepositoryProvider = DoubleCheck.provider(AppSecRemoteDataSourceProvider.create(servicesProvider, cacheProvider, networkProvider));
    // Combines settings with the AppSec data source, which itself sits on the first client's
    // AppIntegrityApi.
    this.storeViewModelProvider = DoubleCheck.provider(AppIntegrityServiceFactory.create(databaseProvider, storeRepositoryProvider));
    this.orderViewModelProvider = DoubleCheck.provider(StoreThrottlingApiFactory.create(networkModuleParam, authProvider));
    this.signInViewModelProvider = DoubleCheck.provider(StoreApi_Factory.create(contextProvider, orderViewModelProvider, cacheProvider, networkProvider));
    // The StoreApi data source sits on the store throttling API from the second client.
    this.cartProvider = DoubleCheck.provider(BusinessServiceFactory.create(databaseProvider, signInViewModelProvider));
    // Local cart source needs only the context, so no client or error mapper is involved.
    this.couponProvider = DoubleCheck.provider(LocalCartDataSourceProvider.create(contextProvider));
    this.orderProvider = DoubleCheck.provider(CheckoutApiFactory.create(networkModuleParam, authProvider));
    this.addressProvider = DoubleCheck.provider(PromoCodeApiFactory.create(networkModuleParam, authProvider));
    // The checkout data source is the only one here that needs two APIs: checkout and promo code.
    this.checkoutProvider = DoubleCheck.provider(CheckoutRemoteDataSourceProvider.create(contextProvider, orderProvider, addressProvider, cacheProvider, networkProvider));
    // The checkout service joins the local cart, the checkout remote source and settings.
    this.userRepositoryProvider = DoubleCheck.provider(CheckoutServiceFactory.create(couponProvider, checkoutProvider, databaseProvider));
    this.storeProvider = DoubleCheck.provider(RewardsApiFactory.create(networkModuleParam, authProvider));
    this.profileProvider = DoubleCheck.provider(RewardsApi_Factory.create(contextProvider, storeProvider, cacheProvider, networkProvider));
    // The rewards service takes the rewards data source and settings.
    this.sessionProvider = DoubleCheck.provider(RewardsServiceFactory.create(profileProvider, databaseProvider));
    this.paymentProvider = DoubleCheck.provider(AnnouncementApiFactory.create(networkModuleParam, authProvider));
    this.tokenProvider = DoubleCheck.provider(AnnouncementRemoteDataSourceProvider.create(contextProvider, paymentProvider, cacheProvider, networkProvider));
    // Last assignment; the announcement service depends on the data source assigned just above, so
    // these two cannot swap places.
    this.loginProvider = DoubleCheck.provider(AnnouncementServiceFactory.create(tokenProvider, databaseProvider));
  }

  /**
   * Each call returns a new factory, and each build on it a new injector whose DoubleCheck
   * wrappers start empty, so values cached inside an injector live only as long as that injector.
   */
  @Override
  public MobileVerificationComponent.Factory verifyMobileInjector() {
    return new MobileInjectorFactory();
  }

  /**
   * Factory for the starter, sign-in, sign-up and account settings injector.
   */
  @Override
  public SettingsInjector.Factory profileInjector() {
    return new SettingsInjectorFactory();
  }

  @Override
  public EmailVerificationInjector.Factory verifyEmailInjector() {
    return new EmailInjectorFactory();
  }

  /**
   * Factory for the injector that serves CategoryListFragment.
   */
  @Override
  public FragmentComponent.Factory cartInjector() {
    return new ActivityInjectorFactory();
  }

  /**
   * Factory for the checkout, payment-complete and add-rewards injector.
   */
  @Override
  public ActivityComponent.Factory orderInjector() {
    return new PaymentInjectorFactory();
  }

  /**
   * Factory for the sign-in, sign-up and account recovery injector.
   */
  @Override
  public AuthComponent.Factory signInInjector() {
    return new RecoverInjectorFactory();
  }

  /**
   * Factory for the starter, business store and order throttling injector.
   */
  @Override
  public ActivityComponent2.Factory authInjector() {
    return new StoreInjectorFactory();
  }

  @Override
  public MainComponent.Factory main2Injector() {
    return new MainInjectorFactory();
  }

  @Override
  public SignOutInjector.Factory logoutInjector() {
    return new SignOutInjectorFactory();
  }

  /**
   * Factory for the checkout success, order summary and rewards V2 injector.
   */
  @Override
  public RewardsFragmentComponent.Factory sessionInjector() {
    return new PaymentSuccessInjectorFactory();
  }

  /**
   * Injects CategoryListFragment with an app.service.AnnouncementService that wraps the shared
   * announcement service; the wrapper is cached per injector.
   */
  private final class ActivityInjectorImpl implements FragmentComponent {
    private Provider<app.service.AnnouncementService> announcementServiceProvider;

    private ActivityInjectorImpl() {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      this.announcementServiceProvider = DoubleCheck.provider(app.service.AnnouncementServiceWrapperFactory.create(loginProvider));
    }

    /**
     * Sets the field and returns the same instance; inject ignores the return value.
     */
    private CategoryListFragment injectAnnouncementService(CategoryListFragment instance) {
      ServiceMembersInjector.injectAnnouncementService(instance, announcementServiceProvider.get());
      return instance;
    }

    @Override
    public void inject(CategoryListFragment categoryListFragment) {
      injectAnnouncementService(categoryListFragment);
    }
  }

  private final class ActivityInjectorFactory implements FragmentComponent.Factory {
    @Override
    public FragmentComponent build() {
      return new ActivityInjectorImpl();
    }
  }

  /**
   * Injector for checkout success, order summary and rewards V2 screens; one rewards wrapper per
   * injector serves all three, so screens injected by the same instance share it.
   */
  private final class PaymentSuccessInjectorImpl implements RewardsFragmentComponent {
    private Provider<app.service.RewardsService> rewardsServiceProvider;

    private Provider<app.service.CheckoutService> checkoutServiceProvider;

    private PaymentSuccessInjectorImpl() {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Wrappers over the shared rewards and checkout services; DoubleCheck caches each one only
      // within this injector.
      this.rewardsServiceProvider = DoubleCheck.provider(app.service.RewardsServiceFactory.create(contextProvider, sessionProvider));
      this.checkoutServiceProvider = DoubleCheck.provider(app.service.CheckoutServiceFactory.create(contextProvider, userRepositoryProvider));
    }

    private CheckoutSuccessActivity injectCheckoutSuccessActivity(CheckoutSuccessActivity instance) {
      CheckoutSuccessActivityInjector.injectMembers(instance, rewardsServiceProvider.get());
      return instance;
    }

    /**
     * Checkout wrapper goes to the primary field and rewards wrapper to the secondary, the same
     * wiring PaymentInjectorImpl uses for this fragment.
     */
    private OrderSummaryFragment injectOrderSummary(OrderSummaryFragment instance) {
      CartFieldInjector.injectPrimaryField(instance, checkoutServiceProvider.get());
      CartFieldInjector.injectSecondaryField(instance, rewardsServiceProvider.get());
      return instance;
    }

    private RewardsV2Fragment injectRewardsV2Fragment(RewardsV2Fragment instance) {
      RewardsV2FragmentInjector.injectRewardsService(instance, rewardsServiceProvider.get());
      return instance;
    }

    @Override
    public void inject(OrderSummaryFragment orderSummaryFragment) {
      injectOrderSummary(orderSummaryFragment);
    }

    @Override
    public void inject(CheckoutSuccessActivity checkoutSuccessActivity) {
      injectCheckoutSuccessActivity(checkoutSuccessActivity);
    }

    @Override
    public void inject(RewardsV2Fragment rewardsV2Fragment) {
      injectRewardsV2Fragment(rewardsV2Fragment);
    }
  }

  private final class PaymentSuccessInjectorFactory implements RewardsFragmentComponent.Factory {
    @Override
    public RewardsFragmentComponent build() {
      return new PaymentSuccessInjectorImpl();
    }
  }

  /**
   * Injector for the starter, sign-in, sign-up and account settings screens. Its
   * accountRepositoryProvider holds an app.service.AccountRepository and hides the outer field of
   * the same name, which holds the consumer AuthService; code that needs the outer one writes
   * AppComponentImpl.this.
   */
  private final class SettingsInjectorImpl implements SettingsInjector {
    private Provider<app.service.AccountRepository> accountRepositoryProvider;

    private Provider<app.service.AuthService> authServiceProvider;

    private Provider<AppSecurityChecker> appSecurityCheckerProvider;

    private SettingsInjectorImpl() {
      initialize();
    }

    /**
     * Builds a new BusinessService on every call, with a new OrderHeadConfigHelper and the shared
     * business, checkout and consumer account services; nothing caches the result, so each screen
     * injected gets its own.
     */
    private app.service.BusinessService createBusinessService() {
      return new app.service.BusinessService(appContext, cartProvider.get(), userRepositoryProvider.get(), sessionManagerProvider.get(), new OrderHeadConfigHelper());
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // sessionManagerProvider here is the outer consumer account service, since this class
      // declares no field of that name.
      this.accountRepositoryProvider = DoubleCheck.provider(app.service.AccountRepositoryFactory.create(contextProvider, sessionManagerProvider));
      // AuthServiceWrapperFactory needs the outer AuthService; without the qualifier the name
      // would resolve to the inner field that was just assigned the account repository.
      this.authServiceProvider = DoubleCheck.provider(app.service.AuthServiceWrapperFactory.create(AppComponentImpl.this.accountRepositoryProvider, contextProvider));
      // Security checker over the outer app integrity service, cached per injector.
      this.appSecurityCheckerProvider = DoubleCheck.provider(AppSecurityCheckerFactory.create(contextProvider, storeViewModelProvider));
    }

    /**
     * The four settings targets all receive this injector's single cached account repository.
     */
    private AccountDetailsActivity injectAccountDetailsActivity(AccountDetailsActivity instance) {
      AccountDetailsActivityMembersInjector.injectApiService(instance, accountRepositoryProvider.get());
      return instance;
    }

    private AppSettingsFragment injectAppSettingsFragment(AppSettingsFragment instance) {
      AppSettingsFragment_MembersInjector.injectApiService(instance, accountRepositoryProvider.get());
      return instance;
    }

    private ChangePasswordActivity injectChangePasswordActivity(ChangePasswordActivity instance) {
      ChangePasswordActivityMembersInjector.injectApiService(instance, accountRepositoryProvider.get());
      return instance;
    }

    private DeleteAccountActivity injectDeleteAccountActivity(DeleteAccountActivity instance) {
      DeleteAccountActivityMembersInjector.injectApiService(instance, accountRepositoryProvider.get());
      return instance;
    }

    /**
     * Passes three values: the auth wrapper, this injector's account repository and, through
     * AppComponentImpl.this, the outer consumer AuthService itself.
     */
    private SignInActivity injectSignInActivity(SignInActivity instance) {
      SignInActivityInjector.injectUserSession(instance, authServiceProvider.get());
      SignInActivityInjector.injectSessionHelper(instance, accountRepositoryProvider.get());
      SignInActivityInjector.injectPreferencesManager(instance, AppComponentImpl.this.accountRepositoryProvider.get());
      return instance;
    }

    private SignUpActivity injectSignUpActivity(SignUpActivity instance) {
      SignUpActivityInjector.injectMembersSession(instance, authServiceProvider.get());
      SignUpActivityInjector.injectMembersHelper(instance, accountRepositoryProvider.get());
      return instance;
    }

    /**
     * Order: security checker, a fresh BusinessService, then the account repository;
     * StoreInjectorImpl wires StarterActivity with the same three kinds of value from its own
     * providers.
     */
    private StarterActivity injectStarterActivity(StarterActivity instance) {
      StarterActivityInjector.injectMembersConfig(instance, appSecurityCheckerProvider.get());
      StarterActivityInjector.injectMembersPrimary(instance, createBusinessService());
      StarterActivityInjector.injectMembersHelper(instance, accountRepositoryProvider.get());
      return instance;
    }

    /**
     * Each public inject method only forwards to its private helper.
     */
    @Override
    public void injectStarter(StarterActivity starterActivity) {
      injectStarterActivity(starterActivity);
    }

    @Override
    public void injectSignIn(SignInActivity signInActivity) {
      injectSignInActivity(signInActivity);
    }

    @Override
    public void injectSignUp(SignUpActivity signUpActivity) {
      injectSignUpActivity(signUpActivity);
    }

    @Override
    public void injectDeleteAccount(DeleteAccountActivity deleteAccountActivity) {
      injectDeleteAccountActivity(deleteAccountActivity);
    }

    @Override
    public void injectAccountDetails(AccountDetailsActivity accountDetailsActivity) {
      injectAccountDetailsActivity(accountDetailsActivity);
    }

    @Override
    public void injectChangePassword(ChangePasswordActivity changePasswordActivity) {
      injectChangePasswordActivity(changePasswordActivity);
    }

    @Override
    public void injectPreference(AppSettingsFragment preferenceFragment) {
      injectAppSettingsFragment(preferenceFragment);
    }
  }

  private final class SettingsInjectorFactory implements SettingsInjector.Factory {
    @Override
    public SettingsInjector build() {
      return new SettingsInjectorImpl();
    }
  }

  /**
   * Injector for checkout, payment-complete and add-rewards screens. Every target receives the
   * checkout wrapper; OrderSummaryFragment also gets the rewards wrapper and
   * CheckoutAdditionalInfoDeliveryFragment a fresh BusinessService.
   */
  private final class PaymentInjectorImpl implements ActivityComponent {
    private Provider<app.service.CheckoutService> checkoutServiceProvider;

    private Provider<app.service.RewardsService> rewardsServiceProvider;

    private PaymentInjectorImpl() {
      initialize();
    }

    /**
     * Builds a new uncached BusinessService on each call, the same way the other two injectors
     * with this helper do.
     */
    private app.service.BusinessService createBusinessService() {
      return new app.service.BusinessService(appContext, cartProvider.get(), userRepositoryProvider.get(), sessionManagerProvider.get(), new OrderHeadConfigHelper());
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // These caches are separate from the ones in PaymentSuccessInjectorImpl, so the two
      // injectors do not share wrapper objects.
      this.checkoutServiceProvider = DoubleCheck.provider(app.service.CheckoutServiceFactory.create(contextProvider, userRepositoryProvider));
      this.rewardsServiceProvider = DoubleCheck.provider(app.service.RewardsServiceFactory.create(contextProvider, sessionProvider));
    }

    private AddRewardsFragment injectAddRewardsFragment(AddRewardsFragment instance) {
      AddRewardsFragmentInjector.injectViewModel(instance, checkoutServiceProvider.get());
      return instance;
    }

    private JalrivikPgwPaymentCompleteActivity injectPgwPaymentCompleteActivity(JalrivikPgwPaymentCompleteActivity instance) {
      JalrivikPgwPaymentCompleteActivityInjector.injectMembers(instance, checkoutServiceProvider.get());
      return instance;
    }

    private CheckoutActivity2 injectCheckoutActivity2(CheckoutActivity2 instance) {
      CheckoutActivity2Injector.injectMembers(instance, checkoutServiceProvider.get());
      return instance;
    }

    /**
     * Secondary field gets the cached checkout wrapper, primary a BusinessService built for this
     * fragment alone.
     */
    private CheckoutAdditionalInfoDeliveryFragment injectCheckoutAdditionalInfoDeliveryFragment(CheckoutAdditionalInfoDeliveryFragment instance) {
      OrderFieldInjector.injectSecondaryField(instance, checkoutServiceProvider.get());
      OrderFieldInjector.injectPrimaryField(instance, createBusinessService());
      return instance;
    }

    private OrderSummaryFragment injectOrderSummaryFragment(OrderSummaryFragment instance) {
      CartFieldInjector.injectPrimaryField(instance, checkoutServiceProvider.get());
      CartFieldInjector.injectSecondaryField(instance, rewardsServiceProvider.get());
      return instance;
    }

    private PayCorpPaymentCompleteActivity injectPayCorpPaymentCompleteActivity(PayCorpPaymentCompleteActivity instance) {
      PayCorpPaymentCompleteActivityInjector.injectMembers(instance, checkoutServiceProvider.get());
      return instance;
    }

    @Override
    public void inject(OrderSummaryFragment orderSummaryFragment) {
      injectOrderSummaryFragment(orderSummaryFragment);
    }

    @Override
    public void inject(PayCorpPaymentCompleteActivity payCorpPaymentCompleteActivity) {
      injectPayCorpPaymentCompleteActivity(payCorpPaymentCompleteActivity);
    }

    @Override
    public void inject(
        CheckoutAdditionalInfoDeliveryFragment checkoutAdditionalInfoDeliveryFragment) {
      injectCheckoutAdditionalInfoDeliveryFragment(checkoutAdditionalInfoDeliveryFragment);
    }

    @Override
    public void inject(JalrivikPgwPaymentCompleteActivity jalrivikPgwPaymentCompleteActivity) {
      injectPgwPaymentCompleteActivity(jalrivikPgwPaymentCompleteActivity);
    }

    @Override
    public void inject(AddRewardsFragment addRewardsFragment) {
      injectAddRewardsFragment(addRewardsFragment);
    }

    @Override
    public void inject(CheckoutActivity2 checkoutActivity2) {
      injectCheckoutActivity2(checkoutActivity2);
    }
  }

  private final class PaymentInjectorFactory implements ActivityComponent.Factory {
    @Override
    public ActivityComponent build() {
      return new PaymentInjectorImpl();
    }
  }

  /**
   * Keeps no providers of its own; MainActivity gets the outer consumer account service directly.
   */
  private final class MainInjectorImpl implements MainComponent {
    private MainInjectorImpl() {
    }

    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivityInjector.injectMembers(instance, sessionManagerProvider.get());
      return instance;
    }

    @Override
    public void injectMain(MainActivity mainActivity) {
      injectMainActivity(mainActivity);
    }
  }

  private final class MainInjectorFactory implements MainComponent.Factory {
    @Override
    public MainComponent build3() {
      return new MainInjectorImpl();
    }
  }

  /**
   * Injector for the starter and business store screens and OrderThrottlingHelper; every target
   * except StarterActivity gets only a fresh BusinessService.
   */
  private final class StoreInjectorImpl implements ActivityComponent2 {
    private Provider<AppSecurityChecker> appSecurityCheckerProvider;

    private Provider<app.service.AccountRepository> accountRepositoryProvider;

    private StoreInjectorImpl() {
      initialize();
    }

    private app.service.BusinessService createBusinessService() {
      return new app.service.BusinessService(appContext, cartProvider.get(), userRepositoryProvider.get(), sessionManagerProvider.get(), new OrderHeadConfigHelper());
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      this.appSecurityCheckerProvider = DoubleCheck.provider(AppSecurityCheckerFactory.create(contextProvider, storeViewModelProvider));
      // sessionManagerProvider here is the outer consumer account service, as this class declares
      // no field of that name.
      this.accountRepositoryProvider = DoubleCheck.provider(app.service.AccountRepositoryFactory.create(contextProvider, sessionManagerProvider));
    }

    private BusinessStoresActivity injectBusinessStores(BusinessStoresActivity instance) {
      BusinessStoresActivityInjector.injectMembers(instance, createBusinessService());
      return instance;
    }

    private BusinessStoresSortedActivity injectBusinessStoresSorted(
        BusinessStoresSortedActivity instance) {
      BusinessStoresSortedActivityInjector.injectMembers(instance, createBusinessService());
      return instance;
    }

    /**
     * OrderThrottlingHelper is injected like a screen; each call builds it a new BusinessService.
     */
    private OrderThrottlingHelper injectOrderThrottling(OrderThrottlingHelper instance) {
      OrderThrottlingHelper_MembersInjector.injectBusinessStoreViewModel(instance, createBusinessService());
      return instance;
    }

    private StarterActivity injectStarterActivity(StarterActivity instance) {
      StarterActivityInjector.injectMembersConfig(instance, appSecurityCheckerProvider.get());
      StarterActivityInjector.injectMembersPrimary(instance, createBusinessService());
      StarterActivityInjector.injectMembersHelper(instance, accountRepositoryProvider.get());
      return instance;
    }

    @Override
    public void inject(StarterActivity starterActivity) {
      injectStarterActivity(starterActivity);
    }

    @Override
    public void inject(BusinessStoresSortedActivity businessStoresSortedActivity) {
      injectBusinessStoresSorted(businessStoresSortedActivity);
    }

    @Override
    public void inject(OrderThrottlingHelper orderThrottlingHelper) {
      injectOrderThrottling(orderThrottlingHelper);
    }

    @Override
    public void inject(BusinessStoresActivity businessStoresActivity) {
      injectBusinessStores(businessStoresActivity);
    }
  }

  private final class StoreInjectorFactory implements ActivityComponent2.Factory {
    @Override
    public ActivityComponent2 build() {
      return new StoreInjectorImpl();
    }
  }

  /**
   * One cached email verification wrapper per injector, built over the outer consumer account
   * service, serves both the request and the confirm activity.
   */
  private final class EmailInjectorImpl implements EmailVerificationInjector {
    private Provider<app.service.EmailVerificationService> emailVerificationServiceProvider;

    private EmailInjectorImpl() {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      this.emailVerificationServiceProvider = DoubleCheck.provider(app.service.EmailVerificationServiceFactory.create(contextProvider, sessionManagerProvider));
    }

    private EmailVerificationActivity injectEmailVerificationActivity(EmailVerificationActivity instance) {
      EmailVerificationActivityInjector.injectMembers(instance, emailVerificationServiceProvider.get());
      return instance;
    }

    private EmailVerificationConfirmActivity injectEmailVerificationConfirmActivity(
        EmailVerificationConfirmActivity instance) {
      EmailVerificationConfirmActivityInjector.injectMembers(instance, emailVerificationServiceProvider.get());
      return instance;
    }

    @Override
    public void injectEmailConfirm(EmailVerificationConfirmActivity emailVerificationConfirmActivity) {
      injectEmailVerificationConfirmActivity(emailVerificationConfirmActivity);
    }

    @Override
    public void injectEmailVerification(EmailVerificationActivity emailVerificationActivity) {
      injectEmailVerificationActivity(emailVerificationActivity);
    }
  }

  private final class EmailInjectorFactory implements EmailVerificationInjector.Factory {
    @Override
    public EmailVerificationInjector build() {
      return new EmailInjectorImpl();
    }
  }

  /**
   * Its sessionManagerProvider holds an app.service.SessionManager wrapper and hides the outer
   * field of the same name, which holds the consumer account service.
   */
  private final class MobileInjectorImpl implements MobileVerificationComponent {
    private Provider<app.service.SessionManager> sessionManagerProvider;

    private MobileInjectorImpl() {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // The qualifier reaches the outer consumer account service; without it the factory would
      // receive this class's own field, still null at this point.
      this.sessionManagerProvider = DoubleCheck.provider(app.service.SessionManagerFactory.create(contextProvider, AppComponentImpl.this.sessionManagerProvider));
    }

    /**
     * Both mobile verification activities get this injector's one cached wrapper.
     */
    private MobileNumberVerificationActivity injectMobileNumberVerificationActivity(
        MobileNumberVerificationActivity instance) {
      MobileNumberVerificationActivityInjector.injectMembers(instance, sessionManagerProvider.get());
      return instance;
    }

    private MobileNumberVerificationConfirmActivity injectMobileNumberVerificationConfirmActivity(
        MobileNumberVerificationConfirmActivity instance) {
      MobileNumberVerificationConfirmActivityInjector.injectMembers(instance, sessionManagerProvider.get());
      return instance;
    }

    @Override
    public void injectMobileVerificationConfirm(
        MobileNumberVerificationConfirmActivity mobileNumberVerificationConfirmActivity) {
      injectMobileNumberVerificationConfirmActivity(mobileNumberVerificationConfirmActivity);
    }

    @Override
    public void injectMobileVerification(
        MobileNumberVerificationActivity mobileNumberVerificationActivity) {
      injectMobileNumberVerificationActivity(mobileNumberVerificationActivity);
    }
  }

  private final class MobileInjectorFactory implements MobileVerificationComponent.Factory {
    @Override
    public MobileVerificationComponent build4() {
      return new MobileInjectorImpl();
    }
  }

  /**
   * Keeps no providers of its own; SignOutActivity receives the outer consumer account service.
   */
  private final class SignOutInjectorImpl implements SignOutInjector {
    private SignOutInjectorImpl() {
    }

    private SignOutActivity injectSignOutActivity(SignOutActivity instance) {
      SignOutActivityInjector.injectMembers(instance, sessionManagerProvider.get());
      return instance;
    }

    @Override
    public void inject(SignOutActivity signOutActivity) {
      injectSignOutActivity(signOutActivity);
    }
  }

  private final class SignOutInjectorFactory implements SignOutInjector.Factory {
    @Override
    public SignOutInjector build() {
      return new SignOutInjectorImpl();
    }
  }

  /**
   * Injector for sign-in, sign-up and both account recovery screens, with the same field shadowing
   * as SettingsInjectorImpl.
   */
  private final class RecoverInjectorImpl implements AuthComponent {
    private Provider<app.service.AuthService> authServiceProvider;

    private Provider<app.service.AccountRepository> accountRepositoryProvider;

    private RecoverInjectorImpl() {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Uses the outer AuthService explicitly, so it does not read the inner field assigned on the
      // next line and the two assignments could be swapped.
      this.authServiceProvider = DoubleCheck.provider(app.service.AuthServiceWrapperFactory.create(AppComponentImpl.this.accountRepositoryProvider, contextProvider));
      // sessionManagerProvider here is the outer field, as this class declares none of that name.
      this.accountRepositoryProvider = DoubleCheck.provider(app.service.AccountRepositoryFactory.create(contextProvider, sessionManagerProvider));
    }

    /**
     * Both recovery screens receive only the cached auth wrapper.
     */
    private RecoverAccountActivity injectRecoverAccountActivity(RecoverAccountActivity instance) {
      RecoverAccountActivityInjector.injectMembers(instance, authServiceProvider.get());
      return instance;
    }

    private RecoverAccountV2Activity injectRecoverAccountV2Activity(
        RecoverAccountV2Activity instance) {
      RecoverAccountV2ActivityInjector.injectMembers(instance, authServiceProvider.get());
      return instance;
    }

    /**
     * Same three values as SettingsInjectorImpl.injectSignInActivity, taken from this injector's
     * own cached wrappers.
     */
    private SignInActivity injectSignInActivity(SignInActivity instance) {
      SignInActivityInjector.injectUserSession(instance, authServiceProvider.get());
      SignInActivityInjector.injectSessionHelper(instance, accountRepositoryProvider.get());
      SignInActivityInjector.injectPreferencesManager(instance, AppComponentImpl.this.accountRepositoryProvider.get());
      return instance;
    }

    private SignUpActivity injectSignUpActivity(SignUpActivity instance) {
      SignUpActivityInjector.injectMembersSession(instance, authServiceProvider.get());
      SignUpActivityInjector.injectMembersHelper(instance, accountRepositoryProvider.get());
      return instance;
    }

    @Override
    public void injectSignIn(SignInActivity signInActivity) {
      injectSignInActivity(signInActivity);
    }

    @Override
    public void injectSignUp(SignUpActivity signUpActivity) {
      injectSignUpActivity(signUpActivity);
    }

    @Override
    public void injectRecoverAccountV2(RecoverAccountV2Activity recoverAccountV2Activity) {
      injectRecoverAccountV2Activity(recoverAccountV2Activity);
    }

    @Override
    public void injectRecoverAccount(RecoverAccountActivity recoverAccountActivity) {
      injectRecoverAccountActivity(recoverAccountActivity);
    }
  }

  private final class RecoverInjectorFactory implements AuthComponent.Factory {
    @Override
    public AuthComponent build2() {
      return new RecoverInjectorImpl();
    }
  }

  /**
   * Collects the one required input; the three modules are created with their no-argument
   * constructors in build.
   */
  private static final class Builder implements AppComponent.Builder {
    private Context context;

    @Override
    public Builder setContext(Context context) {
      // checkNotNull throws NullPointerException at once for a null context, before build is
      // reached.
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException if setContext was never called; if setContext ran twice, the
      // last context wins.
      Preconditions.checkBuilderRequirement(context, Context.class);
      return new AppComponentImpl(new NetworkModule(), new RepositoryModule(), new GsonModule(), context);
    }
  }
}
