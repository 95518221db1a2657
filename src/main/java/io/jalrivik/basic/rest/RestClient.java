/*
 * Sends JSON requests over HttpURLConnection and reads JSON replies. Most methods target a path
 * under AppConstants.servicesUrl; the rest take a full URL from the caller. Each public method
 * builds a connection through one of three private factories, which set the method, timeouts, JSON
 * and gzip/deflate headers, an optional bearer token and the identity headers from
 * addUserDataToHeader. It then connects, writes a Gson-encoded body for POST and PUT, and reads
 * the whole reply through getConnectionInputStream. The connection is closed in a finally block.
 * Replies are mapped by status code, so callers receive Object and must check its type before
 * using it.
 */
package io.jalrivik.basic.rest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.cache.ApiLinkCache;
import io.jalrivik.basic.rest.domain.cache.BusinessCategoryAll;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnSubTypeCache;
import io.jalrivik.basic.rest.domain.cache.ProductAddOnTypeCache;
import io.jalrivik.basic.rest.domain.cache.RealmString;
import io.jalrivik.basic.rest.request.Request;
import io.jalrivik.basic.rest.response.ErrorResponse;
import io.jalrivik.basic.rest.response.ForgotPasswordErrorResponse;
import io.jalrivik.basic.rest.response.ForgotPasswordResponse;
import io.jalrivik.basic.rest.response.PromoCodeCallBackSuccessResponse;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.realm.RealmList;
import io.realm.RealmObject;

import app.util.AppConstants;
import app.util.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each call opens and closes its own connection and builds its own Gson. The only instance state
 * is the Context and the socket factory set in the constructor, and no per-request state is kept
 * between calls.
 */
public class RestClient {
    /**
     * HTTP method names passed to setRequestMethod. They are static but not final, so reassigning
     * one would change every later request that uses it.
     */
    private static String GET = "GET";
    private static String DELETE = "DELETE";
    private static String POST = "POST";
    private static String PUT = "PUT";
    /**
     * Timeouts in milliseconds for every connection: 75000 ms (75 s) to establish it, and 60000 ms
     * (60 s) of silence while reading before a SocketTimeoutException is thrown.
     */
    private static int CONNECTION_TIMEOUT = 75000;
    private static int READ_TIMEOUT = 60000;
    /**
     * Set once per client in the constructor and installed on every HTTPS connection. Plain HTTP
     * connections never use it.
     */
    TLSSocketFactory tlsSocketFactory;
    /**
     * Source of the string resources, package name, version name and stored user account read by
     * addUserDataToHeader.
     */
    private Context context;

    public RestClient(Context context) {
        tlsSocketFactory = TLSSocketFactory.getInstance();
        this.context = context;
    }

    /**
     * Adds the identity headers sent with every request. X-App-Version is the installed package's
     * versionName; it is left out when the package lookup fails or the name is null. X-BusinessId
     * and Api-Version come from string resources. X-UserId is the stored account's username, or
     * the literal guest when no account is stored. Every connection factory calls this last, so
     * these values replace any same-named header set earlier, including entries from extraParams.
     */
    private void addUserDataToHeader(HttpURLConnection urlConnection) {
        String businessId = context.getString(R.string.internal_app_id);
        String apiVersion = context.getString(R.string.rest_client_api_version);
        String packageName = context.getPackageName();
        String xAppVersion = null;
        try {
            xAppVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            if (xAppVersion != null) {
                urlConnection.setRequestProperty("X-App-Version", xAppVersion);
            }

        } catch (PackageManager.NameNotFoundException ignored) {

        }

        urlConnection.setRequestProperty("X-BusinessId", businessId);
        urlConnection.setRequestProperty("Api-Version", apiVersion);
        // The account is fetched twice: once for the null test and once to read its username.
        urlConnection.setRequestProperty("X-UserId", AppPreferences.getUserAccountDetails(context) != null ? AppPreferences.getUserAccountDetails(context).getUsername() : "guest");
    }

    /**
     * Serializes a Request to JSON with default Gson settings. Every POST method uses it, while
     * putObject uses encodeObject so that it can accept any type.
     */
    private String encode(Request request) {
        return new Gson().toJson(request);
    }

    //encode any object
    private String encodeObject(Object object) {
        // Same default serialization as encode, but for the untyped PUT body.
        return new Gson().toJson(object);
    }

