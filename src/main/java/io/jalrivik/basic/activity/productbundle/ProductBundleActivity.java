/*
 * Runs the screen where a user fills a product bundle. It takes the bundle id, name and
 * description from its launch intent, asks ProductBundleViewModel to load that bundle, and then
 * draws whatever the view model publishes through LiveData. Category data builds a pager of
 * per-category product lists, and cart-item updates drive a progress bar toward the bundle's
 * minimum and the price shown on the add-to-cart button. A tap on that button checks category
 * limits in list order, then the bundle-wide limits, and only after both pass commits the bundle
 * and closes the screen.
 */
package io.jalrivik.basic.activity.productbundle;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.annimon.stream.Optional;

import app.util.AppPreferences;
import app.util.TabLayoutWidths;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.BaseJalrivikActivity;
import io.jalrivik.basic.rest.domain.cache.BundledCategoryCache;
import io.jalrivik.basic.rest.domain.cache.ProductBundleCache;
import io.jalrivik.basic.util.broadcastReceiver.ConnectivityReceiver;
import io.jalrivik.basic.util.broadcastReceiver.RealmDbUpdateReceiver;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;
import io.jalrivik.basic.util.helper.dao.CartItem;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;

import java.util.List;
import java.util.Map;
import com.annimon.stream.Stream;

