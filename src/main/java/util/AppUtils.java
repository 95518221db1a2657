package util;

import android.app.Activity;
import android.content.Context;

import com.annimon.stream.Optional;

import app.util.AppPreferences;

import java.util.TimeZone;

/**
 * Read-only view of the stored session and store selection for the checkout loader, plus its
 * short messages. Values come from AppPreferences, so they are what the rest of the app stored.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The saved app language, or null when none was saved (the device language applies).
     */
    public static String getLanguageCode(Context context) {
        return AppPreferences.getLanguageCode(context);
    }

    public static boolean isMobileNumberVerified(Context context) {
        return AppPreferences.isMobileNumberVerified(context);
    }

    /**
     * Always present; false when never set.
     */
    public static Optional<Boolean> isEmailVerified(Context context) {
        return AppPreferences.isEmailVerified(context);
    }

    public static String getStoreName(Context context) {
        return AppPreferences.getPreferredStoreName(context);
    }

    public static String getStoreAddress(Context context) {
        return AppPreferences.getPreferredStoreAddress(context);
    }

    /**
     * The id of the store orders go to; "" when none is chosen.
     */
    public static String getBusinessId(Context context) {
        return AppPreferences.getPreferredStore(context);
    }

    /**
     * When the business catalogue was last cached; "" when it never was, so a cached catalogue
     * exists only when this is non-empty.
     */
    public static String getCachedBusinessKey(Context context) {
        return AppPreferences.getBusinessLastCacheUpdatedTime(context);
    }

    /**
     * The device's time zone id, e.g. "America/New_York".
     */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static void showMessage(String message, Activity activity) {
        AppPreferences.showShortMessage(message, activity);
    }
}