    /**
     * Builds a connection for endpoints that take a bearer token. Both branches apply identical
     * settings, and only the HTTPS branch installs tlsSocketFactory. The Authorization header is
     * written for any token value, including null or empty. getCustomHeaderAttributeConnection
     * differs here: it omits the header in those cases.
     */
    private HttpURLConnection getAuthorizationConnection(String method, String authenticationToken, URL url) throws IOException {
        boolean useHttps = url.getProtocol().equals("https");
        URLConnection urlConnection = url.openConnection();
        HttpURLConnection client;
        if (useHttps) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            client = httpsURLConnection;
            client.setDoOutput(false);
            httpsURLConnection.setSSLSocketFactory(tlsSocketFactory);
            client.setRequestMethod(method);
            client.setReadTimeout(READ_TIMEOUT);
            client.setConnectTimeout(CONNECTION_TIMEOUT);
            client.setRequestProperty("Content-Type", "application/json");
            client.setRequestProperty("accept", "application/json");
            client.setRequestProperty("Accept-Encoding", "gzip,deflate");
            client.setRequestProperty("Authorization", "Bearer " + authenticationToken);
        } else {
            client = (HttpURLConnection) urlConnection;
            client.setDoOutput(false);
            client.setRequestMethod(method);
            client.setReadTimeout(READ_TIMEOUT);
            client.setConnectTimeout(CONNECTION_TIMEOUT);
            client.setRequestProperty("Content-Type", "application/json");
            client.setRequestProperty("accept", "application/json");
            client.setRequestProperty("Accept-Encoding", "gzip,deflate");
            client.setRequestProperty("Authorization", "Bearer " + authenticationToken);
        }
        // Runs after every other header, so the identity headers win over any earlier header with
        // the same name.
        addUserDataToHeader(client);
        return client;
    }

    /**
     * Builds an unauthenticated JSON connection for the public methods that send no token. Its
     * headers match getAuthorizationConnection except that it never adds Authorization.
     */
    private HttpURLConnection getConnection(String method, URL url) throws IOException {
        // URL stores its protocol in lower case, so an address typed as HTTPS still selects the
        // TLS branch. Any scheme other than https falls to the plain cast, which throws
        // ClassCastException for a non-HTTP URL such as file:.
        boolean useHttps = url.getProtocol().equals("https");
        URLConnection urlConnection = url.openConnection();
        HttpURLConnection client;
        // HTTPS connections use the TLS socket factory
        if (useHttps) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            client = httpsURLConnection;
            client.setDoOutput(false);
            httpsURLConnection.setSSLSocketFactory(tlsSocketFactory);
        } else {
            client = (HttpURLConnection) urlConnection;
            client.setDoOutput(false);
        }
        // Settings shared by both schemes are applied after the branch. They must precede connect,
        // which the callers invoke later.
        client.setRequestMethod(method);
        client.setReadTimeout(READ_TIMEOUT);
        client.setConnectTimeout(CONNECTION_TIMEOUT);
        client.setRequestProperty("Content-Type", "application/json");
        client.setRequestProperty("Accept-Encoding", "gzip,deflate");
        client.setRequestProperty("accept", "application/json");
        addUserDataToHeader(client);
        return client;
    }

    /**
     * Chooses the body stream by status. A code from 200 to 299 reads getInputStream; any other
     * code reads getErrorStream, so a 404 carrying error JSON still reaches the parser. Asking for
     * the response code completes the request, so the POST and PUT methods call this only after
     * writing and closing their body.
     */
    private InputStream getConnectionInputStream(HttpURLConnection urlConnection) throws IOException {
        InputStream inputStream;
        // The first getResponseCode call performs the exchange, and later calls return the stored
        // code.
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
        } else {
            inputStream = new BufferedInputStream(urlConnection.getErrorStream());
        }

        String contentEncoding;
        // getContentEncoding returns the Content-Encoding header value, or null when the header is
        // absent. The equals calls on the string literals below handle that null without an
        // exception.
        contentEncoding = urlConnection.getContentEncoding();
        // The body is wrapped in a decompressor only when the server labels it exactly "gzip" or
        // "deflate".
        if ("gzip".equals(contentEncoding)) {
            // The GZIPInputStream constructor reads the gzip header at once, so a body labelled
            // gzip that is not in that format fails here with a ZipException.
            inputStream = new GZIPInputStream(inputStream);
        } else if ("deflate".equals(contentEncoding)) {
            // InflaterInputStream with its default Inflater expects zlib-wrapped deflate data.
            inputStream = new InflaterInputStream(inputStream);
        }
        return inputStream;
    }

    /**
     * Works like getAuthorizationConnection, except that the bearer header is optional and caller
     * headers are added. Each extraParams entry is set with setRequestProperty and then removed,
     * so the caller's map is empty when this returns. Reusing that map for another request
     * therefore sends no extra headers. Keys and values go through toString, so a null value
     * throws NullPointerException.
     */
    private HttpURLConnection getCustomHeaderAttributeConnection(String method, String authenticationToken,
                                                                 URL url, HashMap<String, String> extraParams) throws IOException {

        boolean useHttps = url.getProtocol().equals("https");
        URLConnection urlConnection = url.openConnection();
        HttpURLConnection client;
        if (useHttps) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
            httpsURLConnection.setDoOutput(false);
            httpsURLConnection.setSSLSocketFactory(tlsSocketFactory);
            httpsURLConnection.setRequestMethod(method);
            httpsURLConnection.setReadTimeout(READ_TIMEOUT);
            httpsURLConnection.setConnectTimeout(CONNECTION_TIMEOUT);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("accept", "application/json");
            httpsURLConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
            // Authorization is omitted for a null or empty token, so this path also serves calls
            // made without a token.
            if (authenticationToken != null && !authenticationToken.equals("")) {
                httpsURLConnection.setRequestProperty("Authorization", "Bearer " + authenticationToken);
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                Iterator iterator = extraParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    httpsURLConnection.setRequestProperty(pair.getKey().toString(), pair.getValue().toString());
                    // Removing through the iterator is what lets entries be dropped during
                    // iteration without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
            client = httpsURLConnection;
        } else {
            HttpURLConnection urlConnection1 = (HttpURLConnection) urlConnection;
            urlConnection1.setDoOutput(false);
            urlConnection1.setRequestMethod(method);
            urlConnection1.setReadTimeout(READ_TIMEOUT);
            urlConnection1.setConnectTimeout(CONNECTION_TIMEOUT);
            urlConnection1.setRequestProperty("Content-Type", "application/json");
            urlConnection1.setRequestProperty("accept", "application/json");
            urlConnection1.setRequestProperty("Accept-Encoding", "gzip,deflate");
            if (authenticationToken != null && !authenticationToken.equals("")) {
                urlConnection1.setRequestProperty("Authorization", "Bearer " + authenticationToken);
            }
            if (extraParams != null && !extraParams.isEmpty()) {
                Iterator iterator = extraParams.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    urlConnection1.setRequestProperty(pair.getKey().toString(), pair.getValue().toString());
                    iterator.remove();
                }
            }
            client = urlConnection1;
        }
        addUserDataToHeader(client);
        return client;
    }

    /**
     * Builds the Gson used only by getBusinessCacheAllDetails. The exclusion strategy skips only
     * fields declared by RealmObject itself, not fields of its subclasses, so Realm's base-class
     * state is neither read nor written. Each adapter is bound to one exact parameterized
     * RealmList type built below. It applies only to fields declared with that element type, and
     * other lists keep Gson's default handling.
     */
    private Gson getGsonSerialzedInstance() {
        // The anonymous TypeToken subclasses keep the generic element type, which a plain
        // RealmList.class would lose to erasure.
        Type apiLinksCacheListType = new TypeToken<RealmList<ApiLinkCache>>() {
        }.getType();
        Type productAddOnTypeCacheListType = new TypeToken<RealmList<ProductAddOnTypeCache>>() {
        }.getType();
        Type productAddOnSubTypeCacheListType = new TypeToken<RealmList<ProductAddOnSubTypeCache>>() {
        }.getType();
        Type realStringCacheListType = new TypeToken<RealmList<RealmString>>() {
        }.getType();
        Type productAddCacheListType = new TypeToken<RealmList<ProductAddOnCache>>() {
        }.getType();
        return new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        // The match is by the declaring class, so a subclass field is kept even
                        // when it shares a name with a RealmObject field.
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        // No whole class is excluded; filtering happens field by field.
                        return false;
                    }
                })
                .registerTypeAdapter(apiLinksCacheListType, new AppLinksCacheSerializer())
                .registerTypeAdapter(productAddOnTypeCacheListType, new ProductAddOnTypeCacheSerializer())
                .registerTypeAdapter(productAddOnSubTypeCacheListType, new ProductAddOnSubTypeCacheSerializer())
                .registerTypeAdapter(productAddCacheListType, new ProductAddOnSerializer())
                .registerTypeAdapter(realStringCacheListType, new RealmStringSerializer())
                .create();
    }

    /**
     * Sends an authenticated DELETE and treats only status 204 as success, returning a new
     * PromoCodeCallBackSuccessResponse. Any other status, even 200 with a body, is parsed as
     * ErrorResponse. For an empty body there, Gson returns null instead of an object.
     */
    public Object deletePromoCodeWithAuthorization(String path, String authenticationToken) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        // Spaces are the only characters escaped. For example, a path ending in ?name=Big Deal
        // becomes ?name=Big%20Deal. Other reserved characters pass through unchanged, so callers
        // must encode them beforehand.
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(DELETE, authenticationToken, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        // readLine drops line breaks, so a multi-line body is joined into one string without them.
        // The reader decodes with the platform default charset, which is UTF-8 on Android.
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Object res;
        if (urlConnection.getResponseCode() == 204) {
            res = new PromoCodeCallBackSuccessResponse();
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated DELETE. A 2xx body is parsed into responseClass and any other body becomes an
     * ErrorResponse. A 204 with no body gives null from Gson, so callers must allow a null result
     * on success.
     */
    public Object deleteWithAuthorization(String path, String authenticationToken, Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(DELETE, authenticationToken, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("GET Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Same flow as getObjectWithAuthorization, but the success body is parsed into a reflective
     * Type. Callers can pass a TypeToken type for a List of some element class and get a typed
     * list back.
     */
    public Object getArrayWithAuthorization(String path, String authenticationToken, Type arrayTtpe) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(GET, authenticationToken, url);
        urlConnection.connect();
        try {
        Log.d("Request URL >>", urlToUse + "\n");
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("GET Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), arrayTtpe);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Downloads the business cache as one BusinessCategoryAll, making the request conditional when
     * a previous server date is known. The SuppressLint annotation silences Android's warning
     * about log tags longer than 23 characters, which applies to the tag used below.
     */
    @SuppressLint("LongLogTag")
    public Object getBusinessCacheAllDetails(String path, String serverDate, BusinessCacheDateAccessHelper businessCacheDateAccessHelper) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        // getConnection has already set the shared headers. The conditional header is added here
        // because request properties cannot change after connect.
        HttpURLConnection urlConnection = getConnection(GET, url);
        // With a saved date the server may answer 304 Not Modified; without one the header is left
        // out and a full copy is requested. The string is sent exactly as given, so it must
        // already be in HTTP date format.
        if (serverDate != null && !serverDate.isEmpty()) {
            urlConnection.setRequestProperty("If-Modified-Since", serverDate);
        }
        // Disables the platform HTTP response cache for this connection, so the conditional
        // request reaches the server and the status reflects its answer.
        urlConnection.setUseCaches(false);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Object res;
        // Only 200 parses the body, using the Realm-aware Gson, and records its lastSyncDate
        // through the helper. A 204 returns null. Any other status, including 304 and other 2xx
        // codes, goes to the ErrorResponse branch, where an empty body yields null.
        if (urlConnection.getResponseCode() == 200) {
            Gson gson = getGsonSerialzedInstance();
            res = gson.fromJson(sb.toString(), BusinessCategoryAll.class);
            // fromJson returns null for an empty body, and null fails instanceof, so the sync date
            // is updated only when an object was actually parsed.
            if (res instanceof BusinessCategoryAll) {
                businessCacheDateAccessHelper.updateServerSyncDate(((BusinessCategoryAll) res).getLastSyncDate());
            }
        } else if (urlConnection.getResponseCode() == 204) {
            res = null;
        } else {
            Gson gson = getGsonSerialzedInstance();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        Log.d("GET Business Cache Details >>", sb.toString());
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Unauthenticated GET to a full URL from the caller, not a path under servicesUrl. The app and
     * user identity headers are still attached.
     */
    public Object getFromOutsideUrl(String outsideAppUrl, Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = outsideAppUrl;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getConnection(GET, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("GET Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Same as getFromOutsideUrl, but the connection comes from getAuthorizationConnection and
     * carries the bearer token header.
     */
    public Object getFromOutsideUrlWithAuthentication(String outsideAppUrl, String authenticationToken, Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = outsideAppUrl;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(GET, authenticationToken, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("GET Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Unauthenticated GET under servicesUrl. Its Gson reads Date fields from JSON numbers taken as
     * milliseconds since the epoch, so 86400000 becomes new Date(86400000). A date sent as
     * non-numeric text fails getAsLong with NumberFormatException. The same Gson also parses the
     * error branch.
     */
    public Object getObject(String path, final Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getConnection(GET, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        Log.d("GET Response >>", sb.toString());
        Object res;
        // The lambda's context parameter is Gson's deserialization context and shadows the Android
        // context field inside the lambda.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, typeOfT, context) -> new Date(json.getAsJsonPrimitive().getAsLong()))
                .create();
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated GET under servicesUrl that maps 2xx to responseClass and other statuses to
     * ErrorResponse. It uses a default Gson, so Date fields get Gson's default parsing rather than
     * the millisecond reading in getObject.
     */
    public Object getObjectWithAuthorization(String path, String authenticationToken, Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(GET, authenticationToken, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        Log.d("GET Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Unauthenticated GET that maps 2xx to ForgotPasswordResponse and any other status to
     * ForgotPasswordErrorResponse, in place of the shared ErrorResponse.
     */
    public Object getRecoverObject(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getConnection(GET, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ForgotPasswordResponse.class);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ForgotPasswordErrorResponse.class);
        }
        Log.d("GET Recover Response >>", sb.toString());
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Sends the same kind of GET as getRecoverObject but never reads the body. It reports only
     * whether the status was from 200 to 299, so 204 gives true and 400 gives false.
     */
    public boolean getRecoverObjectV2(String path) throws IOException {
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getConnection(GET, url);
        urlConnection.connect();
        try {
        return urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated GET to a full caller-supplied URL, parsed the same way as
     * getObjectWithAuthorization.
     */
    public Object getRequestPaymentWithAuthorization(String outsideAppUrl, String authenticationToken, Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = outsideAppUrl;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(GET, authenticationToken, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("GET Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Overload that skips parsing and returns a single-entry map from status code to raw body. A
     * 200 reply with body {} gives {200={}}, leaving both values for the caller to interpret.
     */
    public Map<Integer, String> getRequestPaymentWithAuthorization(String outsideAppUrl, String authenticationToken) throws IOException {
        String urlToUse = outsideAppUrl;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(GET, authenticationToken, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        StringBuilder sb = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Map<Integer, String> map = new HashMap<>();
        map.put(urlConnection.getResponseCode(), sb.toString());
        return map;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * GET through getCustomHeaderAttributeConnection. The token is optional, and each extraParams
     * entry becomes a header, which leaves the caller's map empty afterwards.
     */
    public Object getWithCustomHeaderParams(String outsideAppUrl, String authenticationToken, HashMap<String, String> extraParams, Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = outsideAppUrl;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getCustomHeaderAttributeConnection(GET, authenticationToken, url, extraParams);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("GET Response >>", sb.toString());

        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Unauthenticated POST of a Request to a path under servicesUrl. Unlike the GET methods, the
     * path is used without replacing spaces, so callers must escape them themselves.
     */
    public Object postObject(String path, Request request, final Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        URL url = new URL(AppConstants.servicesUrl + path);
        HttpURLConnection urlConnection = getConnection(POST, url);
        urlConnection.connect();
        try {
        // The body is the UTF-8 bytes of the Gson JSON. It is written and closed before
        // getConnectionInputStream asks for the status, because the reply is read only once the
        // request body is complete.
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(encode(request).getBytes("UTF-8"));
        wr.flush();
        wr.close();
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        Log.d("POST Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated POST for endpoints that answer with no content. Only 204 counts as success and
     * yields a bare new Object() as a non-null marker. Any other status, even 200, is parsed as
     * ErrorResponse.
     */
    public Object postObjectEmptyResponseWithAuthorization(String path, String authenticationToken, Request request) throws IOException {
        StringBuilder sb = new StringBuilder();
        URL url = new URL(AppConstants.servicesUrl + path);
        HttpURLConnection urlConnection = getAuthorizationConnection(POST, authenticationToken, url);
        urlConnection.connect();
        try {
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(encode(request).getBytes("UTF-8"));
        wr.flush();
        wr.close();
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        Log.d("POST Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() == 204) {
            // The marker has no fields, so callers can only tell success from failure by checking
            // that the result is not an ErrorResponse.
            res = new Object();
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated POST to a full caller-supplied URL. As in postObject, spaces in the URL are
     * not escaped.
     */
    public Object postObjectOutsideWithAuthorization(String outsideAppUrl, String authenticationToken, Request request, final Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        URL url = new URL(outsideAppUrl);
        HttpURLConnection urlConnection = getAuthorizationConnection(POST, authenticationToken, url);
        urlConnection.connect();
        try {
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(encode(request).getBytes("UTF-8"));
        wr.flush();
        wr.close();
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        Log.d("POST Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated POST under servicesUrl that maps 2xx bodies to responseClass and all others to
     * ErrorResponse.
     */
    public Object postObjectWithAuthorization(String path, String authenticationToken, Request request, final Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        URL url = new URL(AppConstants.servicesUrl + path);
        HttpURLConnection urlConnection = getAuthorizationConnection(POST, authenticationToken, url);
        urlConnection.connect();
        try {
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(encode(request).getBytes("UTF-8"));
        wr.flush();
        wr.close();
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        Log.d("POST Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated POST to a full URL with spaces escaped. Like the GET overload, it returns a
     * single-entry map from status code to raw body instead of a parsed object.
     */
    public Map<Integer, String> postRequestPaymentWithAuthorization(String outsideAppUrl, String authenticationToken, Request request) throws IOException {
        String urlToUse = outsideAppUrl;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(POST, authenticationToken, url);
        urlConnection.connect();
        try {
        StringBuilder sb = new StringBuilder();
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(encode(request).getBytes("UTF-8"));
        wr.flush();
        wr.close();
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("POST Response >>", sb.toString());
        Map<Integer, String> map = new HashMap<>();
        map.put(urlConnection.getResponseCode(), sb.toString());
        return map;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * POST carrying an optional token and caller headers from extraParams, which
     * getCustomHeaderAttributeConnection empties. The reply is then parsed like the other POST
     * methods.
     */
    public Object postWithCustomHeaderParams(String outsideAppUrl, String authenticationToken, HashMap<String, String> extraParams, Request request, Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = outsideAppUrl;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getCustomHeaderAttributeConnection(POST, authenticationToken, url, extraParams);
        urlConnection.connect();
        try {
        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
        wr.write(encode(request).getBytes("UTF-8"));
        wr.flush();
        wr.close();
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Log.d("POST Response >>", sb.toString());

        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Unauthenticated PUT whose body can be any object, serialized by encodeObject and written
     * through a UTF-8 writer. The path is not space-escaped.
     */
    public Object putObject(String path, Object putRequest, final Class responseClass) throws IOException {
        StringBuilder sb = new StringBuilder();
        URL url = new URL(AppConstants.servicesUrl + path);
        HttpURLConnection urlConnection = getConnection(PUT, url);
        urlConnection.connect();
        try {
        OutputStream os = urlConnection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(os, "UTF-8"));
        writer.write(encodeObject(putRequest));
        // Closing the writer flushes it and closes the wrapped stream, which completes the body
        // before the status is read below.
        writer.close();
        os.close();

        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        Log.d("PUT Response >>", sb.toString());
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), responseClass);
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Authenticated GET whose success carries no object: any 2xx returns null, and any other
     * status returns the parsed ErrorResponse, so callers treat null as success. An error status
     * with an empty body also yields null from Gson, which looks the same as success to the
     * caller.
     */
    public Object verifyMobileVerificationCode(String path, String authenticationToken) throws IOException {
        StringBuilder sb = new StringBuilder();
        String urlToUse = AppConstants.servicesUrl + path;
        urlToUse = urlToUse.replace(" ", "%20");
        URL url = new URL(urlToUse);
        HttpURLConnection urlConnection = getAuthorizationConnection(GET, authenticationToken, url);
        urlConnection.connect();
        try {
        InputStream inputStream = getConnectionInputStream(urlConnection);
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }
        Object res;
        if (urlConnection.getResponseCode() >= 200 && urlConnection.getResponseCode() <= 299) {
            urlConnection.getResponseCode();
            res = null;
        } else {
            Gson gson = new Gson();
            res = gson.fromJson(sb.toString(), ErrorResponse.class);
        }
        return res;
        } finally {
            urlConnection.disconnect();
        }
    }
}
