/*
 * Reads and writes the selected business, country, currency and flags in local settings, and
 * fetches store lists remotely. Most methods forward a single value to one settings setter or
 * getter. The remote calls read their ids from settings at call time. refreshBusiness and
 * findCountry combine steps: a reset then several writes, and a search then a save.
 */
package app.consumer;

import app.data.source.SettingsLocalDataSource;
import app.data.source.StoreApi;

import io.jalrivik.basic.rest.domain.Country;
import io.jalrivik.basic.rest.domain.Currency;
import io.jalrivik.basic.rest.request.OrderThrottlingRequest;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.BusinessStoresResponse;
import io.jalrivik.basic.rest.response.OrderThrottlingResponse;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;

public class BusinessService {

    private final SettingsLocalDataSource businessStore;
    private final StoreApi businessApi;

    public BusinessService(SettingsLocalDataSource businessStore, StoreApi businessApi) {
        this.businessStore = businessStore;
        this.businessApi = businessApi;
    }

    /**
     * Calls getName() on the country, so a null name throws; a null n just gives false.
     */
    private static boolean matchesCountryName(String n, Country c) {
        return c.getName().equals(n);
    }

    public void resetBusiness() {
        businessStore.clearSession();
    }

    public Single<OrderThrottlingResponse> getOrderThrottling(OrderThrottlingRequest request) {
        String businessId = businessStore.getSelectedBusinessId();
        return businessApi.checkOrderThrottling(businessId, request);
    }

    public Single<BusinessStoresResponse> getBusinessStores() {
        // The value passed as the sub-domain id comes from getAuthToken in settings.
        String subDomainId = businessStore.getAuthToken();
        return businessApi.getBusinessStores(subDomainId);
    }

    /**
     * Returns whatever settings holds under getCurrencyCode.
     */
    public String getBusinessName() {
        return businessStore.getCurrencyCode();
    }

    public void clearBusinessCache() {
        businessStore.resetBusinessSelection();
    }

    public void storeBusinessInfo(BusinessInfoResponse result) {
        businessStore.saveBusinessInfo(result);
    }

    public void storeBusinessDetails(BusinessInfoResponse result) {
        businessStore.savePreferredBusinessInfo(result);
    }

    public void storeBusinessId(BusinessInfoResponse result) {
        businessStore.saveCurrencyCode(result.getBusinessId());
    }

    public void storeBusinessAddress(BusinessInfoResponse result) {
        businessStore.saveCurrencySymbol(result.getAddress());
    }

    public void storeBusinessName(String result) {
        businessStore.saveSelectedBusinessId(result);
    }

    /**
     * The int is stored through saveVersion.
     */
    public void storeBusinessStatus(int s) {
        businessStore.saveVersion(s);
    }

    /**
     * Saves synchronously, then returns an already-completed source so it can be used in
     * flatMapCompletable.
     */
    private CompletableSource deactivateCountry(Country c) {
        businessStore.saveCountry(c);
        return Completable.complete();
    }

    /**
     * Keeps only the first country whose name matches; if none matches, firstElement is empty and
     * the Completable finishes without saving anything.
     */
    public Completable findCountry(String name) {
        return Observable.fromIterable(businessStore.getCountries())
                .filter(l -> matchesCountryName(name, l))
                .firstElement()
                .flatMapCompletable(this::deactivateCountry);
    }

    public void storeCurrency(Currency result) {
        businessStore.saveCurrency(result);
    }

    public void setCheckoutEnabled(boolean result) {
        businessStore.saveFlag(result);
    }

    public Single<BusinessStoresResponse> getFilteredBusinessStores() {
        String subDomainId = businessStore.getAuthToken();
        String businessId = businessStore.getSelectedBusinessId();
        return businessApi.getNearbyStores(subDomainId, businessId);
    }

    /**
     * The reset runs before the writes, so the three values written after it are not removed by
     * clearSession.
     */
    public void refreshBusiness(BusinessInfoResponse result) {
        resetBusiness();
        businessStore.saveCurrencyCode(result.getBusinessId());
        storeBusinessName(result.getBusinessName());
        businessStore.saveCurrencySymbol(result.getAddress());
    }

}