public class ProductBundleActivity extends BaseJalrivikActivity
        implements ConnectivityReceiver.ConnectivityListener, RealmDbUpdateReceiver.RealmDbUpdateListener {

    private boolean loading;

    private String productBundleId;
    private String bundleName;
    private String bundleDescription;

    private LinearLayout networkErrorView;
    private FrameLayout dbUpdateProgress;
    private Button addToCartButton;
    private TextView progressTitle;
    private TextView progressStatusText;
    private ProgressBar progressBar;
    private ConstraintLayout progressLayout;
    private ProductBundleViewModel viewModel;
    private TabLayout categoryTabs;
    private ViewPager categoryPager;


    private BusinessInfo businessInfo;
    private BusinessInfo preferredBusinessInfo;

    /**
     * Builds the launch intent. The three extra keys must match the ones onCreate reads back,
     * because getStringExtra returns null for a key that is absent.
     */
    public static Intent createIntent(Context context, ProductBundleCache productBundle) {
        Intent intent = new Intent(context, ProductBundleActivity.class);
        intent.putExtra("PRODUCT_BUNDLE_ID_INTENT", productBundle.getBundleId());
        intent.putExtra("PRODUCT_BUNDLE_NAME_INTENT", productBundle.getName());
        intent.putExtra("PRODUCT_BUNDLE_DESCRIPTION_INTENT", productBundle.getDescription());
        return intent;
    }

    // =========================
    // Lifecycle
    // =========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_bundle_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // ViewModelProviders scopes the instance to this activity, so it is kept across
        // configuration changes and a recreated activity gets the same instance.
        viewModel = ViewModelProviders.of(ProductBundleActivity.this).get(ProductBundleViewModel.class);

        businessInfo = BusinessHelper.getBusinessInfo(this);
        preferredBusinessInfo = BusinessHelper.getPreferredBusinessInfo(this);
        // Falls back to the main business info when there is no preferred one, so
        // preferredBusinessInfo is non-null whenever businessInfo is.
        if (preferredBusinessInfo == null) preferredBusinessInfo = businessInfo;

        productBundleId = getIntent().getStringExtra("PRODUCT_BUNDLE_ID_INTENT");
        bundleName = getIntent().getStringExtra("PRODUCT_BUNDLE_NAME_INTENT");
        bundleDescription = getIntent().getStringExtra("PRODUCT_BUNDLE_DESCRIPTION_INTENT");

        // Loading can start before the observers exist, because LiveData hands its latest value to
        // an observer as soon as that observer registers in bindObservers.
        viewModel.loadBundle(productBundleId);

        setTitle(bundleName);

        networkErrorView = findViewById(R.id.networkErrorView);
        dbUpdateProgress = findViewById(R.id.db_update_progress);
        addToCartButton = findViewById(R.id.addToCartButton);
        progressTitle = findViewById(R.id.progressTitle);
        progressStatusText = findViewById(R.id.progressStatusText);
        categoryTabs = findViewById(R.id.categoryTabs);
        categoryPager = findViewById(R.id.categoryPager);
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progressBar);
        // The bar works in percent to match the value computed in updateCartSummary. ProgressBar
        // clamps any value above the max, so an over-full selection just shows a full bar.
        progressBar.setMax(100);
        loading = false;

        progressTitle.setText(getString(R.string.complete_your_pack, bundleName));

        // Must run after all the findViewById calls, because it attaches the button listener and
        // its callbacks write to these views.
        bindObservers();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the app-wide listeners so the application singleton neither calls into a paused
        // activity nor keeps a reference to it.
        JalrivikApp.getInstance().setConnectivityListener(null);
        JalrivikApp.getInstance().setRealmDbUpdateListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads connectivity on resume, since changes that happen while paused are not
        // delivered once the listener is cleared.
        setNetworkErrorVisible(ConnectivityReceiver.isConnected());
        JalrivikApp.getInstance().setConnectivityListener(this);
        JalrivikApp.getInstance().setRealmDbUpdateListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // =========================
    // Render Layer
    // =========================
    private void bindObservers() {

        viewModel.getCategoryDataListLiveData().observe(this, this::onCategoriesLoaded);

        viewModel.getCartItemsLiveData().observe(this, this::updateCartSummary);

        addToCartButton.setOnClickListener(v -> onAddToCartClicked(v));
    }

    /**
     * Shows tabs only for two or more categories, and a single category gets the pager with no
     * tabs. With no categories both views are hidden and the method returns early, so no adapter
     * is built.
     */
    private void onCategoriesLoaded(
            List<Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData>> dataList) {


        // Keeps only the category-data half of each pair, since the adapter needs only ids and
        // names.
        List<ProductBundleViewModel.BundleCategoryData> categories = Stream.of(dataList)
                .map(pair -> pair.second)
                .toList();

        if (categories.size() > 1) {
            categoryTabs.setVisibility(View.VISIBLE);
        } else if (categories.size() == 1) {
            categoryTabs.setVisibility(View.GONE);
        } else {
            categoryTabs.setVisibility(View.GONE);
            categoryPager.setVisibility(View.GONE);
            return;
        }

        categoryPager.setVisibility(View.VISIBLE);
        setupCategoryTabs(categories);
    }

    /**
     * Builds a fresh adapter on every category update.
     */
    private void setupCategoryTabs(List<ProductBundleViewModel.BundleCategoryData> categoryDataList) {

        ProductBundlePagerAdapter adapter = new ProductBundlePagerAdapter(
                getSupportFragmentManager(), categoryDataList);

        categoryPager.setAdapter(adapter);
        categoryTabs.setupWithViewPager(categoryPager);
        // Must come after setupWithViewPager, because the total tab width is measured from the
        // tabs that call creates.
        updateTabMode(categoryTabs);
    }

    /**
     * Recomputes the selection progress and the add-to-cart label on every cart change.
     */
    private void updateCartSummary(List<CartSingleItem> cartItems) {

        ProductBundleCache bundle = viewModel.getBundleLiveData().getValue();

        // Requires the business-info LiveData to already hold a value when the cart emits.
        String currency = viewModel.getBusinessInfoLiveData().getValue().getCurrency().getSymbol();

        // reduce on an empty cart yields an empty Optional, which later hides the button.
        Optional<Integer> totalQty = Stream.of(cartItems)
                .map(CartItem::getQuantity)
                .reduce((a, b) -> a + b);

        // Uses -1 while the bundle is not loaded, so the progress section stays hidden until a
        // positive minimum is known.
        int minSelectionRequired = bundle != null ? bundle.getMinSelectionRequired() : -1;

        if (minSelectionRequired > 0) {
            progressLayout.setVisibility(View.VISIBLE);
            int current = totalQty.orElse(0);
            // Integer percent of the minimum: 3 selected of 4 gives 300/4 = 75, and 1 of 3
            // truncates to 33. Going past the minimum yields more than 100, which the bar clamps.
            int percentage = (current * 100) / minSelectionRequired;
            ObjectAnimator.ofInt(progressBar, "progress", percentage)
                    .setDuration(300)
                    .start();
            progressStatusText.setText(String.format("%d out of %d", current, minSelectionRequired));
        } else
            progressLayout.setVisibility(View.GONE);



        // The button appears only when the cart holds at least one item.
        if (totalQty.isPresent()) {

            Optional<Double> totalPrice = Stream.of(cartItems)
                    .map(item -> item.getQuantity() * item.getVariant().getPrice())
                    .reduce((a, b) -> a + b);

            // When the bundle uses a fixed price, that price replaces the summed line totals.
            // Otherwise 2 items at 1.50 plus 1 at 3.00 gives 6.00. This branch assumes the bundle
            // has loaded.
            float finalPrice = bundle.isUseBundlePrice() ? bundle.getPrice() : totalPrice.orElse(0d).floatValue();
            String formattedText = getString(R.string.bundle_add_to_cart, currency, finalPrice);

            addToCartButton.setText(formattedText);
            addToCartButton.setVisibility(View.VISIBLE);
        } else {
            addToCartButton.setVisibility(View.GONE);
        }
    }

    private void onAddToCartClicked(View v) {

        ProductBundleCache bundle = viewModel.getBundleLiveData().getValue();
        List<CartSingleItem> cartItems = viewModel.getCartItemsLiveData().getValue();
        Map<String, Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData>> categoryMap = viewModel.getCategoryDataMapLiveData().getValue();
        List<Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData>> categoryList =
                viewModel.getCategoryDataListLiveData().getValue();

        // Re-totals the quantity at click time, and an empty cart does nothing.
        Stream.of(cartItems)
                .map(CartItem::getQuantity)
                .reduce((a, b) -> a + b)
                .ifPresent(totalQty -> {
                    addBundleToCart(cartItems, categoryList, bundle, totalQty);
                });
    }

    /**
     * Uses fixed tabs when the combined tab width, as TabLayoutWidths measures it, fits in the
     * screen width, and scrollable tabs otherwise.
     */
    private void updateTabMode(TabLayout tabLayout) {
        int totalTabItemsWidth = TabLayoutWidths.totalTabWidth(tabLayout);
        int deviceWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        if (totalTabItemsWidth <= deviceWidth)
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    // =========================
    // Add to Cart Logic
    // =========================

    private void addBundleToCart(List<CartSingleItem> cartItems,
                                 List<Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData>> categoryList,
                                 ProductBundleCache bundle,
                                 int totalQuantity) {

        // Per-category checks run first. A failure there has already shown its own dialog and
        // moved the pager.
        if (!hasValidSelections(cartItems, categoryList))
            return;

        // A present message means the total is outside the bundle's bounds, and an empty Optional
        // means it passed.
        Optional<String> totalValidation =
                viewModel.validateBundleLimits(
                        bundle.getMaxSelectionAllowed(),
                        bundle.getMinSelectionRequired(),
                        totalQuantity);

        if (totalValidation.isPresent()) {
            showErrorDialog(totalValidation.get());
            return;
        }

        // Commits only after every check passes. The toast uses the application context so it can
        // still show after finish.
        viewModel.addBundleToCart();

        Toast.makeText(getApplicationContext(),
                getString(R.string.product_bundle_added_to_cart), Toast.LENGTH_SHORT).show();

        finish();
    }

    // Checks each category's selection limits; on the first failure shows the error
    // and moves the pager to that category.
    private boolean hasValidSelections(List<CartSingleItem> cartItems,
                                       List<Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData>> categoryList){

        // The positions in this id list match the pager pages, because the adapter was built from
        // this same category list in the same order.
        List<String> allCategoryIds =
                Stream.of(categoryList)
                        .map(pair -> pair.second)
                        .map((categoryData) -> (categoryData.getCategoryId()))
                        .toList();

        for (Pair<BundledCategoryCache, ProductBundleViewModel.BundleCategoryData> pair : categoryList) {

            BundledCategoryCache category = pair.first;
            ProductBundleViewModel.BundleCategoryData data = pair.second;

            String categoryId = data.getCategoryId();

            // A cart item counts toward a category when its product id belongs to that category. A
            // product listed in two categories therefore counts toward both.
            List<String> categoryProductIds = Stream.of(data.getProductList())
                    .map(p -> p.getProduct().getProductId())
                    .toList();

            // A category with no selections gets 0 rather than being skipped, so its minimum is
            // still enforced.
            Optional<Integer> qty =
                    Stream.of(cartItems)
                            .filter(item -> categoryProductIds.contains(item.getProductId()))
                            .map(CartItem::getQuantity)
                            .reduce((a, b) -> a + b);

            Optional<String> validation =
                    viewModel.validateCategoryLimits(
                            data.getCategoryName(),
                            category.getMaxSelectionAllowed(),
                            category.getMinSelectionRequired(),
                            qty.orElse(0));

            if (validation.isPresent()) {
                int index = allCategoryIds.indexOf(categoryId);
                showErrorDialog(validation.get());
                // Scrolls to the first failing category so the user lands on the page that needs
                // changes.
                categoryPager.setCurrentItem(index, true);
                return false;
            }
        }
        return true;
    }

    private void setNetworkErrorVisible(boolean isConnected) {
        networkErrorView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
    }


    /**
     * Single-button failure dialog, and the button's handler does nothing extra.
     */
    private void showErrorDialog(String message) {
        String cancelText = "OKAY";
        AppPreferences.showAlertDialog(null, message, null,
                this, AppPreferences.DialogStatus.FAILURE,
                cancelText, null, v -> {
                });
    }

    /**
     * The database-update callbacks are ignored on this screen, and registering for them has no
     * visible effect here.
     */
    @Override
    public void onFailed() {
    }


    @Override
    public void onConnectivityChanged(boolean isConnected) {
        setNetworkErrorVisible(isConnected);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onProgress() {
    }
}
