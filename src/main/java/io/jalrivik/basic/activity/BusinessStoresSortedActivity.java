/*
 * Shows the stores returned by the store service, keeping only those whose address state equals
 * the "BUSINESS_STATE" intent extra, and lets the user pick a preferred store. onCreate injects
 * the service before super.onCreate, binds views, styles the background, reads the extras and then
 * calls loadStores. StoresLoadObserver receives the result on the main thread, trims bracketed
 * names, filters by state and hands the list and the current preferred business to
 * BusinessMultistoreAdapter. A pick in the adapter calls selectPreferredStore. Both subscriptions
 * go into one CompositeDisposable, which onDestroy disposes.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.response.BusinessInfoResponse;
import io.jalrivik.basic.rest.response.BusinessStoresResponse;

import app.util.ImageLoadHelper;
import app.errors.AppException;
import app.service.BusinessService;
import app.di.ActivityComponent2;
import ui.adapter.BusinessMultistoreAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.CompletableObserver;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BusinessStoresSortedActivity extends BaseJalrivikActivity {

    /**
     * Not assigned in this class; read by loadStores and selectPreferredStore, which only run
     * after injector.inject(this) in onCreate.
     */
    BusinessService storeService;
    /**
     * Holds the load and preference subscriptions so onDestroy can cancel whichever is still
     * pending before its observer touches the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView storesList;
    /**
     * filterByState matches this with String.equals, so it is case-sensitive; if the extra is
     * missing it is null and no store passes the filter.
     */
    private String businessState;
    private LinearLayout progressArea;
    private LinearLayout contentArea;
    private TextView processingText;

    /**
     * Passed unchanged to the adapter; null when the launching intent has no "EXTRAS" entry.
     */
    Map<String, String> extras;
    private ActivityComponent2 injector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the service field is set before any later step
        // in onCreate can reach it.
        injector = ((JalrivikApp) getApplicationContext()).appComponent
                .authInjector().build();
        injector.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_multistores_view);

        storesList = findViewById(R.id.businessStores);
        progressArea = findViewById(R.id.progressCircleArea);
        contentArea = findViewById(R.id.contentArea);
        processingText = findViewById(R.id.checkoutProcessingText);
        processingText.setText(getResources().getString(R.string.multistore_stores_loading));

        LinearLayout topEmptyBar = findViewById(R.id.topEmptyBar);
        LinearLayout topContentBar = findViewById(R.id.topContentBar);

        // Hides the empty top bar and shows the one with the back button; the two bars are local
        // views, not fields.
        swapBars(topEmptyBar, topContentBar);

        applyBackground();
        ImageView imgView = findViewById(R.id.backButton);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // The launching intent must carry extras: getExtras returns null otherwise and the next
        // line throws.
        Bundle bundle = intent.getExtras();

        businessState = bundle.getString("BUSINESS_STATE");
        extras = (HashMap<String, String>) intent.getSerializableExtra("EXTRAS");

        // Called last because the observer reads businessState and populateStores reads extras,
        // both set just above.
        loadStores();
    }

    /**
     * Shows the progress area, fetches on the io scheduler and delivers to StoresLoadObserver on
     * the main thread, where views may be changed.
     */
    private void loadStores() {
        showProgress();
        storeService.getStores()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StoresLoadObserver());
    }

    // Returns the text between the first "[" and the following "]", or the name unchanged
    private static String extractBusinessName(String businessName) {
        // Example: "Cafe [Downtown]" splits on "[" into "Cafe " and "Downtown]", then on "]" into
        // "Downtown"; "A[B" gives "B", "A[" gives "", and a null name throws.
        return businessName.contains("[")
                ? businessName.split("\\[", -1)[1].split("]", -1)[0]
                : businessName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Used after a failed load so neither the spinner nor an empty list stays on screen.
     */
    private void hideAll() {
        progressArea.setVisibility(View.GONE);
        contentArea.setVisibility(View.GONE);
    }

    private void swapBars(LinearLayout topEmptyBar, LinearLayout topContentBar) {
        topEmptyBar.setVisibility(View.GONE);
        topContentBar.setVisibility(View.VISIBLE);
    }

    private void applyBackground() {
        ImageView multistoreBackground = findViewById(R.id.business_multistores_screen_background);
        TextView mutlistoreHeaderTextView = findViewById(R.id.multistoreHeaderTextView);
        TextView offlineWarningText = findViewById(R.id.offlineWarningText);
        LinearLayout backgroundLayout = findViewById(R.id.business_multistores_screen_layout);

        // Only the exact resource value "light" switches the layout and text colours and the light
        // image; any other value keeps the layout's own colours and loads the default image.
        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.theme_dark_10_perc_shade_bg));
            mutlistoreHeaderTextView.setTextColor(ContextCompat.
                    getColor(this, R.color.light_theme_text_color));
            offlineWarningText.setTextColor(ContextCompat.
                    getColor(this, R.color.light_theme_text_color));
            ImageLoadHelper.loadResourceImage(this,
                    R.drawable.starter_screen_bg_light, multistoreBackground);

        } else {
            ImageLoadHelper.loadResourceImage(this,
                    R.drawable.starter_screen_bg, multistoreBackground);
        }
    }

    private void hideProgress() {
        progressArea.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressArea.setVisibility(View.VISIBLE);
    }


    /**
     * Builds a new vertical layout manager and adapter on each call. The adapter gets the progress
     * area, content area and processing text, so it can work with those views itself, and
     * this::selectPreferredStore as its pick callback.
     */
    private void populateStores(List<BusinessInfoResponse> stores,
                                BusinessInfoResponse preferredBusinessSummary) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        storesList.setLayoutManager(layoutManager);
        BusinessMultistoreAdapter adapter =
                new BusinessMultistoreAdapter(this, this::selectPreferredStore);

        // A second pass over names already trimmed by the observer; a trimmed name without "["
        // comes back unchanged.
        normalizeBusinessNames(stores);
        adapter.setBusinesses(stores);
        adapter.setSelectedBusiness(preferredBusinessSummary);
        adapter.setExtraParams(extras);
        adapter.setTopLayout(progressArea);
        adapter.setBottomLayout(contentArea);
        adapter.setTitleView(processingText);

        // The source is only set on the adapter when the launching intent supplied it.
        String s = getIntent().getStringExtra("STORE_ACTIVITY_SIGN_IN_FRAG_INTENT");
        if (s != null) adapter.setSource(s);

        storesList.setAdapter(adapter);

        // The content area is shown only after the adapter is attached, so the list appears
        // filled.
        contentArea.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void normalizeBusinessNames(List<BusinessInfoResponse> stores) {
        for (BusinessInfoResponse business : stores) {
            String normalizedBusinessName = extractBusinessName(business.getBusinessName());
            business.setBusinessName(normalizedBusinessName);
        }
    }

    /**
     * The Completable's success does nothing visible; only a failure reaches the user, through
     * StorePreferenceObserver.onError.
     */
    private void selectPreferredStore(BusinessInfoResponse selected) {
        storeService
                .setPreferredStore(selected)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StorePreferenceObserver());
    }

    /**
     * Returns a new list in input order. Example: filter "CA" over states CA, NY, CA keeps the
     * first and third. A store whose state is null throws.
     */
    public List<BusinessInfoResponse> filterByState(String filter,
                                                    List<BusinessInfoResponse> businesses) {
        List<BusinessInfoResponse> filteredBusinesses = new ArrayList<>();
        for (BusinessInfoResponse business : businesses) {
            if (business.getAddressDetails().getState().equals(filter)) {
                filteredBusinesses.add(business);
            }
        }
        return filteredBusinesses;
    }

    private final class StoresLoadObserver implements SingleObserver<BusinessStoresResponse> {
        @Override
        public void onSuccess(BusinessStoresResponse storedList) {
            hideProgress();
            // Names are trimmed in the response's own list, and the filtered list shares those
            // objects, so the adapter gets trimmed names.
            normalizeBusinessNames(storedList.getStoredSummaries());

            populateStores(
                    filterByState(businessState, storedList.getStoredSummaries()),
                    storedList.getPreferredBusiness()
            );
        }

        @Override
        public void onError(Throwable error) {
            hideProgress();
            // Only AppException reaches handleError; any other error just leaves the screen with
            // both areas hidden.
            if (error instanceof AppException) {
                handleError((AppException) error);
            }
            hideAll();
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);
        }
    }

    private final class StorePreferenceObserver implements CompletableObserver {
        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable error) {
            Log.e("SortedActivity", "An error occurred while setting preferred store", error);

            // Both branches give this activity, so the handler is always the enclosing screen.
            BaseJalrivikActivity activity = error instanceof AppException
                    ? BusinessStoresSortedActivity.this
                    : BusinessStoresSortedActivity.this;
            // A non-AppException error is wrapped with fromInternalError, so every failure is
            // shown through handleError after being logged.
            AppException e = error instanceof AppException
                    ? (AppException) error
                    : AppException.fromInternalError(error, activity);

            activity.handleError(e);
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            disposables.add(disposable);

        }
    }

}
