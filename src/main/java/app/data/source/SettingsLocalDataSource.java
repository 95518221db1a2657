/*
 * Reads and writes app settings and business data by delegating to AppPreferences and
 * BusinessHelper with the held Context. It also reads the internal app id from string resources.
 * Several methods call preference setters and getters whose names differ from the method's own, so
 * the pairings below follow the called helpers.
 */
package app.data.source;

import android.content.Context;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.domain.Country;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;

import java.util.List;

import app.util.AppPreferences;

/**
 * Local data source wrapping AppPreferences and BusinessHelper.
 */
public class SettingsLocalDataSource {

    private final Context context;

    public SettingsLocalDataSource(Context context) {
        this.context = context;
    }

    public void clearSession() {
        AppPreferences.clearPreferredStore(context);
    }

    public void saveCurrencyCode(String currencyCode) {
        // Stored through setPreferredStore, the setter named like the getPreferredStore call that
        // getSelectedBusinessId reads.
        AppPreferences.setPreferredStore(context, currencyCode);
    }

    public void saveCurrencySymbol(String currencySymbol) {
        AppPreferences.setPreferredStoreAddress(context, currencySymbol);
    }

    public void saveVersion(int version) {
        AppPreferences.setActiveBusinessCount(context, version);
    }

    public void resetBusinessSelection() {
        // Clears the stored cache-updated time by writing an empty string rather than removing the
        // entry.
        AppPreferences.setBusinessLastCacheUpdatedTime(context, "");
    }

    public void saveSelectedBusinessId(String countryCode) {
        // Goes to setPreferredStoreName, the setter paired by name with the getPreferredStoreName
        // call in getCurrencyCode.
        AppPreferences.setPreferredStoreName(context, countryCode);
    }

    public void saveCurrency(Currency currency) {
        // Splits the Currency into its code and its symbol, each stored under its own business
        // preference.
        AppPreferences.setBusinessCurrencyCode(context, currency.getCode());
        AppPreferences.setBusinessCurrencySymbol(context, currency.getSymbol());
    }

    public void saveFlag(boolean isMultiStore) {
        AppPreferences.setMultiStoreBusiness(context, isMultiStore);
    }

    public void saveCountry(Country country) {
        AppPreferences.setBusinessCountry(context, country);
    }

    public void saveBusinessInfo(BusinessInfoResponse businessInfo) {
        BusinessHelper.saveBusinessInfo(context, businessInfo);
    }

    public void savePreferredBusinessInfo(BusinessInfoResponse businessInfo) {
        BusinessHelper.savePreferredBusinessInfo(context, businessInfo);
    }

    public List<Country> getCountries() {
        return AppPreferences.loadCountries(context);
    }

    public String getSelectedBusinessId() {
        return AppPreferences.getPreferredStore(context);
    }

    public String getCurrencyCode() {
        return AppPreferences.getPreferredStoreName(context);
    }

    public String getInternalAppId() {
        // Comes from the app's string resources, so it is fixed by the build and does not depend
        // on stored preferences.
        return context.getString(R.string.internal_app_id);
    }

    /**
     * The business id the account calls (sign-in, terms, stores) are made under: the app's own
     * business, the internal app id.
     */
    public String getAuthToken() {
        return getInternalAppId();
    }
}
