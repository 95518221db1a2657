/*
 * Keeps app state in one private SharedPreferences file and adds UI and asset helpers around it:
 * toasts, a confirm dialog, a terms dialog, JSON loaders for bundled assets, and a formatter for
 * weekly business hours. Every preference method opens the file named by preferencesName, so all
 * keys share one namespace. Values are stored as plain strings, booleans, ints, or Gson JSON. Most
 * writers use commit, while a few use apply. The list-valued entries (retry payments, delivery
 * locations) are read, changed in memory, and then written back whole. Asset loaders read files
 * through readStreamToString and then parse them with Gson, or with Jackson for the country codes.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.auth.AuthSession;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

import agent.AppInfo;

import network.DeviceInfo;

import ui.adapter.RewardsBundle;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.BusinessOpenHours;
import io.jalrivik.basic.rest.domain.Country;
import io.jalrivik.basic.rest.domain.CountryData;
import io.jalrivik.basic.rest.domain.CountryView;
import io.jalrivik.basic.rest.domain.DeliveryLocationCache;
import io.jalrivik.basic.rest.domain.MerchantConfiguration;
import io.jalrivik.basic.rest.domain.NumberStatus;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.domain.State;
import io.jalrivik.basic.rest.request.UpdateConsumerTermsRequest;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.BusinessHoursCommonUtil;
import io.jalrivik.basic.util.helper.DayOfWeek;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.PromoCodeSaveItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class PaymentRetryStorage {

    /**
     * Preference keys used by saveLanguage, getLanguageCode and getLanguageName. They are public
     * and not final, so reassigning one at runtime changes where the language is written and read
     * from then on.
     */
    public static String languageCodeKey = "LANGUAGE_CODE";
    public static String languageNameKey = "LANGUAGE_NAME";
    /**
     * Name of the single preference file that every accessor in this class opens. Changing it
     * makes all previously saved values unreachable, because readers would open a different, empty
     * file.
     */
    public static final String preferencesName = "APItizerPref" + AppConstants.emptyString + "_001";
    public static List<Object> items = new ArrayList<>();
    public static Map<String, Object> objectMap = new HashMap<>();

    /**
     * Chooses the header image in showConfirmDialog: FAILURE shows the exclamation icon, SUCCESS
     * shows the check icon, and NONE hides the image entirely.
     */
    public enum DialogStatus {
        SUCCESS, FAILURE, NONE
    }

    public enum NavigationTab {
        HOME, CART, PURCHASE_HISTORY, MY_REWARDS, GROUP_ORDERING, REWARDS_V2
    }

    /**
     * Logs the activity, then shows the generic internal_error string as a short toast. The toast
     * is posted through runOnUiThread so this may be called from a background thread. fromActivity
     * must be non-null, since runOnUiThread is called on it.
     */
    public static void showInternalError(final Activity fromActivity) {
        Log.d("ContextHelper", "Display Error Message for Activity : " + fromActivity);
        fromActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fromActivity, fromActivity.getString(R.string.internal_error), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Thin wrapper over showToast with Toast.LENGTH_SHORT, so it can likewise be called off the UI
     * thread.
     */
    public static void showShortMessage(final String message, final Activity fromActivity) {
        showToast(message, fromActivity, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(final String message, final Activity fromActivity) {
        showToast(message, fromActivity, Toast.LENGTH_LONG);
    }

    /**
     * The caller's message is prefixed to the localized internal-error text. For example,
     * "Timeout" becomes "Timeout: " followed by that text. A null message prints as "null: ...".
     */
    public static void showErrorWithMessage(final Activity fromActivity, final String message) {
        Log.d("ContextHelper", "Display Error Message for Activity : " + fromActivity + " :: " + message);
        fromActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fromActivity, message + ": " + fromActivity.getString(R.string.internal_error), Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * runOnUiThread runs the Runnable at once when already on the UI thread, and otherwise queues
     * it, so callers on worker threads are safe to use it. length is passed straight to
     * Toast.makeText and is expected to be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToast(final String message, final Activity fromActivity, final int length) {
        fromActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(fromActivity, message, length).show();
            }
        });
    }

    /**
     * Rounds to exactly two decimal places, half up: "2.345" gives "2.35", "7" gives "7.00", and
     * "-1.005" gives "-1.01". toPlainString prevents scientific notation, so "1E+3" returns
     * "1000.00". A non-numeric string throws NumberFormatException, and null throws
     * NullPointerException.
     */
    public static String formatDecimal(String amount) {
        BigDecimal amountInBigDecimal = new BigDecimal(amount);
        amountInBigDecimal = amountInBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return amountInBigDecimal.toPlainString();
    }

    /**
     * Fills the currency_format resource template by plain text replacement of the {currency} and
     * {price} placeholders. The symbol comes from getBusinessCurrencySymbol. The price is inserted
     * as given and is not rounded here. With a template of "{currency}{price}" and symbol "$", the
     * price "4.50" yields "$4.50".
     */
    public static String formatCurrency(Context context, String price) {
        String currentCurrencySymbol = getBusinessCurrencySymbol(context);
        String formatValue = context.getResources().getString(R.string.currency_format);
        return formatValue.replace("{currency}", currentCurrencySymbol)
                .replace("{price}", price);
    }

    /**
     * The pattern is compiled on every call. matches() requires the whole string to fit
     * AppConstants.mobileNumberPattern, not just a substring. Passing null throws
     * NullPointerException.
     */
    public static boolean isValidPattern(String s) {
        Pattern pattern = Pattern.compile(AppConstants.mobileNumberPattern);
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }

    /**
     * Builds a terms-update request tagged with the MOBILE channel name, the device IP from
     * DeviceInfo, and the app user agent. It is marked as not a new user, and callers can change
     * any of these fields on the returned object before sending it.
     */
    public static UpdateConsumerTermsRequest buildConsumerTermsRequest() {
        UpdateConsumerTermsRequest mUpdateConsumerTermsRequest = new UpdateConsumerTermsRequest();
        mUpdateConsumerTermsRequest
                .setAccountReceivedChannel(UpdateConsumerTermsRequest.Channel.MOBILE.name());
        mUpdateConsumerTermsRequest.setAppVersion(null);
        mUpdateConsumerTermsRequest.setIpAddress(DeviceInfo.getIpAddress(true));
        mUpdateConsumerTermsRequest.setUserAgent(AppInfo.getUserAgent());
        mUpdateConsumerTermsRequest.setNewUser(false);
        return mUpdateConsumerTermsRequest;
    }

    /**
     * Stores the string verbatim under "userNumber". getUserNumberStatus later parses that same
     * value as NumberStatus JSON, so the caller must pass a JSON-serialized NumberStatus and not a
     * bare phone number.
     */
    public static void storeUserNumber(Context context, String userNumber) {
        Log.d("ContextHelper >>", "StoreUserNumber Value - " + userNumber);
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userNumber", userNumber);
        editor.commit();
    }

    /**
     * Returns null when the key was never written or was cleared. Otherwise Gson maps the stored
     * JSON onto NumberStatus; fields missing from the JSON keep their default values.
     */
    public static NumberStatus getUserNumberStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String jsonString = preferences.getString("userNumber", null);
        if (jsonString != null) {
            Gson gson = new Gson();
            return gson.fromJson(jsonString, NumberStatus.class);
        } else {
            return null;
        }
    }

    /**
     * Passing null to putString is treated by SharedPreferences as removing the key, so
     * getUserNumberStatus afterwards returns null.
     */
    public static void clearUserNumber(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userNumber", null);
        editor.commit();
    }

    /**
     * The whole SessionAccount is serialized to JSON with Gson and replaces any previous value.
     * Passing null stores the JSON text "null".
     */
    public static void setUserAccountDetails(Context context, SessionAccount sessionAccount) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(sessionAccount);
        editor.putString("USER_ACCOUNT_DETAILS_PREF", jsonString);
        editor.commit();
    }

    /**
     * An empty string is the "not saved" marker, because the default is empty and Gson output for
     * an object is never empty. The TypeToken is equivalent to SessionAccount.class here because
     * the type is not generic.
     */
    public static SessionAccount getUserAccountDetails(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String jsonString = preferences.getString("USER_ACCOUNT_DETAILS_PREF", "");
        if (!jsonString.isEmpty()) {
            Gson gson = new Gson();
            TypeToken<SessionAccount> token = new TypeToken<SessionAccount>() {
            };
            return gson.fromJson(jsonString, token.getType());
        } else {
            return null;
        }
    }

    public static void clearUserAccountDetails(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_ACCOUNT_DETAILS_PREF");
        editor.commit();
    }

    /**
     * Persists the whole AuthSession as JSON under AUTH_TOKEN_PREF. getAuthToken reads it back,
     * and clearAuthToken removes it.
     */
    public static void setAuthToken(Context context, AuthSession authSession) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(authSession);
        editor.putString("AUTH_TOKEN_PREF", jsonString);
        editor.commit();
    }

    /**
     * When the key is absent, the null string goes to Gson.fromJson, which returns null for null
     * input. Optional.ofNullable then turns that into an empty Optional, so callers need no
     * separate null check.
     */
    public static Optional<AuthSession> getAuthToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String jsonString = preferences.getString("AUTH_TOKEN_PREF", null);
        Gson gson = new Gson();
        AuthSession authToken = gson.fromJson(jsonString, AuthSession.class);
        return Optional.ofNullable(authToken);
    }

    public static void clearAuthToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("AUTH_TOKEN_PREF");
        editor.commit();
    }

    /**
     * Plain string token, separate from the JSON AuthSession kept under AUTH_TOKEN_PREF. Clearing
     * one does not clear the other.
     */
    public static void setUserToken(Context context, String userToken) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("USER_TOKEN_PREF", userToken);
        editor.commit();
    }

    /**
     * Returns an empty string, not null, when no token has been saved.
     */
    public static String getUserToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString("USER_TOKEN_PREF", "");
    }


    public static void clearUserToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_TOKEN_PREF");
        editor.commit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. A
     * getAnnouncementPromoCode call right after this already sees the new code.
     */
    public static void setAnnouncementPromoCode(Context context, String code) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("ANNOUNCEMENT_PROMO_CODE", code);
        editor.apply();
    }

    public static String getAnnouncementPromoCode(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPref.getString("ANNOUNCEMENT_PROMO_CODE", "");
    }

    /**
     * Clearing writes an empty string instead of removing the key. The getter also defaults to an
     * empty string, so a cleared code and a never-set code read back the same.
     */
    public static void clearAnnouncementPromoCode(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("ANNOUNCEMENT_PROMO_CODE", "");
        editor.commit();
    }

    /**
     * The time is stored as an opaque string; its format is whatever the caller supplies.
     * getBusinessLastCacheUpdatedTime returns it unchanged.
     */
    public static void setBusinessLastCacheUpdatedTime(Context context, String time) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("BUSINESS_LAST_CACHE_UPDATED_TIME", time);
        editor.commit();
    }

    public static String getBusinessLastCacheUpdatedTime(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPref.getString("BUSINESS_LAST_CACHE_UPDATED_TIME", "");
    }

    /**
     * The setter and getter share this exact literal key, so any rename must change both, or
     * previously saved values will no longer be found.
     */
    public static void setBusinessServiceLastRunningTime(Context context, String time) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("BUSINESS_SEVICE_LAST_RUNNING_TIME", time);
        editor.commit();
    }

    public static String getBusinessServiceLastRunningTime(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPref.getString("BUSINESS_SEVICE_LAST_RUNNING_TIME", "");
    }

    /**
     * Uses apply, so the disk write is asynchronous. getActiveBusinessCount returns 0 when nothing
     * has been saved.
     */
    public static void setActiveBusinessCount(Context context, int count) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("ACTIVE_BUSINESS_COUNT", count);
        editor.apply();
    }

    public static int getActiveBusinessCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPref.getInt("ACTIVE_BUSINESS_COUNT", 0);
    }

    /**
     * Stores the store identifier. clearPreferredStore removes it by writing null, after which
     * getPreferredStore falls back to its empty-string default.
     */
    public static void setPreferredStore(Context context, String storeUuid) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SAVE_BUSINESS_PREFERRED_STORE", storeUuid);
        editor.commit();
    }

    public static void clearPreferredStore(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SAVE_BUSINESS_PREFERRED_STORE", null);
        editor.commit();
    }

    public static String getPreferredStore(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPref.getString("SAVE_BUSINESS_PREFERRED_STORE", "");
    }

    /**
     * Name and address of the preferred store are kept under separate keys from the identifier.
     * clearPreferredStore removes only the identifier, so these two remain until overwritten.
     */
    public static void setPreferredStoreName(Context context, String storeName) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SAVE_BUSINESS_PREFERRED_STORE_NAME", storeName);
        editor.commit();
    }

    public static String getPreferredStoreName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPref.getString("SAVE_BUSINESS_PREFERRED_STORE_NAME", "");
    }

    /**
     * The parameter value, whatever its name, is written under the address key and read back by
     * getPreferredStoreAddress.
     */
    public static void setPreferredStoreAddress(Context context, String storeName) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("SAVE_BUSINESS_PREFERRED_STORE_ADDRESS", storeName);
        editor.commit();
    }

    public static String getPreferredStoreAddress(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return sharedPref.getString("SAVE_BUSINESS_PREFERRED_STORE_ADDRESS", "");
    }


    /**
     * Read back through isEmailVerified, which wraps the stored value in an Optional.
     */
    public static void setEmailVerified(Context context, boolean emailVerified) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_EMAIL_VERIFIED", emailVerified);
        editor.commit();
    }


    /**
     * Returns nothing; getNotificationsSystemUserId reads the same key and defaults to an empty
     * string.
     */
    public static void setNotificationsSystemUserId(Context context, String userId) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("NOTIFICATIONS_SYSTEM_USER_ID_PREF", userId);
        editor.commit();
    }

    public static String getNotificationsSystemUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString("NOTIFICATIONS_SYSTEM_USER_ID_PREF", "");
    }

    /**
     * Token string stored as given. getGcmToken returns an empty string when none has been saved.
     */
    public static void setGcmToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("GCM_TOKEN_PREF", token);
        editor.commit();
    }

    public static String getGcmToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString("GCM_TOKEN_PREF", "");
    }


    /**
     * Saves the caller-supplied expiration value as a string. getTempPasswordWarning returns it
     * unchanged, and clearTempPasswordWarning removes the key.
     */
    public static void setTempPasswordWarning(Context context, String tempPasswordWaningExpirationDate) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TEMP_PASSWORD_WANING", tempPasswordWaningExpirationDate);
        editor.commit();
    }

    public static String getTempPasswordWarning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString("TEMP_PASSWORD_WANING", "");
    }

    public static void clearTempPasswordWarning(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("TEMP_PASSWORD_WANING");
        editor.commit();
    }


    /**
     * Pairs with isMobileNumberVerified, which reports false when the flag was never saved.
     */
    public static void setMobileNumberVerified(Context context, boolean mIsMobileNumberVerified) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_MOBILE_NUMBER_VERIFIED", mIsMobileNumberVerified);
        editor.commit();
    }

    public static boolean isMobileNumberVerified(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean("IS_MOBILE_NUMBER_VERIFIED", false);
    }

    /**
     * getBoolean returns a primitive that is autoboxed, so the Optional is never empty. A missing
     * key yields Optional.of(false).
     */
    public static Optional<Boolean> isEmailVerified(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return Optional.ofNullable(preferences.getBoolean("IS_EMAIL_VERIFIED", false));

    }


    /**
     * The Country object is stored as Gson JSON. getBusinessCountry returns null when nothing has
     * been saved.
     */
    public static void setBusinessCountry(Context context, Country businessCountry) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String jsonString = gson.toJson(businessCountry);
        editor.putString("SAVE_BUSINESS_COUNTRY", jsonString);
        editor.commit();
    }

    public static Country getBusinessCountry(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String jsonString = preferences.getString("SAVE_BUSINESS_COUNTRY", "");
        if (!jsonString.isEmpty()) {
            Gson gson = new Gson();
            TypeToken<Country> token = new TypeToken<Country>() {
            };
            return gson.fromJson(jsonString, token.getType());
        } else {
            return null;
        }
    }

    /**
     * The currency code and symbol are kept under separate keys. formatCurrency reads only the
     * symbol.
     */
    public static void setBusinessCurrencyCode(Context context, String code) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("BUSINESS_CURRENCY_CODE", code);
        editor.commit();
    }

    public static void setBusinessCurrencySymbol(Context context, String symbol) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("BUSINESS_CURRENCY_SYMBOL", symbol);
        editor.commit();
    }

    public static String getBusinessCurrencyCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString("BUSINESS_CURRENCY_CODE", "");
    }

    public static String getBusinessCurrencySymbol(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString("BUSINESS_CURRENCY_SYMBOL", "");
    }

    /**
     * Replaces any saved promo item with this one. Only a single item is kept.
     */
    public static void setPromoCodeItem(Context context, PromoCodeSaveItem promoCodeSaveItem) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String savePromoCodeItem = gson.toJson(promoCodeSaveItem);
        editor.putString("SAVE_PROMO_CODE_ITEM", savePromoCodeItem);
        editor.commit();
    }

    /**
     * Same empty-string sentinel as the other JSON getters: null means no item saved, or the item
     * was cleared by clearPromoCodeItem writing null.
     */
    public static PromoCodeSaveItem getPromoCodeItem(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String jsonString = preferences.getString("SAVE_PROMO_CODE_ITEM", "");
        if (!jsonString.isEmpty()) {
            Gson gson = new Gson();
            TypeToken<PromoCodeSaveItem> token = new TypeToken<PromoCodeSaveItem>() {
            };
            return gson.fromJson(jsonString, token.getType());
        } else {
            return null;
        }
    }

    public static void clearPromoCodeItem(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("SAVE_PROMO_CODE_ITEM", null);
        editor.commit();
    }

    // Paypal Username
    public static void setPaypalUsername(Context context, String email) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PAYPAL_USERNAME", email);
        editor.commit();
    }

    // Paypal Username
    public static String getPaypalUsername(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString("PAYPAL_USERNAME", "");
    }

    /**
     * Writing null removes the key, so getPaypalUsername then returns its empty-string default.
     */
    public static void clearPaypalUsername(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PAYPAL_USERNAME", null);
        editor.commit();
    }

    /**
     * Defaults to false when setMultiStoreBusiness has never been called.
     */
    public static boolean isMultiStoreBusiness(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getBoolean("IS_MULTI_STORE_BUSINESS", false);
    }

    public static void setMultiStoreBusiness(Context context, boolean isMultiStore) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_MULTI_STORE_BUSINESS", isMultiStore);
        editor.commit();
    }

    /**
     * Formats the current instant in the device's default time zone with pattern "Z", which gives
     * a sign and four digits such as "+0530". The substrings split it into "+05:30", and "-0800"
     * becomes "-08:00". Because it uses the current instant, the result follows daylight-saving
     * changes.
     */
    public static String getTimezoneOffset() {
        Date date = new Date();
        String strDateFormat = "Z";
        SimpleDateFormat sdf = new SimpleDateFormat(strDateFormat);
        String formattedDate = sdf.format(date);
        return formattedDate.substring(0, 3) + ":" + formattedDate.substring(3, 5);
    }

    // Save the reserved rewards
    public static void setReservedRewardsList(Context activity, RewardsBundle bundle) {
        // Replaces the stored bundle as a whole. getReservedRewardsList returns null until this is
        // called, and again after clearReservedRewardsList.
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String paymentRetryList = new Gson().toJson(bundle);
        editor.putString("ReservedRewardsList", paymentRetryList);
        editor.commit();
    }

    // Add a retry payment
    public static void addRetryPayment(Context activity, PaymentRetryItem retryItem) {
        // Read-modify-write: the current list is loaded, the item is appended at the end, and the
        // whole list is re-serialized. There is no duplicate check, so adding the same payment
        // type twice stores two entries.
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        List<PaymentRetryItem> existingRetries = getRetryPayments(activity);
        existingRetries.add(retryItem);
        String paymentRetryList = new Gson().toJson(existingRetries);
        editor.putString("RetryPaymentsList", paymentRetryList);
        editor.commit();
    }

    /**
     * Same append pattern as addRetryPayment. Entries with an equal tag are not merged, so
     * duplicates by tag can accumulate.
     */
    public static void addDeliveryLocation(Context activity, DeliveryLocationCache deliveryLocation) {
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        List<DeliveryLocationCache> existingDeliveryLocations = getDeliveryLocations(activity);
        existingDeliveryLocations.add(deliveryLocation);
        String jsonDeliveryLocations = new Gson().toJson(existingDeliveryLocations);
        editor.putString("DeliveryLocationsList", jsonDeliveryLocations);
        editor.commit();
    }

    /**
     * Removes every stored location whose tag equals the given one's tag, not only the first.
     * deliveryLocation.getTag() must be non-null because equals is called on it. Iterator.remove
     * is used because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException.
     */
    public static void removeDeliveryLocation(Context activity, DeliveryLocationCache deliveryLocation) {
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        List<DeliveryLocationCache> existingDeliveryLocations = getDeliveryLocations(activity);
        Iterator<DeliveryLocationCache> iterator = existingDeliveryLocations.iterator();
        while (iterator.hasNext()) {
            DeliveryLocationCache itemToCheck = iterator.next();
            if (deliveryLocation.getTag().equals(itemToCheck.getTag())) {
                iterator.remove();
            }
        }
        String jsonDeliveryLocations = new Gson().toJson(existingDeliveryLocations);
        editor.putString("DeliveryLocationsList", jsonDeliveryLocations);
        editor.commit();
    }


    // Get the reserved rewards
    public static RewardsBundle getReservedRewardsList(Context activity) {
        // The empty-string default marks "nothing saved", and null is returned in that case.
        // Otherwise the JSON is mapped back onto a RewardsBundle.
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String bundle = sharedPref.getString("ReservedRewardsList", "");
        if (!bundle.isEmpty()) {
            Gson gson = new Gson();
            TypeToken<RewardsBundle> token = new TypeToken<RewardsBundle>() {
            };
            return gson.fromJson(bundle, token.getType());
        } else {
            return null;
        }
    }

    // Get the retry payment list
    public static ArrayList<PaymentRetryItem> getRetryPayments(Context activity) {
        // The "[]" default makes a missing key parse to an empty ArrayList instead of null. That
        // is what lets addRetryPayment and removeRetryPayments call add or removeAll on the result
        // directly.
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String paymentRetryList = sharedPref.getString("RetryPaymentsList", "[]");
        Gson gson = new Gson();
        Type list = new TypeToken<ArrayList<PaymentRetryItem>>() {
        }.getType();
        return gson.fromJson(paymentRetryList, list);
    }

    // Get the delivery location list
    public static ArrayList<DeliveryLocationCache> getDeliveryLocations(Context activity) {
        // Same "[]" default as getRetryPayments, so an empty list comes back before any location
        // has been added.
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String deliveryLocationsList = sharedPref.getString("DeliveryLocationsList", "[]");
        Gson gson = new Gson();
        Type list = new TypeToken<ArrayList<DeliveryLocationCache>>() {
        }.getType();
        return gson.fromJson(deliveryLocationsList, list);
    }

    // Remove retry payment from list
    public static void removeRetryPayments(Context activity, PaymentRetryItem retryItem) {
        // Every stored entry with the same payment type as retryItem is removed, so two "card"
        // entries both disappear. Matches are collected first and removed afterwards to avoid
        // modifying the list while iterating. retryItem.getPaymentType() must be non-null.
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        List<PaymentRetryItem> existingRetries = getRetryPayments(activity);
        List<PaymentRetryItem> toRemove = new ArrayList<>();
        for (PaymentRetryItem itemToCheck : existingRetries) {
            if (retryItem.getPaymentType().equals(itemToCheck.getPaymentType())) {
                toRemove.add(itemToCheck);
            }
        }
        existingRetries.removeAll(toRemove);
        String paymentRetryList = new Gson().toJson(existingRetries);
        editor.putString("RetryPaymentsList", paymentRetryList);
        editor.commit();
    }

    /**
     * Writes "[]" instead of removing the key. getRetryPayments would parse either case to an
     * empty list.
     */
    public static void clearRetryPayments(Context activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        String paymentRetryList = "[]";
        editor.putString("RetryPaymentsList", paymentRetryList);
        editor.commit();
    }

    /**
     * Removes the key, so getReservedRewardsList returns null afterwards.
     */
    public static void clearReservedRewardsList(Context activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("ReservedRewardsList");
        editor.commit();
    }

    // Db Update flag in sharedpref
    public static void setRealmDbUpdateStatus(Context context, String updateStatus) {
        // The status is stored as a plain string under REALM_DB_UPDATE_STATUS; its values are
        // chosen by callers.
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("REALM_DB_UPDATE_STATUS", updateStatus);
        editor.commit();
    }

    /**
     * Sends an Intent carrying only the action, with no extras or component. Any receiver
     * registered for that action string can receive it.
     */
    public static void sendBroadcastAction(Context activity, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        activity.sendBroadcast(intent);
    }

    // load the countries
    public static List<CountryView> loadCountryViews(Context activity) {
        // Reads the bundled countries file and parses it as a Collection of CountryView. Gson
        // builds an ArrayList for a Collection type, which is why the result can be held as a
        // List.
        AssetManager assetManager = activity.getAssets();
        InputStream input = null;
        try {
            input = assetManager.open("delivery_configurations/countries.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        Type collectionType = new TypeToken< Collection<CountryView> >() {}.getType();
        List<CountryView> DfCountries = gson.fromJson(readStreamToString(input), collectionType);

        return DfCountries;
    }
    // load the country delivery
    public static List<Country> loadCountries(Context activity) {
        // Same flow as loadCountryViews, but for country_delivery_ui.json, producing Country
        // objects.
        AssetManager assetManager = activity.getAssets();
        InputStream input = null;
        try {
            input = assetManager.open("delivery_configurations/country_delivery_ui.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<Country>>(){}.getType();
        List<Country> DfCountries = gson.fromJson(readStreamToString(input), collectionType);

        return DfCountries;
    }

    /**
     * Builds the confirm dialog from template_confirm_dialog. title controls whether the header
     * row shows. reject controls whether the reject button shows. accept and reject fall back to
     * "DONE" and "Cancel" labels. templateDialogStatus picks the header icon and must be non-null,
     * since a switch on a null enum throws NullPointerException. Only the accept button runs
     * listener.
     */
    public static void showConfirmDialog(String title, String bodyText, String secondaryText, final Activity activity,
                                         DialogStatus templateDialogStatus, String accept, String reject, final View.OnClickListener listener) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.template_confirm_dialog, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setView(viewGroup);

        LinearLayout close = (LinearLayout) viewGroup.findViewById(R.id.confirmTemplateDialogClose);
        LinearLayout dialogBoxHeader = (LinearLayout) viewGroup.findViewById(R.id.dialogBoxHeader);
        TextView dialogTitle = (TextView) viewGroup.findViewById(R.id.confirmTemplateDialogTitle);
        TextView description = (TextView) viewGroup.findViewById(R.id.confirmTemplateMessage);
        TextView secondaryTextView = (TextView) viewGroup.findViewById(R.id.secondaryText);
        ImageView headerImage = (ImageView) viewGroup.findViewById(R.id.confirmTemplateHeaderImage);
        AppCompatButton rejectButton = (AppCompatButton) viewGroup.findViewById(R.id.confirmTemplateRejectBtn);
        AppCompatButton acceptButton = (AppCompatButton) viewGroup.findViewById(R.id.confirmTemplateAcceptBtn);
        // The dialog is created before the views are configured. This works because the views
        // belong to viewGroup, which the builder already holds, so later changes still show.
        final Dialog dialog = builder.create();

        if (title != null) {
            dialogBoxHeader.setVisibility(View.VISIBLE);
            dialogTitle.setText(title);
        } else {
            dialogBoxHeader.setVisibility(View.GONE);
        }

        // The button is hidden, but its click handler and "Cancel" label are still set below. Only
        // the close area then remains as a way to dismiss.
        if (reject == null) {
            // no reject option declare hide close option
            rejectButton.setVisibility(View.GONE);
        }

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rejectButton.setText(reject == null ? "Cancel" : reject);
        acceptButton.setText(accept == null ? "DONE" : accept);
        description.setText(bodyText);
        // With a null secondaryText, nothing is changed, so the view keeps whatever visibility the
        // layout declares.
        if (secondaryText != null) {
            secondaryTextView.setVisibility(View.VISIBLE);
            secondaryTextView.setText(secondaryText);
        }

        // The image is forced visible first, so NONE is the only case that hides it, even if the
        // layout hides it by default.
        headerImage.setVisibility(View.VISIBLE);
        switch (templateDialogStatus) {
            case FAILURE:
                headerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_exclamation_circle_thin));
                break;
            case SUCCESS:
                headerImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_check_circle));
                break;
            case NONE:
                headerImage.setVisibility(View.GONE);
                break;
        }

        // The listener runs before the dialog is dismissed, so it still sees the dialog on screen.
        // A null listener just closes the dialog.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Only touches outside the dialog are ignored. The back key can still cancel the dialog,
        // and in that case no listener runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the terms dialog, with a WebView loading the business's terms URL. If no business info
     * exists the URL is empty and nothing loads. If business info exists,
     * getBusinessTermConditionDetails() must be non-null. The agree button does nothing until the
     * checkbox is ticked.
     */
    public static void showTermsDialog(Activity activity, final View.OnClickListener acceptListener, final View.OnClickListener cancelListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.terms_and_conditions_dialog, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
        Button agreeBtn = (Button) dialogView.findViewById(R.id.termsAndConditionsAgreeBtn);
        CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.termsConditionsCheckbox);
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(activity);
        String termAndCoditionsUrl = businessInfo != null ? businessInfo.getBusinessTermConditionDetails().getTermAndConditionsUrl() : "";
        WebView termsAndConditionsView = (WebView) dialogView.findViewById(R.id.newTermsAndConditionsView);
        termsAndConditionsView.getSettings().setLoadsImagesAutomatically(true);
        termsAndConditionsView.getSettings().setJavaScriptEnabled(true);
        termsAndConditionsView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (termAndCoditionsUrl != null && !termAndCoditionsUrl.isEmpty()) {
            termsAndConditionsView.loadUrl(termAndCoditionsUrl);
            // Returning true after view.loadUrl keeps links clicked inside the terms page within
            // this WebView, instead of handing them to another app.
            termsAndConditionsView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }

        // The checkbox and dialog are captured by the lambdas, so the checked state is read at
        // click time, not when the dialog is built.
        agreeBtn.setOnClickListener(view -> onAcceptClicked(checkbox, acceptListener, dialog, view));
        closeBtn.setOnClickListener(view -> onCloseClicked(dialog, cancelListener, view));

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing unless the box is checked and acceptListener is non-null, so the dialog stays
     * open in either case. When both hold, the dialog is dismissed before the listener runs.
     */
    private static void onAcceptClicked(CheckBox checkbox, View.OnClickListener acceptListener,
                                        AlertDialog dialog, View view) {
        if (checkbox.isChecked()) {
            if (acceptListener != null) {
                dialog.dismiss();
                acceptListener.onClick(view);
            }
        }
    }

    /**
     * Always dismisses, then calls cancelListener if one was given, so a null listener still
     * closes the dialog.
     */
    private static void onCloseClicked(AlertDialog dialog, View.OnClickListener cancelListener,
                                       View view) {
        dialog.dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(view);
        }
    }

    // Load the states for a specific country code
    public static List<State> loadStates(Context activity, String location) {
        // Returns an AssetManager instance for the application's package.
        AssetManager assetManager = activity.getAssets();
        // The asset name is built from the lowercased location, so "US" reads
        // delivery_configurations/states/us.json. When that asset cannot be opened, input stays
        // null and an empty list is returned. A null location throws NullPointerException.
        InputStream input = null;
        try {
            input = assetManager
                    .open("delivery_configurations/states/" + location.toLowerCase() + ".json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (input == null) {
            return new ArrayList<>();
        }
        String jsonString = readStreamToString(input);
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<State>>() {
        }.getType();
        List<State> States = gson.fromJson(jsonString, collectionType);

        return States;
    }

    /**
     * Times are expected as "HH:mm" strings: "09:30" splits into 9 and 30 for getRowTimeFormat. A
     * part that is not numeric throws NumberFormatException. Entries whose day string matches none
     * of the seven enum names are skipped. Several ranges on the same day merge into one item.
     */
    public static List<PrioritizedItem> buildDayHours(List<BusinessOpenHours> businessOpenHoursList, Context activity) {
        HashMap<DayOfWeek, PrioritizedItem> dayHoursMap = new HashMap<>();

        BusinessHoursCommonUtil mBusinessHoursCommonUtil = new BusinessHoursCommonUtil();
        String rowTime;
        for (BusinessOpenHours oHours : businessOpenHoursList) {
            // A fresh item is made for every entry, but addDayHours only stores it when the day
            // has no item yet. Otherwise it is discarded after its title and priority are set.
            PrioritizedItem item = new PrioritizedItem();
            rowTime = mBusinessHoursCommonUtil.getRowTimeFormat(
                    Integer.valueOf(oHours.getFrom().split(":")[0]),
                    Integer.valueOf(oHours.getFrom().split(":")[1]),
                    Integer.valueOf(oHours.getTo().split(":")[0]),
                    Integer.valueOf(oHours.getTo().split(":")[1]));


            if (oHours.getDayOfWeek().equals(DayOfWeek.MONDAY.name())) {
                addDayHours(dayHoursMap, item, rowTime, DayOfWeek.MONDAY, activity.getString(R.string.day_of_week_monday_text),
                        1);

            } else if (oHours.getDayOfWeek().equals(DayOfWeek.TUESDAY.name())) {
                addDayHours(dayHoursMap, item, rowTime, DayOfWeek.TUESDAY, activity.getString(R.string.day_of_week_tuesday_text),
                        2);

            } else if (oHours.getDayOfWeek().equals(DayOfWeek.WEDNESDAY.name())) {
                addDayHours(dayHoursMap, item, rowTime, DayOfWeek.WEDNESDAY, activity.getString(R.string.day_of_week_wednesdy_text),
                        3);

            } else if (oHours.getDayOfWeek().equals(DayOfWeek.THURSDAY.name())) {
                addDayHours(dayHoursMap, item, rowTime, DayOfWeek.THURSDAY, activity.getString(R.string.day_of_week_thursday_text),
                        4);

            } else if (oHours.getDayOfWeek().equals(DayOfWeek.FRIDAY.name())) {
                addDayHours(dayHoursMap, item, rowTime, DayOfWeek.FRIDAY, activity.getString(R.string.day_of_week_friday_text),
                        5);

            } else if (oHours.getDayOfWeek().equals(DayOfWeek.SATURDAY.name())) {
                addDayHours(dayHoursMap, item, rowTime, DayOfWeek.SATURDAY, activity.getString(R.string.day_of_week_saturday_text),
                        6);

            } else if (oHours.getDayOfWeek().equals(DayOfWeek.SUNDAY.name())) {
                addDayHours(dayHoursMap, item, rowTime, DayOfWeek.SUNDAY, activity.getString(R.string.day_of_week_sunday_text), 7);

            }
        }

        // HashMap order is arbitrary, so the values are sorted by PrioritizedItem's natural order before
        // returning. addDayHours sets priorities from 1 (Monday) to 7 (Sunday) on each item.
        ArrayList<PrioritizedItem> dayHours = new ArrayList(dayHoursMap.values());
        Collections.sort(dayHours);
        return dayHours;
    }

    /**
     * The first range for a day creates the map entry. Later ranges are appended to that entry's
     * subtitle: Monday 09:00-12:00 then 13:00-17:00 gives subtitle "<first row>, <second row>".
     * The map is keyed by DayOfWeek, so ordering is restored later only by priority.
     */
    private static void addDayHours(HashMap<DayOfWeek, PrioritizedItem> dayHoursMap, PrioritizedItem item, String rowTime,
                                    DayOfWeek dayOfWeek, String dayOfWeekString,
                                    int priority) {
        PrioritizedItem existingData = dayHoursMap.get(dayOfWeek);
        item.setTitle(dayOfWeekString);
        item.setPriority(priority);
        if (existingData != null) {
            existingData.setSubtitle(existingData.getSubtitle() + ", " + rowTime);
        } else {
            // set newItem
            item.setSubtitle(rowTime);
            dayHoursMap.put(dayOfWeek, item);
        }
    }

    /**
     * Code and name are written in one editor and applied together, so they are saved as a pair.
     * apply makes the disk write asynchronous.
     */
    public static void saveLanguage(Context context, String key, String name) {
        SharedPreferences preference = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(languageCodeKey, key);
        editor.putString(languageNameKey, name);
        editor.apply();
    }

    /**
     * Returns null, not an empty string, when no language has been saved.
     */
    public static String getLanguageCode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString(languageCodeKey, null);
    }

    public static String getLanguageName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        return preferences.getString(languageNameKey, null);
    }

    /**
     * Parses country-codes.json with Jackson on every call. If opening or parsing fails, the list
     * stays empty and null is returned. The name comparison ignores case. When several entries
     * match, findLast returns the last one in file order. A null name throws NullPointerException
     * as soon as an entry is compared.
     */
    public static CountryData findCountryByName(String name, Context activity) {
        ObjectMapper mObjectMapper = new ObjectMapper();
        List<CountryData> countryDataList = new ArrayList<>();
        AssetManager assetManager = activity.getAssets();
        try {
            InputStream input = assetManager.open("country_codes/country-codes.json");
            try {
                countryDataList = mObjectMapper.readValue(input,
                        mObjectMapper.getTypeFactory()
                                .constructCollectionType(List.class, CountryData.class));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Stream.of(countryDataList)
                .filter(d -> isSameCountryName(name, d))
                .findLast()
                .orElse(null);
    }

    private static boolean isSameCountryName(String name, CountryData data) {
        return name.equalsIgnoreCase(data.getName());
    }

    /**
     * Reads the stream as UTF-8 in 1024-character chunks into a StringWriter. The stream is closed
     * in the finally block, even when a read fails. On an IOException the exception is printed and
     * whatever was read so far is returned, so the text may be partial.
     */
    private static String readStreamToString(InputStream input) {
        int n = 0;
        char[] buffer = new char[1024];
        StringWriter writer = new StringWriter();
        try {
            try {
                Reader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
            } finally {
                input.close();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Unlike loadCountries, this checks for a missing asset and returns an empty list instead of
     * parsing. When the asset exists, the Gson result replaces that empty list.
     */
    public static List<MerchantConfiguration> loadMerchantConfigurations(Context activity) {
        AssetManager assetManager = activity.getAssets();
        InputStream input = null;
        try {
            input = assetManager.open("merchant_configurations/merchant_settings.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        Type collectionType = new TypeToken<Collection<MerchantConfiguration>>() {
        }.getType();
        List<MerchantConfiguration> MerchantConfiguration = new ArrayList<>();
        if (null != input) {
            MerchantConfiguration = gson.fromJson(readStreamToString(input), collectionType);
        }

        return MerchantConfiguration;
    }
}
