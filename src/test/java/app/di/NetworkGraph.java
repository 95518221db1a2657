/*
 * Builds the network objects the tests drive by calling the generated module and factory methods
 * directly, in dependency order. Gson, the logging interceptor and two error mappers come first.
 * Next comes a plain OkHttp/Retrofit stack for auth and integrity calls. The session manager, auth
 * data source and auth service built on that stack are needed before the token stack can exist,
 * since its interceptor and refresh authenticator take them as arguments. The consumer and store
 * data sources sit on the token stack. Every field is public so that a test can call any layer,
 * from a raw Retrofit API up to a data source that maps errors.
 */
package app.di;

import android.content.Context;

import app.consumer.AuthService;
import app.consumer.AuthServiceFactory;
import app.data.source.AuthRemoteDataSource;
import app.data.source.AuthRemoteDataSourceProvider;
import app.data.source.SessionManager;
import app.data.source.SessionManager_Factory;
import app.data.source.SettingsLocalDataSourceProvider;
import app.data.source.StoreApi;
import app.data.source.StoreApi_Factory;
import app.errorhandling.ErrorMapper;
import app.network.AppIntegrityApi;
import app.network.AuthApi;
import app.network.ConsumerApi;
import app.network.DeviceIdInterceptorFactory;
import app.network.ProtocolVersionInterceptorFactory;
import app.network.TokenAuthInterceptorFactory;
import app.network.TokenRefreshAuthenticatorFactory;
import app.util.DeviceSerialProvider;

import com.google.gson.Gson;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

/**
 * The network part of the app's graph, wired the way AppComponentImpl wires it (same modules and
 * factories, same two HTTP stacks), but with the services URL pointed at a test server.
 */
public final class NetworkGraph {
    public final SessionManager sessions;
    public final AuthApi authApi;
    public final AppIntegrityApi appIntegrityApi;
    public final ConsumerApi consumerService;
    public final AuthRemoteDataSource authSource;
    public final app.data.source.ConsumerApi consumerSource;
    public final StoreApi storeSource;

    public NetworkGraph(Context context, HttpUrl servicesUrl) {
        NetworkModule module = new NetworkModule();
        RepositoryModule repositories = new RepositoryModule();
        Gson gson = GsonModule_ProvideGsonFactory.provideGson(new GsonModule());
        HttpLoggingInterceptor logging = LoggingInterceptorFactory.provideLoggingInterceptor(module);
        // Each data source below receives both mappers: this one is built from the context and the
        // other comes from the repository module.
        ErrorMapper contextMapper = ContextServiceFactory.provideContext(repositories, context);
        ErrorMapper responseMapper = RepositoryModule_ProvideFactory.provideRepository(repositories);

        // First stack: protocol version and device id, no token.
        OkHttpClient plainClient = HttpClientWithInterceptorsFactory.provideHttpClientWithInterceptors(module,
                logging, ProtocolVersionInterceptorFactory.create(),
                DeviceIdInterceptorFactory.newInstance(new DeviceSerialProvider(context)));
        // newBuilder keeps the client and converters of the configured Retrofit and replaces only
        // the base URL, so requests go to the test server.
        Retrofit plain = Retrofit2Factory.provideRetrofit2(module, gson, plainClient)
                .newBuilder().baseUrl(servicesUrl).build();
        authApi = AuthApiFactory.provideAuthApi(module, plain);
        appIntegrityApi = AppIntegrityApiFactory.provideAppIntegrityApi(module, plain);

        // The session manager is created here because both the auth service and the token stack
        // below depend on it.
        sessions = SessionManager_Factory.newInstance(context);
        authSource = AuthRemoteDataSourceProvider.newInstance(context, authApi, contextMapper, responseMapper);
        // The auth service is used only by the refresh authenticator of the second stack.
        AuthService authService = AuthServiceFactory.newInstance(authSource, sessions,
                SettingsLocalDataSourceProvider.newInstance(context));

        // Second stack: the token interceptor and the refresh authenticator.
        OkHttpClient tokenClient = HttpClientFactory.provideHttpClient(module, logging,
                TokenAuthInterceptorFactory.newInstance(sessions),
                TokenRefreshAuthenticatorFactory.newInstance(authService, sessions));
        // Same URL override as the plain stack, so a token refresh and a retried request hit the
        // same server.
        Retrofit authenticated = RetrofitFactory.provideRetrofit(module, gson, tokenClient)
                .newBuilder().baseUrl(servicesUrl).build();
        // The raw consumer API shows HTTP bodies as they arrive, while consumerSource wraps it and
        // turns failures into mapped errors.
        consumerService = ConsumerServiceFactory.provideConsumerApi(module, authenticated);
        consumerSource = app.data.source.ConsumerApi_Factory.newInstance(context, consumerService,
                contextMapper, responseMapper);
        // The store source takes a throttling API built from the authenticated Retrofit.
        storeSource = StoreApi_Factory.newInstance(context,
                StoreThrottlingApiFactory.provideStoreThrottlingApi(module, authenticated),
                contextMapper, responseMapper);
    }
}
