/*
 * Lets the user choose a business store, or chooses one automatically, and then hands off to
 * MainActivity. onCreate injects BusinessService before super.onCreate, binds views, collects the
 * forwarded intent extras, opens a Realm, sets the header text from store-front config and calls
 * loadStores. StoresObserver receives the store list on the main thread, and handleStoresResponse
 * keeps the stores that carry the order-ahead plugin. It then selects the migrated business named
 * by NEW_MIGRATED_MID, selects the only store, shows a list, or shows the no-stores panel.
 * Selecting a store saves it as preferred through the service and runs BusinessCachingAsyncTask,
 * which redirects with the forwarded extras. Subscriptions are collected in disposables and are
 * disposed, along with the Realm, in onDestroy.
 */
package io.jalrivik.basic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.PluginSummary;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.BusinessStoresResponse;
import io.jalrivik.basic.util.helper.BusinessCacheDateAccessHelper;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.realm.Realm;

import app.util.AppPreferences;
import app.util.AsyncFlowHandler;
import app.util.CollectionUtils;
import app.util.ImageLoadHelper;

import app.melvitro.RealmProvider;

import app.checkout.BusinessCachingAsyncTask;

import app.di.ActivityComponent2;

import app.service.BusinessService;

import app.errors.AppException;

import ui.adapter.BusinessStoreAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BusinessStoresActivity extends BaseJalrivikActivity {
    /**
     * Holds every Rx subscription started here, so onDestroy can cancel callbacks that have not
     * run yet.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView recyclerView;
    private LinearLayout progressArea;
    private LinearLayout contentArea;
    private TextView processingText;
    /**
     * Opened in onCreate, closed in onDestroy, and handed to every BusinessCachingAsyncTask this
     * screen starts.
     */
    private Realm realm;
    private BusinessCacheDateAccessHelper cacheHelper;
    private ActivityComponent2 appComponent;
    private Button offlineLoginButton;
    private TextView headerText;
    private LinearLayout unavailableContainer;
    /**
     * Built once in onCreate from the intent; it holds only the keys that were present there.
     */
    private Map<String, String> extras;

    @Inject
    BusinessService businessService;

    // Returns the text between the first '[' and the following ']', or the input unchanged
    private static String extractBracketed(String input) {
        // Example: "Cafe [Downtown]" splits on '[' into "Cafe " and "Downtown]", then on ']' to
        // give "Downtown". Input without '[' is returned unchanged.
        if (!input.contains("[")) {
            return input;
        }

        String[] leftSplit = input.split("\\[", -1);
        return leftSplit[1].split("\\]", -1)[0];
    }

    /**
     * The request runs on the io scheduler and StoresObserver is called on the main thread, so it
     * can touch views.
     */
    private void loadStores() {
        showProgress();

        businessService.getBusinessStores()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StoresObserver());
    }

    /**
     * Forwards only these three extras, each only when it is present, to whatever screen the
     * caching task opens next.
     */
    private Map<String, String> buildExtras() {
        Map<String, String> extras = new HashMap<>();

        String mainActvitiyFragIntent = getIntent().getStringExtra("MAIN_ACTIVITY_FRAG_INTENT");
        if (mainActvitiyFragIntent != null) {
            extras.put("MAIN_ACTIVITY_FRAG_INTENT", mainActvitiyFragIntent);
        }

        String purchaseSend = getIntent().getStringExtra("MOBILE_VERIFICATION_PURCHASE_SEND");
        if (purchaseSend != null) {
            extras.put("MOBILE_VERIFICATION_PURCHASE_SEND", purchaseSend);
        }
        String newMid = getIntent().getStringExtra("NEW_MIGRATED_MID");
        if (newMid != null) {
            extras.put("NEW_MIGRATED_MID", newMid);
        }
        return extras;
    }

    /**
     * A store is kept when any of its plugin summaries has the order-ahead id. Stores with no
     * summaries are skipped, order is kept, and a null or empty input gives an empty list.
     */
    private List<BusinessInfoResponse> filterEnabledBusinesses(List<BusinessInfoResponse> stores) {
        if (CollectionUtils.isEmpty(stores)) {
            return Collections.emptyList();
        }
        List<BusinessInfoResponse> orderAheadStores = new ArrayList<>();

        for (BusinessInfoResponse store : stores) {
            List<PluginSummary> summaries = store.getPluginSummary();

            if (CollectionUtils.isEmpty(summaries)) {
                continue;
            }
            Optional<PluginSummary> pluginSummaryOptional = Stream.of(summaries).filter(BusinessStoresActivity::isOrderAheadApp).findFirst();
            if (pluginSummaryOptional.isPresent()) {
                orderAheadStores.add(store);
            }

        }
        return orderAheadStores;
    }

    /**
     * Empties and refills the caller's own list, so anyone else holding that list sees the change.
     * Equality comes from BusinessInfoResponse, and the new order follows HashSet iteration, not
     * the original order.
     */
    private List<BusinessInfoResponse> removeDuplicates(List<BusinessInfoResponse> stores) {
        HashSet<BusinessInfoResponse> noDuplicatedStores = new HashSet<>(stores);
        stores.clear();
        stores.addAll(noDuplicatedStores);
        return stores;
    }

    private void signOut() {
        Intent intent = new Intent(getBaseContext(), SignOutActivity.class);
        // CLEAR_TASK together with NEW_TASK drops the whole back stack, so Back cannot return here
        // after signing out.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs the same caching and redirect to MainActivity as openMainStore, using whatever store
     * preference is already saved.
     */
    private void openOfflineLogin() {
        AsyncFlowHandler context = new AsyncFlowHandler();
        context.setContext(this);
        context.setRedirection(MainActivity.class);

        if (extras != null) {
            context.setIntentExtraValues(extras);
        }

        new BusinessCachingAsyncTask(this, realm, cacheHelper, context).execute("");

    }

    /**
     * Hides the progress and list areas and wires the click; it does not change the visibility of
     * the button itself.
     */
    private void showOfflineLoginButton() {
        progressArea.setVisibility(View.GONE);
        contentArea.setVisibility(View.GONE);
        offlineLoginButton.setOnClickListener(this::onOfflineLoginClick);
    }

    private void showNoStores() {
        progressArea.setVisibility(View.GONE);
        contentArea.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        unavailableContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The preference write runs asynchronously, and the caching task starts without waiting for
     * that write to complete.
     */
    private void selectBusiness(BusinessInfoResponse business) {
        setPreferredStore(business);
        openMainStore();
    }

    private void openMainStore() {
        AsyncFlowHandler context = new AsyncFlowHandler();
        context.setContext(this);
        context.setRedirection(MainActivity.class);

        if (extras != null) {
            context.setIntentExtraValues(extras);
        }

        new BusinessCachingAsyncTask(this, realm, cacheHelper, context).execute("");
    }

    /**
     * The active count is saved before branching. Example without NEW_MIGRATED_MID: 3 stores, 2
     * with the plugin, shows the list; 1 selects it directly; 0 shows the no-stores panel.
     */
    private void handleStoresResponse(BusinessStoresResponse response) {
        List<BusinessInfoResponse> filteredStores = filterEnabledBusinesses(response.getStoredSummaries());
        AppPreferences.setActiveBusinessCount(this, filteredStores.size());
        String newMigratedMid = extras.get("NEW_MIGRATED_MID");
        // With a migrated id, only a store whose business id matches is selected. If none matches,
        // the no-stores panel is shown even when other stores exist.
        if (newMigratedMid != null) {
            boolean found = false;
            for (BusinessInfoResponse item : filteredStores) {
                if (item.getBusinessId().equals(newMigratedMid)) {
                    found = true;
                    selectBusiness(item);
                    break;
                }
            }
            if (!found) {
                showNoStores();
            }
        } else {
            if (filteredStores.size() > 1) {
                // The full response is passed on, and showStoreList filters it again with
                // isOrderAheadEnabled rather than with this method's plugin-id check.
                showStoreList(response);
            } else if (filteredStores.isEmpty()) {
                showNoStores();
            } else {
                selectBusiness(filteredStores.get(0));
            }
        }
    }


    private void showTopBarIfSet(LinearLayout noTopBar, LinearLayout topBar, String switchBusiness){
        // The top bar is switched only when the extra is non-empty; otherwise the layout's default
        // visibility stays.
        if (isNonEmpty(switchBusiness)) {
            noTopBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true as soon as any one business is a food-truck business.
     */
    private boolean hasFoodTruck(List<BusinessInfoResponse> businesses) {
        boolean isFoodTruck = false;
        for (BusinessInfoResponse business : businesses) {
            if (BusinessHelper.isFoodTruckBusiness(business.getPluginSummary())) {
                isFoodTruck = true;
                break;
            }
        }
        return isFoodTruck;
    }

    /**
     * Also passed to the adapter as its selection callback, so tapping a list entry goes through
     * the same observer.
     */
    private void setPreferredStore(BusinessInfoResponse preferredBusiness) {
        businessService.setPreferredBusiness(preferredBusiness)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PreferredStoreObserver());
    }

    private boolean isNonEmpty(String val) {
        return val != null && !val.equals("");
    }

    /**
     * Compares the plugin id to a fixed literal and calls equals on getId(), so the id must not be
     * null.
     */
    private static boolean isOrderAheadApp(PluginSummary pluginSummary) {
        return pluginSummary.getId().equals("Applova-OrderAhead-Apps");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void onOfflineLoginClick(final View view) {
        openOfflineLogin();
    }

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * The only action in the all-stores-disabled dialog; it closes the dialog and signs the user
     * out.
     */
    private void onRedirectClick(final AlertDialog dialog, View view) {
        dialog.dismiss();
        signOut();
    }

    /**
     * Delegates to BusinessHelper, a separate check from isOrderAheadApp, and is used only when
     * building the list.
     */
    private static boolean isOrderAheadEnabled(final BusinessInfoResponse businessInfo) {
        return BusinessHelper.isOrderAheadAppsEnabled(businessInfo.getPluginSummary());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so businessService is set before any lifecycle
        // code can use it.
        appComponent = ((JalrivikApp) getApplicationContext()).appComponent.authInjector().build();
        appComponent.inject(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_multistores_view);

        this.unavailableContainer = (LinearLayout) findViewById(R.id.active_businesses_not_available_container);
        this.processingText = (TextView) findViewById(R.id.checkoutProcessingText);
        this.progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        this.contentArea = (LinearLayout) findViewById(R.id.contentArea);
        this.recyclerView = (RecyclerView) findViewById(R.id.businessStores);
        this.offlineLoginButton = (Button) findViewById(R.id.offlineLogin);
        this.headerText = (TextView) findViewById(R.id.multistoreHeaderTextView);

        String switchBusiness = getIntent().getStringExtra("STORE_ACTIVITY_FRAG_INTENT");
        final LinearLayout noTopBar = (LinearLayout) findViewById(R.id.topEmptyBar);
        final LinearLayout topBar = (LinearLayout) findViewById(R.id.topContentBar);
        showTopBarIfSet(noTopBar, topBar,switchBusiness);

        this.extras = buildExtras();
        this.realm = RealmProvider.openRealm(this);
        this.cacheHelper = new BusinessCacheDateAccessHelper(getApplicationContext());

        String sortingMethod = BusinessHelper.StoreFrontConfigs.getSortingMethod(this);
        Optional<String> headerTextFromStoreConfig = BusinessHelper.StoreFrontConfigs.getDisplayTextFromConfig(this, "StoreListing.Header.Text");

        // getSortingMethod must not return null, since equals is called on its result.
        if (sortingMethod.equals(SortingMethod.STATE_BASED.getValue()) || sortingMethod.equals(SortingMethod.ALPHABETICAL_STATE_BASED.getValue())) {
            headerText.setText(getResources().getString(R.string.business_multistore_header_select_state_text));
        }

        // A header configured as "StoreListing.Header.Text" overrides the state-selection header
        // because it is applied afterwards.
        if (headerTextFromStoreConfig.isPresent()) {
            headerText.setText(headerTextFromStoreConfig.get());
        }

        final ImageView backButton = (ImageView) findViewById(R.id.backButton);
        applyBackground();
        backButton.setOnClickListener(this::onBackClick);
        this.loadStores();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending observers from running after destroy; the Realm is closed
        // after that.
        disposables.dispose();
        realm.close();
    }

    private void applyBackground() {
        ImageView imageView = (ImageView) findViewById(R.id.business_multistores_screen_background);
        TextView headerTextView = (TextView) findViewById(R.id.multistoreHeaderTextView);
        TextView errorTextView = (TextView) findViewById(R.id.offlineWarningText);
        LinearLayout multistorescreenlayout = (LinearLayout) findViewById(R.id.business_multistores_screen_layout);
        // The string resource starter_screen_background picks the theme; only the exact value
        // "light" chooses the light colours and image.
        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            multistorescreenlayout.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_dark_10_perc_shade_bg));
            headerTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            errorTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));

            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg_light, imageView);
        } else {
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg, imageView);
        }
    }

    private void hideProgress() {
        progressArea.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressArea.setVisibility(View.VISIBLE);
        processingText.setText(R.string.multistore_loading_text);
    }

    /**
     * Outside touches do not dismiss the dialog, and its one button signs the user out.
     */
    private void showAllStoresDisabledDialog() {
        AlertDialog.Builder paycorpPaymentSslErrorDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.order_ahead_all_store_diasbled_dialog, null);
        paycorpPaymentSslErrorDialog.setView(dialogView);

        final AlertDialog dialog = paycorpPaymentSslErrorDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        Button redirect = (Button) dialogView.findViewById(R.id.redirectToStore);
        redirect.setOnClickListener(view -> onRedirectClick(dialog, view));

        dialog.show();
    }

    private void showStoreList(BusinessStoresResponse response) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        BusinessStoreAdapter adapter = new BusinessStoreAdapter(this, this::setPreferredStore);

        BusinessInfoResponse preferredBusiness = response.getPreferredBusiness();

        List<BusinessInfoResponse> filteredStores = Stream.of(response.getStoredSummaries()).filter(BusinessStoresActivity::isOrderAheadEnabled).toList();

        // An empty list shows the dialog, but the method still continues and installs an empty
        // adapter.
        if (filteredStores.isEmpty()) {
            showAllStoresDisabledDialog();
        }

        // This changes the business names in place on the same objects the adapter receives.
        this.stripBusinessNames(filteredStores);
        adapter.setBusinesses(filteredStores);

        // For either state-based sorting value, the same list is deduplicated, and therefore
        // reordered in place, after it has already been given to setBusinesses.
        if (BusinessHelper.StoreFrontConfigs.getSortingMethod(getApplicationContext()).equals(SortingMethod.STATE_BASED.getValue()) || BusinessHelper.StoreFrontConfigs.getSortingMethod(getApplicationContext()).equals(SortingMethod.ALPHABETICAL_STATE_BASED.getValue())) {
            adapter.setStateBusinesses(removeDuplicates(filteredStores));
        }

        adapter.setFoodTruckMode(hasFoodTruck(filteredStores));
        adapter.setSelectedBusiness(preferredBusiness);
        adapter.setExtras(extras);
        // The adapter is given this screen's content, progress and processing-text views, so it
        // can switch them itself when a store is picked.
        adapter.setFooterView(contentArea);
        adapter.setHeaderView(progressArea);
        adapter.setLastAccessTag(processingText);


        // An optional state from the intent is passed on to the adapter unchanged.
        String storeSignInFragIntent = getIntent().getStringExtra("STORE_ACTIVITY_SIGN_IN_FRAG_INTENT");
        if(storeSignInFragIntent != null){
            adapter.setState(storeSignInFragIntent);
        }

        recyclerView.setAdapter(adapter);
        contentArea.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

    }

    private void stripBusinessNames(List<BusinessInfoResponse> businesses) {
        for (BusinessInfoResponse item : businesses) {
            String busName = extractBracketed(item.getBusinessName());
            item.setBusinessName(busName);
        }
    }

    /**
     * Each value is the exact config string compared against getSortingMethod; the comma-joined
     * one must match as a whole.
     */
    private enum SortingMethod {
        STATE_BASED("STATE_BASED"),
        ALPHABETICAL_STATE_BASED("ALPHABETICAL,STATE_BASED");

        private final String value;

        SortingMethod(String val) {
            this.value = val;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Success needs no action because openMainStore already runs; errors that are not AppException
     * are wrapped before handleError.
     */
    private final class PreferredStoreObserver implements CompletableObserver {

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable ex) {
            Log.e("BusinessStoresActivity", "An error occurred while setting preferred store", ex);

            if (ex instanceof AppException) {
                handleError((AppException) ex);
            } else {
                handleError(AppException.fromInternalError(ex, BusinessStoresActivity.this));
            }
        }
    }

    private final class StoresObserver implements SingleObserver<BusinessStoresResponse> {

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }

        @Override
        public void onSuccess(BusinessStoresResponse result) {
            hideProgress();
            handleStoresResponse(result);
        }

        /**
         * Only AppException errors reach handleError, but every failure ends by showing the
         * offline-login path.
         */
        @Override
        public void onError(Throwable ex) {
            hideProgress();

            if (ex instanceof AppException) {
                handleError((AppException) ex);
            }

            showOfflineLoginButton();
        }
    }
}
