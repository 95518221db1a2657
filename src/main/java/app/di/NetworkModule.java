/*
 * Builds the networking stack behind the factories in this package: two OkHttpClient variants, a
 * logging interceptor, two Retrofit instances over AppConstants.BASE_URL, and Retrofit-backed API
 * interfaces. Interceptors feed a client, the client feeds a Retrofit, and a Retrofit feeds each
 * API method. The module keeps no state, so every method builds new objects on each call.
 */
package app.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import app.network.AnnouncementApi;
import app.network.AppIntegrityApi;
import app.network.AuthApi;
import app.network.CheckoutApi;
import app.network.ConsumerApi;
import app.network.DeviceIdInterceptor;
import app.network.PromoCodeApi;
import app.network.ProtocolVersionInterceptor;
import app.network.RewardsApi;
import app.network.StoreThrottlingApi;
import app.network.TokenAuthInterceptor;
import app.network.TokenRefreshAuthenticator;
import app.util.AppConstants;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NetworkModule {

    /**
     * Retrofit.create returns a proxy implementing the interface, so each API method here turns
     * interface calls into HTTP requests through whichever Retrofit the caller passes in.
     */
    public StoreThrottlingApi createStoreThrottlingApi(Retrofit retrofit) {
        return retrofit.create(StoreThrottlingApi.class);
    }

    public AnnouncementApi createAnnouncementApi(Retrofit retrofit) {
        return retrofit.create(AnnouncementApi.class);
    }

    public AuthApi createAuthApi(Retrofit retrofit) {
        return retrofit.create(AuthApi.class);
    }

    public AppIntegrityApi createAppIntegrityApi(Retrofit retrofit) {
        return retrofit.create(AppIntegrityApi.class);
    }

    public PromoCodeApi createPromoCodeApi(Retrofit retrofit) {
        return retrofit.create(PromoCodeApi.class);
    }

    public CheckoutApi createCheckoutApi(Retrofit retrofit) {
        return retrofit.create(CheckoutApi.class);
    }

    public RewardsApi createRewardsApi(Retrofit retrofit) {
        return retrofit.create(RewardsApi.class);
    }

    public ConsumerApi createConsumerApi(Retrofit retrofit) {
        return retrofit.create(ConsumerApi.class);
    }

    /**
     * OkHttp runs application interceptors in the order added, so the logger sees each request
     * after the token interceptor has handled it; the authenticator is called by OkHttp on 401
     * responses.
     */
    OkHttpClient createHttpClient(HttpLoggingInterceptor loggingInterceptor,
                                  TokenAuthInterceptor tokenProvider,
                                  TokenRefreshAuthenticator authInterceptor){
        Dispatcher dispatcher = new Dispatcher();
        // Caps concurrent asynchronous calls to any one host at one; further enqueued calls wait
        // in this dispatcher's queue.
        dispatcher.setMaxRequestsPerHost(1);
        return new OkHttpClient.Builder()
                .addInterceptor(tokenProvider)
                .addInterceptor(loggingInterceptor)
                .authenticator(authInterceptor)
                .dispatcher(dispatcher)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    Retrofit createRetrofit(Gson gson, OkHttpClient httpClient){
        // Dates arrive as JSON numbers read as epoch milliseconds, so 1500 becomes a Date 1.5
        // seconds after the Unix epoch; a JSON object or array makes getAsJsonPrimitive throw, and
        // a non-numeric string makes getAsLong throw.
        Gson defaultGson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, jsonDeserializationContext) -> new Date(json.getAsJsonPrimitive().getAsLong()))
            .create();

        return new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(defaultGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request and response lines, leaving headers and bodies out of the
        // log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return loggingInterceptor;
    }

    OkHttpClient createHttpClientWithInterceptors(HttpLoggingInterceptor loggingInterceptor,
                                                  ProtocolVersionInterceptor protocolVersionInterceptor,
                                                  DeviceIdInterceptor deviceIdInterceptor){
        Dispatcher dispatcher = new Dispatcher();
        // This client has its own Dispatcher, so its one-per-host queue is separate from the token
        // client's.
        dispatcher.setMaxRequestsPerHost(1);
        return new OkHttpClient.Builder()
                .dispatcher(dispatcher)
                .addInterceptor(protocolVersionInterceptor)
                .addInterceptor(deviceIdInterceptor)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    Retrofit createRetrofit2(Gson gson, OkHttpClient httpClient){
        Gson defaultGson = new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, jsonDeserializationContext) -> new Date(json.getAsJsonPrimitive().getAsLong()))
                .create();

        return new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(AppConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(defaultGson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
